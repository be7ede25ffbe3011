package com.cyteRa.example;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.ActionResolver;
import com.cyteRa.enums.ScreenOrientation;
import com.cyteRa.helpers.ImageCache;

/**
 * Example start of the shared controls (com.cyteRa.objects): a portrait game in a 480 x 800 window
 * with one screen, ControlsScreen, that holds each of them. It is not part of the castle app.
 */
public class ControlsExample extends CyteRaGame {

	public ControlsExample(ActionResolver actionResolver) {
		super(actionResolver);
	}

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(480, 800);
		new Lwjgl3Application(new ControlsExample(null), config);
	}

	@Override
	protected void initImageCache() {
		// The controls draw from main, and ChangeMessageDialog from nav_bar and add_message.
		ImageCache.load("main");
		ImageCache.load("nav_bar");
		ImageCache.load("add_message");
	}

	@Override
	protected void loadSounds() {
	}

	@Override
	protected void initFonts() {
	}

	@Override
	protected void initScreens() {
		// The screen loader loads the atlas named after the screen: the castle's blocks.
		gameScreens.add(new ControlsScreen(this, "constructor", mActionResolver));
	}

	@Override
	protected ScreenOrientation getScreenOrientation() {
		return ScreenOrientation.PORTRAIT;
	}
}
