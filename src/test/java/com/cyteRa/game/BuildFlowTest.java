/*
 * Plays the real game from tests. GameRule taps and drags at virtual-screen points, waits for
 * screens and conditions, and runs lambdas on the render thread through gl or run to read or
 * change actors. The resolver it supplies records each call as a string in calls, keeps each
 * method's last argument in lastArg and takes return values from answers, so tests check what the
 * game asked of the platform. Actors are found by walking the shown screen's root group. Pictures
 * are checked by comparing pixel colours with the centres of atlas regions.
 */
package com.cyteRa.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.cyteRa.Castle.enums.CastleBlockType;
import com.cyteRa.Castle.objects.Block;
import com.cyteRa.Castle.objects.PopupView;
import com.cyteRa.Castle.objects.Slot;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.ActionResolver;
import com.cyteRa.helpers.Constants;
import com.cyteRa.objects.BlockedGameObject;
import com.cyteRa.objects.GameButton;
import com.cyteRa.objects.GameObject;
import com.cyteRa.screens.AbstractScreen;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs G5 to G15 through the game with a recording resolver: the palette, building, decorating,
 * the captures, save, share, menu, resume and the room made for a banner. The tests run in name
 * order and the later ones go on from the castle the earlier ones built.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuildFlowTest {

	/**
	 * One game serves the whole class, so the screen, the blocks and the saved files carry over
	 * from test to test.
	 */
	@ClassRule
	public static final GameRule rule = new GameRule(true);

	/** Centres of the four slots, top first, and of the popup's three cells and arrows. */
	private static final int SLOT_X = 705, TOP_SLOT_Y = 413, CELL_Y = 240;
	/**
	 * x of the left, middle and right cells of a popup page.
	 */
	private static final int[] CELL_X = {203, 399, 595};
	/** The grid's corner on the virtual screen. */
	private static final int GX = 15, GY = 60;

	private static void play() {
		// From the menu, the tap at (458, 95) leads to the constructor screen.
		rule.toMenu();
		rule.tap(458, 95);
		rule.waitForScreen("constructor");
	}

	/** The shown screen; on the render thread only, as the helpers below. */
	private static AbstractScreen cur() {
		return (AbstractScreen) rule.game.getScreen();
	}

	private static PopupView popup() {
		// The palette is the first PopupView under the shown screen's root.
		return (PopupView) GameRule.all(cur().getRootGroup(), PopupView.class).get(0);
	}

	private static void openSlot(int slotY) {
		rule.tap(SLOT_X, slotY);
		// Counts as open only when the popup is visible and takes touches, so the next taps reach
		// it.
		rule.waitFor("popup shown", () -> popup().isVisible() && popup().getTouchable() == com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
	}

	private static void waitPopupClosed() {
		rule.waitFor("popup closed", () -> !popup().isVisible());
	}

	/** Names of the items on the popup's visible page. */
	private static List<String> visiblePage() {
		// Waits out a page turn before reading, so only the page at rest counts.
		GameRule.sleep(400);
		return rule.gl(() -> {
			List<String> names = new ArrayList<String>();
			for (Actor item : GameRule.all(popup(), BlockedGameObject.class)) {
				// An item's grandparent is its page; only items on the visible page are named.
				if (item.getParent().getParent().isVisible()) names.add(item.getName());
			}
			return names;
		});
	}

	private static List<Block> placed() {
		return rule.gl(() -> {
			List<Block> blocks = new ArrayList<Block>();
			for (Actor a : GameRule.all(cur().getRootGroup(), Block.class)) blocks.add((Block) a);
			return blocks;
		});
	}

	/** Taps the grid at a point given in grid coordinates. */
	private static void tapGrid(float x, float y) {
		rule.tap(GX + x, GY + y);
	}

	/** The item shown in the slot whose centre is at slotY, on the render thread. */
	private static String slotAt(int slotY) {
		for (Actor a : GameRule.all(cur().getRootGroup(), Slot.class)) {
			// A slot's y plus 51 plus its parent's y gives its centre. A slot at y 362 in an
			// unmoved parent matches TOP_SLOT_Y 413.
			if (a.getY() + 51 + a.getParent().getY() == slotY) return ((Slot) a).getBlock().getName();
		}
		return null;
	}

	private static String slotItem(int slotY) {
		return rule.gl(() -> slotAt(slotY));
	}

	/** The captured picture a screen shows, as the pixmap it was made from (rows bottom-up). */
	private static Pixmap shownCapture() {
		return rule.gl(() -> {
			for (Actor a : GameRule.all(cur().getRootGroup(), GameObject.class)) {
				GameObject go = (GameObject) a;
				// The capture is looked for as the texture built from a pixmap in memory; atlas
				// textures come from files.
				if (go.skinRegion != null && go.skinRegion.getTexture().getTextureData() instanceof PixmapTextureData) {
					assertEquals(GX, (int) go.getX());
					assertEquals(GY, (int) go.getY());
					// The capture must sit at the grid corner.
					return go.skinRegion.getTexture().getTextureData().consumePixmap();
				}
			}
			return null;
		});
	}

	/** The colour at the centre of a region of an atlas, as RGBA8888. */
	private static int regionColor(String atlas, String region) {
		return rule.gl(() -> {
			// Reads the region's centre from the atlas page file, so the colour is the one the
			// game draws from.
			TextureAtlas.AtlasRegion r = new TextureAtlas(Gdx.files.internal("data/atlas/" + atlas + "/" + atlas + ".pack")).findRegion(region);
			Pixmap page = new Pixmap(Gdx.files.internal("data/atlas/" + atlas + "/" + atlas + ".png"));
			int color = page.getPixel(r.getRegionX() + r.getRegionWidth() / 2, r.getRegionY() + r.getRegionHeight() / 2);
			page.dispose();
			return color;
		});
	}

	private static String lastAdsCall() {
		// Holds the list's lock while scanning, since the game appends to it from its own thread.
		synchronized (rule.calls) {
			for (int i = rule.calls.size() - 1; i >= 0; i--) {
				if (rule.calls.get(i).startsWith("showADMob")) return rule.calls.get(i);
			}
		}
		return null;
	}

	@Test
	public void g05_shopUnlockAsksToBuyDecorations() {
		rule.toMenu();
		rule.tap(740, 370);
		rule.waitForScreen("shop");
		rule.tap(400, 240);
		// The shop asks for the decorations unlock with no callback.
		assertTrue(rule.calls.contains("purchaseItem UNLOCK_DECORATIONS null"));
	}

	@Test
	public void g06_paletteOpensPagesPicksFreeAndAsksForLocked() {
		// Every item that asks is reported locked, so only FREE items can be picked.
		rule.answers.put("isObjectBlocked", true);
		play();
		openSlot(TOP_SLOT_Y);
		GameObject marker = rule.find("slotSelected");
		// The selection marker sits 51 below the slot's centre: 413 - 51 = 362.
		assertEquals(TOP_SLOT_Y - 51, rule.gl(marker::getY).intValue());
		assertEquals(java.util.Arrays.asList("block0", "block1", "block2"), visiblePage());
		// The right arrow turns to the next page of three.
		rule.tap(730, CELL_Y);
		assertEquals(java.util.Arrays.asList("block3", "block4", "block5"), visiblePage());
		// Two left turns from the second page: back to the first, then round to the last page with
		// items 15 to 17, so the palette has six pages.
		rule.tap(70, CELL_Y);
		rule.tap(70, CELL_Y);
		assertEquals("left from the first page wraps to the last",
				java.util.Arrays.asList("block15", "block16", "block17"), visiblePage());
		// A drag to the right turns back a page, and from the last page it wraps to the first.
		rule.drag(300, CELL_Y, 560, CELL_Y);
		assertEquals("dragging right past the last page wraps to the first",
				java.util.Arrays.asList("block0", "block1", "block2"), visiblePage());

		// Picking a free item closes the popup and fills the slot.
		rule.tap(CELL_X[1], CELL_Y);
		waitPopupClosed();
		assertEquals("block1", slotItem(TOP_SLOT_Y));

		openSlot(TOP_SLOT_Y);
		rule.tap(730, CELL_Y);
		visiblePage();
		BlockedGameObject locked = rule.gl(() -> popup().findActor("block3"));
		assertTrue(rule.gl(locked::isBlocked));
		// A locked item asks to buy its type and leaves the slot as it was.
		rule.tap(CELL_X[0], CELL_Y);
		waitPopupClosed();
		assertTrue(rule.countCalls("showWantToBuyDialog DECORATIONS") > 0);
		assertEquals("a locked item is not picked", "block1", slotItem(TOP_SLOT_Y));

		openSlot(TOP_SLOT_Y);
		// The tap at (400, 450) closes the popup, as the wait shows.
		rule.tap(400, 450);
		waitPopupClosed();
	}

	@Test
	public void g06_popupShownAgainStartsAtRestOnPageZero() {
		play();
		openSlot(TOP_SLOT_Y);
		rule.tap(730, CELL_Y);
		assertEquals(java.util.Arrays.asList("block3", "block4", "block5"), visiblePage());
		rule.tap(400, 450);
		waitPopupClosed();
		// Reset and show run on the render thread, as they would when the popup is opened anew.
		rule.run(() -> {
			popup().resetState();
			popup().show();
		});
		assertEquals(java.util.Arrays.asList("block0", "block1", "block2"), visiblePage());
		Actor page = rule.gl(() -> popup().findActor("block0").getParent().getParent());
		// Full opacity and unit scale show that no turn animation is left over.
		assertEquals(1, rule.gl(() -> page.getColor().a), 0);
		assertEquals(1, rule.gl(page::getScaleX), 0);
		rule.tap(400, 450);
		waitPopupClosed();
	}

	@Test
	public void g06_aCopyOfAnItemShowsItsOwnLock() {
		rule.answers.put("isObjectBlocked", true);
		rule.gl(() -> {
			BlockedGameObject item = new BlockedGameObject("block3", false, cur());
			item.setBlockType(CastleBlockType.DECORATIONS);
			// The copy gets its own lock actor, so freeing the copy hides only its lock.
			BlockedGameObject copy = item.clone();
			copy.setBlockType(CastleBlockType.FREE);
			assertTrue("the original stays locked", item.findActor("block3-lock").isVisible());
			assertFalse(copy.findActor("block3-lock").isVisible());
			return null;
		});
	}

	@Test
	public void g07_aBlockIsSizedInCells() {
		Block block = new Block();
		block.setXSize(3);
		block.setYSize(1);
		block.initSize();
		// A cell is 30 units: 3 by 1 cells gives 90 by 30.
		assertEquals(90, block.getWidth(), 0);
		assertEquals(30, block.getHeight(), 0);
	}

	@Test
	public void g07_buildingPlacesSnapsSelectsDeletesAndDrags() {
		play();
		// A new play from the menu starts with no blocks.
		assertTrue("arriving from the menu starts empty", placed().isEmpty());
		openSlot(TOP_SLOT_Y);
		rule.tap(CELL_X[0], CELL_Y);
		waitPopupClosed();

		tapGrid(90, 60);
		List<Block> blocks = placed();
		assertEquals(1, blocks.size());
		Block a = blocks.get(0);
		// The tap at grid (90, 60) puts the block at (60, 30), on the 30-unit cells; block0 is two
		// cells wide.
		assertEquals(60, rule.gl(a::getX).intValue());
		assertEquals(30, rule.gl(a::getY).intValue());
		assertEquals(60, rule.gl(a::getWidth).intValue());
		assertEquals("block0", a.getName());

		tapGrid(95, 100);
		// A tap inside cells a block already takes places nothing.
		assertEquals("overlapping a taken cell is refused", 1, placed().size());
		tapGrid(590, 180);
		assertEquals("out of range is refused", 1, placed().size());
		tapGrid(150, 60);
		assertEquals(2, placed().size());
		Block b = placed().get(1);

		// Dragging block b lands it on the cells at (360, 180).
		rule.drag(150, GY + 60, 400, GY + 200);
		assertEquals(360, rule.gl(b::getX).intValue());
		assertEquals(180, rule.gl(b::getY).intValue());
		// Dropping b onto cells taken by block a sends it back to where it was.
		rule.drag(390, GY + 210, 100, GY + 60);
		assertEquals("dropped on a taken spot it goes back", 360, rule.gl(b::getX).intValue());
		assertEquals(180, rule.gl(b::getY).intValue());

		// Tapping a placed block selects it instead of placing another.
		tapGrid(90, 60);
		assertTrue("selected block pulses", rule.gl(() -> a.getActions().size) > 0);
		assertTrue("delete shows", rule.gl(() -> {
			for (Actor button : GameRule.all(cur().getRootGroup(), GameButton.class)) {
				if (button.getX() == 320) return button.isVisible();
			}
			return false;
		}));
		// The tap at (380, 28) deletes the selected block and frees its cells.
		rule.tap(380, 28);
		assertFalse(placed().contains(a));
		tapGrid(95, 100);
		assertEquals("the freed cells take a block again", 2, placed().size());
	}

	@Test
	public void g08_rightCapturesTheBlocksForTheDecorator() {
		// The tap at (660, 28) goes on to the next screen, here the decorator.
		rule.tap(660, 28);
		rule.waitForScreen("decorator");
		Pixmap capture = shownCapture();
		assertNotNull(capture);
		// (390, 210) lies inside block b, a 60-wide block0 at (360, 180), so it shows block0's
		// colour.
		assertEquals(regionColor("constructor", "block0"), capture.getPixel(390, 210));
		// The low byte of an RGBA8888 pixel is alpha, which is zero where no block was placed.
		assertEquals("empty cells stay clear", 0, capture.getPixel(30, 30) & 0xff);
		rule.tap(100, 28);
		rule.waitForScreen("constructor");
		assertEquals("coming back from the decorator keeps the blocks", 2, placed().size());
		rule.tap(660, 28);
		rule.waitForScreen("decorator");
	}

	@Test
	public void g09_decoratingPlacesWithTheRangeCheckOnly() {
		int before = placed().size();
		openSlot(TOP_SLOT_Y);
		// The decorator's palette holds doors instead of blocks.
		assertEquals(java.util.Arrays.asList("door0", "door1", "door2"), visiblePage());
		rule.tap(CELL_X[0], CELL_Y);
		waitPopupClosed();
		tapGrid(390, 210);
		tapGrid(500, 60);
		Block door = placed().get(before + 1);
		tapGrid(395, 250);
		// Unlike building, decorating lets an item overlap another.
		assertEquals("overlapping is allowed here", before + 3, placed().size());
		tapGrid(590, 180);
		assertEquals("out of range is refused", before + 3, placed().size());
		rule.drag(GX + 510, GY + 60, GX + 250, GY + 150);
		// The dragged door lands on the 30-unit grid at (210, 120).
		assertEquals(210, rule.gl(door::getX).intValue());
		assertEquals(120, rule.gl(door::getY).intValue());
		// Selects the door at its new place so the next tap deletes it.
		tapGrid(240, 150);
		rule.tap(380, 28);
		assertEquals(before + 2, placed().size());
		assertFalse(placed().contains(door));
	}

	@Test
	public void g10_rightCapturesTheDecoratedCastle() {
		rule.tap(660, 28);
		rule.waitForScreen("final");
		Pixmap capture = shownCapture();
		// The final capture shows door0 on top of block b, and block0 where no decoration covers
		// it.
		assertEquals(regionColor("decorator", "door0"), capture.getPixel(390, 210));
		assertEquals(regionColor("constructor", "block0"), capture.getPixel(90, 90));
	}

	@Test
	public void g11_saveWritesAnUprightPngWithoutButtons() {
		GameObject save = rule.find("save");
		rule.tap(60, 410);
		// Saving shows progress, hides it, then reports success through the toast.
		rule.waitFor("saved", () -> rule.calls.contains("showScreenshotToast true"));
		assertTrue(rule.calls.contains("showProgress"));
		assertTrue(rule.calls.contains("hideProgress"));
		// The save button stays hidden after the save.
		assertFalse(rule.gl(save::isVisible));
		File folder = new File(System.getProperty("user.home"), Constants.SAVE_FOLDER);
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".png"));
		assertNotNull(files);
		// The newest PNG in the save folder under the user's home is taken as this save.
		File newest = files[0];
		for (File f : files) if (f.lastModified() > newest.lastModified()) newest = f;
		String path = newest.getAbsolutePath();
		int[] pixels = rule.gl(() -> {
			Pixmap png = new Pixmap(Gdx.files.absolute(path));
			// PNG rows run top-down. The first two points sit under the save and menu buttons, the
			// third near the bottom edge, and the fourth on the castle.
			int[] p = {png.getPixel(60, 70), png.getPixel(750, 400), png.getPixel(5, 475), png.getPixel(205, 330)};
			png.dispose();
			return p;
		});
		newest.delete();
		// Missing button colours and ground at the bottom show the picture was taken without
		// buttons and the right way up.
		assertNotEquals("no save button", regionColor("final", "save"), pixels[0]);
		assertNotEquals("no menu button", regionColor("final", "menu"), pixels[1]);
		assertEquals("ground at the bottom", regionColor("main", "bottom"), pixels[2]);
		assertEquals("the castle in place", regionColor("constructor", "block0"), pixels[3]);

		rule.tap(100, 58);
		rule.waitForScreen("decorator");
		rule.tap(660, 28);
		rule.waitForScreen("final");
		// Entering the final screen again shows the save button again.
		assertTrue("entering again shows save", rule.gl(save::isVisible));
	}

	@Test
	public void g12_shareHandsTheFileToTheShareDialog() {
		rule.tap(750, 410);
		// The share tap hands a file path to showShareDialog.
		rule.waitFor("shared", () -> rule.lastArg.get("showShareDialog") != null);
		File shared = new File((String) rule.lastArg.get("showShareDialog"));
		assertTrue(shared.isFile());
		// The shared file is written outside the save folder, so sharing adds nothing to the saved
		// castles.
		assertNotEquals("not among the saved castles", new File(System.getProperty("user.home"), Constants.SAVE_FOLDER),
				shared.getParentFile());
		shared.delete();
	}

	@Test
	public void g13_menuReturnsAndAsksForAnInterstitial() {
		rule.tap(750, 60);
		rule.waitForScreen("mainMenu");
		// Returning to the menu asks for an interstitial and hides the banner.
		assertTrue(rule.calls.contains("showInterstitial 0"));
		assertEquals("showADMob false null", lastAdsCall());
	}

	@Test
	public void g14_resumeBringsTheDecoratorImageBack() {
		play();
		openSlot(TOP_SLOT_Y);
		rule.tap(CELL_X[0], CELL_Y);
		waitPopupClosed();
		tapGrid(90, 60);
		rule.tap(660, 28);
		AbstractScreen decorator = rule.waitForScreen("decorator");
		assertTrue("a new play starts the decorator empty", placed().isEmpty());
		// A colour of the capture, taken before the pause.
		int block = shownCapture().getPixel(90, 60);
		assertTrue(rule.gl(() -> {
			// Pause and resume run on the render thread; right after resume the loading text is
			// on.
			rule.game.pause();
			rule.game.resume();
			return CyteRaGame.mScreenChangeHelper.showLoadingTxt;
		}));
		rule.waitFor("loading text gone", () -> !CyteRaGame.mScreenChangeHelper.showLoadingTxt);
		// Once loading ends, the same decorator shows the same capture again.
		assertEquals(block, shownCapture().getPixel(90, 60));
		assertEquals(decorator, rule.screen());
	}

	@Test
	public void g15_aBannerMakesRoomOnTheShownScreen() {
		// The resolver reports a banner 50 high when asked.
		rule.answers.put("getAdsHeight", 50);
		play();
		assertEquals("showADMob true null", lastAdsCall());
		((ActionResolver.IAds) rule.lastArg.get("setAdsLoadCallback")).onAdsLoad(0);
		// Running the callback the screen stored posts onAdsLoad with the answered height to the
		// render thread. The slots then move down, and the top slot's centre goes from 413 to 373.
		rule.waitFor("slots moved down", () -> slotAt(TOP_SLOT_Y - 40) != null);
		rule.tap(660, 28);
		rule.waitForScreen("decorator");
		rule.tap(660, 28);
		rule.waitForScreen("final");
		((ActionResolver.IAds) rule.lastArg.get("setAdsLoadCallback")).onAdsLoad(0);
		// The final screen set a new callback when it showed, and running that callback moves save
		// down to y 320.
		GameObject save = rule.find("save");
		rule.waitFor("save moved down", () -> save.getY() == 320);
	}
}
