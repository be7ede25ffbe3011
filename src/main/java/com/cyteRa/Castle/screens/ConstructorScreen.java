/*
 * Runs the castle-building screen: a palette of blocks beside a field whose occupancy array, in
 * 30-pixel cells, decides where blocks may go. Tapping a palette block picks a template, tapping
 * the field drops a snapped copy into renderGroup and marks its cells, and tapping a placed block
 * selects it so it can be deleted or dragged. Each move keeps zone and renderGroup in step: a
 * block's cells are cleared before it moves or is removed, and marked again once it lands. Leaving
 * by the right button sets renderToFBO, so hide() draws the built castle into DecoratorScreen's
 * frame buffer.
 */
package com.cyteRa.Castle.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.ScreenUtils;
import com.cyteRa.Castle.enums.CastleBlockType;
import com.cyteRa.Castle.objects.Block;
import com.cyteRa.Castle.objects.Clouds;
import com.cyteRa.Castle.objects.PopupView;
import com.cyteRa.Castle.objects.Slot;
import com.cyteRa.Castle.objects.SlotHandler;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.ActionResolver;
import com.cyteRa.callbacks.IClickCallback;
import com.cyteRa.helpers.AudioPlayer;
import com.cyteRa.objects.GameButton;
import com.cyteRa.objects.GameObject;
import com.cyteRa.screens.AbstractScreen;

import java.util.ArrayList;
import java.util.List;

public class ConstructorScreen extends AbstractScreen {

	public ConstructorScreen(Game game, String screenName, ActionResolver actionResolver) {
		super(game, screenName, actionResolver);

		zone = new byte[zoneYLength][zoneXLength];
		// Both grids cover the same area: the drawn grid has 10×6 cells of 60 pixels, and zone has
		// 20×12 cells of GRID_SIZE 30, so each drawn cell spans 2×2 zone cells and both measure
		// 600×360 pixels.
		int horizontalLengthXInTiles = (int) (zoneXLength * 0.5f);
		int verticalLengthYInTiles = (int) (zoneYLength * 0.5f);

		GameObject back = new GameObject("background", false, false );
		back.setPositionXY(0, 0);
		back.folderName = "main";
		rootGroup.addActor(back);

		clouds = new Group();
		Clouds.initClouds(clouds);
		rootGroup.addActor(clouds);

		GameObject bottom = new GameObject("bottom", false, true );
		bottom.setPositionXY(0, 0);
		bottom.folderName = "main";
		rootGroup.addActor(bottom);

		// The slot handler must exist before GRID_X is computed, because its slot width is
		// subtracted so the field is centred in the space left of the palette.
		initSlotHandler();

		final int gridSize = 60;

		Group gameField = new Group();
		gameField.setSize(horizontalLengthXInTiles * gridSize, verticalLengthYInTiles * gridSize);
		GRID_X = (int) ((CyteRaGame.VIRTUAL_GAME_WIDTH - gameField.getWidth() - slotHandler.getSlotWidth()) * 0.5f);
		GRID_Y = (int) ((CyteRaGame.VIRTUAL_GAME_HEIGHT - gameField.getHeight()) * 0.5f);
		gameField.setPosition(GRID_X, GRID_Y);
		// zoneClickListener is a field initializer, which Java runs after super() returns, so it
		// is already set here.
		gameField.addListener(zoneClickListener);
		gameField.setTouchable(Touchable.enabled);

		for(int x = 0; x < horizontalLengthXInTiles; x++){
			for(int y = 0; y < verticalLengthYInTiles; y++){
				GameObject cell = new GameObject("grid", false, true);
				cell.folderName = "main";
				cell.setPosition(x * gridSize, y * gridSize);
				gameField.addActor(cell);
			}
		}

		rootGroup.addActor(gameField);

		// Placed blocks live in their own group over gameField, so hide() can draw them without
		// the background cells.
		renderGroup = new Group();
		renderGroup.setPosition(gameField.getX(), gameField.getY());
		renderGroup.setSize(gameField.getWidth(), gameField.getHeight());
		// Touches on empty areas pass through to gameField's zoneClickListener, while placed
		// blocks still receive their own clicks and drags.
		renderGroup.setTouchable(Touchable.childrenOnly);
		rootGroup.addActor(renderGroup);

		GameButton leftButton = new GameButton("main", "buttonLeft");
		leftButton.setPosition(50, 0);

		leftButton.setClickListener(new IClickCallback() {
			@Override
			public void onClick(Actor currentActor) {
				AudioPlayer.playSound("buttonSound01", 0.5f);
				CyteRaGame.mScreenChangeHelper.changeScene(getPrevScreenName(), false);
			}
		});
		rootGroup.addActor(leftButton);

		delete = new GameButton("main", "buttonDelete");
		delete.setPosition(320, 0);

		delete.setClickListener(new IClickCallback() {
			@Override
			public void onClick(Actor currentActor) {
				AudioPlayer.playSound("buttonSound01", 0.5f);
				if(selectedMapElement != null){
					// The cells are cleared while the block still holds its position, since
					// removeBlockZone reads that position to find its footprint.
					removeBlockZone(selectedMapElement);
					selectedMapElement.remove();
					selectedMapElement = null;
					delete.setVisible(false);
				}
			}
		});

		rootGroup.addActor(delete);

		GameButton rightButton = new GameButton("main", "buttonRight");
		rightButton.setPosition(610, 0);

		rightButton.setClickListener(new IClickCallback() {
			@Override
			public void onClick(Actor currentActor) {
				AudioPlayer.playSound("buttonSound01", 0.5f);
				if(selectedMapElement != null){
					// Stopping the pulse resets the selected block's scale to 1 before hide()
					// draws the field, so the block is captured at its normal size.
					clearScaleAnim(selectedMapElement);
					selectedMapElement = null;
					delete.setVisible(false);
				}
				renderToFBO = true;
				CyteRaGame.mScreenChangeHelper.changeScene("decorator", true);
			}
		});

		rootGroup.addActor(rightButton);

		popupView = new PopupView(this, rootGroup, 3, 1) {
			@Override
			public GameObject getBlackBg() {
				return getObject("main", "popupBg");
			}

			@Override
			public GameObject getBackground() {
				return getObject("main", "popup");
			}

			@Override
			public GameObject getLeftBtn() {
				return getObject("main", "buttonLeft");
			}

			@Override
			public GameObject getRightBtn() {
				return getObject("main", "buttonRight");
			}
		};

		slotHandler.setPopUp(popupView);

		CyteRaGame.gameStage.addActor(rootGroup);
		sceneInit = true;
	}

	@Override
	public int getScreenNumb(){
		return 2;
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
		// Drops both selections and hides delete but keeps placed blocks and zone;
		// cameFromPrevScene is what clears those.
		popupView.resetState();
		slotHandler.reset();
		selectedBuildElement = null;
		selectedMapElement = null;
		delete.setVisible(false);
	}

	@Override
	public void cameFromPrevScene() {
		// sceneInit is set only at the end of the constructor, so nothing is cleared before
		// renderGroup and zone exist; clearing both together keeps zone matching the now empty
		// field.
		if(sceneInit){
			renderGroup.getChildren().clear();
			for(int x = 0; x < zoneXLength; x++){
				for(int y = 0; y < zoneYLength; y++){
					zone[y][x] = 0;
				}
			}
		}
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
		super.show();
		if(mActionResolver!=null){
			// The callback is empty, so a rating has no effect on this screen.
			mActionResolver.showRateForPlays(new ActionResolver.IOnRate() {
				@Override
				public void onRate() {
				}
			});
		}
	}

	@Override
	public void hide() {
		super.hide();
		// Runs only after the right button set the flag, and resets it, so leaving for the main
		// menu captures nothing.
		if(renderToFBO){
			FrameBuffer fbo = DecoratorScreen.getFBO();
			fbo.begin();
			spriteBatch.begin();
			renderGroup.draw(spriteBatch, 1);
			spriteBatch.end();
			// Pixels are read before fbo.end(), while the buffer is still bound, because
			// ScreenUtils.getFrameBufferPixmap reads the current frame buffer. The read starts at
			// the group's stage position because its children are drawn offset by it. Its height
			// runs to the top of the virtual screen, not just the group's height, so the parts of
			// tall blocks above the field, which canPlaceBlock allows, are captured too.
			Pixmap pixmap = ScreenUtils.getFrameBufferPixmap((int) renderGroup.getX(),
					(int) renderGroup.getY(), (int) renderGroup.getWidth(),
					CyteRaGame.VIRTUAL_GAME_HEIGHT - (int) renderGroup.getY());
			DecoratorScreen.initPixmap(pixmap, (int) renderGroup.getWidth(), (int) renderGroup.getHeight());
			fbo.end();
			renderToFBO = false;
		}
	}

	@Override
	protected void onAdsLoad(int adsHeight) {
		slotHandler.updatePositions(adsHeight);
	}

	private void initSlotHandler(){
		// Fills four palette slots with Block templates whose setXYSize values are their sizes in
		// zone cells, so a 2×2 block fills one 60-pixel drawn cell. Some variants get
		// CastleBlockType.FREE; the rest keep Block's default type.
		slotHandler = new SlotHandler(rootGroup){
			@Override
			public void initFirstSlot(Slot slot){
				List<Block> items = new ArrayList<>();
				for(int a = 0; a < 3; a++){
					Block block = new Block("block" + a, false, true);
					block.setXYSize(2,2);
					block.setBlockType(CastleBlockType.FREE);
					block.folderName = screenName;
					block.setClickable(true);
					block.addClickListener(itemBuilderSelectListener);
					items.add(block);
				}

				// The first slot holds 18 blocks: three FREE blocks and fifteen untyped ones, all
				// 2×2.
				for(int a = 3; a < 18; a++){
					Block block = new Block("block" + a, false, true);
					block.setXYSize(2,2);
					block.folderName = screenName;
					block.setClickable(true);
					block.addClickListener(itemBuilderSelectListener);
					items.add(block);
				}

				slot.initItems(items);
			}

			@Override
			public void initSecondSlot(Slot slot){
				List<Block> items = new ArrayList<>();
				for(int a = 0; a < 4; a++){
					Block block = new Block("column" + a, false, true);
					block.folderName = screenName;
					block.setXYSize(1,2);
					block.setBlockType(CastleBlockType.FREE);
					block.setClickable(true);
					block.addClickListener(itemBuilderSelectListener);
					items.add(block);
				}

				for(int a = 4; a < 8; a++){
					Block block = new Block("column" + a, false, true);
					block.setXYSize(1,4);
					block.folderName = screenName;
					block.setClickable(true);
					block.addClickListener(itemBuilderSelectListener);
					items.add(block);
				}

				slot.initItems(items);
			}

			@Override
			public void initThirdSlot(Slot slot){
				List<Block> items = new ArrayList<>();
				for(int a = 0; a < 3; a++){
					Block block = new Block("arch" + a, false, true);
					block.setXYSize(4,2);
					block.setBlockType(CastleBlockType.FREE);
					block.folderName = screenName;
					block.setClickable(true);
					block.addClickListener(itemBuilderSelectListener);
					items.add(block);
				}

				slot.initItems(items);
			}

			@Override
			public void initFourthSlot(Slot slot){
				List<Block> items = new ArrayList<>();
				// The fourth slot holds 30 roofs: 2×2 and 4×2 ones are FREE, while the 2×4, 4×4,
				// 2×6 and 4×6 ones are untyped.
				for(int a = 0; a < 8; a++){
					Block block = new Block("roof" + a, false, true);
					block.setXYSize(2,2);
					block.setBlockType(CastleBlockType.FREE);
					block.folderName = screenName;
					block.setClickable(true);
					block.addClickListener(itemBuilderSelectListener);
					items.add(block);
				}

				for(int a = 8; a < 10; a++){
					Block block = new Block("roof" + a, false, true);
					block.setXYSize(4,2);
					block.setBlockType(CastleBlockType.FREE);
					block.folderName = screenName;
					block.setClickable(true);
					block.addClickListener(itemBuilderSelectListener);
					items.add(block);
				}


				for(int a = 10; a < 18; a++){
					Block block = new Block("roof" + a, false, true);
					block.setXYSize(2,4);
					block.folderName = screenName;
					block.setClickable(true);
					block.addClickListener(itemBuilderSelectListener);
					items.add(block);
				}

				for(int a = 18; a < 20; a++){
					Block block = new Block("roof" + a, false, true);
					block.setXYSize(4,4);
					block.folderName = screenName;
					block.setClickable(true);
					block.addClickListener(itemBuilderSelectListener);
					items.add(block);
				}


				for(int a = 20; a < 28; a++){
					Block block = new Block("roof" + a, false, true);
					block.setXYSize(2,6);
					block.folderName = screenName;
					block.setClickable(true);
					block.addClickListener(itemBuilderSelectListener);
					items.add(block);
				}

				for(int a = 28; a < 30; a++){
					Block block = new Block("roof" + a, false, true);
					block.setXYSize(4,6);
					block.folderName = screenName;
					block.setClickable(true);
					block.addClickListener(itemBuilderSelectListener);
					items.add(block);
				}

				slot.initItems(items);
			}

			@Override
			public void blockSelected(Block block) {
				// Picking a palette block ends any field selection and hides delete, so at most
				// one selection is active at a time.
				selectedBuildElement = block;
				if(selectedMapElement != null){
					clearScaleAnim(selectedMapElement);
					selectedMapElement = null;
					delete.setVisible(false);
				}
			}
		};
	}

	/**
	 * The tapped palette block becomes the template and stays selected after placement, so each
	 * further tap on the field drops another copy until another block is picked or the screen
	 * resets.
	 */
	private IClickCallback itemBuilderSelectListener = new IClickCallback() {
		@Override
		public void onClick(Actor currentActor) {
			selectedBuildElement = (Block) currentActor;

			if(selectedMapElement != null){
				clearScaleAnim(selectedMapElement);
				selectedMapElement = null;
			}
		}
	};

	private IClickCallback itemMapSelectListener = new IClickCallback() {
		@Override
		public void onClick(Actor currentActor) {
			// clearScaleAnim accepts null, so the first selection needs no check.
			clearScaleAnim( selectedMapElement);
			selectedMapElement = (Block) currentActor;
			// Scene2d scales around the origin, which starts at the bottom-left corner, so
			// centring it makes the pulse grow evenly.
			selectedMapElement.setOriginCenter();
			setScaleAnim(selectedMapElement);
			delete.setVisible(true);
		}
	};

	private ClickListener zoneClickListener = new ClickListener(){
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			if(selectedBuildElement != null){

			    // x and y are in gameField's local pixels, and the block is centred on the touch
			    // before snapping. For example, a 60×60 block touched at (100, 75) gives a corner
			    // at (70, 45), indices round(2.33)=2 and round(1.5)=2, and a position of (60, 60).
			    float leftX = x - selectedBuildElement.getWidth() * 0.5f;
			    float bottomY = y - selectedBuildElement.getHeight() * 0.5f;

				int blockXindex = Math.round(leftX / GRID_SIZE);
				int blockYindex = Math.round(bottomY / GRID_SIZE);

				int blockX = blockXindex * GRID_SIZE;
				int blockY = blockYindex * GRID_SIZE;

				if(canPlaceBlock(blockXindex, blockYindex, selectedBuildElement)){
					AudioPlayer.playSound("elementPick", 0.5f);
					// A copy is placed so the palette template stays unchanged; only copies get
					// the selection and drag listeners.
					Block blockInPlace = selectedBuildElement.getCopy();
					blockInPlace.addClickListener(itemMapSelectListener);
					blockInPlace.addListener(dragListener);
					blockInPlace.setPosition(blockX, blockY);
					renderGroup.addActor(blockInPlace);
					initBlockZone(blockXindex, blockYindex, blockInPlace);
				}
			}
			// Any touch on the field, whether or not a block was placed, ends the field selection.
			clearScaleAnim(selectedMapElement);
			selectedMapElement = null;
			delete.setVisible(false);
			// Returning true claims the touch, so this listener also receives touchUp for that
			// pointer.
			return true;
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			super.touchUp(event, x, y, pointer, button);
		}
	};

	private DragListener dragListener = new DragListener() {
		// Drag state for one block at a time: startX and startY keep the pre-drag position for a
		// revert, and prevX and prevY track the moving position.
		private Block target;
		private float startX;
		private float startY;
		private float prevX;
		private float prevY;
		private int blockStartX;
		private int blockStartY;

		public void dragStart (InputEvent event, float x, float y, int pointer) {
			target = (Block) event.getTarget();
			// Moving the block to the end of renderGroup's children makes the dragged block draw
			// above the others.
			target.toFront();
			// Freeing the cells first stops the block from colliding with its own footprint when
			// dropped nearby.
			removeBlockZone(target);
			prevX = target.getX();
			prevY = target.getY();
			startX = prevX;
			startY = prevY;

			// The cast applies to prevX before the integer division, and placed blocks sit on
			// multiples of 30, so this gives the exact cell index.
			blockStartX = (int) prevX / GRID_SIZE;
			blockStartY = (int) prevY / GRID_SIZE;

			// Only the pulse stops here; selectedMapElement keeps pointing at the dragged block.
			clearScaleAnim(target);
		}

		public void drag(InputEvent event, float x, float y, int pointer) {
			// x and y are local to the block, so adding the offset from its centre makes the
			// centre follow the finger. For example, a 60-wide block at prevX 90 touched at local
			// x 40 moves to 100.
			prevX += x  - target.getWidth() * 0.5f;
			prevY += y  - target.getHeight() * 0.5f;
			target.setPosition(prevX, prevY);
		}

		public void dragStop(InputEvent event, float x, float y, int pointer) {

			// Snaps to the nearest cell: prevX 100 gives round(3.33)=3, so x is 90, while 105
			// gives round(3.5)=4, so x is 120.
			int blockXindex = Math.round(prevX / GRID_SIZE);
			int blockYindex = Math.round(prevY / GRID_SIZE);

			int blockX = blockXindex * GRID_SIZE;
			int blockY = blockYindex * GRID_SIZE;

			if(canPlaceBlock(blockXindex, blockYindex, target)){
				AudioPlayer.playSound("elementPick", 0.5f);
				target.setPosition(blockX, blockY);
				initBlockZone(blockXindex, blockYindex, target);
			}else{
				// On an invalid drop the block returns to where it started and re-marks the cells
				// dragStart freed.
				target.setPosition(startX, startY);
				initBlockZone(blockStartX, blockStartY, target);
			}
		}
	};
	
	/**
	 * A placement must start inside the zone and leave room for the block's width, but only the
	 * starting row is bounded, so a tall block may rise above the top. Only cells inside the zone
	 * are checked: a 2×6 roof at startY 10 tests rows 10 and 11 and skips rows 12 to 15.
	 */
	private boolean canPlaceBlock(int startX, int startY, Block block){
		if(startX < 0 || startX > zoneXLength - block.getXSize() || startY < 0 || startY >= zoneYLength){
			return false;
		}
		
		for(int y = startY; y < block.getYSize() + startY; y++){
			for(int x = startX; x < block.getXSize() + startX; x++){
				if(y < zoneYLength && x < zoneXLength){
					if(zone[y][x] == ZONE_VALUE_TRUE){
						return false;
					}
				}
			}
		}
		
		return true;
	}

	private void removeBlockZone(Block block){
		// The footprint comes from the block's position divided by the cell size. Placement never
		// overlaps inside the zone, so every cleared cell belonged to this block alone.
		int blockXindex = (int) block.getPositionX() / GRID_SIZE;
		int blockYindex = (int) block.getPositionY() / GRID_SIZE;


		for(int y = blockYindex; y < block.getYSize() + blockYindex; y++){
			for(int x = blockXindex; x < block.getXSize() + blockXindex; x++){
				if(y < zoneYLength && x < zoneXLength){
					zone[y][x] = 0;
				}
			}
		}
	}

	/**
	 * Marks the footprint without checking it, so callers run canPlaceBlock first or reuse cells
	 * they freed themselves; cells outside the zone are skipped.
	 */
	private void initBlockZone(int startX, int startY, Block block){
		for(int y = startY; y < block.getYSize() + startY; y++){
			for(int x = startX; x < block.getXSize() + startX; x++){
				if(y < zoneYLength && x < zoneXLength){
					zone[y][x] = ZONE_VALUE_TRUE;
				}
			}
		}
	}

	private void setScaleAnim(Block target){
		// Pulses forever between scale 1.05 and 0.95, taking 0.5 seconds each way, so one full
		// cycle lasts one second.
		if(target != null){
			target.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 0.5f, Interpolation.sine),
					Actions.scaleTo(0.95f, 0.95f, 0.5f, Interpolation.sine))));
		}
	}

	private void clearScaleAnim(Block target){
		if(target != null){
			// clearActions removes every action on the block, not just the pulse, and the scale
			// returns to 1.
			target.clearActions();
			target.setScale(1,1);
		}
	}

	// Size in pixels of one placement cell of the zone
	private static final int GRID_SIZE = 30;
	// Marks an occupied zone cell
	private static final byte ZONE_VALUE_TRUE = 1;

	/**
	 * The field's bottom-left corner in stage pixels; as static fields, each construction
	 * overwrites the values.
	 */
	public static int GRID_X;
	public static int GRID_Y;

	private SlotHandler slotHandler;
	private PopupView popupView;

	private Group clouds;
	private Group renderGroup;

	/**
	 * Palette template copied on each field tap; null means field taps place nothing.
	 */
	private Block selectedBuildElement;
	/**
	 * Placed block currently pulsing; delete is shown while it is set.
	 */
	private Block selectedMapElement;

	private GameButton delete;

	/**
	 * Set by the right button and consumed by the next hide().
	 */
	private boolean renderToFBO;

	private boolean sceneInit;

	/**
	 * Zone size in cells: 20 columns by 12 rows, where row 0 is the bottom because scene2d y grows
	 * upward.
	 */
	private int zoneXLength = 20;
	private int zoneYLength = 12;
	
	// Occupancy of placement cells, indexed [y][x]
	private byte zone[][];
}
