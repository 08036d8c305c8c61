/*
 * Builds and drives the live scoring panel shown during a recording. It inflates the panel, feeds
 * pitch samples to a MIDI view and spawns particle animations from that view's current point.
 * Running totals appear in a score bar, or, for non-chorus recordings without a bar, as a number
 * with a level icon. Per-line results pop up with a streak counter, and skill counts slide in;
 * each is run by its own AnimatorSet, which replaces any unfinished one. The panel expands and
 * shrinks by animating the top margins of two anchor views, whose ranges are measured once on the
 * first layout; until then expand and shrink do nothing.
 */
package com.pelnoren.chunk.controller.activity.mood.record.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.MoodRecordScoreAnimationView;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.chunk.app.widget.intonation.v2.MidiTextureView;
import com.pelnoren.chunk.app.widget.mood.record.MoodRecordScoreBar;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordProportion;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Random;

/**
 * Not a View itself: it owns the inflated root and the views found in it. Every method touches
 * views, so calls belong on the Android UI thread.
 */
public final class MoodRecordScoreHolder {

    private View root;
    private MoodRecordScoreBar moodRecordScoreHolder_mrspb_scoreProgress;
    private LinearLayout moodRecordScoreHolder_ll_videoScoreArea;
    private ImageView moodRecordScoreHolder_iv_videoScoreLevel;
    private TextView moodRecordScoreHolder_tv_videoScore;
    private MidiTextureView moodRecordScoreHolder_mv_midi;
    private MoodRecordScoreAnimationView moodRecordScoreHolder_mrsav_animation;
    private ImageView moodRecordScoreHolder_iv_toggle;
    private View moodRecordScoreHolder_v_scoreAreaAnchor;
    private View moodRecordScoreHolder_v_miniViewBottomAnchor;
    private View moodRecordScoreHolder_v_miniContentBottomAnchor;
    private LinearLayout moodRecordScoreHolder_ll_miniAndScoreArea;
    private LinearLayout moodRecordScoreHolder_ll_lineScoreArea;
    private LinearLayout moodRecordScoreHolder_ll_lineScoreLevelArea;
    private ImageView moodRecordScoreHolder_iv_lineScoreLevel;
    private StrokeTextView moodRecordScoreHolder_stv_lineScoreLevelCount;
    private TextView moodRecordScoreHolder_tv_lineScore;
    private FrameLayout moodRecordScoreHolder_fl_skill;
    private ImageView moodRecordScoreHolder_iv_skill;
    private StrokeTextView moodRecordScoreHolder_stv_skillCount;

    /**
     * Weak, so the holder does not keep the container alive; add silently does nothing once the
     * container has been collected.
     */
    private WeakReference<ViewGroup> mContainerReference;
    /**
     * Set by pause and cleared by resume; while true, showPointScore tells the MIDI view not to
     * draw its current point.
     */
    private boolean isPaused;
    private MoodRecordScoreHolderListener mListener;

    /**
     * isChorus and hasScoreBar are fixed at construction and pick the score display: the bar when
     * hasScoreBar, text plus icon when neither, and nothing for a chorus without a bar.
     */
    private final boolean isChorus;
    private final boolean hasScoreBar;
    private boolean isExpanded;

    /**
     * appendScore and refreshScroll scan this table from the end and take the first entry whose
     * percent is reached, so entries are expected in ascending percent order; null entries are
     * skipped.
     */
    private MoodRecordProportion[] proportions;
    /**
     * Divisor for the level percentage; when zero or less, the level icon is left unchanged.
     */
    private int notChorusSongMaxScore;

    /**
     * With preScoreLevel this forms the line-level streak: a repeated level increments it, a
     * different level restarts it at 1 and a null level resets it to 0.
     */
    private int sameScoreLevelCount;
    private MoodConfig.RecordLineScore preScoreLevel;

    /**
     * Created in the first global layout pass and null before it, which makes expand and shrink
     * no-ops until the panel has been laid out.
     */
    private ValueAnimator mExpandAnimator;
    private Animator mLineScoreAnimator;
    private Animator mSkillAnimator;

    /**
     * Shrink values come from the score area's top margin. Expand values come from its laid-out
     * bottom, and the content anchor's expand value sits one mini-view anchor height higher.
     */
    private int mMidiContentBottomShrinkMarginTop;
    private int mMidiContentBottomExpandMarginTop;
    private int mMidiViewBottomShrinkMarginTop;
    private int mMidiViewBottomExpandMarginTop;

    /**
     * Counts showPointScore calls made while expanded; particles are considered only on every
     * third call.
     */
    private int midiScoreCount;

    private final int dp15PxValue;
    private final int dp27PxValue;
    private final int dp27_5PxValue;
    private final int dp30PxValue;
    private final String xFormat;
    private final String plusFormat;

    private final Random mRandom;
    /**
     * Six particle presets filled by generateScoreAnimationConfigs; getScoreAnimationLevel picks
     * one of them by pitch.
     */
    private final AnimationConfig[] animationConfigs;

    public MoodRecordScoreHolder(LayoutInflater layoutInflater, final ViewGroup container, boolean hasScoreBar, boolean isChorus, MoodRecordScoreHolderListener listener) {
        mContainerReference = new WeakReference<>(container);
        Context context = layoutInflater.getContext();
        AssetManager assetManager = context.getAssets();
        Resources res = context.getResources();

        // Each format takes one integer: xFormat for streak and skill counts, plusFormat for the
        // line score.
        xFormat = res.getString(R.string.room_treasure_box_count);
        plusFormat = res.getString(R.string.user_other_photo_count);

        mListener = listener;
        this.hasScoreBar = hasScoreBar;
        this.isChorus = isChorus;
        isExpanded = true;

        // Inflated with attachToRoot false, so nothing is visible until add is called.
        root = layoutInflater.inflate(R.layout.part_mood_record_score, container, false);
        moodRecordScoreHolder_v_miniViewBottomAnchor = root.findViewById(R.id.moodRecordScoreHolder_v_miniViewBottomAnchor);
        moodRecordScoreHolder_v_miniContentBottomAnchor = root.findViewById(R.id.moodRecordScoreHolder_v_miniAndScoreAreaContentBottomAnchor);
        moodRecordScoreHolder_ll_miniAndScoreArea = root.findViewById(R.id.moodRecordScoreHolder_ll_miniAndScoreArea);
        // Margins can be read only after the area has been laid out. This listener waits for the
        // first pass with a non-zero height, then removes itself so the capture happens once.
        moodRecordScoreHolder_ll_miniAndScoreArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (moodRecordScoreHolder_ll_miniAndScoreArea.getHeight() > 0) {
                    moodRecordScoreHolder_ll_miniAndScoreArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Example: if the area's bottom is 300 px and the mini-view anchor is 40 px
                    // tall, the view anchor expands to 300 and the content anchor to 260.
                    mMidiViewBottomExpandMarginTop = moodRecordScoreHolder_ll_miniAndScoreArea.getBottom();
                    mMidiContentBottomExpandMarginTop = mMidiViewBottomExpandMarginTop - moodRecordScoreHolder_v_miniViewBottomAnchor.getHeight();

                    ViewGroup.LayoutParams layoutParams = moodRecordScoreHolder_ll_miniAndScoreArea.getLayoutParams();
                    if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) layoutParams;
                        // Both shrink values equal the area's top margin, and stay 0 when the
                        // params are not ConstraintLayout params. The area is then constrained to
                        // end at the mini-view anchor, so it follows that anchor as its margin
                        // animates.
                        mMidiContentBottomShrinkMarginTop = mMidiViewBottomShrinkMarginTop = lp.topMargin;
                        lp.bottomToTop = R.id.moodRecordScoreHolder_v_miniViewBottomAnchor;
                    }

                    // Both anchors start at their expanded margins, matching isExpanded being
                    // true.
                    layoutParams = moodRecordScoreHolder_v_miniContentBottomAnchor.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = mMidiContentBottomExpandMarginTop;
                        moodRecordScoreHolder_v_miniContentBottomAnchor.setLayoutParams(layoutParams);
                    }

                    layoutParams = moodRecordScoreHolder_v_miniViewBottomAnchor.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = mMidiViewBottomExpandMarginTop;
                        moodRecordScoreHolder_v_miniViewBottomAnchor.setLayoutParams(layoutParams);
                    }

                    // The update listener reads only the animated fraction, so these float
                    // endpoints do not set the margins themselves; 150 ms covers one full expand
                    // or shrink.
                    mExpandAnimator = ValueAnimator.ofFloat(mMidiViewBottomShrinkMarginTop, mMidiContentBottomExpandMarginTop);
                    mExpandAnimator.setDuration(150L);
                    mExpandAnimator.addUpdateListener(mExpandProgressListener);

                    if (mListener != null) {
                        // The initial report passes pivot 0, the full content range and the
                        // current offset. When both shrink values are equal, the last two numbers
                        // match, which means fully expanded.
                        mListener.onMidiBottomChanged(0, mMidiContentBottomExpandMarginTop - mMidiContentBottomShrinkMarginTop, mMidiContentBottomExpandMarginTop - mMidiViewBottomShrinkMarginTop);
                    }
                }
            }
        });
        moodRecordScoreHolder_mrspb_scoreProgress = root.findViewById(R.id.moodRecordScoreHolder_mrspb_scoreProgress);
        moodRecordScoreHolder_ll_videoScoreArea = root.findViewById(R.id.moodRecordScoreHolder_ll_videoScoreArea);
        moodRecordScoreHolder_iv_videoScoreLevel = root.findViewById(R.id.moodRecordScoreHolder_iv_videoScoreLevel);
        moodRecordScoreHolder_tv_videoScore = root.findViewById(R.id.moodRecordScoreHolder_tv_videoScore);
        moodRecordScoreHolder_iv_toggle = root.findViewById(R.id.moodRecordScoreHolder_iv_toggle);
        moodRecordScoreHolder_mv_midi = root.findViewById(R.id.moodRecordScoreHolder_mv_midi);
        moodRecordScoreHolder_mrsav_animation = root.findViewById(R.id.moodRecordScoreHolder_mrsav_animation);

        moodRecordScoreHolder_v_scoreAreaAnchor = root.findViewById(R.id.moodRecordScoreHolder_v_scoreAreaAnchor);
        moodRecordScoreHolder_ll_lineScoreArea = root.findViewById(R.id.moodRecordScoreHolder_ll_lineScoreArea);
        moodRecordScoreHolder_ll_lineScoreLevelArea = root.findViewById(R.id.moodRecordScoreHolder_ll_lineScoreLevelArea);
        moodRecordScoreHolder_iv_lineScoreLevel = root.findViewById(R.id.moodRecordScoreHolder_iv_lineScoreLevel);
        moodRecordScoreHolder_stv_lineScoreLevelCount = root.findViewById(R.id.moodRecordScoreHolder_stv_lineScoreLevelCount);
        // A failed font load is swallowed, and the count keeps its default typeface.
        try {
            moodRecordScoreHolder_stv_lineScoreLevelCount.setTypeface(Typeface.createFromAsset(assetManager, "fonts/Kelson Sans Bold.ttf"));
        } catch (Exception e) {
        }
        moodRecordScoreHolder_tv_lineScore = root.findViewById(R.id.moodRecordScoreHolder_tv_lineScore);
        moodRecordScoreHolder_fl_skill = root.findViewById(R.id.moodRecordScoreHolder_fl_skill);
        moodRecordScoreHolder_iv_skill = root.findViewById(R.id.moodRecordScoreHolder_iv_skill);
        moodRecordScoreHolder_stv_skillCount = root.findViewById(R.id.moodRecordScoreHolder_stv_skillCount);

        // Without a bar, the numeric area is shown only for non-chorus recordings; a chorus
        // without a bar shows neither.
        if (hasScoreBar) {
            moodRecordScoreHolder_mrspb_scoreProgress.setVisibility(View.VISIBLE);
        } else {
            moodRecordScoreHolder_mrspb_scoreProgress.setVisibility(View.GONE);
            if (!isChorus) {
                moodRecordScoreHolder_ll_videoScoreArea.setVisibility(View.VISIBLE);
            }
        }

        // The toggle goes through the private overloads with fromUser true, the only path that
        // reports a user interaction.
        moodRecordScoreHolder_iv_toggle.setOnClickListener(new OnBaseClickListener() {

            @Override
            public void onBaseClick(View v) {
                if (isExpanded) {
                    shrink(true, true);
                } else {
                    expand(true, true);
                }
            }
        });

        dp15PxValue = DipPxConversion.dip2px(15f);
        dp27PxValue = DipPxConversion.dip2px(27f);
        dp27_5PxValue = DipPxConversion.dip2px(27.5f);
        dp30PxValue = DipPxConversion.dip2px(30f);
        mRandom = new Random();
        // Size 6 matches indices 0 to 5 filled by generateScoreAnimationConfigs.
        animationConfigs = new AnimationConfig[6];
        generateScoreAnimationConfigs();
    }

    /**
     * Moves both anchors between their own shrink and expand margins by the animated fraction;
     * reverse runs that fraction back toward 0.
     */
    private ValueAnimator.AnimatorUpdateListener mExpandProgressListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final float progress = animation.getAnimatedFraction();

            // The added 0.5 rounds to nearest before truncation. Example: shrink 20, expand 120,
            // fraction 0.255 gives 25.5 + 20 + 0.5 = 46.
            int finalValue = (int) ((mMidiContentBottomExpandMarginTop - mMidiContentBottomShrinkMarginTop) * progress + mMidiContentBottomShrinkMarginTop + .5f);
            ViewGroup.LayoutParams layoutParams = moodRecordScoreHolder_v_miniContentBottomAnchor.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = finalValue;
                moodRecordScoreHolder_v_miniContentBottomAnchor.setLayoutParams(layoutParams);

                if (mListener != null) {
                    // Passes pivot 0, the full content range and the current offset from the
                    // shrunk position, so offset divided by range is the expansion progress.
                    mListener.onMidiBottomChanged(0, mMidiContentBottomExpandMarginTop - mMidiContentBottomShrinkMarginTop, finalValue - mMidiContentBottomShrinkMarginTop);
                }
            }

            // The mini-view anchor uses its own range; because the area's bottom is tied to this
            // anchor, this step is what moves the area.
            finalValue = (int) ((mMidiViewBottomExpandMarginTop - mMidiViewBottomShrinkMarginTop) * progress + mMidiViewBottomShrinkMarginTop + .5f);
            layoutParams = moodRecordScoreHolder_v_miniViewBottomAnchor.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = finalValue;
                moodRecordScoreHolder_v_miniViewBottomAnchor.setLayoutParams(layoutParams);
            }
        }
    };

    /**
     * Per-song setup. It loads the notes into the MIDI view and stores the level table and maximum
     * used by later scoring calls. It also resets the line-level streak and reports the expand
     * state.
     */
    public void init(MidiNote[] midiNotes, MoodRecordProportion[] proportions, int maxScore, String noteScores, boolean keepShrunk) {
        moodRecordScoreHolder_mv_midi.initView(midiNotes);
        this.proportions = proportions;
        notChorusSongMaxScore = maxScore;

        if (hasScoreBar) {
            MoodRecordScoreBar.Level[] levels;
            // Percents become bar positions, for example 60 becomes 0.6. A null or empty table
            // gives the bar null levels.
            if (proportions != null && proportions.length > 0) {
                levels = new MoodRecordScoreBar.Level[proportions.length];
                for (int i = 0; i < proportions.length; i++) {
                    levels[i] = new MoodRecordScoreBar.Level(proportions[i].percent / 100f, proportions[i].text);
                }
            } else {
                levels = null;
            }
            moodRecordScoreHolder_mrspb_scoreProgress.init(notChorusSongMaxScore, noteScores, levels);
        } else if (!isChorus) {
            // For non-chorus recordings without a bar, the previous song's number and icon are
            // cleared.
            moodRecordScoreHolder_tv_videoScore.setText("");
            moodRecordScoreHolder_iv_videoScoreLevel.setImageDrawable(null);
        }

        sameScoreLevelCount = 0;
        preScoreLevel = null;

        // keepShrunk leaves the current state as it is; otherwise a shrunk panel is re-expanded
        // without animation.
        if (keepShrunk) {
            ; // do nothing
        } else if (!isExpanded) {
            expand(false);
        }

        // Reported with fromUser false; this call, like those in expand and shrink, needs a
        // non-null listener.
        mListener.onExpandStatusChanged(isExpanded, false);
    }

    /**
     * The public wrappers report fromUser false.
     */
    public void expand(boolean animation) {
        expand(animation, false);
    }

    public void shrink(boolean animation) {
        shrink(animation, false);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Visibility and the toggle icon change first, so the particle, line-score and skill views
     * appear at once while the margins grow. start runs the animator from fraction 0, and end
     * jumps to the last frame so the listener applies the full expand margins at once.
     */
    private void expand(boolean animation, boolean fromUser) {
        if (mExpandAnimator != null) {
            isExpanded = true;
            moodRecordScoreHolder_mrsav_animation.setVisibility(View.VISIBLE);
            moodRecordScoreHolder_iv_toggle.setImageResource(R.drawable.scoring_test_start_hide);
            moodRecordScoreHolder_ll_lineScoreArea.setVisibility(View.VISIBLE);
            moodRecordScoreHolder_fl_skill.setVisibility(View.VISIBLE);
            if (mExpandAnimator.isRunning()) {
                mExpandAnimator.pause();
            }
            if (animation) {
                mExpandAnimator.start();
            } else {
                mExpandAnimator.end();
            }
            mListener.onExpandStatusChanged(isExpanded, fromUser);
        }
    }

    /**
     * The particle, line-score and skill views are hidden at once; the margins then move back
     * toward their shrink values.
     */
    private void shrink(boolean animation, boolean fromUser) {
        if (mExpandAnimator != null) {
            isExpanded = false;
            moodRecordScoreHolder_mrsav_animation.setVisibility(View.GONE);
            moodRecordScoreHolder_iv_toggle.setImageResource(R.drawable.scoring_test_start_open);
            moodRecordScoreHolder_ll_lineScoreArea.setVisibility(View.GONE);
            moodRecordScoreHolder_fl_skill.setVisibility(View.GONE);
            if (mExpandAnimator.isRunning()) {
                mExpandAnimator.pause();
            }
            if (animation) {
                mExpandAnimator.reverse();
            } else {
                // reverse() then end() jumps straight to the starting frame, so the listener
                // applies the fully shrunk margins.
                mExpandAnimator.reverse();
                mExpandAnimator.end();
            }
            // This path reports user interaction as given by fromUser.
            mListener.onExpandStatusChanged(isExpanded, fromUser);
        }
    }

    /**
     * The root must not already have a parent, because a view can be attached to only one; call
     * remove before adding again.
     */
    public void add() {
        ViewGroup container = mContainerReference.get();
        if (container != null) {
            container.addView(root);
        }
    }

    /**
     * Detaches the root from whatever parent holds it; does nothing if it is not attached.
     */
    public void remove() {
        ViewParent parent = root.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(root);
        }
    }

    public void resume() {
        isPaused = false;
        // Pausing or resuming the particle view here; isPaused itself takes effect on the next
        // showPointScore.
        moodRecordScoreHolder_mrsav_animation.resume();
    }

    public void pause() {
        isPaused = true;
        moodRecordScoreHolder_mrsav_animation.pause();
    }

    public void seekPointScore(int pointScore) {
        if (moodRecordScoreHolder_mv_midi != null) {
            moodRecordScoreHolder_mv_midi.seekPointScore(pointScore);
        }
    }

    /**
     * Always updates the MIDI view. Only while expanded does it move the particle view's extra
     * element to the current point and hide the point while that element animates or while paused.
     */
    public void showPointScore(float pitch, float scope, float lrc, int showIndex, boolean ok) {
        moodRecordScoreHolder_mv_midi.update(pitch, scope, lrc, showIndex);

        if (isExpanded) {
            float scorePointCenterX = moodRecordScoreHolder_mv_midi.getPositionCenterX();
            float scorePointCenterY = moodRecordScoreHolder_mv_midi.getPositionCenterY();

            boolean isAnimatingExtraAnimation = moodRecordScoreHolder_mrsav_animation.updateExtraElementLocation(scorePointCenterX, scorePointCenterY);
            moodRecordScoreHolder_mv_midi.setDrawPoint(!isAnimatingExtraAnimation && !isPaused);

            // On every third expanded call, pitch of at least 0.5 spawns one particle and at least
            // 0.8 spawns a second; the counter resets even when nothing spawns. Example: 0.65
            // gives one particle from preset 3, 0.85 gives two from preset 5, and 0.45 gives none.
            if (++midiScoreCount >= 3) {
                if (pitch >= 0.5f) {
                    final AnimationConfig animationConfig = getScoreAnimationLevel(pitch);
                    if (animationConfig != null) {
                        moodRecordScoreHolder_mrsav_animation.append(dp27PxValue, dp27_5PxValue, scorePointCenterX, scorePointCenterY,
                                random(animationConfig.velocityX, animationConfig.velocityXRandom, animationConfig.velocityXRandomOffset),
                                random(animationConfig.deltaVelocityX, animationConfig.deltaVelocityXRandom, 0),
                                random(animationConfig.velocityY, animationConfig.velocityYRandom, animationConfig.velocityYRandomOffset),
                                random(animationConfig.deltaVelocityY, animationConfig.deltaVelocityYRandom, 0),
                                random(animationConfig.rotateVelocity, animationConfig.rotateVelocityRandom, animationConfig.rotateVelocityRandomOffset),
                                animationConfig.duration);
                        if (pitch >= 0.8f) {
                            moodRecordScoreHolder_mrsav_animation.append(dp27PxValue, dp27_5PxValue, scorePointCenterX, scorePointCenterY,
                                    random(animationConfig.velocityX, animationConfig.velocityXRandom, animationConfig.velocityXRandomOffset),
                                    random(animationConfig.deltaVelocityX, animationConfig.deltaVelocityXRandom, 0),
                                    random(animationConfig.velocityY, animationConfig.velocityYRandom, animationConfig.velocityYRandomOffset),
                                    random(animationConfig.deltaVelocityY, animationConfig.deltaVelocityYRandom, 0),
                                    random(animationConfig.rotateVelocity, animationConfig.rotateVelocityRandom, animationConfig.rotateVelocityRandomOffset),
                                    animationConfig.duration);
                        }
                    }
                }
                midiScoreCount = 0;
            }
        }
    }

    /**
     * Sets a total rather than adding to it. Clearing preScoreLevel breaks the streak, so the next
     * non-null line level starts the count at 1.
     */
    public void refreshScroll(int noteScore) {
        preScoreLevel = null;

        if (hasScoreBar) {
            moodRecordScoreHolder_mrspb_scoreProgress.refreshScore(noteScore);
        } else if (!isChorus) {
            moodRecordScoreHolder_tv_videoScore.setText(String.valueOf(noteScore));

            if (proportions != null && notChorusSongMaxScore > 0) {
                // Example: 450 of 600 gives 75, and percents 30, 60, 90 select the 60 entry.
                // Truncation turns 59.9 into 59, and a score below every entry clears the icon.
                final int scorePercent = (int) (noteScore * 100f / notChorusSongMaxScore);
                MoodRecordProportion proportion = null;
                for (int i = proportions.length - 1; i >= 0; i--) {
                    if (proportions[i] != null && scorePercent >= proportions[i].percent) {
                        proportion = proportions[i];
                        break;
                    }
                }
                if (proportion != null) {
                    moodRecordScoreHolder_iv_videoScoreLevel.setImageResource(proportion.drawableRes);
                } else {
                    moodRecordScoreHolder_iv_videoScoreLevel.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * The bar receives noteScore as an increment, while the text shows pointScore as the running
     * total and picks its level icon by the same reverse scan.
     */
    public void appendScore(int noteScore, int pointScore) {
        if (hasScoreBar) {
            moodRecordScoreHolder_mrspb_scoreProgress.appendScore(noteScore);
        } else if (!isChorus) {
            moodRecordScoreHolder_tv_videoScore.setText(String.valueOf(pointScore));

            if (proportions != null && notChorusSongMaxScore > 0) {
                final int scorePercent = (int) (pointScore * 100f / notChorusSongMaxScore);
                MoodRecordProportion proportion = null;
                for (int i = proportions.length - 1; i >= 0; i--) {
                    if (proportions[i] != null && scorePercent >= proportions[i].percent) {
                        proportion = proportions[i];
                        break;
                    }
                }
                if (proportion != null) {
                    moodRecordScoreHolder_iv_videoScoreLevel.setImageResource(proportion.drawableRes);
                } else {
                    moodRecordScoreHolder_iv_videoScoreLevel.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Totals and the streak are updated even while shrunk; the pop-up is shown only when expanded.
     */
    public void showLineScore(MoodConfig.RecordLineScore recordLineScore, int score, int pointScore) {
        appendScore(score, pointScore);

        // Listeners are removed before end so that the old onAnimationEnd cannot hide the area or
        // null the field once the new animation is running.
        if (mLineScoreAnimator != null) {
            mLineScoreAnimator.removeAllListeners();
            mLineScoreAnimator.end();
        }

        // Example: levels A, A, A give counts 1, 2, 3; A, B gives 1, 1; A, null, A gives 1, 0, 1.
        boolean isShowScoreLevelMark;
        if (recordLineScore == null) {
            isShowScoreLevelMark = false;
            sameScoreLevelCount = 0;
        } else {
            isShowScoreLevelMark = true;
            if (preScoreLevel == recordLineScore) {
                ++sameScoreLevelCount;
            } else {
                sameScoreLevelCount = 1;
            }
        }
        preScoreLevel = recordLineScore;

        if (!isExpanded) {
            return;
        }

        if (isShowScoreLevelMark) {
            moodRecordScoreHolder_ll_lineScoreLevelArea.setVisibility(View.VISIBLE);
            moodRecordScoreHolder_iv_lineScoreLevel.setImageResource(recordLineScore.drawableRes);
            // A count appears only from the second identical level in a row.
            if (sameScoreLevelCount > 1) {
                moodRecordScoreHolder_stv_lineScoreLevelCount.setText(String.format(Locale.ENGLISH, xFormat, sameScoreLevelCount));
            } else {
                moodRecordScoreHolder_stv_lineScoreLevelCount.setText("");
            }
        } else {
            moodRecordScoreHolder_ll_lineScoreLevelArea.setVisibility(View.INVISIBLE);
        }
        moodRecordScoreHolder_tv_lineScore.setText(String.format(Locale.ENGLISH, plusFormat, score));

        // measure(0, 0) uses UNSPECIFIED specs, since 0 encodes that mode with size 0, so the area
        // is measured for the new text before it is scaled.
        moodRecordScoreHolder_ll_lineScoreArea.measure(0, 0);

        // Timeline: scale 0 to 1.2 over 0–300 ms, settle to 1 by 500 ms, then fade out and rise by
        // 30 dp over 1000–1500 ms.
        final AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(moodRecordScoreHolder_ll_lineScoreArea, PropertyValuesHolder.ofFloat("scaleX", 0f, 1.2f), PropertyValuesHolder.ofFloat("scaleY", 0f, 1.2f));
        objectAnimator1.setDuration(300L);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(moodRecordScoreHolder_ll_lineScoreArea, PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1f), PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1f));
        objectAnimator2.setDuration(200L);
        objectAnimator2.setStartDelay(300L);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(moodRecordScoreHolder_ll_lineScoreArea, "alpha", 1f, 0f);
        objectAnimator3.setDuration(500L);
        objectAnimator3.setStartDelay(1000L);
        ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(moodRecordScoreHolder_ll_lineScoreArea, "translationY", 0f, -dp30PxValue);
        objectAnimator4.setDuration(500L);
        objectAnimator4.setStartDelay(1000L);
        animatorSet.playTogether(objectAnimator1, objectAnimator2, objectAnimator3, objectAnimator4);
        mLineScoreAnimator = animatorSet;
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                moodRecordScoreHolder_ll_lineScoreArea.setVisibility(View.VISIBLE);
                moodRecordScoreHolder_ll_lineScoreArea.setAlpha(1f);
                moodRecordScoreHolder_ll_lineScoreArea.setTranslationY(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                // Only the animator that is still current hides the area and clears the field.
                if (animation == mLineScoreAnimator) {
                    moodRecordScoreHolder_ll_lineScoreArea.setVisibility(View.INVISIBLE);
                    mLineScoreAnimator = null;
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Unlike showLineScore, nothing is recorded while shrunk. recordSingSkill is dereferenced, so
     * it must not be null.
     */
    public void showSkillCount(MoodConfig.RecordSingSkill recordSingSkill, int count) {
        if (!isExpanded) {
            return;
        }

        if (mSkillAnimator != null) {
            mSkillAnimator.removeAllListeners();
            mSkillAnimator.end();
        }

        moodRecordScoreHolder_iv_skill.setImageResource(recordSingSkill.iconDrawableRes);
        moodRecordScoreHolder_stv_skillCount.setText(String.format(Locale.ENGLISH, xFormat, count));

        moodRecordScoreHolder_fl_skill.measure(0, 0);

        final AnimatorSet animatorSet = new AnimatorSet();
        // Slides from its last laid-out width to 15 dp left of rest over 300 ms, returns to 0 by
        // 500 ms and fades over 1000–1500 ms. getWidth comes from layout, not from the measure
        // call above.
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(moodRecordScoreHolder_fl_skill, "translationX", moodRecordScoreHolder_fl_skill.getWidth(), -dp15PxValue);
        objectAnimator1.setDuration(300L);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(moodRecordScoreHolder_fl_skill, "translationX", -dp15PxValue, 0f);
        objectAnimator2.setStartDelay(300L);
        objectAnimator2.setDuration(200L);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(moodRecordScoreHolder_fl_skill, "alpha", 1f, 0f);
        objectAnimator3.setDuration(500L);
        objectAnimator3.setStartDelay(1000L);
        animatorSet.playTogether(objectAnimator1, objectAnimator2, objectAnimator3);
        mSkillAnimator = animatorSet;
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                moodRecordScoreHolder_fl_skill.setVisibility(View.VISIBLE);
                moodRecordScoreHolder_fl_skill.setAlpha(1f);
                moodRecordScoreHolder_fl_skill.setTranslationX(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                if (animation == mSkillAnimator) {
                    moodRecordScoreHolder_fl_skill.setVisibility(View.INVISIBLE);
                    mSkillAnimator = null;
                }
            }
        });
        animatorSet.start();
    }

    /**
     * The base motion values are final. The integer random widths and offsets are in pixels, set
     * after construction, and a width of 0 disables randomness for that value.
     */
    private static class AnimationConfig {
        public final float velocityX;
        public final float deltaVelocityX;
        public final float velocityY;
        public final float deltaVelocityY;
        public final float rotateVelocity;
        public final long duration;
        public int velocityXRandom;
        public int velocityXRandomOffset;
        public int velocityYRandom;
        public int velocityYRandomOffset;
        public int deltaVelocityXRandom;
        public int deltaVelocityYRandom;
        public int rotateVelocityRandom;
        public int rotateVelocityRandomOffset;

        public AnimationConfig(float velocityX, float deltaVelocityX, float velocityY, float deltaVelocityY, float rotateVelocity, long duration) {
            this.velocityX = velocityX;
            this.deltaVelocityX = deltaVelocityX;
            this.velocityY = velocityY;
            this.deltaVelocityY = deltaVelocityY;
            this.rotateVelocity = rotateVelocity;
            this.duration = duration;
        }
    }

    private void generateScoreAnimationConfigs() {
        // Every preset randomizes rotation to 180 + [0, 80] − 40, which is 140 to 220. Each
        // velocity offset of minus half its width centres the jitter around the base value.
        animationConfigs[0] = new AnimationConfig(-DipPxConversion.dip2px(50f), 0f, 0f, 0f, 180, 800);
        animationConfigs[0].rotateVelocityRandom = 81;
        animationConfigs[0].rotateVelocityRandomOffset = -40;
        animationConfigs[0].velocityXRandom = DipPxConversion.dip2px(30f);
        animationConfigs[0].velocityXRandomOffset = -animationConfigs[0].velocityXRandom / 2;
        animationConfigs[0].velocityYRandom = DipPxConversion.dip2px(30f);
        animationConfigs[0].velocityYRandomOffset = -animationConfigs[0].velocityYRandom / 2;
        animationConfigs[0].deltaVelocityXRandom = 0;
        animationConfigs[0].deltaVelocityYRandom = 0;

        animationConfigs[1] = new AnimationConfig(-DipPxConversion.dip2px(30f), 0f, DipPxConversion.dip2px(23.5f), 0f, 180, 1500);
        animationConfigs[1].rotateVelocityRandom = 81;
        animationConfigs[1].rotateVelocityRandomOffset = -40;
        animationConfigs[1].velocityXRandom = DipPxConversion.dip2px(30f);
        animationConfigs[1].velocityXRandomOffset = -animationConfigs[0].velocityXRandom / 2;
        animationConfigs[1].velocityYRandom = DipPxConversion.dip2px(40f);
        animationConfigs[1].velocityYRandomOffset = -animationConfigs[1].velocityYRandom / 2;
        animationConfigs[1].deltaVelocityXRandom = DipPxConversion.dip2px(10f);
        animationConfigs[1].deltaVelocityYRandom = 0;

        animationConfigs[2] = new AnimationConfig(-DipPxConversion.dip2px(30f), 0f, DipPxConversion.dip2px(33f), 0f, 180, 3000);
        animationConfigs[2].rotateVelocityRandom = 81;
        animationConfigs[2].rotateVelocityRandomOffset = -40;
        animationConfigs[2].velocityXRandom = DipPxConversion.dip2px(30f);
        animationConfigs[2].velocityXRandomOffset = -animationConfigs[2].velocityXRandom / 2;
        animationConfigs[2].velocityYRandom = DipPxConversion.dip2px(20f);
        animationConfigs[2].velocityYRandomOffset = -animationConfigs[2].velocityYRandom / 2;
        animationConfigs[2].deltaVelocityXRandom = DipPxConversion.dip2px(10f);
        animationConfigs[2].deltaVelocityYRandom = DipPxConversion.dip2px(20f);

        animationConfigs[3] = new AnimationConfig(-DipPxConversion.dip2px(30f), DipPxConversion.dip2px(10f), DipPxConversion.dip2px(33f), 0f, 180, 5600);
        animationConfigs[3].rotateVelocityRandom = 81;
        animationConfigs[3].rotateVelocityRandomOffset = -40;
        animationConfigs[3].velocityXRandom = DipPxConversion.dip2px(30f);
        animationConfigs[3].velocityXRandomOffset = -animationConfigs[3].velocityXRandom / 2;
        animationConfigs[3].velocityYRandom = DipPxConversion.dip2px(20f);
        animationConfigs[3].velocityYRandomOffset = -animationConfigs[3].velocityYRandom / 2;
        animationConfigs[3].deltaVelocityXRandom = DipPxConversion.dip2px(10f);
        animationConfigs[3].deltaVelocityYRandom = DipPxConversion.dip2px(20f);

        animationConfigs[4] = new AnimationConfig(-DipPxConversion.dip2px(40f), DipPxConversion.dip2px(15f), DipPxConversion.dip2px(33f), DipPxConversion.dip2px(6.4f), 180, 5600);
        animationConfigs[4].rotateVelocityRandom = 81;
        animationConfigs[4].rotateVelocityRandomOffset = -40;
        animationConfigs[4].velocityXRandom = DipPxConversion.dip2px(40f);
        animationConfigs[4].velocityXRandomOffset = -animationConfigs[4].velocityXRandom / 2;
        animationConfigs[4].velocityYRandom = DipPxConversion.dip2px(20f);
        animationConfigs[4].velocityYRandomOffset = -animationConfigs[4].velocityYRandom / 2;
        animationConfigs[4].deltaVelocityXRandom = DipPxConversion.dip2px(10f);
        animationConfigs[4].deltaVelocityYRandom = DipPxConversion.dip2px(20f);

        animationConfigs[5] = new AnimationConfig(-DipPxConversion.dip2px(20f), DipPxConversion.dip2px(20f), DipPxConversion.dip2px(33f), DipPxConversion.dip2px(15f), 180, 5600);
        animationConfigs[5].rotateVelocityRandom = 81;
        animationConfigs[5].rotateVelocityRandomOffset = -40;
        animationConfigs[5].velocityXRandom = DipPxConversion.dip2px(40f);
        animationConfigs[5].velocityXRandomOffset = -animationConfigs[5].velocityXRandom / 2;
        animationConfigs[5].velocityYRandom = DipPxConversion.dip2px(20f);
        animationConfigs[5].velocityYRandomOffset = -animationConfigs[5].velocityYRandom / 2;
        animationConfigs[5].deltaVelocityXRandom = DipPxConversion.dip2px(10f);
        animationConfigs[5].deltaVelocityYRandom = DipPxConversion.dip2px(20f);
    }

    /**
     * Returns base plus a value from offset to offset + random − 1. A width of 0 or less returns
     * base, because nextInt needs a positive bound. Example: base 180, random 81, offset −40 gives
     * 140 to 220.
     */
    private float random(float base, int random, int randomOffset) {
        if (random > 0) {
            return base + mRandom.nextInt(random) + randomOffset;
        } else {
            return base;
        }
    }

    /**
     * Thresholds are checked from high to low: 0.7 and up picks preset 5, 0.6 picks 3, 0.5 picks
     * 1, and anything below gives null.
     */
    private MoodRecordScoreHolder.AnimationConfig getScoreAnimationLevel(float pitch) {
        if (pitch >= 0.7f) {
            return animationConfigs[5];
        } else if (pitch >= 0.6f) {
            return animationConfigs[3];
        } else if (pitch >= 0.5f) {
            return animationConfigs[1];
        } else {
            return null;
        }
    }

    /**
     * This class always passes 0 as pivotX, the full content margin range as numerator and the
     * current offset as denominator. uiInteract is true only for the toggle button path.
     */
    public interface MoodRecordScoreHolderListener {
        void onMidiBottomChanged(int pivotX, int numerator, int denominator);

        void onExpandStatusChanged(boolean isExpanded, boolean uiInteract);
    }
}
