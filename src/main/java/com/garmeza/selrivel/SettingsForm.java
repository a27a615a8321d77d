/*
 * A singleton settings screen with a localized title and a vertical layout. It holds no components
 * yet, and it handles only command -1, which returns to the form shown before.
 */
package com.garmeza.selrivel;

import com.codename1.ui.layouts.BoxLayout;

/**
 * The driver's settings.
 */
public class SettingsForm extends FormImplementation {

    protected static SettingsForm instance;

    public SettingsForm() {
        super();

        setTitle(Application.getInstance().localization_getValue("SETTINGS_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    }

    public static SettingsForm getInstance() {
        if (instance == null) {
            instance = new SettingsForm();
        }

        return instance;
    }

    @Override
    protected void softButtonClicked(int command) {
        super.softButtonClicked(command);
        if (command == -1) {
            showFormBack();
        }
    }
}
