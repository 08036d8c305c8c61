/*
 * Shows the images of one AlbumManagement folder in a grid, chosen by the album_index extra, and
 * opens PhotoCropActivity for a tapped image. The folder index, the image position and the
 * album_result flag are all sent on. A RESULT_OK reply to request code 1012 is passed back to the
 * folder list before this screen finishes.
 */
package com.pelnoren.chunk.controller.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.adapter.album.AlbumListDetailsAdapter;
import com.pelnoren.chunk.model.ablum.AlbumListInfo;
import com.pelnoren.party.R;

public class AlbumListDetailsActivity extends BaseActivity {
    /**
     * Index into AlbumManagement's folder list; it is 0 when the extra is missing.
     */
    int mIndex = 0;
    boolean mAlbumResult = false;

    public AlbumListDetailsActivity() {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void receiveParam() {
        Intent intent = this.getIntent();
        if (null != intent) {
            mIndex = intent.getIntExtra("album_index", 0);
            mAlbumResult = intent.getBooleanExtra("album_result", false);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.album_list_details_layout);

        // Needs mIndex filled by receiveParam first; an out-of-range index returns null, which
        // leaves the grid without an adapter, a click listener or a title.
        AlbumListInfo child = AlbumManagement.getInstance().getChild(mIndex);
        if (null != child) {
            GridView gridView = (GridView) findViewById(R.id.gridView);

            TopView topView = (TopView) findViewById(R.id.topView);
            // An empty folder name keeps whatever title the layout already shows.
            if (!TextUtils.isEmpty(child.name)) {

                topView.initCommonTop(child.name);
            }

            AlbumListDetailsAdapter adapter = new AlbumListDetailsAdapter(this, 4);
            gridView.setAdapter(adapter);
            adapter.setData(child);
            gridView.smoothScrollToPosition(0);
            gridView.setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * The two indexes sent here match the arguments of AlbumManagement.getChild(parentIndex,
     * index).
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            Intent intent = new Intent();
            intent.setClass(AlbumListDetailsActivity.this, PhotoCropActivity.class);
            intent.putExtra("album_index", mIndex);
            intent.putExtra("folder_position", position);
            intent.putExtra("album_result", mAlbumResult);
            startActivityForResult(intent, 1012);
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Uses the same pass-through as the folder list: only RESULT_OK forwards the data and
        // closes this screen.
        if (1012 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }
}
