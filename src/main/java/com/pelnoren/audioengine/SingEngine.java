package com.pelnoren.audioengine;

import com.pelnoren.audioengine.model.AudioFilter;
import com.pelnoren.audioengine.model.AudioParam;
import com.pelnoren.audioengine.model.KscTime;
import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.model.ScoreConfig;
import com.pelnoren.audioengine.model.TuneData;
import com.pelnoren.audioengine.model.VieScoreResult;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.audioengine.utils.HWDevice;

/**
 * 录音控制
 * @preserve all
 *
 */
public class SingEngine {

	/**
	 * Exposes per-index tuning to model code through TuneData.TuneDataHandle. Every call delegates
	 * straight to the native methods of this engine instance, using the same index and parameter
	 * numbering.
	 */
	private TuneData.TuneDataHandle mTuneHandle = new TuneData.TuneDataHandle() {

		// Whatever the native call returns is handed back unchanged, including null.
		@Override
		public AudioFilter[] getFilters(int index) {
			return tuneGetFilters(index);
		}

		@Override
		public boolean saveData(int index) {
			// The boolean result comes from the native save and is not interpreted here.
			return tuneSaveData(index);
		}

		@Override
		public AudioParam[] getParams(int index) {
			return tuneGetParams(index);
		}

		@Override
		public void setValue(int index, int paramIndex, float value) {
			// paramIndex is forwarded unchecked. Range limits, if any, are enforced natively.
			tuneSetValue(index, paramIndex, value);
		}

		@Override
		public float getValue(int index, int paramIndex) {
			return tuneGetValue(index, paramIndex);
		}
	};

	/**
	 * 设置耳机状态，插入耳机时先打开硬件耳返
	 *
	 * @param state 是否插入耳机
	 */
	public void setHeadsetState(boolean state) {
		// When a headset is plugged in, hardware in-ear monitoring is opened before the native
		// layer is told, so the native side sees the monitor already open.
		if (state) {
			// Unplugging does not call anything on HWDevice. Only the native state is updated in
			// that case.
			HWDevice.openKaraoke();
		}
		// Runs for both states, so the native layer always receives the latest headset flag.
		setHeadsetNative(state);
	}

	/**
	 * Returns the single handle created with this engine. The same object is returned on every
	 * call.
	 */
	public TuneData.TuneDataHandle getTuneHandle() {
		return mTuneHandle;
	}

	/**
	 * 调音页面读写音效参数：index 为滤镜序号，param 为参数序号（0 是开关）
	 */
	public float tuneGetEffectValue(int index, int param) {
		return tuneGetValue(index, param);
	}

	public void tuneSetEffectValue(int index, int param, float value) {
		tuneSetValue(index, param, value);
	}

	private native void setHeadsetNative(boolean state);
	private native AudioFilter[] tuneGetFilters(int index);
	private native AudioParam[] tuneGetParams(int index);
	private native void tuneSetValue(int index, int param, float value);
	private native float tuneGetValue(int index, int param);
	private native boolean tuneSaveData(int index);
	/**
	 * Score configuration is static, so it is shared across all SingEngine instances rather than
	 * held per instance.
	 */
	public native static ScoreConfig getScoreConfig();
	public native static void setScoreConfig(ScoreConfig config);

	/**
	 * 设置点歌
	 * 
	 * @param song_m_path
	 *            伴奏文件的URL
	 * @param song_guiding_path
	 *            引导文件的URL
	 * @param voiceGuide
	 *            人声引导
	 * @param end
	 *            结束时间
	 * @param stratTick
	 *            开始时间
	 */
	public native void setDataSource(String song_m_path, String song_guiding_path, KscTime[] voiceGuide, int end, int stratTick);

	/**
	 * 设置点歌
	 *
	 * @param song_m_path
	 *            伴奏文件的URL
	 * @param midiNotes
	 *            引导文件的URL
	 */
	public native void setDataSourceMidi(String song_m_path, MidiNote[] midiNotes);


	/**
	 * 录音并计分
	 * @param song_dest_path 目标文件
	 */
	public native void startRecord(String song_dest_path);

	/**
	 * 停止录音
	 * @return 录制时间
	 */
	public native long stopRecord();

	/**
	 * 播放
	 * @preserve
	 */
	public native void play();

	/**
	 * 播放混音
	 * @param path 文件路径
	 */
	public native void playMixMusic(String path);

	/**
	 * 暂停
	 */
	public native void pause();

	/**
	 * 停止
	 */
	public native void stop();

	/**
	 * 获取播放状态
	 * @return 状态
	 */
	public native boolean isPlaying();

	// ////////////////////////////////////////////////////////////////////////////////////////
	// 伴奏演唱：1、任务id，定时任务控制和检查麦都是taskid表明
	// 2、当前麦序，自己当前是麦序几，0-n，麦序标记
	// 3、当前时间（播放或录音），直接对于伴奏的播放进度，主要是UX用
	// 4、最大时间（只读），是初始化时，设置的伴奏的最长时间
	// ////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 获取任务id
	 * @return 任务id
	 */
	public native int getTaskId();

	/**
	 * 设置任务id
	 * @param taskId 任务id
	 */
	public native void setTaskId(int taskId);

	/**
	 * 获取播放进度
	 * @return 获取播放进度
	 */
	public native int getCurrentTime();

	/**
	 * 设置播放进度
	 * @param time 进度
	 */
	public native void setCurrentTime(int time);

	/**
	 * 获取最大时长
	 * @return 最大时长
	 */
	public native int getDuration();

	/**
	 * 获取结束时长
	 * @return 结束时长
	 */
	public native int getPlayEndTime();

	/**
	 * 获取伴奏音量
	 */
	public native float getVolumeAccompany();

	/**
	 * 设置伴奏音量
	 * @param volume 音量
	 */
	public native void setVolumeAccompany(float volume);

	/**
	 * 获取指导声音大小
	 *
	 * @return 指导声音大小
	 */
	public native float getVolumeGuide();

	/**
	 * 设置指导声音大小
	 * @param volume 音量
	 */
	public native void setVolumeGuide(float volume);

	/**
	 * 获取人声是否静音
	 *
	 * @return 人声是否静音
	 */
	public native boolean getVoiceMute();

	/**
	 * 设置人声是否静音
	 * @param isMute 是否静音
	 */
	public native void setVoiceMute(boolean isMute);

	/**
	 * 获取人声声音大小
	 *
	 * @return 人声声音大小
	 */
	public native float getVolumeVoice();

	/**
	 * 设置人声声音大小
	 * @param volume 音量
	 */
	public native void setVolumeVoice(float volume);

	public native boolean getMute();

	public native void setMute(boolean isMute);

	public native float getVolumeInteract1();

	public native void setVolumeInteract1(float volume);

	public native boolean getMuteInteract1();

	public native void setMuteInteract1(boolean isMute);

	public native float getVolumeInteract2();

	public native void setVolumeInteract2(float volume);

	public native boolean getMuteInteract2();

	public native void setMuteInteract2(boolean isMute);

	public native boolean getEnableLoopback();

	public native void setEnableLoopback(boolean enable);

	/**
	 * The audio format values below are read-only. They have no setters here.
	 */
	public native int getSampleRate();

	public native int getCallbackFrames();

	public native int getMaxCacheFrames();

	public native boolean getIsLowLatency();

	// ////////////////////////////////////////////////////////////////////////////////////////
    // 智能引导
    // ////////////////////////////////////////////////////////////////////////////////////////
    /**
	 * 打开引导
	 */
	public native void guideOpen();

	/**
	 * 停止引导
	 */
	public native void guideClose();

	/**
	 * 智能引导是否可用
	 * @return 引导
	 */
	public native boolean guideCanOpen();

	/**
	 * 智能引导是否开启
	 * @return 引导
	 */
	public native boolean guideIsOpen();

	/**
	 * 设置开启智能引导模式
	 * @param isSmart 是否智能模式
	 */
	public native void guideSetSmartMode(boolean isSmart);

	/**
	 * 智能引导是否是智能模式
	 * @return 智能引导
	 */
	public native boolean guideGetSmartMode();

	// ////////////////////////////////////////////////////////////////////////////////////////
    // 音效
    // ////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 获取VoiceID
	 *
	 * @return id
	 */
	public native int getVoiceId();

	/**
	 * 设置VoiceID
	 *
	 * @param voiceId id
	 */
	public native void setVoiceId(int voiceId);

	/**
	 * 获取人声强度
	 *
	 * @return 强度
	 */
	public native int getVoiceStrength();

	/**
	 * 设置人声强度
	 *
	 * @param strength 强度
	 */
	public native void setVoiceStrength(int strength);

	/**
	 * 音效ID
	 *
	 * @return 效果ID
	 */
	public native int getEffectId();

	/**
	 * 获取效果强度
	 *
	 * @return 强度
	 */
	public native int getEffectStrength();

	/**
	 * 设置效果强度
	 *
	 * @param strength 强度
	 */
	public native void setEffectStrength(int strength);

	/**
	 * 设置音效值
	 *
	 * @param effectId 音效
	 */
	public native void setEffectId(int effectId);

	/**
	 * 音调
	 *
	 * @return 音调
	 */
	public native int getPitch();


	/**
	 * 音调
	 * @param pitch 音调
	 */
	public native void setPitch(int pitch);

	// ////////////////////////////////////////////////////////////////////////////////////////
	// 对唱演唱：1、任务id，定时任务控制和检查麦都是taskid表明
	// 2、获取对端用户id，0为主唱，1为合唱
	// 3、设置是否是我唱（设置后要吐回调一次出去，通知UX层我要开始唱了），true为自己
	// 4、是否已打开（本地有个定时任务，定时向引擎发送消息，根据配置的行startline，实际上是配置每行多高，引擎会把缓冲囤空，需要把时间点搜到，如果超出时间多高，那就直接失败打开），配置保存数据和配置伴奏两个
	// API建议一起用
	// 5、RTC打开通道方向，0为这端上行，1为对端上行
	// 6、seek对齐
	// ////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 设置数据
	 * @param voices 数据
	 */
	public native void setRtcData(byte[] voices);

	/**
	 * 设置自行传入rtc采集系统
	 * @param data 数据
	 * @param voices 数据
	 * @param time 时间戳
	 */
	public native void setRtcMsg(byte[] data, int voices, int time);

	/**
	 * 获取RTC数据
	 * @return 获取RTC数据
	 */
	public native byte[] getRtcData();

	/**
	 * 是否轮到自己演唱
	 * @return 是否轮到自己演唱
	 */
	public native boolean getDuetMyTurn();

	/**
	 * 获取对唱用户ID
	 * @return 对唱用户ID
	 */
	public native int getDuetUserId();

	/**
	 * 设置对唱用户ID
	 * @param userId 用户ID
	 */
	public native void setDuetUserId(int userId);

	/**
	 * 获取对唱打开时间
	 * @return 指令时间
	 */
	public native int getDuetOpenTime();

	/**
	 * 设置对唱打开时间
	 * @param time 指令时间
	 */
	public native void setDuetOpenTime(int time);

	/**
	 * 对唱是否已打开
	 * @return 对唱是否已打开
	 */
	public native boolean isDuetOpened();

	/**
	 * Duet远端是否自动音量平衡
	 *
	 * @return true：自动音量平衡，false：关闭自动音量平衡
	 */
	public native boolean getDuetEnableRemoteAutoVolumeControl();

	/**
	 * Duet远端是否自动音量平衡
	 *
	 * @param isEnable true：自动音量平衡，false：关闭自动音量平衡
	 */
	public native void setDuetEnableRemoteAutoVolumeControl(boolean isEnable);

	/**
	 * 音频片段宽度
	 * @param segmentInterval 音频片段宽度
	 */
	public native void setDuetSegmentInterval(float segmentInterval);
	/**
	 * Duet Seek
	 * @param time 时间
	 * @return 操作结果
	 */
	public native boolean seekDuetAccoTime(int time);

	/**
	 * 获取全局分数
	 * @return 全局分数
	 */
	public native VieScoreResult getScoreResult();

	/**
	 * 获取评分模式
	 * @return 评分模式
	 */
	public static native int getSoreMode();

	/**
	 * 获取音效的默认人声音量
	 * Read from the effect database (EffectUtils.getVoiceVolumeDef), the same for every effect id.
	 * @param effectId 音效id
	 * @return 默认人声音量
	 */
	public static float getDefaultVoice(int effectId) {
		return EffectUtils.getVoiceVolumeDef();
	}

}
