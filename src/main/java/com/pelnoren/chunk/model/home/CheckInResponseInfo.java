/*
 * Parses the reply to a check-in POST: a message, an optional kdNum written straight into
 * BaseUserConfig during construction, and a list of non-empty resource reward links.
 * getResourceRewardLink returns the first of those links.
 */
package com.pelnoren.chunk.model.home;

import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签到返回消息
 */
public class CheckInResponseInfo {
    private final String message;
    private       List<String> linkList;
    /**
     * json must be non-null; CheckInData calls this only after its own null check.
     */
    public CheckInResponseInfo(JSONObject json) {
        message = json.optString("message");
        // -1 marks a missing key, so the stored count changes only when a value is sent. A sent
        // value of exactly -1 is also ignored.
        long kdNum = json.optLong("kdNum", -1);
        if (kdNum != -1) {
            BaseUserConfig.ins().setKdNum(kdNum);
        }

        JSONArray jsonArray = json.optJSONArray("resourceReward");
        if (null != jsonArray && jsonArray.length() > 0) {
            // linkList stays null when the array is absent or empty.
            linkList = new ArrayList<>();
            for (int index = 0; index < jsonArray.length(); index++) {
                String link = jsonArray.optString(index);
                if (!TextUtils.isEmpty(link)) {
                    linkList.add(link);
                }
            }
        }
    }

    /**
     * 获取服务器回传的签到提示消息
     */
    public String getMessage() {
        return message;
    }

    /**
     * 返回资源链接
     */
    public String getResourceRewardLink() {
        // Returns the first non-empty link, or null when there is none.
        if (!CollectionUtils.isEmpty(linkList)) {
            int count = linkList.size();
            for (int index = 0; index < count; index++) {
                String s = linkList.get(index);
                if (!TextUtils.isEmpty(s)) {
                    return s;
                }
            }
        }
        return null;
    }
}
