/*
 * Castle game entry built on CyteRaGame. It names the save folder, registers the shop, main menu,
 * constructor, decorator and final screens, fixes landscape orientation and loads the "main" and
 * "particles" image sets, while fonts and sounds are left empty.
 */
package com.cyteRa.Castle;

import com.cyteRa.Castle.screens.ConstructorScreen;
import com.cyteRa.Castle.screens.DecoratorScreen;
import com.cyteRa.Castle.screens.FinalScreen;
import com.cyteRa.Castle.screens.MainMenuScreen;
import com.cyteRa.Castle.screens.ShopScreen;
import com.cyteRa.CyteRaGame;
import com.cyteRa.callbacks.ActionResolver;
import com.cyteRa.enums.ScreenOrientation;
import com.cyteRa.helpers.Constants;
import com.cyteRa.helpers.ImageCache;

public class CastleGame extends CyteRaGame {

    public CastleGame(ActionResolver actionResolver) {
        super(actionResolver);
        // SAVE_FOLDER is static and is set only after super has run, so the superclass constructor
        // still sees its previous value.
        Constants.SAVE_FOLDER = "/Castle Maker";
    }

    @Override
    protected void loadScene() {
        super.loadScene();

    }

    @Override
    protected void initFonts() {
    }

    @Override
    protected void initScreens() {

        gameScreens.add(new ShopScreen(this, "shop", mActionResolver));
        gameScreens.add(new MainMenuScreen(this, "mainMenu", mActionResolver));
        gameScreens.add(new ConstructorScreen(this, "constructor", mActionResolver));
        gameScreens.add(new DecoratorScreen(this, "decorator", mActionResolver));
        gameScreens.add(new FinalScreen(this, "final", mActionResolver));
    }

    @Override
    protected void loadSounds() {
    }

    @Override
    protected ScreenOrientation getScreenOrientation() {
        return ScreenOrientation.LANDSCAPE;
    }

    @Override
    protected void initImageCache() {
        // Clouds and Decorations give their objects folderName "main", which matches this set.
        ImageCache.load("main");
        ImageCache.load("particles");
    }
}
