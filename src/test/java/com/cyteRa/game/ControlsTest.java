/*
 * Drives the shared controls of the controls example (a game button, a navigation bar, a popup
 * window and a change-message dialog) in a 480 x 800 portrait window. Input goes through the
 * game's stage on the render thread, either straight in window pixels or through the rule's tap
 * and drag in virtual coordinates. Results are read back from actor state, from the resolver calls
 * the rule records, and from the "[ControlsExample] " lines the example prints. Printed output is
 * captured once per class, and each test starts from a reset bar and popup with empty calls and
 * prints.
 */
package com.cyteRa.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.cyteRa.Castle.enums.CastleBlockType;
import com.cyteRa.CyteRaGame;
import com.cyteRa.example.ControlsExample;
import com.cyteRa.objects.GameButton;
import com.cyteRa.objects.GameObject;
import com.cyteRa.objects.NavigationBarSimple;
import com.cyteRa.objects.PopUpWindowSimple;
import com.cyteRa.screens.AbstractScreen;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs L1 to L4: the shared controls on the example's screen, in the example's portrait game,
 * with input through the game's stage and what the callbacks print read back.
 */
public class ControlsTest {

	@ClassRule
	public static final GameRule rule = new GameRule(true, 480, 800) {
		@Override
		protected CyteRaGame newGame(final CountDownLatch created) {
			// Set before the game is built, so even calls made during create() answer true; with
			// it the locked elements below ask to buy instead of being picked.
			answers.put("isObjectBlocked", true);
			return new ControlsExample(resolver) {
				@Override
				public void create() {
					super.create();
					created.countDown();
				}
			};
		}
	};

	/**
	 * Shared by the test thread, which reads and resets it, and the render thread, which prints
	 * into it; every access holds its lock.
	 */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private static PrintStream out;

	@BeforeClass
	public static void capturePrints() {
		out = System.out;
		// Tees each byte into the buffer and on to the real output, so prints still show while
		// being captured; autoflush is on.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				synchronized (printed) {
					printed.write(b);
				}
				out.write(b);
			}
		}, true));
	}

	@AfterClass
	public static void restorePrints() {
		System.setOut(out);
	}

	/** The example's lines printed since the test began. */
	private static List<String> prints() {
		List<String> lines = new ArrayList<String>();
		synchronized (printed) {
			for (String line : printed.toString().split("\n")) {
				// The prefix "[ControlsExample] " is 18 characters long, so substring(18) keeps
				// only the message; trim also drops any trailing carriage return.
				if (line.startsWith("[ControlsExample] ")) lines.add(line.substring(18).trim());
			}
		}
		return lines;
	}

	private NavigationBarSimple bar;
	private PopUpWindowSimple popup;

	@Before
	public void showScreen() {
		rule.waitForScreen("constructor");
		bar = rule.find("constructor-navBar-blocks");
		popup = rule.find("constructor-popup");
		// Both resets run on the render thread, like every other touch of the actors, so a test
		// never sees the state the previous one left behind.
		rule.run(() -> {
			bar.resetState();
			popup.resetState();
		});
		rule.calls.clear();
		synchronized (printed) {
			printed.reset();
		}
	}

	@Test
	public void l1_gameButtonFiresOnTouchDownAndOpensThePopup() {
		// Press and release go in as separate render-thread calls so the popup can be checked in
		// between: it must already be open after the press alone.
		rule.run(() -> CyteRaGame.gameStage.touchDown(240, 800 - 763, 0, 0));
		assertTrue("open on touch down", rule.gl(popup::getOnScreen));
		rule.run(() -> CyteRaGame.gameStage.touchUp(240, 800 - 763, 0, 0));
		rule.waitFor("shown", () -> popup.getTouchable() == Touchable.enabled);
		rule.tap(240, 100);
		rule.waitFor("hidden", () -> !popup.getOnScreen());

		GameButton button = (GameButton) GameRule.all(rule.screen().getRootGroup(), GameButton.class).get(0);
		// After clearSkin the button takes its regions again in later frames; the 100 ms sleep
		// lets that happen before its children are counted.
		rule.run(button::clearSkin);
		GameRule.sleep(100);
		assertEquals("the regions taken again build no second button", 1, (int) rule.gl(() -> button.getChildren().size));
		rule.tap(240, 763);
		assertTrue(rule.gl(popup::getOnScreen));
		rule.waitFor("shown", () -> popup.getTouchable() == Touchable.enabled);
		rule.tap(240, 100);
		rule.waitFor("hidden", () -> !popup.getOnScreen());
	}

	@Test
	public void l2_navigationBarPagesDragsAndSelects() {
		Group back = rule.gl(() -> (Group) bar.getChildren().first());
		Group slots = rule.gl(() -> (Group) back.getChildren().get(0));
		// The bar counts as settled only once it takes touches again and its slots group has no
		// running action, so the next input is not swallowed by a running animation.
		Runnable settled = () -> rule.waitFor("bar settled", () -> back.getTouchable() == Touchable.enabled && slots.getActions().size == 0);
		GameRule.sleep(300);

		rule.tap(239, 100);
		assertEquals(Arrays.asList("navigation bar: block1 2"), prints());

		settled.run();
		rule.tap(70, 100);
		rule.waitFor("left arrow moved one slot", () -> slots.getX() == -133);
		settled.run();
		rule.tap(330, 100);
		assertEquals("a locked element asks to buy", 1, rule.countCalls("showWantToBuyDialog DECORATIONS"));
		assertEquals(1, prints().size());

		settled.run();
		// The faked per-frame movement of -40 makes the drag read as a flick, which turns a whole
		// page rather than following the finger.
		rule.deltaX = -40;
		rule.drag(240, 100, 190, 100);
		rule.waitFor("flick turned a page, clamped at the end", () -> slots.getX() == -399);
		settled.run();
		rule.tap(410, 100);
		rule.waitFor("right arrow moved one slot back", () -> slots.getX() == -266);
		settled.run();
		rule.run(() -> slots.setX(0));

		// With deltaX forced to 5, twelve 5-pixel drags past the start move the slots only 12 * 5
		// / 15 = 4 units, a third of a unit per step.
		rule.deltaX = 5;
		float damped = rule.gl(() -> {
			CyteRaGame.gameStage.touchDown(240, 700, 0, 0);
			for (int i = 1; i <= 12; i++) CyteRaGame.gameStage.touchDragged(240 + 5 * i, 700, 0);
			float x = slots.getX();
			CyteRaGame.gameStage.touchUp(300, 700, 0, 0);
			return x;
		});
		// Cleared right away so later taps and drags read the real pointer movement again.
		rule.deltaX = null;
		assertEquals("past the start the drag is damped", 12 * 5 / 15f, damped, 0.01f);
		rule.waitFor("snapped back", () -> slots.getX() == 0);
		assertEquals("a release after a drag selects nothing", 1, prints().size());
	}

	@Test
	public void l2_aBarShorterThanAPageStaysAtItsStart() {
		// Built on the render thread with only two elements and a 440 x 180 popup, so its content
		// is narrower than one page.
		NavigationBarSimple shortBar = rule.gl(() -> {
			NavigationBarSimple b = new NavigationBarSimple("short", 20, 10, "popup", "buttonLeft", "buttonRight",
					"constructor", (AbstractScreen) rule.game.getScreen(), 3, 20, 20, 10, true);
			b.findActor("popup").setSize(440, 180);
			b.addElement("block0", CastleBlockType.FREE, 1);
			b.addElement("block1", CastleBlockType.FREE, 1);
			b.resetState();
			return b;
		});
		try {
			Group slots = rule.gl(() -> (Group) ((Group) shortBar.getChildren().first()).getChildren().get(0));
			rule.deltaX = -40;
			rule.drag(240, 100, 190, 100);
			GameRule.sleep(400);
			// Even a flick that would turn a page leaves the slots at 0, because there is no next
			// page to go to.
			assertEquals("a flick toward the next page", 0, rule.gl(slots::getX), 0);

			rule.deltaX = -5;
			float damped = rule.gl(() -> {
				CyteRaGame.gameStage.touchDown(240, 700, 0, 0);
				for (int i = 1; i <= 12; i++) CyteRaGame.gameStage.touchDragged(240 - 5 * i, 700, 0);
				float x = slots.getX();
				CyteRaGame.gameStage.touchUp(180, 700, 0, 0);
				return x;
			});
			// Same damping as past the start: -12 * 5 / 15 = -4.
			assertEquals("a drag toward the next page is damped", -12 * 5 / 15f, damped, 0.01f);
			rule.waitFor("snapped back", () -> slots.getX() == 0);
		} finally {
			// Runs even when an assertion fails, so later tests neither read a faked delta nor
			// meet the extra bar on the screen.
			rule.deltaX = null;
			rule.run(shortBar::remove);
		}
	}

	@Test
	public void l3_popupPagesWrapSelectsAndHides() {
		rule.run(popup::show);
		rule.waitFor("shown", () -> popup.getTouchable() == Touchable.enabled);
		rule.tap(239, 400);
		assertEquals(Arrays.asList("popup: block1 2"), prints());
		rule.waitFor("hidden after a pick", () -> !popup.isVisible());

		rule.run(popup::show);
		rule.waitFor("shown", () -> popup.getTouchable() == Touchable.enabled);
		// Wrapping is checked both ways: left from page0 lands on page1, and right from there
		// lands back on page0.
		rule.tap(50, 400);
		assertEquals("left from the first page wraps", "page1", visiblePage());
		rule.tap(430, 400);
		assertEquals("right from the last page wraps", "page0", visiblePage());
		rule.deltaX = -30;
		rule.drag(240, 400, 190, 400);
		rule.deltaX = null;
		assertEquals("a swipe left turns to the next page", "page1", visiblePage());
		assertEquals("the release of a swipe selects nothing", 1, prints().size());

		rule.tap(130, 400);
		assertEquals(1, rule.countCalls("showWantToBuyDialog DECORATIONS"));
		assertEquals(1, prints().size());
		rule.waitFor("hidden", () -> !popup.isVisible());

		rule.run(popup::show);
		rule.waitFor("shown", () -> popup.getTouchable() == Touchable.enabled);
		rule.tap(240, 100);
		rule.waitFor("a tap outside hides it", () -> !popup.isVisible());
	}

	private static String visiblePage() {
		// Gives the page turn time to finish before pages are read, so a page still animating out
		// is not reported as the visible one.
		GameRule.sleep(350);
		// Found again rather than taken from the test's field, because this helper is static.
		PopUpWindowSimple popup = rule.find("constructor-popup");
		return rule.gl(() -> {
			for (Actor page : GameRule.all(popup, GameObject.class)) {
				// Returns the first visible GameObject whose name starts with "page", or null when
				// none is visible.
				if (page.getName().startsWith("page") && page.isVisible()) return page.getName();
			}
			return null;
		});
	}

	@Test
	public void l4_changeMessageDialogReportsFontColourAndClose() {
		Group dialog = rule.find("popupGroup");
		rule.tap(55 + 124 + 20, 200 + 151 + 15);
		rule.tap(55 + 237 + 20, 200 + 409 + 15);
		rule.tap(55 + 119 + 20, 200 + 29 + 15);
		// The first font pick still reports the black it started with; once the colour has been
		// picked, the next font reports that colour.
		assertEquals(Arrays.asList("font: 2 000000ff", "color: ff3d3eff", "font: 4 ff3d3eff"), prints());
		assertEquals(Color.valueOf("ff3d3eff"), rule.gl(() -> dialog.findActor("sample01").getColor()));

		rule.tap(55 + 330 + 20, 200 + 480 + 15);
		// The close line follows the three picks, which makes it the fourth print.
		assertEquals("close", prints().get(3));
		assertFalse("the example's close hides the dialog", rule.gl(dialog::isVisible));
	}
}
