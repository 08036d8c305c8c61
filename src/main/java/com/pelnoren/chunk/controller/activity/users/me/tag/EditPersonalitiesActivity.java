/*
 * Lets the user pick personality tags grouped by category. A vertical list shows the categories
 * and a horizontal tab strip follows it. A floating header above the list shows the
 * selection-count block at position 0 and the category name at every other position. Data arrives
 * from the presenter through onReceivedPersonalities, which builds both adapters on the first call
 * and only refreshes them afterwards. Saving sends the adapter's selected items to the presenter,
 * and the sequence button hands them on for reordering. The result of the reorder comes back
 * through onReceivedSequencedSelectedItems.
 */
package com.pelnoren.chunk.controller.activity.users.me.tag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.FixScrollToTopLinearLayoutManager;
import com.pelnoren.chunk.controller.adapter.users.me.tag.EditPersonalitiesAdapter;
import com.pelnoren.chunk.controller.adapter.users.me.tag.EditPersonalitiesTabAdapter;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditPersonalitiesActivity extends BaseMVPFrameActivity<EditPersonalitiesContract.IPresenter, EditPersonalitiesContract.IModel> implements EditPersonalitiesContract.IView
        , EditPersonalitiesAdapter.PersonalitiesEditListener, EditPersonalitiesTabAdapter.TabClickListener {

    /**
     * Returns null when either argument is null. The refer goes under "edit_refer", which the
     * presenter reads; if that extra is missing or empty, the presenter finishes the screen.
     */
    public static Intent createIntent(Context context, String refer) {
        if (context == null || refer == null) {
            return null;
        }
        Intent intent = new Intent(context, EditPersonalitiesActivity.class);
        intent.putExtra("edit_refer", refer);
        return intent;
    }

    /**
     * Returns false only when no intent could be built. Android needs FLAG_ACTIVITY_NEW_TASK to
     * start an activity from a context that is not an Activity, such as an application or service
     * context.
     */
    public static boolean open(Context context, String refer) {
        Intent intent = createIntent(context, refer);
        if (intent == null) {
            return false;
        }
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Builds its intent directly rather than through createIntent, so it must use the same
     * "edit_refer" key. The caller gets the result with requestCode.
     */
    public static boolean openWithResult(Activity activity, String refer, int requestCode) {
        if (activity == null || refer == null) {
            return false;
        }
        Intent intent = new Intent(activity, EditPersonalitiesActivity.class);
        intent.putExtra("edit_refer", refer);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * Format pattern for the selected-count label, read from resources on first use by
     * getSizeFormatter and cached.
     */
    private String mSizeFormatter;
    private TopView editPersonalitiesActivity_tv_title;
    private StateFrameLayout editPersonalitiesActivity_stl_state;
    private RecyclerView editPersonalitiesActivity_rv_content;
    private RecyclerView editPersonalitiesActivity_rv_tabs;
    private LinearLayout editPersonalitiesActivity_ll_selectedCategoryName;
    private TextView editPersonalitiesActivity_tv_selectedCount;
    private TextView editPersonalitiesActivity_tv_sequence;
    private TextView editPersonalitiesActivity_tv_selectedCategoryName;

    private LinearLayoutManager mLayoutManager;
    private LinearLayoutManager mTabLayoutManager;

    private EditPersonalitiesAdapter mAdapter;
    private EditPersonalitiesTabAdapter mTabAdapter;

    @Override
    protected EditPersonalitiesContract.IPresenter providePresenter() {
        return new EditPersonalitiesPresenter();
    }

    @Override
    protected EditPersonalitiesContract.IModel provideModel() {
        return new EditPersonalitiesModel();
    }

    @Override
    protected void initViews() {
        supportStatusBar(true);
        setContentView(R.layout.activtity_edit_personalities);
        editPersonalitiesActivity_tv_title = (TopView) findViewById(R.id.editPersonalitiesActivity_tv_title);
        supportTitleView(editPersonalitiesActivity_tv_title, true);
        editPersonalitiesActivity_tv_title.setAppTitle(R.string.edit_tag_title);
        editPersonalitiesActivity_tv_title.setLeftImageVisibility(View.VISIBLE);
        editPersonalitiesActivity_tv_title.setLeftImgOnClickListener();
        editPersonalitiesActivity_tv_title.setRightTextViewText(R.string.interest_save);
        editPersonalitiesActivity_tv_title.setRightTextViewEnable(true);
        // Before the first data delivery there is no adapter, so null is passed and the presenter
        // saves an empty id string.
        editPersonalitiesActivity_tv_title.getRightTextView().setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                mPresenter.saveCurrentPersonalities(mAdapter == null ? null : mAdapter.getSelectedItems());
            }
        });

        editPersonalitiesActivity_stl_state = (StateFrameLayout) findViewById(R.id.editPersonalitiesActivity_stl_state);
        // Retry re-runs the load, and the presenter switches the state layout back to loading
        // first.
        editPersonalitiesActivity_stl_state.resetOnRetryListener(() -> mPresenter.requestPersonalities());

        editPersonalitiesActivity_rv_content = (RecyclerView) findViewById(R.id.editPersonalitiesActivity_rv_content);
        editPersonalitiesActivity_rv_content.setItemAnimator(null);
        mLayoutManager = new FixScrollToTopLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        editPersonalitiesActivity_rv_content.setLayoutManager(mLayoutManager);

        editPersonalitiesActivity_rv_tabs = (RecyclerView) findViewById(R.id.editPersonalitiesActivity_rv_tabs);
        editPersonalitiesActivity_rv_tabs.setItemAnimator(null);
        mTabLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        editPersonalitiesActivity_rv_tabs.setLayoutManager(mTabLayoutManager);

        editPersonalitiesActivity_ll_selectedCategoryName = (LinearLayout) findViewById(R.id.editPersonalitiesActivity_ll_selectedCategoryName);
        editPersonalitiesActivity_tv_selectedCount = (TextView) findViewById(R.id.editPersonalitiesActivity_tv_selectedCount);
        editPersonalitiesActivity_tv_sequence = (TextView) findViewById(R.id.editPersonalitiesActivity_tv_sequence);
        editPersonalitiesActivity_tv_selectedCategoryName = (TextView) findViewById(R.id.editPersonalitiesActivity_tv_selectedCategoryName);

        // Reordering only makes sense with two or more selected items, so taps with zero or one
        // are ignored.
        editPersonalitiesActivity_tv_sequence.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if(mAdapter == null){
                    return;
                }
                ArrayList<TagItemEntity> selectedItems = mAdapter.getSelectedItems();
                if(selectedItems == null || selectedItems.size() <= 1){
                    return;
                }
                onSequencePersonalitiesClicked(selectedItems);
            }
        });

        // Keeps the tab selection and the floating header in step with the content list. This
        // relies on each tab position matching the same content position.
        editPersonalitiesActivity_rv_content.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Skips calls with no vertical movement, such as the one RecyclerView makes after
                // a layout pass.
                if(dy == 0 || mTabAdapter == null){
                    return;
                }
                final int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                // The tab adapter's selected position doubles as the last first-visible content
                // position. A change means a new section reached the top; otherwise only the
                // header offset needs updating.
                int preFirstVisibleItemPosition = mTabAdapter.getSelectedPosition();
                if(preFirstVisibleItemPosition != firstVisibleItemPosition){
                    mTabAdapter.setSelectedPosition(firstVisibleItemPosition);
                    // Position 0 uses the count block as its header, while later positions show
                    // the category name. A missing category shows empty text.
                    if(firstVisibleItemPosition == 0){
                        editPersonalitiesActivity_ll_selectedCategoryName.setVisibility(View.VISIBLE);
                        editPersonalitiesActivity_tv_selectedCategoryName.setVisibility(View.GONE);
                    }else{
                        InterestEntity category = mAdapter.getCategory(firstVisibleItemPosition);
                        editPersonalitiesActivity_ll_selectedCategoryName.setVisibility(View.GONE);
                        editPersonalitiesActivity_tv_selectedCategoryName.setVisibility(View.VISIBLE);
                        editPersonalitiesActivity_tv_selectedCategoryName.setText(category == null ? "" : category.getName());
                    }
                }else {
                    // push the floating header up as the next section reaches it
                    View categoryView = mLayoutManager.findViewByPosition(firstVisibleItemPosition);
                    if(categoryView != null){
                        View showView = firstVisibleItemPosition == 0 ? editPersonalitiesActivity_ll_selectedCategoryName : editPersonalitiesActivity_tv_selectedCategoryName;
                        final int decoratedBottom = mLayoutManager.getDecoratedBottom(categoryView);
                        // For example, with a header 48 px tall and the section bottom at 30 px,
                        // translationY becomes -18, so the header slides up with the section. Once
                        // the bottom is at least 48, the offset resets to 0.
                        if(decoratedBottom < showView.getHeight()){
                            showView.setTranslationY(decoratedBottom - showView.getHeight());
                        }else if(showView.getTranslationY() != 0){
                            showView.setTranslationY(0);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Recomputes the header offset once scrolling stops, so the header settles where
                // the last section ends after a fling or smooth scroll.
                if(newState != RecyclerView.SCROLL_STATE_IDLE){
                    return;
                }
                int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                View categoryView = mLayoutManager.findViewByPosition(firstVisibleItemPosition);
                if(categoryView != null){
                    View showView = firstVisibleItemPosition == 0 ? editPersonalitiesActivity_ll_selectedCategoryName : editPersonalitiesActivity_tv_selectedCategoryName;
                    final int decoratedBottom = mLayoutManager.getDecoratedBottom(categoryView);
                    if(decoratedBottom < showView.getHeight()){
                        showView.setTranslationY(decoratedBottom - showView.getHeight());
                    }else if(showView.getTranslationY() != 0){
                        showView.setTranslationY(0);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        mPresenter.requestPersonalities();
    }

    @Override
    public void onReceivedPersonalities(int[] selectedItemIds, ArrayList<TagItemEntity> selectedItems, List<InterestEntity> items) {
        if(mAdapter == null){
            // Created only on the first delivery, so a reload after retry reuses the same adapter
            // and only refreshes it.
            mAdapter = new EditPersonalitiesAdapter(this, 20);
            editPersonalitiesActivity_rv_content.setAdapter(mAdapter);
        }
        mAdapter.refresh(selectedItems, items);

        if(mTabAdapter == null){
            mTabAdapter = new EditPersonalitiesTabAdapter();
            // The activity receives tab clicks through onPositionClicked.
            mTabAdapter.setListener(this);
            editPersonalitiesActivity_rv_tabs.setAdapter(mTabAdapter);
        }
        mTabAdapter.refresh(items);
    }

    @Override
    public void onReceivedDisplayLoadingInstructions() {
        editPersonalitiesActivity_stl_state.setState(1);
    }

    @Override
    public void onReceivedDisplayErrorInstructions() {
        editPersonalitiesActivity_stl_state.setState(2);
    }

    @Override
    public void onReceivedDismissLoadingInstructions() {
        editPersonalitiesActivity_stl_state.setState(3);
    }

    @Override
    public void onReceivedReleaseInstructions() {
    }

    @Override
    public void onReceivedSequencedSelectedItems(ArrayList<TagItemEntity> items) {
        if(mAdapter != null){
            // Replaces the adapter's selected order with the list returned by the reorder screen.
            mAdapter.refreshSelectedSequenceUpdated(items);
        }
    }

    @Override
    public void onSequencePersonalitiesClicked(ArrayList<TagItemEntity> items) {
        mPresenter.openSequencePersonalities(items);
    }

    @Override
    public void onSelectOverMaxSizeItem(int maxSize) {
        onReceivedToastNotify(getString(R.string.edit_over_max_size, maxSize));
    }

    @Override
    public void onSelectedItemCountChanged(int count, int maxSize) {
        // Locale.ENGLISH keeps ASCII digits whatever the device locale is. For example, count 3
        // and maxSize 20 fill the pattern's two arguments with "3" and "20".
        editPersonalitiesActivity_tv_selectedCount.setText(String.format(Locale.ENGLISH, getSizeFormatter(), count, maxSize));
    }

    /**
     * A tab click scrolls the content list to the same position. The scroll listener then moves
     * the tab selection and the header to match.
     */
    @Override
    public void onPositionClicked(int position) {
        if(editPersonalitiesActivity_rv_content != null){
            editPersonalitiesActivity_rv_content.smoothScrollToPosition(position);
        }
    }

    /**
     * Double-checked lazy load: the pattern is read once, and later calls return the cached
     * string.
     */
    private String getSizeFormatter(){
        if(mSizeFormatter == null){
            synchronized (this){
                if(mSizeFormatter == null){
                    mSizeFormatter = getResources().getText(R.string.input_statistics_text).toString();
                }
            }
        }
        return mSizeFormatter;
    }
}
