/*
 * Shows a bottom-anchored dialog with a three-page ViewPager2: background sounds, a compere list
 * and voice control, with dot indicators tracking the selected page. A single dialog is kept in a
 * static weak reference. showDialog reuses or creates it, injects the listener, tune cache and
 * activity, then shows it through DialogHint. Page fragments are also held weakly, so the setters
 * and handleCompereBGSUpdated can reach live pages without creating new ones. On dismiss, the
 * chosen reverberation, effect, volume and original-sing state are reported to BehaviorManager.
 * When the view is destroyed, the listener is notified and the tune parameters are saved. The root
 * view is cached and reused across inflations.
 */
package com.pelnoren.chunk.controller.dialog.room.tune;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController;
import com.pelnoren.chunk.controller.fragment.room.compere.RoomCompereBGSFragment;
import com.pelnoren.chunk.controller.fragment.room.compere.RoomCompereListFragment;
import com.pelnoren.chunk.controller.fragment.room.compere.RoomCompereVoiceControlFragment;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.room.audio.RoomEffectType;
import com.pelnoren.chunk.model.room.audio.RoomReverberationType;
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class RoomCompereTuneDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {

    private ConstraintLayout compereDialog_cl_content;
    private LinearLayout     compereDialog_ll_pageIndicator;
    private ViewPager2       compereDialog_vp2_content;
    private View             compereDialog_v_page1;
    private View             compereDialog_v_page2;
    private View             compereDialog_v_page3;
    private ViewStub         compereDialog_vs_guide;
    private View             compereDialog_v_guide;

    /**
     * Weak references let the adapter reuse live page fragments and let setters update them
     * without keeping them alive.
     */
    private WeakReference<RoomCompereBGSFragment>          mBGSFragmentRef;
    private WeakReference<RoomCompereListFragment>         mCompereListFragmentRef;
    private WeakReference<RoomCompereVoiceControlFragment> mVoiceControlFragmentRef;

    /* 上游传递的回调对象 */
    private CompereListListener      mListener;
    /* 缓存参数对象 */
    private TuneParametersModule     mTuneParametersModule;
    /* 当前对象 */
    private static WeakReference<RoomCompereTuneDialog> mInstance;
    /* 销毁监听 */
    private onDismissListener mDismissListener;
    /**
     * Reused on later inflations so the pager, guide state and page callback survive;
     * onInflateView detaches it from any old parent first.
     */
    private View mRootView;

    /**
     * Returns without showing when the activity is finishing. Otherwise it reuses the instance if
     * the weak reference still holds one, or creates and records a new one. The listener and cache
     * are set before showing because initView reads the cache. The class lock serialises this with
     * dismissDialog and releaseDialog.
     */
    public static void showDialog(FragmentActivity activity, TuneParametersModule cache, CompereListListener listener, onDismissListener dismissListener) {
        synchronized (RoomCompereTuneDialog.class) {
            if (activity.isFinishing()) return;
            RoomCompereTuneDialog bgsDialog = null;
            if (null != mInstance) {
                bgsDialog = mInstance.get();
            }
            if (null == bgsDialog) {
                bgsDialog = new RoomCompereTuneDialog();
                mInstance = new WeakReference<>(bgsDialog);
            }
            // Overwrites any dismiss listener left on a reused instance.
            bgsDialog.mDismissListener = dismissListener;
            bgsDialog.setListener(listener).setTuneParametersCache(cache).setDependentActivity(activity);
            DialogHint.make(bgsDialog).show();
        }
    }

    /**
     * Dismisses the current instance but keeps the weak reference, so the next showDialog can
     * reuse it; any exception from dismiss is swallowed.
     */
    public static void dismissDialog() {
        synchronized (RoomCompereTuneDialog.class) {
            try {
                if (null != mInstance) {
                    RoomCompereTuneDialog bgsDialog = mInstance.get();
                    if (null != bgsDialog) {
                        bgsDialog.dismiss();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as dismissDialog but also clears the reference, so the next showDialog builds a fresh
     * dialog.
     */
    public static void releaseDialog() {
        synchronized (RoomCompereTuneDialog.class) {
            try {
                if (null != mInstance) {
                    RoomCompereTuneDialog bgsDialog = mInstance.get();
                    if (null != bgsDialog) {
                        bgsDialog.dismiss();
                    }
                }
                mInstance = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Forwards a background-sound update to the first page only if both the dialog and that page
     * are still alive; otherwise it does nothing. Unlike the other static methods, it takes no
     * lock.
     */
    public static void handleCompereBGSUpdated() {
        if (null != mInstance) {
            RoomCompereTuneDialog dialog = mInstance.get();
            if (null != dialog) {
                dialog.processCompereBGSUpdated();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(@NonNull Context context, @Nullable Bundle savedInstanceState) {
        // A custom Dialog so that back presses can be offered to the voice-control page first.
        return new Dialog(context, getTheme()) {
            @SuppressLint("MissingSuperCall")
            @Override
            public void onBackPressed() {
                RoomCompereVoiceControlFragment fragment = mVoiceControlFragmentRef.get();
                // Only on the third page (index 2) may the voice-control page consume back. If its
                // processBackPressed returns true, the dialog stays open; otherwise back dismisses
                // as usual.
                if (compereDialog_vp2_content.getCurrentItem() == 2
                        && (null != fragment && fragment.processBackPressed())) {
                    // 拦截全部事件
                    return;
                }
                super.onBackPressed();
            }
        };
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != mDismissListener) {
            mDismissListener.onDismiss();
        }
        // Reports the final tuning when a tune is present. A missing reverberation, effect or room
        // manager leaves its value at 0.
        TuneController.Tune tune = mTuneParametersModule.tune();
        if (null != tune) {
            RoomReverberationType reverberation = tune.provideReverberation();
            int engineId = 0;
            if (null != reverberation) {
                engineId = reverberation.engineId;
            }
            RoomEffectType effect = tune.provideEffect();
            int effectEngineId = 0;
            if (null != effect) {
                effectEngineId = effect.engineId;
            }
            RoomManager manager = RoomManager.currentNullableInstance();
            int roomId = 0;
            if (null != manager) {
                // The room id string is parsed as an int; a non-numeric id throws
                // NumberFormatException here.
                roomId = Integer.parseInt(manager.getConfigurationManager().getRoomId());
            }
            TuneController.OriginalSing originalSing = mTuneParametersModule.originalSing();
            if (null != originalSing) {
                // Any nonzero original-sing status is sent as 1 and zero as 0; nothing is reported
                // when originalSing is null.
                BehaviorManager.ins().setHostTuning(engineId, effectEngineId, tune.providePersonVolume(), originalSing.getOriginalStatus() != 0 ? 1 : 0, roomId);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (null == dialog) {
            return;
        }
        // The transparent background, full width, content height and bottom gravity make the
        // window sit as a sheet along the bottom edge.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    @Override
    protected View onInflateView(@NonNull LayoutInflater inflater, ViewGroup container) {
        // The first call builds the tree and registers the page callback once. Later calls remove
        // the cached tree from its previous parent, since a view can have only one parent.
        if (null == mRootView) {
            mRootView = initView(inflater, container);
            addListeners();
        } else {
            ViewParent viewParent = mRootView.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    protected void onDialogCreated(@NonNull Dialog dialog) {
        super.onDialogCreated(dialog);
        supportStatusBar(false, false);
    }

    @Override
    protected void onViewCreated() {
        FragmentActivity activity = getActivity();
        if (null != activity) {
            // Pages are created by position: 0 is background sounds, 1 is the compere list, and
            // any other position is voice control. Each position reuses its weakly held fragment
            // if it is alive. Otherwise it builds one wired to the current listener (for the voice
            // page, also the tune cache and mVoiceControlListener) and records it.
            compereDialog_vp2_content.setAdapter(new FragmentStateAdapter(this) {
                @NonNull
                @Override
                public Fragment createFragment(int position) {
                    BaseFragment fragment = null;
                    if (position == 0) {
                        if (null != mBGSFragmentRef) {
                            fragment = mBGSFragmentRef.get();
                        }
                        if (null == fragment) {
                            fragment = new RoomCompereBGSFragment().setListener(mListener);
                            mBGSFragmentRef = new WeakReference<>((RoomCompereBGSFragment) fragment);
                        }
                    } else if (position == 1) {
                        if (null != mCompereListFragmentRef) {
                            fragment = mCompereListFragmentRef.get();
                        }
                        if (null == fragment) {
                            fragment = new RoomCompereListFragment().setListener(mListener);
                            mCompereListFragmentRef = new WeakReference<>((RoomCompereListFragment) fragment);
                        }
                    } else {
                        if (null != mVoiceControlFragmentRef) {
                            fragment = mVoiceControlFragmentRef.get();
                        }
                        if (null == fragment) {
                            fragment = new RoomCompereVoiceControlFragment().setVipEffectListener(mListener).setTuneParametersCache(mTuneParametersModule).setListener(mVoiceControlListener);
                            mVoiceControlFragmentRef = new WeakReference<>((RoomCompereVoiceControlFragment) fragment);
                        }
                    }
                    return fragment;
                }

                @Override
                public int getItemCount() {
                    // Three pages, matching the three indicator views.
                    return 3;
                }
            });
        }
    }

    @Override
    protected void onViewDestroyed() {
        // Tells the upstream listener the dialog is gone, persists the tune parameters through
        // saveAnchorAll, and drops the guide overlay if it is still shown.
        if (null != mListener) {
            mListener.onRoomCompereBGSTuneDialogDismissed();
        }

        if (null != mTuneParametersModule) {
            mTuneParametersModule.saveAnchorAll();
        }
        removeGuideView();
    }

    @Override
    public int providePriority() {
        // Priority value given to DialogHint through AutoPriorityProvider.
        return 200;
    }

    @Override
    protected String provideTag() {
        return "RoomCompereTuneDialog";
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnim;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.dialog_room_compere_root_layout, container, false);

        compereDialog_cl_content = rootView.findViewById(R.id.compereDialog_cl_content);
        compereDialog_ll_pageIndicator = rootView.findViewById(R.id.compereDialog_ll_pageIndicator);
        compereDialog_vp2_content = rootView.findViewById(R.id.compereDialog_vp2_content);
        // ViewPager2's first child is its internal RecyclerView; turning off its overscroll
        // removes the edge effect when paging past either end.
        View child = compereDialog_vp2_content.getChildAt(0);
        if (child instanceof RecyclerView) {
            child.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Keeps all three pages attached so switching does not recreate them, and stops the pager
        // from saving and restoring its own view state.
        compereDialog_vp2_content.setOffscreenPageLimit(3);
        compereDialog_vp2_content.setSaveEnabled(false);
        compereDialog_v_page1 = rootView.findViewById(R.id.compereDialog_v_page1);
        compereDialog_v_page2 = rootView.findViewById(R.id.compereDialog_v_page2);
        // The indicator starts with only the first dot enabled, matching page 0.
        compereDialog_v_page2.setEnabled(false);
        compereDialog_v_page3 = rootView.findViewById(R.id.compereDialog_v_page3);
        compereDialog_v_page3.setEnabled(false);

        // The guide overlay is inflated from its ViewStub only while the cache reports it has not
        // been shown, and tapping it removes it. Because this reads mTuneParametersModule, the
        // cache must be set before the view inflates.
        if (!mTuneParametersModule.hasShowCompereTuneDialogGuide()) {
            compereDialog_vs_guide = rootView.findViewById(R.id.compereDialog_vs_guide);
            compereDialog_v_guide = compereDialog_vs_guide.inflate();
            compereDialog_v_guide.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    removeGuideView();
                }
            });
        }
        return rootView;
    }

    private void addListeners() {
        // Enables only the dot for the selected page; a position outside 0–2 leaves the dots as
        // they were.
        compereDialog_vp2_content.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    compereDialog_v_page1.setEnabled(true);
                    compereDialog_v_page2.setEnabled(false);
                    compereDialog_v_page3.setEnabled(false);
                } else if (position == 1) {
                    compereDialog_v_page1.setEnabled(false);
                    compereDialog_v_page2.setEnabled(true);
                    compereDialog_v_page3.setEnabled(false);
                }  else if (position == 2) {
                    compereDialog_v_page1.setEnabled(false);
                    compereDialog_v_page2.setEnabled(false);
                    compereDialog_v_page3.setEnabled(true);
                }
            }
        });
    }

    /**
     * Stores the listener and pushes it into whichever page fragments are still alive, so the
     * pages of a reused dialog call the new listener. The voice page takes it only as its VIP
     * effect listener. Returns this for chaining.
     */
    private RoomCompereTuneDialog setListener(CompereListListener listener) {
        mListener = listener;
        if (null != mBGSFragmentRef) {
            RoomCompereBGSFragment bgsFragment = mBGSFragmentRef.get();
            if (null != bgsFragment) {
                bgsFragment.setListener(listener);
            }
        }
        if (null != mCompereListFragmentRef) {
            RoomCompereListFragment fragment = mCompereListFragmentRef.get();
            if (null != fragment) {
                fragment.setListener(listener);
            }
        }
        if (null != mVoiceControlFragmentRef) {
            RoomCompereVoiceControlFragment voiceFragment = mVoiceControlFragmentRef.get();
            if (null != voiceFragment) {
                voiceFragment.setVipEffectListener(listener);
            }
        }
        return this;
    }

    /**
     * Stores the cache the same way; of the three pages, only the voice-control page receives it.
     */
    private RoomCompereTuneDialog setTuneParametersCache(TuneParametersModule cache) {
        mTuneParametersModule = cache;
        if (null != mVoiceControlFragmentRef) {
            RoomCompereVoiceControlFragment fragment = mVoiceControlFragmentRef.get();
            if (null != fragment) {
                fragment.setTuneParametersCache(cache);
            }
        }
        return this;
    }

    private void processCompereBGSUpdated() {
        if (null != mBGSFragmentRef) {
            RoomCompereBGSFragment fragment = mBGSFragmentRef.get();
            if (null != fragment) {
                fragment.processCompereBGSUpdated();
            }
        }
    }

    /**
     * 移除引导页面
     */
    private void removeGuideView() {
        // Clears the field before detaching, so a second call (guide tap, then view destroy) does
        // nothing.
        View guide = compereDialog_v_guide;
        compereDialog_v_guide = null;
        if (null != guide) {
            ViewParent parent = guide.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(guide);
            }
        }
    }

    /**
     * Receives callbacks from the voice-control page, which the adapter wires to this listener.
     */
    private final RoomCompereVoiceControlFragment.RoomCompereVoiceControlListener mVoiceControlListener = new RoomCompereVoiceControlFragment.RoomCompereVoiceControlListener() {
        @Override
        public void onMeasuredWrapContentHeight(int height) {
            // 设置 ViewPager 高度，再按页码指示器高度调整父布局高度
            ViewGroup.LayoutParams params = compereDialog_vp2_content.getLayoutParams();
            if (null != params) {
                params.height = height;
                compereDialog_vp2_content.setLayoutParams(params);
            }

            // Sets the outer container to the pager height plus the indicator's natural height,
            // measured with UNSPECIFIED specs. For example, a 600px page and a 40px indicator give
            // 640px.
            params = compereDialog_cl_content.getLayoutParams();
            if (null != params) {
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                compereDialog_ll_pageIndicator.measure(spec, spec);
                params.height = height + compereDialog_ll_pageIndicator.getMeasuredHeight();
                compereDialog_cl_content.setLayoutParams(params);
            }
        }

        @Override
        public void onCloseClicked() {
            // The voice page's close action dismisses the whole dialog.
            dismiss();
        }
    };

    /**
     * Called from onDismiss, before the tuning report.
     */
    public interface onDismissListener {

        void onDismiss();
    }

    /**
     * Passed to every page fragment. Its onRoomCompereBGSTuneDialogDismissed is called from
     * onViewDestroyed. It extends TuneVipEffectListener, which is why the voice page can take it
     * as its VIP effect listener.
     */
    public interface CompereListListener extends TuneVipEffectListener {

        void onManageBGSClicked();

        void onCompereBGSCategoryClicked(int position, CompereBGSCategoryEntity category);

        void onPlayBGSClicked(CompereBGSEntity current, List<CompereBGSEntity> compereBgsList);

        int onProvideLastClickedCompereBGSCategoryPosition();

        void onCurrentAccompanyClicked(AccompanyInfo accompanyInfo);

        void onAnotherAccompanyClicked(AccompanyInfo sourceAccompany, AccompanyInfo oppoSourceAccompany);

        void onRoomCompereBGSTuneDialogDismissed();
    }
}
