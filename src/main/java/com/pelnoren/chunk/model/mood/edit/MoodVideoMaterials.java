/*
 * Record of how a mood video was captured: source file path and MD5, five beauty levels, filter, a
 * retired face sticker id, applied effect ids and whether the camera was on. parse and toJson
 * convert it to and from a compact JSON form with short keys, and the copy constructor clones it
 * with a new file path and MD5. The retired sticker id is still carried through parse, toJson and
 * the copy constructor, while the public constructor sets it to 0.
 */
package com.pelnoren.chunk.model.mood.edit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MoodVideoMaterials {
    //视频原始素材信息
    public final String videoFilePath;
    //视频原始素材md5
    public final String videoFileMd5;

    //美颜信息
    public final int complexion;
    public final int faceBeauty;
    public final int eyeEnlarge;
    public final int chin;
    public final int faceLift;


    //滤镜ID
    public final int filterId;
    //静态贴纸ID
    @Deprecated
    public final int faceStickerId;//此项不再使用
    //配音效果
    public final int[] usedPreassemblingEffectIds;

    public final boolean isCameraOpened;

    /**
     * Beauty counts as off only when all five levels are exactly 0; a complexion of -1, which
     * parse gives when whiten is missing, makes this return false.
     */
    public boolean isFaceBeautyClosed() {
        return this.complexion == 0 &&
                this.faceBeauty == 0 &&
                this.eyeEnlarge == 0 &&
                this.chin == 0 &&
                this.faceLift == 0;
    }

    public MoodVideoMaterials(String videoFilePath,
                              String videoFileMd5,
                              int complexion,
                              int faceBeauty,
                              int eyeEnlarge,
                              int chin,
                              int faceLift,
                              int filterId,
                              int[] usedPreassemblingEffectIds,
                              boolean isCameraOpened
    ) {
        // The public entry point fixes the retired face sticker id at 0.
        this(videoFilePath, videoFileMd5, complexion, faceBeauty, eyeEnlarge, chin, faceLift, filterId, 0, usedPreassemblingEffectIds, isCameraOpened);
    }


    private MoodVideoMaterials(String videoFilePath,
                               String videoFileMd5,
                               int complexion,
                               int faceBeauty,
                               int eyeEnlarge,
                               int chin,
                               int faceLift,
                               int filterId,
                               int faceStickerId,
                               int[] usedPreassemblingEffectIds,
                               boolean isCameraOpened
    ) {
        this.videoFilePath = videoFilePath;
        this.videoFileMd5 = videoFileMd5;
        this.complexion = complexion;
        this.faceBeauty = faceBeauty;
        this.eyeEnlarge = eyeEnlarge;
        this.chin = chin;
        this.faceLift = faceLift;
        this.filterId = filterId;
        this.faceStickerId = faceStickerId;
        this.usedPreassemblingEffectIds = usedPreassemblingEffectIds;
        this.isCameraOpened = isCameraOpened;
    }

    /**
     * 根据已有素材信息
     */
    public MoodVideoMaterials(MoodVideoMaterials moodVideoMaterials, String videoFilePath, String videoFileMd5) {
        this.videoFilePath = videoFilePath;
        this.videoFileMd5 = videoFileMd5;

        this.complexion = moodVideoMaterials.complexion;
        this.faceBeauty = moodVideoMaterials.faceBeauty;
        this.eyeEnlarge = moodVideoMaterials.eyeEnlarge;
        this.chin = moodVideoMaterials.chin;
        this.faceLift = moodVideoMaterials.faceLift;

        this.filterId = moodVideoMaterials.filterId;
        this.faceStickerId = moodVideoMaterials.faceStickerId;
        // The effect id array is shared with the source object, not copied, so element changes
        // made through either object show in both.
        this.usedPreassemblingEffectIds = moodVideoMaterials.usedPreassemblingEffectIds;
        this.isCameraOpened = moodVideoMaterials.isCameraOpened;
    }

    public static MoodVideoMaterials parse(JSONObject json) {
        MoodVideoMaterials moodVideoMaterials = null;
        try {
            int[] upei = null;
            // A missing, non-array or empty upei gives an empty array, not null; elements that are
            // not integers become 0 through optInt.
            JSONArray tmpUpeiArray = json.optJSONArray("upei");
            if (tmpUpeiArray != null && tmpUpeiArray.length() > 0) {
                upei = new int[tmpUpeiArray.length()];
                for (int i = 0; i < tmpUpeiArray.length(); i++) {
                    upei[i] = tmpUpeiArray.optInt(i);
                }
            } else {
                upei = new int[0];
            }

            // vfp, vfm, fb, ee, c, fl and fi are read with get*, so a missing or unconvertible
            // value throws and is swallowed, and parse returns null, as it does for a null json;
            // whiten defaults to -1, fsi to 0 and ico to true. Example: {vfp, vfm, fb:1, ee:2,
            // c:0, fl:0, fi:5} gives complexion -1, fsi 0, no effects and camera opened.
            moodVideoMaterials = new MoodVideoMaterials(
                    json.getString("vfp"),
                    json.getString("vfm"),
                    json.optInt("whiten", -1),
                    json.getInt("fb"),
                    json.getInt("ee"),
                    json.getInt("c"),
                    json.getInt("fl"),
                    json.getInt("fi"),
                    json.optInt("fsi", 0),
                    upei,
                    json.optBoolean("ico", true)
            );
        } catch (Exception e) {
            //no - op
        }
        return moodVideoMaterials;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put drops a key whose value is null, so a null path or MD5 is left out of
            // the object, and parse on that output then returns null.
            json.put("vfp", this.videoFilePath)
                    .put("vfm", this.videoFileMd5)
                    .put("whiten", complexion)
                    .put("fb", faceBeauty)
                    .put("ee", eyeEnlarge)
                    .put("c", chin)
                    .put("fl", faceLift)
                    .put("fi", filterId)
                    .put("fsi", faceStickerId);
            // upei is always written, as [] when the ids are null or empty, so after a round trip
            // a null array comes back as an empty one.
            JSONArray upei = new JSONArray();
            if (usedPreassemblingEffectIds != null && usedPreassemblingEffectIds.length > 0) {
                for (int id : usedPreassemblingEffectIds) {
                    upei.put(id);
                }
            }
            json.put("upei", upei);
            json.put("ico", isCameraOpened);
        } catch (Exception e) {
            //ignore
        }
        return json;
    }
}
