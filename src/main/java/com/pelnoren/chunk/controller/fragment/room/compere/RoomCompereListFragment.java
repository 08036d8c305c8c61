/*
 * Shows the host's accompaniment music list inside the compere tune dialog and forwards song
 * clicks to a RoomCompereTuneDialog.CompereListListener. The list comes from RecordController's
 * host music data. It is read inside a Task and applied to the views through runOnUiThread, and
 * the same path serves the first load and later refreshes. The fragment keeps its root view when
 * its view is recreated. While the view exists it listens to EventProxy events 36 and 37, updating
 * the playing song on 36 and reloading on 37. When the list is empty, a clickable empty area
 * replaces the RecyclerView and leads to the accompaniment screens.
 */
package com.pelnoren.chunk.controller.fragment.room.compere;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.widget.MyRecyclerView;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanyActivity;
import com.pelnoren.chunk.controller.activity.users.music.HostMusicActivity;
import com.pelnoren.chunk.controller.adapter.compere.RoomCompereListFragmentAdapter;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class RoomCompereListFragment extends BaseFragment implements RoomCompereListFragmentAdapter.CompereListClickListener, EventObserver {

    /**
     * Container of the empty-state prompt, shown instead of the music list when a load finds no
     * songs.
     */
    private LinearLayout compereDialog_ll_emptyClickArea;
    private BaseTextView compereDialog_btv_empty;
    private BaseTextView compereDialog_btv_manageMusic;
    private MyRecyclerView compereDialog_mrv_musicList;

    /**
     * Root view cached across onCreateView calls, so views, listeners and the adapter are built
     * only once per fragment instance.
     */
    private View mRootView;

    /**
     * Created lazily by buildAdapter; volatile because it is read in the double-checked lock there
     * and inside Runnables posted back from the load task.
     */
    private volatile RoomCompereListFragmentAdapter mAdapter;

    /**
     * May stay null; then both click callbacks return false and no event 36 is sent.
     */
    private RoomCompereTuneDialog.CompereListListener mListener;

    /**
     * Returns this so the listener can be set in the same expression that creates the fragment.
     */
    public RoomCompereListFragment setListener(RoomCompereTuneDialog.CompereListListener listener) {
        mListener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The first call inflates, wires the listeners and does the initial load; a later call
        // reuses the cached view and only reloads the data.
        if (mRootView == null) {
            mRootView = initView(inflater, container, savedInstanceState);
            addListeners();
            initData();
        } else {
            // A View can have only one parent, so the cached root is detached from its previous
            // container before it is returned; adding it again while still attached would throw.
            ViewParent parent = mRootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRootView);
            }
            // Uses the refresh path, so a list that went from empty to non-empty starts playing
            // its first song.
            refreshData();
        }
        // Registered on every onCreateView and removed in onDestroyView, which ties the
        // subscription to the view's lifetime.
        EventProxy.addEventListener(this, 36,
                37);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventProxy.removeEventListener(this);
    }

    private View initView(LayoutInflater inflater, @Nullable ViewGroup container,
                          @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_room_compere_list_layout, container, false);
        compereDialog_ll_emptyClickArea = view.findViewById(R.id.compereDialog_ll_emptyClickArea);
        compereDialog_btv_empty = view.findViewById(R.id.compereDialog_btv_empty);
        // The empty area starts hidden; refreshAccompanyList decides whether it or the list is
        // shown.
        compereDialog_ll_emptyClickArea.setVisibility(View.GONE);
        compereDialog_btv_manageMusic = view.findViewById(R.id.compereDialog_btv_manageMusic);
        compereDialog_mrv_musicList = view.findViewById(R.id.compereDialog_mrv_musicList);
        compereDialog_mrv_musicList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        compereDialog_mrv_musicList.setLayoutManager(new LinearLayoutManager(null, LinearLayoutManager.VERTICAL, false));
        return view;
    }

    private void addListeners() {
        InnerClickListener listener = new InnerClickListener();
        compereDialog_btv_manageMusic.setOnClickListener(listener);
        compereDialog_btv_empty.setOnClickListener(listener);
    }

    private void initData() {
        refreshAccompanyList(true);
    }

    private void refreshData() {
        refreshAccompanyList(false);
    }

    /**
     * isInit separates the first load from later refreshes, and only a refresh may auto-play.
     * Example: the view opens with no songs (oldCount 0), a song is added and event 37 arrives.
     * The refresh sees oldCount 0 and a non-empty list, so it calls playFirst and reports that
     * song as the next accompaniment with no current one.
     */
    private void refreshAccompanyList(final boolean isInit) {
        // buildAdapter runs before the task, so the Runnable below can read mAdapter without a
        // null check.
        if (buildAdapter()) {
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int taskId, Object[] arguments) {
                    // A null list and a zero-length list both count as empty, and the adapter then
                    // receives null.
                    final ArrayList<AccompanyInfo> accompanyList = RecordController.getInstance().getHostMusicDataList();
                    boolean isEmpty = accompanyList == null || accompanyList.size() == 0;
                    final boolean showEmpty = isEmpty;
                    FragmentActivity ac = getActivity();
                    // The UI update is posted only when checkRun accepts the activity from
                    // getActivity, which can be null once the fragment is detached.
                    if (checkRun(ac)) {
                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Read before setData replaces the contents, so it counts the rows
                                // shown before this load.
                                int oldCount = mAdapter.getItemCount();
                                compereDialog_ll_emptyClickArea.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
                                compereDialog_mrv_musicList.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
                                mAdapter.setData(showEmpty ? null : accompanyList);
                                if (!isInit && oldCount == 0 && !showEmpty) {
                                    // playFirst may return null, in which case nothing is
                                    // forwarded.
                                    AccompanyInfo nextAccompany = mAdapter.playFirst();
                                    if (nextAccompany != null) {
                                        onAnotherAccompanyClicked(null, nextAccompany);
                                    }
                                }
                            }
                        });
                    }
                }
            }).postToBackground();
        }
    }

    /**
     * Double-checked locking on the fragment: the outer check skips the lock once the adapter
     * exists, and the inner one stops a second adapter being built if two calls race. The
     * RecyclerView receives the adapter only here. Returns true whenever an adapter exists after
     * the check.
     */
    private boolean buildAdapter() {
        if (mAdapter == null) {
            synchronized (RoomCompereListFragment.this) {
                if (mAdapter == null) {
                    mAdapter = new RoomCompereListFragmentAdapter(LayoutInflater.from(compereDialog_mrv_musicList.getContext()));
                    mAdapter.setListener(this);
                    compereDialog_mrv_musicList.setAdapter(mAdapter);
                }
            }
        }
        return mAdapter != null;
    }

    /**
     * Returns true only when a listener took the click, and only then is event 36 broadcast so
     * other observers learn of the song change.
     */
    @Override
    public boolean onAnotherAccompanyClicked(AccompanyInfo nowAccompany, AccompanyInfo nextAccompany) {
        boolean b = false;
        if (mListener != null) {
            mListener.onAnotherAccompanyClicked(nowAccompany, nextAccompany);
            b = true;
        }
        if (b) {
            EventProxy.notifyEvent(36);
        }
        return b;
    }

    /**
     * Works like onAnotherAccompanyClicked but sends no event; returns false when no listener is
     * set.
     */
    @Override
    public boolean onCurrentAccompanyClicked(AccompanyInfo nowAccompany) {
        boolean b = false;
        if (mListener != null) {
            mListener.onCurrentAccompanyClicked(nowAccompany);
            b = true;
        }
        return b;
    }

    @Override
    public void onNotify(Object sender, int id, final Object... args) {
        // Event 36 needs its first argument to be an AccompanyInfo, because the cast would throw
        // for any other type; the adapter is touched only on the UI thread via runOnUiThread.
        if (id == 36) {
            if (args != null && args.length > 0) {
                FragmentActivity ac = getActivity();
                if (checkRun(ac)) {
                    ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // mAdapter is null until the first load has built it, so events that
                            // arrive earlier are dropped.
                            if (mAdapter != null) {
                                mAdapter.updatePlayingSong((AccompanyInfo) args[0]);
                            }
                        }
                    });
                }
            }
        } else if (id == 37) {
            // Reloads with isInit false, so an empty list that gains songs auto-plays its first
            // entry.
            refreshData();
        }
    }

    /**
     * Handles the two clickable views wired in addListeners; any other id is ignored.
     */
    private class InnerClickListener extends OnBaseClickListener {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.compereDialog_btv_manageMusic) {
                FragmentActivity ac = getActivity();
                if (checkRun(ac)) {
                    HostMusicActivity.open(ac, AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC);
                }
            } else if (id == R.id.compereDialog_btv_empty) {
                FragmentActivity ac = getActivity();
                if (checkRun(ac)) {
                    Intent intent = new Intent(ac, AccompanyActivity.class);
                    // The operate mode is passed as an enum ordinal, so reordering
                    // AccompanyOperateEnum changes what the receiving activity reads.
                    intent.putExtra("accompany_operate", AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC.ordinal());
                    startActivity(intent);
                }
            }
        }
    }
}
