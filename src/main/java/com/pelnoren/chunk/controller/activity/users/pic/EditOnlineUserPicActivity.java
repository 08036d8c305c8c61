/*
 * Shows the user's online pictures in a grid so they can pick some and delete them. The selection
 * lives in the OnlineAlbumManger singleton, and the adapter, the top-right "all" toggle and
 * onRefreshDeleting all read or change that one shared selection. onRefreshDeleting redraws the
 * toggle label and the delete button's count and background from it. Deleting asks for
 * confirmation, then calls UserPicData; the listener set in initViews reloads the grid and closes
 * the screen once it is empty. Event 43 also closes the screen, and finish unregisters the
 * observer.
 */
package com.pelnoren.chunk.controller.activity.users.pic;

import android.view.View;
import android.widget.GridView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StandardButton2View;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.users.pic.album.OnlineAlbumManger;
import com.pelnoren.chunk.controller.adapter.users.pic.EditOnlineUserPicAdapter;
import com.pelnoren.chunk.model.user.pic.PicInfo;
import com.pelnoren.chunk.model.user.pic.UserPicData;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class EditOnlineUserPicActivity extends BaseActivity implements EventObserver {

    private TopView mTopView;
    private StandardButton2View mStandardButton2View;
    private UserPicData mUserPicData;
    private EditOnlineUserPicAdapter mEditOnlineUserPicAdapter;
    /**
     * True while the toggle reads "all", so the next tap selects every picture; false means the
     * next tap clears the selection. onRefreshDeleting resets it from the real selection, so taps
     * on single tiles keep it correct.
     */
    private boolean isAll = true;

    @Override
    public void receiveParam() {

    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.edit_user_pic_layout);
        mTopView = (TopView) findViewById(R.id.topView);
        mTopView.initCommonTop(getString(R.string.edit_pic_text));
        mTopView.setRightTextViewText(getString(R.string.all));
        mStandardButton2View = (StandardButton2View) findViewById(R.id.addPicView);
        // The label starts with a count of 0; onResume later redraws it from the manager's
        // selection.
        mStandardButton2View.setText(String.format(getString(R.string.delete_edit_pic_text), 0));
        mUserPicData = new UserPicData(this);

        mStandardButton2View.setAvailable(true);
        mStandardButton2View.setIOnStandardClickListener(new StandardButton2View.IOnStandardClickListener() {
            @Override
            public void onClick(View view) {
                onDelete();
            }
        });
        // Result of deleteUserPic from onDelete: on success it updates the manager's selection,
        // reloads the adapter and redraws the controls, and on error it only shows the message;
        // both paths close hint dialogs through hideBelowPriority(-2).
        mUserPicData.setIOnDeleteUserPicListener(new UserPicData.IOnDeleteUserPicListener() {
            @Override
            public void onSuccess() {
                DialogHint.hideBelowPriority(-2);
                OnlineAlbumManger.getInstance().deleteUserPicElect();
                if (mEditOnlineUserPicAdapter != null) {
                    mEditOnlineUserPicAdapter.setData();
                }
                onRefreshDeleting();
                ToastUtils.showText(R.string.me_work_delete_succeed_hint);
                onRefreshDeleting();
                // When the reloaded grid has no pictures left, the screen closes instead of
                // showing an empty grid.
                if (mEditOnlineUserPicAdapter != null && mEditOnlineUserPicAdapter.getCount() == 0) {
                    EditOnlineUserPicActivity.this.finish();
                }
            }

            @Override
            public void onError(int errno, String errMsg) {
                DialogHint.hideBelowPriority(-2);
                ToastUtils.showText(errMsg);
            }
        });
        GridView gridView = (GridView) findViewById(R.id.gridView);
        mEditOnlineUserPicAdapter = new EditOnlineUserPicAdapter(this);
        // The adapter fires this on a tile tap, so the toggle label and the button count follow
        // each change to the selection.
        mEditOnlineUserPicAdapter.setIOnClickListener(new EditOnlineUserPicAdapter.IOnClickListener() {
            @Override
            public void onClick() {
                onRefreshDeleting();
            }
        });
        gridView.setAdapter(mEditOnlineUserPicAdapter);
        mEditOnlineUserPicAdapter.setData();
        mTopView.getRightTextView().setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (isAll) {
                    OnlineAlbumManger.getInstance().setUserPicElectAll();
                    mTopView.setRightTextViewText(getString(R.string.not_all));
                    isAll = false;
                } else {
                    mTopView.setRightTextViewText(getString(R.string.all));
                    OnlineAlbumManger.getInstance().setUserPicElectNotAll();
                    isAll = true;
                }
                // Only the selection changed, not the list, so the tiles are redrawn to show their
                // new marks.
                if (mEditOnlineUserPicAdapter != null) {
                    mEditOnlineUserPicAdapter.notifyDataSetChanged();
                }
                onRefreshDeleting();
            }
        });
        // Registers for event 43, which onNotify answers by finishing; finish removes the
        // registration.
        EventProxy.addEventListener(this, 43);
    }

    @Override
    public void initData() {

    }

    /**
     * Does nothing when no picture is selected. On confirm, it shows a loading dialog and passes
     * true to deleteUserPic when every online picture is selected, otherwise false. For example,
     * with 5 online pictures, picking 5 sends true and picking 3 sends false. The result arrives
     * through the listener set in initViews.
     */
    private void onDelete() {
        final ArrayList<PicInfo> userPicElect = OnlineAlbumManger.getInstance().getUserPicElect();
        if(userPicElect == null || userPicElect.size() == 0){
            return;
        }
        DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.str_delete_text, R.string.confirm, new HintAction() {
            @Override
            public void onAction() {
                ArrayList<PicInfo> allInfo = OnlineAlbumManger.getInstance().getUserOnlinePic();
                int size = allInfo.size();
                if (mUserPicData != null) {
                    DialogHint.makeLoadingDialog(EditOnlineUserPicActivity.this).redefineCancelable(true)
                            .redefineCancelableOutsideTouch(true).show();
                    if (userPicElect.size() == size) {
                        mUserPicData.deleteUserPic(userPicElect, true);
                    } else {
                        mUserPicData.deleteUserPic(userPicElect, false);
                    }
                }
                if (mEditOnlineUserPicAdapter != null) {
                    mEditOnlineUserPicAdapter.notifyDataSetChanged();
                }
            }
        }, R.string.cancel, null).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the grid from the manager and redraws the controls, so changes made while the
        // screen was hidden appear when it returns.
        if (mEditOnlineUserPicAdapter != null) {
            mEditOnlineUserPicAdapter.setData();
        }
        onRefreshDeleting();
    }

    @Override
    public synchronized void onBackPressed() {
        super.onBackPressed();
        // Clears the shared selection so the singleton does not carry picks over to the next time
        // the screen opens.
        OnlineAlbumManger.getInstance().setUserPicElectNotAll();
    }

    /**
     * The toggle label changes only when both lists exist and there is at least one online
     * picture. Equal sizes mean everything is picked: 4 of 4 shows "not all" with isAll false, and
     * 2 of 4 shows "all" with isAll true. The button shows the selected count, with a red
     * background when it is above zero and the other background when it is zero or the selection
     * is null.
     */
    public void onRefreshDeleting() {
        ArrayList<PicInfo> userPicElect = OnlineAlbumManger.getInstance().getUserPicElect();
        ArrayList<PicInfo> userOnlinePic = OnlineAlbumManger.getInstance().getUserOnlinePic();
        if (null != userPicElect && null != userOnlinePic && userOnlinePic.size() != 0) {//拿到选中集合和总长度集合
            int size = userOnlinePic.size();
            if (size == userPicElect.size()) {//判断是否是全选
                mTopView.setRightTextViewText(getString(R.string.not_all));
                isAll = false;
            } else {
                mTopView.setRightTextViewText(getString(R.string.all));
                isAll = true;
            }
        }
        if (mStandardButton2View != null) {
            if (userPicElect != null) {//拿到选中的数据集合
                mStandardButton2View.setText(String.format(getString(R.string.delete_edit_pic_text), userPicElect.size()));//长度
                if (userPicElect.size() != 0) {
                    mStandardButton2View.setTextBg(R.drawable.user_pic_bg_red);//有选中，红色背景色
                } else {
                    mStandardButton2View.setTextBg(R.drawable.user_pic_bg_20b);//颜色
                }
            } else {
                mStandardButton2View.setText(String.format(getString(R.string.delete_edit_pic_text), 0));
                mStandardButton2View.setTextBg(R.drawable.user_pic_bg_20b);
            }
        }
    }

    @Override
    public void finish() {
        // Unregisters the observer on every path that closes the screen through finish, including
        // the event and the empty-grid case.
        EventProxy.removeEventListener(this);
        super.finish();
    }

    @Override
    public void onNotify(Object source, int eventID, Object... args) {
        if (eventID == 43) {
            finish();
        }
    }
}
