/*
 * OrderListForm reads each sort through this interface and shows its field name beside its visual
 * direction.
 */
package com.garmeza.selrivel;

/**
 * One sort field of the order list with its direction: -1 unused, 0 or 1.
 */
public interface ISort {

	String getFieldName();

	void setFieldName(String fieldName);

	/**
	 * With isVisual, the direction as it is shown, which an inverted sort swaps.
	 */
	int getDirection(boolean isVisual);

	void setDirection(int direction);
}
