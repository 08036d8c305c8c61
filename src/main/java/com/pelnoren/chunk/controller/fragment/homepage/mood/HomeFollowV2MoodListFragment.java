/*
 * Shows the follow feed by pointing the home mood list's request, cache and play-position hooks at
 * the presenter's follow-specific methods. It also shows a banner for a mood being published,
 * driven by events 60–63 from EventProxy: 60 shows the banner and updates its progress and a local
 * image, 61 hides it and may refresh, and 62 and 63 hide it. The delete button raises 63 itself
 * and interrupts the upload. A scroll position cached before the view exists is kept in
 * newPosition and replayed in onViewCreated. On resume it records the feed source and, when
 * hasLoadedByHomeHC is set, registers itself as the next launch target through a posted task.
 */
package com.pelnoren.chunk.controller.fragment.homepage.mood;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.v2.upload.V2MoodUploadManger;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.fragment.homepage.MoodHomeFragment;
import com.pelnoren.chunk.model.ViewModelListPositionCache;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.party.R;

import java.util.List;

public class HomeFollowV2MoodListFragment extends HomeMoodListFragment {

    /**
     * Stores the flag under "key_1", the same key SingDefaultFragment uses for it.
     */
    public static HomeFollowV2MoodListFragment newInstance(boolean isLoadedByHomeHC) {
        HomeFollowV2MoodListFragment fragment = new HomeFollowV2MoodListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_1",isLoadedByHomeHC);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getLayoutInflater().inflate(R.layout.mood_foollow_list_layout,container,false);
    }

    /**
     * The publishing banner; null until onViewCreated, and each event branch checks it before use.
     */
    private ConstraintLayout moodBeingPublishView;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventProxy.addEventListener(this, 60, 61, 62, 63);
        // Replays a position cached before the view existed by passing a copy through
        // cachePosition again, then drops the pending value.
        if (newPosition != null) {
            ViewModelListPositionCache position = new ViewModelListPositionCache();
            position.offset = newPosition.offset;
            position.position = newPosition.position;
            this.cachePosition(position);
            newPosition = null;
        }
        findViewById(R.id.deleteView).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (v.getId() == R.id.deleteView) {
                    final FragmentActivity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // Asks for confirmation in a dialog that cannot be cancelled. "Yes" raises
                    // event 63, which hides the banner through onNotify, stops the upload and
                    // shows a toast; "No" does nothing.
                    DialogHint.make(DialogConfig.Type.UnCancelable, 1, activity, R.string.mood_unpublish,
                            R.string.yes, () -> {
                                EventProxy.notifyEvent(63);
                                V2MoodUploadManger.ins().interrupt();
                                ToastUtils.showText(R.string.mood_unpublish_success);
                            }, R.string.no, null).show();
                }
            }
        });
        moodBeingPublishView = (ConstraintLayout) findViewById(R.id.moodBeingPublishView);
    }

    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        super.onNotify(sender, eventId, args);
        if (eventId == 60) {
            LogUtil.d("HomeFollowMoodListFragment","EVENT_MOOD_CHANGE");
            if (moodBeingPublishView != null) {
                // Event 60 needs exactly two args, an Integer progress and a file path; anything
                // else is ignored before the banner is shown. For example, progress 45 puts 45
                // into the mood_progress text and sets the bar to 45.
                if (args == null || args.length != 2) {
                    return;
                }
                moodBeingPublishView.setVisibility(View.VISIBLE);
                int progress = (int) args[0];
                LogUtil.d("HomeFollowMoodListFragment","EVENT_MOOD_CHANGE-->progress:"+progress);
                BaseTextView textView = moodBeingPublishView.findViewById(R.id.textView);
                textView.setText(String.format(getResources().getString(R.string.mood_progress),progress));
                ProgressBar webProgressBar = moodBeingPublishView.findViewById(R.id.webProgressBar);
                webProgressBar.setProgress(progress);
                ImageView userAvatarImg = moodBeingPublishView.findViewById(R.id.userAvatarImg);
                ImageLoader.ins().displayImage("file://"+args[1], userAvatarImg,
                        LoadImageUtils.getBuilder(R.drawable.personalpage_mood_default)
                                .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(10.0F)))
                                .setDuplicateLoadUriToDisplay(false)
                                .build());
            }
        } else if (eventId == 62) {
            if (moodBeingPublishView != null) {
                moodBeingPublishView.setVisibility(View.GONE);
            }
        } else if (eventId == 61) {
            if (moodBeingPublishView != null) {
                moodBeingPublishView.setVisibility(View.GONE);
            }
            // Event 61 needs one Integer arg. A value of 2 only hides the banner; any other value,
            // such as 1, also scrolls to the top and refreshes, but only while this page is
            // resumed and selected.
            if (args == null || args.length != 1) {
                return;
            }
            if ((int) args[0] != 2) {
                if (isResumed() && isSelected) {
                    toTopAndRefresh();
                }
            }
        } else if (eventId == 63) {
            if (moodBeingPublishView != null) {
                moodBeingPublishView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void requestEntry() {
        presenter.requestFollowEntry();
    }

    /**
     * Holds a position handed to cachePosition before the view was created; a later call
     * overwrites it.
     */
    private ViewModelListPositionCache newPosition;
    @Override
    protected void cachePosition(ViewModelListPositionCache position) {
        if (isViewCreated) {
            if (presenter != null)
                presenter.cacheFollowPosition(position);
        } else {
            newPosition = position;
        }
    }

    @Override
    protected void cachePlayPosition(int position) {
        if (presenter != null)
            presenter.cachePlayFollowPosition(scrollListener.currentPosition);
    }

    @Override
    protected void request(int requestType) {
        // Pauses playback at the current item and saves it before asking for new follow data.
        scrollListener.autoPauseAtPositionAndSave(scrollListener.currentPosition);
        if (presenter != null)
            presenter.requestFollow(requestType);
    }

    @Override
    protected void addData(long momentId,int position) {
        if (presenter != null)
            presenter.addFollow(momentId);
    }

    @Override
    protected ViewModelListPositionCache getCachePosition() {
        if (presenter != null)
            return presenter.getCacheFollowPosition();
        return null;
    }

    @Override
    protected Integer getCachePlayPosition() {
        if (presenter != null)
            return presenter.getCachePlayFollowPosition();
        return null;
    }

    @Override
    protected List<MoodHomeInfo> getCacheDate() {
        if (presenter != null)
            return presenter.getCacheFollowData();
        return null;
    }

    @Override
    protected int adapterType() {
        return 1;
    }

    @Override
    public int getNextHomeStartJumpTarget() {
        return 30003;
    }

    @Override
    public HomeFollowV2MoodListFragment setInterceptListener(MoodHomeFragment.IMoodHomeFragmentInterceptListener homeFragmentInterceptListener) {
        super.setInterceptListener(homeFragmentInterceptListener);
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records "feedFocus" as the current accompaniment source when the app status config
        // exists.
        AppStatusConfig statusConfig = BaseApplication.getAppStatusConfig();
        if (statusConfig != null)
            statusConfig.setCurrentMoodAccompanySource("feedFocus");
        if (hasLoadedByHomeHC) {
            // Only for home-hosted pages: a task posted to the UI thread marks this fragment as
            // the home page to open on the next launch.
            new Task(0, new ITaskHandler() {
                @Override
                public void handler(Task task, int taskQueue, Object[] args) {
                    HelperUtils.getHelperAppInstance().setNextLaunchHomePageTarget(HomeFollowV2MoodListFragment.this);
                }
            }).postToUI(300L);
        }
    }

}
