/*
 * Lists song categories from the local database in pages of 20 and opens
 * CategoryDetailSongActivity for the tapped category. Each load posts an offset equal to the rows
 * already held to a background task. That task posts its result back to the UI task, where
 * onBindList appends it. An empty page disables pull-up after 200 ms. The operate mode received in
 * the intent is forwarded unchanged to the detail screen as its ordinal.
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
import com.pelnoren.chunk.controller.adapter.accompany.ClassificationSongAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyCategory;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshListView;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class CategorySongActivity extends BaseActivity {
    private static final int MSG_LOAD_DATA = 0;                              //加载数据
    private static final int MSG_LOAD_DATA_RESULT = MSG_LOAD_DATA + 1;       //加载数据结果
    private static final int MSG_DISABLE_LIST = MSG_LOAD_DATA_RESULT + 1;       //没有更多数据，禁用上拉
    /**
     * Rows per query; the offset advances by what was actually appended, e.g. 20, then 40.
     */
    private static final int LIMIT = 20;
    private ClassificationSongAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Holds every category loaded so far; its size is the next offset.
     */
    private List<AccompanyCategory> listData = new ArrayList<>();

    private AccompanyOperateEnum mAccompanyOperateEnum = AccompanyOperateEnum.ACCOMPANY_DEFAULT;

    @Override
    public void receiveParam() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (null != bundle && !bundle.isEmpty()) {
                if (bundle.containsKey(IntentKey.ACCOMPANY_OPERATE)) {
                    mAccompanyOperateEnum = AccompanyOperateEnum.check(
                            bundle.getInt(IntentKey.ACCOMPANY_OPERATE));
                }
            }
        }
    }

    @Override
    public void initData() {
        // listData is still empty here, so the first query uses offset 0.
        getData(listData.size());
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.category_song_layout);
        TopView mTitleView = (TopView) findViewById(R.id.topView);
        listView = (PullToRefreshListView) findViewById(R.id.categorysong_list);
        // Only pull-up paging is enabled, which is why onPullDownToRefresh is empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<BaseListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                getData(listData.size());
            }
        });

        // Starts with null data; rows are supplied later by onBindList through setData.
        adapter = new ClassificationSongAdapter(this, null, new ClassificationSongAdapter.IClassificationSongAdapter() {
            @Override
            public void onClick(AccompanyCategory info) {
                if (!isFinishing()) {
                    Intent intent = new Intent(CategorySongActivity.this, CategoryDetailSongActivity.class);
                    Bundle bundle = new Bundle();
                    // Sent as the ordinal; the detail screen turns it back into the enum with
                    // AccompanyOperateEnum.check.
                    bundle.putInt(IntentKey.ACCOMPANY_OPERATE, mAccompanyOperateEnum.ordinal());
                    // The id and name are only put when usable: without an id the detail screen
                    // loads nothing, and without a name it shows its default title.
                    if (info.getId() > 0) {
                        bundle.putString("CATEGORY_TAG_ID", String.valueOf(info.getId()));
                    }
                    if (!TextUtils.isEmpty(info.getName())) {
                        bundle.putString("REQUEST_SONG_NAME", info.getName());
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        listView.setAdapter(adapter);
        mTitleView.initCommonTop(R.string.category_song_name);

    }

    private void getData(int offset) {
        // Queued to the background; the MSG_LOAD_DATA case of mITaskHandler does the actual query.
        new Task(MSG_LOAD_DATA, mITaskHandler, offset).postToBackground();
    }

    private final ITaskHandler mITaskHandler = new ITaskHandler() {
        @Override
        public void handler(Task task, int what, Object[] args) {
            switch (what) {
                //子线程种读取数据库
                case MSG_LOAD_DATA: {
                    int offset = (int) args[0];
                    // Queries up to LIMIT categories from offset and posts the list, possibly
                    // empty, back to the UI task.
                    final List<AccompanyCategory> list = new AccompanyDaoManger(CategorySongActivity.this).queryCategoryList(offset, LIMIT);
                    new Task(MSG_LOAD_DATA_RESULT, this, list).postToUI();
                    break;
                }
                //主线程中读取绑定数据
                case MSG_LOAD_DATA_RESULT: {
                    // Any exception thrown while binding is caught here and not reported.
                    try {
                        onBindList((List<AccompanyCategory>) args[0]);

                    } catch (Exception ignored) {
                    }
                    break;
                }
                case MSG_DISABLE_LIST: {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    break;
                }

            }
        }
    };

    protected void onBindList(List<AccompanyCategory> data) {

        // A short page is still appended; only an empty result stops paging.
        if (!CollectionUtils.isEmpty(data)) {
            listData.addAll(data);
            //绑定adapter并设置数据
            adapter.setData(listData);
        } else {
            // Posted with a 200 ms delay instead of switching the mode directly.
            new Task(MSG_DISABLE_LIST, mITaskHandler).postToUI(200L);
        }

        // Called whether or not rows came back, ending the pull-up indicator.
        listView.onRefreshComplete();
    }

}
