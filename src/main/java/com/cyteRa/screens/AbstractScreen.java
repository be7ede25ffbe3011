package com.cyteRa.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.ActionResolver;
import com.cyteRa.objects.GameObject;

/**
 * A screen whose actors live in rootGroup, which the screen adds to the shared stage. The screen
 * draws and acts its root itself; the root takes touches only once ScreenChangeHelper has placed
 * the screen.
 */
public abstract class AbstractScreen implements Screen {

	protected Game game;
	protected String screenName;
	public ActionResolver mActionResolver;

	protected Group rootGroup;
	protected Batch spriteBatch;
	protected Camera camera;
	protected float scX = 0;
	protected float scY = 0;
	protected Rectangle clipBounds = new Rectangle();
	protected Rectangle scissors = new Rectangle();
	/**
	 * True from show until BACK has been up for a frame, so a BACK held from the previous screen
	 * is not taken here.
	 */
	protected boolean firstEnterFrame = true;

	public AbstractScreen(Game game, String name, ActionResolver actionResolver) {
		this.game = game;
		this.screenName = name;
		this.mActionResolver = actionResolver;
		spriteBatch = CyteRaGame.gameStage.getBatch();
		camera = CyteRaGame.camera;
		rootGroup = new Group();
		rootGroup.setName(name);
		rootGroup.setTouchable(Touchable.disabled);
	}

	public abstract int getScreenNumb();

	public abstract void onPreLoad();

	public abstract void onPreUnLoad();

	public abstract void onScenePlaced();

	protected abstract void resetVariables();

	/**
	 * The screen BACK returns to; null for the first screen.
	 */
	protected abstract String getPrevScreenName();

	public boolean hasPrevScreen() {
		return getPrevScreenName() != null;
	}

	public String getScreenName() {
		return screenName;
	}

	public Group getRootGroup() {
		return rootGroup;
	}

	public void cameFromPrevScene() {
	}

	public void cameFromNextScene() {
	}

	public void notifyObjectsOnSceneShow() {
		notifyObjectsOnSceneShow(rootGroup);
	}

	private void notifyObjectsOnSceneShow(Group group) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof GameObject) {
				((GameObject) actor).onSceneShow();
			}
			if (actor instanceof Group) {
				notifyObjectsOnSceneShow((Group) actor);
			}
		}
	}

	protected void hideAds() {
		if (mActionResolver != null) {
			mActionResolver.showADMob(false, null);
		}
	}

	/**
	 * Shows the banner; once the resolver reports it loaded, onAdsLoad runs on the render thread
	 * with its height.
	 */
	protected void showAds() {
		if (mActionResolver != null) {
			mActionResolver.setAdsLoadCallback(new ActionResolver.IAds() {
				@Override
				public void onAdsLoad(int error) {
					if (error != 0) return;
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							AbstractScreen.this.onAdsLoad(mActionResolver.getAdsHeight());
						}
					});
				}
			});
			mActionResolver.showADMob(true, null);
		}
	}

	/**
	 * Makes room for a banner of adsHeight virtual units at the top.
	 */
	protected void onAdsLoad(int adsHeight) {
	}

	@Override
	public void show() {
		firstEnterFrame = true;
		resetVariables();
		notifyObjectsOnSceneShow();
		showAds();
	}

	@Override
	public void render(float delta) {
		clipBounds.set(rootGroup.getX(), rootGroup.getY(), CyteRaGame.VIRTUAL_GAME_WIDTH,
				CyteRaGame.VIRTUAL_GAME_HEIGHT);
		ScissorStack.calculateScissors(camera, CyteRaGame.START_X, CyteRaGame.START_Y,
				CyteRaGame.SCREEN_WIDTH, CyteRaGame.SCREEN_HEIGHT,
				spriteBatch.getTransformMatrix(), clipBounds, scissors);
		boolean isPushed = ScissorStack.pushScissors(scissors);
		spriteBatch.begin();
		rootGroup.draw(spriteBatch, 1);
		spriteBatch.end();
		if (isPushed) {
			ScissorStack.popScissors();
		}
		rootGroup.act(delta);
		if (!firstEnterFrame && Gdx.input.isKeyPressed(Input.Keys.BACK)
				&& rootGroup.getActions().size == 0 && getPrevScreenName() != null) {
			CyteRaGame.mScreenChangeHelper.changeScene(getPrevScreenName(), false);
		}
		if (firstEnterFrame && !Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			firstEnterFrame = false;
		}
	}

	@Override
	public void hide() {
		rootGroup.setTouchable(Touchable.disabled);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
