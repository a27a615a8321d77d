/*
 * Holds one sector: id, name, driver count and list, position and a polygon of Locations. parse
 * fills it from a MessageNode tree, and isLocationInside tests a point against the polygon by ray
 * casting through getEdgeType. The getters turn unset values into 0 or an empty string for
 * display, equality and field lookup.
 */
package com.garmeza.selrivel;

import java.util.Enumeration;
import java.util.Vector;

public class SectorData implements IComparable {
	protected int id = 0;
	protected String name = null;
	protected String driverList = null;
	/**
	 * -1 marks an unset count; getDriverCount reports it as 0.
	 */
	protected int driverCount = -1;
	protected int position = 0;
	protected Vector<Location> pointVector = null;

	public void clear() {
		this.id = 0;
		this.name = null;
		this.driverList = null;
		this.driverCount = -1;
		this.position = 0;
		this.pointVector = null;
	}

	public int getId() {
		if (!Utilities.isIntegerPositive(id)) return 0; else return id;
	}

	public void setId(int value) {
		id = value;
	}

	public void setId(String value) {
		setId(Utilities.stringToInteger(value, 0));
	}

	public String getName() {
		if (Utilities.isStringEmpty(name, false))
			return "";
		return name;
	}

	public void setName(String value) {
		// The name is stored as Utilities.stringToUpperCase returns it, so equals and toString see
		// the converted text.
		name = Utilities.stringToUpperCase(value);
	}

	public String getDriverList() {
		if (Utilities.isStringEmpty(driverList, false))
			return "";
		return driverList;
	}

	public void setDriverList(String value) {
		driverList = value;
	}

	public int getDriverCount() {
		if (!Utilities.isIntegerPositive(driverCount)) return 0; else return driverCount;
	}

	public void setDriverCount(int value) {
		driverCount = value;
	}

	public void setDriverCount(String value) {
		setDriverCount(Utilities.stringToInteger(value, 0));
	}

	public Vector<Location> getPointVector() {
		return pointVector;
	}

	public void setPointVector(Vector<Location> value) {
		pointVector = value;
	}

	//Raycasting
	/**
	 * Classifies the edge lineBegin-lineEnd against a ray cast from point.
	 * @return 0 if point lies on the edge, 1 if the edge crosses the ray (or an argument is null), -1 otherwise
	 */
	int getEdgeType(Location point, Location lineBegin, Location lineEnd) {
		if ((point == null)||(lineBegin == null)||(lineEnd == null))
			return 1;
		// Cross product of the edge vector and the begin-to-point vector, with longitude as x and
		// latitude as y; a positive value puts the point left of the edge. Example: begin (0,0),
		// end (0,2) and a point at lon -1, lat 1 give 0*1 - 2*(-1) = 2.
		double leftTest = (lineEnd.getLongitude() - lineBegin.getLongitude()) * (point.getLatitude() - lineBegin.getLatitude()) -
						  (lineEnd.getLatitude() - lineBegin.getLatitude()) * (point.getLongitude() - lineBegin.getLongitude());
		if (leftTest > 0) {
			// An upward edge with the point on its left crosses a ray cast toward larger
			// longitude; the half-open latitude range counts a shared vertex only once. In the
			// example, 0 < 1 <= 2 gives 1.
			if ((lineBegin.getLatitude() < point.getLatitude())&&(point.getLatitude() <= lineEnd.getLatitude()))
				return 1;
			else
				return -1;
		}
		else if (leftTest < 0) {
			if ((lineEnd.getLatitude() < point.getLatitude())&&(point.getLatitude() <= lineBegin.getLatitude()))
				return 1;
			else
				return -1;
		}
		else if (((lineEnd.getLongitude() - lineBegin.getLongitude()) * (point.getLongitude() - lineBegin.getLongitude()) < 0)||
				 ((lineEnd.getLatitude() - lineBegin.getLatitude()) * (point.getLatitude() - lineBegin.getLatitude()) < 0))
			return -1;
		else if (Math.abs(Math.sqrt(Math.pow(lineEnd.getLongitude() - lineBegin.getLongitude(), 2.0) + Math.pow(lineEnd.getLatitude() - lineBegin.getLatitude(), 2.0))) <
				 Math.abs(Math.sqrt(Math.pow(point.getLongitude() - lineBegin.getLongitude(), 2.0) + Math.pow(point.getLatitude() - lineBegin.getLatitude(), 2.0))))
			return -1;
		else if ((point.getLongitude() == lineBegin.getLongitude())&&(point.getLatitude() == lineBegin.getLatitude()))
			return 0;
		else if ((point.getLongitude() == lineEnd.getLongitude())&&(point.getLatitude() == lineEnd.getLatitude()))
			return 0;
		else
			return 0;
	}

	public boolean isLocationInside(Location location) {
		if ((location == null)||(!location.isValid()))
			return false;
		if ((pointVector == null)||(pointVector.size() <= 0))
			return false;
		boolean isInside = false;
		int pointCount = 0;
		boolean started = false;
		Location lastPoint = null;
		Location firstPoint = null;
		int edgeType;
		Enumeration<Location> enumeration = pointVector.elements();
		while (enumeration.hasMoreElements()) {
			Location point = enumeration.nextElement();
			// Null or invalid points are skipped, so edges join consecutive valid points.
			if ((point != null)&&(point.isValid())) {
				pointCount++;
				if (!started) {
					started = true;
					firstPoint = point;
				}
				else {
					edgeType = getEdgeType(location, lastPoint, point);
					// A point on any edge counts as inside at once.
					if (edgeType == 0)
						return true;
					else if (edgeType == 1)
						isInside = !isInside;
				}
				lastPoint = point;
			}
		}
		// Closes the polygon with the last-to-first edge; with one valid point there are no edges,
		// so the result is false.
		if (pointCount > 1) {
			edgeType = getEdgeType(location, lastPoint, firstPoint);
			if (edgeType == 0)
				return true;
			else if (edgeType == 1)
				isInside = !isInside;
		}
		return isInside;
	}

	public String toString() {
		return toString(true);
	}
	/**
	 * Example: name N1, position 2, driver count 5 and list a,b give N1(2/5):a,b; with position 0
	 * and an empty list the result is N1(5).
	 */
	public String toString(boolean includeDriverCount) {
		String result = getName();
		if (includeDriverCount) {
			String driverList = getDriverList();
			result += "(" +
					  (position > 0 ? Integer.toString(position) + "/" : "") +
					  Integer.toString(getDriverCount()) + ")" +
					  (!Utilities.isStringEmpty(driverList, false) ? ":" + driverList : "");
		}
		return result;
	}

		//Parsing
	public boolean parse(MessageNode messageNode) {
		// Fields are reset first, so a rejected node leaves an empty sector. The root must be
		// named i, and unknown child tags are ignored. Each e child adds its i children as points,
		// after any points already parsed.
		clear();
		if ((messageNode == null)||(Comparator.compare(messageNode.getName().trim(), "i") != 1))
			return false;
		int count = messageNode.getChildCount();
		MessageNode child = null;
		String tagName = null;
		Location location = null;
		for (int i = 0; i < count; i++) {
			child = messageNode.getChild(i);
			if (child == null)
				continue;
			tagName = child.getName().trim();
			if (Comparator.compare(tagName, "si") == 1)
				setId(child.getText());
			else if (Comparator.compare(tagName, "sn") == 1)
				setName(child.getText());
			else if (Comparator.compare(tagName, "sc") == 1)
				setDriverCount(child.getText());
			else if (Comparator.compare(tagName, "sl") == 1)
				setDriverList(child.getText());
			else if (Comparator.compare(tagName, "e") == 1) {
				int countPoint = child.getChildCount();
				for (int j = 0; j < countPoint; j++) {
					MessageNode childPoint = child.getChild(j);
					if (childPoint == null)
						continue;
					tagName = childPoint.getName().trim().toLowerCase();
					if ((Utilities.isStringEmpty(tagName, true))||
						(Comparator.compare(tagName, "i") != 1))
						continue;
					location = OrderData.parseLocationNode(childPoint);
					if (location != null) {
						if (pointVector == null)
							pointVector = new Vector<Location>();
						pointVector.add(location);
					}
				}
			}
		}
		// Success depends only on a positive id, so a sector without points still parses.
		return Utilities.isIntegerPositive(getId());
	}

	/**
	 * Copies the scalar fields through the setters and leaves pointVector as it was.
	 */
	public SectorData assign(SectorData source) {
		if (source != null) {
			setId(source.getId());
			setName(source.getName());
			setDriverCount(source.getDriverCount());
			setDriverList(source.getDriverList());
			setPosition(source.getPosition());
		}
		return this;
	}

	/**
	 * Compares getter values, so an unset name equals an empty one and a driver count of -1 equals
	 * 0; the polygon is not compared.
	 */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof SectorData))
			return super.equals(obj);

		SectorData data = (SectorData) obj;
		return ((getId() == data.getId())&&
				(Comparator.compare(getName(), data.getName()) == 1)&&
				(getDriverCount() == data.getDriverCount())&&
				(Comparator.compare(getDriverList(), data.getDriverList()) == 1)&&
				(getPosition() == data.getPosition()));
	}

	//IComparable
	public int getPosition() { return (position < 0) ? 0 : position; }
	public void setPosition(int value) { position = value; }
	public void setPosition(String value) {
		setPosition(Utilities.stringToInteger(value, 0));
	}
	/**
	 * si and sc return an Integer and sn and sl a String; any other name, position included, gives
	 * null.
	 */
	public Object getField(String fieldName) {
		if (Utilities.isStringEmpty(fieldName, false))
			return null;
		if (Comparator.compare(fieldName, "si") == 1)
			return new Integer(getId());
		if (Comparator.compare(fieldName, "sn") == 1)
			return getName();
		else if (Comparator.compare(fieldName, "sc") == 1)
			return new Integer(getDriverCount());
		else if (Comparator.compare(fieldName, "sl") == 1)
			return getDriverList();
		else
			return null;
	}
}
