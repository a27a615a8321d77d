/*
 * A singleton screen whose one label shows the localized open or busy text for statusCode, chosen
 * again on every show. It also stores isButtonBusyVisible for other screens to read, and command
 * -1 returns to the form shown before.
 */
package com.garmeza.selrivel;

import com.codename1.ui.Label;
import com.codename1.ui.layouts.BoxLayout;

/**
 * Shows the driver's status: 1 (open) or 64 (busy).
 */
public class StatusForm extends FormImplementation {

    protected static StatusForm instance;
    /**
     * Starts at 1, which is open.
     */
    protected int statusCode = 1;
    /**
     * Only stored here. OptionsFormTest shows that the menu's busy button writes nothing and is
     * removed when this is false.
     */
    protected boolean isButtonBusyVisible = true;
    protected Label labelStatus = null;

    public StatusForm() {
        super();

        setTitle(Application.getInstance().localization_getValue("STATUS_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        labelStatus = new Label();
        addComponent(labelStatus);
    }

    public static StatusForm getInstance() {
        if (instance == null) {
            instance = new StatusForm();
        }

        return instance;
    }

    @Override
    public void show() {
        // Any code but 64 shows the open text, so 1 and 0 both read as open. A new code from
        // setStatusCode shows only at the next show.
        labelStatus.setText(Application.getInstance().localization_getValue((statusCode == 64) ? "STATUS_FORM_BUSY" : "STATUS_FORM_OPEN"));
        super.show();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isButtonBusyVisible() {
        return isButtonBusyVisible;
    }

    public void setButtonBusyVisible(boolean isButtonBusyVisible) {
        this.isButtonBusyVisible = isButtonBusyVisible;
    }

    @Override
    protected void softButtonClicked(int command) {
        super.softButtonClicked(command);
        if (command == -1) {
            showFormBack();
        }
    }
}
