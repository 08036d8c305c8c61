package com.pelnoren.chunk.app.tools.memory.track;

/**
 * Callbacks run on the observable's worker thread, not the main thread.
 */
public interface UpdatableVariationalTrackSubscriber<D> {

	/**
	 * 格子内进入数据回调。
	 * 
	 * @param data
	 *            进入的数据。
	 * @param trackIndex
	 *            进入的索引。
	 * @param totalUpdate
	 *            总共更新动画的次数。
	 */
	public void onInsert(D data, int trackIndex, int totalUpdate);

	/**
	 * currentUpdate is the step being applied; totalUpdate is the count left before it is taken
	 * off.
	 */
	public void onIndexUpdate(D data, int trackIndex, int totalUpdate,
			int currentUpdate);

	/**
	 * 当某个格子完成更新时触发。
	 * 
	 * @param data
	 * @param trackIndex
	 */
	public void onIndexCompleted(D data, int trackIndex);

	public void onClear();

	public void onRemove(int trackIndex);
	
	public void onRemoveRemainTimeMillisUpdated(int trackIndex, long remainTimeMillis);

}
