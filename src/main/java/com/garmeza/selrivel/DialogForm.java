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
        if (!isConfirmed && !confirm("DANGER_FORM_TITLE", (text == null) ? "DANGER_FORM_TEXT" : null, text)) {
            return;
        }

        Application.getSocketInterface().write(Message.createMessage(30));
    }

    /**
     * Asks unless confirmed, then exits the application.
     */
    public static void showQuitDialog(String text, boolean isConfirmed) {
        if (!isConfirmed && !confirm("EXIT_FORM_TITLE", (text == null) ? "EXIT_FORM_TEXT" : null, text)) {
            return;
        }

        Display.getInstance().exitApplication();
    }

    private static boolean confirm(String titleKey, String textKey, String text) {
        Application application = Application.getInstance();
        return Dialog.show(application.localization_getValue(titleKey), (textKey == null) ? text : application.localization_getValue(textKey),
                application.localization_getValue("OK"), application.localization_getValue("CANCEL"));
    }
}
