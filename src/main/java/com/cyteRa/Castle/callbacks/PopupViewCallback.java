/*
 * Receives the element chosen in a PopupView and the page index it was on.
 */
package com.cyteRa.Castle.callbacks;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface PopupViewCallback {
    void onElementSelected(Actor object, int page);
}
