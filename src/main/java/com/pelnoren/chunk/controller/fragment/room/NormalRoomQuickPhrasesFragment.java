/*
 * Shows normal-room quick phrases as a horizontal tab list above a ViewPager. The first group is
 * always a custom group, followed by the groups from a resource that QuickPhrasesManger loads
 * asynchronously. Each load rebuilds this group list and pushes it into both adapters. Page
 * changes and tab taps keep the tab selection, the pager page and the manager's stored tab index
 * in step. The root view survives view recreation, and the fragment is a custom-phrase listener
 * only while its view exists. Phrase taps are forwarded outward, while add and delete actions go
 * through a limit check and a DELETE request.
 */
package com.pelnoren.chunk.controller.fragment.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.config.init.QuickPhrasesManger;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.BaseViewPager;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.roomsub.chat.AddCustomQuickPhraseActivity;
import com.pelnoren.chunk.controller.adapter.room.QuickPhrasesPagerAdapter;
import com.pelnoren.chunk.controller.adapter.room.QuickPhrasesTabAdapter;
import com.pelnoren.chunk.model.init.PhrasesResourceEntity;
import com.pelnoren.chunk.model.init.QuickPhraseEntity;
import com.pelnoren.chunk.model.init.QuickPhrasesGroupEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class NormalRoomQuickPhrasesFragment extends BaseFragment implements QuickPhrasesTabAdapter.QuickPhrasesTabAdapterListener, QuickPhrasesPagerAdapter.QuickPhrasesPagerAdapterListener, QuickPhrasesManger.CustomPhrasesChangedListener {

    private StateFrameLayout quickPhrasesFragment_sfl_state;  //状态布局
    private BaseViewPager quickPhrasesFragment_vp_pager;  //页面布局
    private RecyclerView quickPhrasesFragment_rv_tabs;  //tab布局

    /**
     * Reused across onCreateView calls, so the view hierarchy and both adapters outlive a single
     * view lifecycle.
     */
    private View mRoot;
    private QuickPhrasesTabAdapter mTabAdapter;
    private QuickPhrasesPagerAdapter mPagerAdapter;
    /**
     * Stays true until the first load result is applied; only that load restores the saved tab
     * index.
     */
    private boolean isFirstInitial = true;
    /**
     * The group at index 0 of every list built by refreshData. onChanged updates its phrases in
     * place, so the pager can redraw without a full reload.
     */
    private QuickPhrasesGroupEntity mCustomGroup;

    private OnQuickPhraseClickedListener onQuickPhraseClickedListener;

    public void setOnQuickPhraseClickedListener(OnQuickPhraseClickedListener l) {
        this.onQuickPhraseClickedListener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so a reused root is detached from its old container
        // before it is returned. Adding it to the new one would otherwise throw
        // IllegalStateException.
        if (mRoot == null) {
            View root = inflater.inflate(R.layout.fragment_fast_words, container, false);
            initView(mRoot = root);
            initData();
        } else {
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(mRoot);
            }
            // A reused view still reloads its data, because custom phrases may have changed while
            // the view was gone.
            refreshData();
        }
        // This is paired with the removal in onDestroyView, so change notifications arrive only
        // while a view exists.
        QuickPhrasesManger.ins().addCustomPhrasesChangedListener(RoomConfig.RoomTypeEnum.Normal.type, this);
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        QuickPhrasesManger.ins().removeCustomPhrasesChangedListener(RoomConfig.RoomTypeEnum.Normal.type, this);
        // The listener is removed before syncToDisk is called, so no change callback reaches this
        // fragment after its view is destroyed.
        QuickPhrasesManger.ins().syncToDisk(RoomConfig.RoomTypeEnum.Normal.type);
    }

    private void initView(View root) {
        quickPhrasesFragment_sfl_state = root.findViewById(R.id.quickPhrasesFragment_sfl_state);
        quickPhrasesFragment_vp_pager = root.findViewById(R.id.quickPhrasesFragment_vp_pager);
        quickPhrasesFragment_vp_pager.setOffscreenPageLimit(1);
        quickPhrasesFragment_rv_tabs = root.findViewById(R.id.quickPhrasesFragment_rv_tabs);
        quickPhrasesFragment_rv_tabs.setLayoutManager(new LinearLayoutManager(quickPhrasesFragment_rv_tabs.getContext(), RecyclerView.HORIZONTAL, false));
        // Removes item animations, so selection changes redraw the tabs at once.
        quickPhrasesFragment_rv_tabs.setItemAnimator(null);

        quickPhrasesFragment_vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The tab adapter converts the pager index into its own position, and that
                // converted index drives selection and scrolling. The raw pager index is what gets
                // stored in the manager.
                final int totalPosition = mTabAdapter.calculateTotalPosition(position);
                mTabAdapter.setSelection(totalPosition);
                quickPhrasesFragment_rv_tabs.smoothScrollToPosition(totalPosition);
                QuickPhrasesManger.ins().setSelectedTabIndex(RoomConfig.RoomTypeEnum.Normal.type, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        refreshData();
    }

    private void refreshData() {
        // 1: loading
        quickPhrasesFragment_sfl_state.setState(1);
        QuickPhrasesManger.ins().getResourcesAsync(RoomConfig.RoomTypeEnum.Normal.type, new QuickPhrasesManger.QuickPhrasesCallback() {
            @Override
            public void onResult(PhrasesResourceEntity phrasesResource, List<QuickPhraseEntity> customPhrases) {
                FragmentActivity activity = getActivity();
                // The result can arrive after the fragment has lost its activity, so nothing is
                // touched unless checkRun accepts it.
                if (checkRun(activity)) {
                    ArrayList<QuickPhrasesGroupEntity> initialList = new ArrayList<>();
                    // The custom group always sits at index 0. For example, a resource with three
                    // groups yields a list of four, with custom phrases first.
                    mCustomGroup = new QuickPhrasesGroupEntity(true, 0, getString(R.string.custom), customPhrases);
                    initialList.add(mCustomGroup);
                    ArrayList<QuickPhrasesGroupEntity> list = phrasesResource.getList();
                    // A null resource list leaves only the custom group, so the pager still has
                    // one page.
                    if (list != null) {
                        initialList.addAll(list);
                    }

                    // Both adapters are created once and reused by later refreshes, which only
                    // swap in the new list.
                    if (mPagerAdapter == null) {
                        mPagerAdapter = new QuickPhrasesPagerAdapter();
                        mPagerAdapter.setListener(NormalRoomQuickPhrasesFragment.this);
                        quickPhrasesFragment_vp_pager.setAdapter(mPagerAdapter);
                    }
                    mPagerAdapter.refreshData(initialList);

                    if (mTabAdapter == null) {
                        mTabAdapter = new QuickPhrasesTabAdapter(activity.getResources());
                        quickPhrasesFragment_rv_tabs.setAdapter(mTabAdapter);
                        mTabAdapter.setListener(NormalRoomQuickPhrasesFragment.this);
                    }
                    // The first successful load applies the saved tab index. Later refreshes keep
                    // the current page. Every load moves the state layout out of loading.
                    if (isFirstInitial) {
                        isFirstInitial = false;
                        int selectedTabIndex = QuickPhrasesManger.ins().getSelectedTabIndex(RoomConfig.RoomTypeEnum.Normal.type);
                        // A saved index past the end of the new list falls back to 0, and 0 is
                        // written back. For example, a saved index of 5 with a list of 4 becomes
                        // 0.
                        if (selectedTabIndex >= initialList.size()) {
                            selectedTabIndex = 0;
                            QuickPhrasesManger.ins().setSelectedTabIndex(RoomConfig.RoomTypeEnum.Normal.type, selectedTabIndex);
                        }
                        mTabAdapter.refreshData(initialList, selectedTabIndex);
                        quickPhrasesFragment_vp_pager.setCurrentItem(selectedTabIndex);
                        // 3: content shown
                        quickPhrasesFragment_sfl_state.setState(3);
                    } else {
                        // Later loads keep the pager where it is and only realign the tab
                        // highlight. If the current page is now out of range, for example page 3
                        // in a list of 2, tab 0 is selected.
                        int currentItem = quickPhrasesFragment_vp_pager.getCurrentItem();
                        mTabAdapter.refreshData(initialList, currentItem < initialList.size() ? currentItem : 0);
                        // 3: content shown
                        quickPhrasesFragment_sfl_state.setState(3);
                    }

                }
            }
        });
    }

    @Override
    public void onPhraseClicked(String phrase) {
        if (onQuickPhraseClickedListener != null) {
            // The phrase is trimmed before it is forwarded, and nothing happens when no listener
            // is set.
            onQuickPhraseClickedListener.onItemClick(phrase.trim());
        }
    }

    @Override
    public void onAddCustomPhraseClicked() {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            // Once the manager says the limit is reached, a toast is shown instead of opening the
            // add screen.
            if (QuickPhrasesManger.ins().canAddCustomQuickPhrases(RoomConfig.RoomTypeEnum.Normal.type)) {
                Intent intent = new Intent(activity, AddCustomQuickPhraseActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.showText(R.string.quick_phrases_max_hint);
            }
        }
    }

    @Override
    public void onDeleteCustomPhraseClicked(QuickPhraseEntity phrase) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            DialogHint.make(DialogConfig.Type.Cancelable, activity, R.string.quick_phrases_delete_hint, R.string.quick_phrases_confirm, new HintAction() {
                @Override
                public void onAction() {
                    // The phrase is removed from the manager only in onRequestSuccess, so a failed
                    // DELETE leaves the local list unchanged.
                    new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.SimpleCallback() {
                        @Override
                        protected void onRequestSuccess(Object o) {
                            QuickPhrasesManger.ins().removeCustomQuickPhrase(RoomConfig.RoomTypeEnum.Normal.type, phrase.getPhraseId());
                        }
                    }).interfaceName("/api/user/chat/phrases")
                            .httpMethodEnum(HttpMethodEnum.DELETE)
                            .param("phraseId", Integer.toString(phrase.getPhraseId()))
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                            .isShowToast(true)
                            .buildOwn()
                            .enqueue();
                }
            }, R.string.cancel, null).show();
        }
    }

    @Override
    public void onTabSelected(int tabPosition, int pagerPosition, QuickPhrasesGroupEntity group, boolean refreshPager) {
        // When refreshPager is false, the pager page stays put and only the edit-mode check below
        // runs.
        if (refreshPager) {
            if (quickPhrasesFragment_vp_pager != null) {
                quickPhrasesFragment_vp_pager.setCurrentItem(pagerPosition, true);
            }
        }
        // Any tab selection closes edit mode on custom pages, so delete controls do not stay open
        // on a page that is scrolled away.
        if (mPagerAdapter != null && mPagerAdapter.hasAnyCustomPageInEditMode()) {
            mPagerAdapter.closeAllCustomPageEditMode();
        }
    }

    @Override
    public void onChanged(List<QuickPhraseEntity> customPhrases) {
        // Changes that arrive before the first load are ignored here; the next load reads the
        // custom phrases again.
        if (mCustomGroup != null) {
            mCustomGroup.setPhrases(customPhrases);
            if (mPagerAdapter != null) {
                mPagerAdapter.notifyCustomPhrasesChanged();
            }
        }
    }

    /**
     * Receives the trimmed text of a tapped phrase.
     */
    public interface OnQuickPhraseClickedListener {
        void onItemClick(String item);
    }
}
