/*
 * Builds a composite view from a layout: a round avatar with a follow-state label, an extra view
 * named mAvatarMongolia, and up to three recommendation-reason bubbles, and it animates between a
 * normal and a follow presentation. Call setBaseConfigure first, because it stores the colours,
 * texts, sizes and default drawables that the other methods fall back on, and it hides the avatar
 * area and mAvatarMongolia. Each setRecommendReasonN call leaves its bubble INVISIBLE when it has
 * text and GONE when it has none, and switch2FollowStatus later grows only the INVISIBLE ones,
 * after flipping a view the caller passes around its Y axis. switch2NormalStatus puts the pieces
 * back with a flip and reset2NormalStatus does it at once, while mStatus and the nullable
 * AnimatorSet fields track which sequence is live. fadeoutAnimation separately shrinks the whole
 * view and reports the end through a callback.
 */
package com.pelnoren.chunk.app.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.party.R

/**
 * Children are inflated into this layout itself, so the scale that the fade changes and the
 * rotationY that reset2NormalStatus clears both belong to this view.
 */
class AvatarFollowView : ConstraintLayout {
    /**
     * Shown at alpha 0 when the follow flip reaches its midpoint, then faded to 0.8. Both return
     * paths set it back to GONE at alpha 0.
     */
    internal lateinit var mAvatarMongolia: View
    private lateinit var mIvRecommendReasonCornerMark1: ImageView
    private lateinit var mIvRecommendReasonIcon1: ImageView
    private lateinit var mTvRecommendReason1: BaseTextView
    private lateinit var mLlRecommendReason1: LinearLayout
    internal lateinit var mClRecommendReason1: ConstraintLayout
    private lateinit var mIvRecommendReasonCornerMark2: ImageView
    private lateinit var mIvRecommendReasonIcon2: ImageView
    private lateinit var mTvRecommendReason2: BaseTextView
    private lateinit var mLlRecommendReason2: LinearLayout
    internal lateinit var mClRecommendReason2: ConstraintLayout
    private lateinit var mIvRecommendReasonCornerMark3: ImageView
    private lateinit var mIvRecommendReasonIcon3: ImageView
    private lateinit var mTvRecommendReason3: BaseTextView
    private lateinit var mLlRecommendReason3: LinearLayout
    internal lateinit var mClRecommendReason3: ConstraintLayout
    internal lateinit var mClFollowAvatarRoot: ConstraintLayout
    private lateinit var mTvFollowAvatarState: BaseTextView
    private lateinit var mCivFollowAvatar: CircleImageView

    /**
     * Called by a tap on the avatar area, but only while isFollowed is false. When this is null
     * the tap does nothing.
     */
    var mListener: OInFollowClickListener? = null

    /**
     * Holds a resource id, not a drawable. It stays 0 until setBaseConfigure runs, and then
     * getSafeDrawable yields null, so a bubble without its own background gets none.
     */
    private var mDefaultBubbleBackgroundResId = 0
    private var mDefaultCornerMarkRight: Drawable? = null
    private var mDefaultCornerMarkLeft: Drawable? = null
    private var mDefaultReasonTextColor = 0
    /**
     * Applied with TypedValue.COMPLEX_UNIT_PX, so callers must pass pixels, not dp or sp.
     */
    private var mDefaultReasonTextSize = 0
    private var mFollowButtonAvatarStrokeColor = 0
    private var mFollowButtonAvatarStrokeWidth = 0
    private var mFollowedButtonAvatarStrokeColor = 0
    private var mFollowedBackground: Drawable? = null
    private var mUnfollowBackground: Drawable? = null
    private var mFollowedTextColor = 0
    private var mUnfollowTextColor = 0
    private var mFollowedText: CharSequence? = null
    private var mUnfollowText: CharSequence? = null
    private var mTextSize = 10

    /**
     * Non-null from the moment a follow sequence is built until it ends or is stopped. While it is
     * set, a further switch2FollowStatus call returns without doing anything.
     */
    private var mSwitch2FollowStatusAnim: AnimatorSet? = null
    /**
     * Non-null while a normal sequence is live. While it is set, a repeated switch2NormalStatus
     * call is ignored.
     */
    private var mSwitch2NormalStatusAnim: AnimatorSet? = null

    /**
     * Controls both the click gate and the label look. Only changeFollowStatus and
     * reset2NormalStatus change it; the flip animations do not.
     */
    private var isFollowed = false
    /**
     * The current fade set. End listeners compare against it by identity, so a fade replaced by a
     * newer one neither clears the field nor fires its callback.
     */
    private var mFadeoutAnim: AnimatorSet? = null

    private var mUrl: String? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Both shorter constructors delegate here, so every construction path inflates the layout and
     * looks up the views.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Goes to ANIMATING on either switch call. It becomes FOLLOW when the second half of the
     * follow flip ends, and NORMAL when the normal sequence completes or on reset.
     */
    internal var mStatus = STATUS_NORMAL

    private fun initView(context: Context) {
        // attachToRoot is true, so the returned root is this view and every findViewById below
        // searches its own children.
        val rootView = LayoutInflater.from(context).inflate(R.layout.multi_pendant_follow_view, this, true)
        mAvatarMongolia = rootView.findViewById(R.id.mAvatarMongolia)


        mClRecommendReason1 = rootView.findViewById(R.id.mClRecommendReason1)
        mClRecommendReason2 = rootView.findViewById(R.id.mClRecommendReason2)
        mClRecommendReason3 = rootView.findViewById(R.id.mClRecommendReason3)
        mLlRecommendReason1 = rootView.findViewById(R.id.mLlRecommendReason1)
        mLlRecommendReason2 = rootView.findViewById(R.id.mLlRecommendReason2)
        mLlRecommendReason3 = rootView.findViewById(R.id.mLlRecommendReason3)
        mIvRecommendReasonIcon1 = rootView.findViewById(R.id.mIvRecommendReasonIcon1)
        mIvRecommendReasonIcon2 = rootView.findViewById(R.id.mIvRecommendReasonIcon2)
        mIvRecommendReasonIcon3 = rootView.findViewById(R.id.mIvRecommendReasonIcon3)
        mTvRecommendReason1 = rootView.findViewById(R.id.mTvRecommendReason1)
        mTvRecommendReason2 = rootView.findViewById(R.id.mTvRecommendReason2)
        mTvRecommendReason3 = rootView.findViewById(R.id.mTvRecommendReason3)
        mIvRecommendReasonCornerMark1 = rootView.findViewById(R.id.mIvRecommendReasonCornerMark1)
        mIvRecommendReasonCornerMark2 = rootView.findViewById(R.id.mIvRecommendReasonCornerMark2)
        mIvRecommendReasonCornerMark3 = rootView.findViewById(R.id.mIvRecommendReasonCornerMark3)

        mClFollowAvatarRoot = rootView.findViewById(R.id.mClFollowAvatarRoot)
        mTvFollowAvatarState = rootView.findViewById(R.id.mTvFollowAvatarState)
        mCivFollowAvatar = rootView.findViewById(R.id.mCivFollowAvatar)

        // Taps are ignored once followed, so this view cannot send a second follow request until
        // changeFollowStatus(false) or reset2NormalStatus clears isFollowed.
        mClFollowAvatarRoot.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                if (!isFollowed) {
                    mListener?.followClick()
                }
            }
        })
    }
    /**
     * Sets the pixel size and top margin of mAvatarMongolia, and forces the other three margins to
     * 0. The cast throws unless the view's layout params are ConstraintLayout ones.
     */
    fun setMongoliaWH(w:Int,h:Int,marginTop:Int = 0){
        val mongoliaParams=mAvatarMongolia.layoutParams as LayoutParams
        mongoliaParams.height = h
        mongoliaParams.width = w
        mongoliaParams.setMargins(0,marginTop,0,0)
        // Changing the params object in place does not relayout by itself, so the layout is
        // requested explicitly.
        mAvatarMongolia.requestLayout()
    }

    /**
     * Stores the look used by every later call and puts the label in its unfollowed form. It
     * leaves isFollowed untouched.
     */
    fun setBaseConfigure(avatarMongolia: Drawable?,
                         defaultBubbleBackgroundResId: Int,
                         defaultCornerMarkLeft: Drawable?,
                         defaultCornerMarkRight: Drawable?,
                         defaultReasonTextColor: Int,
                         defaultReasonTextSize: Int,
                         followButtonAvatarStrokeColor: Int,
                         followedButtonAvatarStrokeColor: Int,
                         followButtonAvatarStrokeWidth: Int,
                         followedButtonBackground: Drawable?,
                         unfollowButtonBackground: Drawable?,
                         followedTextColor: Int,
                         unfollowTextColor: Int,
                         followedText: CharSequence?,
                         unfollowText: CharSequence?,
                         textSize: Int) {
        mDefaultBubbleBackgroundResId = defaultBubbleBackgroundResId
        mDefaultCornerMarkLeft = defaultCornerMarkLeft
        mDefaultCornerMarkRight = defaultCornerMarkRight
        mDefaultReasonTextColor = defaultReasonTextColor
        mDefaultReasonTextSize = defaultReasonTextSize
        mFollowButtonAvatarStrokeColor = followButtonAvatarStrokeColor
        mFollowedButtonAvatarStrokeColor = followedButtonAvatarStrokeColor
        mFollowButtonAvatarStrokeWidth = followButtonAvatarStrokeWidth
        mFollowedBackground = followedButtonBackground
        mUnfollowBackground = unfollowButtonBackground
        mFollowedTextColor = followedTextColor
        mUnfollowTextColor = unfollowTextColor
        mFollowedText = followedText
        mUnfollowText = unfollowText
        mTextSize = textSize

        mAvatarMongolia.background = avatarMongolia
        // Both this view and the avatar area start GONE. Only the follow flip reveals them.
        mAvatarMongolia.setVisibility(View.GONE)

        // The stroke width is applied only here. Later follow-state changes swap the border colour
        // alone.
        mCivFollowAvatar.setBorderColor(mFollowButtonAvatarStrokeColor)
        mCivFollowAvatar.setBorderWidth(mFollowButtonAvatarStrokeWidth)

        mClFollowAvatarRoot.setVisibility(View.GONE)

        mTvFollowAvatarState.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize.toFloat())
        mTvFollowAvatarState.setTextColor(mUnfollowTextColor)
        mTvFollowAvatarState.setText(mUnfollowText)
        mTvFollowAvatarState.setBackground(mUnfollowBackground)

        mTvRecommendReason1.setTextColor(mDefaultReasonTextColor)
        mTvRecommendReason1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultReasonTextSize.toFloat())
        mTvRecommendReason2.setTextColor(mDefaultReasonTextColor)
        mTvRecommendReason2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultReasonTextSize.toFloat())
        mTvRecommendReason3.setTextColor(mDefaultReasonTextColor)
        mTvRecommendReason3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultReasonTextSize.toFloat())
    }

    /**
     * Fills the first bubble and leaves it INVISIBLE, which is the mark switch2FollowStatus reads
     * to include it in its grow chain. Null or empty text clears it to GONE instead. A missing
     * background or corner mark falls back to the configured default, and a null icon hides the
     * icon view.
     */
    fun setRecommendReason1WithCustomBubble(text: CharSequence?,
                                            bgDrawable: Drawable?,
                                            cornerMarkDrawable: Drawable?,
                                            textImageResId: Drawable?) {
        if (text.isNullOrEmpty()) {
            clearRecommendReason1()
            return
        }
        mTvRecommendReason1.text = text
        mLlRecommendReason1.setBackground(bgDrawable ?: getSafeDrawable(mDefaultBubbleBackgroundResId))

        mIvRecommendReasonCornerMark1.setVisibility(View.VISIBLE)
        // Bubbles 1 and 3 default to the left corner mark, and bubble 2 defaults to the right one.
        mIvRecommendReasonCornerMark1.setImageDrawable(cornerMarkDrawable ?: mDefaultCornerMarkLeft)

        mIvRecommendReasonIcon1.setImageDrawable(textImageResId)
        mIvRecommendReasonIcon1.setVisibility(if (textImageResId == null) View.GONE else View.VISIBLE)
        mClRecommendReason1.setVisibility(View.INVISIBLE)
    }

    /**
     * Same contract as the first bubble's setter, applied to bubble 2, whose default corner mark
     * is the right one.
     */
    fun setRecommendReason2WithCustomBubble(text: CharSequence?,
                                            bgDrawable: Drawable?,
                                            cornerMarkDrawable: Drawable?,
                                            textImageResId: Drawable?) {
        if (text.isNullOrEmpty()) {
            clearRecommendReason2()
            return
        }
        mTvRecommendReason2.text = text
        mLlRecommendReason2.setBackground(bgDrawable ?: getSafeDrawable(mDefaultBubbleBackgroundResId))

        mIvRecommendReasonCornerMark2.setVisibility(View.VISIBLE)
        mIvRecommendReasonCornerMark2.setImageDrawable(cornerMarkDrawable ?: mDefaultCornerMarkRight)

        mIvRecommendReasonIcon2.setImageDrawable(textImageResId)
        mIvRecommendReasonIcon2.setVisibility(if (textImageResId == null) View.GONE else View.VISIBLE)
        mClRecommendReason2.setVisibility(View.INVISIBLE)
    }

    /**
     * Same contract as the first bubble's setter, applied to bubble 3, which defaults to the left
     * corner mark.
     */
    fun setRecommendReason3WithCustomBubble(text: CharSequence?,
                                            bgDrawable: Drawable?,
                                            cornerMarkDrawable: Drawable?,
                                            textImageResId: Drawable?) {
        if (text.isNullOrEmpty()) {
            clearRecommendReason3()
            return
        }
        mTvRecommendReason3.text = text
        mLlRecommendReason3.setBackground(bgDrawable ?: getSafeDrawable(mDefaultBubbleBackgroundResId))

        mIvRecommendReasonCornerMark3.setVisibility(View.VISIBLE)
        mIvRecommendReasonCornerMark3.setImageDrawable(cornerMarkDrawable ?: mDefaultCornerMarkLeft)

        mIvRecommendReasonIcon3.setImageDrawable(textImageResId)
        mIvRecommendReasonIcon3.setVisibility(if (textImageResId == null) View.GONE else View.VISIBLE)
        mClRecommendReason3.setVisibility(View.INVISIBLE)
    }

    /**
     * Plays the follow sequence on mView, which turns edge-on and then comes back, and runs
     * runnable at the jump from -90° to 90°. Timeline: rotateAnim1 runs from 0 to 400 ms and
     * rotateAnim2 from 400 to 1200 ms. The mAvatarMongolia fade runs from 2000 to 2200 ms because
     * of its 800 ms delay, and then each included bubble grows for 400 ms in turn.
     */
    fun switch2FollowStatus(mView: View, runnable: Runnable?) {
        // A running normal sequence is ended first, so a follow request can interrupt it. The
        // guard below only blocks re-entry of the follow sequence itself.
        stopSwitch2NormalStatusAnims()
        if (mSwitch2FollowStatusAnim != null) {
            return
        }
        mStatus = STATUS_ANIMATING
        val rotateAnim1 = ObjectAnimator.ofFloat(mView, "rotationY", rotationY, -90f)
        rotateAnim1.setInterpolator(LinearInterpolator())
        rotateAnim1.setDuration(400)
        rotateAnim1.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
                // The avatar area is made visible at scale 0, so it does not flash at full size
                // before its delayed pop-in.
                mClFollowAvatarRoot.scaleX = 0f
                mClFollowAvatarRoot.scaleY = 0f
                mClFollowAvatarRoot.setVisibility(View.VISIBLE)
                // Started from this listener as a separate set outside mSwitch2FollowStatusAnim,
                // so the stop helpers do not end it. Counting from the end of rotateAnim1, the pop
                // scales 0→2→1→1.3→1→1.1→1 over 1200 ms after a 600 ms delay. The wobble then
                // swings ±5° and settles at 0 over 1300 ms after an 1800 ms delay, starting just
                // as the pop finishes.
                val as1 = ObjectAnimator.ofPropertyValuesHolder(mClFollowAvatarRoot,
                        PropertyValuesHolder.ofFloat("scaleX", 0f, 2f, 1f, 1.3f, 1f, 1.1f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 0f, 2f, 1f, 1.3f, 1f, 1.1f, 1f))
                as1.setDuration((400 * 3).toLong())
                as1.setStartDelay((400 * 1.5).toLong())
                as1.setInterpolator(LinearInterpolator())
                val as2 = ObjectAnimator.ofFloat(mClFollowAvatarRoot, "rotation", 0f, -5f, 0f, 5f, 0f, -5f, 0f, 5f, 0f, -2f, 0f, 1f, 0f)
                as2.setDuration((400 * 3.25).toLong())
                as2.setStartDelay((400 * 4.5).toLong())
                as2.setInterpolator(LinearInterpolator())
                val animSet = AnimatorSet()
                animSet.playTogether(as1, as2)
                animSet.start()
            }
        })
        // Enters from 90° so the second half continues the turn. It passes 0, overshoots to -15°,
        // 10° and -5°, and settles at 0 over 800 ms.
        val rotateAnim2 = ObjectAnimator.ofFloat(mView, "rotationY", 90f, 75f, 60f, 45f, 30f, 15f, 0f, -15f, 0f, 10f, 0f, -5f, 0f)
        rotateAnim2.setInterpolator(LinearInterpolator())
        rotateAnim2.setDuration(800)
        rotateAnim2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Runs on the first frame of the second half, before the bubbles are prepared.
                runnable?.run()
                mAvatarMongolia.setAlpha(0f)
                mAvatarMongolia.setVisibility(View.VISIBLE)
                // Scale is zeroed before the bubbles become visible, so they stay hidden until
                // their own grow animations reach them.
                mClRecommendReason1.scaleX = 0f
                mClRecommendReason1.scaleY = 0f
                mClRecommendReason2.scaleX = 0f
                mClRecommendReason2.scaleY = 0f
                mClRecommendReason3.scaleX = 0f
                mClRecommendReason3.scaleY = 0f
                // Only bubbles left INVISIBLE by a setter are revealed. Cleared bubbles stay GONE.
                if (mClRecommendReason1.getVisibility() == View.INVISIBLE) {
                    mClRecommendReason1.setVisibility(View.VISIBLE)
                }
                if (mClRecommendReason2.getVisibility() == View.INVISIBLE) {
                    mClRecommendReason2.setVisibility(View.VISIBLE)
                }
                if (mClRecommendReason3.getVisibility() == View.INVISIBLE) {
                    mClRecommendReason3.setVisibility(View.VISIBLE)
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
                // FOLLOW is set here, while the fade and the bubble animations of the same set are
                // still to run.
                mStatus = STATUS_FOLLOW
            }
        })
        val mongoliaAlphaAnim = ObjectAnimator.ofFloat(mAvatarMongolia, "alpha", mAvatarMongolia.alpha, 0.8f)
        mongoliaAlphaAnim.setDuration(200)
        // 2.toLong() binds first, which gives 400 * 2L = 800 ms of delay after rotateAnim2 ends.
        mongoliaAlphaAnim.setStartDelay(400 * 2.toLong())

        // The graph is a single chain: rotateAnim1, rotateAnim2, the alpha fade, then the bubble
        // animations in numeric order.
        mSwitch2FollowStatusAnim = AnimatorSet()
        mSwitch2FollowStatusAnim!!.play(rotateAnim1).before(rotateAnim2)
        mSwitch2FollowStatusAnim!!.play(rotateAnim2).before(mongoliaAlphaAnim)
        var recommendReason1Anim: Animator? = null
        var recommendReason2Anim: Animator? = null
        var recommendReason3Anim: Animator? = null

        // Visibility is read now, before rotateAnim2's start listener turns INVISIBLE bubbles
        // VISIBLE, so this check sees what the setters left. Each included bubble is chained after
        // the last included one. For example, with bubbles 1 and 3 set and 2 cleared, the chain is
        // alpha → 1 → 3, and 3 starts 400 ms after 1.
        if (mClRecommendReason1.getVisibility() == View.INVISIBLE) {
            recommendReason1Anim = generateScaleAnim(mClRecommendReason1, 400, 0f, 1f)
            mSwitch2FollowStatusAnim!!.play(mongoliaAlphaAnim).before(recommendReason1Anim!!)
        }

        if (mClRecommendReason2.getVisibility() == View.INVISIBLE) {
            recommendReason2Anim = generateScaleAnim(mClRecommendReason2, 400, 0f, 1f)
            if (recommendReason1Anim == null) {
                mSwitch2FollowStatusAnim!!.play(mongoliaAlphaAnim).before(recommendReason2Anim!!)
            } else {
                mSwitch2FollowStatusAnim!!.play(recommendReason1Anim).before(recommendReason2Anim!!)
            }

        }

        if (mClRecommendReason3.getVisibility() == View.INVISIBLE) {
            recommendReason3Anim = generateScaleAnim(mClRecommendReason3, 400, 0f, 1f)
            if (recommendReason2Anim == null) {
                if (recommendReason1Anim == null) {
                    mSwitch2FollowStatusAnim!!.play(mongoliaAlphaAnim).before(recommendReason3Anim!!)
                } else {
                    mSwitch2FollowStatusAnim!!.play(recommendReason1Anim).before(recommendReason3Anim!!)
                }
            } else {
                mSwitch2FollowStatusAnim!!.play(recommendReason2Anim).before(recommendReason3Anim!!)
            }
        }

        // The identity check keeps an older set's end from clearing the field of a newer sequence.
        mSwitch2FollowStatusAnim!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
                if (animation === mSwitch2FollowStatusAnim) {
                    mSwitch2FollowStatusAnim = null
                }
            }
        })
        mSwitch2FollowStatusAnim!!.start()

    }

    /**
     * The URL is stored and handed to the image loader together with the options shared from the
     * companion object.
     */
    fun setAvatarUrl(url:String?){
        mUrl = url
        ImageLoader.ins().displayImage(mUrl,mCivFollowAvatar,optionImg)

    }


    /**
     * Plays the reverse flip on mView: 750 ms to edge-on, then 750 ms from 90° back to 0. runnable
     * and all the hiding happen at the edge-on moment. Bubbles end INVISIBLE at scale 0, and
     * mStatus returns to NORMAL only when this set completes without being stopped.
     */
    fun switch2NormalStatus(mView: View, runnable: Runnable?) {
        // Ends a running follow set before building this one. The follow field is nulled even if
        // that set had already finished.
        stopSwitch2FollowStatusAnims()
        if (mSwitch2NormalStatusAnim != null) {
            return
        }
        mStatus = STATUS_ANIMATING
        val rotateAnim1 = ObjectAnimator.ofFloat(mView, "rotationY", rotationY, -90f)
        rotateAnim1.setDuration(750)

        val rotateAnim2 = ObjectAnimator.ofFloat(mView, "rotationY", 90f, 0f)
        rotateAnim2.setDuration(750)

        rotateAnim2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                runnable?.run()
                mClFollowAvatarRoot.setVisibility(View.GONE)
                mAvatarMongolia.setVisibility(View.GONE)

                mClRecommendReason1.setVisibility(View.INVISIBLE)
                mClRecommendReason1.scaleX = 0f
                mClRecommendReason1.scaleY = 0f
                mClRecommendReason2.setVisibility(View.INVISIBLE)
                mClRecommendReason2.scaleX = 0f
                mClRecommendReason2.scaleY = 0f
                mClRecommendReason3.setVisibility(View.INVISIBLE)
                mClRecommendReason3.scaleX = 0f
                mClRecommendReason3.scaleY = 0f

                mAvatarMongolia.setAlpha(0f)
            }

            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
            }
        })

        mSwitch2NormalStatusAnim = AnimatorSet()
        mSwitch2NormalStatusAnim!!.playSequentially(rotateAnim1, rotateAnim2)
        mSwitch2NormalStatusAnim!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
                if (animation === mSwitch2NormalStatusAnim) {
                    mSwitch2NormalStatusAnim = null
                    mStatus = STATUS_NORMAL
                }
            }
        })
        mSwitch2NormalStatusAnim!!.start()

    }

    /**
     * Unlike switch2NormalStatus, this also hides the corner marks and clears isFollowed, and it
     * leaves the avatar area INVISIBLE rather than GONE. The rotation reset applies to this view,
     * and the fade set and this view's scale are left as they are.
     */
    fun reset2NormalStatus(view: View) {
        stopSwitch2NormalStatusAnims()
        stopSwitch2FollowStatusAnims()

        rotationY = 0f

        mClFollowAvatarRoot.setVisibility(View.INVISIBLE)

        mClRecommendReason1.setVisibility(View.INVISIBLE)
        mClRecommendReason2.setVisibility(View.INVISIBLE)
        mClRecommendReason3.setVisibility(View.INVISIBLE)
        mIvRecommendReasonCornerMark1.setVisibility(View.GONE)
        mIvRecommendReasonCornerMark2.setVisibility(View.GONE)
        mIvRecommendReasonCornerMark3.setVisibility(View.GONE)
        mAvatarMongolia.setAlpha(0f)
        mAvatarMongolia.setVisibility(View.GONE)

        isFollowed = false

        mTvFollowAvatarState.setText(mUnfollowText)
        mTvFollowAvatarState.setTextColor(mUnfollowTextColor)
        mTvFollowAvatarState.setBackground(mUnfollowBackground)
        mCivFollowAvatar.setBorderColor(mFollowButtonAvatarStrokeColor)

        mStatus = STATUS_NORMAL
    }

    /**
     * Restarts the fade: any running fade is ended without its callback, and this view's scale is
     * put back to 1 before a new fade starts. callback runs once the new fade completes, unless a
     * later call replaced it first.
     */
    fun fadeoutAnimation(duration: Long, callback: Runnable?) {
        stopFadeoutAnim()
        startFadeoutAnim(duration, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The caller's listener is added before the clean-up listener, so it runs while
                // mFadeoutAnim still refers to this set.
                if (animation === mFadeoutAnim) {
                    callback?.run()
                }
            }
        })
    }

    /**
     * The duration is set on the AnimatorSet, which applies it to both children, so they share the
     * same span.
     */
    private fun startFadeoutAnim(duration: Long, listener: Animator.AnimatorListener?) {
        val zoomAnim = ValueAnimator.ofFloat(0f, 1f)
        zoomAnim.addUpdateListener { animation ->
            val factor = animation.getAnimatedFraction()
            val scale: Float
            // Sets a piecewise scale for this whole view: it holds 1.0 up to 56%, grows to 1.05 by
            // 68%, eases back to 1.0 by 84%, then shrinks linearly to 0. At 0.62 the scale is 1 +
            // 0.06/0.12*0.05 = 1.025, and at 0.92 it is 1 - 0.08/0.16 = 0.5.
            if (factor <= 0.56f) {
                scale = 1.0f
            } else if (factor <= 0.68f) {
                scale = 1.0f + (factor - 0.56f) / 0.12f * 0.05f
            } else if (factor <= 0.84f) {
                // (0.68 - factor) is negative here, so the scale falls from 1.05 at 0.68 to 1.0 at
                // 0.84. At 0.76 it gives 1.025.
                scale = 1.05f + (0.68f - factor) / 0.16f * 0.05f
            } else {
                scale = 1.0f - (factor - 0.84f) / 0.16f
            }
            scaleX = scale
            scaleY = scale
        }
        zoomAnim.setInterpolator(LinearInterpolator())

        val alphaAnim = ValueAnimator.ofFloat(0f, 1f)
        alphaAnim.setInterpolator(LinearInterpolator())

        mFadeoutAnim = AnimatorSet()
        mFadeoutAnim!!.setDuration(duration)
        mFadeoutAnim!!.playTogether(zoomAnim, alphaAnim)
        if (listener != null) {
            mFadeoutAnim!!.addListener(listener)
        }
        mFadeoutAnim!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
                if (animation === mFadeoutAnim) {
                    mFadeoutAnim = null
                }
            }
        })
        mFadeoutAnim!!.start()
    }

    /**
     * The field is nulled before ending, so the identity checks in the end listeners fail, and the
     * set's listeners are removed so the old callback does not fire. end() jumps the zoom child to
     * its last frame, which is scale 0, so the scale is reset to 1 afterwards.
     */
    private fun stopFadeoutAnim() {
        val anim = mFadeoutAnim
        mFadeoutAnim = null
        if (anim != null) {
            anim.removeAllListeners()
            anim.end()
        }
        scaleX = 1f
        scaleY = 1f
    }

    /**
     * A call with the current value is ignored. Only the label and the border colour change; the
     * stroke width from setBaseConfigure stays, and neither an animation nor mStatus is touched.
     */
    fun changeFollowStatus(followed: Boolean) {
        if (followed == isFollowed) {
            return
        }
        isFollowed = followed
        if (isFollowed) {
            mTvFollowAvatarState.setText(mFollowedText)
            mTvFollowAvatarState.setTextColor(mFollowedTextColor)
            mTvFollowAvatarState.setBackground(mFollowedBackground)
            mCivFollowAvatar.setBorderColor(mFollowedButtonAvatarStrokeColor)

        } else {
            mTvFollowAvatarState.setText(mUnfollowText)
            mTvFollowAvatarState.setTextColor(mUnfollowTextColor)
            mTvFollowAvatarState.setBackground(mUnfollowBackground)
            mCivFollowAvatar.setBorderColor(mFollowButtonAvatarStrokeColor)
        }
    }

    /**
     * Setting GONE, unlike the setters' INVISIBLE, keeps this bubble out of the next follow chain.
     */
    fun clearRecommendReason1() {
        mTvRecommendReason1.text = ""
        mLlRecommendReason1.setBackground(null)
        mIvRecommendReasonCornerMark1.setImageDrawable(null)
        mIvRecommendReasonCornerMark1.setVisibility(View.GONE)
        mIvRecommendReasonIcon1.setImageDrawable(null)
        mIvRecommendReasonIcon1.setVisibility(View.GONE)
        mClRecommendReason1.setVisibility(View.GONE)
    }

    fun clearRecommendReason2() {
        mTvRecommendReason2.text = ""
        mLlRecommendReason2.setBackground(null)
        mIvRecommendReasonCornerMark2.setImageDrawable(null)
        mIvRecommendReasonCornerMark2.setVisibility(View.GONE)
        mIvRecommendReasonIcon2.setImageDrawable(null)
        mIvRecommendReasonIcon2.setVisibility(View.GONE)
        mClRecommendReason2.setVisibility(View.GONE)
    }

    fun clearRecommendReason3() {
        mTvRecommendReason3.text = ""
        mLlRecommendReason3.setBackground(null)
        mIvRecommendReasonCornerMark3.setImageDrawable(null)
        mIvRecommendReasonCornerMark3.setVisibility(View.GONE)
        mIvRecommendReasonIcon3.setImageDrawable(null)
        mIvRecommendReasonIcon3.setVisibility(View.GONE)
        mClRecommendReason3.setVisibility(View.GONE)
    }

    /**
     * The field is nulled whether or not the set is running. Only a running set is ended, and its
     * own listeners are removed first so its end listener does not touch the field.
     */
    private fun stopSwitch2FollowStatusAnims() {
        val anim = mSwitch2FollowStatusAnim
        mSwitch2FollowStatusAnim = null
        if (anim != null && anim.isRunning()) {
            anim.removeAllListeners()
            anim.end()
        }
    }

    /**
     * Builds a linear scaleX/scaleY animator on one view, with the same keyframes for both axes.
     * Callers pass 0f, 1f to grow a bubble from nothing.
     */
    private fun generateScaleAnim(view: View,
                                  duration: Long,
                                  vararg values: Float): Animator {
        val anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", *values),
                PropertyValuesHolder.ofFloat("scaleY", *values))
        anim.setDuration(duration)
        anim.setInterpolator(LinearInterpolator())
        return anim
    }

    /**
     * Mirrors the follow stop helper for the normal sequence. Because the set's end listener is
     * removed, stopping it leaves mStatus as it was rather than setting NORMAL.
     */
    private fun stopSwitch2NormalStatusAnims() {
        val anim = mSwitch2NormalStatusAnim
        mSwitch2NormalStatusAnim = null
        if (anim != null && anim.isRunning()) {
            anim.removeAllListeners()
            anim.end()
        }
    }

    /**
     * Returns null instead of throwing when the id cannot be resolved. One case is the id 0 left
     * when setBaseConfigure was never called, for which ContextCompat throws
     * Resources.NotFoundException.
     */
    private fun getSafeDrawable(id: Int): Drawable? {
        var drawable: Drawable? = null
        try {
            drawable = ContextCompat.getDrawable(context, id)
        } catch (e: Exception) {
            //ignore
        }

        return drawable
    }

    /**
     * Receives followClick when the avatar area is tapped while not followed.
     */
    interface OInFollowClickListener {
        fun followClick()
    }

    companion object {
        /**
         * Built once, when the companion object is initialised, and shared by every instance of
         * this view.
         */
        private val optionImg = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(CircleBitmapDisplayer())
                .build()

        /**
         * These are the values mStatus holds.
         */
        const val STATUS_NORMAL = 0x00001  // 正常状态
        const val STATUS_FOLLOW = 0x00002  // 已关注状态
        const val STATUS_ANIMATING = 0x00003 // 动画中状态
    }
}
