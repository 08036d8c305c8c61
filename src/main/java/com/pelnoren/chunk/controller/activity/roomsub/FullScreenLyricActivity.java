/*
 * Shows the room's current song lyric full screen and keeps it in step with room playback until
 * the user taps it away. open() cannot put the room's live lyric view in an Intent, so it leaves
 * its arguments in a static holder that receiveParam takes once and clears. initData sets up the
 * lyric view from the room view's progress and from whether the signed-in user is the anchor or
 * the current duet partner. The view is then driven by EventProxy events: progress updates, a
 * close request, duet partner changes and a half-mode refresh. It closes either plainly or with a
 * result whose "type" is TYPE_MIC or TYPE_FEEDBACK, along with the beat id.
 */
package com.pelnoren.chunk.controller.activity.roomsub;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.LyricView3;
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus;
import com.pelnoren.chunk.app.lyric.view.SimpleItemDecoration;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.PreDuetDeputyUserEntity;
import com.pelnoren.party.R;

public class FullScreenLyricActivity extends BaseActivity implements EventObserver {
	private FrameLayout fullScreenLyricActivity_fl_root;
	private LyricView3ExtendChorus fullScreenLyricActivity_lv_lyric;
	private TextView fullScreenLyricActivity_tv_time;
	private LinearLayout fullScreenLyricActivity_ll_sing;
	
	private NewLyricInfo mLyric;
	private int mBeatId;
	/**
	 * The room's own lyric view: its progress seeds this screen, and its minimum progress is
	 * reused for every config call.
	 */
	private LyricView3 mRoomLyricView;
	private MicQueueUserEntity mAnchor;
	/**
	 * Sizes are stored in pixels. Audience lines keep the same size for the strong line, while the
	 * performer's strong line grows from 18sp to 23sp.
	 */
	private int mAudienceTextSize;
	private int mAudienceStrongTextSize;
	private int mAnchorTextSize;
	private int mAnchorStrongTextSize;
	/**
	 * Set from the anchor in initData; while true, the lyric starts trimmed and event 32 can
	 * restore the full text.
	 */
	private boolean isHalfMode;
	/**
	 * Starts from the value passed to open() and is replaced by every progress event, so the
	 * remaining time uses the latest duration.
	 */
	private int mDuration;

	/**
	 * Does nothing when activity is null; a second call before the new page reads the holder
	 * overwrites the first call's data.
	 */
	public static void open(int requestCode, FragmentActivity activity, int beatId, MicQueueUserEntity anchor, NewLyricInfo lyric, LyricView3 roomLyricView, int duration) {
		if (activity != null) {
			Intent intent = new Intent(activity, FullScreenLyricActivity.class);
			DataTransformHolder.holder = new DataTransformHolder(beatId, anchor, lyric, roomLyricView, duration);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setKeepScreenOn();
		// The ids registered here must match the four removals in onDestroy, or this activity
		// stays registered after it is destroyed.
		EventProxy.addEventListener(this, 28, 30, 31, 32);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaches this lyric view from any views it syncs scrolling with, so they do not keep
		// calling a destroyed view.
		fullScreenLyricActivity_lv_lyric.clearScrollYSyncTargets();
		fullScreenLyricActivity_lv_lyric.clear();
		EventProxy.removeEventListener(28, this);
		EventProxy.removeEventListener(30, this);
		EventProxy.removeEventListener(31, this);
		EventProxy.removeEventListener(32, this);
	}

	@Override
	public void receiveParam() {
		setDefaultTransitionAnim(false);

		DataTransformHolder holder = DataTransformHolder.holder;
		// The slot is emptied right after it is read, so the lyric and view references are not
		// kept statically, and a later launch that skips open() finds nothing and finishes.
		DataTransformHolder.holder = null;

		boolean ok = holder != null;
		if (ok) {
			mLyric = holder.lyric;
			mBeatId = holder.beatId;
			mAnchor = holder.anchor;
			mRoomLyricView = holder.roomLyricView;
			mDuration = holder.duration;

			// roomLyricView is not checked here; initData checks it and finishes if it is missing.
			ok = mLyric != null && mAnchor != null;
		}

		if (!ok) {
			finish();
		}
	}

	@Override
	public void initViews() {
		mAudienceTextSize = mAnchorTextSize = DipPxConversion.sp2px(this, 18);
		mAnchorStrongTextSize = DipPxConversion.sp2px(this, 23);
		mAudienceStrongTextSize = mAudienceTextSize;

		setContentView(R.layout.fullscreen_lyric_activity);

		fullScreenLyricActivity_fl_root = findViewById(R.id.fullScreenLyricActivity_fl_root);
		fullScreenLyricActivity_lv_lyric = findViewById(R.id.fullScreenLyricActivity_lv_lyric);
		fullScreenLyricActivity_tv_time = findViewById(R.id.fullScreenLyricActivity_tv_time);
		fullScreenLyricActivity_ll_sing = findViewById(R.id.fullScreenLyricActivity_ll_sing);
		BaseTextView ll_feedback = findViewById(R.id.fullScreenLyricActivity_ll_feedback);
		OnBaseClickListener baseClickListener = new OnBaseClickListener() {
			@Override
			public void onBaseClick(View v) {
				// A tap on the background or on the lyric itself closes the page with no result.
				switch (v.getId()) {
					case R.id.fullScreenLyricActivity_fl_root:
					case R.id.fullScreenLyricActivity_lv_lyric:
						finish();
						break;
					case R.id.fullScreenLyricActivity_ll_feedback:
						feedback();
						break;
					case R.id.fullScreenLyricActivity_ll_sing:
						checkHeadSetAndSing();
						break;
				}
			}
		};
		ll_feedback.setOnClickListener(baseClickListener);
		fullScreenLyricActivity_ll_sing.setOnClickListener(baseClickListener);
		fullScreenLyricActivity_fl_root.setOnClickListener(baseClickListener);
		fullScreenLyricActivity_lv_lyric.setOnClickListener(baseClickListener);
	}

	/**
	 * Values of the "type" extra in the result, which tell the caller which action closed the
	 * page.
	 */
	public static int TYPE_MIC = 1;
	public static int TYPE_FEEDBACK = 2;
	private void feedback() {
		Intent intent = new Intent();
		intent.putExtra("type", TYPE_FEEDBACK);
		intent.putExtra("id", mBeatId);
		AccompanyInfo beatInfo = RecordController.getInstance().getBeatInfo(mBeatId, true);
		// "key_1" carries the beat's audio type, or 0 when no beat info is found for mBeatId.
		intent.putExtra("key_1", beatInfo != null? beatInfo.getBelongAccompanyAudioType().getType() : 0);

		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Shown as the partner avatar whenever there is no current duet partner.
	 */
	private final String noneUserAvatarUri = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.public_room_library_icn_defavatar));
	@Override
	public void initData() {
		final MicQueueUserEntity anchor = mAnchor;
		final NewLyricInfo lyric = mLyric;
		LyricView3 roomLyricView = mRoomLyricView;
		boolean ok = anchor != null && lyric != null && roomLyricView != null;
		if (!ok) {
			finish();
			return;
		}
		// The signed-in user counts as performing if they are the anchor or the current duet
		// partner.
		boolean isAnchorSelf = BaseUserConfig.ins().isLogin(anchor.getUserId());
		boolean isAnchorDeputySelf = false;
		CurrentDuetDeputyUserEntity currentDuetDeputyUser = anchor.getCurrentDuetDeputyUser();
		if (currentDuetDeputyUser != null && BaseUserConfig.ins().isLogin(currentDuetDeputyUser.getUserId())) {
			isAnchorDeputySelf = true;
		}

		isHalfMode = anchor.isDuetHalfSongMode();

		boolean isSelfLiving = isAnchorSelf || isAnchorDeputySelf;

		// The sing button stays only for a listener of an online-resource beat; performers and
		// other beats lose it.
		if (isSelfLiving || !AccompanyConfig.isOnlineResourcesAccompany(mBeatId)) {
			fullScreenLyricActivity_ll_sing.setVisibility(View.GONE);
		}

		if (isSelfLiving) {
			this.fullScreenLyricActivity_lv_lyric.updateFullScreenLyricParams(true, mAnchorTextSize, mAnchorStrongTextSize, true);
		} else {
			this.fullScreenLyricActivity_lv_lyric.updateFullScreenLyricParams(false, mAudienceTextSize, mAudienceStrongTextSize, false);
		}

		NewLyricInfo info = lyric;
		if (isHalfMode) {
			// The locked row index minus one is passed as the end of the kept part; for example, a
			// locked index of 6 passes 0 and 5 to buildNewWithPart.
			int rowIndex = NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(lyric) - 1;
			info = lyric.buildNewWithPart(0, rowIndex);
		}

		// Starting at the room view's current progress keeps the full-screen lyric where the room
		// lyric already was, instead of at the top.
		this.fullScreenLyricActivity_lv_lyric.config(info,
				mRoomLyricView.getCurrentProgress(),
				false,
				mRoomLyricView.getMinimumProgress(),
				-1
		);

		boolean duet = anchor.isDuet();
		if (duet) {
			// In a duet the anchor is the source avatar, and the parsed duet sections tell the
			// view which lines belong to which singer.
			this.fullScreenLyricActivity_lv_lyric.configSourceAvatar(anchor.getPortrait());
			String destinationAvatar = currentDuetDeputyUser == null ? noneUserAvatarUri : currentDuetDeputyUser.getPortrait();
			this.fullScreenLyricActivity_lv_lyric.configDestinationAvatar(destinationAvatar);
			this.fullScreenLyricActivity_lv_lyric.allocateCharacters(NewLyricParse.getInstance().parseDuetSection(lyric), false);
			this.fullScreenLyricActivity_lv_lyric.setMode(8);
		} else {
			this.fullScreenLyricActivity_lv_lyric.setMode(4);
		}

		if (lyric.isTextLyric()) {
			// Text-only lyrics get a 48dp gap between lines; timed lyrics get no decoration.
			SimpleItemDecoration itemDecoration = new SimpleItemDecoration(DipPxConversion.dip2px(48));
			this.fullScreenLyricActivity_lv_lyric.setItemDecoration(itemDecoration);
		} else {
			this.fullScreenLyricActivity_lv_lyric.setItemDecoration(null);
		}

		// Remaining time is duration minus current progress, and event 28 refreshes it the same
		// way.
		fullScreenLyricActivity_tv_time.setText(CommonUtils.showTimeMinute(mDuration - mRoomLyricView.getCurrentProgress()));
	}

	@Override
	public void finish() {
		super.finish();
		// Turning off the transition here covers every way the page closes, since each path calls
		// finish().
		overridePendingTransition(0,0);
	}

	@Override
	public void onNotify(Object source, int id, Object... param) {
		// Event 28 carries duration first and progress second; payloads with a different count or
		// type are ignored.
		if (id == 28 && param != null && param.length == 2 && param[0] instanceof Integer && param[1] instanceof Integer) {
			int currentProgress = (Integer) param[1];
			int duration = (Integer) param[0];
			mDuration = duration;
			this.fullScreenLyricActivity_lv_lyric.updateProgress(currentProgress, false);
			fullScreenLyricActivity_tv_time.setText(CommonUtils.showTimeMinute(duration - currentProgress));
		} else if (id == 30) {
			finish();
		} else if (id == 31 && param != null && param.length == 3 && param[0] instanceof MicQueueUserEntity) {
			MicQueueUserEntity anchor = (MicQueueUserEntity) param[0];
			// Only the anchor's type is checked, so these two casts accept null partners, which
			// the code below treats as "no partner".
			PreDuetDeputyUserEntity preDuetDeputyUser = (PreDuetDeputyUserEntity) param[1];
			CurrentDuetDeputyUserEntity currentDuetDeputyUser = (CurrentDuetDeputyUserEntity) param[2];
			MicQueueUserEntity queueUserEntity = mAnchor;
			// An update for a different song task means the lyric shown here is stale, so the page
			// closes.
			boolean ok = queueUserEntity != null && anchor != null && TextUtils.equals(queueUserEntity.getTaskId(), anchor.getTaskId());
			if (ok) {
				boolean isAnchorSelf = BaseUserConfig.ins().isLogin(anchor.getUserId());
				boolean isAnchorDeputySelf = false;
				if (currentDuetDeputyUser != null && BaseUserConfig.ins().isLogin(currentDuetDeputyUser.getUserId())) {
					isAnchorDeputySelf = true;
				}
				String destinationAvatar = currentDuetDeputyUser == null ? noneUserAvatarUri : currentDuetDeputyUser.getPortrait();
				this.fullScreenLyricActivity_lv_lyric.configDestinationAvatar(destinationAvatar);
				// An anchor's own view is left alone. Otherwise, a user who was the previous
				// partner drops to audience sizing and the current partner gets performer sizing;
				// if both apply, the performer sizing set second wins.
				if (!isAnchorSelf) {
					boolean isPreDuetDeputySelf = false;
					if (preDuetDeputyUser != null && BaseUserConfig.ins().isLogin(preDuetDeputyUser.getUserId())) {
						isPreDuetDeputySelf = true;
					}

					if (isPreDuetDeputySelf) {
						this.fullScreenLyricActivity_lv_lyric.updateFullScreenLyricParams(false, mAudienceTextSize, mAudienceStrongTextSize, false);
					}

					if (isAnchorDeputySelf) {
						this.fullScreenLyricActivity_lv_lyric.updateFullScreenLyricParams(true, mAnchorTextSize, mAnchorStrongTextSize, true);
					}
				}

				boolean isSelfLiving = isAnchorSelf || isAnchorDeputySelf;
				// Sing button visibility is worked out again, because the partner change may have
				// made or unmade the user a performer.
				if (!isSelfLiving && AccompanyConfig.isOnlineResourcesAccompany(mBeatId)) {
					fullScreenLyricActivity_ll_sing.setVisibility(View.VISIBLE);
				} else {
					fullScreenLyricActivity_ll_sing.setVisibility(View.GONE);
				}
			} else {
				finish();
			}
		} else if (id == 32 && param.length == 2 && param[0] instanceof Integer && param[1] instanceof Integer) {
			int type = (Integer) param[0];
			int percent = (Integer) param[1];
			if (isHalfMode) {
				if (type == 0) {
					// With type 0 in half mode, the full lyric replaces the trimmed one from
					// initData, starting at this view's own progress so playback does not jump.
					this.fullScreenLyricActivity_lv_lyric.config(mLyric,
							this.fullScreenLyricActivity_lv_lyric.getCurrentProgress(),
							false,
							mRoomLyricView.getMinimumProgress(),
							-1
					);

					this.fullScreenLyricActivity_lv_lyric.allocateCharacters(NewLyricParse.getInstance().parseDuetSection(mLyric), false);
				}
			}
		}
	}

	/**
	 * A single static slot carrying objects that cannot go through an Intent from open() to the
	 * new instance; it holds at most one pending handoff.
	 */
	private static final class DataTransformHolder {
		private static DataTransformHolder holder;

		public DataTransformHolder(int beatId, MicQueueUserEntity anchor, NewLyricInfo lyric, LyricView3 roomLyricView, int duration) {
			this.beatId = beatId;
			this.anchor = anchor;
			this.lyric = lyric;
			this.roomLyricView = roomLyricView;
			this.duration = duration;
		}

		private final int beatId;
		private final NewLyricInfo lyric;
		private final MicQueueUserEntity anchor;
		private final LyricView3 roomLyricView;
		private final int duration;
	}

	/**
	 * Calls straight through to handleSing; no headset check is made here.
	 */
	private void checkHeadSetAndSing() {
		handleSing();
	}

	/**
	 * The result carries the beat id and, when the anchor has one, its accompany entity for the
	 * caller.
	 */
	private void handleSing() {
		Intent intent = new Intent();
		intent.putExtra("type", TYPE_MIC);
		intent.putExtra("id", mBeatId);

		MicQueueUserEntity anchor = mAnchor;
		if (anchor != null) {
			AccompanyEntity accompany = anchor.getAccompany();
			if (accompany != null) {
				intent.putExtra("accompany", accompany);
			}
		}

		setResult(RESULT_OK, intent);
		finish();
	}
}
