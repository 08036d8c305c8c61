/*
 * Shows a room's sing-restriction list in a RecyclerView and leaves all loading and actions to an
 * MVP presenter. The presenter reports back through the IView callbacks, which update the state
 * layout, the subtitle or the RoomLimitSingAdapter. Taps on list items reach this fragment as the
 * adapter's item listener and are passed straight to the presenter. Song-mic and replace-song
 * results go on to an optional host listener, which is set by chaining after newInstance.
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindParent;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.roomsub.accompany.RoomMicSequenceFragment;
import com.pelnoren.chunk.controller.adapter.accompany.RoomLimitSingAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanyRestrictEntity;
import com.pelnoren.chunk.model.accompany.AccompanySingersInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.party.R;

public class AccompanyRestrictFragment extends BaseMVPFrameFragment2<AccompanyRestrictContract.IPresenter, AccompanyRestrictContract.IModel> implements AccompanyRestrictContract.IView, RoomLimitSingAdapter.IRoomLimitItemListener {

    private StateFrameLayout stateFrameLayout;
    private BaseTextView tvSubTitle;
    private RoomLimitSingAdapter mLimitSingAdapter;
    private IRoomAccompanyListener roomAccompanyListener;

    /**
     * The operate enum is stored by ordinal, so reordering AccompanyOperateEnum constants changes
     * which operation a saved bundle maps to. The restrict mode is stored by its serverTypeValue
     * rather than its ordinal.
     */
    public static AccompanyRestrictFragment newInstance(AccompanyOperateEnum operate, MicQueueUserEntity bean,
                                                        RoomConfig.RoomRestrictMode restrictMode) {
        AccompanyRestrictFragment fragment = new AccompanyRestrictFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("accompany_operate", operate.ordinal());
        bundle.putParcelable("song_bean", bean);
        bundle.putInt("room_sing_restrict", restrictMode.serverTypeValue);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_accompany_limit_layout;
    }

    @Override
    protected AccompanyRestrictContract.IPresenter providePresenter() {
        return new AccompanyRestrictPresenter();
    }

    @Override
    protected AccompanyRestrictContract.IModel provideModel() {
        return new AccompanyRestrictModel();
    }

    @Override
    protected void onInitViews(View view) {
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout);
        // A retry sets the layout to state 1 first and then asks the presenter to fetch the data
        // again. The result comes back through onReceiveRestrictDataSuccess or
        // onReceiveRestrictDataFail.
        stateFrameLayout.resetOnRetryListener(() -> {
            stateFrameLayout.setState(1);
            mPresenter.requestRestrictData();
        });
        tvSubTitle = view.findViewById(R.id.tvSubTitle);
        RecyclerView recyclerView = view.findViewById(R.id.ptrRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter is built with the presenter's operate value, so the presenter must already
        // be set up when the views are created.
        mLimitSingAdapter = new RoomLimitSingAdapter(getContext(), mPresenter.onProvideOperate());
        mLimitSingAdapter.setRoomLimitItemListener(this);
        recyclerView.setAdapter(mLimitSingAdapter);
        refreshTopView();
    }

    /**
     * Any mode other than Songs falls through to the singer hint.
     * onReceiveShowAccompanyDefaultHint can later replace this text.
     */
    private void refreshTopView() {
        if (mPresenter.onProvideRoomRestrict() == RoomConfig.RoomRestrictMode.Songs) {
            tvSubTitle.setText(R.string.room_restrict_sing_song_hint);
        } else {
            tvSubTitle.setText(R.string.room_restrict_sing_singer_hint);
        }
    }

    @Override
    public void onReceiveCollectedAccompanyIdsSuccess() {
        if (mPresenter.onProvideRoomRestrict() == RoomConfig.RoomRestrictMode.Songs) {
            if (mLimitSingAdapter != null && mLimitSingAdapter.getItemCount() > 0) {
                mLimitSingAdapter.notify(mLimitSingAdapter.getItemCount());
            }
        }
    }

    @Override
    public void onReceiveNotifyItemChanged(AccompanyInfo info) {
        // A null info is ignored. The adapter is used without a null check, so this callback must
        // not arrive before onInitViews.
        if (info != null) {
            mLimitSingAdapter.notifyItemChange(info.getBeatId());
        }
    }

    @Override
    public void onReceiveNotifyItemChangedById(int id) {
        mLimitSingAdapter.notifyItemChange(id);
    }

    @Override
    public void onReceiveRestrictDataSuccess(AccompanyRestrictEntity entity) {
        stateFrameLayout.setState(3);
        mLimitSingAdapter.setData(entity);
    }

    @Override
    public void onReceiveRestrictDataFail(int errorCode, String string) {
        if (ErrorCodeConfig.hasBaseNetError(errorCode) && mLimitSingAdapter.getItemCount() < 1) {
            stateFrameLayout.setState(2);
        } else if (!TextUtils.isEmpty(string)) {
            stateFrameLayout.setState(0);
            ToastUtils.showText(string);
        }
    }

    @Override
    public void onReceivedShowRoomRestrictWarning(HintAction action) {
        // The dialog is built only when checkRun accepts the activity. The given action is passed
        // to the dialog for the confirm button.
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.room_restrict_sing_error_hint,
                    R.string.confirm, action).show();
        }
    }

    @Override
    public void onReceiveShowAccompanyDefaultHint() {
        tvSubTitle.setText(R.string.room_restrict_sing_default_hint);
    }

    @Override
    public void onReceivePlayStartOrPause(int beatId, boolean hint) {
        if (mLimitSingAdapter != null) {
            mLimitSingAdapter.onReceivePlayStartOrPause(beatId, hint);
        }
    }

    @Override
    public void onEnterSingerDetail(AccompanySingersInfo entity) {
        mPresenter.toEnterSingerDetail(entity);
    }

    @Override
    public void onCollectAccompany(AccompanyInfo entity) {
        mPresenter.collectAccompany(entity);
    }

    @Override
    public void openVip(int from) {
        mPresenter.onOpenVip(from);
    }

    @Override
    public void onRoomAccompanyClick(AccompanyInfo entity, MicDuetParamEntity param) {
        mPresenter.onRoomAccompanyClick(entity, param);
    }

    @Override
    public void playOrPauseOriginal(AccompanyInfo entity) {
        mPresenter.playOrPauseOriginal(entity);
    }

    @Override
    public void toAccompanyDetail(AccompanyInfo entity) {
        mPresenter.toAccompanyDetail(entity);
    }

    public void setReplaceSong(MicQueueUserEntity songEntity) {
        mPresenter.setReplaceSong(songEntity);
    }

    @Override
    public void onNotifySongMicSuccess(String beatId, boolean open, boolean original) {
        if (roomAccompanyListener != null) {
            roomAccompanyListener.onReceivedSongMicSuccess(beatId, open, original);
        }
    }

    @Override
    public void onRefreshData() {
        if (mLimitSingAdapter != null) {
            mLimitSingAdapter.notify(mLimitSingAdapter.getItemCount());
        }
    }

    @Override
    public void showLoading(boolean show) {
        FragmentActivity activity = getActivity();
        if (activity instanceof IRefreshBindParent) {
            ((IRefreshBindParent) activity).showRefreshLoading(show, RoomMicSequenceFragment.class.getName());
        }
    }

    @Override
    public void onNotifyReplaceSongSuccess(MicQueueUserEntity entity, boolean reconnect) {
        if (roomAccompanyListener != null) {
            roomAccompanyListener.onReceivedReplaceSongSuccess(entity, reconnect);
        }
    }

    /**
     * Returns this so it can be chained after newInstance. With no listener set, the song-mic and
     * replace-song results are dropped.
     */
    public AccompanyRestrictFragment setRoomAccompanyListener(IRoomAccompanyListener listener) {
        this.roomAccompanyListener = listener;
        return this;
    }

    public void onStopPlayback() {
        mPresenter.onStopPlayback();
    }
}
