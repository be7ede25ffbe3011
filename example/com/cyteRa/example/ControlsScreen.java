package com.cyteRa.example;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.cyteRa.Castle.enums.CastleBlockType;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.ActionResolver;
import com.cyteRa.callbacks.IClickCallback;
import com.cyteRa.callbacks.NavBarElemSelectedCallback;
import com.cyteRa.callbacks.PopUpElemSelectedCallback;
import com.cyteRa.objects.ChangeMessageDialog;
import com.cyteRa.objects.GameButton;
import com.cyteRa.objects.GameObject;
import com.cyteRa.objects.NavigationBarSimple;
import com.cyteRa.objects.PopUpWindowSimple;
import com.cyteRa.screens.AbstractScreen;

/**
 * The example's one screen: a navigation bar and a popup of the castle's blocks, a button that
 * opens the popup, and the font and colour dialog. Each callback prints what it received.
 */
public class ControlsScreen extends AbstractScreen implements NavBarElemSelectedCallback,
		PopUpElemSelectedCallback, ChangeMessageDialog.StyleChangeListener {

	private static final int ELEMENTS = 6;

	private final Group dialog;
	private final NavigationBarSimple navigationBar;
	private final PopUpWindowSimple popup;

	public ControlsScreen(Game game, String name, ActionResolver actionResolver) {
		super(game, name, actionResolver);

		dialog = new Group();
		rootGroup.addActor(dialog);
		new ChangeMessageDialog(dialog, this);

		// The castle's panel is 600 wide, so here it gets a size that fits the portrait screen.
		navigationBar = new NavigationBarSimple("blocks", 20, 10, "popup", "buttonLeft", "buttonRight",
				screenName, this, 3, 20, 20, 10, true);
		navigationBar.findActor("popup").setSize(440, 180);

		GameButton open = new GameButton("main", "buttonRight");
		open.setPosition(190, 735);
		open.setClickListener(new IClickCallback() {
			@Override
			public void onClick(Actor currentActor) {
				popup.show();
			}
		});
		rootGroup.addActor(open);

		popup = new PopUpWindowSimple("popup", "buttonLeft", "buttonRight", screenName, this, 1, 3, 20, 10, true, true);
		popup.findActor("popup").setSize(440, 260);
		for (int i = 0; i < ELEMENTS; i++) {
			popup.addElement("block" + i, blockType(i), 1);
		}

		CyteRaGame.gameStage.addActor(rootGroup);
	}

	/**
	 * As in the castle, the first three blocks are free and the others locked.
	 */
	private static CastleBlockType blockType(int i) {
		return i < 3 ? CastleBlockType.FREE : CastleBlockType.DECORATIONS;
	}

	@Override
	public void onCategotySelected(GameObject gameObject, int currCat) {
		Gdx.app.log("ControlsExample", "navigation bar: " + gameObject.getName() + " " + currCat);
	}

	@Override
	public void onElementSelected(TextureRegion region, int index) {
		Gdx.app.log("ControlsExample", "popup: " + region + " " + index);
	}

	@Override
	public void fontChanged(int index, Color color) {
		Gdx.app.log("ControlsExample", "font: " + index + " " + color);
	}

	@Override
	public void colorChanged(Color color) {
		Gdx.app.log("ControlsExample", "color: " + color);
	}

	@Override
	public void onClose() {
		Gdx.app.log("ControlsExample", "close");
		dialog.setVisible(false);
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

	/**
	 * Runs once the atlases are in: the bar takes its slot size from its panel and elements.
	 */
	@Override
	protected void resetVariables() {
		for (int i = 0; i < ELEMENTS; i++) {
			navigationBar.addElement("block" + i, blockType(i), 1);
		}
		navigationBar.resetState();
		popup.resetState();
	}

	@Override
	protected String getPrevScreenName() {
		return null;
	}
}
