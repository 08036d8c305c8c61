/*
 * Shows the host's song list page with background-sound buttons. On each view creation it loads
 * the host music list from RecordController in a background Task. It then switches to the UI
 * thread to fill the adapter or show the empty panel. Adapter clicks come back through
 * CompereListClickListener and are forwarded to the CompereListListener set by the dialog. Event
 * 40 updates the playing song in the adapter, and event 41 reloads the list. The subscription is
 * added in onCreateView and removed in onDestroyView. The buttons send CompereBGSEnum values to
 * the listener or open HostMusicActivity or AccompanyActivity.
 */
package com.pelnoren.chunk.controller.fragment.compere;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.intent.IntentKey;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.widget.MyRecyclerView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanyActivity;
import com.pelnoren.chunk.controller.activity.users.music.HostMusicActivity;
import com.pelnoren.chunk.controller.adapter.compere.RoomCompereListFragmentAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class RoomCompereListFragment extends BaseFragment implements RoomCompereListFragmentAdapter.CompereListClickListener, EventObserver {

    /**
     * Callbacks are run only when a listener is set. Every call is skipped while it is null.
     */
    public interface CompereListListener {
        void onAccompanyPlayClicked(AccompanyInfo accompany);
        void onAccompanyRestartClicked(AccompanyInfo accompany);
        void onAccompanyPauseClicked(AccompanyInfo accompany);
        void onPlayBGSClicked(RoomConfig.CompereBGSEnum compereBGSEnum);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    private CompereListListener mListener;
    public RoomCompereListFragment setListener(CompereListListener listener) {
        mListener = listener;
        return this;
    }

    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first creation builds the view and loads with isInit true. Later creations reuse the
        // view after detaching it from its old parent, then reload with isInit false. That reload
        // may start the first song when the list goes from empty to filled.
        if (mRootView == null) {
            mRootView = initView(inflater, container, savedInstanceState);
            addListeners(mRootView);

            initData();
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRootView);
            }

            refreshData();
        }
        // 40: playing accompaniment changed, 41: accompaniment list refresh
        EventProxy.addEventListener(this, 40, 41);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the subscription added on every onCreateView, so each view lifetime registers
        // once and unregisters once.
        EventProxy.removeEventListener(this);
    }

    private FrameLayout compereDialog_fl_empty;
    private LinearLayout compereDialog_ll_emptyClickArea;
    private BaseTextView compereDialog_btv_cachinnation; // 笑场
    private BaseTextView compereDialog_btv_applause; // 掌声
    private BaseTextView compereDialog_btv_contempt; // 鄙视
    private BaseTextView compereDialog_btv_mua; // 嘟嘟嘟
    private BaseTextView compereDialog_btv_manageMusic; // 管理音乐
    private MyRecyclerView compereDialog_mrv_musicList;

    private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_room_compere_list_layout, container, false);

        compereDialog_fl_empty = (FrameLayout) view.findViewById(R.id.compereDialog_fl_empty);
        compereDialog_ll_emptyClickArea = (LinearLayout) view.findViewById(R.id.compereDialog_ll_emptyClickArea);
        // The empty panel stays hidden until the first load decides which of it and the list to
        // show.
        compereDialog_fl_empty.setVisibility(View.GONE);

        compereDialog_btv_cachinnation = (BaseTextView) view.findViewById(R.id.compereDialog_btv_cachinnation);
        compereDialog_btv_applause = (BaseTextView) view.findViewById(R.id.compereDialog_btv_applause);
        compereDialog_btv_contempt = (BaseTextView) view.findViewById(R.id.compereDialog_btv_contempt);
        compereDialog_btv_mua = (BaseTextView) view.findViewById(R.id.compereDialog_btv_mua);
        compereDialog_btv_manageMusic = (BaseTextView) view.findViewById(R.id.compereDialog_btv_manageMusic);

        compereDialog_mrv_musicList = (MyRecyclerView) view.findViewById(R.id.compereDialog_mrv_musicList);
        compereDialog_mrv_musicList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        compereDialog_mrv_musicList.setLayoutManager(new LinearLayoutManager(null, LinearLayoutManager.VERTICAL, false));
        return view;
    }

    private void addListeners(View rootView) {
        InnerClickListener innerClickListener = new InnerClickListener();
        compereDialog_btv_cachinnation.setOnClickListener(innerClickListener); // 笑场
        compereDialog_btv_applause.setOnClickListener(innerClickListener); // 掌声
        compereDialog_btv_contempt.setOnClickListener(innerClickListener); // 鄙视
        compereDialog_btv_mua.setOnClickListener(innerClickListener); // 嘟嘟嘟
        compereDialog_btv_manageMusic.setOnClickListener(innerClickListener); // 管理音乐
        compereDialog_ll_emptyClickArea.setOnClickListener(innerClickListener);
    }

    private void initData() {
        refreshAccompanyList(true);
    }

    private void refreshData() {
        refreshAccompanyList(false);
    }

    /**
     * buildAdapter returns true once the adapter exists, so the load always runs. The handler is
     * posted with postToBackground to read the list. The view changes are made with runOnUiThread,
     * and only when checkRun accepts the activity.
     */
    private void refreshAccompanyList(final boolean isInit) {
        if (buildAdapter()) {
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int msg, Object[] args) {
                    final ArrayList<AccompanyInfo> accompanyList = RecordController.getInstance().getHostMusicDataList();
                    FragmentActivity dependentActivity = getActivity();
                    if (checkRun(dependentActivity))
                        dependentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // oldCount must be read before setData replaces the data. It is
                                // the size before this refresh and drives the auto-play decision
                                // below.
                                int oldCount = mAdapter.getItemCount();
                                boolean isEmpty = accompanyList == null || accompanyList.size() == 0;
                                compereDialog_fl_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                                compereDialog_mrv_musicList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                                // An empty list is passed to the adapter as null, so the adapter
                                // sees no items.
                                mAdapter.setData(isEmpty ? null : accompanyList);

                                // The first load only shows data and never starts playback.
                                if (isInit)
                                    return;

                                // Example: the list was empty (oldCount 0) and a refresh now
                                // brings 3 songs. playFirst gives the first item, which goes
                                // through onAccompanyPlayClicked. If 2 songs were already shown,
                                // nothing is played.
                                if(oldCount == 0 && !isEmpty) {
                                    AccompanyInfo firstItem = mAdapter.playFirst();
                                    if(firstItem != null) {
                                        onAccompanyPlayClicked(firstItem);
                                    }

                                }

                            }
                        });

                }
            }).postToBackground();
        }
    }


    private RoomCompereListFragmentAdapter mAdapter;
    /**
     * Double-checked creation under this fragment's lock. The inflater comes from the list view's
     * context, and the adapter is attached to the list as it is created.
     */
    private boolean buildAdapter() {
        if (mAdapter == null)
            synchronized (this) {
                if (mAdapter == null) {
                    mAdapter = new RoomCompereListFragmentAdapter(LayoutInflater.from(compereDialog_mrv_musicList.getContext()));
                    mAdapter.setListener(this);
                    compereDialog_mrv_musicList.setAdapter(mAdapter);
                }
            }

        return mAdapter != null;
    }

    @Override
    public void onAccompanyPlayClicked(AccompanyInfo accompany) {
        // Event 40 is sent without arguments. onNotify drops it for lack of an AccompanyInfo, so
        // the highlighted song changes only on a 40 event that carries one.
        EventProxy.notifyEvent(40);
        if (mListener != null)
            mListener.onAccompanyPlayClicked(accompany);
    }

    @Override
    public void onAccompanyRestartClicked(AccompanyInfo accompany) {
        if (mListener != null)
            mListener.onAccompanyRestartClicked(accompany);
    }

    @Override
    public void onAccompanyPauseClicked(AccompanyInfo accompany) {
        if (mListener != null)
            mListener.onAccompanyPauseClicked(accompany);
    }

    @Override
    public void onNotify(Object sender, int eventId, final Object... args) {
        // Event 40 must carry the playing AccompanyInfo in args[0]. Without arguments it is
        // ignored, and otherwise the adapter is updated on the UI thread.
        if (eventId == 40) {
            if (args == null || args.length <= 0)
                return;

            FragmentActivity dependentActivity = getActivity();
            if (checkRun(dependentActivity))
                dependentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter != null)
                            mAdapter.updatePlayingSong((AccompanyInfo) args[0]);
                    }
                });
        }else if(eventId == 41){
            // Reloads like a re-created view, so a list that goes from empty to filled also starts
            // its first song.
            refreshData();
        }
    }

    /**
     * One listener handles every button and the empty area, branching on the view id.
     */
    private class InnerClickListener extends OnBaseClickListener {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.compereDialog_btv_cachinnation) {
                if (mListener != null)
                    mListener.onPlayBGSClicked(RoomConfig.CompereBGSEnum.CACHINNATION); // 笑场
            } else if (id == R.id.compereDialog_btv_applause) {
                if (mListener != null)
                    mListener.onPlayBGSClicked(RoomConfig.CompereBGSEnum.APPLAUSE); // 掌声
            } else if (id == R.id.compereDialog_btv_contempt) {
                if (mListener != null)
                    mListener.onPlayBGSClicked(RoomConfig.CompereBGSEnum.CONTEMPT); // 鄙视
            } else if (id == R.id.compereDialog_btv_mua) {
                if (mListener != null)
                    mListener.onPlayBGSClicked(RoomConfig.CompereBGSEnum.MUA); // 嘟嘟嘟
            } else if (id == R.id.compereDialog_btv_manageMusic) {
                FragmentActivity dependentActivity = getActivity();
                if (checkRun(dependentActivity)) {
                    Intent intent = new Intent(dependentActivity, HostMusicActivity.class);
                    startActivity(intent);
                }
            } else if (id == R.id.compereDialog_ll_emptyClickArea) {
                FragmentActivity dependentActivity = getActivity();
                if (checkRun(dependentActivity)) {
                    Intent intent = new Intent(dependentActivity, AccompanyActivity.class);
                    // The operation is sent as an enum ordinal, so the receiving activity must map
                    // it back with the same enum order. Reordering AccompanyOperateEnum changes
                    // what this extra means.
                    intent.putExtra(IntentKey.ACCOMPANY_OPERATE, AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC.ordinal());
                    startActivity(intent);
                }
            }
        }
    }
}
