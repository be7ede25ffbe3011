/*
 * CyteRaGame uses this value to choose an 800 x 480 or 480 x 800 virtual size.
 */
package com.cyteRa.enums;

public enum ScreenOrientation {
	LANDSCAPE,
	PORTRAIT
}
