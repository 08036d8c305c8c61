/*
 * Opens a saved work as an editable draft. start moves to a background task, which rebuilds
 * instrument-accompanied or mood materials from the work's extra text. When a mood draft has no
 * such text, it builds fresh materials from the work's lyric file, timing and accompaniment fields
 * instead. Both paths attach the current user's portrait from the image disk cache and run
 * checkAllResourcesExists before posting to the UI thread. There the matching edit activity is
 * opened only while the weakly held activity is alive and not finishing, and the callback is told
 * the outcome. Mood drafts with chorus materials first fetch the source user's basic profile and
 * may reload the chorus image before opening.
 */
package com.pelnoren.chunk.controller.activity.mood.record.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.LyricViewTools;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentAccompaniedEditActivity;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditActivity;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.dialogue.MoodDialogueStyle;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.init.MoodReportModel;
import com.pelnoren.chunk.model.mood.MoodResources;
import com.pelnoren.chunk.model.mood.edit.MoodCustomImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueEntity;
import com.pelnoren.chunk.model.mood.edit.MoodEditReverberationType;
import com.pelnoren.chunk.model.mood.edit.MoodEditToneType;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.edit.MusicInstrumentAccompaniedMaterials;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.work.WorkInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Explain: 打开草稿辅助类
 */
public class MoodOpenDraftTask extends MoodAbsTask {
    /**
     * Held weakly, so the background work does not keep a closed activity reachable. Each UI step
     * re-reads it and skips opening when it has been cleared or is finishing.
     */
    private final WeakReference<Activity> mContextReference;
    /**
     * The source of everything rebuilt here: extra text, accompany id, lyric path, sing window,
     * work type and room fields.
     */
    private final WorkInfo workInfo;

    public MoodOpenDraftTask(Activity context, WorkInfo desc) {
        mContextReference = new WeakReference<>(context);
        this.workInfo = desc;
    }

    /**
     * Reads the activity once on the calling thread, then does all parsing, hashing and image
     * loading in a background task. Only the type 6 path fails early on a cleared activity; other
     * types hand the possibly null activity to openMoodMaterials.
     */
    public void start(final MoodOpenDraftTaskCallback callback) {
        final Activity context = mContextReference.get();
        new Task(-1, (task, msg, args) -> {
            if (workInfo.getWorkType() == 6) { // 如果是乐器录制草稿
                if (context == null) {
                    if (null != callback) {
                        // The failure is delivered on the UI thread through a second task.
                        new Task(-1, (uiTask, uiMsg, uiArgs) -> callback.onFailed(workInfo)).postToUI();
                    }
                } else openMusicMaterials(context, callback);
            } else openMoodMaterials(context, callback);
        }).postToBackground();
    }

    /**
     * Runs on the background thread started by start. Null extra text or a failed unmarshall ends
     * in onFailed on the UI thread.
     */
    private void openMusicMaterials(Context context, MoodOpenDraftTaskCallback callback) {
        String extraStr = workInfo.getExtra();
        MusicInstrumentAccompaniedMaterials materials = null;
        if (extraStr != null) materials = MusicInstrumentAccompaniedMaterials.unmarshall(context, extraStr);
        if (materials == null) {
            if (null != callback)
                new Task(-1, (task, msg, args) -> callback.onFailed(workInfo)).postToUI();
        } else {
            // Older custom images get their EXIF orientation applied before editing; see
            // readImageExifAndFixOldVersion.
            List<MoodCustomImageEntity> imageEntityList = materials.getCustomImages();
            if (imageEntityList != null && imageEntityList.size() > 0) {
                for (MoodCustomImageEntity imageEntity : imageEntityList) readImageExifAndFixOldVersion(imageEntity);
            }
            // The portrait lookup is best effort: any Error or Exception here leaves userPortrait
            // null, and the flow continues to the resource check.
            MoodImageEntity userPortrait = null;
            try {
                String imageUrl = BaseUserConfig.ins().getUserPortrait();
                imageUrl = processAvatarUrlSize(imageUrl);
                // Looks in the disk cache for the size-adjusted URL first. On a miss it drops the
                // memory entry, calls loadImageSync and looks the disk cache up again.
                File diskCache = ImageLoader.ins().getDiskCache().get(imageUrl);
                if (diskCache != null && diskCache.exists()) {
                    userPortrait = new MoodImageEntity(0, new HashUtils().md5File(diskCache), "", diskCache, true, false, false);
                } else {
                    ImageLoader.ins().removeMemoryCache(imageUrl);
                    ImageLoader.ins().loadImageSync(imageUrl);
                    diskCache = ImageLoader.ins().getDiskCache().get(imageUrl);
                    // Unlike the first branch, there is no exists check here; whatever the second
                    // lookup returns is hashed and wrapped.
                    userPortrait = new MoodImageEntity(0, new HashUtils().md5File(diskCache), "", diskCache, true, false, false);
                }
            } catch (Error | Exception ignored) {
            }
            materials.setUserPortraitImage(userPortrait);
            // The resource check runs on this background thread. Its result and the materials
            // reach the UI task as args.
            boolean check = checkAllResourcesExists(materials);
            new Task(-1, (task, msg, args) -> {
                // If the args do not match this count and these types, the handler does nothing,
                // reporting neither success nor failure.
                if (args != null && args.length == 2 && args[0] instanceof MusicInstrumentAccompaniedMaterials && args[1] instanceof Boolean) {
                    if ((boolean) args[1]) {
                        Activity context1 = mContextReference.get();
                        // With a cleared or finishing activity, neither callback is invoked even
                        // though the check passed.
                        if (context1 != null && !context1.isFinishing()) {
                            MusicInstrumentAccompaniedEditActivity.open(context1, (MusicInstrumentAccompaniedMaterials) args[0], false, true);
                            if (null != callback) callback.onSucceed(workInfo);
                        }
                    } else if (null != callback) callback.onFailed(workInfo);
                }
            }, materials, check).postToUI();
        }
    }

    // 打开视频草稿、音频草稿
    private void openMoodMaterials(Activity context, MoodOpenDraftTaskCallback callback) {
        // Parsable extra text means a saved draft. Otherwise the draft is rebuilt from work fields
        // further down, which needs a numeric accompany id.
        String extraStr = workInfo.getExtra();
        MoodMaterials materials = null;
        if (extraStr != null) materials = MoodMaterials.unmarshall(extraStr);
        // isAccompanyIdNumeric is true only when the accompany id parsed as an int.
        // The parse fails on null or non-numeric text and leaves -1.
        String accompyId = workInfo.getAccompanyId();
        int accompanyIdInt;
        boolean isAccompanyIdNumeric = false;
        try {
            accompanyIdInt = Integer.parseInt(accompyId);
            isAccompanyIdNumeric = true;
        } catch (Exception ignored) {
            accompanyIdInt = -1;
        }
        if (materials == null) {
            // With no materials and no numeric id nothing can be rebuilt, so the failure is
            // reported and the callback fails. With a null callback the method just returns.
            if (!isAccompanyIdNumeric) {
                if (null != callback)
                    new Task(-1, (task, msg, args) -> {
                        MoodReportModel model = new MoodReportModel();
                        model.report(context, "open_draft", "parse room recorde accompany id failed.");
                        callback.onFailed(workInfo);
                    }).postToUI();
                return;
            }

            // 构建草稿
            String kscPath = workInfo.getKscPath();
            // Only lyric lines inside the window from startTime to startTime plus duration are
            // kept. For example, start 30000 and duration 15000 keep lines lying wholly within
            // 30000..45000. The long duration is narrowed to int.
            int startTime = workInfo.getSingStartTime();
            int duration = (int) workInfo.getDuration();
            int endTime = startTime + duration;
            ArrayList<MoodDialogueEntity> dialogueList = new ArrayList<>();
            try {
                // A parse or line-layout exception is swallowed, leaving dialogueList with
                // whatever was added before it.
                NewLyricInfo lyricInfo = NewLyricParse.getInstance().parse(kscPath);
                if (lyricInfo != null) {
                    List<NewLrcSentence> sentenceList = lyricInfo.getSentences();
                    ArrayList<NewLrcSentence> sentenceLineList = new ArrayList<>();
                    if (sentenceList != null && sentenceList.size() > 0) {
                        // Word-level lyrics are re-broken into display lines at a fixed 23sp size
                        // and 690 width. Line-level lyrics are used as they are, and text-only
                        // lyrics add no lines.
                        if (lyricInfo.isWordLyric()) {
                            TextPaint textPaint = new TextPaint(); // 歌词文字画笔
                            float originLyricSize = DipPxConversion.sp2px(context, 23.0F);
                            textPaint.setTextSize(originLyricSize); // 写死
                            for (NewLrcSentence sentence : sentenceList)
                                sentenceLineList.addAll(new LyricViewTools().autoFeedSentenceLine(sentence, 690.0F, textPaint));
                        } else {
                            if (!lyricInfo.isTextLyric()) sentenceLineList.addAll(sentenceList);
                        }
                    }
                    for (NewLrcSentence sentenceLine : sentenceLineList) {
                        if (sentenceLine == null) continue;
                        // 区间内的句子保留, 区间前的跳过
                        if (sentenceLine.getStartTime() >= startTime && sentenceLine.getEndTime() <= endTime) {
                            // Times become relative to the window start. The 0.5F and 0.85F
                            // position matches the builder's initial dialogue location below.
                            dialogueList.add(new MoodDialogueEntity(sentenceLine.getStartTime() - startTime,
                                    sentenceLine.getEndTime() - startTime, sentenceLine.getContent(), 0.5F, 0.85F));
                        } else if (sentenceLine.getStartTime() >= endTime || sentenceLine.getEndTime() >= endTime) {
                            break; // 超过时间范围后续句子直接丢弃
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            MoodMusicEntity music = new MoodMusicEntity(accompanyIdInt, "",
                    "", workInfo.getSongName(), 0, null, false,
                    true, workInfo.isLocalImport(), workInfo.getRelationImportBeatId(), false);
            // A null or empty sing accompany type selects work type 6 with normal sing mode. Any
            // other value selects 5 and keeps the given type.
            int workType;
            String singAccompanyType = workInfo.getSingAccompanyType();
            if (singAccompanyType == null || singAccompanyType.length() <= 0) {
                workType = 6;
                singAccompanyType = RoomConfig.SingModeEnum.NORMAL.value;
            } else {
                workType = 5; // 其他全部按照5处理
            }
            String coverTitle; // 如果是本地关联伴奏, 取上层传过来的名字, 否则根据伴奏id取名称
            // A negative parsed id gets the import prefix on the song name. The prefix string
            // needs the activity, so a cleared reference falls back to the bare name.
            if (accompanyIdInt >= 0) {
                coverTitle = AccompanyConfig.getConvertAccompanyOrSingerName(accompanyIdInt, music.getName());
            } else {
                Activity helperContext = mContextReference.get();
                if (helperContext != null) coverTitle = helperContext.getString(R.string.selected_import) + music.getName();
                else coverTitle = music.getName();
            }
            // Fresh materials use a 750 by 750 canvas and the same sing window for both time
            // ranges. They also take default tone, reverberation and volumes, cover style ONE, the
            // filtered dialogues and the work's room and branch ids.
            MoodMaterials.Builder builder = new MoodMaterials.Builder(0, workInfo.getSongName(),
                    workType, 750, 750, false, false,
                    singAccompanyType, startTime, endTime,
                    startTime, endTime, 0, 0, 0, 0, 0, MoodEditToneType.defaultTone().engineId,
                    MoodEditReverberationType.defaultReverberation().engineId, workInfo.getFilePath(),
                    workInfo.getFileMd5(), EffectUtils.getAccoVolumeDef(), EffectUtils.getVoiceVolumeDef(),
                    0, 0, workInfo.getRaise(), duration)
                    .setFont(MoodDialogueStyle.NONE)
                    .setScore(null)
                    .setDialogueInitialLocation(0.5F, 0.85F)
                    .setMusic(music)
                    .setCoverStyleId(MoodCoverStyle.ONE.getId())
                    .setCoverTitle(coverTitle)
                    .setLyricAvailableForChorus(false, false)
                    .setDialogues(dialogueList)
                    .setRoomParams(workInfo.getTaskId(), workInfo.isDuet())
                    .setBranchRootId(workInfo.getBranchRootId());
            materials = builder.build();
            // These three values are set after build. The save-to-local flag comes from the helper
            // app instance, and the timestamp and version code come from the work.
            materials.changeSaveToLocal(HelperUtils.getHelperAppInstance().getMoodSave2Local());
            materials.setDraftTimestamp(workInfo.getCreateTime());
            materials.setDraftVersionCode(workInfo.getAppVersionCode());
        }

        // 已有草稿数据
        else {
            // 设置默认封面模板
            if (MoodCoverStyle.StaticParams.isNoId(materials.getCoverStyleId()))
                materials.changeCoverStyleId(MoodCoverStyle.ONE.getId());

            // Saved drafts also get their custom images' EXIF orientation applied.
            List<MoodCustomImageEntity> imageEntityList = materials.getCustomImages();
            if (imageEntityList != null && imageEntityList.size() > 0) {
                for (MoodCustomImageEntity imageEntity : imageEntityList) readImageExifAndFixOldVersion(imageEntity);
            }
            // 封面标题为空时补全
            if (TextUtils.isEmpty(materials.getCoverTitle())) {
                // An empty title is filled by work type. Type 3 uses the accapella string, or
                // empty without an activity. Types 4 and 5 use the accompany name for a numeric
                // id, the translated song name otherwise, and the import-prefixed name for local
                // imports. Any other type uses the accompany name or the converted song name.
                String coverTitle;
                if (workInfo.getWorkType() == 3) {
                    Activity helperContext = mContextReference.get();
                    if (helperContext != null) coverTitle = helperContext.getString(R.string.accapella);
                    else coverTitle = "";
                } else if (workInfo.getWorkType() == 5) {
                    if (!workInfo.isLocalImport()) {
                        coverTitle = isAccompanyIdNumeric ?
                                AccompanyConfig.getConvertAccompanyOrSingerName(accompanyIdInt, workInfo.getSongName()) :
                                LangManager.instance().translateText(workInfo.getSongName());
                    } else {
                        Activity helperContext = mContextReference.get();
                        if (helperContext != null) coverTitle = helperContext.getString(R.string.selected_import) + workInfo.getSongName();
                        else coverTitle = workInfo.getSongName();
                    }
                } else if (workInfo.getWorkType() == 4) {
                    if (!workInfo.isLocalImport()) {
                        coverTitle = isAccompanyIdNumeric ?
                                AccompanyConfig.getConvertAccompanyOrSingerName(accompanyIdInt, workInfo.getSongName()) :
                                LangManager.instance().translateText(workInfo.getSongName());
                    } else {
                        Activity helperContext = mContextReference.get();
                        if (helperContext != null) coverTitle = helperContext.getString(R.string.selected_import) + workInfo.getSongName();
                        else coverTitle = workInfo.getSongName();
                    }
                } else {
                    if (isAccompanyIdNumeric) {
                        coverTitle = AccompanyConfig.getConvertAccompanyOrSingerName(accompanyIdInt, workInfo.getSongName());
                    } else {
                        coverTitle = LangManager.instance().convertString(workInfo.getSongName());
                    }
                }
                materials.changeCoverTitle(coverTitle);
            }
            // Only the version code is refreshed for saved drafts; setDraftTimestamp is not
            // called, so the saved timestamp stays.
            materials.setDraftVersionCode(workInfo.getAppVersionCode());
        }

        // 加载当前用户头像
        MoodImageEntity userPortrait = null;
        try {
            String imageUrl = BaseUserConfig.ins().getUserPortrait();
            imageUrl = processAvatarUrlSize(imageUrl);
            File diskCache = ImageLoader.ins().getDiskCache().get(imageUrl);
            if (diskCache != null && diskCache.exists()) {
                userPortrait = new MoodImageEntity(0, new HashUtils().md5File(diskCache), "", diskCache, true, false, false);
            } else {
                ImageLoader.ins().removeMemoryCache(imageUrl);
                ImageLoader.ins().loadImageSync(imageUrl);
                diskCache = ImageLoader.ins().getDiskCache().get(imageUrl);
                userPortrait = new MoodImageEntity(0, new HashUtils().md5File(diskCache), "", diskCache, true, false, false);
            }
        } catch (Error | Exception ignored) {
        }
        materials.setUserPortraitImage(userPortrait);

        // 判断是否需要请合唱请求
        if (materials.chorusMaterials != null) {
            final MoodMaterials finalMaterials = materials;
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ThreePair<MoodMaterials, Boolean, Boolean>>() {
                @Override
                protected void onRequestSuccess(final ThreePair<MoodMaterials, Boolean, Boolean> pair) {
                    // Opens the editor only when the resource check done in onParseData passed; a
                    // failed check reports onFailed.
                    Runnable runnable = () -> {
                        if (pair.second) {
                            Activity context = mContextReference.get();
                            if (context != null && !context.isFinishing()) {
                                MoodEditActivity.open(context, pair.first, false, true);
                                if (null != callback) callback.onSucceed(workInfo);
                            }
                        } else if (null != callback) callback.onFailed(workInfo);
                    };
                    MoodImageEntity moodImage = finalMaterials.getImage();
                    // A chorus image is rebuilt from the host and guest portraits before opening.
                    // Both listener outcomes run the same runnable, so a failed download still
                    // continues to the open step.
                    if (moodImage != null && moodImage.isChorusImage) {
                        String host, guest;
                        // Switched avatars make the source user the host and the current user the
                        // guest; otherwise the current user hosts.
                        if (finalMaterials.chorusMaterials.isUserAvatarSwitched()) {
                            host = finalMaterials.chorusMaterials.sourceUser.getPortrait();
                            guest = BaseUserConfig.ins().getUserPortrait();
                        } else {
                            host = BaseUserConfig.ins().getUserPortrait();
                            guest = finalMaterials.chorusMaterials.sourceUser.getPortrait();
                        }
                        MoodResources resources = new MoodResources();
                        int videoWidth = finalMaterials.videoWidth;
                        int videoHeight = finalMaterials.videoHeight;
                        resources.loadMoodChorusImageResource(context.getAssets(), videoWidth, videoHeight, moodImage, host, guest, new MoodResources.ResourceLoadListenerAdapter<MoodImageEntity>() {
                            @Override
                            public void onDownloadSucceed(MoodImageEntity moodImageEntity, boolean isDeleteFile) {
                                runnable.run();
                            }

                            @Override
                            public void onDownloadFailed(MoodImageEntity moodImageEntity) {
                                runnable.run();
                            }
                        });
                    } else runnable.run();
                }

                @Override
                protected void onRequestFailed(int errorCode, String errorDescription) {
                    // When the profile request fails, the stored source-user data is used
                    // unchanged. The resource check runs on a background task, and the open step
                    // is posted back to the UI thread.
                    new Task(-1, (task, msg, args) -> {
                        boolean check = checkAllResourcesExists(finalMaterials);
                        if (check) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    new Task(-1, new ITaskHandler() {
                                        @Override
                                        public void handler(Task task, int msg, Object[] args) {
                                            Activity context = mContextReference.get();
                                            if (context != null && !context.isFinishing()) {
                                                MoodEditActivity.open(context, finalMaterials, false, true);
                                                if (null != callback) callback.onSucceed(workInfo);
                                            }
                                        }
                                    }).postToUI();
                                }
                            };
                            MoodImageEntity moodImage = finalMaterials.getImage();
                            if (moodImage != null && moodImage.isChorusImage) {
                                String host, guest;
                                if (finalMaterials.chorusMaterials.isUserAvatarSwitched()) {
                                    host = finalMaterials.chorusMaterials.sourceUser.getPortrait();
                                    guest = BaseUserConfig.ins().getUserPortrait();
                                } else {
                                    host = BaseUserConfig.ins().getUserPortrait();
                                    guest = finalMaterials.chorusMaterials.sourceUser.getPortrait();
                                }
                                MoodResources resources = new MoodResources();
                                int videoWidth = finalMaterials.videoWidth;
                                int videoHeight = finalMaterials.videoHeight;
                                resources.loadMoodChorusImageResource(context.getAssets(), videoWidth, videoHeight, moodImage, host, guest, new MoodResources.ResourceLoadListenerAdapter<MoodImageEntity>() {
                                    @Override
                                    public void onDownloadSucceed(MoodImageEntity moodImageEntity, boolean isDeleteFile) {
                                        runnable.run();
                                    }

                                    @Override
                                    public void onDownloadFailed(MoodImageEntity moodImageEntity) {
                                        runnable.run();
                                    }
                                });
                            } else runnable.run();
                        } else if (null != callback) {
                            // A failed resource check reports failure on the UI thread.
                            new Task(-1, (uiTask, uiMsg, uiArgs) -> callback.onFailed(workInfo)).postToUI();
                        }
                    }).postToBackground();
                }

                @Override
                protected ThreePair<MoodMaterials, Boolean, Boolean> onParseData(JSONObject object) {
                    // When temp.assertSelfNonNull() holds, the stored portrait is compared with
                    // the fetched one before sourceUser is overwritten with the fresh data.
                    BaseUserEntity temp = new BaseUserEntity(object);
                    boolean isEquals = false;
                    if (temp.assertSelfNonNull()) {
                        String portraitOrigin = finalMaterials.chorusMaterials.sourceUser.getPortrait();
                        isEquals = TextUtils.equals(portraitOrigin, temp.getPortrait());
                        finalMaterials.chorusMaterials.sourceUser.update(temp);
                    }
                    // Checked after the update so the result reflects the refreshed materials;
                    // onRequestSuccess receives it ready-made.
                    boolean check = checkAllResourcesExists(finalMaterials);
                    return new ThreePair<>(finalMaterials, check, isEquals);
                }

            }).interfaceName("/api/user/information/basic").httpMethodEnum(HttpMethodEnum.GET)
                    .param("userId", String.valueOf(materials.chorusMaterials.sourceUser.getUserId()))
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .isShowToast(false).buildOwn().enqueue();
        } else {
            // Drafts without chorus materials check resources here and open through the same
            // args-checked UI task as the instrument path.
            boolean check = checkAllResourcesExists(materials);
            new Task(-1, (task, msg, args) -> {
                if (args != null && args.length == 2 && args[0] instanceof MoodMaterials && args[1] instanceof Boolean) {
                    if ((boolean) args[1]) {
                        Activity activity = mContextReference.get();
                        if (activity != null && !activity.isFinishing()) {
                            MoodEditActivity.open(activity, (MoodMaterials) args[0], false, true);
                            if (null != callback) callback.onSucceed(workInfo);
                        }
                    } else if (null != callback) callback.onFailed(workInfo);
                }
            }, materials, check).postToUI();
        }
    }

    @Override
    protected void onCheckResourcesError(String cause) {
        Activity context = mContextReference.get();
        if (context != null)
            new Task(-1, (task, msg, args) -> {
                MoodReportModel model = new MoodReportModel();
                model.report(context, "open_draft", cause);
            }).postToUI();
    }

    /**
     * Turns a custom image's EXIF orientation into a rotation correction. It does nothing when the
     * entity already uses the EXIF version, and an IOException leaves the entity unchanged.
     */
    private void readImageExifAndFixOldVersion(MoodCustomImageEntity imageEntity) {
        try {
            if (imageEntity.isUseExifVersion()) return;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode yields the MIME type without loading pixels, so files that are
            // not images are skipped before ExifInterface reads them.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageEntity.localFile.getAbsolutePath(), opts); // 只读取尺寸和类型
            String mime = opts.outMimeType;
            // Upper-casing with a fixed locale keeps the prefix test independent of the device
            // language.
            if (mime == null || !mime.toUpperCase(Locale.ENGLISH).startsWith("IMAGE/")) return;
            ExifInterface interFace = new ExifInterface(imageEntity.localFile.getAbsolutePath());
            int degree = 0;
            int orientation = interFace.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored orientations take the angle of their rotation: TRANSVERSE gives 90,
            // FLIP_VERTICAL 180, TRANSPOSE 270. NORMAL, FLIP_HORIZONTAL and unknown values leave
            // 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    degree = 270;
                    break;
            }
            // The negated angle is applied, so ROTATE_90 passes -90 and a normal image passes 0.
            imageEntity.fixExifRotation(-degree);
        } catch (IOException ignored) {
        }
    }

    /**
     * Immutable triple returned by onParseData: the materials, the resource-check result, and
     * whether the stored portrait equals the fetched one.
     */
    public static class ThreePair<A, B, C> {
        public final A first;
        public final B second;
        public final C third;

        public ThreePair(A first, B second, C third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    /**
     * Both methods receive the WorkInfo given to the constructor.
     */
    public interface MoodOpenDraftTaskCallback {

        void onSucceed(WorkInfo desc);

        void onFailed(WorkInfo desc);

    }

}
