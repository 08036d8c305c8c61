/*
 * Keeps one user's record of recommended activity rooms already shown, with a server timestamp, a
 * shown count and an out-of-room count, loaded from and saved to HelperUtils as one JSON string.
 * appendAndGetQuitRoomCount fetches the blacklist asynchronously and drops rooms whose owner is
 * listed. findQuitRoom then picks the first remaining room not already shown that has started and
 * has more than 30 minutes left, records it and increments count. clearCountsWithNewDay and
 * checkHasReset support a daily reset. In-memory changes persist only when
 * setUserRoomRecommendedActivityRoomRecommendedData is called.
 */
package com.pelnoren.chunk.model.activitys;

import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.ad.ActivityRoomRecommendationEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 房间推荐
 */
public class ActivityModule {

    /**
     *  推荐列表
     */
    private final ArrayList<ActivityRoomRecommendationEntity> activityRoomRecommendationEntities = new ArrayList<>();
    /**
     *  服务器日期
     */
    private int timestamp = 0;

    /**
     *  当前已看的条数
     */
    private int count = 0;
    /**
     *  退出房间得到的条数
     */
    private int outRoomCount = 0;

    /**
     * 获取用户 房间推荐展示的数据
     */
    public void getUserRoomRecommendedActivityRoomRecommendedData(int userId) {

        // A null result means nothing is stored for this user, so all state is reset.
        String str = HelperUtils.getHelperAppInstance().getActivityRoomRecommendedExaminerActivites(userId);

        if (str != null) {
            try {
                // The list is cleared before parsing; if parsing throws, fields read so far are
                // kept and the list holds only the rooms parsed before the error.
                activityRoomRecommendationEntities.clear();
                JSONObject jsonObject = new JSONObject(str);
                timestamp = jsonObject.optInt("timestamp");
                count = jsonObject.optInt("count");
                outRoomCount = jsonObject.optInt("outRoomCount");
                JSONArray jsonArray = jsonObject.getJSONArray("room");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ActivityRoomRecommendationEntity entity = new ActivityRoomRecommendationEntity();
                    // Each element is read as a string and re-parsed into a JSONObject for the
                    // entity.
                    String jsonStr = jsonArray.optString(i);
                    entity.initSelf(new JSONObject(jsonStr));
                    activityRoomRecommendationEntities.add(entity);
                }
            } catch (Exception ignore) {
            }
        } else {
            timestamp = 0;
            count = 0;
            outRoomCount = 0;
            activityRoomRecommendationEntities.clear();
        }
    }

    /**
     * 设置用户 房间推荐展示的数据
     */
    public void setUserRoomRecommendedActivityRoomRecommendedData(int userId) {
        // Writes the same keys the loader reads, so the state round-trips; any exception silently
        // skips the save.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("count", count);
            jsonObject.put("outRoomCount", outRoomCount);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < activityRoomRecommendationEntities.size(); i++) {
                jsonArray.put(activityRoomRecommendationEntities.get(i).getJson());
            }
            jsonObject.put("room", jsonArray);
            HelperUtils.getHelperAppInstance().setActivityRoomRecommendedExaminerActivites(userId, jsonObject.toString());
        } catch (Exception ignore) {
        }
    }

    /**
     * 查询用户最后展示的房间推荐的时间戳
     */
    public int queryUserCountsActivityRoomRecommendedDate() {
        return timestamp;
    }

    /**
     * 当新的一天到来的时候需要清空条数
     * 1). 更新缓存的时间戳
     * 2). 当前已看的条数重置 置0
     * 3). 退出房间得到的条数归0
     * 4). 清空之前的活动房间缓存
     * @param timestamp
     */
    public void clearCountsWithNewDay(int timestamp) {
        this.timestamp = timestamp;
        count = 0;
        cleanOutRoomCount();
        activityRoomRecommendationEntities.clear();
    }

    /**
     * 当前已看的条数
     * @return count
     */
    public int getCount() {
        return count;
    }

    /**
     * 将已看数量 填充为最大值
     */
    public void setMaxCount() {
        count = Integer.MAX_VALUE;
    }

    /**
     * 过滤掉黑名单用户的房间后，查找一个可用的活动房间并回调
     *
     * @param roomList 待筛选的房间列表
     * @param callback 回调找到的房间，没有则为null
     */
    public void appendAndGetQuitRoomCount(ArrayList<ActivityRoomRecommendationEntity> roomList, final IAppendAndGetQuitRoomCountCallback callback) {
        // With a null list the callback is never invoked.
        if (roomList != null) {

            IMManagerParty.instance().getInBlackList(blackList -> {

                ArrayList<ActivityRoomRecommendationEntity> temList = new ArrayList<>();

                // Blacklist entries are compared as strings against the owner's id, so user 1024
                // matches the entry "1024"; an empty or null blacklist keeps every room.
                if (blackList != null && blackList.size() != 0) {
                    for (int i = 0; i < roomList.size(); i++) {
                        ActivityRoomRecommendationEntity room = roomList.get(i);
                        if (room != null) {
                            BaseUserEntity userEntity = room.getUserEntity();
                            String userId = String.valueOf(userEntity.getUserId());

                            boolean isUserInBlackList = false;
                            for (int j = 0; j < blackList.size(); j++) {
                                if (blackList.get(j).equals(userId)) {
                                    isUserInBlackList = true;
                                    break;
                                }
                            }

                            if (!isUserInBlackList) {
                                temList.add(room);
                            }
                        }
                    }
                } else {
                    temList.addAll(roomList);
                }
                ActivityRoomRecommendationEntity quitRoom = findQuitRoom(temList);
                if (callback != null) {
                    callback.onBack(quitRoom);
                }
            });
        }
    }

    private ActivityRoomRecommendationEntity findQuitRoom(ArrayList<ActivityRoomRecommendationEntity> roomList) {

        ActivityRoomRecommendationEntity retQuitRoom = null;
        // A null or empty list yields null without touching count.
        if (roomList == null || roomList.size() == 0) {
            return retQuitRoom;
        }

        // Excludes rooms whose activity id was already shown; for example, shown ids {7, 9} and
        // candidates {9, 12} leave only 12.
        int size = activityRoomRecommendationEntities.size();
        if (size != 0) {
            ArrayList<ActivityRoomRecommendationEntity> temList = new ArrayList<>();
            for (int i = 0; i < roomList.size(); i++) {
                ActivityRoomRecommendationEntity quitRoom = roomList.get(i);
                int roomId = quitRoom.getActivityId();
                boolean needAdd = true;
                for (int j = 0; j < size; j++) {
                    if (activityRoomRecommendationEntities.get(j).getActivityId() == roomId) {
                        needAdd = false;
                        break;
                    }
                }
                if (needAdd) {
                    temList.add(quitRoom);
                }
            }

            roomList = temList;
        }

        for (int i = 0; i < roomList.size(); i++) {
            ActivityRoomRecommendationEntity quitRoom = roomList.get(i);
            long serverTime = TimeFormat.getServerTimeMillisByLocal();
            // Needs more than 1,800,000 ms left and a start time not in the future; a room ending
            // exactly 30 minutes from now is skipped.
            if (quitRoom.getEndTime() - serverTime > 30 * 60 * 1000 && quitRoom.getStartTime() <= serverTime) {
                // Recording the pick makes later calls exclude it, and count grows only when a
                // room is found.
                activityRoomRecommendationEntities.add(quitRoom);
                retQuitRoom = quitRoom;
                break;
            }
        }

        if (null != retQuitRoom) {
            ++ count;
        }
        return retQuitRoom;
    }

    public interface IAppendAndGetQuitRoomCountCallback {
        void onBack(ActivityRoomRecommendationEntity info);
    }

    public int getMaxOutRoomCount() {
        return outRoomCount;
    }

    public void cleanOutRoomCount() {
        outRoomCount = 0;
    }

    public void setOutRoomCount() {
        ++outRoomCount;
    }

    /**
     * Both arguments are in seconds and are formatted in the default time zone. It returns false
     * for serverTime 0 or for the same day of month, and true when the times are more than 86400
     * seconds apart. Otherwise it returns true only if both hours are 5 or later. For example,
     * 23:00 on day 3 against 06:00 on day 4 gives true, but against 03:00 on day 4 it gives false.
     */
    public boolean checkHasReset(int serverTime, int timeStamp) {
        if (0 == serverTime) {
            return false;
        }

        // %td formats the day of the month after the seconds are widened to long milliseconds, so
        // the multiplication cannot overflow an int.
        int serverDay = Integer.parseInt(String.format(Locale.ENGLISH, "%td", serverTime * 1000l));
        int refreshDay = Integer.parseInt(String.format(Locale.ENGLISH, "%td", timeStamp * 1000l));
        /**
         * 判断是否为同一天
         */
        if (serverDay == refreshDay) {
            return false;
        }

        if (Math.abs(serverTime - timeStamp) > 86400) {
            return true;
        }

        /**
         * 判断两个时间的小时是否都大于或等于5
         */
        int serverHour = Integer.parseInt(String.format(Locale.ENGLISH, "%tk", serverTime * 1000l));
        int refreshHour = Integer.parseInt(String.format(Locale.ENGLISH, "%tk", timeStamp * 1000l));
        if (serverHour >= 5 && refreshHour >= 5) {
            return true;
        }

        return false;
    }
}
