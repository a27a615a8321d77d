/*
 * Builds a form for writing a text message and sending it over the application's socket, with one
 * cached instance for messages to the dispatcher and one for messages to a driver. The constructor
 * picks the title from the form type and, for the driver variant only, adds a numeric recipient
 * field above a multi-line text area. show() clears the inputs each time the form is displayed.
 * The OK soft button checks the input, wraps it in a Message of type 112 or 113, writes it, and
 * then returns to the previous form through the same handler as the back button.
 */
package com.garmeza.selrivel;

import com.codename1.ui.FontImage;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.TextField;
import com.codename1.ui.layouts.BoxLayout;

public class MessageSendForm extends FormImplementation
{
    /**
     * Created on first use by getInstanceDispatcher and getInstanceDriver; show() and
     * softButtonClicked compare this against these fields to choose the variant, so a form built
     * directly with new matches neither.
     */
    protected static MessageSendForm instanceDispatcher;
    protected static MessageSendForm instanceDriver;

    /**
     * Created only when formType is 113, so it stays null in every other variant.
     */
    protected Label labelDriverAirNumber = null;
    protected TextField textFieldDriverAirNumber = null;

    protected Label labelText = null;
    protected TextArea textAreaText = null;

    public MessageSendForm()
    {
        // -1 matches neither 112 nor 113, so the generic title is used and no recipient field is
        // added.
        this(-1);
    }

    public MessageSendForm(int formType)
    {
        super();

        if(formType == 112)
            setTitle(Application.getInstance().localization_getValue("COMMUNICATION_MESSAGE_FOR_DISPATCHER"));
        else if(formType == 113)
            setTitle(Application.getInstance().localization_getValue("COMMUNICATION_MESSAGE_FOR_DRIVER"));
        else
            setTitle(Application.getInstance().localization_getValue("MESSAGE_FORM_TITLE"));

        setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        updateSoftButtonBegin();
          removeAllSoftButtons();
          // The numbers given here are the commands softButtonClicked switches on: 1 sends the
          // message and -1 goes back.
          addSoftButton(Application.getInstance().localization_getValue("OK"), 1, FontImage.MATERIAL_DONE);
          if(InterfaceUtilities.hasButtonBar())
            addSoftButton(Application.getInstance().localization_getValue("BACK"), -1, FontImage.MATERIAL_ARROW_BACK);
        updateSoftButtonEnd();

        if(formType == 113)
        {
          labelDriverAirNumber = new Label();
            labelDriverAirNumber.setText(Application.getInstance().localization_getValue("LOGIN_FORM_LOGIN"));
            labelDriverAirNumber.setFocusable(false);
          addComponent(labelDriverAirNumber);

          textFieldDriverAirNumber = new TextField();
              textFieldDriverAirNumber.setSingleLineTextArea(true);
              textFieldDriverAirNumber.setLabelForComponent(labelDriverAirNumber);
            // Restricts typing to digits, but the value is still parsed and range-checked when OK
            // is pressed.
            textFieldDriverAirNumber.setConstraint(TextArea.NUMERIC);
            textFieldDriverAirNumber.setInputMode("123");
            textFieldDriverAirNumber.setUseSoftkeys(false);
          addComponent(textFieldDriverAirNumber);
        }

        labelText = new Label();
            labelText.setText(Application.getInstance().localization_getValue("MESSAGE_SEND_FORM_TEXT"));
            labelText.setFocusable(false);
          addComponent(labelText);

          textAreaText = new TextField();
              textAreaText.setSingleLineTextArea(false);
              textAreaText.setGrowByContent(true);
              textAreaText.setLabelForComponent(labelText);
            textAreaText.setConstraint(TextArea.ANY);
          addComponent(textAreaText);
    }

    @Override
    public void show()
    {
        scrollToBegin();

        // Only the driver instance empties the recipient field and moves focus to it; the
        // dispatcher instance keeps its default focus.
        if((this == instanceDriver) && (textFieldDriverAirNumber != null))
        {
            textFieldDriverAirNumber.setText("");
            setFocused(textFieldDriverAirNumber);
        }
        else if(this == instanceDriver)
        {
          setFocused(textAreaText);
        }

        // The text is cleared on every show, so a cached form reopens empty.
        textAreaText.setText("");

        super.show();
    }

    public static MessageSendForm getInstanceDispatcher()
    {
        if(instanceDispatcher == null)
            instanceDispatcher = new MessageSendForm(112);
        return(instanceDispatcher);
    }

    public static MessageSendForm getInstanceDriver()
    {
        if(instanceDriver == null)
            instanceDriver = new MessageSendForm(113);
        return(instanceDriver);
    }

    @Override
    protected void softButtonClicked(int command)
    {
        // The base class handles the command before this form's own cases run.
        super.softButtonClicked(command);
        switch(command)
        {
            case 1:
                {
                  String text = textAreaText.getText();
                  // An empty message shows an error dialog and returns, leaving the form open so
                  // the user can correct it.
                  if(Utilities.isStringEmpty(text, false))
                  {
                      Application.getInstance().errorDialog_show(Application.getInstance().localization_getValue("ERROR"), Application.getInstance().localization_getValue("MESSAGE_SEND_FORM_ERROR_EMPTY_TEXT"), null);
                      return;
                  }

                  // 100 stays only for a form that is neither cached instance, such as one made
                  // with the no-argument constructor.
                  int messageType = 100;
                  if(this == instanceDispatcher)
                      messageType = 112;
                  else if(this == instanceDriver)
                  {
                      messageType = 113;
                      // Input that does not parse becomes 0, which fails the positivity check
                      // below; for example "abc" gives 0 and shows the incorrect-login error.
                      int airNumber = Utilities.stringToInteger(textFieldDriverAirNumber.getText(), 0);
                      if(!Utilities.isIntegerPositive(airNumber))
                      {
                          Application.getInstance().errorDialog_show(Application.getInstance().localization_getValue("ERROR"), Application.getInstance().localization_getValue("MESSAGE_SEND_FORM_ERROR_INCORRECT_LOGIN"), null);
                          return;
                      }
                      // Rejects a recipient equal to the stored login, using the same
                      // compare-returns-1 test that NotificationDataList.parse uses to match
                      // names.
                      if(Comparator.compare(Integer.toString(airNumber), Preferences.getInstance().getLogin()) == 1)
                      {
                          Application.getInstance().errorDialog_show(Application.getInstance().localization_getValue("ERROR"), Application.getInstance().localization_getValue("MESSAGE_SEND_FORM_ERROR_SELF_SEND"), null);
                          return;
                      }

                      // The recipient travels inside the text; for example number 42 and text "hi"
                      // become "42;hi".
                      text = Integer.toString(airNumber) + ";" + text;
                  }

                  Message message = Message.createMessage(messageType);
                  message.setText(text);

                  SocketInterface socketInterface = Application.getSocketInterface();
                  socketInterface.write(message);

                  // Reuses the back command, so a successful send closes the form exactly as
                  // pressing back would.
                  softButtonClicked(-1);
                }
                break;

            case -1:
                showFormBack();
                break;
        }
    }
}
