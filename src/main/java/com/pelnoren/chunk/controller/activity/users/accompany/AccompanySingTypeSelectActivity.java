/*
 * Shows a panel over a dimmed area where the user picks how to sing one accompaniment, then
 * fetches scripts and forwards the user to a recorder or to the script list page. receiveParam
 * reads the accompaniment and same-topic extras. initViews binds the views and starts the
 * slide-in, and initData reveals the quick and bomb options allowed by the accompaniment's feed
 * types and fills in the singer and song. Choosing quick or bomb requests the first page of
 * scripts: a single result opens a recorder directly, otherwise the list is parked in a static
 * holder on AccompanySingScriptsSelectActivity and that page is opened. Back presses and completed
 * choices close the page through finishWithAnimator, which slides the panel out before finish.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.mood.record.play.PlayMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordActivity;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.SearchSubData;
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2;
import com.pelnoren.party.R;

import java.util.List;

import org.json.JSONArray;

public class AccompanySingTypeSelectActivity extends BaseActivity {
	/**
	 * Milliseconds, shared by the enter and the exit animation.
	 */
	private final int ENTER_ANIMATOR_DURATION = 350;
	private AccompanyInfo info; // 伴奏数据
	private String topicId; // 同话题Id
	private String topicTitle; // 同话题title
	private int mSource;// 为1时以true传给录制页
	/**
	 * Set when the exit animation starts and never cleared, so the exit runs at most once.
	 */
	private boolean isFinishingWithAnimator = false ; //正在执行Finish动画

	private View blankView;
	private View panelView;
	private ImageView imgSingerAvatar;
	private BaseTextView tvSongName;
	private BaseTextView tvSingerName;

	private View quickSingView;
	private View bombSingView;

	@Override
	protected void receiveParam() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		info = intent.getParcelableExtra("song_bean");
		// The method still reads the remaining extras after finish(); initData's null check then
		// skips filling the views.
		if (info == null) {
			finish();
		}
		mSource = intent.getIntExtra("source", 0);
		if (intent.hasExtra("topicId")) {
			topicId = intent.getStringExtra("topicId");
		}
		if (intent.hasExtra("topicTitle")) {
			topicTitle = intent.getStringExtra("topicTitle");
		}
	}

	@Override
	protected void initData() {
		if (info == null) {
			return;
		}
		String feedTypes = info.getFeedTypes();
		// Expected to be a JSON array of ints. For example, "[1,6]" shows both the quick and the
		// bomb option, "[1]" only quick, and other values are ignored.
		if (!TextUtils.isEmpty(feedTypes)) {
			JSONArray jsonArray = JsonUtils.getJSONArray(feedTypes);
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// optInt yields 0 for entries that are not numbers, which matches neither
					// branch.
					int type = jsonArray.optInt(i);
					if (type == 1) {
						quickSingView.setVisibility(View.VISIBLE);
					} else if (type == 6) {
						bombSingView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// The avatar is drawn as a circle, with the default head image as placeholder.
		DisplayImageOptions displayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).imageScaleType(ImageScaleType.EXACTLY).displayer(new CircleBitmapDisplayer()).build();
		ImageLoader.ins().displayImage(info.getSingerAvatar(), imgSingerAvatar, displayImageOptions);
		tvSongName.setText(info.convertAccompanyName());
		tvSingerName.setText(info.convertSingerName());
	}

	@Override
	protected void initViews() {
		//设置状态栏透明
		StatusBarUtil.setStatusBarTranslucentMode(this,true);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_accompany_type_select_layout);
		super.setDefaultTransitionAnim(false);

		blankView = findViewById(R.id.blankView);
		blankView.setOnClickListener(mOnBaseClickListener);
		panelView = findViewById(R.id.panelView);
		panelView.setOnClickListener(mOnBaseClickListener); //防止panelView之下的view的事件穿透
		imgSingerAvatar = (ImageView) findViewById(R.id.imgSingerAvatar);
		tvSongName = (BaseTextView) findViewById(R.id.tvSongName);
		tvSingerName = (BaseTextView) findViewById(R.id.tvSingerName);
		findViewById(R.id.tvQuickSing).setOnClickListener(mOnBaseClickListener);
		findViewById(R.id.tvNormalSing).setOnClickListener(mOnBaseClickListener);
		findViewById(R.id.tvBombSing).setOnClickListener(mOnBaseClickListener);
		quickSingView = findViewById(R.id.quickSingView);
		bombSingView = findViewById(R.id.bombSingView);

		// Started last because it needs panelView and blankView to be bound already.
		startEnterAnimation();
	}

	@Override
	public synchronized void onBackPressed() {
		finishWithAnimator();
	}

	public void startEnterAnimation() {
		if (panelView == null || blankView == null) {
			return;
		}
		// Posting defers the work until after layout, so getHeight returns the measured height
		// rather than 0, which would give no slide.
		panelView.post(new Runnable() {
			@Override
			public void run() {
				final int defaultBackgroundColor = ContextCompat.getColor(AccompanySingTypeSelectActivity.this, R.color.yc_black_60);
				ObjectAnimator blankAnimator = ObjectAnimator.ofFloat(blankView, "alpha", 0.0f, 0.6f);
				// The panel starts one full height below its resting place while the blank area
				// fades up to 0.6 alpha.
				ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(panelView, "translationY", panelView.getHeight(), 0.0f);
				AnimatorSet set = new AnimatorSet();
				set.setDuration(ENTER_ANIMATOR_DURATION);
				set.play(blankAnimator).with(panelAnimator);
				set.setInterpolator(new AccelerateInterpolator());
				set.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						// The panel is made visible and the dim colour applied when the animation
						// begins, so both appear with the motion.
						if (panelView != null) {
							panelView.setVisibility(View.VISIBLE);
						}
						if (blankView != null) {
							blankView.setBackgroundColor(defaultBackgroundColor);
						}
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// The listener is removed once the run ends, since the set is not reused.
						animation.removeListener(this);
					}
				});
				set.start();
			}
		});
	}

	public void finishWithAnimator() {
		// isFinishing also covers the case where the activity was already finished by another
		// route, such as receiveParam.
		if(isFinishing() || isFinishingWithAnimator){  //防止多次执行finish
			return;
		}
		isFinishingWithAnimator = true ;
		ObjectAnimator blankAnimator = ObjectAnimator.ofFloat(blankView, "alpha", 0.6f, 0.0f);
		// The reverse of the enter animation: the panel drops by its own height while the dim
		// fades out.
		ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(panelView, "translationY", 0.0f, panelView.getHeight());
		AnimatorSet set = new AnimatorSet();
		set.setDuration(ENTER_ANIMATOR_DURATION);
		set.play(blankAnimator).with(panelAnimator);
		set.setInterpolator(new AccelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animation.removeListener(this);
				// The real finish happens only after the slide-out completes.
				AccompanySingTypeSelectActivity.this.finish();
			}
		});
		set.start();
	}

	// ================================================================================
	// ui callback
	// ================================================================================
	private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View view) {
			// panelView matches no case, so taps on it are consumed and do nothing. The three
			// buttons map to the sing types 1, 2 and 4 that the scripts presenter branches on.
			switch (view.getId()) {
				case R.id.blankView:
					onBackPressed();
					break;
				case R.id.tvQuickSing:
					requestData(1);
					break;
				case R.id.tvNormalSing:
					requestData(2);
					break;
				case R.id.tvBombSing:
					requestData(4);
					break;
			}
		}
	};

	/**
	 * Types 1 and 4 fetch the first page of scripts from offset 0; type 2 opens the full-song
	 * recorder without a request.
	 */
	private void requestData(final int type){
		SearchSubData searchSubData = new SearchSubData();
		if (type == 1) {
			searchSubData.requestMoodQuickSingScripts(this, info.getBeatId(), 0, type, new SearchSubData.IMoodQuickSingScriptsListener() {
				@Override
				public void onRequestMoodQuickSingScriptsSucceed(List<MoodScriptDetailEntityV2> list) {
					boolean isOpenTrial = false;
					MoodScriptDetailEntityV2 detailEntityV2 = null;
					if (type == 2) {
						isOpenTrial = true;
						if (list != null && list.size() >= 1) {
							detailEntityV2 = list.get(0);
						}
					} else {
						// Decision by list size: with 3 scripts the list is parked and the
						// selection page opens; with exactly 1 that script opens in the recorder;
						// with none or a null list the recorder opens with no script.
						if (list != null && list.size() > 1) {
							isOpenTrial = false;
						} else if (list != null && list.size() == 1) {
							isOpenTrial = true;
							detailEntityV2 = list.get(0);
						} else {
							isOpenTrial = true;
						}
					}
					if (isOpenTrial) {
						if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(topicTitle)) {
							// When no script was picked, both the beat and the script are passed
							// as null.
							SongsMoodRecordActivity.openWithPartMode(AccompanySingTypeSelectActivity.this, info, detailEntityV2 != null ? detailEntityV2.getBeatEntity() : null,  (mSource == 1), null, new MoodSameTopicEntity(topicId, topicTitle), detailEntityV2, false, 0);
						} else {
							SongsMoodRecordActivity.openWithPartMode(AccompanySingTypeSelectActivity.this, info, detailEntityV2 != null ? detailEntityV2.getBeatEntity() : null,  (mSource == 1), null, null, detailEntityV2, false, 0);
						}
					} else {
						// Stored before the page starts, so that page's presenter reads it back in
						// requestScripts through getQuickParamData.
						AccompanySingScriptsSelectActivity.setQuickParamData(list);
						toAccompanySingPartSelectActivity(type);
					}
					// Closes after either path succeeds. The failure callbacks only show a toast,
					// leaving the panel open for another try.
					finishWithAnimator();
				}

				@Override
				public void onRequestMoodQuickSingScriptsFailed(int errorCode, String message) {
					// Network errors show the generic no-network text. Other errors show the
					// server message only if it is non-empty, and otherwise nothing.
					if (ErrorCodeConfig.hasBaseNetError(errorCode)) {
						ToastUtils.showText(R.string.http_network_none);
					} else if (!TextUtils.isEmpty(message)) {
						ToastUtils.showText(message);
					}
				}
			});
		} else if (type == 2) {
			if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(topicTitle)) {
				// This page closes only once the recorder calls back through
				// ICallback.callbackWithOpenRecord.
				SongsMoodRecordActivity.openWithAllMode(this, info, null,  (mSource == 1), null, new MoodSameTopicEntity(topicId, topicTitle),  true, 0, new ICallback() {
					@Override
					public void callbackWithOpenRecord() {
						finishWithAnimator();
					}
				});
			} else {
				SongsMoodRecordActivity.openWithAllMode(this, info, null,  (mSource == 1), null, null, true, 0, new ICallback() {
					@Override
					public void callbackWithOpenRecord() {
						finishWithAnimator();
					}
				});
			}
		} else {
			searchSubData.requestMoodBombSingScripts(this, info.getBeatId(), 0, new SearchSubData.IMoodBombSingScriptsListener() {
				@Override
				public void onRequestMoodBombSingScriptsSucceed(List<NotationEntity> list) {
					boolean isOpenRecord = false;
					NotationEntity notationEntity = null;
					// Only an exact count of 1 opens playback directly.
					if (list != null && list.size() == 1) {
						isOpenRecord = true;
						notationEntity = list.get(0);
					}
					if (isOpenRecord) {
						if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(topicTitle)) {
							PlayMoodRecordActivity.open(AccompanySingTypeSelectActivity.this, notationEntity.getNotationId(), notationEntity.getRelatedAccompany(), null, null, new MoodSameTopicEntity(topicId, topicTitle));
						} else {
							PlayMoodRecordActivity.open(AccompanySingTypeSelectActivity.this, notationEntity.getNotationId(), notationEntity.getRelatedAccompany(), null, null, null);
						}
					} else {
						// Zero, several or a null list all go to the selection page, which reads
						// them back through getBombParamData.
						AccompanySingScriptsSelectActivity.setBombParamData(list);
						toAccompanySingPartSelectActivity(4);
					}
					finishWithAnimator();
				}

				@Override
				public void onRequestMoodBombSingScriptsFailed(int errorCode, String message) {
					if (ErrorCodeConfig.hasBaseNetError(errorCode)) {
						ToastUtils.showText(R.string.http_network_none);
					} else if (!TextUtils.isEmpty(message)) {
						ToastUtils.showText(message);
					}
				}
			});
		}
	}

	private void toAccompanySingPartSelectActivity(final int singType) {
		final Bundle bundle = new Bundle();
		bundle.putParcelable("song_bean", info);
		bundle.putInt("type", singType);
		// putString stores the keys even when the values are null; the presenter's isEmpty checks
		// treat null the same as missing.
		bundle.putString("topicId", topicId);
		bundle.putString("topicTitle", topicTitle);
		bundle.putInt("source", mSource);
		startEnterActivity(AccompanySingScriptsSelectActivity.class, bundle);
	}

	/**
	 * Passed to SongsMoodRecordActivity.openWithAllMode; this activity uses it to close itself
	 * with the slide-out animation.
	 */
	public interface ICallback {

		void callbackWithOpenRecord();
	}
}
