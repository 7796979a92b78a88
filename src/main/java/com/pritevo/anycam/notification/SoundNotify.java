/*
 * Keeps one shared looping player for the alarm sound. Asking getInstance for a different sound id
 * stops the old instance and replaces it. notifyUser builds the player lazily and starts it.
 * stopNotify releases the player, so the next notifyUser builds a fresh one.
 */
package com.pritevo.anycam.notification;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The alarm sound: a raw sound resource played in a loop until stopped.
 */
public class SoundNotify implements INotify {
	private static SoundNotify instance;
	private final Context context;
	private final int soundId;
	private MediaPlayer player;

	private SoundNotify(Context context, int soundId) {
		this.context = context.getApplicationContext();
		this.soundId = soundId;
	}

	public static synchronized SoundNotify getInstance(Context context, int soundId) {
		if (instance == null || instance.soundId != soundId) {
			if (instance != null) {
				instance.stopNotify();
			}
			instance = new SoundNotify(context, soundId);
		}
		return instance;
	}

	@Override
	public void init() {
		if (player == null) {
			try {
				// create returns null or throws when the resource cannot be played. Either way
				// player stays null, and notifyUser then does nothing.
				player = MediaPlayer.create(context, soundId);
			} catch (RuntimeException e) {
				player = null;
			}
			if (player != null) {
				player.setLooping(true);
			}
		}
	}

	@Override
	public void notifyUser() {
		init();
		if (player != null && !player.isPlaying()) {
			player.start();
		}
	}

	@Override
	public void stopNotify() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
