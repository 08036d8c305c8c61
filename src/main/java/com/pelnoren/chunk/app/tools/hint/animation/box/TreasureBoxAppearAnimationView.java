/*
 * Plays a Lottie treasure-box animation and, partway through it, pops in an overlay with the
 * user's round avatar and a pill of caption text, then shrinks that overlay away near the end.
 * prepareAnimation stores the entity, fills the captions and the start delay, resets the overlay
 * and loads the avatar, then leaves a one-shot listener that onLayout fires once the view has a
 * positive size; that listener loads the composition and starts playback. onMeasure sizes
 * everything from the measured width against a 375-unit design width and from the entity's own
 * width and height. The Lottie start listener chains two update listeners: the first starts the
 * overlay's AnimatorSet once play time passes the delay, then hands over to one that hides the
 * overlay in the last 500 ms.
 */
package com.pelnoren.chunk.app.tools.hint.animation.box;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.TextDelegate;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.animation.ClickAreaConfig;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimatorListenerAdapter;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.party.R;

public class TreasureBoxAppearAnimationView extends ViewGroup {

    /**
     * Reference width that every scaled size in onMeasure divides by; a measured width of 1080 px
     * gives 1080 / 375 = 2.88 px per design unit.
     */
    private final float DESIGN_WIDTH_DP = 375;
    private final float DESIGN_HEIGHT_DP = 122.5f;

    /**
     * Image options built around the default head drawable, passed to every avatar load in
     * prepareAnimation.
     */
    private final DisplayImageOptions          mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
    private final LottieAnimationView          mAnimationView;
    private final CircleImageView              mAvatarView;
    private final View                         mCloseArea;
    private final LinearLayout                 mTextBackgroundView;
    private final BaseTextView mNicknameView;
    private final BaseTextView mEnterRoomView;
    private final RelativeLayout               mAvatarAndTextArea;
    /**
     * Overlay entrance, built once in the constructor and restarted by mUpdateListener on each
     * play: avatar scale-in, pill scale-in, then the nickname slide and the second caption slide,
     * run one after another for 150 + 250 + 250 + 250 = 900 ms.
     */
    private final AnimatorSet                  topAnimSet;

    private TreasureBoxAppearAnimationEntity mEntity;
    /**
     * Set by prepareAnimation for the three batter styles; onMeasure then lifts the nickname width
     * cap, since in those styles the nickname is the only caption.
     */
    private boolean                          isBatter;
    /**
     * Play time in ms at which the overlay entrance starts: 1360 for the two gold styles, 0 for
     * the rest. It is null until the first prepareAnimation, but it is read only by
     * mUpdateListener, which is added on Lottie start after prepare.
     */
    private Long                             playUserInfoAnimTime;

    /**
     * Last measured width and the height derived from it; mW also serves as the off-screen start
     * offset for the caption slide.
     */
    private int mW;
    private int mH;

    public TreasureBoxAppearAnimationView(Context context) {
        this(context, null);
    }

    public TreasureBoxAppearAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TreasureBoxAppearAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAnimationView = new LottieAnimationView(context);
        mAnimationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mAnimationView.addAnimatorListener(mAnimatorListener);
        mCloseArea = new View(context);
        mCloseArea.setBackgroundColor(Color.TRANSPARENT);
        mAvatarView = new CircleImageView(context);
        // The avatar starts collapsed so it stays hidden until the entrance set scales it up.
        mAvatarView.setScaleX(0);
        mAvatarView.setScaleY(0);
        mAvatarView.setBorderColor(0xffff583c);
        mEnterRoomView = new BaseTextView(context);
        mEnterRoomView.setSingleLine();
        mEnterRoomView.setEllipsize(TextUtils.TruncateAt.END);
        mEnterRoomView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_min));
        mEnterRoomView.setTextColor(Color.WHITE);
        mEnterRoomView.setGravity(Gravity.CENTER);
        mEnterRoomView.setBackgroundColor(Color.TRANSPARENT);
        mNicknameView = new BaseTextView(context);
        mNicknameView.setSingleLine();
        mNicknameView.setEllipsize(TextUtils.TruncateAt.END);
        mNicknameView.setGravity(Gravity.CENTER);
        mNicknameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_min));
        mNicknameView.setTextColor(Color.WHITE);
        mNicknameView.setBackgroundColor(Color.TRANSPARENT);
        mTextBackgroundView = new LinearLayout(context);
        mTextBackgroundView.setGravity(Gravity.CENTER);
        mTextBackgroundView.setOrientation(LinearLayout.HORIZONTAL);
        mAvatarAndTextArea = new RelativeLayout(context);
        // The pill needs an id so the avatar can be placed LEFT_OF it inside the RelativeLayout.
        mTextBackgroundView.setId(R.id.tag_0);
        RelativeLayout.LayoutParams tbpLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams avtlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        avtlp.addRule(RelativeLayout.LEFT_OF, R.id.tag_0);
        tbpLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mAvatarAndTextArea.addView(mTextBackgroundView, tbpLp);
        mAvatarAndTextArea.addView(mAvatarView, avtlp);
        mTextBackgroundView.addView(mNicknameView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mTextBackgroundView.addView(mEnterRoomView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mTextBackgroundView.setBackgroundResource(R.drawable.shape_solid_ff583c_radius_16_5);
        RelativeLayout.LayoutParams paareaLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paareaLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paareaLp.setMargins(0, DipPxConversion.dip2px(110f), 0, 0);
        setBackgroundColor(Color.TRANSPARENT);
        addView(mAnimationView);
        addView(mAvatarAndTextArea, paareaLp);

        mAvatarView.setScaleX(0);
        mAvatarView.setScaleY(0);
        PropertyValuesHolder sa = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
        PropertyValuesHolder sb = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
        ObjectAnimator       ani1 = ObjectAnimator.ofPropertyValuesHolder(mAvatarView, sa, sb);
        ani1.setDuration(150);
        // A pivot at the left edge makes the pill grow rightward from the avatar side instead of
        // from its centre; the overshoot interpolator lets it pass full width briefly before
        // settling.
        mTextBackgroundView.setPivotX(0);
        mTextBackgroundView.setScaleX(0);
        ObjectAnimator ani2 = ObjectAnimator.ofFloat(mTextBackgroundView, "scaleX", 0, 1f);
        ani2.setInterpolator(new OvershootInterpolator(1.5f));
        ani2.setDuration(250);
        // mW is still 0 when the constructor runs, so these two animators slide from the current
        // offset to 0; prepareAnimation and onAnimationStart set that starting offset to mW
        // directly.
        ObjectAnimator ani3 = ObjectAnimator.ofFloat(mNicknameView, "translationX", 0);
        ani3.setDuration(250);
        ObjectAnimator ani4 = ObjectAnimator.ofFloat(mEnterRoomView, "translationX", 0);
        ani4.setDuration(250);
        topAnimSet = new AnimatorSet();
        topAnimSet.playSequentially(ani1, ani2, ani3, ani4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Two sizing modes: with an entity, the height follows the entity's aspect ratio and the
        // children are measured; without one, only this view's own size is set and the children
        // are not measured.
        if (mEntity != null) {
            mW = MeasureSpec.getSize(widthMeasureSpec);
            // This uses the width given by the current measure spec, so sizes derived from w are
            // valid on the very first pass with an entity.
            int w          = mW;
            // sizes below scale with the design width
            int avatarSize = (int) (w * (40.0f / DESIGN_WIDTH_DP) + 0.5f);
            int spec1      = MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY);
            int aw         = mEntity.getWidth();
            int ah         = mEntity.getHeight();

            // Height keeps the entity's aspect ratio: mW 1080 with a 750 x 1334 entity gives 1080
            // / 750 * 1334 + 0.5 = 1921.46, so 1921.
            mH = (int) (mW * 1.0f / aw * ah + 0.5f);
            // View.onMeasure with EXACTLY specs records mW x mH as this view's measured size.
            super.onMeasure(MeasureSpec.makeMeasureSpec(mW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mH, MeasureSpec.EXACTLY));
            mAnimationView.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mW), getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mH));
            ClickAreaConfig area = mEntity.getCloseArea();
            if (area != null) {
                // The close area scales by the same ratios: with the numbers above, an area 100
                // wide maps to 100 / 750 * 1080 = 144 px.
                int wp = (int) (area.width * 1.0f / aw * mW + 0.5f);
                int hp = (int) (area.height * 1.0f / ah * mH + 0.5f);
                mCloseArea.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, wp), getChildMeasureSpec(MeasureSpec.EXACTLY, 0, hp));
            }
            // Layout params are updated in place on each pass so the RelativeLayout measure below
            // sees sizes for the current width.
            LayoutParams vL = mAvatarView.getLayoutParams();
            if (vL == null) {
                vL = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
                mAvatarView.setLayoutParams(vL);
            }
            vL.width = avatarSize;
            vL.height = avatarSize;
            if (vL instanceof MarginLayoutParams) {
                MarginLayoutParams vLL = (MarginLayoutParams) vL;
                // A negative right margin pulls the avatar over the pill's left side: avatarSize
                // 115 gives -115 >> 2 = -29 (the arithmetic shift rounds down), and times 3 that
                // is -87 px.
                vLL.rightMargin = (-avatarSize >> 2) * 3;
            }
            // Pill height: 1080 * 25 / 375 = 72 px.
            int viewHeight = (int) (w * (25.0f / DESIGN_WIDTH_DP) + 0.5f);
            vL = mTextBackgroundView.getLayoutParams();
            if (vL == null) {
                vL = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, viewHeight);
                mTextBackgroundView.setLayoutParams(vL);
            }
            vL.width = LayoutParams.WRAP_CONTENT;
            vL.height = viewHeight;
            // Shifts the pill right by a quarter avatar (28 px for 115); the left padding (75 px
            // at width 1080) is larger than the right (29 px), leaving room on the side the avatar
            // covers.
            mTextBackgroundView.setTranslationX(avatarSize >> 2);
            mTextBackgroundView.setPadding((int) (w * (26.0f / DESIGN_WIDTH_DP) + 0.5f), 0, (int) (w * (10.0f / DESIGN_WIDTH_DP) + 0.5f), 0);
            if (!isBatter) {
                // Non-batter styles show two captions, so the nickname is capped at 50 design
                // units (144 px at width 1080) and ellipsized at the end.
                mNicknameView.setMaxWidth((int) (w * (50 / DESIGN_WIDTH_DP) + 0.5f));
            } else {
                mNicknameView.setMaxWidth(Integer.MAX_VALUE);
            }
            // The overlay area gets the full width and exactly the avatar's height.
            mAvatarAndTextArea.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), spec1);
        } else {
            mW = MeasureSpec.getSize(widthMeasureSpec);
            // Default height before any entity: width 1080 gives 1080 / 750 * 328 * 1.2 + 0.5 =
            // 567.28, so 567.
            int height = (int) (mW / 750.0f * 328 * 1.2f + 0.5f);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops Lottie playback when the view leaves the window.
        mAnimationView.cancelAnimation();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mAnimationView.layout(0, 0, mAnimationView.getMeasuredWidth(), mAnimationView.getMeasuredHeight());
        // The overlay top sits at a fixed 110 dp, matching the margin given in the constructor,
        // and spans the full width.
        mAvatarAndTextArea.layout(0, DipPxConversion.dip2px(110f), r - l, DipPxConversion.dip2px(110f) + mAvatarAndTextArea.getMeasuredHeight());
        // The pending start listener runs after the children are placed, so playback begins only
        // once real dimensions exist.
        if (mLayoutChangedListener != null) {
            mLayoutChangedListener.onLayoutChanged(r - l, b - t);
        }
    }

    private LayoutChangeListener mLayoutChangedListener;

    /**
     * One-shot callback type: prepareAnimation installs an instance, and onLayout passes it the
     * laid-out size.
     */
    private abstract static class LayoutChangeListener {
        abstract void onLayoutChanged(int w, int h);
    }

    /**
     * Entry point for each play: returns on a null entity; otherwise cancels current playback,
     * replaces the entity and captions, and defers the Lottie setup to the next layout. Calling it
     * again before that layout replaces the pending listener, so only the newest entity plays.
     */
    public void prepareAnimation(final TreasureBoxAppearAnimationEntity entity) {
        if (entity == null) {
            return;
        }
        mAnimationView.cancelAnimation();
        mEntity = entity;

        final TreasureBoxAppearAnimEnum boxStyle = entity.getBoxStyle();
        switch (boxStyle) {
            case Gold_Batter:
            case Silver_Batter:
            case Bronze_Batter:
                isBatter = true;
                // Batter styles show only the nickname and clear the second caption.
                mNicknameView.setText(entity.getNickName());
                mEnterRoomView.setText("");
                break;
            case Gold:
                isBatter = false;
                // Single-box styles format the nickname into a shared head string and pick a
                // suffix string per metal.
                mNicknameView.setText(getContext().getString(R.string.room_burst_treasure_box_anim_hint_head, entity.getNickName()));
                mEnterRoomView.setText(R.string.room_burst_treasure_box_anim_hint_gold);
                break;
            case Silver:
                isBatter = false;
                mNicknameView.setText(getContext().getString(R.string.room_burst_treasure_box_anim_hint_head, entity.getNickName()));
                mEnterRoomView.setText(R.string.room_burst_treasure_box_anim_hint_silver);
                break;
            case Bronze:
                isBatter = false;
                mNicknameView.setText(getContext().getString(R.string.room_burst_treasure_box_anim_hint_head, entity.getNickName()));
                mEnterRoomView.setText(R.string.room_burst_treasure_box_anim_hint_bronze);
                break;
        }

        if (boxStyle == TreasureBoxAppearAnimEnum.Gold || boxStyle == TreasureBoxAppearAnimEnum.Gold_Batter) {
            // Gold styles delay the overlay until 1360 ms of play; the rest start it on the first
            // update.
            playUserInfoAnimTime = 1360l;
        } else {
            playUserInfoAnimTime = 0l;
        }

        // Collapse the overlay and push both captions off by the view width so nothing shows
        // before the entrance set. Before the first measure mW is 0, and onAnimationStart repeats
        // these resets with the measured width.
        mAvatarView.setScaleX(0);
        mAvatarView.setScaleY(0);
        mTextBackgroundView.setScaleX(0);
        mNicknameView.setTranslationX(mW);
        mEnterRoomView.setTranslationX(mW);
        ImageLoader.ins().displayImage(entity.getPortraitUrl(), mAvatarView, mAvatarOptions);

        mLayoutChangedListener = new LayoutChangeListener() {
            @Override
            public void onLayoutChanged(int w, int h) {
                // Ignores zero-sized layouts and entities replaced since this listener was made;
                // clearing the field first makes the setup run only once.
                if (w > 0 && h > 0 && mEntity == entity) {
                    mLayoutChangedListener = null;
                    // Local animations read images from the entity's folder, others from a fixed
                    // folder name.
                    mAnimationView.setImageAssetsFolder(entity.isLocalAnim() ? entity.getLocalAssetImagesFolder() : "fancied");
                    mAnimationView.setComposition(entity.getAnimationContent().composition);
                    mAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                        @Override
                        public Bitmap fetchBitmap(LottieImageAsset asset) {
                            // Each image in the composition is loaded through the entity; a null
                            // asset yields null.
                            return asset == null ? null : entity.delegateBitmapLoading(asset);
                        }
                    });
                    mAnimationView.setFontAssetDelegate(new FontAssetDelegate() {
                        @Override
                        public Typeface fetchFont(String fontFamily) {
                            // Every font family in the composition is drawn with the nickname's
                            // typeface.
                            return mNicknameView.getTypeface();
                        }
                    });
                    TextDelegate textDelegate = new TextDelegate(mAnimationView);
                    String changeText = entity.getBoxStyle().changeText;
                    // For styles with a changeText string, that text in the composition is
                    // replaced by the localized batter label; other styles keep the text as is.
                    if (!TextUtils.isEmpty(changeText)) {
                        textDelegate.setText(changeText, getContext().getString(R.string.room_treasure_box_batter));
                    }
                    mAnimationView.setTextDelegate(textDelegate);
                    mAnimationView.playAnimation();
                }
            }
        };
        // If the view has already been laid out, a new layout pass is requested so the listener
        // fires; otherwise the first layout fires it.
        if (ViewCompat.isLaidOut(this)) {
            requestLayout();
        }
    }

    public void resume() {
        mAnimationView.resumeAnimation();
    }

    public void pause() {
        mAnimationView.pauseAnimation();
    }

    public void cancel() {
        mAnimationView.cancelAnimation();
    }

    /**
     * Listeners attach to the Lottie view, so they follow the box animation, not the overlay set.
     */
    public void addAnimationListener(Animator.AnimatorListener listener) {
        mAnimationView.addAnimatorListener(listener);
    }

    public void removeAnimationListener(Animator.AnimatorListener listener) {
        mAnimationView.removeAnimatorListener(listener);
    }

    private final Animator.AnimatorListener mAnimatorListener = new LottieAnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            // The close listener left the overlay at scale 0 and 20 px up, so it is restored here.
            // The avatar, pill and captions go back to their collapsed start state using the
            // now-measured mW.
            mAvatarAndTextArea.setScaleX(1);
            mAvatarAndTextArea.setScaleY(1);
            mAvatarAndTextArea.setTranslationY(0);
            mAvatarView.setScaleX(0);
            mAvatarView.setScaleY(0);
            mTextBackgroundView.setScaleX(0);
            mNicknameView.setTranslationX(mW);
            mEnterRoomView.setTranslationX(mW);
            // Arms the first update listener, which watches for the overlay start time.
            mAnimationView.addAnimatorUpdateListener(mUpdateListener);
        }
    };


    private final ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            long duration = animator.getDuration();
            // Fraction times duration approximates elapsed ms: in a 3000 ms gold play the set
            // starts once 0.4534 * 3000 reaches 1360; with a threshold of 0 it starts on the first
            // update.
            if (animator.getAnimatedFraction() * duration >= playUserInfoAnimTime) {
                // Swapping listeners makes the entrance start only once per play and moves on to
                // watching for the end.
                mAnimationView.removeUpdateListener(this);
                mAnimationView.addAnimatorUpdateListener(mUpdateCloseListener);
                topAnimSet.start();
            }
        }
    };

    private final ValueAnimator.AnimatorUpdateListener mUpdateCloseListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            long duration = animator.getDuration();
            // hide the user info shortly before the animation ends
            if (animator.getAnimatedFraction() * duration >= duration - 500) {
                mAnimationView.removeUpdateListener(this);
                // Example: a duration of 3000 hides the overlay from 2500 ms, shrinking it to
                // scale 0 and moving it 20 px up over 200 ms. A duration under 500 ms triggers on
                // the first update.
                mAvatarAndTextArea.animate().scaleX(0).scaleY(0).translationY(-20).setDuration(200).start();
            }
        }
    };
}
