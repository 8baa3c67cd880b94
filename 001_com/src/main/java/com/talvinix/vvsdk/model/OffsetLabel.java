/*
 * Holds a text label with integer X and Y offsets behind plain accessors, with no checks. Offsets
 * start at 0 and the label starts as null.
 */
package com.talvinix.vvsdk.model;

public class OffsetLabel {

	private int offsetX;
	private int offsetY;
	private String label;

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(final int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(final int offsetY) {
		this.offsetY = offsetY;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(final String label) {
		this.label = label;
	}
}
