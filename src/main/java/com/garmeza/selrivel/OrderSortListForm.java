/*
 * Lets the user edit an order sort list with two stacked groups of buttons. containerCurrent holds
 * the active sort keys in the order they will be saved, and containerAdd holds the keys that are
 * left, in vectorPositions order. show copies the given SortList through an XML round trip, so
 * edits change only the form's buttons; it then moves each known key into the current group and
 * refills the add group. Tapping a key moves it from the add group to direction 1, then to
 * direction 0, then back out. Save rebuilds a list from the current group and copies it into the
 * stored list.
 */
package com.garmeza.selrivel;

import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.FontImage;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

import java.util.Vector;

public class OrderSortListForm extends FormImplementation implements ActionListener {

	protected DefaultButton buttonToggle = null;
	protected DefaultButton buttonClear = null;
	protected DefaultButton buttonCancel = null;
	protected Label labelCurrent = null;
	protected Container containerCurrent = null;
	protected Label labelAdd = null;
	protected Container containerAdd = null;
	protected ButtonOrderSort buttonOwn = null;
	protected ButtonOrderSort buttonCost = null;
	protected ButtonOrderSort buttonRouteLength = null;
	protected ButtonOrderSort buttonKilometerCost = null;
	protected ButtonOrderSort buttonReceivedDateTime = null;

	/**
	 * List passed to the last show call; save copies the edited keys into it while holding its
	 * lock.
	 */
	protected SortList sortList = null;
	/**
	 * Lower-case field names of the offered keys; their order sets the order of buttons in the add
	 * group.
	 */
	protected Vector<String> vectorPositions = null;
	/**
	 * Keeps its ISort as the button value and shows an up arrow for direction 1, a down arrow for
	 * 0 and no icon for any other direction.
	 */
	private class ButtonOrderSort extends DefaultButton {

		private ButtonOrderSort(String text, ISort sort) {
			super(text);
			setSort(sort);
		}
		private ISort getSort() { return (ISort) super.getValue(); }
		/**
		 * A null sort is stored as the value but leaves the current icon unchanged.
		 */
		private void setSort(ISort sort) {
			super.setValue(sort);
			if (sort != null) {
				int direction = sort.getDirection(false);
				switch (direction) {
				case 0: {
					super.setIcon(FontImage.MATERIAL_ARROW_DOWNWARD);
					break;
				}
				case 1: {
					super.setIcon(FontImage.MATERIAL_ARROW_UPWARD);
					break;
				}
				default: {
					super.setIcon((Image)null);
					break;
				}
				}
			}
		}
	}

	/**
	 * Whether the list is switched on; show copies it from the list and fillSortList writes it
	 * back on Save.
	 */
	private boolean isEnabled = false;

	/**
	 * Creates the vector on first use, so callers can fill it without a null check.
	 */
	public Vector<String> insureVectorPositions() {
		if (vectorPositions == null)
			vectorPositions = new Vector<String>();
		return vectorPositions;
	}

	/**
	 * Trims and lower-cases the name before the lookup, so " OP " matches "op"; an empty name or
	 * an empty vector gives false.
	 */
	protected boolean vectorPositionsContains(String fieldName) {
		if (Utilities.isStringEmpty(fieldName, false))
			return false;
		if ((vectorPositions == null)||(vectorPositions.isEmpty()))
			return false;
		return vectorPositions.contains(fieldName.trim().toLowerCase());
	}


	public OrderSortListForm() {
		super();
		setTitle(Application.getInstance().localization_getValue("ORDER_SORT_LIST_FORM_TITLE"));
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		setBackCommandSoftButton(0);
		// Soft buttons are rebuilt between updateSoftButtonBegin and updateSoftButtonEnd: index 1
		// (OK) only when a button bar exists, and index -1 for Save; softButtonClicked dispatches
		// on these indices.
		updateSoftButtonBegin();
		removeAllSoftButtons();
		if (InterfaceUtilities.hasButtonBar()) {
			addSoftButton(Application.getInstance().localization_getValue("OK"), 1, FontImage.MATERIAL_DONE);
		}
		addSoftButton(Application.getInstance().localization_getValue("SAVE"), -1, FontImage.MATERIAL_SAVE);
		updateSoftButtonEnd();

		labelCurrent = new Label();
		labelCurrent.setUIID("SpinnerRenderer");
		labelCurrent.setText(Application.getInstance().localization_getValue("ORDER_SORT_LIST_FORM_CURRENT"));
		labelCurrent.setFocusable(false);
		addComponent(labelCurrent);
		
		containerCurrent = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		addComponent(containerCurrent);

		// Text and icon are set by updateButtonToggleText once the enabled flag is known.
		buttonToggle = new DefaultButton("");
		buttonToggle.setFocusable(true);
		buttonToggle.addActionListener(this);
		addComponent(buttonToggle);

		buttonClear = new DefaultButton(Application.getInstance().localization_getValue("CLEAR"), FontImage.MATERIAL_CLEAR);
		buttonClear.setFocusable(true);
		buttonClear.addActionListener(this);
		addComponent(buttonClear);

		buttonCancel = new DefaultButton(Application.getInstance().localization_getValue("CANCEL"), FontImage.MATERIAL_CANCEL);
		buttonCancel.setFocusable(true);
		buttonCancel.addActionListener(this);
		addComponent(buttonCancel);

		labelAdd = new Label();
		labelAdd.setUIID("SpinnerRenderer");
		labelAdd.setText(Application.getInstance().localization_getValue("ADD"));
		labelAdd.setFocusable(false);
		addComponent(labelAdd);
		
		containerAdd = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		addComponent(containerAdd);
		// Only these five names map to buttons in getButtonSort, and their order here is the order
		// of the add group.
		insureVectorPositions().removeAllElements();
		insureVectorPositions().addElement("op");
		insureVectorPositions().addElement("oo");
		insureVectorPositions().addElement("kmcost");
		insureVectorPositions().addElement("ol");
		insureVectorPositions().addElement("ordt");
	}					

	public void actionPerformed(ActionEvent ev) { 
		if (ev == null)
			return;
		Object source = ev.getSource();
		if (source == null)
			return;
		if (source == buttonToggle) {
			isEnabled = !isEnabled;
			updateButtonToggleText();
		}
		else if (source == buttonClear) {
			isEnabled = false;
			updateButtonToggleText();
			containerCurrent.removeAll();
			refreshContainerAdd();
			revalidate();
		}
		else if (source == buttonCancel) {
			showFormBack();
		}
		else {
			// Any other source is resolved to the sort button that contains it, and only the five
			// known buttons are handled.
			ButtonOrderSort buttonSort = findButtonSort(source);
			if ((buttonSort != null)&&
				((buttonSort == buttonOwn)||(buttonSort == buttonCost)||(buttonSort == buttonRouteLength)||
						(buttonSort == buttonKilometerCost)||(buttonSort == buttonReceivedDateTime))) {
				ISort sort = buttonSort.getSort();
				// A key still in the add group joins the current group ascending, with direction 1
				// and an up arrow.
				if (containerAdd.contains(buttonSort)) {
					sort.setDirection(1);
					buttonSort.setIcon(FontImage.MATERIAL_ARROW_UPWARD);
					processSort(buttonSort, true);
				}
				else if (sort.getDirection(false) != 1) {
					processSort(buttonSort, false);
				}
				else {
					// A current key at direction 1 flips to 0 and stays where it is, so three taps
					// take a key from add, to up, to down, and back to add.
					sort.setDirection(0);
					buttonSort.setIcon(FontImage.MATERIAL_ARROW_DOWNWARD);
					revalidate();
				}
			}
		}
	}

	/**
	 * Walks up the parent chain from the event source until it finds a sort button; gives null
	 * when the source is not a component or no ancestor is a sort button.
	 */
	private ButtonOrderSort findButtonSort(Object object) {
		return findButtonSort((object instanceof Component) ? (Component) object : null);
	}
	private ButtonOrderSort findButtonSort(Component component) {
		if (component == null)
			return null;
		if (component instanceof ButtonOrderSort)
			return (ButtonOrderSort) component;
		return findButtonSort(component.getParent());
	}

	/**
	 * One shared form, built on the first getInstance call.
	 */
	protected static OrderSortListForm instance = null;
	public static OrderSortListForm getInstance() {
		if (instance == null)
			instance = new OrderSortListForm();
		return instance;
	}

	/**
	 * Index -1 saves the edited keys. Index 1 treats OK as a tap on the focused component, so it
	 * takes the same paths as actionPerformed.
	 */
	protected void softButtonClicked(int index) {
		super.softButtonClicked(index);
		switch (index) {
		case -1: {
			SortList list = new SortList();
			fillSortList(list);
			save(list);
			showFormBack();
			break;
		}
		case 1: {
			actionPerformed(new ActionEvent(getFocused()));
			break;
		}
		}
	}
	
	public void show() {
		show(SortList.getInstance(), null);
	}

	public void show(SortList sortList, FormImplementation formPrevious) {
		if (sortList == null)
			return;
		// The current group is emptied first so processSortList can move buttons into it;
		// refreshContainerAdd then gives the remaining keys to the add group.
		containerCurrent.removeAll();
		synchronized(sortList) {
			processSortList(sortList);
		}
		refreshContainerAdd();
		isEnabled = (sortList != null) && sortList.isEnabled();
		updateButtonToggleText();
		revalidate();
		this.sortList = sortList;
		super.show();
	}

	/**
	 * Maps a field name to its lazily built button, accepting a branch when Comparator.compare
	 * returns 1; an unknown or empty name gives null.
	 */
	private ButtonOrderSort getButtonSort(String fieldName) {
		if (Utilities.isStringEmpty(fieldName, false))
			return null;
		
		if (Comparator.compare(fieldName, "op") == 1)
			return getButtonOwn();
		else if (Comparator.compare(fieldName, "oo") == 1)
			return getButtonCost();
		else if (Comparator.compare(fieldName, "ol") == 1)
			return getButtonRouteLength();
		else if (Comparator.compare(fieldName, "kmcost") == 1)
			return getButtonKilometerCost();
		else if (Comparator.compare(fieldName, "ordt") == 1)
			return getButtonReceivedDateTime();
		
		return null;
	}

	/**
	 * Rebuilds the add group from vectorPositions and skips keys already in either group. Each key
	 * it adds has its direction reset to -1 and its icon cleared.
	 */
	private void refreshContainerAdd() {
		containerAdd.removeAll();
		ButtonOrderSort buttonSort = null;
		if (vectorPositions != null) {
			for (String fieldName : vectorPositions) {
				buttonSort = getButtonSort(fieldName);
				if (buttonSort != null) {
					if ((containerCurrent.contains(buttonSort))||
							(containerAdd.contains(buttonSort)))
						continue;
					buttonSort.getSort().setDirection(-1);
					buttonSort.setIcon((Image) null);
					checkComponent(true, containerAdd, buttonSort, -1);
				}
			}
		}
	}

	/**
	 * Moves the button only when its membership in the current group differs from isNew. True
	 * takes it from the add group into the current group; false takes it out of the current group
	 * and rebuilds the add group. A call that matches the present state does nothing.
	 */
	private void processSort(ButtonOrderSort buttonSort, boolean isNew) {
		if (buttonSort == null)
			return;
		boolean isChild = containerCurrent.contains(buttonSort);
		if (isChild != isNew) {
			if (isNew) {
				checkComponent(false, containerAdd, buttonSort, -1);
				checkComponent(true, containerCurrent, buttonSort, -1);
			}
			else {
				checkComponent(false, containerCurrent, buttonSort, -1);
				refreshContainerAdd();
			}
			revalidate();
		}
	}

	/**
	 * Works on an XML copy so the buttons get their own ISort objects, and if the copy fails the
	 * current group stays empty. Keys are moved in list order, so the list's order becomes the
	 * display order; field names not in vectorPositions are skipped.
	 */
	private void processSortList(SortList sortList) {
		SortList list = new SortList();
		if (!fillSortList(sortList, list))
			return;
		if (!list.isEmpty()) {
			int count = list.getCount();
			ButtonOrderSort buttonSort = null;
			ISort item;
			String fieldName;
			for (int i = 0; i < count; i++) {
				item = list.getItem(i);
				if (item != null) {
					fieldName = item.getFieldName();
					if (vectorPositionsContains(fieldName)) {
						buttonSort = getButtonSort(fieldName);
						if (buttonSort != null) {
							processSort(buttonSort, true);
							// Setting the sort after the move gives the button the copied
							// direction and its matching arrow.
							buttonSort.setSort(item);
						}
					}
				}
			}
		}
	}

	private void updateButtonToggleText() {
		if (isEnabled) {
			buttonToggle.setText(Application.getInstance().localization_getValue("TURN_OFF"));
			buttonToggle.setIcon(FontImage.MATERIAL_CHECK_BOX);
		}
		else {
			buttonToggle.setText(Application.getInstance().localization_getValue("TURN_ON"));
			buttonToggle.setIcon(FontImage.MATERIAL_CHECK_BOX_OUTLINE_BLANK);
		}
	}

	/**
	 * Deep-copies source into dest by serializing it to XML and parsing it back. dest is cleared
	 * first, even when source is null or a later step fails; empty XML, a null node, a failed
	 * parse or any exception gives false.
	 */
	private boolean fillSortList(SortList source, SortList dest) {
		if (dest == null)
			return false;
		dest.clear();
		if (source == null)
			return false;
		try {
			String serializedXMLData = PlatformUtilities.serializeXML(source.serialize());
			if (Utilities.isStringEmpty(serializedXMLData, false))
				return false;
			MessageNode listNode = PlatformUtilities.parseXML(serializedXMLData.getBytes("UTF-8"), "UTF-8");
			if (listNode == null)
				return false;
			if (!dest.parse(listNode))
				return false;
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds the list from the current group in display order, taking only the five known
	 * buttons that have a sort, then stores the toggle state.
	 */
	private void fillSortList(SortList sortList) {
		if (sortList == null)
			return;
		sortList.clear();
		int count = containerCurrent.getComponentCount();
		Component component = null;
		ISort item = null;
		for (int i = 0; i < count; i++) {
			component = containerCurrent.getComponentAt(i);
			if ((component != null)&&
				(component instanceof ButtonOrderSort)) {
				ButtonOrderSort buttonSort = (ButtonOrderSort) component;
				item = buttonSort.getSort();
				if ((item != null)&&
					((buttonSort == buttonOwn)||(buttonSort == buttonCost)||
					 (buttonSort == buttonRouteLength)||(buttonSort == buttonKilometerCost)||
					 (buttonSort == buttonReceivedDateTime)))
					sortList.addItem(item);
			}
		}
		sortList.setEnabled(isEnabled);
	}

	/**
	 * Copies into the list given to show under the same lock show takes while reading it. Only a
	 * save into the shared SortList instance notifies OrderListForm.
	 */
	private void save(SortList sortList) {
		synchronized(this.sortList) {
			fillSortList(sortList, this.sortList);
		}
		if (this.sortList == SortList.getInstance()) {
			OrderListForm.getInstanceHot().sortChanged();
		}
		showFormBack();
	}

	/**
	 * Back behaves like Cancel, so the form closes without saving.
	 */
	protected void backButtonClicked() {
		actionPerformed(new ActionEvent(buttonCancel));
	}

	/**
	 * The own key is a SortBitMask with bit mask 4 and an inverted visual; its starting direction
	 * 1 is replaced by -1 whenever refreshContainerAdd offers it.
	 */
	public ButtonOrderSort getButtonOwn() {
		if (buttonOwn == null) {
			SortBitMask sortOrderOwn = new SortBitMask();
			sortOrderOwn.setFieldName("op");
			sortOrderOwn.setDirection(1);
			sortOrderOwn.setInvertVisual(true);
			sortOrderOwn.setBitMask(4);
			buttonOwn = new ButtonOrderSort(Application.getInstance().localization_getValue("ORDER_OWN"), sortOrderOwn);
			buttonOwn.setFocusable(true);
			buttonOwn.addActionListener(this);
		}
		return buttonOwn;
	}

	/**
	 * Built on the first request with direction -1, which shows no arrow; the route length,
	 * kilometer cost and received date time keys follow the same pattern.
	 */
	public ButtonOrderSort getButtonCost() {
		if (buttonCost == null) {
			SortStandard sortCost = new SortStandard();
			sortCost.setFieldName("oo");
			sortCost.setDirection(-1);
			buttonCost = new ButtonOrderSort(Application.getInstance().localization_getValue("ORDER_COST"), sortCost);
			buttonCost.setFocusable(true);
			buttonCost.addActionListener(this);
		}
		return buttonCost;
	}

	public ButtonOrderSort getButtonRouteLength() {
		if (buttonRouteLength == null) {
			SortStandard sortRouteLength = new SortStandard();
			sortRouteLength.setFieldName("ol");
			sortRouteLength.setDirection(-1);
			buttonRouteLength = new ButtonOrderSort(Application.getInstance().localization_getValue("ORDER_ROUTE_LENGTH"), sortRouteLength);
			buttonRouteLength.setFocusable(true);
			buttonRouteLength.addActionListener(this);
		}
		return buttonRouteLength;
	}

	public ButtonOrderSort getButtonKilometerCost() {
		if (buttonKilometerCost == null) {
			SortStandard sortKilometerCost = new SortStandard();
			sortKilometerCost.setFieldName("kmcost");
			sortKilometerCost.setDirection(-1);
			buttonKilometerCost = new ButtonOrderSort(Application.getInstance().localization_getValue("ORDER_KILOMETER_COST"), sortKilometerCost);
			buttonKilometerCost.setFocusable(true);
			buttonKilometerCost.addActionListener(this);
		}
		return buttonKilometerCost;
	}

	public ButtonOrderSort getButtonReceivedDateTime() {
		if (buttonReceivedDateTime == null) {
			SortStandard sortReceivedDateTime = new SortStandard();
			sortReceivedDateTime.setFieldName("ordt");
			sortReceivedDateTime.setDirection(-1);
			buttonReceivedDateTime = new ButtonOrderSort(Application.getInstance().localization_getValue("ORDER_RECEIVED_DATETIME"), sortReceivedDateTime);
			buttonReceivedDateTime.setFocusable(true);
			buttonReceivedDateTime.addActionListener(this);
		}
		return buttonReceivedDateTime;
	}
}
