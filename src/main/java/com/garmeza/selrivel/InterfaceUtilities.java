/*
 * Platform checks for the forms; FormImplementation adds its BACK soft button only where
 * hasButtonBar is true.
 */
package com.garmeza.selrivel;

import com.codename1.ui.Display;

public class InterfaceUtilities {

    /**
     * True where a form must show its own OK and BACK soft buttons: everywhere but Android, whose
     * back key does that job.
     */
    public static boolean hasButtonBar() {
        return !"and".equals(Display.getInstance().getPlatformName());
    }
}
