/*
 * Holds a list of blocks and the one currently chosen, and shows the choice by clearing the slot's
 * children and adding a fresh drawable that copies the block's skin, folder, region and size.
 * initItems must run before setBlock, because setBlock looks the block up in that list and also
 * records the page it was picked on.
 */
package com.cyteRa.Castle.objects;

import com.cyteRa.objects.GameObject;

import java.util.List;

public class Slot extends GameObject {

    private List<Block> items;
    private Block slotBlock;
    private GameObject slotDrawable;

    private int page;

    public Slot(String objectID, boolean addToRoot) {
        super(objectID, addToRoot);
    }

    public void setBlock(Block block, int page) {
        this.page = page;
        // indexOf finds the matching entry in the list; a block missing from it gives -1, and get
        // then throws.
        slotBlock = items.get(items.indexOf(block));
        setSlotDrawable(slotBlock);
    }

    public Block getBlock() {
        return slotBlock;
    }

    public int getPage() {
        return page;
    }

    public void setSlotDrawable(final Block object) {
        getChildren().clear();
        slotDrawable = new GameObject();
        addActor(slotDrawable);
        slotDrawable.skinName = object.skinName;
        slotDrawable.folderName = object.folderName;
        slotDrawable.skinRegion = object.skinRegion;
        slotDrawable.needBeCentered(true);
        slotDrawable.setScaleToParent(true);
        slotDrawable.setSize(object.getWidth(), object.getHeight());
    }

    public void initItems(final List<Block> items) {
        this.items = items;
        slotBlock = this.items.get(0);
        setSlotDrawable(slotBlock);
    }

    public List<Block> getItems() {
        return items;
    }
}
