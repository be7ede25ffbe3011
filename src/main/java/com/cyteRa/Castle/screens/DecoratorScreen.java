/*
 * Lets the player decorate a build: blocks picked from four palette slots are placed on a grid
 * over an image of the earlier build, moved by dragging and deleted, and the result is handed to
 * the final screen. A tap on empty grid copies the selected palette block into renderGroup at the
 * snapped cell. A tap on a placed block selects it with a pulsing scale, and a drag re-snaps the
 * block or returns it to where it started. A static pixmap set through initPixmap becomes a
 * texture on each reset or resume and is shown in constructorGroup beneath the placed blocks. When
 * the right button sets renderToFBO, hide draws both groups into FinalScreen's frame buffer and
 * passes the pixels it reads back to FinalScreen.initPixmap.
 */
package com.cyteRa.Castle.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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

public class DecoratorScreen extends AbstractScreen {

    /**
     * Static, so it outlives a screen instance; getFBO replaces it with a new cleared buffer on
     * every call, and updateAfterResume releases it.
     */
    private static FrameBuffer fbo;
    /**
     * Pixels of the image shown under the placed blocks, owned here once passed to initPixmap,
     * which disposes the one held before.
     */
    private static Pixmap imgPixmap;
    /**
     * Built from imgPixmap by initRegion; its texture is disposed and rebuilt on each reset or
     * resume.
     */
    private static TextureRegion imgRegion;

    private SlotHandler slotHandler;
    /**
     * Zone size in block units, as canPlaceBlock checks it; the visible grid has half as many
     * cells per side.
     */
    private int zoneXLength;
    private int zoneYLength;

    /**
     * Palette block that taps on the grid copy; it stays selected after placing, so repeated taps
     * place more copies.
     */
    private Block selectedBuildElement;
    /**
     * Placed block that is pulsing and that the delete button acts on; whenever it is set to null,
     * delete is hidden too.
     */
    private Block selectedMapElement;

    /**
     * Holds at most one actor showing imgRegion; it is added before renderGroup, so it draws
     * beneath the placed blocks.
     */
    private Group constructorGroup;
    /**
     * Parent of every placed block; its origin matches the grid's, so block positions are pixels
     * relative to the grid.
     */
    private Group renderGroup;

    /**
     * Set by cameFromPrevScene and cleared again in resetVariables.
     */
    private boolean cameFromPrev;
    /**
     * Set only by the right button, so hide captures the picture only when leaving toward the
     * final screen.
     */
    private boolean renderToFBO;
    private boolean sceneInit;
    /**
     * Set from outside; the next resetVariables wipes palette state, selections and placed blocks,
     * then clears the flag.
     */
    public static boolean needToClear;

    private Group clouds;

    private GameButton delete;

    private PopupView popupView;

    public DecoratorScreen(Game game, String name, ActionResolver actionResolver)
    {
        super(game, name, actionResolver);
        // Disposes any frame buffer, region and pixmap left by an earlier instance before this one
        // builds its scene.
        clearStatic();

        zoneXLength = 20;
        zoneYLength = 12;

        // Each grid cell spans two zone units per side: 20 by 12 units gives a 10 by 6 grid.
        int gridLength = (int)(zoneXLength * 0.5f);
        int gridHeight = (int)(zoneYLength * 0.5f);

        //BG
        GameObject background = new GameObject("background", false, false);
        background.setPositionXY(0, 0);
        background.folderName = "main";
        rootGroup.addActor(background);

        //CLOUDS
        clouds = new Group();
        Clouds.initClouds(clouds);
        rootGroup.addActor(clouds);

        //BOTTOM
        GameObject bottom = new GameObject("bottom", false, true);
        bottom.setPositionXY(0, 0);
        bottom.folderName = "main";
        rootGroup.addActor(bottom);

        //SLOTS
        initSlotHandler();

        //GRID
        int gridSize = 60;
        Group gridZone = new Group();
        // With 60 px cells this is a 600 by 360 px area.
        gridZone.setSize(gridLength * gridSize, gridHeight * gridSize);
        gridZone.setPosition(ConstructorScreen.GRID_X, ConstructorScreen.GRID_Y);
        gridZone.addListener(zoneClickListener);
        gridZone.setTouchable(Touchable.enabled);

        for(int i = 0;i < gridLength;i++){
            for(int j = 0;j < gridHeight;j++){
                GameObject grid = new GameObject("grid", false, true);
                grid.folderName = "main";
                grid.setPosition(i * gridSize, j*gridSize);
                gridZone.addActor(grid);
            }
        }
        rootGroup.addActor(gridZone);

        constructorGroup = new Group();
        rootGroup.addActor(constructorGroup);

        //CONTAINER
        renderGroup = new Group();
        renderGroup.setPosition(gridZone.getX(), gridZone.getY());
        renderGroup.setSize(gridZone.getWidth(), gridZone.getHeight());
        // childrenOnly lets taps on empty parts of the container fall through to gridZone beneath
        // it, while placed blocks still get their own taps; since blocks are not children of
        // gridZone, tapping one never reaches zoneClickListener.
        renderGroup.setTouchable(Touchable.childrenOnly);
        rootGroup.addActor(renderGroup);

        //LEFT
        GameButton left = new GameButton("main", "buttonLeft");
        left.setPosition(50, 0);
        left.setClickListener(new IClickCallback() {
            @Override
            public void onClick(Actor currentActor) {
                AudioPlayer.playSound("buttonSound01", 0.5f);
                CyteRaGame.mScreenChangeHelper.changeScene(getPrevScreenName(), false);
            }
        });
        rootGroup.addActor(left);

        //DELETE
        delete = new GameButton("main", "buttonDelete");
        delete.setPosition(320, 0);
        delete.setClickListener(new IClickCallback() {
            @Override
            public void onClick(Actor currentActor) {
                AudioPlayer.playSound("buttonSound01", 0.5f);
                if(selectedMapElement != null){
                    // The actor is also removed from the stage; nulling the reference and hiding
                    // delete keep the button tied to a live selection.
                    removeBlockZone(selectedMapElement);
                    selectedMapElement.remove();
                    selectedMapElement = null;
                    delete.setVisible(false);
                }
            }
        });
        rootGroup.addActor(delete);

        //RIGHT
        GameButton buttonRight = new GameButton("main", "buttonRight");
        buttonRight.setPosition(610, 0);
        buttonRight.setClickListener(new IClickCallback() {
            @Override
            public void onClick(Actor currentActor) {
                AudioPlayer.playSound("buttonSound01", 0.5f);
                if(selectedMapElement != null){
                    // Stops the pulse and restores scale 1 so the block is captured at its placed
                    // size.
                    clearScaleAnim(selectedMapElement);
                    selectedMapElement = null;
                    delete.setVisible(false);
                }
                // Must be set before this screen is hidden for hide to capture the image.
                renderToFBO = true;
                CyteRaGame.mScreenChangeHelper.changeScene("final", true);
            }
        });
        rootGroup.addActor(buttonRight);

        // The overrides supply the popup's images from the "main" folder.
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
        // rootGroup is attached to the shared stage once, here in the constructor.
        CyteRaGame.gameStage.addActor(rootGroup);
        sceneInit = true;
    }

    @Override
    public int getScreenNumb() {
        return 3;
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
     * Resets the popup and hides delete every time; a pending needToClear wipes palette state,
     * both selections and every placed block; finally the background image is rebuilt from
     * imgPixmap.
     */
    @Override
    protected void resetVariables() {
        popupView.resetState();
        delete.setVisible(false);
        if(needToClear){
            slotHandler.reset();
            selectedBuildElement = null;
            selectedMapElement = null;
            needToClear = false;
            // renderGroup is cleared only once the constructor has finished building the scene.
            if(sceneInit) renderGroup.getChildren().clear();
        }
        if(cameFromPrev){
            initRegion();
            cameFromPrev = false;
        }
        updateAfterResume();
    }

    @Override
    protected String getPrevScreenName() {
        return "constructor";
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        updateAfterResume();
    }

    /**
     * When renderToFBO is set, composes the background image and the placed blocks into
     * FinalScreen's frame buffer and hands the pixels to FinalScreen; the flag is then cleared so
     * later hides capture nothing.
     */
    @Override
    public void hide() {
        super.hide();
        if(renderToFBO){
            FrameBuffer fbo = FinalScreen.getFBO();
            fbo.begin();
            spriteBatch.begin();
            // constructorGroup is drawn first so the placed blocks land on top of the background
            // image.
            constructorGroup.draw(spriteBatch, 1f);
            renderGroup.draw(spriteBatch, 1f);
            spriteBatch.end();
            // Read before fbo.end while the frame buffer is still bound, so the pixels come from
            // it rather than from the screen; the rectangle starts at the container's lower-left
            // corner and rises to the top of the virtual screen, so its height is
            // VIRTUAL_GAME_HEIGHT minus the container's y; the container's own width and height
            // are passed separately.
            FinalScreen.initPixmap(ScreenUtils.getFrameBufferPixmap(
                    (int)renderGroup.getX(),
                    (int)renderGroup.getY(),
                    (int)renderGroup.getWidth(),
                    CyteRaGame.VIRTUAL_GAME_HEIGHT - (int)renderGroup.getY()),
                    (int)renderGroup.getWidth(),
                    (int)renderGroup.getHeight());
            fbo.end();
            renderToFBO = false;
        }
    }

    @Override
    public void dispose() {

    }

    @Override
    public void cameFromPrevScene() {
        cameFromPrev = true;
    }

    @Override
    protected void onAdsLoad(int adsHeight) {
        // Lets the palette slots move to make room for an ad of the given height.
        slotHandler.updatePositions(adsHeight);
    }

    /**
     * Frees the static frame buffer and rebuilds imgRegion from imgPixmap; when a region results,
     * constructorGroup's content is replaced by one actor at the grid origin, sized to the region
     * so its pixels map one to one.
     */
    private void updateAfterResume(){
        clearFBO();
        initRegion();
        if(imgRegion != null){
            constructorGroup.getChildren().clear();
            GameObject go = new GameObject();
            go.setPosition(ConstructorScreen.GRID_X, ConstructorScreen.GRID_Y);
            go.setSize(imgRegion.getRegionWidth(), imgRegion.getRegionHeight());
            go.skinRegion = imgRegion;
            constructorGroup.addActor(go);
        }
    }

    private void initSlotHandler(){
        // Each slot callback sizes its palette blocks, makes them clickable with
        // itemBuilderSelectListener and hands the list to its slot.
        slotHandler = new SlotHandler(rootGroup) {

            @Override
            public void initFirstSlot(Slot slot) {
                List<Block> blocks = new ArrayList<>();

                Block door0 = new Block("door0", false, true);
                door0.setXYSize(2,2);
                door0.setBlockType(CastleBlockType.FREE);
                door0.folderName = screenName;
                door0.setClickable(true);
                door0.addClickListener(itemBuilderSelectListener);
                blocks.add(door0);

                Block door1 = new Block("door1", false, true);
                door1.setXYSize(4,2);
                door1.setBlockType(CastleBlockType.FREE);
                door1.folderName = screenName;
                door1.setClickable(true);
                door1.addClickListener(itemBuilderSelectListener);
                blocks.add(door1);

                Block door2 = new Block("door2", false, true);
                door2.setXYSize(2,3);
                door2.folderName = screenName;
                door2.setClickable(true);
                door2.addClickListener(itemBuilderSelectListener);
                blocks.add(door2);

                Block door3 = new Block("door3", false, true);
                door3.setXYSize(4,3);
                door3.folderName = screenName;
                door3.setClickable(true);
                door3.addClickListener(itemBuilderSelectListener);
                blocks.add(door3);

                slot.initItems(blocks);
            }

            @Override
            public void initSecondSlot(Slot slot) {
                List<Block> blocks = new ArrayList<>();

                for(int i = 0;i < 3;i++){
                    Block block = new Block("window"+i, false, true);
                    block.setXYSize(2,2);
                    block.setBlockType(CastleBlockType.FREE);
                    block.folderName = screenName;
                    block.setClickable(true);
                    block.addClickListener(itemBuilderSelectListener);
                    blocks.add(block);
                }

                // Names come from the loop index, so the three loops give window0 through window6
                // before window7 is added by hand.
                for(int i = 3;i < 5;i++){
                    Block block = new Block("window"+i, false, true);
                    block.setXYSize(2,2);
                    block.folderName = screenName;
                    block.setClickable(true);
                    block.addClickListener(itemBuilderSelectListener);
                    blocks.add(block);
                }

                for(int i = 5;i < 7;i++){
                    Block block = new Block("window"+i, false, true);
                    block.setXYSize(2,1);
                    block.folderName = screenName;
                    block.setClickable(true);
                    block.addClickListener(itemBuilderSelectListener);
                    blocks.add(block);
                }

                Block block = new Block("window7", false, true);
                block.setXYSize(2,2);
                block.folderName = screenName;
                block.setClickable(true);
                block.addClickListener(itemBuilderSelectListener);
                blocks.add(block);

                slot.initItems(blocks);
            }

            @Override
            public void initThirdSlot(Slot slot) {
                List<Block> blocks = new ArrayList<>();

                Block grass0 = new Block("grass0", false, true);
                grass0.setXYSize(1,2);
                grass0.setBlockType(CastleBlockType.FREE);
                grass0.folderName = screenName;
                grass0.setClickable(true);
                grass0.addClickListener(itemBuilderSelectListener);
                blocks.add(grass0);

                Block grass1 = new Block("grass1", false, true);
                grass1.setXYSize(2,3);
                grass1.setBlockType(CastleBlockType.FREE);
                grass1.folderName = screenName;
                grass1.setClickable(true);
                grass1.addClickListener(itemBuilderSelectListener);
                blocks.add(grass1);

                Block grass2 = new Block("grass2", false, true);
                grass2.setXYSize(2,3);
                grass2.setBlockType(CastleBlockType.FREE);
                grass2.folderName = screenName;
                grass2.setClickable(true);
                grass2.addClickListener(itemBuilderSelectListener);
                blocks.add(grass2);

                Block grass3 = new Block("grass3", false, true);
                grass3.setXYSize(2,4);
                grass3.folderName = screenName;
                grass3.setClickable(true);
                grass3.addClickListener(itemBuilderSelectListener);
                blocks.add(grass3);

                Block grass4 = new Block("grass4", false, true);
                grass4.setXYSize(2,2);
                grass4.folderName = screenName;
                grass4.setClickable(true);
                grass4.addClickListener(itemBuilderSelectListener);
                blocks.add(grass4);

                Block grass5 = new Block("grass5", false, true);
                grass5.setXYSize(2,1);
                grass5.folderName = screenName;
                grass5.setClickable(true);
                grass5.addClickListener(itemBuilderSelectListener);
                blocks.add(grass5);

                slot.initItems(blocks);
            }

            @Override
            public void initFourthSlot(Slot slot) {
                List<Block> blocks = new ArrayList<>();

                Block decor3 = new Block("decor3", false, true);
                decor3.setXYSize(4,2);
                decor3.setBlockType(CastleBlockType.FREE);
                decor3.folderName = screenName;
                decor3.setClickable(true);
                decor3.addClickListener(itemBuilderSelectListener);
                blocks.add(decor3);

                Block decor0 = new Block("decor0", false, true);
                decor0.setXYSize(2,2);
                decor0.setBlockType(CastleBlockType.FREE);
                decor0.folderName = screenName;
                decor0.setClickable(true);
                decor0.addClickListener(itemBuilderSelectListener);
                blocks.add(decor0);

                Block decor1 = new Block("decor1", false, true);
                decor1.setXYSize(1,2);
                decor1.setBlockType(CastleBlockType.FREE);
                decor1.folderName = screenName;
                decor1.setClickable(true);
                decor1.addClickListener(itemBuilderSelectListener);
                blocks.add(decor1);

                Block decor2 = new Block("decor2", false, true);
                decor2.setXYSize(1,2);
                decor2.folderName = screenName;
                decor2.setClickable(true);
                decor2.addClickListener(itemBuilderSelectListener);
                blocks.add(decor2);

                Block decor4 = new Block("decor4", false, true);
                decor4.setXYSize(2,2);
                decor4.folderName = screenName;
                decor4.setClickable(true);
                decor4.addClickListener(itemBuilderSelectListener);
                blocks.add(decor4);

                Block decor5 = new Block("decor5", false, true);
                decor5.setXYSize(2,1);
                decor5.folderName = screenName;
                decor5.setClickable(true);
                decor5.addClickListener(itemBuilderSelectListener);
                blocks.add(decor5);

                // Adds decor6 through decor9, all sized 2 by 3.
                for(int i = 6;i < 10;i++){
                    Block block = new Block("decor"+i, false, true);
                    block.setXYSize(2,3);
                    block.folderName = screenName;
                    block.setClickable(true);
                    block.addClickListener(itemBuilderSelectListener);
                    blocks.add(block);
                }

                slot.initItems(blocks);
            }

            // Same effect as itemBuilderSelectListener: the block becomes the template and any
            // placed-block selection is dropped.
            @Override
            public void blockSelected(Block block) {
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
     * Attached to every palette block; choosing a template cancels the placed-block selection, so
     * only one kind of selection is active at a time.
     */
    private IClickCallback itemBuilderSelectListener = new IClickCallback() {
        @Override
        public void onClick(Actor currentActor) {
            selectedBuildElement = ((Block)currentActor);
            if(selectedMapElement != null){
                clearScaleAnim(selectedMapElement);
                selectedMapElement = null;
                delete.setVisible(false);
            }
        }
    };

    /**
     * Attached to each placed block when it is created in zoneClickListener.
     */
    private IClickCallback itemMapSelectListener = new IClickCallback() {
        @Override
        public void onClick(Actor currentActor) {
            // clearScaleAnim ignores null, so this works with no prior selection; tapping the same
            // block again restarts its pulse.
            clearScaleAnim(selectedMapElement);
            selectedMapElement = ((Block)currentActor);
            // Centres the scale origin so the pulse grows and shrinks around the block's middle
            // instead of its lower-left corner.
            selectedMapElement.setOriginCenter();
            setScaleAnim(selectedMapElement);
            delete.setVisible(true);
        }
    };

    /**
     * Places a copy of the selected palette block where the grid is tapped, and any tap on the
     * grid drops the placed-block selection.
     */
    private ClickListener zoneClickListener = new ClickListener(){
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if(selectedBuildElement != null){
                // Centres the block on the touch: its lower-left corner is the touch point minus
                // half its size.
                float leftX = x - selectedBuildElement.getWidth() * 0.5f;
                float bottomY = y - selectedBuildElement.getHeight() * 0.5f;
                // Rounds to the nearest cell, e.g. a left edge 1.6 block widths from the grid's
                // edge gives index 2, and 1.4 gives index 1.
                int blockXindex = Math.round(leftX/Block.BLOCK_SIZE_X);
                int blockYindex = Math.round(bottomY/Block.BLOCK_SIZE_Y);
                int blockX = blockXindex * Block.BLOCK_SIZE_X;
                int blockY = blockYindex * Block.BLOCK_SIZE_Y;
                if(canPlaceBlock(blockXindex, blockYindex, selectedBuildElement)){
                    AudioPlayer.playSound("elementPick", 0.5f);
                    Block go = selectedBuildElement.getCopy();
                    // Placed blocks get the selection and drag listeners here.
                    go.addClickListener(itemMapSelectListener);
                    go.addListener(dragListener);
                    go.setPosition(blockX, blockY);
                    renderGroup.addActor(go);
                    initBlockZone(blockXindex, blockYindex, go);
                }
            }
            // Runs whether or not a block was placed, so every tap on empty grid clears the
            // selection.
            clearScaleAnim(selectedMapElement);
            selectedMapElement = null;
            delete.setVisible(false);
            // Returning true claims the touch, so this listener also receives the matching
            // touchUp.
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);

        }
    };

    /**
     * One instance is shared by every placed block; its fields hold the drag in progress and are
     * reset at each dragStart.
     */
    private DragListener dragListener = new DragListener() {

        private float startX, startY;
        private float prevX, prevY;
        private int blockStartX, blockStartY;
        private Block target;

        @Override
        public void dragStart(InputEvent event, float x, float y, int pointer) {
            target = ((Block)event.getTarget());
            // Moving the actor to the end of the child list makes the dragged block draw above the
            // others.
            target.toFront();
            removeBlockZone(target);
            prevX = target.getX();
            prevY = target.getY();
            startX = prevX;
            startY = prevY;
            // Placed blocks sit on exact cell multiples, so truncating division recovers the cell
            // to restore if the drop is rejected.
            blockStartX = (int)prevX / Block.BLOCK_SIZE_X;
            blockStartY = (int)prevY / Block.BLOCK_SIZE_Y;
            // Restores scale 1 so the local touch coordinates the drag receives are not skewed by
            // the pulse.
            clearScaleAnim(target);
        }

        @Override
        public void drag(InputEvent event, float x, float y, int pointer) {
            // x and y are local to the block, so x minus half its width is the touch's offset from
            // the block's centre; adding it each event keeps the centre under the finger, e.g. a
            // 60 px wide block touched at local x 40 moves 10 px right.
            prevX+=(x - target.getWidth() * 0.5f);
            prevY+=(y - target.getHeight() * 0.5f);
            target.setPosition(prevX, prevY);
        }

        @Override
        public void dragStop(InputEvent event, float x, float y, int pointer) {
            // Snaps to the nearest cell, e.g. a left edge 2.4 block widths in gives index 2 and
            // 2.6 gives index 3.
            int blockXindex = Math.round(prevX/Block.BLOCK_SIZE_X);
            int blockYindex = Math.round(prevY/Block.BLOCK_SIZE_Y);
            int blockX = blockXindex * Block.BLOCK_SIZE_X;
            int blockY = blockYindex * Block.BLOCK_SIZE_Y;
            if(canPlaceBlock(blockXindex, blockYindex, target)){
                AudioPlayer.playSound("elementPick", 0.5f);
                target.setPosition(blockX, blockY);
                initBlockZone(blockXindex, blockYindex, target);
            }else {
                // A rejected drop returns the block to the position and cell recorded at
                // dragStart.
                target.setPosition(startX, startY);
                initBlockZone(blockStartX, blockStartY, target);
            }
        }
    };

    /**
     * Accepts a start column from 0 to zoneXLength minus the block's x size, so a block 4 wide
     * fits at columns 0 through 16; rows 0 through 11 are accepted whatever the block's height.
     */
    private boolean canPlaceBlock(int startX, int startY, Block block){
        if(startX < 0 || startX > (zoneXLength - block.getXSize())) return false;
        if(startY < 0 || startY >= zoneYLength) return false;
        return true;
    }

    private void removeBlockZone(Block block){
    }

    private void initBlockZone(int startX, int startY, Block block){
    }

    /**
     * Pulses between 105% and 95% of full size, half a second each way with a sine ease, until
     * clearScaleAnim removes it; null is ignored.
     */
    private void setScaleAnim(Block target){
        if(target != null){
            target.addAction(Actions.forever(
                    Actions.sequence(
                            Actions.scaleTo(1.05f, 1.05f, 0.5f, Interpolation.sine),
                            Actions.scaleTo(0.95f, 0.95f, 0.5f, Interpolation.sine)
                    )));
        }
    }

    /**
     * Removes every action on the block, not only the pulse, and restores scale 1; null is
     * ignored, so callers can pass an empty selection.
     */
    private void clearScaleAnim(Block target){
        if(target != null){
            target.clearActions();
            target.setScale(1, 1);
        }
    }

    /**
     * initFBO disposes any existing buffer first, so each call returns a newly created buffer
     * cleared to transparent black, and any buffer handed out earlier has been disposed.
     */
    public static FrameBuffer getFBO() {
        initFBO();
        return fbo;
    }


    private static void initFBO(){
        clearFBO();
        if(fbo == null) fbo = new FrameBuffer(
                Pixmap.Format.RGBA8888,
                CyteRaGame.VIRTUAL_GAME_WIDTH,
                CyteRaGame.VIRTUAL_GAME_HEIGHT,
                false);
        fbo.begin();
        // The clear happens between begin and end so it hits the frame buffer, not the screen.
        Gdx.graphics.getGL20().glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        fbo.end();
    }

    /**
     * Exceptions from dispose are ignored and the field is nulled either way, so the next getFBO
     * creates a new buffer.
     */
    private static void clearFBO(){
        if(fbo != null){
            try {
                fbo.dispose();
            } catch (Exception ex) {/*DO NOTHING*/}
            fbo = null;
        }
    }

    /**
     * Disposes the old texture, then wraps imgPixmap in a new texture with linear filtering; with
     * no pixmap imgRegion stays null.
     */
    private void initRegion(){
        clearRegion();
        if(imgPixmap != null) {
            imgRegion = new TextureRegion(new Texture(imgPixmap));
            imgRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // Flips the region vertically, reversing the pixmap's row order when drawn.
            imgRegion.flip(false, true);
        }
    }

    private static void clearRegion(){
        if(imgRegion != null){
            try {
                imgRegion.getTexture().dispose();
            } catch (Exception ex) {/*DO NOTHING*/}
            imgRegion = null;
        }
    }

    /**
     * Takes over the given pixmap and disposes the one held before it; it is later disposed here,
     * so callers must not dispose it themselves; with null, a new RGBA8888 pixmap of width by
     * height is created instead.
     */
    public static void initPixmap(Pixmap newDecPixmap, int width, int height) {
        clearPixmap();
        if(newDecPixmap != null){
            imgPixmap = newDecPixmap;
        }else {
            imgPixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        }
    }

    private static void clearPixmap(){
        if(imgPixmap != null){
            try {
                imgPixmap.dispose();
            } catch (Exception ex) {/*DO NOTHING*/}
            imgPixmap = null;
        }
    }

    /**
     * Releases the frame buffer, the region's texture and the pixmap, leaving all three fields
     * null.
     */
    public static void clearStatic(){
        clearFBO();
        clearRegion();
        clearPixmap();
    }
}
