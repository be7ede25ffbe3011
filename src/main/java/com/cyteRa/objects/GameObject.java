package com.cyteRa.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SnapshotArray;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.IClickCallback;
import com.cyteRa.callbacks.SkinController;
import com.cyteRa.helpers.ImageCache;

import java.lang.reflect.Field;

/**
 * Group that draws the region skinName of the atlas folderName under its children. The region is
 * taken lazily, so an object can be built before its atlas is loaded, and again after clearSkin.
 * Takes no touches until it is made clickable.
 */
public class GameObject extends Group implements SkinController, Cloneable {

    /**
     * While GameStage delivers a touch down, only the first click callback reached by that touch
     * runs, so a clickable object inside another one does not fire both.
     */
    private static boolean filterTouchDownEvent = false;
    private static boolean touchDownHandled = false;

    public String skinName;
    public String folderName = "main";
    public TextureRegion skinRegion;

    protected boolean scaleToParent = false;
    private boolean centered = false;
    private boolean enableBlending = true;

    public GameObject() {
        setTouchable(Touchable.disabled);
    }

    public GameObject(String name, boolean addToRoot) {
        this(name, addToRoot, true);
    }

    public GameObject(String name, boolean addToRoot, boolean enableBlending) {
        this();
        setName(name);
        this.skinName = name;
        this.enableBlending = enableBlending;
        if (addToRoot) {
            CyteRaGame.gameStage.addActor(this);
        }
    }

    public static void setFilterTouchDownEvent(boolean filter) {
        filterTouchDownEvent = filter;
        touchDownHandled = false;
    }

    public void setPositionXY(float x, float y) {
        setPosition(x, y);
    }

    public void setPositionY(float y) {
        setY(y);
    }

    public float getPositionX() {
        return getX();
    }

    public float getPositionY() {
        return getY();
    }

    public void setOriginCenter() {
        setOrigin(getWidth() / 2, getHeight() / 2);
    }

    public void setScaleToParent(boolean value) {
        scaleToParent = value;
    }

    public void needBeCentered(boolean value) {
        centered = value;
    }

    public void setClickable(boolean clickable) {
        setTouchable(clickable ? Touchable.enabled : Touchable.disabled);
    }

    /**
     * The callback fires on touch down with this object as the actor.
     */
    public void addClickListener(final IClickCallback callback) {
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (filterTouchDownEvent) {
                    if (touchDownHandled) return false;
                    touchDownHandled = true;
                }
                callback.onClick(GameObject.this);
                return true;
            }
        });
    }

    public void onSceneShow() {
    }

    @Override
    public void setSkin() {
        if (skinRegion != null || skinName == null || skinName.isEmpty() || folderName == null) {
            return;
        }
        try {
            TextureAtlas atlas = ImageCache.getManager()
                    .get("data/atlas/" + folderName + "/" + folderName + ".pack", TextureAtlas.class);
            skinRegion = atlas.findRegion(skinName);
        } catch (GdxRuntimeException e) {
            // atlas not loaded yet; draw() retries later
        }
        if (skinRegion != null && getWidth() == 0 && getHeight() == 0) {
            setSize(skinRegion.getRegionWidth(), skinRegion.getRegionHeight());
        }
    }

    /**
     * Only a region taken from an atlas is dropped; one set directly has no name to come back by.
     */
    @Override
    public void clearSkin() {
        if (skinName != null && !skinName.isEmpty()) {
            skinRegion = null;
        }
    }

    @Override
    public Group getObject() {
        return this;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (skinRegion == null) {
            setSkin();
        }
        if (scaleToParent) {
            fitToParent();
        }
        if (skinRegion != null) {
            Color color = getColor();
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            if (!enableBlending) batch.disableBlending();
            batch.draw(skinRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                    getScaleX(), getScaleY(), getRotation());
            if (!enableBlending) batch.enableBlending();
            batch.setColor(Color.WHITE);
        }
        super.draw(batch, parentAlpha);
    }

    /**
     * Scales to the largest size that fits inside the parent and, when centred, places the scaled
     * box in the parent's middle.
     */
    private void fitToParent() {
        Group parent = getParent();
        if (parent == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.min(parent.getWidth() / getWidth(), parent.getHeight() / getHeight());
        setScale(scale);
        if (centered) {
            setPosition((parent.getWidth() - getWidth() * scale) / 2 - getOriginX() * (1 - scale),
                    (parent.getHeight() - getHeight() * scale) / 2 - getOriginY() * (1 - scale));
        }
    }

    /**
     * Detached shallow copy; children stay with the original, listeners, actions and colour are
     * shared with it.
     */
    @Override
    public GameObject clone() throws CloneNotSupportedException {
        GameObject copy = (GameObject) super.clone();
        copy.setParent(null);
        copy.setStage(null);
        try {
            // Group's list of children is final, so the copy's own empty list is set this way.
            Field children = Group.class.getDeclaredField("children");
            children.setAccessible(true);
            children.set(copy, new SnapshotArray<Actor>(true, 4, Actor.class));
        } catch (ReflectiveOperationException e) {
            throw new CloneNotSupportedException(e.toString());
        }
        return copy;
    }

    /**
     * New instance of clazz, made through its no-argument constructor, that draws the same region
     * at the same size and takes touches as this object does. Listeners are not copied.
     */
    public <T extends GameObject> T getInstanceOf(Class<T> clazz) throws IllegalAccessException, InstantiationException {
        T copy = clazz.newInstance();
        copy.setName(getName());
        copy.skinName = skinName;
        copy.folderName = folderName;
        copy.skinRegion = skinRegion;
        ((GameObject) copy).enableBlending = enableBlending;
        ((GameObject) copy).centered = centered;
        copy.setSize(getWidth(), getHeight());
        copy.setOrigin(getOriginX(), getOriginY());
        copy.setColor(getColor());
        copy.setTouchable(getTouchable());
        return copy;
    }
}
