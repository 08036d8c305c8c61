/*
 * Builds and posts Android notifications for push messages. Three notify methods each make a
 * NotificationCompat builder, set the small icon and colour, and post through NotificationManager,
 * returning false on a null context or any failure. On Android O and later the builder uses a
 * channel chosen from pushType; on older versions sound, vibration and lights are cleared instead.
 * Simple sits on top: it can load a network image before showing, and it builds click and delete
 * PendingIntent pairs that carry an optional Bundle parked in a static cache until getExtra takes
 * it. Synchronized counters starting at 1 supply notification ids and extra ids, and a separate
 * lazily created list records room message uuids.
 */
package com.pelnoren.chunk.app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.webintent.BrowserNotificationActivity;
import com.pelnoren.chunk.model.notice.NoticeData;
import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class NotificationHelper {

    /**
     * createPendingIntent stores these values under "noticeOperateType": CLICK on the content
     * intent and CANCEL on the delete intent, so the receiving activity can tell the two apart.
     */
    public interface OperateType {
        int CLICK = 1;
        int CANCEL = 2;

        /**
         * A marker with no members and no IntDef, so it documents where an OperateType int belongs
         * but does not make the compiler check the value.
         */
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface Def {
        }
    }

    /**
     * Holds extra bundles keyed by extra id. setExtra adds an entry only after a PendingIntent was
     * created, and getExtra removes the entry as it reads it, so each bundle can be read once. An
     * entry whose intent never fires is never read.
     */
    private static final LinkedHashMap<Integer, Bundle> NOTIFICATION_EXTRA_CACHE = new LinkedHashMap<>();

    /**
     * The next id that getNotificationId will hand out.
     */
    private static int notificationId = 1;

    /**
     * The post-increment returns the current value and then advances it, so the first call gives 1
     * and the next gives 2. The method is synchronized, so threads calling at the same time get
     * distinct ids and each notification posted with them never replaces an earlier one.
     */
    public static synchronized int getNotificationId() {
        return notificationId++;
    }

    /**************
     *** 通知跳转类型
     ***************/
    public interface TargetType {
        int APP = 1;

        int WEB_VIEW = 2;

        int EXPLORER = 3;

        /**
         * Maps each constant to its lower-case name. Any other int, such as 0 or 9, falls back to
         * "webview", so getValue and look are not inverses for unknown values.
         */
        static String getValue(int type) {
            switch (type) {
                case APP:
                    return "app";
                case WEB_VIEW:
                    return "webview";
                case EXPLORER:
                    return "explorer";
                default: // 默认webview
                    return "webview";
            }
        }

        /**
         * Matching ignores case, so "Explorer" gives 3, while an empty, null or unknown string
         * such as "web" gives null. The result is a boxed Integer, so callers must check it for
         * null before unboxing.
         */
        static Integer look(String value) {
            if (!TextUtils.isEmpty(value)) {
                if ("app".equalsIgnoreCase(value)) {
                    return APP;
                } else if ("webview".equalsIgnoreCase(value)) {
                    return WEB_VIEW;
                } else if ("explorer".equalsIgnoreCase(value)) {
                    return EXPLORER;
                }
            }
            return null;
        }

        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface TargetDef {
        }
    }

    /**
     * 收到的推送所属类型
     */
    public interface PushType {
        // 无效
        int INVALID = 1;
        // 聊天室(聊友房间)
        int ROOM = 2;
        // 私聊
        int PRIVATE_CHAT = 3;
        // AI模式
        int AI_CHAT = 4;
        // 语音聊天室
        int CHAT_ROOM = 5;
        // 群聊/圈子聊天室
        int GROUP = 6;
        // vip群聊
        int VIP_GROUP = 7;

        /**
         * Returns the lower-case keys, except CHAT_ROOM, which gives "chatRoom". Unknown ints map
         * to "invalid", the same as INVALID.
         */
        static String getValue(int type) {
            switch (type) {
                case ROOM:
                    return "room";
                case PRIVATE_CHAT:
                    return "private_chat";
                case AI_CHAT:
                    return "ai_chat";
                case CHAT_ROOM:
                    return "chatRoom";
                case GROUP:
                    return "group";
                case VIP_GROUP:
                    return "vip_group";
                case INVALID:
                default: // 默认无效
                    return "invalid";
            }
        }

        /**
         * "room", "private_chat" and "ai_chat" match in any case, but "group" and "vip_group" must
         * match exactly: "Group" returns INVALID. Empty, null and unmatched strings also give
         * INVALID, never null.
         */
        static int look(String value) {
            if (!TextUtils.isEmpty(value)) {
                if ("room".equalsIgnoreCase(value)) {
                    return ROOM;
                }

                if ("private_chat".equalsIgnoreCase(value)) {
                    return PRIVATE_CHAT;
                }

                if ("ai_chat".equalsIgnoreCase(value)) {
                    return AI_CHAT;
                }

                if ("group".equals(value)) {
                    return GROUP;
                }

                if ("vip_group".equals(value)) {
                    return VIP_GROUP;
                }
            }
            return INVALID;
        }

        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface PushTypeDef {
        }
    }

    /**
     * A marker for int parameters that carry a NotificationStyle bit mask. It has no members and
     * imposes no range check.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface NotificationStyleRange {
    }

    /**
     * Notify通知 格式定义
     */
    public interface NotificationStyle {
        // 有内容
        int CONTENT = 1 << 1;

        // 只有内容
        int HAS_CONTENT = CONTENT;

        // 有 标题
        int HAS_TITLE = 1;

        // 有标题、有内容
        int TITLE_CONTENT = HAS_TITLE | CONTENT;

        // 有图片
        int HAS_IMAGE = 1 << 2;

        // 有内容、有图片、没标题
        int CONTENT_IMAGE = CONTENT | HAS_IMAGE;

        // 有标题、有内容、有图片
        int TITLE_CONTENT_IMAGE = HAS_TITLE | CONTENT | HAS_IMAGE;
    }

    /**
     * Empty or null uuids are ignored. Adding takes the BaseApplication.class lock, the same lock
     * that remove uses. The backing ArrayList keeps duplicates, so adding one uuid twice needs two
     * removals to clear it.
     */
    public static void addNotifiedRoomActiveMessageUUids(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        synchronized (BaseApplication.class) {
            buildUuidsRecorder();
            roomActiveMessageUuidsRecorder.add(uuid);
        }
    }

    /**
     * Removes the first matching entry and returns true only if one was present. It returns false
     * for an empty uuid or if nothing has been added yet, because the list is created only on the
     * first add.
     */
    public static boolean removeNotifiedRoomActiveMessageUuids(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            synchronized (BaseApplication.class) {
                if (null != roomActiveMessageUuidsRecorder) {
                    return roomActiveMessageUuidsRecorder.remove(uuid);
                }
            }
        }
        return false;
    }

    /**
     * Declared volatile so the double-checked null test in buildUuidsRecorder sees a fully built
     * list. Add and remove touch the list only while holding BaseApplication.class.
     */
    private static volatile List<String> roomActiveMessageUuidsRecorder; 

    /**
     * Only add calls this, and add already holds BaseApplication.class. The inner synchronized
     * block re-enters the same monitor, so it cannot deadlock, and the second null check stops a
     * second list from replacing the first.
     */
    private static void buildUuidsRecorder() {
        if (null == roomActiveMessageUuidsRecorder) {
            synchronized (BaseApplication.class) {
                if (null == roomActiveMessageUuidsRecorder) {
                    roomActiveMessageUuidsRecorder = new ArrayList<String>();
                }
            }
        }
    }

    /**
     * A counter separate from notificationId. Each createPendingIntent call uses up one value, so
     * a click and delete pair takes two consecutive ids, for example 5 and 6.
     */
    private static int notificationExtraId = 1;

    private synchronized static int getNotificationExtraId() {
        return notificationExtraId++;
    }

    /**
     * Reading removes the entry, so a second call with the same id returns null. Ids of zero or
     * below return null without touching the map, which also applies to values a wrapped counter
     * would produce.
     */
    public static Bundle getExtra(int extraId) {
        return extraId > 0 ? NOTIFICATION_EXTRA_CACHE.remove(extraId) : null;
    }

    /**
     * A null bundle is never stored, so getExtra later returns null for that id, the same as for
     * an unknown id.
     */
    private static void setExtra(int extraId, Bundle extra) {
        if (extraId > 0 && extra != null) {
            NOTIFICATION_EXTRA_CACHE.put(extraId, extra);
        }
    }

    /**
     * Only content is converted with s2t when traditional Chinese is active; the title is passed
     * on unchanged. A null context returns false before any conversion is attempted.
     */
    public static boolean defaultNotify(int pushType, Context context, String title, String content, PendingIntent pi) {
        if (context == null) {
            return false;
        }

        // 通知内容繁体化
        if (LangManager.instance().isTraditionalCh()) {
            content = SimplifiedConvertUtils.instance().s2t(content);
        }

        return defaultNotifyWithoutTraditional(pushType, context, title, content, pi);
    }

    /**
     * 不做文本繁简转换
     *
     */
    public static boolean defaultNotifyWithoutTraditional(int pushType, Context context, String title, String content, PendingIntent pi) {
        if (context == null) {
            return false;
        }
        // The instanceof check also rejects a null service, so the method falls through and
        // returns false.
        Object ntObj = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (ntObj instanceof NotificationManager) {
            NotificationManager notificationManager = (NotificationManager) ntObj;
            // 3.0.8 之后 使用channel
            NotificationCompat.Builder builder = null;
            // From Android O on, sound and vibration come from the channel that pushType selects.
            // Older versions have no channels, so clearing sound, vibration and lights keeps the
            // notification silent there.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(context, PushManager.NotifyChannelType.getChannelIdAfter3_0_8(pushType));
            } else {
                builder = new NotificationCompat.Builder(context);
                builder.setSound(null);
                builder.setVibrate(null);
                builder.setLights(0, 0, 0);
            }

            // 设置通知小ICON、颜色
            configSmallIcon(context, builder)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setTicker(content)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)// 推送不打断音乐播放，震动一次，声音一次
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                    .setContentIntent(pi);
            // Each post gets a fresh id, so notifications stack instead of replacing one another.
            // Any exception from build or notify is swallowed and shows up only as the false
            // return value.
            try {
                notificationManager.notify(getNotificationId(), builder.build());
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * 通知支持 自定义 title、content、图片
     *
     */
    public static boolean customStyleNotify(int pushType, Context context, int style, String title, String content, Bitmap largeIcon, PendingIntent pi
            , PendingIntent deleteInteng) {
        if (context == null) {
            return false;
        }
        // A null or unexpected service object skips everything and returns false, and in that case
        // the content is never converted.
        Object ntObj = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (ntObj instanceof NotificationManager) {
            NotificationManager notificationManager = (NotificationManager) ntObj;
            // 通知内容繁体化
            if (LangManager.instance().isTraditionalCh()) {
                content = SimplifiedConvertUtils.instance().s2t(content);
            }

            // 3.0.8 之后 使用channel
            NotificationCompat.Builder builder = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(context, PushManager.NotifyChannelType.getChannelIdAfter3_0_8(pushType));
            } else {
                builder = new NotificationCompat.Builder(context);
                builder.setSound(null);
                builder.setVibrate(null);
                builder.setLights(0, 0, 0);
            }


            // Title and large icon are left off here on purpose; the style bits below add them.
            // deleteInteng fires when the user clears the notification, and a null value leaves no
            // delete action.
            configSmallIcon(context, builder)
                    .setContentText(content)
                    .setTicker(content)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pi)
                    .setDeleteIntent(deleteInteng); // 通知栏被清除时触发


            // The style is a bit mask: TITLE_CONTENT_IMAGE is 1|2|4 = 7 and passes both tests,
            // while CONTENT_IMAGE is 2|4 = 6, so 6 & 1 = 0 and no title is set. A null title is
            // skipped even when the bit is set.
            if ((style & NotificationStyle.HAS_TITLE) == NotificationStyle.HAS_TITLE) {
                if (title != null) {
                    builder.setContentTitle(title);
                }
            }

            // A null or recycled bitmap leaves the notification without a large icon, because
            // unlike defaultNotify this method adds no app_icon fallback.
            if ((style & NotificationStyle.HAS_IMAGE) == NotificationStyle.HAS_IMAGE) {
                if (largeIcon != null && !largeIcon.isRecycled()) {
                    builder.setLargeIcon(largeIcon);
                }
            }

            try {
                notificationManager.notify(getNotificationId(), builder.build());
                return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * 自定义通知，使 每个 notification都是独立的
     *
     */
    public static boolean customIdNotify(int pushType, Context context, String title, String content, int id, PendingIntent pi, PendingIntent deleteInteng) {
        if (context == null) {
            return false;
        }
        // Content is converted only after the service lookup succeeds, as in customStyleNotify.
        Object ntObj = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (ntObj != null) {
            // 通知内容繁体化
            if (LangManager.instance().isTraditionalCh()) {
                content = SimplifiedConvertUtils.instance().s2t(content);
            }

            NotificationManager notificationManager = (NotificationManager) ntObj;

            NotificationCompat.Builder builder = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(context, PushManager.NotifyChannelType.getChannelIdAfter3_0_8(pushType));
            } else {
                builder = new NotificationCompat.Builder(context);
                builder.setSound(null);
                builder.setVibrate(null);
                builder.setLights(0, 0, 0);
            }
            // 设置通知小ICON、颜色
            configSmallIcon(context, builder)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setTicker(content)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)// 推送不打断音乐播放，震动一次，声音一次
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                    .setContentIntent(pi)
                    .setDeleteIntent(deleteInteng); // 通知栏被清除时触发

            try {
                // The caller supplies the id instead of getNotificationId, so posting again with
                // the same id updates the existing notification rather than adding a second one.
                notificationManager.notify(id, builder.build());
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Overload for the framework Notification.Builder that sets the same icon and colour as the
     * private compat version. It mutates the given builder and returns it for chaining.
     */
    public static Notification.Builder configSmallIcon(Context context, Notification.Builder builder) { // 设置通知小图标
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setColor(ContextCompat.getColor(context, R.color.color_ff583c));
        return builder;
    }

    /**
     * Shared by all three notify methods so they use one small icon and one accent colour.
     */
    private static NotificationCompat.Builder configSmallIcon(Context context, NotificationCompat.Builder builder) { // 设置通知小图标

        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setColor(ContextCompat.getColor(context, R.color.color_ff583c));
        return builder;
    }

    /**
     * 展示通知工具类
     */
    public final static class Simple {
        public static void show(final Context context,
                                String title,
                                String content,
                                String imageUrl,
                                final PendingIntent pi,
                                final PendingIntent deleteInteng) {
            // Passes a null listener, so the result of showing is not reported.
            show(context, title, content, imageUrl, pi, deleteInteng, null);
        }

        public static void show(final Context context,
                                String title,
                                String content,
                                String imageUrl,
                                final PendingIntent pi,
                                final PendingIntent deleteInteng,
                                IShowListener listener) {
            // Content and the click intent are required, while title, image URL and the delete
            // intent may be null. A failed check reports onFail and shows nothing.
            if (context == null
                    || TextUtils.isEmpty(content)
                    || pi == null) {
                if (listener != null) {
                    listener.onFail();
                }
                return;
            }

            boolean isImageShow = false;
            // isNetworkUrl is true only for http and https URLs, so a null, empty or local path
            // skips loading and the notification is shown at once without an image.
            if (URLUtil.isNetworkUrl(imageUrl)) { // 存在图片, 且为有效 url
                try {
                    // Loading is asynchronous, keeps the image on disk but not in memory, and
                    // every outcome leads to a notification. A failed or cancelled load still
                    // shows one, just without the image, and onLoadingStarted does nothing.
                    ImageLoader.ins()
                            .loadImage(
                                    imageUrl,
                                    null,
                                    new DisplayImageOptions.Builder()
                                            .cacheInMemory(false)
                                            .cacheOnDisk(true)
                                            .build(),
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String s, View view) {
                                        }

                                        @Override
                                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                                            showNotification(null);
                                        }

                                        @Override
                                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                            showNotification(bitmap);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String s, View view) {
                                            showNotification(null);
                                        }

                                        /*********************展示数据************************/
                                        private void showNotification(Bitmap iconData) {
                                            // Reports the result of the actual post to the
                                            // listener, so onSuccess means NotificationManager
                                            // accepted it, not just that the image loaded.
                                            boolean isShowSuccess = onShowNotification(context, title, content, iconData, pi, deleteInteng);
                                            if (listener != null) {
                                                if (isShowSuccess) {
                                                    listener.onSuccess();
                                                } else {
                                                    listener.onFail();
                                                }
                                            }
                                        }
                                    });
                    // The flag is set only when loadImage returns without throwing. If it throws,
                    // the flag stays false and the block below shows the notification without an
                    // image, so no request goes without a notification.
                    isImageShow = true;
                } catch (Exception e) {

                }
            }

            // This branch runs only when no image load was started, so a single request never
            // posts two notifications.
            if (!isImageShow) { // 没有展示图片
                boolean isShowSuccess = onShowNotification(context, title, content, null, pi, deleteInteng);
                if (listener != null) {
                    if (isShowSuccess) {
                        listener.onSuccess();
                    } else {
                        listener.onFail();
                    }
                }
            }
        }

        /**
         * 展示通知
         *
         * @param context
         * @param title
         * @param content
         * @param iconImg
         * @return
         */
        private static boolean onShowNotification(Context context, String title, String content, Bitmap iconImg, PendingIntent pi
                , PendingIntent deleteInteng) {
            // Always uses the GROUP channel and the full TITLE_CONTENT_IMAGE style, so the title
            // appears whenever it is non-null and the image whenever the bitmap is usable.
            return customStyleNotify(PushType.GROUP, context, NotificationHelper.NotificationStyle.TITLE_CONTENT_IMAGE, title, content, iconImg, pi, deleteInteng);
        }

        /**
         * 通过 uri、noticeId值，生成 notification 响应、delete 事件
         *
         */
        public static Pair<PendingIntent, PendingIntent> createIntentPair(Context context, String uri, String noticeId) {
            // Passes no extra bundle, so getExtra later returns null for both ids.
            return createIntentPair(context, uri, noticeId, null);
        }

        /**
         * The delete intent is built only if the click intent was, so a failure gives (null, null)
         * and show then rejects the null click intent. When both are built, the same other bundle
         * is cached under two extra ids, and whichever intent fires removes only its own entry.
         */
        public static Pair<PendingIntent, PendingIntent> createIntentPair(Context context, String uri, String noticeId, Bundle other) {
            PendingIntent responsePI = createPendingIntent(false, context, uri, noticeId, other);
            PendingIntent cancelPI = null;
            if (responsePI != null) {
                cancelPI = createPendingIntent(true, context, uri, noticeId, other);
            }
            return new Pair<>(responsePI, cancelPI);
        }

        // 创建点击响应 PI
        private static PendingIntent createPendingIntent(boolean isCancel, Context context, String uri, String noticeId, Bundle other) {
            // Both click and delete go to BrowserNotificationActivity; only noticeOperateType
            // tells them apart.
            Intent intent = new Intent(context, BrowserNotificationActivity.class);
            PendingIntent pi = null;
            Uri parseUri = null;

            // Uri.parse throws NullPointerException on a null uri. Catching it leaves the data
            // unset while the intent is still built and can still be delivered.
            try {
                parseUri = Uri.parse(uri);
            } catch (NullPointerException e) {

            }
            // The extra id is taken before creation because it serves both as an intent extra and
            // as the request code. A failed creation still uses up the number.
            int extraId = getNotificationExtraId();
            try {
                intent.setData(parseUri);
                intent.putExtra("noticeId", noticeId);
                intent.putExtra("noticeExtraId", extraId);

                if (isCancel) {
                    intent.putExtra("noticeOperateType", OperateType.CANCEL);
                    // Each intent uses its extra id as request code so it stays distinct; the one-shot
                    // flag lets the delete intent fire once.
                    pi = CommonUtils.getPendingIntentActivity(context, extraId, intent, PendingIntent.FLAG_ONE_SHOT);
                } else {
                    intent.putExtra("noticeOperateType", OperateType.CLICK);
                    pi = CommonUtils.getPendingIntentActivity(context, extraId, intent);
                }
            } catch (Exception e) {
            }

            // Caching only after success means a failed intent leaves no bundle behind that
            // nothing could ever read.
            if (pi != null) { // PendingIntent创建成功才设置extra
                setExtra(extraId, other);
            }
            return pi;
        }

        /**
         * Title, content and link must all be non-empty. The notice id is fixed, while the
         * caller's id decides whether this notification stands alone or replaces an earlier one
         * with the same id.
         */
        public static void showPrivateChatNotify(Context context, int id, String title, String content, String link) {
            if (context == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(link)) {
                return;
            }
            Pair<PendingIntent, PendingIntent> pendPair = Simple.createIntentPair(context, link, "message_id_party_private_chat");
            // Posts on the AI_CHAT channel, and the show is counted only when customIdNotify
            // returns true.
            boolean isShow = NotificationHelper.customIdNotify(PushType.AI_CHAT, context, title, content, id, pendPair.first, pendPair.second);
            if (isShow) {
                NoticeData data = new NoticeData(context);
                data.asyncCountChatShow();
            }
        }

        /**
         * show reports its outcome through these methods, calling onFail on input errors and on a
         * failed post.
         */
        public interface IShowListener {
            void onSuccess();

            void onFail();
        }

        /**
         * Both methods do nothing, so callers can subclass and override only the callback they
         * care about.
         */
        public static class ShowListener implements IShowListener {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {

            }
        }
    }
}
