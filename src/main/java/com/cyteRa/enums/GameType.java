/*
 * Game kinds; MainActivity's getGameType always reports CASTLE.
 */
package com.cyteRa.enums;

public enum GameType {
	CASTLE
}
