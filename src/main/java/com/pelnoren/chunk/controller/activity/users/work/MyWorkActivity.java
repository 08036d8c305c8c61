/*
 * Shows the current user's works on two tabs: works saved locally that are waiting for upload,
 * read from WorkInfoDao, and works already uploaded, fetched page by page through UserWorkData.
 * PageTabView selections go to changeFace, which records mTabIndex and calls onLocalWork or
 * onHaveUploaded; each of these swaps its page into rootView, rebinds its list and reloads data.
 * Local rows can be played, deleted or uploaded, and a successful upload switches to the uploaded
 * tab. Results from the edit and share screens come back through onActivityResult, keyed by the
 * two request codes.
 */
package com.pelnoren.chunk.controller.activity.users.work;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseListView;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.IntentCode;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.init.AppConfigManager;
import com.pelnoren.chunk.app.database.beat.WorkInfoDao;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.tools.upload.FileUploadManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.share.ShareActivity;
import com.pelnoren.chunk.controller.activity.users.play.SongPlayerActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.adapter.users.work.HaveUploadAdapter;
import com.pelnoren.chunk.controller.adapter.users.work.LocalWorkAdapter;
import com.pelnoren.chunk.controller.dialog.MyWordDialog;
import com.pelnoren.chunk.model.user.play.UserSingSongBean;
import com.pelnoren.chunk.model.user.work.OnlineWorkInfo;
import com.pelnoren.chunk.model.user.work.UserWorkData;
import com.pelnoren.chunk.model.user.work.WorkInfo;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshListView;
import com.pelnoren.chunk.thirdparty.widget.page.PageTabView;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements HaveUploadAdapter.IOnClickShareListener so that uploaded rows can start sharing
 * through clickShare.
 */
public class MyWorkActivity extends BaseActivity implements HaveUploadAdapter.IOnClickShareListener {

  /** 已上传界面 */
  private LinearLayout   mHaveUploadView;
  /** 待上传界面 */
  private LinearLayout   mLocalWorkView;
  /** tab分页控件 */
  private PageTabView    mPageTabView;
  /** 根视图 */
  private FrameLayout    rootView;

  /** 待上传列表 适配器 */
  private LocalWorkAdapter mLocalWorkAdapter;
  /** 已上传列表 控件 */
  private PullToRefreshListView mHaveUploadWorkListView;
  /** 已上传列表 适配器 */
  private HaveUploadAdapter     mHaveUploadAdapter;
  /** 作品Dao */
  private WorkInfoDao    mWorkInfoDao;
  /** 作品接口 */
  private UserWorkData mUserWorkData;
  /** 分享实体 */
  private OnlineWorkInfo      onlineWorkInfo;
  /** 上传进度Dialog */
  private MyWordDialog        mImportMp3Dialog;

  /** 已上传 总数控件 */
  private BaseTextView mbtSongNumberView;
  /** 已上传 编辑背景控件 */
  private View llSongEditView;

  /** 待上传 歌曲总数控件 */
  private BaseTextView btSongNumberView;
  /** 待上传 底部背景控件 */
  private View llLocalEditView;

  /** 无数据显示界面 */
  private View llNotDataView;
  /** 没有音乐背景界面 */
  private View llNotWorkView;

  /**
   * Stays in its layout default state unless mPlayBackUrl passes URLUtil.isNetworkUrl; it is then
   * made visible and opens that page when tapped.
   */
  private BaseTextView tvPlayBackTip;
  /** TAB index默认0--待上传, 1--已上传 */
  private int mTabIndex = 0;
  /** 回放说明页地址 */
  private String mPlayBackUrl = null;

  /**
   * Each request code selects one branch in onActivityResult: shares are counted and reported with
   * a toast, and edits reload the local tab.
   */
  private static final int REQUEST_SHARE_CODE = 100;
  private static final int REQUEST_EDIT_CODE = 101;

  @Override
  public void receiveParam() {
    // initViews and the tip click both check this value with URLUtil.isNetworkUrl, so a null or
    // non-network value keeps the tip hidden and inactive.
    mPlayBackUrl = AppConfigManager._ins().getPlayBackUrl();
  }

  @Override
  public void initViews() {
    StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
    setContentView(R.layout.my_word_layout);
    TopView dailyTasks_tv_topView = (TopView) findViewById(R.id.topview);
    dailyTasks_tv_topView.setLeftImageResource(R.drawable.public_return);
    dailyTasks_tv_topView.setLeftImgOnClickListener();
    dailyTasks_tv_topView.setAppTitle(R.string.me_work_text);
    mPageTabView = (PageTabView) findViewById(R.id.pvTabView);
    // Title order fixes the index meaning: index 0 is the pending tab and index 1 the uploaded
    // tab, matching mTabIndex and the switch in changeFace.
    mPageTabView.setTabView(new String[]{getString(R.string.me_work_hint), getString(R.string.me_work_upload)});

    rootView = (FrameLayout) findViewById(R.id.rootView);
    llNotWorkView = findViewById(R.id.llNotWorkView);
    llNotDataView = findViewById(R.id.llNotDataView);
    tvPlayBackTip = (BaseTextView) findViewById(R.id.tvPlayBackTip);
    if(URLUtil.isNetworkUrl(mPlayBackUrl)) {
      tvPlayBackTip.setVisibility(View.VISIBLE);
      tvPlayBackTip.setOnClickListener(onBaseClickListener);
    }
    LayoutInflater layoutInflater = getLayoutInflater();
    // Each page is inflated once, with no parent, and later swapped in and out of rootView, so its
    // child views survive tab switches.
    mHaveUploadView = (LinearLayout) layoutInflater.inflate(R.layout.my_have_upload_work_layout, null);
    mLocalWorkView = (LinearLayout) layoutInflater.inflate(R.layout.my_local_work_layout, null);
    mPageTabView.setOnCheckedChangeListener(new PageTabView.OnCheckedChangeListener() {
      @Override
      public void onSelectIndex(int index) {
        changeFace(index);
      }
    });
    // mTabIndex starts at 0, so changeFace(0) would return without doing anything; the first page
    // is therefore loaded by calling onLocalWork directly.
    onLocalWork();
  }

  /**
   * Selecting the tab that is already shown does nothing; otherwise the page for the new index is
   * rebuilt and its data reloaded.
   */
  private void changeFace(int index) {
    if(mTabIndex != index) {
      // The empty-state views are shared by both tabs, so they are hidden before the switch, and
      // each loader shows them again if needed.
      if(llNotWorkView.getVisibility() == View.VISIBLE) llNotWorkView.setVisibility(View.GONE);
      if(llNotDataView.getVisibility() == View.VISIBLE) llNotDataView.setVisibility(View.GONE);
      mTabIndex = index;
      switch (mTabIndex){
        case 0: onLocalWork();
          break;
        // Every index other than 0 shows the uploaded tab.
        default: onHaveUploaded();
          break;
      }
    }
  }

  /** 点击回放提示，打开回放说明网页 */
  private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
    @Override
    public void onBaseClick(View v) {
      if (v != null) {
        switch (v.getId()) {
          case R.id.tvPlayBackTip:
            // The URL is checked again at click time, so a non-network value never starts the web
            // screen.
            if (URLUtil.isNetworkUrl(mPlayBackUrl)) {
              Intent intent = new Intent(v.getContext(), MainWebActivity.class);
              intent.putExtra("url", mPlayBackUrl);
              startActivity(intent);
            }
            break;
        }
      }
    }
  };

  /** 待上传 上传逻辑 {@link LocalWorkAdapter} */
  private View.OnClickListener onUploadClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (view.getTag() instanceof WorkInfo) {
        WorkInfo info = (WorkInfo) view.getTag();
        mImportMp3Dialog = new MyWordDialog(MyWorkActivity.this);
        mImportMp3Dialog.setIDownLoadCompleteListener(new MyWordDialog.IDownLoadStateListener() {
          @Override
          public void onReDownLoad() {
            upLoad(info);
          }

          @Override
          public void onCloseDialog() {
            FileUploadManager._ins().cancelUpload(true);
          }
        });
        mImportMp3Dialog.show();
        upLoad(info);
      }
    }
  };

  /** 显示已上传界面，并请求已上传作品 */
  private void onHaveUploaded() {
    // On each call the list view and UserWorkData are reused once created, while the adapter and
    // all listeners are created again and the first page is requested again.
    rootView.removeAllViews();
    rootView.addView(mHaveUploadView);
    llSongEditView = mHaveUploadView.findViewById(R.id.llHaveUploadSongEditView);
    llSongEditView.setVisibility(View.GONE);
    if(mHaveUploadWorkListView == null) mHaveUploadWorkListView = (PullToRefreshListView) mHaveUploadView.findViewById(R.id.HaveUploadListView);
    BaseListView refreshableView = mHaveUploadWorkListView.getRefreshableView();
    mbtSongNumberView = (BaseTextView) mHaveUploadView.findViewById(R.id.btHaveUploadSongNumberView);
    if(mUserWorkData == null) mUserWorkData = new UserWorkData(this);
    // A fresh adapter drops rows from an earlier visit; the first-page response then fills it
    // through setData.
    mHaveUploadAdapter = new HaveUploadAdapter(this);
    mHaveUploadAdapter.setOnClickShareListener(this);
    // Only pulling from the end is enabled, so the empty pull-down handler below is not reached in
    // this mode.
    mHaveUploadWorkListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    mHaveUploadWorkListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<BaseListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<BaseListView> refreshView) {}

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<BaseListView> refreshView) {
        // Paging uses the createTime of the last loaded row as the cursor for the next request; on
        // an empty adapter, more loading is turned off.
        if(mUserWorkData != null && mHaveUploadAdapter != null && mHaveUploadAdapter.getCount() != 0) {
          OnlineWorkInfo item = mHaveUploadAdapter.getItem(mHaveUploadAdapter.getCount() - 1);
          if(item != null) {
            mUserWorkData.requestWorkInfo(item.getCreateTime(), false);
          } else {
            mHaveUploadWorkListView.onRefreshComplete();
          }
        } else {
          mHaveUploadWorkListView.onRefreshComplete();
          // Once disabled, pulling stays off until onHaveUploaded sets PULL_FROM_END again on the
          // next visit to this tab.
          mHaveUploadWorkListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
      }
    });
    refreshableView.setAdapter(mHaveUploadAdapter);

    refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Position 0 is skipped and position n maps to adapter item n - 1; for example, a tap at
        // position 3 plays adapter item 2.
        if(position != 0) {
          OnlineWorkInfo onlineWorkInfo = mHaveUploadAdapter.getItem(position-1);
          if (onlineWorkInfo != null) {
            toPlayerActivity(onlineWorkInfo.getSongId() + "",onlineWorkInfo.getSongName());
          }
        }
      }
    });

    /**
     * 长按删除功能
     */
    refreshableView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
        // Uses the same offset as the item click; returning true consumes the long press, so the
        // item click does not also fire.
        if(i != 0) {
          DialogHint.make(DialogConfig.Type.Cancelable, MyWorkActivity.this, R.string.me_work_delete_hint, R.string.confirm, new HintAction() {
            @Override
            public void onAction() {
              if (mHaveUploadAdapter != null) {
                final OnlineWorkInfo item = mHaveUploadAdapter.getItem(i-1);
                if (item != null && mUserWorkData != null) {
                  mUserWorkData.removeUploadSong(item.getSongId(), new UserWorkData.IOnUserWorkRemoveListener() {
                    @Override
                    public void onSucceed(int count) {
                      // The count shown after a delete is the one passed to onSucceed by
                      // removeUploadSong, not a count of the adapter's rows.
                      if(mbtSongNumberView != null) mbtSongNumberView.setText(String.format(getString(R.string.host_music_num), count));
                      if(mHaveUploadAdapter != null) {
                        mHaveUploadAdapter.remove(item);
                        // Removing the last row hides the edit bar and shows the no-data view.
                        if(mHaveUploadAdapter.getCount() == 0) {
                          llSongEditView.setVisibility(View.GONE);
                          llNotDataView.setVisibility(View.VISIBLE);
                        }
                      }
                    }
                  });
                }
              }
            }
          }, R.string.cancel, null).show();
        }
        return true;
      }
    });

    // Results are applied inside runOnUiThread, so the views are updated on the main thread.
    mUserWorkData.setIOnUserWorkListener(new UserWorkData.IOnUserWorkListener() {
      @Override
      public void onSucceed(final ArrayList<OnlineWorkInfo> info, final int count, final boolean isPullUpToRefresh) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if(mbtSongNumberView != null) mbtSongNumberView.setText(String.format(getString(R.string.host_music_num), count));
            if(mHaveUploadAdapter != null) {
              llNotWorkView.setVisibility(View.GONE);
              llNotDataView.setVisibility(View.GONE);
              // A non-empty page is appended after a pull-up and replaces the list otherwise. An
              // empty page with a total of 0 shows the no-data view and turns paging off. An empty
              // page with a positive total leaves the list unchanged.
              if (!CollectionUtils.isEmpty(info)) {
                if (isPullUpToRefresh) mHaveUploadAdapter.addData(info);
                else mHaveUploadAdapter.setData(info);
                llSongEditView.setVisibility(View.VISIBLE);
              } else {
                if (count == 0) {
                  llNotDataView.setVisibility(View.VISIBLE);
                  mHaveUploadWorkListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
              }
            }
            // The refresh is completed on every result, including empty pages, so the loading
            // indicator always stops.
            if (mHaveUploadWorkListView != null) mHaveUploadWorkListView.onRefreshComplete();
          }
        });
      }

      @Override
      public void onFailed(int errno) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (mHaveUploadWorkListView != null) mHaveUploadWorkListView.onRefreshComplete();
          }
        });
      }
    });
    // The first page is requested with a cursor of 0L; later pages pass the last row's createTime
    // from onPullUpToRefresh.
    mUserWorkData.requestWorkInfo(0L, true);
  }

  /** 显示待上传界面，并在后台读取本地作品 */
  private void onLocalWork() {
    // The adapter is created once and reused, while the click listener, the callback and a fresh
    // database query are set up on each call.
    rootView.removeAllViews();
    rootView.addView(mLocalWorkView);
    final RecyclerView mLocalWorkListView = (RecyclerView) mLocalWorkView.findViewById(R.id.listView);
    llLocalEditView = mLocalWorkView.findViewById(R.id.llLocalEditView);
    mLocalWorkListView.setLayoutManager(new LinearLayoutManager(this));
    if(mLocalWorkAdapter == null) mLocalWorkAdapter = new LocalWorkAdapter(this);
    mLocalWorkListView.setAdapter(mLocalWorkAdapter);
    btSongNumberView = (BaseTextView) mLocalWorkView.findViewById(R.id.btSongNumberView);
    final View btEditView = mLocalWorkView.findViewById(R.id.btEditView);
    btEditView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(v != null) {
          switch (v.getId()) {
            case R.id.btEditView:
              Intent intent = new Intent();
              intent.setClass(v.getContext(), MyWorkEditActivity.class);
              // Coming back from the edit screen reloads this list, but only if the local tab is
              // still selected.
              startActivityForResult(intent, REQUEST_EDIT_CODE);
              break;
          }
        }
      }
    });

    if(mWorkInfoDao == null) mWorkInfoDao = new WorkInfoDao();
    // The database query runs through postToBackground; only the view updates are posted back with
    // runOnUiThread.
    new Task(-1, new ITaskHandler() {
      @Override
      public void handler(Task task, int msg, Object[] args) {
        if(mWorkInfoDao != null) {
          final String userId = BaseUserConfig.ins().getUserId();
          final List<WorkInfo> workInfo = mWorkInfoDao.queryBuilderByUserId(WorkInfo.class,"userId", userId);
          // The list is reversed in place, so query order [A, B, C] is shown as [C, B, A].
          if(!CollectionUtils.isEmpty(workInfo)) Collections.reverse(workInfo);
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if(!CollectionUtils.isEmpty(workInfo)) {
                llNotWorkView.setVisibility(View.GONE);
                llNotDataView.setVisibility(View.GONE);
                llLocalEditView.setVisibility(View.VISIBLE);
                // The count label uses the number of rows loaded, for example 3 rows gives
                // host_music_num formatted with 3.
                btSongNumberView.setText(String.format(getString(R.string.host_music_num), workInfo.size()));
                if(mLocalWorkAdapter != null) mLocalWorkAdapter.setData(workInfo);
              } else {
                llNotWorkView.setVisibility(View.VISIBLE);
                llLocalEditView.setVisibility(View.GONE);
                llNotDataView.setVisibility(View.GONE);
                // An empty or null result clears the adapter, so rows from an earlier load are
                // removed.
                mLocalWorkAdapter.setData(null);
              }
            }
          });
        }
      }
    }).postToBackground();

    // Registered again on each onLocalWork call, replacing the previous callback on the shared
    // adapter.
    mLocalWorkAdapter.setLocalWorkAdapterCallback(new LocalWorkAdapter.ILocalWorkAdapterCallback() {
      @Override
      public void onItemClick(WorkInfo workInfo) {
        Intent intent = new Intent(MyWorkActivity.this, SongPlayerActivity.class);
        if(workInfo != null) {
          UserSingSongBean songInfo = new UserSingSongBean(workInfo);
          // Works marked as local imports get the selected_import text put in front of their name
          // before the player opens.
          if(workInfo.isLocalImport()) {
            songInfo.setSongName(getString(R.string.selected_import) + songInfo.getSongName());
          }
          intent.putExtra("user_info", songInfo);
          // Local works open the player with isLocation true; uploaded works use false in
          // toPlayerActivity.
          intent.putExtra("isLocation", true);
          startActivity(intent);
        }
      }

      @Override
      public void onItemLongClick(final WorkInfo info) {
        DialogHint.make(DialogConfig.Type.Cancelable, MyWorkActivity.this, R.string.me_work_delete_hint,
                    R.string.confirm, new HintAction() {
          @Override
          public void onAction() {
            if(mLocalWorkAdapter != null) {
              if(info != null) {
                // Steps run in this order: delete the database row, remove the row by createTime
                // from the adapter, delete the audio file if it exists, then refresh the count.
                if(mWorkInfoDao != null) mWorkInfoDao.delete(WorkInfo.class, info);
                if(mLocalWorkAdapter != null) {
                  mLocalWorkAdapter.deleteWorkInfoOnlyUI(info.getCreateTime());
                  if(mLocalWorkAdapter.getItemCount() == 0) {
                    llNotWorkView.setVisibility(View.VISIBLE);
                    llLocalEditView.setVisibility(View.GONE);
                  }
                }
                final String filePath = info.getFilePath();
                if(!TextUtils.isEmpty(filePath)) {
                  File file = null;
                  // Any exception while building the File leaves file null, so the delete step is
                  // skipped instead of failing the whole action.
                  try{
                    file = new File(filePath);
                  }catch (Exception e) {}
                  if(file != null && file.exists()) file.delete();
                }
                // The new count is read from the adapter after the row is removed, for example 4
                // rows become 3.
                if(mLocalWorkAdapter != null) btSongNumberView.setText(String.format(getString(R.string.host_music_num), mLocalWorkAdapter.getItemCount()));
              }
            }
          }
        }, R.string.cancel, null).show();
      }

      // Selection changes are not handled on this screen.
      @Override
      public void onSelectStatusChanged(List<WorkInfo> selectedList, List<WorkInfo> unSelectedList) {}

      @Override
      public void onSelectedDeleteStatusChanged(List<WorkInfo> unSelectList) {}
    });
  }

  /**
   * Uploads one local work and drives mImportMp3Dialog from the upload callbacks, updating
   * progress and showing success or failure.
   */
  private void upLoad(final WorkInfo info) {
    FileUploadManager._ins().singleSongUpload(info, new FileUploadManager.IOnUploadListener() {
      @Override
      public void onSuccess() {
        if(mLocalWorkAdapter != null) {
          // On success the row is removed by its createTime, its database row and audio file are
          // deleted, and the count label is refreshed.
          mLocalWorkAdapter.deleteWorkInfoOnlyUI(info.getCreateTime());
          if(mLocalWorkAdapter.getItemCount() == 0) {
            llNotWorkView.setVisibility(View.VISIBLE);
            llLocalEditView.setVisibility(View.GONE);
          }
        }
        if(mWorkInfoDao != null && info != null) {
          mWorkInfoDao.delete(WorkInfo.class, info);
          SDCardUtils.delete(info.getFilePath());
          btSongNumberView.setText(String.format(getString(R.string.host_music_num), mLocalWorkAdapter.getItemCount()));
        }
        // Switches the content to the uploaded tab, which reloads the online list, and then moves
        // the tab indicator to match.
        changeFace(1);
        mPageTabView.setCurrentIndex(1);
        if(mImportMp3Dialog != null) mImportMp3Dialog.closeDialog();
      }

      @Override
      public void onFailure(final FileUploadManager.EUploadError error) {
        // UI work in this callback is done only on the main looper; a call from another thread
        // posts itself back and runs again there.
        if(Looper.getMainLooper() == Looper.myLooper()) {
          if(FileUploadManager.EUploadError.SIGNATURE_ERROR == error
                  || FileUploadManager.EUploadError.UPLOAD_FAILURE == error) {
            if(mImportMp3Dialog != null) {
              // A cancelled upload only closes the dialog; any other signature or upload failure
              // shows the error hint inside the dialog.
              if (FileUploadManager.isCancelled) {
                mImportMp3Dialog.closeDialog();
              } else {
                mImportMp3Dialog.updateDownloadFailView(getString(R.string.me_work_upload_error_hint));
              }
            }
          } else if(FileUploadManager.EUploadError.SERVER_ERROR == error) {
            if(mImportMp3Dialog != null) mImportMp3Dialog.closeDialog();
            ToastUtils.showText(R.string.me_upload_max_number_hint);
          }
        }else {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              onFailure(error);
            }
          });
        }
      }

      @Override
      public void onProgress(double size) {
        // Progress is truncated to an int before display, for example 42.9 becomes 42.
        if(mImportMp3Dialog != null)  mImportMp3Dialog.updateProgress((int)size);
      }
    });
  }

  @Override
  public void initData() {}

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if(requestCode == REQUEST_EDIT_CODE) {
      if(mTabIndex == 0) {
        onLocalWork();
      }
    } else if(requestCode == REQUEST_SHARE_CODE) {
      // A share is counted only when it succeeded and clickShare stored a work first; the share
      // type is read from the result by its enum index.
      if(resultCode == IntentCode.RESULT_OK && onlineWorkInfo != null) {
        int index = data.getIntExtra("share_type_index", -1);
        // The index is checked against the enum bounds, so a missing extra, which gives the -1
        // default, or an out-of-range value is not counted.
        if(index >= 0 && index < OtherConfig.ShareType.values().length) {
          OtherConfig.ShareType shareType = OtherConfig.ShareType.values()[index];
          mUserWorkData.countMyWorkForShare(onlineWorkInfo.getSongId(), shareType);
        }
      }
      // 1023 分享成功, 1024 分享取消, 1025 分享失败
      switch (resultCode) {
        case IntentCode.RESULT_OK:
          ToastUtils.showText(R.string.share_success);
          break;
        case IntentCode.FAILURE:
          ToastUtils.showText(R.string.share_failed);
          break;
        case IntentCode.CANCELED:
          // A cancel shows its toast only when the result came back without data.
          if(data == null) {
            ToastUtils.showText(R.string.share_cancel);
          }
          break;
      }
    }
  }

  private void toPlayerActivity(String songId, String songName) {
    // Builds the player argument from just the song id and name; it is used for uploaded works.
    UserSingSongBean songInfo = new UserSingSongBean(songId, songName);
    Intent intent = new Intent(MyWorkActivity.this, SongPlayerActivity.class);
    intent.putExtra("user_info", songInfo);
    intent.putExtra("isLocation", false);
    startActivity(intent);
  }

  @Override
  public void clickShare(OnlineWorkInfo info) {
    if(info != null) {
      // Stores the work so onActivityResult can credit the share to its song id when the share
      // screen returns.
      onlineWorkInfo = info;
      Intent intent = new Intent(this, ShareActivity.class);
      intent = ShareActivity.inWorkShare(intent,info.getSongName(), info.getSongId(), BaseUserConfig.ins().getUserNickname(),
              BaseUserConfig.ins().getUserPortrait(), info.getPlayUrl());
      startActivityForResult(intent, REQUEST_SHARE_CODE);
    }
  }
}
