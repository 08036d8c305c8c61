/*
 * Presents seven decoration categories as pages of a ViewPager that stays in step with a
 * horizontal tab strip, plus one shared preview container showing the preview holder of the
 * selected page. Each page's list is loaded lazily through a DressModel2 the first time the page
 * is selected; the first page loads when it is created. The model's listener callbacks map the
 * returned type back to a page, fill that page's adapter and move its status through loading,
 * failed, content or empty. Tapping an item sends a use or unuse request, and the preview shows
 * loading until the matching callback puts the holder view back. Per-page state lives in parallel
 * arrays indexed by tab constant, and a static weak reference records the live instance from view
 * creation to view destruction.
 */
package com.pelnoren.chunk.controller.dialog.user.personality;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.CenterLinearLayoutManager;
import com.pelnoren.chunk.controller.activity.dress.UserPanelActivity;
import com.pelnoren.chunk.controller.activity.users.dress.v3.DressContract2;
import com.pelnoren.chunk.controller.activity.users.dress.v3.DressModel2;
import com.pelnoren.chunk.controller.adapter.users.personality.PersonalityDressUpDialogBeginSingEffectAdapter;
import com.pelnoren.chunk.controller.adapter.users.personality.PersonalityDressUpDialogBubbleAdapter;
import com.pelnoren.chunk.controller.adapter.users.personality.PersonalityDressUpDialogCarDecorationAdapter;
import com.pelnoren.chunk.controller.adapter.users.personality.PersonalityDressUpDialogContentAdapter;
import com.pelnoren.chunk.controller.adapter.users.personality.PersonalityDressUpDialogPanelAdapter;
import com.pelnoren.chunk.controller.adapter.users.personality.PersonalityDressUpDialogPendantAdapter;
import com.pelnoren.chunk.controller.adapter.users.personality.PersonalityDressUpDialogProfileAdapter;
import com.pelnoren.chunk.controller.adapter.users.personality.PersonalityDressUpDialogSingingEffectAdapter;
import com.pelnoren.chunk.controller.adapter.users.personality.PersonalityDressUpDialogTabAdapter;
import com.pelnoren.chunk.controller.dialog.user.personality.holder.PersonalDressUpDialogBubblePreviewHolder;
import com.pelnoren.chunk.controller.dialog.user.personality.holder.PersonalDressUpDialogProfilePreviewHolder;
import com.pelnoren.chunk.controller.dialog.user.personality.holder.PersonalityDressUpDialogBeginSingEffectPreviewHolder;
import com.pelnoren.chunk.controller.dialog.user.personality.holder.PersonalityDressUpDialogCarDecorationPreviewHolder;
import com.pelnoren.chunk.controller.dialog.user.personality.holder.PersonalityDressUpDialogPanelPreviewHolder;
import com.pelnoren.chunk.controller.dialog.user.personality.holder.PersonalityDressUpDialogPendantPreviewHolder;
import com.pelnoren.chunk.controller.dialog.user.personality.holder.PersonalityDressUpDialogPreviewHolder;
import com.pelnoren.chunk.controller.dialog.user.personality.holder.PersonalityDressUpDialogSingingEffectPreviewHolder;
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager;
import com.pelnoren.chunk.model.room.AlbumEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Dialog fragment shown through DialogHint; as an AutoPriorityProvider it reports a fixed priority
 * that DialogHint can use to order it among other hints.
 */
public class PersonalityDressUpDialog
        extends BaseDialogFragmentBizarreTypeDialog
        implements DialogHint.AutoPriorityProvider {
    /**
     * Views bound in onInflateView. The preview container's own state mirrors the selected page's
     * status through refreshPreviewAreaState.
     */
    private StateFrameLayout personalityDressUpDialog_sfl_previewContainer;
    private RecyclerView personalityDressUpDialog_rv_tabs;
    private ImageView personalityDressUpDialog_iv_close;
    private ViewPager personalityDressUpDialog_vp_content;

    /**
     * Handle returned by DialogHint.make in show. When it is set, closing goes through it instead
     * of dismissing the fragment directly.
     */
    private DialogHint mReference;

    /**
     * Handed only to the panel decoration preview holder when that holder is built.
     */
    private AlbumEntity mPreviewAlbum;
    private DressInfo mDressInfo;

    /**
     * Per-page arrays, each of length TAB_COUNT and indexed by the TAB_ constants. Slots fill
     * lazily: layouts and lists in instantiateItem, adapters in getAdapter, holders in
     * getPreviewHolder.
     */
    private StateFrameLayout[] mStateFrameLayouts;
    private RecyclerView[] mRecyclerViews;
    private PersonalityDressUpDialogContentAdapter[] mRecyclerViewAdapters;
    private PersonalityDressUpDialogTabAdapter mTabAdapter;
    private PagerAdapter mPagerAdapter;

    /**
     * Page indexes in display order. They index every per-page array and are turned into model
     * type codes by convertDialogTabToModelTab.
     */
    private final int TAB_AVATAR_PENDANT = 0;
    private final int TAB_PANEL_DECORATION = 1;
    private final int TAB_CAR_DECORATION = 2;
    private final int TAB_BEGIN_SING_EFFECT = 3;
    private final int TAB_SINGING_EFFECT = 4;
    private final int TAB_CHAT_BUBBLE = 5;
    private final int TAB_HOME_PROFILE = 6;
    /**
     * Number of pages, and the length of every per-page array.
     */
    private final int TAB_COUNT = 7;

    /**
     * Load status per page, by how this class uses it: 0 not yet requested, 1 loading, 2 failed, 3
     * loaded with items, 4 loaded but empty. The same numbers are passed to
     * StateFrameLayout.setState.
     */
    private int[] mPreviewPageStatus;

    /**
     * Holder whose root view belongs in the preview container. It starts as the avatar pendant
     * holder and is swapped only in onPageSelected.
     */
    private PersonalityDressUpDialogPreviewHolder mCurrentDisplayingHolder;
    private PersonalityDressUpDialogPreviewHolder[] mPreviewHolders;

    private DressModel2 mModel;
    /**
     * Set in onViewCreated and cleared in onViewDestroyed. Because the reference is weak, it does
     * not keep a dismissed dialog alive.
     */
    private static WeakReference<PersonalityDressUpDialog> mShowingInstance;

    /**
     * Per-page guard. It is set when a use or unuse request is sent and cleared by the four use
     * and unuse callbacks, so taps on that page are ignored while a request is pending.
     */
    private boolean[] isPageChangingUsingStatus;
    //新消息隐藏逻辑控制
    private int mPrePagePosition;

    /**
     * Lets onStart skip the first start, so onViewRestarted reaches the displayed holder only on
     * later starts.
     */
    private boolean hasDoneFirstStarted;

    /**
     * Creates the dialog and gives it its activity, album and dress info before DialogHint shows
     * it, so the holders built later can read them. The reference is attached only after show;
     * until then the close button falls back to dismiss().
     */
    public static DialogHint show(FragmentActivity activity, AlbumEntity entity, DressInfo info) {
        PersonalityDressUpDialog dialog = new PersonalityDressUpDialog();
        dialog.setDependentActivity(activity);
        dialog.setPanelPreviewAlbum(entity);
        dialog.setDressInfo(info);
        DialogHint hint = DialogHint.make(dialog);
        hint.show();
        dialog.setReference(hint);
        return hint;
    }

    /**
     * True between onViewCreated and onViewDestroyed, as long as the referenced dialog has not
     * been collected.
     */
    public static boolean hasAnyInstanceShowing() {
        return mShowingInstance != null && mShowingInstance.get() != null;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        Context context = inflater.getContext();
        Resources resources = context.getResources();
        View root = inflater.inflate(R.layout.dialog_personality_dress_up, container, false);

        personalityDressUpDialog_sfl_previewContainer = root.findViewById(R.id.personalityDressUpDialog_sfl_previewContainer);
        personalityDressUpDialog_rv_tabs = root.findViewById(R.id.personalityDressUpDialog_rv_tabs);
        personalityDressUpDialog_iv_close = root.findViewById(R.id.personalityDressUpDialog_iv_close);
        personalityDressUpDialog_vp_content = root.findViewById(R.id.personalityDressUpDialog_vp_content);

        initViews(context, resources);
        return root;
    }

    @Override
    protected void onViewCreated() {
        mShowingInstance = new WeakReference<>(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first start comes as the dialog opens and needs no restart. Later starts, after the
        // fragment was stopped, let the displayed holder resume its preview.
        if (hasDoneFirstStarted) {
            mCurrentDisplayingHolder.onViewRestarted();
        }
        hasDoneFirstStarted = true;
    }

    @Override
    protected void onViewDestroyed() {
        // Detaching the listener keeps responses that arrive after destruction away from this
        // dialog's views. Setting mModel to null also turns later requestData calls and item taps
        // into no-ops.
        if (mModel != null) {
            mModel.setHttpListener(null);
        }
        mModel = null;
        // Clears the static reference only if it still points at this dialog, so destroying an
        // older instance does not hide a newer one that is showing.
        if (mShowingInstance != null && mShowingInstance.get() == this) {
            mShowingInstance = null;
        }
        //清理弹窗中使用的聊天气泡数据
        ChatBubbleLoadManager.getLoadManager().clearCacheByUsageScenario("preview");
    }

    private void setReference(DialogHint reference) {
        mReference = reference;
    }

    private void setPanelPreviewAlbum(AlbumEntity previewAlbum) {
        mPreviewAlbum = previewAlbum;
    }

    private void setDressInfo(DressInfo dressInfo) {
        mDressInfo = dressInfo;
    }

    private void initViews(Context context, Resources resources) {
        // All per-page arrays are sized once here. Lazily filled slots stay null until their page
        // or holder is first needed.
        mStateFrameLayouts = new StateFrameLayout[TAB_COUNT];
        mRecyclerViews = new RecyclerView[TAB_COUNT];
        mRecyclerViewAdapters = new PersonalityDressUpDialogContentAdapter[TAB_COUNT];
        mPreviewHolders = new PersonalityDressUpDialogPreviewHolder[TAB_COUNT];
        isPageChangingUsingStatus = new boolean[TAB_COUNT];

        // Every page starts at status 0, so its list is requested on its first selection.
        mPreviewPageStatus = new int[TAB_COUNT];
        mPreviewPageStatus[TAB_PANEL_DECORATION] = 0;
        mPreviewPageStatus[TAB_AVATAR_PENDANT] = 0;
        mPreviewPageStatus[TAB_CAR_DECORATION] = 0;
        mPreviewPageStatus[TAB_BEGIN_SING_EFFECT] = 0;
        mPreviewPageStatus[TAB_SINGING_EFFECT] = 0;
        mPreviewPageStatus[TAB_CHAT_BUBBLE] = 0;
        mPreviewPageStatus[TAB_HOME_PROFILE] = 0;

        // Titles are placed by page index so the order of the strip matches the order of the
        // pager.
        String[] tabImgs = new String[TAB_COUNT];
        tabImgs[TAB_PANEL_DECORATION] = resources.getString(R.string.dress_bg_panel_str);
        tabImgs[TAB_AVATAR_PENDANT] = resources.getString(R.string.dress_head_pendant_str);
        tabImgs[TAB_CAR_DECORATION] = resources.getString(R.string.dress_car_str);
        tabImgs[TAB_BEGIN_SING_EFFECT] = resources.getString(R.string.dress_dynamic_effect);
        tabImgs[TAB_SINGING_EFFECT] = resources.getString(R.string.dress_in_dynamic_effect);
        tabImgs[TAB_CHAT_BUBBLE] = resources.getString(R.string.dress_collection_bubble);
        tabImgs[TAB_HOME_PROFILE] = resources.getString(R.string.dress_collection_home_effect);

        mTabAdapter = new PersonalityDressUpDialogTabAdapter();
        mTabAdapter.setListener(new PersonalityDressUpDialogTabAdapter.TabClickListener() {
            @Override
            public void onPositionClicked(int position) {
                // Jumps to the page without animation; the pager's onPageSelected then handles
                // loading and the preview swap.
                personalityDressUpDialog_vp_content.setCurrentItem(position, false);
            }
        });
        mTabAdapter.refresh(tabImgs);

        // Created once, with mModelBinder as its listener, so every response goes to the callbacks
        // below.
        if (mModel == null) {
            mModel = new DressModel2();
            mModel.setHttpListener(mModelBinder);
        }

        personalityDressUpDialog_rv_tabs.setItemAnimator(null);
        // onPageSelected casts this layout manager to CenterLinearLayoutManager to scroll the
        // strip, so the type must stay the same.
        personalityDressUpDialog_rv_tabs.setLayoutManager(new CenterLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        personalityDressUpDialog_rv_tabs.setAdapter(mTabAdapter);

        mPagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                // The page count is read from the tab adapter so that pages and tabs stay paired.
                return mTabAdapter.getItemCount();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Getting the adapter first ensures it exists before the page view is built and
                // before any response for this page can arrive.
                PersonalityDressUpDialogContentAdapter adapter = getAdapter(position);
                // Each page view is inflated only once and kept in mStateFrameLayouts. After
                // destroyItem, later calls reattach the same view with its list and adapter.
                if (mStateFrameLayouts[position] == null) {
                    mStateFrameLayouts[position] = (StateFrameLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.part_personality_dress_up_page_content, container, false);//第一次填充
                    mStateFrameLayouts[position].resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
                        @Override
                        public void onRetry() {
                            // Retry marks the page as loading and mirrors that into the preview
                            // area only when this page is the selected one, then sends the request
                            // again.
                            mStateFrameLayouts[position].setState(1);
                            mPreviewPageStatus[position] = 1;
                            if (mTabAdapter.getSelectedPosition() == position) {
                                refreshPreviewAreaState(1);
                            }
                            requestData(position);
                        }
                    });
                    mRecyclerViews[position] = mStateFrameLayouts[position].findViewById(R.id.personalityDressUpDialogPart_rv_content);
                    // Every page inflates the same layout, so the list's id is cleared to keep the
                    // seven lists from sharing one id.
                    mRecyclerViews[position].setId(-1);
                    mRecyclerViews[position].setItemAnimator(null);
                    mRecyclerViews[position].setLayoutManager(new LinearLayoutManager(container.getContext(), RecyclerView.HORIZONTAL, false));
                    mRecyclerViews[position].setAdapter(adapter);
                    // The avatar pendant page is shown first, and the pager does not report a
                    // selection for its initial page. Its data is therefore requested here rather
                    // than in onPageSelected.
                    if (position == TAB_AVATAR_PENDANT) {
                        mStateFrameLayouts[position].setState(1);
                        mPreviewPageStatus[position] = 1;
                        requestData(position);
                    }
                }
                // A freshly inflated view has no layout params and is added at full size. A view
                // reattached after destroyItem keeps the params it received the first time.
                if (mStateFrameLayouts[position].getLayoutParams() == null) {
                    container.addView(mStateFrameLayouts[position], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    container.addView(mStateFrameLayouts[position]);
                }

                return mStateFrameLayouts[position];
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        };
        personalityDressUpDialog_vp_content.setAdapter(mPagerAdapter);
        personalityDressUpDialog_vp_content.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The tab strip is updated and scrolled only when it is not already on this page,
                // for example after a swipe.
                if (mTabAdapter.getSelectedPosition() != position) {
                    mTabAdapter.setSelectedPosition(position);
                    CenterLinearLayoutManager layoutManager = (CenterLinearLayoutManager) personalityDressUpDialog_rv_tabs.getLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.smoothScrollToPosition(personalityDressUpDialog_rv_tabs, new RecyclerView.State(), position);
                    }
                }

                // On the first visit to a page, its list is requested and the page is marked
                // loading. Pages that are already loading, loaded or failed are left as they are.
                if (mPreviewPageStatus[position] == 0) {
                    requestData(position);

                    mStateFrameLayouts[position].setState(1);
                    mPreviewPageStatus[position] = 1;
                }

                PersonalityDressUpDialogPreviewHolder previewHolder = getPreviewHolder(position);
                // The preview container holds at most one holder view, so the old view is removed
                // before the new holder is considered.
                if (mCurrentDisplayingHolder != previewHolder) {
                    if (mCurrentDisplayingHolder != null) {
                        personalityDressUpDialog_sfl_previewContainer.removeView(mCurrentDisplayingHolder.getRootView());
                    }
                    mCurrentDisplayingHolder = previewHolder;

                    // The new holder's view is added only once its page has loaded, with items or
                    // empty. While the page is loading or failed, the container shows that state
                    // instead. The holder then previews whatever the page's list has selected.
                    refreshPreviewAreaState(mPreviewPageStatus[position]);
                    if (
                            (mPreviewPageStatus[position] == 3) ||
                                    (mPreviewPageStatus[position] == 4)
                    ) {
                        personalityDressUpDialog_sfl_previewContainer.addView(previewHolder.getRootView());
                    }

                    PersonalityDressUpDialogContentAdapter tempAdapter = getAdapter(position);
                    if (tempAdapter != null) {
                        previewHolder.preview(tempAdapter.getSelectedItem());
                    }
                }

                // A page that is left after loading with items has its new-item hint hidden.
                // mPrePagePosition starts at the avatar pendant page, so the first swipe has a
                // valid previous page.
                if ((mPreviewPageStatus[mPrePagePosition] == 3) &&
                        mRecyclerViewAdapters[mPrePagePosition] != null) {
                    mRecyclerViewAdapters[mPrePagePosition].setForceHideNewHint(true);
                }
                mPrePagePosition = position;
            }
        });

        // Prefers DialogHint's dismiss and falls back to the fragment's own dismiss before the
        // reference is attached.
        personalityDressUpDialog_iv_close.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (mReference != null) {
                    mReference.dismiss();
                } else {
                    dismiss();
                }
            }
        });

        // Matches the pager's initial page, because onPageSelected does not run for it.
        mCurrentDisplayingHolder = getPreviewHolder(TAB_AVATAR_PENDANT);
        mPrePagePosition = TAB_AVATAR_PENDANT;
        // Retry from the preview area reloads whichever tab is selected, resetting both the
        // preview area and that page's layout to loading.
        personalityDressUpDialog_sfl_previewContainer.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                int position = mTabAdapter.getSelectedPosition();
                refreshPreviewAreaState(1);
                if (mStateFrameLayouts[position] != null) {
                    mStateFrameLayouts[position].setState(1);
                }
                mPreviewPageStatus[position] = 1;
                requestData(position);
            }
        });
    }

    /**
     * Returns the page's list adapter and creates it on first use; a tab outside the named
     * constants gets the profile adapter. The listener captures tab, so its callbacks act on the
     * page that owns this adapter.
     */
    private PersonalityDressUpDialogContentAdapter getAdapter(final int tab) {
        if (mRecyclerViewAdapters[tab] != null) {
            return mRecyclerViewAdapters[tab];
        } else {
            switch (tab) {
                case TAB_AVATAR_PENDANT:
                    mRecyclerViewAdapters[tab] = new PersonalityDressUpDialogPendantAdapter();
                    break;
                case TAB_PANEL_DECORATION:
                    mRecyclerViewAdapters[tab] = new PersonalityDressUpDialogPanelAdapter();
                    break;
                case TAB_CAR_DECORATION:
                    mRecyclerViewAdapters[tab] = new PersonalityDressUpDialogCarDecorationAdapter();
                    break;
                case TAB_BEGIN_SING_EFFECT:
                    mRecyclerViewAdapters[tab] = new PersonalityDressUpDialogBeginSingEffectAdapter();
                    break;
                case TAB_SINGING_EFFECT:
                    mRecyclerViewAdapters[tab] = new PersonalityDressUpDialogSingingEffectAdapter();
                    break;
                case TAB_CHAT_BUBBLE:
                    mRecyclerViewAdapters[tab] = new PersonalityDressUpDialogBubbleAdapter();
                    break;
                default:
                case TAB_HOME_PROFILE:
                    mRecyclerViewAdapters[tab] = new PersonalityDressUpDialogProfileAdapter();
                    break;
            }
            mRecyclerViewAdapters[tab].setListener(new PersonalityDressUpDialogContentAdapter.PersonalityDressUpDialogContentAdapterListener() {
                @Override
                public void onItemClicked(int position, DressDetailsInfo info, boolean isUnuse) {
                    // Ignores taps while a use or unuse request for this page is pending.
                    if (isPageChangingUsingStatus[tab]) return;
                    isPageChangingUsingStatus[tab] = true;
                    Context context = getContext();
                    if (context != null && mModel != null) {
                        // If this page is the one on screen, its preview view is taken out and the
                        // area shows loading until a result callback puts the view back.
                        if ((mTabAdapter.getSelectedPosition() == tab && mCurrentDisplayingHolder == getPreviewHolder(tab))) {
                            personalityDressUpDialog_sfl_previewContainer.removeView(mCurrentDisplayingHolder.getRootView());
                            refreshPreviewAreaState(1);
                        }
                        if (mPreviewHolders[tab] != null) {
                            mPreviewHolders[tab].reset();
                        }
                        // isUnuse chooses between the two requests. The result arrives in the
                        // matching use or unuse callback of mModelBinder, keyed by the converted
                        // type.
                        if (isUnuse) {
                            mModel.requestUnuse(context, convertDialogTabToModelTab(tab), info, position);
                        } else {
                            mModel.requestUse(context, convertDialogTabToModelTab(tab), info, position);
                        }
                    }
                }

                @Override
                public void onSelectedPositionChanged(int position, DressDetailsInfo info) {
                    // Every selection change is previewed in this page's holder even when the page
                    // is off screen, so switching to the page shows the current pick.
                    getPreviewHolder(tab).preview(info);
                }
            });
            return mRecyclerViewAdapters[tab];
        }
    }

    /**
     * Returns the page's preview holder and creates it on first use, with the preview container as
     * its parent; an unknown tab gets the profile holder.
     */
    private PersonalityDressUpDialogPreviewHolder getPreviewHolder(int tab) {
        if (mPreviewHolders[tab] != null) {
            return mPreviewHolders[tab];
        } else {
            switch (tab) {
                case TAB_AVATAR_PENDANT:
                    mPreviewHolders[tab] = new PersonalityDressUpDialogPendantPreviewHolder(personalityDressUpDialog_sfl_previewContainer);
                    break;
                case TAB_PANEL_DECORATION:
                    // Only the panel holder receives the album, the dress info and a close
                    // listener. It gets the activity through provideActivity.
                    mPreviewHolders[tab] = new PersonalityDressUpDialogPanelPreviewHolder(personalityDressUpDialog_sfl_previewContainer, mPreviewAlbum, mDressInfo, new OnBaseClickListener() {
                        @Override
                        public void onBaseClick(View v) {
                            if (mReference != null) {
                                mReference.dismiss();
                            } else {
                                dismiss();
                            }
                        }
                    }) {
                        @Override
                        protected Activity provideActivity() {
                            return PersonalityDressUpDialog.this.getActivity();
                        }
                    };
                    break;
                case TAB_CAR_DECORATION:
                    mPreviewHolders[tab] = new PersonalityDressUpDialogCarDecorationPreviewHolder(personalityDressUpDialog_sfl_previewContainer);
                    break;
                case TAB_BEGIN_SING_EFFECT:
                    mPreviewHolders[tab] = new PersonalityDressUpDialogBeginSingEffectPreviewHolder(personalityDressUpDialog_sfl_previewContainer);
                    break;
                case TAB_SINGING_EFFECT:
                    mPreviewHolders[tab] = new PersonalityDressUpDialogSingingEffectPreviewHolder(personalityDressUpDialog_sfl_previewContainer);
                    break;
                case TAB_CHAT_BUBBLE:
                    mPreviewHolders[tab] = new PersonalDressUpDialogBubblePreviewHolder(personalityDressUpDialog_sfl_previewContainer);
                    break;
                default:
                case TAB_HOME_PROFILE:
                    mPreviewHolders[tab] = new PersonalDressUpDialogProfilePreviewHolder(personalityDressUpDialog_sfl_previewContainer);
                    break;

            }
            return mPreviewHolders[tab];
        }
    }

    /**
     * Sends the load request for one page. It does nothing when the fragment has no context or
     * mModel is null, which is the case after the view is destroyed.
     */
    private void requestData(int position) {
        Context context = getContext();
        if (context != null && mModel != null) {
            switch (position) {
                case TAB_AVATAR_PENDANT: {
                    mModel.requestPendants(context, convertDialogTabToModelTab(position), "quick");
                    break;
                }
                case TAB_PANEL_DECORATION: {
                    mModel.requestPanelDecorations(context, convertDialogTabToModelTab(position), "quick");
                    break;
                }
                case TAB_CAR_DECORATION: {
                    mModel.requestCarDecorations(context, convertDialogTabToModelTab(position), "quick");
                    break;
                }
                case TAB_BEGIN_SING_EFFECT: {
                    mModel.requestOnMicEffects(context, convertDialogTabToModelTab(position), "quick");
                    break;
                }
                case TAB_SINGING_EFFECT: {
                    mModel.requestInMicEffects(context, convertDialogTabToModelTab(position), "quick");
                    break;
                }
                case TAB_CHAT_BUBBLE: {
                    mModel.requestChatDecorations(context, convertDialogTabToModelTab(position), "quick");
                    break;
                }
                case TAB_HOME_PROFILE: {
                    mModel.requestHomeDecorations(context, convertDialogTabToModelTab(position), "quick");
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Example: a page that loaded empty (4) still puts the preview container in state 3, while 1
     * and 2 pass through unchanged.
     */
    private void refreshPreviewAreaState(int state) {
        // the empty state shows the preview area as content
        if (state == 4) {
            state = 3;
        }

        personalityDressUpDialog_sfl_previewContainer.setState(state);
    }

    /**
     * Receives every model response. Each callback converts the model type back to a page index,
     * so a response updates its own page even if another page is now selected.
     */
    private final DressContract2.IDressHttpListener mModelBinder = new DressContract2.IDressHttpListener() {

        @Override
        public void onRequestDecorationsSucceed(ArrayList<DressDetailsInfo> dresses, ArrayList<DressDetailsInfo> praise, int type) {
            // The page for this type must already be instantiated, because its adapter and layout
            // are indexed directly.
            int targetPosition = convertModelTabToDialogTab(type);
            mRecyclerViewAdapters[targetPosition].refreshData(dresses);
            // A non-empty list gives status 3 and a null or empty one gives 4; for example, zero
            // dresses marks the page empty.
            int state = (dresses != null && dresses.size() > 0) ? 3 : 4;
            PersonalityDressUpDialogPreviewHolder previewHolder = getPreviewHolder(targetPosition);
            mPreviewPageStatus[targetPosition] = state;
            mStateFrameLayouts[targetPosition].setState(state);
            // The holder view is added only when this page's holder is the one displayed.
            // Otherwise onPageSelected adds it later, based on the stored status.
            if (mCurrentDisplayingHolder == previewHolder) {
                refreshPreviewAreaState(mPreviewPageStatus[targetPosition]);
                personalityDressUpDialog_sfl_previewContainer.addView(previewHolder.getRootView());
            }
        }

        @Override
        public void onRequestDecorationsFailed(int code, String msg, int type) {
            int targetPosition = convertModelTabToDialogTab(type);
            // A failure marks the page as 2, and also the preview area if the page is selected, so
            // either retry listener can reload it.
            mStateFrameLayouts[targetPosition].setState(2);
            mPreviewPageStatus[targetPosition] = 2;
            if (mTabAdapter.getSelectedPosition() == targetPosition) {
                refreshPreviewAreaState(2);
            }
        }

        @Override
        public void onRequestUseSucceed(int type, DressDetailsInfo info, int position) {
            int targetPosition = convertModelTabToDialogTab(type);
            // Moves the list's selection to the item that was used.
            mRecyclerViewAdapters[targetPosition].changeSelectedPosition(position);
            // Puts back the preview view that onItemClicked removed, but only when this page is
            // still shown and the view has no parent, so it is never added twice.
            if (mTabAdapter.getSelectedPosition() == targetPosition && mCurrentDisplayingHolder == getPreviewHolder(targetPosition) && mCurrentDisplayingHolder.getRootView().getParent() == null) {
                personalityDressUpDialog_sfl_previewContainer.addView(mCurrentDisplayingHolder.getRootView());
                refreshPreviewAreaState(3);
            }
            // Clearing the guard lets taps on this page through again.
            isPageChangingUsingStatus[targetPosition] = false;
            ToastUtils.showText(R.string.user_panel_change_succeed);
        }

        @Override
        public void onRequestUseFailed(int type, DressDetailsInfo unUsed, int usedIndex, int errorCode, String errorMsg) {
            int targetPosition = convertModelTabToDialogTab(type);
            // The preview goes back to the list's current selection, replacing the preview of the
            // tapped item.
            if (mPreviewHolders[targetPosition] != null) {
                mPreviewHolders[targetPosition].preview(mRecyclerViewAdapters[targetPosition].getSelectedItem());
            }

            // For these error codes the tapped item is removed from the list. The page then shows
            // content if items remain, or empty if none do.
            if (errorCode == 900019 || errorCode == 900015 || errorCode == 450014) {
                PersonalityDressUpDialogContentAdapter targetAdapter = mRecyclerViewAdapters[targetPosition];
                targetAdapter.itemRemoved(unUsed);
                if (targetAdapter.getItemCount() > 0) {
                    mStateFrameLayouts[targetPosition].setState(3);
                } else {
                    mStateFrameLayouts[targetPosition].setState(4);
                }
            }

            if (mTabAdapter.getSelectedPosition() == targetPosition && mCurrentDisplayingHolder == getPreviewHolder(targetPosition) && mCurrentDisplayingHolder.getRootView().getParent() == null) {
                personalityDressUpDialog_sfl_previewContainer.addView(mCurrentDisplayingHolder.getRootView());
                refreshPreviewAreaState(3);
            }
            isPageChangingUsingStatus[targetPosition] = false;
        }

        @Override
        public void onRequestUnuseSucceed(int type, DressDetailsInfo info, int position) {
            int targetPosition = convertModelTabToDialogTab(type);
            // After an unuse, -1 leaves no item selected in the list.
            mRecyclerViewAdapters[targetPosition].changeSelectedPosition(-1);
            if (mTabAdapter.getSelectedPosition() == targetPosition && mCurrentDisplayingHolder == getPreviewHolder(targetPosition) && mCurrentDisplayingHolder.getRootView().getParent() == null) {
                personalityDressUpDialog_sfl_previewContainer.addView(mCurrentDisplayingHolder.getRootView());
                refreshPreviewAreaState(3);
            }
            isPageChangingUsingStatus[targetPosition] = false;
            ToastUtils.showText(R.string.user_panel_change_succeed);
        }

        @Override
        public void onRequestUnuseFailed(int type, DressDetailsInfo info, int position, int errorCode, String errorMsg) {
            int targetPosition = convertModelTabToDialogTab(type);
            // The preview goes back to the list's current selection, since the unuse did not take
            // effect.
            if (mPreviewHolders[targetPosition] != null) {
                mPreviewHolders[targetPosition].preview(mRecyclerViewAdapters[targetPosition].getSelectedItem());
            }
            if (mTabAdapter.getSelectedPosition() == targetPosition && mCurrentDisplayingHolder == getPreviewHolder(targetPosition) && mCurrentDisplayingHolder.getRootView().getParent() == null) {
                personalityDressUpDialog_sfl_previewContainer.addView(mCurrentDisplayingHolder.getRootView());
                refreshPreviewAreaState(3);
            }
            isPageChangingUsingStatus[targetPosition] = false;
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof UserPanelActivity) {
            activity.finish();
        }

        for (PersonalityDressUpDialogPreviewHolder holder : mPreviewHolders) {
            if (holder instanceof PersonalityDressUpDialogPanelPreviewHolder) {
                ((PersonalityDressUpDialogPanelPreviewHolder) holder).onDismiss();
            }
        }
    }

    @Override
    protected String provideTag() {
        return "PersonalityDressUpDialog";
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return STYLE_NO_FRAME;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoard;
    }

    @Override
    public int providePriority() {
        return 200;
    }

    /**
     * Maps a page index to the model's type code. Pages 0 and 1 map to 1 and 2, page 2 maps to 0,
     * pages 3 to 5 keep their number, and anything else maps to 6. Example: the car decoration
     * page 2 is sent as 0.
     */
    private int convertDialogTabToModelTab(int dialogTab) {
        switch (dialogTab) {
            case TAB_AVATAR_PENDANT:
                return 1;
            case TAB_PANEL_DECORATION:
                return 2;
            case TAB_CAR_DECORATION:
                return 0;
            case TAB_BEGIN_SING_EFFECT:
                return 3;
            case TAB_SINGING_EFFECT:
                return 4;
            case TAB_CHAT_BUBBLE:
                return 5;
            default:
                return 6;
        }
    }

    /**
     * Inverse of convertDialogTabToModelTab. A response typed 0 returns to page 2, and any unknown
     * code goes to the profile page.
     */
    private int convertModelTabToDialogTab(int modelTab) {
        switch (modelTab) {
            case 1:
                return TAB_AVATAR_PENDANT;
            case 2:
                return TAB_PANEL_DECORATION;
            case 0:
                return TAB_CAR_DECORATION;
            case 3:
                return TAB_BEGIN_SING_EFFECT;
            case 4:
                return TAB_SINGING_EFFECT;
            case 5:
                return TAB_CHAT_BUBBLE;
            default:
                return TAB_HOME_PROFILE;
        }
    }
}
