/*
 * A shared form that displays an order's id in its single label; BACK returns to the form shown
 * before it.
 */
package com.garmeza.selrivel;

import com.codename1.ui.Label;
import com.codename1.ui.layouts.BoxLayout;

/**
 * Shows an order: its id.
 */
public class OrderForm extends FormImplementation {

    protected static OrderForm instance;
    protected Label labelId = null;

    public OrderForm() {
        super();

        setTitle(Application.getInstance().localization_getValue("ORDER_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        labelId = new Label();
        addComponent(labelId);
    }

    public static OrderForm getInstance() {
        if (instance == null) {
            instance = new OrderForm();
        }

        return instance;
    }

    public void show(OrderData order, boolean isNew, FormImplementation parentForm) {
        // The one instance is reused, so each call overwrites the label before showing; order must
        // not be null.
        labelId.setText(Integer.toString(order.getId()));
        super.show();
    }

    @Override
    protected void softButtonClicked(int command) {
        super.softButtonClicked(command);
        // -1 is the BACK code from FormImplementation.
        if (command == -1) {
            showFormBack();
        }
    }
}
