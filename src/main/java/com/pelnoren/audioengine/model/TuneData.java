package com.pelnoren.audioengine.model;

/**
 * 调音数据入口
 * The engine part that is running (a sing mode, an AudioPlayer or an AudioRecorder) sets its
 * handle here; tuning then reads and writes that part's filters. The last handle set wins.
 */
public class TuneData {

    /**
     * 调音接口，index 为滤镜类型，paramIndex 为滤镜内的参数序号
     */
    public interface TuneDataHandle {
        AudioFilter[] getFilters(int index);

        boolean saveData(int index);

        AudioParam[] getParams(int index);

        void setValue(int index, int paramIndex, float value);

        float getValue(int index, int paramIndex);
    }

    private static volatile TuneDataHandle handle;

    public static void setHandle(TuneDataHandle tuneDataHandle) {
        handle = tuneDataHandle;
    }

    /**
     * 保存调音数据；还没有引擎设置接口时返回 false
     */
    public static boolean saveData(int index) {
        TuneDataHandle current = handle;
        return current != null && current.saveData(index);
    }
}
