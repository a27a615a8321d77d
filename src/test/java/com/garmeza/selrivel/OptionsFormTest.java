/*
 * Drives OptionsForm, the main menu, on the JavaSE display. The tests check which buttons it shows
 * for the app's state and properties, and what each button writes to the dispatcher or opens. Each
 * test builds its own menu on the EDT and presses buttons as a user would. It then checks the
 * current form and the next line the loopback dispatcher received. resetState undoes what tests
 * change, because properties and singletons are shared across tests.
 */
package com.garmeza.selrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.codename1.testing.TestUtils;
import com.codename1.ui.Component;
import com.codename1.ui.Label;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class OptionsFormTest extends AppTestSupport {

    @After
    public void resetState() {
        // Empty text is not "true", so every flag reads as off again and the login becomes empty.
        for (String name : new String[] {"taximeter.enabled", "navigator.enabled", "fuel.enabled", "login"}) {
            setProperty("selrivel." + name, "");
        }
        // StatusForm is one instance for all tests. Its code goes back to 1, open, and its busy
        // button back to visible, on the EDT where the UI runs.
        onEdt(() -> {
            StatusForm.getInstance().setStatusCode(1);
            StatusForm.getInstance().setButtonBusyVisible(true);
        });
        // Drops the order with id 7 that runOrder adds.
        OrderDataList.getInstance().removeItem(7);
    }

    /**
     * Reads each content-pane component as a Label, in display order. Anything in the pane that is
     * not a Label would make the cast fail.
     */
    private static List<String> shownButtons(OptionsForm form) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < form.getContentPane().getComponentCount(); i++) {
            result.add(((Label) form.getContentPane().getComponentAt(i)).getText());
        }
        return result;
    }

    /**
     * The array hands the form built inside the lambda back out. The extra keys are appended to
     * the menu's positions before show, so their buttons can appear.
     */
    private static OptionsForm showMenu(final boolean hasOrderData, final String... extraPositions) {
        final OptionsForm[] form = new OptionsForm[1];
        onEdt(() -> {
            form[0] = new OptionsForm();
            form[0].insureVectorPositions().addAll(Arrays.asList(extraPositions));
            form[0].show(null, hasOrderData);
        });
        return form[0];
    }

    /**
     * Adds a running order with id 7 to the shared OrderDataList, where the menu looks for it.
     */
    private static OrderData runOrder() {
        OrderData order = new OrderData();
        order.setId(7);
        order.setRunning(true);
        return OrderDataList.getInstance().addItem(order);
    }

    @Test
    public void startShowsTheMenuOfTheAppsState() {
        // With no flags set, no running order and open status, the menu has no Order, Taximeter,
        // Navigator or Fuel button, and the busy button offers Busy.
        onEdt(() -> Application.getInstance().start());
        assertSame(OptionsForm.getInstance(), current());
        assertEquals(Arrays.asList("Sector on", "Sector off", "Communication", "Filter", "Exit", "Sort", "Danger",
                "Settings", "Status: Busy"), shownButtons(OptionsForm.getInstance()));
    }

    @Test
    public void runningOrderSettingsAndAddedKeysBringTheirButtons() {
        runOrder();
        setProperty("selrivel.taximeter.enabled", "true");
        setProperty("selrivel.navigator.enabled", "true");
        setProperty("selrivel.fuel.enabled", "true");
        // Order shows because order 7 runs, and Taximeter and Navigator because their flags are
        // true. Fuel needs both its flag and its added key, while Finances and Move down show only
        // because their keys were added.
        assertEquals(Arrays.asList("Sector on", "Sector off", "Order", "Communication", "Filter", "Exit", "Sort", "Danger",
                "Settings", "Taximeter", "Navigator", "Status: Busy", "Fuel", "Finances", "Move down in sector"),
                shownButtons(showMenu(false, OptionsForm.FUEL, OptionsForm.FINANCES, OptionsForm.SECTOR_MOVE_DOWN)));

        // With hasOrderData true and the fuel flag off, only the two sector buttons and the added
        // Move down remain.
        setProperty("selrivel.fuel.enabled", "false");
        assertEquals(Arrays.asList("Sector on", "Sector off", "Move down in sector"),
                shownButtons(showMenu(true, OptionsForm.FUEL, OptionsForm.SECTOR_MOVE_DOWN)));
    }

    @Test
    public void exitAndSettingsAreAddedWhenTheirKeysAreMissing() {
        final OptionsForm[] form = new OptionsForm[1];
        onEdt(() -> {
            form[0] = new OptionsForm();
            // The positions are cut to Danger alone. show(null) then appends Exit and then
            // Settings, since both keys are missing.
            form[0].insureVectorPositions().removeAllElements();
            form[0].insureVectorPositions().addElement(OptionsForm.DANGER);
            form[0].show(null);
        });
        assertEquals(Arrays.asList("Danger", "Exit", "Settings"), shownButtons(form[0]));
    }

    @Test
    public void sectorButtonsWriteTheirMessageAndOpenTheirScreen() throws Exception {
        OptionsForm form = showMenu(false, OptionsForm.SECTOR_MOVE_DOWN);
        // Sector on writes type 25 and opens the sector list.
        press(form.getButtonSectorOn());
        assertEquals("<m><t>25</t></m>", nextLine());
        assertSame(SectorListForm.getInstance(), current());

        // The menu is shown again before each press, since the press before left another form
        // current.
        onEdt(() -> form.show(null));
        // Sector off writes type 24 and opens the status screen, which reads Open because
        // resetState left code 1.
        press(form.getButtonSectorOff());
        assertEquals("<m><t>24</t></m>", nextLine());
        assertSame(StatusForm.getInstance(), current());
        assertTrue(find(current(), "Open") != null);

        onEdt(() -> form.show(null));
        // Move down writes type 27 and also opens the status screen.
        press(form.getButtonSectorMoveDown());
        assertEquals("<m><t>27</t></m>", nextLine());
        assertSame(StatusForm.getInstance(), current());
        // Going back from the status screen lands on the menu, so the menu is the form the status
        // screen was opened from.
        TestUtils.goBack();
        onEdt(() -> { });
        assertSame(form, current());
    }

    @Test
    public void busyTogglesTheStatusBetweenOpenAndBusy() throws Exception {
        OptionsForm form = showMenu(false);
        press(form.getButtonBusy());
        // From open status the busy button asks for code 64, sent in the u element of the data
        // node.
        assertEquals("<m><t>4</t><d><u>64</u></d></m>", nextLine());
        assertSame(StatusForm.getInstance(), current());

        // The test sets 64 itself before showing the menu again, so the button reads Status: Open
        // and its press asks for 1.
        StatusForm.getInstance().setStatusCode(64);
        onEdt(() -> form.show(null));
        assertEquals("Status: Open", form.getButtonBusy().getText());
        press(form.getButtonBusy());
        assertEquals("<m><t>4</t><d><u>1</u></d></m>", nextLine());
    }

    @Test
    public void busyHiddenByTheStatusScreenWritesNothingAndLeavesTheMenu() throws Exception {
        OptionsForm form = showMenu(false);
        // The flag is hidden after the menu was built. The press then writes nothing and takes the
        // busy button off the menu.
        StatusForm.getInstance().setButtonBusyVisible(false);
        press(form.getButtonBusy());
        assertNothingWritten();
        assertTrue(!form.getContentPane().contains(form.getButtonBusy()));
    }

    @Test
    public void orderOpensTheRunningOrderAndLeavesTheMenuOnceItEnded() {
        OrderData order = runOrder();
        OptionsForm form = showMenu(false);
        // Order opens OrderForm, which shows the order's id, 7.
        press(form.getButtonOrder());
        assertSame(OrderForm.getInstance(), current());
        assertTrue(find(current(), "7") != null);

        onEdt(() -> form.show(null));
        // Once the order stops running, the press keeps the menu current and takes the Order
        // button off it.
        order.setRunning(false);
        press(form.getButtonOrder());
        assertSame(form, current());
        assertTrue(!form.getContentPane().contains(form.getButtonOrder()));
    }

    @Test
    public void otherButtonsOpenTheirScreens() {
        setProperty("selrivel.taximeter.enabled", "true");
        setProperty("selrivel.navigator.enabled", "true");
        setProperty("selrivel.fuel.enabled", "true");
        OptionsForm form = showMenu(false, OptionsForm.FUEL, OptionsForm.FINANCES);
        Component[] buttons = {form.getButtonFilter(), form.getButtonCommunication(),
            form.getButtonSettings(), form.getButtonFinances(), form.getButtonTaximeter(), form.getButtonFuel()};
        String[] titles = {"Filter", "Communication", "Settings", "Finances", "Taximeter", "Fuel"};
        for (int i = 0; i < buttons.length; i++) {
            // Each screen is checked by its title and left through its BACK soft button, which
            // must lead back to the menu.
            onEdt(() -> form.show(null));
            press((com.codename1.ui.Button) buttons[i]);
            assertEquals(titles[i], current().getTitle());
            pressSoftButton((FormImplementation) current(), "BACK");
            assertSame(form, current());
        }
        // Navigator, though shown, opens nothing, so the menu stays current.
        press(form.getButtonNavigator());
        assertSame(form, current());
    }

    @Test
    public void taximeterTurnedOffAfterTheMenuWasBuiltShowsAnError() throws Exception {
        setProperty("selrivel.taximeter.enabled", "true");
        OptionsForm form = showMenu(false);
        // The taximeter flag is read again at press time, so turning it off after the menu was
        // built brings up the error dialog.
        setProperty("selrivel.taximeter.enabled", "false");
        press(form.getButtonTaximeter());
        answerDialog("ERROR", "TAXIMETER_ERROR_DISABLED", "OK");
        assertSame(form, current());
    }

    @Test
    public void dangerAsksThenWritesTheAlarm() throws Exception {
        OptionsForm form = showMenu(false);
        press(form.getButtonDanger());
        // CANCEL writes nothing, and OK then writes type 30.
        answerDialog("DANGER_FORM_TITLE", "DANGER_FORM_TEXT", "CANCEL");
        assertNothingWritten();
        press(form.getButtonDanger());
        answerDialog("DANGER_FORM_TITLE", "DANGER_FORM_TEXT", "OK");
        assertEquals("<m><t>30</t></m>", nextLine());
    }

    @Test
    public void exitAsksFirst() throws Exception {
        OptionsForm form = showMenu(false);
        press(form.getButtonExit());
        // Cancelling leaves the menu current.
        answerDialog("EXIT_FORM_TITLE", "EXIT_FORM_TEXT", "CANCEL");
        assertSame(form, current());
    }

    /**
     * Opens the communication screen and picks the dispatcher or driver form by its localized
     * button. It fills the driver number only when the form has that field, since the dispatcher
     * form passes null. It then presses OK.
     */
    private static MessageSendForm openMessageForm(String buttonKey, String number, String message) {
        OptionsForm form = showMenu(false);
        press(form.getButtonCommunication());
        press((com.codename1.ui.Button) find(CommunicationForm.getInstance(), text(buttonKey)));
        MessageSendForm sendForm = (MessageSendForm) current();
        onEdt(() -> {
            if (sendForm.textFieldDriverAirNumber != null) {
                sendForm.textFieldDriverAirNumber.setText(number);
            }
            sendForm.textAreaText.setText(message);
        });
        pressSoftButton(sendForm, "OK");
        return sendForm;
    }

    @Test
    public void messageForTheDispatcherIsSentAndTheFormGoesBack() throws Exception {
        MessageSendForm sendForm = openMessageForm("COMMUNICATION_MESSAGE_FOR_DISPATCHER", null, "Late <5 min> & more");
        assertSame(MessageSendForm.getInstanceDispatcher(), sendForm);
        // The text is XML-escaped inside x under type 112, and after sending, the form goes back
        // to the communication screen.
        assertEquals("<m><t>112</t><x>Late &lt;5 min&gt; &amp; more</x></m>", nextLine());
        assertSame(CommunicationForm.getInstance(), current());
    }

    @Test
    public void messageForADriverCarriesTheNumber() throws Exception {
        openMessageForm("COMMUNICATION_MESSAGE_FOR_DRIVER", "42", "hi");
        // The driver number and the text are joined with a semicolon into one x element of type
        // 113.
        assertEquals("<m><t>113</t><x>42;hi</x></m>", nextLine());
        assertSame(CommunicationForm.getInstance(), current());
    }

    @Test
    public void incorrectMessagesAreRefusedWithTheirError() throws Exception {
        // Each refusal shows its own error: empty text, driver number 0, and a driver number equal
        // to the login once login is 42.
        openMessageForm("COMMUNICATION_MESSAGE_FOR_DISPATCHER", null, "");
        answerDialog("ERROR", "MESSAGE_SEND_FORM_ERROR_EMPTY_TEXT", "OK");
        openMessageForm("COMMUNICATION_MESSAGE_FOR_DRIVER", "0", "hi");
        answerDialog("ERROR", "MESSAGE_SEND_FORM_ERROR_INCORRECT_LOGIN", "OK");
        setProperty("selrivel.login", "42");
        openMessageForm("COMMUNICATION_MESSAGE_FOR_DRIVER", "42", "hi");
        answerDialog("ERROR", "MESSAGE_SEND_FORM_ERROR_SELF_SEND", "OK");
        // After a refusal the driver form stays current, and none of the three wrote a line.
        assertSame(MessageSendForm.getInstanceDriver(), current());
        assertNothingWritten();
    }
}
