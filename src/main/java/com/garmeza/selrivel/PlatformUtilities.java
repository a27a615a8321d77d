/*
 * Converts between MessageNode trees and XML text, and wraps platform calls for location status
 * and navigation. serializeXML and parseXML are the two ends of the message path: one writes an
 * outgoing tree as a string, and the other reads received bytes back into nodes, gathering each
 * element's text into one string.
 */
package com.garmeza.selrivel;

import com.codename1.io.Util;
import com.codename1.location.LocationManager;
import com.codename1.ui.Display;
import com.codename1.xml.Element;
import com.codename1.xml.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class PlatformUtilities {

    /**
     * Writes the node as one line of XML, its text escaped.
     */
    public static String serializeXML(MessageNode node) {
        // A child without a name is dropped along with its subtree, because its null result is
        // skipped below.
        if ((node == null) || Utilities.isStringEmpty(node.getName(), true)) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        result.append('<').append(node.getName()).append('>');
        if (node.getText() != null) {
            // & is replaced first, so the entities added after it are not escaped again; a<b&c
            // becomes a&lt;b&amp;c. Text is always written before the children.
            result.append(node.getText().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        int count = node.getChildCount();
        for (int i = 0; i < count; i++) {
            String child = serializeXML(node.getChild(i));
            if (child != null) {
                result.append(child);
            }
        }
        result.append("</").append(node.getName()).append('>');
        return result.toString();
    }

    /**
     * Parses XML data into a MessageNode tree; null when the data does not parse.
     */
    public static MessageNode parseXML(byte[] data, String encoding) {
        try {
            XMLParser parser = new XMLParser();
            // Whitespace between tags is kept as text, so it ends up in the parent node's text.
            parser.setCaseSensitive(true);
            parser.setIncludeWhitespacesBetweenTags(true);
            // An unknown encoding or malformed data throws and gives null through the catch.
            return toMessageNode(parser.parse(new InputStreamReader(new ByteArrayInputStream(data), encoding)));
        }
        catch (Exception e) {
            Utilities.log("PlatformUtilities.parseXML():Exception=" + e.getMessage());
            return null;
        }
    }

    private static MessageNode toMessageNode(Element element) {
        if ((element == null) || element.isTextElement()) {
            return null;
        }

        MessageNode node = new MessageNode();
        node.setName(element.getTagName());
        int count = element.getNumChildren();
        for (int i = 0; i < count; i++) {
            Element child = element.getChildAt(i);
            if (child.isTextElement()) {
                // Text pieces around child elements are joined in order into one string.
                node.setText((node.getText() == null) ? child.getText() : node.getText() + child.getText());
            }
            else {
                node.addChild(toMessageNode(child));
            }
        }
        return node;
    }

    /**
     * 0 when the ability is enabled, else 1. Ability 1 is location: enabled when the platform has
     * a location manager and its GPS is on, or when GPS cannot be detected.
     */
    public static int getAbilityEnabledStatus(int ability, boolean isRequested) {
        if (ability == 1) {
            // Without a location manager the result is 1.
            LocationManager locationManager = LocationManager.getLocationManager();
            if ((locationManager != null) && (!locationManager.isGPSDetectionSupported() || locationManager.isGPSEnabled())) {
                return 0;
            }
        }

        return 1;
    }

    /**
     * Opens the platform's navigator, on the destination when one is given.
     */
    public static void launchNavigation(Location destination, String label) {
        // Without a destination the URI carries no point and no query.
        String url = "geo:0,0";
        if (destination != null) {
            String point = destination.getLatitude() + "," + destination.getLongitude();
            // For 48.1, 17.1 and no label the URI is geo:48.1,17.1?q=48.1,17.1.
            url = "geo:" + point + "?q=" + point + ((label == null) ? "" : "(" + Util.encodeUrl(label) + ")");
        }
        Display.getInstance().execute(url);
    }
}
