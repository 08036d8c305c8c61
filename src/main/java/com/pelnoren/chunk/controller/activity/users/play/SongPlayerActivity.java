/*
 * Plays one sung song through the shared MediaPlayerManager, showing the singer's avatar, song
 * name, received K coins and gift grid, with a rotating avatar, a seek bar and a share action.
 * Intent extras are read first, then the layout is built and the activity registers as a play
 * listener. Data loading either binds the passed song at once or fetches its details first;
 * binding always ends by starting playback. Player callbacks may arrive off the main thread and
 * are moved to the UI thread, where they update the play-button tag, the rotation animator and the
 * seek bar from the shared currentPosition and duration fields.
 */
package com.pelnoren.chunk.controller.activity.users.play;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelnoren.chunk.app.animator.RotationInfiniteAnimator;
import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.IntentCode;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.play.BaseProgressBar;
import com.pelnoren.chunk.app.widget.play.BaseSeekBar;
import com.pelnoren.chunk.app.widget.play.HorizontalSeekBar;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.adapter.users.gift.PresentListAdapter;
import com.pelnoren.chunk.media.v55.MediaPlayListener;
import com.pelnoren.chunk.media.v55.MediaPlayerManager;
import com.pelnoren.chunk.media.v55.PlayConfig;
import com.pelnoren.chunk.model.accompany.SongPlayerData;
import com.pelnoren.chunk.model.accompany.SongShareInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.gift.SongPlayerGiftInfo;
import com.pelnoren.chunk.model.user.play.UserSingSongBean;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 歌曲播放Activity
 */
@Deprecated
public class SongPlayerActivity extends BaseActivity implements SongPlayerData.RequestShareUrlCallback, MediaPlayListener {

	public final String TAG = "SongPlayerActivity";

	/**
	 * Used as the request code for the share screen and matched again in onActivityResult.
	 */
	private final static int RESULT_CODE = 10;

	/**
	 * Both values are in milliseconds as delivered by onProgressChange; they are divided by 1000
	 * before secToTime formats them.
	 */
	private int currentPosition;// 当前播放的位置
	private int duration;// 播放总时长

	/* 播放的歌曲信息 */
	private UserSingSongBean mUserSingSongInfo;
	/* 歌曲详情请求相关类 */
	private SongPlayerData mSongPlayerData;
	/**
	 * True means the song is identified by its task id and the passed bean is used as is; false
	 * means it is identified by its song id and details are fetched before playing.
	 */
	private boolean isLocation;
	/**
	 * Cleared while the detail request is pending or after it fails; the play/pause button ignores
	 * clicks while it is false.
	 */
	private boolean canPlay = true;
	/* 头像加载所需的DisplayImageOptions对象 */
	private DisplayImageOptions mDisplayImageOptions;

	//region 动画相关
	/* 播放动画 */
	private RotationInfiniteAnimator mAnimator;
	//endregion

	//region 礼物相关
	/* 礼物列表GridView */
	private GridView mSongGiftView;
	/* 礼物列表适配器 */
	private PresentListAdapter mAdapter;
	//endregion

	//region 播放条相关
	/* 滑动播放条 */
	private HorizontalSeekBar mSongPlayerBarView;
	/**
	 * 滑动条所需的用于计算左右文字固定大小的参数
	 */
	private final BaseSeekBar.TextWidthRangeObserver observer = new BaseSeekBar.TextWidthRangeObserver() {

		@Override
		public int onObserveLeftTextMaxRange(Paint paint) {
			// Reserves the width of "00:00" for the left label so the bar keeps a fixed layout as
			// the digits change.
			return (int) paint.measureText("00:00");
		}

		@Override
		public int onObserveRightTextMaxRange(Paint paint) {
			return (int) paint.measureText("00:00");
		}
	};
	//endregion

	//region 歌曲信息相关View
	/* 歌曲名字 */
	private BaseTextView tvSingerNameView;
	/* 已收到K币数 */
	private BaseTextView tvReceivedNumberView;
	/* 播放暂停按钮 */
	private ImageView ivPlayPauseView;
	/* 头像 */
	private ImageView ivUserAvatar;
	/* 用户昵称 */
	private BaseTextView btSingerName;
	//endregion

	private ImageView loadingView;
	/**
	 * The loading view is looked up only here, which is why stopAnimation checks it for null.
	 */
	private void startAnimation(){
		loadingView = (ImageView) findViewById(R.id.loadIV);
		loadingView.setVisibility(View.VISIBLE);
	}
	private void stopAnimation(){
		if(loadingView!=null){
			loadingView.setVisibility(View.GONE);
		}
	}

	/* 标记进度条是否被触摸 */
	private boolean progressBarIsOnTouch = false;

	/* 进度条拖动回调接口 */
	private final BaseProgressBar.IOnProgressChangedListener onProgressChangedListener = new BaseProgressBar.IOnProgressChangedListener() {

		@Override
		public void onStopTrackingTouch(BaseProgressBar baseProgressBar) {
			// Seeks to where the thumb was released, using the same url and id choice as play() so
			// the manager addresses the same track.
			currentPosition = baseProgressBar.getCurrent();
			final String taskId = isLocation ? mUserSingSongInfo.getTaskId() : mUserSingSongInfo.getSongId();
			final MediaPlayerManager manager = MediaPlayerManager.ins();
			manager.seekPlayback(mUserSingSongInfo.getUrl(), taskId, currentPosition);
			// Clearing the flag after the seek lets updateProgress move the thumb again on the
			// next tick.
			progressBarIsOnTouch = false;
		}

		@Override
		public void onStartTrackingTouch(BaseProgressBar baseProgressBar) {
			// While the user drags, updateProgress leaves the thumb alone so player ticks do not
			// fight the drag.
			progressBarIsOnTouch = true;
		}

		@Override
		public void onSlideChanged(boolean b, int i) {

		}
	};

	@Override
	public void receiveParam() {
		Intent intent = getIntent();
		// Without the user_info extra nothing is set and mUserSingSongInfo stays null, which later
		// makes initData do nothing; a missing isLocation extra leaves the field false.
		if (intent != null && intent.hasExtra("user_info")) {
			mUserSingSongInfo = intent.getParcelableExtra("user_info");
			if (intent.hasExtra("isLocation")) {
				isLocation = intent.getBooleanExtra("isLocation", false);
			}
			isGo2Share = false;
		}
	}

	@Override
	public void initViews() {
		StatusBarUtil.setStatusBarTranslucentMode(this, false);
		setContentView(R.layout.activity_song_player_layout);
		final View backView = findViewById(R.id.ivBackView);
		backView.setOnClickListener(onBaseClickListener);

		/* 初始化滑动条 */
		mSongPlayerBarView = (HorizontalSeekBar) findViewById(R.id.hsSongPlayerBarView);
		mSongPlayerBarView.setOnProgressChangedListener(onProgressChangedListener);
		mSongPlayerBarView.setWidthRangeObserver(observer);
		mSongPlayerBarView.setLeftText("00:00");
		mSongPlayerBarView.setRightText("00:00");

		/* 展示歌曲名字的TextView */
		tvSingerNameView = (BaseTextView) findViewById(R.id.tvSingerNameView);
		/* 旋转动画的目标View */
		final View targetView = findViewById(R.id.flAvatarView);
		/* 初始化播放暂停按钮 */
		ivPlayPauseView = (ImageView) findViewById(R.id.ivPlayPauseView);
		btSingerName = (BaseTextView) findViewById(R.id.btSingerName);

		tvReceivedNumberView = (BaseTextView) findViewById(R.id.tvReceivedNumberView);
		ivUserAvatar = (ImageView) findViewById(R.id.ivUserAvatar);

		ivPlayPauseView.setOnClickListener(onBaseClickListener);

		mSongGiftView = (GridView) findViewById(R.id.gvSongGiftView);

		mAdapter = new PresentListAdapter(this);
		mSongGiftView.setAdapter(mAdapter);

		mAnimator = new RotationInfiniteAnimator(targetView);
		// Balanced by unRegisterPlayListener in onDestroy.
		MediaPlayerManager.ins().registerPlayListener(this);
	}

	/**
	 * 刷新礼物列表
	 *
	 * @param userSingSongBean 实体类对象
	 */
	private void onRefreshGift(UserSingSongBean userSingSongBean) {
		if (null == userSingSongBean) {
			return;
		}
		// The K-coin label is shown when either the count is positive or there are gifts; for
		// example kNum 0 with two gifts still shows the label with a formatted zero. INVISIBLE
		// keeps the layout space.
		if (userSingSongBean.getkNum() > 0 || !CollectionUtils.isEmpty(userSingSongBean.getGiftList())) {
			tvReceivedNumberView.setText(getString(R.string.presentKDs, NumberUtil.formatNumber(this, userSingSongBean.getkNum())));
			tvReceivedNumberView.setVisibility(View.VISIBLE);
		} else {
			tvReceivedNumberView.setVisibility(View.INVISIBLE);
		}

		if (CollectionUtils.isEmpty(userSingSongBean.getGiftList())) {
			mSongGiftView.setVisibility(View.INVISIBLE);
		} else {
			mSongGiftView.setVisibility(View.VISIBLE);
			mAdapter.refreshData(userSingSongBean.getGiftList());
		}
	}

	@Override
	public void initData() {
		// With no song info neither the data helper is created nor playback started.
		if (mUserSingSongInfo != null) {
			mSongPlayerData = new SongPlayerData(this);
			mSongPlayerData.setRequestShareUrlCallback(this);
			if (isLocation) {
				// Local songs bind and play immediately; the gift request by task id only
				// refreshes the gift area afterwards.
				bindData();
				if (!TextUtils.isEmpty(mUserSingSongInfo.getTaskId())) {
					/* 获取歌曲关联礼物 */
					mSongPlayerData.requestSongGiftsInfo(mUserSingSongInfo.getTaskId(), new SongPlayerData.IRequestSongGiftCallback() {

						@Override
						public void onRequestSuccess(ArrayList<SongPlayerGiftInfo> songGiftInfos, int kNum) {
							mUserSingSongInfo.setGiftList(songGiftInfos);
							mUserSingSongInfo.setkNum(kNum);
							onRefreshGift(mUserSingSongInfo);
						}

						@Override
						public void onRequestFailed(int resultCode, String resultMessage) {

						}
					});
				}
			} else if (!TextUtils.isEmpty(mUserSingSongInfo.getSongId())) {
				// Blocks the play button and shows the loading view until the song details arrive.
				canPlay = false;
				startAnimation();
				//获取歌曲详情
				mSongPlayerData.requestSongDetailInfo(mUserSingSongInfo.getSongId(), new SongPlayerData.RequestSongDetailCallback() {

					@Override
					public void onRequestSongDetailSuccess(UserSingSongBean bean) {
						// The fetched bean replaces the passed one, so later url and id lookups
						// use the fetched data.
						mUserSingSongInfo = bean;
						/* 绑定数据 */
						stopAnimation();
						canPlay = true;
						bindData();
					}

					@Override
					public void onRequestSongDetailFailed(int resultCode, String resultMessage) {
						canPlay = false;
						stopAnimation();
					}
				});
			}
		}
	}

	/**
	 * Requires mUserSingSongInfo to be non-null; the circular avatar options are built once and
	 * reused.
	 */
	private void bindData() {
		final BaseUserEntity user = mUserSingSongInfo.getUser();
		if (user != null) {
			if (null == mDisplayImageOptions) {
				mDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.img_default_super).displayer(new CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false).build();
			}
			ImageLoader.ins().displayImage(user.getPortrait(), ivUserAvatar, mDisplayImageOptions);
			btSingerName.setText(user.getNickname());
		}
		tvSingerNameView.setText(mUserSingSongInfo.getSongName());

		onRefreshGift(mUserSingSongInfo);
		play();
	}

	/**
	 * 切换播放暂停按钮状态
	 *
	 * @param targetStatus 播放状态
	 */
	private void updatePlayPauseViewStatus(boolean targetStatus) {
		if (ivPlayPauseView != null) {
			// The tag holds the Boolean playing state that onPlaying and pause read back.
			ivPlayPauseView.setTag(R.id.tag_0, targetStatus);
			ivPlayPauseView.setImageResource(targetStatus ? R.drawable.me_playback_pause : R.drawable.me_playback_player_start);
		}
	}

	/**
	 * Acts only once the tag holds a Boolean, which updatePlayPauseViewStatus sets; a paused
	 * animator is resumed with play(), otherwise start() is called.
	 */
	private void onPlaying(){
		final View playPauseView = ivPlayPauseView;
		if(playPauseView==null)return;
		Object obj = playPauseView.getTag(R.id.tag_0);
		if(obj instanceof Boolean){
			boolean isOldPlaying = (boolean) obj;
			if(!isOldPlaying){
				updatePlayPauseViewStatus(true);
			}
			if(mAnimator!=null){
				if(mAnimator.isPause()){
					mAnimator.play();
				}else{
					mAnimator.start();
				}
			}
		}
	}

	private void pause(){
		final View playPauseView = ivPlayPauseView;
		if(playPauseView!=null) {
			// Reads back the state written by updatePlayPauseViewStatus; the button image changes
			// only when the state was playing.
			boolean isOldPlaying = (boolean) playPauseView.getTag(R.id.tag_0);
			if (isOldPlaying) {
				updatePlayPauseViewStatus(false);
			}
			mAnimator.pause();
		}
	}

	/**
	 * The max is refreshed on every tick, the thumb only when not dragged, and the labels always;
	 * for example 75500 ms of 200000 ms shows "01:15" and "03:20".
	 */
	private void updateProgress(){
		mSongPlayerBarView.setMax(duration);
		if(!progressBarIsOnTouch) {
			mSongPlayerBarView.setCurrent(currentPosition);
		}
		mSongPlayerBarView.setLeftText(secToTime(currentPosition / 1000));
		mSongPlayerBarView.setRightText(secToTime(duration / 1000));
	}

	/**
	 * Resets position, thumb and left label to zero and ends the animator rather than pausing it.
	 */
	public void onCompletion() {
		currentPosition=0;
		mSongPlayerBarView.setCurrent(0);
		mSongPlayerBarView.setLeftText(secToTime(currentPosition / 1000));
		updatePlayPauseViewStatus(false);
		mAnimator.end();
	}

	/**
	 * Both error kinds end the rotation and show the play icon; only the custom kind also
	 * schedules a stop and replay 8000 ms later on the UI thread, skipped if the activity is
	 * finishing by then.
	 */
	private void onError(boolean isCustomErrorCode){
		if(isCustomErrorCode){
			/* 8秒后停止并重新播放 */
			new Task(0, new ITaskHandler() {
				@Override
				public void handler(Task task, int msg, Object[] args) {
					if(isFinishing()){
						return;
					}
					final MediaPlayerManager manager = MediaPlayerManager.ins();
					manager.stopPlayback();
					play();
				};
			}).postToUI(8 * 1000);
		}
		mAnimator.end();
		updatePlayPauseViewStatus(false);
	}

	private void play(){
		if (mUserSingSongInfo != null ) {
			// Local songs use the task id and others the song id, the same choice made for seek
			// and resume.
			final String taskId = isLocation ? mUserSingSongInfo.getTaskId() : mUserSingSongInfo.getSongId();
			final MediaPlayerManager manager = MediaPlayerManager.ins();
			// The 50/1 config is set only around this play call and the default is restored right
			// after it.
			manager.setPlayConfig(new PlayConfig(50,1));
			manager.play(mUserSingSongInfo.getUrl(), taskId, null, 0, hashCode(), false);
			manager.setPlayConfig(PlayConfig.getDefaultConfig());
		}
		// The button shows the playing state even when there was no song info to play.
		updatePlayPauseViewStatus(true);
	}

	/* 点击监听，根据id响应对应的操作 */
	private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			switch (v.getId()) {
			case R.id.ivBackView:
				finish();
				break;
			case R.id.ivPlayPauseView:
				// Pauses while playing, resumes a paused song, and otherwise starts playback again.
				if (!canPlay) {
					return;
				}
				final MediaPlayerManager manager = MediaPlayerManager.ins();
				if (manager.isPlaying()){
					manager.pausePlayback();
				} else if (manager.getCurrentState() == MediaPlayerManager.PlayState.PAUSE && mUserSingSongInfo != null) {
					final String taskId = isLocation ? mUserSingSongInfo.getTaskId() : mUserSingSongInfo.getSongId();
					manager.resumePlayback(mUserSingSongInfo.getUrl(), taskId, null, 0, hashCode(), false);
				} else {
					play();
				}
				break;
			case R.id.ivShareView:
				if (mUserSingSongInfo == null) {
					return;
				}
				if (mSongPlayerData == null) {
					mSongPlayerData = new SongPlayerData(SongPlayerActivity.this);
					mSongPlayerData.setRequestShareUrlCallback(SongPlayerActivity.this);
				}

				/* 请求URL */
				isGo2Share = true;
				mSongPlayerData.getShareUrl(mUserSingSongInfo.getSongId());
				break;
			}
		}
	};

	/**
	 * Pads 0 to 9 with a leading zero, for example 7 becomes "07"; larger and negative numbers are
	 * appended unchanged.
	 */
	private String unitFormat(int i){
        final StringBuilder builder = new StringBuilder();
        if(i>=0&&i<10){
            builder.append("0");
        }
        builder.append(i);
        return builder.toString();
    }

	/**
	 * Takes whole seconds; non-positive input gives "00:00". For 150, minute 2 and second 30 give
	 * "02:30". For 3725, minute 62 reaches 60, so hour 1, minute 2 and second 3725-3600-120=5 give
	 * "01:02:05". More than 99 hours shows "99:59:59".
	 */
	private String secToTime(int time) {
		final StringBuilder builder = new StringBuilder();
		if (time <= 0) {
			return "00:00";
		} else {
			int minute = time / 60;
			if (minute < 60) {// 如果播放时间不大于60分钟
				int second = time % 60;
				builder.append(unitFormat(minute));
				builder.append(":");
				builder.append(unitFormat(second));
			} else {
				int hour = minute / 60;
				if (hour > 99)
					return "99:59:59";// 最多展示两位小时
				minute = minute % 60;
				builder.append(unitFormat(hour));
				builder.append(":");
				builder.append(unitFormat(minute));
				builder.append(":");
				int second = time - hour * 3600 - minute * 60;
				builder.append(unitFormat(second));
			}
		}
		return builder.toString();
	}

	@Override
	protected void onDestroy() {
		MediaPlayerManager.destroy();
		MediaPlayerManager.ins().unRegisterPlayListener(this);
		// Clearing the share callback keeps a late URL response from calling back into this
		// activity.
		if (mSongPlayerData != null) {
			mSongPlayerData.setRequestShareUrlCallback(null);
		}
		super.onDestroy();
		mAnimator.play();
		mAnimator.end();
	}

	/**
	 * True only between a share click and the next successful share URL response.
	 */
	private boolean isGo2Share;

	private void share(SongShareInfo songShareInfo) {
		if (mUserSingSongInfo == null) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(this, NewShareActivity.class);

		BaseUserEntity user = mUserSingSongInfo.getUser();
		// Sharing is dropped silently when the singer or the portrait is missing.
		if (user == null || (user.getPortrait() == null)) {
			return;
		}
		String portrait = user.getPortrait();

		intent.putExtra("user_nickname", user.getNickname());
		int shareIndex = 1;
		intent.putExtra("share_index", shareIndex);
		intent.putExtra("song_name", mUserSingSongInfo.getSongName());

		intent.putExtra("user_avatar", portrait);
		intent.putExtra("url", songShareInfo.getLink());
		intent.putExtra("music_url", mUserSingSongInfo.getUrl());

		// The share screen's result comes back through onActivityResult with this request code.
		startActivityForResult(intent, RESULT_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_CODE) {
			switch (resultCode) {
			case IntentCode.RESULT_OK: {
				ToastUtils.showText(R.string.share_success);
				break;
			}
			case IntentCode.CANCELED: {
				// A cancel toast is shown only when the share screen returned no data intent.
				if (data == null) {
					ToastUtils.showText(R.string.share_cancel);
				}
				break;
			}
			case IntentCode.FAILURE: {
				ToastUtils.showText(R.string.share_failed);
				break;
			}
			}
		}
	}

	@Override
	public void onRequestShareUrlSuccess(SongShareInfo songShareInfo) {
		// A null share info leaves isGo2Share set, so a later successful response can still open
		// the share screen.
		if (mUserSingSongInfo != null && songShareInfo != null) {
			if (isGo2Share) {
				share(songShareInfo);
			}
			isGo2Share = false;
		}
	}

	@Override
	public void onRequestShareUrlFailed(int resultCode, String resultMessage) {
	}

	@Override
	public void onPlayStateChange(String playerId, String url, int state, int extra, Object... objects) {
		// Events for any other URL are ignored, so other players of the shared manager do not move
		// this screen.
		if (mUserSingSongInfo != null && TextUtils.equals(mUserSingSongInfo.getUrl(), url)) {
			// Views may only be touched on the main thread, so callbacks from worker threads are
			// posted with runOnUiThread.
			final boolean isMainThread = Looper.myLooper()==Looper.getMainLooper();
			switch (state){
				case 4:{
					if(!isMainThread){
						runOnUiThread(this::onPlaying);
					}else{
						onPlaying();
					}
					break;
				}
				case 5:{
					if(!isMainThread){
						runOnUiThread(this::pause);
					}else{
						pause();
					}
					break;
				}
				case 6:
				case 7:{
					if(!isMainThread){
						runOnUiThread(this::onCompletion);
					}else{
						onCompletion();
					}
					break;
				}
				case -1:{
					if(!isMainThread){
						runOnUiThread(()->onError(true));
					}else{
						onError(true);
					}
					break;
				}
				case -2:{
					if(!isMainThread){
						runOnUiThread(()->onError(false));
					}else{
						onError(false);
					}
					break;
				}
			}
		}
	}

	@Override
	public void onProgressChange(String playerId, String url, int percent, int max, int current, int bufferedPercent) {
		if (mUserSingSongInfo != null) {
			// Duration is taken before the URL check, while the position and the UI update apply
			// only to this song's URL.
			duration = max;
			if(!TextUtils.equals(mUserSingSongInfo.getUrl(), url)){
				return;
			}
			currentPosition = current;
			final boolean isMainThread = Looper.myLooper()==Looper.getMainLooper();
			if(!isMainThread){
				runOnUiThread(this::updateProgress);
			}else{
				updateProgress();
			}
		}
	}

    @Override
    public void onCacheProgressChange(String playerId, String url, int percent) {

    }

    @Override
    public void onSeekResult(String playerId, String url, int millisecond, boolean success) {

    }

    @Override
    public void onCurrentMediaInfoChange(String playerId, String url) {

    }

}
