/*
 * Shows an image button whose normal and pressed images are found by name in a texture atlas from
 * the shared asset manager, and forwards presses to an IClickCallback. Once both regions are
 * found, setSkin builds the ImageButton on its first success and afterwards swaps the new regions
 * into the existing drawables. If the atlas is not loaded yet or a region is missing, nothing is
 * drawn, and draw calls setSkin again each frame until both regions resolve. clearSkin drops the
 * regions, so the next draw looks them up again.
 */
package com.cyteRa.objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.cyteRa.callbacks.IClickCallback;
import com.cyteRa.callbacks.SkinController;
import com.cyteRa.helpers.ImageCache;

public class GameButton extends Group implements SkinController {

    private String skinNormal;
    private String skinPressed;
    private ImageButton imageButton;
    private String folderName;
    private TextureRegion normalRegion;
    private TextureRegion pressedRegion;
    private IClickCallback callback;

    public GameButton(String atlasFolder, String skinNormal) {
        // The pressed image name is the normal name plus "Pressed", so "play" gives "playPressed";
        // skinNormal must be non-null here or concat throws.
        this(atlasFolder, skinNormal, skinNormal.concat("Pressed"));
    }

    public GameButton(String atlasFolder, String skinNormal, String skinPressed) {
        this.folderName = atlasFolder;
        this.skinNormal = skinNormal;
        this.skinPressed = skinPressed;
        setSkin();
    }

    public void setClickListener(IClickCallback callback) {
        this.callback = callback;
    }

    private void initButton() {
        if (imageButton == null) {

            ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
            style.imageUp = new TextureRegionDrawable(normalRegion);
            style.imageDown = new TextureRegionDrawable(pressedRegion);

            imageButton = new ImageButton(style);
            imageButton.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // The callback fires on press, not on release, and receives the inner
                    // ImageButton rather than this group; it can be set or replaced at any time,
                    // and with none set the press is still consumed.
                    if (callback != null) {
                        callback.onClick(imageButton);
                    }
                    return true;
                }
            });

            this.addActor(imageButton);
        } else {
            // The casts hold because both drawables were created as TextureRegionDrawable on the
            // first build; changing their regions in place updates the button without rebuilding
            // it or adding a second listener.
            ImageButton.ImageButtonStyle style = imageButton.getStyle();
            ((TextureRegionDrawable) style.imageUp).setRegion(normalRegion);
            ((TextureRegionDrawable) style.imageDown).setRegion(pressedRegion);
        }
    }

    @Override
    public void setSkin() {
        if (skinNormal == null || skinPressed == null) {
            // This check runs before any lookup; names set by the constructors are null only if
            // null was passed in.
            throw new IllegalStateException("Skin must have a name.");
        }

        normalRegion = getSkin(skinNormal);
        pressedRegion = getSkin(skinPressed);

        if (normalRegion != null && pressedRegion != null) {
            initButton();
        }
    }

    @Override
    public void clearSkin() {
        normalRegion = null;
        pressedRegion = null;
    }

    @Override
    public Group getObject() {
        return this;
    }

    private TextureAtlas.AtlasRegion getSkin(String name) {

        TextureAtlas atlas;

        TextureAtlas.AtlasRegion skin = null;
        try {
            atlas = ImageCache.getManager()
                    .get("data/atlas/" + folderName + "/" + folderName + ".pack", TextureAtlas.class);
            skin = atlas.findRegion(name);
        } catch (GdxRuntimeException e) {
            // atlas not loaded yet; draw() retries later
        }

        return skin;
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        // While either region is missing, the whole frame is skipped, children included, and
        // setSkin tries the lookup again.
        if ((normalRegion == null || pressedRegion == null)) {
            setSkin();
        } else {
            super.draw(batch, parentAlpha);
        }
    }
}
