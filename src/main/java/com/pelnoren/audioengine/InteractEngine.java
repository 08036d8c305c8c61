package com.pelnoren.audioengine;

/**
 * 检查麦(对唱)
 * @preserve all
 *
 */
public class InteractEngine {
	// ////////////////////////////////////////////////////////////////////////////////////////
	// taskid 和 控制逻辑
	// ////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 任务id
	 */
	public native int getTaskId();

	/**
	 * 任务id
	 * 
	 * @param taskId
	 */
	public native void setTaskId(int taskId);

	/**
	 * 耳机状态
	 * 
	 * @param state
	 */
	public native void setHeadsetState(boolean state);

	// ////////////////////////////////////////////////////////////////////////////////////////
	// 对唱参数
	// ////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 获取演唱声音大小
	 */
	public native float getVolumeSing();

	/**
	 * 设置演唱声音大小
	 */
	public native void setVolumeSing(float volume);

	/**
	 * 获取发布声音大小
	 */
	public native float getVolumeInteract();

	/**
	 * 设置发布声音大小
	 */
	public native void setVolumeInteract(float volume);

	/**
	 * 获取演唱是否静音
	 */
	public native boolean getMuteSing();

	/**
	 * 设置演唱是否静音
	 */
	public native void setMuteSing(boolean volume);

	/**
	 * 获取发布是否静音
	 */
	public native boolean getMuteInteract();

	/**
	 * 设置发布是否静音
	 */
	public native void setMuteInteract(boolean isMute);

	/**
	 * 获取推流是否静音
	 */
	public native boolean getMutePush();

	/**
	 * 设置推流是否静音
	 */
	public native void setMutePush(boolean isMute);

}
