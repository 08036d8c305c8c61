/*
 * Shows the accompaniment tracks of one category as a list that loads 20 rows at a time from the
 * local database. The category id and title arrive as intent extras. Each load uses the current
 * list size as the offset, queries on a background task, and appends the rows on the UI task. An
 * empty page turns pull-up paging off. When the screen is opened in a non-default operate mode,
 * tapping a song asks for a mic slot through a helper that is created on first use.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseListView;
import com.pelnoren.chunk.app.common.intent.IntentKey;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.database.beat.AccompanyDaoManger;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.adapter.accompany.SongListAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanyRoomOnWheatData;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshListView;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailSongActivity extends BaseActivity implements ITaskHandler {
    /**
     * Message codes dispatched by handler(): LOAD runs the query, RESULT binds the rows, NONE
     * disables paging, so the three values must stay distinct.
     */
    private static final int MSG_LOAD_DATA = 1;                              //加载数据
    private static final int MSG_LOAD_DATA_RESULT = MSG_LOAD_DATA + 1;       //加载数据结果
    private static final int MSG_LOAD_DATA_NONE = MSG_LOAD_DATA_RESULT + 1;  //没有更多数据，禁用上拉
    /**
     * Page size; with list.size() as the offset, the third pull after two full pages queries rows
     * 40 to 59.
     */
    private static final int MAX_ROWS = 20;
    private PullToRefreshListView categoryListView;
    private SongListAdapter adapter;
    /**
     * Accumulates every page loaded so far; its size is the next offset, so it is only appended to
     * and never replaced.
     */
    private List<AccompanyInfo> list = new ArrayList<>();
    private String typeId;
    private String title;

    //邀请上麦操作对象
    private AccompanyRoomOnWheatData mAccompanyRoomOnWheatData;
    /**
     * Stays ACCOMPANY_DEFAULT unless the intent carries ACCOMPANY_OPERATE; in default mode no
     * song-request listener is installed on the adapter.
     */
    private AccompanyOperateEnum mAccompanyOperateEnum = AccompanyOperateEnum.ACCOMPANY_DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First page load; it does nothing unless typeId has already been read from the intent,
        // and its result uses the adapter and list view built in initViews.
        upData();
    }

    @Override
    public void receiveParam() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (null != bundle && !bundle.isEmpty()) {

                if (bundle.containsKey(IntentKey.ACCOMPANY_OPERATE)) {
                    // The int is the enum ordinal, as CategorySongActivity writes it with
                    // ordinal().
                    mAccompanyOperateEnum = AccompanyOperateEnum.check(
                            bundle.getInt(IntentKey.ACCOMPANY_OPERATE));
                }

                if (bundle.containsKey("CATEGORY_TAG_ID")) {
                    // CategorySongActivity only sends ids above zero, so when present this is a
                    // decimal number that handler() parses with Integer.valueOf.
                    typeId = bundle.getString("CATEGORY_TAG_ID");
                }
                if (bundle.containsKey("REQUEST_SONG_NAME")) {
                    title = bundle.getString("REQUEST_SONG_NAME");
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
        setContentView(R.layout.category_detail_song_layout);
        TopView topView = (TopView) findViewById(R.id.topView);
        categoryListView = (PullToRefreshListView) findViewById(R.id.categorydetailsong_list);
        categoryListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Falls back to the generic list name when the caller sent no non-empty category name.
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.category_song_list_name);
        }
        categoryListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<BaseListView>() {
            // Left empty because the list is set to pull from the end only.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Each pull-up loads the next page, starting at the current list size.
                upData();
            }
        });
        adapter = new SongListAdapter(this, SongListAdapter.AdapterMode.commonBeat);
        adapter.setAccompanyOperateEnum(mAccompanyOperateEnum);

        // Only request modes get this listener: a tapped song goes to userRequestSongMic, and the
        // forbidden-song check reads the room's forbidden mic time from RoomManager.
        if (mAccompanyOperateEnum != AccompanyOperateEnum.ACCOMPANY_DEFAULT) {
            adapter.setRomOrderSongListener(new SongListAdapter.IRoomSingSongListener() {
                @Override
                public void reMicQueue(AccompanyInfo songInfo) {
                    userRequestSongMic(songInfo);
                }

                @Override
                public long onForbiddenSong() {
                    return RoomManager.instance().getConfigurationManager().getForbiddenMicTime();
                }
            });
        }

        categoryListView.setAdapter(adapter);
        topView.initCommonTop(title);
    }

    private void upData() {
        // Without a category id there is nothing to query, so no task is posted.
        if (list == null || TextUtils.isEmpty(typeId)) {
            return;
        }
        // Passes the current size as the offset, e.g. 0 for the first page and 20 after one full
        // page.
        new Task(MSG_LOAD_DATA, this, list.size()).postToBackground();
    }

    @Override
    public void handler(Task task, int w, Object[] args) {
        switch (w) {
            case MSG_LOAD_DATA: {
                // Runs on the background task posted by upData; reads up to MAX_ROWS rows of
                // category typeId from this offset and hands them to the UI task.
                final int offest = (int) args[0];
                List<AccompanyInfo> infos = new AccompanyDaoManger(this).queryCategoryBeatListWithSQL(Integer.valueOf(typeId), offest, MAX_ROWS);
                new Task(MSG_LOAD_DATA_RESULT, this, infos).postToUI();
                break;
            }
            case MSG_LOAD_DATA_RESULT: {
                List<AccompanyInfo> infoList = (List<AccompanyInfo>) args[0];
                // A non-empty page is appended and the whole list rebound; a short page still
                // counts, so paging stops only when a later query comes back empty.
                if (!CollectionUtils.isEmpty(infoList)) {
                    list.addAll(infoList);
                    adapter.setData(list);
                } else {
                    // Disables pull-up 200 ms later through a separate MSG_LOAD_DATA_NONE task.
                    new Task(MSG_LOAD_DATA_NONE, this).postToUI(200L);
                }
                // Ends the pull animation in both branches, whether or not rows arrived.
                categoryListView.onRefreshComplete();
                break;
            }
            case MSG_LOAD_DATA_NONE: {
                categoryListView.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
            }
        }
    }

    private void userRequestSongMic(AccompanyInfo songInfo) {
        if (null != songInfo) {
            // The helper is built once and reused for later taps; its success callback refreshes
            // the rows unless the activity is finishing.
            if (null == mAccompanyRoomOnWheatData) {
                mAccompanyRoomOnWheatData = new AccompanyRoomOnWheatData(this);
                mAccompanyRoomOnWheatData.setRoomOnWheatListener(new AccompanyRoomOnWheatData.IRoomOnWheatListener() {
                    @Override
                    public void onRoomOnWheatSuccess() {
                        if (adapter != null && !isFinishing()) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            mAccompanyRoomOnWheatData.userRequestSongMic(songInfo);
        }
    }
}
