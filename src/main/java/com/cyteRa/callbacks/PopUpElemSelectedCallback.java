package com.cyteRa.callbacks;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Implemented by a screen that holds a PopUpWindowSimple; index is 1-based across all pages.
 */
public interface PopUpElemSelectedCallback {
	void onElementSelected(TextureRegion region, int index);
}
