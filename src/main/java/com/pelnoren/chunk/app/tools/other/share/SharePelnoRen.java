/*
 * Connects the app to the PelnoRen client through the HcAgent held by HCShowManager: it can open a
 * user's home page there or share a room, works item or link. Both paths first go through
 * isInstallHCApp(), which checks that the agent exists, that the client is installed and that its
 * version is supported. On failure that check reports onCancel with the reason and clears the
 * share data. shareToPelnoRen() then connects the agent and, once connected, sends the share with
 * an HCShareResultImpl that turns the client's result into listener calls.
 */
package com.pelnoren.chunk.app.tools.other.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.tools.other.HCShowManager;
import com.pelnoren.chunk.app.tools.other.ShareManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.info.ShareInfo;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.party.R;
import com.dravoza.pelnoren.HcAgent;
import com.dravoza.pelnoren.open.sdk.IHcResult;

/**
 * Shares to the PelnoRen app through HcAgent. Every end path calls emptyInfo(), which recycles the
 * share bitmap and drops mShareInfo, so an instance serves one share only.
 */
public class SharePelnoRen{
    private Context mContext;

    /**
     * Null with the one-argument constructor, so toPelnoRenPage then reports nothing through it;
     * each use checks for null.
     */
    private @Nullable ShareManager.IOnShareListener mIOnShareListener;
    /**
     * Its bitmap is recycled and the reference dropped by emptyInfo() whenever a share ends.
     */
    private ShareInfo mShareInfo;

    public SharePelnoRen(Context context) {
        this.mContext = context;
    }

    public SharePelnoRen(Context context, @Nullable ShareManager.IOnShareListener iOnShareListener, ShareInfo shareInfo) {
        this.mContext = context;
        this.mIOnShareListener = iOnShareListener;
        this.mShareInfo = shareInfo;
    }

    /**
     * Returns true only when a userId is given, the user is a PelnoRen user, and the app is
     * installed with a supported version. For a non-user it shows a toast and returns false.
     */
    public boolean toPelnoRenPage(boolean isHCUser,String userId){
        boolean returnValue = false;
        // An empty userId returns false with no toast and no install check.
        if(TextUtils.isEmpty(userId)){
            returnValue = false;
        }else{
            if(!isHCUser){
                ToastUtils.showText(R.string.user_no_register_pelnoren);
            }else{
                // This check can open a download page and call the listener's onCancel by itself
                // when the client is missing.
                returnValue = isInstallHCApp();
                if(returnValue){
                    HCShowManager.getInstance().toHCUserHome(userId);
                }
            }
        }
        return returnValue;
    }

    public void shareToPelnoRen(){
        // The install check runs only when mShareInfo is set, and on failure it has already
        // cancelled and cleared the data. An empty click URL means no connection and no listener
        // call.
        if(mShareInfo != null && isInstallHCApp()){
            if(!TextUtils.isEmpty(mShareInfo.getClickJumpUrl())) {
                final HcAgent agent = HCShowManager.getInstance().getHcAgent();
                agent.init(new HcAgent.IHcAgentListener() {
                    @Override
                    public void onConnected(int i, String s) {
                        // A positive connection code is treated as usable. Zero or below clears
                        // the data and cancels with NOT_LATEST_VERSION.
                        if (i > 0) {
                            try {
                                if (mShareInfo.getType() == ShareInfo.HCType.ROOM) {
                                    // The room code must parse as a long; for example "12a" throws
                                    // NumberFormatException, which the catch below reports as
                                    // ERROR.
                                    agent.sharePartyRoom(
                                            mShareInfo.getClickJumpUrl(),
                                            mShareInfo.getTitle(),
                                            Long.valueOf(Long.parseLong(mShareInfo.getRoomCode())),
                                            mShareInfo.getImageUrl(),
                                            mShareInfo.getDescribeText(),
                                            new HCShareResultImpl());
                                } else if (mShareInfo.getType() == ShareInfo.HCType.WORKS) {
                                    agent.sharePartyWorks(
                                            mShareInfo.getClickJumpUrl(),
                                            mShareInfo.getDescribeText(),
                                            mShareInfo.getDefaultText(),
                                            mShareInfo.getImageUrl(),
                                            mShareInfo.getTitle(),
                                            new HCShareResultImpl());
                                } else if (mShareInfo.getType() == ShareInfo.HCType.LINK) {
                                    // For a type other than ROOM, WORKS or LINK nothing is sent
                                    // and no listener call follows.
                                    agent.sharePartyLink(
                                            mShareInfo.getClickJumpUrl(),
                                            mShareInfo.getTitle(),
                                            mShareInfo.getImageUrl(),
                                            mShareInfo.getDescribeText(),
                                            new HCShareResultImpl());
                                }
                            } catch (Exception e) {
                                emptyInfo();
                                if (mIOnShareListener != null) {
                                    // NumberFormatException maps to ERROR; any other exception
                                    // maps to NOT_LATEST_VERSION.
                                    mIOnShareListener.onCancel(
                                            OtherConfig.ShareType.HAO_CHANG,
                                            e instanceof NumberFormatException
                                                    ? ShareManager.ShareError.ERROR
                                                    : ShareManager.ShareError.NOT_LATEST_VERSION);
                                }
                            }
                        } else {
                            emptyInfo();
                            if (mIOnShareListener != null) {
                                mIOnShareListener.onCancel(OtherConfig.ShareType.HAO_CHANG,
                                        ShareManager.ShareError.NOT_LATEST_VERSION);
                            }
                        }
                    }

                    @Override
                    public void onDisconnected() {
                        // A dropped connection clears the share data without telling the listener.
                        emptyInfo();
                    }
                });
            }
        }
    }


    /**
     * Returns false without any callback when HCShowManager has no agent. Every other false
     * result, whether from a missing client, an unsupported version or an exception during the
     * checks, goes through the finally block. That block reports onCancel with the reason and then
     * clears the share data.
     */
    private boolean isInstallHCApp(){
        boolean returnValue = true;
        ShareManager.ShareError shareError = null;
        HcAgent agent = HCShowManager.getInstance().getHcAgent();
        if(agent == null){
            returnValue = false;
        }else{
            try {
                if(!agent.isInstallPelnoren()) {
                    // Open the download page outside the Google Play channel
                    if(!AppConfig.isGoogleChannel()){
                        // If no app can open the link, the failure is ignored; NOT_INSTALLED is
                        // set either way.
                        try{
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse("https://www.app-download.example/download");
                            intent.setData(uri);
                            mContext.startActivity(intent);
                        }catch(ActivityNotFoundException e){
                        }
                    }
                    shareError = ShareManager.ShareError.NOT_INSTALLED;
                    returnValue = false;
                }else if(!agent.isInstallSupportVersion()){
                    shareError = ShareManager.ShareError.NOT_LATEST_VERSION;
                    returnValue = false;
                }
            }catch (Exception e){
                // Any exception from the install checks counts as not installed.
                shareError = ShareManager.ShareError.NOT_INSTALLED;
                returnValue = false;
            }finally {
                if(!returnValue){
                    if(mIOnShareListener != null){
                        mIOnShareListener.onCancel(OtherConfig.ShareType.HAO_CHANG, shareError);
                    }
                    emptyInfo();
                }
            }
        }
        return returnValue;
    }

    /**
     * Recycles the bitmap only if it is not already recycled, removes it from ShareInfo, then
     * drops the ShareInfo; calling it again afterwards does nothing further.
     */
    private void emptyInfo(){
        if(mShareInfo != null){
            Bitmap bitmap = mShareInfo.getShareBitmap();
            if(bitmap != null){
                if(!bitmap.isRecycled()){
                    bitmap.recycle();
                }
                mShareInfo.setShareBitmap(null);
            }
        }
        mShareInfo = null;
    }


    /**
     * Clears the share data before calling the listener, for both outcomes.
     */
    public class HCShareResultImpl implements IHcResult {
        @Override
        public void onSuccess() {
            emptyInfo();
            if (mIOnShareListener != null) {
                mIOnShareListener.onSucceed(OtherConfig.ShareType.HAO_CHANG);
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            emptyInfo();
            // Error code -1 is reported as a cancel with ERROR; any other code passes the client's
            // message to onError.
            if (errorCode == -1) {
                if (mIOnShareListener != null) {
                    mIOnShareListener.onCancel(OtherConfig.ShareType.HAO_CHANG,
                            ShareManager.ShareError.ERROR);
                }
            } else {
                if (mIOnShareListener != null) {
                    mIOnShareListener.onError(message);
                }
            }
        }
    }

    /**
     * Checks only installation, without the version check, download page or listener calls of
     * isInstallHCApp(); returns false when there is no agent.
     */
    public static boolean isInstall(){
        boolean returnValue = false;
        HcAgent hcAgent = HCShowManager.getInstance().getHcAgent();
        if(hcAgent != null){
            returnValue = hcAgent.isInstallPelnoren();
        }
        return returnValue;
    }
}
