/*
 * Shop scene with background, clouds and decorations, a home button back to the main menu and one
 * button that asks the action resolver to purchase the decoration unlock. Holds no per-visit
 * state, so resetVariables does nothing. show marks the first frame, hides ads and calls
 * resetVariables.
 */
package com.cyteRa.Castle.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.cyteRa.Castle.enums.CastlePurchase;
import com.cyteRa.Castle.objects.Clouds;
import com.cyteRa.Castle.objects.Decorations;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.ActionResolver;
import com.cyteRa.callbacks.IClickCallback;
import com.cyteRa.helpers.AudioPlayer;
import com.cyteRa.objects.GameButton;
import com.cyteRa.objects.GameObject;
import com.cyteRa.screens.AbstractScreen;

public class ShopScreen extends AbstractScreen {

	private Group clouds;
	private Group decorations;

	public ShopScreen(Game game, String name, ActionResolver actionResolver) {
		super(game, name, actionResolver);

		GameObject background = new GameObject("background", false, false);
		background.setPositionXY(0, 0);
		background.folderName = "main";
		rootGroup.addActor(background);

//		group for clouds
		clouds = new Group();
		Clouds.initClouds(clouds);
		rootGroup.addActor(clouds);

//      	group for decor
		decorations = new Group();
		Decorations.initDecorations(decorations);
		rootGroup.addActor(decorations);

		// Returns to getPrevScreenName, which is the main menu.
		GameButton home = new GameButton(screenName, "home");
		home.setPosition(700, 400);
		home.setClickListener(new IClickCallback() {
			@Override
			public void onClick(Actor currentActor) {
				AudioPlayer.playSound("buttonSound01", 0.5f);
				CyteRaGame.mScreenChangeHelper.changeScene(getPrevScreenName(), false);
			}
		});
		rootGroup.addActor(home);

		GameButton unlockDecorations = new GameButton(screenName, "unlockDecorations");
		unlockDecorations.setPosition(257, 200);
		unlockDecorations.setClickListener(new IClickCallback() {
			@Override
			public void onClick(Actor currentActor) {
				if (mActionResolver != null)
					mActionResolver.purchaseItem(CastlePurchase.UNLOCK_DECORATIONS, null);
			}
		});
		rootGroup.addActor(unlockDecorations);

		CyteRaGame.gameStage.addActor(rootGroup);
	}

	@Override
	public int getScreenNumb() {
		return 0;
	}

	@Override
	public void onPreLoad() {
	}

	@Override
	public void onPreUnLoad() {
	}

	@Override
	public void onScenePlaced() {
	}

	@Override
	protected void resetVariables() {
	}

	@Override
	protected String getPrevScreenName() {
		return "mainMenu";
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void show() {
		// Marks the first frame after entry and hides ads before resetting.
		firstEnterFrame = true;
		hideAds();
		resetVariables();
	}

}
