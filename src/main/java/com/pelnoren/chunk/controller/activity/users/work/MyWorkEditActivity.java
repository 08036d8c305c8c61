/*
 * Lists the current user's saved works so some can be selected and deleted. Rows are loaded off
 * the UI thread, reversed from the DAO's order and then handed to NativeWordEditAdapter. The
 * adapter reports the selection count back, which updates the counter text and the select-all box.
 * Deleting asks for confirmation, then removes each selected file, drops rows from the adapter and
 * deletes the records through WorkInfoDao. The empty-state view is shown whenever nothing is left.
 */
package com.pelnoren.chunk.controller.activity.users.work;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseListView;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.database.beat.WorkInfoDao;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.adapter.users.work.NativeWordEditAdapter;
import com.pelnoren.chunk.model.user.work.WorkInfo;
import com.pelnoren.party.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class MyWorkEditActivity extends BaseActivity {
    private BaseTextView btSongNumberView;
    private View llNotDataView;
    private CheckBox cbAllSelectView;
    private NativeWordEditAdapter mNativeWordEditAdapter;
    /**
     * Guard flag that is true only while the adapter callback sets the select-all box itself, so
     * that this programmatic change does not feed back into selectAll.
     */
    private boolean isAllSelect = false;
    /**
     * Last selection count reported by the adapter; the delete path resets the display to zero
     * without going through this field.
     */
    private int mSelectCount = 0;
    /**
     * Created lazily in initData; the delete button stays inert (not-data toast) while it is null.
     */
    private WorkInfoDao mWorkInfoDao;

    @Override
    public void receiveParam() {
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.native_word_edit_layout);
        TopView dailyTasks_tv_topView = (TopView) findViewById(R.id.topview);
        dailyTasks_tv_topView.setLeftImageResource(R.drawable.public_return);
        dailyTasks_tv_topView.setLeftImgOnClickListener();
        dailyTasks_tv_topView.setAppTitle(R.string.me_work_edit_text);
        BaseListView listView = (BaseListView) findViewById(R.id.listView);
        btSongNumberView = (BaseTextView) findViewById(R.id.btSongNumberView);
        // The counter starts at zero because nothing is selected before the adapter reports.
        btSongNumberView.setText(String.format(getString(R.string.me_work_select_hint), 0));
        mNativeWordEditAdapter = new NativeWordEditAdapter(this, new NativeWordEditAdapter.IOnSelectListener() {
            @Override
            public void onSelectCount(int selectCount) {
                mSelectCount = selectCount;
                // The hint text is a format string filled with the count, e.g. 2 selected gives
                // the string with 2 substituted.
                btSongNumberView.setText(String.format(getString(R.string.me_work_select_hint), mSelectCount));
                if (mNativeWordEditAdapter != null) {
                    // With 3 rows, unselecting one reports 2, so the box is unchecked; the flag
                    // stops that uncheck from deselecting the other two rows.
                    isAllSelect = true;
                    cbAllSelectView.setChecked(selectCount == mNativeWordEditAdapter.getCount());
                    isAllSelect = false;
                }
            }
        });
        listView.setAdapter(mNativeWordEditAdapter);
        llNotDataView = findViewById(R.id.llNotDataView);
        cbAllSelectView = (CheckBox) findViewById(R.id.cbAllSelectView);
        findViewById(R.id.llAllSelectView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the wider row toggles the box, which then runs the checked-change
                // listener below.
                cbAllSelectView.setChecked(!cbAllSelectView.isChecked());
            }
        });
        cbAllSelectView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user-driven changes reach selectAll; changes made from onSelectCount are
                // skipped.
                if (!isAllSelect) {
                    if (mNativeWordEditAdapter != null) {
                        mNativeWordEditAdapter.selectAll(isChecked);
                    }
                }
            }
        });
        findViewById(R.id.ivDeleteView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNativeWordEditAdapter != null) {
                    final List<WorkInfo> selectAllInfo = mNativeWordEditAdapter.getSelectAllInfo();
                    // The confirmation dialog appears only when the DAO exists and at least one
                    // row is selected; any other case shows the not-data toast.
                    if (mWorkInfoDao != null && selectAllInfo != null && selectAllInfo.size() > 0) {
                        DialogHint.make(DialogConfig.Type.Cancelable, MyWorkEditActivity.this,
                                String.format(getString(R.string.me_work_native_delete_hint), String.valueOf(selectAllInfo.size())),
                                R.string.confirm, new HintAction() {
                                    @Override
                                    public void onAction() {
                                        // A row stays in the adapter only when deleting its
                                        // existing file fails, even though its database row is
                                        // still removed below.
                                        for (WorkInfo workInfo : selectAllInfo) {
                                            String strFilePath = workInfo.getFilePath();
                                            // A row with no path, or whose file is already gone,
                                            // counts as deleted and is removed from the adapter.
                                            boolean result = true;
                                            if (!TextUtils.isEmpty(strFilePath)) {
                                                File file = new File(strFilePath);
                                                if (file.exists()) {
                                                    result = file.delete();
                                                }
                                            }
                                            if (result) {
                                                mNativeWordEditAdapter.notifyDataChanged(workInfo);
                                            }
                                        }
                                        // All selected records are deleted in one DAO call after
                                        // the file loop, whatever each file deletion returned.
                                        mWorkInfoDao.delete(WorkInfo.class, selectAllInfo);
                                        ToastUtils.showText(R.string.me_work_delete_succeed_hint);
                                        btSongNumberView.setText(String.format(getString(R.string.me_work_select_hint), 0));
                                        // The adapter's public count is zeroed directly so that it
                                        // matches the counter text reset on the line above.
                                        mNativeWordEditAdapter.mSelectCount = 0;
                                        // Emptied only after the DAO call, because that call needs
                                        // the full list.
                                        selectAllInfo.clear();
                                        // Empty-state visibility depends on the rows left in the
                                        // adapter, so a failed file deletion can keep the list
                                        // non-empty.
                                        if (mNativeWordEditAdapter.getCount() == 0) {
                                            llNotDataView.setVisibility(View.VISIBLE);
                                        } else {
                                            llNotDataView.setVisibility(View.GONE);
                                        }
                                    }
                                }, R.string.cancel, null).show();
                    } else {
                        ToastUtils.showText(R.string.me_work_native_not_data_hint);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        if (mWorkInfoDao == null) {
            mWorkInfoDao = new WorkInfoDao();
        }
        // The query runs on a background task, and only the UI updates are posted back with
        // runOnUiThread.
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] args) {
                if (mWorkInfoDao != null) {
                    // Rows are filtered by the "userId" column against the id of the current user.
                    final List<WorkInfo> workInfo = mWorkInfoDao.queryBuilderByUserId(WorkInfo.class, "userId", BaseUserConfig.ins().getUserId());
                    // The list is reversed from the order the DAO returns before it is shown.
                    Collections.reverse(workInfo);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty result leaves the adapter untouched and only shows the
                            // empty-state view.
                            if (workInfo != null && workInfo.size() > 0) {
                                llNotDataView.setVisibility(View.GONE);
                                if (mNativeWordEditAdapter != null) {
                                    mNativeWordEditAdapter.setData(workInfo);
                                }
                            } else {
                                llNotDataView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }).postToBackground();
    }
}
