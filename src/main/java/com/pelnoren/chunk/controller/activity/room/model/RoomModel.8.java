package com.pelnoren.chunk.controller.activity.room.model;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.im.message.VoiceSeatsLeaveMessage;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.listener.room.ILyricDownloadListener;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.LyricDownload;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.QueryTreasureBoxResponseEntity;
import com.pelnoren.chunk.model.room.VoiceSeatInformationEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsData;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.json.JSONObject;

public final class RoomModel extends RoomAbsHandlerModel implements RoomContract.IModel, RoomManager.IRoomListener, ConfigurationManager.RoomInformationChangedSubscriber, MembersAndMicSequenceManager.SingerChangedSubscriber, MembersAndMicSequenceManager.MicSequenceChangedSubscriber {

	private RoomAbsHandlerModel.InnerHandler mHandler;
	private RoomManager mRoomManager;

	/** 主动向服务器请求宝箱状态同步 */
	@Override
	public void requestSyncServerTreasureBoxStatus(Context context, boolean isMismatchScene) {
		if(context == null) return;

		String roomId = provideRoomCurrentId();
		String newRoomType = provideCurrentRoomType().getNewType();
		OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<QueryTreasureBoxResponseEntity>() {
			@Override
			protected QueryTreasureBoxResponseEntity onParseData(JSONObject data) {
				if(data != null){
					QueryTreasureBoxResponseEntity entity = new QueryTreasureBoxResponseEntity(data);
					if(entity.assertSelfNonNull()){
						RoomManager roomManager = RoomModel.this.mRoomManager;
						// Server treasure box state is synced during parsing, so it is applied
						// even if no success callback follows; the entity is returned only when it
						// validates as non-null.
						if(roomManager != null) roomManager.getTreasureBoxManager().syncServerTreasureBoxStatus(entity.getTreasure(), entity.getTreasureNum(), entity.getTreasureVersion());
						return entity;
					}
				}
				return null;
			}

			@Override
			protected void onRequestSuccess(QueryTreasureBoxResponseEntity data) {}

			@Override
			protected void onRequestFailed(int statusCode, String statusMsg) {}
		}).interfaceName("/api/room/treasure")
				.httpMethodEnum(HttpMethodEnum.GET)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("roomId", roomId)
				.param("roomType", newRoomType);
		// The mismatch flag is sent only in the mismatch scene and is omitted otherwise, not sent
		// as "0".
		if(isMismatchScene) builder.param("isStateMismatched", "1");
		builder.isShowToast(false).buildOwn().enqueue();
	}

	/** 无感关注唱友 */
	@Override
	public void requestAppendAttentionsSilence(Context context, final BaseUserEntity userEntity) {
		new FriendsData(context).addAttentionSilence(userEntity, FollowConfig.FollowSource.ROOM_FOLLOW.getSource(), new FriendsData.AttentionListener(){
			@Override
			public void onSuccess(FollowResponseOfPostEntity data) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestSilenceFollowSingerSucceed(userEntity, data.getRelationShip());
			}

			@Override
			public void onFail(int errorCode,String errorMsg) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestSilenceFollowSingerFailed(errorCode, errorMsg);
			}
		});
	}

	/** 关注当前演唱者 */
	@Override
	public void requestFollowSinger(Context context, final BaseUserEntity userEntity) {
		new FriendsData(context).addAttention(userEntity, FollowConfig.FollowSource.ROOM_MIC_FOLLOW.getSource(), new FriendsData.AttentionListener(){
			@Override
			public void onSuccess(FollowResponseOfPostEntity data) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestFollowSingerSucceed(userEntity);
			}

			@Override
			public void onFail(int errorCode,String errorMsg) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestFollowSingerFailed(errorCode, errorMsg);
			}
		});
	}

	/** 关注在线用户 */
	@Override
	public void requestFollowUser(Context context, final BaseUserEntity follow){
		new FriendsData(context).addAttention(follow, FollowConfig.FollowSource.ROOM_FOLLOW.getSource(), new FriendsData.AttentionListener(){
			@Override
			public void onSuccess(FollowResponseOfPostEntity data) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestFollowUserStatusChanged(follow, true);
			}
		});
	}

	/** 取消关注在线用户*/
	@Override
	public void requestCancelFollowUser(Context context, final BaseUserEntity userEntity) {
		new FriendsData(context).cancelAttention(userEntity, new FriendsData.CancelAttentionListener(){
			@Override
			public void onSuccess(int relationShip) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestFollowUserStatusChanged(userEntity, false);
			}
		});
	}

	/** 获取用户间关系 */
	@Override
	public void requestUserAttentions(Context context, final int userId) {
		// Only positive user ids are queried; anything else returns with no request and no
		// callback.
		if(context !=null&&userId>0){
			new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Integer>() {
				@Override
				protected void onRequestSuccess(Integer data) {
					IModelSubscriber subscriber = mSubscriber;
					if (subscriber != null) subscriber.onRequestUserAttentionsSucceed(userId, data);
				}

				@Override
				protected Integer onParseData(JSONObject data) {return data != null? data.optInt("relationShip"):null;}

				@Override
				protected void onRequestFailed(int statusCode, String statusMsg) {}
			}).interfaceName("/api/user/relationship")
					.httpMethodEnum(HttpMethodEnum.GET)
					.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
					.param("targetUserId", String.valueOf(userId))
					.isShowToast(false)
					.buildOwn().enqueue();
		}
	}

	/** 直接加入座位 */
	@Override
	public void requestJoinVoiceSeats(Context context, final int joinType, final String ticketId) {
		if(context == null) return;

		new VoiceSeatsData(context)
				.setOperateCallback(new VoiceSeatsData.OperateCallbackAdapter(){
					@Override
					public void onRequestJoininSeatsSucceed(VoiceSeatsUserEntity data) {
						IModelSubscriber subscriber = mSubscriber;
						if (subscriber != null) subscriber.onRequestJoinVoiceSeatsSucceed(joinType, ticketId, data);
					}

					@Override
					public void onRequestJoininSeatsFailed(int errCode, String errMsg) {
						IModelSubscriber subscriber = mSubscriber;
						if (subscriber != null) subscriber.onRequestJoinVoiceSeatsFailed(joinType, ticketId, errCode, errMsg);
					}
				})
				.requestJoininVoiceSeatSilence(provideRoomCurrentId(), joinType, ticketId);
	}

	@Override
	public void requestLeaveVoiceSeats(Context context, VoiceSeatsUserEntity userEntity, VoiceSeatsLeaveMessage.LeaveReasonEnum leaveReason) {
		if(context == null) return;

		// A null leave reason is sent as a null code rather than being rejected.
		new VoiceSeatsData(context).requestLeaveVoiceSeat(provideRoomCurrentId(), userEntity, leaveReason == null? null: leaveReason.getCode());
	}

	@Override
	public void requestNewInteractAddresses(Context context, final VoiceSeatsUserEntity userEntity, final int reason) {
		// userEntity is required because its seat id selects which seat to query.
		if(context == null || userEntity == null) return;

		new VoiceSeatsData(context).setOperateCallback(new VoiceSeatsData.OperateCallbackAdapter(){
					@Override
					public void onQueryVoiceSeatsSucceed(String roomId, String seatsId, VoiceSeatInformationEntity data) {
						IModelSubscriber subscriber = RoomModel.this.mSubscriber;
						if(subscriber != null) subscriber.onRequestNewInteractAddressSucceed(reason, userEntity, roomId, data);
					}

					@Override
					public void onQueryVoiceSeatsFailed(String roomId, String seatsId, int errCode, String errMsg) {
						IModelSubscriber subscriber = RoomModel.this.mSubscriber;
						if(subscriber != null) subscriber.onRequestNewInteractAddressFailed(reason, userEntity, roomId, errCode, errMsg);
					}
				}).queryVoiceSeatInformation(provideRoomCurrentId(), userEntity.getSeatId());
	}

	/** 通知服务器加入语音座位失败 */
	@Override
	public void notifyServerJoinVoiceSeatsFailed(Context context, int oldSeatsId, int failReason, String belongTicketId) {
		if(context == null) return;

		new VoiceSeatsData(context).notifyServerJoinFailed(provideRoomCurrentId(), oldSeatsId, belongTicketId, failReason);
	}

	/** 添加演唱队列 */
	@Override
	public void requestAppendMicSequence(Context context, AccompanyInfo accompanyInfo, MicDuetParamEntity paramEntity) {
		final RoomManager roomManager = mRoomManager;
		if(roomManager == null || context == null) return;

		roomManager.requestMicSequence(context, accompanyInfo, paramEntity, new RoomManager.IMicSequenceListener(){
			@Override
			public void onSuccess(boolean isMostCountMode, RoomConfig.RoomSingCountMode roomSingCountMode) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestAppendMicSequenceSucceed(isMostCountMode);
			}

			@Override
			public boolean onFail(int statusCode, String statusMsg) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				// The subscriber's return value is passed back as the result of onFail; with no
				// subscriber, false is returned.
				return subscriber != null && subscriber.onRequestAppendMicSequenceFailed(statusCode, statusMsg);
			}
		});
	}

	/** 从演唱队列删除当前演唱者 */
	@Override
	public void requestRemoveCurrentAnchor(final Context context, final MicQueueUserEntity userEntity, final MicSequenceData.MoveReasonEnum reasonEnum, boolean isCompereSelf) {
		final RoomManager roomManager = mRoomManager;
		if(context == null || userEntity == null || roomManager == null || reasonEnum == null) return;

		HashMap<String, String> params = roomManager.getCurrentSingParams(context);
		if(isCompereSelf){
			// A null result means no duet section statistic is known, and then hasFinishedDuet is
			// left out rather than sent.
			Boolean hasFinishedOne = roomManager.getRoomStatisticsModule().lastOddSectionFinished();
			if(hasFinishedOne != null){
				// getCurrentSingParams may return null, so the map is created only when there is a
				// value to add.
				if(params == null) params = new HashMap<>();
				params.put("hasFinishedDuet", hasFinishedOne? "1" : "0");
			}
		}

		final boolean isCurrentUserSelf = isCompereSelf;
		// Compere duration statistics are recorded before the stop request is sent, so they are
		// counted whether the request succeeds or fails.
		roomManager.statisticsCompereUsedDurationByAnchorRemoved(userEntity.getTaskId(), true);
		// The completed flag is true only for APP_SING_COMPLETED; every other reason stops the
		// song as unfinished.
		new MicSequenceData().stopSing(context, provideRoomCurrentId(), userEntity.getTaskId(), reasonEnum == MicSequenceData.MoveReasonEnum.APP_SING_COMPLETED, reasonEnum, params, new MicSequenceData.ISingListener(){
			@Override
			public void onSuccess(String data) {
				// Mic tune leave parameters are reported only when the compere removed themself,
				// and only after the server accepted the stop.
				if (isCurrentUserSelf)
					notifyServerLeaveMicTuneParams(context, true, userEntity.getTaskId(), null, reasonEnum.getReason());

				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestRemoveCurrentMicSequenceSucceed(userEntity, reasonEnum);
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestRemoveCurrentMicSequenceFailed(errorCode, errorMsg, userEntity, reasonEnum);
			}
		});
	}

	@Override
	public void silenceRequestRemoveAnchorByStreamErrorAgain(Context context, final String taskId) {
		if(context == null) return;

		new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback(){
			@Override
			protected void onRequestSuccess(Object data) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onSilenceRequestRemoveAnchorByStreamErrorAgainSucceed();
			}
		}).interfaceName("/api/room/singers")
				.httpMethodEnum(HttpMethodEnum.DELETE)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("roomId", provideRoomCurrentId())
				.param("taskId", taskId)
				.param("hasFinishedSong", "2")
				.param("info", MicSequenceData.MoveReasonEnum.APP_PUSH_STREAM_EXCEPTION.getReason())
				.isShowToast(false)
				.buildOwn().enqueue();
	}

	@Override
	public void silenceRequestRemoveDeputyByStreamErrorAgain(Context context, final String taskId, final String duetId) {
		// All three ids are required; if any is null, no request is made.
		if(context == null || taskId == null || duetId == null) return;

		new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback(){
			@Override
			protected void onRequestSuccess(Object data) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onSilenceRequestRemoveDeputyByStreamErrorAgainSucceed();
			}
		}).interfaceName("/api/room/duet/sing")
				.httpMethodEnum(HttpMethodEnum.DELETE)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("roomId", provideRoomCurrentId())
				.param("taskId", taskId)
				.param("duetId", duetId)
				.param("reason", MicSequenceData.MoveReasonEnum.APP_DEPUTY_RTC_STREAM_INTERCEPTED.getReason())
				.buildOwn().enqueue();
	}
	
	@Override
	public void requestRemoveResidualMicSequence(Context context, String taskId) {
		// An empty or null taskId sends nothing, since there would be no residual entry to delete.
		if(context == null || TextUtils.isEmpty(taskId)) return;

		new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
				.interfaceName("/api/room/singers")
				.httpMethodEnum(HttpMethodEnum.DELETE)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("roomId", provideRoomCurrentId())
				.param("taskId", taskId)
				.param("hasFinishedSong", "2")
				.param("info", MicSequenceData.MoveReasonEnum.APP_REENTER_ROOM.getReason())
				.isShowToast(false)
				.buildOwn().enqueue();
	}

	/** 获取演唱中的动态歌词：本地存在则直接解析，否则先下载 */
	@Override
	public void requestSingingLyric(final RoomConfig.SingModeEnum currentReqMode, AccompanyEntity accompanyInfo) {
		final AccompanyEntity accompany = accompanyInfo;
		if(accompany == null || currentReqMode == null) return;

		RoomManager roomManager = mRoomManager;
		if(roomManager == null) return;

		// The first entry in the mic sequence is taken as the current singer; with an empty queue
		// the request is dropped without any callback.
		final MicQueueUserEntity currentSinger = roomManager.getMembersAndMicSequenceManager().getFirstMicSequence();
		if(currentSinger == null) return;

		final String accompanyName = accompany.convertAccompanyName();
		String lyricPath = accompany.getLyricLocalPath();
		// A local lyric file that already exists skips the download entirely. lyricPath must not
		// be null, since the File constructor throws on null.
		if(new File(lyricPath).exists()){
			parseLyric(accompanyName, lyricPath, currentSinger, currentReqMode);
		}else{
			String lyricUrl = accompany.getLyricUrl();
			// Only http or https URLs are downloaded; any other value, including null or empty, is
			// reported straight away as a URL error without a download.
			if(URLUtil.isNetworkUrl(lyricUrl)){
				LyricDownload downloader = LyricDownload.getInstance();
				downloader.setOnLyricDownloadListener(new ILyricDownloadListener(){
					@Override
					public void onLyricDownloadSuccess(String path) {
						// The listener is cleared on the shared LyricDownload singleton before
						// parsing, so a later download elsewhere does not fire this callback
						// again.
						LyricDownload.getInstance().setOnLyricDownloadListener(null);
						parseLyric(accompanyName, path, currentSinger, currentReqMode);
					}

					@Override
					public void onLyricDownloadFail() {
						// Cleared here too, so success and failure both detach; a failed download
						// reports false for the first flag, while a malformed URL below reports
						// true.
						LyricDownload.getInstance().setOnLyricDownloadListener(null);
						IModelSubscriber subscriber = mSubscriber;
						if(subscriber != null) subscriber.onRequestSingingLyricFailed(false, accompanyName, -1, "Download Lyric Failed", currentSinger, currentReqMode);
					}
				});
				downloader.download(lyricUrl);
			}else{
				IModelSubscriber subscriber = mSubscriber;
				if(subscriber != null) subscriber.onRequestSingingLyricFailed(true, accompanyName, -1, "Online Lyric Url Error", currentSinger, currentReqMode);
			}
		}
	}

	@Override
	public void requestStaticLyric(final String taskId, final AccompanyInfo accompany) {
		// Only locally imported accompaniments have a static lyric to parse here; anything else
		// returns without a callback.
		if(accompany == null || !accompany.isLocalImport()) return;
		
		// 在后台线程解析本地导入伴奏的静态歌词，再回到主线程通知订阅者
		ITaskHandler txtTaskHandler = new ITaskHandler(){
			@Override
			public void handler(Task task, int taskCode, Object...args) {
				NewLyricInfo lyric = null;
				// Any parse exception is swallowed and treated like a null result, which ends the
				// task silently.
				try { lyric = NewLyricParse.getInstance().parseStaticLyric(accompany.getLocKsc()); }catch(Exception e){}
				if(lyric == null) return;
				
				ArrayList<NewLrcSentence> sentences = lyric.getSentences();
				// An empty sentence list notifies no one, so the subscriber sees no callback at
				// all, neither success nor failure, when a local import has no lyric lines.
				if(sentences.size() == 0) return;
				
				StringBuilder lyricBuilder = new StringBuilder();
				for(Iterator<NewLrcSentence> iterator = sentences.iterator(); iterator.hasNext();){
					NewLrcSentence sentence = iterator.next();
					if(sentence != null){
						lyricBuilder.append(sentence.getContent());
						// The newline is added only when more sentences follow, so the text has no
						// trailing newline. A null sentence adds nothing, but a newline before a
						// trailing null can still leave one at the end.
						if(iterator.hasNext()) lyricBuilder.append("\n");
					}
				}
				
				// Captured as a final copy so the posted Runnable can reach the parsed lyric; the
				// text handed over is the sentence contents joined by "\n".
				final NewLyricInfo finalLyric = lyric;
				final String lyricText = lyricBuilder.toString();
				// This runs on the background task thread, so the subscriber is only called
				// through the handler post; it is read again inside the Runnable because it may be
				// cleared before the post runs.
				if(mSubscriber != null){
					RoomAbsHandlerModel.InnerHandler handler = mHandler;
					if(handler != null)
						handler.post(new Runnable(){
							@Override
							public void run() {
								IModelSubscriber subscriber = mSubscriber;
								if(subscriber != null) subscriber.onRequestStaticLyricSucceed(taskId, finalLyric, lyricText);
							}
						});
				}
			}
		};
		// The task runs off the main thread via postToBackground, so file parsing does not block
		// the caller.
		Task txtTask = new Task(-1, txtTaskHandler);
		txtTask.postToBackground();
	}
}
