/*
 * Routes report actions three ways. Users are reported on a web page whose URL carries
 * Base64-encoded user details. Rooms go through ReportActivity, started with the target id and
 * type as extras. Images go straight to a ReportData request whose result reaches the caller's
 * callback.
 */
package com.pelnoren.chunk.controller.report;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.report.ReportActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.model.report.ReportData;

/**
 * 举报管理类
 */
public class ReportManager {

    /**
     * Entry-source values; reportUser appends the one it is given, unencoded, as the source query
     * parameter.
     */
    public static final String SOURCE_USER_HOME_PAGE = "user_home_page";
    public static final String SOURCE_USER_DIALOG = "user_dialog";
    public static final String SOURCE_CHAT = "chat";

    /**
     * 举报类型
     */
    public enum ReportType {
        user, //用户
        room, //房间
        chatRoom, //公聊大厅
    }

    private final boolean isCancelled = false;

    /**
     * 跳转至用户举报页
     *
     * @param context: 上下文
     * @param userId:  举报对象Id
     * @param source:  入口来源
     */
    public static void reportUser(Context context, int userId, String nickName, String portrait, String source) {
        String url = HelperUtils.getHelperAppInstance().getUserReportUrl();
        // With no configured report URL, an empty web page opens instead.
        if (!TextUtils.isEmpty(url)) {
            // For example a base URL u, userId 42 and source chat give u?userId=<Base64 of
            // "42">&nickName=<Base64>&portrait=<Base64>&source=chat; only source is left
            // unencoded.
            url = String.format("%1$s?userId=%2$s&nickName=%3$s&portrait=%4$s&source=%5$s",
                    url, Base64Utils.encode(userId + ""), Base64Utils.encode(nickName), Base64Utils.encode(portrait), source);
            MainWebActivity.openPage(context, url);
        } else {
            MainWebActivity.openEmptyPage(context);
        }
    }

    /**
     * 房间举报
     *
     * @param context    : 上下文
     * @param reportType : 举报类型
     * @param reportId   : 举报ID
     */
    public static void reportRoom(Context context, ReportType reportType, String reportId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("reportId", reportId);
        // The type travels as its constant name, such as room, so the receiver must match it by
        // that name.
        intent.putExtra("reportType", reportType.name());
        context.startActivity(intent);
    }

    /**
     * 图片举报
     *
     * @param context
     * @param imageId
     * @param callback
     */
    public static void reportImage(Context context, String imageId, ReportData.IRequestListener callback) {
        ReportData reportData = new ReportData(context);
        reportData.reportUserImage(imageId, callback);
    }


}
