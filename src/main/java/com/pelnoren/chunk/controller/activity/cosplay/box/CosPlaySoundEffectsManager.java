/*
 * Keeps one shared SoundPool that preloads raw audio resources and plays them on demand, keyed by
 * resource id. loadResource maps each resource id to the sample id SoundPool returns, and
 * playSoundEffect looks that sample id up, so a sound plays only after it has been loaded. release
 * frees the pool and drops the map. A later loadResource calls init again to rebuild both, but
 * playSoundEffect on its own stays silent until that happens.
 */
package com.pelnoren.chunk.controller.activity.cosplay.box;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.HashMap;

public class CosPlaySoundEffectsManager{

    /**
     * Raw resource ids accepted by loadResource and playSoundEffect; the nested annotation only
     * marks fields, parameters and variables meant to hold one of them.
     */
    public interface DressSoundType{

        int DRESS_COMPOSE          = R.raw.dress_compose;

        int GIFT_BOX_LOTTERY_1     = R.raw.gift_box_lottery_1;

        int GIFT_BOX_LOTTERY_2     = R.raw.gift_box_lottery_2;

        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface DressSoundTypeDef {}
    }

    private final String TAG = "CosPlaySoundEffectsManager";

    private volatile SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundIds;


    private static volatile CosPlaySoundEffectsManager ins;

    /**
     * Double-checked lazy singleton: the unlocked null check skips the lock once the instance
     * exists, and the second check inside the lock keeps two threads from each building a pool.
     */
    public static CosPlaySoundEffectsManager ins() {
        if (ins == null) {
            synchronized (CosPlaySoundEffectsManager.class) {
                if (ins == null) {
                    ins = new CosPlaySoundEffectsManager();
                }
            }
        }
        return ins;
    }

    public CosPlaySoundEffectsManager() {
        init();
    }

    private void init() {
        // API 21 and up build the pool through SoundPool.Builder with AudioAttributes; older
        // releases use the plain constructor with the same ten-stream limit and music stream.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
            soundPoolBuilder.setMaxStreams(10);
            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            soundPoolBuilder.setAudioAttributes(builder.build());
            mSoundPool = soundPoolBuilder.build();
        } else {
            mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
        mSoundIds = new HashMap<>();
    }

    /**
     * 加载本地音频
     */
    public void loadResource(@DressSoundType.DressSoundTypeDef Integer... soundRes) {
        if ( soundRes == null || soundRes.length == 0) {
            return;
        }
        // Rebuilds the pool and map after release has set them to null.
        if ( mSoundIds == null || mSoundPool == null) {
            init();
        }

        for (@DressSoundType.DressSoundTypeDef
                int soundRId : soundRes) {
            Context context = BaseApplication.getContext();
            if ( context == null) {
                continue;
            }
            // Skips resources already in the map, so repeated calls never load the same sample
            // twice; the map stores the sample id load returns.
            if (!mSoundIds.containsKey(soundRId)) {
                mSoundIds.put(soundRId, mSoundPool.load(context, soundRId, 1));
            }
        }
    }

    public void release() {
        if ( mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        if ( mSoundIds != null) {
            mSoundIds.clear();
            mSoundIds = null;
        }
    }

    /**
     * 播放音频文件
     */
    public void playSoundEffect( @DressSoundType.DressSoundTypeDef Integer soundRes) {
        // Returns without playing when the pool has been released or nothing has been loaded yet.
        if ( soundRes == 0 || mSoundPool == null || mSoundIds == null || mSoundIds.size() == 0) {
            return;
        }
        try {
            Integer soundId = mSoundIds.get(soundRes);
            if ( soundId != null) {
                // Plays at full left and right volume, priority 1, no loop (0) and normal rate
                // (1).
                mSoundPool.play(soundId, 1, 1, 1, 0, 1);
            }
        } catch ( Exception e) {
        }
    }

}
