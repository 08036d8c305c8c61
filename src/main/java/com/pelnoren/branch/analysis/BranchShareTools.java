/*
 * Builds Branch short links for sharing and hands the outcome to a CallBack on the UI thread. Each
 * generateLink fills a LinkProperties with stage, campaign, channel, an optional single tag, the
 * feature string given at construction and extra control parameters, then asks a
 * BranchUniversalObject for a short URL. The map-and-tags overload sets only the feature,
 * $web_only=false and the caller's map. The other overloads funnel into the twelve-argument
 * version, which also points every platform redirect and the fallback at branchURL and can attach
 * a title, description and image. dispatchGenerateResult decides success or failure.
 */
package com.pelnoren.branch.analysis;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.Iterator;
import java.util.Map;

/**
 * 分享工具类。
 * 此工具存在一个产品对象 需要管理 ，后续有什么变动方面即时创建新的对象
 */
public class BranchShareTools {

    private final String TAG = "Branch";
    /**
     * Set as the link feature on every generated link; BranchManager passes its current user ID
     * here.
     */
    private final String feature;
    private final boolean mDebug;


    public BranchShareTools(final String eventFeature, final boolean isDebug) {
        this.feature = eventFeature;
        this.mDebug = isDebug;
    }

    /**
     * 添加固定分享参数到branch
     */
    private void addCommonShareParamsToBranch(LinkProperties linkProperties, String branchURL, boolean webOnly, Map<String, String> shareData) {
        // All nine redirect parameters get the same branchURL, so every platform and the fallback
        // open one address.
        linkProperties.setFeature(feature)
                .addControlParameter("$fallback_url", branchURL)
                .addControlParameter("$desktop_url", branchURL)
                .addControlParameter("$android_url", branchURL)
                .addControlParameter("$ios_url", branchURL)
                .addControlParameter("$ipad_url", branchURL)
                .addControlParameter("$fire_url", branchURL)
                .addControlParameter("$blackberry_url", branchURL)
                .addControlParameter("$windows_phone_url", branchURL)
                .addControlParameter("$web_only", String.valueOf(webOnly));
        // Caller pairs are added after the fixed parameters, in the map's iteration order.
        if (shareData != null && shareData.size() > 0) {
            Iterator iterator = shareData.keySet().iterator();
            String key;
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                linkProperties.addControlParameter(key, shareData.get(key));
            }
        }
    }


    public void generateLink(Activity activity, String stage, String campaign, String channel, String tags, Map<String, String> shareData, final BranchShareTools.CallBack callBack) {

        LinkProperties linkProperties = new LinkProperties();
        linkProperties.setStage(stage).setCampaign(campaign).setChannel(channel);
        if (!TextUtils.isEmpty(tags)) {
            // The whole tags string is added as one tag and is not split.
            linkProperties.addTag(tags);
        }
        linkProperties.setFeature(feature);
        // This overload adds no redirect URLs and leaves the universal object without content.
        linkProperties.addControlParameter("$web_only", String.valueOf(false));
        if (shareData != null && shareData.size() > 0) {
            Iterator iterator = shareData.keySet().iterator();
            String key;
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                linkProperties.addControlParameter(key, shareData.get(key));
            }
        }
        BranchUniversalObject universalObject = new BranchUniversalObject();
        universalObject.generateShortUrl(activity, linkProperties, (url, branchError) -> dispatchGenerateResult(activity, url, branchError, callBack));
    }

    public void generateLink(Activity activity, String stage, String campaign, String channel, String branchURL, boolean webOnly, final CallBack shareCallBack) {
        // Passes nulls for title, description, icon and tags, so no tag is added and no content is
        // set on the universal object.
        generateLink(activity, stage, campaign, channel, branchURL, null, null, null, null, webOnly, shareCallBack);
    }

    public void generateLink(Activity activity, String stage, String campaign, String channel, String branchURL, boolean webOnly, Map<String, String> shareData, final CallBack shareCallBack) {
        generateLink(activity, stage, campaign, channel, branchURL, null, null, null, null, webOnly, shareData, shareCallBack);
    }

    public void generateLink(Activity activity, String stage, String campaign, String channel, String branchURL, String title, String description, String iconUrl, String tags, boolean webOnly, final CallBack shareCallBack) {
        generateLink(activity, stage, campaign, channel, branchURL, title, description, iconUrl, tags, webOnly, null, shareCallBack);
    }

    public void generateLink(Activity activity, String stage, String campaign, String channel, String branchURL, String title, String description, String iconUrl, String tags, boolean webOnly, Map<String, String> shareData, final CallBack shareCallBack) {
        if (mDebug)
            Log.d(TAG, "generateLink ->stage:" + stage + "\n campaign:" + campaign + "\n channel:" + channel + "\n shareUrl:"
                    + branchURL + "\n title:" + title + "\n contentDesc:" + description + "\n shareIconUrl:" + iconUrl
                    + "\n tags:" + tags + "\n webOnly:" + webOnly);

        LinkProperties linkProperties = new LinkProperties().setStage(stage).setCampaign(campaign).setChannel(channel);
        if (!TextUtils.isEmpty(tags)) {
            linkProperties.addTag(tags);
        }
        addCommonShareParamsToBranch(linkProperties, branchURL, webOnly, shareData);
        BranchUniversalObject universalObject = new BranchUniversalObject();
        // Description and icon are applied only when a title is given, and a null icon becomes "".
        if (title != null) {
            universalObject.setTitle(title);
            universalObject.setContentDescription(description);
            universalObject.setContentImageUrl(iconUrl == null ? "" : iconUrl);
        }
        universalObject.generateShortUrl(activity, linkProperties, (url, branchError) -> dispatchGenerateResult(activity, url, branchError, shareCallBack));
    }

    /**
     * 分发结果 注意异常情况 ，当分享一个正常的网络路径 会出现 异常 故需要对两者情况都做判断
     *
     * @param activity
     * @param url
     * @param branchError
     * @param shareCallBack
     */
    private void dispatchGenerateResult(Activity activity, String url, BranchError branchError, CallBack shareCallBack) {
        // Posting through runOnUiThread makes the CallBack methods run on the UI thread whatever
        // thread the SDK calls back on, so activity must not be null.
        activity.runOnUiThread(() -> {
            if (shareCallBack != null) {
                // Success needs both no error and an http or https URL. A non-network URL with no
                // error is reported as failure with code 0.
                if (URLUtil.isNetworkUrl(url) && branchError == null) {
                    if (mDebug) Log.d(TAG, "branch share url:" + url);
                    shareCallBack.onGenerateLinkSuccess(url);
                } else {
                    shareCallBack.onGenerateLinkFailed(branchError != null ? branchError.getErrorCode() : 0);
                }
            }
        });
    }

    /**
     * Receives generateLink results on the UI thread, with one of its two methods called for each
     * result the SDK returns.
     */
    public interface CallBack {
        /**
         * 生产分享链接失败
         *
         * @param errorCode 错误码
         */
        void onGenerateLinkFailed(int errorCode);

        /**
         * 分享链接成功
         *
         * @param shareUrl 分享链接
         */
        void onGenerateLinkSuccess(String shareUrl);
    }


}
