/*
 * Manages a detached overlay made of a paging area of entries, a dot indicator and a close button,
 * each inflated lazily from a ViewStub the first time a non-empty batch of entries arrives.
 * onReceivedShowFloatWindow builds or refreshes these views, hands the entries to
 * RoomFloatWindowsInfinityAutoScrollHelper and reveals everything together.
 * onReceivedDismissFloatWindow plays a slide-out and then either hides the views or tears them
 * down. The helper reports page changes back so the selected dot can move, and page clicks go to
 * each entry's action with the page's screen bounds.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.ViewHelper;
import com.pelnoren.chunk.app.widget.helper.RoomFloatWindowsInfinityAutoScrollHelper;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import com.pelnoren.party.R;

public final class FloatWindowHolder {

    /**
     * Supplied to the constructor and may be null; only a close-button click calls it.
     */
    public interface FloatWindowListener {
        //关闭浮动窗口被点击
        void onCloseFloatWindowClicked();
    }

    private final View mLayout;
    private final FloatWindowListener mFloatWindowListener;

    /**
     * Inflated with attachToRoot false, so nothing shows until addToContainer is called. Only the
     * three stubs are looked up here; the views behind them are created on demand.
     */
    public FloatWindowHolder(LayoutInflater inflater, ViewGroup container, FloatWindowListener floatWindowListener) {
        mLayout = inflater.inflate(R.layout.voice_chat_room_float_window, container, false);
        voiceChatRoomActivity_vs_closeFloatWindow = mLayout.findViewById(R.id.voiceChatRoomActivity_vs_closeFloatWindow);
        voiceChatRoomActivity_vs_floatWindow = mLayout.findViewById(R.id.voiceChatRoomActivity_vs_floatWindow);
        voiceChatRoomActivity_vs_floatWindowIndicator = mLayout.findViewById(R.id.voiceChatRoomActivity_vs_floatWindowIndicator);
        mFloatWindowListener = floatWindowListener;
    }

    // ******************************************************** 集成 *******************************************************

    public void addToContainer(ViewGroup container) {
        // No-op when the layout is already inside container; otherwise it is detached from its old
        // parent first, since addView rejects a view that already has a parent.
        ViewParent parent = mLayout.getParent();
        if (parent != container) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mLayout);
            }
            container.addView(mLayout);
        }
    }

    /**
     * No-op when the layout is unattached; both dismiss paths end here.
     */
    public void removeFromContainer() {
        ViewParent parent = mLayout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mLayout);
        }
    }

    // ******************************************************** 状态变化 *******************************************************

    private ViewStub voiceChatRoomActivity_vs_closeFloatWindow;
    /**
     * Each stub is nulled right after it is inflated, so a null stub means its view was already
     * created. The getParent checks skip a stub that is no longer in the hierarchy, since
     * ViewStub.inflate removes it.
     */
    private ViewStub voiceChatRoomActivity_vs_floatWindow;
    private ViewStub voiceChatRoomActivity_vs_floatWindowIndicator;

    private RoomFloatWindowsInfinityAutoScrollHelper mInfinityAutoScrollHelper;
    private LinearLayout voiceChatRoomActivity_ll_floatWindowIndicator;
    private View voiceChatRoomActivity_v_floatWindowIndicatorSelected;
    private ImageView voiceChatRoomActivity_iv_closeFloatWindow;
    /**
     * Scratch buffer that every page click reuses to read the page's screen position.
     */
    final int[] mLocation = new int[2];

    /**
     * A null or empty array returns at once and leaves any shown window as it is; hiding goes
     * through onReceivedDismissFloatWindow.
     */
    public void onReceivedShowFloatWindow(RoomFloatWindowEntity[] windowEntities, int pendingAnimation) {
        //判断是否需要创建浮动窗口
        if (windowEntities != null && windowEntities.length > 0) {
            if (mInfinityAutoScrollHelper == null) {
                // The pager is built at most once per holder. After teardown nulls the helper,
                // this stub is already null, so later calls create no pager and skip everything
                // guarded by the helper.
                if (voiceChatRoomActivity_vs_floatWindow != null && voiceChatRoomActivity_vs_floatWindow.getParent() != null) {
                    ViewPager floatWindowViewPager = (ViewPager) voiceChatRoomActivity_vs_floatWindow.inflate();
                    ViewHelper.setViewOutline(floatWindowViewPager, DipPxConversion.dip2px(10.0F), 0);
                    // Stays invisible until the reveal step below passes View.VISIBLE to the
                    // helper.
                    floatWindowViewPager.setVisibility(View.INVISIBLE);
                    mInfinityAutoScrollHelper = new RoomFloatWindowsInfinityAutoScrollHelper(floatWindowViewPager);
                    mInfinityAutoScrollHelper.setListener(new RoomFloatWindowsInfinityAutoScrollHelper.PositionChangedListener() {
                        @Override
                        public void onPositionChanged(int dataPosition, int positionToViewPager) {
                            // Moves the selected dot to child index positionToViewPager, which
                            // shifts the other dots around it. With three dots and position 2, the
                            // dot is removed and re-added as the last child. Positions at or past
                            // the child count are ignored.
                            if (voiceChatRoomActivity_v_floatWindowIndicatorSelected != null) {
                                ViewParent parent = voiceChatRoomActivity_v_floatWindowIndicatorSelected.getParent();
                                if (parent instanceof ViewGroup) {
                                    ViewGroup indicatorParent = (ViewGroup) parent;
                                    if (positionToViewPager < indicatorParent.getChildCount()) {
                                        indicatorParent.removeView(voiceChatRoomActivity_v_floatWindowIndicatorSelected);
                                        indicatorParent.addView(voiceChatRoomActivity_v_floatWindowIndicatorSelected, positionToViewPager);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onPageClicked(View view, RoomFloatWindowEntity entity) {
                            //获取点击位置
                            if (entity.action != null) {
                                view.getLocationOnScreen(mLocation);
                                entity.action.onFloatWindowItemClicked(mLocation[0], mLocation[1], view.getWidth(), view.getHeight());
                            }
                        }
                    });
                    voiceChatRoomActivity_vs_floatWindow = null;
                }
            }
            if (mInfinityAutoScrollHelper != null) {
                //是否显示浮动窗口Indicator
                if (windowEntities.length > 1) {
                    if (voiceChatRoomActivity_ll_floatWindowIndicator == null && voiceChatRoomActivity_vs_floatWindowIndicator != null && voiceChatRoomActivity_vs_floatWindowIndicator.getParent() != null) {
                        voiceChatRoomActivity_ll_floatWindowIndicator = (LinearLayout) voiceChatRoomActivity_vs_floatWindowIndicator.inflate();
                        voiceChatRoomActivity_v_floatWindowIndicatorSelected = voiceChatRoomActivity_ll_floatWindowIndicator.findViewById(R.id.roomMainFragment_v_floatWindowIndicatorSelected);
                        voiceChatRoomActivity_vs_floatWindowIndicator = null;
                        voiceChatRoomActivity_ll_floatWindowIndicator.setVisibility(View.INVISIBLE);
                    } else if (voiceChatRoomActivity_ll_floatWindowIndicator != null && voiceChatRoomActivity_ll_floatWindowIndicator.getParent() == null) {
                        if (voiceChatRoomActivity_iv_closeFloatWindow != null) {
                            ViewParent parent = voiceChatRoomActivity_iv_closeFloatWindow.getParent();
                            if (parent instanceof ViewGroup) {
                                ViewGroup wrapper = (ViewGroup) parent;
                                wrapper.addView(voiceChatRoomActivity_ll_floatWindowIndicator, wrapper.indexOfChild(voiceChatRoomActivity_iv_closeFloatWindow));
                            }
                        }
                    }
                    if (voiceChatRoomActivity_ll_floatWindowIndicator != null) {
                        //添加全部View
                        voiceChatRoomActivity_ll_floatWindowIndicator.removeAllViews();
                        voiceChatRoomActivity_ll_floatWindowIndicator.addView(voiceChatRoomActivity_v_floatWindowIndicatorSelected);
                        LayoutInflater inflater = LayoutInflater.from(voiceChatRoomActivity_ll_floatWindowIndicator.getContext());
                        for (int i = 0, j = windowEntities.length - 1; i < j; i++) {
                            View view = inflater.inflate(R.layout.part_normal_room_float_window_unselected_indicator, voiceChatRoomActivity_ll_floatWindowIndicator, false);
                            voiceChatRoomActivity_ll_floatWindowIndicator.addView(view);
                        }
                    }
                } else if (voiceChatRoomActivity_ll_floatWindowIndicator != null) {
                    removeViewFromParent(voiceChatRoomActivity_ll_floatWindowIndicator);
                }
                mInfinityAutoScrollHelper.infinityAutoScroll(5000L, windowEntities, null, pendingAnimation);
            }
            // Created after the indicator, so on the first call the indicator comes from its own
            // stub rather than from the reinsertion branch that needs this button.
            if (voiceChatRoomActivity_iv_closeFloatWindow == null) {
                if (voiceChatRoomActivity_vs_closeFloatWindow != null && voiceChatRoomActivity_vs_closeFloatWindow.getParent() != null) {
                    voiceChatRoomActivity_iv_closeFloatWindow = (ImageView) voiceChatRoomActivity_vs_closeFloatWindow.inflate();
                    voiceChatRoomActivity_iv_closeFloatWindow.setOnClickListener(mClickListener);
                    voiceChatRoomActivity_iv_closeFloatWindow.setVisibility(View.INVISIBLE);
                    voiceChatRoomActivity_vs_closeFloatWindow = null;
                }
            }
            // Reveal step: pendingAnimation -1 loads push_left_in, and any other value reveals the
            // views without animation. A single Animation instance is started on the pager, the
            // indicator and the close button so they move together.
            if (mInfinityAutoScrollHelper != null) {
                Animation tempAnimation;
                switch (pendingAnimation) {
                    case -1:
                        tempAnimation = AnimationUtils.loadAnimation(mLayout.getContext(), R.anim.push_left_in);
                        break;
                    default:
                        tempAnimation = null;
                        break;
                }
                if (voiceChatRoomActivity_ll_floatWindowIndicator != null) {
                    voiceChatRoomActivity_ll_floatWindowIndicator.setVisibility(View.VISIBLE);
                }
                if (voiceChatRoomActivity_iv_closeFloatWindow != null) {
                    voiceChatRoomActivity_iv_closeFloatWindow.setVisibility(View.VISIBLE);
                }
                mInfinityAutoScrollHelper.startAnimation(tempAnimation, View.VISIBLE);
                if (tempAnimation != null) {
                    if (voiceChatRoomActivity_ll_floatWindowIndicator != null) {
                        voiceChatRoomActivity_ll_floatWindowIndicator.startAnimation(tempAnimation);
                    }
                    if (voiceChatRoomActivity_iv_closeFloatWindow != null) {
                        voiceChatRoomActivity_iv_closeFloatWindow.startAnimation(tempAnimation);
                    }
                }
            }
        }
    }

    /**
     * With a pager present, push_right_out plays on all three views and the work finishes in
     * onAnimationEnd: the views go GONE, and immediately true also tears them down. Without a
     * pager there is nothing to animate. Either way the layout is detached at the end; immediately
     * false keeps the views for the next show to reuse.
     */
    public void onReceivedDismissFloatWindow(boolean immediately) {
        if (mInfinityAutoScrollHelper != null) {
            Animation tempAnimation = AnimationUtils.loadAnimation(mLayout.getContext(), R.anim.push_right_out);
            tempAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mInfinityAutoScrollHelper != null) {
                        mInfinityAutoScrollHelper.startAnimation(null, View.GONE);
                    }
                    if (voiceChatRoomActivity_ll_floatWindowIndicator != null) {
                        voiceChatRoomActivity_ll_floatWindowIndicator.setVisibility(View.GONE);
                    }
                    if (voiceChatRoomActivity_iv_closeFloatWindow != null) {
                        voiceChatRoomActivity_iv_closeFloatWindow.setVisibility(View.GONE);
                    }
                    if (immediately) {
                        // Runs with delayed removal, so the indicator and close button are removed
                        // through post instead of inside this animation callback.
                        onReceivedDismissFloatWindowImp(true);
                    }
                    removeFromContainer();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mInfinityAutoScrollHelper.startAnimation(tempAnimation, View.VISIBLE);
            if (voiceChatRoomActivity_ll_floatWindowIndicator != null) {
                voiceChatRoomActivity_ll_floatWindowIndicator.startAnimation(tempAnimation);
            }
            if (voiceChatRoomActivity_iv_closeFloatWindow != null) {
                voiceChatRoomActivity_iv_closeFloatWindow.startAnimation(tempAnimation);
            }
        } else {
            if (immediately) {
                onReceivedDismissFloatWindowImp(false);
            }
            removeFromContainer();
        }
    }

    /**
     * Nulls the helper and the view fields so they count as absent afterwards. isDelayRun is
     * passed to the helper and decides whether the indicator and close button are removed now or
     * in a Runnable posted to that view.
     */
    private void onReceivedDismissFloatWindowImp(boolean isDelayRun) {
        if (mInfinityAutoScrollHelper != null) {
            mInfinityAutoScrollHelper.releaseAndRemoveViewPager(isDelayRun);
            mInfinityAutoScrollHelper = null;
        }
        if (voiceChatRoomActivity_ll_floatWindowIndicator != null) {
            if (isDelayRun) {
                voiceChatRoomActivity_ll_floatWindowIndicator.post(() -> {
                    removeViewFromParent(voiceChatRoomActivity_ll_floatWindowIndicator);
                    voiceChatRoomActivity_ll_floatWindowIndicator = null;
                });
            } else {
                removeViewFromParent(voiceChatRoomActivity_ll_floatWindowIndicator);
                voiceChatRoomActivity_ll_floatWindowIndicator = null;
            }
        }
        if (voiceChatRoomActivity_iv_closeFloatWindow != null) {
            // Cleared at once even when removal is posted, so a click that arrives before the
            // posted removal no longer reaches the listener.
            voiceChatRoomActivity_iv_closeFloatWindow.setOnClickListener(null);
            if (isDelayRun) {
                voiceChatRoomActivity_iv_closeFloatWindow.post(() -> {
                    removeViewFromParent(voiceChatRoomActivity_iv_closeFloatWindow);
                    voiceChatRoomActivity_iv_closeFloatWindow = null;
                });
            } else {
                removeViewFromParent(voiceChatRoomActivity_iv_closeFloatWindow);
                voiceChatRoomActivity_iv_closeFloatWindow = null;
            }
        }
    }

    private void removeViewFromParent(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    /**
     * Installed on the close button when that button is inflated; it reacts only to the current
     * button and only when a listener was supplied.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v == voiceChatRoomActivity_iv_closeFloatWindow && mFloatWindowListener != null) {
                mFloatWindowListener.onCloseFloatWindowClicked();
            }
        }
    };
}
