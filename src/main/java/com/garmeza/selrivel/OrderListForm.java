/*
 * A shared order-list form whose content is rebuilt from SortList: one label per sort item,
 * showing the field name followed by the visual direction.
 */
package com.garmeza.selrivel;

import com.codename1.ui.Label;
import com.codename1.ui.layouts.BoxLayout;

/**
 * The list of hot orders; it shows the sort that orders it.
 */
public class OrderListForm extends FormImplementation {

    protected static OrderListForm instanceHot;

    public OrderListForm() {
        super();

        setTitle(Application.getInstance().localization_getValue("ORDER_LIST_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        sortChanged();
    }

    public static OrderListForm getInstanceHot() {
        if (instanceHot == null) {
            instanceHot = new OrderListForm();
        }

        return instanceHot;
    }

    /**
     * Shows the shared sort list again: each field with its direction.
     */
    public void sortChanged() {
        // Everything is removed first, so a disabled sort list leaves the form empty.
        removeAll();
        SortList sortList = SortList.getInstance();
        if (sortList.isEnabled()) {
            for (int i = 0; i < sortList.getCount(); i++) {
                // For example, a sort on field time with visual direction 1 shows the label "time
                // 1".
                addComponent(new Label(sortList.getItem(i).getFieldName() + " " + sortList.getItem(i).getDirection(true)));
            }
        }
        // One relayout after the whole rebuild.
        revalidate();
    }

    @Override
    protected void softButtonClicked(int command) {
        super.softButtonClicked(command);
        if (command == -1) {
            showFormBack();
        }
    }
}
