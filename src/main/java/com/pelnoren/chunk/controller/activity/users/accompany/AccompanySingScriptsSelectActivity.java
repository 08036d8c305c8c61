/*
 * Shows a list of sing scripts for one beat, either quick-sing or bomb-sing entries, with a back
 * button, a collect toggle and a state layout around the list. The presenter pushes results in
 * through the IView methods. Both list kinds land in showResultData, which fills the adapter the
 * first time and appends afterwards, while both failure kinds land in showResultFail. Static
 * setter and getter pairs let a caller park a list before this screen opens, and each getter takes
 * the list and clears its slot.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelnoren.chunk.app.base.BaseRecyclerView;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.accompany.search.AccompanySingScriptsSelectAdapter;
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2;
import com.pelnoren.party.R;

import java.util.List;

public class AccompanySingScriptsSelectActivity
        extends BaseMVPFrameActivity<AccompanySingScriptsSelectContract.IPresenter, AccompanySingScriptsSelectContract.IModel>
        implements AccompanySingScriptsSelectContract.IView {
    /**
     * Handoff slots shared by every instance, guarded by the class lock in their accessors.
     */
    private static List<MoodScriptDetailEntityV2> quickScripts;
    private static List<NotationEntity> bombScripts;
    private AccompanySingScriptsSelectAdapter mAdapter;
    private ImageView imgCollect;
    private BaseTextView tvBeatName;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private BaseRecyclerView ptrRecyclerView;
    private StateFrameLayout stateFrameLayout;
    /**
     * One listener serves both clickable views and dispatches on view id.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.backView:
                    finish();
                    break;
                case R.id.imgCollect:
                    mPresenter.onCollectAccompany();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the parked list and clears the slot in one locked step, so a second call gets null
     * until setBombParamData runs again.
     */
    public static List<NotationEntity> getBombParamData() {
        synchronized (AccompanySingScriptsSelectActivity.class) {
            List<NotationEntity> scripts = bombScripts;
            bombScripts = null;
            return scripts;
        }
    }

    /**
     * Overwrites any list that was parked but not yet taken.
     */
    public static void setBombParamData(List<NotationEntity> scripts) {
        synchronized (AccompanySingScriptsSelectActivity.class) {
            bombScripts = scripts;
        }
    }

    public static List<MoodScriptDetailEntityV2> getQuickParamData() {
        synchronized (AccompanySingScriptsSelectActivity.class) {
            List<MoodScriptDetailEntityV2> scripts = quickScripts;
            quickScripts = null;
            return scripts;
        }
    }

    public static void setQuickParamData(List<MoodScriptDetailEntityV2> scripts) {
        synchronized (AccompanySingScriptsSelectActivity.class) {
            quickScripts = scripts;
        }
    }

    @Override
    protected AccompanySingScriptsSelectContract.IPresenter providePresenter() {
        return new AccompanySingScriptsSelectPresenter();
    }

    @Override
    protected AccompanySingScriptsSelectContract.IModel provideModel() {
        return new AccompanySingScriptsSelectModel();
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_accompany_sing_part_select_layout);
        findViewById(R.id.backView).setOnClickListener(mOnBaseClickListener);
        tvBeatName = findViewById(R.id.tvBeatName);
        imgCollect = findViewById(R.id.imgCollect);
        imgCollect.setOnClickListener(mOnBaseClickListener);

        stateFrameLayout = findViewById(R.id.stateFrameLayout);
        // Retry sets state 0, shows the refresh spinner and asks the presenter to fetch the
        // scripts again.
        stateFrameLayout.resetOnRetryListener(() -> {
            stateFrameLayout.setState(0);
            swipeRefreshSmartMoreLayout.setRefreshing(true);
            mPresenter.requestScripts();
        });

        // Assigned after the retry lambda is built; the lambda reads the field only when it runs,
        // by which time it is set.
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout);
        ptrRecyclerView = findViewById(R.id.ptrRecyclerView);
        View view = LayoutInflater.from(this)
                .inflate(R.layout.search_accompany_sing_part_select_header, null, false);
        ptrRecyclerView.addHeaderView(view);
        ptrRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter takes the presenter's type once, at construction, so it stays fixed for this
        // adapter.
        mAdapter = new AccompanySingScriptsSelectAdapter(mPresenter.onProvideType());
        // Row taps go straight to the presenter with the clicked item.
        mAdapter.setListener(item -> mPresenter.onMoodScriptsClicked(item));
        ptrRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public synchronized void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onRequestOpenActivity(Intent intent) {

    }

    @Override
    public void onRequestOpenActivityWithTransition(Intent intent, int requestCode, int enterAnimType) {

    }

    @Override
    public void showTopView(String beatName) {
        tvBeatName.setText(beatName);
    }

    @Override
    public void showMoodQuickSingScriptsSucceed(List<MoodScriptDetailEntityV2> scripts) {
        showResultData(scripts);
    }

    @Override
    public void showMoodQuickSingScriptsFail(int errorCode, String message) {
        showResultFail(errorCode, message);
    }

    @Override
    public void showMoodBombSingScriptsSucceed(List<NotationEntity> scripts) {
        showResultData(scripts);
    }

    @Override
    public void showMoodBombSingScriptsFail(int errorCode, String message) {
        showResultFail(errorCode, message);
    }

    @Override
    public void receiveCollectStatus(boolean isCollected) {
        // Chooses the collected or not-collected icon from the flag.
        imgCollect.setImageResource(isCollected ? R.drawable.mood_script_collected_public :
                R.drawable.mood_script_collect_public);
    }

    @Override
    public void showLoading() {
        swipeRefreshSmartMoreLayout.setRefreshing(true);
    }

    /**
     * A raw List lets both MoodScriptDetailEntityV2 and NotationEntity lists share one path.
     */
    private void showResultData(List data) {
        swipeRefreshSmartMoreLayout.loadFinish();

        // An empty result sets state 4 and rewrites the empty view's text only when the adapter
        // holds no rows; if earlier pages are shown, they stay.
        if (CollectionUtils.isEmpty(data)) {
            if (mAdapter.getNorItemCount() <= 0) {
                stateFrameLayout.setState(4);
                TextView textView = stateFrameLayout.getEmptyView()
                        .findViewById(R.id.emptyAccompanyText);
                // The empty view may not contain this text view, so it is checked before use.
                if (textView != null) {
                    textView.setBackgroundColor(ContextCompat.getColor(textView.getContext(), R.color.white));
                    textView.setText(R.string.songs_mood_record_part_is_not_exist);
                }
            }
            return;
        }

        // New rows are appended when rows already exist and replace the data otherwise: a first
        // page of 10 rows is set, and a next page of 10 more makes 20.
        stateFrameLayout.setState(3);
        if (mAdapter != null) {
            if (mAdapter.getNorItemCount() > 0) {
                mAdapter.addData(data);
            } else {
                mAdapter.setData(data);
            }
        }
    }

    private void showResultFail(int errorCode, String message) {
        swipeRefreshSmartMoreLayout.loadFinish();
        // A base network error with nothing shown switches to state 2 and skips the toast; any
        // other failure shows the message if there is one.
        if (ErrorCodeConfig.hasBaseNetError(errorCode) && mAdapter.getNorItemCount() <= 0) {
            stateFrameLayout.setState(2);
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showText(message);
        }
        // State 1 is reset to 0 after a failure; other states are left as they are.
        if (stateFrameLayout.getCurrentState() == 1) {
            stateFrameLayout.setState(0);
        }
    }

}
