/*
 * Shows the list of locally saved mood drafts and lets the user search, classify, sort, select,
 * delete and reopen them. The presenter reads drafts from the database and pushes results back
 * through the onReceived* view methods, which feed the adapter and toggle the list, empty view and
 * search bar. Adapter callbacks report selection changes, and WorkInfoModel callbacks forward
 * draft inserts, updates and deletions into the presenter or the list. Opening a type 5 draft may
 * first fetch its lyric ksc file through AccompanyData and DownloadTask before MoodOpenDraftTask
 * runs. Three fields hold the page state that most handlers check first: isSelectStatus,
 * isSearchLayoutEnable and mCurrentTextInEtSearch.
 */
package com.pelnoren.chunk.controller.activity.users.work;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseSoftKeyboardMVPFrameActivity;
import com.pelnoren.chunk.app.common.download.core.DownloadCallback;
import com.pelnoren.chunk.app.common.download.core.DownloadTask;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodOpenDraftTask;
import com.pelnoren.chunk.controller.adapter.users.work.LocalWorkAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyData;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.user.work.WorkInfo;
import com.pelnoren.party.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

/****
 * 作品箱 => 草稿箱页面
 */
public class LocalWorkActivity extends BaseSoftKeyboardMVPFrameActivity<LocalWorkContract.IPresenter, LocalWorkContract.IModel> implements LocalWorkContract.IView, LocalWorkAdapter.ILocalWorkAdapterCallback, MoodOpenDraftTask.MoodOpenDraftTaskCallback, WorkInfoModel.IWorkInfoMoodProcessCallback, ITaskHandler {

    private TopView mViewTitle;
    private BaseTextView mTextViewLocalWorkUninstallTip;
    private RecyclerView mRecyclerView;
    private LocalWorkAdapter workAdapter;
    private ConstraintLayout mConstraintLayoutLocalWorkBottom;
    private ImageView mImageViewLocalWorkSelectAllIV;
    private BaseTextView mTextViewLocalWorkSelected;
    private ConstraintLayout mConstraintLayoutLocalWorkEmpty;
    /**
     * Id of the title bar's right text view, read at runtime because it is not a layout id this
     * class declares; the click listener compares against it to toggle select mode.
     */
    private int mViewTitleRightTextId;
    /**
     * Message ids passed to Task and read back in handler; they only need to differ from each
     * other.
     */
    private final int MSG_UPDATE_RECYCLER_VIEW = 102;
    private final int MSG_DELETE_BY_UPLOAD_SUCCESS = 104;

    /**
     * True while the search bar is expanded for typing; the text watcher starts searches and the
     * clear button is shown only while it is true.
     */
    private boolean isSearchLayoutEnable = false;

    private View mLocalWorkLLSearch;
    private EditText mLocalWorkEtSearch;
    private View mLocalWorkSpace;
    private ImageView mLocalWorkIvClassify;
    private TextView mLocalWorkTvClassify;
    private View mLocalWorkSeparator;
    private ImageView mLocalWorkIvSort;
    private TextView mLocalWorkTvSort;
    private View mLocalWorkIvSearchClear;
    /**
     * Last query sent to the presenter, already trimmed and lowercased; an empty value means no
     * search is active.
     */
    private String mCurrentTextInEtSearch = "";
    /**
     * Whether every listed draft is selected; drives the select-all icon and is reset on entering
     * or leaving select mode.
     */
    private boolean isSelectAll = false;
    /**
     * True while select mode (multi-delete) is on; search, classify, sort and clear clicks are
     * ignored meanwhile.
     */
    private boolean isSelectStatus = false;

    private View mLocalWorkEmptyIV;
    private TextView mLocalWorkEmptyTv;

    @Override
    protected LocalWorkContract.IPresenter providePresenter() {
        return new LocalWorkPresenter();
    }

    @Override
    protected LocalWorkContract.IModel provideModel() {
        return new LocalWorkModel(this);
    }

    @Override
    protected void initData() {
        // Registers for draft insert, update and delete events; onViewDestroyed removes this
        // registration.
        WorkInfoModel.ins().addWorkInfoMoodProcessCallback(this);
        mPresenter.readDbLocalWorkData();
        BehaviorManager.ins().singleEvent("openFeedDraftPage");
    }

    @Override
    protected void onInitFuture() {
        super.onInitFuture();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.local_work_layout);
        // Without a title bar the page cannot offer its select and back controls, so it closes at
        // once.
        mViewTitle = findViewById(com.net.ping.R.id.title);
        if (mViewTitle == null) {
            finish();
            return;
        }

        mViewTitle.setLeftImageResource(R.drawable.public_return);
        mViewTitle.setLeftImgOnClickListener();
        mViewTitle.setAppTitle(R.string.work_box_draft);
        mViewTitle.setRightTextViewText(R.string.work_box_select);
        mViewTitle.getRightTextView().setOnClickListener(baseClickListener);
        // Stored so onBaseClick can tell a right-text click apart from the other ids it handles.
        mViewTitleRightTextId = mViewTitle.getRightTextView().getId();

        mTextViewLocalWorkUninstallTip = findViewById(R.id.LocalWorkUninstallTip);

        mRecyclerView = findViewById(R.id.LocalWorkRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        workAdapter = new LocalWorkAdapter(this);
        workAdapter.setLocalWorkAdapterCallback(this);
        mRecyclerView.setAdapter(workAdapter);
        // Touching the list collapses the search bar back to its normal look, but only outside
        // select mode, while it is expanded and when no query is held; returning false lets the
        // list still scroll and handle clicks.
        mRecyclerView.setOnTouchListener((v, event) -> {
            if (!isSelectStatus && isSearchLayoutEnable) {
                if (TextUtils.isEmpty(mCurrentTextInEtSearch)) {
                    onReceivedShowSearchInputNormal();
                    SoftKeyboardUtils.closeSoftKeyBoard(mLocalWorkEtSearch);
                }
            }
            return false;
        });

        mConstraintLayoutLocalWorkBottom = findViewById(R.id.LocalWorkBottom);
        findViewById(R.id.LocalWorkSelectAllTV).setOnClickListener(baseClickListener);
        mImageViewLocalWorkSelectAllIV = findViewById(R.id.LocalWorkSelectAllIV);
        mImageViewLocalWorkSelectAllIV.setOnClickListener(baseClickListener);
        findViewById(R.id.LocalWorkDelete).setOnClickListener(baseClickListener);
        mTextViewLocalWorkSelected = findViewById(R.id.LocalWorkSelected);

        mConstraintLayoutLocalWorkEmpty = findViewById(R.id.LocalWorkEmpty);

        StatusBarUtil.setStatusBarMode(this, R.color.white);

        mLocalWorkLLSearch = findViewById(R.id.LocalWorkLLSearch);
        mLocalWorkEtSearch = findViewById(R.id.LocalWorkEtSearch);
        mLocalWorkSpace = findViewById(R.id.LocalWorkSpace);
        mLocalWorkIvClassify = findViewById(R.id.LocalWorkIvClassify);
        mLocalWorkTvClassify = findViewById(R.id.LocalWorkTvClassify);
        mLocalWorkSeparator = findViewById(R.id.LocalWorkSeparator);
        mLocalWorkIvSort = findViewById(R.id.LocalWorkIvSort);
        mLocalWorkTvSort = findViewById(R.id.LocalWorkTvSort);
        mLocalWorkIvSearchClear = findViewById(R.id.LocalWorkIvSearchClear);

        // Reacts only to key events for search or enter; an editor action that arrives without a
        // KeyEvent returns false and is left to the default handling.
        mLocalWorkEtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (event == null || (event.getKeyCode() != KeyEvent.KEYCODE_SEARCH && event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                return false;
            }

            // The key-down half runs the search, or clears it when the box is empty; the key-up
            // half only hides the keyboard and drops focus, so one press triggers a single search.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                CharSequence text = v.getText();
                if (text == null || text.length() <= 0) {
                    mPresenter.searchClearClick();
                } else {
                    mPresenter.searchClick(text);
                }
            } else if (v instanceof EditText) {
                EditText editText = (EditText) v;
                SoftKeyboardUtils.closeSoftKeyBoard(editText);
                editText.clearFocus();
            }

            return true;
        });

        // Focusing the box expands the search layout; losing focus changes nothing here.
        mLocalWorkEtSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                onReceivedShowSearchInputSearching();
            }
        });

        mLocalWorkEtSearch.addTextChangedListener(mTextWatcher);

        mLocalWorkIvClassify.setOnClickListener(baseClickListener);
        mLocalWorkTvClassify.setOnClickListener(baseClickListener);
        mLocalWorkIvSort.setOnClickListener(baseClickListener);
        mLocalWorkTvSort.setOnClickListener(baseClickListener);
        mLocalWorkIvSearchClear.setOnClickListener(baseClickListener);

        mLocalWorkEmptyIV = findViewById(R.id.LocalWorkEmptyIV);
        mLocalWorkEmptyTv = findViewById(R.id.LocalWorkEmptyTv);
    }

    /**
     * Called back by MoodOpenDraftTask once the draft opens; only the loading dialog from
     * onItemClick has to be closed.
     */
    @Override
    public void onSucceed(WorkInfo workInfo) {
        // 草稿打开成功，结束加载框即可
        endLoading();
    }

    /**
     * A draft that fails to open is treated as broken, and the dialog offers to delete it through
     * deleteWork.
     */
    @Override
    public void onFailed(WorkInfo workInfo) {
        endLoading();

        DialogHint.make(DialogConfig.Type.Cancelable, LocalWorkActivity.this, R.string.work_box_cache_broken_content, R.string.yes, () -> deleteWork(workInfo), R.string.no, null).show();
    }

    /**
     * Draft events from WorkInfoModel: insert and update go straight to the presenter, which
     * decides how the list changes.
     */
    @Override
    public void insert(long id) {
        mPresenter.insert(id);
    }

    @Override
    public void update(long id) {
        mPresenter.update(id);
    }

    @Override
    public void delete(long id) {
        // The removal is handed to handler through a Task carrying the id, so it is skipped once
        // the activity is finishing or destroyed; handler treats the id as the draft's create
        // time.
        new Task(MSG_DELETE_BY_UPLOAD_SUCCESS, this, id).postToUI();
    }

    /**
     * Turns typed text into searches only while not in select mode and while the search bar is
     * expanded.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isSelectStatus) {
                return;
            }

            // Clear button follows whether the box has text, but setLocalWorkIvSearchClearVisible
            // also requires the expanded search layout.
            setLocalWorkIvSearchClearVisible(s != null && s.length() > 0);

            // Skipping here matters: onReceivedShowSearchInputNormal clears isSearchLayoutEnable
            // before calling setText(null), so collapsing the bar does not fire an empty search.
            if (!isSearchLayoutEnable) {
                return;
            }

            if (s == null) {
                return;
            }

            // Queries are normalized before comparing, so "  Song " and "song" both become "song"
            // and the second one does not search again; restoring the same text in
            // onReceivedShowSearchInputSearching is skipped the same way.
            final String newText = s.toString().trim().toLowerCase(Locale.ROOT);
            if (TextUtils.equals(newText, mCurrentTextInEtSearch)) {
                return;
            }

            mCurrentTextInEtSearch = newText;
            mPresenter.searchClick(mCurrentTextInEtSearch);
        }
    };

    /**
     * isSelectAll becomes true when nothing is left unselected; the footer shows the count and
     * size of the selected drafts, and the list count is rechecked through handler.
     */
    @Override
    public void onSelectStatusChanged(List<WorkInfo> selectedData, List<WorkInfo> unselectedData) {
        isSelectAll = CollectionUtils.isEmpty(unselectedData);
        updateImageViewLocalWorkSelectAllIV();
        updateTextViewLocalWorkSelected(selectedData);
        new Task(MSG_UPDATE_RECYCLER_VIEW, this, workAdapter.getItemCount()).postToUI();
    }

    /**
     * After selected drafts are removed the adapter gets the remaining list; the footer text is
     * reset to zero items and zero size because the selection is gone.
     */
    @Override
    public void onSelectedDeleteStatusChanged(List<WorkInfo> newData) {
        workAdapter.setData(newData);
        new Task(MSG_UPDATE_RECYCLER_VIEW, this, workAdapter.getItemCount()).postToUI();
        updateTextViewLocalWorkSelected(null);
    }

    @Override
    public void handler(Task task, int msg, Object[] objects) {
        // Posted tasks can arrive after the page is closing, so views are not touched then.
        if (!isActivityValid()) {
            return;
        }

        switch (msg) {
            // objects[0] is the adapter item count. At zero, select mode is forced off and the
            // list, footer, select button and search bar are hidden in favour of the empty view; a
            // positive count only swaps the list back in.
            case MSG_UPDATE_RECYCLER_VIEW: {
                int count = (int) objects[0];
                if (count <= 0) {
                    isSelectAll = false;
                    isSelectStatus = false;
                    workAdapter.changeSelectViewStatus(false);
                    mConstraintLayoutLocalWorkBottom.setVisibility(View.GONE);
                    mViewTitle.getRightTextView().setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    mTextViewLocalWorkUninstallTip.setVisibility(View.VISIBLE);
                    mConstraintLayoutLocalWorkEmpty.setVisibility(View.VISIBLE);
                    mLocalWorkLLSearch.setVisibility(View.GONE);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mTextViewLocalWorkUninstallTip.setVisibility(View.VISIBLE);
                    mConstraintLayoutLocalWorkEmpty.setVisibility(View.GONE);
                }
                break;
            }
            case MSG_DELETE_BY_UPLOAD_SUCCESS: {
                // objects[0] is the id given to delete, boxed as a Long, used as the draft's
                // create time to drop its row from the adapter.
                long createTime = (long) objects[0];
                workAdapter.deleteWorkInfoOnlyUI(createTime);
                break;
            }
        }
    }

    @Override
    public void onItemClick(WorkInfo workInfo) {
        if (workInfo == null) {
            return;
        }
        // The loading dialog stays up until onSucceed or onFailed from MoodOpenDraftTask closes
        // it.
        startLoading();

        // Only type 5 drafts with a sing accompany type and no extra data need their lyric file
        // checked; every other draft opens at once.
        if (workInfo.getWorkType() == 5 && !TextUtils.isEmpty(workInfo.getSingAccompanyType()) && TextUtils.isEmpty(workInfo.getExtra())) {
            try {
                File relativeFolder = new MoodResourcesFileGenerator().generateMoodDraftDateFolder(workInfo.getCreateTime());
                File kscFile = new File(relativeFolder, "ksc");
                // A ksc file already in the draft's date folder is reused without any network
                // request.
                if (kscFile.exists()) {
                    workInfo.setKscPath(kscFile.getAbsolutePath());
                    toMoodEditActivity(workInfo);
                } else {
                    // The accompany id must parse as an integer; a null or non-numeric value
                    // throws NumberFormatException, caught below, which shows the lyric failure
                    // toast and still opens the draft.
                    int beatId = Integer.parseInt(workInfo.getAccompanyId());
                    // Falls back to the imported beat id when the accompany id is not positive,
                    // e.g. accompanyId "0" and relation import beat id 37 give beatId 37; if both
                    // are 0 or less the draft opens without lyrics.
                    beatId = beatId > 0 ? beatId : workInfo.getRelationImportBeatId();
                    if (beatId > 0) {
                        AccompanyData accompanyData = new AccompanyData();
                        AccompanyInfo accompanyInfo = new AccompanyInfo();
                        accompanyInfo.setBeatId(beatId);
                        accompanyInfo.setBeatType(Integer.parseInt(workInfo.getAccompanyType()));
                        accompanyInfo.setSource("noLyrics");
                        // A result code of 0 means the accompany info was loaded and can supply a
                        // ksc url; any other code shows the failure toast and opens the draft
                        // without lyrics.
                        accompanyData.requestData(this, (code, tag, kscInfo) -> {
                            if (code == 0) {
                                downloadOrCopyKscFile(accompanyInfo, workInfo);
                            } else {
                                kscFail(workInfo);
                            }
                        }, null, accompanyInfo);
                    } else {
                        toMoodEditActivity(workInfo);
                    }
                }
            } catch (NumberFormatException e) {
                kscFail(workInfo);
                LogUtil.e("LocalWorkActivity", e.getMessage());
            }

        } else {
            toMoodEditActivity(workInfo);
        }
    }

    /**
     * The search controls are greyed out while the delete dialog is up; yes, no and an outside tap
     * each call onReceivedShowSearchInputEnable, so every way out restores them.
     */
    @Override
    public void onItemLongClick(WorkInfo workInfo) {
        onReceivedShowSearchInputDisable();

        DialogHint.make(DialogConfig.Type.Cancelable, LocalWorkActivity.this, R.string.work_box_cache_delete_content, R.string.yes, () -> {
            deleteWork(workInfo);
            onReceivedShowSearchInputEnable();
        }, R.string.no, this::onReceivedShowSearchInputEnable).extraSetOutsideCancelListener(dialog -> {
            onReceivedShowSearchInputEnable();
        }).show();
    }

    /**
     * The row is removed from the adapter first, keyed by create time, then the presenter deletes
     * the stored draft.
     */
    private void deleteWork(WorkInfo workInfo) {
        workAdapter.deleteWorkInfoOnlyUI(workInfo.getCreateTime());
        mPresenter.deleteWork(workInfo);
    }

    /**
     * The activity is passed as the task's callback, which is how onSucceed and onFailed end the
     * loading dialog started in onItemClick.
     */
    private void toMoodEditActivity(WorkInfo workInfo) {
        MoodOpenDraftTask task = new MoodOpenDraftTask(this, workInfo);
        task.start(this);
    }

    private final OnBaseClickListener baseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.LocalWorkSelectAllIV || viewId == R.id.LocalWorkSelectAllTV) {
                // 全选
                isSelectAll = !isSelectAll;
                updateImageViewLocalWorkSelectAllIV();
                workAdapter.setAllDataSelected(isSelectAll);
            } else if (viewId == R.id.LocalWorkDelete) {
                // This first lookup only checks that something is selected before asking; the
                // deletion itself fetches the selection again with true once the user confirms.
                List<WorkInfo> dataToDelete = workAdapter.getSelectedDataToDelete(false);
                if (!CollectionUtils.isEmpty(dataToDelete)) {
                    DialogHint.make(DialogConfig.Type.Cancelable, LocalWorkActivity.this, R.string.work_box_cache_delete_content, R.string.yes, () -> {
                        mPresenter.deleteWork(workAdapter.getSelectedDataToDelete(true));
                        // Leaves select mode after deleting; the footer holding the delete button
                        // is only made visible when select mode turns on.
                        onEditModeChange();
                    }, R.string.no, null).show();
                }
            } else if (viewId == R.id.LocalWorkIvClassify || viewId == R.id.LocalWorkTvClassify) {
                if (isSelectStatus) {
                    return;
                }
                mPresenter.classifyClick();
            } else if (viewId == R.id.LocalWorkIvSort || viewId == R.id.LocalWorkTvSort) {
                if (isSelectStatus) {
                    return;
                }
                mPresenter.sortClick();
            } else if (viewId == R.id.LocalWorkIvSearchClear) {
                if (isSelectStatus) {
                    return;
                }
                // Clearing the text goes through the text watcher, which sends the empty query to
                // the presenter while the search bar is expanded.
                mLocalWorkEtSearch.setText(null);
            } else if (viewId == mViewTitleRightTextId) {
                onEditModeChange();
            }
        }
    };

    /******
     * 打开编辑模式
     * 关闭编辑模式
     */
    private void onEditModeChange() {
        // Order matters: the flag is flipped first because the title text, footer, adapter mode
        // and presenter call all read the new value; the presenter is also told whether a search
        // query is active.
        isSelectStatus = !isSelectStatus;

        mViewTitle.setRightTextViewText(isSelectStatus ? R.string.work_box_cancel : R.string.work_box_select);

        if (isSelectStatus) {
            toTitleViewCancelStatus();
        } else {
            toTitleViewSelectStatus();
        }

        mPresenter.onEditModeChange(isSelectStatus, !TextUtils.isEmpty(mCurrentTextInEtSearch));
    }

    /**
     * Entering select mode shows the footer, resets select-all and the selected text, and starts
     * with no item selected.
     */
    private void toTitleViewCancelStatus() {
        mConstraintLayoutLocalWorkBottom.setVisibility(View.VISIBLE);

        isSelectAll = false;
        updateImageViewLocalWorkSelectAllIV();
        mTextViewLocalWorkSelected.setText(null);
        workAdapter.changeSelectViewStatus(true);

        workAdapter.setAllDataSelected(false);
    }

    /**
     * Leaving select mode hides the footer and resets the same select-all state, so the next entry
     * starts clean.
     */
    private void toTitleViewSelectStatus() {
        mConstraintLayoutLocalWorkBottom.setVisibility(View.GONE);

        isSelectAll = false;
        updateImageViewLocalWorkSelectAllIV();
        mTextViewLocalWorkSelected.setText(null);
        workAdapter.changeSelectViewStatus(false);
    }

    private void updateImageViewLocalWorkSelectAllIV() {
        int resId = isSelectAll ? R.drawable.me_draftbox_selected : R.drawable.me_draftbox_unselected;
        mImageViewLocalWorkSelectAllIV.setImageResource(resId);
    }

    /**
     * Each item adds its work size when positive and otherwise its file size, e.g. work sizes 0
     * and 500 with file sizes 2048 and 900 add up to 2548; a null or empty list shows 0 items and
     * size 0.
     */
    private void updateTextViewLocalWorkSelected(List<WorkInfo> list) {
        long size = 0;
        int num = 0;
        if (!CollectionUtils.isEmpty(list)) {
            for (WorkInfo workInfo : list) {
                size += workInfo.getWorkSize() > 0 ? workInfo.getWorkSize() : workInfo.getFileSize();
                num++;
            }
        }
        mTextViewLocalWorkSelected.setText(getString(R.string.work_box_selected, num, NumberUtil.fileSizeFormatWork(size)));
    }

    private boolean isActivityValid() {
        return !(isFinishing() || isDestroyed());
    }

    /**
     * A blank ksc url means there are no lyrics to fetch, so the draft opens without them.
     */
    private void downloadOrCopyKscFile(final AccompanyInfo accompanyInfo, final WorkInfo workInfo) {
        if (TextUtils.isEmpty(accompanyInfo.getKscUrl())) {
            toMoodEditActivity(workInfo);
            return;
        }

        // Same folder and file name as the check in onItemClick, so a file downloaded here is
        // found directly the next time the draft is opened.
        File relativeFolder = new MoodResourcesFileGenerator().generateMoodDraftDateFolder(workInfo.getCreateTime());
        final File newKsdFile = new File(relativeFolder, "ksc");

        File parentFile = newKsdFile.getParentFile();
        // A missing folder is created, and a failure to create it falls back to opening without
        // lyrics; when the folder already exists any old ksc file is deleted before the new
        // download.
        if (parentFile != null && !parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                kscFail(workInfo);
                return;
            }
        } else {
            SDCardUtils.delete(newKsdFile);
        }

        DownloadTask task = new DownloadTask(accompanyInfo.getKscUrl(), newKsdFile, new DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                if (file != null) {
                    workInfo.setKscPath(file.getAbsolutePath());
                }
                toMoodEditActivity(workInfo);
            }

            @Override
            public void onFailure(int code, String msg) {
                kscFail(workInfo);
                SDCardUtils.delete(newKsdFile);
            }

            @Override
            public void onDownloading(long current, long total) {
            }

            @Override
            public void onPrepare() {
            }

            @Override
            public void onStart(long total) {
            }
        }, true);
        task.submit();
    }

    /**
     * A lyric problem never blocks opening: the user is told and the draft opens without a new ksc
     * path.
     */
    private void kscFail(WorkInfo workInfo) {
        ToastUtils.showText(R.string.work_box_download_lrc_fail);
        toMoodEditActivity(workInfo);
    }

    private void startLoading() {
        // Shown at priority -1 and not dismissable by back or outside touch, so it stays until
        // endLoading runs.
        DialogHint.makeLoadingDialog(this).priority(-1).redefineCancelable(false).redefineCancelableOutsideTouch(false).show();
    }

    private void endLoading() {
        // Uses the same -1 priority value that startLoading sets, so the two must change together.
        DialogHint.hideBelowPriority(-1);
    }

    @Override
    public void onReceivedShowSearchInputEnable() {
        mLocalWorkEtSearch.setHintTextColor(ContextCompat.getColor(this, R.color.yc_20b));
        mLocalWorkEtSearch.setBackgroundResource(R.drawable.shape_half_circle_solid_white_stroke_1_color_15b);
        Drawable leftDrawable = ContextCompat.getDrawable(this, R.drawable.public_me_icn_search_default);
        if (leftDrawable != null) {
            // setCompoundDrawables needs explicit bounds, so the icon is sized to 13dp converted
            // to pixels; the other search states repeat this.
            int sizePx = (int) DipPxConversion.dip2px(this, 13.f);
            leftDrawable.setBounds(0, 0, sizePx, sizePx);
            mLocalWorkEtSearch.setCompoundDrawables(leftDrawable, null, null, null);
        }
        mLocalWorkEtSearch.setEnabled(true);

        mLocalWorkIvClassify.setImageResource(R.drawable.public_me_icn_class_default);
        mLocalWorkTvClassify.setTextColor(ContextCompat.getColor(this, R.color.SIREN_text_3));

        mLocalWorkIvSort.setImageResource(R.drawable.public_me_icn_sort_default);
        mLocalWorkTvSort.setTextColor(ContextCompat.getColor(this, R.color.SIREN_text_3));
    }

    @Override
    public void onReceivedShowSearchInputDisable() {
        mLocalWorkEtSearch.setHintTextColor(ContextCompat.getColor(this, R.color.yc_15b));
        mLocalWorkEtSearch.setBackgroundResource(R.drawable.shape_half_circle_solid_black_3);
        Drawable leftDrawable = ContextCompat.getDrawable(this, R.drawable.public_me_icn_search_uncheck);
        if (leftDrawable != null) {
            int sizePx = (int) DipPxConversion.dip2px(this, 13.f);
            leftDrawable.setBounds(0, 0, sizePx, sizePx);
            mLocalWorkEtSearch.setCompoundDrawables(leftDrawable, null, null, null);
        }
        mLocalWorkEtSearch.setEnabled(false);

        mLocalWorkIvClassify.setImageResource(R.drawable.public_me_icn_class_uncheck);
        mLocalWorkTvClassify.setTextColor(ContextCompat.getColor(this, R.color.yc_15b));

        mLocalWorkIvSort.setImageResource(R.drawable.public_me_icn_sort_uncheck);
        mLocalWorkTvSort.setTextColor(ContextCompat.getColor(this, R.color.yc_15b));
    }

    @Override
    public void onReceivedShowSearchInputNormal() {
        // Cleared before setText(null) below so the text watcher returns early and no search is
        // started.
        isSearchLayoutEnable = false;

        mLocalWorkEtSearch.setHintTextColor(ContextCompat.getColor(this, R.color.yc_20b));
        mLocalWorkEtSearch.setBackgroundResource(R.drawable.shape_half_circle_solid_white_stroke_1_color_15b);
        Drawable leftDrawable = ContextCompat.getDrawable(this, R.drawable.public_me_icn_search_default);
        if (leftDrawable != null) {
            int sizePx = (int) DipPxConversion.dip2px(this, 13.f);
            leftDrawable.setBounds(0, 0, sizePx, sizePx);
            mLocalWorkEtSearch.setCompoundDrawables(leftDrawable, null, null, null);
        }
        mLocalWorkEtSearch.clearFocus();
        mLocalWorkEtSearch.setText(null);
        mLocalWorkEtSearch.setEnabled(true);

        mLocalWorkSpace.setVisibility(View.VISIBLE);

        mLocalWorkIvClassify.setVisibility(View.VISIBLE);
        mLocalWorkIvClassify.setImageResource(R.drawable.public_me_icn_class_default);
        mLocalWorkTvClassify.setVisibility(View.VISIBLE);
        mLocalWorkTvClassify.setTextColor(ContextCompat.getColor(this, R.color.SIREN_text_3));

        mLocalWorkSeparator.setVisibility(View.VISIBLE);

        mLocalWorkIvSort.setVisibility(View.VISIBLE);
        mLocalWorkIvSort.setImageResource(R.drawable.public_me_icn_sort_default);
        mLocalWorkTvSort.setVisibility(View.VISIBLE);
        mLocalWorkTvSort.setTextColor(ContextCompat.getColor(this, R.color.SIREN_text_3));

        setLocalWorkIvSearchClearVisible(false);
    }

    @Override
    public void onReceivedShowSearchInputSearching() {
        // Set before the text is restored so the clear button can show, while the watcher sees the
        // same normalized text and sends no new search.
        isSearchLayoutEnable = true;

        mLocalWorkEtSearch.setHintTextColor(ContextCompat.getColor(this, R.color.yc_20b));

        mLocalWorkEtSearch.setText(mCurrentTextInEtSearch);

        mLocalWorkEtSearch.setBackgroundResource(R.drawable.shape_half_circle_solid_white_stroke_1_color_15b);
        Drawable leftDrawable = ContextCompat.getDrawable(this, R.drawable.public_me_icn_search_default);
        if (leftDrawable != null) {
            int sizePx = (int) DipPxConversion.dip2px(this, 13.f);
            leftDrawable.setBounds(0, 0, sizePx, sizePx);
            mLocalWorkEtSearch.setCompoundDrawables(leftDrawable, null, null, null);
        }
        mLocalWorkEtSearch.setEnabled(true);

        mLocalWorkSpace.setVisibility(View.GONE);

        mLocalWorkIvClassify.setVisibility(View.GONE);
        mLocalWorkTvClassify.setVisibility(View.GONE);

        mLocalWorkSeparator.setVisibility(View.GONE);

        mLocalWorkIvSort.setVisibility(View.GONE);
        mLocalWorkTvSort.setVisibility(View.GONE);

        setLocalWorkIvSearchClearVisible(!TextUtils.isEmpty(mCurrentTextInEtSearch) && mCurrentTextInEtSearch.length() > 0);
    }

    @Override
    public void onReceivedWorkList(List<WorkInfo> list) {
        if (CollectionUtils.isEmpty(list)) {
            mRecyclerView.setVisibility(View.GONE);
            mConstraintLayoutLocalWorkBottom.setVisibility(View.GONE);
            mTextViewLocalWorkUninstallTip.setVisibility(View.VISIBLE);
            mConstraintLayoutLocalWorkEmpty.setVisibility(View.VISIBLE);
            mViewTitle.getRightTextView().setVisibility(View.GONE);
            mLocalWorkLLSearch.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mConstraintLayoutLocalWorkBottom.setVisibility(View.GONE);
            mTextViewLocalWorkUninstallTip.setVisibility(View.VISIBLE);
            mConstraintLayoutLocalWorkEmpty.setVisibility(View.GONE);
            mViewTitle.getRightTextView().setVisibility(View.VISIBLE);
            workAdapter.setData(list);
            mLocalWorkLLSearch.setVisibility(View.VISIBLE);
            mLocalWorkEmptyIV.setVisibility(View.VISIBLE);
            mLocalWorkEmptyTv.setText(R.string.work_box_empty_work);
            mLocalWorkEmptyTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedSearchWorkList(List<WorkInfo> list) {
        if (CollectionUtils.isEmpty(list)) {
            mRecyclerView.setVisibility(View.GONE);
            mConstraintLayoutLocalWorkBottom.setVisibility(View.GONE);
            mTextViewLocalWorkUninstallTip.setVisibility(View.VISIBLE);
            mConstraintLayoutLocalWorkEmpty.setVisibility(View.VISIBLE);
            mViewTitle.getRightTextView().setVisibility(View.GONE);
            mLocalWorkEmptyIV.setVisibility(View.GONE);
            mLocalWorkEmptyTv.setText(R.string.work_draft_search_result_empty);
            mLocalWorkEmptyTv.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mConstraintLayoutLocalWorkBottom.setVisibility(View.GONE);
            mTextViewLocalWorkUninstallTip.setVisibility(View.VISIBLE);
            mConstraintLayoutLocalWorkEmpty.setVisibility(View.GONE);
            mViewTitle.getRightTextView().setVisibility(View.VISIBLE);
            workAdapter.setData(list);
        }
    }

    @Override
    public void onReceivedAddWorkInfo(WorkInfo workInfo) {
        workAdapter.addWorkInfoOnlyUI(workInfo);
    }

    @Override
    public void onViewDestroyed() {
        WorkInfoModel.ins().removeWorkInfoMoodProcessCallback(this);
        WorkInfoModel.releaseInstance();
        if (mLocalWorkEtSearch != null) {
            mLocalWorkEtSearch.removeTextChangedListener(mTextWatcher);
        }
    }

    @Override
    public void onReceivedClassifyChanged(String classifyTag) {
        mLocalWorkTvClassify.setText(classifyTag);
    }

    @Override
    public void onReceivedSortChanged(String sortTag) {
        mLocalWorkTvSort.setText(sortTag);
    }

    /**
     * Shown only while the search layout is expanded and the caller says there is text; otherwise
     * it is gone.
     */
    private void setLocalWorkIvSearchClearVisible(boolean visible) {
        mLocalWorkIvSearchClear.setVisibility(visible && isSearchLayoutEnable ? View.VISIBLE : View.GONE);
    }
}
