/*
 * Lets ScreenChangeHelper attach or drop an actor's skin and reach the Group holding its children.
 */
package com.cyteRa.callbacks;

import com.badlogic.gdx.scenes.scene2d.Group;

public interface SkinController {
	void clearSkin();
	void setSkin();
	Group getObject();
}
