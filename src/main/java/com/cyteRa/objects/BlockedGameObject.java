/*
 * Wraps a game object with a lock icon child that is visible while the object counts as blocked,
 * and draws a dark drop shadow under it. The block state is recomputed whenever setBlockType or
 * onSceneShow runs, by asking the screen's action resolver. checkPurchase opens the resolver's buy
 * dialog and gives it a callback that calls the screen's notifyObjectsOnSceneShow. The lock is
 * placed and sized once, on the first draw in which the object is visible, using the sizes known
 * at that moment.
 */
package com.cyteRa.objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.cyteRa.callbacks.BlockController;
import com.cyteRa.callbacks.BlockObjectType;
import com.cyteRa.screens.AbstractScreen;

public class BlockedGameObject extends GameObject implements BlockController {

    protected BlockObjectType blockType;
    private GameObject lockObject;
    /**
     * Starts true, so the lock shows until updateBlock gets an answer; with no screen or no
     * resolver, updateBlock keeps whatever value this already holds.
     */
    private boolean isBlocked = true;
    /**
     * Set after the lock has been placed, so later size changes of this object neither move nor
     * rescale the lock.
     */
    private boolean isLockInit = false;
    private float navBarElementScale = 1;

    private AbstractScreen mScreen;

    public float getNavBarElementScale() {
        return navBarElementScale;
    }

    public void setNavBarElementScale(float navBarElementScale) {
        this.navBarElementScale = navBarElementScale;
    }

    /**
     * mScreen is dereferenced before the resolver check, so it must be non-null here; without a
     * resolver the call does nothing.
     */
    public void checkPurchase() {
        if (mScreen.mActionResolver != null) {
            mScreen.mActionResolver.showWantToBuyDialog(blockType, new Runnable() {
                @Override
                public void run() {
                    mScreen.notifyObjectsOnSceneShow();
                }
            });
        }
    }

    public BlockedGameObject(final String name, final boolean inRootActor, final boolean enableBlending, final AbstractScreen screen) {
        super(name, inRootActor, enableBlending);
        mScreen = screen;
        setTouchable(Touchable.enabled);
        // The lock is a child actor, so it draws in this object's local space and moves and scales
        // with it.
        lockObject = new GameObject(name + "-lock", false, true);
        lockObject.skinName = "lock";
        addActor(lockObject);
    }

    public BlockedGameObject(final String name, final boolean inRootActor, final AbstractScreen screen) {
        this(name, inRootActor, true, screen);
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {

        // Shadow, body and the one-time lock setup are all skipped while this object's alpha or
        // the parent alpha is at or below 0.01.
        if (!(parentAlpha <= 0.01f) && !(getColor().a <= 0.01f)) {

            // drop shadow behind the object
            if (skinRegion != null) {
                batch.setColor(0.150f, 0.150f, 0.150f, 0.8f * getColor().a * parentAlpha);
                // The shadow reuses the skin region, shifted 2 right and 2 down, in dark grey at
                // 80% of the combined alpha.
                batch.draw(skinRegion, 2 + getX(), getY() - 2, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            }

            super.draw(batch, getColor().a * parentAlpha);

            if (!isLockInit) {
                // The lock's right edge is aligned with this object's right edge, and its origin
                // is its bottom-right corner, so scaling keeps that corner fixed.
                lockObject.setX(getWidth() - lockObject.getWidth());
                lockObject.setOrigin(lockObject.getWidth(), 0f);
                isLockInit = true;

                // The scale is a third of the larger size ratio; for a 120x60 object and a 40x40
                // lock the ratios are 3 and 1.5, the larger is 3, and the lock draws at scale 1.
                float scaleX = getWidth() / lockObject.getWidth();
                float scaleY = getHeight() / lockObject.getHeight();
                float scale = Math.max(scaleX, scaleY);
                lockObject.setScale(scale / 3);
            }
        }
    }

    @Override
    public void onSceneShow() {
        updateBlock();
    }

    @Override
    public BlockedGameObject clone() throws CloneNotSupportedException {
        setSkin();
        BlockedGameObject copy = (BlockedGameObject) super.clone();
        // The copy shows its own lock, so its block state leaves the original's lock alone.
        copy.lockObject = lockObject.clone();
        copy.addActor(copy.lockObject);
        return copy;
    }

    @Override
    public BlockObjectType getBlockType() {
        return blockType;
    }

    @Override
    public void setBlockType(final BlockObjectType blockType) {
        this.blockType = blockType;
        updateBlock();
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    private void updateBlock() {

        // blockType must be set before this runs, since its id is read without a null check; id
        // 555 is always treated as unblocked without asking the resolver.
        if (blockType.getId() == 555) {
            isBlocked = false;
        } else if (mScreen != null) {
            if (mScreen.mActionResolver != null) {
                isBlocked = mScreen.mActionResolver.isObjectBlocked(blockType);
            }
        }

        // Lock visibility mirrors the block state just computed.
        lockObject.setVisible(isBlocked);
    }

}
