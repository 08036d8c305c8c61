/*
 * Builds Lottie animation entities for level-ups, charm rewards, cars, treasure boxes, chat gifts,
 * wishes, panels, mood scores and singing, and hands each result to a caller-supplied callback.
 * Most public generate methods pack their arguments into a Task tagged with a message code and
 * post it with postToBackground. mTaskHandler unpacks those arguments by position, builds the
 * entity, and posts a MSG_CALL_BACK or MSG_OTHER_CALL_BACK task with postToUI, which then invokes
 * the callback. Parsed configs are kept in two synchronized maps shared by every path, keyed
 * either by a LottieAnimationType id key or by the remote animation URL. Remote-backed types ask
 * LottieAnimationType.findAnimResFile for a resource directory and react to its listener events.
 */
package com.pelnoren.chunk.app.tools.hint.animation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.cosplay.info.AnimInfo;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAnimEnum;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAppearAnimEnum;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAppearAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.charm.CharmRewardsAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.level.LevelUpgradeAnimationConfig;
import com.pelnoren.chunk.app.tools.hint.animation.level.LevelUpgradeAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.panel.PanelDecorationAnimationConfig;
import com.pelnoren.chunk.app.tools.hint.animation.panel.PanelDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.score.MoodScoreAnimationEnum;
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationConfig;
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationEntity;
import com.pelnoren.chunk.app.tools.other.ResConfManager;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Only one instance is ever created, lazily through ins(); the private constructor blocks any
 * other construction, so both caches are shared by every caller in the process.
 */
public class LottieAnimationManager {

    /**
     * volatile is required for the double-checked locking in ins(), so that a thread seeing a
     * non-null reference also sees a fully constructed object.
     */
    private static volatile LottieAnimationManager instance;

    /**
     * These three names are passed together to each LottieAnimationUtils generator that reads a
     * resource directory, so every directory is expected to follow the same layout.
     */
    private final String configFileName = "config.json";
    private final String animationJsonFileName = "data.json";
    private final String animationImagesFolderName = "images";
    /**
     * Handed unchanged to every LottieAnimationUtils config generator called in this class.
     */
    private final Charset mCharset = Charset.forName("UTF-8");

    /**
     * Keyed either by LottieAnimationType.generateIdKey results or by animation URLs, with both
     * kinds mixed in one map. synchronizedMap makes each single get, put or remove atomic, but a
     * get followed by a put is not, so two concurrent builds of the same key can both parse and
     * the later put wins.
     */
    private final Map<String, LottieAnimationConfig> mConfigCaches = Collections.synchronizedMap(new HashMap<String, LottieAnimationConfig>());
    /**
     * Typed as Object because it holds PanelDecorationAnimationConfig values keyed by URL; readers
     * check instanceof before casting, so a value of another type is treated as a miss.
     */
    private final Map<String, Object> mOtherConfigCaches = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * Task codes dispatched by mTaskHandler through equality checks. They must stay distinct. The
     * generate codes start a build, while MSG_CALL_BACK, MSG_OTHER_CALL_BACK and the two
     * downloading codes carry results or progress back to callbacks.
     */
    private final int MSG_GENERATE_LEVEL = 1;
    private final int MSG_GENERATE_CHARM = 2;
    private final int MSG_GENERATE_CAR = 3;
    private final int MSG_GENERATE_DEFAULT = 4;
    private final int MSG_GENERATE_TREASURE_BOX = 5;
    private final int MSG_CALL_BACK = 6;
    private final int MSG_GENERATE_PRIVATE_CHAT = 7;
    private final int MSG_GENERATE_LOCAL = 9;
    private final int MSG_WISH = 10;
    private final int MSG_GENERATE_PANEL = 11;
    private final int MSG_OTHER_CALL_BACK = 12;
    private final int MSG_GENERATE_MOOD_SCORE = 13;
    private final int MSG_GENERATE_TREASURE_BOX_APPEAR = 14;
    private final int MSG_YACHT_DIAMOND = 15;
    private final int MSG_CALL_BACK_DOWNLOADING = 16;
    private final int MSG_OTHER_CALL_BACK_DOWNLOADING = 17;

    /**
     * Code for building an animation from an arbitrary directory path rather than from an id.
     */
    private final int MSG_GENERATE_PATH = 18;

    /**
     * Each branch matches the code and also the exact argument count posted with it, so a Task
     * posted with a different count matches no branch and no callback fires. Arguments are read by
     * position, so their order must match the Task constructor call in the posting method.
     */
    private final ITaskHandler mTaskHandler = new ITaskHandler() {
        @Override
        public void handler(Task task, int what, Object[] args) {
            // Arguments: filtered animation id, view width, notification entity, callback. The
            // result, which may be null, is posted back as MSG_CALL_BACK.
            if (what == MSG_GENERATE_LEVEL && args != null && args.length == 4) {
                int animationId = (int) args[0];
                int viewWidth = (int) args[1];
                LevelUpNotificationEntity notificationEntity = (LevelUpNotificationEntity) args[2];
                AnimationGenerateCallback<LevelUpgradeAnimationEntity> callback = (AnimationGenerateCallback<LevelUpgradeAnimationEntity>) args[3];
                LevelUpgradeAnimationEntity entity = generateLocalLevelUpgradeAnimation(animationId, viewWidth, notificationEntity);
                new Task(MSG_CALL_BACK, mTaskHandler, callback, entity).postToUI();
            } else if (what == MSG_GENERATE_CHARM && args != null && args.length == 4) {
                int animationId = (int) args[0];
                long charm = (long) args[1];
                List<LevelAndCharmRewardEntity> charmRewardPicUrlList = (List<LevelAndCharmRewardEntity>) args[2];
                AnimationGenerateCallback<CharmRewardsAnimationEntity> callback = (AnimationGenerateCallback<CharmRewardsAnimationEntity>) args[3];
                CharmRewardsAnimationEntity entity = generateLocalCharmRewardAnimation(animationId, charm, charmRewardPicUrlList);
                new Task(MSG_CALL_BACK, mTaskHandler, callback, entity).postToUI();
            } else if (what == MSG_GENERATE_CAR && args != null && args.length == 11) {
                int resId = (int) args[0];
                Context context = (Context) args[1];
                int userId = (int) args[2];
                final String nickname = (String) args[3];
                final String portrait = (String) args[4];
                AnimationGenerateCallback<CarDecorationAnimationEntity> callback = (AnimationGenerateCallback<CarDecorationAnimationEntity>) args[5];
                final int yachtLevel = (int) args[6];
                final boolean isDisplayYacht = (boolean) args[7];
                final boolean needRefreshAgain = (boolean) args[8];
                final boolean isOnlyNative = (boolean) args[9];
                final boolean isOnlyWifiDownloadResource = (boolean) args[10];
                buildCarLottieAnimation(context, resId, userId, nickname, portrait, yachtLevel, isDisplayYacht, callback, needRefreshAgain ,isOnlyNative, isOnlyWifiDownloadResource);
            } else if (what == MSG_GENERATE_DEFAULT && args != null && args.length == 2) {
                AbsLottieAnimationEntity entity = null;
                int animationId = (int) args[0];
                AnimationGenerateCallback<AbsLottieAnimationEntity> callback = (AnimationGenerateCallback<AbsLottieAnimationEntity>) args[1];
                LottieAnimationConfig config = getDefaultAnimationConfig(animationId, LottieAnimationType.NORMAL);
                if (config != null) {
                    entity = LottieAnimationUtils.buildDefaultAnimation(config);
                }
                if (entity == null) {
                    entity = generateLocalDefaultAnimationSync(animationId);
                    handleDownloadResourcesMismatch(LottieAnimationType.NORMAL);
                }
                new Task(MSG_CALL_BACK, mTaskHandler, callback, entity).postToUI();
            } else if (what == MSG_GENERATE_LOCAL && args != null && args.length == 2) {
                int animationId = (int) args[0];
                AnimationGenerateCallback<AbsLottieAnimationEntity> callback = (AnimationGenerateCallback<AbsLottieAnimationEntity>) args[1];
                AbsLottieAnimationEntity entity = generateLocalDefaultAnimationSync(animationId);
                new Task(MSG_CALL_BACK, mTaskHandler, callback, entity).postToUI();
            } else if (what == MSG_GENERATE_TREASURE_BOX && args != null && args.length == 3) {
                AbsLottieAnimationEntity entity = null;
                int animationId = (int) args[0];
                String prizeName = (String) args[1];
                AnimationGenerateCallback<TreasureBoxAnimationEntity> callback = (AnimationGenerateCallback<TreasureBoxAnimationEntity>) args[2];
                TreasureBoxAnimEnum animEnum = TreasureBoxAnimEnum.look(animationId);
                if (animEnum != null) {
                    entity = generateLocalTreasureBoxAnimation(animationId, prizeName, animEnum);
                }
                new Task(MSG_CALL_BACK, mTaskHandler, callback, entity).postToUI();
            } else if (what == MSG_GENERATE_TREASURE_BOX_APPEAR && args != null && args.length == 4) {
                AbsLottieAnimationEntity entity = null;
                int animationId = (int) args[0];
                String prizeName = (String) args[1];
                String prizePic = (String) args[2];
                AnimationGenerateCallback<TreasureBoxAppearAnimationEntity> callback = (AnimationGenerateCallback<TreasureBoxAppearAnimationEntity>) args[3];
                TreasureBoxAppearAnimEnum animEnum = TreasureBoxAppearAnimEnum.look(animationId);
                if (animEnum != null) {
                    entity = generateLocalTreasureBoxAppearAnimation(animationId, prizeName, prizePic, animEnum);
                }
                new Task(MSG_CALL_BACK, mTaskHandler, callback, entity).postToUI();
            } else if (what == MSG_GENERATE_PRIVATE_CHAT && args != null && args.length == 3) {
                AbsLottieAnimationEntity entity = null;
                int giftId = (int) args[0];
                File giftDir = (File) args[1];
                AnimationGenerateCallback<AbsLottieAnimationEntity> callback = (AnimationGenerateCallback<AbsLottieAnimationEntity>) args[2];
                LottieAnimationConfig config = getChatGiftAnimationConfig(giftId, giftDir);
                if (config != null) {
                    entity = LottieAnimationUtils.buildDefaultAnimation(config);
                }
                if (entity == null) {
                    handleDownloadResourcesMismatch(LottieAnimationType.PRIVATE_CHAT);
                }
                new Task(MSG_CALL_BACK, mTaskHandler, callback, entity).postToUI();
            } else if (what == MSG_WISH && args != null && args.length == 3) {
                int animationId = (int) args[0];
                Bitmap bm = (Bitmap) args[1];
                AnimationGenerateCallback<AbsLottieAnimationEntity> callback = (AnimationGenerateCallback<AbsLottieAnimationEntity>) args[2];
                AbsLottieAnimationEntity entity = generateWishAnimationSync(animationId,bm);
                if (entity == null) {
                    handleDownloadResourcesMismatch(LottieAnimationType.FASHIONS);
                }
                new Task(MSG_CALL_BACK, mTaskHandler, callback, entity).postToUI();
            } else if (what == MSG_GENERATE_PANEL && args != null && args.length == 3) {
                int animationId = (int) args[0];
                AnimInfo animInfo = (AnimInfo) args[1];
                ObjectAnimationGenerateCallback<PanelDecorationAnimationEntity> callback = (ObjectAnimationGenerateCallback<PanelDecorationAnimationEntity>) args[2];
                getPanelAnimationConfig(animationId, animInfo, callback);
            } else if (what == MSG_OTHER_CALL_BACK && args != null && args.length == 2) {
                ObjectAnimationGenerateCallback<Object> callback = (ObjectAnimationGenerateCallback<Object>) args[0];
                callback.onBuildFinished(args[1]);
            } else if (what == MSG_GENERATE_MOOD_SCORE && args != null && args.length == 2) {
                AbsLottieAnimationEntity entity = null;
                String moodScore = (String) args[0];
                AnimationGenerateCallback<AbsLottieAnimationEntity> callback = (AnimationGenerateCallback<AbsLottieAnimationEntity>) args[1];
                try {
                    // Upper-casing with Locale.ENGLISH keeps the mapping independent of the device
                    // locale; "happy" becomes "HAPPY" even under a Turkish locale. The enum
                    // supplies both the lookup key and the animation id. Any exception here, for
                    // example from a null moodScore, leaves entity null, and the callback still
                    // receives null.
                    MoodScoreAnimationEnum animationEnum = MoodScoreAnimationEnum.look(moodScore.toUpperCase(Locale.ENGLISH));
                    entity = generateLocalMoodScoreAnimation(animationEnum.look(), animationEnum);
                } catch (Exception e) {
                }
                new Task(MSG_CALL_BACK, mTaskHandler, callback, entity).postToUI();
            } else if (what == MSG_CALL_BACK && args != null && args.length == 2) {
                AnimationGenerateCallback<AbsLottieAnimationEntity> callback = (AnimationGenerateCallback<AbsLottieAnimationEntity>) args[0];
                callback.onBuildFinished((AbsLottieAnimationEntity) args[1]);
            } else if (what == MSG_YACHT_DIAMOND && args != null && args.length == 3) {
                int animationId = (int) args[0];
                Bitmap bm = (Bitmap) args[1];
                AnimationGenerateCallback<AbsLottieAnimationEntity> callback = (AnimationGenerateCallback<AbsLottieAnimationEntity>) args[2];
                AbsLottieAnimationEntity entity = generateYachtAnimationSync(animationId,bm);
                if (entity == null) {
                    handleDownloadResourcesMismatch(LottieAnimationType.FASHIONS);
                }
                new Task(MSG_CALL_BACK, mTaskHandler, callback, entity).postToUI();
            } else if (what == MSG_CALL_BACK_DOWNLOADING && args != null && args.length == 1) {
                AnimationGenerateCallback<AbsLottieAnimationEntity> callback = (AnimationGenerateCallback<AbsLottieAnimationEntity>) args[0];
                callback.onDownloading();
            }  else if (what == MSG_OTHER_CALL_BACK_DOWNLOADING && args != null && args.length == 1) {
                ObjectAnimationGenerateCallback<PanelDecorationAnimationEntity> callback = (ObjectAnimationGenerateCallback<PanelDecorationAnimationEntity>) args[0];
                callback.onDownloading();
            } else if (what == MSG_GENERATE_PATH && args != null && args.length == 3) {
                AbsLottieAnimationEntity entity = null;
                int type = (int) args[0];
                String path = (String) args[1];
                AnimationGenerateCallback<AbsLottieAnimationEntity> callback = (AnimationGenerateCallback<AbsLottieAnimationEntity>) args[2];
                entity = generatePathAnimationSync(type,path);
                new Task(MSG_CALL_BACK, mTaskHandler, callback, entity).postToUI();
            }
        }
    };

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check inside the lock stops two racing first callers from each creating an instance.
     */
    public static LottieAnimationManager ins() {
        if (instance == null) {
            synchronized (LottieAnimationManager.class) {
                if (instance == null) {
                    instance = new LottieAnimationManager();
                }
            }
        }
        return instance;
    }

    private LottieAnimationManager() {
    }

    /**
     * Runs on the caller's thread and is reused by the default, local, wish and yacht paths. It
     * returns null when no valid bundled config exists or building throws. The entity is created
     * before syncLocalDefaultAnimation runs, so if that sync throws, the already constructed
     * entity is still returned rather than null.
     */
    public AbsLottieAnimationEntity generateLocalDefaultAnimationSync(int animationId) {
        AbsLottieAnimationEntity entity = null;
        LottieAnimationConfig config;
        try {
            config = getLocalAnimationConfig(animationId);
            if (config == null) {
                return entity;
            }
            entity = new AbsLottieAnimationEntity(config);
        } catch (Exception e) {
            return entity;
        }
        try {
            LottieAnimationUtils.syncLocalDefaultAnimation(entity, config);
        } catch (Exception e) {
        }
        return entity;
    }

    /**
     * The entity returned by syncLocalLevelUpgradeAnimation replaces the constructed one. Any
     * exception, including one from the constructor, yields null.
     */
    private LevelUpgradeAnimationEntity generateLocalLevelUpgradeAnimation(int animationId, int viewWidth, LevelUpNotificationEntity notificationEntity) {
        LevelUpgradeAnimationEntity entity = null;
        try {
            LevelUpgradeAnimationConfig config = getLocalLevelUpgradeAnimationConfig(animationId);
            if (config != null) {
                entity = new LevelUpgradeAnimationEntity(config, notificationEntity);
                entity = LottieAnimationUtils.syncLocalLevelUpgradeAnimation(viewWidth, entity, config);
            }
        } catch (Exception e) {
        }
        return entity;
    }

    /**
     * Same shape as the level-up builder, but it uses the plain bundled config, and the sync
     * result replaces the constructed entity. Any exception yields null.
     */
    private CharmRewardsAnimationEntity generateLocalCharmRewardAnimation(int animationId, long charm, List<LevelAndCharmRewardEntity> charmRewardPicUrlList) {
        CharmRewardsAnimationEntity entity = null;
        try {
            LottieAnimationConfig config = getLocalAnimationConfig(animationId);
            if (config != null) {
                entity = new CharmRewardsAnimationEntity(config, charm, charmRewardPicUrlList);
                entity = LottieAnimationUtils.syncLocalDefaultAnimation(entity, config);
            }
        } catch (Exception e) {
        }
        return entity;
    }

    /**
     * animationId comes from MoodScoreAnimationEnum.look(), and the enum is passed on to
     * syncLocalMoodScoreAnimation. Any exception yields null.
     */
    private AbsLottieAnimationEntity generateLocalMoodScoreAnimation(int animationId, MoodScoreAnimationEnum animationEnum) {
        AbsLottieAnimationEntity entity = null;
        try {
            LottieAnimationConfig config = getLocalAnimationConfig(animationId);
            if (config != null) {
                entity = new AbsLottieAnimationEntity(config);
                entity = LottieAnimationUtils.syncLocalMoodScoreAnimation(entity, config, animationEnum);
            }
        } catch (Exception e) {
        }
        return entity;
    }

    /**
     * Bundled config plus prize name and enum; any failure yields null.
     */
    private TreasureBoxAnimationEntity generateLocalTreasureBoxAnimation(int animationId, String prizeName, TreasureBoxAnimEnum animEnum) {
        TreasureBoxAnimationEntity entity = null;
        try {
            LottieAnimationConfig config = getLocalAnimationConfig(animationId);
            if (config != null) {
                entity = new TreasureBoxAnimationEntity(config, prizeName, animEnum);
                entity = LottieAnimationUtils.syncLocalDefaultAnimation(entity, config);
            }
        } catch (Exception e) {
        }
        return entity;
    }

    /**
     * Like the treasure box builder, but it also carries the prize picture. Any exception yields
     * null.
     */
    private TreasureBoxAppearAnimationEntity generateLocalTreasureBoxAppearAnimation(int animationId, String prizeName, String prizePic, TreasureBoxAppearAnimEnum animEnum) {
        TreasureBoxAppearAnimationEntity entity = null;
        try {
            LottieAnimationConfig config = getLocalAnimationConfig(animationId);
            if (config != null) {
                entity = new TreasureBoxAppearAnimationEntity(config, prizeName, prizePic, animEnum);
                entity = LottieAnimationUtils.syncLocalDefaultAnimation(entity, config);
            }
        } catch (Exception e) {
        }
        return entity;
    }

    /**
     * The animation id comes from notificationEntity and is filtered before posting, so
     * notificationEntity must be non-null whenever a callback is given. A null callback posts
     * nothing, so no work is done.
     */
    public void generateLevelUpgradeAnimation(LevelUpNotificationEntity notificationEntity, int viewWidth, AnimationGenerateCallback<LevelUpgradeAnimationEntity> callback) {
        if (callback != null) {
            new Task(MSG_GENERATE_LEVEL, mTaskHandler, UnsynchronizedAnimationId.filterLevelUpgradeLottieAnimationId(notificationEntity.getAnimationId()), viewWidth, notificationEntity, callback).postToBackground();
        }
    }

    /**
     * A null callback posts nothing. charm is autoboxed as Long, which the handler's long cast
     * requires.
     */
    public void generateCharmRewardAnimation(int animationId, long charm, List<LevelAndCharmRewardEntity> charmRewardPicUrlList, AnimationGenerateCallback<CharmRewardsAnimationEntity> callback) {
        if (callback != null) {
            new Task(MSG_GENERATE_CHARM, mTaskHandler, animationId, charm, charmRewardPicUrlList, callback).postToBackground();
        }
    }

    /**
     * The Task argument order (animationId, context, userId, nickname, portrait, callback,
     * yachtLevel, then the four flags) differs from this parameter list and must match the
     * MSG_GENERATE_CAR branch exactly.
     */
    public void generateCarDecorationAnimation(Context context, int animationId, int userId, String nickname, String portrait, int yachtLevel,boolean isDisplayYacht, boolean needRefreshAgain, boolean isOnlyNative, boolean isOnlyWifiDownloadResource, AnimationGenerateCallback<CarDecorationAnimationEntity> callback) {
        if (callback != null) {
            new Task(MSG_GENERATE_CAR, mTaskHandler, animationId, context, userId, nickname, portrait, callback, yachtLevel ,isDisplayYacht, needRefreshAgain, isOnlyNative, isOnlyWifiDownloadResource).postToBackground();
        }
    }

    /**
     * Non-positive ids are answered at once on the caller's thread with null, without posting a
     * task. For example, id 0 calls onBuildFinished(null) immediately.
     */
    public void generateDefaultAnimation(int animationId, AnimationGenerateCallback<AbsLottieAnimationEntity> callback) {
        if (animationId <= 0) {
            if (callback != null) {
                callback.onBuildFinished(null);
            }
            return;
        }
        if (callback != null) {
            new Task(MSG_GENERATE_DEFAULT, mTaskHandler, animationId, callback).postToBackground();
        }
    }

    /**
     * Queues a build that uses only the bundled config.
     */
    public void generateLocalAnimation(int animationId, AnimationGenerateCallback<AbsLottieAnimationEntity> callback) {
        if (callback != null) {
            new Task(MSG_GENERATE_LOCAL, mTaskHandler, animationId, callback).postToBackground();
        }
    }

    /**
     * An empty id returns without calling the callback. A non-numeric id such as "abc" makes
     * parseInt throw; the exception is swallowed, so again no callback is made.
     */
    public void generatePrivateChatAnimation(String animationId, File giftDir, AnimationGenerateCallback<AbsLottieAnimationEntity> callback) {
        if (TextUtils.isEmpty(animationId)) {
            return;
        }
        try {
            generatePrivateChatAnimation(Integer.parseInt(animationId), giftDir, callback);
        } catch (NumberFormatException e) {
        }
    }

    /**
     * giftDir is the directory the config is read from; its name, not giftId, becomes the cache
     * key.
     */
    public void generatePrivateChatAnimation(int giftId, File giftDir, AnimationGenerateCallback<AbsLottieAnimationEntity> callback) {
        if (callback != null) {
            new Task(MSG_GENERATE_PRIVATE_CHAT, mTaskHandler, giftId, giftDir, callback).postToBackground();
        }
    }

    /**
     * Ids without a TreasureBoxAnimEnum entry still get a null result through the callback.
     */
    public void generateTreasureBoxAnimation(int animationId, String prizeName, AnimationGenerateCallback<TreasureBoxAnimationEntity> callback) {
        if (callback != null) {
            new Task(MSG_GENERATE_TREASURE_BOX, mTaskHandler, animationId, prizeName, callback).postToBackground();
        }
    }

    /**
     * Arguments are posted in parameter order, which the MSG_GENERATE_TREASURE_BOX_APPEAR branch
     * expects.
     */
    public void generateTreasureBoxAppearAnimation(int animationId, String prizeName, String prizePic, AnimationGenerateCallback<TreasureBoxAppearAnimationEntity> callback) {
        if (callback != null) {
            new Task(MSG_GENERATE_TREASURE_BOX_APPEAR, mTaskHandler, animationId, prizeName, prizePic, callback).postToBackground();
        }
    }

    /**
     * The bitmap is attached to the bundled animation in the background step.
     */
    public void generateWishAnimation(int animationId, Bitmap bm,
            AnimationGenerateCallback<AbsLottieAnimationEntity> callback) {
        if (callback != null) {
            new Task(MSG_WISH, mTaskHandler, animationId, bm, callback).postToBackground();
        }
    }

    /**
     * Same as generateWishAnimation except for the image name used in the background step.
     */
    public void generateYachtDiamondAnimation(int animationId,Bitmap bm,
            AnimationGenerateCallback<AbsLottieAnimationEntity> callback) {
        if (callback != null) {
            new Task(MSG_YACHT_DIAMOND, mTaskHandler, animationId, bm, callback).postToBackground();
        }
    }

    /**
     * The result arrives through ObjectAnimationGenerateCallback, because the panel entity is
     * delivered as an untyped object.
     */
    public void generatePanelDecorationAnimation(int animationId, AnimInfo animInfo, ObjectAnimationGenerateCallback<PanelDecorationAnimationEntity> callback) {
        if (callback != null) {
            new Task(MSG_GENERATE_PANEL, mTaskHandler, animationId, animInfo, callback).postToBackground();
        }
    }

    /**
     * animationType is matched against MoodScoreAnimationEnum names after upper-casing, in the
     * background step.
     */
    public void generateMoodScoreAnimation(String animationType, AnimationGenerateCallback<AbsLottieAnimationEntity> callback) {
        if (callback != null) {
            new Task(MSG_GENERATE_MOOD_SCORE, mTaskHandler, animationType, callback).postToBackground();
        }
    }

    /**
     * type is an ResConfManager.EffectType value passed through to config generation.
     */
    public void generatePathAnimation(@ResConfManager.EffectType int type, String path,  AnimationGenerateCallback<AbsLottieAnimationEntity> callback) {
        if (callback != null) {
            new Task(MSG_GENERATE_PATH, mTaskHandler, type, path, callback).postToBackground();
        }
    }

    /**
     * Package-private contract that the public abstract callback implements; entities are bounded
     * to AbsLottieAnimationEntity.
     */
    interface IAnimationGenerateCallback<E extends AbsLottieAnimationEntity> {
        void onBuildFinished(E entity);

        void onDownloading();
    }

    /**
     * Both methods default to no-ops, so callers override only what they need. A result of null
     * means no animation could be built.
     */
    public static abstract class AnimationGenerateCallback<E extends AbsLottieAnimationEntity> implements IAnimationGenerateCallback<E> {

        @Override
        public void onBuildFinished(E entity) {
        }

        @Override
        public void onDownloading() {

        }
    }

    /**
     * Unbounded variant, used where the result type, such as the panel entity, is delivered as a
     * plain object.
     */
    interface IObjectAnimationGenerateCallback<E> {
        void onBuildFinished(E entity);

        void onDownloading();
    }

    /**
     * No-op defaults, as in AnimationGenerateCallback.
     */
    public static abstract class ObjectAnimationGenerateCallback<E> implements IObjectAnimationGenerateCallback<E> {

        @Override
        public void onBuildFinished(E entity) {
        }

        @Override
        public void onDownloading() {

        }
    }

    /**
     * Runs on the caller's thread and invokes the callback directly rather than through Task, so
     * listener events arrive on whatever thread findAnimResFile uses. Non-network URLs are
     * rejected at once with null.
     */
    public void generateBeginSingAnimationSync(int toUserId, AnimInfo animInfo, String nickname, String portrait,
            int yachtLevel, boolean isDisplayYacht, boolean isOnlyNative,
            AnimationGenerateCallback<BeginSingAnimationEntity> callback) {

        if (animInfo == null || !URLUtil.isNetworkUrl(animInfo.getUrl())) {
            callback.onBuildFinished(null);
            return;
        }
        final LottieAnimationType beginSingAnimType = LottieAnimationType.OnMicQueue;
        final String animUrl = animInfo.getUrl();
        // When a newer version exists for this user and URL, the cached config is dropped. The
        // rebuilt config is then not cached, so while hasNewVer stays true each call parses the
        // files again.
        final boolean hasNewVer = beginSingAnimType.hasNewVerAnim(toUserId, animUrl);
        if (hasNewVer) {
            mConfigCaches.remove(animUrl);
        }
        LottieAnimationConfig configAnimation = mConfigCaches.get(animUrl);
        // Because the same map also holds other config types under URL keys, a cached value counts
        // only if it is a BeginSingAnimationConfig; anything else falls through to a reload.
        if (configAnimation instanceof BeginSingAnimationConfig) {
            if (callback != null) {
                BeginSingAnimationConfig config = (BeginSingAnimationConfig) configAnimation;
                callback.onBuildFinished(
                        LottieAnimationUtils.buildBeginSingAnimationConfig(config, nickname, portrait, yachtLevel,
                                isDisplayYacht));
            }
        } else {
            beginSingAnimType.findAnimResFile(toUserId, animInfo, isOnlyNative,
                    new LottieAnimationType.LoadAnimFileListener() {
                        // Gate for later listener events. Once it is cleared, further success or
                        // failure events from this listener are ignored.
                        boolean canRefresh = true;

                        @Override
                        public void onLoadFileSuccess(File animFile) {
                            try {
                                if (canRefresh) {
                                    if (animFile != null && animFile.exists()) {
                                        BeginSingAnimationConfig config =
                                                LottieAnimationUtils.generateBeginSingAnimationConfig(mCharset, toUserId,
                                                        animFile, animationImagesFolderName, animationJsonFileName, configFileName);
                                        if (config != null && config.isValid()) {
                                            if (!hasNewVer) {
                                                mConfigCaches.put(animUrl, config);
                                            }
                                            if (callback != null) {
                                                BeginSingAnimationEntity entity = LottieAnimationUtils
                                                        .buildBeginSingAnimationConfig(config, nickname, portrait,
                                                                yachtLevel, isDisplayYacht);
                                                callback.onBuildFinished(entity);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                callback.onBuildFinished(null);
                            }

                        }

                        @Override
                        public void onLoadFileFailed() {
                            if (canRefresh) {
                                callback.onBuildFinished(null);
                                // With isOnlyNative, only the first failure reaches the callback;
                                // later events on this listener are ignored.
                                if (isOnlyNative) {
                                    canRefresh = false;
                                }
                            }
                        }

                        @Override
                        public void onDownloadNetResource() {
                            // Download progress is reported only when network loading is allowed.
                            if (!isOnlyNative) {
                                callback.onDownloading();
                            }
                        }
                    }, true);
        }
    }

    /**
     * Builds the bundled animation, then registers bm under the image name img_1.png through
     * appendBitmapDelegate. Returns null if no bundled config exists, and swallows failures from
     * attaching the bitmap.
     */
    public AbsLottieAnimationEntity generateWishAnimationSync(int animationId, Bitmap bm) {
        AbsLottieAnimationEntity entity = null;
        try {
            entity = generateLocalDefaultAnimationSync(animationId);
            if (entity != null) {
                entity.appendBitmapDelegate("img_1.png", bm);
            }
        } catch (Exception e) {

        }
        return entity;
    }

    /**
     * Identical to generateWishAnimationSync except that the bitmap is registered under img_3.png.
     */
    public AbsLottieAnimationEntity generateYachtAnimationSync(int animationId, Bitmap bm) {
        AbsLottieAnimationEntity entity = null;
        try {
            entity = generateLocalDefaultAnimationSync(animationId);
            if (entity != null) {
                entity.appendBitmapDelegate("img_3.png", bm);
            }
        } catch (Exception e) {

        }
        return entity;
    }

    /**
     * The path must name an existing directory. A missing path or a plain file returns null
     * without parsing, and any exception during parsing or building also returns null. Nothing
     * here is cached, so each call re-reads the directory.
     */
    public AbsLottieAnimationEntity generatePathAnimationSync(@ResConfManager.EffectType int type, String path) {
        AbsLottieAnimationEntity entity = null;

        try {
            File file = new File(path);
            if (!file.exists() || !file.isDirectory()) {
                return entity;
            }
            LottieAnimationConfig config = LottieAnimationUtils.generateDefaultAnimationConfig(mCharset, -1, type,
                    file, animationImagesFolderName, animationJsonFileName, configFileName);
            return LottieAnimationUtils.buildDefaultAnimation(config);
        } catch (Exception e) {

        }

        return null;

    }

    /**
     * Lookup order is cache, then the directory found by findResourceFile. Only configs that pass
     * isValid are cached. Because NORMAL uses the same id key as getLocalAnimationConfig, a config
     * cached here is also returned by later bundled lookups for that id.
     */
    private LottieAnimationConfig getDefaultAnimationConfig(int animationId,
            LottieAnimationType animationType) {
        //      1.缓存查询
        LottieAnimationConfig entity = null;
        String idKey = animationType.generateIdKey(animationId);
        entity = mConfigCaches.get(idKey);
        if (entity != null) {
            return entity;
        }

        //        2.本地寻找，对应资源
        try {
            File animationResDir = animationType.findResourceFile(animationId);
            if (animationResDir != null && animationResDir.exists()) {
                entity = LottieAnimationUtils.generateDefaultAnimationConfig(mCharset, animationId, 1, animationResDir,
                        animationImagesFolderName, animationJsonFileName, configFileName);
                if (entity != null && entity.isValid()) {
                    mConfigCaches.put(idKey, entity);

                    return entity;
                }
            }
        } catch (Exception e) {
        }
        handleDownloadResourcesMismatch(animationType);
        return null;

    }

    /**
     * Same flow as generateBeginSingAnimationSync, but any cached config is accepted and a plain
     * default entity is built. The type passed to the generator comes from animInfo.
     */
    public void generateSingingAnimationSync(int toUserId, AnimInfo animInfo, boolean isOnlyNative,
            AnimationGenerateCallback<AbsLottieAnimationEntity> callback) {
        if (animInfo == null || !URLUtil.isNetworkUrl(animInfo.getUrl())) {
            callback.onBuildFinished(null);
            return;
        }
        final String animUrl = animInfo.getUrl();
        final LottieAnimationType singAnimType = LottieAnimationType.InMicQueue;
        final boolean hasNewVer = singAnimType.hasNewVerAnim(toUserId, animUrl);
        if (hasNewVer) {
            mConfigCaches.remove(animUrl);
        }
        LottieAnimationConfig configAnimation = mConfigCaches.get(animUrl);
        if (configAnimation != null) {
            if (callback != null) {
                callback.onBuildFinished(LottieAnimationUtils.buildDefaultAnimation(configAnimation));
            }
        } else {
            // This call uses the findAnimResFile overload without the trailing boolean argument.
            singAnimType.findAnimResFile(toUserId, animInfo, isOnlyNative, new LottieAnimationType.LoadAnimFileListener() {
                boolean canRefresh = true;
                @Override
                public void onLoadFileSuccess(File animFile) {
                    try {
                        if (canRefresh) {
                            if (animFile != null && animFile.exists()) {
                                LottieAnimationConfig config = LottieAnimationUtils.generateDefaultAnimationConfig(mCharset, toUserId, animInfo.getType(), animFile, animationImagesFolderName, animationJsonFileName, configFileName);
                                if (config != null && config.isValid()) {
                                    if (!hasNewVer) {
                                        mConfigCaches.put(animUrl, config);
                                    }
                                    AbsLottieAnimationEntity entity = LottieAnimationUtils.buildDefaultAnimation(config);
                                    callback.onBuildFinished(entity);
                                }
                            }
                        }
                    } catch (Exception e) {
                        callback.onBuildFinished(null);
                    }

                }
                @Override
                public void onLoadFileFailed() {
                    if (canRefresh) {
                        callback.onBuildFinished(null);
                        if (isOnlyNative) {
                            canRefresh = false;
                        }
                    }
                }

                @Override
                public void onDownloadNetResource() {
                    if (!isOnlyNative) {
                        callback.onDownloading();
                    }
                }
            });

        }
    }

    /**
     * Called from the MSG_GENERATE_CAR branch. It first resolves the AnimInfo through
     * ResConfLoadProxy, then follows the URL cache flow. Every outcome is posted back as
     * MSG_CALL_BACK or MSG_CALL_BACK_DOWNLOADING, and a null context is answered with null
     * immediately.
     */
    private void buildCarLottieAnimation(Context context, int animationId, int userId, String nickname, String portrait, int yachtLevel, boolean isDisplayYacht,
            AnimationGenerateCallback<CarDecorationAnimationEntity> callback, boolean needRefreshAgain ,boolean isOnlyNative, boolean isOnlyWifiDownloadResource) {
        if (context == null) {
            new Task(MSG_CALL_BACK, mTaskHandler, callback, null).postToUI();
            return;
        }
        // isOnlyWifiDownloadResource is passed to the resource-config lookup, not to the animation
        // file lookup.
        new ResConfLoadProxy().<AnimInfo>getResConf(context, animationId, ResConfManager.Internal.Type.CAR, animInfo -> {
            if (animInfo == null || !URLUtil.isNetworkUrl(animInfo.getUrl())) {
                new Task(MSG_CALL_BACK, mTaskHandler, callback, null).postToUI();
                return;
            }
            final LottieAnimationType carAnimType = LottieAnimationType.CAR;
            final String animUrl = animInfo.getUrl();
            final boolean hasNewVer = carAnimType.hasNewVerAnim(animationId, animUrl);
            if (hasNewVer) {
                mConfigCaches.remove(animUrl);
            }
            final LottieAnimationConfig configAnimation = mConfigCaches.get(animUrl);
            // Resources are captured here because both the cached path and the listener path build
            // the entity with them.
            final Resources resources = context.getResources();
            if (configAnimation != null) {
                CarDecorationAnimationEntity entity = LottieAnimationUtils
                        .buildCarDecorationAnimation(resources, configAnimation, userId, nickname,
                                portrait, yachtLevel, isDisplayYacht);
                new Task(MSG_CALL_BACK, mTaskHandler, callback, entity).postToUI();
            } else {
                carAnimType.findAnimResFile(animationId, animInfo, isOnlyNative, new LottieAnimationType.LoadAnimFileListener() {
                    boolean canRefresh = true;

                    @Override
                    public void onLoadFileSuccess(File animFile) {
                        try {
                            if (canRefresh) {
                                // Without needRefreshAgain, only the first success is used. With
                                // it, a later success from the same listener parses and delivers
                                // again, so the callback can fire more than once.
                                if (!needRefreshAgain) {
                                    canRefresh = false;
                                }
                                if (animFile != null && animFile.exists()) {
                                    LottieAnimationConfig config = LottieAnimationUtils
                                            .generateDefaultAnimationConfig(mCharset, animationId,
                                                    animInfo.getType(), animFile, animationImagesFolderName,
                                                    animationJsonFileName, configFileName);
                                    if (config != null && config.isValid()) {
                                        if (!hasNewVer) {
                                            mConfigCaches.put(animUrl, config);
                                        }
                                        CarDecorationAnimationEntity entity = LottieAnimationUtils
                                                .buildCarDecorationAnimation(resources, config, userId,
                                                        nickname, portrait, yachtLevel, isDisplayYacht);
                                        new Task(MSG_CALL_BACK, mTaskHandler, callback, entity).postToUI();
                                    } else {
                                        new Task(MSG_CALL_BACK, mTaskHandler, callback, null).postToUI();
                                    }
                                }

                            }
                        } catch (Exception e) {
                            new Task(MSG_CALL_BACK, mTaskHandler, callback, null).postToUI();
                        }
                    }

                    @Override
                    public void onLoadFileFailed() {
                        if (canRefresh) {
                            new Task(MSG_CALL_BACK, mTaskHandler, callback, null).postToUI();
                            // With isOnlyNative, only the first failure is delivered.
                            if (isOnlyNative) {
                                canRefresh = false;
                            }
                        }
                    }

                    @Override
                    public void onDownloadNetResource() {
                        if (!isOnlyNative) {
                            new Task(MSG_CALL_BACK_DOWNLOADING, mTaskHandler, callback).postToUI();
                        }
                    }
                }, true);
            }
        }, isOnlyWifiDownloadResource);
    }

    /**
     * The cache key comes from the directory name, so two gifts stored in directories with the
     * same name share one cached config. A null giftDir returns null without touching the cache.
     */
    private LottieAnimationConfig getChatGiftAnimationConfig(int giftId, File giftDir) {
        if (giftDir != null) {
            String idKey = LottieAnimationType.PRIVATE_CHAT.generateIdKey(giftDir.getName());
            LottieAnimationConfig config = mConfigCaches.get(idKey);
            if (config != null) {
                return config;
            }
            try {
                if (giftDir.exists()) {
                    config = LottieAnimationUtils.generateDefaultAnimationConfig(mCharset, giftId, 1, giftDir, animationImagesFolderName, animationJsonFileName, configFileName);
                    if (config != null && config.isValid()) {
                        mConfigCaches.put(idKey, config);
                        return config;
                    }
                }
            } catch (Exception e) {
            }
            handleDownloadResourcesMismatch(LottieAnimationType.PRIVATE_CHAT);
        }
        return null;
    }

    /**
     * Panel configs live in mOtherConfigCaches, and every outcome, including invalid input, is
     * delivered through MSG_OTHER_CALL_BACK.
     */
    private void getPanelAnimationConfig(int animationId, AnimInfo animInfo, ObjectAnimationGenerateCallback<PanelDecorationAnimationEntity> callback) {
        if (animInfo == null || !URLUtil.isNetworkUrl(animInfo.getUrl())) {
            PanelDecorationAnimationEntity entity = null;
            new Task(MSG_OTHER_CALL_BACK, mTaskHandler, callback, entity).postToUI();
            return;
        }
        final String animUrl = animInfo.getUrl();
        final LottieAnimationType panelAnimType = LottieAnimationType.PANEL;
        final boolean hasNewVer = panelAnimType.hasNewVerAnim(animationId, animUrl);
        if (hasNewVer) {
            mOtherConfigCaches.remove(animUrl);
        }
        Object configAnimation = mOtherConfigCaches.get(animUrl);
        if (configAnimation instanceof PanelDecorationAnimationConfig) {

            PanelDecorationAnimationEntity entity = LottieAnimationUtils.buildPanelDecorationAnimation((PanelDecorationAnimationConfig) configAnimation);
            new Task(MSG_OTHER_CALL_BACK, mTaskHandler, callback, entity).postToUI();

        } else {
            // isOnlyNative is fixed to false, and no gate flag is kept, so each listener event
            // posts its own callback task.
            panelAnimType.findAnimResFile(animationId, animInfo, false, new LottieAnimationType.LoadAnimFileListener() {

                @Override
                public void onLoadFileSuccess(File animFile) {
                    try {
                        if (animFile != null && animFile.exists()) {
                            PanelDecorationAnimationConfig panelAnimConfig = LottieAnimationUtils.generatePanelAnimationConfig(mCharset, animationId, animInfo.getType(), animFile, animationImagesFolderName, animationJsonFileName, configFileName);
                            if (panelAnimConfig != null && panelAnimConfig.isValid()) {
                                if (!hasNewVer) {
                                    mOtherConfigCaches.put(animUrl, panelAnimConfig);
                                }
                                PanelDecorationAnimationEntity entity = LottieAnimationUtils.buildPanelDecorationAnimation(panelAnimConfig);
                                new Task(MSG_OTHER_CALL_BACK, mTaskHandler, callback, entity).postToUI();
                            } else {
                                new Task(MSG_OTHER_CALL_BACK, mTaskHandler, callback, null).postToUI();
                            }

                        }
                    } catch (Exception e) {
                        new Task(MSG_OTHER_CALL_BACK, mTaskHandler, callback, null).postToUI();
                    }
                }

                @Override
                public void onLoadFileFailed() {
                    new Task(MSG_OTHER_CALL_BACK, mTaskHandler, callback, null).postToUI();
                }

                @Override
                public void onDownloadNetResource() {
                    new Task(MSG_OTHER_CALL_BACK_DOWNLOADING, mTaskHandler, callback).postToUI();
                }
            });
        }
    }

    /**
     * A cache hit is returned without checking isLocalAnimationConfig, so a downloaded config
     * cached under the same NORMAL id key by getDefaultAnimationConfig is returned here as well.
     * Freshly generated configs are cached only when they are both valid and local.
     */
    private LottieAnimationConfig getLocalAnimationConfig(int animationId) {
        LottieAnimationConfig config = null;
        String idKey = LottieAnimationType.NORMAL.generateIdKey(animationId);
        config = mConfigCaches.get(idKey);
        if (config != null) {
            return config;
        }
        try {
            config = LottieAnimationUtils.generateLocalDefaultAnimationConfig(mCharset, animationId);
            if (config != null && config.isValid() && config.isLocalAnimationConfig()) {
                mConfigCaches.put(idKey, config);
                return config;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * It shares the NORMAL id key with getLocalAnimationConfig. A plain config cached under that
     * key fails the instanceof check, so this method regenerates the config and overwrites it with
     * the level-up config.
     */
    private LevelUpgradeAnimationConfig getLocalLevelUpgradeAnimationConfig(int animationId) {
        LottieAnimationConfig config = null;
        String idKey = LottieAnimationType.NORMAL.generateIdKey(animationId);
        config = mConfigCaches.get(idKey);
        if (config instanceof LevelUpgradeAnimationConfig) {
            return (LevelUpgradeAnimationConfig) config;
        }
        try {
            config = LottieAnimationUtils.generateLocalLevelUpgradeAnimationConfig(mCharset, animationId);
            if (config != null && config.isValid() && config.isLocalAnimationConfig()) {
                mConfigCaches.put(idKey, (LevelUpgradeAnimationConfig) config);
                return (LevelUpgradeAnimationConfig) config;
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void handleDownloadResourcesMismatch(LottieAnimationType animationType) {
    }

    /**
     * Runs the mismatch handling for every resource type.
     */
    public void checkResourcesMismatch() {
        for (LottieAnimationType animationType : LottieAnimationType.values()) {
            handleDownloadResourcesMismatch(animationType);
        }
    }

}
