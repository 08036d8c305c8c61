/*
 * Shows the imported accompaniments still waiting for upload, as the view half of a
 * presenter-driven screen. The presenter must call initAccompanyAdapter first, because
 * onReceivedImportData and onReceivedSortLocalAccompany use the adapter without a null check.
 * After that, onReceivedImportData and onReceivedDeleteAccompany keep the list, the song-count
 * text and the batch-upload bar in step. Adapter callbacks and button clicks are forwarded to
 * mPresenter, and the result of any page opened through provideLauncher comes back as
 * reUploadAccompany.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.upload;

import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseActivity;
import com.pelnoren.chunk.controller.adapter.accompany.AccompanyImportAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 描述：待上传的一键导入数据
 */
public class UnUploadImportAccompanyActivity
        extends AbsAccompanyBaseActivity<UnUploadImportAccompanyContract.IView, UnUploadImportAccompanyContract.IPresenter, UnUploadImportAccompanyContract.IModel>
                implements UnUploadImportAccompanyContract.IView {
    private StateFrameLayout stateFrameLayout;
    private RecyclerView refreshRecyclerView;
    private BaseTextView tvAccompanyNum;
    private View clBatchUploadAccompany;

    private AccompanyImportAdapter mAccompanyAdapter;

    /**
     * Final and assigned in the instance initializer, so registration happens while the activity
     * is being constructed, which AndroidX requires to be before the activity starts.
     */
    private final ActivityResultLauncher<Intent> mStartActivityLauncher ;

    {
        mStartActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only RESULT_OK maps to true, and any other result code, including a
                    // cancelled page, maps to false.
                    if(result.getResultCode() == RESULT_OK){
                        mPresenter.reUploadAccompany(true);
                    }else {
                        mPresenter.reUploadAccompany(false);
                    }
                });
    }
   

    @Override
    protected UnUploadImportAccompanyContract.IPresenter providePresenter() {
        return new UnUploadImportAccompanyPresenter();
    }

    @Override
    protected UnUploadImportAccompanyContract.IModel provideModel() {
        return new UnUploadImportAccompanyModel();
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.activity_un_upload_import_accompany_layout);

        TopView topView = findViewById(R.id.topView);
        topView.initCommonTop(R.string.accompany_un_upload_import_accompany_title);
        topView.showBottomLine(false);
        stateFrameLayout = findViewById(R.id.stateFrameLayout);
        tvAccompanyNum = findViewById(R.id.tvAccompanyNum);
        clBatchUploadAccompany = findViewById(R.id.clBatchUploadAccompany);
        // All three buttons share one listener that tells them apart by view id.
        findViewById(R.id.tvBatchUploadAccompany).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.tvEdit).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.tvSort).setOnClickListener(mOnBaseClickListener);
        refreshRecyclerView = findViewById(R.id.refreshRecyclerView);
    }

    @Override
    public void initData() {

    }

    @Override
    public ActivityResultLauncher<Intent> provideLauncher() {
        // Lets the presenter start other pages with this activity's registered launcher, so their
        // results reach the callback above.
        return mStartActivityLauncher;
    }

    @Override
    public void initAccompanyAdapter(AccompanyOperateEnum operateEnum, String sortType) {
        // Each call builds a new adapter and installs it on the RecyclerView, replacing any
        // earlier adapter and its data.
        mAccompanyAdapter = new AccompanyImportAdapter(this, operateEnum);
        mAccompanyAdapter.setSortLocalType(sortType);
        mAccompanyAdapter.setAccompanyDataClickListener(new AccompanyImportAdapter.IAccompanyDataClickListener() {

            @Override
            public void uploadAccompany(AccompanyInfo data) {
                mPresenter.uploadAccompany(data);
            }

            @Override
            public void showPortraitDialog(AccompanyInfo accompanyInfo, int picId) {
                mPresenter.showPortraitDialog(accompanyInfo, picId);
            }

            @Override
            public void onAddImportAccompanyToHostMusic(AccompanyInfo accompanyInfo) {
                mPresenter.onAddImportAccompanyToHostMusic(accompanyInfo);
            }

            @Override
            public void toAccompanyDetail(AccompanyInfo accompanyInfo) {

            }

            @Override
            public void openAccompanySingTypeSelectPanel(AccompanyInfo accompanyInfo) {

            }

            @Override
            public void onCollectAccompany(AccompanyInfo accompanyInfo, int position) {

            }

            @Override
            public void openVip(int source) {

            }


            @Override
            public void playOrPauseOriginal(AccompanyInfo accompanyInfo) {

            }

            @Override
            public void onAddHostMusic(AccompanyInfo accompanyInfo) {
                mPresenter.onAddHostMusic(accompanyInfo);
            }


            @Override
            public void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity paramEntity) {
                mPresenter.onRoomAccompanyClick(accompanyInfo, paramEntity);
            }

            @Override
            public void onMoodRecord(AccompanyInfo accompanyInfo) {
                mPresenter.onMoodRecord(accompanyInfo);
            }

            @Override
            public void onRoomRestrictAddSong(AccompanyInfo accompanyInfo) {

            }


        });
        // A vertical layout that is not reversed, so the first list item sits at the top.
        refreshRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        refreshRecyclerView.setAdapter(mAccompanyAdapter);
    }


    @Override
    public void onReceivedSortLocalAccompany(String sortName) {
        // Depends on initAccompanyAdapter having run, since mAccompanyAdapter is used without a
        // null check.
        mAccompanyAdapter.sortLocalAccompany(sortName);
    }


    @Override
    public void onReceivedImportData(List<AccompanyInfo> accompanyInfoList) {
        // A null list is treated like an empty one, so the screen falls back to the empty state.
        int count = accompanyInfoList != null ? accompanyInfoList.size() : 0;
        showContentView(count);
        // The batch-upload bar appears only for two or more items; with one item it is hidden, and
        // with two it is shown.
        if(count > 1){
            clBatchUploadAccompany.setVisibility(View.VISIBLE);
        }else {
            clBatchUploadAccompany.setVisibility(View.GONE);
        }
        mAccompanyAdapter.setData(accompanyInfoList, "local");
    }

    /**
     * Switches the frame between the empty and content states from the song count, and zero or any
     * negative count counts as empty.
     */
    public void showContentView(int songCount) {
        if (songCount <= 0) {
            // 空数据状态
            stateFrameLayout.setState(4);
            // The empty-text view is searched for inside stateFrameLayout and is left alone if
            // that layout has none.
            BaseTextView emptyView = stateFrameLayout.findViewById(R.id.emptyView);
            if (emptyView != null) {
                emptyView.setText(CommonUtils.fromHtml(this, R.string.accompany_un_upload_import_accompany_empty));
            }
        } else {
            // 内容状态
            stateFrameLayout.setState(3);
            // getQuantityString picks the plural form that matches songCount and also formats
            // songCount into it, so 5 selects the "other" form with 5 filled in.
            String songNum = null;
            try {
                songNum = getResources().getQuantityString(R.plurals.local_song_num, songCount, songCount);
            } catch (IllegalStateException e) {

            }
            // If the plural lookup threw, songNum is still null here and that null is what goes to
            // setText.
            tvAccompanyNum.setText(songNum);


        }
    }


    @Override
    public void onReceivedDeleteAccompany(AccompanyInfo accompanyInfo) {
        // Guards against a delete arriving before initAccompanyAdapter has created the adapter.
        if (mAccompanyAdapter != null) {
            mAccompanyAdapter.removeData(accompanyInfo);
            // The count is read from the adapter after removal, so going from 2 items to 1 also
            // hides the batch-upload bar.
            int count = mAccompanyAdapter.getNorItemCount();
            showContentView(count);
            clBatchUploadAccompany.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Kept as a field so a single listener instance serves all three buttons wired in initViews.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int vId = v.getId();
            if(vId == R.id.tvBatchUploadAccompany){
                //批量上传
                mPresenter.batchUploadAccompany();

            }else if(vId == R.id.tvEdit){
                //编辑
                mPresenter.editAccompany();

            }else if(vId == R.id.tvSort){
                //歌曲排序
                mPresenter.showSortDialog();

            }
        }
    };

    @Override
    public void notifyItemChangedById(int mediaId) {
        // Calls before initAccompanyAdapter are ignored rather than failing.
        if(mAccompanyAdapter != null){
            mAccompanyAdapter.notifyItemChangedById(mediaId);
        }

    }
}
