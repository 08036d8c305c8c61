package com.pelnoren.audioengine;

/**
 * @preserve all
 *
 */
public class NativeProcessManager {

	/**
	 * <p>
	 * 描述：对外回调接口类型
	 * </p>
	 * 
	 * @preserve all
	 *
	 */
	public enum MCLiveStreamType {
		/**
		 * 拉流
		 */
		MCLiveStreamTypePlay,
		/**
         * 拉演唱流
		 */
        MCLiveStreamTypePlaySing,
		/**
		 * 拉发布流
		 */
		MCLiveStreamTypePlayInteract,
		/**
		 * 推演唱流
		 */
		MCLiveStreamTypePushSing,
		/**
		 * 推发布流
		 */
		MCLiveStreamTypePushInteract,
		/**
		 * 推对唱流
		 */
		MCLiveStreamTypePushDuet
	}

	/**
	 * <p>
	 * 描述：流状态
	 * </p>
	 * 
	 * @preserve all
	 */
	public enum MCLiveStreamStatus {
		/**
		 * 默认无状态
		 */
		MCLiveStreamStatusNone,
		/**
		 * 开始连接
		 */
		MCLiveStreamStatusConnecting,
		/**
		 * 连接成功
		 */
		MCLiveStreamStatusConnectSuccess,
		/**
		 * 连接失败
		 */
		MCLiveStreamStatusConnectFail,
		/**
		 * 接收中
		 */
		MCLiveStreamStatusReceiveCaching,
		/**
		 * 接收完成
		 */
		MCLiveStreamStatusReceiveCacheDone,
		/**
		 * 不支持版本
		 */
		MCLiveStreamStatusReceiveVersionNotSurport
	}

	/**
	 * <p>
	 * 描述：流通知
	 * </p>
	 * 
	 * @preserve all
	 *
	 */
	public interface StreamNotifyListener {
		/**
		 * 流状态变更通知
		 * 
		 * @param type
		 *            流类型
		 * @param status
		 *            流状态
		 * @param error
		 *            错误码
		 */
		void streamStatusNotify(MCLiveStreamType type, MCLiveStreamStatus status, int error);

		/**
		 * 流信息更新通知和已搬家的地址
		 * 
		 * @param streamType
		 *            流类型
		 * @param type
		 *            信息类型
		 * @param value1
		 *            值1
		 * @param value2
		 *            值2
		 */
		void streamInfoNotify(int streamType, int type, int value1, int value2);

		/**
		 * 拉发布流转发对唱状态通知
		 * 
		 * @param streamType
		 *            流类型
		 * @param duetState
		 *            状态
		 * @param userId
		 *            拥有权用户ID
		 * @param randSeek
		 *            偏移时间
		 *            
		 */
		void streamDuetInfoNotify(int streamType, int duetState, int userId, boolean randSeek, int randSeekStart, int randSeekEnd);

		/**
		 * 聊天通知
		 * 
		 * @param userId
		 *            用户ID
		 * @param isON
		 *            是否开启语音
		 * @param chatStatus
		 *            聊天状态
		 */
		void streamChatNotify(int userId, boolean isON, boolean chatStatus);

		/**
		 *
		 * @param userId
		 * @param isGuessGame
		 * @param isStart
		 */
		void streamGuessPlayerNotify(int userId, boolean isGuessGame, boolean isStart);

		/**
		 * 播放器通知
		 * 
		 * @param playerEvent
		 *            播放器事件
		 * @param type
		 *            0:拉流播放，1：拉流K歌，2：发布播放
		 * @param errorCode
		 *            播放器错误码
		 */
		void streamPlayerNotify(int playerEvent, int type, int errorCode);

		/**
		 * 拉流服务器IP通知
		 * 
		 * @param streamType
		 *            拉流类型
		 * @param ip
		 *            ip地址
		 * @param port
		 *            端口号
		 */
		void streamIPNotify(MCLiveStreamType streamType, String ip, int port);

		/**
		 * 拉流服务器DNS通知
		 * 
		 * @param streamType
		 *            拉流类型
		 * @param url
		 *            url地址
		 * @param ip
		 *            ip地址
		 */
		void streamDNSNotify(MCLiveStreamType streamType, String url, String ip);

		/**
		 * 麦位顺序改变通知
		 * 
		 * @param index
		 *            当前麦位
		 * @param userId
		 *            用户ID
		 */
		void streamMicChangedNotify(int index, int userId);

		/**
		 * 对唱模式远端推流结束通知
		 */
		void streamRemotePushEndNotify(int userId, AudioEngine.MCLiveMode mode);

		/**
		 * 
		 * 
		 * @param source
		 * 
		 * @param currentSonId
		 * 
		 * @param nextSingerUserId
		 * 
		 * @param nextMathodId
		 */
		void streamSingerChangedNotify(int source, int currentSonId, int nextSingerUserId, int nextMathodId);

		/**
		 * K歌好友通知
		 * 
		 * @param source
		 *            来源
		 * @param taskId
		 *            任务ID
		 */
		void streamInteractChangedNotify(int source, int taskId);

		/**
		 * 缓冲区丢包通知
		 *
		 * @param streamType
		 *            拉流类型
		 * @param lostBlock
		 *            丢包数量
		 * @param totalBlock
		 *            总包数
		 */
		void streamBufferDropNotify(MCLiveStreamType streamType, int lostBlock, int totalBlock);

		/**
		 * 消息通知
		 *
		 * @param dataList
		 *            二维数组
		 */
		void streamMsgNotify(byte[][] dataList);
	}

	/**
	 * <p>
	 * 描述：演唱模式监听类
	 * </p>
	 * 
	 * @preserve all
	 *
	 */
	public interface SingModeListener {
		/**
		 * 准备完成时间
		 * 
		 * @param duration
		 *            时间
		 */
		void singAccoPrepared(int duration);

		/**
		 * 播放结束
		 */
		void singAccoPlayEnd();

		/**
		 * 错误回调
		 * 
		 * @param errCode
		 *            错误码
		 */
		void singAccoError(int errCode);

		/**
		 * 当前播放时间更改通知
		 * 
		 * @param ms
		 * @param taskId
		 */
		void singAccoCurrentTimeChanged(int ms, int taskId);

		/**
		 * 播放音频文件结束
		 */
		void singMixMusicPlayEnd();

		/**
		 * 当前分数
		 * 
		 * @param score
		 * @param pitchScore
		 * @param shiftScore
		 * @param duration
		 */
		void singScore(float score, float pitchScore, float shiftScore, int duration);

		/**
		 * 总平均分
		 * 
		 * @param score
		 * @param duration
		 */
		void singAvgScore(float score, float duration);
	}

	/**
	 * <p>
	 * 描述：剪切监听
	 * </p>
	 * 
	 * @preserve all
	 *
	 */
	public interface OnCodecListener {
		/**
		 * 数据处理进度
		 * 
		 * @param percent
		 *            百分比
		 * @param isConverting
		 *            是否拆分出人声
		 */
		void onProgressChanged(int percent, int isConverting);

		/**
		 * 数据处理完毕
		 */
		void onCodecCompleted();

		/**
		 * 出错回调
		 * 
		 * @param errCode
		 *            错误码
		 */
		void onError(int errCode);
	}

	/**
	 * 
	 * <p>
	 * 描述：对唱模式监听
	 * </p>
	 * 
	 * @preserve all
	 *
	 */
	public interface DuetListener {
		/**
		 * WebRtc同步成功
		 * 
		 * @param direction
		 * @param ntpTime
		 */
		void duetSyncSuccess(int direction, int ntpTime);

        /**
         * WebRtc Quirks reset time
         *
         * @param userId
         * @param currentTime
         */
        void duetQuirksResetAccoTime(int userId, int currentTime);

		/**
		 * WebRtc过程中同步Ntp时间
		 * 
		 * @param ntpTime
		 */
		void duetSyncDuetOpenTime(int ntpTime);

		/**
		 * 发送消息
		 * 
		 * @param data
		 *            消息
		 * @param delay
		 */
		void duetSendRtcMsg(byte[] data, int delay);

		/**
		 * 发送音频数据
		 * 
		 * @param data
		 *            音频数据
		 */
		void duetSendRtcAudio(byte[] data);

		/**
		 * 读取远端音频数据
		 * 
		 * @param length
		 *            数据长度
		 * @return 音频数据
		 */
		byte[] duetReadRtcAudio(int length);

		/**
		 * 是否可以对唱
		 * 
		 * @param open
		 *            是否打开
		 */
		void duetOpenStatusChanged(boolean open);

		/**
		 * 推流音调变化
		 * 
		 * @param note
		 *            音调
		 */
		void duetAnchorPitchChanged(int note);

		/**
		 * 推流音频大小变化
		 * 
		 * @param volume
		 *            音量
		 */
		void duetAnchorVolumeChanged(float volume);

		/**
		 * 拉流音频变化
		 * 
		 * @param volume
		 *            音量
		 */
		void duetRemoteVolumeChanged(float volume);

		/**
		 * 拉流进度变化
		 * 
		 * @param currentTime
		 *            当前时间
		 * @param totalTime
		 *            总时间
		 * @param noteIndex
		 *            当前音节
		 * @param isPined
		 *            是否PK
		 * @param isWaiting
		 *            是否等当
		 * @param pinTime
		 *            PK标记
		 * @param micSeq
		 *            麦序
		 */
		void duetAccoCurrentTimeChanged(int currentTime, int totalTime, int noteIndex, boolean isPined, boolean isWaiting, int pinTime, int micSeq);

		/**
		 * NTP时间
		 * 
		 * @return ntp时间戳
		 */
		long duetNtpTime();

	}

	private final String TAG = getClass().getSimpleName();

	/**
	 * 单例
	 * 
	 * @return NativeProcessManager单例
	 */
	public static synchronized NativeProcessManager getInstance() {
		// Lazily creates the single instance on first use. The same object is returned on every
		// later call until releaseInstance clears the static reference.
		if (nativeProcessManager == null) {
			synchronized (NativeProcessManager.class) {
				if (nativeProcessManager == null) {
					nativeProcessManager = new NativeProcessManager();
				}
			}
		}
		return nativeProcessManager;
	}

	/**
	 * Drops the static reference so the next getInstance builds a fresh object. Any caller still
	 * holding this object keeps a working instance.
	 */
	public void releaseInstance() {
		// Only clearing the static field is done under the class lock. The listener fields below
		// are reset afterwards, outside the lock.
		synchronized (NativeProcessManager.class) {
			if (nativeProcessManager != null) {
				nativeProcessManager = null;
			}
		}

		// Stream, sing and codec listeners are cleared. duetListener is left as it was, so duet
		// callbacks on this object still reach whatever was last set.
		streamNotifyListener = null;
		singModeListener = null;
		onCodecListener = null;
	}

	/**
	 * Each setter replaces the previous listener. Passing null turns the matching group of
	 * callbacks into no-ops, because every forwarder checks for null first.
	 */
	public void setStreamNotifyListener(StreamNotifyListener streamNotifyListener) {
		this.streamNotifyListener = streamNotifyListener;
	}

	public void setSingModeListener(SingModeListener singModeListener) {
		this.singModeListener = singModeListener;
	}

	public void setDuetListener(DuetListener duetListener) {
		this.duetListener = duetListener;
	}

	public void setOnCodecListener(OnCodecListener onCodecListener) {
		this.onCodecListener = onCodecListener;
	}

	/**
	 * 流状态回调
	 * 
	 * @param streamType
	 *            0:播放 1：播放K歌 2：发布播放 3：推演唱 4：推发布 5：推对唱
	 * @param streamStatus
	 *            状态
	 * @param error
	 *            错误码
	 */
	public void streamStatusNotify(int streamType, int streamStatus, int error) {
		// With no listener registered, the native status is dropped without being converted.
		if (streamNotifyListener != null) {
			// Raw ints are mapped to enums here. An out-of-range status becomes
			// MCLiveStreamStatusNone and an unknown type becomes MCLiveStreamTypePlay, so the
			// listener never receives null.
			MCLiveStreamStatus status = getStreamStatus(streamStatus);
			MCLiveStreamType type = getStreamTpye(streamType);
			streamNotifyListener.streamStatusNotify(type, status, error);
		}
	}

	/**
	 * 流信息变化通知
	 * 
	 * @param streamType
	 *            0:播放 1：播放K歌 2：发布播放 3：推演唱 4：推发布 5：推对唱
	 * 
	 * @param type
	 *            0:拉演唱流缓存不足 1：拉发布流缓存不足 2：翻转摄像头 3：聊天状态 4：缓存丢包 5：视频推流进行中 6:拍照
	 *            7：麦序变化 8：发布状态变更
	 * @param fps
	 *            fps
	 * @param delay
	 *            延迟
	 */
	public void streamInfoNotify(int streamType, int type, int fps, int delay) {
		// The last two ints are passed through unchanged. Their meaning depends on type, so the
		// listener's value1/value2 names stay generic.
		if (streamNotifyListener != null) {
			streamNotifyListener.streamInfoNotify(streamType, type, fps, delay);
		}
	}

	/**
	 * 拉发布流转发对唱状态通知
	 * 
	 * @param streamType
	 *            流类型
	 * @param duetState
	 *            状态
	 * @param userId
	 *            拥有权用户ID
	 * @param randSeek
	 *            偏移时间
	 */
	public void streamDuetInfoNotify(int streamType, int duetState, int userId, boolean randSeek, int randSeekStart, int randSeekEnd) {
		if (streamNotifyListener != null) {
			streamNotifyListener.streamDuetInfoNotify(streamType, duetState, userId, randSeek, randSeekStart, randSeekEnd);
		}
	}

	/**
	 * 聊天状态回调
	 * 
	 * @param userId
	 *            用户ID
	 * @param isON
	 *            是否开启语音
	 * @param chatStatus
	 *            聊天状态
	 */
	void streamChatNotify(int userId, boolean isON, boolean chatStatus) {
		if (streamNotifyListener != null) {
			streamNotifyListener.streamChatNotify(userId, isON, chatStatus);
		}
	}

	/**
	 *
	 * @param userId
	 * @param isGuessGame
	 * @param isStart
	 */
	void streamGuessPlayerNotify(int userId, boolean isGuessGame, boolean isStart) {
		if (streamNotifyListener != null) {
			streamNotifyListener.streamGuessPlayerNotify(userId, isGuessGame, isStart);
		}
	}

	/**
	 * 播放状态回调
	 * 
	 * @param type
	 *            自定义类型：0:拉流播放，1：拉流K歌，2：发布播放
	 * @param event
	 *            播放器状态
	 * @param error
	 *            播放器错误信息
	 */
	void streamPlayerNotify(int type, int event, int error) {
		if (streamNotifyListener != null) {
			streamNotifyListener.streamPlayerNotify(event, type, error);
		}
	}

	/**
	 * 流状态回调
	 * 
	 * @param streamType
	 *            0:播放 1：播放K歌 2：发布播放 3：推演唱 4：推发布 5：推对唱
	 * @param ip
	 *            拉流服务器Ip
	 * @param port
	 *            拉流服务器端口
	 */
	public void streamIPNotify(int streamType, String ip, int port) {
		if (streamNotifyListener != null) {
			MCLiveStreamType type = getStreamTpye(streamType);
			streamNotifyListener.streamIPNotify(type, ip, port);
		}
	}

	/**
	 * 流状态回调
	 * 
	 * @param streamType
	 *            0:播放 1：播放K歌 2：发布播放 3：推演唱 4：推发布 5：推对唱
	 * @param url
	 *            解析域名地址
	 * @param ip
	 *            解析IP地址
	 */
	public void streamDNSNotify(int streamType, String url, String ip) {
		if (streamNotifyListener != null) {
			MCLiveStreamType type = getStreamTpye(streamType);
			streamNotifyListener.streamDNSNotify(type, url, ip);
		}
	}

	/**
	 * 麦位变化回调
	 * 
	 * @param index
	 *            当前麦位
	 * @param userId
	 *            用户id
	 */
	public void streamMicChangedNotify(int index, int userId) {
		if (streamNotifyListener != null) {
			streamNotifyListener.streamMicChangedNotify(index, userId);
		}
	}

	/**
	 * type is a raw native mode value. It is converted through AudioEngine's mapping, which
	 * requires the AudioEngine singleton to be reachable when this callback fires.
	 */
	public void streamRemotePushEndNotify(int userId, int type) {
		if (streamNotifyListener != null) {
			// getMode is called only when a listener exists, so without one AudioEngine is not
			// touched.
			AudioEngine.MCLiveMode mode = AudioEngine.instance().getMode(type);
			streamNotifyListener.streamRemotePushEndNotify(userId, mode);
		}
	}

	/**
	 * 
	 * 点歌通知
	 * 
	 * @param currentSong
	 *            当前歌曲
	 * @param nextSong
	 *            下一首歌曲
	 * @param userId
	 *            用户
	 * @param mathodId
	 *            方法ID
	 */
	public void streamSingerChangedNotify(int currentSong, int nextSong, int userId, int mathodId) {
		if (streamNotifyListener != null) {
			streamNotifyListener.streamSingerChangedNotify(currentSong, nextSong, userId, mathodId);
		}
	}

	/**
	 * 
	 * K歌好友通知
	 * 
	 * @param source
	 *            来源
	 * @param taskId
	 *            任务id
	 */
	public void streamInteractChangedNotify(int source, int taskId) {
		if (streamNotifyListener != null) {
			streamNotifyListener.streamInteractChangedNotify(source, taskId);
		}
	}

	/**
	 * 缓冲区丢包通知
	 *
	 * @param type
	 * @param lostBlock
	 * @param totalBlock
	 */
	public void streamBufferDropNotify(int type, int lostBlock, int totalBlock) {
		// Unknown type values fall back to MCLiveStreamTypePlay, as in the other stream-type
		// conversions.
		if (streamNotifyListener != null) {
			MCLiveStreamType streamType = getStreamTpye(type);
			streamNotifyListener.streamBufferDropNotify(streamType, lostBlock, totalBlock);
		}
	}

	/**
	 * 消息通知
	 * @param dataList 数据
	 */
	public void streamMsgNotify(byte[][] dataList) {
		// The nested array is forwarded as is. The listener must cope with null or empty rows
		// itself.
		if (streamNotifyListener != null) {
			streamNotifyListener.streamMsgNotify(dataList);
		}
	}

	/**
	 * 演唱-准备完毕
	 * 
	 * @param duration
	 *            演唱时间
	 */
	public void singAccoPrepared(int duration) {
		if (singModeListener != null) {
			singModeListener.singAccoPrepared(duration);
		}
	}

	/**
	 * 演唱-播放结束
	 */
	public void singAccoPlayEnd() {
		if (singModeListener != null) {
			singModeListener.singAccoPlayEnd();
		}
	}

	/**
	 * 演唱-错误
	 * 
	 * @param errCode
	 *            错误码
	 */
	public void singAccoError(int errCode) {
		if (singModeListener != null) {
			singModeListener.singAccoError(errCode);
		}
	}

	/**
	 * 当前时间
	 * 
	 * @param time
	 *            时间
	 */
	public void singAccoPositionChanged(int time) {
		// The native layer reports only the time. The task id is added here from the sing engine's
		// current value, read at the moment of the callback rather than when the time was
		// produced.
		if (singModeListener != null) {
			AudioEngine instance = AudioEngine.instance();
			int taskId = instance.singEngine().getTaskId();
			singModeListener.singAccoCurrentTimeChanged(time, taskId);
		}
	}

	/**
	 * 播放音频结束
	 */
	public void singMixMusicPlayEnd() {
		if (singModeListener != null) {
			singModeListener.singMixMusicPlayEnd();
		}
	}

	/**
	 * 得分
	 * 
	 * @param score
	 *            分数
	 * @param pitchScore
	 *            音调分
	 * @param shiftScore
	 *            节奏分
	 * @param noteIndex
	 *            音符
	 */
	void singScore(float score, float pitchScore, float shiftScore, int noteIndex) {
		if (singModeListener != null) {
			singModeListener.singScore(score, pitchScore, shiftScore, noteIndex);
		}
	}

	/**
	 * 总分
	 * 
	 * @param averageScore
	 *            平均分
	 * @param averageScoreSnap
	 *            折线图值
	 */
	void singAvgScore(float averageScore, float averageScoreSnap) {
		if (singModeListener != null) {
			singModeListener.singAvgScore(averageScore, averageScoreSnap);
		}
	}

	/**
	 * 对唱-同步成功回调
	 * 
	 * @param direction
	 *            方向
	 * @param ms
	 *            时间戳
	 */
	void rtcSyncSuccess(int direction, int ms) {
		// The callback name changes here: rtc* from the native layer becomes duet* on the
		// listener.
		if (duetListener != null) {
			duetListener.duetSyncSuccess(direction, ms);
		}
	}

	/**
	 * DUET端重置伴奏时间
	 * @param direction
	 *            方向
	 * @param ms
	 *            时间戳
	 */
	void rtcQuirksResetAccoTime(int direction, int ms) {
		if (duetListener != null) {
            duetListener.duetQuirksResetAccoTime(direction, ms);
		}
	}

	/**
	 * 对唱-数据处理进度
	 * 
	 * @param ms
	 *            时间
	 */
	void rtcSyncDuetOpenTime(int ms) {
		if (duetListener != null) {
			duetListener.duetSyncDuetOpenTime(ms);
		}
	}

	/**
	 * 对唱-数据文件完毕
	 * 
	 * @param data
	 *            数据
	 * @param delay
	 *            延迟
	 */
	void sendRtcMsg(byte[] data, int delay) {
		if (duetListener != null) {
			duetListener.duetSendRtcMsg(data, delay);
		}
	}

	/**
	 * 对唱-拆分人声中间过程数据
	 * 
	 * @param data
	 *            数据
	 * @param delay
	 *            延迟
	 */
	void sendRtcAudio(byte[] data, byte[] msgByte, int delay) {
		// The audio frame is always forwarded before its message, so a listener sees the audio for
		// a given delay before the paired message.
		if (duetListener != null) {
			duetListener.duetSendRtcAudio(data);
			// A null or zero-length message is skipped, so the listener only receives
			// duetSendRtcMsg when there is payload.
			if (msgByte != null && msgByte.length != 0) {
				duetListener.duetSendRtcMsg(msgByte, delay);
			}
		}
	}

	/**
	 * Returns null when no duet listener is set. Callers must treat null as no remote audio for
	 * this read.
	 */
	byte[] readRtcAudio(int length) {
		if (duetListener != null) {
			return duetListener.duetReadRtcAudio(length);
		}
		return null;
	}

	/**
	 * 对唱-数据
	 * 
	 * @param open
	 *            是否成功
	 */
	void duetOpenStatusChanged(boolean open) {
		if (duetListener != null) {
			duetListener.duetOpenStatusChanged(open);
		}
	}

	/**
	 * 对唱-音调
	 * 
	 * @param note
	 *            音调
	 */
	void duetAnchorPitchChanged(int note) {
		if (duetListener != null) {
			duetListener.duetAnchorPitchChanged(note);
		}
	}

	/**
	 * 对唱-音量
	 * 
	 * @param volume
	 *            音频大小
	 */
	void duetAnchorVolumeChanged(float volume) {
		if (duetListener != null) {
			duetListener.duetAnchorVolumeChanged(volume);
		}
	}

	/**
	 * 对唱-音量
	 * 
	 * @param volume
	 *            音频大小
	 */
	void duetRemoteVolumeChanged(float volume) {
		if (duetListener != null) {
			duetListener.duetRemoteVolumeChanged(volume);
		}
	}

	/**
	 * 获取NTP同步时间戳
	 * 
	 * @return NTP时间戳
	 */
	long duetNtpTime() {
		// Returns 0 as the timestamp when no duet listener is set, so 0 cannot be told apart from
		// a real zero time.
		if (duetListener != null) {
			return duetListener.duetNtpTime();
		}
		return 0;
	}

	/**
	 * 对唱-当前时间变化
	 * 
	 * @param currentTime
	 *            当前时间
	 * @param totalTime
	 *            总时间
	 * @param noteIndex
	 *            音符
	 * @param isPined
	 *            是否PK
	 * @param isWaiting
	 *            是否等侍
	 * @param pinTime
	 *            PK标志
	 * @param micSeq
	 *            麦序
	 */
	void duetAccoCurrentTimeChanged(int currentTime, int totalTime, int noteIndex, boolean isPined, boolean isWaiting, int pinTime, int micSeq) {
		if (duetListener != null) {
			duetListener.duetAccoCurrentTimeChanged(currentTime, totalTime, noteIndex, isPined, isWaiting, pinTime, micSeq);
		}
	}

	/**
	 * 
	 * 进度变化
	 * 
	 * @param percent
	 *            百分比
	 * @param isConverting
	 *            是否拆分出人声
	 */
	public void codecProgressChanged(int percent, int isConverting) {
		// Splits processing into two phases that share one 0–100 bar. Phase 1 fills the first half
		// and phase 2 the second half.
		if (onCodecListener != null) {
			int progress = 0;
			// Phase 1 halves percent, truncating toward zero. For example, 40 becomes 20 and 51
			// becomes 25.
			if (isConverting == 1) {
				progress = (int) (percent * 0.5);
			} else if (isConverting == 2) {
				// Phase 2 is offset by 50. For example, 40 becomes 70 and 100 becomes 100.
				progress = (int) (percent * 0.5 + 50);
			}
			// Any isConverting value other than 1 or 2 reports progress 0. The raw phase value is
			// still passed on.
			onCodecListener.onProgressChanged(progress, isConverting);

			// Completion fires only once phase 2 reports exactly 100, and always after the
			// matching progress callback. Phase 1 reaching 100 does not complete.
			if (isConverting == 2 && percent == 100) {
				onCodecListener.onCodecCompleted();
			}
		}
	}

	/**
	 * 处理出错
	 * 
	 * @param errCode
	 *            错误码
	 */
	public void codecError(int errCode) {
		if (onCodecListener != null) {
			onCodecListener.onError(errCode);
		}
	}

	/**
	 * 初始化各个监听回调
	 */
	public native void initCodecCallback();

	/**
	 * 初始化各个监听回调
	 */
	public native void initNativeCallback();

	/**
	 * 回收各个监听回调
	 */
	public native void unInitCodecCallback();

	/**
	 * 回收各个监听回调
	 */
	public native void unInitNativeCallback();

	/**
	 * 获取流类型
	 * 
	 * @param type
	 *            流类型
	 * @return 流类型
	 */
	private MCLiveStreamType getStreamTpye(int type) {
		// Native stream codes 0–5 follow the enum order. Any other value, including negatives,
		// stays MCLiveStreamTypePlay.
		MCLiveStreamType streamType = MCLiveStreamType.MCLiveStreamTypePlay;
		switch (type) {
		case 1:
			streamType = MCLiveStreamType.MCLiveStreamTypePlaySing;
			break;
		case 2:
			streamType = MCLiveStreamType.MCLiveStreamTypePlayInteract;
			break;
		case 3:
			streamType = MCLiveStreamType.MCLiveStreamTypePushSing;
			break;
		case 4:
			streamType = MCLiveStreamType.MCLiveStreamTypePushInteract;
			break;
		case 5:
			streamType = MCLiveStreamType.MCLiveStreamTypePushDuet;
			break;
		default:
			break;
		}
		return streamType;
	}

	/**
	 * 流状态
	 * 
	 * @param status
	 *            流状态
	 * @return 流状态
	 */
	private MCLiveStreamStatus getStreamStatus(int status) {
		// Native status codes 1–6 map in enum order. 0 and any other value stay
		// MCLiveStreamStatusNone.
		MCLiveStreamStatus streamStatus = MCLiveStreamStatus.MCLiveStreamStatusNone;
		switch (status) {
		case 1:
			streamStatus = MCLiveStreamStatus.MCLiveStreamStatusConnecting;
			break;
		case 2:
			streamStatus = MCLiveStreamStatus.MCLiveStreamStatusConnectSuccess;
			break;
		case 3:
			streamStatus = MCLiveStreamStatus.MCLiveStreamStatusConnectFail;
			break;
		case 4:
			streamStatus = MCLiveStreamStatus.MCLiveStreamStatusReceiveCaching;
			break;
		case 5:
			streamStatus = MCLiveStreamStatus.MCLiveStreamStatusReceiveCacheDone;
			break;
		case 6:
			streamStatus = MCLiveStreamStatus.MCLiveStreamStatusReceiveVersionNotSurport;
			break;
		default:
			break;
		}
		return streamStatus;
	}

	/**
	 * Shared by getInstance and releaseInstance under the class lock.
	 */
	private static NativeProcessManager nativeProcessManager;

	/**
	 * Each listener may be null. Every forwarding method checks for null before calling.
	 */
	private StreamNotifyListener streamNotifyListener;
	private SingModeListener singModeListener;
	private DuetListener duetListener;
	private OnCodecListener onCodecListener;

}
