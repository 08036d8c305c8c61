/*
 * Parses the full response to a mic-queue request, adding to what the base class already reads.
 * initSelf first lets the base class parse, which supplies getMicQueue. It then reads flags,
 * optional sender, last-task and pendant entities, and a stream config that arrives as an
 * encrypted string. It also builds the seat list and derives extra singer info from the first
 * queue entry. Parcel reading and writing keep their fields in the same order.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.utils.AESUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示一个完整的上麦请求逻辑
 */

public class MicQueueWithSingerResponseEntity extends MicQueueResponseEntity implements Parcelable {



    /**
     * Restores instances through the Parcel constructor.
     */
    public static final Creator<MicQueueWithSingerResponseEntity> CREATOR = new Creator<MicQueueWithSingerResponseEntity>() {
        @Override
        public MicQueueWithSingerResponseEntity createFromParcel(Parcel source) {
            return new MicQueueWithSingerResponseEntity(source);
        }

        @Override
        public MicQueueWithSingerResponseEntity[] newArray(int size) {
            return new MicQueueWithSingerResponseEntity[size];
        }
    };
    private int isMe;//(int): 是否是自己(1是,0否)
    private LastTaskEntity oldTask;//最后一首歌
    private DecorationEntity pendant;//挂件
    private BaseUserEntity operator;//操作用户
    private StreamConfigEntity streamConfig;//推流配置
    private List<VoiceSeatsUserEntity> seats;//麦位队列
    private volatile long currentTime;
    private int streamIdentifier; //(int)：判断当前主播是否开启推流，0-未开启，1-开启
    private SingerExtraInfoEntity mSingerExtraInfo;//歌手的额外信息

    public MicQueueWithSingerResponseEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            // Defaults to 0 when "isMe" is absent.
            isMe = jsonObject.optInt("isMe");
            streamIdentifier = jsonObject.optInt("streamIdentifier",0);
            currentTime = jsonObject.optLong("currentTime");
            // oldTask and operator are assigned only when the parsed entity validates; otherwise
            // they keep their earlier value, which is null on a first parse.
            LastTaskEntity lastTaskEntity = new LastTaskEntity(jsonObject.optJSONObject("oldTask"));
            if (lastTaskEntity.assertSelfNonNull()) {
                oldTask = lastTaskEntity;
            }
            // The operator is read from the "sender" key.
            BaseUserEntity baseUserEntity = new BaseUserEntity(jsonObject.optJSONObject("sender"));
            if (baseUserEntity.assertSelfNonNull()) {
                operator = baseUserEntity;
            }
            // A pendant is created whenever the key exists, even if its value is not an object,
            // and it is not validated.
            if(jsonObject.has("pendant")){
                pendant = new DecorationEntity(jsonObject.optJSONObject("pendant"));
            }
            // optString gives "" when the key is missing. The string is decrypted with the key
            // from AppConfig.signAES(), and an empty result skips the stream config entirely.
            String stuff = jsonObject.optString("streamConfig");
            AESUtils aesUtils = new AESUtils();
            String result = aesUtils.des(stuff, AppConfig.signAES());
            if(!TextUtils.isEmpty(result)){
                // 去掉解密结果中的空字符
                char[] messageChar = result.toCharArray();
                StringBuilder builder = new StringBuilder();
                // Because char is unsigned, the test drops only U+0000 characters and keeps every
                // other character unchanged.
                for (int i = 0; i < messageChar.length; i++) {
                    if (messageChar[i] > 0) {
                        builder.append(messageChar[i]);
                    }
                }
                // If the cleaned text is not valid JSON, the exception is swallowed and
                // streamConfig keeps its previous value.
                try {
                    JSONObject streamConfigJsonObj = new JSONObject(builder.toString());
                    streamConfig = new StreamConfigEntity(streamConfigJsonObj);
                } catch (JSONException e) {
                }
            }
            // The seat list is always non-null after a non-null parse. Seats that fail validation
            // are skipped, so list positions can differ from positions in the JSON array.
            seats = new ArrayList<>();
            //麦位
            JSONArray seatsJson = jsonObject.optJSONArray("seats");
            if (seatsJson != null) {
                int seatCount = seatsJson.length();
                if (seatCount > 0) {
                    for (int i = 0; i < seatCount; i++) {
                        JSONObject seatJson = seatsJson.optJSONObject(i);
                        VoiceSeatsUserEntity voiceSeatsUser = new VoiceSeatsUserEntity(seatJson);
                        if (voiceSeatsUser.assertSelfNonNull()) {
                            seats.add(voiceSeatsUser);
                        }
                    }
                }
            }

            // The first queue entry is taken as the current singer. Its user id and level,
            // together with the whole response object, feed SingerExtraInfoEntity, which is kept
            // only if it validates. An empty queue leaves mSingerExtraInfo unset.
            ArrayList<MicQueueUserEntity> micQueueUserList = getMicQueue();
            if (micQueueUserList != null && micQueueUserList.size() > 0) {
                MicQueueUserEntity micQueueUserEntity = micQueueUserList.get(0);
                SingerExtraInfoEntity singerExtraInfoEntity = new SingerExtraInfoEntity(jsonObject, micQueueUserEntity.getUserId(), micQueueUserEntity.getLevel());
                if (singerExtraInfoEntity.assertSelfNonNull()) {
                    mSingerExtraInfo = singerExtraInfoEntity;
                }
            }
        }
    }

    public int getIsMe() {
        return isMe;
    }

    public LastTaskEntity getOldTask() {
        return oldTask;
    }

    public DecorationEntity getPendant() {
        return pendant;
    }

    public BaseUserEntity getOperator() {
        return operator;
    }

    public StreamConfigEntity getStreamConfig() {
        return streamConfig;
    }

    public List<VoiceSeatsUserEntity> getSeats() {
        return seats;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public int getStreamIdentifier() {
        return streamIdentifier;
    }
    public SingerExtraInfoEntity getSingerExtraInfo() {
        return mSingerExtraInfo;
    }

    /**
     * Reads fields in the order writeToParcel writes them, after the base class's fields. The two
     * methods must be changed together.
     */
    protected MicQueueWithSingerResponseEntity(Parcel in) {
        super(in);
        this.isMe = in.readInt();
        this.oldTask = in.readParcelable(LastTaskEntity.class.getClassLoader());
        this.pendant = in.readParcelable(DecorationEntity.class.getClassLoader());
        this.operator = in.readParcelable(BaseUserEntity.class.getClassLoader());
        this.streamConfig = in.readParcelable(StreamConfigEntity.class.getClassLoader());
        this.seats = in.createTypedArrayList(VoiceSeatsUserEntity.CREATOR);
        this.currentTime = in.readLong();
        this.streamIdentifier = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.isMe);
        dest.writeParcelable(this.oldTask, flags);
        dest.writeParcelable(this.pendant, flags);
        dest.writeParcelable(this.operator, flags);
        dest.writeParcelable(this.streamConfig, flags);
        // Writes the seat list so that createTypedArrayList with VoiceSeatsUserEntity.CREATOR can
        // rebuild it in the constructor.
        dest.writeTypedList(this.seats);
        dest.writeLong(this.currentTime);
        dest.writeInt(this.streamIdentifier);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
