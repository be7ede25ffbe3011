package com.cyteRa.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SoundLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * This class provides all caching operations on game resources.
 *
 */
public class ImageCache {

    /**
     * Cached animations by name.
     */
    public static ObjectMap<String, Animation> animations;
    public static AssetManager manager;
    /**
     * Holds the last result of manager.update(), which is true once every queued asset has
     * finished loading.
     */
    public static boolean updateState = false;

    /**
     * Clears the static fields.
     */
    public static void resetStaticFields() {
        // After this call, every method except create dereferences a null manager.
        manager = null;
        animations = null;
    }

    /**
     * Method create an instance of {@link com.badlogic.gdx.assets.AssetManager AssetManager} and allows load files from "data" directory
     * and init {@link #animations} object;
     */
    public static void create() {
        manager = new AssetManager();
        // Both loaders use the internal resolver, so asset paths are looked up in the packaged
        // internal files.
        manager.setLoader(TextureAtlas.class, new TextureAtlasLoader(new InternalFileHandleResolver()));
        manager.setLoader(Sound.class, new SoundLoader(new InternalFileHandleResolver()));
        animations = new ObjectMap<String, Animation>();
    }

    public static void update() {
        updateState = manager.update();
    }

    public static AssetManager getManager() {
        return manager;
    }

    /**
     * Load atlas file from "data" directory
     *
     * @param name of file for load. It's take atlas file for load with name
     *             like data/atlas/"name"/"name.pack"
     */
    public static void load(String name) {
          // Name "menu" loads data/atlas/menu/menu.pack. unload and the loader thread in
          // ScreenChangeHelper build the same path, so they must stay in step.
          manager.load("data/atlas/" + name + "/" + name + ".pack", TextureAtlas.class);
    }

    public static Sound getSound(String name) {

        Sound s = null;
        try {
            // If the sound is not in the manager, it is created directly. That Sound is not
            // tracked by the manager, so the caller owns it. Returns null if both attempts fail.
            s = manager.get("data/sounds/" + name + ".mp3", Sound.class);
        } catch (Exception e) {
            try {
                s = Gdx.audio.newSound(Gdx.files.internal("data/sounds/" + name + ".mp3"));
            } catch (Exception ignored) {
            }
        }
        return s;
    }

    public static void loadSound(String path, Class<?> clazz) {
        manager.load(path, clazz);
    }

    /**
     * Unload atlas file from "data" directory if it is loaded.
     *
     * @param name of file to unload. It's take atlas file for unload with name
     *             like data/atlas/"name"/"name.pack"
     */
    public static void unload(String name) {
        String fileName = "data/atlas/" + name + "/" + name + ".pack";
        // AssetManager throws when unloading an asset that is not loaded, so the call is guarded.
        if (manager.isLoaded(fileName)) {
            manager.unload(fileName);
        }
    }
}
