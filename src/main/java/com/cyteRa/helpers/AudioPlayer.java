package com.cyteRa.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Plays effects and background music from data/sounds. Nothing plays while sound is disabled.
 */
public class AudioPlayer {

	private static boolean soundEnabled = true;
	/**
	 * Sounds created outside the asset manager are owned here, one per name.
	 */
	private static final ObjectMap<String, Sound> sounds = new ObjectMap<String, Sound>();
	private static Music music;
	private static String musicName;

	public static void playSound(String name) {
		playSound(name, 1f);
	}

	public static void playSound(String name, float volume) {
		if (!soundEnabled) return;
		Sound sound = sounds.get(name);
		if (sound == null) {
			sound = ImageCache.getSound(name);
			if (sound == null) return;
			sounds.put(name, sound);
		}
		sound.play(volume);
	}

	/**
	 * Loops the named tune. Asking again for the tune that is already playing keeps it going.
	 */
	public static void playMusic(String name, float volume) {
		if (!soundEnabled) return;
		if (music != null && name.equals(musicName) && music.isPlaying()) return;
		stopMusic();
		music = Gdx.audio.newMusic(Gdx.files.internal("data/sounds/" + name + ".mp3"));
		musicName = name;
		music.setLooping(true);
		music.setVolume(volume);
		music.play();
	}

	public static void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
		if (!enabled) stopMusic();
	}

	private static void stopMusic() {
		if (music != null) {
			music.stop();
			music.dispose();
			music = null;
			musicName = null;
		}
	}
}
