/*
 * A shared form titled for order filters, with no content components and only a BACK soft button.
 */
package com.garmeza.selrivel;

import com.codename1.ui.layouts.BoxLayout;

/**
 * Edits the filters of the order list.
 */
public class OrderFilterListForm extends FormImplementation {

    protected static OrderFilterListForm instance;

    public OrderFilterListForm() {
        super();

        setTitle(Application.getInstance().localization_getValue("ORDER_FILTER_LIST_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    }

    public static OrderFilterListForm getInstance() {
        if (instance == null) {
            instance = new OrderFilterListForm();
        }

        return instance;
    }

    public void show(FilterList filterList, FormImplementation parentForm) {
        // The base show records the calling form, so BACK returns there.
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
