/*
 * Singleton that turns an item's animation folder into a Lottie animation entity, either
 * synchronously or through a two-step task. The build step runs in the background, then posts the
 * result and the callback to the UI thread through the same handler. Generated configs are cached
 * in two maps, one for previews and one for normal use, keyed by file name. Only configs that pass
 * isValid are stored. Any failure yields null, which is still passed to the callback.
 */
package com.pelnoren.chunk.app.cosplay.animation;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationConfig;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationUtils;
import com.pelnoren.chunk.app.tools.other.ResConfManager;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;

import party.xlog.android.sdk.LogApi;

public class LottieCosPlayAnimationManager {
    /**
     * volatile makes the double-checked creation in ins() publish a fully built instance to other
     * threads.
     */
    private static volatile LottieCosPlayAnimationManager instance;


    /**
     * Names of the config file, the animation JSON and the image folder expected inside the
     * animation folder handed to the generator.
     */
    private final String configFileName = "config.json";
    private final String animationJsonFileName = "data.json";
    private final String animationImagesFolderName = "images";

    private final Charset mCharset = Charset.forName("UTF-8");

    /**
     * Message codes for the background build step and the UI delivery step.
     */
    private final int MSG_COS_PLAY_EMOTICONS = 1;
    private final int MSG_CALL_BACK = 2;

    private final ITaskHandler mTaskHandler = new ITaskHandler() {
        @Override
        public void handler(Task currentTask, int messageCode, Object[] args) {
            if (messageCode == MSG_COS_PLAY_EMOTICONS) {
                // Arguments must be exactly the five values, in the order generateCosPlayAnim
                // posts them; any other count is dropped and the callback never runs.
                if (args != null && args.length == 5) {
                    int itemId = (int) args[0];

                    File animFile = (File) args[1];
                    int effectType = (int) args[2];
                    boolean isPreview = (boolean) args[3];
                    final LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity> callback = (LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>) args[4];

                    final LottieAnimationConfig config = getCosPlayEmoticonsAnimationConfig(itemId, animFile, effectType, isPreview);
                    // A missing or invalid config gives a null result, which is still delivered so
                    // the caller can react to the failure.
                    final AbsLottieAnimationEntity result = config == null ? null : LottieAnimationUtils.buildDefaultAnimation(
                            config
                    );

                    // The second task carries the callback and the result and posts them to the UI
                    // thread.
                    new Task(MSG_CALL_BACK, mTaskHandler, callback, result).postToUI();
                }
            } else if (messageCode == MSG_CALL_BACK) {
                // The result slot may hold null; the callback receives it unchanged.
                if (args != null && args.length == 2) {
                    LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity> callback = (LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>) args[0];
                    AbsLottieAnimationEntity entity = (AbsLottieAnimationEntity) args[1];
                    callback.onBuildFinished(entity);
                }
            }
        }
    };

    public static void initCosPlay(File cosPlay) {
        ins().prepareCosPlayEmoticons(cosPlay);
    }

    /**
     * Double-checked locking: the synchronized block is entered only while no instance exists.
     */
    public static LottieCosPlayAnimationManager ins() {
        if (instance == null) {
            synchronized (LottieCosPlayAnimationManager.class) {
                if (instance == null) {
                    instance = new LottieCosPlayAnimationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keyed by the folder's name alone, so two paths ending in the same name share one entry.
     */
    private final HashMap<String, LottieAnimationConfig> mCosPlayAnimationCashes = new HashMap<>();
    private final HashMap<String, LottieAnimationConfig> mCosPlayAnimationPreviewCashes = new HashMap<>();

    private LottieCosPlayAnimationManager() {
    }

    public void generateCosPlayAnim(final int itemId, final File animFile, final int effectType, final boolean isPreview, final LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity> callback) {
        // A null callback schedules nothing, because nobody would receive the result.
        if (callback != null) {
            new Task(MSG_COS_PLAY_EMOTICONS, mTaskHandler, itemId, animFile, effectType, isPreview, callback).postToBackground();
        }
    }

    /**
     * Runs on the caller's thread and shares the caches with the async path.
     */
    public AbsLottieAnimationEntity generateCosPlayAnimSync(final int itemId, final File animFile, @ResConfManager.EffectType final int effectType, final boolean isPreview) {
        final LottieAnimationConfig config = getCosPlayEmoticonsAnimationConfig(itemId, animFile, effectType, isPreview);

        return config == null ? null : LottieAnimationUtils.buildDefaultAnimation(
                config
        );
    }

    // 暂时不进行预处理
    private void prepareCosPlayEmoticons(final File cosPlay) {
    }

    private LottieAnimationConfig getCosPlayEmoticonsAnimationConfig(int itemId, File animFile, @ResConfManager.EffectType int
            effectType, boolean isPreview) {
        if (animFile == null) {
            return null;
        }

        // Preview and normal requests for the same folder are cached separately.
        final HashMap<String, LottieAnimationConfig> cashes = isPreview ? mCosPlayAnimationPreviewCashes : mCosPlayAnimationCashes;

        LottieAnimationConfig config;
        // Only the get and the put are locked; generation runs outside the lock, so two concurrent
        // misses may both generate, and the later put replaces the earlier one.
        synchronized (cashes) {
            config = cashes.get(animFile.getName());
        }
        if (config == null && animFile != null) {
            try {
                // A missing folder returns null without caching, so the next request tries again.
                if (animFile.exists()) {
                    final LottieAnimationConfig generated = LottieAnimationUtils.generateDefaultAnimationConfig(
                            mCharset,
                            itemId,
                            effectType,
                            animFile,
                            animationImagesFolderName,
                            animationJsonFileName,
                            configFileName);

                    // only valid configs are cached and returned
                    if (generated != null && generated.isValid()) {
                        synchronized (cashes) {
                            cashes.put(animFile.getName(), generated);
                        }
                        config = generated;
                    }
                }
            } catch (Exception ignore) {
                // Errors are reported and the method returns null, leaving the cache unchanged.
                LogApi.ins().report(ignore);
            }
        }
        return config;
    }
}
