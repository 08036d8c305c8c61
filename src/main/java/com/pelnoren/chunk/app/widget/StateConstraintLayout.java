/*
 * Overlays loading, empty and failed views on top of the layout's own children, driven by an
 * integer state. The constructor reads layout resources and the initial state from XML attributes.
 * onFinishInflate then adds one ViewStub per overlay and shows that state. Each state change hides
 * every overlay, then lazily inflates and raises the one for the new state; SUCCESS and NONE leave
 * only the content visible.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.IntDef;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Deprecated
public final class StateConstraintLayout extends ConstraintLayout {

    private ViewStub mEmptyVS, mLoadingVS, mFailedVS;

    private View mEmptyView;
    private View mLoadingView;
    private View mFailedView;

    /**
     * Stays 0 unless the emptyRes attribute is set; a ViewStub with resource 0 throws on inflate,
     * which the EMPTY case swallows, so nothing is shown.
     */
    private int mEmptyRes;
    private int mLoadingRes = R.layout.item_state_loading;
    private int mFailedRes = R.layout.public_network_error_tabbarbackground_layout;

    /**
     * Copied into mState in onFinishInflate; until then mState stays NONE, so getCurrentState
     * reports 0.
     */
    private int mInitState  = STATE.LOADING;

    @StateRef
    private int mState;

    private OnRetryListener mOnRetryListener;

    public StateConstraintLayout(Context context) {
        this(context, null);
    }

    public StateConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initAttrs runs before any children exist, so the resource ids are fixed by the time
     * onFinishInflate builds the stubs.
     */
    public StateConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    public StateConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs, defStyleAttr);
    }

    public interface OnRetryListener {
        void onRetry();
    }

    /**
     * The failed view's click handler reads this field on each tap, so it may be replaced or
     * cleared at any time, even after the failed view was inflated.
     */
    public void resetOnRetryListener(OnRetryListener onFailListener) {
        this.mOnRetryListener = onFailListener;
    }

    /**
     * These are the only values refreshDisplayView accepts; an initState attribute must use the
     * same integers, e.g. 4 for EMPTY.
     */
    public interface STATE {
        int NONE = 0;
        /**
         * The loading state.
         */
        int LOADING = 1;
        /**
         * The fail state.
         */
        int FAIL = 2;
        /**
         * The success state.
         */
        int SUCCESS = 3;
        /**
         * The empty state.
         */
        int EMPTY = 4;
    }

    /**
     * Checked only by lint; at runtime any int can be passed, and refreshDisplayView throws for
     * one outside 0 to 4.
     */
    @IntDef({
            STATE.NONE,
            STATE.LOADING,
            STATE.FAIL,
            STATE.SUCCESS,
            STATE.EMPTY
    })
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface StateRef {

    }

    public int getCurrentState(){
        return mState;
    }

    /**
     * Skips the refresh when the state is unchanged, so a second setState(FAIL) does nothing;
     * setStateSurely forces it.
     */
    public void setState(@StateRef int state) {
        if (mState != state) {
            setStateSurely(state);
        }
    }

    /**
     * Always re-runs the hide-and-show pass, and for LOADING, EMPTY and FAIL depends on the stubs
     * built in onFinishInflate.
     */
    public void setStateSurely(@StateRef int state) {
        mState = state;
        refreshDisplayView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mState = mInitState;

        // Each stub gets its own params object; with MATCH_CONSTRAINT and all four edges
        // tied to the parent, each overlay covers the whole layout.
        mEmptyVS = new ViewStub(getContext());
        mEmptyVS.setLayoutParams(newOverlayParams());
        mEmptyVS.setLayoutResource(mEmptyRes);
        addView(mEmptyVS);

        mLoadingVS = new ViewStub(getContext());
        mLoadingVS.setLayoutParams(newOverlayParams());
        mLoadingVS.setLayoutResource(mLoadingRes);
        addView(mLoadingVS);

        mFailedVS = new ViewStub(getContext());
        mFailedVS.setLayoutParams(newOverlayParams());
        mFailedVS.setLayoutResource(mFailedRes);
        addView(mFailedVS);

        refreshDisplayView();
    }

    private static ConstraintLayout.LayoutParams newOverlayParams() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.startToStart = LayoutParams.PARENT_ID;
        layoutParams.endToEnd = LayoutParams.PARENT_ID;
        layoutParams.topToTop = LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        return layoutParams;
    }

    /**
     * Hiding everything first keeps at most one overlay visible; e.g. going from LOADING to FAIL
     * sets the loading view to GONE, then shows the failed view.
     */
    private void refreshDisplayView() {
        hideAllStatus();
        switch (mState) {
            case STATE.NONE:
                // Do nothing.
                break;
            case STATE.LOADING:
                // A ViewStub can inflate only once, because inflating replaces it in this layout,
                // so the resulting view is cached and reused.
                if (mLoadingView == null) mLoadingView = mLoadingVS.inflate();
                mLoadingView.setVisibility(VISIBLE);
                // Moves the overlay to the end of the child order so it draws above the content
                // children declared in XML.
                bringChildToFront(mLoadingView);
                break;
            case STATE.EMPTY:
                try {
                    // If inflation throws, mEmptyView stays null, so each later EMPTY state tries
                    // again and fails the same way.
                    if (mEmptyView == null) mEmptyView = mEmptyVS.inflate();
                    mEmptyView.setVisibility(VISIBLE);
                    bringChildToFront(mEmptyView);
                } catch (Exception e) {

                }

                break;
            case STATE.SUCCESS:
                break;
            case STATE.FAIL:
                if (mFailedView == null) {
                    mFailedView = mFailedVS.inflate();
                    mFailedView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnRetryListener != null) {
                                mOnRetryListener.onRetry();
                            }
                        }
                    });
                }
                mFailedView.setVisibility(VISIBLE);
                bringChildToFront(mFailedView);
                break;
            default:
                // Also reached from onFinishInflate when the initState attribute holds a value
                // outside STATE.
                throw new IllegalArgumentException("Unknown STATE has been set!");
        }
    }

    private void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(GONE);
        }
    }

    private void hideEmpty(){
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void hideError() {
        if (mFailedView != null) {
            mFailedView.setVisibility(View.GONE);
        }
    }

    /**
     * Each hide checks for null because an overlay exists only after its state was first shown.
     */
    private void hideAllStatus(){
        hideEmpty();
        hideLoading();
        hideError();
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // Without attributes the field defaults stand: the default loading and failed layouts,
        // empty resource 0 and initial state LOADING.
        if (context == null || attrs == null)
            return;
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateConstraintLayout);
        if (a != null) {
            if (a.hasValue(R.styleable.StateConstraintLayout_stateConstraintLayout_failedRes)) {
                mFailedRes = a.getResourceId(R.styleable.StateConstraintLayout_stateConstraintLayout_failedRes, R.layout.public_network_error_tabbarbackground_layout);
            }
            if (a.hasValue(R.styleable.StateConstraintLayout_stateConstraintLayout_loadingRes)) {
                mLoadingRes = a.getResourceId(R.styleable.StateConstraintLayout_stateConstraintLayout_loadingRes, R.layout.item_state_loading);
            }
            if (a.hasValue(R.styleable.StateConstraintLayout_stateConstraintLayout_emptyRes)) {
                mEmptyRes = a.getResourceId(R.styleable.StateConstraintLayout_stateConstraintLayout_emptyRes, -1);
            }
            if (a.hasValue(R.styleable.StateConstraintLayout_stateConstraintLayout_initState)) {
                mInitState = a.getInteger(R.styleable.StateConstraintLayout_stateConstraintLayout_initState, STATE.LOADING);
            }
            a.recycle();
        }
    }
}
