/*
 * Converts app message objects into Tencent IM V2TIMMessage instances and offline push info. A
 * valid message is serialized through toJSONObject to a JSON string, and its bytes become a custom
 * element. Image messages instead become an IM image message built from the image URL, with the
 * JSON appended as an extra custom element. Exceptions are reported to CrashHandler and produce
 * null.
 */
package com.pelnoren.chunk.app.im;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelnoren.chunk.app.im.message.AbstractMessage;
import com.pelnoren.chunk.app.im.message.IPush;
import com.pelnoren.chunk.app.im.message.PrivateImageMessage;
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.app.utils.CrashHandler;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;

import org.json.JSONObject;

final class IMMessageProvider {

    @Nullable
    static V2TIMMessage buildTIMMessage(AbstractMessage message) {
        V2TIMMessage timMessage = null;
        if (message != null && message.isValid()) {
            try {
                JSONObject json = message.toJSONObject();
                if (json != null && json.length() > 0) {
                    String item = json.toString();
                    if (!TextUtils.isEmpty(item)) {
                        // The image branch lets the IM SDK handle the picture natively while the
                        // JSON still travels in the appended custom element.
                        if (message instanceof PrivateImageMessage) {
                            PrivateImageMessage imageMessage = (PrivateImageMessage) message;
                            String path = imageMessage.getUrl();
                            timMessage = V2TIMManager.getMessageManager().createImageMessage(path);
                            // If the SDK returns an image message without an image element, the
                            // message is returned without the JSON payload.
                            if (timMessage != null) {
                                V2TIMImageElem timImageElem = timMessage.getImageElem();
                                if (timImageElem != null) {
                                    V2TIMCustomElem customElem = new V2TIMCustomElem();
                                    customElem.setData(item.getBytes());
                                    timImageElem.appendElem(customElem);
                                }
                            }
                        } else {
                            // getBytes uses the platform default charset, which is UTF-8 on
                            // Android.
                            timMessage = V2TIMManager.getMessageManager().createCustomMessage(item.getBytes());
                        }
                    }
                }
            } catch (Exception e) {
                CrashHandler.ins().uncaughtException(e);
            }
        }
        return timMessage;
    }

    /**
     * Always returns a non-null object; messages that do not implement IPush get empty push info.
     */
    public static V2TIMOfflinePushInfo buildMessageOfflinePushInfo(AbstractMessage message) {
        V2TIMOfflinePushInfo offlinePushInfo = new V2TIMOfflinePushInfo();
        if (message instanceof IPush) {
            IPush iPush = (IPush) message;
            byte[] extra = iPush.getPushExt();
            // Ext and description are set as given even when null, while the title is set only
            // when non-empty.
            offlinePushInfo.setExt(extra);
            String content = iPush.getPushDes();
            offlinePushInfo.setDesc(content);
            String title = iPush.getPushTitle();
            if (!TextUtils.isEmpty(title))
                offlinePushInfo.setTitle(title);
        }
        return offlinePushInfo;
    }

    /**
     * Same path as the custom-message branch of buildTIMMessage, with no image handling; returns
     * null under the same conditions.
     */
    static V2TIMMessage buildGroupTIMMessage(AbsGroupChatMessage message) {
        V2TIMMessage timMessage = null;
        if (message != null && message.isValid()) {
            try {
                JSONObject json = message.toJSONObject();
                if (json != null && json.length() > 0) {
                    String item = json.toString();
                    if (!TextUtils.isEmpty(item)) {
                        timMessage = V2TIMManager.getMessageManager().createCustomMessage(item.getBytes());
                    }
                }
            } catch (Exception e) {
                CrashHandler.ins().uncaughtException(e);
            }
        }
        return timMessage;
    }
}
