/*
 * A singleton screen that lists sectors with one label each. The labels are rebuilt from the
 * stored vector every time show runs, and command -1 returns to the form shown before.
 */
package com.garmeza.selrivel;

import com.codename1.ui.Label;
import com.codename1.ui.layouts.BoxLayout;

import java.util.Vector;

/**
 * Lists the sectors the dispatcher sent last.
 */
public class SectorListForm extends FormImplementation {

    protected static SectorListForm instance;
    /**
     * Starts empty, so a first show with null lists nothing. A vector that is passed in is kept as
     * given, without a copy.
     */
    protected Vector<SectorData> sectors = new Vector<SectorData>();

    public SectorListForm() {
        super();

        setTitle(Application.getInstance().localization_getValue("SECTOR_LIST_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    }

    public static SectorListForm getInstance() {
        if (instance == null) {
            instance = new SectorListForm();
        }

        return instance;
    }

    /**
     * A null vector keeps the sectors shown before.
     */
    public void show(Vector<SectorData> sectors, boolean includeDriverCount) {
        if (sectors != null) {
            this.sectors = sectors;
        }

        // The old labels go first, so repeated shows replace the list rather than adding to it.
        removeAll();
        for (SectorData sector : this.sectors) {
            // The includeDriverCount flag is passed on to each sector's text.
            addComponent(new Label(sector.toString(includeDriverCount)));
        }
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
