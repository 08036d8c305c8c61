/*
 * Tracks the local and online versions and the setup state of a beat data file, keeping each value
 * in the key-value store reached through HelperUtils and mirroring the stored state in the static
 * State field. The update overloads write to the store and then re-read State from it, and
 * isNeedUpdate and isNeedShowUpdateDialog compare the stored versions. A separate in-memory update
 * status is pushed to registered listeners whenever it changes. init drops two older keys, reloads
 * State and hands out a callback that stores the outcome of a setup run.
 */
package com.pelnoren.chunk.app.config;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;

import java.util.ArrayList;

public class AccompanyConfig {
    private static final String KeyOfLocalBeatVersion = "LOCAL_BEAT_VERSION";
    private static final String KeyOfLocalBeatState = "LOCAL_BEAT_STATE";
    private static final String KeyOfOnlineBeatVersion = "ONLINE_BEAT_VERSION";
    private static final String KeyOfOnlineBeatTitle = "ONLINE_BEAT_TITLE";
    private static final String KeyOfLocalBeatNoticeVersion = "LOCAL_BEAT_NOTICE_VERSION";
    public static final String InnerBeatFileName = "pelnoren.accompany.beat";
    public static final String InnerBeatMD5 = "4F846AD3123EAB06D4A7E0B4126009AC";
    public static final String InnerBeatZipMD5 = "0C9DA4B22AD6A47B9E13BC611959B85C";
    public static final String accapellaBeatFileName = "accapella.m4a";
    /**
     * Returned by getDefaultVersion and written as the local version when the init callback
     * reports Initialized.
     */
    private static final int InnerBeatInitVersion = 278;//内部db文件初始化版本号来
    public static int accompanyDownloadProgress;
    public static boolean isShowUAccompanypdate;

    public static int getDefaultVersion(){
        return InnerBeatInitVersion;
    }
    /**
     * Returns 0 when no version has been stored yet.
     */
    public static int getCurrentVersion() {
        return HelperUtils.getHelperAppInstance().getIValue(KeyOfLocalBeatVersion, 0);
    }
    /**
     * Every update path reloads this from the store rather than assigning it directly, so it
     * follows what was actually stored.
     */
    public static volatile LocalBeatState State = LocalBeatState.Uninitialized;
    /**
     * Maps the stored ordinal back to a constant; a missing key gives 0, which is Uninitialized,
     * and an out-of-range value such as 7 or -1 also falls back to Uninitialized.
     */
    private static LocalBeatState getCurrentState() {
        LocalBeatState returnValue = LocalBeatState.Uninitialized;
        int indexValue = HelperUtils.getHelperAppInstance().getIValue(KeyOfLocalBeatState, 0);
        LocalBeatState[] values = LocalBeatState.values();
        if (values != null && indexValue >= 0 && indexValue < values.length) {
            returnValue = values[indexValue];
        }
        return returnValue;
    }
    /**
     * Nothing is written for null or for a state equal to the cached one. The ordinal is stored,
     * not getState(), so reordering the enum constants changes the meaning of values already
     * stored.
     */
    public static void update(LocalBeatState newState) {
        if (newState == null || State == newState) { return; }
        HelperUtils.getHelperAppInstance().setValue(KeyOfLocalBeatState, newState.ordinal());
        State = getCurrentState();
    }
    /**
     * Retries the version write every 50 ms; the break fires once icount passes 20, so there are
     * at most 22 attempts and 21 sleeps, about 1.05 s. Interrupts are swallowed and the retry goes
     * on. A version of 0 or less writes nothing but still reloads State.
     */
    public static void update(int version) {
        if (version > 0) {
            int icount = 0;
            while (!HelperUtils.getHelperAppInstance().setValueWithResult(KeyOfLocalBeatVersion, version)) {
                if (icount > 20) { break; }
                icount++;
                try {
                    Thread.sleep(50);
                }catch (InterruptedException e) {}
            }
            if (State != LocalBeatState.Initialized) {
                HelperUtils.getHelperAppInstance().setValue(KeyOfLocalBeatState, LocalBeatState.Initialized.ordinal());
            }
        }
        State = getCurrentState();
    }
    /**
     * Both values are required: an empty title or a version of 0 or less leaves the stored online
     * data unchanged.
     */
    public static void update(String title, int version) {
        if (TextUtils.isEmpty(title) || version <= 0) { return; }
        HelperUtils.getHelperAppInstance().setValue(KeyOfOnlineBeatTitle, title);
        HelperUtils.getHelperAppInstance().setValue(KeyOfOnlineBeatVersion, version);
    }
    /**
     * When Initialized, compares the stored online version with the local one, so online 280
     * against local 278 gives true. InitializeErrorZip gives false, and Uninitialized or
     * InitializeErrorDB give true.
     */
    public boolean isNeedUpdate() {
        boolean returnValue = false;
        if (State == LocalBeatState.Initialized) {
            int verOnline = HelperUtils.getHelperAppInstance().getIValue(KeyOfOnlineBeatVersion, 0);
            returnValue = verOnline > getCurrentVersion();
        } else if (State != LocalBeatState.InitializeErrorZip) {
            returnValue = true;
        }
        return returnValue;
    }
    /**
     * Same rules as the instance method, but with the online version passed in instead of read
     * from the store.
     */
    public static boolean isNeedUpdate(int onLineBeatVersion) {
        boolean returnValue = false;
        if (State == LocalBeatState.Initialized) {
            returnValue = onLineBeatVersion > getCurrentVersion();
        } else if (State != LocalBeatState.InitializeErrorZip) {
            returnValue = true;
        }
        return returnValue;
    }
    public String getUpdateTitle() {
        return HelperUtils.getHelperAppInstance().getSValue(KeyOfOnlineBeatTitle, null);
    }
    /**
     * With online version 280 and no noticed version stored (0), this returns true; after
     * onNoNeedShowUpdateDialog stores 280 it returns false until a higher online version is
     * stored.
     */
    public boolean isNeedShowUpdateDialog() {
        boolean returnValue = false;
        if (isNeedUpdate()) {
            int verOnline = HelperUtils.getHelperAppInstance().getIValue(KeyOfOnlineBeatVersion, 0);
            int verNotice = HelperUtils.getHelperAppInstance().getIValue(KeyOfLocalBeatNoticeVersion, 0);
            returnValue = verNotice < verOnline;
        }
        return returnValue;
    }
    public void onNoNeedShowUpdateDialog() {
        int verOnline = HelperUtils.getHelperAppInstance().getIValue(KeyOfOnlineBeatVersion, 0);
        HelperUtils.getHelperAppInstance().setValue(KeyOfLocalBeatNoticeVersion, verOnline);
    }

    /**
     * Starts at Finish and lives only in memory, unlike State.
     */
    private static volatile BeatUpdateState updateStatus = BeatUpdateState.Finish;
    public static BeatUpdateState getUpdateStatus() {
        return updateStatus;
    }
    /**
     * Listeners are told only on a real change, so setting the same status twice notifies once.
     */
    public static void updateStatus(BeatUpdateState status) {
        if (updateStatus != status) {
            updateStatus = status;
            notifyStatusChanged(updateStatus);
        }
    }

    public interface IStatusListener {
        void onStatusChanged(BeatUpdateState state);
    }
    /**
     * Created on first add; the same listener can be added twice and is then called twice, while a
     * remove drops one occurrence.
     */
    private static volatile ArrayList<IStatusListener> statusListerList;
    public static void addStatusListener(IStatusListener listener) {
        if (statusListerList == null) {
            statusListerList = new ArrayList<>(1);
        }
        statusListerList.add(listener);
    }
    public static void removeStatusListener(IStatusListener listener) {
        if (statusListerList != null) {
            statusListerList.remove(listener);
        }
    }
    private static void notifyStatusChanged(BeatUpdateState state) {
        if (!CollectionUtils.isEmpty(statusListerList)) {
            // Iterating a copy lets a listener add or remove listeners during its callback without
            // disturbing this loop.
            ArrayList<IStatusListener> list = new ArrayList<>(statusListerList);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                IStatusListener listener = list.get(i);
                if (listener != null) { listener.onStatusChanged(state); }
            }
        }
    }
    /**
     * db文件更新状态码
     */
    public enum BeatUpdateState{
        download(0, "下载中"),
        unCompression(1, "解压验证"),
        ready(2, "db文件解压准备就绪"),
        Deploy(3, "正在覆盖本地db文件"),
        Finish(4, "升级完成"),
        ;
        private int mState = 0;
        private String mInfo = "";
        BeatUpdateState(int stateCode, String info) {
            setState(stateCode);
            mInfo = info;
        }
        public int getState() {
            return mState;
        }
        private void setState(int mState) {
            this.mState = mState;
        }
        @Override
        public String toString() {
            return mInfo;
        }
    }
    public enum LocalBeatState {
        /**
         * The binary codes 0 to 3 match the ordinals, but the store holds the ordinal.
         */
        Uninitialized(0b0, "未初始化"),
        InitializeErrorDB(0b1, "初始化异常,数据库异常"),
        InitializeErrorZip(0b10, "初始化异常,解压异常"),
        Initialized(0b11, "已初始化"),
        ;
        private int mState = 0;
        private String mInfo = "";
        LocalBeatState(int stateCode, String info) {
            setState(stateCode);
            mInfo = info;
        }
        public int getState() {
            return mState;
        }
        private void setState(int mState) {
            this.mState = mState;
        }
        @Override
        public String toString() {
            return mInfo;
        }
    }
    public interface IBeatConfig {
        void onStateChange(LocalBeatState newState);
        void onStateNormal();
    }
    private static IBeatConfig mIBeatConfig = null;
    /**
     * A callback is created only when none is pending, so repeated calls return the same object
     * until onStateChange clears it.
     */
    public static IBeatConfig init() {
        HelperUtils.getHelperAppInstance().remove("LOCAL_BEAT_V4_STATE"); //移除之前的状态设置
        HelperUtils.getHelperAppInstance().remove("LOCAL_BEAT_V4_VERSION");//移除之前的版本设置
        State = getCurrentState();
        if (mIBeatConfig == null) {
            mIBeatConfig = new IBeatConfig() {
                @Override
                public void onStateChange(LocalBeatState newState) {
                    if (newState != null) {
                        // Initialized goes through update(int), which stores version 278 and the
                        // Initialized state; other states are stored directly, and null stores
                        // nothing.
                        if (newState == LocalBeatState.Initialized) {
                            update(InnerBeatInitVersion);
                        } else {
                            update(newState);
                        }
                    }
                    // Cleared even for a null state, so the next init builds a fresh callback.
                    mIBeatConfig = null;
                    onCheckEffectRes();
                }

                @Override
                public void onStateNormal() {
                    onCheckEffectRes();
                }

                // Has an empty body, so both callbacks finish without further work here.
                private void onCheckEffectRes() {
                }
            };
        }
        return mIBeatConfig;
    }
}
