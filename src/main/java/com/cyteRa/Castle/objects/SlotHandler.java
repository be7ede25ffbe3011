/*
 * Builds a column of four clickable slots along the right edge of the virtual screen and drives
 * picking a block from them. A click slides a selection marker onto the slot, then loads that
 * slot's blocks and page into the popup. When the popup reports a choice through
 * onElementSelected, the current slot takes the block, sizes it and hands it to the subclass via
 * blockSelected. A choice can only be handled after some slot was clicked, since currentSlot
 * starts null and reset clears it again.
 */
package com.cyteRa.Castle.objects;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.cyteRa.Castle.callbacks.PopupViewCallback;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.IClickCallback;
import com.cyteRa.objects.GameObject;

public abstract class SlotHandler extends Group implements PopupViewCallback {

    private int slotsWidth = 170;

    private int realSlotWidth = 135;
    private int realSlotHeight = 102;

    private int slotLeftX = 8;

    private int slotCount = 4;
    /**
     * Equal vertical gap below, between and above the slots; for a height of 480 it is (480 - 4 *
     * 102) / 5 = 14, with integer division dropping any remainder.
     */
    private int slotDiffH = (CyteRaGame.VIRTUAL_GAME_HEIGHT - (realSlotHeight * slotCount))/(slotCount + 1);

    private Slot[] slots;
    private Slot currentSlot;

    private boolean actionInProgress;

    private GameObject slotSelected;

    private PopupView popUp;

    private Group slotsZone;

    public SlotHandler(Group parent) {
        // The init hooks run inside this constructor, before any subclass field initializers, so
        // they must not rely on subclass fields.
        init();
        initSlots();
        parent.addActor(this);
    }

    private void init() {
        slots = new Slot[slotCount];

        slotsZone = new Group();
        slotsZone.setSize(slotsWidth, CyteRaGame.VIRTUAL_GAME_HEIGHT);
        slotsZone.setPosition(CyteRaGame.VIRTUAL_GAME_WIDTH - slotsZone.getWidth(), 0);
        // Only the slots and marker take touches; the zone's empty area does not catch them.
        slotsZone.setTouchable(Touchable.childrenOnly);

        for (int i = 0; i < slotCount; i++) {
            Slot slot = new Slot("slot", false);
            slot.setSize(realSlotWidth, realSlotHeight);
            slot.folderName = "main";
            slot.setClickable(true);
            // Index 0 sits lowest, and each next slot is one gap plus one slot height higher.
            slot.setPosition(slotLeftX, slotDiffH + (slotDiffH + realSlotHeight) * i);
            slot.addClickListener(new IClickCallback() {
                @Override
                public void onClick(final Actor currentActor) {
                    // Clicks while the marker is still sliding are ignored; the flag is cleared
                    // only once the 0.2 second move ends.
                    if (!actionInProgress) {
                        actionInProgress = true;
                        slotSelected.addAction(Actions.sequence(
                                Actions.moveTo(currentActor.getX(), currentActor.getY(), 0.2f, Interpolation.fade),
                                Actions.after(new RunnableAction() {
                                    @Override
                                    public void run() {
                                        actionInProgress = false;
                                        currentSlot = (Slot) currentActor;
                                        // Without a popup, a click still moves the marker and sets
                                        // currentSlot.
                                        if (popUp != null) {
                                            popUp.clearElements();
                                            popUp.addElements(currentSlot.getItems());
                                            popUp.setPage(currentSlot.getPage());
                                            popUp.show();
                                        }
                                    }
                                })
                        ));
                    }
                }
            });
            slots[i] = slot;
            slotsZone.addActor(slot);
        }

        addActor(slotsZone);

        // Selection marker starts above the visible area until a slot is picked
        slotSelected = new GameObject("slotSelected", false, true);
        slotSelected.setPosition(slotLeftX, CyteRaGame.VIRTUAL_GAME_HEIGHT + realSlotHeight);
        slotSelected.folderName = "main";
        slotSelected.setClickable(false);
        slotsZone.addActor(slotSelected);
    }

    // Slots are laid out bottom-up, so the first slot is the topmost one
    private void initSlots() {
        initFirstSlot(slots[3]);
        initSecondSlot(slots[2]);
        initThirdSlot(slots[1]);
        initFourthSlot(slots[0]);
    }

    public int getSlotWidth() {
        return slotsWidth;
    }

    public void setPopUp(PopupView popUp) {
        this.popUp = popUp;
        // Registers this handler so the popup's selections arrive at onElementSelected.
        this.popUp.setClickCallback(this);
    }

    public void reset() {
        currentSlot = null;
        slotSelected.setPosition(slotLeftX, CyteRaGame.VIRTUAL_GAME_HEIGHT + realSlotHeight);
    }

    public void updatePositions(final int adsHeight) {
        // Same gap formula as the field, with the ad height taken off the usable height; the
        // marker then follows the current slot to its new position.
        slotDiffH = (CyteRaGame.VIRTUAL_GAME_HEIGHT - adsHeight - (realSlotHeight * slotCount))/(slotCount + 1);
        for (int i = 0; i < slotCount; i++) {
            Slot slot = slots[i];
            slot.setPosition(slotLeftX, slotDiffH + (slotDiffH + realSlotHeight) * i);
        }

        if (slotSelected != null && currentSlot != null) slotSelected.setPosition(currentSlot.getX(), currentSlot.getY());
        slotsZone.setSize(slotsWidth, CyteRaGame.VIRTUAL_GAME_HEIGHT - adsHeight);
    }

    public abstract void initFirstSlot(Slot slot);
    public abstract void initSecondSlot(Slot slot);
    public abstract void initThirdSlot(Slot slot);
    public abstract void initFourthSlot(Slot slot);

    public abstract void blockSelected(Block object);

    @Override
    public void onElementSelected(Actor object, int page) {
        // The cast expects the popup's elements to be Blocks, as loaded from the slot's items in
        // the click handler.
        currentSlot.setBlock((Block) object, page);

        Block block = currentSlot.getBlock();
        block.initSize();
        blockSelected(block);
    }
}
