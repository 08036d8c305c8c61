package com.pelnoren.chunk.controller.activity.room.model;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomStatisticsModule;
import com.pelnoren.chunk.controller.activity.room.observable.RoomSendGiftObservable;
import com.pelnoren.chunk.model.gift.GiftsPanelManager;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.GetTreasureBoxResponseEntity;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MultiSendGiftsResponseEntity;
import com.pelnoren.chunk.model.room.RoomGiftSendCacheEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

/**
 * 房间
 *
 */
public final class RoomModel extends RoomAbsHandlerModel implements RoomContract.IModel, RoomManager.IRoomListener, ConfigurationManager.RoomInformationChangedSubscriber, MembersAndMicSequenceManager.SingerChangedSubscriber, MembersAndMicSequenceManager.MicSequenceChangedSubscriber {
	/*----------------------------------------- 变量Start ----------------------------------------*/
	private GiftsPanelManager mGiftPanelManager;// 礼物面板管理器
	private RoomManager mRoomManager;
	private RoomSendGiftObservable<String> mSendGiftObservable;// 礼物赠送逻辑基础实现。
	/*-----------------------------------------  变量End  ----------------------------------------*/

	/*----------------------------------------- 方法Start ----------------------------------------*/
	/**
	 * {@inheritDoc}
	 *
	 * @param context
	 */
	@Override
	public void requestExitRoom(Context context) {
		if (null == context) {
			return;
		}
		final String roomId = provideRoomCurrentId();
		// An empty room id skips the request entirely, and no subscriber callback fires in that
		// case. provideRoomCurrentId must not return null here or length() throws.
		if (roomId.length() > 0) {
			new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
				@Override
				protected void onRequestSuccess(Object data) {
					final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
					if (null != mSubscriber) {
						mSubscriber.onRequestExitRoomSucceed();
					}
				}

				@Override
				protected void onRequestFailed(int failedCode, String failedMsg) {
					final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
					if (null != mSubscriber) {
						mSubscriber.onRequestExitRoomFailed(failedCode, failedMsg);
					}
				}
			}).interfaceName("/api/room/members")
					.httpMethodEnum(HttpMethodEnum.DELETE)
					.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
					.param("roomId", roomId)
					.isShowToast(false)
					.buildOwn()
					.enqueue();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context
	 * @param isPublic
	 */
	@Override
	public void reviseRoomPublic(final Context context, final boolean isPublic) {
		if (null == context) {
			return;
		}
		final String roomId = provideRoomCurrentId();
		final OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
			@Override
			protected void onRequestSuccess(Object data) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestReviseRoomPublicSucceed(isPublic);
				}
			}

			@Override
			protected void onRequestFailed(int failedCode, String failedMsg) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					// On failure the subscriber gets the opposite of the requested value, i.e. the
					// state the room is assumed to still be in, so the UI can roll back.
					mSubscriber.onRequestReviseRoomPublicFailed(failedCode, failedMsg, !isPublic);
				}
			}
		}).interfaceName("/api/rooms")
				.httpMethodEnum(HttpMethodEnum.PATCH)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
		// Unlike exit-room, an empty room id does not cancel the request. The PATCH is sent
		// without roomId.
		if (!TextUtils.isEmpty(roomId)) {
			builder.param("roomId", roomId);
		}
		// The server field is the inverse flag: public maps to isPrivate "0" and private maps to
		// isPrivate "1".
		builder.param("isPrivate", isPublic ? "0" : "1")
				.buildOwn()
				.enqueue();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context
	 * @param banMode
	 */
	@Override
	public void reviseRoomBanMicQueue(final Context context, final RoomConfig.BanMicModeEnum banMode) {
		if (null == context) {
			return;
		}
		final String roomId = provideRoomCurrentId();
		final OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
			@Override
			protected void onRequestSuccess(Object data) {
				final RoomContract.IModel.IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestReviseBanMicModeSucceed(banMode);
				}
			}

			@Override
			protected void onRequestFailed(int failedCode, String failedMsg) {
				final RoomContract.IModel.IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestReviseBanMicFailed(failedCode, failedMsg, banMode);
				}
			}
		}).interfaceName("/api/rooms")
				.httpMethodEnum(HttpMethodEnum.PATCH)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
		if (!TextUtils.isEmpty(roomId)) {
			builder.param("roomId", roomId);
		}
		// banMode is dereferenced here, so a null mode throws after the builder has been created.
		builder.param("isBanMicQueue", banMode.value)
				.buildOwn()
				.enqueue();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context
	 * @param sendGiftEntity {@inheritDoc}
	 * @param receiverEntity {@inheritDoc}
	 * @param taskId         {@inheritDoc}
	 * @param multi          {@inheritDoc}
	 */
	@Override
	public void requestSendGift(Context context, RoomGiftSendCacheEntity sendGiftEntity, BaseUserEntity receiverEntity, final String taskId, int multi) {
		if (null == sendGiftEntity || null == receiverEntity || TextUtils.isEmpty(taskId)) {
			return;
		}
		RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null == mSendGiftObservable) {
			return;
		}
		// A multi of 0 selects the overload without a count. Any other value, negative ones
		// included, is passed through as the count. The local echo runs only when multiSend
		// accepts the gift.
		if (multi == 0) {
			if (mSendGiftObservable.multiSend(sendGiftEntity, taskId)) {
				// The local record uses server-aligned time, so locally shown gifts order
				// correctly against gifts pushed from the server.
				processLocalSendGift(taskId, sendGiftEntity, TimeFormat.getServerTimeMillisByLocal(), 0);
			}
		} else {
			if (mSendGiftObservable.multiSend(sendGiftEntity, multi, taskId)) {
				processLocalSendGift(taskId, sendGiftEntity, TimeFormat.getServerTimeMillisByLocal(), multi);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context
	 * @param sendGiftEntity {@inheritDoc}
	 * @param receiverEntity {@inheritDoc}
	 */
	@Override
	public void requestSendGift(Context context, RoomGiftSendCacheEntity sendGiftEntity, MicQueueUserEntity receiverEntity) {
		// receiverEntity is dereferenced before the null check in the delegate, so a null receiver
		// throws here rather than returning quietly.
		requestSendGift(context, sendGiftEntity, receiverEntity, receiverEntity.getTaskId(), 0);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context
	 * @param sendGiftEntity {@inheritDoc}
	 * @param receiverEntity {@inheritDoc}
	 * @param multi          {@inheritDoc}
	 */
	@Override
	public void requestSendGift(Context context, RoomGiftSendCacheEntity sendGiftEntity, MicQueueUserEntity receiverEntity, int multi) {
		requestSendGift(context, sendGiftEntity, receiverEntity, receiverEntity.getTaskId(), multi);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context
	 * @param receiverEntity {@inheritDoc}
	 * @param taskId         {@inheritDoc}
	 * @param entityIndex    {@inheritDoc}
	 */
	@Override
	public void requestResendGift(Context context, BaseUserEntity receiverEntity, final String taskId, int entityIndex) {
		if (TextUtils.isEmpty(taskId)) {
			return;
		}
		final RoomSendGiftObservable mSendGiftObservable = this.mSendGiftObservable;
		if (null == mSendGiftObservable) {
			return;
		}
		// The entry at entityIndex is looked up in the send cache. An index with no entry ends the
		// resend silently. Its remove time is refreshed before it is queued again.
		final RoomGiftSendCacheEntity removedEntity = (RoomGiftSendCacheEntity) mSendGiftObservable.getElement(entityIndex);
		if (null == removedEntity) {
			return;
		}
		mSendGiftObservable.updateRemoveTime(removedEntity);
		if (mSendGiftObservable.multiSend(removedEntity, taskId)) {
			processLocalSendGift(taskId, removedEntity, TimeFormat.getServerTimeMillisByLocal(), 0);
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return {@inheritDoc}
	 */
	@Override
	public RoomConfig.RoomSendGiftMode provideSendComboGiftSendMode() {
		final RoomSendGiftObservable mSendGiftObservable = this.mSendGiftObservable;
		if (null == mSendGiftObservable) {
			return null;
		}
		// The combo send mode is read from the first cached entry. An empty cache or a missing
		// observable gives null.
		final RoomGiftSendCacheEntity comboGiftEntity = (RoomGiftSendCacheEntity) mSendGiftObservable.getElement(0);
		if (null == comboGiftEntity) {
			return null;
		}
		return comboGiftEntity.getSendMode_2();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context
	 * @param receiverEntity {@inheritDoc}
	 * @param entityIndex    {@inheritDoc}
	 */
	@Override
	public void requestResendGift(Context context, MicQueueUserEntity receiverEntity, int entityIndex) {
		final RoomSendGiftObservable mSendGiftObservable = this.mSendGiftObservable;
		if (null == mSendGiftObservable) {
			return;
		}
		final RoomGiftSendCacheEntity removedEntity = (RoomGiftSendCacheEntity) mSendGiftObservable.getElement(entityIndex);
		if (null == removedEntity) {
			return;
		}
		// Here the remove time is refreshed before the task id is checked. An entry can therefore
		// be refreshed even when the resend is then abandoned for an empty task id.
		mSendGiftObservable.updateRemoveTime(removedEntity);
		final String taskId = receiverEntity.getTaskId();
		if (TextUtils.isEmpty(taskId)) {
			return;
		}
		if (mSendGiftObservable.multiSend(removedEntity, taskId)) {
			// Task id is read again from the receiver. It equals the checked value unless the
			// entity changes in between.
			processLocalSendGift(receiverEntity.getTaskId(), removedEntity, TimeFormat.getServerTimeMillisByLocal(), 0);
		}
	}

	/**
	 * 发送多个礼物的请求。
	 *
	 * @param context
	 * @param gifts   礼物信息
	 * @param users   用户信息
	 * @param singer
	 */
	@Override
	public void requestMultiSendGift(Context context, JSONArray gifts, JSONArray users, MicQueueUserEntity singer) {
		// An empty gift array, or any null argument, sends nothing and fires no callback.
		if (null == gifts || 0 == gifts.length() || null == singer || null == users || null == context) {
			return;
		}
		// The task id comes from the singer, and an empty one aborts before any request is built.
		final String taskId = singer.getTaskId();
		if (TextUtils.isEmpty(taskId)) {
			return;
		}
		// One timestamp is used both as the sendTime request parameter and in the success
		// callback, so the subscriber can match its local record to the server result.
		final long sendTime = TimeFormat.getServerTimeMillisByLocal();
		new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MultiSendGiftsResponseEntity>() {
			@Override
			protected void onRequestSuccess(MultiSendGiftsResponseEntity data) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestMultiSendGiftSucceed(data.getRestoreKdNum(), data.getIntegral(), singer, data.getGifts(), sendTime);
				}
			}

			@Override
			protected void onRequestFailed(int failedCode, String failedMsg) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestMultiSendGiftFailed(failedCode, failedMsg);
				}
			}

			@Override
			protected MultiSendGiftsResponseEntity onParseData(JSONObject jsonObject) {
				if (null == jsonObject) {
					return null;
				}
				// The response entity is keyed by the singer's user id captured when the request
				// was made. A later change of singer does not affect how this response is
				// attributed.
				final int userId = singer.getUserId();
				final MultiSendGiftsResponseEntity multiSendGiftsResponseEntity = new MultiSendGiftsResponseEntity(userId, jsonObject);
				final String modelTaskId = multiSendGiftsResponseEntity.getTaskId();
				// If the send observable has been released, the parsed entity is still returned so
				// the subscriber gets its success callback. Only the local sync and statistics are
				// skipped.
				final RoomSendGiftObservable mSendGiftObservable = RoomModel.this.mSendGiftObservable;
				if (null == mSendGiftObservable) {
					return multiSendGiftsResponseEntity;
				}
				// Hit counts are synced against the task id returned by the server, not the one
				// sent. A response for an older task therefore updates that task's entries.
				mSendGiftObservable.syncGiftsLastHitsAndOfferOwnRewards(modelTaskId, multiSendGiftsResponseEntity);
				final RoomManager mRoomManager = RoomModel.this.mRoomManager;
				if (null != mRoomManager) {
					final RoomStatisticsModule roomStatisticsModule = mRoomManager.getRoomStatisticsModule();
					// 统计送礼人获取的积分
					roomStatisticsModule.addSentGiftsProvidedInterval(userId, modelTaskId, multiSendGiftsResponseEntity.getIntegral());
					// 统计送礼人获取的送礼积分
					roomStatisticsModule.addSentGiftsProvidedInterval2(userId, modelTaskId, multiSendGiftsResponseEntity.getSendGiftIntegral());
					mRoomManager.modifyMultiSendGiftMessage(multiSendGiftsResponseEntity);
				}
				return multiSendGiftsResponseEntity;
			}
		}).interfaceName("/api/room/multi/gifts")
				.httpMethodEnum(HttpMethodEnum.PATCH)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("roomId", provideRoomCurrentId())
				.param("sendTime", String.valueOf(sendTime))
				.param("taskId", taskId)
				.param("users", users.toString())
				.param("gifts", gifts.toString())
				.isShowToast(false)
				.buildOwn()
				.enqueue();
	}

	/**
	 * 更新礼物轨迹。
	 *
	 * @param sendGiftEntity
	 */
	@Override
	public void requestUpdateGiftAutoSendTracks(RoomGiftSendCacheEntity sendGiftEntity) {
		// Pushes one gift onto the auto-send track stream. Without an observable the gift is
		// dropped.
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			mSendGiftObservable.next(sendGiftEntity);
		}
	}

	/**
	 * 开始礼物自动赠送。
	 *
	 * @param trackIndex 轨迹索引
	 * @param trackCount 总共轨迹数
	 */
	@Override
	public void requestStartGiftAutoSend(int trackIndex, int trackCount) {
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			mSendGiftObservable.updateTrackCount(trackIndex, trackCount);
		}
	}

	/**
	 * 清理礼物轨迹。
	 */
	@Override
	public void requestClearGiftAutoSendTracks() {
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			mSendGiftObservable.reset();
		}
	}

	/**
	 * 停止并重置包括但不限于赠送礼物、主麦等表现为自动赠送的一切。
	 *
	 * @param currentMicTaskId
	 */
	@Override
	public void requestStopAndResetAnyGiftAutoSend(String currentMicTaskId) {
		// The tracks are stopped before the current mic task id is replaced, so no pending send is
		// issued under the new task.
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			mSendGiftObservable.stopTracks();
			mSendGiftObservable.setCurrentMicTaskId(currentMicTaskId);
		}
	}

	/**
	 * 更新礼物赠送逻辑队里的主麦信息。
	 *
	 * @param singer 主麦用户信息
	 */
	@Override
	public void requestChangeGiftLeadMic(MicQueueUserEntity singer) {
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			mSendGiftObservable.setLeadMicUserInfo(singer);
		}
	}

	/**
	 * 更新礼物赠送逻辑队列的合唱麦信息
	 *
	 * @param sectionEntity 歌曲用户信息
	 */
	@Override
	public void requestChangeDuetDeputyMic(CurrentDuetDeputyUserEntity sectionEntity) {
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			mSendGiftObservable.setDuetUserInfo(sectionEntity);
		}
	}

	/**
	 * 完成所有自动赠送礼物的清理操作。
	 */
	@Override
	public void requestCompleteAnyGiftAutoSend() {
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			mSendGiftObservable.complete();
		}
	}

	/**
	 * 停止礼物自动送礼。
	 *
	 * @param index 礼物所在位置
	 */
	@Override
	public void requestStopGiftAutoSend(int index) {
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			mSendGiftObservable.stopTrack(index);
		}
	}

	@Override
	public void requestChangeGiftAutoSendInterval(long intervalTime) {
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			mSendGiftObservable.changeUpdateInterval(intervalTime);
		}
	}

	/**
	 * 获取礼物数据。
	 *
	 * @param context
	 */
	@Override
	public void requestGifts(Context context, boolean isForce) {
		// The panel manager is created lazily on first use and reused afterwards, so its cached
		// gifts survive repeated calls unless isForce is set.
		if (null == mGiftPanelManager) {
			mGiftPanelManager = new GiftsPanelManager();
		}
		// Only success is forwarded, so the subscriber gets no callback when the gifts cannot be
		// provided.
		mGiftPanelManager.provideGifts(context, isForce, new GiftsPanelManager.GiftsCallback() {
			@Override
			public void onReceivedGifts(List<ImagePresentEntity> gifts) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestGiftsSucceed(gifts);
				}
			}
		});
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context          {@inheritDoc}
	 * @param startShowingTime {@inheritDoc}
	 * @param showingInterval  {@inheritDoc}
	 */
	@Override
	public void requestGiftWeekRanking(Context context, final long startShowingTime, final long showingInterval) {
		if (null == context) {
			return;
		}
		final String roomId = provideRoomCurrentId();
		new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<JSONArray>() {
			@Override
			protected void onRequestSuccess(JSONArray data) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestGiftWeekRankingSucceed(data, startShowingTime, showingInterval);
				}
			}

			@Override
			protected void onRequestFailed(int failedCode, String failedMsg) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestGiftWeekRankingFailed(failedCode, failedMsg, startShowingTime, showingInterval);
				}
			}

			@Override
			protected JSONArray onParseData(JSONObject jsonObject) {
				if (null == jsonObject) {
					return null;
				}
				// A response without "rankings" yields null, which still reaches both the room
				// manager and the subscriber.
				final JSONArray data = jsonObject.optJSONArray("rankings");
				final RoomManager mRoomManager = RoomModel.this.mRoomManager;
				if (null != mRoomManager) {
					mRoomManager.modifyRoomWeekRankingMessage(data);
				}
				return data;
			}
		}).interfaceName("/api/room/week/ranking")
				.httpMethodEnum(HttpMethodEnum.GET)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("roomId", roomId)
				.isShowToast(false)
				.buildOwn()
				.enqueue();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context          {@inheritDoc}
	 * @param currentRoomType  {@inheritDoc}
	 * @param treasureId       {@inheritDoc}
	 * @param treasureType     {@inheritDoc}
	 * @param treasureBoxCoorX {@inheritDoc}
	 * @param treasureBoxCoorY {@inheritDoc}
	 * @param iTrajectoryType  {@inheritDoc}
	 * @param margin           {@inheritDoc}
	 * @param velocity         {@inheritDoc}
	 * @param moveValue        {@inheritDoc}
	 */
	@Override
	public void requestCheckCurrentTreasureBox(Context context, String currentRoomType, final String treasureId, final String treasureType,
	                                           final int treasureBoxCoorX, final int treasureBoxCoorY, final int iTrajectoryType, final int margin,
	                                           PointF velocity, long moveValue) {
		if (null == context) {
			return;
		}
		// The capacity of 10 covers the at most eight keys put here, so the map is not resized.
		final HashMap<String, String> paramMap = new HashMap<>(10);
		paramMap.put("roomType", currentRoomType);
		paramMap.put("treasureId", treasureId);
		paramMap.put("roomId", provideRoomCurrentId());
		// The motion fields px, py, mv and bu are sent only together and only when a velocity is
		// given. The box requests are otherwise valid without them.
		if (null != velocity) {
			paramMap.put("px", String.valueOf(velocity.x));
			paramMap.put("py", String.valueOf(velocity.y));
			paramMap.put("mv", String.valueOf(moveValue));
			// A failing USB status lookup is reported and only "bu" is left out. The other motion
			// fields are still sent.
			try {
				paramMap.put("bu", String.valueOf(DeviceConfig.usbStatus(context)));
			} catch (Exception e) {
				LogApi.ins().report(e);
			}
		}
		// Only success is forwarded. A failed check reaches the user through the request's own
		// toast (isShowToast true), and the subscriber is not told.
		new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
			@Override
			protected void onRequestSuccess(Object data) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestCheckCurrentTreasureBoxSucceed(treasureId, treasureType, treasureBoxCoorX, treasureBoxCoorY, iTrajectoryType, margin);
				}
			}
		}).interfaceName("/api/room/treasure")
				.httpMethodEnum(HttpMethodEnum.PATCH)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.paramAll(paramMap)
				.isShowToast(true)
				.buildOwn()
				.enqueue();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context          {@inheritDoc}
	 * @param currentRoomType  {@inheritDoc}
	 * @param hasDoneCaptcha   {@inheritDoc}
	 * @param treasureId       {@inheritDoc}
	 * @param treasureType     {@inheritDoc}
	 * @param treasureBoxCoorX {@inheritDoc}
	 * @param treasureBoxCoorY {@inheritDoc}
	 * @param trajectoryType   {@inheritDoc}
	 * @param flyDuration      {@inheritDoc}
	 * @param velocity         {@inheritDoc}
	 * @param moveValue        {@inheritDoc}
	 */
	@Override
	public void requestGetCurrentTreasureBox(Context context, String currentRoomType, final boolean hasDoneCaptcha, final String treasureId,
	                                         final String treasureType, final int treasureBoxCoorX, final int treasureBoxCoorY, final int trajectoryType,
	                                         final int flyDuration, PointF velocity, long moveValue) {
		if (null == context) {
			return;
		}
		final HashMap<String, String> paramMap = new HashMap<>(10);
		paramMap.put("roomType", currentRoomType);
		paramMap.put("treasureId", treasureId);
		paramMap.put("roomId", provideRoomCurrentId());
		// The captcha state goes out as "1" or "0" so the server knows whether validation was
		// done.
		paramMap.put("isValidation", hasDoneCaptcha ? "1" : "0");
		if (null != velocity) {
			paramMap.put("px", String.valueOf(velocity.x));
			paramMap.put("py", String.valueOf(velocity.y));
			paramMap.put("mv", String.valueOf(moveValue));
			try {
				paramMap.put("bu", String.valueOf(DeviceConfig.usbStatus(context)));
			} catch (Exception e) {
				LogApi.ins().report(e);
			}
		}
		new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GetTreasureBoxResponseEntity>() {
			@Override
			protected void onRequestSuccess(GetTreasureBoxResponseEntity data) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					// The box position, type and flight values are echoed back from the request
					// arguments, not read from the response.
					mSubscriber.onRequestGetCurrentTreasureBoxSucceed(data.getReceiveKdNum(), data.getUser(), data.getContent(), treasureType, treasureBoxCoorX, treasureBoxCoorY, trajectoryType, flyDuration);
				}
			}

			@Override
			protected void onRequestFailed(int failedCode, String failedMsg) {
				final RoomManager mRoomManager;
				// Codes 110037 and 110038 both mark the box as already taken in the treasure-box
				// manager, so it stops being offered. Only 110037 goes to the "no more" subscriber
				// path. Every other code, including 110038, reaches the generic failure callback
				// with the captcha flag and box id so the caller can retry.
				if (110037 == failedCode || 110038 == failedCode) {
					if (null != (mRoomManager = RoomModel.this.mRoomManager)) {
						mRoomManager.getTreasureBoxManager().processTreasureBoxGetted(treasureId);
					}
				}
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					if (110037 == failedCode) {
						mSubscriber.onRequestGetCurrentTreasureBoxFailedByNoMore(treasureType, treasureBoxCoorX, treasureBoxCoorY, trajectoryType, flyDuration);
					} else {
						mSubscriber.onRequestGetCurrentTreasureBoxFailed(hasDoneCaptcha, treasureId, treasureType, treasureBoxCoorX, treasureBoxCoorY, trajectoryType, flyDuration, failedCode, failedMsg);
					}
				}
			}

			@Override
			protected GetTreasureBoxResponseEntity onParseData(JSONObject jsonObject) {
				if (null == jsonObject) {
					return null;
				}
				// The box is marked as taken while parsing, before onRequestSuccess runs, so the
				// manager's state is updated even when no subscriber is attached.
				final RoomManager mRoomManager = RoomModel.this.mRoomManager;
				if (null != mRoomManager) {
					mRoomManager.getTreasureBoxManager().processTreasureBoxGetted(treasureId);
				}
				return new GetTreasureBoxResponseEntity(jsonObject);
			}
		}).interfaceName("/api/room/treasure")
				.httpMethodEnum(HttpMethodEnum.POST)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.paramAll(paramMap)
				.isShowToast(false)
				.buildOwn()
				.enqueue();
	}

	/*-----------------------------------------  方法End  ----------------------------------------*/


}
