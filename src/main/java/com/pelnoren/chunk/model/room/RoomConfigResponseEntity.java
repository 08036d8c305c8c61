/*
 * Parses a room configuration JSON object into settings read through getters, building nested
 * entities for the entry notice, ping, gift integral and collect sections. Nested entities are
 * kept only when they pass their own content or validity check, leaving null otherwise, and each
 * scalar gets a default when its key is missing. A null object resets most fields to those
 * defaults, and assertSelfNonNull accepts every instance.
 */
package com.pelnoren.chunk.model.room;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房间配置实体类
 */
public class RoomConfigResponseEntity implements IEntity {
    private String micqueueRemoveReasonVersion;
    private MultiLanguageString intoNotice;
    private JSONObject intoNoticeJson;
    private JSONObject enablePingJson;
    private PingConfigEntity enablePing;
    private long sendInterval;
    private int chartletSwitch;
    private String vipCenterUrl;// VIP中心url地址
    private int recommendMicQueueProbability;// 推荐上麦队列的概率
    private int recommendMicQueueCdTime;
    private long activityRequestDelayTimeMillis;
    private SendGiftIntegralEntity sendGiftIntegralEntity;
    private NormalRoomCollectConfigEntity collect;
    private int isTreasureCaptcha;
    private int leftGuideCount;
    private int volumeReduceDailyDisplayCount;
    private int volumeReduceMaxDisplayCount;
    private JSONArray beatImportSources;
    private int streamFormat;
    private int maxJoinTimesOfRecommendRoom;

    public RoomConfigResponseEntity(JSONObject object) {
        initSelf(object);
    }

    @Override
    public void initSelf(JSONObject object) {
        if (object != null) {
            sendInterval = object.optLong("sendInterval", 0);
            // sendInterval is scaled by 1000 after reading: 5 becomes 5000, and a missing key
            // stays 0.
            sendInterval *= 1000;
            intoNoticeJson = object.optJSONObject("intoNotice");
            micqueueRemoveReasonVersion = object.optString("micqueueRemoveReasonVersion");
            // The raw intoNotice JSON is kept as is, but the parsed notice is stored only when
            // hasContent is true.
            if (intoNoticeJson != null) {
                MultiLanguageString intoNotice = new MultiLanguageString(intoNoticeJson);
                if (intoNotice.hasContent()) {
                    this.intoNotice = intoNotice;
                }
            }
            enablePingJson = object.optJSONObject("enablePing");
            // PingConfigEntity is built from whatever optJSONObject returned, possibly null; only
            // an entity passing assertSelfNonNull is kept.
            PingConfigEntity pingConfigEntity = new PingConfigEntity(enablePingJson);
            if (pingConfigEntity.assertSelfNonNull()) {
                enablePing = pingConfigEntity;
            } else {
                enablePing = null;
            }
            // A missing chartletSwitch defaults to 1, unlike isTreasureCaptcha, which defaults to
            // 0.
            chartletSwitch = object.optInt("chartletSwitch", 1);
            vipCenterUrl = object.optString("vipCenterUrl", "");
            JSONObject recommendMicQueueObject = object.optJSONObject("recommendMicQueue");
            // Without a recommendMicQueue object the probability is 0 and the cd time -1; inside
            // one, each missing key takes the same default.
            if (recommendMicQueueObject != null) {
                recommendMicQueueProbability = recommendMicQueueObject.optInt("probability", 0);
                recommendMicQueueCdTime = recommendMicQueueObject.optInt("cdTime", -1);
            } else {
                recommendMicQueueProbability = 0;
                recommendMicQueueCdTime = -1;
            }

            // Unlike sendInterval, this value is not scaled, so the server number is stored as is;
            // a missing key gives 1000.
            activityRequestDelayTimeMillis = object.optLong("activityRequestDelayTime", 1000);// 运营活动相关请求需要延后的总时间

            JSONObject integralObject = object.optJSONObject("sendGiftIntegral");
            // Any present sendGiftIntegral object is wrapped without a validity check, unlike ping
            // and collect.
            if (integralObject != null) {
                sendGiftIntegralEntity = new SendGiftIntegralEntity(integralObject);
            } else {
                sendGiftIntegralEntity = null;
            }

            // collect is handled like ping: built from a possibly null object and kept only if it
            // passes assertSelfNonNull.
            NormalRoomCollectConfigEntity collectConfigEntity = new NormalRoomCollectConfigEntity(object.optJSONObject("collect"));
            if (collectConfigEntity.assertSelfNonNull()) {
                collect = collectConfigEntity;
            } else {
                collect = null;
            }

            isTreasureCaptcha = object.optInt("isTreasureCaptcha", 0);
            leftGuideCount = object.optInt("leftGuideCount", 3);
            volumeReduceDailyDisplayCount = object.optInt("volumeReduceDailyDisplayCount", 1);
            volumeReduceMaxDisplayCount = object.optInt("volumeReduceMaxDisplayCount", 3);
            beatImportSources = object.optJSONArray("beatImportSources");
            streamFormat = object.optInt("streamFormat", 1);
            maxJoinTimesOfRecommendRoom = object.optInt("maxJoinTimesOfRecommendRoom", 0);
        } else {
            // sendInterval, chartletSwitch, enablePingJson, sendGiftIntegralEntity and collect are
            // not touched on this path and keep their previous values, which on a new instance are
            // 0 or null.
            micqueueRemoveReasonVersion = null;
            intoNoticeJson = null;
            intoNotice = null;
            enablePing = null;
            vipCenterUrl = "";
            recommendMicQueueProbability = 0;
            recommendMicQueueCdTime = -1;
            // The null path sets -1 here, whereas a missing key in a present object gives 1000.
            activityRequestDelayTimeMillis = -1;
            isTreasureCaptcha = 0;
            leftGuideCount = 3;
            volumeReduceDailyDisplayCount = 1;
            volumeReduceMaxDisplayCount = 3;
            beatImportSources = null;
            streamFormat = 1;
            maxJoinTimesOfRecommendRoom = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    public String getMicqueueRemoveReasonVersion() {
        return micqueueRemoveReasonVersion;
    }

    public MultiLanguageString getIntoNotice() {
        return intoNotice;
    }

    public JSONObject getIntoNoticeJson() {
        return intoNoticeJson;
    }

    public JSONObject getEnablePingJson() {
        return enablePingJson;
    }

    public PingConfigEntity getEnablePing() {
        return enablePing;
    }

    public long getSendInterval() {
        return sendInterval;
    }

    public int getChartletSwitch() {
        return chartletSwitch;
    }

    public String getVipCenterUrl() {
        return vipCenterUrl;
    }

    public int getRecommendMicQueueProbability() {
        return recommendMicQueueProbability;
    }

    public int getRecommendMicQueueCdTime() {
        return recommendMicQueueCdTime;
    }

    public long getActivityRequestDelayTimeMillis() {
        return activityRequestDelayTimeMillis;
    }

    public SendGiftIntegralEntity getSendGiftIntegralEntity() {
        return sendGiftIntegralEntity;
    }

    public NormalRoomCollectConfigEntity getCollect() {
        return collect;
    }

    public boolean isTreasureCaptcha() {
        // Only the value 1 counts as true; a missing key defaults to 0.
        return isTreasureCaptcha == 1;
    }
    public int getLeftGuideCount(){
        return leftGuideCount;
    }

    public int getVolumeReduceDailyDisplayCount() {
        return volumeReduceDailyDisplayCount;
    }

    public int getVolumeReduceMaxDisplayCount() {
        return volumeReduceMaxDisplayCount;
    }

    public JSONArray getBeatImportSources() {
        return beatImportSources;
    }

    public int getStreamFormat() {
        return streamFormat;
    }

    public int getMaxJoinTimesOfRecommendRoom(){
        return maxJoinTimesOfRecommendRoom;
    }
}
