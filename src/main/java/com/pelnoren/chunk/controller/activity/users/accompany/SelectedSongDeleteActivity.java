/*
 * Shows the songs handed in through the intent as a deletable list, with a select-all toggle, a
 * running count and total size of the selection, and a confirmed delete. The adapter owns per-row
 * selection and reports it back through event 19, which onNotify turns into the checkbox state and
 * the two counters. In the other direction, the activity's own isChecked flag is pushed down to
 * the adapter when select-all is tapped. After a delete, the list, the counters and the
 * empty-state views are reset locally rather than by an event.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseListView;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.adapter.accompany.SelectedSongDeleteAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 选中歌曲的删除列表页
 */
public class SelectedSongDeleteActivity extends BaseActivity
        implements EventObserver {
    /**
     * Cast unchecked from the serializable extra; it is null when the extra is absent and is
     * handed as is to the adapter in initViews.
     */
    private ArrayList<AccompanyInfo> mDataList = null;
    private BaseListView listView;
    private View llSelectAll;
    private ImageView deleteImage;
    private BaseTextView selectNum;
    private BaseTextView selectSize;
    private BaseTextView defaultText;
    private View rlSelectedSongTitle;
    private View rlBottomView;
    private ImageView imgSelect;
    private SelectedSongDeleteAdapter mDeleteAdapter;
    /**
     * Mirrors the select-all checkbox and is kept in step both by taps and by the adapter's event
     * 19, so a tap always flips the state the user currently sees.
     */
    private boolean isChecked = false;

    private OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Only the delete icon and the select-all row are wired to this listener in initViews.
            switch (v.getId()) {
                case R.id.deleteImage:
                    delete();
                    break;
                case R.id.llSelectAll:
                    // The local flag and icon change first and the adapter follows, so rows and
                    // checkbox agree; the adapter then reports the new counts through event 19.
                    setChecked(!isChecked);
                    mDeleteAdapter.setSelectedAll(isChecked);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and removed in onDestroy, so the adapter's selection
        // events are heard from the start and dropped when the activity goes away.
        EventProxy.addEventListener(this, 19);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void receiveParam() {
        mDataList = (ArrayList<AccompanyInfo>) getIntent().getSerializableExtra("SELECTED_SONG_GROUP_LIST");
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(SelectedSongDeleteActivity.this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.selected_song_delete_layout);
        ((TopView) findViewById(R.id.topView)).initCommonTop(R.string.record_selected_song_edit);
        rlSelectedSongTitle = findViewById(R.id.rlSelectedSongTitle);
        llSelectAll = findViewById(R.id.llSelectAll);
        llSelectAll.setOnClickListener(mOnBaseClickListener);
        selectNum = (BaseTextView) findViewById(R.id.selectNum);
        // Both counters start at zero and stay so until the adapter reports a selection.
        selectNum.setText(getString(R.string.record_selected_num, 0));
        selectSize = (BaseTextView) findViewById(R.id.selectSize);
        selectSize.setText(String.valueOf("0M"));
        defaultText = (BaseTextView) findViewById(R.id.defaultText);
        rlBottomView = findViewById(R.id.rlBottomView);
        imgSelect = (ImageView) findViewById(R.id.imgSelect);
        deleteImage = (ImageView) findViewById(R.id.deleteImage);
        deleteImage.setOnClickListener(mOnBaseClickListener);
        listView = (BaseListView) findViewById(R.id.listView);
        mDeleteAdapter = new SelectedSongDeleteAdapter(this);
        listView.setAdapter(mDeleteAdapter);
        // The refreshUi call right after setData picks the empty or filled layout from the
        // adapter's row count.
        mDeleteAdapter.setData(mDataList);
        refreshUi();
    }

    @Override
    public void initData() {

    }

    /**
     * Only updates the flag and the icon; each caller decides whether the adapter must follow.
     */
    private void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        imgSelect.setImageResource(isChecked ? R.drawable.checkbox_circle_selected : R.drawable.checkbox_circle_default);
    }

    /**
     * With zero rows the title, list and bottom bar are hidden and only the default text shows;
     * with one or more rows it is the reverse. Nothing happens before the adapter exists.
     */
    private void refreshUi() {
        if (mDeleteAdapter != null) {
            if (mDeleteAdapter.getCount() == 0) {
                rlSelectedSongTitle.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                rlBottomView.setVisibility(View.GONE);
                defaultText.setVisibility(View.VISIBLE);
            } else {
                rlSelectedSongTitle.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                rlBottomView.setVisibility(View.VISIBLE);
                defaultText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 删除选中的歌曲，先弹出确认对话框
     */
    private void delete() {
        // A null or empty selection only shows a hint toast; nothing is deleted and no dialog
        // opens.
        ArrayList<AccompanyInfo> selectedList = mDeleteAdapter.getSelectedList();
        if (CollectionUtils.isEmpty(selectedList)) {
            ToastUtils.showText(R.string.record_select_delete);
        } else {
            // The confirm text gets the selection size, so three chosen rows put 3 into the
            // string; the cancel button has no action.
            DialogHint hint = DialogHint.make(DialogConfig.Type.Cancelable, this,
                    String.format(Locale.CHINA, getString(R.string.record_delete_sure), selectedList.size()),
                    R.string.confirm, new HintAction() {
                        @Override
                        public void onAction() {
                            // Deletion runs through RecordController one song at a time, while the
                            // list below is updated at once without waiting for the result; dialogs
                            // below priority -2 are hidden once all are handed over.
                            for (AccompanyInfo info : selectedList) {
                                RecordController.getInstance().deleteBeatInfo(info);
                            }
                            DialogHint.hideBelowPriority(-2);
                            if (mDeleteAdapter != null) {
                                // Removed from the adapter before the list is cleared, since
                                // remove works from the same selected objects.
                                mDeleteAdapter.remove(selectedList);
                            }
							selectedList.clear();
                            // Counters are reset here directly instead of waiting for event 19,
                            // and refreshUi then shows the default text if every row was deleted.
                            selectNum.setText(getString(R.string.record_selected_num, 0));
                            selectSize.setText(String.valueOf("0M"));
                            refreshUi();
                        }
                    }, R.string.cancel, null);
            hint.show();
        }
    }

    @Override
    public void onNotify(Object sender, int msgKey, Object... args) {

        // Only event 19 is handled: args[0] is the all-selected flag and args[1] a long array
        // holding the selected count and total bytes.
        if (msgKey == 19) {
            // The icon is redrawn only when the flag actually changes.
            if (((Boolean) args[0]) != isChecked) {
                setChecked(((Boolean) args[0]));
            }
            long[] data = (long[]) ((long[]) args[1]);
            selectNum.setText(getString(R.string.record_selected_num, data[0]));
            // The byte total goes through fileSizeFormat here, while the initial and post-delete
            // states write the fixed text 0M.
            selectSize.setText(NumberUtil.fileSizeFormat(data[1]));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventProxy.removeEventListener(19, this);
    }
}
