/*
 * Gathers the sizes, durations and flags for the chord, lyric and title views, and turns the sizes
 * into pixel values for a given scale ratio. configChordView and configLyricView fill a size
 * configuration from the constants and hand it to the view. All three config methods then write a
 * scaled margin into the view's existing MarginLayoutParams, and skip that step for any other
 * params type. The metronome helpers chain together: a tempo is chosen from fingering, notation or
 * a default of 90 and multiplied to give a BPM, which becomes a beat length in milliseconds, while
 * the meter string gives the numerator.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.lyric.accompanied.ChordView;
import com.pelnoren.chunk.app.lyric.accompanied.MusicInstrumentAccompaniedLyricView;

public interface MusicInstrumentAccompaniedConfig {
    /**
     * 音频播放速度（快鱼慢鱼）
     */
    float DEFAULT_SPEED = 1f;
    float LOW_VOLUME_PERCENT = 0.2f;
    long LOW_VOLUME_HINT_DURING_TIME = 3 * 1000;
    /**
     * 针对和弦播放的点击操作间隔
     */
    long HIT_BUTTON_CLICK_INTERVAL = 200;
    /**
     * 和弦展示
     */
    long CHORD_VIEW_TOUCH_ANIMATION_DURATION_NANOSECONDS = 500 * 1000000;
    int MAX_CHORDS_COUNT = 10;
    int MIN_CHORDS_COUNT = 1;
    /**
     * 歌词里面的最小和弦数量
     */
    int MIN_CHORDS_COUNT_IN_LYRIC = 2;
    /**
     * Sizes that configChordView multiplies by the ratio; the suffixed groups (_X_5, _6_7, _8_X)
     * give three tiers of width, padding, animation extra and hint size.
     */
    int CHORDS_HEIGHT = 160;
    int CHORDS_RADIUS = 12;
    int CHORDS_WIDTH_X_5 = 64;
    int CHORDS_WIDTH_6_7 = 56;
    int CHORDS_WIDTH_8_X = 48;
    int CHORDS_PADDING_X_5 = 24;
    int CHORDS_PADDING_6_7 = 24;
    int CHORDS_PADDING_8_X = 5;
    int CHORDS_MARGIN_BOTTOM = 60;
    int CHORDS_MARGIN_START_END = 108;
    int CHORD_FRAME_ANIMATION_PIC_WIDTH = 131;
    int CHORD_FRAME_ANIMATION_PIC_HEIGHT = 234;
    /**
     * 和弦展示控件-尺寸
     */
    int CHORD_TOUCH_INDICATOR_HEIGHT = 44;
    int CHORD_TOUCH_INDICATOR_WIDTH = 44;
    /**
     * 和弦展示控件-尺寸
     */
    int CHORD_ANIM_EXTRA_WIDTH_X_5 = 43;
    int CHORD_ANIM_EXTRA_HEIGHT_X_5 = 37;
    int CHORD_ANIM_EXTRA_WIDTH_6_7 = 37;
    int CHORD_ANIM_EXTRA_HEIGHT_6_7 = 37;
    int CHORD_ANIM_EXTRA_WIDTH_8_X = 32;
    int CHORD_ANIM_EXTRA_HEIGHT_8_X = 37;
    /**
     * 和弦展示-具名
     */
    int CHORD_HINT_WIDTH_X_5 = 32;
    int CHORD_HINT_HEIGHT_X_5 = 12;
    int CHORD_HINT_WIDTH_6_7 = 32;
    int CHORD_HINT_HEIGHT_6_7 = 12;
    int CHORD_HINT_WIDTH_8_X = 24;
    int CHORD_HINT_HEIGHT_8_X = 10;
    int CHORD_HINT_MARGIN_TOP = 8;
    /**
     * 和弦展示-蒙语-显示从标题的CHORD某个上面一点
     */
    int CHORD_TEXT_MONGOLIA_MARGIN_TOP = 112;
    int CHORD_TEXT_SIZE_LARGE = 18;
    int CHORD_TEXT_SIZE_SMALL = 14;
    int CHORD_TEXT_PADDING_START_AND_END = 2;
    /**
     * 占位和弦对应视频详情上有个透明度属性
     */
    int VIDEO_CHORD_VIEW_ALPHA = 179;
    int LYRIC_TEXT_SIZE = 30;
    int LYRIC_MARGIN_TOP = 246;
    int LYRIC_CHORD_WIDTH = 22;
    int LYRIC_CHORD_HEIGHT = 8;
    int LYRIC_CHORD_MARGIN = 3;
    int LYRIC_LINE_PADDING = LYRIC_TEXT_SIZE;
    int TITLE_MARGIN_TOP = 134;
    int TITLE_TEXT_SIZE = 32;
    int DEFAULT_PITCH_WITH_OFFSET = 0;
    int PITCH_COUNT = 13;
    int PITCH_MIN = 0;
    /**
     * With integer division 13 / 2 = 6, so pitch indices 0 to 12 plus this offset span -6 to 6,
     * and DEFAULT_PITCH_WITH_OFFSET 0 lies in the middle of that range.
     */
    int PITCH_OFFSET = PITCH_MIN - PITCH_COUNT / 2; //-6
    /**
     * The same 500 as the nanosecond constant above, in another unit: 500 * 1000000 = 500,000,000
     * is computed in int arithmetic, which stays below Integer.MAX_VALUE before widening to long.
     */
    int CHORD_VIEW_TOUCH_ANIMATION_DURATION = 500;
    int NONE_SPEED = -1;
    long SHOW_PLAYBACK_GUIDE_DURATION = 3000;
    boolean STRONGER_HINT_DEFAULT_VALUE = true;
    int CONTENT_TYPE_INVALID = -1;
    int CONTENT_TYPE_TEXT = 1;
    int CONTENT_TYPE_JSON = 2;

    /**
     * Scales every chord size by ratio, rounding half up through + 0.5f and truncation: at ratio
     * 1.5, width 64 becomes 96 and padding 5 becomes (int) 8.0 = 8, while at 0.75 padding 5 gives
     * 3.75 + 0.5, which truncates to 4. The view padding and the bottom margin are truncated
     * without rounding (108 * 0.75 = 81), and the corner radius stays a float.
     */
    static void configChordView(float ratio, final ChordView view) {
        int padding = (int) (CHORDS_MARGIN_START_END * ratio);
        view.setPadding(padding, 0, padding, 0);

        ChordView.SizeConfiguration configuration = new ChordView.SizeConfiguration();
        configuration.mChordsWidth_x_5 = (int) (ratio * CHORDS_WIDTH_X_5 + 0.5f);
        configuration.mChordsWidth_6_7 = (int) (ratio * CHORDS_WIDTH_6_7 + 0.5f);
        configuration.mChordsWidth_8_x = (int) (ratio * CHORDS_WIDTH_8_X + 0.5f);

        configuration.mChordsHeight = (int) (ratio * CHORDS_HEIGHT + 0.5f);

        configuration.mChordsPadding_x_5 = (int) (ratio * CHORDS_PADDING_X_5 + 0.5f);
        configuration.mChordsPadding_6_7 = (int) (ratio * CHORDS_PADDING_6_7 + 0.5f);
        configuration.mChordsPadding_8_x = (int) (ratio * CHORDS_PADDING_8_X + 0.5f);

        configuration.mChordsCornerRadius = ratio * CHORDS_RADIUS;
        configuration.mTouchIndicatorHeight = configuration.mTouchIndicatorWidth = (int) (ratio * CHORD_TOUCH_INDICATOR_HEIGHT + 0.5f);

        configuration.mChordHintWidth_x_5 = (int) (ratio * CHORD_HINT_WIDTH_X_5 + 0.5f);
        configuration.mChordHintWidth_6_7 = (int) (ratio * CHORD_HINT_WIDTH_6_7 + 0.5f);
        configuration.mChordHintWidth_8_x = (int) (ratio * CHORD_HINT_WIDTH_8_X + 0.5f);

        configuration.mChordHintHeight_x_5 = (int) (ratio * CHORD_HINT_HEIGHT_X_5 + 0.5f);
        configuration.mChordHintHeight_6_7 = (int) (ratio * CHORD_HINT_HEIGHT_6_7 + 0.5f);
        configuration.mChordHintHeight_8_x = (int) (ratio * CHORD_HINT_HEIGHT_8_X + 0.5f);

        configuration.mChordHintMarginTop = (int) (ratio * CHORD_HINT_MARGIN_TOP + 0.5f);

        configuration.mLargeTextSize = (int) (ratio * CHORD_TEXT_SIZE_LARGE + 0.5f);
        configuration.mSmallTextSize = (int) (ratio * CHORD_TEXT_SIZE_SMALL + 0.5f);
        configuration.mTextMongoliaMarginTop = (int) (ratio * CHORD_TEXT_MONGOLIA_MARGIN_TOP + 0.5f);
        configuration.mTextPaddingStartAndEnd = (int) (ratio * CHORD_TEXT_PADDING_START_AND_END + 0.5f);

        configuration.mTouchAnimationExtraWidth_x_5 = (int) (ratio * CHORD_ANIM_EXTRA_WIDTH_X_5 + 0.5f);
        configuration.mTouchAnimationExtraHeight_x_5 = (int) (ratio * CHORD_ANIM_EXTRA_HEIGHT_X_5 + 0.5f);
        configuration.mTouchAnimationExtraWidth_6_7 = (int) (ratio * CHORD_ANIM_EXTRA_WIDTH_6_7 + 0.5f);
        configuration.mTouchAnimationExtraHeight_6_7 = (int) (ratio * CHORD_ANIM_EXTRA_HEIGHT_6_7 + 0.5f);
        configuration.mTouchAnimationExtraWidth_8_x = (int) (ratio * CHORD_ANIM_EXTRA_WIDTH_8_X + 0.5f);
        configuration.mTouchAnimationExtraHeight_8_x = (int) (ratio * CHORD_ANIM_EXTRA_HEIGHT_8_X + 0.5f);

        view.updateSizeConfiguration(configuration);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only MarginLayoutParams carry a bottom margin; with any other params type this step is
        // skipped and the view keeps its layout margin.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) (ratio * CHORDS_MARGIN_BOTTOM);
        }
    }

    /**
     * Scales text and chord-mark sizes with the same rounding as configChordView and reuses the
     * scaled text size as line padding. The top padding reserves two chord paddings plus one chord
     * height: at ratio 1 that is 3 * 2 + 8 = 14 px.
     */
    static void configLyricView(float ratio, final MusicInstrumentAccompaniedLyricView view) {
        MusicInstrumentAccompaniedLyricView.SizeConfiguration configuration = new MusicInstrumentAccompaniedLyricView.SizeConfiguration();
        configuration.mTextSize = (int) (ratio * LYRIC_TEXT_SIZE + 0.5f);
        configuration.mChordPadding = (int) (ratio * LYRIC_CHORD_MARGIN + 0.5f);
        configuration.mChordWidth = (int) (ratio * LYRIC_CHORD_WIDTH + 0.5f);
        configuration.mChordHeight = (int) (ratio * LYRIC_CHORD_HEIGHT + 0.5f);
        configuration.mLinePadding = configuration.mTextSize;
        view.updateSizeConfiguration(configuration);
        view.setPadding(0, configuration.mChordPadding * 2 + configuration.mChordHeight, 0, 0);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) (ratio * LYRIC_MARGIN_TOP);
        }
    }

    /**
     * Text size is set in raw pixels and truncated: ratio 1.5 gives 48 px, and ratio 0.7 gives
     * (int) 22.4 = 22 px.
     */
    static void configTitleView(float ratio, final TextView view) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ratio * TITLE_TEXT_SIZE));
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) (ratio * TITLE_MARGIN_TOP);
        }
    }

    /**
     * Accepts only CONTENT_TYPE_TEXT (1) and CONTENT_TYPE_JSON (2); CONTENT_TYPE_INVALID and any
     * other value return false.
     */
    static boolean isValidContentType(int contentType) {
        return contentType == CONTENT_TYPE_TEXT || contentType == CONTENT_TYPE_JSON;
    }

    /**
     * metronomeBPM acts as a multiplier on the chosen tempo. A nonzero fingering BPM wins, then a
     * nonzero notation BPM, then 90. For example, a fingering BPM of 0 and a notation BPM of 120
     * with multiplier 0.5 give 60.
     */
    static float calculateMetronomeBPM(float metronomeBPM, MusicFingeringEntity fingeringEntity, NotationEntity notationEntity) {
        if (fingeringEntity != null && fingeringEntity.getBpm() != 0) {
            return fingeringEntity.getBpm() * metronomeBPM;
        }
        if (notationEntity != null && notationEntity.getBpm() != 0) {
            return notationEntity.getBpm() * metronomeBPM;
        }
        return 90f * metronomeBPM;
    }

    /**
     * Returns the integer before the slash of the meter, such as 3 for "3/4" or 12 for "12/8". It
     * falls back to 4 for a null notation or meter, a meter under three characters, a split that
     * is not exactly two parts (as in "3/4/4"), or a numerator that does not parse, such as " 3".
     */
    static int calculateMetronomeNumerator(NotationEntity notationEntity) {
        String meter = notationEntity != null ? notationEntity.getMeter() : null;
        if (meter == null || meter.length() < 3) {
            return 4;
        }
        String[] items = meter.split("/");
        if (items != null && items.length == 2) {
            try {
                return Integer.parseInt(items[0]);
            } catch (NumberFormatException exception) {
                return 4;
            }
        }
        return 4;
    }

    /**
     * Milliseconds per beat from a BPM: 120 gives 500, and 90 gives 60 / 90 * 1000 = 666.67,
     * truncated to 666; a zero or negative BPM gives 1000.
     */
    static long calculateMetronomeDuration(float BPM) {
        return BPM > 0 ? (long) (60 / BPM * 1000) : 1000;
    }

    @interface MusicInstrumentsAccompaniedLyricContentType {
    }
}
