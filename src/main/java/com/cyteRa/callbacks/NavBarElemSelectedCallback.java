/*
 * Receives a game object together with the index of the selected category.
 */
package com.cyteRa.callbacks;

import com.cyteRa.objects.GameObject;

public interface NavBarElemSelectedCallback {
	public void onCategotySelected(GameObject gameObject, int currCat);
}
