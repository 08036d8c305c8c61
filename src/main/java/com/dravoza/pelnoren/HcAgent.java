/*
 * Wraps one static HcManager shared by all HcAgent objects, so a client app can query and open
 * features of another app through it. The constructor maps the caller's package name to an
 * HcAgentSource. It requires exactly one resolvable '<package>.hcapi.HCEntryActivity' and derives
 * appPackageName as an MD5-based token that every later manager call receives. After construction
 * there is no manager, so the query, share and show methods return -1 or an empty name until init
 * creates one. Feature methods first check mSource and throw HcIllegalAccessException for sources
 * that may not call them, then delegate to the manager.
 */
package com.dravoza.pelnoren;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.dravoza.pelnoren.open.sdk.IHcResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class HcAgent {

    /**
     * Static, so every HcAgent shares one manager; constructing another agent, or calling destroy
     * on any agent, tears it down and sets it to null.
     */
    private static HcManager instance = null;
    private final String ERROR_MSG_OF_NO_RIGHT = "this app is no right to use the sdk of pelnoren";
    private Context appContext;
    /**
     * Starts as MC_UNKNOWN; the constructor replaces it with the looked-up source and throws when
     * the lookup gives null.
     */
    private HcAgentSource mSource = HcAgentSource.MC_UNKNOWN;
    /**
     * Holds the hex token produced by sign, not a readable package name; it is null until the
     * constructor's signing step completes.
     */
    private String appPackageName = null;

    public HcAgent(Context context) throws IllegalAccessException {
        if (context == null)
            throw new IllegalArgumentException("context is null");

        // 销毁对象
        destroy(context.getApplicationContext());

        // Keeps the application context instead of the passed context, which may be an Activity.
        this.appContext = context.getApplicationContext();

        // Declared outside the try so the catch block can compare the exception message against
        // it.
        String necessaryActivityName = null;
        try {
            String packageName = appContext.getPackageName();
            mSource = HcAgentSource.look(packageName);
            if (mSource == null) {
                /* 没有权限使用该sdk */
                throw new IllegalArgumentException(ERROR_MSG_OF_NO_RIGHT);
            }

            // 检查必须要的activity节点
            Intent checkHcEntryActivityIntent = new Intent();
            // For package 'com.wu.main' this gives 'com.wu.main.hcapi.HCEntryActivity'.
            necessaryActivityName =
                    String.format("%1$s.hcapi.HCEntryActivity", packageName);
            checkHcEntryActivityIntent.setComponent(new ComponentName(packageName,
                    necessaryActivityName));
            // Resolves the explicit component with flags 0; the manifest must declare exactly one
            // match, otherwise the bare activity name is thrown as the message so the catch can
            // recognise it.
            List<ResolveInfo> list =
                    context.getPackageManager().queryIntentActivities(checkHcEntryActivityIntent,
                            0);
            if (list == null || list.size() != 1) {
                throw new IllegalArgumentException(necessaryActivityName);
            }

            // Takes the hex MD5 of the package name, appends '@com.pelnoren.sdk' and hashes again;
            // the 32-character result is passed to the manager in place of the package name.
            appPackageName = sign(sign(packageName) + "@com.pelnoren.sdk");
        } catch (Exception ex) {
            // Tears down the shared manager, if one exists, before deciding what to rethrow.
            destroy(appContext);
            String exMsg = ex.getMessage();
            if (!TextUtils.isEmpty(exMsg)) {
                // Turns the bare activity-name message into a readable manifest error; the
                // no-right exception is rethrown unchanged.
                if (exMsg.equals(necessaryActivityName)) {
                    throw new IllegalArgumentException(necessaryActivityName + " must be define in manifest file");
                } else if (exMsg.equals(ERROR_MSG_OF_NO_RIGHT)) {
                    throw ex;
                }
            }
        }
    }

    /**
     * <p>
     * 设置调试模式
     */
    public final void setDebuggable() {
        // Does nothing until init has created the manager.
        if (instance != null) {
            instance.setDebuggable();
        }
    }

    public final boolean isInstallPelnoren() {
        boolean returnValue = false;
        // Calls the static HcManager method, so this works before init; a non-null intent means
        // true.
        Intent intentOfHCLauncher = HcManager.getIntentOfHCLauncher(appContext);
        if (intentOfHCLauncher != null) {
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * Checks for the agent intent, which is separate from the launcher intent used by
     * isInstallPelnoren.
     */
    public final boolean isInstallSupportVersion() {
        boolean returnValue = false;
        // Also a static call, so it needs no prior init.
        Intent intentOfHCLauncher = HcManager.getIntentOfHCAgent(appContext);
        if (intentOfHCLauncher != null) {
            returnValue = true;
        }
        return returnValue;
    }

    public final String getSupportVersionName() {
        // A fixed string, independent of what getVersionName reads from the manager.
        return "4.6.0";
    }

    /**
     * Returns the lowercase hex MD5 of value's bytes in the platform default charset, or an empty
     * string for null or empty input or when MD5 is unavailable.
     */
    private String sign(String value) {
        String returnValue = "";
        if (!TextUtils.isEmpty(value)) {
            byte[] input = value.getBytes();
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(input); // 更新计算摘要信息
                byte[] digest = md5.digest(); // 获取摘要信息

                char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

                // An MD5 digest is 16 bytes, so the builder holds 32 characters.
                StringBuilder sb = new StringBuilder(digest.length * 2);
                for (int i = 0; i < digest.length; i++) {
                    // Each byte becomes two hex digits, high nibble first: byte 0x3A appends '3'
                    // then 'a'. Masking before the unsigned shift keeps negative bytes in the
                    // range 0 to 15.
                    sb.append(HEX_DIGITS[(digest[i] & 0xf0) >>> 4]);
                    sb.append(HEX_DIGITS[digest[i] & 0xf]);
                }
                returnValue = sb.toString();
            } catch (NoSuchAlgorithmException e) {
            }
        }
        return returnValue;
    }

    public final boolean hasConnection() {
        // False before init and after destroy, because instance is null then.
        return instance != null && instance.hasConnection();
    }

    /**
     * <p>
     * 初始化HC-sdk
     *
     * @param agentListener 观察者
     */
    public final void init(final IHcAgentListener agentListener) {
        // When already connected, reports at once with the current version values and keeps the
        // existing manager.
        if (hasConnection()) {
            if (agentListener != null) {
                agentListener.onConnected(getVersion(), getVersionName());
            }
        } else {
            if (appContext != null) {
                // Replaces the static manager, destroying the previous one first.
                if (instance != null) {
                    instance.destroy(appContext);
                }
                instance = new HcManager(appContext);
                // A return value of 0 is treated as a failed start and reported as onDisconnected
                // immediately; the listener below reports later changes.
                int i = instance.reConnection(appContext, new HcManager.HcConnectListener() {

                    @Override
                    protected void onConnected() {
                        super.onConnected();

                        if (agentListener != null) {
                            agentListener.onConnected(HcAgent.this.getVersion(), HcAgent.this.getVersionName());
                        }
                    }

                    @Override
                    protected void onDisconnected() {
                        super.onConnected();

                        if (agentListener != null) {
                            agentListener.onDisconnected();
                        }
                    }

                    @Override
                    public Context requestContext() {
                        // Supplies the agent's current appContext, which destroy may have set to
                        // null.
                        return HcAgent.this.appContext;
                    }
                });

                if (i == 0 && agentListener != null) {
                    agentListener.onDisconnected();
                }
            } else {
                // With no context, for example after destroy, init can only report a disconnect.
                if (agentListener != null) {
                    agentListener.onDisconnected();
                }
            }
        }
    }

    public final int getVersion() {
        // Stays -1 when there is no manager or when the manager rejects the token with
        // HcIllegalAccessException.
        int returnValue = -1;
        if (instance != null) {
            try {
                returnValue = instance.getVersion(appPackageName);
            } catch (HcIllegalAccessException e) {
            }
        }
        return returnValue;
    }

    public String getVersionName() {
        // Stays empty when there is no manager or the token is rejected.
        String returnValue = "";
        if (instance != null) {
            try {
                returnValue = instance.getVersionName(appPackageName);
            } catch (HcIllegalAccessException e) {
            }
        }
        return returnValue;
    }

    /**
     * 分享派对房间
     *
     * @param roomUrl             房间链接
     * @param roomName            房间标题
     * @param roomNumber          房间号
     * @param roomCoverImageUrl   房间封面图url
     * @param defaultShareContent 默认分享内容
     * @return RESULT_SUCCESS、RESULT_CANCEL、RESULT_FAIL
     * @see HcConstant
     * @see HcManager
     */
    public final int sharePartyRoom(String roomUrl/* 房间链接 */,
                                    String roomName/* 房间标题 */,
                                    Long roomNumber/* 房间号 */, String roomCoverImageUrl/* 房间封面图url */,
                                    String defaultShareContent/* 默认分享内容 */) {

        // Only the two party sources may share; MC_TEACHER and MC_UNKNOWN throw before any manager
        // call, even if init has not run.
        if (mSource != HcAgentSource.MC_PARTY &&
                mSource != HcAgentSource.MC_PARTY_ABROAD) {
            throw new HcIllegalAccessException("this api can't call by " + mSource.getSingName());
        }

        // The -1 returned when no manager exists has the same value as HcConstant.RESULT_CANCEL.
        int returnValue = -1;
        if (instance != null) {
            returnValue =
                    instance.sharePartyRoom(appPackageName, roomUrl, roomName, roomNumber,
                            roomCoverImageUrl, defaultShareContent);
        }
        return returnValue;
    }

    // 分享派对房间
    public final int sharePartyRoom(String roomUrl/* 房间链接 */,
                                    String roomName/* 房间标题 */,
                                    Long roomNumber/* 房间号 */, String roomCoverImageUrl/* 房间封面图url */,
                                    String defaultShareContent/* 默认分享内容 */, IHcResult listener) {

        // Same source check as the overload without a listener; the listener is handed to the
        // manager unchanged.
        if (mSource != HcAgentSource.MC_PARTY &&
                mSource != HcAgentSource.MC_PARTY_ABROAD) {
            throw new HcIllegalAccessException("this api can't call by " + mSource.getSingName());
        }

        int returnValue = -1;
        if (instance != null) {
            returnValue =
                    instance.sharePartyRoom(appPackageName, roomUrl, roomName, roomNumber,
                            roomCoverImageUrl, defaultShareContent, listener);
        }
        return returnValue;
    }

    // 分享网页链接
    public final int sharePartyLink(String linkUrl/* 分享链接 */,
                                    String linkName/* 分享标题 */,
                                    String linkCoverImageUrl/* 封面图链接 */,
                                    String defaultShareContent/* 默认分享内容 */) {

        // Same party-only rule as sharePartyRoom.
        if (mSource != HcAgentSource.MC_PARTY &&
                mSource != HcAgentSource.MC_PARTY_ABROAD) {
            throw new HcIllegalAccessException("this api can't call by " + mSource.getSingName());
        }

        int returnValue = -1;
        if (instance != null) {
            returnValue =
                    instance.sharePartyLink(appPackageName, linkUrl, linkName, linkCoverImageUrl,
                            defaultShareContent);
        }
        return returnValue;
    }

    // 分享网页链接
    public final int sharePartyLink(String linkUrl/* 分享链接 */,
                                    String linkName/* 分享标题 */,
                                    String linkCoverImageUrl/* 封面图链接 */,
                                    String defaultShareContent/* 默认分享内容 */, IHcResult listener) {

        // Same party-only rule; the listener goes to the manager.
        if (mSource != HcAgentSource.MC_PARTY &&
                mSource != HcAgentSource.MC_PARTY_ABROAD) {
            throw new HcIllegalAccessException("this api can't call by " + mSource.getSingName());
        }

        int returnValue = -1;
        if (instance != null) {
            returnValue =
                    instance.sharePartyLink(appPackageName, linkUrl, linkName, linkCoverImageUrl,
                            defaultShareContent, listener);
        }
        return returnValue;
    }

    // 分享作品
    public final int sharePartyWorks(String worksUrl/* 分享链接 */,
                                     String worksName/* 分享标题 */,
                                     String userName/* 用户名称 */,
                                     String worksCoverImageUrl/* 作品封面 */,
                                     String defaultShareContent/* 默认分享内容 */) {

        // Same party-only rule as the other share calls.
        if (mSource != HcAgentSource.MC_PARTY &&
                mSource != HcAgentSource.MC_PARTY_ABROAD) {
            throw new HcIllegalAccessException("this api can't call by " + mSource.getSingName());
        }

        int returnValue = -1;
        if (instance != null) {
            returnValue =
                    instance.sharePartyWorks(appPackageName, worksUrl, worksName, userName,
                            worksCoverImageUrl, defaultShareContent);
        }
        return returnValue;
    }

    // 分享作品
    public final int sharePartyWorks(String worksUrl/* 分享链接 */,
                                     String worksName/* 分享标题 */,
                                     String userName/* 用户名称 */,
                                     String worksCoverImageUrl/* 作品封面 */,
                                     String defaultShareContent/* 默认分享内容 */, IHcResult listener) {

        // Same party-only rule; the listener goes to the manager.
        if (mSource != HcAgentSource.MC_PARTY &&
                mSource != HcAgentSource.MC_PARTY_ABROAD) {
            throw new HcIllegalAccessException("this api can't call by " + mSource.getSingName());
        }

        int returnValue = -1;
        if (instance != null) {
            returnValue =
                    instance.sharePartyWorks(appPackageName, worksUrl, worksName, userName,
                            worksCoverImageUrl, defaultShareContent, listener);
        }
        return returnValue;
    }

    public final int showUserHomeActivity(String userId) {

        // Every known source, including MC_TEACHER, passes; only MC_UNKNOWN is refused, and its
        // singName is empty, so the message ends in 'by '.
        if (mSource == HcAgentSource.MC_UNKNOWN) {
            throw new HcIllegalAccessException("this api can't call by " + mSource.getSingName());
        }

        int returnValue = -1;
        if (instance != null) {
            returnValue = instance.showUserHomeActivity(appPackageName, userId);
        }
        return returnValue;
    }

    /**
     * Same source rule as the overload without a listener.
     */
    public final int showUserHomeActivity(String userId, IHcResult listener) {

        if (mSource == HcAgentSource.MC_UNKNOWN) {
            throw new HcIllegalAccessException("this api can't call by " + mSource.getSingName());
        }

        int returnValue = -1;
        if (instance != null) {
            returnValue =
                    instance.showUserHomeActivity(appPackageName, userId, listener);
        }
        return returnValue;
    }

    /**
     * Any known source may open this; only MC_UNKNOWN throws.
     */
    public final int showBeatActivity(String beatId, IHcResult listener) {

        if (mSource == HcAgentSource.MC_UNKNOWN) {
            throw new HcIllegalAccessException("this api can't call by " + mSource.getSingName());
        }

        int returnValue = -1;
        if (instance != null) {
            returnValue =
                    instance.showBeatActivity(appPackageName, beatId, listener);
        }
        return returnValue;
    }

    /**
     * Same rule as the listener overload; -1 when there is no manager.
     */
    public final int showBeatActivity(String beatId) {

        if (mSource == HcAgentSource.MC_UNKNOWN) {
            throw new HcIllegalAccessException("this api can't call by " + mSource.getSingName());
        }

        int returnValue = -1;
        if (instance != null) {
            returnValue =
                    instance.showBeatActivity(appPackageName, beatId);
        }
        return returnValue;
    }

    /**
     * <p>
     * 销毁HC-sdk初始化
     */
    public final void destroy() {
        // Returns at once when appContext is already null.
        if (appContext != null) {
            destroy(appContext);
        }
    }

    /**
     * The parameter shadows the field, so this.appContext is needed to clear the field; the field
     * is cleared only when a manager existed.
     */
    private final void destroy(Context appContext) {
        if (instance != null) {
            instance.destroy(appContext);
            instance = null;
            this.appContext = null;
        }
    }

    public final int showFunNotSupport(IHcResult listener) {

        // Refuses only MC_UNKNOWN, like the show calls.
        if (mSource == HcAgentSource.MC_UNKNOWN) {
            throw new HcIllegalAccessException("this api can't call by " + mSource.getSingName());
        }

        int returnValue = -1;
        if (instance != null) {
            returnValue =
                    instance.showFunNotSupport(appPackageName, listener);
        }
        return returnValue;
    }

    /**
     * Callbacks for init. onConnected carries the version number and name read from the manager,
     * which are -1 and an empty string if the manager rejects the token.
     */
    public interface IHcAgentListener {

        /**
         * <p>
         * 观察者<br />
         * <p>
         * 通讯成功
         *
         * @param packageVersionNo 版本号
         * @param packageVersion   版本名
         */
        void onConnected(int packageVersionNo, String packageVersion);

        /**
         * <p>
         * 观察者<br />
         * <p>
         * 通讯失败
         */
        void onDisconnected();

    }
}
