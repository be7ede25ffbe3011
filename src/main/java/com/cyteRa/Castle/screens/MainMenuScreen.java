/*
 * Builds the title scene of background, clouds, decorations, castle and logo, with buttons to
 * play, view saved castles, see more games, open the shop and toggle sound. render draws the root
 * group clipped to the virtual game area and exits the app on the back key. Sound state lives in
 * the "CastlePrefs" preferences under "soundOn" and is applied again on each show through
 * resetVariables. Arriving here also releases the static images held by the decorator and final
 * screens.
 */
package com.cyteRa.Castle.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.cyteRa.Castle.objects.Clouds;
import com.cyteRa.Castle.objects.Decorations;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.ActionResolver;
import com.cyteRa.callbacks.IClickCallback;
import com.cyteRa.helpers.AudioPlayer;
import com.cyteRa.objects.GameButton;
import com.cyteRa.objects.GameObject;
import com.cyteRa.screens.AbstractScreen;

import java.util.Random;

public class MainMenuScreen extends AbstractScreen {

    private boolean isSoundOn;
    /**
     * Persisted settings store; updateSound writes the "soundOn" key and flushes it right away.
     */
    private Preferences prefs = Gdx.app.getPreferences("CastlePrefs");
    private Group clouds;
    private Group decorations;
    private GameObject soundOff;
    private GameObject soundOn;
    /**
     * Fixed per instance at 0 or 1, selecting "backgroundMusic0" or "backgroundMusic1".
     */
    private int musicId;

    @Override
    public int getScreenNumb() {
        return 1;
    }

    public MainMenuScreen(Game game, String name, ActionResolver actionResolver) {
        super(game, name, actionResolver);

        GameObject background = new GameObject("background", false, false);
        background.setPositionXY(0, 0);
        background.folderName = "main";
        rootGroup.addActor(background);

//		group for clouds
        clouds = new Group();
        Clouds.initClouds(clouds);
        rootGroup.addActor(clouds);

//      	group for decor
        decorations = new Group();
        Decorations.initDecorations(decorations);
        rootGroup.addActor(decorations);

        GameObject castle = new GameObject("castle", false, true);
        castle.setPositionXY(0, 0);
        castle.folderName = screenName;
        rootGroup.addActor(castle);

        GameObject logo = new GameObject("logo", false, true);
        logo.setPositionXY(170, 100);
        logo.folderName = screenName;
        rootGroup.addActor(logo);

        GameButton play = new GameButton(screenName, "play");
        // The scale pulse below grows and shrinks around this point.
        play.setOrigin(78, 85);
        play.setPosition(380, 10);
        play.setClickListener(new IClickCallback() {
            @Override
            public void onClick(Actor currentActor) {
                AudioPlayer.playSound("buttonSound01", 0.5f);
                if (mActionResolver != null)
                    mActionResolver.incrementPlays();
                CyteRaGame.mScreenChangeHelper.changeScene("constructor", true);
            }
        });
        // Scales up to 1.05 over 2 s and back to 1.0 over 2 s, a 4 s cycle that repeats for as
        // long as the button exists.
        play.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 2f, Interpolation.sine),
                Actions.scaleTo(1.0f, 1.0f, 2f, Interpolation.sine))));
        rootGroup.addActor(play);

        GameButton myCastles = new GameButton(screenName, "myCastles");
        myCastles.setPosition(30, 10);
        myCastles.setClickListener(new IClickCallback() {
            @Override
            public void onClick(Actor currentActor) {
                AudioPlayer.playSound("buttonSound01", 0.5f);
                if (mActionResolver != null)
                    mActionResolver.showMyCakes();
            }
        });
        rootGroup.addActor(myCastles);

        GameButton more = new GameButton(screenName, "more");
        more.setPosition(700, 10);
        more.setClickListener(new IClickCallback() {
            @Override
            public void onClick(Actor currentActor) {
                AudioPlayer.playSound("buttonSound01", 0.5f);
                if (mActionResolver != null)
                    mActionResolver.showMoreGames();
            }
        });
        rootGroup.addActor(more);

        GameButton shop = new GameButton(screenName, "shop");
        shop.setPosition(700, 330);
        shop.setClickListener(new IClickCallback() {
            @Override
            public void onClick(Actor currentActor) {
                AudioPlayer.playSound("buttonSound01", 0.5f);
                CyteRaGame.mScreenChangeHelper.changeScene("shop", false);
            }
        });
        rootGroup.addActor(shop);

        // soundOff and soundOn sit at the same spot; updateSound makes only one visible and
        // clickable. soundOff is shown while sound is off, so clicking it turns sound on.
        soundOff = new GameObject("soundOff", false, true);
        soundOff.setPosition(40, 380);
        soundOff.folderName = screenName;
        soundOff.addClickListener(new IClickCallback() {
            @Override
            public void onClick(Actor currentActor) {
                AudioPlayer.playSound("buttonSound01", 0.5f);
                updateSound(true);
            }
        });
        rootGroup.addActor(soundOff);
        soundOn = new GameObject("soundOn", false, true);
        soundOn.setPosition(40, 380);
        soundOn.folderName = screenName;
        soundOn.addClickListener(new IClickCallback() {
            @Override
            public void onClick(Actor currentActor) {
                AudioPlayer.playSound("buttonSound01", 0.5f);
                updateSound(false);
            }
        });
        rootGroup.addActor(soundOn);

        CyteRaGame.gameStage.addActor(rootGroup);
        // A first value only; render recomputes the clip rectangle on every frame.
        clipBounds = new Rectangle(scX, scY, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        musicId = new Random().nextInt(2);
    }

    @Override
    public void render(float delta) {
        // The clip rectangle covers the virtual game area at the root group's position;
        // calculateScissors maps it to screen pixels inside the area that starts at START_X,
        // START_Y.
        clipBounds.set(rootGroup.getX(), rootGroup.getY(), CyteRaGame.VIRTUAL_GAME_WIDTH,
                CyteRaGame.VIRTUAL_GAME_HEIGHT);
        ScissorStack.calculateScissors(camera, CyteRaGame.START_X, CyteRaGame.START_Y,
                CyteRaGame.SCREEN_WIDTH, CyteRaGame.SCREEN_HEIGHT,
                spriteBatch.getTransformMatrix(), clipBounds, scissors);
        // pushScissors returns false for an empty area, so popping happens only after a push.
        boolean isPushed = ScissorStack.pushScissors(scissors);
        spriteBatch.begin();
        rootGroup.draw(spriteBatch, 1);
        spriteBatch.end();
        if (isPushed) {
            ScissorStack.popScissors();
        }
        rootGroup.act(delta);
        // Exit needs a back press after the first frame and no running actions on the root group.
        // firstEnterFrame clears only on a frame without back pressed, so a press carried over
        // from another screen does not close the app.
        if (!firstEnterFrame && Gdx.input.isKeyPressed(Input.Keys.BACK)
                && rootGroup.getActions().size == 0) {
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            CyteRaGame.mScreenChangeHelper.resetLoadingThread();
            dispose();
            Gdx.app.exit();
        }
        if (firstEnterFrame && !Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            firstEnterFrame = false;
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
        firstEnterFrame = true;
        hideAds();
        resetVariables();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {

    }

    @Override
    public void onPreLoad() {
    }

    @Override
    public void onPreUnLoad() {
    }

    @Override
    public void onScenePlaced() {
        // Once this scene is in place, the pictures kept by the decorator and final screens are
        // released.
        DecoratorScreen.clearStatic();
        FinalScreen.clearStatic();
    }

    @Override
    protected void resetVariables() {
        DecoratorScreen.needToClear = true;
        // Defaults to sound on when nothing has been stored yet.
        isSoundOn = prefs.getBoolean("soundOn", true);
        updateSound(isSoundOn);
    }

    @Override
    protected String getPrevScreenName() {
        return null;
    }

    /**
     * Swaps which toggle is shown and clickable, saves the state at once and passes it to
     * AudioPlayer. The background music is started only when sound is on.
     */
    private void updateSound(boolean isSoundOn) {
        soundOff.setVisible(!isSoundOn);
        soundOff.setClickable(!isSoundOn);
        soundOn.setVisible(isSoundOn);
        soundOn.setClickable(isSoundOn);
        prefs.putBoolean("soundOn", isSoundOn);
        prefs.flush();
        AudioPlayer.setSoundEnabled(isSoundOn);
        if (isSoundOn) {
            AudioPlayer.playMusic("backgroundMusic" + musicId, 0.25f);
        }
    }

}
