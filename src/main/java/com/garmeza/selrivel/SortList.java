/*
 * The single sort list, an ordered vector of ISort items plus an enabled flag. serialize and
 * parse, through parseItem, turn it into and from MessageNode trees, and item order is kept both
 * ways.
 */
package com.garmeza.selrivel;

import java.util.Vector;

/**
 * The sort of the order list: its items in order and whether sorting is on. It is kept as
 * &lt;s&gt;&lt;e&gt;1&lt;/e&gt;&lt;i&gt;&lt;c&gt;b&lt;/c&gt;&lt;f&gt;op&lt;/f&gt;&lt;d&gt;1&lt;/d&gt;&lt;b&gt;4&lt;/b&gt;&lt;v&gt;1&lt;/v&gt;&lt;/i&gt;&lt;/s&gt;,
 * where class "b" is a SortBitMask with its bit mask and invert flag and "s" a SortStandard.
 */
public class SortList {
	protected static SortList instance = null;
	protected Vector<ISort> items = new Vector<ISort>();
	protected boolean isEnabled = false;

	public static SortList getInstance() {
		if (instance == null)
			instance = new SortList();
		return instance;
	}

	public boolean isVisible() { return true; }
	public boolean isEnabled() { return isEnabled; }
	public void setEnabled(boolean isEnabled) { this.isEnabled = isEnabled; }
	public void clear() { items.removeAllElements(); }
	public boolean isEmpty() { return items.isEmpty(); }
	public int getCount() { return items.size(); }
	/**
	 * An index out of range gives null instead of throwing.
	 */
	public ISort getItem(int index) { return ((index < 0)||(index >= items.size())) ? null : items.elementAt(index); }
	public void addItem(ISort item) { items.addElement(item); }

	public MessageNode serialize() {
		MessageNode root = new MessageNode();
		root.setName("s");
		// The enabled flag is written first, ahead of the items.
		root.addChild("e", isEnabled ? "1" : "0");
		for (ISort item : items) {
			MessageNode node = new MessageNode();
			node.setName("i");
			if (item instanceof SortBitMask) {
				SortBitMask sortBitMask = (SortBitMask) item;
				node.addChild("c", "b");
				node.addChild("b", Integer.toString(sortBitMask.bitMask));
				node.addChild("v", sortBitMask.isInvertVisual ? "1" : "0");
			}
			else
				node.addChild("c", "s");
			node.addChild("f", item.getFieldName());
			// false asks for the stored direction. An inverted SortBitMask that shows 1 is
			// therefore still saved as 0.
			node.addChild("d", Integer.toString(item.getDirection(false)));
			root.addChild(node);
		}
		return root;
	}

	/**
	 * Replaces the items and the enabled flag with those of root; false when root is not a sort
	 * list.
	 */
	public boolean parse(MessageNode root) {
		// Cleared before the name check, so a failed parse leaves an empty, disabled list.
		clear();
		isEnabled = false;
		// Comparator.compare gives 1 only for a match, and case counts, so a root named "S" is
		// refused.
		if ((root == null)||(Comparator.compare(root.getName(), "s") != 1))
			return false;
		for (int i = 0; i < root.getChildCount(); i++) {
			MessageNode child = root.getChild(i);
			// Children named other than e or i are skipped, and an e whose text is not "1" leaves
			// sorting off.
			if (Comparator.compare(child.getName(), "e") == 1)
				isEnabled = Comparator.compare(child.getText(), "1") == 1;
			else if (Comparator.compare(child.getName(), "i") == 1)
				addItem(parseItem(child));
		}
		return true;
	}

	/**
	 * The fields are read into a SortBitMask; an item of class "s" then takes its field and
	 * direction.
	 */
	private ISort parseItem(MessageNode node) {
		// Every field goes into sortBitMask whatever the class, and item switches to it only on
		// c=b. Because of this, the order of the children does not matter.
		SortStandard item = new SortStandard();
		SortBitMask sortBitMask = new SortBitMask();
		for (int i = 0; i < node.getChildCount(); i++) {
			MessageNode child = node.getChild(i);
			String name = child.getName();
			if ((Comparator.compare(name, "c") == 1)&&(Comparator.compare(child.getText(), "b") == 1))
				item = sortBitMask;
			else if (Comparator.compare(name, "b") == 1)
				sortBitMask.setBitMask(Utilities.stringToInteger(child.getText(), 0));
			else if (Comparator.compare(name, "v") == 1)
				sortBitMask.setInvertVisual(Comparator.compare(child.getText(), "1") == 1);
			else if (Comparator.compare(name, "f") == 1)
				sortBitMask.setFieldName(child.getText());
			else if (Comparator.compare(name, "d") == 1)
				sortBitMask.setDirection(Utilities.stringToInteger(child.getText(), -1));
		}
		// For example, <c>s</c><f>op</f><d>1</d> yields a SortStandard with field op and direction
		// 1. Any b or v in such an item is dropped.
		if (item != sortBitMask) {
			item.setFieldName(sortBitMask.getFieldName());
			item.setDirection(sortBitMask.getDirection(false));
		}
		return item;
	}
}
