package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sounds of the screens (the shutter of a snapshot), loaded once under the caller's ids.
 */
public class SoundPlayer {

    private final Context context;
    private final SoundPool pool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    private final SparseIntArray sounds = new SparseIntArray();

    private static SoundPlayer instance;

    /** The app's shared player. */
    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer(MyApplication.getInstance());
        }
        return instance;
    }

    public SoundPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Loads the raw resource {@code rawRes} as sound {@code id}. */
    public void loadSound(int id, int rawRes) {
        sounds.put(id, pool.load(context, rawRes, 1));
    }

    /** Plays sound {@code id} once. */
    public void play(int id) {
        pool.play(sounds.get(id), 1f, 1f, 1, 0, 1f);
    }
}
