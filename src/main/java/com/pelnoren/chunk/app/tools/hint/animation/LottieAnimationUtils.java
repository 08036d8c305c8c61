package com.pelnoren.chunk.app.tools.hint.animation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.res.ResourcesCompat;

import com.airbnb.lottie.LottieImageAsset;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.YachtConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.cache.memory.MemoryCache;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.image.core.assist.ImageSize;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.tools.hint.animation.core.LottieAnimationContent;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.level.LevelUpgradeAnimationConfig;
import com.pelnoren.chunk.app.tools.hint.animation.level.LevelUpgradeAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.panel.PanelDecorationAnimationConfig;
import com.pelnoren.chunk.app.tools.hint.animation.panel.PanelDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.score.MoodScoreAnimationEnum;
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationConfig;
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationEntity;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.tools.other.ResConfManager;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.party.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

/**
 * describe:lottie动画工具类
 */

public class LottieAnimationUtils {

    /**
     * 合并自定义配置和（打包在assets里的）默认Lottie动画
     *
     * @param defaultAnimationEntity extends AbsLottieAnimationEntity
     * @param defaultConfig          LottieAnimationConfig = LocalDefaultConfig
     * @return <T extends AbsLottieAnimationEntity> AbsLottieAnimationEntity
     */
    public static <T extends AbsLottieAnimationEntity> T syncLocalDefaultAnimation(T defaultAnimationEntity,
                                                                                   LottieAnimationConfig defaultConfig) {
        // Only local (assets-packed) entities are handled; a network entity, or a null entity or
        // config, yields null. The image list comes from the entity's own animation content, while
        // the bitmaps are looked up in the config's folders.
        if (null != defaultAnimationEntity
                && defaultAnimationEntity.isLocalAnim()
                && null != defaultConfig) {
            T entity = defaultAnimationEntity;
            LottieAnimationConfig config = defaultConfig;
            LottieAnimationContent content = entity.getAnimationContent();
            // Keys are image file names. An empty map (for example when the content is null) skips
            // the loop, and the entity comes back unchanged.
            final HashMap<String, LottieAssetDelegateConfig> delegateConfigHashMap = readDelegateBitmapSizes(content);
            Set<String> imagesKeySet = delegateConfigHashMap.keySet();
            // Any image that delegateAnimationImage cannot load stops the loop. Earlier images
            // stay appended on the passed entity, but the caller receives null.
            for (String imageName : imagesKeySet) {
                boolean result = delegateAnimationImage(config, entity, delegateConfigHashMap, imageName, true);
                if (!result) {
                    entity = null;
                    break;
                }
            }
            return entity;
        }
        return null;
    }

    /**
     * 合并自定义配置和打包在assets里的Lottie动画
     *
     * @param levelUpgradeAnimationEntity LevelUpgradeAnimationEntity
     * @param levelUpgradeConfig          LevelUpgradeAnimationConfig
     * @return LevelUpgradeAnimationEntity
     */
    public static LevelUpgradeAnimationEntity syncLocalLevelUpgradeAnimation(int levelValue,
                                                                             LevelUpgradeAnimationEntity levelUpgradeAnimationEntity,
                                                                             LevelUpgradeAnimationConfig levelUpgradeConfig) {
        // The image list here is read from the config's content, not the entity's. Each image is
        // resolved by the first rule that matches: a swap entry in the config, then the tens-digit
        // image, then the units-digit image, then the plain or language-specific file.
        if (null != levelUpgradeAnimationEntity
                && levelUpgradeAnimationEntity.isLocalAnim()
                && null != levelUpgradeConfig) {
            LevelUpgradeAnimationEntity entity = levelUpgradeAnimationEntity;
            LevelUpgradeAnimationConfig config = levelUpgradeConfig;
            String localFolder = config.getAssetsImagesFolder();
            HashMap<String, String> imagesReplaceMap = config.getReplaceImagesName();
            LottieAnimationContent content = config.getAnimationContent();
            final HashMap<String, LottieAssetDelegateConfig> delegateConfigHashMap = readDelegateBitmapSizes(content);
            final String senceLevel10Name = config.getTen_s_DigitReplaceName();
            final String senceLevel01Name = config.getUnit_s_DigitReplaceName();
            Set<String> imagesKeySet = delegateConfigHashMap.keySet();
            for (String imageName : imagesKeySet) {
                String replaceImageName = imagesReplaceMap.get(imageName);
                // A swap entry maps the composition's file name to another file in the same assets
                // images folder, so the replacement name is joined directly onto that folder path.
                if (null != replaceImageName) {// 按替换关系从assets加载的图片
                    String imagePath = localFolder + replaceImageName;
                    Bitmap deviceBitmap = loadAssetBitmap(imagePath, delegateConfigHashMap.get(imageName));
                    if (null != deviceBitmap) {
                        entity.appendBitmapDelegate(imageName, deviceBitmap);
                    } else {
                        entity = null;
                        break;
                    }

                } else if (TextUtils.equals(senceLevel10Name, imageName)) {// 十位数贴图
                    // Integer division gives everything above the units digit: a level of 37 gives
                    // 3, and 137 gives 13, so that value, not a single digit, is formatted into
                    // the tens prefix pattern.
                    int level = levelValue / 10;
                    String num = String.valueOf(level);
                    // The prefix is used as a String.format pattern with one %s slot. With a
                    // pattern "lv_%s.png" and level 37, the tens image becomes "lv_3.png".
                    String replaceName = String.format(config.getTen_s_DigitReplacePrefix(), num);
                    String path = localFolder + replaceName;
                    Bitmap bitmap = loadAssetBitmap(path, delegateConfigHashMap.get(imageName));
                    if (null != bitmap) {
                        entity.appendBitmapDelegate(imageName, bitmap);
                    } else {
                        entity = null;
                        break;
                    }

                } else if (TextUtils.equals(senceLevel01Name, imageName)) {// 个位数贴图
                    // The remainder keeps only the units digit: 37 gives 7, and 30 gives 0, so a
                    // units image for "0" must exist in the folder.
                    int level = levelValue % 10;
                    String num = String.valueOf(level);
                    String replaceName = String.format(config.getUnit_s_DigitReplacePrefix(), num);
                    String path = localFolder + replaceName;
                    Bitmap bitmap = loadAssetBitmap(path, delegateConfigHashMap.get(imageName));
                    if (null != bitmap) {
                        entity.appendBitmapDelegate(imageName, bitmap);
                    } else {
                        entity = null;
                        break;
                    }
                } else {// 其余图片
                    // This is the only branch that can use a language-prefixed variant of the file
                    // before falling back to the plain name.
                    boolean result = delegateAnimationImage(config, entity, delegateConfigHashMap, imageName, false);
                    if (!result) {
                        entity = null;
                        break;
                    }
                }
            }
            return entity;
        }
        return null;
    }

    /**
     * 将打包在assets资源中的Lottie动画中的图片替换为心情值对应评分
     *
     * @param defaultAnimationEntity entityScoring
     * @param defaultConfig          LottieAnimationConfig.LocalScoringConfig
     * @param score                  心情值
     * @return <T extends AbsLottieAnimationEntity> AbsLottieAnimationEntity
     */
    public static <T extends AbsLottieAnimationEntity> T syncLocalMoodScoreAnimation(T defaultAnimationEntity,
                                                                                     LottieAnimationConfig defaultConfig,
                                                                                     MoodScoreAnimationEnum score) {
        // A null score also yields null, because every swapped file name below is built from the
        // score's key.
        if (null != defaultAnimationEntity
                && defaultAnimationEntity.isLocalAnim()
                && null != defaultConfig
                && null != score) {
            T entity = defaultAnimationEntity;
            LottieAnimationConfig config = defaultConfig;
            String localFolder = config.getAssetsImagesFolder();
            HashMap<String, String> imagesReplaceMap = config.getReplaceImagesName();
            LottieAnimationContent content = config.getAnimationContent();
            final HashMap<String, LottieAssetDelegateConfig> delegateConfigHashMap = readDelegateBitmapSizes(content);
            Set<String> imagesKeySet = delegateConfigHashMap.keySet();
            LangTypeEnum langType = LangManager.instance().getCurrentLangType();
            // Every language other than English falls back to the "cn" image set.
            String langStr = (langType == LangTypeEnum.EN) ? "en" : "cn";
            for (String imageName : imagesKeySet) {
                String replaceImageName = imagesReplaceMap.get(imageName);
                if (null != replaceImageName) {
                    String formatName;
                    // The switch matches whole swap values as literal strings, so a config must
                    // carry exactly these names. In each of the three listed cases the %b in the
                    // name is only a marker and is replaced by the language suffix, not formatted
                    // as a boolean.
                    switch (replaceImageName) {
                        case "scoring_result_nothing_%b.png": //无心情值时显示的图片
                            // The no-score image depends only on the language, not on the score.
                            formatName = String.format("scoring_result_nothing_%s.png", langStr);
                            break;
                        case "scoring_result_%s_%b.png": //心情值动画
                            // For a score key k and English, this builds
                            // "scoring_result_k_en.png".
                            formatName = String.format("scoring_result_%s_%s.png", score.getKey(),langStr);
                            break;
                        case "scoring_gread_result_%s.png" ://评分
                            // The grade image depends only on the score key and is shared by all
                            // languages.
                            formatName = String.format("scoring_gread_result_%s.png", score.getKey());
                            break;
                        default:
                            // Any other swap value is used as a one-slot format pattern filled
                            // with the score key; a pattern without %s is returned as it is.
                            formatName = String.format(replaceImageName, score.getKey());
                            break;
                    }
                    String path = localFolder + formatName;
                    Bitmap bitmap = loadAssetBitmap(path, delegateConfigHashMap.get(imageName));
                    if (null != bitmap) {
                        entity.appendBitmapDelegate(imageName, bitmap);
                    } else {
                        entity = null;
                        break;
                    }
                } else {
                    // Images without a swap entry go through the ordinary language-or-plain
                    // lookup.
                    boolean result = delegateAnimationImage(config, entity, delegateConfigHashMap, imageName, true);
                    if (!result) {
                        entity = null;
                        break;
                    }
                }
            }
            return entity;
        }
        return null;
    }

    /**
     * 构造合并本地的Lottie 动画
     *
     * @param config lottie 动画配置
     * @return 合并后的动画
     */
    public static AbsLottieAnimationEntity buildDefaultAnimation(LottieAnimationConfig config) {
        // Works for local and network configs alike, because delegateAnimationImage picks assets
        // or the images folder from the entity's isLocalAnim flag.
        if (config == null) {
            return null;
        }
        LottieAnimationConfig mConfig = config;
        LottieAnimationContent mContent = config.getAnimationContent();
        final HashMap<String, LottieAssetDelegateConfig> delegateConfigHashMap = readDelegateBitmapSizes(mContent);
        // A fresh entity is created on every call, so nothing is shared between callers.
        AbsLottieAnimationEntity mAbsLottie = new AbsLottieAnimationEntity(config);
        Set<String> imagesKeySet = delegateConfigHashMap.keySet();
        // A config whose content is null produces an entity with no bitmap delegates rather than
        // null.
        for (String imageName : imagesKeySet) {
            boolean result = delegateAnimationImage(mConfig, mAbsLottie, delegateConfigHashMap, imageName, false);
            if (!result) {
                mAbsLottie = null;
                break;
            }
        }
        return mAbsLottie;
    }

    /**
     * 构建座驾动画
     *
     * @param context          Resources
     * @param defaultConfig    座驾本地备用配置
     * @param velXResId        座驾贴纸id
     * @param userName         用户名称（座驾动画中显示）
     * @param headUrl          用户头像Url（座驾动画中显示）
     * @param enterImageUrl    用于计算游艇等级的值
     * @param isNobilityOpened 是否是贵族用户
     * @return 座驾动画
     */
    public static CarDecorationAnimationEntity buildCarDecorationAnimation(Resources context,
                                                                           LottieAnimationConfig defaultConfig,
                                                                           int velXResId,
                                                                           String userName,
                                                                           String headUrl,
                                                                           int enterImageUrl,
                                                                           boolean isNobilityOpened) {
        // Effect type 1 is a Lottie composition whose images are bound like any default animation.
        // Type 2 is a video effect filled with text, avatar and nametag delegates. Any other type
        // gives null.
        if (defaultConfig == null) {
            return null;
        }
        if (defaultConfig.getEffectType() == 1) {
            LottieAnimationConfig config = defaultConfig;
            LottieAnimationContent content = config.getAnimationContent();
            final HashMap<String, LottieAssetDelegateConfig> delegateConfigHashMap = readDelegateBitmapSizes(content);
            // The user name, avatar url and the other values are passed to the entity constructor;
            // in this branch no text or avatar delegate is appended here.
            CarDecorationAnimationEntity mAbsLottie = new CarDecorationAnimationEntity(config, userName, headUrl, velXResId, enterImageUrl, isNobilityOpened);
            Set<String> imagesKeySet = delegateConfigHashMap.keySet();
            for (String imageName : imagesKeySet) {
                boolean result = delegateAnimationImage(config, mAbsLottie, delegateConfigHashMap, imageName, false);
                if (!result) {
                    mAbsLottie = null;
                    break;
                }
            }
            return mAbsLottie;
        } else if (defaultConfig.getEffectType() == 2) {
            // The layer keys "username", "enter", "avatar" and "nametag" used below must match the
            // names the video effect expects.
            CarDecorationAnimationEntity carDecorationAnimationEntity = new CarDecorationAnimationEntity(defaultConfig, userName, headUrl, velXResId, enterImageUrl, isNobilityOpened);
            carDecorationAnimationEntity.appendTextDelegate("username", userName);
            carDecorationAnimationEntity.appendTextDelegate("enter", context.getString(R.string.car_decoration_enter_room));
            // This is a synchronous load, so the method must run off the main thread. The avatar
            // is not put in the memory cache.
            Bitmap bitmap = ImageLoader.ins().loadImageSync(headUrl, LoadImageUtils.getBuilder().cacheInMemory(false).build());
            // When the avatar cannot be loaded, or comes back recycled, the bundled default head
            // drawable is loaded instead through the drawable scheme.
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.public_default_head))
                        , LoadImageUtils.getBuilder().cacheInMemory(false).build());
            }
            carDecorationAnimationEntity.appendBitmapDelegate("avatar", bitmap);
            // The level comes from YachtConfig using the int argument named enterImageUrl and the
            // nobility flag. Only the exact values 10, 30 and 100 get special styling.
            int yachtLevel = YachtConfig.calibrationYachtLevel(enterImageUrl, isNobilityOpened);
            int nametag;
            int color_username;
            int color_enter;
            // Each level picks three things together: the nametag background, the user name colour
            // and the "enter" text colour. Unmatched levels get the default background with white
            // text.
            switch (yachtLevel) {
                case 10:
                    nametag = R.drawable.rideuserbg_yacht_gold;
                    color_username = R.color.color_966621;
                    color_enter = R.color.white;
                    break;
                case 30:
                    nametag = R.drawable.rideuserbg_yacht_diamond;
                    color_username = R.color.color_48609e;
                    color_enter = R.color.color_6d7ca2;
                    break;
                case 100:
                    nametag = R.drawable.rideuserbg_yacht_crown;
                    color_username = R.color.color_fff28d;
                    color_enter = R.color.color_ffa19a;
                    break;
                default:
                    nametag = R.drawable.rideuserbg_default;
                    color_username = R.color.white;
                    color_enter = R.color.white;
                    break;
            }
            // The nametag is loaded in ARGB_8888. Unlike the avatar, this load keeps the
            // memory-cache setting that LoadImageUtils.getBuilder() starts with.
            bitmap = ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(nametag))
                    , LoadImageUtils.getBuilder().bitmapConfig(Bitmap.Config.ARGB_8888).build());
            carDecorationAnimationEntity.appendBitmapDelegate("nametag", bitmap);
            // The colour resources are resolved to ARGB ints with no theme, so they use their
            // plain resource values.
            carDecorationAnimationEntity.appendTextColorDelegate("username", ResourcesCompat.getColor(context, color_username, null));
            carDecorationAnimationEntity.appendTextColorDelegate("enter", ResourcesCompat.getColor(context, color_enter, null));
            return carDecorationAnimationEntity;
        }
        return null;
    }

    /**
     * 构造合并本地的前景+后景Lottie 动画
     *
     * @param config 前景+后景 lottie 动画配置
     * @return 合并后的前景+后景 动画
     */
    public static PanelDecorationAnimationEntity buildPanelDecorationAnimation(PanelDecorationAnimationConfig config) {
        // A null overall config gives null. Otherwise a panel entity is always returned, even if
        // both sides fail.
        if (config == null) {
            return null;
        }
        // Each side is built on its own. A missing config or a failed image makes just that side
        // null inside the panel entity.
        AbsLottieAnimationEntity frontEntity = buildDefaultAnimation(config.getFrontConfig());
        AbsLottieAnimationEntity afterEntity = buildDefaultAnimation(config.getAfterConfig());
        return new PanelDecorationAnimationEntity(frontEntity, afterEntity);
    }

    /**
     * 构建开唱动画
     *
     * @param configBeginSing      开唱配置
     * @param userName             开唱上麦用户名称
     * @param headUrlInList        开唱上麦用户头像
     * @param enterImageUrl        开唱上麦用户相关的数值
     * @param singerType           开唱动画用户身份标记
     * @return BeginSingAnimationEntity
     */
    public static BeginSingAnimationEntity buildBeginSingAnimationConfig(BeginSingAnimationConfig configBeginSing,
                                                                         String userName,
                                                                         String headUrlInList,
                                                                         int enterImageUrl,
                                                                         boolean singerType) {
        // The doll image is not loaded. Only its composition size is recorded, and every other
        // image must load or the result is null.
        if (configBeginSing == null) {
            return null;
        }
        LottieAnimationContent content = configBeginSing.getAnimationContent();
        String mDollImage = configBeginSing.getDollImage();
        final HashMap<String, LottieAssetDelegateConfig> delegateConfigHashMap = readDelegateBitmapSizes(content);
        BeginSingAnimationEntity entity = new BeginSingAnimationEntity(configBeginSing, userName, headUrlInList, enterImageUrl, singerType);
        Set<String> imagesKeySet = delegateConfigHashMap.keySet();
        for (String image : imagesKeySet) {
            LottieAssetDelegateConfig delegateConfig = delegateConfigHashMap.get(image);
            // Skipping a null entry prevents the size fields and delegate loading from reading a
            // missing size.
            if (null == delegateConfig) {
                continue;
            }
            // The size is taken from the Lottie image asset itself. For example, an asset declared
            // as 300x500 sets the doll size to 300 and 500.
            if (TextUtils.equals(image, mDollImage)) {// 半身像占位图，取得占位图尺寸，外部需要用这个尺寸去显示半身像
                entity.setDollImageWidth(delegateConfig.width);
                entity.setDollImageHeight(delegateConfig.height);
                continue;
            }
            // Non-doll images use the normal language-prefixed-then-plain lookup from the config's
            // images folder or assets.
            boolean result = delegateAnimationImage(configBeginSing, entity, delegateConfigHashMap, image, false);
            if (!result) {
                entity = null;
                break;
            }
        }
        return entity;
    }

    // region 网络Lottie动画配置解析
    public static LottieAnimationConfig generateDefaultAnimationConfig(Charset charset, int effectId, @ResConfManager.EffectType int effectType, final File destDir,
                                                                       String animationName, String animationContent, String animConfigJson) {
        // For effect type 1, destDir is a folder holding the animation, its content JSON and its
        // config JSON. For type 2, destDir is the video file itself. Any other type returns null.
        // A null or missing path returns null before anything is reported.
        LottieAnimationConfig config = null;
        if (destDir == null || !destDir.exists()) {
            return null;
        }
        // The report map collects the paths involved, so a failure report shows which file was at
        // fault.
        HashMap<String, Object> reportMap = new HashMap<>();
        reportMap.put("type", effectType);
        // A Lottie config is built even when the animation content cannot be parsed; only the
        // content's path is added to the report.
        if (effectType == 1) {
            reportMap.put("dir", destDir.getAbsolutePath());
            File animationJson = new File(destDir, animationName);
            File animationContentJson = new File(destDir, animationContent);
            File animationConfigJson = new File(destDir, animConfigJson);
            LottieAnimationContent mContent = LottieAnimationContent.generate(animationContentJson);
            if (mContent == null) {
                reportMap.put("animJsonFile", animationContentJson.getAbsolutePath());
            }

            // With a tryCount of 0, readFile still tries once. On slow disks, five attempts about
            // 25 ms apart give a file that is still being written time to appear.
            int tryCount = 0;// 尝试读取配置文件的最大次数
            if (HelperUtils.getHelperAppInstance().isDiskPerformanceLow()) {
                // 如果磁盘读写性能较低，默认尝试读取配置文件的最大次数为5次
                tryCount = 5;
            }
            reportMap.put("tryCount", tryCount);
            String json = readFile(charset, animationConfigJson, tryCount);
            try {
                // A missing or empty config is replaced by an empty JSON object, so swap, close
                // area and multi-language all come out null and a config is still built. The
                // problem is reported, not thrown.
                if (TextUtils.isEmpty(json)) {
                    json = "{}";
                    reportMap.put("animConfJsonFile", animationConfigJson.getAbsolutePath());
                    LogApi.ins().report(new LottieJsonDirException("can't load json from " + destDir), "animLottie", reportMap);
                }
                JSONObject root = new JSONObject(json);

                // 解析配置文件中swap字段的替代关系
                HashMap<String, String> swap = readAnimationConfigSwap(root);
                // 解析CloseArea
                JSONObject closeArea = root.optJSONObject("action_close");
                // The ClickAreaConfig constructor can throw JSONException. That lands in the catch
                // below and leaves config null.
                ClickAreaConfig closeAreaConfig = closeArea == null ? null : new ClickAreaConfig(closeArea);
                // 解析多语言
                List<String> multiLanguage = readAnimationConfigMultiLanguage(root);

                config = new LottieAnimationConfig(effectId,
                        swap,
                        multiLanguage,
                        animationJson,
                        mContent,
                        closeAreaConfig);
            } catch (Exception e) {
                // Every failure is reported. Only a LottieJsonDirException is rethrown, wrapped in
                // IllegalStateException; any other error makes the method return null.
                LogApi.ins().report(e, "animLottie", reportMap);
                if (e instanceof LottieJsonDirException) {
                    throw new IllegalStateException(e);
                }
            }

        } else if (effectType == 2) {
            reportMap.put("file", destDir.getAbsolutePath());
            MediaMetadataRetriever mediaMetadataRetriever = null;

            try {
                mediaMetadataRetriever = new MediaMetadataRetriever();
                String header = null;
                String lastSec = null;
                String frameCount = null;
                // 开始解析数据
                mediaMetadataRetriever.setDataSource(destDir.getAbsolutePath());
                // The width and height arrive as decimal strings, or null when the file has no
                // video track.
                header = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                lastSec = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // The frame-count key exists only from Android 9 (API 28). On older versions the
                // count stays null and is stored as 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//视频总帧数
                    frameCount = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
                }
                // Without both dimensions no config is built and null is returned. A non-numeric
                // value throws NumberFormatException, which the catch reports.
                if (!TextUtils.isEmpty(header) && !TextUtils.isEmpty(lastSec)) {
                    // The stored width is half the video width. For example, a 1440x1280 video
                    // gives a config of 720x1280.
                    int width = Integer.parseInt(header) / 2; //宽度取视频宽度的一半
                    int height = Integer.parseInt(lastSec);
                    int frameCountValue = 0;
                    if (frameCount != null) {
                        frameCountValue = Integer.parseInt(frameCount);
                    }
                    config = new LottieAnimationConfig(effectId, destDir, width, height, frameCountValue);
                }
            } catch (Exception e) {
                LogApi.ins().report(e, "animVideo", reportMap);
                LogUtil.e("LottieAnimationUtils", "parse video effect failed: effectId = " + effectId + " , err = " + e.getMessage());
            } finally {
                // The retriever is released in every case, including when setDataSource throws.
                SDCardUtils.closeSafely(mediaMetadataRetriever);
            }

        }
        return config;
    }

    /**
     * Reads the config once with no retries. A missing file or missing doll settings give null.
     */
    static BeginSingAnimationConfig generateBeginSingAnimationConfig(Charset charset, int effectId, final File destDir,
                                                                     String animationName, String animationContent, String animConfigJson) {
        BeginSingAnimationConfig config = null;
        if (destDir == null || !destDir.exists()) {
            return null;
        }
        File animations = new File(destDir, animationName);
        File animationContentFile = new File(destDir, animationContent);
        File animationConfigJson = new File(destDir, animConfigJson);
        LottieAnimationContent mContent = LottieAnimationContent.generate(animationContentFile);
        // A tryCount of 0 means a single attempt, so a file that is not yet written fails straight
        // away.
        String json = readFile(charset, animationConfigJson, 0);
        if (json == null) {
            return null;
        }
        JSONObject root;
        try {
            root = new JSONObject(json);
            // The "doll_config" object and its "dollImage" string are required, since
            // getJSONObject and getString throw when they are absent, and that makes the method
            // return null.
            JSONObject docConf = root.getJSONObject("doll_config");
            String mDollImage = docConf.getString("dollImage");
            // The appear and disappear frames are optional; -1 marks a value that was not set.
            int mUpTime = docConf.optInt("userInformationAppearFrame", -1);
            int mDownTime = docConf.optInt("userInformationDisappearFrame", -1);
            List<String> multiLanguage = readAnimationConfigMultiLanguage(root);
            config = new BeginSingAnimationConfig(effectId,
                    animations,
                    mContent,
                    multiLanguage,
                    mDollImage,
                    mUpTime,
                    mDownTime);
        } catch (JSONException ignore) {
        }

        return config;
    }

    /**
     * A non-null panel config is returned whenever destDir exists, even if neither side could be
     * parsed, so its front and after configs must be checked individually.
     */
    static PanelDecorationAnimationConfig generatePanelAnimationConfig(Charset charset, int effectId, @ResConfManager.EffectType int effectType, final File destDir,
                                                                       String animationName, String animationContent, String animConfigJson) {
        if (destDir == null || !destDir.exists()) {
            return null;
        }
        PanelDecorationAnimationConfig panelDecorationAnimationConfig = new PanelDecorationAnimationConfig();
        // 前景
        if (effectType == 1) {
            // For Lottie panels, the front and after layers live in sub-folders named "front" and
            // "after", each with the same three file names.
            LottieAnimationConfig front = generateDefaultAnimationConfig(charset, effectId, effectType, new File(destDir, "front"), animationName, animationContent, animConfigJson);
            // A side is attached only if its config is non-null and passes isValid; otherwise it
            // stays unset.
            if (null != front && front.isValid()) {
                panelDecorationAnimationConfig.setFrontConfig(front);
            }
            LottieAnimationConfig after = generateDefaultAnimationConfig(charset, effectId, effectType, new File(destDir, "after"), animationName, animationContent, animConfigJson);
            if (null != after && after.isValid()) {
                panelDecorationAnimationConfig.setAfterConfig(after);
            }
        } else if (effectType == 2) {//视频只设置前景
            // For video panels, destDir is the video file itself, and only the front layer is set.
            LottieAnimationConfig front = generateDefaultAnimationConfig(charset, effectId, effectType, destDir, animationName, animationContent, animConfigJson);
            if (null != front && front.isValid()) {
                panelDecorationAnimationConfig.setFrontConfig(front);
            }
        }

        return panelDecorationAnimationConfig;
    }

    /**
     * Effect ids that DefaultLocalEnum does not know give null.
     */
    static LottieAnimationConfig generateLocalDefaultAnimationConfig(Charset charset, int effectId) {
        DefaultLocalEnum type = DefaultLocalEnum.look(effectId);
        if (type == null) {
            return null;
        }
        try {
            String localAnimDirPath = type.getAssetsFolder();
            LottieAnimationContent content = type.getAnimationContent();
            JSONObject root;
            // Assets folders are expected to end with a separator, since "config.json" is appended
            // directly.
            String json = readAssetsFile(charset, localAnimDirPath + "config.json");
            // A missing assets config does not fail this method: a null root makes swap, close
            // area and multi-language all null, and a config is still returned.
            root = json == null ? null : new JSONObject(json);
            HashMap<String, String> swap = readAnimationConfigSwap(root);
            ClickAreaConfig close = readAnimationConfigCloseArea(root);
            List<String> multiLanguage = readAnimationConfigMultiLanguage(root);
            return new LottieAnimationConfig(effectId,
                    swap,
                    multiLanguage,
                    type.getAssetsImagesFolder(),
                    content,
                    close);
        } catch (Exception ignore) {
        }
        return null;
    }
    // endregion

    // region 本地等级升级配置lottie动画
    static LevelUpgradeAnimationConfig generateLocalLevelUpgradeAnimationConfig(Charset charset, int effectId) {
        // Unlike the default local config, a level-upgrade config needs its assets config.json,
        // and returns null without it.
        DefaultLocalEnum type = DefaultLocalEnum.look(effectId);
        if (type == null) {
            return null;
        }
        try {
            String localAnimDirPath = type.getAssetsFolder();
            LottieAnimationContent content = type.getAnimationContent();
            JSONObject root;
            String json = readAssetsFile(charset, localAnimDirPath + "config.json");
            if (json == null) {
                return null;
            }
            root = new JSONObject(json);
            HashMap<String, String> swap = readAnimationConfigSwap(root);

            // 读取十位数、个位数贴图的Key和替换名
            String int13_unit = null;
            String int13_tens = null;
            String int13_tensPrefix = null;
            String int13_unitPrefix = null;
            // Without "level_config" the digit keys and prefixes stay null, and no image can match
            // the digit branches in syncLocalLevelUpgradeAnimation.
            JSONObject level_config = root.optJSONObject("level_config");
            if (level_config != null) {
                // When "level_config" is present, both "div" and "mod" are required; a missing one
                // throws JSONException and the method returns null.
                JSONObject int13 = level_config.getJSONObject("div");
                Iterator<String> iterator = int13.keys();
                // Each object is expected to hold one pair: the composition image name and its
                // format pattern. With several keys, only the last one iterated is kept.
                while (iterator.hasNext()) {
                    int13_tens = iterator.next();
                    int13_tensPrefix = int13.getString(int13_tens);
                }
                JSONObject sence13 = level_config.getJSONObject("mod");
                iterator = sence13.keys();
                while (iterator.hasNext()) {
                    int13_unit = iterator.next();
                    int13_unitPrefix = sence13.getString(int13_unit);
                }
            }
            ClickAreaConfig click = readAnimationConfigClickArea(root);
            ClickAreaConfig close = readAnimationConfigCloseArea(root);
            List<String> multiLanguage = readAnimationConfigMultiLanguage(root);

            // The digit image names and their patterns are passed as two pairs: tens first, then
            // units.
            return new LevelUpgradeAnimationConfig(effectId,
                    swap,
                    multiLanguage,
                    type.getAssetsImagesFolder(),
                    content,
                    close,
                    click,
                    int13_tens, int13_tensPrefix,
                    int13_unit, int13_unitPrefix
            );
        } catch (JSONException ignore) {
        }
        return null;
    }
    // endregion
    // region 读取并解析lottie动画相关配置
    private static String readFile(Charset charset, File file, int tryCount) {
        // The map starts empty for each call and only carries the reason for the report when the
        // file is null.
        final HashMap<String, Object> reportMap = new HashMap<>();
        if (null == file) {
            reportMap.put("file", "Null1");
            LogApi.ins().report("animLottie", reportMap);
            return null;
        }
        // Values below 1 are raised to 1, so there is always at least one attempt.
        if (tryCount < 1) {
            tryCount = 1;
        }
        int times = 0;
        String result = null;
        // The loop also repeats when the file exists but reading it fails. Example: with tryCount
        // 5 and a file that never appears, there are five checks about 25 ms apart, and then null
        // is returned.
        while (result == null) {
            if (file.exists()) {
                result = readFile(charset, file);
            } else {
                try {
                    Thread.sleep(25);
                } catch (Exception ignore) {
                }
            }
            times++;
            // Counting happens after the attempt, so a tryCount of 1 still sleeps once if the file
            // is missing before giving up.
            if (times >= tryCount) {
                break;
            }
        }
        return result;
    }

    /**
     * The file must not be null, because its path is read before the try; the retrying overload
     * checks this. Returns null on any read or decode failure, and an empty string for an empty
     * file.
     */
    private static String readFile(Charset charset, File file) {
        final HashMap<String, Object> reportMap = new HashMap<>();
        reportMap.put("file", file.getAbsolutePath());
        StringBuilder iniStringBuilder = null;
        RandomAccessFile aFile = null;
        FileChannel inChannel = null;

        try {
            aFile = new RandomAccessFile(file, "r");
            iniStringBuilder = new StringBuilder();
            inChannel = aFile.getChannel();

            // Bytes are read in 1 KB chunks and decoded as they stream in, so the whole file is
            // never held as one byte array.
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
            byteBuffer.order(ByteOrder.nativeOrder());
            // A null charset falls back to the platform default. Malformed or unmappable bytes
            // become the replacement character instead of raising an error.
            CharsetDecoder decoder = (null != charset ? charset : Charset.defaultCharset()).newDecoder() //按指定字符集或默认字符集读取
                    .onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE);
            CharBuffer cb = CharBuffer.allocate(1024);
            while (inChannel.read(byteBuffer) != -1) {
                byteBuffer.flip();

                // Passing false tells the decoder more input may follow, so a multi-byte character
                // split across two chunks is left undecoded for now.
                decoder.decode(byteBuffer, cb, false);
                cb.flip();
                while (cb.hasRemaining()) {
                    final char c = cb.get();
                    iniStringBuilder.append(c);
                }
                cb.clear();
                // compact() moves any undecoded bytes, such as a split character or input left
                // over because cb filled up, to the front of the buffer, so the next read appends
                // after them.
                byteBuffer.compact();
            }
            // After end of file, the final decode with true and flush() turn any remaining bytes
            // into characters and write out whatever state the decoder still holds.
            byteBuffer.flip();
            decoder.decode(byteBuffer, cb, true);
            decoder.flush(cb);
            cb.flip();
            iniStringBuilder.append(cb);
        } catch (FileNotFoundException e) {
            LogApi.ins().report(e, "animLottie", reportMap);
            iniStringBuilder = null;
        } catch (IOException e) {
            LogApi.ins().report(e, "animLottie", reportMap);
            iniStringBuilder = null;
        } catch (Exception e) {
            LogApi.ins().report(e, "animLottie", reportMap);
            iniStringBuilder = null;
        } finally {
            SDCardUtils.closeSafely(inChannel);
            SDCardUtils.closeSafely(aFile);
        }

        // An empty but readable file is reported with its length and returned as "", not null, so
        // callers must treat blank text as a failure themselves.
        if (iniStringBuilder != null && iniStringBuilder.length() == 0) {
            reportMap.put("length", iniStringBuilder.length());
            LogApi.ins().report("animLottie", reportMap);
        }
        return iniStringBuilder == null ? null : iniStringBuilder.toString();
    }

    /**
     * Uses the application context, so it can be called without an Activity.
     */
    public static String readAssetsFile(Charset charset, String assetsPath) {
        return readAssetsFile(BaseApplication.getContext(), charset, assetsPath);
    }

    /**
     * Returns null if the asset is missing or cannot be read.
     */
    public static String readAssetsFile(Context context, Charset charset, String assetsPath) {
        String iniStringBuilder = null;
        InputStream inputStream = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            inputStream = context.getAssets().open(assetsPath);
            if (inputStream == null) {
                return null;
            }
            isr = new InputStreamReader(inputStream, charset);
            reader = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line = null;
            // readLine drops line terminators, so lines are joined with nothing between them:
            // "{\n\"a\":1\n}" becomes {"a":1}. That is harmless for JSON structure but joins the
            // lines of any multi-line string value.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            iniStringBuilder = builder.toString();
        } catch (Exception ignored) {
        } finally {
            // Each stream is closed on its own, so one failing close does not stop the others.
            SDCardUtils.closeSafely(reader);
            SDCardUtils.closeSafely(inputStream);
            SDCardUtils.closeSafely(isr);
        }
        return iniStringBuilder;
    }

    /**
     * 读取Lottie动画中图片需要显示成的尺寸
     *
     * @param content LottieAnimationContent
     * @return HashMap<String, LottieAssetDelegateConfig>
     */
    private static HashMap<String, LottieAssetDelegateConfig> readDelegateBitmapSizes(LottieAnimationContent content) {
        // Returns an empty map rather than null, so callers can always iterate over the key set.
        HashMap<String, LottieAssetDelegateConfig> imagesNameMap = new HashMap<>();
        if (content == null) {
            return imagesNameMap;
        }
        // The sizes come from the parsed composition's image assets, so the content must already
        // hold a parsed composition.
        Map<String, LottieImageAsset> images = content.composition.getImages();
        if (null != images && images.size() > 0) {
            Set<Map.Entry<String, LottieImageAsset>> imagesSet = images.entrySet();
            for (Map.Entry<String, LottieImageAsset> entry : imagesSet) {
                if (null != entry) {
                    LottieImageAsset image = entry.getValue();
                    String key = image.getId();
                    String imageName = image.getFileName();
                    int width = image.getWidth();
                    int height = image.getHeight();
                    // Entries are keyed by file name, not asset id, while both are kept in the
                    // value. Two assets that share a file name leave only one entry.
                    imagesNameMap.put(imageName, new LottieAssetDelegateConfig(key, imageName, width, height));
                }
            }
        }
        return imagesNameMap;
    }

    /**
     * 动画原尺寸：宽
     *
     * @param animationRootJson 动画根json
     * @return int
     */
    private static int readAnimationWidth(JSONObject animationRootJson) {
        // A null root or a missing "w" gives 0, so a 0 size cannot be told apart from absent data.
        if (null == animationRootJson) {
            return 0;
        }
        return animationRootJson.optInt("w");
    }

    /**
     * 动画原尺寸：高
     *
     * @param animationRootJson 动画根json
     * @return int
     */
    private static int readAnimationHeight(JSONObject animationRootJson) {
        if (null == animationRootJson) {
            return 0;
        }
        return animationRootJson.optInt("h");
    }

    /**
     * 动画总帧数
     *
     * @param animationRootJson 动画根json
     * @return int
     */
    private static int readAnimationFrameCount(JSONObject animationRootJson) {
        if (null == animationRootJson) {
            return 0;
        }
        // "op" is read as the animation's frame count; a missing value gives 0.
        return animationRootJson.optInt("op");
    }

    /**
     * 动画帧率（一秒多少帧）
     *
     * @param animationRootJson 动画根json
     * @return int
     */
    private static int readAnimationFrameRate(JSONObject animationRootJson) {
        if (null == animationRootJson) {
            return 0;
        }
        // Fractional frame rates are truncated by optInt, so a rate of 29.97 becomes 29.
        return animationRootJson.optInt("fr");
    }

    /**
     * 动画中图片原尺寸
     *
     * @param animationRootJson 动画根json
     * @return int[] 0：宽, 1：高
     */
    private static int[] readAnimationImageWH(JSONObject animationRootJson, String imageName) {
        // The result is always two ints, width then height, staying {0, 0} when the root, the
        // assets array or a matching entry is missing.
        int[] results = new int[2];
        if (null == animationRootJson) {
            return results;
        }
        JSONArray imageArray = animationRootJson.optJSONArray("assets");
        if (null == imageArray || imageArray.length() <= 0) {
            return results;
        }
        int length = imageArray.length();
        for (int imageIndex = 0; imageIndex < length; imageIndex++) {
            JSONObject imageJson = imageArray.optJSONObject(imageIndex);
            // The first asset whose "p" equals the image name wins; later duplicates are ignored.
            if (null != imageJson && TextUtils.equals(imageName, imageJson.optString("p"))) {
                results[0] = imageJson.optInt("w");
                results[1] = imageJson.optInt("h");
                break;
            }
        }
        return results;
    }

    /**
     * swap -> 图片替换关系
     *
     * @param dirJson 动画根目录JsonObject
     * @return HashMap<String, String>
     */
    private static HashMap<String, String> readAnimationConfigSwap(JSONObject dirJson) {
        // Returns null when there is no root or no "swap" object, but an empty map for an empty
        // "swap", so callers must handle both.
        if (null == dirJson) {
            return null;
        }
        HashMap<String, String> result = null;
        JSONObject swapObject = dirJson.optJSONObject("swap");
        if (swapObject != null) {
            result = new HashMap<>();
            for (Iterator<String> iter = swapObject.keys(); iter.hasNext(); ) {
                String key = iter.next();
                if (key != null) {
                    try {
                        // Each key maps to the file name that replaces that composition image. A
                        // value that getString rejects skips only that one entry.
                        result.put(key, swapObject.getString(key));
                    } catch (JSONException ignore) {
                    }
                }
            }
        }

        return result;
    }

    /**
     * action_click -> 动画可点击区域
     *
     * @param dirJson 动画根目录JsonObject
     * @return ClickAreaConfig
     */
    private static ClickAreaConfig readAnimationConfigClickArea(JSONObject dirJson) {
        // A malformed "action_click" object yields null rather than an exception.
        if (null == dirJson) {
            return null;
        }
        ClickAreaConfig result = null;
        try {
            JSONObject clickAreaObject = dirJson.optJSONObject("action_click");
            if (clickAreaObject != null) {
                result = new ClickAreaConfig(clickAreaObject);
            }
        } catch (JSONException ignore) {
        }
        return result;
    }

    /**
     * action_close -> 动画关闭按钮位置
     *
     * @param dirJson 动画根目录JsonObject
     * @return ClickAreaConfig
     */
    private static ClickAreaConfig readAnimationConfigCloseArea(JSONObject dirJson) {
        // Same rules as the click area, read from "action_close".
        if (null == dirJson) {
            return null;
        }
        ClickAreaConfig result = null;
        try {
            JSONObject clickAreaObject = dirJson.optJSONObject("action_close");
            if (clickAreaObject != null) {
                result = new ClickAreaConfig(clickAreaObject);
            }
        } catch (JSONException ignore) {
        }
        return result;
    }

    /**
     * multi_language -> 多语言图片列表
     *
     * @param dirJson 动画根目录JsonObject
     * @return List<String>
     */
    private static List<String> readAnimationConfigMultiLanguage(JSONObject dirJson) {
        // An absent or empty array gives null. An array holding only empty strings gives an empty
        // list.
        if (null == dirJson) {
            return null;
        }
        List<String> result = null;
        JSONArray multiLanguageArray = dirJson.optJSONArray("multi_language");
        if (null != multiLanguageArray && multiLanguageArray.length() > 0) {
            result = new ArrayList<>();
            int length = multiLanguageArray.length();
            for (int index = 0; index < length; index++) {
                String imageName = multiLanguageArray.optString(index, "");
                // Blank entries are dropped, so an empty name cannot match any composition image.
                if (null != imageName && imageName.length() > 0) {
                    result.add(imageName);
                }
            }
        }
        return result;
    }
    // endregion

    // region 图片加载与替换
    private static boolean delegateAnimationImage(LottieAnimationConfig config,
                                                  AbsLottieAnimationEntity entity,
                                                  HashMap<String, LottieAssetDelegateConfig> delegateConfigMap,
                                                  String imageAssets,
                                                  boolean loadAssetFirst) {
        // Returns true only if a bitmap was loaded and appended to the entity for this image.
        if (null == config
                || null == entity) {
            return false;
        }
        boolean result = true;
        boolean execResult = false;
        Bitmap bitmap = null;
        List<String> multiLanguageImages = config.getMultiLanguageImageNames();
        boolean hasMultiLanguage = (null != multiLanguageImages && multiLanguageImages.size() > 0);
        // The current language's sample code becomes the prefix of localized files; for an image
        // a.png and a code xx, the file tried first is "xx_a.png".
        String prefix = LangManager.instance().getCurrentLangType().sampleCode;
        // The localized variant is tried only when the config lists this image as multi-language.
        if (hasMultiLanguage && multiLanguageImages.contains(imageAssets)) {// 当前动画有多语言图片，并且当前图片在多语言图片列表中
            String languageImageAssets = prefix + "_" + imageAssets;
            if (entity.isLocalAnim()) {// 本地动图
                bitmap = loadAssetBitmap(config.getAssetsImagesFolder() + languageImageAssets, delegateConfigMap.get(imageAssets));
            } else {// 网络动图
                File imageAssetsFile = new File(config.getImagesFolder(), languageImageAssets);
                String imagePath = imageAssetsFile.getAbsolutePath();
                bitmap = loadOriginalBitmap(imagePath, delegateConfigMap.get(imageAssets));
            }
            if (null != bitmap) {
                entity.appendBitmapDelegate(imageAssets, bitmap);
                execResult = true;
            }
        }
        // The plain file is the fallback for non-localized images and for localized ones whose
        // language file failed to load.
        if (!execResult) {
            if (entity.isLocalAnim()) {// 本地动图
                bitmap = loadAssetBitmap(config.getAssetsImagesFolder() + imageAssets, delegateConfigMap.get(imageAssets));
            } else {// 网络动图
                File imageAssetsFile = new File(config.getImagesFolder(), imageAssets);
                String imagePath = imageAssetsFile.getAbsolutePath();
                bitmap = loadOriginalBitmap(imagePath, delegateConfigMap.get(imageAssets));
            }
            if (null != bitmap) {
                entity.appendBitmapDelegate(imageAssets, bitmap);
                execResult = true;
            }
        }
        // False here means neither the localized nor the plain file loaded, which makes the
        // sync/build callers drop the whole entity.
        result = execResult;

        return result;
    }

    /**
     * Loads a file from disk at the composition size and returns null on any failure, including a
     * null size config, because every exception is caught.
     */
    private static Bitmap loadOriginalBitmap(String bitmapPath, LottieAssetDelegateConfig delegateConfig) {
        Bitmap bitmap = null;
        try {
            final DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false);
            // Either side at 2048 or more switches to NONE_SAFE. For example, 2048x100 uses
            // NONE_SAFE, and 2047x2047 uses NONE.
            if (delegateConfig.width >= 2048 || delegateConfig.height >= 2048) {
                options.imageScaleType(ImageScaleType.NONE_SAFE);
            } else {
                options.imageScaleType(ImageScaleType.NONE);
            }

            bitmap = ImageLoader.ins().loadImageSync(String.format("file://%1$s", bitmapPath),
                    new ImageSize(delegateConfig.width, delegateConfig.height), options.build());

            if (null != bitmap) {
                // The bitmap is put into the shared memory cache under its path and removed right
                // after, in that order. The caller receives the bitmap itself either way.
                MemoryCache cache = ImageLoader.ins().getMemoryCache();
                if (cache != null) {
                    cache.put(bitmapPath, bitmap);
                    cache.remove(bitmapPath);
                }
            }
        } catch (Exception ignored) {
        }

        return bitmap;
    }

    /**
     * 从 assets 资源加载图片
     */
    private static Bitmap loadAssetBitmap(String path, LottieAssetDelegateConfig config) {
        // Same steps as loadOriginalBitmap, but through the assets scheme, with no 2048 threshold
        // and with the default scale type.
        Bitmap bitmap = null;
        try {
            // The path is relative to the assets root, for example a folder plus a file name as
            // built by the callers.
            bitmap = ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.ASSETS.wrap(path),
                    new ImageSize(config.width, config.height),
                    new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build());
            if (null != bitmap) {
                MemoryCache cache = ImageLoader.ins().getMemoryCache();
                if (cache != null) {
                    cache.put(path, bitmap);
                    cache.remove(path);
                }
            }
        } catch (Exception ignored) {
        }
        return bitmap;
    }

    /**
     * 图片原尺寸和目标尺寸不同时，按目标尺寸缩放
     *
     * @param bitmap         Bitmap
     * @param delegateConfig LottieAssetDelegateConfig
     * @return Bitmap
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, LottieAssetDelegateConfig delegateConfig) {
        // Returns the input unchanged when it is null, recycled, or already at the target size.
        if (null == bitmap || bitmap.isRecycled()) {
            return bitmap;
        }
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        if (originalWidth == delegateConfig.width && originalHeight == delegateConfig.height) {
            return bitmap;
        }
        // The scales are computed per axis, so the aspect ratio is not kept. For example, 200x100
        // scaled to 100x100 gives xScale 0.5 and yScale 1.0.
        float xScale = (delegateConfig.width * 1.0F) / originalWidth;
        float yScale = (delegateConfig.height * 1.0F) / originalHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(xScale, yScale);
        Bitmap returnBm = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, false);
        // The source is recycled once it has been scaled, so callers must use only the returned
        // bitmap afterwards.
        bitmap.recycle();
        return returnBm;
    }
    // endregion

    public static final class LottieJsonDirException extends JSONException {

        /**
         * Being a JSONException lets it travel through the same JSON error paths.
         * generateDefaultAnimationConfig both reports it and checks for it in its catch.
         */
        public LottieJsonDirException(String message) {
            super(message);
        }
    }
}
