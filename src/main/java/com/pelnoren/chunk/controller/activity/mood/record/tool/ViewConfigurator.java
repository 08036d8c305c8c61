/*
 * Sets the margins, heights, paddings, text shadows and gravity of the views on a recording
 * screen, with placement chosen by an integer layout mode. The constructor reads a shadow color,
 * two paddings and the status bar height from the Activity once. Later calls reuse those values
 * and one shared dip2Px converter. configViews switches on the mode: audio modes place views at
 * fixed offsets from the top, while video modes first derive a full-width video box from the given
 * width and height and place views relative to it. configBottomBarLayout and the two headset-hint
 * methods size the bottom bar from the screen height, and wait for the stop item's first non-zero
 * layout before placing the hint above it.
 */
package com.pelnoren.chunk.controller.activity.mood.record.tool;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.lyric.view.ItemDecoration;
import com.pelnoren.chunk.app.lyric.view.LyricView3;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.DipPxConversionCache;
import com.pelnoren.party.R;

/**
 * 动态配置控件
 */

public final class ViewConfigurator {

    // 控件样式
    @IntDef({LYRIC_LAYOUT_MODE_AUDIO_PREPARE_PART_OR_TALK_OR_CREATE,
            LYRIC_LAYOUT_MODE_AUDIO_PREPARE_SONGS,
            LYRIC_LAYOUT_MODE_AUDIO_PREPARE_CHORUS,
            LYRIC_LAYOUT_MODE_AUDIO_RECORD_WITH_MIDI,
            LYRIC_LAYOUT_MODE_AUDIO_RECORD_WITHOUT_MIDI,
            LYRIC_LAYOUT_MODE_VIDEO_PREPARE,
            LYRIC_LAYOUT_MODE_VIDEO_RECORD_WITH_MIDI,
            LYRIC_LAYOUT_MODE_VIDEO_RECORD_WITHOUT_MIDI,
            LYRIC_LAYOUT_MODE_VIDEO_PREPARE_CREATE,
            LYRIC_LAYOUT_MODE_VIDEO_RECORD_CREATE,
            LYRIC_LAYOUT_MODE_VIDEO_PREPARE_CHORUS})
    @interface viewsConfigurationType {

    }

    /**
     * Layout modes accepted by configViews, each a distinct value from 0 to 10. A value outside
     * this set matches no case in the switch, so configViews then changes nothing. Modes 0 to 4
     * place views at fixed offsets. Modes 5 to 10 compute a video box from the width and height
     * passed in and place views inside or below that box.
     */
    public static final int LYRIC_LAYOUT_MODE_AUDIO_PREPARE_PART_OR_TALK_OR_CREATE = 0;
    public static final int LYRIC_LAYOUT_MODE_AUDIO_PREPARE_SONGS = 1;
    public static final int LYRIC_LAYOUT_MODE_AUDIO_PREPARE_CHORUS = 2;
    public static final int LYRIC_LAYOUT_MODE_AUDIO_RECORD_WITH_MIDI = 3;
    public static final int LYRIC_LAYOUT_MODE_AUDIO_RECORD_WITHOUT_MIDI = 4;
    /**
     * The video modes from here down depend on the width and height arguments of configViews. A
     * width of 0 makes getVideoRatio return 1, so the video box is then as tall as the screen is
     * wide.
     */
    public static final int LYRIC_LAYOUT_MODE_VIDEO_PREPARE = 5;
    public static final int LYRIC_LAYOUT_MODE_VIDEO_RECORD_WITH_MIDI = 6;
    public static final int LYRIC_LAYOUT_MODE_VIDEO_RECORD_WITHOUT_MIDI = 7;
    public static final int LYRIC_LAYOUT_MODE_VIDEO_PREPARE_CREATE = 8;
    public static final int LYRIC_LAYOUT_MODE_VIDEO_RECORD_CREATE = 9;

    /**
     * Handled in its own case of configViews, separate from the other prepare modes. It combines
     * the adaptive top offset of the record modes with a lyric band derived from the video height.
     */
    public static final int LYRIC_LAYOUT_MODE_VIDEO_PREPARE_CHORUS = 10;

    /**
     * Resolved once in the constructor. Used as the text shadow color in every video mode that
     * styles the lyric. The audio modes clear the shadow instead.
     */
    private final int color_yc_black_60;

    /**
     * Pixel sizes read once from dimension resources. padding_large is passed to updateMoodRecord
     * in every LyricView3 branch except the two video record modes, which pass padding_normal.
     */
    private final int padding_normal;
    private final int padding_large;

    /**
     * Captured once at construction and not refreshed. The video record and chorus modes subtract
     * it when checking whether the video box fits between the top offset and the bottom bar.
     */
    private final int statusBarHeight;
    /**
     * One converter instance shared by every method, so every fixed offset in this class is
     * produced by its dip2Px.
     */
    private final DipPxConversionCache mDipPxConversionCache = new DipPxConversionCache();

    /**
     * The Activity is read only here: its color, two dimensions and the status bar height are
     * copied into final fields and it is not kept. The object is therefore tied to the resource
     * values the Activity had at construction time.
     */
    public ViewConfigurator(Activity activity) {
        this.color_yc_black_60 = ContextCompat.getColor(activity, R.color.yc_black_60);

        Resources resources = activity.getResources();
        this.padding_normal = resources.getDimensionPixelSize(R.dimen.padding_normal);
        this.padding_large = resources.getDimensionPixelSize(R.dimen.padding_large);

        statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
    }

    /**
     * The video box always spans this full device width. Its height is then derived from the ratio
     * passed to configViews.
     */
    private int screenWidth() {
        return DeviceConfig.deviceWidthPixels();
    }

    /**
     * Used only in the two modes that check whether the video box fits below the 129-unit top
     * offset.
     */
    private int screenHeight() {
        return DeviceConfig.deviceHeightPixels();
    }

    /**
     * 底部区域的高度
     */
    private int bottomBarHeight() {
        // Scales the device height by 160/1334 and rounds half up. For a 2400-pixel-tall device:
        // 2400 * 160 / 1334 = 287.86, plus 0.5 gives 288.36, truncated to 288. For a 1334-pixel
        // device it gives exactly 160. The value is recomputed from DeviceConfig on every call
        // rather than cached.
        return (int) (DeviceConfig.deviceHeightPixels() * 160.0f / 1334.0f + 0.5f);
    }

    /**
     * Sets the bottom bar height, then places up to three views above it with bottom margins
     * measured from the screen bottom. bottomBarStopItem and recordHeadsetHint must both be
     * non-null for the headset placement. hintText and chorusView are each optional and are
     * skipped when null. Only the headset placement is deferred until layout. The other two
     * margins are applied immediately.
     */
    public void configBottomBarLayout(final View bottomBar, final View bottomBarStopItem, final LinearLayout recordHeadsetHint, TextView hintText, View chorusView) {
        ViewGroup.LayoutParams layoutParams = bottomBar.getLayoutParams();
        // When the bar has no layout params yet, its height is left unchanged. The margins below
        // still use the computed bar height, so they assume the bar will end up that tall.
        if (layoutParams != null) {
            layoutParams.height = bottomBarHeight();
            bottomBar.setLayoutParams(layoutParams);
        }

        // The stop item's height is unknown until it has been laid out. Its position is therefore
        // read from a global layout callback rather than here.
        if (bottomBarStopItem != null && recordHeadsetHint != null) {
            bottomBarStopItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Global layout can fire before the stop item has a size. The listener stays
                    // registered until a pass reports a positive height, then removes itself so
                    // the margin is applied exactly once. If the stop item never gets a height,
                    // the hint is never moved.
                    if (bottomBarStopItem.getHeight() > 0) {
                        bottomBarStopItem.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // 更新耳机位置
                        ViewGroup.LayoutParams layoutParams = recordHeadsetHint.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;

                            // Aligns with the stop item's top edge, assuming it is centered in the
                            // bar, then adds 70 units. Example: bar 288, stop item 150, dip2Px(70)
                            // returning 210. That gives 288 - (288 - 150) / 2 = 219, plus 210 =
                            // 429, plus 0.5 truncated to 429.
                            int bottomMargin = (int) (bottomBarHeight() - (bottomBarHeight() - bottomBarStopItem.getHeight()) / 2f + mDipPxConversionCache.dip2Px(70) + .5f);
                            marginLayoutParams.bottomMargin = bottomMargin;
                            recordHeadsetHint.setLayoutParams(layoutParams);
                        }
                    }

                }
            });
        }

        if (hintText != null) {
            ViewGroup.LayoutParams layoutParams1 = hintText.getLayoutParams();
            if (layoutParams1 instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams1;
                // Same formula as the headset hint, but for a nominal 45-unit item plus 25 units.
                // This needs no layout pass. Example with bar 288, dip2Px(45) = 135, dip2Px(25) =
                // 75: 288 - (288 - 135) / 2 = 211.5, plus 75 = 286.5, plus 0.5 gives 287.
                int bottomMargin = (int) (bottomBarHeight() - (bottomBarHeight() - mDipPxConversionCache.dip2Px(45)) / 2f + mDipPxConversionCache.dip2Px(25) + .5f);
                marginLayoutParams.bottomMargin = bottomMargin;
                hintText.setLayoutParams(layoutParams1);
            }
        }

        if (chorusView != null) {
            ViewGroup.LayoutParams layoutParams1 = chorusView.getLayoutParams();
            if (layoutParams1 instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams1;
                int bottomMargin;
                // Integer sum with no rounding step: the chorus view sits 50 units above the bar's
                // top edge. With bar 288 and dip2Px(50) = 150 the bottom margin is 438.
                bottomMargin = bottomBarHeight() + mDipPxConversionCache.dip2Px(50);
                marginLayoutParams.bottomMargin = bottomMargin;
                chorusView.setLayoutParams(layoutParams1);
            }
        }

    }

    /**
     * Applies the layout for one mode to whichever of the passed views are non-null. width and
     * height are read only by the video modes, through getVideoRatio. Views a mode does not
     * mention keep their current layout. Calling again with another mode overwrites only the
     * values that mode sets, so values from an earlier mode can remain.
     */
    public void configViews(@viewsConfigurationType int type,
                            View lyric, View layoutBottomChorusWait, View audioRecordTopView,
                            View layoutBottomRightLyricInvite, View llAudioRecordLyricLayout,
                            View llTalkCreateHint, View appLyricRoomPartHintTv, View layoutBottomChorusTuningTool,
                            LinearLayout bottomLayout,
                            int width, int height) {
        // No default branch: an unknown type leaves every view as it was.
        switch (type) {
            case LYRIC_LAYOUT_MODE_AUDIO_PREPARE_PART_OR_TALK_OR_CREATE: {

                // Needs lyric to already have layout params, because its height is assigned below
                // without a null check on the params object.
                if (lyric != null) {
                    // 为lyric添加歌词渐变遮罩
                    int gradualLyricHeight = mDipPxConversionCache.dip2Px(10);
                    // The 121-unit top and 251-unit bottom margins frame the lyric vertically on
                    // the full-height screen.
                    int defaultTopMargin = mDipPxConversionCache.dip2Px(121);
                    int defaultBottomMargin = mDipPxConversionCache.dip2Px(251);
                    if (lyric instanceof LyricView3) {
                        final LyricView3 lyricView3 = (LyricView3) lyric;
                        int paddingLeft = lyricView3.getPaddingLeft();
                        int paddingRight = lyricView3.getPaddingRight();
                        // The top margin shrinks by the gradient height, which is then given back
                        // as top padding. The content therefore still starts 121 units down.
                        // Example with dip2Px(10) = 30 and dip2Px(121) = 363: margin 333 plus
                        // padding 30 gives 363.
                        defaultTopMargin -= gradualLyricHeight;
                        lyricView3.setPadding(paddingLeft, gradualLyricHeight, paddingRight, gradualLyricHeight);

                        // Keeps a single decoration on the view. An existing
                        // MoodRecordLyricViewDecoration is updated in place, and any other
                        // decoration is replaced by a new one. Repeated calls therefore update the
                        // gradient rather than installing one decoration per call.
                        ItemDecoration itemDecoration = lyricView3.getItemDecoration();
                        if (itemDecoration instanceof MoodRecordLyricViewDecoration) {
                            MoodRecordLyricViewDecoration gradualDecoration = (MoodRecordLyricViewDecoration) itemDecoration;
                            gradualDecoration.changeGradualHeight(0, 0, gradualLyricHeight);
                        } else {
                            MoodRecordLyricViewDecoration gradualDecoration = new MoodRecordLyricViewDecoration();
                            gradualDecoration.changeGradualHeight(0, 0, gradualLyricHeight);
                            lyricView3.setItemDecoration(gradualDecoration);
                        }

                        // Audio modes show lyrics without a shadow. This clears any shadow an
                        // earlier video mode set through setTextShadow.
                        lyricView3.clearTextShadow();
                        lyricView3.updateMoodRecord(-1, padding_large);
                    } else if (lyric instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) lyric;
                        TextView textView = findLyricTextViewFromNestedScrollView(viewGroup);
                        if (textView != null) {
                            TextPaint paint = textView.getPaint();
                            paint.clearShadowLayer();
                        }
                    }

                    ViewGroup.LayoutParams layoutParams = lyric.getLayoutParams();
                    // MATCH_PARENT together with the top and bottom margins makes the lyric fill
                    // the space between 121 units from the top and 251 units from the bottom. If
                    // the params are not MarginLayoutParams, only the height changes.
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = defaultTopMargin;
                        marginLayoutParams.bottomMargin = defaultBottomMargin;
                    }
                    lyric.setLayoutParams(layoutParams);
                }

                // The talk/create hint is placed 93 units from the top in this mode. In the video
                // prepare mode it is placed relative to the video box instead.
                if (llTalkCreateHint != null) {
                    ViewGroup.LayoutParams layoutParams = llTalkCreateHint.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = mDipPxConversionCache.dip2Px(93);
                        llTalkCreateHint.setLayoutParams(layoutParams);
                    }
                }

                // Placed at 75 units, above the 121-unit lyric area set above.
                if (appLyricRoomPartHintTv != null) {
                    ViewGroup.LayoutParams layoutParams = appLyricRoomPartHintTv.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = mDipPxConversionCache.dip2Px(75);
                        appLyricRoomPartHintTv.setLayoutParams(layoutParams);
                    }
                }

                break;
            }
            // Only the lyric is touched in this mode, and only LyricView3 gets padding, decoration
            // and shadow clearing. The bottom margin is not assigned, so whatever bottom margin
            // the lyric already had stays in effect under MATCH_PARENT.
            case LYRIC_LAYOUT_MODE_AUDIO_PREPARE_SONGS: {

                if (lyric != null) {
                    // 为lyric添加歌词渐变遮罩
                    int gradualLyricHeight = mDipPxConversionCache.dip2Px(10);
                    // Example with dip2Px(10) = 30 and dip2Px(109) = 327: a LyricView3 gets margin
                    // 297 and padding 30. Any other view keeps the full 327 margin.
                    int defaultTopMargin = mDipPxConversionCache.dip2Px(109);
                    if (lyric instanceof LyricView3) {
                        final LyricView3 lyricView3 = (LyricView3) lyric;
                        int paddingLeft = lyricView3.getPaddingLeft();
                        int paddingRight = lyricView3.getPaddingRight();
                        defaultTopMargin -= gradualLyricHeight;
                        lyricView3.setPadding(paddingLeft, gradualLyricHeight, paddingRight, gradualLyricHeight);

                        ItemDecoration itemDecoration = lyricView3.getItemDecoration();
                        if (itemDecoration instanceof MoodRecordLyricViewDecoration) {
                            MoodRecordLyricViewDecoration gradualDecoration = (MoodRecordLyricViewDecoration) itemDecoration;
                            gradualDecoration.changeGradualHeight(0, 0, gradualLyricHeight);
                        } else {
                            MoodRecordLyricViewDecoration gradualDecoration = new MoodRecordLyricViewDecoration();
                            gradualDecoration.changeGradualHeight(0, 0, gradualLyricHeight);
                            lyricView3.setItemDecoration(gradualDecoration);
                        }

                        lyricView3.clearTextShadow();
                        lyricView3.updateMoodRecord(-1, padding_large);
                    }

                    ViewGroup.LayoutParams layoutParams = lyric.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = defaultTopMargin;
                    }
                    lyric.setLayoutParams(layoutParams);
                }

                break;
            }
            // Same steps as the songs mode with a larger 149-unit top offset. As there, the bottom
            // margin is left untouched.
            case LYRIC_LAYOUT_MODE_AUDIO_PREPARE_CHORUS: {

                if (lyric != null) {
                    // 为lyric添加歌词渐变遮罩
                    int gradualLyricHeight = mDipPxConversionCache.dip2Px(10);
                    int defaultTopMargin = mDipPxConversionCache.dip2Px(149);
                    if (lyric instanceof LyricView3) {
                        final LyricView3 lyricView3 = (LyricView3) lyric;
                        int paddingLeft = lyricView3.getPaddingLeft();
                        int paddingRight = lyricView3.getPaddingRight();
                        defaultTopMargin -= gradualLyricHeight;
                        lyricView3.setPadding(paddingLeft, gradualLyricHeight, paddingRight, gradualLyricHeight);

                        ItemDecoration itemDecoration = lyricView3.getItemDecoration();
                        if (itemDecoration instanceof MoodRecordLyricViewDecoration) {
                            MoodRecordLyricViewDecoration gradualDecoration = (MoodRecordLyricViewDecoration) itemDecoration;
                            gradualDecoration.changeGradualHeight(0, 0, gradualLyricHeight);
                        } else {
                            MoodRecordLyricViewDecoration gradualDecoration = new MoodRecordLyricViewDecoration();
                            gradualDecoration.changeGradualHeight(0, 0, gradualLyricHeight);
                            lyricView3.setItemDecoration(gradualDecoration);
                        }

                        lyricView3.clearTextShadow();
                        lyricView3.updateMoodRecord(-1, padding_large);
                    }

                    ViewGroup.LayoutParams layoutParams = lyric.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = defaultTopMargin;
                    }
                    lyric.setLayoutParams(layoutParams);
                }

                break;
            }
            // Unlike the prepare modes, the lyric here gets a 73-unit top padding rather than a
            // gradient-sized one. That padding is subtracted from the 254-unit offset to give the
            // top margin, and the bottom margin is fixed at 190 units.
            case LYRIC_LAYOUT_MODE_AUDIO_RECORD_WITH_MIDI: {

                if (lyric != null) {
                    // 为lyric添加歌词渐变遮罩
                    int gradualLyricHeight = mDipPxConversionCache.dip2Px(10);
                    int defaultTopMargin = mDipPxConversionCache.dip2Px(73);
                    int defaultBottomMargin = mDipPxConversionCache.dip2Px(254);

                    int defaultBottom = mDipPxConversionCache.dip2Px(190);

                    if (lyric instanceof LyricView3) {
                        final LyricView3 lyricView3 = (LyricView3) lyric;
                        int paddingLeft = lyricView3.getPaddingLeft();
                        int paddingRight = lyricView3.getPaddingRight();
                        // defaultBottomMargin is reused as the top margin value: 254 - 73 units.
                        // Example with dip2Px(254) = 762 and dip2Px(73) = 219: margin 543 plus
                        // padding 219 puts the content at 762. If lyric is not a LyricView3, no
                        // subtraction happens and the margin is the full 254 units.
                        defaultBottomMargin -= defaultTopMargin;
                        lyricView3.setPadding(paddingLeft, defaultTopMargin, paddingRight, gradualLyricHeight);

                        ItemDecoration itemDecoration = lyricView3.getItemDecoration();
                        if (itemDecoration instanceof MoodRecordLyricViewDecoration) {
                            MoodRecordLyricViewDecoration gradualDecoration = (MoodRecordLyricViewDecoration) itemDecoration;
                            // The first argument is the top padding minus the gradient height (63
                            // units in value). The fade is given that offset within the padded
                            // area rather than 0 as in the prepare modes.
                            gradualDecoration.changeGradualHeight(defaultTopMargin - gradualLyricHeight, 0, gradualLyricHeight);
                        } else {
                            MoodRecordLyricViewDecoration gradualDecoration = new MoodRecordLyricViewDecoration();
                            gradualDecoration.changeGradualHeight(defaultTopMargin - gradualLyricHeight, 0, gradualLyricHeight);
                            lyricView3.setItemDecoration(gradualDecoration);
                        }

                        lyricView3.clearTextShadow();
                        lyricView3.updateMoodRecord(-1, padding_large);
                    }

                    ViewGroup.LayoutParams layoutParams = lyric.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        // Receives the 254-unit offset minus the padding computed above, not the
                        // 73-unit value whose name might suggest it.
                        marginLayoutParams.topMargin = defaultBottomMargin;
                        marginLayoutParams.bottomMargin = defaultBottom;
                    }
                    lyric.setLayoutParams(layoutParams);
                }

                // The chorus wait layout and the top view share the same 214-unit top offset in
                // this mode.
                if (layoutBottomChorusWait != null) {
                    ViewGroup.LayoutParams layoutParams = layoutBottomChorusWait.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = mDipPxConversionCache.dip2Px(214);
                        layoutBottomChorusWait.setLayoutParams(layoutParams);
                    }
                }

                if (audioRecordTopView != null) {
                    ViewGroup.LayoutParams layoutParams = audioRecordTopView.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = mDipPxConversionCache.dip2Px(214);
                        audioRecordTopView.setLayoutParams(layoutParams);
                    }
                }

                // The tuning tool goes at 317 units, below the views placed at 214.
                if (layoutBottomChorusTuningTool != null) {
                    ViewGroup.LayoutParams layoutParams = layoutBottomChorusTuningTool.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = mDipPxConversionCache.dip2Px(317);
                        layoutBottomChorusTuningTool.setLayoutParams(layoutParams);
                    }
                }

                break;
            }
            // Same scheme as the mode with MIDI, with smaller offsets: 70-unit padding, a 194-unit
            // content top and a 190-unit bottom margin. Unlike that mode, a plain container also
            // has its first TextView's shadow cleared.
            case LYRIC_LAYOUT_MODE_AUDIO_RECORD_WITHOUT_MIDI: {

                if (lyric != null) {
                    // 为lyric添加歌词渐变遮罩
                    int gradualLyricHeight = mDipPxConversionCache.dip2Px(10);
                    int defaultTopMargin = mDipPxConversionCache.dip2Px(70);

                    int defaultBottom = mDipPxConversionCache.dip2Px(190);

                    int marginTop = mDipPxConversionCache.dip2Px(194);

                    if (lyric instanceof LyricView3) {
                        final LyricView3 lyricView3 = (LyricView3) lyric;
                        int paddingLeft = lyricView3.getPaddingLeft();
                        int paddingRight = lyricView3.getPaddingRight();
                        // Only a LyricView3 has the padding subtracted. Example with dip2Px(194) =
                        // 582 and dip2Px(70) = 210: margin 372 plus padding 210 gives 582. A plain
                        // container keeps the full 582 margin and gets no padding.
                        marginTop -= defaultTopMargin;
                        lyricView3.setPadding(paddingLeft, defaultTopMargin, paddingRight, gradualLyricHeight);

                        ItemDecoration itemDecoration = lyricView3.getItemDecoration();
                        if (itemDecoration instanceof MoodRecordLyricViewDecoration) {
                            MoodRecordLyricViewDecoration gradualDecoration = (MoodRecordLyricViewDecoration) itemDecoration;
                            gradualDecoration.changeGradualHeight(defaultTopMargin - gradualLyricHeight, 0, gradualLyricHeight);
                        } else {
                            MoodRecordLyricViewDecoration gradualDecoration = new MoodRecordLyricViewDecoration();
                            gradualDecoration.changeGradualHeight(defaultTopMargin - gradualLyricHeight, 0, gradualLyricHeight);
                            lyricView3.setItemDecoration(gradualDecoration);
                        }

                        lyricView3.clearTextShadow();
                        lyricView3.updateMoodRecord(-1, padding_large);
                    } else if (lyric instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) lyric;
                        TextView textView = findLyricTextViewFromNestedScrollView(viewGroup);
                        if (textView != null) {
                            TextPaint paint = textView.getPaint();
                            paint.clearShadowLayer();
                        }
                    }

                    ViewGroup.LayoutParams layoutParams = lyric.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = marginTop;
                        marginLayoutParams.bottomMargin = defaultBottom;
                    }
                    lyric.setLayoutParams(layoutParams);
                }

                if (layoutBottomChorusWait != null) {
                    ViewGroup.LayoutParams layoutParams = layoutBottomChorusWait.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        // Offsets in this mode are each lower than in the MIDI mode: wait layout
                        // 158 instead of 214, top view 72 instead of 214, tuning tool 258 instead
                        // of 317.
                        marginLayoutParams.topMargin = mDipPxConversionCache.dip2Px(158);
                        layoutBottomChorusWait.setLayoutParams(layoutParams);
                    }
                }

                if (audioRecordTopView != null) {
                    ViewGroup.LayoutParams layoutParams = audioRecordTopView.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = mDipPxConversionCache.dip2Px(72);
                        audioRecordTopView.setLayoutParams(layoutParams);
                    }
                }

                if (layoutBottomChorusTuningTool != null) {
                    ViewGroup.LayoutParams layoutParams = layoutBottomChorusTuningTool.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = mDipPxConversionCache.dip2Px(258);
                        layoutBottomChorusTuningTool.setLayoutParams(layoutParams);
                    }
                }

                break;
            }
            // The video box starts 44 units from the top and spans the screen width. The hints,
            // lyric band and bottom layout are then placed as fractions of, or offsets from, that
            // box.
            case LYRIC_LAYOUT_MODE_VIDEO_PREPARE: {

                float videoRatio = getVideoRatio(width, height);

                int videoWidth = screenWidth();
                // Rounded half up. Example: a 720x1280 source gives a ratio of 1280 / 720 =
                // 1.7777778. On a 1080-pixel-wide screen that is 1080 * 1.7777778 = 1920.00002,
                // plus 0.5 truncated to 1920.
                int videoHeight = (int) (videoWidth * videoRatio + .5f);

                // Fixed offset here. In the record and chorus modes this offset is instead chosen
                // so the box fits above the bottom bar.
                int videoTopMargin = mDipPxConversionCache.dip2Px(44);

                // The invite layout and the lyric container both align with the video box's top
                // edge.
                if (layoutBottomRightLyricInvite != null) {
                    ViewGroup.LayoutParams layoutParams = layoutBottomRightLyricInvite.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = videoTopMargin;
                        layoutBottomRightLyricInvite.setLayoutParams(layoutParams);
                    }
                }
                if (llAudioRecordLyricLayout != null) {
                    ViewGroup.LayoutParams layoutParams = llAudioRecordLyricLayout.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = videoTopMargin;
                        llAudioRecordLyricLayout.setLayoutParams(layoutParams);
                    }
                }
                if (appLyricRoomPartHintTv != null) {
                    ViewGroup.LayoutParams layoutParams = appLyricRoomPartHintTv.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        // Places the part hint 8% of the video height below the box top. Example
                        // with a box of 1920 and a top offset of 132: 132 + 153.6 + 0.5 truncated
                        // to 286.
                        marginLayoutParams.topMargin = (int) (videoTopMargin + videoHeight * 0.08f + .5f);
                        appLyricRoomPartHintTv.setLayoutParams(layoutParams);
                    }
                }
                if (llTalkCreateHint != null) {
                    ViewGroup.LayoutParams layoutParams = llTalkCreateHint.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        // Same pattern with a larger fraction. Example: 1920 * 0.18666667 = 358.4,
                        // plus 132 plus 0.5 truncated to 490, so this hint sits below the part
                        // hint.
                        marginLayoutParams.topMargin = (int) (videoTopMargin + videoHeight * 0.18666667f + .5f);
                        llTalkCreateHint.setLayoutParams(layoutParams);
                    }
                }

                if (lyric != null) {
                    int gradualLyricHeight = mDipPxConversionCache.dip2Px(10);
                    // The lyric band is 195/375 of the video height and is centered vertically in
                    // the box. Example for a 1920 box with a top offset of 132: height 998.4 + 0.5
                    // truncated to 998, and top (1920 - 998) / 2 = 461 plus 132 = 593. Odd
                    // differences lose half a pixel to integer division.
                    int layoutHeight = (int) (videoHeight * 195f / 375f + .5f);
                    int layoutTopPc = ((videoHeight - layoutHeight) / 2) + videoTopMargin;
                    if (lyric instanceof LyricView3) {
                        final LyricView3 lyricView3 = (LyricView3) lyric;
                        int paddingLeft = lyricView3.getPaddingLeft();
                        int paddingRight = lyricView3.getPaddingRight();
                        // Both paddings equal the gradient height, and unlike the audio modes the
                        // top margin is not reduced to compensate. The content therefore begins
                        // one gradient height below layoutTopPc.
                        lyricView3.setPadding(paddingLeft, gradualLyricHeight, paddingRight, gradualLyricHeight);

                        ItemDecoration itemDecoration = lyricView3.getItemDecoration();
                        if (itemDecoration instanceof MoodRecordLyricViewDecoration) {
                            MoodRecordLyricViewDecoration gradualDecoration = (MoodRecordLyricViewDecoration) itemDecoration;
                            gradualDecoration.changeGradualHeight(0, 0, gradualLyricHeight);
                        } else {
                            MoodRecordLyricViewDecoration gradualDecoration = new MoodRecordLyricViewDecoration();
                            gradualDecoration.changeGradualHeight(0, 0, gradualLyricHeight);
                            lyricView3.setItemDecoration(gradualDecoration);
                        }

                        // Lyrics over video get a shadow with radius 10, offset dip2Px(2) on both
                        // axes, in the cached 60% black color. The audio modes clear this shadow.
                        float shadowCount = mDipPxConversionCache.dip2Px(2);
                        lyricView3.setTextShadow(10f, shadowCount, shadowCount, color_yc_black_60);
                        lyricView3.updateMoodRecord(-1, padding_large);
                    }

                    ViewGroup.LayoutParams layoutParams = lyric.getLayoutParams();
                    layoutParams.height = layoutHeight;
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = layoutTopPc;
                    }
                    lyric.setLayoutParams(layoutParams);

                }

                // Places the bottom layout 5 units below the video box's bottom edge. In the
                // example this is 132 + 1920 + dip2Px(5).
                if (bottomLayout != null) {
                    ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = videoTopMargin + videoHeight + mDipPxConversionCache.dip2Px(5);
                    }
                }

                break;
            }
            // Both record modes share one layout. The top offset prefers 129 units but moves up
            // when the video box would otherwise run into the bottom bar.
            case LYRIC_LAYOUT_MODE_VIDEO_RECORD_WITH_MIDI:
            case LYRIC_LAYOUT_MODE_VIDEO_RECORD_WITHOUT_MIDI:
            {

                float videoRatio = getVideoRatio(width, height);

                int videoWidth = screenWidth();
                int videoHeight = (int) (videoWidth * videoRatio + .5f);

                int videoTopMargin;
                int tmpVideoTopMargin = mDipPxConversionCache.dip2Px(129);
                // Keeps 129 units when the space left below it, excluding the bottom bar and
                // status bar, is greater than the video height. Otherwise it pins the box's bottom
                // to the bar's top. Example: screen 2340, dip2Px(129) = 387, bar 281, status bar
                // 90, box 1920. Then 2340 - 387 - 281 - 90 = 1582 is not greater than 1920, so the
                // offset becomes 2340 - 281 - 1920 - 90 = 49. A box taller than the free space
                // makes it negative.
                if ((screenHeight() - tmpVideoTopMargin) - bottomBarHeight() - statusBarHeight > videoHeight) {
                    videoTopMargin = tmpVideoTopMargin;
                } else {
                    videoTopMargin = screenHeight() - bottomBarHeight() - videoHeight - statusBarHeight;
                }

                if (layoutBottomRightLyricInvite != null) {
                    ViewGroup.LayoutParams layoutParams = layoutBottomRightLyricInvite.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = videoTopMargin;
                        layoutBottomRightLyricInvite.setLayoutParams(layoutParams);
                    }
                }
                if (llAudioRecordLyricLayout != null) {
                    ViewGroup.LayoutParams layoutParams = llAudioRecordLyricLayout.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = videoTopMargin;
                        llAudioRecordLyricLayout.setLayoutParams(layoutParams);
                    }
                }

                // The lyric's top lies 0.093333334 of the video height below the box top. Example
                // with a box of 1920 and an offset of 49: 179.2 + 49 + 0.5 truncated to 228. The
                // chorus wait and tuning tool below are placed from this value.
                int layoutTopPc = (int) (videoTopMargin + videoHeight * 0.093333334f + .5f);

                if (lyric != null) {
                    int gradualLyricHeight = mDipPxConversionCache.dip2Px(10);
                    if (lyric instanceof LyricView3) {
                        final LyricView3 lyricView3 = (LyricView3) lyric;
                        int paddingLeft = lyricView3.getPaddingLeft();
                        int paddingRight = lyricView3.getPaddingRight();
                        lyricView3.setPadding(paddingLeft, gradualLyricHeight, paddingRight, gradualLyricHeight);

                        ItemDecoration itemDecoration = lyricView3.getItemDecoration();
                        if (itemDecoration instanceof MoodRecordLyricViewDecoration) {
                            MoodRecordLyricViewDecoration gradualDecoration = (MoodRecordLyricViewDecoration) itemDecoration;
                            gradualDecoration.changeGradualHeight(0, 0, gradualLyricHeight);
                        } else {
                            MoodRecordLyricViewDecoration gradualDecoration = new MoodRecordLyricViewDecoration();
                            gradualDecoration.changeGradualHeight(0, 0, gradualLyricHeight);
                            lyricView3.setItemDecoration(gradualDecoration);
                        }

                        float shadowCount = mDipPxConversionCache.dip2Px(2);
                        lyricView3.setTextShadow(10f, shadowCount, shadowCount, color_yc_black_60);
                        // Only the record modes pass 2.5f and padding_normal to updateMoodRecord.
                        // Every other LyricView3 branch passes -1 and padding_large.
                        lyricView3.updateMoodRecord(2.5f, padding_normal);
                    }

                    ViewGroup.LayoutParams layoutParams = lyric.getLayoutParams();
                    // WRAP_CONTENT lets the content decide the lyric height. Only the top edge is
                    // fixed, and the bottom margin is left as it was.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = layoutTopPc;
                    }
                    lyric.setLayoutParams(layoutParams);

                }

                // 计算试唱歌词所在view的中间位置
                int lyricViewHeight = layoutTopPc - videoTopMargin;

                // The strip between the box top and the lyric top (179 in the example) has the
                // wait layout centered in it. getMeasuredHeight is 0 before the view's first
                // measure, and then the view's top edge, not its center, lands mid-strip. Example
                // with a measured height of 60: 89.5 - 30 + 0.5 truncated to 60, plus 49 = 109.
                if (layoutBottomChorusWait != null) {
                    ViewGroup.LayoutParams layoutParams = layoutBottomChorusWait.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = (int) (lyricViewHeight / 2f - layoutBottomChorusWait.getMeasuredHeight() / 2f + .5f) + videoTopMargin;
                        layoutBottomChorusWait.setLayoutParams(layoutParams);
                    }
                }

                if (bottomLayout != null) {
                    ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = videoTopMargin + videoHeight + mDipPxConversionCache.dip2Px(5);
                    }
                }

                if (layoutBottomChorusTuningTool != null) {
                    ViewGroup.LayoutParams layoutParams = layoutBottomChorusTuningTool.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        // Anchored 98 units below the lyric top, not below the lyric's bottom. The
                        // lyric height is content-driven here and unknown at this point.
                        marginLayoutParams.topMargin = layoutTopPc + mDipPxConversionCache.dip2Px(98);
                        layoutBottomChorusTuningTool.setLayoutParams(layoutParams);
                    }
                }

                break;
            }
            // Both create modes use the fixed 44-unit top offset of the prepare mode. Only a
            // container lyric is styled, through its first TextView, with no LyricView3 handling.
            case LYRIC_LAYOUT_MODE_VIDEO_PREPARE_CREATE:
            case LYRIC_LAYOUT_MODE_VIDEO_RECORD_CREATE: {

                float videoRatio = getVideoRatio(width, height);

                int videoWidth = screenWidth();
                int videoHeight = (int) (videoWidth * videoRatio + .5f);

                int videoTopMargin = mDipPxConversionCache.dip2Px(44);

                if (layoutBottomRightLyricInvite != null) {
                    ViewGroup.LayoutParams layoutParams = layoutBottomRightLyricInvite.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = videoTopMargin;
                        layoutBottomRightLyricInvite.setLayoutParams(layoutParams);
                    }
                }
                if (llAudioRecordLyricLayout != null) {
                    ViewGroup.LayoutParams layoutParams = llAudioRecordLyricLayout.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = videoTopMargin;
                        llAudioRecordLyricLayout.setLayoutParams(layoutParams);
                    }
                }

                if (lyric != null) {
                    // A lyric that is not a ViewGroup is left entirely untouched in these modes,
                    // including its layout params.
                    if (lyric instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) lyric;
                        // A taller band than the prepare mode, 215/375 of the video height,
                        // centered in the box. Example for 1920: 1100.8 + 0.5 truncated to 1101,
                        // and top (1920 - 1101) / 2 = 409 plus the 44-unit offset.
                        int layoutHeight = (int) (videoHeight * 215f / 375f + .5f);
                        int layoutTopMargin = ((videoHeight - layoutHeight) / 2) + videoTopMargin;

                        ViewGroup.LayoutParams layoutParams = lyric.getLayoutParams();
                        layoutParams.height = layoutHeight;
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                            marginLayoutParams.topMargin = layoutTopMargin;
                        }
                        lyric.setLayoutParams(layoutParams);

                        // The shadow goes on the first child TextView through the platform
                        // setShadowLayer, with the same radius, offset and color that LyricView3
                        // gets in the other video modes.
                        TextView textView = findLyricTextViewFromNestedScrollView(viewGroup);
                        if (textView != null) {
                            float shadowCount = mDipPxConversionCache.dip2Px(2);
                            textView.setShadowLayer(10f, shadowCount, shadowCount, color_yc_black_60);
                        }
                    }
                }

                break;
            }
            // Uses the adaptive top offset of the record modes. The lyric band is the video height
            // minus equal top and bottom insets of 75/375 of that height each.
            case LYRIC_LAYOUT_MODE_VIDEO_PREPARE_CHORUS: {

                float videoRatio = getVideoRatio(width, height);

                int videoWidth = screenWidth();
                int videoHeight = (int) (videoWidth * videoRatio + .5f);

                int videoTopMargin;
                int tmpVideoTopMargin = mDipPxConversionCache.dip2Px(129);
                if ((screenHeight() - tmpVideoTopMargin) - bottomBarHeight() - statusBarHeight > videoHeight) {
                    videoTopMargin = tmpVideoTopMargin;
                } else {
                    videoTopMargin = screenHeight() - bottomBarHeight() - videoHeight - statusBarHeight;
                }

                if (layoutBottomRightLyricInvite != null) {
                    ViewGroup.LayoutParams layoutParams = layoutBottomRightLyricInvite.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = videoTopMargin;
                        layoutBottomRightLyricInvite.setLayoutParams(layoutParams);
                    }
                }
                if (llAudioRecordLyricLayout != null) {
                    ViewGroup.LayoutParams layoutParams = llAudioRecordLyricLayout.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = videoTopMargin;
                        llAudioRecordLyricLayout.setLayoutParams(layoutParams);
                    }
                }

                if (lyric != null) {
                    // 为lyric添加歌词渐变遮罩
                    int gradualLyricHeight = mDipPxConversionCache.dip2Px(10);
                    // Example for a 1920 box: the inset is 384, so the height is 1920 - 384 - 384
                    // = 1152. The top margin is 384 plus the box offset, e.g. 384 + 49 = 433.
                    // Insets larger than half the box would make the height negative, which these
                    // fixed fractions do not reach.
                    int defaultTopMargin = (int) (videoHeight * 75f / 375f + .5f);
                    int defaultBottomMargin = defaultTopMargin;
                    int defaultHeight = videoHeight - defaultTopMargin - defaultBottomMargin;

                    defaultTopMargin = defaultTopMargin + videoTopMargin;

                    if (lyric instanceof LyricView3) {
                        final LyricView3 lyricView3 = (LyricView3) lyric;
                        int paddingLeft = lyricView3.getPaddingLeft();
                        int paddingRight = lyricView3.getPaddingRight();
                        lyricView3.setPadding(paddingLeft, gradualLyricHeight, paddingRight, gradualLyricHeight);

                        ItemDecoration itemDecoration = lyricView3.getItemDecoration();
                        if (itemDecoration instanceof MoodRecordLyricViewDecoration) {
                            MoodRecordLyricViewDecoration gradualDecoration = (MoodRecordLyricViewDecoration) itemDecoration;
                            gradualDecoration.changeGradualHeight(0, 0, gradualLyricHeight);
                        } else {
                            MoodRecordLyricViewDecoration gradualDecoration = new MoodRecordLyricViewDecoration();
                            gradualDecoration.changeGradualHeight(0, 0, gradualLyricHeight);
                            lyricView3.setItemDecoration(gradualDecoration);
                        }

                        float shadowCount = mDipPxConversionCache.dip2Px(2);
                        lyricView3.setTextShadow(10f, shadowCount, shadowCount, color_yc_black_60);
                        lyricView3.updateMoodRecord(-1, padding_large);
                    }

                    ViewGroup.LayoutParams layoutParams = lyric.getLayoutParams();
                    layoutParams.height = defaultHeight;
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = defaultTopMargin;
                    }
                    lyric.setLayoutParams(layoutParams);

                }

                if (bottomLayout != null) {
                    ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.topMargin = videoTopMargin + videoHeight + mDipPxConversionCache.dip2Px(5);
                    }
                }

                break;
            }
        }
    }

    /**
     * Moves the headset hint either to the bottom-right above the stop item or to the top-right
     * 100 units down. The bottom case waits for the stop item's layout, while the top case applies
     * immediately. A null hint returns early. A null stop item in the bottom case leaves the hint
     * as it was.
     */
    public void configHeadsetHint(final LinearLayout bottomBarStopItem, final LinearLayout recordHeadsetHint, boolean isBottom, int width, int height) {

        if (recordHeadsetHint == null) {
            return;
        }

        // The bottom placement needs the stop item's laid-out height, so it runs from a one-shot
        // global layout listener like the one in configBottomBarLayout.
        if (isBottom) {
            if (bottomBarStopItem != null) {
                bottomBarStopItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (bottomBarStopItem.getHeight() > 0) {
                            bottomBarStopItem.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            // 更新耳机位置
                            ViewGroup.LayoutParams layoutParams = recordHeadsetHint.getLayoutParams();
                            if (layoutParams instanceof FrameLayout.LayoutParams) {
                                FrameLayout.LayoutParams marginLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                                // Only FrameLayout params are changed, because gravity is set
                                // here. A hint inside any other parent keeps its position, unlike
                                // configBottomBarLayout, which accepts any MarginLayoutParams.
                                marginLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                                // 底部居右
                                int bottomMargin = (int) (bottomBarHeight() - (bottomBarHeight() - bottomBarStopItem.getHeight()) / 2f + mDipPxConversionCache.dip2Px(70) + .5f);
                                // Same formula as configBottomBarLayout: the stop item's top edge
                                // within the bar, plus 70 units. Example: bar 288, item 150,
                                // dip2Px(70) = 210 gives 429.
                                marginLayoutParams.bottomMargin = bottomMargin;
                                recordHeadsetHint.setLayoutParams(layoutParams);
                            }
                        }

                    }
                });
            }
        } else {
            ViewGroup.LayoutParams layoutParams = recordHeadsetHint.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams marginLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                // Switching gravity back to the top does not reset the bottom margin a previous
                // bottom placement set. Only the top margin is assigned.
                marginLayoutParams.gravity = Gravity.TOP | Gravity.END;
                // 顶部居右
                marginLayoutParams.topMargin = mDipPxConversionCache.dip2Px(100);
                recordHeadsetHint.setLayoutParams(marginLayoutParams);
            }
        }

    }

    /**
     * Identical to configHeadsetHint except for the top-right case, which places the hint at 75
     * units instead of 100.
     */
    public void configChorusHeadsetHint(final LinearLayout bottomBarStopItem, final LinearLayout recordHeadsetHint, boolean isBottom, int width, int height) {

        if (recordHeadsetHint == null) {
            return;
        }

        // The bottom case needs a non-null stop item. Otherwise nothing is scheduled and the hint
        // keeps its current layout.
        if (isBottom) {
            if (bottomBarStopItem != null) {
                bottomBarStopItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (bottomBarStopItem.getHeight() > 0) {
                            bottomBarStopItem.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            // 更新耳机位置
                            ViewGroup.LayoutParams layoutParams = recordHeadsetHint.getLayoutParams();
                            // As in configHeadsetHint, only a hint inside a FrameLayout is
                            // repositioned.
                            if (layoutParams instanceof FrameLayout.LayoutParams) {
                                FrameLayout.LayoutParams marginLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                                marginLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                                // 底部居右
                                int bottomMargin = (int) (bottomBarHeight() - (bottomBarHeight() - bottomBarStopItem.getHeight()) / 2f + mDipPxConversionCache.dip2Px(70) + .5f);
                                marginLayoutParams.bottomMargin = bottomMargin;
                                recordHeadsetHint.setLayoutParams(layoutParams);
                            }
                        }

                    }
                });
            }
        } else {
            ViewGroup.LayoutParams layoutParams = recordHeadsetHint.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams marginLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                // Gravity moves to top-end, and the bottom margin from any earlier bottom
                // placement is left in place.
                marginLayoutParams.gravity = Gravity.TOP | Gravity.END;
                // 顶部居右
                marginLayoutParams.topMargin = mDipPxConversionCache.dip2Px(75);
                recordHeadsetHint.setLayoutParams(marginLayoutParams);
            }
        }

    }

    // 获取歌词显示的view
    private TextView findLyricTextViewFromNestedScrollView(ViewGroup viewGroup) {
        // Looks only at the first direct child, with no deeper search. It returns null when the
        // group is null, has no children, or its first child is not a TextView, and every caller
        // skips the shadow change on null.
        View child;
        TextView textView = null;
        if (viewGroup != null && viewGroup.getChildCount() > 0) {
            child = viewGroup.getChildAt(0);
            if (child instanceof TextView) {
                textView = (TextView) child;
            }
        }
        return textView;
    }

    // 获取视频比例
    private float getVideoRatio(int videoWidth, int videoHeight) {
        // Returns height over width as a float. Example: 720 wide and 1280 tall gives 1.7777778. A
        // width of 0 returns 1, giving a square box, so there is no division by zero. A height of
        // 0 with a non-zero width returns 0, giving a zero-height box.
        return videoWidth != 0 ? (videoHeight * 1.0f / videoWidth) : 1;
    }
}
