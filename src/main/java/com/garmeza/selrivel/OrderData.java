/*
 * Holds an order's id and running flag. It also provides static checks used before starting the
 * taximeter or navigator, and a parser for la/lo location nodes. The checks read their switches
 * from Preferences and may show a localized error dialog.
 */
package com.garmeza.selrivel;

public class OrderData {

    protected int id = 0;
    protected boolean isRunning = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public static boolean isTaximeterEnabled(OrderData order, boolean isLocationChecked, boolean isErrorShown) {
        return isAbilityEnabled(Preferences.getInstance().isTaximeterEnabled(), "TAXIMETER_ERROR_DISABLED", isLocationChecked, isErrorShown);
    }

    public static boolean isNavigatorEnabled(OrderData order, boolean isLocationChecked, boolean isErrorShown) {
        return isAbilityEnabled(Preferences.getInstance().isNavigatorEnabled(), "NAVIGATOR_ERROR_DISABLED", isLocationChecked, isErrorShown);
    }

    /**
     * With isLocationChecked the location ability must be enabled too; with isErrorShown a false
     * result is told in an error dialog.
     */
    private static boolean isAbilityEnabled(boolean isEnabled, String errorKey, boolean isLocationChecked, boolean isErrorShown) {
        // For example, with the navigator enabled, location checked and GPS off, the status is 1,
        // so the result turns false and the location message replaces the navigator one. A
        // disabled ability skips this check and keeps its own error key.
        if (isEnabled && isLocationChecked && (PlatformUtilities.getAbilityEnabledStatus(1, false) != 0)) {
            isEnabled = false;
            errorKey = "LOCATION_ERROR_DISABLED";
        }
        if (!isEnabled && isErrorShown) {
            Application.getInstance().errorDialog_show(Application.getInstance().localization_getValue("ERROR"), Application.getInstance().localization_getValue(errorKey), null);
        }

        return isEnabled;
    }

    /**
     * Reads the children "la" and "lo" in decimal degrees; null when either is missing or the
     * location is not valid.
     */
    public static Location parseLocationNode(MessageNode node) {
        if (node == null) {
            return null;
        }

        Location location = new Location();
        int count = node.getChildCount();
        for (int i = 0; i < count; i++) {
            MessageNode child = node.getChild(i);
            // Names are trimmed; a repeated la or lo overwrites the earlier value, and other
            // children are ignored.
            String name = child.getName().trim();
            if (Comparator.compare(name, "la") == 1) {
                location.setLatitude(parseDegrees(child.getText()));
            }
            else if (Comparator.compare(name, "lo") == 1) {
                location.setLongitude(parseDegrees(child.getText()));
            }
        }

        // A missing child leaves NaN, so a node with only la gives null, and so does a latitude of
        // 95.
        return location.isValid() ? location : null;
    }

    private static double parseDegrees(String text) {
        try {
            // Null or unparsable text throws inside the try and becomes NaN, which makes the
            // location invalid.
            return Double.parseDouble(text.trim());
        }
        catch (Exception e) {
            return Double.NaN;
        }
    }
}
