/*
 * Shows the danger and quit confirmations. Each one asks through confirm, which is skipped when
 * the caller has already confirmed, and acts only on OK. Titles and default texts are localization
 * keys that are looked up at every call.
 */
package com.garmeza.selrivel;

import com.codename1.ui.Dialog;
import com.codename1.ui.Display;

/**
 * The app's confirmation dialogs.
 */
public class DialogForm {

    /**
     * Asks unless confirmed, then sends the alarm message (type 30). A null text asks with the
     * default question.
     */
    public static void showDangerDialog(String text, boolean isConfirmed) {
        // A Cancel answer returns without sending anything.
        if (!isConfirmed && !confirm("DANGER_FORM_TITLE", "DANGER_FORM_TEXT", text)) {
            return;
        }

        Application.getSocketInterface().write(Message.createMessage(30));
    }

    /**
     * Asks unless confirmed, then exits the application.
     */
    public static void showQuitDialog(String text, boolean isConfirmed) {
        if (!isConfirmed && !confirm("EXIT_FORM_TITLE", "EXIT_FORM_TEXT", text)) {
            return;
        }

        Display.getInstance().exitApplication();
    }

    /**
     * Asks text, or the text of defaultTextKey when it is null; true when the user confirms.
     */
    private static boolean confirm(String titleKey, String defaultTextKey, String text) {
        Application application = Application.getInstance();
        // Dialog.show returns true for the first button, OK, and false for Cancel.
        return Dialog.show(application.localization_getValue(titleKey), (text == null) ? application.localization_getValue(defaultTextKey) : text,
                application.localization_getValue("OK"), application.localization_getValue("CANCEL"));
    }
}
