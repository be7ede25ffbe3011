/*
 * Modal picker shown over a dimmed backdrop. The elements given to addElements are wrapped and
 * laid out on pages of xElements by yElements rocking cells inside a panel, which the subclass
 * supplies along with the backdrop and two arrow buttons. The arrows and a horizontal drag of more
 * than 200 units turn pages with wrap-around, all moving the shared currPage. Tapping a cell
 * either starts a purchase check for a blocked item or reports the original element and page to
 * the callback, then hides the popup; tapping the backdrop also hides it. resetState lays out the
 * panel, and addElements must run before show.
 */
package com.cyteRa.Castle.objects;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.cyteRa.Castle.callbacks.PopupViewCallback;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.BlockController;
import com.cyteRa.helpers.AudioPlayer;
import com.cyteRa.objects.BlockedGameObject;
import com.cyteRa.objects.GameObject;
import com.cyteRa.screens.AbstractScreen;

import java.util.ArrayList;
import java.util.List;

public abstract class PopupView extends Group {

    /**
     * Grid size of each page, in cells across and down; pages are built from these when
     * addElements runs.
     */
    private int xElements = 3;
    private int yElements = 3;
    /**
     * border insets every page from the panel's edges and is also the rest position pages animate
     * back to; shift is the gap between neighbouring cells.
     */
    private int border = 10;
    private int shift = 10;

    private PopupViewCallback clickCallback;

    /**
     * Set when show starts and cleared only when hide's animation ends, so show is ignored while a
     * hide is still running.
     */
    private boolean isOnScreen = false;
    /**
     * True between dragStart and dragStop on the panel; it keeps the backdrop from hiding the
     * popup and cells from reacting while a swipe is under way.
     */
    private boolean isDragging;

    public AbstractScreen mScreen;

    /**
     * Index of the page on display: both arrows and the drag move it, it is reported to the
     * callback on selection, and resetState and clearElements set it back to 0.
     */
    private int currPage;
    /**
     * Null until addElements runs and again after clearElements; show and the page-turn handlers
     * index into it, so elements must be added first.
     */
    private List<Page> pages;

    private GameObject mBlackBg, mBackground, mLeftBtn, mRightBtn;

    /**
     * Uses a 3 by 3 grid with border and shift of 10.
     */
    public PopupView(final AbstractScreen screen, Group parent) {
        this(screen, parent, 3, 3);
    }

    public PopupView(final AbstractScreen screen, Group parent, int xElements, int yElements) {
        this(screen, parent, xElements, yElements, 10, 10);
    }

    public PopupView(final AbstractScreen screen, Group parent, int xElements, int yElements, int border, int shift) {
        this.mScreen = screen;
        this.setWidth(CyteRaGame.VIRTUAL_GAME_WIDTH);
        this.setHeight(CyteRaGame.VIRTUAL_GAME_HEIGHT);

        ClickListener hideClickListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true takes the touch; the popup hides unless a drag on the panel is in
                // progress.
                if(!isDragging) hide();
                return true;
            }
        };
        this.xElements = xElements;
        this.yElements = yElements;
        this.border = border;
        this.shift = shift;

        // These abstract getters run inside this constructor, before a subclass's own field
        // initializers and constructor body, so their implementations cannot rely on subclass
        // fields.
        mBlackBg = getBlackBg();
        mBackground = getBackground();
        mLeftBtn = getLeftBtn();
        mRightBtn = getRightBtn();


        mBlackBg.setTouchable(Touchable.enabled);
        mBlackBg.addListener(hideClickListener);

        DragListener dragListener = new DragListener() {
            private float startX;
            @Override
            public void dragStart(InputEvent event, float x, float y, int pointer) {
                isDragging = true;
                // The counter restarts at each drag and again after each page turn, so one long
                // swipe can flip several pages, one per 200 units.
                startX = 0;
            }

            @Override
            public void drag(InputEvent event, float x, float y, int pointer) {
                startX += getDeltaX();

                // Rightward motion past 200 units moves to the next page and leftward motion past
                // -200 to the previous one; both wrap, so with 3 pages, page 2 goes on to 0 and
                // page 0 goes back to 2.
                if(startX > 200) {
                    currPage++;
                    if(currPage > pages.size() - 1) currPage = 0;
                    updatePageContent(currPage, true, true);
                    startX = 0;
                } else if(startX < -200) {
                    currPage--;
                    if(currPage < 0) currPage = pages.size() - 1;
                    updatePageContent(currPage, true, false);
                    startX = 0;
                }
            }

            @Override
            public void dragStop(InputEvent event, float x, float y, int pointer) {
                isDragging = false;
            }
        };

        // The panel itself is made untouchable further down, so this listener sees drags that
        // start on its children, such as the cells, and bubble up.
        mBackground.addListener(dragListener);

        /**
         * Left button
         */
        ClickListener leftClickListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AudioPlayer.playSound("buttonSound01", 0.5f);
                mLeftBtn.clearActions();
                mLeftBtn.setScale(1);
                mLeftBtn.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.15f),
                        Actions.scaleTo(1.0f, 1.0f, 0.15f)
                ));

                // Cancelling stops the touch from propagating past the button, so the panel does
                // not also treat it as its own touch.
                event.cancel();

                // Going back from page 0 wraps to the last page.
                currPage--;
                if(currPage < 0) currPage = pages.size() - 1;
                updatePageContent(currPage, true, false);

                return true;
            }
        };

        mLeftBtn.setTouchable(Touchable.enabled);
        mLeftBtn.addListener(leftClickListener);

        /**
         * Right button
         */
        ClickListener rightClickListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AudioPlayer.playSound("buttonSound01", 0.5f);
                mRightBtn.clearActions();
                mRightBtn.setScale(1);
                mRightBtn.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.1f),
                        Actions.scaleTo(1.0f, 1.0f, 0.1f)
                ));

                event.cancel();

                // Going forward from the last page wraps to page 0.
                currPage++;
                if(currPage > pages.size() - 1) currPage = 0;
                updatePageContent(currPage, true, true);
                return true;
            }
        };

        mRightBtn.setTouchable(Touchable.enabled);
        mRightBtn.addListener(rightClickListener);

        // The backdrop covers the whole virtual screen, so any tap outside the panel lands on it.
        mBlackBg.setSize(CyteRaGame.VIRTUAL_GAME_WIDTH, CyteRaGame.VIRTUAL_GAME_HEIGHT);
        mBackground.addActor(mLeftBtn);
        mBackground.addActor(mRightBtn);
        // childrenOnly lets the arrows, pages and cells take touches while the panel's own area
        // does not.
        mBackground.setTouchable(Touchable.childrenOnly);

        addActor(mBlackBg);
        addActor(mBackground);

        // The popup attaches itself to parent here; the panel and arrows are only positioned by
        // resetState.
        parent.addActor(this);
    }

    public abstract GameObject getBlackBg();

    public abstract GameObject getBackground();

    public abstract GameObject getLeftBtn();

    public abstract GameObject getRightBtn();

    /**
     * Shows pageNumb and hides any other visible page. When not animated the target is shown at
     * rest and the others are hidden at once. With rightLeft true, the new page enters from x = 100
     * and the old one leaves toward -100; with false, the directions are mirrored.
     */
    private void updatePageContent(int pageNumb, boolean isAnimated, final boolean rightLeft) {
        for(int i = 0; i < pages.size(); i++) {
            final Page page = pages.get(i);
            if (i == pageNumb) {
                page.setVisible(true);
                if (isAnimated) {
                    // Clearing actions also drops a pending hide runnable from an earlier swipe,
                    // so a page brought back within 0.25 s stays visible.
                    page.clearActions();
                    page.getColor().a = 0;
                    page.setScale(0);
                    if (rightLeft) {
                        page.setPosition(100, 0);
                    } else {
                        page.setPosition(-100, 0);
                    }
                    // The entering page fades and grows over 0.2 s while sliding to (border,
                    // border), its resting place set by Page.
                    page.addAction(Actions.parallel(
                            Actions.fadeIn(0.2f),
                            Actions.scaleTo(1, 1, 0.2f, Interpolation.sine),
                            Actions.moveTo(border, border, 0.25f, Interpolation.sine)
                    ));
                } else {
                    page.clearActions();
                    page.getColor().a = 1;
                    page.setScale(1);
                    page.setPosition(border, border);
                }
            } else {
                // Only pages that are still visible are animated out; hidden ones are left as they
                // are.
                if (page.isVisible()) {
                    if (isAnimated) {
                        page.clearActions();
                        // The leaving page is first snapped to full opacity, full scale and its
                        // rest position, so the exit always starts from the same state.
                        page.getColor().a = 1;
                        page.setScale(1);
                        page.setPosition(border, border);
                        if (rightLeft) {
                            page.addAction((Actions.parallel(
                                    Actions.fadeOut(0.2f),
                                    Actions.scaleTo(0, 0, 0.2f, Interpolation.sine),
                                    Actions.moveTo(-100, 0, 0.25f, Interpolation.sine)
                            )));
                        } else {
                            page.addAction((Actions.parallel(
                                    Actions.fadeOut(0.2f),
                                    Actions.scaleTo(0, 0, 0.2f, Interpolation.sine),
                                    Actions.moveTo(100, 0, 0.25f, Interpolation.sine)
                            )));
                        }
                        // The delay equals the longest exit action, so the page is hidden just as
                        // it finishes sliding out.
                        page.addAction(Actions.sequence(
                                Actions.delay(0.25f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        page.setVisible(false);
                                    }
                                })
                        ));
                    } else {
                        page.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Returns the popup to its closed layout: hidden, on page 0, the panel centred on the virtual
     * screen and the arrows at its vertical middle, each straddling a side edge. For a 600-wide
     * panel with 80-wide arrows, the left arrow sits at x = -40 and the right one at x = 560. It
     * reads the panel and arrow sizes, so these must be set before it is called.
     */
    public void resetState() {
        setVisible(false);
        isOnScreen = false;

        mLeftBtn.setScale(1);
        mLeftBtn.setOriginCenter();
        mRightBtn.setScale(1);
        mRightBtn.setOriginCenter();

        mBackground.setPositionXY((CyteRaGame.VIRTUAL_GAME_WIDTH - mBackground.getWidth()) / 2,
                (CyteRaGame.VIRTUAL_GAME_HEIGHT - mBackground.getHeight()) / 2);

        // Centred origins make the arrow pulses and the panel's open and close scaling grow from
        // the middle.
        mBackground.setOriginCenter();

        this.currPage = 0;

        mLeftBtn.setPosition(-mLeftBtn.getWidth() / 2, (mBackground.getHeight() - mLeftBtn.getHeight()) / 2);
        mRightBtn.setPosition(mBackground.getWidth() - mRightBtn.getWidth() / 2, (mBackground.getHeight() - mRightBtn.getHeight()) / 2);

    }

    /**
     * Builds a GameObject for imageName and sets its folderName.
     */
    public GameObject getObject(String folderName, String imageName) {
        GameObject go = new GameObject(imageName, false, true);
        go.folderName = folderName;
        return go;
    }

    public void show() {
        // Guarded by isOnScreen, so a repeated call, or one made while a hide is still animating,
        // does nothing.
        if(!isOnScreen) {
            isOnScreen = true;

            // The panel starts transparent at zero size and grows to full over 0.25 s; input is
            // re-enabled only when the growth ends, undoing the disable done by hide.
            mBackground.getColor().a = 0;
            mBackground.setScale(0);

            setVisible(true);
            mBackground.addAction(Actions.fadeIn(0.25f));
            mBackground.addAction(Actions.sequence(
                    Actions.scaleTo(1, 1, 0.25f, Interpolation.sine),
                    Actions.run(new Runnable() {

                        @Override
                        public void run() {
                            setTouchable(Touchable.enabled);
                        }
                    })
            ));

            // The backdrop's running fade is cleared, and it restarts from transparent.
            mBlackBg.clearActions();

            mBlackBg.getColor().a = 0;

            mBlackBg.addAction(Actions.fadeIn(0.25f));

            // The current page appears without animation; calling setPage before show opens the
            // popup on that page, while a page outside 0 to size - 1 leaves every page hidden.
            updatePageContent(currPage, false, false);
        }
    }

    public void hide() {
        // Input is cut first so taps during the 0.25 s close cannot reach cells or the backdrop;
        // isOnScreen stays true until the panel has shrunk to nothing.
        setTouchable(Touchable.disabled);

        mBackground.addAction(Actions.fadeOut(0.25f));
        mBackground.addAction(Actions.sequence(
                Actions.scaleTo(0, 0, 0.25f, Interpolation.sine),
                Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        setVisible(false);
                        isOnScreen = false;
                    }
                })
        ));

        mBlackBg.clearActions();

        // The backdrop is forced to full opacity before fading, so the fade-out starts from the
        // same point even if its fade-in was cut short.
        mBlackBg.getColor().a = 1;

        mBlackBg.addAction(Actions.fadeOut(0.25f));
    }

    public void setClickCallback(PopupViewCallback callback) {
        this.clickCallback = callback;
    }

    public void addElements(List<? extends GameObject> elements) {
        int pageSize = xElements * yElements;
        // pageCount is the index of the last page and the loop includes it, so n elements give
        // ceil(n / pageSize) pages: 10 elements on a 3 by 3 grid give (10 - 1) / 9 = 1, so two
        // pages, the second holding only element 9 in cell 0. An empty list gives (0 - 1) / 9 = 0,
        // so one empty page. Pages from an earlier call stay on the panel unless clearElements ran
        // first.
        int pageCount = (elements.size() - 1) / pageSize;
        pages = new ArrayList<>(pageCount);

        for(int i = 0; i <= pageCount; i++) {
            Page page = new Page(mBackground, xElements, yElements);
            for(int j = 0; j < pageSize; j++) {
                int index = i * pageSize + j;
                if(index >= elements.size()) break;
                GameObject go = elements.get(index);
                // Cell j follows the Page layout: row 0 is the bottom row in y-up coordinates and
                // is filled left to right, so on a 3 by 3 grid j = 3 is the leftmost cell of the
                // second row from the bottom.
                page.addElement(j, go);
            }
            pages.add(page);
        }

        // Moving the buttons to the end of the panel's children makes them draw above the newly
        // added pages.
        mLeftBtn.toFront();
        mRightBtn.toFront();

    }

    /**
     * Detaches every page from the panel and drops the list, so addElements must run again before
     * the next show.
     */
    public void clearElements() {
        if(pages != null) {
            for (Page page : pages) {
                page.clear();
                page.remove();
            }
            pages.clear();
            pages = null;
        }
        currPage = 0;
    }

    /**
     * Stored without a range check and used by the next show.
     */
    public void setPage(int page) {
        this.currPage = page;
    }

    /**
     * One page of grid cells inside the panel; it reads the outer border and shift and adds itself
     * to the panel hidden.
     */
    private class Page extends Group {

        private List<Group> containers;

        public Page(Group parent, int xCount, int yCount) {
            // The page fills the panel minus border on every side and rests at (border, border).
            setSize(parent.getWidth() - border * 2, parent.getHeight() - border * 2);
            setPosition(border, border);
            setOrigin(getWidth() * 0.5f, getHeight() * 0.5f);
            setVisible(false);

            // Cell size splits the space left after the gaps, and the cast applies before an
            // integer division: a 620 by 420 panel with border 10 gives a 600 by 400 page, and
            // three cells each way with shift 10 give (600 - 20) / 3 = 193 wide and (400 - 20) / 3
            // = 126 high.
            int contWidth = (int)(getWidth() - (xCount - 1) * shift) / xCount;
            int contHeight = (int)(getHeight() - (yCount - 1) * shift) / yCount;


            containers = new ArrayList<Group>(xCount * yCount);
            for(int i = 0; i < yCount; i++) {
                for(int j = 0; j < xCount; j++) {
                    Group ct = new Group();
                    ct.setSize(contWidth, contHeight);
                    // Column j starts at j * (contWidth + shift) and row i at i * (contHeight +
                    // shift), so with 193-wide cells the columns sit at 0, 203 and 406.
                    ct.setPosition(j * contWidth + shift * j, i * contHeight + shift * i);
                    ct.setOrigin(contWidth * 0.5f, contHeight * 0.5f);
                    containers.add(ct);
                    addActor(ct);
                    // Alternate rows rock in opposite directions between -2 and 2 degrees, one
                    // second each way.
                    if (i % 2 == 0) {
                        ct.setRotation(-2);
                        ct.addAction(Actions.forever(
                                Actions.sequence(
                                        Actions.rotateTo(2, 1, Interpolation.sine),
                                        Actions.rotateTo(-2, 1, Interpolation.sine)
                                )
                        ));
                    } else {
                        ct.setRotation(2);
                        ct.addAction(Actions.forever(
                                Actions.sequence(
                                        Actions.rotateTo(-2, 1, Interpolation.sine),
                                        Actions.rotateTo(2, 1, Interpolation.sine)
                                )
                        ));
                    }
                }
            }
            parent.addActor(this);
        }

        /**
         * Wraps object in a BlockedGameObject placed in cell index: a BlockedGameObject is cloned,
         * while anything else, or a failed clone, gets a new wrapper with the same name and
         * folder. The object passed in is never added to the page; it is what the callback
         * receives.
         */
        public void addElement(int index, final GameObject object) {
            BlockedGameObject bgo = null;
            if(object instanceof BlockedGameObject) {
                try {
                    bgo = (BlockedGameObject)object.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            if(bgo == null) {
                bgo = new BlockedGameObject(object.getName(), false, mScreen);
                bgo.folderName = object.folderName;
            }
            // The block type is carried over only from objects that implement BlockController.
            if(object instanceof BlockController) {
                bgo.setBlockType(((BlockController) object).getBlockType());
            }
            bgo.needBeCentered(true);
            bgo.setScaleToParent(true);

            Group container = containers.get(index);
            container.addActor(bgo);
            // Old listeners are cleared so that refilling a cell does not stack click handlers.
            container.clearListeners();
            container.setTouchable(Touchable.enabled);
            container.addListener(new ClickListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    BlockedGameObject target;
                    // A tap may land on the wrapper itself or on the cell; in the latter case, the
                    // cell's first child is the wrapper added above.
                    if(event.getTarget() instanceof BlockedGameObject) {
                        target = (BlockedGameObject)event.getTarget();
                    } else {
                        target = (BlockedGameObject) ((Group) event.getTarget()).getChildren().get(0);
                    }
                    // Taps that end a drag are ignored; otherwise a blocked item starts its
                    // purchase check instead of reaching the callback, and the popup hides either
                    // way.
                    if(target != null && !isDragging) {
                        AudioPlayer.playSound("buttonSound01", 0.5f);
                        if (target.isBlocked()) {
                            target.checkPurchase();
                        } else if (PopupView.this.clickCallback != null) {
                            PopupView.this.clickCallback.onElementSelected(object, currPage);
                        }
                        PopupView.this.hide();
                    }
                }
            });
        }
    }
}
