/*
 * Cycles through its children one at a time by sliding them along one axis with property
 * animators, so only one child rests in view. A single animator at a time is held in
 * mOverturnAnimator. The shared mLoopListener, on each natural end, hides the child that left,
 * advances mCurrentDisplayingChildIndex and builds the next animator, wrapping back to child 0
 * after the last child. Animation starts once the view is attached, sized and isRunning is set,
 * and restarts from child 0 on resize or when children change; detaching or stopping cancels it
 * and shows child 0 again. In continuous mode the outgoing and incoming children move together;
 * otherwise each child slides in, waits, then slides out before the next.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.pelnoren.party.R;

/**
 * 循环翻转布局
 */
public class LoopTranslateLayout extends FrameLayout {
    /**
     * Instance constants rather than static; getOverturnFieldName treats any mode other than
     * MODE_HORIZONTAL as vertical.
     */
    public final int MODE_HORIZONTAL = 1;//水平
    public final int MODE_VERTICAL = 2;//垂直

    private int mOverturnMode = MODE_HORIZONTAL;//动画播放的方向
    /**
     * Used as the start delay whenever a child has no positive delay tag, and stored as the tag by
     * addChild(View).
     */
    private long mEachChildDisplayTime = 2000L;//每个子view显示的时间
    private long mTurnDuringTime = 500L;//翻页动画执行的时间
    /**
     * Starts true, so the loop begins on its own once attached and sized; only startOverturnAnim
     * and stopOverturnAnim change it, and both animator generators return null while it is false.
     */
    private boolean isRunning = true;
    /**
     * When true, the outgoing and incoming child slide together; when false, each child slides in,
     * waits and slides out alone.
     */
    private boolean isContinues = false;
    /**
     * Property name, translationX or translationY, handed to ObjectAnimator; recomputed whenever
     * the mode changes.
     */
    private String mOverturnFieldName;
    private int mCurrentDisplayingChildIndex;//当前显示的子view的索引位置
    /**
     * The only live animator; cleared by innerCancelOverturnAnim or by the listener when it ends,
     * and compared in onAnimationEnd so stale animators are ignored.
     */
    private Animator mOverturnAnimator;
    private Interpolator mInterpolator = null;//插值器

    public LoopTranslateLayout(Context context) {
        this(context, null, -1);
    }

    public LoopTranslateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LoopTranslateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取自定义属性
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoopTranslateLayout);
            if (ta != null) {
                mOverturnMode = ta.getInteger(R.styleable.LoopTranslateLayout_loopTranslateLayout_overturnMode, mOverturnMode);
                // Missing attributes fall back to 2000 ms display and 500 ms turn time, matching
                // the field defaults.
                mEachChildDisplayTime = ta.getInteger(R.styleable.LoopTranslateLayout_loopTranslateLayout_eachChildDisplayTime, 2000);
                mTurnDuringTime = ta.getInteger(R.styleable.LoopTranslateLayout_loopTranslateLayout_turnDuringTime, 500);
                isContinues = ta.getBoolean(R.styleable.LoopTranslateLayout_loopTranslateLayout_isContinues, isContinues);
                ta.recycle();
            }
        }
        // Must come after the mode attribute is read, since the property name depends on it.
        mOverturnFieldName = getOverturnFieldName(mOverturnMode);
    }

    /**
     * 添加孩子
     */
    public void addChild(View child) {
        addChild(child, mEachChildDisplayTime);
    }

    /**
     * 添加孩子
     *
     * @param child            孩子
     * @param eachDisplayDelay 动画开始时间
     */
    public void addChild(View child, long eachDisplayDelay) {
        if (child != null) {
            // A non-positive delay leaves the tag unset, so setStartDelay falls back to
            // mEachChildDisplayTime.
            if (eachDisplayDelay > 0)
                child.setTag(R.id.tag_0, eachDisplayDelay);//保存每个动画的延时时间
            // Only the first child is shown at rest; later ones stay invisible until the listener
            // reveals them.
            child.setVisibility(getChildCount() > 0 ? INVISIBLE : VISIBLE);
            // addView triggers onViewAdded, which may start the loop if the view is attached and
            // sized.
            super.addView(child);
        }
    }

    public void removeChild(View child) {
        super.removeView(child);
    }

    /**
     * 清除所有孩子
     */
    public void clearChildren() {
        super.removeAllViews();
    }

    /**
     * 设置翻转模式
     */
    public void setOverTurnMode(int mode) {
        if (this.mOverturnMode != mode) {
            this.mOverturnMode = mode;
            // Only animators built afterwards use the new axis; a running animator keeps the old
            // one until it ends.
            mOverturnFieldName = getOverturnFieldName(mOverturnMode);
        }
    }

    /**
     * 设置插值器
     */
    public void setInterpolator(Interpolator interpolator) {
        // Read each time an animator is built, so it takes effect from the next turn.
        this.mInterpolator = interpolator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Normalises children declared in XML, which do not pass through addChild's visibility
        // setup.
        displayFirstChild();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped while the size is still zero; onSizeChanged starts the loop once layout gives a
        // size.
        if (shouldStartNewAnimation()) {
            startFirstOverturnAnim();
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        processChildAdded();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        processChildRemoved();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // isRunning is left as it is, so reattaching resumes the loop.
        innerStopOverturnAnim();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Unlike the other entry points this does not check for a running animator;
        // startFirstOverturnAnim cancels the current one, so each resize restarts from child 0
        // using the new width or height as travel distance.
        if (getWidth() > 0 && getHeight() > 0 && isRunning)
            startFirstOverturnAnim();
    }

    /**
     * 处理子view添加到当前布局中的情况
     */
    private void processChildAdded() {
        if (ViewCompat.isAttachedToWindow(this) && shouldStartNewAnimation())
            startFirstOverturnAnim();
    }

    /**
     * 处理子view从当前布局中移除了的情况
     */
    private void processChildRemoved() {
        // Resets to child 0 first, since removal shifts indexes and the stored index may now be
        // out of range.
        innerStopOverturnAnim();
        // Restarts through the wrap step, sliding from the last child into child 0.
        if (ViewCompat.isAttachedToWindow(this))
            innerStartOverturnAnim();
    }

    /**
     * 开始执行第一次动画
     */
    private void startFirstOverturnAnim() {
        int childCount = getChildCount();
        if (childCount > 1) {
            // Cancel before building so a single animator drives the children.
            innerCancelOverturnAnim();
            mOverturnAnimator = generateFirstOverturnAnim(mLoopListener);
            if (mOverturnAnimator != null) {
                mOverturnAnimator.start();
            } else {
                // A null animator means zero size or not running; child 0 is shown at rest
                // instead.
                mCurrentDisplayingChildIndex = 0;
                displayFirstChild();
            }
        } else if (childCount == 1) {
            mCurrentDisplayingChildIndex = 0;
            displayFirstChild();
        }
    }

    public void startOverturnAnim() {
        if (!isRunning) {
            isRunning = true;
            // Begins with the wrap transition from the last child to child 0, not with
            // generateFirstOverturnAnim.
            innerStartOverturnAnim();
        }
    }

    public void stopOverturnAnim() {
        if (isRunning) {
            isRunning = false;
            innerStopOverturnAnim();
        }
    }

    private void innerStartOverturnAnim() {
        int childCount = getChildCount();
        if (childCount > 1) {
            // The last child is the outgoing view and child 0 the incoming one, with the index
            // reset to 0 to match.
            View fromChild = getChildAt(childCount - 1);
            mCurrentDisplayingChildIndex = 0;
            View toChild = getChildAt(0);
            innerCancelOverturnAnim();
            mOverturnAnimator = generateOverturnAnim(fromChild, toChild, mLoopListener);
            if (mOverturnAnimator != null) {
                mOverturnAnimator.start();
            }
        }
    }

    private void innerStopOverturnAnim() {
        innerCancelOverturnAnim();
        mCurrentDisplayingChildIndex = 0;
        // Any remaining child, even a single one, is reset so that child 0 is shown in place.
        if (getChildCount() > 0) {
            displayFirstChild();
        }
    }

    private boolean hasOverturnAnimRunning() {
        return mOverturnAnimator != null && mOverturnAnimator.isRunning();
    }

    private void innerCancelOverturnAnim() {
        if (mOverturnAnimator != null) {
            // Listeners are detached before cancel, because cancel also delivers onAnimationEnd
            // and mLoopListener would otherwise schedule the next turn.
            mOverturnAnimator.removeAllListeners();
            mOverturnAnimator.cancel();
            mOverturnAnimator = null;
        }
    }

    /**
     * 设置第一个子view可见,其余子view隐藏
     */
    private void displayFirstChild() {
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.setVisibility(View.VISIBLE);
                    child.setTranslationX(0f);
                    child.setTranslationY(0f);
                } else {
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 将所有子view隐藏掉
     */
    private void disappearAllChildren() {
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                child.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 生成第一个的翻转动画
     * 每执行一次动画就 mCurrentDisplayingChildIndex++
     */
    private Animator generateFirstOverturnAnim(AnimatorListenerAdapter listener) {
        // Always starts at child 0 moving toward child 1; its caller checks there are at least two
        // children.
        mCurrentDisplayingChildIndex = 0;
        View fromChild = getChildAt(0);
        View toChild = getChildAt(mCurrentDisplayingChildIndex + 1);
        if (fromChild != null && toChild != null && getWidth() > 0 && getHeight() > 0 && isRunning) {
            fromChild.setTranslationX(0f);
            fromChild.setTranslationY(0f);
            fromChild.setVisibility(VISIBLE);
            // Travel is the full width or height, negated so the child leaves toward the start
            // edge; width 300 gives a slide from 0 to -300.
            int targetX = mOverturnMode == MODE_HORIZONTAL ? getWidth() : getHeight();
            targetX = -targetX;
            Animator animator;
            if (isContinues) {
                // The index now points at the incoming child 1, and generateOverturnAnim builds
                // the combined slide.
                mCurrentDisplayingChildIndex++;
                animator = generateOverturnAnim(fromChild, toChild, listener);
            } else {
                // Only child 0 moves out, after its own delay; the index stays 0 and the listener
                // then brings child 1 in.
                animator = ObjectAnimator.ofFloat(fromChild, mOverturnFieldName, 0, targetX).setDuration(mTurnDuringTime);
                setStartDelay(fromChild, animator);
                animator.addListener(listener);
            }
            return animator;
        } else {
            return null;
        }
    }

    /**
     * 生成翻转动画
     *
     * @param fromChild topView
     * @param toChild   bottomView
     */
    private Animator generateOverturnAnim(View fromChild, View toChild, AnimatorListenerAdapter listener) {
        // fromChild is checked only in the continuous branch; the other branch does not use it.
        if (toChild != null && getWidth() > 0 && getHeight() > 0 && isRunning) {
            int targetX;
            if (mOverturnMode == MODE_HORIZONTAL) {
                targetX = getWidth();//水平上移
                // Parks the incoming child one full size past the far edge, e.g. translationX 300
                // for width 300, so it starts out of view.
                toChild.setTranslationX(targetX);
                toChild.setTranslationY(0);
            } else {
                targetX = getHeight();//垂直上移
                toChild.setTranslationY(targetX);
                toChild.setTranslationX(0);
            }
            targetX = -targetX;
            AnimatorSet set = new AnimatorSet();
            if (isContinues) {
                if (fromChild == null) return null;
                Animator animator1;//最底部的移动到最顶部
                Animator animator2;//翻转出去的view移动到底部
                Interpolator innerInterpolator = mInterpolator;//插值器
                // Incoming child slides from +size to 0 while the outgoing one slides from 0 to
                // -size, both over mTurnDuringTime, after the outgoing child's delay so it stays
                // fully shown for that long.
                animator1 = ObjectAnimator.ofFloat(toChild, mOverturnFieldName, -targetX, 0).setDuration(mTurnDuringTime);
                if (innerInterpolator != null)
                    animator1.setInterpolator(innerInterpolator);

                animator2 = ObjectAnimator.ofFloat(fromChild, mOverturnFieldName, 0, targetX).setDuration(mTurnDuringTime);
                if (innerInterpolator != null)
                    animator2.setInterpolator(innerInterpolator);

                setStartDelay(fromChild, set);
                set.playTogether(animator2, animator1);
                set.addListener(listener);
            } else {
                Animator animator1;//转进来-> 移到顶部
                Animator animator2;//转出去-> 移出布局
                Interpolator innerInterpolator = mInterpolator;//插值器
                // The incoming child slides in, then after its own delay slides back out to -size;
                // the outgoing child is not animated because the previous step already moved it
                // out.
                animator1 = ObjectAnimator.ofFloat(toChild, mOverturnFieldName, -targetX, 0).setDuration(mTurnDuringTime);
                if (innerInterpolator != null) animator1.setInterpolator(innerInterpolator);

                animator2 = ObjectAnimator.ofFloat(toChild, mOverturnFieldName, 0, targetX).setDuration(mTurnDuringTime);
                if (innerInterpolator != null)
                    animator2.setInterpolator(innerInterpolator);

                setStartDelay(toChild, animator2);
                set.playSequentially(animator1, animator2);
                set.addListener(listener);
            }
            return set;
        } else {
            return null;
        }
    }

    /**
     * 设置每个动画开启前的延时时间
     */
    private void setStartDelay(View targetChild, Animator targetAnimator) {
        // A missing, non-Long or non-positive tag yields mEachChildDisplayTime.
        Object tag = targetChild.getTag(R.id.tag_0);
        if (tag instanceof Long) {
            long thisDelay = (Long) tag;
            if (thisDelay <= 0) thisDelay = mEachChildDisplayTime;
            targetAnimator.setStartDelay(thisDelay);
        } else {
            targetAnimator.setStartDelay(mEachChildDisplayTime);
        }
    }

    /**
     * 生成子view翻转动画的监听器
     */
    private final AnimatorListenerAdapter mLoopListener = new AnimatorListenerAdapter() {
        private long startTimeMillis;//动画开始的时间

        @Override
        public void onAnimationStart(Animator animation) {
            // Wall time taken here is compared with the animation duration in onAnimationEnd.
            startTimeMillis = System.currentTimeMillis();
            int childCount = getChildCount();
            if (childCount > mCurrentDisplayingChildIndex) {
                //动画开始,显示当前索引的view
                View child = getChildAt(mCurrentDisplayingChildIndex);
                if (child != null) {
                    child.setVisibility(View.VISIBLE);
                }
                // The previous child, still sliding out, must stay visible too; index 0 wraps to
                // the last child, e.g. with 3 children index 0 reveals child 2.
                if (isContinues) {
                    //显示当前索引的前一个索引的view
                    int lastIndex = mCurrentDisplayingChildIndex - 1;
                    if (lastIndex < 0 && childCount > 1) lastIndex = childCount - 1;
                    if (lastIndex >= 0 && lastIndex < childCount) {
                        child = getChildAt(lastIndex);
                        if (child != null) {
                            child.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animation.removeAllListeners();
            // An animator that is no longer current, such as one replaced after a restart, is
            // ignored.
            if (mOverturnAnimator == animation) {//监听的当前正在执行动画对象
                mOverturnAnimator = null;
                //try to pick next child
                int childCount = getChildCount();
                View fromChild = null;
                if (childCount > mCurrentDisplayingChildIndex) {
                    //动画结束,隐藏当前动画播放完成的子view
                    fromChild = getChildAt(mCurrentDisplayingChildIndex);
                    // Continuous mode hides the child that slid out, the previous index wrapping
                    // as in onAnimationStart; otherwise the current child has slid out itself and
                    // is hidden.
                    if (isContinues) {
                        //隐藏当前索引前一个view
                        int lastIndex = mCurrentDisplayingChildIndex - 1;
                        if (lastIndex < 0 && childCount > 1) lastIndex = childCount - 1;
                        if (lastIndex >= 0 && lastIndex < childCount) {
                            View lastView = getChildAt(lastIndex);
                            if (lastView != null) {
                                lastView.setVisibility(INVISIBLE);
                            }
                        }
                    } else {
                        if (fromChild != null) fromChild.setVisibility(INVISIBLE);
                    }
                }
                long executeTime = System.currentTimeMillis() - startTimeMillis;//当前动画执行的时长
                // Continues only if at least the reported duration less 10 ms of wall time has
                // passed; a lone 500 ms ObjectAnimator needs 490 ms.
                if (childCount > 1 && executeTime >= animation.getDuration() - 10) {
                    // Trace with 3 children, non-continuous: index 0 ends, moves to 1 and animates
                    // child 1, then 2; at index 2 no next child exists, so the else branch wraps
                    // to child 0 via innerStartOverturnAnim.
                    if (childCount > mCurrentDisplayingChildIndex + 1) {//当前索引小于子view总数
                        mCurrentDisplayingChildIndex++;
                        View toChild = getChildAt(mCurrentDisplayingChildIndex);
                        if (toChild != null) {
                            innerCancelOverturnAnim();
                            // fromChild is the child just shown, used as the outgoing view in
                            // continuous mode.
                            mOverturnAnimator = generateOverturnAnim(fromChild, toChild, mLoopListener);
                            if (mOverturnAnimator != null) {
                                mOverturnAnimator.start();
                            }
                        } else {
                            innerStartOverturnAnim();
                        }
                    } else {
                        innerStartOverturnAnim();
                    }
                } else if (childCount == 1) {
                    // Down to one child after removals: show it at rest and stop looping.
                    displayFirstChild();
                }
            }
        }
    };

    /**
     * 判断是否应该开始动画
     */
    private boolean shouldStartNewAnimation() {
        // All conditions must hold; a running animator is left alone rather than restarted.
        return getWidth() > 0 && getHeight() > 0 && isRunning && !hasOverturnAnimRunning();
    }

    /**
     * 获得动画名
     *
     * @param mode 动画执行模式 MODE_HORIZONTAL：水平 MODE_VERTICAL：垂直
     */
    private String getOverturnFieldName(int mode) {
        if (mode == MODE_HORIZONTAL)
            return "translationX";
        else
            return "translationY";
    }
}
