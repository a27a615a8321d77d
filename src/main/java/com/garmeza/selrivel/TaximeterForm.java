/*
 * A singleton taximeter screen, made by insureInstance, with a localized title and a vertical
 * layout. show takes an order, two flags and a parent form, uses none of them and only shows this
 * form. Command -1 returns to the form shown before.
 */
package com.garmeza.selrivel;

import com.codename1.ui.layouts.BoxLayout;

/**
 * The taximeter of an order.
 */
public class TaximeterForm extends FormImplementation {

    protected static TaximeterForm instance;

    public TaximeterForm() {
        super();

        setTitle(Application.getInstance().localization_getValue("TAXIMETER_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    }

    public static TaximeterForm insureInstance() {
        if (instance == null) {
            instance = new TaximeterForm();
        }

        return instance;
    }

    public void show(OrderData order, boolean isNew, FormImplementation parentForm, boolean isStarted) {
        super.show();
    }

    @Override
    protected void softButtonClicked(int command) {
        super.softButtonClicked(command);
        if (command == -1) {
            showFormBack();
        }
    }
}
