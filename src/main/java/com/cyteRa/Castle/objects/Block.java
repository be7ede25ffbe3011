/*
 * A GameObject sized on a grid. It measures itself in cells of 30 by 30 units, defaults to 2 by 2
 * cells and the DECORATIONS block type, and offers both a reflective copy and a clone.
 */
package com.cyteRa.Castle.objects;

import com.cyteRa.Castle.enums.CastleBlockType;
import com.cyteRa.callbacks.BlockController;
import com.cyteRa.callbacks.BlockObjectType;
import com.cyteRa.objects.GameObject;

public class Block extends GameObject implements BlockController {

    public static final int BLOCK_SIZE_X = 30;
    public static final int BLOCK_SIZE_Y = 30;

    /**
     * Size is counted in cells, not units; initSize turns it into width and height.
     */
    protected int xSize = 2;
    protected int ySize = 2;

    private BlockObjectType blockType = CastleBlockType.DECORATIONS;

    public Block() {
        super();
    }

    public Block(String name, boolean addToRoot, boolean enableBlending) {
        super(name, addToRoot, enableBlending);
    }

    /**
     * Only an object with no size yet gets width xSize * 30 and height ySize * 30, so 2 by 2 cells
     * give 60 by 60; once it is sized, later cell changes do not resize it.
     */
    public void initSize() {
        if (getWidth() == 0 && getHeight() == 0) {
            setWidth(xSize * BLOCK_SIZE_X);
            setHeight(ySize * BLOCK_SIZE_Y);
        }
    }

    @Override
    public void setScaleToParent(boolean value) {
        scaleToParent = value;
    }

    public int getXSize() {
        return xSize;
    }

    public void setXSize(int xSize) {
        this.xSize = xSize;
    }

    public int getYSize() {
        return ySize;
    }

    public void setYSize(int ySize) {
        this.ySize = ySize;
    }

    public void setXYSize(int x, int y) {
        this.xSize = x;
        this.ySize = y;
    }

    /**
     * Makes a new instance through getInstanceOf and copies cell size and scaleToParent onto it;
     * if reflection fails, the stack trace is printed and null is returned.
     */
    public Block getCopy() {
        Block block = null;
        try {
            block = super.getInstanceOf(Block.class);
            if(block != null) {
                block.xSize = xSize;
                block.ySize = ySize;
                block.scaleToParent = scaleToParent;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return block;
    }

    @Override
    public Block clone() throws CloneNotSupportedException {
        // setSkin runs on this block before the copy is taken.
        setSkin();
        return (Block) super.clone();
    }

    @Override
    public BlockObjectType getBlockType() {
        return blockType;
    }

    @Override
    public void setBlockType(BlockObjectType blockType) {
        this.blockType = blockType;
    }
}
