/*
 * A shared form with a localized finances title and no content components; its only soft button is
 * BACK, which returns to the form shown before it.
 */
package com.garmeza.selrivel;

import com.codename1.ui.layouts.BoxLayout;

/**
 * The driver's finances.
 */
public class FinancesForm extends FormImplementation {

    protected static FinancesForm instance;

    public FinancesForm() {
        super();

        setTitle(Application.getInstance().localization_getValue("FINANCES_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    }

    public static FinancesForm getInstance() {
        if (instance == null) {
            instance = new FinancesForm();
        }

        return instance;
    }

    @Override
    protected void softButtonClicked(int command) {
        super.softButtonClicked(command);
        // -1 is the BACK code added by FormImplementation.
        if (command == -1) {
            showFormBack();
        }
    }
}
