package com.cyteRa.game;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.cyteRa.Castle.enums.CastleBlockType;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.ActionResolver;
import com.cyteRa.callbacks.NavBarElemSelectedCallback;
import com.cyteRa.callbacks.PopUpElemSelectedCallback;
import com.cyteRa.helpers.ImageCache;
import com.cyteRa.objects.ChangeMessageDialog;
import com.cyteRa.objects.GameButton;
import com.cyteRa.objects.GameObject;
import com.cyteRa.objects.NavigationBarSimple;
import com.cyteRa.objects.PopUpWindowSimple;
import com.cyteRa.screens.AbstractScreen;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Jobs L1 to L4: the shared controls on a screen of their own, shown in the running game, with
 * input through the game's stage.
 */
public class ControlsTest {

	@ClassRule
	public static final GameRule rule = new GameRule(true);

	/** A screen that uses the controls and records what they report. */
	static class ControlScreen extends AbstractScreen implements NavBarElemSelectedCallback, PopUpElemSelectedCallback {
		final List<String> picks = Collections.synchronizedList(new ArrayList<String>());

		ControlScreen(Game game, ActionResolver resolver) {
			super(game, "controls", resolver);
			CyteRaGame.gameStage.addActor(rootGroup);
		}

		@Override
		public void onCategotySelected(GameObject gameObject, int currCat) {
			picks.add(gameObject.getName() + " " + currCat);
		}

		@Override
		public void onElementSelected(TextureRegion region, int index) {
			picks.add(((TextureAtlas.AtlasRegion) region).name + " " + index);
		}

		@Override
		public int getScreenNumb() {
			return 9;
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
			return null;
		}
	}

	private ControlScreen screen;

	@Before
	public void showScreen() {
		rule.waitFor("the first screen placed", () -> rule.game.getScreen() instanceof ControlScreen
				|| rule.game.getScreen() != null && ((AbstractScreen) rule.game.getScreen()).getRootGroup().getTouchable() == Touchable.enabled);
		rule.answers.put("isObjectBlocked", true);
		rule.calls.clear();
		screen = rule.gl(() -> {
			ImageCache.load("constructor");
			ImageCache.load("shop");
			ImageCache.getManager().finishLoading();
			ControlScreen s = new ControlScreen(rule.game, rule.resolver);
			s.getRootGroup().setTouchable(Touchable.enabled);
			return s;
		});
	}

	private void show() {
		rule.run(() -> rule.game.setScreen(screen));
	}

	/** Takes the skins of every object below the group, as the screen loader does. */
	private static void skins(Group group) {
		for (Actor actor : GameRule.all(group, GameObject.class)) ((GameObject) actor).setSkin();
	}

	@Test
	public void l1_gameButtonFiresOnTouchDownAndTakesItsRegionsAgain() {
		List<String> clicks = Collections.synchronizedList(new ArrayList<String>());
		GameButton button = rule.gl(() -> {
			GameButton b = new GameButton("shop", "home");
			b.setPosition(100, 100);
			b.setClickListener(actor -> clicks.add("click"));
			screen.getRootGroup().addActor(b);
			return b;
		});
		show();
		rule.run(() -> CyteRaGame.gameStage.touchDown(145, 480 - 135, 0, 0));
		assertEquals(Arrays.asList("click"), clicks);
		rule.run(() -> CyteRaGame.gameStage.touchUp(145, 480 - 135, 0, 0));

		ImageButton image = rule.gl(() -> (ImageButton) button.getChildren().first());
		TextureRegion before = rule.gl(() -> ((TextureRegionDrawable) image.getStyle().imageUp).getRegion());
		rule.run(() -> {
			button.clearSkin();
			while (ImageCache.getManager().isLoaded("data/atlas/shop/shop.pack")) ImageCache.unload("shop");
			ImageCache.load("shop");
			ImageCache.getManager().finishLoading();
		});
		rule.waitFor("regions taken again", () -> ((TextureRegionDrawable) image.getStyle().imageUp).getRegion() != before);
		TextureRegion after = rule.gl(() -> ((TextureRegionDrawable) image.getStyle().imageUp).getRegion());
		assertSame(rule.gl(() -> ImageCache.getManager().get("data/atlas/shop/shop.pack", TextureAtlas.class).findRegion("home").getTexture()),
				after.getTexture());
		assertNotSame(before.getTexture(), after.getTexture());
	}

	@Test
	public void l2_navigationBarPagesDragsAndSelects() {
		NavigationBarSimple bar = rule.gl(() -> {
			NavigationBarSimple b = new NavigationBarSimple("bar", 100, 100, "popup", "buttonLeft", "buttonRight",
					"constructor", screen, 3, 20, 20, 10, true);
			skins(b);
			for (int i = 0; i < 5; i++) {
				b.addElement("block" + i, i == 3 ? CastleBlockType.DECORATIONS : CastleBlockType.FREE, 1);
			}
			b.resetState();
			return b;
		});
		show();
		Group back = rule.gl(() -> (Group) bar.getChildren().first());
		Group slots = rule.gl(() -> (Group) back.getChildren().get(0));
		Runnable settled = () -> rule.waitFor("bar settled", () -> back.getTouchable() == Touchable.enabled && slots.getActions().size == 0);
		GameRule.sleep(300);

		rule.tap(213 + 186, 230);
		assertEquals(Arrays.asList("block1 2"), screen.picks);

		settled.run();
		rule.tap(150, 230);
		rule.waitFor("left arrow moved one slot", () -> slots.getX() == -186);
		settled.run();
		rule.tap(213 + 186 * 2, 230);
		assertEquals("a locked element asks to buy", 1, rule.countCalls("showWantToBuyDialog DECORATIONS"));
		assertEquals(1, screen.picks.size());

		settled.run();
		rule.deltaX = -40;
		rule.drag(300, 230, 250, 230);
		rule.waitFor("flick turned a page, clamped at the end", () -> slots.getX() == -372);
		settled.run();
		rule.tap(650, 230);
		rule.waitFor("right arrow moved one slot back", () -> slots.getX() == -186);
		settled.run();
		rule.tap(650, 230);
		rule.waitFor("at the start", () -> slots.getX() == 0);
		settled.run();

		rule.deltaX = 5;
		float damped = rule.gl(() -> {
			CyteRaGame.gameStage.touchDown(300, 250, 0, 0);
			for (int i = 1; i <= 12; i++) CyteRaGame.gameStage.touchDragged(300 + 5 * i, 250, 0);
			float x = slots.getX();
			CyteRaGame.gameStage.touchUp(360, 250, 0, 0);
			return x;
		});
		rule.deltaX = null;
		assertEquals("past the start the drag is damped", 12 * 5 / 15f, damped, 0.01f);
		rule.waitFor("snapped back", () -> slots.getX() == 0);
		assertEquals("a release after a drag selects nothing", 1, screen.picks.size());
	}

	@Test
	public void l3_popupPagesWrapSelectsAndHides() {
		PopUpWindowSimple popup = rule.gl(() -> {
			PopUpWindowSimple p = new PopUpWindowSimple("popup", "buttonLeft", "buttonRight", "constructor", screen,
					1, 3, 10, 10, true, true);
			for (int i = 0; i < 5; i++) {
				p.addElement("block" + i, i == 3 ? CastleBlockType.DECORATIONS : CastleBlockType.FREE, 1);
			}
			skins(p);
			p.resetState();
			p.show();
			return p;
		});
		show();
		rule.waitFor("shown", () -> popup.getTouchable() == Touchable.enabled);
		rule.tap(399, 240);
		assertEquals(Arrays.asList("block1 2"), screen.picks);
		rule.waitFor("hidden after a pick", () -> !popup.isVisible());

		rule.run(popup::show);
		rule.waitFor("shown", () -> popup.getTouchable() == Touchable.enabled);
		rule.tap(90, 240);
		assertEquals("left from the first page wraps", "page1", visiblePage(popup));
		rule.tap(700, 240);
		assertEquals("right from the last page wraps", "page0", visiblePage(popup));
		rule.deltaX = -30;
		rule.drag(300, 240, 250, 240);
		rule.deltaX = null;
		assertEquals("a swipe left turns to the next page", "page1", visiblePage(popup));
		assertEquals("the release of a swipe selects nothing", 1, screen.picks.size());

		rule.tap(203, 240);
		assertEquals(1, rule.countCalls("showWantToBuyDialog DECORATIONS"));
		assertEquals(1, screen.picks.size());
		rule.waitFor("hidden", () -> !popup.isVisible());

		rule.run(popup::show);
		rule.waitFor("shown", () -> popup.getTouchable() == Touchable.enabled);
		rule.tap(50, 450);
		rule.waitFor("a tap outside hides it", () -> !popup.isVisible());
	}

	private static String visiblePage(PopUpWindowSimple popup) {
		GameRule.sleep(350);
		return rule.gl(() -> {
			for (Actor page : GameRule.all(popup, GameObject.class)) {
				if (page.getName().startsWith("page") && page.isVisible()) return page.getName();
			}
			return null;
		});
	}

	@Test
	public void l4_changeMessageDialogReportsFontColourAndClose() {
		List<String> events = Collections.synchronizedList(new ArrayList<String>());
		Group group = rule.gl(() -> {
			Group g = new Group();
			screen.getRootGroup().addActor(g);
			new ChangeMessageDialog(g, new ChangeMessageDialog.StyleChangeListener() {
				@Override
				public void fontChanged(int index, Color color) {
					events.add("font " + index + " " + color);
				}

				@Override
				public void colorChanged(Color color) {
					events.add("color " + color);
				}

				@Override
				public void onClose() {
					events.add("close");
				}
			});
			// No atlas holds the dialog's art here, so its parts get a size to be tapped by.
			for (Actor part : GameRule.all(g, GameObject.class)) part.setSize(40, 30);
			return g;
		});
		show();
		rule.tap(55 + 124 + 20, 200 + 151 + 15);
		rule.run(() -> group.setY(-300));
		rule.tap(55 + 237 + 20, -300 + 409 + 15);
		rule.run(() -> group.setY(200));
		rule.tap(55 + 119 + 20, 200 + 29 + 15);
		GameObject sample = rule.gl(() -> group.findActor("sample01"));
		rule.run(() -> group.setY(-300));
		rule.tap(55 + 330 + 20, -300 + 480 + 15);
		assertEquals(Arrays.asList("font 2 000000ff", "color ff3d3eff", "font 4 ff3d3eff", "close"), events);
		assertEquals(Color.valueOf("ff3d3eff"), rule.gl(sample::getColor));
	}
}
