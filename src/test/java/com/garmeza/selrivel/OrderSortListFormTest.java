/*
 * Drives the sort-order editor through the options menu and checks what it shows, how button
 * presses build the order, and what cancel, back and save leave in the sort lists. Each test
 * starts from the shared SortList instance reset to two sample items, then opens the editor the
 * way a user does, so form is always the screen the sort button leads to. Helpers turn lists and
 * button containers into short strings so a whole order compares in one assertion. The last test
 * checks the same sample list through XML serialization and parsing.
 */
package com.garmeza.selrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.codename1.testing.TestUtils;
import com.codename1.ui.Container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class OrderSortListFormTest extends AppTestSupport {
    private OrderSortListForm form;

    /**
     * Empties list and refills it with a plain item oo at direction 0 and a bitmask item op at
     * direction 1 with mask 4 and inverted display, then enables it; it returns the same list so
     * it can seed either the shared instance or a fresh one.
     */
    private static SortList sampleList(SortList list) {
        list.clear();
        SortStandard cost = new SortStandard();
        cost.setFieldName("oo");
        cost.setDirection(0);
        list.addItem(cost);
        SortBitMask own = new SortBitMask();
        own.setFieldName("op");
        own.setDirection(1);
        own.setBitMask(4);
        own.setInvertVisual(true);
        list.addItem(own);
        list.setEnabled(true);
        return list;
    }

    /** Each item as field:direction, with its class when asked. */
    private static List<String> items(SortList list, boolean withClass) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            ISort item = list.getItem(i);
            // getDirection(false) is read throughout; the inverted bitmask item reads differently
            // with true, as the round-trip test shows.
            result.add(item.getFieldName() + ":" + item.getDirection(false) + (withClass ? ":" + item.getClass().getSimpleName() : ""));
        }
        return result;
    }

    /** Each sort button under container as field:direction, and whether it shows an icon. */
    private static List<String> buttons(Container container) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < container.getComponentCount(); i++) {
            // Every child is taken to be a DefaultButton holding an ISort as its value; any other
            // component would fail the cast.
            DefaultButton button = (DefaultButton) container.getComponentAt(i);
            ISort sort = (ISort) button.getValue();
            result.add(sort.getFieldName() + ":" + sort.getDirection(false) + (button.getIcon() != null ? "+icon" : ""));
        }
        return result;
    }

    /**
     * Runs before every test, so each starts with the shared list holding oo:0 and op:1, enabled;
     * show runs on the event thread, and current() after the press is the editor the sort button
     * opened.
     */
    @Before
    public void openEditorFromTheMenu() {
        sampleList(SortList.getInstance());
        onEdt(() -> OptionsForm.getInstance().show(null));
        press(OptionsForm.getInstance().getButtonSort());
        form = (OrderSortListForm) current();
    }

    @Test
    public void editorShowsTheListAndTheOtherFields() {
        // Items already in the list show an icon, while unused fields sit in containerAdd at
        // direction -1 without one; the list is enabled, so the toggle offers TURN_OFF.
        assertEquals(Arrays.asList("oo:0+icon", "op:1+icon"), buttons(form.containerCurrent));
        assertEquals(Arrays.asList("kmcost:-1", "ol:-1", "ordt:-1"), buttons(form.containerAdd));
        assertEquals(text("TURN_OFF"), form.buttonToggle.getText());
    }

    @Test
    public void pressesMoveAFieldInTurnToDirectionOneZeroAndBack() {
        // The first press appends ol at direction 1, the second turns it to 0 and the third
        // removes it, after which containerAdd lists the same three fields in the same order as at
        // the start.
        press(form.getButtonRouteLength());
        assertEquals(Arrays.asList("oo:0+icon", "op:1+icon", "ol:1+icon"), buttons(form.containerCurrent));
        press(form.getButtonRouteLength());
        assertEquals("ol:0+icon", buttons(form.containerCurrent).get(2));
        press(form.getButtonRouteLength());
        assertEquals(Arrays.asList("oo:0+icon", "op:1+icon"), buttons(form.containerCurrent));
        assertEquals(Arrays.asList("kmcost:-1", "ol:-1", "ordt:-1"), buttons(form.containerAdd));
    }

    @Test
    public void toggleClearCancelAndBackLeaveTheListAsItWas() {
        press(form.buttonToggle);
        assertEquals(text("TURN_ON"), form.buttonToggle.getText());
        press(form.buttonToggle);
        // Clear empties the current order, offers all five fields for adding and leaves the toggle
        // at TURN_ON; cancel then returns to the options form.
        press(form.buttonClear);
        assertEquals(text("TURN_ON"), form.buttonToggle.getText());
        assertTrue(buttons(form.containerCurrent).isEmpty());
        assertEquals(5, form.containerAdd.getComponentCount());
        press(form.buttonCancel);
        assertSame(OptionsForm.getInstance(), current());

        // Reopening and going back after a change must also discard it; the empty onEdt call waits
        // until the back navigation queued on the event thread has run before current() is read.
        press(OptionsForm.getInstance().getButtonSort());
        press(form.getButtonCost());
        TestUtils.goBack();
        onEdt(() -> { });
        assertSame(OptionsForm.getInstance(), current());
        // Neither cancel nor back touched the shared list or its enabled flag.
        assertEquals(Arrays.asList("oo:0", "op:1"), items(SortList.getInstance(), false));
        assertTrue(SortList.getInstance().isEnabled());
    }

    @Test
    public void saveWritesTheScreenOrderIntoTheShownListAndTellsTheHotList() {
        // From oo:0, op:1: the cost press removes oo because it was at 0, the route-length press
        // appends ol at 1, the own press turns op from 1 to 0, and the toggle switches the list
        // off.
        press(form.getButtonCost());
        press(form.getButtonRouteLength());
        press(form.getButtonOwn());
        press(form.buttonToggle);
        pressSoftButton(form, "SAVE");
        assertSame(OptionsForm.getInstance(), current());
        // The saved order matches the screen, and op keeps its SortBitMask class. With the list
        // switched off, the hot order list is left with no components.
        assertEquals(Arrays.asList("op:0:SortBitMask", "ol:1:SortStandard"), items(SortList.getInstance(), true));
        assertFalse(SortList.getInstance().isEnabled());
        assertEquals(0, OrderListForm.getInstanceHot().getContentPane().getComponentCount());

        // Switching back on and saving again makes the hot list hold a component found by "op 1".
        press(form.buttonToggle);
        pressSoftButton(form, "SAVE");
        assertTrue(find(OrderListForm.getInstanceHot(), "op 1") != null);

        // The reused form now edits a list other than the shared instance: cost adds oo at 1, save
        // writes only into that list, and the hot list shows no "oo 1".
        SortList other = new SortList();
        onEdt(() -> form.show(other, null));
        press(form.getButtonCost());
        pressSoftButton(form, "SAVE");
        assertEquals(Arrays.asList("oo:1"), items(other, false));
        assertTrue(find(OrderListForm.getInstanceHot(), "oo 1") == null);
    }

    @Test
    public void sortListSurvivesTheXmlRoundTrip() throws Exception {
        SortList list = sampleList(new SortList());
        // Serializes the sample list to XML text and parses it back from UTF-8 bytes into a new
        // list.
        String xml = PlatformUtilities.serializeXML(list.serialize());
        SortList parsed = new SortList();
        assertTrue(parsed.parse(PlatformUtilities.parseXML(xml.getBytes("UTF-8"), "UTF-8")));
        assertEquals(Arrays.asList("oo:0:SortStandard", "op:1:SortBitMask"), items(parsed, true));
        // The mask survives, and getDirection(true) of the inverted bitmask item reads 0 where
        // getDirection(false) reads 1.
        assertEquals(4, ((SortBitMask) parsed.getItem(1)).bitMask);
        assertEquals(0, parsed.getItem(1).getDirection(true));
        assertTrue(parsed.isEnabled());
        // Parsing an empty MessageNode fails and leaves parsed empty, dropping the two items it
        // held.
        assertFalse(parsed.parse(new MessageNode()));
        assertTrue(parsed.isEmpty());
    }
}
