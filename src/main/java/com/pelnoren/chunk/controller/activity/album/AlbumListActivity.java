/*
 * Shows the device's image folders in a list and, when one is tapped, opens
 * AlbumListDetailsActivity for that folder's index with request code 1012. Folders come from the
 * shared AlbumManagement singleton. A cached list is shown directly; otherwise a MediaStore load
 * is started and its result fills the adapter. The album_result flag from the caller is passed on
 * unchanged, and a RESULT_OK reply from the details screen is handed back to this screen's caller
 * before it finishes.
 */
package com.pelnoren.chunk.controller.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.adapter.album.AlbumListAdapter;
import com.pelnoren.chunk.model.ablum.AlbumListInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 相册列表Activity
 */
public class AlbumListActivity extends BaseActivity {
    private ListView mListView;
    private AlbumListAdapter mAlbumListAdapter;
    /**
     * Holds the caller's album_result extra, or false when it is absent; this screen only forwards
     * it to the details screen.
     */
    private boolean mAlbumResult = false;

    public AlbumListActivity() {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void receiveParam() {
        Intent intent = this.getIntent();
        if (null != intent) {
            mAlbumResult = intent.getBooleanExtra("album_result", false);
        }
    }

    @Override
    public void initData() {
        mAlbumListAdapter = new AlbumListAdapter(this);
        mListView.setAdapter(mAlbumListAdapter);

        ArrayList<AlbumListInfo> allAlbum = AlbumManagement.getInstance().getAllAlbum();

        // A null or empty cache means no load has finished for the current singleton, so one is
        // started and the adapter is filled from its callback; otherwise the cached folders are
        // shown without querying again.
        if (allAlbum == null || allAlbum.size() == 0) {
            AlbumManagement.getInstance().init(getSupportLoaderManager(), new AlbumManagement.LoaderAlbumListener() {
                @Override
                public void onAlbumData(ArrayList<AlbumListInfo> mResultFolder) {
                    if (null != mAlbumListAdapter) {
                        mAlbumListAdapter.setData(mResultFolder);
                    }
                }
            });
        } else {
            if (null != mAlbumListAdapter) {
                mAlbumListAdapter.setData(allAlbum);
            }
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.album_list_layout);

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(OnItemClickListener);

        TopView topView = (TopView) findViewById(R.id.topView);
        topView.initCommonTop(R.string.friend_circle_cover_type_local);
    }

    /**
     * The tapped position is sent as album_index, which the details screen resolves through
     * AlbumManagement.getChild, so it indexes the singleton's folder list.
     */
    private AdapterView.OnItemClickListener OnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            Adapter adapter = parent.getAdapter();

            if (null != adapter) {
                Intent intent = new Intent();
                intent.setClass(AlbumListActivity.this, AlbumListDetailsActivity.class);
                intent.putExtra("album_index", position);
                intent.putExtra("album_result", mAlbumResult);
                startActivityForResult(intent, 1012);
            }
        }
    };

    @Override
    public void finish() {

        // Drops the singleton and its folder list, so the next time this screen opens it queries
        // the media store again.
        AlbumManagement.clear();

        super.finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1012 matches the one used to start the details screen; RESULT_OK data is
        // passed through unchanged, and any other result leaves this screen open.
        if (1012 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }
}
