/*
 * Lets the user pick a local audio file and pass it to the edit step. Tapping select shows a
 * permission notice, and if permission is granted it opens SelectLocalAccompanyActivity. That
 * screen's result supplies an id, path and file name, which refreshPath stores and displays. The
 * complete button is enabled only while a path is held. It launches EditLocalAccompanyActivity
 * with the id, path and extension-stripped name, and when that screen returns this one finishes
 * with RESULT_OK.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.party.R;

import java.util.Map;

/**
 * 描    述: 导入本地伴奏
 */
public class ImportLocalAccompanyActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private BaseTextView addLocalAccompanimentBtvSongName, addLocalAccompanimentBtnComplete;
    /**
     * The current selection. An empty or null mPath means nothing has been picked yet.
     */
    private String mId = null;
    private String mPath = null;
    private String mFileName = null;

    /**
     * Registered in an instance initializer so registration happens during construction, before
     * the activity starts, as AndroidX requires.
     */
    final ActivityResultLauncher<Intent> selectActivityResultLauncher;
    {
        selectActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Intent data = result.getData();
                    // A result without a data intent leaves the current selection unchanged.
                    // Missing extras give a null path, which keeps complete disabled.
                    if(data != null) {
                        refreshPath(data.getStringExtra("import_media_video_id"),data.getStringExtra("accompanimentPath"),data.getStringExtra("accompanimentName"));
                    }
                });
    }

    final ActivityResultLauncher<Intent> importActivityResultLauncher;
    {
        importActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Any result code from the edit screen, including a cancel, ends this screen
                    // with RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    finish();
                });
    }

    /**
     * Declared before mPermissionNoticeUtils so that, with initializers running in textual order,
     * the launcher is already assigned when it is passed in.
     */
    private final ActivityResultLauncher<String[]> mPermissionResultLauncher;
    {
        mPermissionResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> permissionsMap) {
                // Permission results are relayed through EventProxy, keyed by the hashCode of this
                // activity's PermissionNoticeUtils instance.
                EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), permissionsMap);
            }
        });
    }

    private final PermissionNoticeUtils mPermissionNoticeUtils = new PermissionNoticeUtils(mPermissionResultLauncher);


    @Override
    public void initData() {
        // Starts with an empty selection, so the song name is blank and complete is disabled.
        refreshPath("", "", "");
    }

    @Override
    public void receiveParam() {
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_add_local_accompaniment_layout);
        TopView topView = findViewById(R.id.addLocalAccompaniment_tv_topView);
        addLocalAccompanimentBtnComplete = findViewById(R.id.addLocalAccompaniment_btn_complete);
        addLocalAccompanimentBtvSongName = findViewById(R.id.addLocalAccompaniment_btv_songName);
        AddLocalAccompanimentClickListener clickListener = new AddLocalAccompanimentClickListener();

        findViewById(R.id.addLocalAccompaniment_btn_selectedFile).setOnClickListener(clickListener);
        addLocalAccompanimentBtnComplete.setOnClickListener(clickListener);

        topView.setAppTitle(R.string.addPhoneAccompaniment);
        topView.setLeftImageResource(R.drawable.public_return);
        topView.setLeftImgOnClickListener();

    }

    private void refreshPath(String id, String path, String fileName) {
        this.mId = id;
        this.mPath = path;
        this.mFileName = fileName;
        // The name is shown only when a path is present; complete follows the same test.
        addLocalAccompanimentBtvSongName.setText(TextUtils.isEmpty(mPath) ? "" : this.mFileName);
        addLocalAccompanimentBtnComplete.setEnabled(!TextUtils.isEmpty(mPath));
    }


    private class AddLocalAccompanimentClickListener extends OnBaseClickListener {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.addLocalAccompaniment_btn_selectedFile:

                    // The file picker opens only after permission is allowed. A denial does
                    // nothing more here.
                    mPermissionNoticeUtils.showDialogOfNew(ImportLocalAccompanyActivity
                            .this, PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY, new SimpleIonDialogClickListener() {
                        @Override
                        public void onPermissionResult(boolean isPermissionAllow, PermissionsTypeV2 type, long requestCode) {
                            super.onPermissionResult(isPermissionAllow, type, requestCode);
                            if (isPermissionAllow) {
                                selectActivityResultLauncher.launch(new Intent(ImportLocalAccompanyActivity
                                        .this, SelectLocalAccompanyActivity.class));
                            }
                        }
                    });
                    break;
                case R.id.addLocalAccompaniment_btn_complete:
                    // Guards against an empty selection in addition to the disabled button.
                    if (TextUtils.isEmpty(mPath)) return;
                    Intent intent = new Intent(ImportLocalAccompanyActivity.this, EditLocalAccompanyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("import_media_video_id", mId);
                    bundle.putString("accompanimentPath", mPath);
                    // Strips the extension. "song.mp3" gives index 4 and the name "song". A name
                    // with no dot (index -1) or with a leading dot (index 0) gives an empty name.
                    int index = mFileName.lastIndexOf(".");
                    bundle.putString("accompanimentName", mFileName.substring(0,
                            index > 0 && index < mFileName.length() ? index : 0));

                    intent.putExtras(bundle);
                    importActivityResultLauncher.launch(intent);
                    break;
            }
        }
    }

}
