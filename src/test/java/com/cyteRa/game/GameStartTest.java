/*
 * Walks the desktop setup with no resolver: the loading text before the first screen, the main
 * menu's elements and motion, the stored sound switch, and the slide between screens. All four
 * tests share one running game, and methods run in name order because the last one ends the game's
 * thread. Audio is swapped for a recording proxy, so the sound test can tell whether a sound was
 * requested without any real playback. Atlas loading is read from the shared image cache's asset
 * manager.
 */
package com.cyteRa.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.cyteRa.Castle.objects.Clouds;
import com.cyteRa.Castle.screens.MainMenuScreen;
import com.cyteRa.CyteRaGame;
import com.cyteRa.helpers.ImageCache;
import com.cyteRa.objects.GameButton;
import com.cyteRa.objects.GameObject;
import com.cyteRa.screens.AbstractScreen;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs G1 to G4: the start, the main menu, the sound switch and the screen changes, in the
 * desktop start's setup (no resolver).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameStartTest {

	/**
	 * Without a resolver the game runs as it would from a desktop start, in the rule's default 800
	 * x 480 window.
	 */
	@ClassRule
	public static final GameRule rule = new GameRule(false);

	/**
	 * An atlas counts as loaded when its pack file, kept under a folder of the same name, is
	 * loaded in the manager.
	 */
	private static boolean loaded(String atlas) {
		return ImageCache.getManager().isLoaded("data/atlas/" + atlas + "/" + atlas + ".pack");
	}

	@Test
	public void g1_startShowsLoadingTextThenMenu() {
		AbstractScreen menu = rule.waitForScreen("mainMenu");
		assertTrue(menu instanceof MainMenuScreen);
		// The rule records the highest loading-text alpha drawn while no screen was set, so above
		// zero means the text was actually shown before the menu.
		assertTrue(rule.loadingAlphaBeforeFirstScreen > 0);
		assertEquals(0f, rule.gl(() -> rule.game.loadingTxt.getColor().a), 0);
		assertEquals(800, (int) rule.gl(() -> Gdx.graphics.getWidth()));
		assertEquals(480, (int) rule.gl(() -> Gdx.graphics.getHeight()));
	}

	@Test
	public void g2_menuShowsEveryElement() {
		AbstractScreen menu = rule.waitForScreen("mainMenu");
		List<Actor> objects = rule.gl(() -> GameRule.all(menu.getRootGroup(), GameObject.class));
		List<String> names = new ArrayList<String>();
		for (Actor actor : objects) {
			names.add(actor.getName());
			assertNotNull(actor.getName() + " drawn", rule.gl(() -> ((GameObject) actor).skinRegion));
		}
		assertEquals(8, Collections.frequency(names, "cloud"));
		assertEquals(4, Collections.frequency(names, "decoration"));
		assertTrue(names.containsAll(java.util.Arrays.asList("background", "castle", "logo", "soundOn", "soundOff")));
		List<Actor> buttons = rule.gl(() -> GameRule.all(menu.getRootGroup(), GameButton.class));
		assertEquals(4, buttons.size());
		// Each button must hold exactly one child, so taking its regions has not stacked extra
		// copies.
		for (Actor button : buttons) assertEquals(1, (int) rule.gl(() -> ((Group) button).getChildren().size));

		Group decorations = rule.<GameObject>find("decoration").getParent();
		float turn = rule.gl(decorations::getRotation);
		GameRule.sleep(300);
		// Two rotations 300 ms apart must differ, which shows the decorations' parent keeps
		// turning.
		assertNotEquals(turn, rule.gl(decorations::getRotation), 0.01f);

		// A detached group lets the clouds be stepped by hand one second at a time, with no render
		// frames involved.
		Group sky = new Group();
		Clouds.initClouds(sky);
		for (Actor cloud : sky.getChildren()) {
			float x = cloud.getX();
			for (int second = 0; second < 600; second++) {
				cloud.act(1);
				// A drop in x means the cloud wrapped round, and every wrap must restart it at
				// -320, off the left edge.
				if (cloud.getX() < x) assertEquals("a cloud starts each pass off the screen", -320, cloud.getX(), 0.5f);
				x = cloud.getX();
			}
		}
	}

	@Test
	public void g3_soundSwitchIsStoredAndTurnsSoundOff() throws Exception {
		rule.waitForScreen("mainMenu");
		List<String> audio = Collections.synchronizedList(new ArrayList<String>());
		// Every newX call is logged with its file name, and each method of the returned object by
		// its name; booleans answer false, longs 0 and the rest null.
		rule.run(() -> Gdx.audio = (Audio) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Audio.class},
				(p, m, a) -> {
					audio.add(m.getName() + " " + ((FileHandle) a[0]).name());
					return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{m.getReturnType()}, (p2, m2, a2) -> {
						audio.add(m2.getName());
						return m2.getReturnType() == boolean.class ? false : m2.getReturnType() == long.class ? (Object) 0L : null;
					});
				}));
		// The rule stores preferences under target/test-prefs/, and the switch is read back from
		// that file, not from memory.
		File prefs = new File("target/test-prefs/CastlePrefs");
		GameObject soundOn = rule.find("soundOn");
		GameObject soundOff = rule.find("soundOff");

		rule.tap(75, 415);
		assertFalse(rule.gl(soundOn::isVisible));
		assertTrue(rule.gl(soundOff::isVisible));
		assertTrue(new String(Files.readAllBytes(prefs.toPath())).contains("<entry key=\"soundOn\">false</entry>"));
		audio.clear();
		rule.run(() -> com.cyteRa.helpers.AudioPlayer.playSound("buttonSound01"));
		// With sound off, playSound must not even create a sound.
		assertTrue(audio.isEmpty());

		rule.tap(75, 415);
		assertTrue(rule.gl(soundOn::isVisible));
		assertTrue(new String(Files.readAllBytes(prefs.toPath())).contains("<entry key=\"soundOn\">true</entry>"));
		// Turning sound back on starts one of the two background tracks, whichever it picks.
		assertTrue(audio.toString(), audio.contains("newMusic backgroundMusic0.mp3") || audio.contains("newMusic backgroundMusic1.mp3"));
		assertTrue(audio.contains("play"));
	}

	@Test
	public void g4_screensSlideAndOnlyTheShownOneTakesTouches() {
		AbstractScreen menu = rule.waitForScreen("mainMenu");
		rule.tap(458, 95);
		// Read at once after the tap, while the new screen is still sliding in from the right.
		float x = rule.gl(() -> ((AbstractScreen) rule.game.getScreen()).getRootGroup().getX());
		assertTrue("sliding in from the right", x > 0 && x < CyteRaGame.VIRTUAL_GAME_WIDTH);
		AbstractScreen constructor = rule.waitForScreen("constructor");
		assertEquals(Touchable.disabled, rule.gl(() -> menu.getRootGroup().getTouchable()));
		// Opening the constructor preloads the decorator atlas and unloads shop and final.
		rule.waitFor("decorator preloaded, shop and final unloaded",
				() -> loaded("decorator") && !loaded("shop") && !loaded("final"));

		rule.tap(100, 28);
		rule.waitForScreen("mainMenu");
		assertEquals(Touchable.disabled, rule.gl(() -> constructor.getRootGroup().getTouchable()));
		rule.tap(740, 370);
		rule.waitForScreen("shop");
		rule.tap(745, 435);
		rule.waitForScreen("mainMenu");

		rule.tap(458, 95);
		rule.waitForScreen("constructor");
		rule.back = true;
		rule.waitForScreen("mainMenu");
		// Released again so the last test starts with BACK up.
		rule.back = false;
	}

	@Test
	public void g4_z_backOnTheMenuQuits() {
		rule.waitForScreen("mainMenu");
		GameRule.sleep(100);
		rule.back = true;
		long end = System.currentTimeMillis() + 10000;
		while (rule.thread.isAlive() && System.currentTimeMillis() < end) GameRule.sleep(50);
		assertFalse(rule.thread.isAlive());
	}
}
