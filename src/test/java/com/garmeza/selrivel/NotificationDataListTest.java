/*
 * Tests NotificationDataList without the display. A new list holds six resource entries, ids 1 to
 * 6. Items are found and removed by id, and parsing a serialized list restores the six. Settings
 * fall back to 15, and an entry can be found by the Media player it holds.
 */
package com.garmeza.selrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.codename1.media.Media;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class NotificationDataListTest {

    /**
     * An entry with only its id set, so its class stays plain NotificationData.
     */
    private static NotificationData plain(int id) {
        NotificationData item = new NotificationData();
        item.setId(id);
        return item;
    }

    /**
     * Parses text as UTF-8 XML into a MessageNode tree.
     */
    private static MessageNode xml(String text) throws Exception {
        return PlatformUtilities.parseXML(text.getBytes("UTF-8"), "UTF-8");
    }

    @Test
    public void newListHoldsResourceEntriesAndKeepsWhatIsAdded() {
        NotificationDataList list = new NotificationDataList();
        assertEquals(6, list.getCount());
        for (int id = 1; id <= 6; id++) {
            assertTrue(list.getItem(id) instanceof NotificationDataResource);
            assertEquals(2, list.getItem(id).getSoundType());
        }
        NotificationData item = plain(9);
        // addItem with an index returns the item it stored. getItem and removeItem look up by id,
        // not by position, since 9 is found although it was inserted at 0.
        assertSame(item, list.addItem(0, item));
        assertSame(item, list.getItem(9));
        assertSame(item, list.removeItem(9));
        assertNull(list.getItem(9));
        list.clear();
        assertTrue(list.isEmpty());
    }

    @Test
    public void serializedListParsesBackWithTheStandardEntriesRestored() throws Exception {
        NotificationDataList list = new NotificationDataList();
        list.addItem(plain(7));
        // Id 3 is removed before serializing, and the parsed list still has 7 items, 1 to 6 plus
        // 7, so parse restores the standard entries.
        list.removeItem(3);
        NotificationDataList parsed = new NotificationDataList();
        // Cleared first, so the count comes only from the parsed text and the restored standard
        // entries.
        parsed.clear();
        assertTrue(parsed.parse(xml(PlatformUtilities.serializeXML(list.serialize()))));
        assertEquals(7, parsed.getCount());
        assertTrue(parsed.getItem(3) instanceof NotificationDataResource);
        assertEquals(NotificationData.class, parsed.getItem(7).getClass());

        // A count of 7 with item 10 a resource entry means only the entry with ns 2 joins the six
        // standard ones, while 8, 9 and id 0 do not.
        assertTrue(parsed.parse(xml("<e><i><ni>8</ni><ns>1</ns></i><i><ni>9</ni><ns>3</ns></i><i><ni>10</ni><ns>2</ns></i><i><ni>0</ni></i></e>")));
        assertEquals(7, parsed.getCount());
        assertTrue(parsed.getItem(10) instanceof NotificationDataResource);

        // A root other than e fails the parse and leaves the list empty, the standard entries
        // included.
        assertFalse(parsed.parse(xml("<f><i><ni>8</ni></i></f>")));
        assertTrue(parsed.isEmpty());
    }

    @Test
    public void settingsFallBackToTheStandard() {
        NotificationDataList list = new NotificationDataList();
        // 15 is the standard. 0 is kept as set, while -1 and non-numeric text both go back to 15.
        assertEquals(15, list.getSettings());
        list.setSettings(0);
        assertEquals(0, list.getSettings());
        list.setSettings(-1);
        assertEquals(15, list.getSettings());
        list.setSettings("5");
        assertEquals(5, list.getSettings());
        list.setSettings("five");
        assertEquals(15, list.getSettings());
    }

    @Test
    public void entryIsFoundByThePlayerItHolds() {
        // Two distinct Media objects made by dynamic proxy, whose calls all return null; only
        // their identity matters here.
        Media player = (Media) Proxy.newProxyInstance(Media.class.getClassLoader(), new Class[] {Media.class}, (proxy, method, args) -> null);
        Media other = (Media) Proxy.newProxyInstance(Media.class.getClassLoader(), new Class[] {Media.class}, (proxy, method, args) -> null);
        NotificationDataList list = new NotificationDataList();
        list.getItem(4).setPlayer(player);
        // Lookup compares the player set on an entry, so an unknown player or null finds nothing.
        assertSame(list.getItem(4), list.getItemByPlayer(player));
        assertNull(list.getItemByPlayer(other));
        assertNull(list.getItemByPlayer(null));
    }
}
