/*
 * Shows the finished picture over a background and clouds, and lets the user save it, share it, go
 * back or return to the menu. The picture arrives as a static pixmap through initPixmap;
 * initRegion turns it into a texture region that updateAfterResume places as the single actor in
 * constructorGroup. The save and share clicks only raise flags, and the next render call does the
 * capture: it hides the buttons, draws rootGroup into fullFBO, reads the pixels back and hands
 * them to ScreenshotSaver. It then restores the buttons and clears the flags. getFBO hands out a
 * shared, freshly cleared static frame buffer, and clearStatic disposes all three static
 * resources.
 */
package com.cyteRa.Castle.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyteRa.Castle.objects.Clouds;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.ActionResolver;
import com.cyteRa.callbacks.IClickCallback;
import com.cyteRa.helpers.AudioPlayer;
import com.cyteRa.helpers.ScreenshotSaver;
import com.cyteRa.objects.GameButton;
import com.cyteRa.objects.GameObject;
import com.cyteRa.screens.AbstractScreen;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FinalScreen extends AbstractScreen {

    /**
     * Shared off-screen buffer of the virtual game size. Each getFBO call disposes the old one and
     * creates a new one, and clearFBO also runs on resume and pre-unload, so callers must not keep
     * it across those calls.
     */
    private static FrameBuffer fbo;

    /**
     * Built from imgPixmap by initRegion; its texture is owned here and disposed by clearRegion.
     */
    private static TextureRegion imgRegion;
    /**
     * Owned here after initPixmap; clearPixmap disposes it.
     */
    private static Pixmap imgPixmap;

    private GameObject save;
    private GameObject share;
    private GameObject restart;
    private GameButton left;
    private Group constructorGroup;

    /**
     * Set by the save click and consumed by the next render call, which performs the capture.
     */
    private boolean saveScene = false;
    private boolean shareScene = false;
    /**
     * Stays true from a save click until resetVariables; restoreAfterSaving reads it to decide
     * whether the save button comes back after a share.
     */
    private boolean isSaved = false;
    /**
     * Capture target the size of the virtual game. It is created once in resetVariables and reused
     * on later visits, and it is disposed on the rendering thread when the screen pre-unloads.
     */
    private FrameBuffer fullFBO;

    public FinalScreen(Game game, String name, ActionResolver actionResolver) {
        super(game, name, actionResolver);

        GameObject background = new GameObject("background", false, false);
        background.setPositionXY(0, 0);
        background.folderName = "main";
        rootGroup.addActor(background);

//		group for clouds
        Group clouds = new Group();
        Clouds.initClouds(clouds);
        rootGroup.addActor(clouds);

        GameObject bottom = new GameObject("bottom", false, true);
        bottom.setPositionXY(0, 0);
        bottom.folderName = "main";
        rootGroup.addActor(bottom);

        constructorGroup = new Group();
        // Holds only the picture actor, offset 100 on x from the root group.
        constructorGroup.setPosition(100, 0);
        rootGroup.addActor(constructorGroup);

        left = new GameButton("main", "buttonLeft");
        left.setPosition(50, 30);
        left.setClickListener(new IClickCallback() {
            @Override
            public void onClick(Actor currentActor) {
                AudioPlayer.playSound("buttonSound01", 0.5f);
                CyteRaGame.mScreenChangeHelper.changeScene(getPrevScreenName(), false);
            }
        });
        rootGroup.addActor(left);

        save = new GameObject("save", false, true);
        save.setPosition(20, 370);
        save.folderName = screenName;
        save.setClickable(true);
        save.addClickListener(new IClickCallback() {
            @Override
            public void onClick(Actor currentActor) {
                AudioPlayer.playSound("camera");
                currentActor.clearActions();
                currentActor.addAction(Actions.sequence(Actions.color(new Color(0.6f, 0.6f, 0.6f, 1), 1 / 8f),
                        Actions.color(new Color(1, 1, 1, 1), 1 / 8f)));
                // The progress indicator stays up until sceneSaveOrShare has tried the save and
                // calls hideProgress.
                if (mActionResolver != null)
                    mActionResolver.showProgress();
                // The capture cannot run inside the click handler; render picks up this flag on
                // the next frame and draws the scene without buttons first.
                saveScene = true;
                isSaved = true;
            }
        });
        rootGroup.addActor(save);

        share = new GameObject("share", false, true);
        share.setPosition(710, 370);
        share.setClickable(true);
        share.folderName = screenName;
        share.addClickListener(new IClickCallback() {
            @Override
            public void onClick(Actor currentActor) {
                AudioPlayer.playSound("camera");
                if (mActionResolver != null)
                    mActionResolver.showProgress();
                currentActor.clearActions();
                currentActor.addAction(Actions.sequence(Actions.color(new Color(0.6f, 0.6f, 0.6f, 1), 1 / 8f),
                        Actions.color(new Color(1, 1, 1, 1), 1 / 8f)));
                shareScene = true;
            }
        });
        rootGroup.addActor(share);

        restart = new GameObject("menu", false, true);
        restart.setPosition(710, 20);
        restart.folderName = screenName;
        restart.setClickable(true);
        restart.addClickListener(new IClickCallback() {
            @Override
            public void onClick(Actor currentActor) {
                AudioPlayer.playSound("buttonSound01", 0.5f);
                // Blocks further clicks on this screen while the scene change runs.
                rootGroup.setTouchable(Touchable.disabled);
                CyteRaGame.mScreenChangeHelper.changeScene("mainMenu");
                if (mActionResolver != null) {
                    mActionResolver.showInterstitial(0);
                }
                currentActor.clearActions();
                currentActor.addAction(Actions.sequence(Actions.color(new Color(0.6f, 0.6f, 0.6f, 1), 1 / 8f),
                        Actions.color(new Color(1, 1, 1, 1), 1 / 8f)));
            }
        });
        rootGroup.addActor(restart);

        CyteRaGame.gameStage.addActor(rootGroup);
    }

    @Override
    public int getScreenNumb() {
        return 4;
    }

    @Override
    public void onPreLoad() {
    }

    @Override
    public void onPreUnLoad() {
        // The dispose is posted to the rendering thread instead of running here; the shared static
        // fbo below is released at once.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    if (fullFBO != null) {
                        fullFBO.dispose();
                        fullFBO = null;
                    }
                } catch (Exception e) {
                    Gdx.app.log("error", "fbo dispose failed");
                }
            }
        });
        clearFBO();
    }

    @Override
    public void onScenePlaced() {
    }

    @Override
    protected void resetVariables() {
        // updateAfterResume below rebuilds the region again and replaces the picture actor.
        initRegion();
        save.setVisible(true);
        updateAfterResume();
        // Created only on the first visit; later visits just clear it to transparent black.
        if (fullFBO == null) {
            fullFBO = new FrameBuffer(Pixmap.Format.RGBA8888, CyteRaGame.VIRTUAL_GAME_WIDTH,
                    CyteRaGame.VIRTUAL_GAME_HEIGHT, false);
        }
        fullFBO.begin();
        Gdx.graphics.getGL20().glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        fullFBO.end();
        // A new visit starts unsaved, so sharing before any save shows the save button again.
        isSaved = false;
    }

    @Override
    protected String getPrevScreenName() {
        return "decorator";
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
     * Disposes the shared fbo and rebuilds the texture from the kept pixmap, then swaps the old
     * picture actor for a new one.
     */
    private void updateAfterResume() {
        clearFBO();
        initRegion();
        if (imgRegion != null) {
            // Children are cleared only when a region exists; with no pixmap, any earlier picture
            // actor stays.
            constructorGroup.getChildren().clear();
            GameObject go = new GameObject();
            go.setPosition(ConstructorScreen.GRID_X, ConstructorScreen.GRID_Y);
            // The actor takes the region's pixel size, so a 600x400 pixmap gives a 600x400 actor
            // at the grid position.
            go.setSize(imgRegion.getRegionWidth(), imgRegion.getRegionHeight());
            go.skinRegion = imgRegion;
            constructorGroup.addActor(go);
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public void render(float delta) {
        // A capture frame draws only into fullFBO and skips super.render, so nothing reaches the
        // screen and no actions advance in this frame.
        if (saveScene || shareScene) {
            // render without share and save buttons
            prepareBeforeSaving();
            fullFBO.begin();
            Gdx.graphics.getGL20().glClearColor(0f, 0f, 0f, 0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            // A source of -1 stops the batch from applying its own blend function, so the separate
            // function set next stays in effect.
            spriteBatch.setBlendFunction(-1, -1);
            // Colour uses the usual alpha blend, but alpha adds up: a sprite with alpha 0.5 over
            // the cleared 0 alpha gives 0.5*1 + 0*0.5 = 0.5. The normal SRC_ALPHA factor would
            // give 0.25 and leave see-through pixels in the saved image.
            Gdx.graphics.getGL20().glBlendFuncSeparate(GL20.GL_SRC_ALPHA,
                    GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE,
                    GL20.GL_ONE_MINUS_SRC_ALPHA);
            spriteBatch.begin();
            rootGroup.draw(spriteBatch, 1);
            spriteBatch.end();
            fullFBO.end();
            // Restores the standard blending for ordinary frames.
            spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA,
                    GL20.GL_ONE_MINUS_SRC_ALPHA);
            sceneSaveOrShare(shareScene);
            restoreAfterSaving(shareScene);
        } else {
            super.render(delta); // lets render scene itself
        }
    }

    @Override
    protected void onAdsLoad(int adsHeight) {
        // Both buttons move down by the ad height; an ad of 50 puts them at y 320.
        save.setPositionY(370 - adsHeight);
        share.setPositionY(370 - adsHeight);
    }

    /**
     * Hides all four buttons so none of them appear in the captured image.
     */
    private void prepareBeforeSaving() {
        save.setVisible(false);
        share.setVisible(false);
        restart.setVisible(false);
        left.setVisible(false);
    }

    /**
     * The save button is touched only after a share, where it shows unless already saved. After a
     * save it stays hidden until resetVariables.
     */
    private void restoreAfterSaving(boolean forSharing) {
        if (forSharing) {
            save.setVisible(!isSaved);
        }
        share.setVisible(true);
        restart.setVisible(true);
        left.setVisible(true);
        saveScene = false;
        shareScene = false;
    }

    private void sceneSaveOrShare(boolean forSharing) {
        // RGBA8888 matches the GL_RGBA / GL_UNSIGNED_BYTE read below, at 4 bytes per pixel over
        // the full virtual size.
        Pixmap pixmapBuffer = new Pixmap(CyteRaGame.VIRTUAL_GAME_WIDTH, CyteRaGame.VIRTUAL_GAME_HEIGHT,
                Pixmap.Format.RGBA8888);
        fullFBO.begin();
        // An alignment of 1 lets rows pack with no padding, so the pixmap's row layout matches
        // what GL writes.
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
        ByteBuffer pixels = pixmapBuffer.getPixels();
        // Reads from fullFBO while it is bound; the pixels go straight into the pixmap's own
        // buffer.
        Gdx.gl.glReadPixels(0, 0, CyteRaGame.VIRTUAL_GAME_WIDTH, CyteRaGame.VIRTUAL_GAME_HEIGHT,
                GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
        fullFBO.end();
        String savedFileName = null;
        try {
            // savedFileName stays null when saving throws; then nothing is shared, and the toast
            // is told whether a file name came back.
            savedFileName = ScreenshotSaver.saveScreenshot(pixmapBuffer, forSharing);
            ((Buffer) pixels).clear();
        } catch (Exception e) {
            Gdx.app.error("FinalScreen", "picture not written", e);
        }
        // With no resolver, the progress indicator is not hidden and the user gets no feedback.
        if (mActionResolver != null) {
            mActionResolver.hideProgress();
            // The share dialog opens only when sharing and a file name came back; every other case
            // gets a toast that says whether a file was written.
            if (forSharing && savedFileName != null) {
                mActionResolver.showShareDialog(savedFileName);
            } else {
                mActionResolver.showScreenshotToast(savedFileName != null);
            }
        }
    }

    /**
     * Every call yields a new buffer cleared to transparent black; any buffer from an earlier call
     * is disposed.
     */
    public static FrameBuffer getFBO() {
        initFBO();
        return fbo;
    }

    private static void initFBO() {
        clearFBO();
        if (fbo == null) {
            fbo = new FrameBuffer(Pixmap.Format.RGBA8888, CyteRaGame.VIRTUAL_GAME_WIDTH,
                    CyteRaGame.VIRTUAL_GAME_HEIGHT, false);
        }
        fbo.begin();
        Gdx.graphics.getGL20().glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        fbo.end();
    }

    /**
     * Errors from dispose are ignored; the field is nulled either way, so the next initFBO creates
     * a new buffer.
     */
    private static void clearFBO() {
        if (fbo != null) {
            try {
                fbo.dispose();
            } catch (Exception e) {
            }
            fbo = null;
        }
    }

    /**
     * Disposes any earlier texture before making a new one, then uses linear filtering and flips
     * the region on y.
     */
    private void initRegion() {
        clearRegion();
        if (imgPixmap != null) {
            imgRegion = new TextureRegion(new Texture(imgPixmap));
            imgRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            imgRegion.flip(false, true);
        }
    }

    private static void clearRegion() {
        if (imgRegion != null) {
            try {
                imgRegion.getTexture().dispose();
            } catch (Exception e) {
            }
            imgRegion = null;
        }
    }

    /**
     * Takes ownership of the given pixmap and disposes the previous one. With null, a new RGBA8888
     * pixmap of the given width and height is made instead, so imgPixmap is never null after this
     * call.
     */
    public static void initPixmap(Pixmap newDecPixmap, int originalWidth, int originalHeight) {
        clearPixmap();
        if (newDecPixmap != null) {
            imgPixmap = newDecPixmap;
        } else {
            imgPixmap = new Pixmap(originalWidth, originalHeight, Pixmap.Format.RGBA8888);
        }
    }

    /**
     * Errors from dispose are ignored, and the field is nulled either way.
     */
    private static void clearPixmap() {
        if (imgPixmap != null) {
            try {
                imgPixmap.dispose();
            } catch (Exception e) {
            }
            imgPixmap = null;
        }
    }

    /**
     * Releases the shared buffer, the region's texture and the pixmap; the main menu calls this
     * once it is placed.
     */
    public static void clearStatic() {
        clearFBO();
        clearRegion();
        clearPixmap();
    }
}
