/*
 * Song-picking screen built on BaseAccompanyFragment. It adds a search header with an
 * audio-quality indicator to the app bar and, once the operation is known, a title bar chosen by
 * that operation. Tapping search hands off to the presenter. Tapping the quality indicator opens a
 * rate-change dialog, and that dialog's change callback, like the subscription to automatic
 * quality changes, refreshes which indicator is shown. Mic, replace and compere results are
 * relayed to an optional IRoomAccompanyListener, and the audio-type subscription made in initView
 * is released in onIViewDestroyed.
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.dialog.AccompanyAudioRateChangeDialog;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.party.R;

/**
 * Description :选歌界面
 */
public class AccompanyFragment extends BaseAccompanyFragment {


    /**
     * Set in initView. While it is null, onReceivedInitViewPager adds no title bar.
     */
    private View rootView;
    /**
     * Paired with topRightHigh as two alternative indicators; freshTitleRightView shows one and
     * hides the other.
     */
    private View topRightNormal;
    private View topRightHigh;
    private AccompanyOperateEnum operateEnum;
    private IRoomAccompanyListener roomAccompanyListener;
    /**
     * Kept so it can be released. Each inflateSearchView call replaces it, and onIViewDestroyed
     * clears it.
     */
    private Subscription mAccompanyAudioTypeSubscription;
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Both indicators open the same dialog, seeded with the stored audio type and
            // reporting back through changeListener.
            if (v.getId() == R.id.llTopRightHigh || v.getId() == R.id.tvTopRightNormal) {
                AccompanyAudioRateChangeDialog accompanyAudioRateChangeDialog = new AccompanyAudioRateChangeDialog(AccompanyFragment.this, AccompanyUtils.getAccompanyAudioType(), changeListener);
                accompanyAudioRateChangeDialog.setDependentActivity(getActivity());
                DialogHint dialogHint = DialogHint.make(accompanyAudioRateChangeDialog);
                dialogHint.show();
            } else if (v.getId() == R.id.llSearchLayout) {
                mPresenter.onSearchAccompany();
            }
        }
    };

    /**
     * Only a confirmed rate change refreshes the header; onDismiss does nothing.
     */
    private final AccompanyAudioRateChangeDialog.IAccompanyAudioRateChangeDialog changeListener = new AccompanyAudioRateChangeDialog.IAccompanyAudioRateChangeDialog() {
        @Override
        public void onAccompanyAudioRateChanged() {
            freshTitleRightView();
        }

        @Override
        public void onDismiss(AccompanyUtils.AccompanyAudioType currentAudioType) {

        }
    };

    /**
     * operate is stored by its ordinal, so it must be non-null, and reordering
     * AccompanyOperateEnum changes which constant a stored integer means.
     */
    public static AccompanyFragment newInstance(AccompanyOperateEnum operate, MicQueueUserEntity singBean, int pageLevel) {
        AccompanyFragment fragment = new AccompanyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("accompany_operate", operate.ordinal());
        bundle.putParcelable("song_bean", singBean);
        bundle.putInt("page_level", pageLevel);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void initView(View rootView) {
        // The base initView runs first, because accompanyViewPager and mAppBar are used right
        // after it.
        super.initView(rootView);
        this.rootView = rootView;
        // Keeps one page on each side of the current one alive.
        accompanyViewPager.setOffscreenPageLimit(1);
        inflateSearchView(mAppBar);
    }

    private void inflateHostTitleView(ViewGroup viewGroup) {
        if (viewGroup != null) {
            // Inflated with attachToRoot false, so addView can insert it at index 0, above the
            // container's existing children.
            final View hostTitle = getLayoutInflater().inflate(R.layout.fragment_accompany_host_title_layout, viewGroup, false);
            final TopView topView = (TopView) hostTitle.findViewById(R.id.topView);
            topView.initCommonTop(R.string.host_music);
            topView.setLeftImageResource(R.drawable.snatch_sing_home_panel_close);
            topView.showBottomLine(false);
            topView.getLeftlayout().setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    FragmentActivity activity = AccompanyFragment.this.getActivity();
                    // checkRun is consulted before finishing the activity.
                    if (checkRun(activity)) {
                        activity.finish();
                    }
                }
            });
            viewGroup.addView(hostTitle, 0);
        }
    }

    private void inflateDefaultTitleView(ViewGroup viewGroup) {
        if (viewGroup != null) {
            // Same layout as the host title, but with a different string, the default left icon,
            // and the quality indicators hidden.
            final View hostTitle = getLayoutInflater().inflate(R.layout.fragment_accompany_host_title_layout, viewGroup, false);
            final TopView topView = (TopView) hostTitle.findViewById(R.id.topView);
            topView.initCommonTop(R.string.style_local);
            topView.showBottomLine(false);
            topView.getLeftlayout().setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    FragmentActivity activity = AccompanyFragment.this.getActivity();
                    if (checkRun(activity)) {
                        activity.finish();
                    }
                }
            });
            viewGroup.addView(hostTitle, 0);
            // Both fields were set by inflateSearchView inside initView. This path only runs once
            // rootView is non-null, and initView sets rootView in that same call.
            topRightNormal.setVisibility(View.GONE);
            topRightHigh.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化音质状态
     */
    private void freshTitleRightView() {
        freshTitleRightView(AccompanyUtils.getAccompanyAudioType());
    }

    /**
     * 当前音质类型改变
     *
     * @param currentAudioType
     */
    private void freshTitleRightView(AccompanyUtils.AccompanyAudioType currentAudioType) {
        // Any type other than High, null included, shows the normal indicator. For example, High
        // shows topRightHigh, and anything else shows topRightNormal.
        if (currentAudioType == AccompanyUtils.AccompanyAudioType.High) {
            topRightNormal.setVisibility(View.GONE);
            topRightHigh.setVisibility(View.VISIBLE);
        } else {
            topRightNormal.setVisibility(View.VISIBLE);
            topRightHigh.setVisibility(View.GONE);
        }
    }


    private void inflateSearchView(ViewGroup mAppBar) {
        View headerView = getLayoutInflater().inflate(R.layout.fragment_accompany_search_layout, mAppBar, false);
        View searchLayoutLl = headerView.findViewById(R.id.llSearchLayout);
        searchLayoutLl.setOnClickListener(clickListener);
        topRightNormal = headerView.findViewById(R.id.tvTopRightNormal);
        topRightHigh = headerView.findViewById(R.id.llTopRightHigh);
        topRightNormal.setOnClickListener(clickListener);
        topRightHigh.setOnClickListener(clickListener);
        // The earlier subscription is dropped before subscribing again, so repeated initView calls
        // don't leave stale listeners. The field is cleared before unsubscribe runs.
        if (mAccompanyAudioTypeSubscription != null) {
            Subscription subscription = mAccompanyAudioTypeSubscription;
            mAccompanyAudioTypeSubscription = null;
            subscription.unsubscribe();
        }
        // Automatic changes pass their new type straight in, not re-reading the stored type.
        mAccompanyAudioTypeSubscription = AccompanyUtils.subscribeAudioTypeChanged(new AccompanyUtils.AudioTypeChangedSubscriber() {
            @Override
            public void onAudioTypeAutoChangedByVip(AccompanyUtils.AccompanyAudioType changeType) {
                freshTitleRightView(changeType);
            }
        });
        // Syncs the indicators with the stored type before the header is shown.
        freshTitleRightView();
        mAppBar.addView(headerView, 0);
    }

    @Override
    public void onReceivedInitViewPager(AccompanyOperateEnum operate, MicQueueUserEntity singBean) {
        super.onReceivedInitViewPager(operate, singBean);
        operateEnum = operate;
        if (rootView != null) {
            final LinearLayout mTopViewLl = (LinearLayout) rootView.findViewById(R.id.ll_top_view);
            // HOST_MUSIC and CHAT_ROOM_BGM share the host title and DEFAULT gets the default
            // title; any other operation adds no title bar.
            if (operate == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC || operate == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM) {
                inflateHostTitleView(mTopViewLl);
            } else if (operate == AccompanyOperateEnum.ACCOMPANY_DEFAULT) {
                inflateDefaultTitleView(mTopViewLl);
            }
        }
    }

    @Override
    public void onIViewDestroyed() {
        super.onIViewDestroyed();
        // Same release order as in inflateSearchView: clear the field first, then unsubscribe.
        if (mAccompanyAudioTypeSubscription != null) {
            Subscription subscription = mAccompanyAudioTypeSubscription;
            mAccompanyAudioTypeSubscription = null;
            subscription.unsubscribe();
        }
    }

    @Override
    public void onNotifySongMicSuccess(String songName, boolean fromMyself, boolean dueting) {
        // Each relay does nothing when no listener was set.
        if (roomAccompanyListener != null) {
            roomAccompanyListener.onReceivedSongMicSuccess(songName, fromMyself, dueting);
        }
    }

    @Override
    public void onNotifyReplaceSongSuccess(MicQueueUserEntity singBean, boolean fromMyself) {
        if (roomAccompanyListener != null) {
            roomAccompanyListener.onReceivedReplaceSongSuccess(singBean, fromMyself);
        }
    }

    @Override
    public void onNotifyCompereSuccess(MicQueueUserEntity singBean, boolean isChatRoomBGM) {
        if (roomAccompanyListener != null) {
            roomAccompanyListener.onReceiveCompereSuccess(singBean, isChatRoomBGM);
        }
    }

    /**
     * Returns this, so it can be chained after newInstance.
     */
    public AccompanyFragment setRoomAccompanyListener(IRoomAccompanyListener roomAccompanyListener) {
        this.roomAccompanyListener = roomAccompanyListener;
        return this;
    }
}
