/*
 * Getter and setter for the lockable type of a block object.
 */
package com.cyteRa.callbacks;

public interface BlockController {
	BlockObjectType getBlockType();

	void setBlockType(BlockObjectType blockType);
}
