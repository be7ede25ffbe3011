/*
 * Click action; GameObject's listener passes itself as currentActor.
 */
package com.cyteRa.callbacks;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface IClickCallback {
	void onClick(Actor currentActor);
}
