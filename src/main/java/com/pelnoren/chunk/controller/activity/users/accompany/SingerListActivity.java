/*
 * Shows the singers of one category, whose id comes from the launch intent, in a list with a
 * letter sidebar that jumps the list and flashes the touched letter in a floating overlay window.
 * Work moves through tagged Task objects that mITaskHandler dispatches by tag, with each Task's
 * trailing constructor arguments arriving as its result array: GET_DATE queries the database, then
 * BIND_DATA fills the adapter, and a letter touch runs HINT_TXT_CHANGE for the position lookup,
 * then UPDATE_UI_ON_HINT_TXT_CHANGE to scroll and show the overlay. initViews reads titleName, so
 * it depends on receiveParam having run first. The overlay is added straight to the WindowManager
 * and removed on back or destroy.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseListView;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.common.intent.IntentKey;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.database.beat.AccompanyDaoManger;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.LetterListView;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.adapter.accompany.SingerListAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.SingersOfList;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 歌⼿精选 选歌伴唱
 */
public class SingerListActivity extends BaseActivity {

    private String titleName;
    /**
     * Kept as a string from the intent and parsed only in onQueryingData; an empty or missing id
     * means no query is made.
     */
    private String singerCategoryId;
    private LetterListView mLetterListView;
    private BaseTextView tvHint = null;
    private BaseListView mSingerList;
    private SingerListAdapter mAdapter;
    private WindowManager mWindowManager;
    /**
     * Attached to the WindowManager rather than to the content layout; nulled together with
     * mWindowManager so removal runs at most once.
     */
    private View mOverlay = null;
    private Animation mAnimOfDisappear;

    /**
     * Message codes routed by the switch in mITaskHandler; each Task built with one of them lands
     * in the matching case.
     */
    private final int TAG_OF_GET_DATE = 100;
    private final int TAG_OF_BIND_DATA = 101;
    private final int TAG_OF_HINT_TXT_CHANGE = 102;
    private final int TAG_OF_UPDATE_UI_ON_HINT_TXT_CHANGE = 103;
    private final int TAG_OF_UPDATE_UI = 104;

    private final ITaskHandler mITaskHandler = new ITaskHandler() {
        @Override
        public void handler(Task task, int msg, Object[] result) {
            switch (msg) {
                case TAG_OF_GET_DATE:
                    // The length and instanceof checks guard the casts, so a Task posted with the
                    // wrong arguments is silently ignored.
                    if (result != null && result.length == 1 && result[0] instanceof String) {
                        onQueryingData((String) result[0]);
                    }
                    break;
                case TAG_OF_BIND_DATA:
                    if (result != null && result.length == 1) {
                        // Unchecked cast that relies on onQueryingData posting the ArrayList from
                        // the DAO as the only argument.
                        onUpdateUiOfBindData((ArrayList<SingersOfList>) result[0]);
                    }
                    break;
                case TAG_OF_HINT_TXT_CHANGE:
                    if (result != null && result.length == 1 && result[0] instanceof String) {
                        String spellingAbbr = (String) result[0];// 字母简写
                        // Runs inside the Task posted by the letter listener; a negative position
                        // is treated as not found by onUpdateUiOfOverlayShow.
                        int position = mAdapter.getPositionByString(spellingAbbr);
                        // The view update is posted separately with postToUI; the int position is
                        // boxed, so the Integer check in the next case matches.
                        new Task(TAG_OF_UPDATE_UI_ON_HINT_TXT_CHANGE, mITaskHandler, position, spellingAbbr)
                                .postToUI();
                    }
                    break;
                case TAG_OF_UPDATE_UI_ON_HINT_TXT_CHANGE:
                    if (result != null && result.length == 2 && result[0] instanceof Integer && result[1] instanceof String) {
                        Integer position = (Integer) result[0];
                        String spellingAbbr = (String) result[1];// 字母简写
                        onUpdateUiOfOverlayShow(position, spellingAbbr);
                    }
                    break;
                case TAG_OF_UPDATE_UI:
                    onUpdateUiOfOverlayDisappear();
                    break;
            }
        }
    };
    /**
     * One shared instance, so onTouchingLetterUp can cancel a pending fade before posting again,
     * keeping at most one fade queued.
     */
    private final Task mTaskOfOverlayDisppear = new Task(TAG_OF_UPDATE_UI, mITaskHandler);//overlay消失

    /**
     * 来源操作
     */
    private AccompanyOperateEnum mAccompanyOperateEnum = AccompanyOperateEnum.ACCOMPANY_DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void receiveParam() {
        Intent it = getIntent();
        if (it != null) {
            Bundle bundle = it.getExtras();
            if (bundle != null && !bundle.isEmpty()) {
                if (bundle.containsKey(IntentKey.ACCOMPANY_OPERATE)) {
                    // Without this key the default ACCOMPANY_DEFAULT stays; the chosen value is
                    // passed on as its ordinal when a singer is clicked.
                    mAccompanyOperateEnum = AccompanyOperateEnum.check(bundle.getInt(IntentKey.ACCOMPANY_OPERATE));
                }

                if (bundle.containsKey("SINGER_CATEGORY_NAME")) {
                    titleName = bundle.getString("SINGER_CATEGORY_NAME");
                }

                if (bundle.containsKey("SINGER_CATEGORY_ID")) {
                    singerCategoryId = bundle.getString("SINGER_CATEGORY_ID");
                }
            }
        }
    }

    @Override
    public void initData() {
        // With no category id the query is skipped and the list stays empty.
        if (!TextUtils.isEmpty(singerCategoryId))
            new Task(TAG_OF_GET_DATE, mITaskHandler, singerCategoryId).postToBackground();
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.singer_list_layout);
        TopView mTopView = (TopView) findViewById(R.id.topView);
        // titleName is null here when the intent carried no category name.
        mTopView.initCommonTop(titleName);
        mLetterListView = (LetterListView) findViewById(R.id.letterListView);
        mLetterListView.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(final String s) {
                // Every letter change posts a fresh Task; the position lookup happens in the
                // handler, not here.
                new Task(TAG_OF_HINT_TXT_CHANGE, mITaskHandler, s).postToBackground();
            }

            @Override
            public void onTouchingLetterUp() {
                // Cancel-then-post restarts the one-second wait on each release, so a quick second
                // touch does not fade the hint early.
                mTaskOfOverlayDisppear.cancel();
                mTaskOfOverlayDisppear.postToUI(1000);
            }
        });
        mSingerList = (BaseListView) findViewById(R.id.singer_list);
        mSingerList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mAdapter != null) {
                    // Highlights the sidebar letter of the topmost visible row, keeping the
                    // sidebar in step with manual scrolling.
                    SingersOfList info = mAdapter.getItem(firstVisibleItem);
                    if (info != null) {
                        mLetterListView.setItemLettercolor(info.getNameSpellingAbbr());
                    }
                }
            }
        });
        mAdapter = new SingerListAdapter(this, new SingerListAdapter.ISingerListAdapterListener() {
            @Override
            public void onClick(SingersOfList info) {
                if (null != info && !isFinishing()) {
                    Intent intent = new Intent(SingerListActivity.this, SingerAccompanyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt(IntentKey.ACCOMPANY_OPERATE, mAccompanyOperateEnum.ordinal());
                    // A singer id of 0 is treated as absent and left out of the extras; name and
                    // avatar are likewise added only when non-empty.
                    if (info.getSingerId() != 0) {
                        bundle.putString("REQUEST_SONG_SINGERID", String.valueOf(info.getSingerId()));
                    }

                    if (!TextUtils.isEmpty(info.getName())) {
                        bundle.putString("REQUEST_SONG_NAME", info.getName());
                    }

                    if (!TextUtils.isEmpty(info.getImage())) {
                        bundle.putString("REQUEST_SONG_AVATOR", info.getImage());
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        mSingerList.setAdapter(mAdapter);
        // Any exception while inflating or attaching the overlay is swallowed, so the screen still
        // opens.
        try {
            mOverlay = LayoutInflater.from(this).inflate(R.layout.letter_overlay, null);
            mOverlay.setVisibility(View.GONE);
            tvHint = (BaseTextView) mOverlay.findViewById(R.id.tvHint);
            // NOT_TOUCHABLE and NOT_FOCUSABLE let touches and key focus pass through the overlay
            // to the list and sidebar beneath.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            if (mWindowManager != null) {
                mWindowManager.addView(mOverlay, lp);
            }
        } catch (Exception e) {
        }
        // Fades from opaque to transparent over 500 ms; fillAfter keeps the hint invisible after
        // the fade ends.
        mAnimOfDisappear = new AlphaAnimation(1.0f, 0.0f);
        mAnimOfDisappear.setDuration(500);
        mAnimOfDisappear.setInterpolator(new DecelerateInterpolator());
        mAnimOfDisappear.setFillAfter(true);
    }


    private void onQueryingData(final String type) {
        if (type != null) {
            // -2 marks a failed parse: "abc" leaves -2 and skips the query, while "-1" or "5" pass
            // the > -2 test and are queried.
            int typeId = -2;
            try {
                typeId = Integer.parseInt(type);
            } catch (NumberFormatException e) {
            }
            if (typeId > -2) {
                ArrayList<SingersOfList> list = new AccompanyDaoManger(this).querySingerCategorySorting(typeId);
                new Task(TAG_OF_BIND_DATA, mITaskHandler, list).postToUI();
            }
        }
    }

    private void onUpdateUiOfBindData(final ArrayList<SingersOfList> list) {
        // Skipped once the activity is finishing, since the result may arrive after the user has
        // left.
        if (!isFinishing())
            mAdapter.setData(list);
    }

    private void onUpdateUiOfOverlayShow(final int position, final String spellingAbbr) {
        if (!isFinishing()) {
            if (position > -1) {
                //position获取失败时依旧显示overlay，只在获取成功时setSelection
                mSingerList.setSelection(position);
            }
            // clearAnimation and the alpha reset undo the held faded state from fillAfter, so a
            // new letter shows at full opacity.
            tvHint.clearAnimation();
            tvHint.setAlpha(1.0f);
            tvHint.setText(spellingAbbr);
            // The overlay is made visible on the first letter touch and is never hidden again;
            // later touches only fade and restore the text.
            if (mOverlay.getVisibility() != View.VISIBLE) {
                mOverlay.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onUpdateUiOfOverlayDisappear() {
        if (!isFinishing())
            tvHint.startAnimation(mAnimOfDisappear);
    }

    /**
     * 返回处理
     */
    @Override
    public void onBackPressed() {
        // Removing here first means the later onDestroy call finds both fields null and skips a
        // second removal.
        removeWindowManager();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        removeWindowManager();
        super.onDestroy();
    }

    private void removeWindowManager() {
        if (mWindowManager != null && mOverlay != null) {
            // removeViewImmediate detaches the overlay at once, before the window goes away.
            mWindowManager.removeViewImmediate(mOverlay);
            mWindowManager = null;
            mOverlay = null;
        }
    }

}
