/*
 * Lists the locally stored songs of one singer, fifty rows per page, loading each page on a
 * background task and showing it on the UI thread through the Task handler. Opening with a singer
 * id queues the first page, and each pull up from the list end queues the next one, offset by the
 * rows already shown, until an empty page disables pulling. A beat id that is missing from the
 * local database raises an upgrade prompt, shown at most once. In any mode other than
 * ACCOMPANY_DEFAULT, the adapter can also read the room's forbidden mic time and ask to join the
 * mic queue for a song.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseListView;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.common.intent.IntentKey;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.database.beat.AccompanyDaoManger;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.adapter.accompany.SongListAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOfSinger;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanyRoomOnWheatData;
import com.pelnoren.chunk.model.accompany.SingerAccompanyData;
import com.pelnoren.chunk.model.accompany.SingerDetailInfo;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshListView;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌手曲谱列表
 */

public class SingerAccompanyActivity extends BaseActivity implements ITaskHandler {
    /**
     * Message keys dispatched in handler; MSG_LOAD_DATA is posted to the background, the other
     * three to the UI.
     */
    private static final int MSG_LOAD_DATA = 1;//加载数据
    private static final int MSG_UPDATE_UI = 2;//更新UI
    private static final int MSG_DISABLE_LIST = 3;//禁止上拉加载更多
    private static final int MSG_SHOW_UPGRADE_DIALOG = 4;//提示升级
    private TopView topview = null;
    /**
     * Stays ACCOMPANY_DEFAULT unless the intent carries an operate value; it decides whether the
     * room listeners are installed.
     */
    private AccompanyOperateEnum mAccompanyOperateEnum = AccompanyOperateEnum.ACCOMPANY_DEFAULT;

    private String singerId;
    private String avatar;
    private String name;
    private String beatId;
    private PullToRefreshListView pListView;
    private BaseTextView sing_no_result;
    private SongListAdapter adapter;
    /**
     * Page size for each singer query, and so the step between offsets.
     */
    private static final int MAX_ROWS = 50;

    /**
     * Created lazily on the first mic request and reused afterwards.
     */
    private AccompanyRoomOnWheatData mAccompanyRoomOnWheatData;
    private AccompanyDaoManger beatDaoManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void receiveParam() {
        // Every extra is optional: a missing key leaves its field null, and a null intent or empty
        // bundle leaves all of them unset.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && !bundle.isEmpty()) {
                if (bundle.containsKey(IntentKey.ACCOMPANY_OPERATE)) {
                    mAccompanyOperateEnum = AccompanyOperateEnum.check(bundle.getInt(IntentKey.ACCOMPANY_OPERATE));
                }
                if (bundle.containsKey("REQUEST_SONG_SINGERID")) {
                    singerId = bundle.getString("REQUEST_SONG_SINGERID");
                }
                if (bundle.containsKey("REQUEST_SONG_AVATOR")) {
                    avatar = bundle.getString("REQUEST_SONG_AVATOR");
                }
                if (bundle.containsKey("REQUEST_SONG_NAME")) {
                    name = bundle.getString("REQUEST_SONG_NAME");
                }
                if (bundle.containsKey("REQUEST_SONG_BEATID")) {
                    beatId = bundle.getString("REQUEST_SONG_BEATID");
                }
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.singer_accompany_layout);
        topview = (TopView) findViewById(R.id.topview);
        // Placeholder title, replaced below by a passed name and later by the singer detail name
        // if one arrives.
        topview.setAppTitle(getString(R.string.def_string));
        topview.initCommonTop("");
        pListView = (PullToRefreshListView) findViewById(R.id.singer_beat_list);
        // Only pulling up from the end is allowed, which is how further pages are requested;
        // pull-down refresh does nothing.
        pListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        sing_no_result = (BaseTextView) findViewById(R.id.sing_no_result);
        sing_no_result.setVisibility(View.GONE);
        // Avatar and name reach the adapter in a bundle, each only when non-empty.
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(avatar))
            bundle.putString("RecordSearchSingerAvatar", avatar);
        if (!TextUtils.isEmpty(name))
            bundle.putString("RecordSearchSingerName", name);

        beatDaoManger = new AccompanyDaoManger(SingerAccompanyActivity.this);
        adapter = new SongListAdapter(this, SongListAdapter.AdapterMode.singerBeat, bundle);
        adapter.setAccompanyOperateEnum(mAccompanyOperateEnum);
        if (AccompanyOperateEnum.ACCOMPANY_DEFAULT != mAccompanyOperateEnum) {
            adapter.setRomOrderSongListener(new SongListAdapter.IRoomSingSongListener() {
                @Override
                public long onForbiddenSong() {
					// The adapter gets the room's forbidden mic time from the room configuration;
					// mic queue requests go through userRequestSongMic.
					return RoomManager.instance().getConfigurationManager().getForbiddenMicTime();
                }

                @Override
                public void reMicQueue(AccompanyInfo accompanyInfo) {
                    userRequestSongMic(accompanyInfo);
                }

            });
        }
        pListView.setAdapter(adapter);
        pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<BaseListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // loadData reads the adapter's current count as offset, so after 50 rows the next
                // query starts at row 50.
                new Task(MSG_LOAD_DATA, SingerAccompanyActivity.this, adapter.getCount()).postToBackground();
            }
        });
        if (!TextUtils.isEmpty(singerId)) {
            SingerAccompanyData singerBeatData = new SingerAccompanyData(this);
            singerBeatData.setSingerBeatDataListener(new SingerAccompanyData.onSingerBeatDataListener() {
                @Override
                public void onDataSucess(SingerDetailInfo resp) {
                    // The title is replaced only by a non-empty name from the singer detail
                    // response.
                    if (resp != null && !TextUtils.isEmpty(resp.getName())) {
                        topview.setAppTitle(resp.getName());
                    }
                }
            });
            new Task(MSG_LOAD_DATA, this, adapter.getCount()).postToBackground();
        } else {
            // Without a singer id nothing is ever loaded, so pulling is switched off.
            pListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        if (!TextUtils.isEmpty(name)) {
            // A passed name overrides the placeholder at once, after conversion through
            // LangManager.
            topview.setAppTitle(LangManager.instance().convertString(name));
        }
    }


    private void loadData() {
        // The upgrade check does not stop the page load; the dialog is only posted to the UI when
        // the beat id is not found locally.
        if (!TextUtils.isEmpty(beatId)) {//是否有本地曲谱
            if (!beatDaoManger.queryBeatById(beatId)) {//没有本地曲谱，则显示升级对话框
                new Task(MSG_SHOW_UPGRADE_DIALOG, this).postToUI();
            }
        }
        List<AccompanyOfSinger> beats = null;
        if (!TextUtils.isEmpty(singerId)) {
            // Reads up to MAX_ROWS singer-song links starting at the number of rows already shown.
            beats = beatDaoManger.queryBeatByList(singerId, adapter.getCount(), MAX_ROWS);
        }
        List<AccompanyInfo> list = null;
        if (!CollectionUtils.isEmpty(beats)) {
            // Collects beat ids, skipping null entries, then fetches full song info for all of
            // them in one query.
            ArrayList<Integer> beatIdList = new ArrayList<>(beats.size());
            for (AccompanyOfSinger beatsOfSinger : beats) {
                if (beatsOfSinger == null) continue;
                beatIdList.add(beatsOfSinger.getBeat_id());
            }
            AccompanyDaoManger beatDaoManger2 = new AccompanyDaoManger(SingerAccompanyActivity.this);
            list = beatDaoManger2.queryBeatInfoList(beatIdList);
        }
        // Posted even when nothing was found; a null or empty list is what tells updateUI that
        // paging is over.
        new Task(MSG_UPDATE_UI, this, list).postToUI();
    }

    /**
     * 更新UI
     */
    private void updateUI(List<AccompanyInfo> list) {
        // The pull indicator is ended first, on every path.
        pListView.onRefreshComplete();
        if (!CollectionUtils.isEmpty(list)) {
            pListView.setVisibility(View.VISIBLE);
            sing_no_result.setVisibility(View.GONE);
            // A page is appended to a filled list and replaces an empty one.
            if (adapter.getCount() > 0) {
                adapter.addData(list);
            } else {
                adapter.setData(list);
            }
        } else {
            if (adapter.getCount() == 0) {
                // With no rows at all, pulling is disabled after 100 ms and the no-result text
                // replaces the list; with rows shown, only pulling is disabled. A short page of
                // under 50 rows does not disable it; the next pull returns nothing and does.
                new Task(MSG_DISABLE_LIST, this).postToUI(100);
                sing_no_result.setVisibility(View.VISIBLE);
                pListView.setVisibility(View.GONE);
            } else {
                new Task(MSG_DISABLE_LIST, this).postToUI(100);
            }
        }
    }


    /**
     * Keeps the upgrade dialog to one showing per activity instance, however often loadData finds
     * the beat missing.
     */
    private boolean showUpgrade = false;

    /**
     * 显示升级对话框
     */
    private void showUpgradeDialog() {
        if (!showUpgrade) {
            showUpgrade = true;
            DialogHint dialogHint = DialogHint.make(DialogConfig.Type.Cancelable, this,
                    R.string.title_singerbeat_msg, R.string.confirm, new HintAction() {
                        @Override
                        public void onAction() {
                            // Confirm opens the accompaniment update screen; cancel has no action.
                            Intent intent = new Intent(SingerAccompanyActivity.this, AccompanyUpdateActivity.class);
                            startActivity(intent);
                        }
                    }, R.string.cancel, null);
            dialogHint.show();
        }
    }

    @Override
    public void handler(Task task, int msgKey, Object[] args) {
        switch (msgKey) {
            case MSG_LOAD_DATA:
                loadData();
                break;
            case MSG_UPDATE_UI:
                // The list posted by loadData, possibly null.
                List<AccompanyInfo> list = (List<AccompanyInfo>) args[0];
                updateUI(list);
                break;
            case MSG_DISABLE_LIST:
                pListView.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
            case MSG_SHOW_UPGRADE_DIALOG:
                showUpgradeDialog();
                break;
        }

    }

    /**
     * 用户申请上麦
     */
    private void userRequestSongMic(AccompanyInfo accompanyInfo) {
        if (accompanyInfo != null) {
            // Built once together with its success listener, so repeated requests share one object
            // and one listener.
            if (mAccompanyRoomOnWheatData == null) {
                mAccompanyRoomOnWheatData = new AccompanyRoomOnWheatData(this);
                mAccompanyRoomOnWheatData.setRoomOnWheatListener(new AccompanyRoomOnWheatData.IRoomOnWheatListener() {
                    @Override
                    public void onRoomOnWheatSuccess() {
                        // On success the rows are redrawn unless the activity is finishing.
                        if (adapter != null && !isFinishing()) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            mAccompanyRoomOnWheatData.userRequestSongMic(accompanyInfo);
        }
    }

}
