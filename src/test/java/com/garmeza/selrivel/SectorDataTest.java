/*
 * Parses sector XML into SectorData and checks its text forms, equality, copying, field lookup and
 * whether a location lies inside its outline. The parse helper sets position 5 before parsing, so
 * a test can see whether parsing resets it.
 */
package com.garmeza.selrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SectorDataTest {
    /**
     * Six entries under e, with mixed tags and one non-numeric latitude; four are kept, and the
     * tests below treat them as a square with corners 0,0 and 2,2.
     */
    private static final String SQUARE = "<e><i><la>0</la><lo>0</lo></i><I><la>0</la><lo>2</lo></I><i><la>2</la><lo>2</lo></i>"
            + "<i><la>2</la><lo>0</lo></i><i><la>x</la><lo>1</lo></i><p><la>9</la><lo>9</lo></p></e>";

    private static SectorData parse(String xml) throws Exception {
        SectorData sector = new SectorData();
        sector.setPosition(5);
        sector.parse(PlatformUtilities.parseXML(xml.getBytes("UTF-8"), "UTF-8"));
        return sector;
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void parseReadsTheSectorAndItsValidPoints() throws Exception {
        SectorData sector = parse("<i><si>12</si><sn>Center</sn><sc>3</sc><sl>7,9</sl>" + SQUARE + "</i>");
        // The name comes back upper-cased, with sc in parentheses and sl after the colon.
        assertEquals("CENTER(3):7,9", sector.toString());
        assertEquals(12, sector.getId());
        assertEquals(4, sector.getPointVector().size());

        // A sector without si, or under a root other than i, fails to parse, yet the failed parse
        // still resets the position from 5 to 0.
        assertFalse(new SectorData().parse(PlatformUtilities.parseXML("<i><sn>A</sn></i>".getBytes("UTF-8"), "UTF-8")));
        assertFalse(new SectorData().parse(PlatformUtilities.parseXML("<s><si>3</si></s>".getBytes("UTF-8"), "UTF-8")));
        assertEquals(0, parse("<s><si>3</si></s>").getPosition());
    }

    @Test
    public void pointsInsideAndOnTheEdgeAreInside() throws Exception {
        SectorData sector = parse("<i><si>1</si>" + SQUARE + "</i>");
        // Interior, edge and corner points all count as inside, and points past any side do not.
        assertTrue(sector.isLocationInside(at(1, 1)));
        assertTrue(sector.isLocationInside(at(0, 1)));
        assertTrue(sector.isLocationInside(at(2, 2)));
        assertFalse(sector.isLocationInside(at(1, 3)));
        assertFalse(sector.isLocationInside(at(3, 1)));
        assertFalse(sector.isLocationInside(at(0, 3)));
        // A Location with no coordinates set is outside, and a sector with a single point contains
        // nothing, not even that point.
        assertFalse(sector.isLocationInside(new Location()));
        assertFalse(parse("<i><si>1</si><e><i><la>0</la><lo>0</lo></i></e></i>").isLocationInside(at(0, 0)));
    }

    @Test
    public void textEqualityCopyAndFields() throws Exception {
        SectorData sector = parse("<i><si>12</si><sn>Center</sn><sc>3</sc><sl>7,9</sl>" + SQUARE + "</i>");
        sector.setPosition(2);
        // With a position set, the parentheses show position/sc; toString(false) gives the name
        // alone.
        assertEquals("CENTER(2/3):7,9", sector.toString(true));
        assertEquals("CENTER", sector.toString(false));

        // assign copies the fields but not the points; driver count plays no part in equals, while
        // position does.
        SectorData copy = new SectorData().assign(sector);
        assertTrue(copy.equals(sector));
        assertNull(copy.getPointVector());
        copy.setDriverCount(-4);
        sector.setDriverCount(0);
        assertTrue(copy.equals(sector));
        copy.setPosition(-1);
        assertFalse(copy.equals(sector));

        assertEquals(12, sector.getField("si"));
        assertEquals("CENTER", sector.getField("sn"));
        // sc reads back the driver count, set to 0 above, rather than the 3 that was parsed; a
        // name that is not a field gives null.
        assertEquals(0, sector.getField("sc"));
        assertEquals("7,9", sector.getField("sl"));
        assertNull(sector.getField("position"));
    }
}
