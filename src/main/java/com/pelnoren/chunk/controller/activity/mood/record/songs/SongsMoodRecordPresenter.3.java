package com.pelnoren.chunk.controller.activity.mood.record.songs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.text.HtmlCompat;
import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.thread.DaemonLoopThread;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.mood.BackgroundFileCleaner;
import com.pelnoren.chunk.controller.activity.mood.MoodFacebookLogManager;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackManager;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordPresenter;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodMvDownManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.dialog.mood.MoodChangeBitRateDialog;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordStopParams;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordLyricParams;
import com.pelnoren.party.R;

import java.io.File;

final class SongsMoodRecordPresenter extends SongsMoodRecordContract.IPresenter {
	private final MoodResourcesFileGenerator mMoodResourcesFileGenerator;

	private final DaemonLoopThread mDaemonLoopThread;

	private final SongsMoodRecordContract.IModel.AccompanyRequestSubscriber mAccompanyRequestSubscriber;
	private Subscription mRecordEngineSubscription;
	private Subscription mAccompanyRecordSubscription;
	private Subscription mAccompanyCollectRequestSubscription;
	private Subscription mFilterChangedSubscription;
	private Subscription mFaceBeautySwitchSubscription;
	private Subscription mAccompanyAudioTypeSubscription;
	private Runnable mDismissHeadsetHintRunnable;
	private MoodRecordAudioConsole recordingAudioConsole;

	private OthersMoodRecordStopParams preRecordStopParams;
	private OthersMoodRecordStopParams restartJumpParams;
	private long mRecordedDuration;//Used to report voice record duration

	private int mCurrentAccompanyRecordMode;//0:全歌演唱  1:局部演唱
	private int mSwitchCharacter;

	private MoodMvDownManager.OnDownloadCallBack downloadCallBack;
	private long currentRecordTimestamp;
	private int deNoiseId;
	private String branchRootId;

	@Override
	protected void onIViewReceivedIntentBeforeSuper(Intent intent, boolean savedInstanceStateExisted, Bundle savedInstanceState) {
		SongsMoodRecordDataTransform.DataTransformHolder dataTransformHolder = SongsMoodRecordDataTransform.provideDataTransform();
		mModel.saveInitialData(dataTransformHolder);
		if (dataTransformHolder == null) {
			mModel.saveRelatedAccompany(null);
		} else {
			// A beat takes priority over an accompany; with neither present the related accompany
			// is stored as null.
			if (dataTransformHolder.beat != null) {
				mModel.saveRelatedAccompany(dataTransformHolder.beat);
			} else if (dataTransformHolder.accompany != null) {
				mModel.saveRelatedAccompany(new MoodRelatedAccompanyEntity(dataTransformHolder.accompany));
			} else {
				mModel.saveRelatedAccompany(null);
			}
		}
		MoodFacebookLogManager moodFacebookLogManager = MoodFacebookLogManager.currentNullableInstance();
		if (moodFacebookLogManager != null) {
			moodFacebookLogManager.logFacebookEventRecord(mView.onProvideViewInstance(), 2, false);
		}
		MoodRelatedAccompanyEntity moodRelatedAccompanyEntity = mModel.provideRelatedAccompany();
		if (moodRelatedAccompanyEntity != null) {
			BehaviorManager.ins().prepareMoodRecord(moodRelatedAccompanyEntity.getBeatId());
		}
	}

	@Override
	protected void onIViewCreatedAndConditionCheckSucceed() {
		SongsMoodRecordDataTransform.DataTransformHolder dataTransformHolder = mModel.provideInitialData();
		// Initial data without a beat or an accompany cannot be recorded, so the page is told to
		// finish.
		if (dataTransformHolder != null && (dataTransformHolder.beat != null || dataTransformHolder.accompany != null)) {
			if (dataTransformHolder.defaultSelectPartLyric) {
				addFlag(0x400);//select part lyric by default
			}
			// These flags are cleared before a new download starts, so a retry or a bitrate change
			// begins from the same state as the first load.
			removeFlag(0x00000001 | 0x00000002 | 0x00000004);
			// Any earlier subscription is dropped first so that a repeated call never leaves two
			// subscribers on the accompany request.
			if (mAccompanyRecordSubscription != null) {
				mAccompanyRecordSubscription.unsubscribe();
			}
			mAccompanyRecordSubscription = mModel.subscribeAccompanyRequest(mAccompanyRequestSubscriber);
			mModel.requestDownloadAccompany(mView.onProvideViewInstance(), dataTransformHolder.beat, dataTransformHolder.accompany);
		} else {
			mView.onReceivedFinishInstructions();
		}
		branchEvent();
	}
	@Override
	protected void onIViewRestarted() {
		removeFlag(0x00000100);
		if (hasFlag(0x00000080)) {
			removeFlag(0x00000080);
			// The pending params are copied and the field cleared before jumping, so a second
			// restart can never jump to the edit page again with the same params.
			OthersMoodRecordStopParams restartJumpParams = this.restartJumpParams;
			this.restartJumpParams = null;
			if (restartJumpParams != null) {
				jump2MoodEditPage(restartJumpParams);
			}
		}else if (hasFlag(0x00002000)&&!hasFlag(0x00000020)){
			removeFlag(0x00002000);
			if (hasFlag(0x00000010)){
				resumeCamera();
			}else {
				openVideoRecord(true);
			}
		}
	}
	private void branchEvent() {
		String userId = BaseUserConfig.ins().getUserId();
		// The root id is built once per presenter as user id, underscore and server time, so later
		// events share the same id.
		if (TextUtils.isEmpty(branchRootId)) {
			branchRootId = userId + "_" + TimeFormat.getServerTimeByLocal();
		}
		String type = "";
		String tools = "";
		// Only mode 1 sets a type; any other value leaves it empty.
		switch (mSwitchCharacter) {
			case 0:
				break;
			case 1:
				type = "base";
				break;
		}
		if (hasFlag(0x00001000)) {
			tools = "video";
		} else {
			tools = "audio";
		}
		new BranchAnalysis().eventFeedCustom(mView.onProvideViewInstance(), branchRootId, userId, "enterPreparePage", "select", type, tools);
	}

	@Override
	protected void onIViewStopped() {
		addFlag(0x00000100);
		if (hasFlag(0x00000010)) {//recording
			// While tuning is enabled, stopping the view leaves the recording running.
			if (!TuneParametersModule.hasTuneEnable()) {
				// With 0x100000 set, the recording is paused and can be resumed; otherwise it is
				// stopped with reason 1.
				if (hasFlag(0x100000)) {
					pauseRecord(false);
				} else {
					mModel.recordStop(1, false);
				}
			}
		} else if (hasFlag(0x00000200)) {//count down
			// A countdown that is interrupted is cancelled completely: the timestamp is reset, the
			// record module released and the exception dialog shown.
			currentRecordTimestamp = 0;
			removeFlag(0x00000200);
			mModel.releaseRecordModule();
			resetRecordStatus(false);
			mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
			showExceptRecordStopDialog(hasFlag(0x00001000) || hasFlag(0x00002000));
		}
		// The 0x00002000 flag marks video paused by this stop; onIViewRestarted and
		// handleActivityResult use it to resume.
		if (hasFlag(0x00001000) && !TuneParametersModule.hasTuneEnable()) {
			addFlag(0x00002000);
			if (hasFlag(0x00000010)&&hasFlag(0x100000)){
				pauseCamera();
			}else {
				pauseVideoRecord();
			}
		}
	}

	@Override
	protected void onIViewDestroyed() {
		super.onIViewDestroyed();
		// Each subscription is read into a local, its field nulled, and only then unsubscribed, so
		// no code run during unsubscribe can reach the old subscription through the field.
		Subscription recordEngineSubscription = mRecordEngineSubscription;
		mRecordEngineSubscription = null;
		if (recordEngineSubscription != null) {
			recordEngineSubscription.unsubscribe();
		}
		Subscription accompanyRecordSubscription = mAccompanyRecordSubscription;
		mAccompanyRecordSubscription = null;
		if (accompanyRecordSubscription != null) {
			accompanyRecordSubscription.unsubscribe();
		}
		Subscription accompanyCollectRequestSubscription = mAccompanyCollectRequestSubscription;
		mAccompanyCollectRequestSubscription = null;
		if (accompanyCollectRequestSubscription != null) {
			accompanyCollectRequestSubscription.unsubscribe();
		}
		Subscription filterChangedSubscription = mFilterChangedSubscription;
		mFilterChangedSubscription = null;
		if (filterChangedSubscription != null) {
			filterChangedSubscription.unsubscribe();
		}
		Subscription faceBeautySwitchSubscription = mFaceBeautySwitchSubscription;
		mFaceBeautySwitchSubscription = null;
		if (faceBeautySwitchSubscription != null) {
			faceBeautySwitchSubscription.unsubscribe();
		}
		Subscription accompanyAudioTypeSubscription = mAccompanyAudioTypeSubscription;
		mAccompanyAudioTypeSubscription = null;
		if (accompanyAudioTypeSubscription != null) {
			accompanyAudioTypeSubscription.unsubscribe();
		}
		mView.onReceivedDismissPartLyricInstructions(false);
		// Temporary voice, video and cover files are removed whenever the view is destroyed.
		new BackgroundFileCleaner().clean(new File[]{
				mMoodResourcesFileGenerator.generateMoodVoiceRecordResourceFile(),
				mMoodResourcesFileGenerator.generateMoodVideoRecordResourceFile(),
				mMoodResourcesFileGenerator.generateMoodCoverResourceFile()
		}, false, true);
		mDaemonLoopThread.release();
		mModel.requestCancelDownloadResources();
		if (hasFlag(0x00001000)) {
			mModel.releaseVideoRecordModule();
		}
		// A recording still running at destroy is stopped with reason 5 before its module is
		// released.
		if (hasFlag(0x00000010)) {
			mModel.recordStop(5, false);
			mModel.releaseRecordModule();
		}
		clearLoadingHandler();
		downloadCallBack = null;
	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
		super.handleActivityResult(requestCode, resultCode, data);
		boolean needContinueRecord = false;
		if (1 == requestCode) {
			removeFlag(0x00000040);
			deNoiseId = -1;
			switch (resultCode) {
				case 2:
				case 3:
				case 4:
					Activity nextActivity = null;
					// With result 2, the result Intent is reused to open the home activity. Unlike
					// the default branch, this assumes data is not null.
					if (resultCode == 2) {
						mView.onReceivedCloseAnimationConfig(false);
						nextActivity = ActivityStack.getTop((activity) -> activity instanceof PelnoRenActivity);
						data.setClass(mView.onProvideViewInstance(), PelnoRenActivity.class);
						HomeRedirection.updateHomeIntent(data, 30003);
						mView.onReceivedOpenActivityInstructions(data, true);
					} else if (resultCode == 3) {
						mView.onReceivedCloseAnimationConfig(false);
						nextActivity = ActivityStack.getAfter(mView.onProvideViewInstance());
						mView.onReceivedFinishInstructions();
					} else {
						nextActivity = ActivityStack.getAfter(mView.onProvideViewInstance());
						removeFlag(0x00000020);
						preRecordStopParams = null;
						resetRecordStatus(true);
						needContinueRecord = true;
					}
					checkQualityEvaluationCondition(nextActivity);
					break;
				default:
					if (hasFlag(0x00000020)) {
						removeFlag(0x00000020);
						if (123 == resultCode) {
							if (data != null) {
								// When the result carries no data, deNoiseId stays at -1, the
								// value set on entry to this branch.
								deNoiseId = data.getIntExtra("noise_id", -1);
							}
							// With 0x00002000 set, recording is not started here; flag 0x00200000
							// is set and the video side is resumed below instead.
							if (!hasFlag(0x00002000)) {
								startRecord(true, false);
							} else {
								addFlag(0x00200000);
								needContinueRecord = true;
							}
						} else {
							preRecordStopParams = null;
							resetRecordStatus(true);
							needContinueRecord = true;
						}
					}
					break;
			}
			// The saved feedback parameters are cleared for every result of request code 1,
			// including the default branch.
			RecordFeedbackManager.INSTANCE.clearSaveParameter();
		} else if (2 == requestCode) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String editLyricText = data.getStringExtra("edit_lyric");
				// Each line of the edited text is one lyric line; an empty or missing text leaves
				// the current lyric unchanged.
				if (editLyricText != null && editLyricText.length() > 0) {
					String[] editLyricArray = editLyricText.split("\n");
					NewLyricInfo newLyricInfo = null;
					// A parse failure is swallowed and leaves newLyricInfo null, so neither the
					// model nor the view is updated.
					try {
						newLyricInfo = NewLyricParse.getInstance().parseStaticLyric(editLyricArray);
					} catch (Exception e) {
					}
					if (newLyricInfo != null) {
						SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
						if (lyricParams != null) {
							lyricParams.lyric = newLyricInfo;
						}
						mView.onReceivedEditStaticLyricSucceed(newLyricInfo);
					}
				}
			}
		} else if (3 == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// Both indexes must be present; a result carrying only one of them is ignored.
					if (data.hasExtra("start_index") && data.hasExtra("end_index")) {
						int startIndex = data.getIntExtra("start_index", 0);
						int endIndex = data.getIntExtra("end_index", 0);
						boolean indexOperated = data.getBooleanExtra("index_operated", false);
						SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
						if (lyricParams != null) {
							lyricParams.setIndexOperates(indexOperated);
							lyricParams.setSelectPartStartIndex(startIndex);
							lyricParams.setSelectPartEndIndex(endIndex);
							NewLyricInfo newLyricInfo = lyricParams.buildSelectedPartSentences();
							if (newLyricInfo != null) {
								// Part mode (1) is set only when a selection can be built;
								// otherwise the current mode stays.
								mCurrentAccompanyRecordMode = 1;
								mView.onReceivedLyricPartUpdated(newLyricInfo);
							}
						}
					}
				}
			} else if (resultCode == 1) {
				// Result code 1 goes back to whole-song mode and restores the default selection
				// before showing the full lyric.
				mCurrentAccompanyRecordMode = 0;
				SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
				if (lyricParams != null) {
					lyricParams.useDefaultSelectPartIndex();
					NewLyricInfo newLyricInfo = lyricParams.lyric;
					if (newLyricInfo != null) {
						mView.onReceivedLyricPartUpdated(newLyricInfo);
					}
				}
			}
		}
		// This runs after every request code, but only the code 1 branches set needContinueRecord,
		// so the video side resumes only after that result. The camera is resumed if recording is
		// active, else video recording is reopened.
		if (needContinueRecord && hasFlag(0x00002000)) {
			removeFlag(0x00002000);
			if (hasFlag(0x00000010)){
				resumeCamera();
			}else {
				openVideoRecord(true);
			}
		}
	}

	@Override
	public void handleBackPressed() {
		// The quit dialog is shown only while one of these states holds; otherwise the page
		// finishes at once after the quality evaluation check.
		if (hasFlag(0x00000008) || hasFlag(0x00000200) || hasFlag(0x00000010)) {
			int pauseRecordMode = 0;
			boolean pause = hasFlag(0x100000);
			if (pause) {
				// The countdown is paused only if recording has not started; the recording is
				// paused only when tuning is off and the 0x00040000 flag is clear.
				if (hasFlag(0x00000200) && !hasFlag(0x00000010)) {
					mView.onReceivedPauseTimeCountDown();
					pauseRecordMode = 2;
				} else if (hasFlag(0x00000010) && !hasFlag(0x00040000) && !TuneParametersModule.hasTuneEnable()) {
					pauseRecord(false);
					pauseRecordMode = 1;
				}
			}
			// The report link is offered only for audio recording with music whose id is above
			// zero.
			boolean reportHint = mModel.provideAccompanyParams() != null && (mModel.provideAccompanyParams().music != null && mModel.provideAccompanyParams().music.getId() > 0);
			Spanned reportHintText = !hasFlag(0x00001000) && reportHint ? HtmlCompat.fromHtml(mView.onProvideViewInstance().getString(R.string.singing_related_encounter_problems_report), HtmlCompat.FROM_HTML_MODE_LEGACY) : null;
			// Lambdas need an effectively final value, so the mode chosen above is copied here; 0
			// means nothing was paused, 1 the recording was paused and 2 the countdown was paused.
			int changedPauseRecordMode = pauseRecordMode;
			DialogHint.make(DialogConfig.Type.UnCancelable, 1, mView.onProvideViewInstance()
					, hasFlag(0x00001000) ? R.string.mood_record_video_recording_quit_hint : R.string.mood_record_audio_recording_quit_hint
					, R.string.confirm, () -> {
						if (hasFlag(0x00000008)) {
							removeFlag(0x00000008);
							currentRecordTimestamp = 0;
							mModel.releaseRecordModule();
						} else if (hasFlag(0x00000200)) {
							currentRecordTimestamp = 0;
							removeFlag(0x00000200);
							mModel.releaseRecordModule();
							resetRecordStatus(true);
							mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
						} else if (hasFlag(0x00000010)) {
							mModel.recordStop(5, false);
						}
						SongsMoodRecordAccompanyInformationParams accompanyInformationParams = mModel.provideAccompanyParams();
						if (accompanyInformationParams != null && accompanyInformationParams.accompany != null) {
							BehaviorManager.ins().quitMoodRecord(accompanyInformationParams.accompany.getBeatId(), mRecordedDuration / 1000);
						}
					}, R.string.cancel, () -> {
						// The cancel action resumes only what was paused on entry; with mode 0
						// nothing is resumed.
						int pauseRecordModeCopy = changedPauseRecordMode;
						if (pauseRecordModeCopy == 1) {
							mView.onReceivedAutoResumeRecord();
						} else if (pauseRecordModeCopy == 2) {
							mView.onReceivedResumeTimeCountDown();
						}
					}).priority(200).extraHint(reportHintText, this::openFeedbackDialog).show();
		} else {
			checkQualityEvaluationCondition(ActivityStack.getAfter(mView.onProvideViewInstance()));
			mView.onReceivedFinishInstructions();
		}
	}

	@Override
	protected void onHeadsetConnectStatusChanged(boolean specialInternalSpeakerConnectStatus, boolean wiredHeadsetConnectStatus
			, boolean bluetoothHeadsetConnectStatus, boolean builtinSpeakerStatus
			, boolean wiredHeadsetHasInvalidMic, boolean bluetoothHeadsetHasInvalidMic, boolean supportBluetoothRecord, boolean speakerOnCurrentlyInChatting) {
		boolean supportOriginalSing = false;
		if (recordingAudioConsole != null) {
			MoodRecordAudioConsole.HeadsetModule headsetModule = recordingAudioConsole.headset();
			boolean headsetConnectStatus = false;
			// Either a wired or a Bluetooth headset counts as connected, but loopback is switched
			// on only for a wired headset with a valid mic and only if the user turned it on.
			if (wiredHeadsetConnectStatus || bluetoothHeadsetConnectStatus) {
				headsetConnectStatus = true;
			}
			headsetModule.setHeadsetConnectStatus(headsetConnectStatus);
			headsetModule.switchLoopback(wiredHeadsetConnectStatus && !wiredHeadsetHasInvalidMic && readUserOperateLoopbackOn(), false);
			supportOriginalSing = headsetModule.isSupportLoopback();
		}
		AbsMoodRecordPresenter.HeadsetStatusEntity headsetStatusEntity = getHeadsetStatus();
		mView.onReceivedHeadsetStatusChanged(wiredHeadsetConnectStatus, bluetoothHeadsetConnectStatus, builtinSpeakerStatus, wiredHeadsetHasInvalidMic, supportOriginalSing, headsetStatusEntity.drawableRes, headsetStatusEntity.stringRes);
		// With no headset left, the action depends on state: preparation and countdown are
		// cancelled, recording is paused (closing original singing) or stopped, and when idle only
		// the hint is shown.
		if (!wiredHeadsetConnectStatus && !bluetoothHeadsetConnectStatus) {
			if (hasFlag(0x00000008)) {
				currentRecordTimestamp = 0;
				mModel.releaseRecordModule();
				showExceptRecordStopDialog(hasFlag(0x00001000) || hasFlag(0x00002000));
			} else if (hasFlag(0x00000200)) {
				currentRecordTimestamp = 0;
				removeFlag(0x00000200);
				mModel.releaseRecordModule();
				showExceptRecordStopDialog(hasFlag(0x00001000) || hasFlag(0x00002000));
				resetRecordStatus(false);
				mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
			} else if (hasFlag(0x00000010)) {
				if (hasFlag(0x100000)) {
					if (recordingAudioConsole != null && recordingAudioConsole.originalSing().getOriginalStatus() != 0) {
						recordingAudioConsole.originalSing().closeOriginalSing();
						mView.onReceivedOriginalSingStatusChanged(recordingAudioConsole.originalSing().supportOriginalSing(), 0);
					}
					pauseRecord(false);
				} else {
					mModel.recordStop(1, false);
				}
			} else {
				removeHeadsetHintDelayTask(false);
				showHeadsetHint();
			}
		} else {
			boolean showHint = true;
			// During a chat with the speaker on, the hint is hidden only for a wired headset with
			// an invalid mic while the built-in speaker is off.
			if (speakerOnCurrentlyInChatting) {
				if (wiredHeadsetHasInvalidMic && !builtinSpeakerStatus) {
					showHint = false;
				}
			} else if (bluetoothHeadsetConnectStatus) {
				showHint = supportBluetoothRecord;
			} else if (wiredHeadsetConnectStatus && (specialInternalSpeakerConnectStatus || !bluetoothHeadsetHasInvalidMic)) {
				showHint = false;
			}
			if (showHint) {
				removeHeadsetHintDelayTask(false);
				mView.onReceivedShowHeadsetHint();
				mDismissHeadsetHintRunnable = new Runnable() {
					@Override
					public void run() {
						// The check matters because a newer hint may have replaced this runnable
						// in the field; only the runnable still held there clears it, so a stale
						// callback cannot drop the reference to a newer pending dismiss task,
						// though it still dismisses the hint.
						if (mDismissHeadsetHintRunnable == this) {
							mDismissHeadsetHintRunnable = null;
						}
						mView.onReceivedDismissHeadsetHint();
					}
				};
				// The hint is dismissed after 3 seconds unless a newer hint has been shown since.
				mModel.requestRunDelayedTask(mDismissHeadsetHintRunnable, 3000L);
			}
		}
	}

	@Override
	protected void onAudioFocusLost() {
		if (hasFlag(0x00000008)) {
			currentRecordTimestamp = 0;
			mModel.releaseRecordModule();
			showExceptRecordStopDialog(hasFlag(0x00001000) || hasFlag(0x00002000));
		} else if (hasFlag(0x00000200)) {
			currentRecordTimestamp = 0;
			removeFlag(0x00000200);
			mModel.releaseRecordModule();
			showExceptRecordStopDialog(hasFlag(0x00001000) || hasFlag(0x00002000));
			resetRecordStatus(false);
			mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
		} else if (hasFlag(0x00000010)) {
			// Losing audio focus stops an active recording with reason 8 instead of pausing it.
			mModel.recordStop(8, false);
		}
	}

	@Override
	public void retryInit() {
		mView.onResetToInitialStatus();
		// A retry resets the view and then repeats the full initial load.
		onIViewCreatedAndConditionCheckSucceed();
	}
	@Override
	public void changeBitRate(){
		// The bitrate can be changed only once 0x00000004 is set, and only for a non-local
		// accompany with a beat id other than 0.
		if (hasFlag(0x00000004)){
			SongsMoodRecordAccompanyInformationParams accompanyInformationParams = mModel.provideAccompanyParams();
			if (accompanyInformationParams!=null&&accompanyInformationParams.accompany != null&&accompanyInformationParams.accompany.getBeatId()!=0&&!accompanyInformationParams.accompany.isLocalImport()){
				AccompanyUtils.AccompanyAudioType currentType = AccompanyUtils.getAccompanyAudioType();
				MoodChangeBitRateDialog.make(mView.onProvideViewInstance(),currentType,accompanyInformationParams.accompany,new MoodChangeBitRateDialog.MoodChangeBitRateDialogListener() {
					@Override
					public void onBitRateConfirmed(AccompanyUtils.AccompanyAudioType type) {
						// The dialog result is applied only if it differs from the stored type,
						// and the accompany is loaded again only if the setter reports a different
						// type than before the dialog.
						if (type!=AccompanyUtils.getAccompanyAudioTypeWithoutDefaultValue()){
							AccompanyUtils.AccompanyAudioType current = AccompanyUtils.setAccompanyAudioType(mView.onProvideViewInstance(), type);
							if (currentType!=current){
								mView.onReceivedAudioTypeChanged(type);
								onIViewCreatedAndConditionCheckSucceed();
							}
						}
					}

					@Override
					public void onDismissed(AccompanyUtils.AccompanyAudioType type) {

					}
				}).show();
			}
		}
	}
}
