/*
 * Lets the user pick a local file as an accompaniment and returns its id, name and path to the
 * caller. initData picks one of two FileBrowserData modes: a directory-by-directory scan starting
 * at SDCardConfig.ROOT, or a media load through LoaderManager. Both modes report start and end
 * through listeners that turn the refresh spinner on and then end in bindData. In scan mode each
 * entered directory is pushed on mFileBrowserList so the back key can climb to the parent.
 * isDirScan is the shared flag that switches back-key and item-click behaviour between the two
 * modes.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.accompany.SelectLocalAccompanyAdapter;
import com.pelnoren.chunk.model.accompany.FileBrowserData;
import com.pelnoren.chunk.model.accompany.MediaVideoInfo;
import com.pelnoren.party.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * 从本地导入伴奏界面
 */
public class SelectLocalAccompanyActivity extends BaseActivity implements SelectLocalAccompanyAdapter.OnImportClickListener {
    private BaseTextView browseLocalAccompaniment_btv_empty;
    private RecyclerView browseLocalAccompaniment_recycleView;
    /**
     * 当前目录路径
     */
    private BaseTextView browseLocalAccompaniment_btv_path;

    /**
     * Stack of directories entered in scan mode, whose last entry is the directory on screen;
     * onBeginScan pushes onto it and onKeyDown pops from it.
     */
    private final LinkedList<File> mFileBrowserList = new LinkedList<>();
    /**
     * 适配器
     */
    private SelectLocalAccompanyAdapter mAdapter;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;

    /**
     * 文件目录获取
     */
    private FileBrowserData mFileBrowserData;
    /**
     * 是否目录扫描
     */
    private boolean isDirScan;

    @Override
    public void receiveParam() {
    }

    @Override
    public void initData() {
        final File rootFile=SDCardConfig.ROOT;
        // Scan mode is chosen when ROOT is null, is not a directory, or is listable, writable and
        // readable; only a ROOT directory that fails one of those three checks falls through to
        // the media load.
        if (rootFile == null || !rootFile.isDirectory() || (rootFile.listFiles() != null && rootFile.canWrite() && rootFile.canRead())) {
            isDirScan = true;
            //按目录逐级扫描
            mFileBrowserData = new FileBrowserData(new FileBrowserData.IScanListener() {
                // Root prefix used to shorten displayed paths, captured once when the listener is
                // built.
                final String rootPath = SDCardConfig.ROOT != null ? SDCardConfig.ROOT
                        .getAbsolutePath() : "";
                @Override
                public void onBeginScan(boolean isBackScan, File dir) {
                    if(swipeRefreshSmartMoreLayout!=null){
                        swipeRefreshSmartMoreLayout.setRefreshing(true);
                    }
                    if (browseLocalAccompaniment_btv_path != null) {
                        // The root prefix is shown as "/sdcard", so a directory at <root>/Music is
                        // displayed as /sdcard/Music.
                        browseLocalAccompaniment_btv_path
                                .setText(dir.getAbsolutePath().replaceFirst(rootPath, "/sdcard"));
                    }
                    // Back scans revisit a directory that is already on the stack, so only forward
                    // scans push.
                    if (mFileBrowserList != null && !isBackScan){
                        mFileBrowserList.addLast(dir);
                    }
                }
                @Override
                public void onEndScan(List<MediaVideoInfo> dataList) {
                    bindData(dataList);
                }
            });
            mFileBrowserData.scan(SDCardConfig.ROOT);
        } else {
            isDirScan = false;
            //使用mediastore方式获取
            mFileBrowserData = new FileBrowserData(this, LoaderManager.getInstance(this));
            mFileBrowserData.setLoadListener(new FileBrowserData.IMediaLoadListener() {
                @Override
                public void onStartLoad(String path) {
                    if(swipeRefreshSmartMoreLayout!=null){
                        swipeRefreshSmartMoreLayout.setRefreshing(true);
                    }
                    // The path label is shown only for a non-empty path that exists and is
                    // readable; otherwise it is hidden.
                    if (!TextUtils.isEmpty(path)) {
                        File mFilePath = new File(path);
                        if (mFilePath.exists() && mFilePath.canRead()) {
                            browseLocalAccompaniment_btv_path.setText(path);
                            browseLocalAccompaniment_btv_path.setVisibility(View.VISIBLE);
                        } else {
                            browseLocalAccompaniment_btv_path.setVisibility(View.GONE);
                        }
                    } else {
                        browseLocalAccompaniment_btv_path.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onEndLoad(List<MediaVideoInfo> dataList) {
                    bindData(dataList);
                }
            });
            mFileBrowserData.loadMediaData();
        }
    }

    /**
     * Shared end point of both modes: it stops the spinner and swaps between the list and the
     * empty label. A null or empty list hides the list but leaves the adapter's previous data in
     * place.
     */
    private void bindData(List<MediaVideoInfo> dataList) {
        // Results can arrive after the activity has begun finishing, so the views are left alone
        // in that case.
        if(isFinishing()){
            return;
        }
        if(swipeRefreshSmartMoreLayout!=null){
            swipeRefreshSmartMoreLayout.setRefreshing(false);
        }
        if (CollectionUtils.isEmpty(dataList)) {
            if (browseLocalAccompaniment_recycleView != null) {
                browseLocalAccompaniment_recycleView.setVisibility(View.GONE);
            }
            if (browseLocalAccompaniment_btv_empty != null) {
                browseLocalAccompaniment_btv_empty.setVisibility(View.VISIBLE);
            }
        } else {
            if (mAdapter != null) {
                mAdapter.setData(dataList);
            }
            if (browseLocalAccompaniment_recycleView != null) {
                browseLocalAccompaniment_recycleView.setVisibility(View.VISIBLE);
            }
            if (browseLocalAccompaniment_btv_empty != null) {
                browseLocalAccompaniment_btv_empty.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this,R.color.white);
        setContentView(R.layout.activity_local_accompaniment_brower_layout);

        swipeRefreshSmartMoreLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshSmartMoreLayout);
        TopView topView = (TopView) findViewById(R.id.browseLocalAccompaniment_tv_topView);
        browseLocalAccompaniment_btv_path = (BaseTextView) findViewById(R.id.browseLocalAccompaniment_btv_path);
        browseLocalAccompaniment_btv_empty = (BaseTextView) findViewById(R.id.browseLocalAccompaniment_btv_empty);
        browseLocalAccompaniment_recycleView = (RecyclerView) findViewById(R.id.browseLocalAccompaniment_recycleView);

        topView.setAppTitle(R.string.selectFile);
        topView.setLeftImageResource(R.drawable.public_return);
        topView.setLeftImgOnClickListener();

        mAdapter = new SelectLocalAccompanyAdapter(this);
        mAdapter.setOnImportClickListener(this);

        browseLocalAccompaniment_recycleView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        browseLocalAccompaniment_recycleView.setAdapter(mAdapter);
    }

    /**
     * Only the back key in scan mode is handled here, and it climbs one directory per press.
     * Example: with the stack [ROOT, ROOT/Music], the first press pops ROOT/Music and scans its
     * parent ROOT in back mode; the next press pops ROOT, which matches SDCardConfig.ROOT, so dir
     * stays null and the activity finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isDirScan || keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        superLogicOnKeyDown(keyCode, event);
        // Only the key-down half starts navigation, but both halves return true, so the back key
        // is consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            File dir = null;
            try {
                File file = null;
                if (!CollectionUtils.isEmpty(mFileBrowserList)) {
                    file = mFileBrowserList.removeLast();
                }
                if (file != null && !SDCardUtils.isSameFile(SDCardConfig.ROOT, file)) {
                    dir = file.getParentFile();
                }
            } catch (NoSuchElementException e) {
                // 目录栈已空，直接退出页面
            }
            if (dir != null) {
                if (mFileBrowserData != null) {
                    mFileBrowserData.scan(true, dir);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    public void onImportClick(MediaVideoInfo info) {
        // Null items are ignored. The result carries the media id, display name and absolute path
        // under fixed extra keys.
        if(info==null){return;}
        Intent intent = new Intent();
        intent.putExtra("import_media_video_id", info.getId());
        intent.putExtra("accompanimentName", info.getName());
        intent.putExtra("accompanimentPath", info.getAbsolutePath());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(MediaVideoInfo info) {
        // In scan mode, missing or unreadable entries are ignored, directories are opened with a
        // forward scan and files are returned; in media mode every tapped item is returned.
        if (isDirScan) {
            if (info.exists() && info.canRead()) {
                if (info.isDirectory()) {
                    if (mFileBrowserData != null) {
                        mFileBrowserData.scan(info);
                    }
                } else {
                    onImportClick(info);
                }
            }
        } else {
            onImportClick(info);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from any child screen is passed upward without data and closes this screen;
        // any other result leaves it open.
        if(resultCode==Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
