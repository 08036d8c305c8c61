/*
 * Shows the pictures of one local album in a grid, with a bottom strip of the pictures currently
 * chosen and a confirm button. The album comes from LocalAlbumManager by the index passed in the
 * Intent. The chosen pictures come from the manager's shared selection. Grid, strip and button are
 * rebuilt from that shared state after a grid click, a strip delete or onResume. Confirming with
 * at least one picture chosen returns RESULT_OK with no data and closes, and the album list then
 * passes that result on.
 */
package com.pelnoren.chunk.controller.activity.users.pic.album;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.StandardButton2View;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.pic.HorizontalListView;
import com.pelnoren.chunk.controller.adapter.users.pic.PicHorizontalListAdapter;
import com.pelnoren.chunk.controller.adapter.users.pic.UserAlbumListDetailsAdapter;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.chunk.model.ablum.AlbumListInfo;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 本地图库内容详情
 */

public class UserAlbumListDetailsActivity extends BaseActivity {
    /**
     * Album position in the manager's list. It stays 0 when there is no Intent or no extra.
     */
    private int mAlbumListIndex = 0;
    private UserAlbumListDetailsAdapter mUserAlbumListDetailsAdapter;
    private PicHorizontalListAdapter mPicHorizontalListAdapter;
    private View mRootView;
    private StandardButton2View mStandardButton2View;

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (null != intent) {
            mAlbumListIndex = intent.getIntExtra("album_index", 0);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.user_album_list_details_layout);

        mRootView = findViewById(R.id.rootView);
        // The content stays hidden unless an album exists at the index. A bad index therefore
        // shows an empty screen and leaves the grid adapter and the button null.
        mRootView.setVisibility(View.GONE);
        HorizontalListView mHorizontalListView = (HorizontalListView) findViewById(R.id.hlv_selectedList);
        // The strip adapter is created before the album check, so refreshBottomView can use it
        // without a null check.
        mPicHorizontalListAdapter = new PicHorizontalListAdapter(this);
        mHorizontalListView.setAdapter(mPicHorizontalListAdapter);

        //获取相册数据，为空时不显示内容
        AlbumListInfo albumListInfo = LocalAlbumManager._ins().getAlbumAllChild(mAlbumListIndex);
        if (null != albumListInfo) {
            mRootView.setVisibility(View.VISIBLE);
            TopView topView = (TopView) findViewById(R.id.topView);
            if (!TextUtils.isEmpty(albumListInfo.name)) {
                topView.initCommonTop(albumListInfo.name);
            }
            GridView mGridView = (GridView) findViewById(R.id.gridView);
            mUserAlbumListDetailsAdapter = new UserAlbumListDetailsAdapter(this);
            mGridView.setAdapter(mUserAlbumListDetailsAdapter);
            mGridView.smoothScrollToPosition(0);
            mUserAlbumListDetailsAdapter.setData(albumListInfo, mAlbumListIndex);
            mUserAlbumListDetailsAdapter.setIOnClickListener(new UserAlbumListDetailsAdapter.IOnClickListener() {
                @Override
                public void onClick() {
                    //刷新底部已选AlbumImageInfo
                    refreshBottomView();
                }
            });
            //刷新底部AlbumImageInfo
            refreshBottomView();
            mStandardButton2View = (StandardButton2View) findViewById(R.id.sureButtonView);
            mStandardButton2View.setAvailable(true);
            mStandardButton2View.setIOnStandardClickListener(new StandardButton2View.IOnStandardClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm does nothing while the selection is empty, even though the button is
                    // marked available.
                    List<AlbumImageInfo> electAllPic = LocalAlbumManager._ins().getElectAllPic();
                    if (null != electAllPic && electAllPic.size() != 0) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
            mPicHorizontalListAdapter.setIOnDeleteListener(new PicHorizontalListAdapter.IOnDeleteListener() {
                @Override
                public void onDelete() {
                    refreshBottomView();
                    refreshTopGridView();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes both views so that changes to the shared selection made while this screen was
        // away show on return.
        refreshBottomView();
        refreshTopGridView();
    }

    /**
     * Rebinds the grid with the album looked up again, so the grid follows the current shared
     * state. It does nothing when no album was found at start.
     */
    private void refreshTopGridView() {
        AlbumListInfo albumListInfo = LocalAlbumManager._ins().getAlbumAllChild(mAlbumListIndex);
        if (null != mUserAlbumListDetailsAdapter){
            mUserAlbumListDetailsAdapter.setData(albumListInfo, mAlbumListIndex);
        }
    }

    private void refreshBottomView() {
        List<AlbumImageInfo> electAllPic = LocalAlbumManager._ins().getElectAllPic();
        if (null != electAllPic) {
            if (null != mStandardButton2View) {
                // Shows the chosen count against the manager's maximum. For example, with 2 chosen
                // of 9 the string is filled with "2" and "9" and the red background is used. With
                // 0 chosen the other background is used.
                mStandardButton2View.setText(getString(R.string.str_confirm_pic, String.valueOf(electAllPic.size()), String.valueOf(LocalAlbumManager._ins().getMaxFileSize())));
                if (electAllPic.size() != 0) {
                    mStandardButton2View.setTextBg(R.drawable.user_pic_bg_red);
                } else {
                    mStandardButton2View.setTextBg(R.drawable.user_pic_bg_20b);
                }
            }
            mPicHorizontalListAdapter.setData(electAllPic);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1012 == requestCode && RESULT_OK == resultCode){
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
