package com.cyteRa.helpers;

public class Constants {

	/**
	 * Folder for saved screenshots, under the external storage (the user's home on the desktop).
	 */
	public static String SAVE_FOLDER = "";
}
