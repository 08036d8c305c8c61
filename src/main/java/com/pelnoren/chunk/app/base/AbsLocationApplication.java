package com.pelnoren.chunk.app.base;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.pelnoren.chunk.app.common.location.LocationDataInfo;
import com.pelnoren.chunk.app.common.location.LocationManager;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.LogTinyFileUtil;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.user.UserInformationData;

/**
 * <p>Package ：com.pelnoren.chunk.app.base</p>
 * <p>
 * app级别的基类-定位
 * </p>
 *
 * @说明 app级别的基类-定位
 */
abstract class AbsLocationApplication extends AbsFrameworkApplication {
    private ITaskHandler mTimerTaskHandlerOfLocation;
    /**
     * 日志输出工具
     */
    private LogTinyFileUtil mLogTinyFileUtil;
    /**
     * 权限申请后的定位是否拿到了结果
     */
    private boolean mLocationManagerSucceed;

    /**
     * 初始化定位
     */
    protected final void initLocation() {
        // The handler and listener are created once per instance; later calls only restart the
        // location service and schedule another delayed request.
        if (mTimerTaskHandlerOfLocation == null) {
            mTimerTaskHandlerOfLocation = new ITaskHandler() {
                @Override
                public void handler(Task task, int what, Object[] params) {
                    // Message 100 fires on the UI thread after the delay. It posts 101 to the
                    // background and schedules the next 100, so a request runs about once per
                    // delay period.
                    if (what == 100) {
                        final AbsLocationApplication application = (AbsLocationApplication) params[0];
                        Task timeCheckTask = new Task(101, this, application);
                        timeCheckTask.postToBackground();

                        // Rescheduling here keeps the cycle going indefinitely. Without it, only
                        // one delayed request would ever run.
                        application.setDelay();
                    } else if (what == 101) {
                        ((AbsLocationApplication) params[0]).onTimeCheckLocation();
                    }
                }
            };

            LocationManager.ins().registerLocationManagerListener(new LocationManager.ILocationManagerListener() {
                private final long delayTime;
                private long lastTime;

                {
                    lastTime = 0;
                    // The throttle interval is read once when the listener is built. With
                    // 60*60*1000 = 3,600,000 ms, results arriving within one hour of the last
                    // accepted one are dropped.
                    delayTime = getDelayTime();
                }

                @Override
                public void onReceive(LocationDataInfo info) {
                    long value = System.currentTimeMillis();
                    // A lastTime of zero means nothing has been accepted yet, so the first result
                    // always passes. A null info still passes and is logged as "None".
                    if (lastTime == 0 || value - lastTime >= delayTime) {
                        lastTime = value;
                        log("定位结果:" + (info == null ? "None" : info.toString()));
                        UserInformationData helper = new UserInformationData(AbsLocationApplication.this);
                        if (helper.asyncSilentReportLocation(info)) {
                            log("上报定位结果");
                        } else {
                            log("上报定位结果-取消");
                        }
                    }
                }
            });

            // 设置是否已同意隐私政策
            SDKInitializer.setAgreePrivacy(this, true);
            // 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
            SDKInitializer.setCoordType(CoordType.BD09LL);
            // Privacy agreement and coordinate type are set before initialize, matching the order
            // of the setup steps.
            SDKInitializer.initialize(getApplicationContext());
        }
        // 开启定位服务
        LocationManager.ins().initOnAppStart(this);

        // 延时启动
        setDelay();
    }

    public void setLocationManagerSucceed(boolean locationManagerSucceed) {
        mLocationManagerSucceed = locationManagerSucceed;
    }

    /**
     * 计算启动定位时间
     */
    private void setDelay() {
        long delay = getDelayTime();
        log("延时启动定位:" + delay);
        new Task(100, mTimerTaskHandlerOfLocation, this).postToUI(delay);
    }

    /**
     * 请求定位
     */
    private void onTimeCheckLocation() {

        log("延时启动定位请求");
        LocationManager.ins().asyncRequest(this);
    }

    /**
     * 输出日志
     */
    private void log(final String msg) {
        LogUtil.d("LocationManager-AbsLocationApp", msg);
        // This assignment leaves the field null, so the file write below never runs and logs go
        // only to LogUtil.
        if (mLogTinyFileUtil == null) mLogTinyFileUtil = null;
        if (mLogTinyFileUtil != null) mLogTinyFileUtil.write(msg);
    }

    /**
     * 获取延时时间
     */
    private long getDelayTime() {
        // One hour in milliseconds, used both as the request period and as the report throttle.
        return 60 * 60 * 1000L;
    }
}
