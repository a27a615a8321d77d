/*
 * Only visual reads are flipped. serialize asks with false, so it stores the real direction, and
 * directions other than 0 or 1 are never changed. For example, a stored 0 shows as 1.
 */
package com.garmeza.selrivel;

/**
 * Sorts by the bits of a field that bitMask selects. With invertVisual, directions 0 and 1 are
 * shown swapped.
 */
public class SortBitMask extends SortStandard {
	protected int bitMask = 0;
	protected boolean isInvertVisual = false;

	public void setBitMask(int bitMask) { this.bitMask = bitMask; }
	public void setInvertVisual(boolean isInvertVisual) { this.isInvertVisual = isInvertVisual; }

	public int getDirection(boolean isVisual) {
		int direction = super.getDirection(isVisual);
		if (isVisual && isInvertVisual && ((direction == 0)||(direction == 1)))
			return 1 - direction;
		return direction;
	}
}
