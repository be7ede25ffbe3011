package com.cyteRa.callbacks;

/**
 * Type of a game object that can be locked until its purchase is owned.
 */
public interface BlockObjectType<T> {
	int getId();

	T getType();
}
