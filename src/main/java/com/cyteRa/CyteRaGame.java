/*
 * Base libGDX game: create picks a virtual size from the subclass's orientation, builds one stage
 * on a FitViewport over a shared camera, runs the subclass hooks for images, sounds, fonts and
 * screens, and then lets ScreenChangeHelper open the first screen. The camera, stage, helper and
 * letterbox measures are public statics, so other classes read them without holding the game. The
 * order in create matters: ImageCache.create comes before initImageCache, and the helper exists
 * before initScreens and loadScene. Each frame, render advances asset loading and the helper,
 * draws the current screen and then the loading text on top.
 */
package com.cyteRa;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.cyteRa.callbacks.ActionResolver;
import com.cyteRa.enums.SChangeType;
import com.cyteRa.enums.ScreenOrientation;
import com.cyteRa.helpers.GameStage;
import com.cyteRa.helpers.ImageCache;
import com.cyteRa.helpers.ScreenChangeHelper;
import com.cyteRa.screens.AbstractScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Base game: a virtual screen letterboxed into the window, one stage that takes the input for
 * every screen, and ScreenChangeHelper loading screens and moving between them.
 */
public abstract class CyteRaGame extends Game {

	/**
	 * Landscape defaults; create overwrites both from getScreenOrientation before the viewport is
	 * built.
	 */
	public static int VIRTUAL_GAME_WIDTH = 800;
	public static int VIRTUAL_GAME_HEIGHT = 480;
	/**
	 * The letterboxed area of the window, in pixels.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static int START_X;
	public static int START_Y;
	/**
	 * Virtual units per pixel.
	 */
	public static float VIRTUAL_X_RATIO = 1;
	public static float VIRTUAL_Y_RATIO = 1;

	public static OrthographicCamera camera;
	public static GameStage gameStage;
	public static ScreenChangeHelper mScreenChangeHelper;

	protected ActionResolver mActionResolver;
	protected List<AbstractScreen> gameScreens = new ArrayList<AbstractScreen>();
	public Actor loadingTxt;

	/**
	 * The resolver is kept for subclasses and their screens; the desktop launchers pass null.
	 */
	public CyteRaGame(ActionResolver actionResolver) {
		mActionResolver = actionResolver;
	}

	protected abstract void initImageCache();

	protected abstract void loadSounds();

	protected abstract void initFonts();

	protected abstract void initScreens();

	protected abstract ScreenOrientation getScreenOrientation();

	public List<AbstractScreen> getGameScreens() {
		return gameScreens;
	}

	@Override
	public void create() {
		// LANDSCAPE gives 800 x 480 and anything else gives 480 x 800.
		if (getScreenOrientation() == ScreenOrientation.LANDSCAPE) {
			VIRTUAL_GAME_WIDTH = 800;
			VIRTUAL_GAME_HEIGHT = 480;
		} else {
			VIRTUAL_GAME_WIDTH = 480;
			VIRTUAL_GAME_HEIGHT = 800;
		}
		camera = new OrthographicCamera();
		gameStage = new GameStage(new FitViewport(VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT, camera));
		// The stage is the only input processor, and catching BACK keeps the Android back key from
		// leaving the app so the stage can handle it.
		Gdx.input.setInputProcessor(gameStage);
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		// Called once here so that the letterbox fields and ratios have values before any image or
		// screen is created.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		// The cache must exist before initImageCache calls ImageCache.load on it.
		ImageCache.create();
		initImageCache();
		loadSounds();
		initFonts();

		// Default BitmapFont scaled 2x and sized to its preferred size, so the centring below uses
		// the real text box.
		Label loading = new Label("Loading...", new Label.LabelStyle(new BitmapFont(), null));
		loading.setFontScale(2);
		loading.setSize(loading.getPrefWidth(), loading.getPrefHeight());
		loading.setPosition((VIRTUAL_GAME_WIDTH - loading.getWidth()) / 2,
				(VIRTUAL_GAME_HEIGHT - loading.getHeight()) / 2);
		loadingTxt = loading;

		mScreenChangeHelper = new ScreenChangeHelper(SChangeType.SWIPE, false);
		mScreenChangeHelper.setGame(this);

		initScreens();
		loadScene();
	}

	/**
	 * Opens the screen that has no previous screen.
	 */
	protected void loadScene() {
		// Walks the screens in the order initScreens added them and opens the first one without a
		// previous screen; if every screen has one, nothing is opened.
		for (AbstractScreen screen : gameScreens) {
			if (!screen.hasPrevScreen()) {
				mScreenChangeHelper.changeScene(screen.getScreenName());
				return;
			}
		}
	}

	@Override
	public void render() {
		ImageCache.update();
		mScreenChangeHelper.think();
		// After a resume the loading text stays until the assets have reloaded.
		if (mScreenChangeHelper.showLoadingTxt && ImageCache.updateState
				&& mScreenChangeHelper.isPreloadingStopped() && getScreen() != null
				&& getScreen() == mScreenChangeHelper.getCurrScreen()) {
			// Cleared only when assets have finished updating, preloading has stopped and the
			// game's screen is the helper's current one.
			mScreenChangeHelper.showLoadingTxt = false;
		}

		// Clearing to black also paints the letterbox bars outside the viewport.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Viewport viewport = gameStage.getViewport();
		viewport.apply();
		Batch batch = gameStage.getBatch();
		// The stage's batch is used for the helper's drawing and the loading text, so it gets the
		// camera's matrix first.
		batch.setProjectionMatrix(camera.combined);

		mScreenChangeHelper.drawCurrScreenSafely();
		super.render();

		// Drawn last, in its own begin and end, so it sits above the screen, and skipped once its
		// alpha is 0.
		if (loadingTxt.getColor().a > 0) {
			batch.begin();
			loadingTxt.draw(batch, 1);
			batch.end();
		}
	}

	@Override
	public void resize(int width, int height) {
		Viewport viewport = gameStage.getViewport();
		// Centres the camera on the virtual area. Example: a 1080 x 1920 window with 480 x 800
		// virtual gets scale min(2.25, 2.4) = 2.25, so the screen is 1080 x 1800 with START_Y = 60
		// and VIRTUAL_X_RATIO = 480 / 1080, about 0.444.
		viewport.update(width, height, true);
		SCREEN_WIDTH = viewport.getScreenWidth();
		SCREEN_HEIGHT = viewport.getScreenHeight();
		START_X = viewport.getScreenX();
		START_Y = viewport.getScreenY();
		VIRTUAL_X_RATIO = (float) VIRTUAL_GAME_WIDTH / SCREEN_WIDTH;
		VIRTUAL_Y_RATIO = (float) VIRTUAL_GAME_HEIGHT / SCREEN_HEIGHT;
		super.resize(width, height);
	}

	@Override
	public void pause() {
		// The helper hears pause and resume before the active screen does.
		mScreenChangeHelper.gamePaused();
		super.pause();
	}

	@Override
	public void resume() {
		mScreenChangeHelper.gameResumed();
		super.resume();
	}
}
