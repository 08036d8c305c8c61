/*
 * Shows the device's local photo albums in a list and lets the user open one to pick pictures.
 * Album data comes from the shared LocalAlbumManager. When it already returns a non-empty list,
 * that list is shown at once. Otherwise a load is started, and the listener fills the list and
 * toggles the empty view. Tapping a row opens the details screen with the row position as the
 * album index, and a confirmed result from that screen is passed straight back to this screen's
 * caller before it closes. initData uses views found in initViews, so it must run after it.
 */
package com.pelnoren.chunk.controller.activity.users.pic.album;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.adapter.users.pic.UserAlbumListAdapter;
import com.pelnoren.chunk.model.ablum.AlbumListInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 本地图库内容列表
 */

public class UserAlbumListActivity extends BaseActivity {

    private ListView mListView;
    private View mNotDataView;
    private UserAlbumListAdapter mUserAlbumListAdapter;

    @Override
    public void receiveParam() {

    }

    @Override
    public void initData() {
        // The adapter is attached first so the list is already bound when data arrives later
        // through the loader callback.
        mUserAlbumListAdapter = new UserAlbumListAdapter(this);
        mListView.setAdapter(mUserAlbumListAdapter);

        ArrayList<AlbumListInfo> albumAllPhotosData = LocalAlbumManager._ins().getAlbumAllPhotosData();
        if (null != albumAllPhotosData && albumAllPhotosData.size() != 0){
            mNotDataView.setVisibility(View.GONE);
            if (mUserAlbumListAdapter != null){
                mUserAlbumListAdapter.setData(albumAllPhotosData);
            }
        }else {
            // Loads through the support LoaderManager. The callback may come after this method
            // returns, so it sets the empty view and the adapter data itself.
            LocalAlbumManager._ins().init(getSupportLoaderManager(), new LocalAlbumManager.LoaderAlbumListener() {
                @Override
                public void onAlbumData(ArrayList<AlbumListInfo> mResultFolder) {
                    if (null == mResultFolder || mResultFolder.size() == 0) {
                        mNotDataView.setVisibility(View.VISIBLE);
                    } else {
                        mNotDataView.setVisibility(View.GONE);
                    }
                    if (mUserAlbumListAdapter != null) {
                        //刷新Adapter
                        mUserAlbumListAdapter.setData(mResultFolder);
                    }
                }
            });
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.album_list_layout);
        mListView = (ListView) findViewById(R.id.listView);
        mNotDataView = findViewById(R.id.llNotDataView);
        mListView.setOnItemClickListener(OnItemClickListener);

        TopView topView = (TopView) findViewById(R.id.topView);
        topView.initCommonTop(R.string.friend_circle_cover_type_local);
    }

    private AdapterView.OnItemClickListener OnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter itemAtPosition = parent.getAdapter();
            if (null != itemAtPosition){
                Intent intent = new Intent();
                intent.setClass(UserAlbumListActivity.this, UserAlbumListDetailsActivity.class);
                // The row position is passed as the album index, and the details screen reads it
                // back with a default of 0.
                intent.putExtra("album_index", position);
                startActivityForResult(intent, 1012);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1012 closes this list and forwards the same Intent up. A
        // cancelled return leaves the list open.
        if (1012 == requestCode && RESULT_OK == resultCode){
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
