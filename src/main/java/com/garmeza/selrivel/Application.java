/*
 * Holds the app-wide singletons and the Codename One lifecycle: start opens the shared
 * OptionsForm, the socket interface is created on first request, and localized strings are read
 * lazily from one properties resource. Forms fetch their titles and button texts through
 * getInstance().localization_getValue, so that call works even before init has run.
 */
package com.garmeza.selrivel;

import com.codename1.io.Properties;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;

import java.io.InputStream;

/**
 * Codename One lifecycle class: the host creates it and calls init, start, stop and destroy.
 */
public class Application {

    protected static Application instance;
    protected static SocketInterface socketInterface;
    protected Properties localization = null;

    public Application() {
        // If a second Application is constructed, the first stays the instance; only init replaces
        // it.
        if (instance == null) {
            instance = this;
        }
    }

    public static Application getInstance() {
        if (instance == null) {
            new Application();
        }

        return instance;
    }

    public static SocketInterface getSocketInterface() {
        if (socketInterface == null) {
            socketInterface = new SocketInterface();
        }

        return socketInterface;
    }

    public void init(Object context) {
        instance = this;
    }

    public void start() {
        OptionsForm.getInstance().show(null);
    }

    public void stop() {
    }

    public void destroy() {
    }

    /**
     * Reads localization.properties once; a missing key gives the key itself.
     */
    public String localization_getValue(String key) {
        if (localization == null) {
            // The Properties object is assigned before loading, so a failed read is never retried
            // and every later key returns itself.
            localization = new Properties();
            try {
                InputStream input = Display.getInstance().getResourceAsStream(Application.class, "/localization.properties");
                localization.load(input);
                input.close();
            }
            catch (Exception e) {
                Utilities.log("Application.localization_getValue():Exception=" + e.getMessage());
            }
        }

        return localization.getProperty(key, key);
    }

    public void errorDialog_show(String title, String text, String okText) {
        Dialog.show(title, text, (okText == null) ? localization_getValue("OK") : okText, null);
    }
}
