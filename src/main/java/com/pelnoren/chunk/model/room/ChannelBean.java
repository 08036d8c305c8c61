/*
 * Parses the JSON text returned for a created live room into immutable fields, including nested
 * host address groups for publish, live and play. Every value is read with the throwing getters. A
 * missing or wrongly typed key at any level makes the constructor throw JSONException, and no
 * partial object is built. getRtmp is a shortcut to the live group's rtmp address.
 */
package com.pelnoren.chunk.model.room;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建直播房间返回内容
 */

public class ChannelBean {

    private final String id;// 房间号id
    private final String createdAt;// 房间创建时间
    private final String updatedAt;// 更新时间
    private final String expireAt;// 过期时间
    private final String title;// 标题
    private final String hub;
    private final long disabledTill;
    private final boolean disabled;
    private final String publishKey;// 视频流授权码
    private final String publishSecurity;// 推流私钥
    private final int nonce;// 随机数
    private final HostsBean hosts;

    /**
     * Throws on invalid JSON text or on the first required key that is absent; no field has a
     * default.
     */
    public ChannelBean(String baseInfo) throws JSONException {
        JSONObject json = new JSONObject(baseInfo);
        this.id = json.getString("id");
        this.createdAt = json.getString("createdAt");
        this.updatedAt = json.getString("updatedAt");
        this.expireAt = json.getString("expireAt");
        this.title = json.getString("title");
        this.hub = json.getString("hub");
        // disabledTill is read as a long and disabled as a boolean, so values that cannot convert
        // to those types also throw.
        this.disabledTill = json.getLong("disabledTill");
        this.disabled = json.getBoolean("disabled");
        this.publishKey = json.getString("publishKey");
        this.publishSecurity = json.getString("publishSecurity");
        this.nonce = json.getInt("nonce");
        // hosts must be an object holding publish, live and play objects, each with its own
        // required keys.
        this.hosts = new HostsBean(json.getJSONObject("hosts"));
    }

    public String getId() {
        return id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getExpireAt() {
        return expireAt;
    }

    public String getTitle() {
        return title;
    }

    public String getHub() {
        return hub;
    }

    public long getDisabledTill() {
        return disabledTill;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getPublishKey() {
        return publishKey;
    }

    public String getPublishSecurity() {
        return publishSecurity;
    }

    public int getNonce() {
        return nonce;
    }

    public HostsBean getHosts() {
        return hosts;
    }

    /**
     * Returns the live group's rtmp, not the publish or play one. hosts is never null once
     * construction succeeds.
     */
    public String getRtmp() {
        return getHosts().getLive().getRtmp();
    }

    @Override
    public String toString() {
        // expireAt and nonce are left out of this text. hosts prints with the default Object
        // toString, because HostsBean does not override it.
        return "ChannelBean{" +
                "id='" + id + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", title='" + title + '\'' +
                ", hub='" + hub + '\'' +
                ", disabledTill=" + disabledTill +
                ", disabled=" + disabled +
                ", publishKey='" + publishKey + '\'' +
                ", publishSecurity='" + publishSecurity + '\'' +
                ", hosts=" + hosts +
                '}';
    }

    /**
     * These constructors are protected, so outside this package the groups come only from
     * ChannelBean parsing or from subclasses.
     */
    public static class HostsBean {

        private final PublishBean publish;
        private final LiveBean live;
        private final PlayBean play;

        /**
         * Each group is required, and a missing one throws before the later groups are read.
         */
        protected HostsBean(JSONObject hostsJSON) throws JSONException {
            this.publish = new PublishBean(hostsJSON.getJSONObject("publish"));
            this.live = new LiveBean(hostsJSON.getJSONObject("live"));
            this.play = new PlayBean(hostsJSON.getJSONObject("play"));
        }

        public PublishBean getPublish() {
            return publish;
        }

        public LiveBean getLive() {
            return live;
        }

        public PlayBean getPlay() {
            return play;
        }

        public static class PublishBean {

            private final String rtmp;

            protected PublishBean(JSONObject publishJSON) throws JSONException {
                this.rtmp = publishJSON.getString("rtmp");
            }

            public String getRtmp() {
                return rtmp;
            }
        }

        public static class LiveBean {

            private final String hdl;
            private final String hls;
            private final String http;
            private final String rtmp;
            private final String snapshot;

            /**
             * All five keys are required strings.
             */
            protected LiveBean(JSONObject liveJSON) throws JSONException {
                this.hdl = liveJSON.getString("hdl");
                this.hls = liveJSON.getString("hls");
                this.http = liveJSON.getString("http");
                this.rtmp = liveJSON.getString("rtmp");
                this.snapshot = liveJSON.getString("snapshot");
            }

            public String getHdl() {
                return hdl;
            }

            public String getHls() {
                return hls;
            }

            public String getHttp() {
                return http;
            }

            public String getRtmp() {
                return rtmp;
            }

            public String getSnapshot() {
                return snapshot;
            }
        }

        public static class PlayBean {

            private final String http;
            private final String rtmp;

            /**
             * Both keys are required.
             */
            protected PlayBean(JSONObject playJSON) throws JSONException {
                this.http = playJSON.getString("http");
                this.rtmp = playJSON.getString("rtmp");
            }

            public String getHttp() {
                return http;
            }

            public String getRtmp() {
                return rtmp;
            }
        }
    }
}
