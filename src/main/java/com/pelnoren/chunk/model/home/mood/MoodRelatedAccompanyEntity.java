/*
 * Represents an accompaniment (beat) attached to a mood, built from server JSON, from an
 * AccompanyInfo, or from a Parcel. transformToAccompanyInfo converts it back to an AccompanyInfo.
 * It maps isHQ to and from beat type 3, copies at most two singers, and then calls the
 * onTransformToAccompanyInfo hook so subclasses can add their own data. The singer list may be
 * null, and the helpers that read it fall back to empty strings. Integer flags use 1 for true.
 */
package com.pelnoren.chunk.model.home.mood;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoodRelatedAccompanyEntity implements Parcelable, IEntity {

    /**
     * The read order must match writeToParcel exactly, including the typed singer list; a subclass
     * reads its own fields after this constructor returns.
     */
    protected MoodRelatedAccompanyEntity(Parcel in) {
        beatId = in.readInt();
        name = in.readString();
        use = in.readInt();
        status = in.readInt();
        isHQ = in.readInt();
        isMidi = in.readInt();
        serverCreateTime = in.readLong();
        singers = in.createTypedArrayList(MoodRelatedAccompanySingerEntity.CREATOR);
        downloadSource = in.readInt();
        isVip = in.readInt();
        isDuet = in.readInt();
        accompanySource = in.readString();
    }

    public static final Creator<MoodRelatedAccompanyEntity> CREATOR = new Creator<MoodRelatedAccompanyEntity>() {
        @Override
        public MoodRelatedAccompanyEntity createFromParcel(Parcel in) {
            return new MoodRelatedAccompanyEntity(in);
        }

        @Override
        public MoodRelatedAccompanyEntity[] newArray(int size) {
            return new MoodRelatedAccompanyEntity[size];
        }
    };

    @Override
    public boolean assertSelfNonNull() {
        // Valid only with a positive beatId.
        return beatId > 0;
    }

    private int beatId;
    private String name;
    private int use;
    private int status;
    private int isHQ;
    /**
     *	1：有midi 0：无midi
     */
    private int isMidi;
    private long serverCreateTime;
    private ArrayList<MoodRelatedAccompanySingerEntity> singers;
    private int isVip;
    private int downloadSource;
    private int isDuet;
    private String accompanySource;

    public MoodRelatedAccompanyEntity(JSONObject json) {
        initSelf(json);
    }

    /**
     * Does the reverse of transformToAccompanyInfo. The main singer is kept only when its id is
     * nonzero, and the second singer is added with an empty avatar.
     */
    public MoodRelatedAccompanyEntity(AccompanyInfo info) {
        MoodRelatedAccompanySingerEntity mainSinger = new MoodRelatedAccompanySingerEntity(info.getSingerId(), info.getSingerName(), info.getSingerAvatar());
        ArrayList<MoodRelatedAccompanySingerEntity> singers = null;
        // The second singer is looked at only when the first has a nonzero id, so an info that has
        // only a second singer gives a null list.
        if (mainSinger.assertSelfNonNull()) {
            singers = new ArrayList<>();
            singers.add(mainSinger);
            MoodRelatedAccompanySingerEntity subSinger = new MoodRelatedAccompanySingerEntity(info.getSingerIdOne(),
                    info.getSingerNameOne(), "");
            if (subSinger.assertSelfNonNull()) {
                singers.add(subSinger);
            }
        }
        this.beatId = info.getBeatId();
        this.name = info.getName();
        this.use = 0;
        // use and status are set to fixed values, 0 and 1, not copied from the info.
        this.status = 1;
        // Beat type 3 maps to isHQ 1 and every other type maps to 0; transformToAccompanyInfo maps
        // these back to 3 or 1, so type 2 comes back as 1.
        this.isHQ = (info.getBeatType() == 3 ? 1 : 0);
        this.isMidi = info.getMidi();
        this.serverCreateTime = info.getServerCreateTime();
        this.singers = singers;
        this.downloadSource = info.getDownloadSource();
        this.isVip = info.getVip();
        this.isDuet = info.getDuet();
    }

    public int getBeatId() {
        return beatId;
    }

    public String getName() {
        return name;
    }

    public int getUse() {
        return use;
    }

    public int getStatus() {
        return status;
    }

    public boolean isHQ() {
        return 1 == this.isHQ;
    }

    public boolean hasMidi() {
        return 1 == this.isMidi;
    }

    public int getMidi() {
        return isMidi;
    }

    public long getServerCreateTime() {
        return serverCreateTime;
    }

    public int getDownloadSource() {
        return downloadSource;
    }

    public void setDownloadSource(int downloadSource) {
        this.downloadSource = downloadSource;
    }

    public void setAccompanySource(String accompanySource){
        this.accompanySource = accompanySource;
    }

    public String getAccompanySource(){
        return accompanySource;
    }

    public int getDuet() {
        return isDuet;
    }

    public boolean isVip() {
        return false;
    }

    /**
     * Returns the first singer's avatar, or an empty string when the list is null or empty or its
     * first element is null.
     */
    public String getSingerAvatar() {
        String avatar = "";

        if (singers != null && singers.size() > 0) {
            MoodRelatedAccompanySingerEntity entity = singers.get(0);
            if (entity != null) {
                avatar = entity.getAvatar();
            }
        }

        return avatar;
    }

    /**
     * Joins the names of the first two singers with "/" and skips empty ones; singers past the
     * second are ignored. For example, names A, B, C give "A/B", an empty name followed by B gives
     * "B", and no singers give "".
     */
    public String buildSingerName() {
            StringBuilder sb = new StringBuilder();

            if (singers != null) {
                int size = singers.size();
                if (size > 0) {
                    MoodRelatedAccompanySingerEntity singer = singers.get(0);
                    String name = singer == null ? "" : singer.getName();
                    if (!TextUtils.isEmpty(name)) {
                        sb.append(name);
                    }

                    if (size > 1) {
                        singer = singers.get(1);
                        if (singer != null) {
                            name = singer.getName();
                            if (!TextUtils.isEmpty(name)) {
                                // The separator is added only after a first name was written, so
                                // the result never starts with a slash.
                                if (sb.length() > 0) {
                                    sb.append("/");
                                }
                                sb.append(name);
                            }
                        }
                    }
                }
            }

            return sb.toString();
    }

    @Override
    public void initSelf(JSONObject json) {
        beatId = json.optInt("beatId");
        name = json.optString("name");
        use = json.optInt("use");
        status = json.optInt("status");
        isHQ = json.optInt("isHQ");
        serverCreateTime = json.optLong("serverCreateTime");

        // A missing "singers" array leaves the list null.
        JSONArray singersArray = json.optJSONArray("singers");
        if (singersArray != null) {
            int len = singersArray.length();
            singers = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                singers.add(new MoodRelatedAccompanySingerEntity(singersArray.optJSONObject(i)));
            }
        }
        isHQ = json.optInt("isHQ");
        isMidi = json.optInt("isMidi");
        isVip = json.optInt("isVip");
        isDuet = json.optInt("isDuet");
    }

    public ArrayList<MoodRelatedAccompanySingerEntity> getSingers() {
        return singers;
    }

    public AccompanyInfo transformToAccompanyInfo() {
        AccompanyInfo beat = new AccompanyInfo();
        beat.setBeatId(beatId);
        beat.setName(name);
        beat.setServerCreateTime(serverCreateTime);
        beat.setBeatType(isHQ == 1 ? 3 : 1);

        if (singers != null) {
            int size = singers.size();
            if (size > 0) {
                MoodRelatedAccompanySingerEntity singer = singers.get(0);
                if (singer != null) {
                    beat.setSingerAvatar(singer.getAvatar());
                    beat.setSingerName(singer.getName());
                    beat.setSingerId(singer.getSingerId());
                }

                // Only the first two singers reach AccompanyInfo, and the second fills the "One"
                // fields.
                if (size > 1) {
                    singer = singers.get(1);
                    if (singer != null) {
                        beat.setSingerNameOne(singer.getName());
                        beat.setSingerIdOne(singer.getSingerId());
                    }
                }
            }
        }

        beat.setMidi(isMidi);
        beat.setVip(isVip);
        beat.setDownloadSource(downloadSource);
        beat.setDuet(isDuet);

        // A null accompanySource leaves the AccompanyInfo's source as it was.
        if (accompanySource != null){
            beat.setSource(accompanySource);
        }

        // The hook runs after every base field is set, so an override can read or overwrite any of
        // them.
        onTransformToAccompanyInfo(beat);

        return beat;
    }

    protected void onTransformToAccompanyInfo(AccompanyInfo beat) { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(beatId);
        dest.writeString(name);
        dest.writeInt(use);
        dest.writeInt(status);
        dest.writeInt(isHQ);
        dest.writeInt(isMidi);
        dest.writeLong(serverCreateTime);
        dest.writeTypedList(singers);
        dest.writeInt(downloadSource);
        dest.writeInt(isVip);
        dest.writeInt(isDuet);
        dest.writeString(accompanySource);
    }
}
