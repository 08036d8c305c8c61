package com.pelnoren.chunk.app.utils;

import android.animation.Animator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelnoren.chunk.app.config.ServerConfig;
import com.pelnoren.chunk.app.provider.ShareImageFileProvider;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.adapter.home.MoodHomeAdapter;
import com.pelnoren.chunk.model.home.mood.MoodHomeBannerEntity;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.chunk.model.home.mood.MoodHomeTopicsEntity;
import com.pelnoren.chunk.model.home.mood.MoodRankEntity;
import com.pelnoren.chunk.model.mood.contribution.MoodContributionUserEntity;
import com.pelnoren.party.R;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: html text, clipboard, soft keyboard, colours, system
 * settings and volume, and the list shaping of the mood pages.
 */
public class CommonUtils {

    private static final Pattern TOPIC_PATTERN = Pattern.compile("#[^#\\n]+#");
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    private CommonUtils() {
    }

    //<editor-fold desc="text">

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        if (source == null) {
            source = "";
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source);
    }

    /**
     * The string resource, formatted with args, read as html.
     */
    public static Spanned fromHtml(Context context, int resId, Object... args) {
        return fromHtml(context.getResources(), resId, args);
    }

    public static Spanned fromHtml(Resources resources, int resId, Object... args) {
        String text = (args == null || args.length == 0) ? resources.getString(resId) : resources.getString(resId, args);
        return fromHtml(text);
    }

    /**
     * Like fromHtml, keeping the line breaks of the text (html would fold them into spaces).
     */
    public static Spanned fromHtmlWithLineBreak(String source) {
        return fromHtml(source == null ? null : source.replace("\r\n", "<br>").replace("\n", "<br>"));
    }

    /**
     * The text with each #topic# coloured.
     */
    public static Spannable getSpannableTopics(Context context, String describe) {
        if (TextUtils.isEmpty(describe)) {
            return new SpannableString("");
        }
        SpannableString spannable = new SpannableString(describe);
        int color = ContextCompat.getColor(context, R.color.blue);
        Matcher matcher = TOPIC_PATTERN.matcher(describe);
        while (matcher.find()) {
            spannable.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static CharSequence getSpannableTopicsStr(Context context, String describe) {
        return getSpannableTopics(context, describe);
    }

    public static String getTextOfUrlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Milliseconds as mm:ss; negative values count as 0.
     */
    public static String showTimeMinute(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean isDoubleOrFloat(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            double value = Double.parseDouble(text.trim());
            return !Double.isNaN(value) && !Double.isInfinite(value);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isMobileNO(String mobile) {
        return !TextUtils.isEmpty(mobile) && MOBILE_PATTERN.matcher(mobile).matches();
    }

    /**
     * True when the url is on the host of the app's api server.
     */
    public static boolean sameHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String urlHost = Uri.parse(url).getHost();
        String apiHost = Uri.parse(ServerConfig.getSerAPI()).getHost();
        return urlHost != null && apiHost != null && urlHost.equalsIgnoreCase(apiHost);
    }
    //</editor-fold>

    //<editor-fold desc="colour">

    public static int getColor(Context context, Resources resources, int colorRes) {
        if (context != null) {
            return ContextCompat.getColor(context, colorRes);
        }
        return resources.getColor(colorRes, null);
    }

    /**
     * The colour between startColor and endColor at fraction (0 gives startColor, 1 endColor),
     * each channel interpolated.
     */
    public static int changeColor(int startColor, int endColor, float fraction) {
        fraction = Math.max(0f, Math.min(1f, fraction));
        int a = (int) (Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * fraction);
        int r = (int) (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * fraction);
        int g = (int) (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * fraction);
        int b = (int) (Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * fraction);
        return Color.argb(a, r, g, b);
    }

    /**
     * The colour with its alpha scaled by rate (0 to 1).
     */
    public static int changeAlpha(int color, float rate) {
        rate = Math.max(0f, Math.min(1f, rate));
        return Color.argb((int) (Color.alpha(color) * rate), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * "#RRGGBB" or "#AARRGGBB" (the # may be left out) as a colour; 0 when it is no colour.
     */
    public static int getStrColorToInColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        String value = color.trim();
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
    //</editor-fold>

    //<editor-fold desc="views">

    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void removeGlobalOnLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view != null && listener != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public static void removeGlobalOnLayoutListener(Window window, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (window != null) {
            removeGlobalOnLayoutListener(window.getDecorView(), listener);
        }
    }

    /**
     * Animates the view's scale to scale over duration milliseconds.
     */
    public static void scaleView(View view, long duration, float scale, ViewPropertyAnimatorListener listener) {
        if (view == null) {
            return;
        }
        ViewCompat.animate(view).cancel();
        ViewCompat.animate(view).scaleX(scale).scaleY(scale).setDuration(duration).setListener(listener).start();
    }

    public static int[] getLocationInWindow(View view) {
        int[] location = new int[2];
        if (view != null) {
            view.getLocationInWindow(location);
        }
        return location;
    }

    public static int[] getLocationOnScreen(View view) {
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
        }
        return location;
    }

    /**
     * One bitmap for each text, each drawn in white on a transparent ground.
     */
    public static List<Bitmap> getBitmaps(Context context, List<String> texts) {
        List<Bitmap> bitmaps = new ArrayList<>();
        if (texts == null) {
            return bitmaps;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        paint.setTextSize(DipPxConversion.sp2px(context, 12f));
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        for (String text : texts) {
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
            int height = Math.max(1, metrics.descent - metrics.ascent);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
            bitmaps.add(bitmap);
        }
        return bitmaps;
    }

    /**
     * The bitmaps side by side, tops aligned; null when there are none.
     */
    public static Bitmap drawMultiH(List<Bitmap> bitmaps) {
        if (bitmaps == null || bitmaps.isEmpty()) {
            return null;
        }
        int width = 0;
        int height = 0;
        for (Bitmap bitmap : bitmaps) {
            width += bitmap.getWidth();
            height = Math.max(height, bitmap.getHeight());
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int left = 0;
        for (Bitmap bitmap : bitmaps) {
            canvas.drawBitmap(bitmap, left, 0, null);
            left += bitmap.getWidth();
        }
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="system">

    /**
     * @return true when the text was put on the clipboard; false without a context, text or
     * clipboard service.
     */
    public static boolean copyToClipboardPlainText(Context context, CharSequence text) {
        return copyToClipboard(context, text, null);
    }

    /**
     * Copies the text together with the at-user info in extra, which a paste in the app reads
     * back from the clip's intent.
     */
    public static void copyToClipboardPlainTextWithAtInfo(Context context, CharSequence text, Intent extra) {
        copyToClipboard(context, text, extra);
    }

    private static boolean copyToClipboard(Context context, CharSequence text, Intent extra) {
        if (context == null || text == null) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        ClipData clipData = new ClipData(new ClipDescription("text", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}),
                new ClipData.Item(text, extra, null));
        clipboard.setPrimaryClip(clipData);
        return true;
    }

    public static PendingIntent getPendingIntentActivity(Context context, int requestCode, Intent intent) {
        return getPendingIntentActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * PendingIntent.getActivity, made immutable as newer systems require.
     */
    public static PendingIntent getPendingIntentActivity(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Opens the system settings page of this app.
     */
    public static void jumpAppDetailSettingIntent(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(e);
        }
    }

    public static boolean isGooglePlayAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasInstallAliPayApp(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the group link in the app that handles it; false when none can.
     */
    public static boolean joinQQGroup(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The intent that installs the apk file, or null when the file cannot be offered.
     */
    public static Intent installApp(Context context, File apk) {
        if (context == null || apk == null || !apk.exists()) {
            return null;
        }
        Uri uri;
        try {
            uri = ShareImageFileProvider.getUriForFile(context, apk);
        } catch (IllegalArgumentException e) {
            LogUtil.e(e);
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * The package and activity name of the home screen app, or null.
     */
    public static Pair<String, String> getLauncherPackageInfo(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return new Pair<>(info.activityInfo.packageName, info.activityInfo.name);
    }

    public static String getLauncherPackageName(Context context) {
        Pair<String, String> pair = getLauncherPackageInfo(context);
        return pair == null ? null : pair.first;
    }

    /**
     * {max, min, current} volume of the music stream.
     */
    public static int[] getSystemVolumeArray(Context context) {
        int[] result = new int[3];
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            result[0] = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            result[1] = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
            result[2] = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return result;
    }

    /**
     * Plays the player on the given stream (AudioManager.STREAM_*).
     */
    public static void setMediaPlayerAudioStreamType(MediaPlayer player, int streamType) {
        if (player == null) {
            return;
        }
        player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build());
    }
    //</editor-fold>

    //<editor-fold desc="app">

    /**
     * Whether a ban that ends at time (seconds or milliseconds) is still running.
     */
    public static boolean isBan(long time) {
        if (time > 1500000000000L) {
            time = time / 1000;
        }
        return time > TimeFormat.getServerTimeByLocal();
    }

    /**
     * The rank entries of a mood made ready for showing: the rank's name as title, and the
     * place as description.
     */
    public static List<MoodRankEntity> getNewRank(Context context, List<MoodRankEntity> rank) {
        List<MoodRankEntity> result = new ArrayList<>();
        if (context == null || rank == null) {
            return result;
        }
        for (MoodRankEntity entity : rank) {
            if (entity == null || entity.getType() == null) {
                continue;
            }
            MoodConfig.MoodRankTabEnum tab = null;
            for (MoodConfig.MoodRankTabEnum value : MoodConfig.MoodRankTabEnum.values()) {
                if (value.rankType.equals(entity.getType())) {
                    tab = value;
                }
            }
            if (tab == null) {
                continue;
            }
            String title = context.getString(tab.txtRes);
            if (MoodConfig.MoodRankTabEnum.REGION == tab && entity.getRegionName() != null) {
                String regionName = LangManager.instance().findValidText(title, entity.getRegionName());
                if (!TextUtils.isEmpty(regionName)) {
                    title = regionName;
                }
            }
            int num = entity.getNum() == null ? 0 : entity.getNum();
            entity.setTitle(title);
            entity.setDesc(title + " No." + num);
            entity.setCardDesc(title + " No." + num);
            entity.setBgColor(R.color.transparent);
            result.add(entity);
        }
        return result;
    }

    /**
     * The gift rank in slots of max: the contributors first, then empty slots (no user), which
     * the page shows as "send a gift".
     */
    public static List<MoodContributionUserEntity> getNewGiftPriceRank(List<MoodContributionUserEntity> rank, int max) {
        List<MoodContributionUserEntity> result = new ArrayList<>(max);
        if (rank != null) {
            for (MoodContributionUserEntity entity : rank) {
                if (result.size() >= max) {
                    break;
                }
                result.add(entity);
            }
        }
        while (result.size() < max) {
            result.add(new MoodContributionUserEntity((JSONObject) null));
        }
        return result;
    }

    /**
     * Puts the banner and the topic square into the page list at their positions in the whole
     * list (before holds the items already shown), once each.
     */
    public static void dealBannerAndTopics(List<MoodHomeInfo> before, List<MoodHomeInfo> list,
                                           MoodHomeBannerEntity banner, MoodHomeTopicsEntity topics) {
        if (list == null) {
            return;
        }
        if (banner != null && banner.getList() != null && !banner.getList().isEmpty()) {
            insertItem(before, list, banner.getPosition(), MoodHomeAdapter.TYPE_BANNER);
        }
        if (topics != null && topics.getList() != null && !topics.getList().isEmpty()) {
            insertItem(before, list, topics.getPosition(), MoodHomeAdapter.TYPE_TOPIC_SQUARE);
        }
    }

    private static void insertItem(List<MoodHomeInfo> before, List<MoodHomeInfo> list, int position, int itemType) {
        int beforeSize = before == null ? 0 : before.size();
        if (before != null) {
            for (MoodHomeInfo info : before) {
                if (info != null && info.getItemType() == itemType) {
                    return;
                }
            }
        }
        for (MoodHomeInfo info : list) {
            if (info != null && info.getItemType() == itemType) {
                return;
            }
        }
        int index = position - beforeSize;
        if (index < 0 || index > list.size()) {
            return;
        }
        MoodHomeInfo item = new MoodHomeInfo(null);
        item.setItemType(itemType);
        list.add(index, item);
    }
    //</editor-fold>

    /**
     * Reads fields by reflection.
     */
    public static class RefUtils {

        /**
         * The value of the named field of obj, declared in its class or a superclass; null when
         * there is no such field.
         */
        public static Object getFieldValue(Object obj, String fieldName) {
            if (obj == null || fieldName == null) {
                return null;
            }
            for (Class<?> clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
                try {
                    Field field = clazz.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    return field.get(obj);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }
    }
}
