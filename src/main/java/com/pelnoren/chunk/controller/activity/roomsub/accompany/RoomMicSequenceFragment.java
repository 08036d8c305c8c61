/*
 * Shows the room's mic queue and acts as the MVP view for it. The presenter pushes queue data,
 * removals, reorders, compere results and live changes into RoomMicSequenceAdapter, while the
 * adapter's row clicks come back through WheatSequenceManageListener and are forwarded to the
 * presenter. A StateFrameLayout switches between loading, content, empty and error pages, and the
 * retrying flag ties a retry tap to the next result. The optional host listener gets the waiting
 * count, the switch to the accompaniment page and song replacement. The list stays empty until
 * onReceivedInitInfo runs, because that is where the adapter is attached.
 */
package com.pelnoren.chunk.controller.activity.roomsub.accompany;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.im.message.MicDuetChangedMessage;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindParent;
import com.pelnoren.chunk.controller.adapter.roomsub.RoomMicSequenceAdapter;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class RoomMicSequenceFragment extends BaseMVPFrameFragment2<RoomMicSequenceContract.IPresenter, RoomMicSequenceContract.IModel> implements RoomMicSequenceContract.IView, RoomMicSequenceAdapter.WheatSequenceManageListener {

    private RecyclerView roomMicSequence_recyclerView;
    private RoomMicSequenceAdapter micSequenceAdapter;
    private StateFrameLayout stateFrameLayout;//崩溃页布局

    /**
     * Optional host listener; every use is null-checked, so the fragment works without one.
     */
    private RoomMicSequenceFragmentListener mListener;
    /**
     * Set in onReceivedInitInfo and read by setEmptyView to decide whether the compere button on
     * the empty page is shown and clickable.
     */
    private boolean hasComperePermission;//有主持麦权限

    /**
     * True from a retry tap until the next success or failure callback, so that a failure with a
     * non-network code still replaces the loading page set by the retry.
     */
    private boolean retrying;

    /**
     * Returns this so it can be chained, e.g. newInstance().setListener(host).
     */
    public RoomMicSequenceFragment setListener(RoomMicSequenceFragmentListener listener) {
        mListener = listener;
        return this;
    }

    public static RoomMicSequenceFragment newInstance() {
        return new RoomMicSequenceFragment();

    }

    @Override
    protected RoomMicSequenceContract.IPresenter providePresenter() {
        return new RoomMicSequencePresenter();
    }

    @Override
    protected RoomMicSequenceContract.IModel provideModel() {
        return new RoomMicSequenceModel();
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_room_mic_sequence_layout;
    }

    @Override
    protected void onInitViews(View rootView) {
        stateFrameLayout = (StateFrameLayout) rootView.findViewById(R.id.stateFrameLayout);//崩溃页
        stateFrameLayout.resetOnRetryListener(() -> {
            // 加载中
            stateFrameLayout.setState(1);
            retrying = true;
            // The result comes back through the presenter as onReceivedServerMicSuccess or
            // onReceivedServerFai, and both clear retrying.
            mPresenter.requestServerMicSequences();
        });
        roomMicSequence_recyclerView = (RecyclerView) rootView.findViewById(R.id.roomMicSequence_recyclerView);
        roomMicSequence_recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));
        // Created here but not attached to the RecyclerView until onReceivedInitInfo, after the
        // permissions it needs are known.
        micSequenceAdapter = new RoomMicSequenceAdapter(rootView.getContext());
    }

    @Override
    public void onReceivedInitInfo(boolean hasManage, boolean hasComperePermission) {
        // Stored before the activity check, so setEmptyView still uses the received permission
        // even when the adapter is not attached.
        this.hasComperePermission = hasComperePermission;
        if (getActivity() == null) {
            return;
        }

        // Row clicks in the adapter call this fragment's WheatSequenceManageListener methods,
        // which hand them to the presenter.
        micSequenceAdapter.setListener(this);
        micSequenceAdapter.setHasManage(hasManage, hasComperePermission);
        roomMicSequence_recyclerView.setAdapter(micSequenceAdapter);
    }

    @Override
    public void onReceivedServerMicSuccess(List<MicQueueUserEntity> micSequences, int waitSingCount, boolean needShowEmpty) {
        retrying = false;
        // The host gets the server's waitSingCount, not the row count, so the two can differ.
        if (mListener != null) {
            mListener.updateMicNum(waitSingCount);
        }
        // A null or empty list clears the adapter with a new list and shows the empty page;
        // needShowEmpty is passed to the adapter unchanged.
        if (CollectionUtils.isEmpty(micSequences)) {
            micSequenceAdapter.updateData(new ArrayList<>(), needShowEmpty);
            setEmptyView();
        } else {
            // 加载成功
            stateFrameLayout.setState(3);
            micSequenceAdapter.updateData(micSequences, needShowEmpty);
        }
    }

    /**
     * Only base network errors switch to the error page; other codes keep whatever is currently
     * shown, except after a retry, which has replaced it with loading.
     */
    @Override
    public void onReceivedServerFai(int code, String message) {
        // Read before clearing so this call still sees whether a retry is pending; the flag is
        // cleared on both paths.
        boolean wasRetrying = retrying;
        retrying = false;
        if (ErrorCodeConfig.hasBaseNetError(code) || wasRetrying)
            stateFrameLayout.setState(2);
    }

    /**
     * The buttons are looked up inside the state layout after switching to the empty state, and
     * each is skipped if not found.
     */
    private void setEmptyView() {
        // 空数据
        stateFrameLayout.setState(4);

        BaseTextView selectSongView = (BaseTextView) stateFrameLayout.findViewById(R.id.roomMicSequence_btv_selectSong);
        if (selectSongView != null) {
            selectSongView.setOnClickListener(mOnBaseClickListener);
        }

        BaseTextView compereMicView = (BaseTextView) stateFrameLayout.findViewById(R.id.roomMicSequence_btv_selectCompere);
        if (compereMicView != null) {
            // Without compere permission the button is hidden and its click listener removed, so
            // it cannot trigger onMicCompereClick.
            compereMicView.setVisibility(hasComperePermission ? View.VISIBLE : View.GONE);
            compereMicView.setOnClickListener(hasComperePermission ? mOnBaseClickListener : null);
        }
    }

    /**
     * One listener serves both empty-page buttons and dispatches on the view id.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.roomMicSequence_btv_selectSong) {
                mPresenter.onMicSingClick();
            } else if (v.getId() == R.id.roomMicSequence_btv_selectCompere) {
                mPresenter.onMicCompereClick();
            }
        }
    };

    @Override
    public void onReceivedDeleteMic(MicQueueUserEntity micSequence, boolean needAnim) {
        // After the removal the adapter's own row count decides the empty page and is sent to the
        // host; e.g. removing the last row gives 0, shows the empty page and reports 0.
        micSequenceAdapter.remove(micSequence, needAnim);
        int realDataSize = micSequenceAdapter.getRealDataSize();
        if (realDataSize == 0) {
            setEmptyView();
        }

        if (mListener != null) {
            mListener.updateMicNum(realDataSize);
        }
    }

    @Override
    public void onReceivedPriorityMic(MicQueueUserEntity micSequence, boolean sendCmd) {
        // Reordering is left to the adapter; sendCmd is passed through unchanged.
        micSequenceAdapter.bring(micSequence, sendCmd);
    }

    @Override
    public void onReceiveReplaceSong(MicQueueUserEntity otherSongMicQueue) {
        if (mListener != null) {
            mListener.onReceiveReplaceSong(otherSongMicQueue);
        }
    }

    /**
     * The adapter callbacks from here through removeDuetUser only forward to the presenter and
     * keep no state in the fragment.
     */
    @Override
    public void onMemberClicked(MicQueueUserEntity micSequence) {
        mPresenter.onMemberClicked(micSequence);
    }

    @Override
    public void onDeleteClick(MicQueueUserEntity micSequence, boolean needAnim) {
        mPresenter.onDeleteClick(micSequence, needAnim);
    }

    @Override
    public void onCutSongClick(MicQueueUserEntity micSequence, boolean needAnim) {
        mPresenter.onCutSongClick(micSequence, needAnim);
    }

    @Override
    public void onPriorityClick(MicQueueUserEntity micSequence) {
        mPresenter.onPriorityClick(micSequence);
    }

    @Override
    public void onReplaceClick(MicQueueUserEntity micSequence) {
        mPresenter.onReplaceClick(micSequence);
    }

    /**
     * Maps to the same presenter call as the compere button on the empty page.
     */
    @Override
    public void onCompereClick() {
        mPresenter.onMicCompereClick();
    }

    @Override
    public void onDownloadClick(MicQueueUserEntity micQueue) {
        mPresenter.onDownloadClick(micQueue);
    }

    @Override
    public void onDuetMemberClicked(MicQueueUserEntity musicAnchorMicQueue, CurrentDuetDeputyUserEntity currentDeputyUserEntity) {
        mPresenter.onDuetMemberClicked(musicAnchorMicQueue, currentDeputyUserEntity);
    }

    @Override
    public void invitationDuetUser(MicQueueUserEntity micQueue) {
        mPresenter.invitationDuetUser(micQueue);
    }

    @Override
    public void removeDuetUser(MicQueueUserEntity micQueue) {
        mPresenter.removeDuetUser(micQueue);
    }

    @Override
    public void onReceiveCompereSuccess(MicQueueUserEntity myMic, boolean userClicked, boolean cmdSong) {
        // Switches to the content page first, since the list may be showing the empty page when
        // the first entry arrives.
        stateFrameLayout.setState(3);
        micSequenceAdapter.appendAndBring(myMic, cmdSong);
        // The host count is updated only for a user-started compere request.
        if (userClicked && mListener != null) {
            mListener.updateMicNum(micSequenceAdapter.getRealDataSize());
        }
    }

    @Override
    public void onReceivedChangeToAccompanyPage() {
        if (mListener != null) {
            mListener.onMicSingClick();
        }
    }

    @Override
    public void onReceivedRefreshMicData(MicQueueUserEntity micSequence, boolean sendCmd) {
        micSequenceAdapter.refresh(micSequence, sendCmd);
    }


    /**
     * 麦序改变
     */
    @Override
    public void onReceivedMicQueueChanged(MicQueueUserEntity micSequence) {
        micSequenceAdapter.micQueueChanged(micSequence);
    }

    /**
     * 麦位歌手变更
     */
    @Override
    public void onReceivedMicDuetChangedMessage(MicDuetChangedMessage message) {
        micSequenceAdapter.micDuetChanged(message);
    }

    @Override
    public void showLoading(boolean show) {
        // Ignored unless the host activity implements IRefreshBindParent; the class name
        // identifies which page asks for the indicator.
        FragmentActivity activity = getActivity();
        if (activity instanceof IRefreshBindParent) {
            ((IRefreshBindParent) activity).showRefreshLoading(show, RoomMicSequenceFragment.class.getName());
        }
    }

    /**
     * Public but outside IView; it reorders the adapter the same way onReceivedPriorityMic does.
     */
    public void onReceivedReplaceSongSuccess(MicQueueUserEntity otherSongMicQueue, boolean sendCmd) {
        micSequenceAdapter.bring(otherSongMicQueue, sendCmd);
    }

    /**
     * Implemented by the host to receive page switches, song replacement and queue counts.
     */
    public interface RoomMicSequenceFragmentListener {

        /**
         * 切换麦序为伴奏模块
         */
        void onMicSingClick();

        /**
         * 官麦给点击的那个人唱歌的权限
         */
        void onReceiveReplaceSong(MicQueueUserEntity otherSongMicQueue);

        /**
         * 更新麦序人数
         */
        void updateMicNum(int num);
    }
}
