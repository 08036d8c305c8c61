/*
 * Shows the singer categories from the local database in one unpaged list and opens
 * SingerListActivity for the tapped category. initData posts a background task whose handler calls
 * getData. getData queries all categories and posts them to the UI task, where onBindList builds a
 * new adapter around them. The operate mode read from the intent is passed on to the next screen
 * as its ordinal.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Intent;
import android.os.Bundle;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseListView;
import com.pelnoren.chunk.app.common.intent.IntentKey;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.database.beat.AccompanyDaoManger;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.adapter.accompany.SingerCategoryAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanySingersCategory;
import com.pelnoren.party.R;

import java.util.List;

//点歌界面歌手点歌分类界面（第一层）
public class RequestSongOfSingerActivity extends BaseActivity {
    /**
     * Message codes for mITaskHandler: GET runs the query, BIND shows the result.
     */
    private static final int MSG_GET_DATA = 0;
    private static final int MSG_BIND_DATA = MSG_GET_DATA + 1;

    private BaseListView request_song_list;

    /**
     * ACCOMPANY_DEFAULT unless the intent supplies ACCOMPANY_OPERATE; forwarded on every tap.
     */
    private AccompanyOperateEnum mAccompanyOperateEnum = AccompanyOperateEnum.ACCOMPANY_DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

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
        // The query does not run here; the background task reaches getData through the handler.
        new Task(MSG_GET_DATA, mITaskHandler).postToBackground();
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.request_song_of_singer_layout);
        TopView topView = (TopView) findViewById(R.id.topView);
        request_song_list = (BaseListView) findViewById(R.id.request_song_list);
        topView.initCommonTop(R.string.song_of_singer);
    }

    /**
     * Runs on the UI task with the query result. Each call creates a fresh adapter, so it replaces
     * the rows rather than appending them, and it relies on request_song_list having been set in
     * initViews.
     */
    protected void onBindList(List<AccompanySingersCategory> list) {
        SingerCategoryAdapter singerCategoryAdapter = new SingerCategoryAdapter(this, list, new SingerCategoryAdapter.ISingerCategoryAdapterListener() {
            @Override
            public void onClick(AccompanySingersCategory info) {
                // 分类界面回调
                if (!isFinishing()) {
                    Intent intent = new Intent(RequestSongOfSingerActivity.this, SingerListActivity.class);
                    Bundle bundle = new Bundle();
                    // Forwarded as an ordinal so the next screen can restore it with
                    // AccompanyOperateEnum.check.
                    bundle.putInt(IntentKey.ACCOMPANY_OPERATE, mAccompanyOperateEnum.ordinal());
                    //分类的名字
                    bundle.putString("SINGER_CATEGORY_NAME", info.getName());
                    //分类型Id
                    bundle.putString("SINGER_CATEGORY_ID", String.valueOf(info.getId()));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        request_song_list.setAdapter(singerCategoryAdapter);
    }

    /**
     * Called from the MSG_GET_DATA case, so it runs on the background task; it only reads the
     * database and hands the list to the UI task.
     */
    protected void getData() {
        List<AccompanySingersCategory> list = new AccompanyDaoManger(RequestSongOfSingerActivity.this).querySingerCategoryList();
        new Task(MSG_BIND_DATA, mITaskHandler, list).postToUI();
    }

    private final ITaskHandler mITaskHandler = new ITaskHandler() {
        @Override
        public void handler(Task task, int what, Object[] args) {
            switch (what) {
                //子线程种读取数据库
                case MSG_GET_DATA: {
                    RequestSongOfSingerActivity.this.getData();
                    break;
                }
                //主线程中读取绑定数据
                case MSG_BIND_DATA: {
                    // An exception thrown while building or setting the adapter is caught here and
                    // not reported.
                    try {
                        RequestSongOfSingerActivity.this.onBindList((List<AccompanySingersCategory>) args[0]);
                    } catch (Exception ignored) {
                    }
                    break;
                }
            }
        }
    };
}
