/*
 * Builds the driver's options menu: a vertically stacked list of buttons that each open another
 * form, send a socket message, or switch the status between busy and open. One shared instance
 * holds an ordered list of position keys, filled in the constructor. Each call to show rebuilds
 * the list from those keys, creating buttons lazily and leaving out any that do not fit the
 * current state. Taps reach actionPerformed, which matches the source by identity against the
 * button fields, so a button only responds after its getter has created it. The OK soft button
 * replays the focused component as a tap.
 */
package com.garmeza.selrivel;

import com.codename1.ui.BrowserComponent;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.FontImage;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;

import java.util.Enumeration;
import java.util.Vector;

public class OptionsForm extends FormImplementation implements ActionListener {

    /**
     * Position keys stored in vectorPositions and compared in show; they are all lowercase, which
     * is why vectorPositionsContains lowercases its argument before looking one up.
     */
    public static String SECTOR_ON = "sector_on";
    public static String SECTOR_OFF = "sector_off";
    public static String SECTOR_MOVE_DOWN = "sector_move_down";
    public static String ORDER = "order";
    public static String FILTER = "filter";
    public static String SORT = "sort";
    public static String DANGER = "danger";
    public static String COMMUNICATION = "communication";
    public static String EXIT = "exit";
    public static String SETTINGS = "settings";
    public static String TAXIMETER = "taximeter";
    public static String NAVIGATOR = "navigator";
    public static String BUSY = "busy";
    public static String FUEL = "fuel";
    public static String FINANCES = "finances";

    /**
     * Shared instance, created by getInstance on its first call and reused afterwards, so the
     * position list and created buttons persist between shows.
     */
    protected static OptionsForm instance;
    /**
     * Each button stays null until its getter runs; actionPerformed compares sources against these
     * fields, so a null field matches no event.
     */
    protected DefaultButton buttonSectorOn = null;
    protected DefaultButton buttonSectorOff = null;
    protected DefaultButton buttonSectorMoveDown = null;
    protected DefaultButton buttonOrder = null;
    protected DefaultButton buttonFilter = null;
    protected DefaultButton buttonSort = null;
    protected DefaultButton buttonDanger = null;
    protected DefaultButton buttonCommunication = null;
    protected DefaultButton buttonExit = null;
    protected DefaultButton buttonSettings = null;
    protected DefaultButton buttonTaximeter = null;
    protected DefaultButton buttonNavigator = null;
    protected DefaultButton buttonBusy = null;
    protected DefaultButton buttonFuel = null;
    protected DefaultButton buttonFinances = null;

    /**
     * Ordered keys that decide which buttons show adds and in what order; keys not listed here
     * produce no button in the loop.
     */
    protected Vector<String> vectorPositions = null;
    
    public OptionsForm() {
        super();
        
        // Title and soft-button labels are looked up once at construction, so they keep the
        // localization in effect when the singleton is first built.
        setTitle(Application.getInstance().localization_getValue("OPTIONS_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        // Soft buttons are changed only between updateSoftButtonBegin and updateSoftButtonEnd; the
        // bar is cleared first so repeated setup does not stack duplicates.
        updateSoftButtonBegin();

        removeAllSoftButtons();
        // Without a button bar no OK or back soft buttons are added, so softButtonClicked only
        // receives what the base form supplies.
        if (InterfaceUtilities.hasButtonBar()) {
            // soft button codes: 1 = OK, -1 = back
            addSoftButton(Application.getInstance().localization_getValue("OK"), 1, FontImage.MATERIAL_DONE);
            addSoftButton(Application.getInstance().localization_getValue("BACK"), -1, FontImage.MATERIAL_ARROW_BACK);
        }

        updateSoftButtonEnd();

        // The list is cleared before filling so the menu order is exactly the order below;
        // SECTOR_MOVE_DOWN, FUEL and FINANCES are not listed, so show offers them only if a caller
        // adds them through insureVectorPositions.
        insureVectorPositions().removeAllElements();
        insureVectorPositions().addElement(SECTOR_ON);
        insureVectorPositions().addElement(SECTOR_OFF);
        insureVectorPositions().addElement(ORDER);
        insureVectorPositions().addElement(COMMUNICATION);
        insureVectorPositions().addElement(FILTER);
        insureVectorPositions().addElement(EXIT);
        insureVectorPositions().addElement(SORT);
        insureVectorPositions().addElement(DANGER);
        insureVectorPositions().addElement(SETTINGS);
        insureVectorPositions().addElement(TAXIMETER);
        insureVectorPositions().addElement(NAVIGATOR);
        insureVectorPositions().addElement(BUSY);
    }
    
    /**
     * Lazily creates the position list and always returns a non-null list; being public, it lets
     * callers add or reorder keys before the next show.
     */
    public Vector<String> insureVectorPositions() {
        if (vectorPositions == null) {
            vectorPositions = new Vector<String>();
        }
        
        return vectorPositions;
    }
    
    /**
     * Returns false for a key that Utilities.isStringEmpty treats as empty, or when the list is
     * missing or empty; otherwise the key is trimmed and lowercased, so " Exit " matches "exit".
     */
    protected boolean vectorPositionsContains(String strPosition) {
        if (Utilities.isStringEmpty(strPosition, false)) {
            return false;
        }
        
        if ((vectorPositions == null) || (vectorPositions.isEmpty())) {
            return false;
        }
        
        return vectorPositions.contains(strPosition.trim().toLowerCase());
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Guards against a null event or a null source; softButtonClicked builds an event from
        // getFocused, which may give no component.
        if (evt == null) {
            return;
        }
        
        Object source = evt.getSource();
        if (source == null) {
            return;
        }
        
        // Sources are compared by reference with the lazily created buttons, so only the instances
        // stored in the fields are recognised.
        if (source == buttonSectorOn) {
            // The sector actions write a fixed message code to the socket and then move to a
            // follow-up form; on means 25 and then the sector list, off means 24 and then the
            // status form.
            Application.getSocketInterface().write(Message.createMessage(25));
            SectorListForm.getInstance().show(null, true);
        }
        else if (source == buttonSectorOff) {
            Application.getSocketInterface().write(Message.createMessage(24));
            StatusForm.getInstance().show();
        }
        else if (source == buttonSectorMoveDown) {
            Application.getSocketInterface().write(Message.createMessage(27));
            StatusForm.getInstance().show();
        }
        else if (source == buttonOrder) {
            // The running order is read again at tap time because it may have ended since the menu
            // was built; if there is none, checkComponent is called on the button and no form
            // opens.
            OrderData runningOrderData = OrderDataList.getInstance().getRunningItem();
            if (runningOrderData == null) {
                checkComponent(false, buttonOrder, 0);
                return;
            }
            // This form is passed as the third argument; the filter and sort forms receive it in
            // the same way.
            OrderForm.getInstance().show(runningOrderData, false, this);
            
        }
        else if (source == buttonFilter) {
            OrderFilterListForm.getInstance().show(FilterList.getInstance(), this);
        }
        else if (source == buttonSort) {
            OrderSortListForm.getInstance().show(SortList.getInstance(), this);
        }
        else if (source == buttonDanger) {
            DialogForm.showDangerDialog(null, false);
        }
        else if (source == buttonCommunication) {
            CommunicationForm.getInstance().show();
        }
        else if (source == buttonSettings) {
            SettingsForm.getInstance().show();
        }
        else if (source == buttonExit) {
            DialogForm.showQuitDialog(null, false);
        }
        else if (source == buttonTaximeter) {
            // The taximeter check runs again here with flags different from those used when
            // building the menu, so an enabled button can still open nothing.
            if (OrderData.isTaximeterEnabled(null, true, true)) {
                TaximeterForm.insureInstance().show(null, false, null, false);
            }
        }
        else if (source == buttonNavigator) {
            PlatformUtilities.launchNavigation(null, null);
        }
        else if (source == buttonBusy) {
            // Sends the status change first and then shows the status form; the return value of
            // the toggle is ignored.
            toggleBusyStatus();
            StatusForm.getInstance().show();
        }
        else if (source == buttonFuel) {
            // A new browser form is built on each tap, loading the fuel URL currently held in
            // Preferences.
            new BrowserForm(Preferences.getInstance().getFuelURL()).show();
        }
        else if (source == buttonFinances) {
            FinancesForm.getInstance().show();
        }
    }
    
    /**
     * Returns false without sending anything when the status form hides its busy button, calling
     * checkComponent on this button instead; otherwise it sends the opposite status and returns
     * what sendMessageEditStatus returns.
     */
    private boolean toggleBusyStatus() {
        if (!StatusForm.getInstance().isButtonBusyVisible()) {
            checkComponent(false, buttonBusy, 0);
            return false;
        }
        
        // status 64 (busy) toggles with status 1 (open)
        int statusCode = StatusForm.getInstance().getStatusCode();
        // Worked case: a current code of 64 sends 1; any other code, such as 1 or 8, sends 64.
        if (statusCode == 64) {
            statusCode = 1;
        }
        else {
            statusCode = 64;
        }
        
        return sendMessageEditStatus(statusCode);
    }
    
    /**
     * Builds a message of type 4 carrying the status under child key "u" as decimal text, for
     * example 64 becomes "64", writes it to the socket, and always returns true.
     */
    public boolean sendMessageEditStatus(int status_id) {
        Message message_editStatus = Message.createMessage(4);
        
        MessageNode tmpNode = message_editStatus.getDataNode();
        // The message may come back without a data node, so one is created and attached before the
        // child is added.
        if (tmpNode == null) {
            tmpNode = new MessageNode();
            message_editStatus.setDataNode(tmpNode);
        }
        
        tmpNode.addChild("u", Integer.toString(status_id));
        
        Application.getSocketInterface().write(message_editStatus);
        
        return true;
    }
    
    /**
     * Lazily creates the single instance on first use; later calls return the same form with the
     * same buttons and position list.
     */
    public static OptionsForm getInstance() {
        if (instance == null) {
            instance = new OptionsForm();
        }
        
        return instance;
    }

    @Override
    protected void softButtonClicked(int command) {
        // Base handling runs first; afterwards -1 goes back and 1 acts on the focused component,
        // and other codes do nothing more.
        super.softButtonClicked(command);
        switch (command) {
            case -1:
                showFormBack();
                break;
            case 1:
                // OK is treated as a tap on whatever has focus; if focus is not one of the menu
                // buttons, no branch in actionPerformed matches and nothing happens.
                actionPerformed(new ActionEvent(getFocused()));
                break;
        }
    }

    /**
     * Every getter follows this pattern: create the button once, make it focusable so OK can
     * target it, and register this form as its only listener, so repeated shows never add a second
     * listener.
     */
    public DefaultButton getButtonFinances() {
        if (buttonFinances == null) {
            buttonFinances = new DefaultButton(Application.getInstance().localization_getValue("FINANCES_FORM_TITLE"), FontImage.MATERIAL_ACCOUNT_BALANCE_WALLET);
            buttonFinances.setFocusable(true);
            buttonFinances.addActionListener(this);
        }
        return buttonFinances;
    }

    public DefaultButton getButtonSectorOn() {
        if (buttonSectorOn == null) {
            buttonSectorOn = new DefaultButton(Application.getInstance().localization_getValue("OPTIONS_FORM_SECTOR_ON"), FontImage.MATERIAL_FORMAT_INDENT_INCREASE);
            buttonSectorOn.setFocusable(true);
            buttonSectorOn.addActionListener(this);
        }
        return buttonSectorOn;
    }

    public DefaultButton getButtonSectorOff() {
        if (buttonSectorOff == null) {
            buttonSectorOff = new DefaultButton(Application.getInstance().localization_getValue("OPTIONS_FORM_SECTOR_OFF"), FontImage.MATERIAL_FORMAT_INDENT_DECREASE);
            buttonSectorOff.setFocusable(true);
            buttonSectorOff.addActionListener(this);
        }
        return buttonSectorOff;
    }

    public DefaultButton getButtonSectorMoveDown() {
        if (buttonSectorMoveDown == null) {
            buttonSectorMoveDown = new DefaultButton(Application.getInstance().localization_getValue("OPTIONS_FORM_SECTOR_MOVE_DOWN"), FontImage.MATERIAL_WRAP_TEXT);
            buttonSectorMoveDown.setFocusable(true);
            buttonSectorMoveDown.addActionListener(this);
        }
        return buttonSectorMoveDown;
    }

    public DefaultButton getButtonOrder() {
        if (buttonOrder == null) {
            buttonOrder = new DefaultButton(Application.getInstance().localization_getValue("ORDER_FORM_TITLE"), FontImage.MATERIAL_SHOPPING_CART);
            buttonOrder.setFocusable(true);
            buttonOrder.addActionListener(this);
        }
        return buttonOrder;
    }

    public DefaultButton getButtonFilter() {
        if (buttonFilter == null) {
            buttonFilter = new DefaultButton(Application.getInstance().localization_getValue("ORDER_FILTER_LIST_FORM_TITLE"), FontImage.MATERIAL_FILTER_LIST);
            buttonFilter.setFocusable(true);
            buttonFilter.addActionListener(this);
        }
        return buttonFilter;
    }

    public DefaultButton getButtonSort() {
        if (buttonSort == null) {
            buttonSort = new DefaultButton(Application.getInstance().localization_getValue("ORDER_SORT_LIST_FORM_TITLE"), FontImage.MATERIAL_SORT);
            buttonSort.setFocusable(true);
            buttonSort.addActionListener(this);
        }
        return buttonSort;
    }

    public DefaultButton getButtonDanger() {
        if (buttonDanger == null) {
            buttonDanger = new DefaultButton(Application.getInstance().localization_getValue("DANGER_FORM_TITLE"), FontImage.MATERIAL_ERROR);
            buttonDanger.setFocusable(true);
            buttonDanger.addActionListener(this);
        }
        return buttonDanger;
    }

    public DefaultButton getButtonCommunication() {
        if (buttonCommunication == null) {
            buttonCommunication = new DefaultButton(Application.getInstance().localization_getValue("COMMUNICATION_FORM_TITLE"), FontImage.MATERIAL_CHAT);
            buttonCommunication.setFocusable(true);
            buttonCommunication.addActionListener(this);
        }
        return buttonCommunication;
    }

    public DefaultButton getButtonExit() {
        if (buttonExit == null) {
            buttonExit = new DefaultButton(Application.getInstance().localization_getValue("EXIT_FORM_TITLE"), FontImage.MATERIAL_EXIT_TO_APP);
            buttonExit.setFocusable(true);
            buttonExit.addActionListener(this);
        }
        return buttonExit;
    }

    public DefaultButton getButtonBusy() {
        if (buttonBusy == null) {
            // The starting label reads busy; show rewrites the text and icon from the current
            // status code each time the menu is built.
            buttonBusy = new DefaultButton(String.format("%s: %s", Application.getInstance().localization_getValue("STATUS_FORM_TITLE"), Application.getInstance().localization_getValue("STATUS_FORM_BUSY")), FontImage.MATERIAL_PAUSE);
            buttonBusy.setFocusable(true);
            buttonBusy.addActionListener(this);
        }
        return buttonBusy;
    }

    public DefaultButton getButtonFuel() {
        if (buttonFuel == null) {
            buttonFuel = new DefaultButton(Application.getInstance().localization_getValue("FUEL_FORM_TITLE"), FontImage.MATERIAL_LOCAL_GAS_STATION);
            buttonFuel.setFocusable(true);
            buttonFuel.addActionListener(this);
        }
        return buttonFuel;
    }

    public DefaultButton getButtonSettings() {
        if (buttonSettings == null) {
            buttonSettings = new DefaultButton(Application.getInstance().localization_getValue("SETTINGS_FORM_TITLE"), FontImage.MATERIAL_BUILD);
            buttonSettings.setFocusable(true);
            buttonSettings.addActionListener(this);
        }
        return buttonSettings;
    }

    /**
     * Returns null while the taximeter is disabled, and nothing is cached in that case, so a later
     * call after it is enabled creates the button.
     */
    public DefaultButton getButtonTaximeter() {
        if (buttonTaximeter == null) {
            if (OrderData.isTaximeterEnabled(null, false, false)) {
                buttonTaximeter = new DefaultButton(Application.getInstance().localization_getValue("TAXIMETER_FORM_TITLE"), FontImage.MATERIAL_MY_LOCATION);
                buttonTaximeter.setFocusable(true);
                buttonTaximeter.addActionListener(this);
            }
        }
        return buttonTaximeter;
    }

    /**
     * Same rule as the taximeter getter: null while navigation is disabled, created on the first
     * call made after it becomes enabled.
     */
    public DefaultButton getButtonNavigator() {
        if (buttonNavigator == null) {
            if (OrderData.isNavigatorEnabled(null, false, false)) {
                buttonNavigator = new DefaultButton(Application.getInstance().localization_getValue("NAVIGATOR_FORM_TITLE"), FontImage.MATERIAL_NAVIGATION);
                buttonNavigator.setFocusable(true);
                buttonNavigator.addActionListener(this);
            }
        }
        return buttonNavigator;
    }

    public void show(FormImplementation parentForm) {
        show(parentForm, false);
    }

    /**
     * Rebuilds the menu from scratch: the content is cleared, each position key is mapped to a
     * button or to null, and nulls are skipped. When hasOrderData is true only the sector buttons
     * stay, so the default list gives sector on and sector off.
     */
    public void show(FormImplementation parentForm, boolean hasOrderData) {
        removeAll();
        String strPosition;
        DefaultButton buttonTemp;
        
        if (vectorPositions != null) {
            Enumeration<String> vectorEnum = vectorPositions.elements();
            while (vectorEnum.hasMoreElements()) {
                strPosition = vectorEnum.nextElement();
                
                // Comparator.compare returns 1 for equal values
                if (Comparator.compare(strPosition, SECTOR_OFF) == 1) {
                    buttonTemp = getButtonSectorOff();
                }
                else if (Comparator.compare(strPosition, SECTOR_ON) == 1) {
                    buttonTemp = getButtonSectorOn();
                }
                else if (Comparator.compare(strPosition, SECTOR_MOVE_DOWN) == 1) {
                    buttonTemp = getButtonSectorMoveDown();
                }
                else if (Comparator.compare(strPosition, ORDER) == 1) {
                    // The order button appears only when there is a running order and the menu is
                    // not opened with order data.
                    if (hasOrderData || ((OrderDataList.getInstance().getRunningItem() == null))) {
                        buttonTemp = null;
                    }
                    else {
                        buttonTemp = getButtonOrder();
                    }
                }
                else if (Comparator.compare(strPosition, FILTER) == 1) {
                    // Filter and sort follow their lists' own visibility flags as well as
                    // hasOrderData.
                    if (hasOrderData || (!FilterList.getInstance().isVisible())) {
                        buttonTemp = null;
                    }
                    else {
                        buttonTemp = getButtonFilter();
                    }
                }
                else if (Comparator.compare(strPosition, SORT) == 1) {
                    if (hasOrderData || (!SortList.getInstance().isVisible())) {
                        buttonTemp = null;
                    }
                    else {
                        buttonTemp = getButtonSort();
                    }
                }
                else if (Comparator.compare(strPosition, DANGER) == 1) {
                    if (!hasOrderData) {
                        buttonTemp = getButtonDanger();
                    }
                    else {
                        buttonTemp = null;
                    }
                }
                else if (Comparator.compare(strPosition, COMMUNICATION) == 1) {
                    if (!hasOrderData) {
                        buttonTemp = getButtonCommunication();
                    }
                    else {
                        buttonTemp = null;
                    }
                }
                else if (Comparator.compare(strPosition, EXIT) == 1) {
                    if (!hasOrderData) {
                        buttonTemp = getButtonExit();
                    }
                    else {
                        buttonTemp = null;
                    }
                }
                else if (Comparator.compare(strPosition, SETTINGS) == 1) {
                    if (!hasOrderData) {
                        buttonTemp = getButtonSettings();
                    }
                    else {
                        buttonTemp = null;
                    }
                }
                else if (Comparator.compare(strPosition, TAXIMETER) == 1) {
                    if (!hasOrderData && OrderData.isTaximeterEnabled(null, false, false)) {
                        buttonTemp = getButtonTaximeter();
                    }
                    else {
                        buttonTemp = null;
                    }
                }
                else if (Comparator.compare(strPosition, NAVIGATOR) == 1) {
                    if (!hasOrderData && OrderData.isNavigatorEnabled(null, false, false)) {
                        buttonTemp = getButtonNavigator();
                    }
                    else {
                        buttonTemp = null;
                    }
                }
                else if (Comparator.compare(strPosition, BUSY) == 1) {
                    // The busy entry appears only when the status form shows its own busy button;
                    // with status 64 it offers switching to open with a work icon, otherwise
                    // switching to busy with a pause icon.
                    if (!hasOrderData && StatusForm.getInstance().isButtonBusyVisible()) {
                        int statusCode = StatusForm.getInstance().getStatusCode();
                        buttonTemp = getButtonBusy();
                        buttonTemp.setText(String.format("%s: %s", Application.getInstance().localization_getValue("STATUS_FORM_TITLE"), Application.getInstance().localization_getValue((statusCode == 64) ? "STATUS_FORM_OPEN" : "STATUS_FORM_BUSY")));
                        buttonTemp.setIcon((statusCode == 64) ? FontImage.MATERIAL_WORK : FontImage.MATERIAL_PAUSE);
                    }
                    else {
                        buttonTemp = null;
                    }
                }
                else if (Comparator.compare(strPosition, FUEL) == 1) {
                    if (!hasOrderData && Preferences.getInstance().isFuelEnabled()) {
                        buttonTemp = getButtonFuel();
                    } else {
                        buttonTemp = null;
                    }
                }
                else if (Comparator.compare(strPosition, FINANCES) == 1) {
                    if (!hasOrderData) {
                        buttonTemp = getButtonFinances();
                    }
                    else {
                        buttonTemp = null;
                    }
                }
                else {
                    buttonTemp = null;
                }
                
                // The contains check stops a key listed twice from adding the same button instance
                // twice.
                if ((buttonTemp == null) || (getContentPane().contains(buttonTemp))) {
                    continue;
                }
                addComponent(buttonTemp);
            }

        }

        // Without order data, exit and settings are always present, appended after the listed
        // buttons if the position list left them out.
        if (!hasOrderData) {
            if (!getContentPane().contains(getButtonExit())) {
                addComponent(getButtonExit());
            }

            if (!getContentPane().contains(getButtonSettings())) {
                addComponent(getButtonSettings());
            }
        }

        // If nothing was added, for example an empty position list with hasOrderData true, the
        // form is not shown at all and the current screen stays.
        if (getContentPane().getComponentCount() <= 0) return;
        
        super.show();
    }

    /**
     * Full-screen page for the fuel link, with the browser filling the centre of a BorderLayout.
     */
    private class BrowserForm extends FormImplementation {
        private BrowserComponent browser;

        private BrowserForm(String url) {
            super();
            Display.getInstance().setProperty("WebLoadingHidden", "true");
            browser = new BrowserComponent();
            setTitle(Application.getInstance().localization_getValue("FUEL_FORM_TITLE"));
            setLayout(new BorderLayout());
            browser.setURL(url);
            this.add(BorderLayout.CENTER, browser);
        }

        @Override
        protected void softButtonClicked(int command) {
            super.softButtonClicked(command);
            switch (command) {
                case -1:
                    showFormBack();
                    break;
                case 1:
                    // OK re-enters with -1, so OK and back both leave through showFormBack, and
                    // the base handler runs once for 1 and once more for -1.
                    softButtonClicked(-1);
                    break;
            }
        }
    }
}
