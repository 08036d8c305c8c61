/*
 * Hosts the quick-phrase picker for one room type: a horizontal tab strip over a pager of phrase
 * groups, with the custom group always first. Data comes asynchronously from QuickPhrasesManger.
 * Each result rebuilds the group list and refreshes both adapters, which are created once and then
 * reused. Pager swipes drive tab selection and save the selected index per room type, while tabs
 * picked by the user drive the pager. The fragment listens for custom-phrase changes from view
 * creation to view destruction, and on destruction asks the manager to sync that type to disk.
 */
package com.pelnoren.chunk.controller.fragment.voicechat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;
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

/**
 * @属性：常用语
 */
public class VoiceChatRoomQuickPhrasesFragment extends BaseFragment implements QuickPhrasesTabAdapter.QuickPhrasesTabAdapterListener, QuickPhrasesPagerAdapter.QuickPhrasesPagerAdapterListener, QuickPhrasesManger.CustomPhrasesChangedListener {

    private StateFrameLayout quickPhrasesFragment_sfl_state;
    private BaseViewPager quickPhrasesFragment_vp_pager;
    private RecyclerView quickPhrasesFragment_rv_tabs;

    private View mRoot;
    /**
     * True until the first load result is handled. That first result restores the saved tab
     * instead of keeping the current page.
     */
    private boolean isFirstInitial = true;
    private QuickPhrasesPagerAdapter mPagerAdapter;
    private QuickPhrasesTabAdapter mTabAdapter;
    /**
     * The group built from the custom phrases of the latest result. onChanged updates its phrase
     * list in place.
     */
    private QuickPhrasesGroupEntity mCustomGroup;
    /**
     * Room type key for every manager call. initView replaces it with the "type" argument when one
     * is present.
     */
    private String customPhrasesType = RoomConfig.RoomTypeEnum.VoiceChat.type;
    private OnQuickPhraseClickedListener onQuickPhraseClickedListener;

    public void setOnQuickPhraseClickedListener(OnQuickPhraseClickedListener onQuickPhraseClickedListener) {
        this.onQuickPhraseClickedListener = onQuickPhraseClickedListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept. On later calls the kept root is detached from its
        // old parent, since a view can have only one parent, and the data is reloaded.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.fragment_voice_chat_quick_words, container, false);
            initView(mRoot);
            initData();
        } else {
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup parent1 = (ViewGroup) parent;
                parent1.removeView(mRoot);
            }
            refreshData();
        }
        // Registered after initView, so the key already holds the argument type, the same key
        // onDestroyView uses for removal.
        QuickPhrasesManger.ins().addCustomPhrasesChangedListener(customPhrasesType, this);
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        QuickPhrasesManger.ins().removeCustomPhrasesChangedListener(customPhrasesType, this);
        // Custom phrase changes are synced each time the view is torn down.
        QuickPhrasesManger.ins().syncToDisk(customPhrasesType);
    }

    private void initView(View root) {
        if (getArguments() != null) {
            customPhrasesType = getArguments().getString("type", RoomConfig.RoomTypeEnum.VoiceChat.type);
        }
        quickPhrasesFragment_sfl_state = root.findViewById(R.id.quickPhrasesFragment_sfl_state);
        quickPhrasesFragment_vp_pager = root.findViewById(R.id.quickPhrasesFragment_vp_pager);
        // Keeps one page on each side of the current page alive.
        quickPhrasesFragment_vp_pager.setOffscreenPageLimit(1);
        quickPhrasesFragment_rv_tabs = root.findViewById(R.id.quickPhrasesFragment_rv_tabs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(quickPhrasesFragment_rv_tabs.getContext(), LinearLayoutManager.HORIZONTAL, false);
        quickPhrasesFragment_rv_tabs.setLayoutManager(layoutManager);
        // With no item animator, selection changes in the tab strip redraw without animation.
        quickPhrasesFragment_rv_tabs.setItemAnimator(null);
        quickPhrasesFragment_vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The tab adapter converts the page position before the tab is selected and
                // scrolled to. The index saved to the manager stays the pager position.
                int totalPosition = mTabAdapter.calculateTotalPosition(position);
                mTabAdapter.setSelection(totalPosition);
                quickPhrasesFragment_rv_tabs.smoothScrollToPosition(totalPosition);
                QuickPhrasesManger.ins().setSelectedTabIndex(customPhrasesType, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The first load is an ordinary refresh; the isFirstInitial flag decides how the tab is
     * chosen.
     */
    private void initData() {
        refreshData();
    }

    private void refreshData() {
        // State 1 is shown while loading. Every load sets state 3 when its result arrives.
        quickPhrasesFragment_sfl_state.setState(1);
        QuickPhrasesManger.ins().getResourcesAsync(customPhrasesType, new QuickPhrasesManger.QuickPhrasesCallback() {
            @Override
            public void onResult(PhrasesResourceEntity resourceEntity, List<QuickPhraseEntity> customPhrases) {
                FragmentActivity activity = getActivity();
                // Results are dropped unless checkRun accepts the current activity. getActivity
                // returns null once the fragment is detached.
                if (checkRun(activity)) {
                    final List<QuickPhrasesGroupEntity> allGroups = new ArrayList<>();
                    // The custom group always takes index 0, ahead of any groups from the
                    // resource. A null resource list leaves only the custom group.
                    mCustomGroup = new QuickPhrasesGroupEntity(true, 0,
                            getString(R.string.custom), customPhrases);
                    allGroups.add(mCustomGroup);
                    ArrayList<QuickPhrasesGroupEntity> groupsInResource = resourceEntity.getChatRoomPhraseList();
                    if (groupsInResource != null) {
                        allGroups.addAll(groupsInResource);
                    }
                    // Adapters are created on the first result. Later results reuse them and only
                    // pass in the new groups.
                    if (mPagerAdapter == null) {
                        mPagerAdapter = new QuickPhrasesPagerAdapter();
                        mPagerAdapter.setListener(VoiceChatRoomQuickPhrasesFragment.this);
                        quickPhrasesFragment_vp_pager.setAdapter(mPagerAdapter);
                    }
                    mPagerAdapter.refreshData(allGroups);
                    if (mTabAdapter == null) {
                        mTabAdapter = new QuickPhrasesTabAdapter(activity.getResources());
                        quickPhrasesFragment_rv_tabs.setAdapter(mTabAdapter);
                        mTabAdapter.setListener(VoiceChatRoomQuickPhrasesFragment.this);
                    }
                    if (isFirstInitial) {
                        isFirstInitial = false;
                        int selectedTabIndex = QuickPhrasesManger.ins().getSelectedTabIndex(customPhrasesType);
                        // A saved index past the end falls back to 0, and 0 is saved back. For
                        // example, a saved index of 5 with 3 groups gives 0.
                        if (selectedTabIndex >= allGroups.size()) {
                            selectedTabIndex = 0;
                            QuickPhrasesManger.ins().setSelectedTabIndex(customPhrasesType, selectedTabIndex);
                        }
                        // The first load applies the saved tab index. Later refreshes keep the
                        // current page.
                        mTabAdapter.refreshData(allGroups, selectedTabIndex);
                        quickPhrasesFragment_vp_pager.setCurrentItem(selectedTabIndex);
                        quickPhrasesFragment_sfl_state.setState(3);
                    } else {
                        int currentItem = quickPhrasesFragment_vp_pager.getCurrentItem();
                        // Keeps the current page's tab if that page still exists. For example,
                        // page 4 with 3 groups selects tab 0 in the tab adapter.
                        mTabAdapter.refreshData(allGroups, currentItem < allGroups.size() ? currentItem : 0);
                        quickPhrasesFragment_sfl_state.setState(3);
                    }
                }

            }
        });
    }

    @Override
    public void onPhraseClicked(String phrase) {
        if (onQuickPhraseClickedListener != null) {
            // The phrase is trimmed of leading and trailing whitespace before it reaches the host.
            onQuickPhraseClickedListener.onItemClick(phrase.trim());
        }
    }

    @Override
    public void onAddCustomPhraseClicked() {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            // When the manager reports the limit for this type is reached, a toast is shown
            // instead of the add screen.
            if (QuickPhrasesManger.ins().canAddCustomQuickPhrases(customPhrasesType)) {
                Intent intent = new Intent(activity, AddCustomQuickPhraseActivity.class);
                // The add screen receives the room type under the "roomType" key.
                intent.putExtra("roomType", customPhrasesType);
                startActivity(intent);
            } else {
                ToastUtils.showText(R.string.quick_phrases_max_hint);
            }
        }
    }

    @Override
    public void onDeleteCustomPhraseClicked(final QuickPhraseEntity phrase) {
        final FragmentActivity dependentActivity = getActivity();
        if (checkRun(dependentActivity)) {
            // Deletion needs confirmation. The server DELETE request runs only when the user
            // confirms.
            DialogHint dialogHint = DialogHint.make(DialogConfig.Type.Cancelable, 4, dependentActivity, R.string.quick_phrases_delete_hint, R.string.quick_phrases_confirm, new HintAction() {
                @Override
                public void onAction() {
                    new OwnRequest.OwnRequestBuilder(dependentActivity, new OwnRequest.SimpleCallback() {
                        @Override
                        protected void onRequestSuccess(Object responseBean) {
                            // The local list changes only after the server reports success, and
                            // the phrase is matched by its id.
                            QuickPhrasesManger.ins().removeCustomQuickPhrase(customPhrasesType, phrase.getPhraseId());
                        }
                    }).interfaceName("/api/user/chat/phrases").httpMethodEnum(HttpMethodEnum.DELETE)
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                            .param("phraseId", String.valueOf(phrase.getPhraseId()))
                            .isShowToast(true)
                            .buildOwn()
                            .enqueue();
                }
            }, R.string.cancel, null);
            dialogHint.show();
        }
    }

    @Override
    public void onTabSelected(final int tabIndex, final int pagerIndex, QuickPhrasesGroupEntity groupEntity, boolean fromUserInput) {
        // Only a tab picked by user input moves the pager, with smooth scrolling.
        if (fromUserInput && quickPhrasesFragment_vp_pager != null) {
            quickPhrasesFragment_vp_pager.setCurrentItem(pagerIndex, true);
        }
        // Any tab selection closes custom-page edit mode if some page is in it.
        if (mPagerAdapter != null && mPagerAdapter.hasAnyCustomPageInEditMode()) {
            mPagerAdapter.closeAllCustomPageEditMode();
        }
    }

    @Override
    public void onChanged(List<QuickPhraseEntity> quickPhraseEntities) {
        // Changes that arrive before the first result have no group to update and are dropped.
        if (mCustomGroup != null) {
            mCustomGroup.setPhrases(quickPhraseEntities);
            if (mPagerAdapter != null) {
                mPagerAdapter.notifyCustomPhrasesChanged();
            }
        }
    }

    /**
     * Callback for a tapped phrase; it receives the trimmed text.
     */
    public interface OnQuickPhraseClickedListener {
        void onItemClick(String tag);
    }
}
