/*
 * Full-screen paged popup that lays out selectable elements in a grid of rows by cols per page and
 * reports the chosen one to the owning screen. The constructor builds the actor tree: this actor,
 * which hides on a tap, holds a dim background and a back window; the back window holds the two
 * arrows and a pages container, whose page groups hold the elements. addElement appends elements
 * to the last page and opens a new page when it is full. resetState must run after the back window
 * has its size, and show and hide then animate it in and out. Arrows and horizontal swipes move
 * between pages with wrap-around, and updatePageContent lays out and animates only the current
 * page and its two neighbours.
 */
package com.cyteRa.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.BlockObjectType;
import com.cyteRa.callbacks.PopUpElemSelectedCallback;
import com.cyteRa.helpers.AudioPlayer;
import com.cyteRa.screens.AbstractScreen;

public class PopUpWindowSimple extends GameObject {
	
	private boolean useAutoScale = true;
    private boolean isOnScreen = false;
    private int currPage = 0;

    /**
     * Grid shape and spacing in virtual units; MAX_ELEM_ON_PAGE is rows times cols and decides
     * when addElement opens a new page.
     */
    private int MAX_ELEM_ROWS = 0;
    private int MAX_ELEM_COLS = 0;
    private int MAX_ELEM_ON_PAGE = 0;
    private int BORDER_SIZE = 0;
    private int ELEMENTS_OFFSET = 0;
    /**
     * Set by the first swipe of a touch so one drag flips at most one page, and checked on element
     * release so ending a swipe on an element does not select it.
     */
    private boolean isSwiped = false;


    private PopUpElemSelectedCallback callback;
    private AbstractScreen screen;
    private String elementsFolder;

    private GameObject popUpBackground;
    private GameObject popUpBack;
    private GameObject pages;
	private GameObject arrow_left;
	private GameObject arrow_right;

    public PopUpWindowSimple(String background, String leftArrow, String rightArrow, String elementsFolder, AbstractScreen screen,
                                int rows, int cols, int border, int elementsOffset, boolean useAutoScale, boolean addToRoot) {
        super(screen.getScreenName() + "-popup", false, true);

        this.useAutoScale = useAutoScale;
        // The screen must implement PopUpElemSelectedCallback, or this cast throws
        // ClassCastException.
        this.callback = (PopUpElemSelectedCallback) screen;
        this.screen = screen;
        if (addToRoot) screen.getRootGroup().addActor(this);

        this.ELEMENTS_OFFSET = elementsOffset;
        this.MAX_ELEM_ROWS = rows;
        this.MAX_ELEM_COLS = cols;
        this.BORDER_SIZE = border;
        this.MAX_ELEM_ON_PAGE = MAX_ELEM_ROWS * MAX_ELEM_COLS;
        this.elementsFolder = elementsFolder;
		
        skinName = "";
        setWidth(CyteRaGame.VIRTUAL_GAME_WIDTH);
        setHeight(CyteRaGame.VIRTUAL_GAME_HEIGHT);

        // Covers the whole virtual screen, so a tap outside the back window closes the popup; taps
        // inside never get here because the back window's listener cancels the event.
        ClickListener hideClickListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                hide();
                return true;
            }
        };
        addListener(hideClickListener);

		popUpBackground = new GameObject("popUpBackground", false, true);
        popUpBackground.skinName = "background2";
        popUpBackground.setWidth(CyteRaGame.VIRTUAL_GAME_WIDTH);
        popUpBackground.setHeight(CyteRaGame.VIRTUAL_GAME_HEIGHT);
        addActor(popUpBackground);

        ClickListener backClickListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // Each new touch resets the swipe flag. Cancelling stops the event from bubbling
                // up to the hide listener.
                isSwiped = false;
                event.cancel();
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {

                // The per-frame pointer delta is in screen pixels and is converted to virtual
                // units before it is compared with a threshold of 2% of the virtual width, so a
                // virtual width of 1000 needs more than 20 units in a single frame.
                float deltaX = Gdx.input.getDeltaX()*CyteRaGame.VIRTUAL_X_RATIO;

                // A rightward drag goes to the previous page, a leftward drag to the next.
                if (!isSwiped && deltaX > CyteRaGame.VIRTUAL_GAME_WIDTH*0.02f) {
                    AudioPlayer.playSound("buttonSound01", 0.25f);

                    isSwiped = true;
                    currPage--;
                    // Wraps backwards: with 3 pages, page 0 goes to -1 and then to 2.
                    if (currPage < 0) currPage = pages.getChildren().size-1;
                    updatePageContent(currPage, true, false); // left to right
                }
                else if (!isSwiped && deltaX < CyteRaGame.VIRTUAL_GAME_WIDTH*-1*0.02f) {
                    AudioPlayer.playSound("buttonSound01", 0.50f);

                    isSwiped = true;
                    currPage++;
                    if (currPage > pages.getChildren().size-1) currPage = 0;
                    updatePageContent(currPage, true, true); // right to left
                }
            }
        };

        popUpBack = new GameObject(background, false, true);
        popUpBack.setTouchable(Touchable.enabled);
        popUpBack.addListener(backClickListener);
        addActor(popUpBack);

        pages = new GameObject("slots", false, true);
        pages.skinName = "";
        // The container and its pages take no hits themselves, so a drag on empty space between
        // elements reaches the back window's swipe listener.
        pages.setTouchable(Touchable.childrenOnly); // to trigger back click listener
        popUpBack.addActor(pages);

        ClickListener leftClickListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                AudioPlayer.playSound("buttonSound01", 0.25f);
                // Clearing first lets a rapid second tap restart the pulse from scale 1 instead of
                // stacking it on the running one.
                arrow_left.clearActions();
                arrow_left.setScale(1);
                arrow_left.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.15f),
                        Actions.scaleTo(1, 1, 0.15f)
                ));
                // Cancelling keeps the tap from bubbling to the back window and the popup's hide
                // listener.
                event.cancel();
                currPage--;
                if (currPage < 0) currPage = pages.getChildren().size-1;
                updatePageContent(currPage, true, false); // left to right

                return true;
            }
        };

		arrow_left = new GameObject(leftArrow, false, true);
        arrow_left.setTouchable(Touchable.enabled);
        arrow_left.setOrigin(45, 35);
        arrow_left.addListener(leftClickListener);
        popUpBack.addActor(arrow_left);

        ClickListener rightClickListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                AudioPlayer.playSound("buttonSound01", 0.25f);
                arrow_right.clearActions();
                arrow_right.setScale(1);
                arrow_right.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.10f),
                        Actions.scaleTo(1, 1, 0.10f)
                ));
                event.cancel();
                currPage++;
                if (currPage > pages.getChildren().size-1) currPage = 0;
                updatePageContent(currPage, true, true); // right to left

                return true;
            }
        };

		arrow_right = new GameObject(rightArrow, false, true);
        arrow_right.setTouchable(Touchable.enabled);
        arrow_right.setOrigin(45, 35);
        arrow_right.addListener(rightClickListener);
        popUpBack.addActor(arrow_right);
    }

    /**
     * True from show() until hide's scale-out animation has finished.
     */
    public boolean getOnScreen() {
        return isOnScreen;
    }

    /**
     * Lays out the page pageNumb and its two wrapped neighbours. There must be at least one page,
     * since children are fetched by index. Non-animated calls only place the current page;
     * animated calls also slide out whichever neighbour is still visible.
     */
    private void updatePageContent(int pageNumb, boolean isAnimated, boolean rightLeft) {

        // calculate each slot size using back window size
        int slotW = (int)((popUpBack.getWidth() - BORDER_SIZE*2 - ELEMENTS_OFFSET*(MAX_ELEM_COLS-1))/MAX_ELEM_COLS);
        // Vertically too the offset is subtracted per row gap. Example: height 400, border 20,
        // offset 10, 2 rows: (400-40-10)/2 = 175.
        int slotH = (int)((popUpBack.getHeight() - BORDER_SIZE*2 - ELEMENTS_OFFSET*(MAX_ELEM_ROWS-1))/MAX_ELEM_ROWS);

        // update three pages only: currPage-1, currPage, currPage+1
        for (int j = pageNumb-1; j <= pageNumb+1; j++) {

            // Neighbour indices wrap at both ends. With one page, all three passes land on page 0,
            // and with two pages one of them is visited twice.
            int k = j;
            if (k < 0) k = pages.getChildren().size-1;
            if (k > pages.getChildren().size-1) k = 0;

            // final for the hide Runnable below
            final GameObject page = (GameObject)pages.getChildren().get(k);
            // Page-level setup runs inside this loop, once per element, and each pass clears and
            // restarts the same actions. A page with no elements is neither shown nor hidden.
            for (int i = 0; i < page.getChildren().size; i++) {

                // Every page child is assumed to be a BlockedGameObject, as addElement creates
                // them.
                BlockedGameObject element = (BlockedGameObject) page.getChildren().get(i);

                if (k == pageNumb) {

                    page.setVisible(true);

                    float elemScaleX = slotW/element.getWidth();
                    float elemScaleY = slotH/element.getHeight();
                    // The smaller factor keeps the aspect ratio. Slot 180x175 and element 90x60
                    // give scales 2 and 2.92, so 2 is used.
                    float minScale = Math.min(elemScaleX, elemScaleY);
                    // Scaling happens around the centre, so the drawn box shifts by
                    // (1-scale)*size/2. scaleShiftX/Y undo that shift and centerOffsetX/Y centre the
                    // scaled box in its slot. Example: width 90, slot 180, scale 2: centerOffsetX = 0,
                    // scaleShiftX = -45, so x moves right by 45.
                    element.setOrigin(element.getWidth()/2, element.getHeight()/2);
                    if (useAutoScale) {
                        element.setScale(minScale);
                    } else {
                        // With autoscale off, the element keeps the manual scale set in
                        // addElement, and that scale is used for centring.
                        minScale = element.getScaleX();
                    }

                    // Row-major slot index: with 3 cols, i = 4 gives row 1, column 1.
                    int slotY = i/MAX_ELEM_COLS;
                    int slotX = i-MAX_ELEM_COLS*slotY;

                    float centerOffsetX = (slotW - element.getWidth()*minScale)/2;
                    float centerOffsetY = (slotH - element.getHeight()*minScale)/2;
                    float scaleShiftX = (1-minScale)*element.getWidth()/2;
                    float scaleShiftY = (1-minScale)*element.getHeight()/2;

                    // Rows are counted from the top, but scene2d y grows upward, so row r sits
                    // (rows-1-r) slots above the border. With 2 rows, row 0 is placed one slot
                    // plus one offset higher than row 1.
                    element.setPosition(
                            ELEMENTS_OFFSET*slotX + BORDER_SIZE + slotX*slotW + centerOffsetX - scaleShiftX,
                            ELEMENTS_OFFSET*(MAX_ELEM_ROWS-1-slotY) + BORDER_SIZE + (MAX_ELEM_ROWS-1-slotY)*slotH + centerOffsetY - scaleShiftY
                            );

                    element.clearActions();
                    // Even and odd rows sway between -2 and 2 degrees in opposite phase, taking
                    // one second each way.
                    if (slotY%2 == 0) {
                        element.setRotation(-2);
                        element.addAction(
                                Actions.forever(Actions.sequence(
                                        Actions.rotateTo(2, 1.0f, Interpolation.sine),
                                        Actions.rotateTo(-2, 1.0f, Interpolation.sine))
                                ));
                    }
                    else {
                        element.setRotation(2);
                        element.addAction(
                                Actions.forever(Actions.sequence(
                                        Actions.rotateTo(-2, 1.0f, Interpolation.sine),
                                        Actions.rotateTo(2, 1.0f, Interpolation.sine))
                                ));
                    }

                    // The incoming page starts transparent, at scale 0 and 100 units toward the
                    // side it enters from, then fades and grows over 0.2 s and slides to 0 over
                    // 0.25 s.
                    if (isAnimated) {
                        page.clearActions();
                        page.getColor().a = 0;
                        page.setScale(0);
                        page.setOrigin(pages.getOriginX(), pages.getOriginY());
                        if (rightLeft) page.setPosition(100, 0);
                        else page.setPosition(-100, 0);
                        page.addAction(Actions.parallel(
                                Actions.fadeIn(0.20f),
                                Actions.scaleTo(1, 1, 0.20f, Interpolation.sine),
                                Actions.moveTo(0, 0, 0.25f, Interpolation.sine)));
                    }
                    else {
                        page.clearActions();
                        page.setPosition(0, 0);
                        page.getColor().a = 1;
                        page.setScale(1);
                        page.setOrigin(pages.getOriginX(), pages.getOriginY());
                    }
                }
                else if (page.isVisible() && isAnimated) {

                    page.clearActions();
                    page.getColor().a = 1;
                    page.setScale(1);
                    page.setOrigin(pages.getOriginX(), pages.getOriginY());
                    page.setPosition(0, 0);
                    if (rightLeft) page.addAction(Actions.parallel(
                            Actions.fadeOut(0.20f),
                            Actions.scaleTo(0, 0, 0.20f, Interpolation.sine),
                            Actions.moveTo(-100, 0, 0.25f, Interpolation.sine)));
                    else page.addAction(Actions.parallel(
                            Actions.fadeOut(0.20f),
                            Actions.scaleTo(0, 0, 0.20f, Interpolation.sine),
                            Actions.moveTo(100, 0, 0.25f, Interpolation.sine)));

                    page.addAction(Actions.sequence(Actions.delay(0.25f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    page.setVisible(false);
                                }
                            })));
                }
            }
        }
    }

    /**
     * Linear search over all pages in order; returns null when no element has that name.
     */
    public BlockedGameObject getElement(String name) {

        // cycle through children elements
        for (int j = 0; j < pages.getChildren().size; j++) {

            GameObject page = (GameObject)pages.getChildren().get(j);
            for (int i = 0; i < page.getChildren().size; i++) {
                BlockedGameObject object = (BlockedGameObject) page.getChildren().get(i);
                if (object.getName().equals(name)) {
                    return object;
                }
            }
        }

        return null;
    }

    /**
     * Names must be unique: a name already present anywhere is ignored. manualScale only lasts
     * while autoscale is off, since updatePageContent otherwise overwrites it.
     */
    public void addElement (final String elementName, BlockObjectType blockType, float manualScale) { // add element to slots

        for (int j = 0; j < pages.getChildren().size; j++) {

            GameObject page = (GameObject) pages.getChildren().get(j);
            for (int i = 0; i < page.getChildren().size; i++) {
                GameObject currElement = (GameObject) page.getChildren().get(i);
                if (currElement.getName().equals(elementName)) {
                    return;
                }
            }
        }

        final BlockedGameObject newElement = new BlockedGameObject(elementName, false, screen);
        newElement.folderName = elementsFolder;
        newElement.setScale(manualScale);
        newElement.setBlockType(blockType);
        newElement.setTouchable(Touchable.enabled);

        // A new page starts hidden and with the container's current size, so it needs a later
        // resetState or page change to be laid out and shown.
        if (pages.getChildren().size == 0) {

            GameObject newPage = new GameObject("page"+pages.getChildren().size, false, true);
            newPage.skinName = "";
            newPage.setWidth(pages.getWidth());
            newPage.setHeight(pages.getHeight());
            newPage.addActor(newElement);
            newPage.setVisible(false);
            newPage.setTouchable(Touchable.childrenOnly); // to trigger back click listener
            pages.addActor(newPage);
        }
        else {

            GameObject lastPage = (GameObject) pages.getChildren().peek();
            if (lastPage.getChildren().size < MAX_ELEM_ON_PAGE) {

                lastPage.addActor(newElement);
            }
            else {
                GameObject newPage = new GameObject("page"+pages.getChildren().size, false, true);
                newPage.skinName = "";
                newPage.setWidth(pages.getWidth());
                newPage.setHeight(pages.getHeight());
                newPage.addActor(newElement);
                newPage.setVisible(false);
                newPage.setTouchable(Touchable.childrenOnly); // to trigger back click listener
                pages.addActor(newPage);
            }
        }

        // One-based position of the element across all pages. With 6 per page, 2 pages and 2
        // elements on the last page: 2*6 - (6-2) = 8, the eighth element overall.
        final int index = pages.getChildren().size*MAX_ELEM_ON_PAGE - (MAX_ELEM_ON_PAGE - newElement.getParent().getChildren().size);

        ClickListener elementSelectListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true keeps this listener for touchUp. The touch still bubbles to the
                // back window's listener, which resets isSwiped and follows the drag.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!isSwiped) {

                    // A blocked element starts the purchase check instead of reporting a
                    // selection. The popup hides in both cases.
                    if (newElement.isBlocked()) {
                        newElement.checkPurchase();
                    }
                    else {
                        GameObject selected = (GameObject) event.getTarget();
                        // Reports the skin region of the actor that was touched, together with the
                        // one-based index.
                        callback.onElementSelected(selected.skinRegion, index);
                    }

                    hide();
                    event.cancel();
                }
            }
        };
        newElement.addListener(elementSelectListener);
    }

    /**
     * Hides the popup and centres the back window with a central origin, so show() grows it from
     * its middle. All pages are hidden, and page 0 is then laid out without animation.
     */
    public void resetState() {

        setVisible(false);

        arrow_left.setScale(1);

        popUpBack.setPositionXY(CyteRaGame.VIRTUAL_GAME_WIDTH/2 - popUpBack.getWidth()/2, CyteRaGame.VIRTUAL_GAME_HEIGHT/2 - popUpBack.getHeight()/2);
        popUpBack.setOrigin(popUpBack.getWidth()/2, popUpBack.getHeight()/2);

        for (int j = 0; j < pages.getChildren().size; j++) {

            GameObject page = (GameObject)pages.getChildren().get(j);
            page.setVisible(false);
        }
        currPage = 0;
        updatePageContent(currPage, false, false);

        // Each arrow is placed partly outside its edge of the back window, at 40% of its height.
        arrow_left.setPosition(-arrow_left.getWidth()/5, popUpBack.getHeight()/2.5f);
        arrow_right.setPosition(popUpBack.getWidth() - arrow_right.getWidth()/1.25f, popUpBack.getHeight()/2.5f);

        // The container takes the back window's size, and its centre origin is the pivot copied to
        // each page for the page scale animations.
        pages.setWidth(popUpBack.getWidth());
        pages.setHeight(popUpBack.getHeight());
        pages.setOrigin(popUpBack.getWidth()/2, popUpBack.getHeight()/2);
    }

    public void show() {
        // Repeated calls while shown, or while hide's animation is still running, are ignored
        // because isOnScreen clears only when that animation ends.
        if (!isOnScreen) {
            isOnScreen = true;

            popUpBack.getColor().a = 0;
            popUpBack.setScale(0);
            setVisible(true);
            popUpBack.addAction(Actions.fadeIn(0.25f));
            popUpBack.addAction(Actions.sequence(Actions.scaleTo(1.0f, 1.0f, 0.25f, Interpolation.sine),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // The popup accepts touches only after the scale-in ends, so taps
                            // during the opening animation do nothing.
                            setTouchable(Touchable.enabled);
                        }
                    })));

            popUpBackground.clearActions();
            popUpBackground.getColor().a = 0;
            popUpBackground.addAction(Actions.fadeIn(0.25f));
        }
    }

    public void hide() {
        // Touches are disabled at once so further taps cannot act on the closing popup. isOnScreen
        // stays true until the scale-out runnable runs.
        setTouchable(Touchable.disabled);

        popUpBack.addAction(Actions.fadeOut(0.25f));
        popUpBack.addAction(Actions.sequence(Actions.scaleTo(0.0f, 0.0f, 0.25f, Interpolation.sine),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setVisible(false);
                        isOnScreen = false;
                    }
                })));

        popUpBackground.clearActions();
        popUpBackground.getColor().a = 1;
        popUpBackground.addAction(Actions.fadeOut(0.25f));
    }
}
