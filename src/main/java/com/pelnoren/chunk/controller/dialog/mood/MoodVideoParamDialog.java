/*
 * A bottom-anchored dialog for choosing a video filter or tuning face-beauty parameters on a
 * MoodRecordVideoConsole. make() stores the console, start page and reshape flag, and
 * onInflateView builds the two pages, their adapters and the beauty-switch animation.
 * onViewCreated binds the console: it loads the filter list, shows the selected beauty parameter
 * and subscribes to filter and beauty-switch changes, and onViewDestroyed drops those
 * subscriptions. User actions go to the console's effect module, and the console's change events
 * come back through the subscriptions to update the list selection, the switch and its animation.
 */
package com.pelnoren.chunk.controller.dialog.mood;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.MoodSeekBar;
import com.pelnoren.chunk.app.widget.SwitchView;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.adapter.mood.record.MoodRecordFaceBeautyTypeAdapter;
import com.pelnoren.chunk.controller.adapter.mood.record.MoodRecordVideoFiltersAdapter;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.party.R;

/**
 * providePriority returns a fixed 200 for DialogHint.AutoPriorityProvider.
 */
public class MoodVideoParamDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {

    @IntDef({PAGE_NONE, PAGE_FILTER, PAGE_BEAUTY})
    @interface Page {
    }

    /**
     * PAGE_NONE is also the default of mCurrentPage, so switchPage(PAGE_NONE) before any other
     * page changes nothing and the layout's own visibilities stay.
     */
    public static final int PAGE_NONE = 0;
    public static final int PAGE_FILTER = 1;
    public static final int PAGE_BEAUTY = 2;

    private MoodRecordVideoConsole mConsole;
    private int mInitialPage;
    private boolean hasFaceReshape;

    /**
     * Must run before the view is inflated, since onInflateView reads hasFaceReshape and
     * mInitialPage to build the type list and pick the first page.
     */
    public static MoodVideoParamDialog make(FragmentActivity activity, MoodRecordVideoConsole console, int initialPage, boolean hasFaceReshape) {
        MoodVideoParamDialog dialog = new MoodVideoParamDialog();
        dialog.setDependentActivity(activity);
        dialog.mConsole = console;
        dialog.mInitialPage = initialPage;
        dialog.hasFaceReshape = hasFaceReshape;
        return dialog;
    }

    public boolean isSameConsole(MoodRecordVideoConsole console, boolean hasFaceReshape) {
        // The console is compared by identity, not equals, so a caller can decide whether an
        // existing dialog can be reused for the same console and reshape option.
        return console == mConsole && hasFaceReshape == this.hasFaceReshape;
    }

    /**
     * May be null; onOpened fires from onViewCreated and onClosed from onViewDestroyed.
     */
    private MoodVideoParamDialogListener mListener;

    public void updateListener(MoodVideoParamDialogListener listener) {
        mListener = listener;
    }

    private ConstraintLayout moodVideoParamDialog_cl_container;
    // page menu
    private TextView moodVideoParamDialog_tv_filter, moodVideoParamDialog_tv_beauty;
    // page filter
    private RecyclerView moodVideoParamDialog_rv_filters;
    // page beauty
    private RecyclerView moodVideoParamDialog_rv_beautyTypes;
    private LinearLayout moodVideoParamDialog_ll_beautyParamReset, moodVideoParamDialog_ll_beauty;
    private MoodSeekBar moodVideoParamDialog_tv_beautyParamSeekBar;
    private TextView moodVideoParamDialog_tv_beautyParamValue, moodVideoParamDialog_tv_beautySwitch;
    private SwitchView moodVideoParamDialog_sv_beautySwitch;

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup root) {
        LayoutInflater layoutInflater = inflater;
        View view = layoutInflater.inflate(R.layout.dialog_mood_video_param, root, false);
        Context context = view.getContext();
        Resources resources = context.getResources();
        // Pixel font sizes are cached here so switchPage can enlarge the active tab and shrink the
        // other without resolving resources again.
        fontLargePxValue = resources.getDimensionPixelSize(R.dimen.font_large);
        fontTypicalPxValue = resources.getDimensionPixelSize(R.dimen.font_typical);

        moodVideoParamDialog_cl_container = view.findViewById(R.id.moodVideoParamDialog_cl_container);
        // page menu
        moodVideoParamDialog_tv_filter = view.findViewById(R.id.moodVideoParamDialog_tv_filter);
        moodVideoParamDialog_tv_beauty = view.findViewById(R.id.moodVideoParamDialog_tv_beauty);

        // page filter
        moodVideoParamDialog_rv_filters = view.findViewById(R.id.moodVideoParamDialog_rv_filters);
        // With no item animator, selection changes redraw in place instead of running the default
        // change animation.
        moodVideoParamDialog_rv_filters.setItemAnimator(null);
        moodVideoParamDialog_rv_filters.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mFilterAdapter = new MoodRecordVideoFiltersAdapter(new MoodRecordVideoFiltersAdapter.Listener() {
            @Override
            public void onItemClicked(MoodVideoFilterEntity entity) {
                // A click only asks the console to change the filter; the list's highlighted item
                // moves later, when the console reports the change through the subscription made
                // in updateConsole.
                if (mConsole != null) mConsole.effect().changeFilter(entity);
            }
        });
        moodVideoParamDialog_rv_filters.setAdapter(mFilterAdapter);

        // page beauty
        moodVideoParamDialog_ll_beautyParamReset = view.findViewById(R.id.moodVideoParamDialog_ll_beautyParamReset);
        moodVideoParamDialog_ll_beauty = view.findViewById(R.id.moodVideoParamDialog_ll_beauty);
        moodVideoParamDialog_rv_beautyTypes = view.findViewById(R.id.moodVideoParamDialog_rv_beautyTypes);
        moodVideoParamDialog_rv_beautyTypes.setItemAnimator(null);
        moodVideoParamDialog_rv_beautyTypes.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        moodVideoParamDialog_sv_beautySwitch = view.findViewById(R.id.moodVideoParamDialog_sv_beautySwitch);
        moodVideoParamDialog_tv_beautyParamValue = view.findViewById(R.id.moodVideoParamDialog_tv_beautyParamValue);
        moodVideoParamDialog_tv_beautySwitch = view.findViewById(R.id.moodVideoParamDialog_tv_beautySwitch);
        moodVideoParamDialog_tv_beautyParamSeekBar = view.findViewById(R.id.moodVideoParamDialog_tv_beautyParamSeekBar);

        // One listener serves all three views. The switch click requests the opposite of the
        // switch's current state; this code sets the switch only in updateFaceBeautySwitch, after
        // the console reports the change.
        OnBaseClickListener onSafeClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (moodVideoParamDialog_tv_filter == v) {
                    switchPage(PAGE_FILTER);
                } else if (moodVideoParamDialog_tv_beauty == v) {
                    switchPage(PAGE_BEAUTY);
                } else if (moodVideoParamDialog_sv_beautySwitch == v) {
                    if (mConsole != null)
                        mConsole.effect().enableFaceBeauty(!moodVideoParamDialog_sv_beautySwitch.isSwitchOn());
                }
            }
        };
        moodVideoParamDialog_tv_filter.setOnClickListener(onSafeClickListener);
        moodVideoParamDialog_tv_beauty.setOnClickListener(onSafeClickListener);
        moodVideoParamDialog_sv_beautySwitch.setOnClickListener(onSafeClickListener);

        // Without face reshape only skinBuffing and whiten are offered, in that order, so
        // skinBuffing becomes the first selected type; with reshape every enum constant is listed
        // in declaration order.
        MoodConfig.VideoFaceBeautyType[] types = hasFaceReshape ? MoodConfig.VideoFaceBeautyType.values() : (new MoodConfig.VideoFaceBeautyType[]{MoodConfig.VideoFaceBeautyType.skinBuffing, MoodConfig.VideoFaceBeautyType.whiten});
        mFaceBeautyTypeAdapter = new MoodRecordFaceBeautyTypeAdapter(types, new MoodRecordFaceBeautyTypeAdapter.Listener() {
            @Override
            public void onItemClicked(MoodConfig.VideoFaceBeautyType type) {
                // Choosing a type while beauty is off also turns beauty on; with no console the
                // click changes nothing, not even the highlighted type.
                if (mConsole != null) {
                    updateFaceBeautyStatus(type);
                    if (!mConsole.effect().isFaceBeautySwitchOn())
                        mConsole.effect().enableFaceBeauty(true);
                }
            }
        });
        mFaceBeautyTypeAdapter.updateSelecting(types[0]);
        // mCurrentType is what updateConsole shows once the view is created, so it must be set
        // before onViewCreated runs.
        mCurrentType = types[0];
        moodVideoParamDialog_rv_beautyTypes.setAdapter(mFaceBeautyTypeAdapter);

        // The flag is set before switchPage so the call applies the page to the views;
        // mInitialPage may hold a page passed to switchPage before inflation.
        mViewInflated = true;
        switchPage(mInitialPage);

        // 初始化美颜开关动画
        moodVideoParamDialog_ll_beauty.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layouts with zero height are skipped; the listener removes itself after the
                // first real layout, so the animator is built only once.
                if (moodVideoParamDialog_ll_beauty.getHeight() > 0) {
                    moodVideoParamDialog_ll_beauty.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // delta moves the beauty row to be centred in the space below the tab row.
                    // Example: container 600, tab bottom 100, row height 200, row top 120 gives
                    // gap 300, delta = 150 + 100 - 120 = 130, so the row spans 250 to 450 with 150
                    // free above and below.
                    final float gap = moodVideoParamDialog_cl_container.getHeight() - moodVideoParamDialog_tv_filter.getBottom() - moodVideoParamDialog_ll_beauty.getHeight();
                    // Adding 0.5 before the int cast rounds half the gap to the nearest pixel.
                    final float delta = (int) (gap / 2 + 0.5f) + moodVideoParamDialog_tv_filter.getBottom() -  moodVideoParamDialog_ll_beauty.getTop();
                    mFaceBeautySwitchAnimator = ValueAnimator.ofFloat(0, 1);
                    mFaceBeautySwitchAnimator.addUpdateListener(animation -> {
                        // Fraction 0 is the switched-on layout (row in place, all opaque);
                        // fraction 1 is switched off: row moved down by delta, type list at half
                        // alpha, reset, seek bar and value fully transparent.
                        float fraction = animation.getAnimatedFraction();
                        float invertedFraction = 1 - fraction;

                        moodVideoParamDialog_ll_beauty.setTranslationY(delta * fraction);

                        moodVideoParamDialog_rv_beautyTypes.setAlpha(invertedFraction * 0.5f + 0.5f);
                        moodVideoParamDialog_ll_beautyParamReset.setAlpha(invertedFraction);
                        moodVideoParamDialog_tv_beautyParamSeekBar.setAlpha(invertedFraction);
                        moodVideoParamDialog_tv_beautyParamValue.setAlpha(invertedFraction);
                    });
                    mFaceBeautySwitchAnimator.setDuration(250);

                    // If beauty is off, or there is no console, end() jumps straight to fraction 1
                    // so the switched-off layout appears without playing the animation.
                    final boolean switchOn = mConsole != null && mConsole.effect().isFaceBeautySwitchOn();
                    if (!switchOn)
                        mFaceBeautySwitchAnimator.end();
                }
            }
        });

        return view;
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        // Back and touches outside both dismiss the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The window is sized after super so the dialog exists: full width, 220dp high, pinned to
        // the bottom with no margins.
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = DipPxConversion.dip2px(220);
                    params.gravity = Gravity.BOTTOM;
                    params.horizontalMargin = 0f;
                    params.verticalMargin = 0f;
                    window.setAttributes(params);
                }
            }
        }
    }

    // page menu
    private int fontTypicalPxValue, fontLargePxValue;
    /**
     * Starts at PAGE_NONE, so the first switchPage to either real page always applies.
     */
    private @Page
    int mCurrentPage;
    // page filter
    private MoodRecordVideoFiltersAdapter mFilterAdapter;
    /**
     * Subscriptions are kept only so unsubscribe can cancel them when the console changes or the
     * view is destroyed.
     */
    private Subscription mFilterChangedSubscription;
    // page beauty
    private MoodRecordFaceBeautyTypeAdapter mFaceBeautyTypeAdapter;
    private Subscription mFaceBeautySwitchChangedSubscription;
    /**
     * Null until the first layout with a non-zero beauty row height; until then
     * updateFaceBeautySwitch updates the switch without animating.
     */
    private ValueAnimator mFaceBeautySwitchAnimator;

    private MoodConfig.VideoFaceBeautyType mCurrentType;

    /**
     * Before inflation the page is only remembered for onInflateView. Afterwards a repeat of the
     * current page does nothing; the active tab is disabled and drawn large, the other enabled and
     * typical size.
     */
    public void switchPage(@Page int page) {
        if (mViewInflated) {
            if (mCurrentPage != page) {
                mCurrentPage = page;
                if (page == PAGE_FILTER) {
                    moodVideoParamDialog_tv_filter.setEnabled(false);
                    moodVideoParamDialog_tv_filter.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontLargePxValue);
                    moodVideoParamDialog_tv_beauty.setEnabled(true);
                    moodVideoParamDialog_tv_beauty.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontTypicalPxValue);

                    moodVideoParamDialog_rv_filters.setVisibility(View.VISIBLE);
                    moodVideoParamDialog_ll_beauty.setVisibility(View.GONE);
                    moodVideoParamDialog_tv_beautyParamSeekBar.setVisibility(View.GONE);
                    moodVideoParamDialog_tv_beautyParamValue.setVisibility(View.GONE);
                    moodVideoParamDialog_ll_beautyParamReset.setVisibility(View.GONE);
                } else if (page == PAGE_BEAUTY) {
                    moodVideoParamDialog_tv_beauty.setEnabled(false);
                    moodVideoParamDialog_tv_beauty.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontLargePxValue);
                    moodVideoParamDialog_tv_filter.setEnabled(true);
                    moodVideoParamDialog_tv_filter.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontTypicalPxValue);

                    moodVideoParamDialog_rv_filters.setVisibility(View.GONE);
                    moodVideoParamDialog_ll_beauty.setVisibility(View.VISIBLE);
                    moodVideoParamDialog_ll_beautyParamReset.setVisibility(View.VISIBLE);
                    moodVideoParamDialog_tv_beautyParamValue.setVisibility(View.VISIBLE);
                    moodVideoParamDialog_tv_beautyParamSeekBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mInitialPage = page;
        }
    }

    /**
     * mViewInflated is set once in onInflateView and never cleared; mViewCreated is true only
     * between onViewCreated and onViewDestroyed and gates binding in updateConsole.
     */
    private boolean mViewInflated;
    private boolean mViewCreated;

    @Override
    protected void onViewCreated() {
        // Set first so the updateConsole call below actually binds the stored console to the
        // now-existing views.
        mViewCreated = true;

        updateConsole(mConsole);
        if (mListener != null)
            mListener.onOpened();
    }

    /**
     * The console is always stored, but with no view yet the binding waits for onViewCreated; old
     * subscriptions are dropped before new ones are made so events from two consoles never arrive
     * together.
     */
    public void updateConsole(final MoodRecordVideoConsole console) {
        mConsole = console;

        if (console != null && mViewCreated) {
            if (mFilterAdapter != null) {
                mFilterAdapter.updateSupportFilters(console.effect().provideSupportFilters());
            }

            updateFaceBeautyStatus(mCurrentType);

            unsubscribe();
            // mConsole was just assigned console, so both subscriptions come from the same effect
            // module.
            mFilterChangedSubscription = mConsole.effect().subscribeFilterChanged(new MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber() {
                @Override
                public void onFilterChanged(MoodVideoFilterEntity entity) {
                    updateSelectingFilter(entity);
                }
            });
            mFaceBeautySwitchChangedSubscription = console.effect().subscribeFaceBeautySwitchChanged(new MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber() {
                @Override
                public void onFaceBeautySwitchChanged(boolean switchOn) {
                    updateFaceBeautySwitch(switchOn);
                }
            });
        }
    }

    @Override
    protected void onViewDestroyed() {
        // Cleared first so a later updateConsole only stores the console and makes no new
        // subscriptions on a destroyed view.
        mViewCreated = false;
        unsubscribe();
        if (mListener != null)
            mListener.onClosed();
    }

    /**
     * Each field is nulled before its unsubscribe call, so repeated calls, or a call made during
     * unsubscribe, find nothing left to cancel.
     */
    private void unsubscribe() {
        Subscription subscription;
        if ((subscription = mFilterChangedSubscription) != null) {
            mFilterChangedSubscription = null;
            subscription.unsubscribe();
        }
        if ((subscription = mFaceBeautySwitchChangedSubscription) != null) {
            mFaceBeautySwitchChangedSubscription = null;
            subscription.unsubscribe();
        }
    }

    private void updateSelectingFilter(MoodVideoFilterEntity entity) {
        if (mFilterAdapter != null) {
            mFilterAdapter.updateSelectingFilter(entity);
            scrollToSelectingFilter();
        }
    }

    /**
     * A negative position means nothing is selected and no scroll happens. If the list has not
     * been laid out yet, the scroll waits for one layout pass and reads the position again there,
     * since the selection may have changed in between.
     */
    private void scrollToSelectingFilter() {
        if (mFilterAdapter != null) {
            int position = mFilterAdapter.getSelectingPosition();
            if (position >= 0) {
                if (moodVideoParamDialog_rv_filters.isLaidOut()) {
                    moodVideoParamDialog_rv_filters.scrollToPosition(position);
                } else {
                    moodVideoParamDialog_rv_filters.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            moodVideoParamDialog_rv_filters.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (mFilterAdapter != null) {
                                int position = mFilterAdapter.getSelectingPosition();
                                if (position >= 0) {
                                    moodVideoParamDialog_rv_filters.scrollToPosition(position);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The seek bar and reset handlers are rebound to the ParamModule of this type. With no module
     * (no console, or a type without a case) the bar and text show 0 and both handlers are
     * removed. mFaceBeautyTypeAdapter must already exist, which onInflateView ensures.
     */
    private void updateFaceBeautyStatus(MoodConfig.VideoFaceBeautyType type) {
        mCurrentType = type;
        mFaceBeautyTypeAdapter.updateSelecting(type);

        final MoodRecordVideoConsole.EffectModule.ParamModule module = getFaceBeautyParamModule(mCurrentType, mConsole);
        if (module != null) {
            final int value = module.current();
            updateProgressBar(moodVideoParamDialog_tv_beautyParamSeekBar, value, module.defaultValue(), module.min(), module.max());
            updateProgressText(moodVideoParamDialog_tv_beautyParamValue, value);
            moodVideoParamDialog_tv_beautyParamSeekBar.setSeekListener(new MoodSeekBar.OnSimpleSeekListener() {
                @Override
                public void onSeeking(int progress) {
                    // The progress argument is not used; the value is recomputed from the seek bar
                    // and scaled into the module's min to max range.
                    int value = calculateProgress(moodVideoParamDialog_tv_beautyParamSeekBar, module.min(), module.max());
                    module.change(value, true);
                    updateProgressText(moodVideoParamDialog_tv_beautyParamValue, value);
                }
            });
            moodVideoParamDialog_ll_beautyParamReset.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    // Reset passes false as change's second argument, while seeking passes true.
                    module.change(module.defaultValue(), false);
                    updateProgressBar(moodVideoParamDialog_tv_beautyParamSeekBar, module.defaultValue(), module.defaultValue(), module.min(), module.max());
                    updateProgressText(moodVideoParamDialog_tv_beautyParamValue, module.defaultValue());
                }
            });

        } else {
            updateProgressBar(moodVideoParamDialog_tv_beautyParamSeekBar, 0, 0, 0, 0);
            updateProgressText(moodVideoParamDialog_tv_beautyParamValue, 0);
            moodVideoParamDialog_tv_beautyParamSeekBar.setSeekListener(null);
            moodVideoParamDialog_ll_beautyParamReset.setOnClickListener(null);
        }
    }

    /**
     * Returns null for a null type or console, and for any type without a case below.
     */
    private MoodRecordVideoConsole.EffectModule.ParamModule getFaceBeautyParamModule(MoodConfig.VideoFaceBeautyType type, MoodRecordVideoConsole console) {
        MoodRecordVideoConsole.EffectModule.ParamModule module = null;
        if (type != null && console != null) {
            switch (type) {
                case whiten:
                    module = console.effect().whiten();
                    break;
                case skinBuffing:
                    module = console.effect().skinBuffing();
                    break;
                case eyeEnlarge:
                    module = console.effect().eyeEnlarge();
                    break;
                case faceLift:
                    module = console.effect().faceLift();
                    break;
                case chin:
                    module = console.effect().chin();
                    break;
            }
        }
        return module;
    }

    private void updateFaceBeautySwitch(boolean faceBeautySwitchOn) {
        // The switch, its label and the type adapter follow the state the console reports before
        // the layout animation is chosen.
        moodVideoParamDialog_sv_beautySwitch.setSwitchOn(faceBeautySwitchOn);
        moodVideoParamDialog_tv_beautySwitch.setText(faceBeautySwitchOn ? R.string.video_params_face_beauty_switch_on : R.string.video_params_face_beauty_switch_off);
        mFaceBeautyTypeAdapter.setFaceBeautySwitchOn(faceBeautySwitchOn);
        if (mFaceBeautySwitchAnimator != null) {
            // A running animation is paused first so the isPaused branch below can catch it.
            if (mFaceBeautySwitchAnimator.isRunning())
                mFaceBeautySwitchAnimator.pause();
            if (mFaceBeautySwitchAnimator.isPaused()) {
                // A run still in progress turns round from where it stopped.
                mFaceBeautySwitchAnimator.reverse();
                mFaceBeautySwitchAnimator.resume();
            } else if (faceBeautySwitchOn)
                mFaceBeautySwitchAnimator.reverse();
            else
                mFaceBeautySwitchAnimator.start();
        }
    }

    /**
     * Maps the bar's 0 to getMax position linearly onto min to max, truncating toward zero.
     * Example: progress 50 of 100 with min 0, max 200 gives 0.5 * 200 + 0 = 100. A getMax of 0
     * makes v NaN, and the int cast then yields 0.
     */
    protected final int calculateProgress(MoodSeekBar seekBar, int min, int max) {
        int value = 0;
        float v = seekBar.getProgress() * 1.f / seekBar.getMax();
        int diff = max - min;
        value = (int) (v * diff + min);
        return value;
    }

    /**
     * Shifts the range so the bar always starts at 0. Example: value 30, default 0, min -50, max
     * 50 becomes set(80, 50, 100).
     */
    protected final void updateProgressBar(MoodSeekBar seekBar, int value, int defaultValue, int min, int max) {
        seekBar.set(value - min, defaultValue - min, max - min);
    }

    protected final void updateProgressText(TextView view, int value) {
        view.setText(String.valueOf(value));
    }

    @Override
    protected int provideDialogFragmentStyle() {
        // No frame is drawn around the content; appearance comes from the custom theme below.
        return STYLE_NO_FRAME;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnim;
    }

    @Override
    protected String provideTag() {
        // Fixed tag string identifying this dialog.
        return "MoodVideoParamDialog";
    }

    @Override
    public int providePriority() {
        return 200;
    }

    /**
     * Reports when the dialog's view is created and destroyed, through updateListener.
     */
    public interface MoodVideoParamDialogListener {
        void onOpened();

        void onClosed();
    }
}
