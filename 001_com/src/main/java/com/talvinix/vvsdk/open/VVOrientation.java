/*
 * Orientation enum whose int lookup maps 1 to LANDSCAPE and any other value to PORTRAIT.
 */
package com.talvinix.vvsdk.open;

public enum VVOrientation {

	PORTRAIT, LANDSCAPE;

	public static VVOrientation valueOf(int value) {
		switch (value){
			case 0:
			default:
				return PORTRAIT;
			case 1:
				return LANDSCAPE;
		}
	}

}
