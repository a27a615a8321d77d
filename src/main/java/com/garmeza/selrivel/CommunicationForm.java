/*
 * A shared form with two buttons that open the dispatcher or the driver variant of
 * MessageSendForm. Its BACK soft button returns to whichever form was showing before it. The
 * single instance is built on first request, so its texts are read from localization only once.
 */
package com.garmeza.selrivel;

import com.codename1.ui.FontImage;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

/**
 * Offers a message for the dispatcher and one for another driver.
 */
public class CommunicationForm extends FormImplementation implements ActionListener {

    protected static CommunicationForm instance;
    protected DefaultButton buttonDispatcher = null;
    protected DefaultButton buttonDriver = null;

    public CommunicationForm() {
        super();

        setTitle(Application.getInstance().localization_getValue("COMMUNICATION_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        buttonDispatcher = new DefaultButton(Application.getInstance().localization_getValue("COMMUNICATION_MESSAGE_FOR_DISPATCHER"), FontImage.MATERIAL_MESSAGE);
        buttonDispatcher.addActionListener(this);
        addComponent(buttonDispatcher);

        buttonDriver = new DefaultButton(Application.getInstance().localization_getValue("COMMUNICATION_MESSAGE_FOR_DRIVER"), FontImage.MATERIAL_PERSON);
        buttonDriver.addActionListener(this);
        addComponent(buttonDriver);
    }

    public static CommunicationForm getInstance() {
        if (instance == null) {
            instance = new CommunicationForm();
        }

        return instance;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Both buttons share this listener, so they are told apart by identity.
        if (evt.getSource() == buttonDispatcher) {
            MessageSendForm.getInstanceDispatcher().show();
        }
        else if (evt.getSource() == buttonDriver) {
            MessageSendForm.getInstanceDriver().show();
        }
    }

    @Override
    protected void softButtonClicked(int command) {
        super.softButtonClicked(command);
        // -1 is the code of the BACK soft button that FormImplementation adds, and also the code
        // its back key sends by default.
        if (command == -1) {
            showFormBack();
        }
    }
}
