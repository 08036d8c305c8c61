/*
 * Static helpers for rich text and package info, sharing no state. A View can be drawn into a
 * bitmap and embedded in text as an image span. Level, medal-wall and nickname spans are handed to
 * UserLevelView, MedalWallView and NicknameUtils. Font metrics give the height used to size inline
 * icons. Install and update times read from PackageManager decide whether the app is on its first
 * install.
 */
package com.pelnoren.chunk.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.pelnoren.chunk.app.widget.MedalWallView;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.user.NicknameUtils;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

public class AppUtils {
    /**
     * Ends the current process by its own pid, and any exception from the call is swallowed.
     */
    public static void killApp() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ignore) {
        }
    }

    /**
     * 将一个{@link View}对象转换为{@link SpannableStringBuilder}的富文本，方便与其他文本拼接使用
     *
     * @param view
     *         一个继承自{@link View}的View对象，用于绘制成一张图片放入可绘制文本中
     * @return 可绘制文本
     */
    public static SpannableStringBuilder buildViewSpannableString(View view) {
        final SpannableStringBuilder spanStr = new SpannableStringBuilder();// 最终生成的SpannableString
        if (view != null) {
            // A view that has not been laid out yet reports zero size. It is measured with
            // UNSPECIFIED specs so it takes its wanted size, then laid out at the origin so
            // getWidth and getHeight return that size before drawing. If it still measures zero in
            // either dimension, Bitmap.createBitmap throws.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                final int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(spec, spec);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            //创建一个需要填入文本中的bitmap并绘制
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            view.draw(c);
            //将bitmap包装成bitmapDrawable
            BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getResources(), bitmap);
            // Bounds start at the drawable's own origin and match the view's size.
            bitmapDrawable.setBounds(0, 0, view.getWidth(), view.getHeight());
            // ALIGN_CENTER exists only from API 29 (Q), so older platforms keep baseline
            // alignment.
            int alignment = ImageSpan.ALIGN_BASELINE;
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                alignment = ImageSpan.ALIGN_CENTER;
            }
            //replace the span with the text
            int start = spanStr.length();
            spanStr.append(" ");
            int end = spanStr.length();
            spanStr.setSpan(new ImageSpan(bitmapDrawable, alignment), start, end, Spannable
                    .SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // A null view yields an empty builder rather than null.
        return spanStr;
    }

    public static SpannableStringBuilder buildLevelIcon(Context context, int level, UserLevelView.TextMode style) {
        return UserLevelView.buildLevelSpannableString(context, level, style);
    }

    /**
     * 生成勋章墙
     * @param context
     * @param medalWallEntity 勋章墙数据源
     * @param iCallback 勋章墙逻辑回调
     */
    public static void buildMedalWall(Context context, SimpleMedalWallEntity medalWallEntity, MedalWallView.ICallback iCallback) {
        // Pure delegation, so the medal wall is built and reported through the callback entirely
        // by MedalWallView.
        MedalWallView.buildMedalWall(context,medalWallEntity,iCallback);
    }

    public static SpannableStringBuilder buildLevelSpannableString(MedalWallView medalWallView) {
        return MedalWallView.buildLevelSpannableString(medalWallView);
    }

    /**
     * 将昵称改造为可绘制文本
     *
     * @param nicknameView
     *         显示昵称的TextView
     * @param entity
     *         user对象
     * @param messageType
     *         消息类型
     * @return 可绘制文本
     */
    public static SpannableStringBuilder buildVipIconNickname(TextView nicknameView,
                                                              BaseUserEntity entity,
                                                              int messageType) {
        // Passing -1 turns truncation off, because the longer overload only truncates when the
        // limit is positive.
        return buildVipIconNickname(nicknameView, entity, messageType, -1);
    }

    /**
     * 将昵称改造为可绘制文本
     *
     * @param nicknameView
     *         显示昵称的TextView
     * @param entity
     *         user对象
     * @param messageType
     *         消息类型
     * @param lastShowNicknameLength
     *         长昵称截断的长度
     * @return 可绘制文本
     */
    public static SpannableStringBuilder buildVipIconNickname(TextView nicknameView,
                                                              BaseUserEntity entity,
                                                              int messageType,
                                                              int lastShowNicknameLength) {
        SpannableStringBuilder sb = null;
        // A null view or entity skips all work, and the fallback below returns an empty builder
        // instead of null.
        if (nicknameView != null && entity != null) {
            Resources resources = nicknameView.getContext().getResources();
            String nickname = entity.getNickname();
            // Example: with a limit of 6 and the 10-character nickname "abcdefghij", substring
            // keeps 5 characters, "abcde", and the long_nickname_formatter resource formats them.
            // The kept part is always one character shorter than the limit.
            if (lastShowNicknameLength > 0 && nickname.length() > lastShowNicknameLength) {
                final String newNickname = nickname.substring(0, lastShowNicknameLength - 1);
                nickname = resources.getString(R.string.long_nickname_formatter, newNickname);
            }
            // The TextView's own text size, in pixels, and its context are passed on, so the
            // nickname spans are built for that view.
            sb = buildVipIconNickname(nicknameView.getContext(),
                    nicknameView.getTextSize(), entity, nickname, messageType);
        }
        return sb == null ? new SpannableStringBuilder() : sb;
    }

    public static SpannableStringBuilder buildVipIconNickname(final Context context, final float textSize, BaseUserEntity entity, String nickname, int messageType) {
        // Delegates with the arguments reordered to the order NicknameUtils.buildColorfulNickname
        // takes.
        return NicknameUtils.buildColorfulNickname(context, textSize, messageType, entity, nickname);
    }

    /**
     * 指定TextView，计算ascii码的大小
     *
     * @param textView
     * @return
     */
    public static int measureAsciiIconSizeHeight(final TextView textView) {
        TextPaint paint = null;
        // A null TextView falls through with a null paint, which the overload turns into 0.
        if (textView != null) {
            paint = textView.getPaint();
        }
        return measureAsciiIconSizeHeight(paint);
    }

    /**
     * 指定画笔，计算ascii码的大小（用于计算ascii码的图像大小）
     *
     * @param paint TextPaint
     * @return int
     */
    public static int measureAsciiIconSizeHeight(final TextPaint paint) {
        int profer = 0;
        if (paint != null) {
            try {
                Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
                // The height covers the whole font box from top to bottom, and top is negative
                // above the baseline. For example, a top of -30 and a bottom of 8 give 38 pixels.
                // Any exception leaves the result at 0.
                profer = fontMetricsInt.bottom - fontMetricsInt.top;
            } catch (Exception ignored) {
            }
        }
        return profer;
    }

    //check if it is the first install
    public static boolean isFirstInstall(Context context) {
        long firstInstallTime = AppUtils.getPackageFirstInstallTime(context);
        long lastUpdateTime = AppUtils.getPackageLastUpdateTime(context);
        // Equal times mean the package has not been updated since it was installed. If both
        // lookups fail, both return 0, so this also reports true.
        return firstInstallTime == lastUpdateTime;
    }

    /**
     * 获取app第一次安装时间
     */
    public static long getPackageFirstInstallTime(Context context) {
        final String packageName = context.getPackageName();
        long installTime = 0L;
        try {
            // Any lookup failure is logged and leaves the time at 0.
            installTime = context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return installTime;
    }

    /**
     * 获取app最后更新时间
     */
    public static long getPackageLastUpdateTime(Context context) {
        final String packageName = context.getPackageName();
        long lastUpdateTime = 0L;
        try {
            // Fails the same way as the install-time lookup and returns 0 on error.
            lastUpdateTime = context.getPackageManager().getPackageInfo(packageName, 0).lastUpdateTime;
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return lastUpdateTime;
    }
}
