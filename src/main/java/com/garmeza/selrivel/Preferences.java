/*
 * Reads every setting through Codename One's Display properties under the prefix "selrivel.", so a
 * property changed at run time shows on the next call without a restart. The flags, the port and
 * the text settings each carry their own default for when the property is absent.
 */
package com.garmeza.selrivel;

import com.codename1.ui.Display;

/**
 * The app's settings, read on each call from the Codename One properties (a run sets them with
 * -Dselrivel.name=value).
 */
public class Preferences {

    protected static Preferences instance;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }

        return instance;
    }

    protected String getValue(String name, String defaultValue) {
        return Display.getInstance().getProperty("selrivel." + name, defaultValue);
    }

    public String getLogin() {
        return getValue("login", "");
    }

    public String getFuelURL() {
        return getValue("fuel.url", "");
    }

    public boolean isFuelEnabled() {
        // Only the exact text "true" turns a flag on, so "TRUE", "yes" or an empty value all read
        // as off.
        return "true".equals(getValue("fuel.enabled", "false"));
    }

    public boolean isTaximeterEnabled() {
        return "true".equals(getValue("taximeter.enabled", "false"));
    }

    public boolean isNavigatorEnabled() {
        return "true".equals(getValue("navigator.enabled", "false"));
    }

    public String getServerHost() {
        return getValue("server.host", "localhost");
    }

    public int getServerPort() {
        // The null default makes stringToInteger fall back to 7700 when the property is absent,
        // and a value of " 8080 " gives 8080 after trimming.
        return Utilities.stringToInteger(getValue("server.port", null), 7700);
    }

    public String getGoogleURL() {
        return getValue("google.url", "https://maps.googleapis.com");
    }

    public String getVisicomURL() {
        return getValue("visicom.url", "https://api.visicom.ua");
    }
}
