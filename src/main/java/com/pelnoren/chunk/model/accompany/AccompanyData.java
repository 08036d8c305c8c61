/*
 * Fetches one accompaniment's details from the server, writes them into the caller's
 * AccompanyInfo, and reports which download URLs changed. requestData sends a GET with the beat's
 * id and optional tags. onParseData first saves the old lyric, original-audio, MIDI and beat URLs,
 * then overwrites beatInfo from the "files" and "beat" blocks. It compares the new values with the
 * saved ones and returns the flags to Callback in an AccompanyUpdateEntity. Parsing also writes
 * the global RecordConstant.DUET_HALF_MODE_SWITCH. Two other methods post user feedback and a
 * sing-count report, and neither one touches beatInfo.
 */
package com.pelnoren.chunk.model.accompany;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.constants.RecordConstant;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @des 伴奏请求(需要保存到数据库的部分)
 */
public final class AccompanyData {
    /**
     * Passed to isShowToast only by the accompaniment request; accompanyFeedback does not pass it
     * and the sing-count report sets false itself.
     */
    private final boolean showToast;

    /**
     * Default instance shows no toast on request results.
     */
    public AccompanyData() {
        this(false);
    }

    public AccompanyData(final boolean show) {
        this.showToast = show;
    }

    /**
     * With no callback the response is still parsed into beatInfo and still updates the duet
     * switch, but no result is delivered.
     */
    public void requestData(final Context context, String entrance, AccompanyInfo beatInfo) {
        requestData(context, null, entrance, beatInfo);
    }

    /**
     * 请求伴奏信息(需要保存到数据库)
     */
    public void requestData(final Context context, final Callback callback, String entrance, final AccompanyInfo beatInfo) {
        // A null loading enum leaves the request builder's loading behaviour at its default.
        requestDataImp(context, callback, entrance, beatInfo, null);
    }

    /**
     * @des 请求伴奏数据
     */
    private void requestDataImp(final Context context, final Callback callback, String entrance, final AccompanyInfo beatInfo, final HttpRequestLoadingEnum httpRequestLoadingEnum) {
        // Without a context nothing is sent and the callback is never invoked, so callers must not
        // rely on onFinish always arriving.
        if (context == null) {
            return;
        }
        OwnRequest.OwnRequestCallback<AccompanyUpdateEntity> ownRequestCallback = new OwnRequest.OwnRequestCallback<AccompanyUpdateEntity>() {
            @Override
            protected void onRequestSuccess(final AccompanyUpdateEntity accompanyUpdateInfo) {
                // Success is signalled by errCode 0 with a null message.
                if (callback != null) {
                    callback.onFinish(0, null, accompanyUpdateInfo);
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String req) {
                if (callback != null) {
                    // On failure the entity is null, so callbacks must check errCode before
                    // reading it.
                    callback.onFinish(errCode, req, null);
                }
            }

            @Override
            protected AccompanyUpdateEntity onParseData(final JSONObject data) {
                // With no beatInfo nothing is parsed, so no change flags are produced and the duet
                // switch is not updated.
                if (data == null || beatInfo == null) {
                    return null;
                }
                AccompanyUpdateEntity updateEntity = new AccompanyUpdateEntity();
                // Snapshot of the URLs before the response overwrites them; the change flags at
                // the end compare against these values.
                String srcKsc = beatInfo.getKscUrl();
                String srcOriginAudio = beatInfo.getOriginalBeatUrl();
                String srcMidiAudio = beatInfo.getMidiUrl();
                String srcAudio = beatInfo.beatUrl;
                String srcNormalAudio = beatInfo.normalBeatUrl;
                String srcHighAudio = beatInfo.highBeatUrl;

                // 新版歌词文件信息
                JSONObject jFiles = data.optJSONObject("files");
                // newKsc stays null when the response has no "files" object, and setKscUrl is
                // called regardless, so the stored lyric URL is cleared then. With "files" present
                // but no "lyricsV2", optString yields the empty string instead.
                String newKsc = null;
                JSONObject audio = null;// 音乐地址信息
                JSONObject originalAudio = null;// 无歌地址
                JSONObject midiUrl = null;// midi伴奏地址
                if (jFiles != null) {
                    audio = jFiles.optJSONObject("audio");
                    newKsc = jFiles.optString("lyricsV2");
                    originalAudio = jFiles.optJSONObject("originalAudio");
                    midiUrl = jFiles.optJSONObject("midi");
                }

                // 歌词文件信息
                beatInfo.setKscUrl(newKsc);
                // A "url" key means a single audio entry stored as normal quality. Otherwise
                // per-bitrate entries are used, but only when both bit128 and bit320 exist: bit128
                // becomes normal, the optional bit256 becomes old, and bit320 becomes high. Any
                // other shape leaves the beat audio fields unchanged.
                if (audio != null) {
                    // 如果包含有url表示使用新版的音频地址信息
                    if (audio.has("url")) {
                        //新版
                        beatInfo.setNormalBeatInfo(audio.optString("url"), audio.optString("zipMd5"), audio.optString("fileMd5"), audio.optInt("size"));
                    } else if (audio.has("bit128") && audio.has("bit320")) {
                        //旧版
                        JSONObject jbitRate = audio.optJSONObject("bit128");
                        if (jbitRate != null) {
                            beatInfo.setNormalBeatInfo(jbitRate.optString("url"), jbitRate.optString("zipMd5"), jbitRate.optString("fileMd5"), jbitRate.optInt("size"));
                        }
                        jbitRate = audio.optJSONObject("bit256");
                        if (jbitRate != null) {
                            beatInfo.setOldBeatInfo(jbitRate.optString("url"), jbitRate.optString("zipMd5"), jbitRate.optString("fileMd5"), jbitRate.optInt("size"));
                        }
                        jbitRate = audio.optJSONObject("bit320");
                        if (jbitRate != null) {
                            beatInfo.setHighBeatInfo(jbitRate.optString("url"), jbitRate.optString("zipMd5"), jbitRate.optString("fileMd5"), jbitRate.optInt("size"));
                        }
                    }
                }
                // Missing keys inside originalAudio give "" for the URL and MD5 and 0 for the
                // size, so these fields are overwritten, not kept.
                if (originalAudio != null) {
                    beatInfo.setOriginalBeatUrl(originalAudio.optString("url"));//无歌地址
                    beatInfo.setOriginalBeatFileMd5(originalAudio.optString("fileMd5"));//文件md5
                    beatInfo.setOriginalBeatFileSize(originalAudio.optInt("size"));
                }
                // 歌手及其它信息
                JSONObject jBeat = data.optJSONObject("beat");
                // Overwrites the id, name, singers and flags stored on beatInfo; see
                // parseAccompanyInfo.
                if (jBeat != null) {
                    parseAccompanyInfo(beatInfo, jBeat);
                }
                //midi
                if (midiUrl != null) {
                    // The MIDI fields change only when a "midi" object is present. Without it the
                    // old MIDI URL stays and midiChanged is false.
                    beatInfo.setMidiUrl(midiUrl.optString("url"));
                    beatInfo.setMidiFileMd5(midiUrl.optString("fileMd5"));
                }
                //半唱开关
                RecordConstant.DUET_HALF_MODE_SWITCH = data.optInt("duetHalfSwitch", 1) == 1;
                // TextUtils.equals treats two nulls as equal, so an old null and a new null is
                // unchanged, while an old null and a new "" counts as changed. Beat URL change is
                // decided by isBeatUrlChanged from the three saved audio URLs.
                updateEntity.setLyricUrlChanged(!TextUtils.equals(beatInfo.getKscUrl(), srcKsc));
                updateEntity.setOriginalUrlChanged(!TextUtils.equals(beatInfo.getOriginalBeatUrl(), srcOriginAudio));
                updateEntity.setMidiChanged(!TextUtils.equals(beatInfo.getMidiUrl(), srcMidiAudio));
                updateEntity.setBeatUrlChanged(beatInfo.isBeatUrlChanged(srcAudio, srcNormalAudio, srcHighAudio));
                return updateEntity;
            }
        };

        // param stays null when beatInfo is null, so the request goes out without parameters.
        // Optional keys are added only when non-empty, so an empty entrance or source is omitted,
        // not sent blank.
        HashMap<String, String> param = null;
        if (beatInfo != null) {
            param = new HashMap<>();
            param.put("accompanyId", String.valueOf(beatInfo.getBeatId()));
            if (!TextUtils.isEmpty(entrance)) {
                param.put("entrance", entrance);
            }
            String source = beatInfo.getSource();
            if (!TextUtils.isEmpty(source)) {
                param.put("type", source);
            }
            String batchNo = beatInfo.getBatchNo();
            if (!TextUtils.isEmpty(batchNo)) {
                param.put("batchNo", batchNo);
            }
            String categoryId = beatInfo.getCategoryId();
            if(!TextUtils.isEmpty(categoryId)){
                param.put("categoryId",categoryId);
            }
        }

        // GET to the accompaniment detail endpoint; onParseData runs on the response before the
        // success or failure callback.
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(context,
                ownRequestCallback)
                .interfaceName("/api/accompanies")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param(param)
                .isShowToast(this.showToast);
        // Overrides the loading mode only when one is given; the public entry points always pass
        // null.
        if (httpRequestLoadingEnum != null) {
            ownRequestBuilder.httpRequestLoadingEnum(httpRequestLoadingEnum);
        }
        ownRequestBuilder.buildOwn()
                .enqueue();
    }

    /**
     * @des 解析存库所用伴奏数据
     */
    private void parseAccompanyInfo(AccompanyInfo beatInfo, JSONObject data) {
        // optInt and optString return 0 or "" for missing keys, so absent fields overwrite
        // existing values instead of keeping them.
        beatInfo.setBeatId(data.optInt("beatId"));
        beatInfo.setName(data.optString("name"));
        // isHQ 1 maps to beatType 3, and any other value, including a missing key, maps to 1.
        beatInfo.setBeatType(data.optInt("isHQ") == 1 ? 3 : 1);
        beatInfo.setServerCreateTime(data.optLong("serverCreateTime"));
        // The first singer fills the primary fields and the second fills the "One" fields.
        // Example: with singers [A] only, the primary fields become A and
        // singerIdOne/singerNameOne are reset to 0/"". If the array is missing or empty, all
        // singer fields keep their old values.
        JSONArray jSinger = data.optJSONArray("singers");
        if (jSinger != null) {
            int singerLen = jSinger.length();
            if (singerLen > 0) {
                JSONObject jSingerOne = jSinger.optJSONObject(0);
                if (jSingerOne != null) {
                    beatInfo.setSingerId(jSingerOne.optInt("singerId"));
                    beatInfo.setSingerName(jSingerOne.optString("name"));
                    beatInfo.setSingerAvatar(jSingerOne.optString("avatar"));
                }
                if (singerLen > 1) {
                    JSONObject jSingerTwo = jSinger.optJSONObject(1);
                    if (jSingerTwo != null) {
                        beatInfo.setSingerIdOne(jSingerTwo.optInt("singerId"));
                        beatInfo.setSingerNameOne(jSingerTwo.optString("name"));
                    } else {
                        beatInfo.setSingerIdOne(0);
                        beatInfo.setSingerNameOne("");
                    }
                } else {
                    beatInfo.setSingerIdOne(0);
                    beatInfo.setSingerNameOne("");
                }
            }
        }
        // Stored as the array's JSON text, or "" when the array is missing or empty.
        JSONArray feedTypes = data.optJSONArray("feedTypes");
        if (feedTypes != null && feedTypes.length() > 0) {
            beatInfo.setFeedTypes(feedTypes.toString());
        } else {
            beatInfo.setFeedTypes("");
        }
        // 是否midi
        beatInfo.setMidi(data.optInt("isMidi"));

        //乐库歌曲是否为vip
        final int isVip = data.optInt("isVip");
        beatInfo.setVip(isVip);

        // uploadUser is replaced only when present; otherwise the previous entity remains.
        final JSONObject jUploadUser = data.optJSONObject("uploadUser");
        if (jUploadUser != null) {
            beatInfo.setUploadUserEntity(new AccompanyUploadUserEntity(jUploadUser));
        }
        beatInfo.setShowToast(data.optInt("showToast"));

        // total and favorableRate keep their old values unless "like" is a JSON object.
        if (data.has("like")) {
            JSONObject like = data.optJSONObject("like");
            if (like != null) {
                beatInfo.setTotal(like.optInt("total"));
                beatInfo.setFavorableRate(like.optString("favorableRate"));
            }
        }

        beatInfo.setDuet(data.optInt("isDuet"));
        // The server's officialBeatId is stored as the party relation import beat id.
        beatInfo.setPartyRelationImportBeatId(data.optInt("officialBeatId"));
        beatInfo.setBeatImportSource(data.optString("beatImportSource"));

    }

    /**
     * @des 伴奏请求结果回调
     */
    public interface Callback {
        /**
         * errCode is 0 with an entity on success; on failure it carries the error code and message
         * with a null entity.
         */
        void onFinish(int errCode, String req, AccompanyUpdateEntity accompanyUpdateInfo);
    }

    /*
     * 报备伴奏回调接口
     */
    public interface IFeedbackListener {

        void onSuccess();

        /**
         * Receives the request's error code and message on failure.
         */
        void onFiled(int errCode, String req);
    }

    /**
     * 上报伴奏反馈
     */
    public void accompanyFeedback(final Context context, HashMap<String, String> params, final IFeedbackListener reportListener) {
        // Without a context nothing is sent and the listener is never called.
        if (context == null) {
            return;
        }

        OwnRequest.SimpleCallback requestCallback = new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                if (reportListener != null) {
                    reportListener.onSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String req) {
                if (reportListener != null) {
                    reportListener.onFiled(errCode, req);
                }
            }
        };

        // POSTs the caller's params as given, with no loading indicator.
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(context,
                requestCallback).interfaceName("/api/accompany/suggestion")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param(params)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        ownRequestBuilder.buildOwn()
                .enqueue();
    }

    /**
     * Reports one sing of a beat as a POST whose result is ignored. fromId is sent as taskId and
     * roomId as scenarioId, each only when non-empty, while source is always put.
     */
    public void reportAccompanySingTimes(final Context context, int beatId, String source, String fromId, String roomId) {
        HashMap<String, String> param = new HashMap<>();
        param.put("beatId", String.valueOf(beatId));
        if(!TextUtils.isEmpty(fromId)){
            param.put("taskId", fromId);
        }
        param.put("source", source);
        if(!TextUtils.isEmpty(roomId)){
            param.put("scenarioId", roomId);
        }
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.IgnoreCallback())
                .interfaceName("/api/user/beat/count")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpMethodEnum(HttpMethodEnum.POST)
                .isShowToast(false)
                .param(param);
        ownRequestBuilder.buildOwn().enqueue();
    }
}
