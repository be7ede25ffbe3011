package com.cyteRa.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.nio.ByteBuffer;

/**
 * Writes captured frames as PNG files into Constants.SAVE_FOLDER on the external storage.
 */
public class ScreenshotSaver {

	/**
	 * The share file lives in a subfolder, so it is not counted among the saved pictures.
	 */
	public static final String SHARE_FOLDER = "share";

	/**
	 * The pixmap holds rows as read from GL, bottom row first; it is flipped upright, written and
	 * disposed. Returns the absolute path of the written file.
	 */
	public static String saveScreenshot(Pixmap pixmap, boolean forSharing) {
		try {
			flipRows(pixmap);
			FileHandle folder = Gdx.files.external(Constants.SAVE_FOLDER);
			FileHandle file = forSharing ? folder.child(SHARE_FOLDER).child("castle_share.png")
					: folder.child("castle_" + System.currentTimeMillis() + ".png");
			PixmapIO.writePNG(file, pixmap);
			return file.file().getAbsolutePath();
		} finally {
			pixmap.dispose();
		}
	}

	private static void flipRows(Pixmap pixmap) {
		ByteBuffer pixels = pixmap.getPixels();
		int rowSize = pixmap.getWidth() * 4;
		int height = pixmap.getHeight();
		byte[] top = new byte[rowSize];
		byte[] bottom = new byte[rowSize];
		for (int y = 0; y < height / 2; y++) {
			pixels.position(y * rowSize);
			pixels.get(top);
			pixels.position((height - 1 - y) * rowSize);
			pixels.get(bottom);
			pixels.position(y * rowSize);
			pixels.put(bottom);
			pixels.position((height - 1 - y) * rowSize);
			pixels.put(top);
		}
		pixels.position(0);
	}
}
