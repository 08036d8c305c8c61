/*
 * Static settings for the dress-up feature: category ids, canvas sizes, gender codes, layer types,
 * scale constants, and path helpers rooted at FILES_DIR. FILES_DIR and getCosPlayFilePath are
 * mutable static state. init replaces both, while getCosPlayDefaultFilePath, localPath and
 * localLottiePath read FILES_DIR each time they are called. scaleCrossdressReqSize shrinks a
 * requested image size to fit the default display.
 */
package com.pelnoren.chunk.app.cosplay.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.pelnoren.chunk.app.config.SDCardConfig;

import java.io.File;

/**
 * COSPLAY配置项
 */
public class CosPlayConfig {

    public final static int CATEGORY_ID_DOLL = 0;//人偶
    public final static int CATEGORY_ID_HAIR_FEMALE = 100;//女头发
    public final static int CATEGORY_ID_DRESS_FEMALE = 102;//女上衣
    public final static int CATEGORY_ID_JACKET_FEMALE = 103;//女下装
    public final static int CATEGORY_ID_PANTS_FEMALE = 104;//女鞋子

    public final static int CATEGORY_ID_HAIR_MALE = 200;//公头发
    public final static int CATEGORY_ID_JACKET_MALE = 203;//公上衣
    public final static int CATEGORY_ID_PANTS_MALE = 204;//公下装

    /**
     * These match the pair and single canvas sizes hard-coded in CPCrossDressLayout.
     */
    public final static int CP_CANVAS_WIDTH = 2482;
    public final static int CP_CANVAS_HEIGHT = 2320;
    public final static int CANVAS_WIDTH = 1800;
    public final static int CANVAS_HEIGHT = 2320;
    public final static String getDownFileName = "cos_play.temp";
    public static String FILES_DIR = SDCardConfig.COS_PLAY_DRESS_V3;
    /**
     * Computed once from the initial FILES_DIR when the class loads; only init updates it
     * afterwards.
     */
    public static String getCosPlayFilePath = FILES_DIR + "cos_play" + File.separator;

    public static final int MAN_NUMBER = 1;
    public static final int WOMAN_NUMBER = 2;

    /**
     * CP层ID, 普通图层
     */
    public static final int CP_LAYER_TYPE_NORMAL = 1;

    /**
     * CP特效层
     */
    public static final int CP_LAYER_TYPE_SP = 2;

    /**
     * 女性的缩放比例
     */
    public static final float CP_FEMALE_SCALE = 0.95726496f;

    public static final float CP_DESIGN_SCALE = 0.30222222f;

    /**
     * Both path roots are replaced together, so call this before any path helper to have it take
     * effect.
     */
    public static void init(String cacheFilesDir) {
        FILES_DIR = cacheFilesDir;
        getCosPlayFilePath = FILES_DIR + "play" + File.separator;
    }

    public static String localPath(String path) {
        if (!(path.contains(".png") && path.contains(".webp"))) {
            // Looks for name.png in the default folder first, then name.webp, and otherwise
            // returns the .png path even though that file does not exist.
            String filePath = String.format(getCosPlayDefaultFilePath() + File.separator + "%1$s.png", path);
            if (new File(filePath).exists()) {
                path = filePath;
            } else {
                filePath = String.format(getCosPlayDefaultFilePath() + File.separator + "%1$s.webp", path);
                path = new File(filePath).exists() ? filePath : String.format(getCosPlayDefaultFilePath() + File.separator + "%1$s.png", path);
            }
        }
        return path;
    }

    public static String localLottiePath(int classId) {
        // The first placeholder is FILES_DIR and the second the class id, e.g. id 100 gives
        // FILES_DIR + "cos_play/100/effect/".
        String lottieName = "%1$scos_play/%2$s/effect/";
        return String.format(lottieName, FILES_DIR, classId);
    }

    public static String getCosPlayFilePath() {
        return getCosPlayFilePath;
    }

    public static String getCosPlayDefaultFilePath() {
        return FILES_DIR + "default";
    }

    public static String getLocalPath(String path) {
        // Adds the file URI scheme in front of a local path.
        return "file://" + path;
    }

    /**
     * 获取带网址的短地址
     *
     * @param longPath
     * @return
     */
    public static String getShortFilePath(String longPath) {
        if (!TextUtils.isEmpty(longPath)) {
            // Returns what follows the last "cos_play/" (9 characters), e.g.
            // ".../cos_play/100/a.png" gives "100/a.png"; when the marker is absent, lastIndexOf
            // gives -1 and the result starts at index 8.
            int index = longPath.lastIndexOf("cos_play/");
            return longPath.substring(index + 9);
        }
        return null;
    }

    /**
     * <p>
     *     按屏幕像素缩小跨装请求的宽高, 宽高无效时使用1800x2320
     * </p>
     *
     * @param context
     * @param reqWidth
     * @param reqHeight
     * @return  缩放后的请求宽高
     */
    public static Point scaleCrossdressReqSize(Context context, int reqWidth, int reqHeight, int designWidth, int designHeight) {
        // A non-positive width or height replaces both with the 1800x2320 single-doll size.
        boolean defaultSize = (reqWidth <= 0 || reqHeight <= 0);
        if (defaultSize) {
            reqWidth = 1800;
            reqHeight = 2320;
        }
        Point point = new Point();
        point.x = reqWidth;
        point.y = reqHeight;
        // scaleCrossdressSizeToDevicePixels always returns true, so the screen check always runs
        // when a window service is available.
        if (scaleCrossdressSizeToDevicePixels()) {
            if (context != null) {
                Object service = context.getSystemService(Context.WINDOW_SERVICE);
                if (service instanceof WindowManager) {
                    Display defaultDisplay = ((WindowManager) service).getDefaultDisplay();
                    if (defaultDisplay != null) {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        defaultDisplay.getMetrics(displayMetrics);
                        // A request is shrunk only when it exceeds the screen in at least one
                        // dimension.
                        if (reqWidth > displayMetrics.widthPixels || reqHeight > displayMetrics.heightPixels) {
                            float scale;
                            float dw = ((float) displayMetrics.widthPixels) * 1.0f/designWidth;
                            float dh = ((float) displayMetrics.heightPixels) * 1.0f/designHeight;
                            // Picks the limiting screen side by comparing screen-to-design ratios,
                            // e.g. a 1080x2340 screen with design 1800x2320 takes the height
                            // branch, scale 2340 / 2320 > 1, so an 1800x2320 request is unchanged.
                            if (dw > dh) {
                                scale = (float) displayMetrics.widthPixels * 1.0f / reqWidth;
                            } else {
                                scale = (float) displayMetrics.heightPixels * 1.0f / reqHeight;
                            }
                            // Both sides use one factor, so the aspect is kept, and a factor of 1
                            // or more never enlarges the request.
                            if (scale < 1.0f) {
                                point.x = (int) (point.x * scale + 0.5f);
                                point.y = (int) (point.y * scale + 0.5f);
                            }
                        }
                    }
                }
            }
        }
        return point;
    }

    /**
     * <p>
     *     7.0以下屏蔽掉自己身上其他跨装的效果
     * </p>
     *
     * @return
     */
    public static boolean hideOthersDressEffect() {
        // True on API levels below 24 (Android 7.0).
        return Build.VERSION.SDK_INT <Build.VERSION_CODES.N;
    }

    /**
     * 跨装的尺寸进行兼容client和高清图片的比例
     *
     * @return
     */
    public static boolean scaleCrossdressSizeToDevicePixels() {
        return true;
    }
}
