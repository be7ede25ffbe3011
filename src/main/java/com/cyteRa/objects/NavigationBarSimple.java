/*
 * Builds a horizontal, paged strip of selectable elements on a background, which can be scrolled
 * by flick, drag or two arrow buttons. addElement appends a fixed-width slot holding one
 * BlockedGameObject. Each draw runs updatePageContent, which reads the strip's x offset to find
 * the visible page, fades and shrinks elements at the edges, and fades the arrows in or out.
 * Swipes, drags and arrow taps all move the same slots group, and they share isSwiped, isDragging
 * and deltaXCount with the element listeners, so a touch that scrolled does not also select.
 * resetState returns the strip to its first page.
 */
package com.cyteRa.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.BlockObjectType;
import com.cyteRa.callbacks.NavBarElemSelectedCallback;
import com.cyteRa.helpers.AudioPlayer;
import com.cyteRa.screens.AbstractScreen;

public class NavigationBarSimple extends GameObject {

	/**
	 * Number of slots in one page; the slot width is the background's inner width divided by it.
	 */
	private int MAX_ELEM_ON_PAGE = 0;
	/**
	 * Left and right inset of the first slot inside the background.
	 */
	private int START_X_OFFSET = 0;
	private int START_Y_OFFSET = 0;
	/**
	 * Subtracted from the slot width when auto-scaling, which leaves a gap between neighbouring
	 * elements.
	 */
	private int ELEMENTS_OFFSET = 0;
	/**
	 * Size of one slot, recomputed on each addElement and zero until the first element is added.
	 */
	private int slotW;
	private int slotH;
	/**
	 * Set once a flick has caused a page jump in the current touch, so one touch jumps at most one
	 * page; it is cleared on the next touchDown.
	 */
	private boolean isSwiped = false;
	private boolean useAutoScale = false;
	/**
	 * Set once the current touch has dragged a fifth of a slot or more; element listeners then
	 * ignore the release.
	 */
	private boolean isDragging = false;
	/**
	 * Sum of pointer x movement since the current touch went down.
	 */
	private float deltaXCount = 0f;
	private NavBarElemSelectedCallback callback;
	private AbstractScreen screen;
	private String elementsFolder;
	
	private GameObject navBarBack;
	private GameObject slots;
	private GameObject arrow_left, arrow_right;

	/**
	 * Disabling the background also blocks hits on its children, the arrows and the slots, so no
	 * tap or drag can start while a scroll animates.
	 */
	private void setNavigationTouchable(Touchable t) {
		navBarBack.setTouchable(t);
	}

	public NavigationBarSimple(String name, float posX, float posY, String background, String leftArrow, String rightArrow, 
							   String elementsFolder, AbstractScreen screen, final int elemsOnPage, int offsetBorderX, int offsetBorderY, 
							   int elementsOffset, boolean useAutoScale) {
		super(screen.getScreenName()+"-navBar-" + name, false, true);
		// The screen must implement NavBarElemSelectedCallback, or this cast throws.
		this.callback = (NavBarElemSelectedCallback) screen;
		this.screen = screen;
		setPosition(posX, posY);
		// Only children take hits; the bar's own bounds never do.
		setTouchable(Touchable.childrenOnly);
		this.elementsFolder = elementsFolder;
		skinName = "";
		this.useAutoScale = useAutoScale;
		screen.getRootGroup().addActor(this);
		START_X_OFFSET = offsetBorderX;
		START_Y_OFFSET = offsetBorderY;	
		MAX_ELEM_ON_PAGE = elemsOnPage;
		ELEMENTS_OFFSET = elementsOffset;
		
		
		// Listens on the background; touches that begin on an element bubble up to it as well, so
		// the strip can be dragged from anywhere on it.
		ClickListener backClickListener = new ClickListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				isSwiped = false;
				event.cancel();
				deltaXCount = 0f;
				isDragging = false;
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
					
				// Pointer movement since the last frame, scaled into virtual units; a positive
				// value means the finger moved right.
				float deltaX = Gdx.input.getDeltaX() * CyteRaGame.VIRTUAL_X_RATIO;
				deltaXCount += deltaX;

				// A single-frame move over 3% of the virtual width counts as a flick, and moving
				// right shows the previous page: with slotW 100, four per page and x at -800,
				// index 8 becomes 4 and the strip animates to -400.
				if (!isSwiped
						&& deltaX > CyteRaGame.VIRTUAL_GAME_WIDTH * 0.03f) {
					AudioPlayer.playSound("buttonSound01", 0.25f);
					isSwiped = true;
					// Input stays off until the sequence's run step at the end of the move.
					setNavigationTouchable(Touchable.disabled);
					int startIndex = Math.round(slots.getX() / slotW * -1f) - MAX_ELEM_ON_PAGE;
					if (startIndex < 0)
						startIndex = 0;
					final int finalPosX = Math.round(slotW * startIndex * -1f);
					slots.addAction(Actions.sequence(Actions.moveTo(finalPosX, slots.getY(), 0.25f, Interpolation.swingOut ), Actions.run(new Runnable() {
						public void run() {
							setNavigationTouchable(Touchable.enabled);
							slots.setX(finalPosX); // snap to the final position
						}
					})));
				} else if (!isSwiped
						&& deltaX < CyteRaGame.VIRTUAL_GAME_WIDTH * -1 * 0.03f) {
					AudioPlayer.playSound("buttonSound01", 0.5f);
					isSwiped = true;
					setNavigationTouchable(Touchable.disabled);
					int startIndex = Math.round(slots.getX() / slotW * -1f) + MAX_ELEM_ON_PAGE;
					if (startIndex > slots.getChildren().size - MAX_ELEM_ON_PAGE)
						startIndex = slots.getChildren().size	- MAX_ELEM_ON_PAGE;
					// A bar shorter than a page stays at its start.
					if (startIndex < 0)
						startIndex = 0;
					final int finalPosX = Math.round(slotW * startIndex * -1f);
					slots.addAction(Actions.sequence(Actions.moveTo(finalPosX,
							slots.getY(), 0.25f, Interpolation.swingOut), Actions.run(new Runnable() {
						public void run() {
							setNavigationTouchable(Touchable.enabled);
							slots.setX(finalPosX); // snap to the final position
						}
					})));
				} else if (!isSwiped) {
					setNavigationTouchable(Touchable.disabled);
					
					// Once the total movement reaches a fifth of a slot (integer division), the
					// touch no longer counts as a tap on an element.
					if(Math.abs(deltaXCount) >= (slotW/5))
						isDragging = true;
					float startIndex = slots.getX() / slotW * -1f;
					// The last page's index; a bar shorter than a page ends where it starts.
					int lastIndex = Math.max(0, slots.getChildren().size - MAX_ELEM_ON_PAGE);
					// Past either end the strip moves at a fifteenth of the finger's speed and
					// stops 0.4 of a slot beyond the end.
					if (startIndex <= 0 && startIndex > -0.4f
							&& deltaX > 0)
						slots.setX((slots.getX() + deltaX / 15f)); // die off scrolling effect
					else if (startIndex <= -0.4f
							&& deltaX > 0)
						slots.setX(slotW * 0.4f); // die off scrolling effect
					else if (startIndex >= lastIndex
							&& startIndex < lastIndex + 0.4f
							&& deltaX < 0)
						slots.setX((slots.getX() + deltaX / 15f)); // die off scrolling effect
					else if (startIndex >= lastIndex + 0.4f
							&& deltaX < 0)
						slots.setX(slotW * (lastIndex + 0.4f) * -1f); // die off scrolling effect
					else
						slots.setX((slots.getX() + deltaX));
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				super.touchUp(event, x, y, pointer, button);
				if (!isSwiped) {
					// On release after a drag, rounds to the nearest whole slot: x -260 with slotW
					// 100 gives index 3 and snaps to -300; a flick skips this because its own
					// animation already lands on a slot.
					final int startIndex = Math.round(slots.getX() / slotW * -1f);
					final int finalPosX = Math.round(slotW * startIndex * -1f);
					setNavigationTouchable(Touchable.disabled);
					slots.addAction(Actions.sequence(Actions.moveTo(finalPosX,
									slots.getY(), 0.15f, Interpolation.swingOut),
									Actions.run(new Runnable() {
										public void run() {
											setNavigationTouchable(Touchable.enabled);
											slots.setX(finalPosX); // snap to the final position
										}
									})));
				}
			}
		};
		
		navBarBack = new GameObject(background, false, true);
		navBarBack.setTouchable(Touchable.enabled);
		navBarBack.folderName = "main";
		navBarBack.addListener(backClickListener);
		addActor(navBarBack);

		// Holds every slot; its width starts as both side insets together and grows by slotW per
		// element.
		slots = new GameObject("slots",false, true);
		slots.skinName = "";
		slots.setTouchable(Touchable.childrenOnly);
		slots.setWidth(START_X_OFFSET*2);// will be calculated later
		navBarBack.addActor(slots);
		
		ClickListener leftClickListener = new ClickListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				AudioPlayer.playSound("buttonSound01", 0.25f);
				// Clearing actions and resetting the scale makes repeated taps restart the pulse
				// instead of compounding it.
				arrow_left.clearActions();
				arrow_left.setScale(1f);
				arrow_left.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.15f), Actions.scaleTo(1f, 1f, 0.15f) ));
				setNavigationTouchable(Touchable.disabled);
				event.cancel();
				// Moves the strip one slot left, bringing the next element in; updatePageContent
				// disables this arrow near the last page.
				final int finalPosX = Math.round(slots.getPositionX() - slotW);
				slots.addAction(Actions.sequence(Actions.moveTo(finalPosX,
						slots.getY(), 0.25f, Interpolation.swingOut), Actions.run(new Runnable() {
					public void run() {
						setNavigationTouchable(Touchable.enabled);
						slots.setX(finalPosX); // snap to the final position
					}
				})));
				return true;
			}
		};
		
		arrow_left = new GameObject(leftArrow, false, true);
		arrow_left.setTouchable(Touchable.enabled);
		arrow_left.folderName = "main";
		arrow_left.addListener(leftClickListener);
		navBarBack.addActor(arrow_left);
		
		ClickListener rightClickListener = new ClickListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				AudioPlayer.playSound("buttonSound01", 0.25f);
				arrow_right.clearActions();
				arrow_right.setScale(1f);
				arrow_right.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.1f), Actions.scaleTo(1f, 1f, 0.1f) ));
				setNavigationTouchable(Touchable.disabled);
				event.cancel();
				// Moves the strip one slot right, back toward the start; this arrow is hidden and
				// disabled at index 0.
				final int finalPosX = Math.round(slots.getPositionX() + slotW);
				slots.addAction(Actions.sequence(Actions.moveTo(finalPosX,
						slots.getY(), 0.25f, Interpolation.swingOut), Actions.run(new Runnable() {
					public void run() {
						setNavigationTouchable(Touchable.enabled);
						slots.setX(finalPosX); // snap to the final position
					}
				})));
				return true;
			}
		};
		
		arrow_right = new GameObject(rightArrow, false, true);
		arrow_right.setTouchable(Touchable.enabled);
		arrow_right.folderName = "main";
		arrow_right.addListener(rightClickListener);
		navBarBack.addActor(arrow_right);

	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Layout is refreshed every frame from the strip's current x, so animations and drags need
		// no other update call.
		updatePageContent();
		super.draw(batch, parentAlpha);
	}

	/**
	 * Alpha moves by four per second, so a full fade takes a quarter second; Color clamps alpha to
	 * 0..1, so fading out reaches 0 and the following call hides the arrow.
	 */
	private void changeArrowsAlpha(GameObject arrow, boolean fadeIn) {
		if (fadeIn) {
			if (arrow.getColor().a < 1f) {
				arrow.setVisible(true);
				arrow.setColor(1, 1, 1, arrow.getColor().a + Gdx.graphics.getDeltaTime() * 4f);
			}
		} else {
			if (arrow.getColor().a > 0f) {
				arrow.setColor(1, 1, 1, arrow.getColor().a - Gdx.graphics.getDeltaTime() * 4f);
			} else {
				arrow.setVisible(false);
			}
		}
	}

	private void updatePageContent() {
		
		float floatStartIndex = slots.getX() / slotW * -1f;
		if (floatStartIndex <= 0) {
			changeArrowsAlpha(arrow_right, false);
			arrow_right.setTouchable(Touchable.disabled);
		}
		else if (floatStartIndex >= 0.5f) {
			changeArrowsAlpha(arrow_right, true);
			arrow_right.setTouchable(Touchable.enabled);
		}
		// The left arrow goes once the strip is within half a slot of the last full page; with
		// fewer elements than a page it is off even at the start.
		if (floatStartIndex >= slots.getChildren().size	- MAX_ELEM_ON_PAGE - 0.5f) {
			changeArrowsAlpha(arrow_left, false);
			arrow_left.setTouchable(Touchable.disabled);
		}
		else {
			changeArrowsAlpha(arrow_left, true);
			arrow_left.setTouchable(Touchable.enabled);
		}

		// Extra slots that fit on screen beyond one page, on each side; elements outside the
		// loop's range keep whatever state they last had.
		int slotsOnScreen = (CyteRaGame.VIRTUAL_GAME_WIDTH / slotW - MAX_ELEM_ON_PAGE) / 2;
		int startIndex = (int) Math.floor(floatStartIndex);
		for (int k = startIndex - slotsOnScreen; k <= MAX_ELEM_ON_PAGE + startIndex + slotsOnScreen; k++) {
			if (k < 0 || k >= slots.getChildren().size)
				continue;
			GameObject currSlot = (GameObject) slots.getChildren().get(k);
			BlockedGameObject currElem = (BlockedGameObject) currSlot.getChildren().get(0);
			
			currElem.setVisible(true);
			
			// Auto-scale fits the element inside the slot, less ELEMENTS_OFFSET in width;
			// otherwise the per-element scale given to addElement is used.
			float elemScaleX = (slotW - ELEMENTS_OFFSET) / currElem.getWidth();
			float elemScaleY = slotH / currElem.getHeight();
			float minScale = currElem.getNavBarElementScale();
			if(useAutoScale)
				minScale = Math.min(elemScaleX, elemScaleY);
			
			if (k >= startIndex && k < MAX_ELEM_ON_PAGE + startIndex) { // on screen
				currElem.setTouchable(Touchable.enabled);
				currElem.setScale(minScale);
				// Slot's left edge relative to where the first slot of the page sits; a negative
				// value means the slot is sliding off the left.
				float globalPosX = slots.getPositionX() + currSlot.getPositionX() - START_X_OFFSET;
				if (globalPosX < 0f
						&& globalPosX > slotW * -1) { // partly scrolled out on the left
					currElem.setTouchable(Touchable.disabled);
					// Alpha and scale fall linearly with the distance scrolled out: at -25 with
					// slotW 100, alpha is 0.75 and the scale is 0.75 of minScale.
					currElem.getColor().a = 1 - globalPosX / slotW * -1f;
					currElem.setScale(minScale - globalPosX / slotW * -1f*minScale);

				} else { // on screen
					currElem.getColor().a = 1;
					currElem.setScale(minScale);
				}
			} else { // out of screen
				currElem.setTouchable(Touchable.disabled);
				float globalPosX = slots.getPositionX() + currSlot.getPositionX() - START_X_OFFSET;
				// Left edge of the last slot in a page; a slot between there and one slot further
				// is fading in on the right, so with four per page, slotW 100 and an edge at 330,
				// alpha is 0.7.
				float panelSize = slotW * (MAX_ELEM_ON_PAGE - 1);
				if (globalPosX > panelSize
						&& globalPosX < slotW + panelSize) {
					currElem.getColor().a = 1 - (globalPosX - panelSize) / slotW;
					currElem.setScale(minScale - (globalPosX - panelSize) / slotW*minScale);
				} else { // out of screen
					currElem.setVisible(false);
				}

			}

		}
	}

	/**
	 * Linear search over slots by element name that returns null when none matches; each slot's
	 * first child is its element.
	 */
	public BlockedGameObject getElement(String name) {
		BlockedGameObject object;
		for (int k = 0; k < slots.getChildren().size; k++) {
			GameObject currSlot = (GameObject) slots.getChildren().get(k);
			object = (BlockedGameObject) currSlot.getChildren().get(0);
			if(object.getName().equals(name))
				return object;
		}
		return null;
	}
	
	public void addElement(String elementName, BlockObjectType type, float navBarElementScale) {
	
		// A name already present is ignored, so names stay unique.
		for (int k = 0; k < slots.getChildren().size; k++) {
			GameObject currSlot = (GameObject) slots.getChildren().get(k);
			BlockedGameObject currElem = (BlockedGameObject) currSlot.getChildren().get(0);
			if(currElem.getName().equals(elementName))
				return;
		}
		
		// Integer width per slot: a background 500 wide with insets of 50 and four per page gives
		// 100; it depends on the background's size at the time of the call.
		slotW = (int) ((navBarBack.getWidth()-START_X_OFFSET*2)/MAX_ELEM_ON_PAGE);
		slotH = (int) (navBarBack.getHeight()-START_Y_OFFSET*2);
		final GameObject slot = new GameObject("slot-"+elementName,false, true);
		slot.skinName = "";
		slot.setTouchable(Touchable.childrenOnly);
		slot.setWidth(slotW);
		slot.setHeight(slotH);
		
		final BlockedGameObject newElement = new BlockedGameObject(elementName, false, screen);
		newElement.setBlockType(type);
		newElement.folderName = elementsFolder;
		newElement.setVisible(false);
		newElement.setNavBarElementScale(navBarElementScale);
		// Starts hidden, transparent and at scale 0; updatePageContent shows it once it is on
		// screen.
		newElement.setScale(0f);
		newElement.setColor(1, 1, 1, 0f);
		newElement.setSkin();
		newElement.setOrigin(newElement.getWidth()/2f, newElement.getHeight()/2f);
		
		float elemScaleX = (slotW) / newElement.getWidth();
		float elemScaleY = slotH / newElement.getHeight();
		float minScale = Math.min(elemScaleX, elemScaleY);
			
		float centerOffsetX = (slotW - newElement.getWidth()*minScale)/2f;
		float centerOffsetY = (slotH - newElement.getHeight()*minScale)/2f;
		float scaleShiftX = (1f - minScale)*newElement.getWidth()/2f;
		float scaleShiftY = (1f - minScale)*newElement.getHeight()/2f;
		
		// Because the origin is the element's centre, this puts that centre at the slot's centre
		// whatever minScale is: slotW 100, width 200 and scale 0.5 give x -50, centre 50.
		newElement.setPosition(centerOffsetX - scaleShiftX, centerOffsetY - scaleShiftY);
		slot.addActor(newElement);
		// Each slot sits right after the previous one: the first at START_X_OFFSET, the next slotW
		// further.
		slot.setPosition(slots.getWidth()-START_X_OFFSET, START_Y_OFFSET);
		slots.addActor(slot);
		slots.setWidth(slots.getWidth()+slotW);
		slots.setHeight(slotH);
		
		// Child count after adding, so the first element reports 1.
		final int index = slots.getChildren().size;
		ClickListener elementSelectListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Returning true makes this listener receive the matching touchUp.
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (!isSwiped && !isDragging) {
					// A release above or below the element is treated as a cancelled tap.
					if (y < 0 || y > event.getTarget().getHeight())
						return;
					// A blocked element runs its purchase check instead of being reported as
					// selected.
					if(newElement.isBlocked()) {
						newElement.checkPurchase();
					}
					else {
						GameObject selected = (GameObject)event.getTarget();
						callback.onCategotySelected(selected, index);
					}
					event.cancel();
				}
			}
		};
		newElement.addListener(elementSelectListener);
	}

	/**
	 * Positions depend on the background's current size; the right arrow starts hidden because x 0
	 * is the first page, while the left arrow is fully shown.
	 */
	public void resetState() {
		arrow_left.setPosition(0f, navBarBack.getHeight()/2f - arrow_left.getHeight()/2f);
		arrow_left.setOrigin(arrow_left.getWidth() / 2f,arrow_left.getHeight() / 2f);
		arrow_left.setVisible(true);
		arrow_left.setColor(1, 1, 1, 1f);
		
		arrow_right.setPosition(navBarBack.getWidth() - arrow_right.getWidth(),navBarBack.getHeight()/2f - arrow_right.getHeight()/2f);
		arrow_right.setOrigin(arrow_right.getWidth() / 2f, arrow_right.getHeight() / 2f);
		arrow_right.clearActions();
		arrow_right.setVisible(false);
		arrow_right.setColor(1, 1, 1, 0f);
		setNavigationTouchable(Touchable.enabled);
		// Pending scroll animations are dropped so their run steps cannot move the strip after the
		// reset.
		slots.clearActions();
		slots.setX(0f);
	}

}
