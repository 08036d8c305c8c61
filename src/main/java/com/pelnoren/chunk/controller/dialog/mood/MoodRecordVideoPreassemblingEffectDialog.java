/*
 * A bottom-anchored dialog fragment lets the user browse preassembled video effects by category,
 * apply one to a recording console, clear it, and collect or uncollect the one in use. Inflating
 * the view seeds two local categories, collected and all, into a tab list and a pager that cannot
 * be swiped. Selecting a page loads its data lazily: the two local pages fetch the full effect
 * list, an id-to-effect map and the server category tabs, while server categories fetch id lists
 * that are resolved against that lock-guarded map. Tapping an effect downloads its resource and
 * asks the console to apply it, and the console's change callback then moves the selected flag and
 * refreshes the collect button. onViewCreated and the first successful full request each subscribe
 * to the console through updateConsole when the other condition already holds, and onViewDestroyed
 * releases that subscription.
 */
package com.pelnoren.chunk.controller.dialog.mood;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.adapter.mood.record.preassembling.MoodRecordVideoPreassemblingEffectAdapter;
import com.pelnoren.chunk.controller.adapter.mood.record.preassembling.MoodRecordVideoPreassemblingTabAdapter;
import com.pelnoren.chunk.model.mood.MoodResources;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectCategoryEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResponseEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description：录屏预拼接特效dialog
 */
public class MoodRecordVideoPreassemblingEffectDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    
    /**
     * Returned by provideTag.
     */
    private static final String TAG = "MoodRecordVideoPreassemblingEffectDialog";
    /**
     * The two local category ids; checkNeedRequestCategories sends any category whose id is
     * neither -1 nor 0 to requestCategoryDetail instead of requestAllCategories.
     */
    private static final int CATEGORY_ID_COLLECT = -1;
    private static final int CATEGORY_ID_ALL = 0;
    /**
     * Effects with a collect or uncollect request in flight, keyed by effect id; a tap on the
     * collect area is ignored while the using effect is in here, and both request callbacks remove
     * it.
     */
    private final SparseArray<MoodVideoPreassemblingEffectResourceEntity> mRequestingCollectEffects = new SparseArray<>();
    /**
     * Passed to the resource downloader and to the full-list response parser.
     */
    private final MoodResourcesFileGenerator mFileGenerator = new MoodResourcesFileGenerator();
    private final MoodResources mDownloader = new MoodResources();
    /**
     * Guards mEffectsMap between the success callback that replaces it and the category detail
     * parser that reads it.
     */
    private final ReentrantLock mEffectMapLock = new ReentrantLock();
    private MoodRecordVideoConsole mConsole;
    /**
     * Set only after the full-list request succeeds; onViewCreated subscribes to the console only
     * when it is already true.
     */
    private boolean hasInitialed;
    /**
     * True between onViewCreated and onViewDestroyed; a download that finishes while false is not
     * applied.
     */
    private boolean mViewCreated;
    private FrameLayout moodFaceStickerDialog_fl_root;
    private LinearLayout moodFaceStickerDialog_ll_collectArea;
    private ImageView moodFaceStickerDialog_iv_collect;
    private TextView moodFaceStickerDialog_tv_collect;
    private ImageView moodFaceStickerDialog_iv_clear;
    private RecyclerView moodFaceStickerDialog_rv_preassemblingCategory;
    private ViewPager2 moodFaceStickerDialog_vp_preassembling;
    /**
     * The effect whose resource was last requested by a tap; download results for any other effect
     * are dropped, and a repeated tap on it does not start a second load. It is cleared on
     * failure, clear, unsupported version, or when it stops being the using effect.
     */
    private MoodVideoPreassemblingEffectResourceEntity mLastClickedEffect;
    /**
     * The effect the console last reported as applied; it alone carries the selected flag set by
     * the change subscriber.
     */
    private MoodVideoPreassemblingEffectResourceEntity mUsingEffect;
    /**
     * Same-style effect given by id and by entity; a category detail list moves any effect
     * matching either one to its front.
     */
    private int mSameStylePreassemblingEffectId;
    private MoodVideoPreassemblingEffectResourceEntity mSameStylePreassemblingEffect;
    /**
     * Id-to-effect map from the full-list response; stays null until that request succeeds, and
     * category detail parsing then yields no effects.
     */
    private SparseArray<MoodVideoPreassemblingEffectResourceEntity> mEffectsMap;
    private MoodVideoPreassemblingEffectCategoryEntity mLocalCollectedCategory;
    private MoodVideoPreassemblingEffectCategoryEntity mLocalAllCategory;
    private MoodFaceStickerDialogListener mListener;
    private MoodRecordVideoPreassemblingTabAdapter mTabAdapter;
    private ViewPagerAdapter mPagerAdapter;
    /**
     * One listener serves the root, clear and collect views and tells them apart by reference.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v == moodFaceStickerDialog_fl_root) {
                dismiss();
            } else if (v == moodFaceStickerDialog_iv_clear) {
                // Dropping the pending tap keeps a download that finishes later from applying an
                // effect right after the clear.
                mLastClickedEffect = null;
                final Activity activity = provideActivity();
                final MoodRecordVideoConsole console = mConsole;
                if (checkRun(activity) && console != null) {
                    console.effect().resetPreassemblingEffect(activity, null, false);
                }
            } else if (v == moodFaceStickerDialog_ll_collectArea) {
                final MoodVideoPreassemblingEffectResourceEntity effect = mUsingEffect;
                final MoodVideoPreassemblingEffectCategoryEntity category = mLocalCollectedCategory;
                if (effect == null || category == null) {
                    return;
                }
                // A second tap while this effect's request is pending would send a contradictory
                // request, so it is ignored.
                if (mRequestingCollectEffects.get(effect.getId(), null) != null) {
                    return;
                }
                final List<MoodVideoPreassemblingEffectResourceEntity> effects = category.getEffects();
                // A null collected list or one without the effect means collect, sending POST;
                // otherwise the request is DELETE.
                final boolean isCollect = effects == null || !effects.contains(effect);
                requestChangeCollectStatus(effect, isCollect);
            }
        }
    };
    private final MoodResources.ResourceLoadListener<MoodVideoPreassemblingEffectResourceEntity> mDownloadListener = new MoodResources.ResourceLoadListenerAdapter<MoodVideoPreassemblingEffectResourceEntity>() {

        @Override
        public void onNeedNetworkLoading(MoodVideoPreassemblingEffectResourceEntity entity) {
            // Reports a download stat to the server only when the downloader needs the network.
            notifyServerPreassemblingEffectDownloadStarted(entity);
        }

        @Override
        public void onDownloadFailed(MoodVideoPreassemblingEffectResourceEntity entity) {
            // Only the failure of the latest tap clears it, so a failed earlier load leaves a
            // newer pending tap alone.
            if (mLastClickedEffect == entity) {
                mLastClickedEffect = null;
            }
        }

        @Override
        public void onDownloadSucceed(MoodVideoPreassemblingEffectResourceEntity entity, boolean fromCache) {
            // With A tapped and then B, A finishing after B was tapped is ignored here, so only B
            // can be applied.
            if (mLastClickedEffect != entity) {
                return;
            }
            final Activity activity = provideActivity();
            // With the activity gone or the view destroyed, the pending tap is dropped rather than
            // applied to a hidden dialog.
            if (!checkRun(activity) || !mViewCreated) {
                mLastClickedEffect = null;
                return;
            }

            final MoodRecordVideoConsole console = mConsole;
            if (console != null) {
                // Selection and the collect button are not updated here; they change when the
                // console reports back through the change subscriber.
                console.effect().changePreassemblingEffect(activity, entity, null);
            }
        }
    };

    private Subscription mPreassemblingEffectChangedSubscription;
    private final MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber mPreassemblingEffectChangedSubscriber = new MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber() {
        @Override
        public void onPreassemblingChanged(@Nullable MoodVideoPreassemblingEffectResourceEntity effect) {
            // The previous effect loses its selected flag; when it was also the pending tap,
            // clearing that lets a later tap on it load again instead of being ignored.
            final MoodVideoPreassemblingEffectResourceEntity lastUsingEffect = mUsingEffect;
            if (lastUsingEffect != null) {
                lastUsingEffect.setSelected(false);
                if (lastUsingEffect == mLastClickedEffect) {
                    mLastClickedEffect = null;
                }
            }
            // The new effect may be null, in which case refreshCollectStatus hides the collect
            // area.
            mUsingEffect = effect;
            if (mUsingEffect != null) {
                mUsingEffect.setSelected(true);
            }
            refreshCollectStatus(mUsingEffect);
        }

        @Override
        public void onPreassemblingVersionNotSupported(@Nullable MoodVideoPreassemblingEffectResourceEntity effect) {
            // Clearing the pending tap here lets the user tap the same effect again after the
            // toast.
            ToastUtils.showText(R.string.mood_pre_assembling_effect_version_not_support);
            if (effect == mLastClickedEffect) {
                mLastClickedEffect = null;
            }
        }
    };

    /**
     * Builds the dialog with its console and same-style effect set on fields; it does not
     * subscribe, so updateConsole or onViewCreated must run for console changes to reach the
     * dialog.
     */
    public static MoodRecordVideoPreassemblingEffectDialog make(FragmentActivity fragmentActivity, MoodRecordVideoConsole console, int preassemblingEffectId, MoodVideoPreassemblingEffectResourceEntity effect) {
        final MoodRecordVideoPreassemblingEffectDialog dialog = new MoodRecordVideoPreassemblingEffectDialog();
        dialog.setDependentActivity(fragmentActivity);
        dialog.mConsole = console;
        dialog.mSameStylePreassemblingEffectId = preassemblingEffectId;
        dialog.mSameStylePreassemblingEffect = effect;

        return dialog;
    }

    /**
     * Compares by reference, not by equality.
     */
    public boolean isSameConsole(MoodRecordVideoConsole console) {
        return console == mConsole;
    }

    public void updateListener(MoodFaceStickerDialogListener listener) {
        mListener = listener;
    }

    /**
     * Subscribes the change subscriber to the console and keeps the returned subscription so
     * onViewDestroyed can release it; a null console only replaces the field.
     */
    public void updateConsole(MoodRecordVideoConsole console) {
        mConsole = console;
        if (console != null) {
            mPreassemblingEffectChangedSubscription = console.effect().subscribePreasssemblingEffectChanged(mPreassemblingEffectChangedSubscriber);
        }
    }

    /**
     * Sizes the window to full width and 333 dp tall, converted to pixels, anchored to the bottom
     * with no margins.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                final WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    attributes.height = DipPxConversion.dip2px(333.0F);
                    attributes.gravity = Gravity.BOTTOM;

                    attributes.horizontalMargin = 0;
                    attributes.verticalMargin = 0;
                    window.setAttributes(attributes);
                }
            }
        }
    }

    @Override
    protected void onDialogCreated(@NonNull Dialog dialog) {
        super.onDialogCreated(dialog);
        // Back press and a touch outside both close the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Nullable
    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        final View rootView = inflater.inflate(R.layout.dialog_mood_record_video_preassembling_effect, container, false);
        final Context context = rootView.getContext();
        final Resources resources = context.getResources();

        // Each clickable view shares mClickListener, which branches on which view was clicked.
        moodFaceStickerDialog_fl_root = rootView.findViewById(R.id.moodFaceStickerDialog_fl_root);
        moodFaceStickerDialog_fl_root.setOnClickListener(mClickListener);

        moodFaceStickerDialog_ll_collectArea = rootView.findViewById(R.id.moodFaceStickerDialog_ll_collectArea);
        moodFaceStickerDialog_ll_collectArea.setOnClickListener(mClickListener);

        moodFaceStickerDialog_iv_collect = rootView.findViewById(R.id.moodFaceStickerDialog_iv_collect);
        moodFaceStickerDialog_tv_collect = rootView.findViewById(R.id.moodFaceStickerDialog_tv_collect);

        moodFaceStickerDialog_iv_clear = rootView.findViewById(R.id.moodFaceStickerDialog_iv_clear);
        moodFaceStickerDialog_iv_clear.setOnClickListener(mClickListener);

        moodFaceStickerDialog_rv_preassemblingCategory = rootView.findViewById(R.id.moodFaceStickerDialog_rv_preassemblingCategory);
        moodFaceStickerDialog_rv_preassemblingCategory.setItemAnimator(null);
        moodFaceStickerDialog_rv_preassemblingCategory.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mTabAdapter = new MoodRecordVideoPreassemblingTabAdapter();
        // A tab tap jumps the pager without animation; the page change callback below then syncs
        // the tab and starts loading.
        mTabAdapter.setListener(new MoodRecordVideoPreassemblingTabAdapter.TabClickListener() {
            @Override
            public void onPositionClicked(int position) {
                moodFaceStickerDialog_vp_preassembling.setCurrentItem(position, false);
            }
        });
        moodFaceStickerDialog_rv_preassemblingCategory.setAdapter(mTabAdapter);

        moodFaceStickerDialog_vp_preassembling = rootView.findViewById(R.id.moodFaceStickerDialog_vp_preassembling);
        //禁止用户可以直接滑动ViewPager
        moodFaceStickerDialog_vp_preassembling.setUserInputEnabled(false);
        // Every page change marks and scrolls to the matching tab, then loads the page if it has
        // not been requested yet (no retry).
        moodFaceStickerDialog_vp_preassembling.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mTabAdapter.setSelectedPosition(position);
                moodFaceStickerDialog_rv_preassemblingCategory.scrollToPosition(position);
                checkNeedRequestCategories(position, false);
            }
        });
        // Shared by every page's grid adapter, so taps from any category land here.
        final MoodRecordVideoPreassemblingEffectAdapter.MoodRecordVideoPreassemblingEffectAdapterListener effectListener = new MoodRecordVideoPreassemblingEffectAdapter.MoodRecordVideoPreassemblingEffectAdapterListener() {
            @Override
            public void onVideoPreassemblingEffectClicked(MoodVideoPreassemblingEffectResourceEntity effect) {
                final MoodVideoPreassemblingEffectResourceEntity lastClickedEffect = mLastClickedEffect;
                if (mUsingEffect == effect) { //点击正在使用的特效会取消特效
                    mLastClickedEffect = null;
                    // Only a null activity is checked on this path, unlike the checkRun used by
                    // the clear button.
                    final Activity activity = provideActivity();
                    final MoodRecordVideoConsole console = mConsole;
                    if (console != null && activity != null) {
                        console.effect().resetPreassemblingEffect(activity, null, false);
                    }
                } else if (lastClickedEffect != effect) { //正在加载资源的特效不再加载
                    // Recorded before the load starts so the download listener can match its
                    // result to this tap.
                    mLastClickedEffect = effect;
                    mDownloader.loadMoodVideoPreassemblingEffectResource(effect, mFileGenerator, mDownloadListener);
                }
            }

            @Override
            public void onVideoPreassemblingPageRetryClicked(int position) {
                // Retry also re-requests a category whose last request failed, state 3.
                checkNeedRequestCategories(position, true);
            }
        };
        mPagerAdapter = new ViewPagerAdapter(effectListener);
        moodFaceStickerDialog_vp_preassembling.setAdapter(mPagerAdapter);

        // Collect sits at index 0 and all at index 1 in both adapters; server categories are
        // appended after them in the same order, so tab and page positions stay aligned.
        mLocalCollectedCategory = new MoodVideoPreassemblingEffectCategoryEntity(CATEGORY_ID_COLLECT, resources.getString(R.string.mood_pre_assembling_effect_category_collect));
        mLocalAllCategory = new MoodVideoPreassemblingEffectCategoryEntity(CATEGORY_ID_ALL, resources.getString(R.string.mood_pre_assembling_effect_category_all));
        mPagerAdapter.appendCategory(mLocalCollectedCategory);
        mPagerAdapter.appendCategory(mLocalAllCategory);
        mTabAdapter.appendCategory(mLocalCollectedCategory);
        mTabAdapter.appendCategory(mLocalAllCategory);
        // Starting on the all page at index 1 goes through the page change callback registered
        // above, which starts the first full-list request while the category state is still 0.
        moodFaceStickerDialog_vp_preassembling.setCurrentItem(1, false);
        return rootView;
    }

    /**
     * If the full list already arrived, subscribe now; otherwise the request's success callback
     * subscribes once it finds mViewCreated true.
     */
    @Override
    protected void onViewCreated() {
        mViewCreated = true;
        if (hasInitialed) {
            updateConsole(mConsole);
        }
        if (mListener != null) {
            mListener.onOpened();
        }
    }

    @Override
    protected void onViewDestroyed() {
        // The flag goes false first so a download that completes later is dropped.
        mViewCreated = false;
        if (mListener != null) {
            mListener.onClosed();
        }
        // The field is nulled before unsubscribing, so the next full-list success on a new view
        // sees null and subscribes again.
        final Subscription subscription = mPreassemblingEffectChangedSubscription;
        mPreassemblingEffectChangedSubscription = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Priority value reported through DialogHint.AutoPriorityProvider.
     */
    @Override
    public int providePriority() {
        return 200;
    }

    // category states: 0 idle, 1 loading, 2 succeed, 3 failed, 4 empty
    private void checkNeedRequestCategories(int position, boolean isRetry) {
        // An out-of-range position yields null and no request. Only state 0, or state 3 with
        // isRetry, sends a request: a failed page opened by swiping tabs stays failed until retry,
        // and states 1, 2 and 4 never re-request.
        final MoodVideoPreassemblingEffectCategoryEntity category = mPagerAdapter.getItem(position);
        if (category == null) {
            return;
        }
        final int categoryId = category.getCategoryId();
        if (categoryId == CATEGORY_ID_COLLECT || categoryId == CATEGORY_ID_ALL) {
            if (category.getState() == 0 || (isRetry && category.getState() == 3)) {
                requestAllCategories();
            }
        } else {
            if (category.getState() == 0 || (isRetry && category.getState() == 3)) {
                requestCategoryDetail(category);
            }
        }
    }

    /**
     * Hides the collect area for a null effect; otherwise shows it with the collected or collect
     * icon and text, according to whether the local collected list contains the effect.
     */
    private void refreshCollectStatus(MoodVideoPreassemblingEffectResourceEntity usingMoodVideoPreassemblingEffectResourceEntity) {
        if (usingMoodVideoPreassemblingEffectResourceEntity == null) {
            if (moodFaceStickerDialog_ll_collectArea != null) {
                moodFaceStickerDialog_ll_collectArea.setVisibility(View.GONE);
            }
            return;
        }
        boolean isCollected = false;
        final MoodVideoPreassemblingEffectCategoryEntity collectedCategory = mLocalCollectedCategory;
        if (collectedCategory != null) {
            final List<MoodVideoPreassemblingEffectResourceEntity> effects = collectedCategory.getEffects();
            isCollected = effects != null && !effects.isEmpty() && effects.contains(usingMoodVideoPreassemblingEffectResourceEntity);
        }
        if (isCollected) {
            moodFaceStickerDialog_iv_collect.setImageResource(R.drawable.mood_script_collected_recording);
            moodFaceStickerDialog_tv_collect.setText(R.string.mood_pre_assembling_effect_collected);
        } else {
            moodFaceStickerDialog_iv_collect.setImageResource(R.drawable.mood_script_collect_recording);
            moodFaceStickerDialog_tv_collect.setText(R.string.mood_pre_assembling_effect_collect);
        }
        moodFaceStickerDialog_ll_collectArea.setVisibility(View.VISIBLE);
    }

    private void requestAllCategories() {
        // Both local categories move to state 1 before sending, so opening either page while this
        // is in flight does not send a second full request.
        final FragmentActivity activity = getActivity();
        if (!checkRun(activity)) {
            return;
        }
        mLocalAllCategory.setState(1);
        mLocalCollectedCategory.setState(1);
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<MoodVideoPreassemblingEffectResponseEntity>() {
            @Override
            protected void onRequestSuccess(MoodVideoPreassemblingEffectResponseEntity data) {
                // The map is swapped under the lock so a category detail parse never reads a
                // half-assigned reference.
                mEffectMapLock.lock();
                try {
                    mEffectsMap = data.getMagicsMap();
                } finally {
                    mEffectMapLock.unlock();
                }
                final List<MoodVideoPreassemblingEffectResourceEntity> effects = data.getMagics();
                mLocalAllCategory.setEffects(effects);
                // A null or empty list gives state 4, empty; otherwise 2. Holders attached to the
                // category observe both the new list and the state.
                mLocalAllCategory.setState(effects != null && !effects.isEmpty() ? 2 : 4);

                final List<MoodVideoPreassemblingEffectResourceEntity> collectedEffects = data.getCollectedMagics();
                mLocalCollectedCategory.setEffects(collectedEffects);
                mLocalCollectedCategory.setState(collectedEffects == null || collectedEffects.isEmpty() ? 4 : 2);

                final List<MoodVideoPreassemblingEffectCategoryEntity> categories = data.getCategories();
                // Server categories are appended to tabs and pages in the same order; a null or
                // empty list leaves only the two local pages.
                if (categories != null && !categories.isEmpty()) {
                    mTabAdapter.appendCategories(categories);
                    mPagerAdapter.appendCategories(categories);
                }
                // Subscribe here only when the view exists and no subscription is held, so
                // onViewCreated and this callback do not both subscribe for one view.
                hasInitialed = true;
                if (mViewCreated && mPreassemblingEffectChangedSubscription == null) {
                    updateConsole(mConsole);
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String takeMessage) {
                // State 3 lets the retry button on either local page send the request again.
                mLocalAllCategory.setState(3);
                mLocalCollectedCategory.setState(3);
            }

            @Override
            protected MoodVideoPreassemblingEffectResponseEntity onParseData(JSONObject data) {
                // A null JSON body yields a null response entity; otherwise the entity is built
                // with the file generator and the same-style id and entity.
                if (data == null) {
                    return null;
                }
                return new MoodVideoPreassemblingEffectResponseEntity(data, mFileGenerator, mSameStylePreassemblingEffectId, mSameStylePreassemblingEffect);
            }
        }).interfaceName("/v2/api/resource/magics").httpMethodEnum(HttpMethodEnum.GET)
                .isShowToast(true)
                .buildOwn().enqueue();
    }

    /**
     * Fetches one server category's effect ids and resolves them to effects, moving the category
     * through states 1, then 2, 3 or 4.
     */
    private void requestCategoryDetail(final MoodVideoPreassemblingEffectCategoryEntity category) {
        final FragmentActivity activity = getActivity();
        if (!checkRun(activity) || category == null) {
            return;
        }
        category.setState(1);

        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<List<MoodVideoPreassemblingEffectResourceEntity>>() {
            @Override
            protected void onRequestSuccess(List<MoodVideoPreassemblingEffectResourceEntity> data) {
                category.setEffects(data);
                // An empty resolved list gives state 4, which a server category shows as layout
                // state 0.
                category.setState(data.isEmpty() ? 4 : 2);
            }

            @Override
            protected void onRequestFailed(int errCode, String takeMessage) {
                category.setState(3);
            }

            @Override
            protected List<MoodVideoPreassemblingEffectResourceEntity> onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                // The "magics" array holds effect ids; a missing or empty array produces an empty
                // list.
                final JSONArray magicsArray = data.optJSONArray("magics");
                final List<MoodVideoPreassemblingEffectResourceEntity> effects;
                if (magicsArray != null && magicsArray.length() > 0) {
                    effects = new ArrayList<>(magicsArray.length());
                    mEffectMapLock.lock();
                    try {
                        final SparseArray<MoodVideoPreassemblingEffectResourceEntity> effectsMap = mEffectsMap;
                        if (effectsMap != null) {
                            for (int i = 0; i < magicsArray.length(); i++) {
                                // Non-numeric entries read as -1 and, like zero or negative ids
                                // and ids missing from the map, are skipped. With ids [5, 9, 7]
                                // and same-style id 9 the result is [9, 5, 7].
                                final int id = magicsArray.optInt(i, -1);
                                if (id > 0) {
                                    final MoodVideoPreassemblingEffectResourceEntity effect = effectsMap.get(id);
                                    if (effect != null) {
                                        // A match on either the stored entity's id or the stored
                                        // id counts as the same-style effect.
                                        if ((mSameStylePreassemblingEffect != null && id == mSameStylePreassemblingEffect.getId()) || id == mSameStylePreassemblingEffectId) {
                                            effects.add(0, effect);
                                        } else {
                                            effects.add(effect);
                                        }
                                    }
                                }
                            }
                        }
                    } finally {
                        mEffectMapLock.unlock();
                    }
                } else {
                    effects = new ArrayList<>();
                }
                return effects;
            }
        }).interfaceName("/v2/api/resource/classify/magics")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("classifyId", String.valueOf(category.getCategoryId()))
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * Marks the effect as pending before sending, then POSTs to collect or DELETEs to uncollect,
     * with the default loading indicator.
     */
    private void requestChangeCollectStatus(final MoodVideoPreassemblingEffectResourceEntity effect, final boolean isCollect) {
        final FragmentActivity activity = getActivity();
        if (!checkRun(activity) || effect == null) {
            return;
        }
        mRequestingCollectEffects.append(effect.getId(), effect);
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                // Success puts a newly collected effect at the front of the local collected list
                // or removes an uncollected one, then refreshes the button for whatever effect is
                // now in use.
                if (mLocalCollectedCategory != null) {
                    if (isCollect) {
                        mLocalCollectedCategory.appendEffectToFirst(effect);
                    } else {
                        mLocalCollectedCategory.removeEffect(effect);
                    }
                }
                mRequestingCollectEffects.delete(effect.getId());
                refreshCollectStatus(mUsingEffect);
            }

            @Override
            protected void onRequestFailed(int errCode, String takeMessage) {
                // Failure only clears the pending mark; the collected list and button stay as they
                // were.
                mRequestingCollectEffects.delete(effect.getId());
            }
        }).interfaceName("/v2/api/collect/magic")
                .httpMethodEnum(isCollect ? HttpMethodEnum.POST : HttpMethodEnum.DELETE)
                .param("magicId", String.valueOf(effect.getId()))
                .isShowToast(true)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn().enqueue();
    }

    /**
     * Fire-and-forget download stat: no loading indicator, no toast, and the callback overrides
     * nothing.
     */
    private void notifyServerPreassemblingEffectDownloadStarted(MoodVideoPreassemblingEffectResourceEntity entity) {
        final FragmentActivity activity = getActivity();
        if (!checkRun(activity) || entity == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.SimpleCallback())
                .interfaceName("/v2/api/magic/stat")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("magicsId", String.valueOf(entity.getId()))
                .param("action", "download")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * No frame; the themed style on the next method supplies the animation.
     */
    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }

    @Override
    protected String provideTag() {
        return TAG;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnim;
    }

    /**
     * onOpened is called from onViewCreated and onClosed from onViewDestroyed, both only when a
     * listener has been set.
     */
    public interface MoodFaceStickerDialogListener {

        void onOpened();

        void onClosed();

    }

    /**
     * One page per category. Pages fill themselves through subscriptions to their category while
     * attached, not from data handed over at bind time.
     */
    private static final class ViewPagerAdapter extends BaseRecyclerViewAdapter<ViewPagerAdapter.InnerHolder> {

        private final List<MoodVideoPreassemblingEffectCategoryEntity> mCategories = new ArrayList<>();
        private final MoodRecordVideoPreassemblingEffectAdapter.MoodRecordVideoPreassemblingEffectAdapterListener mEffectClickedListener;

        private ViewPagerAdapter(MoodRecordVideoPreassemblingEffectAdapter.MoodRecordVideoPreassemblingEffectAdapterListener listener) {
            mEffectClickedListener = listener;
        }

        /**
         * A null category is ignored; the size before adding goes to the base adapter's notify.
         */
        private void appendCategory(MoodVideoPreassemblingEffectCategoryEntity category) {
            if (category != null) {
                final int oldSize = getItemCount();
                final List<MoodVideoPreassemblingEffectCategoryEntity> categories = mCategories;
                categories.add(category);
                notify(oldSize);
            }
        }

        /**
         * A null or empty list is ignored, so notify runs only when pages were added.
         */
        private void appendCategories(List<MoodVideoPreassemblingEffectCategoryEntity> categories) {
            if (categories != null && !categories.isEmpty()) {
                final int oldSize = getItemCount();
                mCategories.addAll(categories);
                notify(oldSize);
            }
        }

        @Override
        public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.part_mood_record_video_preassembling_page, parent, false);
            return new InnerHolder(view, mEffectClickedListener);
        }

        @Override
        public void onBindViewHolder(InnerHolder holder, int position) {
            holder.bind(position, getItem(position));
        }

        @Override
        public int getItemCount() {
            return mCategories.size();
        }

        /**
         * Negative or too-large positions return null instead of throwing, which
         * checkNeedRequestCategories relies on.
         */
        @Nullable
        public MoodVideoPreassemblingEffectCategoryEntity getItem(int position) {
            if (position < 0) {
                return null;
            }
            final List<MoodVideoPreassemblingEffectCategoryEntity> categories = mCategories;
            return categories.size() > position ? categories.get(position) : null;
        }

        /**
         * Forwarded so a page subscribes to its category only while it is attached.
         */
        @Override
        public void onViewAttachedToWindow(InnerHolder holder) {
            holder.onAttachedToWindow();
        }

        @Override
        public void onViewDetachedFromWindow(InnerHolder holder) {
            holder.onDetachedFromWindow();
        }

        /**
         * Holds one grid page; index 0 of mSubscription tracks list state and index 1 tracks list
         * content.
         */
        protected static final class InnerHolder extends RecyclerView.ViewHolder implements MoodVideoPreassemblingEffectCategoryEntity.MoodVideoPreassemblingEffectCategoryEntitySubscriber {

            private final StateFrameLayout moodFaceStickerDialog_sfl_content;
            private final MoodRecordVideoPreassemblingEffectAdapter mAdapter;
            private final DataBindingSubscription[] mSubscription = new DataBindingSubscription[2];
            private int mHolderPosition;
            @Nullable
            private MoodVideoPreassemblingEffectCategoryEntity mHolderReferenceItem;

            private InnerHolder(View itemView, final MoodRecordVideoPreassemblingEffectAdapter.MoodRecordVideoPreassemblingEffectAdapterListener listener) {
                super(itemView);
                moodFaceStickerDialog_sfl_content = itemView.findViewById(R.id.moodFaceStickerDialog_sfl_content);
                final RecyclerView recyclerView = itemView.findViewById(R.id.moodFaceStickerDialog_rv_content);
                mAdapter = new MoodRecordVideoPreassemblingEffectAdapter();
                mAdapter.setListener(listener);
                // A five-column vertical grid without item animations.
                recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 5, RecyclerView.VERTICAL, false));
                recyclerView.setItemAnimator(null);
                recyclerView.setAdapter(mAdapter);
                // Retry reads mHolderPosition at click time, so a recycled holder retries the
                // category it is bound to now.
                moodFaceStickerDialog_sfl_content.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        listener.onVideoPreassemblingPageRetryClicked(mHolderPosition);
                    }
                });
            }

            /**
             * Only records the position and category; subscriptions are made on attach, so a
             * rebind takes effect on the next attach.
             */
            private void bind(int position, @Nullable MoodVideoPreassemblingEffectCategoryEntity category) {
                mHolderPosition = position;
                mHolderReferenceItem = category;
            }

            private void onAttachedToWindow() {
                final MoodVideoPreassemblingEffectCategoryEntity category = mHolderReferenceItem;
                if (category != null) {
                    // Subscribes this holder to both state and list changes of its category.
                    mSubscription[0] = category.bind(MoodVideoPreassemblingEffectCategoryEntity.TYPE_EFFECT_LIST_STATE_CHANGED, this, true);
                    mSubscription[1] = category.bind(MoodVideoPreassemblingEffectCategoryEntity.TYPE_EFFECT_LIST_CHANGED, this, true);
                }
            }

            /**
             * Each slot is nulled before unbinding, so a second detach does nothing.
             */
            private void onDetachedFromWindow() {
                final DataBindingSubscription oldSubscription0 = mSubscription[0];
                mSubscription[0] = null;
                if (oldSubscription0 != null) {
                    oldSubscription0.unbind();
                }
                final DataBindingSubscription oldSubscription1 = mSubscription[1];
                mSubscription[1] = null;
                if (oldSubscription1 != null) {
                    oldSubscription1.unbind();
                }
            }

            @Override
            public void onEffectListChanged(MoodVideoPreassemblingEffectCategoryEntity category, List<MoodVideoPreassemblingEffectResourceEntity> effects) {
                // Replaces the grid content with the category's new list.
                mAdapter.refresh(effects);
            }

            // maps the category state to the content layout state
            @Override
            public void onEffectListStateChanged(MoodVideoPreassemblingEffectCategoryEntity category, int state) {
                // Category state 0 or 1 shows layout state 1, 3 shows 2, and 2 shows 3. Empty,
                // state 4, shows 4 for the collect page and 0 for any other, so an empty all page
                // and an empty collect page look different. Unknown states leave the layout
                // unchanged.
                switch (state) {
                    case 0:
                    case 1:
                        moodFaceStickerDialog_sfl_content.setState(1);
                        break;
                    case 3:
                        moodFaceStickerDialog_sfl_content.setState(2);
                        break;
                    case 2:
                        moodFaceStickerDialog_sfl_content.setState(3);
                        break;
                    case 4:
                        final MoodVideoPreassemblingEffectCategoryEntity holderItem = mHolderReferenceItem;
                        if (holderItem != null && holderItem.getCategoryId() == CATEGORY_ID_COLLECT) {
                            moodFaceStickerDialog_sfl_content.setState(4);
                        } else {
                            moodFaceStickerDialog_sfl_content.setState(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

}
