/*
 * A plain ISort with a field name and a direction that stays -1 until set. It ignores isVisual,
 * which SortBitMask reads.
 */
package com.garmeza.selrivel;

public class SortStandard implements ISort {
	protected String fieldName = null;
	protected int direction = -1;

	public String getFieldName() { return fieldName; }
	public void setFieldName(String fieldName) { this.fieldName = fieldName; }
	public int getDirection(boolean isVisual) { return direction; }
	public void setDirection(int direction) { this.direction = direction; }
}
