/*
 * Shows one purchasable product list, either the KD list or the gold list as the presenter
 * decides, and starts a payment when a pay button is tapped. The presenter first calls
 * setKdAdapter or setGoldAdapter, which fixes the adapter and the banner image. It later reports
 * list success or failure through the recover methods, which move the StateFrameLayout between its
 * states. The pay buttons read the first item of whichever adapter exists and hand it back to the
 * presenter, and recoverPaySuccess only marks the result as OK.
 */
package com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry.info.GamesBerryShopGoldCoinEntity;
import com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry.info.GamesBerryShopKDInfo;
import com.pelnoren.chunk.controller.adapter.users.shop.GamesBerryGoldListAdapter;
import com.pelnoren.chunk.controller.adapter.users.shop.GamesBerryKDListAdapter;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class GamesBerryActivity extends BaseMVPFrameActivity<GamesBerryContract.IPresenter, GamesBerryContract.IModel> implements
        GamesBerryContract.IView {

    /**
     * At most one of the two adapters is created for a screen. Which one is non-null decides the
     * payment overload used on click, and the gold adapter is checked first.
     */
    private GamesBerryKDListAdapter mGamesBerryKDListAdapter;
    private GamesBerryGoldListAdapter mGamesBerryGoldListAdapter;
    private RecyclerView mRecyclerView;
    private ImageView mTitleBarImageView;
    private StateFrameLayout stateFrameLayout;

    @Override
    protected GamesBerryContract.IPresenter providePresenter() {
        return new GamesBerryPresenter();
    }

    @Override
    protected GamesBerryContract.IModel provideModel() {
        return new GamesBerryModel();
    }


    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);

        setContentView(R.layout.games_berry_activity);

        final TopView topView = (TopView) findViewById(R.id.topview);
        mRecyclerView = findViewById(R.id.mListView);
        mTitleBarImageView = findViewById(R.id.titleBarImageView);
        topView.initCommonTop(getResources().getString(R.string.web_pay_gamesberry_text));
        stateFrameLayout = findViewById(R.id.stateFrameLayout);
        // State 1 is shown on start and again on each retry; success handlers set 3 and failures
        // set 2. Retry goes back to the presenter, which reloads the same product kind without
        // rebuilding the adapter.
        stateFrameLayout.setState(1);
        stateFrameLayout.resetOnRetryListener(() -> {
            stateFrameLayout.setState(1);
            mPresenter.resetOnRetry();
        });

        // When the network state reads 0, the layout is switched to state 2 at once, without
        // waiting for a request to fail.
        if (NetworkUtils.getNetWorkState() == 0) {
            stateFrameLayout.setState(2);
        }

        // pay type buttons
        findViewById(R.id.payCardPView).setOnClickListener(onBaseClickListener);
        findViewById(R.id.payCardEView).setOnClickListener(onBaseClickListener);
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Any clicked view other than payCardPView maps to "wallet". The string travels to the
            // model as the platform argument and is sent there as subVendor.
            String payType = v.getId() == R.id.payCardPView ? "card" : "wallet";
            // Only the first item of the adapter is paid for. When neither adapter exists yet, or
            // getFirstData returns null, the click does nothing.
            if (mGamesBerryGoldListAdapter != null) {
                GamesBerryShopGoldCoinEntity firstData = mGamesBerryGoldListAdapter.getFirstData();
                if (firstData != null)
                    mPresenter.requestPayment(firstData, payType);
            } else if (mGamesBerryKDListAdapter != null) {
                GamesBerryShopKDInfo firstData = mGamesBerryKDListAdapter.getFirstData();
                if (firstData != null)
                    mPresenter.requestPayment(firstData, payType);
            }
        }
    };

    /**
     * Left empty because the presenter starts loading after the view is created, not here.
     */
    @Override
    protected void initData() {
    }

    @Override
    public void setKdAdapter() {
        // Called by the presenter before it requests the KD list, so the success handler finds
        // this adapter already set.
        mGamesBerryKDListAdapter = new GamesBerryKDListAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mGamesBerryKDListAdapter);
        mTitleBarImageView.setImageResource(R.drawable.gamesberry_beans_banner);
    }

    @Override
    public void setGoldAdapter() {
        mGamesBerryGoldListAdapter = new GamesBerryGoldListAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mGamesBerryGoldListAdapter);
        mTitleBarImageView.setImageResource(R.drawable.gamesberry_coins_banner);
    }

    @Override
    public void recoverGamesBerryKDSListSuccess(ArrayList<ArrayList<GamesBerryShopKDInfo>> gamesBerryKDListTemp) {
        // The null check covers a success arriving for a kind whose adapter was never set; state 3
        // is shown either way.
        if (mGamesBerryKDListAdapter != null) {
            mGamesBerryKDListAdapter.setData(gamesBerryKDListTemp);
        }
        stateFrameLayout.setState(3);
    }

    @Override
    public void recoverGamesBerryKDSListFailed() {
        stateFrameLayout.setState(2);
    }

    @Override
    public void recoverGamesBerryGoldListSuccess(ArrayList<ArrayList<GamesBerryShopGoldCoinEntity>> gamesBerryGoldList) {
        if (mGamesBerryGoldListAdapter != null) {
            mGamesBerryGoldListAdapter.setData(gamesBerryGoldList);
        }
        stateFrameLayout.setState(3);
    }

    @Override
    public void recoverGamesBerryGoldListFailed(String errorCode, String message) {
        // errorCode and message are not shown; the failure only switches the layout to state 2.
        stateFrameLayout.setState(2);
    }

    @Override
    public void recoverPaySuccess() {
        // Marks the result as OK for the caller but leaves the activity open.
        setResult(RESULT_OK);
    }
}
