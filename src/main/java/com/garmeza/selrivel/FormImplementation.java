/*
 * Base form that turns soft buttons and the hardware back key into one softButtonClicked(code)
 * call for subclasses to handle. The constructor installs a toolbar and a back command that calls
 * backButtonClicked. That method forwards backCommandSoftButton, which is -1 (the BACK code) by
 * default, so the back key acts like the BACK button. show records the form that was current, and
 * showFormBack returns to it; this is how each subclass handles -1. Soft button changes made
 * between updateSoftButtonBegin and updateSoftButtonEnd share one toolbar relayout.
 */
package com.garmeza.selrivel;

import com.codename1.ui.Command;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.FontImage;
import com.codename1.ui.Form;
import com.codename1.ui.Toolbar;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.plaf.UIManager;

import java.util.Vector;

/**
 * Base of the app's forms. Soft buttons are commands on the form's toolbar; pressing one calls
 * softButtonClicked with its command code.
 */
public class FormImplementation extends Form {

    /**
     * Stays null for the first form shown, so showFormBack then does nothing.
     */
    protected Form previousForm = null;
    /**
     * Holds only commands added through addSoftButton, so removeAllSoftButtons leaves other
     * toolbar commands in place.
     */
    protected Vector<Command> softButtons = new Vector<Command>();
    protected boolean isSoftButtonUpdating = false;
    /**
     * Soft button code that the back key presses; 0 presses none.
     */
    protected int backCommandSoftButton = -1;
    protected Command backKeyCommand = null;

    public FormImplementation() {
        super();
        setToolbar(new Toolbar());
        backKeyCommand = new Command("") {
            @Override
            public void actionPerformed(ActionEvent evt) {
                backButtonClicked();
            }
        };
        setBackCommand(backKeyCommand);

        // Every form offers BACK until it sets soft buttons of its own.
        if (InterfaceUtilities.hasButtonBar()) {
            // Its code -1 equals the default backCommandSoftButton, so this button and the back
            // key reach the same branch in subclasses.
            addSoftButton(Application.getInstance().localization_getValue("BACK"), -1, FontImage.MATERIAL_ARROW_BACK);
        }
    }

    /**
     * The look and feel may replace the menu bar, and the back key's command with it, when the form
     * is first shown.
     */
    @Override
    protected void initLaf(UIManager uim) {
        super.initLaf(uim);
        if (backKeyCommand != null) {
            setBackCommand(backKeyCommand);
        }
    }

    /**
     * Until updateSoftButtonEnd, changes to the soft buttons are not laid out.
     */
    public void updateSoftButtonBegin() {
        isSoftButtonUpdating = true;
    }

    public void updateSoftButtonEnd() {
        isSoftButtonUpdating = false;
        // Revalidates even when nothing changed in between.
        getToolbar().revalidate();
    }

    public void removeAllSoftButtons() {
        for (Command softButton : softButtons) {
            getToolbar().removeCommand(softButton);
        }
        softButtons.removeAllElements();
        if (!isSoftButtonUpdating) {
            getToolbar().revalidate();
        }
    }

    public void addSoftButton(String text, final int command, char materialIcon) {
        // The command the toolbar returns is kept so that removeAllSoftButtons can take it off
        // again; the listener captures the code by value.
        softButtons.addElement(getToolbar().addMaterialCommandToRightBar(text, materialIcon, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                softButtonClicked(command);
            }
        }));
        if (!isSoftButtonUpdating) {
            getToolbar().revalidate();
        }
    }

    protected void softButtonClicked(int command) {
    }

    public void setBackCommandSoftButton(int command) {
        backCommandSoftButton = command;
    }

    protected void backButtonClicked() {
        // With 0 the back key is swallowed and nothing happens.
        if (backCommandSoftButton != 0) {
            softButtonClicked(backCommandSoftButton);
        }
    }

    /**
     * Remembers the form that was current, so that showFormBack can return to it.
     */
    @Override
    public void show() {
        Form current = Display.getInstance().getCurrent();
        // Showing the form that is already current keeps the older previousForm, so the form never
        // becomes its own way back.
        if ((current != null) && (current != this)) {
            previousForm = current;
        }
        super.show();
    }

    public void showFormBack() {
        if (previousForm != null) {
            previousForm.showBack();
        }
    }

    public void scrollToBegin() {
        // A 1x1 rectangle at the origin scrolls the content pane to its top-left corner.
        getContentPane().scrollRectToVisible(0, 0, 1, 1, getContentPane());
    }

    public void checkComponent(boolean isPresent, Component component, int index) {
        checkComponent(isPresent, getContentPane(), component, index);
    }

    /**
     * Adds component to parent at index (-1 for the end) when isPresent, else removes it; nothing
     * changes when it already stands as asked.
     */
    public void checkComponent(boolean isPresent, Container parent, Component component, int index) {
        // For example, with isPresent true and the component already inside parent, this returns
        // without a relayout.
        if ((parent == null) || (component == null) || (isPresent == (component.getParent() == parent))) {
            return;
        }

        if (!isPresent) {
            parent.removeComponent(component);
        }
        else if ((index < 0) || (index > parent.getComponentCount())) {
            parent.addComponent(component);
        }
        else {
            parent.addComponent(index, component);
        }
        // Runs only when a component was actually added or removed.
        parent.revalidate();
    }
}
