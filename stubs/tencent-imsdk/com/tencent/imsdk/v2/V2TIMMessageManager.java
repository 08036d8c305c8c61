// Stand-in for Tencent IM SDK's V2TIMMessageManager (not served for the JVM: native library): sends are accepted locally, history is empty.
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class V2TIMMessageManager {

    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicLong seq = new AtomicLong();

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMCustomElem elem = new V2TIMCustomElem();
        elem.setData(data);
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, elem);
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        if (imagePath == null || imagePath.isEmpty()) {
            return null;
        }
        V2TIMImageElem elem = new V2TIMImageElem();
        File file = new File(imagePath);
        int size = 0;
        int width = 0;
        int height = 0;
        if (file.isFile()) {
            size = (int) file.length();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
        }
        elem.getImageList().add(new V2TIMImageElem.V2TIMImage(UUID.randomUUID().toString(), 0, size, width, height, imagePath));
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, elem);
    }

    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        if (!V2TIMManager.checkLogin(callback)) {
            return null;
        }
        boolean noReceiver = (receiver == null || receiver.isEmpty()) && (groupID == null || groupID.isEmpty());
        if (message == null || noReceiver) {
            V2TIMManager.fail(callback, 6017, "invalid message or receiver");
            return null;
        }
        message.msgID = UUID.randomUUID().toString();
        message.sender = V2TIMManager.getInstance().getLoginUser();
        message.userID = receiver;
        message.groupID = groupID;
        message.seq = seq.incrementAndGet();
        message.self = true;
        message.read = true;
        message.offlinePushInfo = offlinePushInfo;
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        V2TIMManager.succeed(callback, message);
        return message.msgID;
    }

    public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (!V2TIMManager.checkLogin(callback)) {
            return;
        }
        V2TIMManager.succeed(callback, new ArrayList<V2TIMMessage>());
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        if (V2TIMManager.checkLogin(callback)) {
            V2TIMManager.succeed(callback);
        }
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        if (V2TIMManager.checkLogin(callback)) {
            V2TIMManager.succeed(callback);
        }
    }

    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        if (V2TIMManager.checkLogin(callback)) {
            V2TIMManager.succeed(callback);
        }
    }

    public void deleteMessageFromLocalStorage(V2TIMMessage message, V2TIMCallback callback) {
        if (V2TIMManager.checkLogin(callback)) {
            V2TIMManager.succeed(callback);
        }
    }

    public void clearGroupHistoryMessage(String groupID, V2TIMCallback callback) {
        if (V2TIMManager.checkLogin(callback)) {
            V2TIMManager.succeed(callback);
        }
    }

    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        if (V2TIMManager.checkLogin(callback)) {
            V2TIMManager.succeed(callback);
        }
    }

    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        if (V2TIMManager.checkLogin(callback)) {
            V2TIMManager.succeed(callback);
        }
    }
}
