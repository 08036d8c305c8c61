/*
 * Declares the contract for the mood editing screen as three nested types: IView, which receives
 * instructions and data, IModel, which loads, holds and changes edit state and drives playback,
 * and IPresenter, an abstract class typed over both. Model results flow back through two callback
 * interfaces nested in IModel: Binder, passed to bind, and PlayModuleBinder, passed to
 * bindPlayModule together with a Context. Both bind methods return a Subscription, and each has an
 * unbind counterpart that takes no arguments. Many Binder callbacks line up with an IView method
 * taking the same position and category, but the Binder failure callbacks add an int code and
 * String message that no view failure method accepts.
 */
package com.pelnoren.chunk.controller.activity.mood.edit;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.view.Surface;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audioengine.model.EsserTime;
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.widget.MoodSeekBarAnchor;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.dialogue.MoodDialogueStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.export.MoodVideoScreenshotCallback;
import com.pelnoren.chunk.controller.dialog.mood.MoodEditDialogueContentDialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodEditPageReturnDialog;
import com.pelnoren.chunk.model.mood.MoodResources;
import com.pelnoren.chunk.model.mood.edit.AbsMoodResourceEntity;
import com.pelnoren.chunk.model.mood.edit.MoodAddedStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodCustomImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueColorEntity;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueEntity;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeEsserType;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeNoiseType;
import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;
import com.pelnoren.chunk.model.mood.edit.MoodEditReverberationType;
import com.pelnoren.chunk.model.mood.edit.MoodEditToneType;
import com.pelnoren.chunk.model.mood.edit.MoodImageCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodMusicCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.edit.MoodScoreMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodStickerCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodVideoMaterials;
import com.pelnoren.chunk.model.mood.record.MoodCharacterRecordEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the three nested types and declares no methods of its own. Members of an interface
 * are implicitly public and static, so each side is referred to as MoodEditContract.IView, IModel
 * or IPresenter.
 */
public interface MoodEditContract {

    /**
     * The generic argument of MVPFrameContract.IView ties this view to a FragmentActivity. Every
     * method except onPlayProgressUpdated is named onReceived. Five of them return a boolean and
     * all the others return void.
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        /**
         * 接收到录音数据参数
         */
        void onReceivedRecordParams(int dialogueId, int chorusId, int moodScoringId, int moodType,
                                    boolean isOnlyPreview, boolean isShowVoiceTaVolumeConfig, boolean isOnlyCover, boolean isFromDraft, String from);

        /**
         * 接收到播放已开始指令
         */
        void onReceivedPlayStarted();

        /**
         * 接收到播放已停止指令
         */
        void onReceivedPlayStopped();

        /**
         * 接收到识别人声
         *
         * @param voice
         */
        void onReceivedPlateIdentificationVoice(int voice);

        /**
         * 显示返回编辑对话框
         */
        void onReceivedShowReturnDialogInstructions(MoodEditPageReturnDialog.MoodEditPageReturnDialogListener listener);

        /**
         * 接收到开启编辑覆盖组件指令
         *
         * @param styles
         * @param selectedStyle
         */
        void onReceivedOpenEditCoverComponentInstruction(MoodCoverStyle[] styles, MoodCoverStyle selectedStyle);

        /**
         * 接收到变更封面风格id
         *
         * @param selectedStyleId
         */
        void onReceivedCoverStyleId(int selectedStyleId);

        /**
         * 接收到关闭编辑覆盖组件指令
         *
         * @param animated
         */
        void onReceivedCloseEditCoverComponentInstruction(boolean animated);

        /**
         * 接收到开启编辑对话组件指令
         *
         * @param dialogues
         * @param dialoguesColors
         * @param selectedDialoguesColorMode @see MoodDialogueColorEntity
         * @param dialoguesStyles
         * @param selectedDialoguesStyle
         */
        void onReceivedOpenEditDialogueComponentInstruction(List<MoodDialogueEntity> dialogues,
                                                            List<MoodDialogueColorEntity> dialoguesColors,
                                                            int selectedDialoguesColorMode,
                                                            MoodDialogueStyle[] dialoguesStyles,
                                                            MoodDialogueStyle selectedDialoguesStyle,
                                                            int moodDialogueMinTime,
                                                            int moodDialogueMaxTime,
                                                            float[] musicVolumes, int voiceAlignment, boolean hasChorus, boolean canTune);

        /**
         * 接收到开启对话时间编辑区域指令
         */
        void onReceivedOpenEditDialogueComponentTimeEditAreaInstruction();

        /**
         * 接收到关闭对话时间编辑区域指令
         */
        void onReceivedCloseEditDialogueComponentTimeEditAreaInstruction();

        /**
         * 接收到关闭编辑对话组件指令
         */
        void onReceivedCloseEditDialogueComponentInstruction();

        /**
         * Carries a single boolean and no dialogue list, so this state can be sent on its own,
         * apart from onReceivedDialogues.
         */
        void onReceivedCanAddDialogueStateChanged(boolean canAdd);

        /**
         * 接收到对话列表
         *
         * @param dialogues
         * @param volume
         * @param voice
         * @param position
         * @param total
         */
        void onReceivedDialogues(List<MoodDialogueEntity> dialogues, float volume, float voice, int position, int total);

        /**
         * 接收到变更绑定到对话的样式
         *
         * @param selectedStyleIndex
         * @param selectedDialoguesColorMode
         * @param hasBind
         * @param selectedStyle
         */
        void onReceivedDialogueStyles(int selectedStyleIndex, int selectedDialoguesColorMode, boolean hasBind, MoodDialogueStyle selectedStyle);

        /**
         * 接收到开启编辑对话文本Dialog指令
         *
         * @param content
         * @param limits
         * @param listener
         */
        void onReceivedOpenEditTextDialogInstructions(String content, int limits, MoodEditDialogueContentDialog.MoodEditDialogueContentDialogueListener listener);

        /**
         * 接收到关闭编辑对话文本Dialog指令
         */
        void onReceivedCloseEditTextDialogInstructions();

        /**
         * 接收到开启编辑组件指令
         *
         * @param musicCategories
         */
        void onReceivedOpenEditMusicComponentInstruction(List<MoodMusicCategoryEntity> musicCategories);

        /**
         * 接收到关闭编辑组件指令
         */
        void onReceivedCloseEditMusicComponentInstruction(boolean animated);

        /**
         * 接收到音乐分类
         *
         * @param musicCategories
         */
        void onReceivedMusicCategories(List<MoodMusicCategoryEntity> musicCategories);

        /**
         * 接收到请求音乐分类失败指令
         */
        void onReceivedRequestMusicCategoriesFailed();

        /**
         * 接收到分类音乐回调
         *
         * @param position
         * @param mCategory
         */
        void onReceivedMusicCategoryMusics(int position, MoodMusicCategoryEntity mCategory);

        /**
         * 接收到分类音乐失败
         *
         * @param position
         * @param mCategory
         */
        void onReceivedRequestMusicCategoryMusicsFailed(int position, MoodMusicCategoryEntity mCategory);

        /**
         * 接收到更多分类音乐回调
         *
         * @param position
         * @param mCategory
         */
        void onReceivedMusicCategoryMoreMusics(int position, MoodMusicCategoryEntity mCategory, boolean done);

        /**
         * 接收到获取分类音乐失败
         *
         * @param position
         * @param mCategory
         */
        void onReceivedRequestMusicCategoryMoreMusicsFailed(int position, MoodMusicCategoryEntity mCategory);

        /**
         * 接收到开启编辑图片组件指令
         *
         * @param imageCategories
         * @param customImages
         */
        void onReceivedOpenEditImageComponentInstruction(List<MoodImageCategoryEntity> imageCategories, List<MoodCustomImageEntity> customImages);

        /**
         * 接收到关闭编辑图片组件指令
         */
        void onReceivedCloseEditImageComponentInstruction(boolean animated);

        /**
         * 接收到图片分类
         *
         * @param imageCategories
         */
        void onReceivedImageCategories(List<MoodImageCategoryEntity> imageCategories);

        /**
         * 接收到请求图片分类失败指令
         */
        void onReceivedRequestImageCategoriesFailed();

        /**
         * 接收到分类图片回调
         *
         * @param position
         * @param mCategory
         */
        void onReceivedImageCategoryImages(int position, MoodImageCategoryEntity mCategory);

        /**
         * 接收到分类图片失败
         *
         * @param position
         * @param mCategory
         */
        void onReceivedRequestImageCategoryImagesFailed(int position, MoodImageCategoryEntity mCategory);

        /**
         * 接收到分类图片回调
         *
         * @param position
         * @param mCategory
         * @param end
         */
        void onReceivedImageCategoryMoreImages(int position, MoodImageCategoryEntity mCategory, boolean end);

        /**
         * 接收到更多分类图片失败
         *
         * @param position
         * @param mCategory
         */
        void onReceivedRequestImageCategoryMoreImagesFailed(int position, MoodImageCategoryEntity mCategory);

        /**
         * 接收到所有分类图片回调
         *
         * @param currentCameraPath
         * @param items
         */
        void onReceivedImages(File currentCameraPath, List<MoodCustomImageEntity> items);

        /**
         * 接收到合唱识别人声
         *
         * @param voice
         */
        void onReceivedChorusPlateIdentificationVoice(int voice);

        /**
         * 接收到人声自动对齐提示的指令
         */
        void onReceivedShowVoiceAutoAlignedHintInstructions();

        /**
         * This is one of the five boolean view methods, along with onReceivedDeNoise,
         * onReceivedEditEqualizer, onReceivedEditReverberation and onReceivedEditTune. Each takes
         * the selected item of its own effect type. The presenter methods editDeEsser,
         * editDeNoise, editEqualizer, editReverberation and editTune have the same parameter and
         * return types.
         */
        boolean onReceivedDeEsser(MoodEditDeEsserType selectedDeEsserType);

        /**
         * Takes a concrete ArrayList of seek-bar anchor entities rather than a List.
         * Binder.onDeEsserTime supplies an EsserTime array instead, so the data has to be
         * converted between those two forms before it reaches this method.
         */
        void onReceivedDeEsserShowPassingAnchor(ArrayList<MoodSeekBarAnchor.AnchorEntity> anchors);

        /**
         * Has no parameters, so it cannot pick out individual anchors shown through
         * onReceivedDeEsserShowPassingAnchor.
         */
        void onReceivedDeEsserClearPassingAnchor();

        /**
         * Takes the typed MoodEditDeEsserType, while Binder.onDeEsserChanged reports an int id, so
         * any bridge between the two needs a conversion from id to type.
         */
        void onReceivedDeEsserChanged(MoodEditDeEsserType deEsserType);

        /**
         * Takes the type and an int strength together. Binder.onReverberationIdChanged carries
         * only the id, so the strength is not part of that callback.
         */
        void onReceivedReverberationChanged(MoodEditReverberationType reverberationType, int reverberation);

        /**
         * Binder.onToneIdChanged carries only the id. IModel.provideToneStrength returns an int of
         * the same type as this method's second parameter.
         */
        void onReceivedToneChanged(MoodEditToneType toneType, int toneStrength);

        /**
         * Returns a boolean and takes the selected type, like onReceivedDeEsser.
         * onReceivedDeNoiseChanged is the void form that only reports a type.
         */
        boolean onReceivedDeNoise(MoodEditDeNoiseType selectedDeNoise);

        /**
         * Binder.onDeNoiseChanged reports an int id, which has the same type as
         * IModel.provideDeNoiseId, not this typed parameter.
         */
        void onReceivedDeNoiseChanged(MoodEditDeNoiseType type);

        /**
         * Binder.onEQChanged already passes a MoodEditEqualizerType, so its argument has the same
         * type as this method's parameter without any id conversion.
         */
        void onReceivedEQChanged(MoodEditEqualizerType type);

        /**
         * Its parameter has the same type as the value IModel.provideEQ returns.
         */
        boolean onReceivedEditEqualizer(MoodEditEqualizerType selectedEQ);

        /**
         * Takes a reverberation type, while IModel.provideReverberationId returns an int id.
         */
        boolean onReceivedEditReverberation(MoodEditReverberationType selectedReverberation);

        /**
         * Is typed on MoodEditToneType, the same type as the presenter's editTune and
         * IModel.provideCanSelectedTones.
         */
        boolean onReceivedEditTune(MoodEditToneType selectedTone);

        /**
         * 接收到开启编辑音量组件
         *
         * @param tones
         * @param selectedTone
         * @param reverberations
         * @param selectedReverberation
         * @param equalizers
         * @param selectedEqualizer
         * @param deNoises
         * @param selectedDeNoise
         * @param musicVolume
         * @param voiceVolume
         * @param toneStrength
         * @param reverberationStrength
         */
        void onReceivedOpenEditVolumeComponentInstruction(MoodEditToneType[] tones, MoodEditToneType selectedTone,
                                                          MoodEditReverberationType[] reverberations, MoodEditReverberationType selectedReverberation,
                                                          MoodEditEqualizerType[] equalizers, MoodEditEqualizerType selectedEqualizer,
                                                          MoodEditDeNoiseType[] deNoises, MoodEditDeNoiseType selectedDeNoise,
                                                          MoodEditDeEsserType[] deEssers, MoodEditDeEsserType selectedDeEsser,
                                                          int musicVolume, int musicMaxVolume, int voiceVolume, int maxVoiceVolume, int taVoiceVolume, int maxTaVoiceVolume, int toneStrength, int reverberationStrength,
                                                          int selectedVoiceAlignment, int voiceAlignmentIntervalMillis, boolean canChangeMusic, boolean canTune, boolean isOnlyShowVoiceTaVolume);

        /**
         * 接收到关闭编辑音量组件
         */
        void onReceivedCloseEditVolumeComponentInstruction(boolean animated);

        /**
         * 显示重新录制
         */
        void onReceivedShowRecordAgain();

        /**
         * 隐藏重新录制
         */
        void onReceivedHideRecordAgain();

        /**
         * 接收到合唱识别按钮显示状态发生改变
         *
         * @param visiable
         * @param isResumePlay
         */
        void onReceivedChorusPlateIdentificationVoiceState(boolean visiable, boolean isResumePlay);

        /**
         * 接收到显示或隐藏视频进度条
         *
         * @param show
         */
        void onReceivedShowOrHideVideoSeekBar(boolean show);

        /**
         * 接收到封面标题变更
         *
         * @param title
         * @param hint
         */
        void onReceivedCoverTitleChanged(String title, String hint);

        /**
         * 接收到开始动画配置
         */
        void onReceivedOpenAnimationConfig(int duration);

        /**
         * 接收到关闭动画配置
         */
        void onReceivedCloseAnimationConfig(int duration);

        /**
         * 准备截屏
         *
         * @param callback
         */
        void onReceivedPrepareScreenshotInstructions(MoodVideoScreenshotCallback callback);

        /**
         * 打开EQ参数弹窗
         *
         * @param type
         */
        void onReceivedOpenEQParamsDialogInstructions(MoodEditEqualizerType type);

        /**
         * 接收到显示或隐藏切换合唱图片的指引
         *
         * @param show
         */
        void onReceivedShowOrHideSwitchChorusImageInstructions(boolean show);

        /**
         * 接收到音量
         *
         * @param volumes
         * @param volumeAlignmentIntervalMillis
         */
        void onReceivedVoiceVolumes(float[] volumes, int volumeAlignmentIntervalMillis);

        /**
         * 接收到维评回调
         *
         * @param level     等级
         * @param moodScore 打分值
         */
        void onReceivedLevel(MoodEditScoreConfig.Level level, int moodScore);

        /**
         * 进度更新
         *
         * @param progress 进度
         * @param fromUser
         */
        void onPlayProgressUpdated(int progress, boolean fromUser);

        /**
         * Mirrors Binder.onRequestStickerCategoryStickersFailed, keeping its position and category
         * but leaving out that callback's code and message.
         */
        void onReceivedRequestMoodCategoryStickersFailed(int position, MoodStickerCategoryEntity mCategory);

        /**
         * 接收贴图分类
         *
         * @param stickerCategories
         */
        void onReceivedStickerCategories(List<MoodStickerCategoryEntity> stickerCategories);

        /**
         * 请求贴图分类失败
         */
        void onReceivedRequestStickerCategoriesFailed();

        /**
         * 接收到分类贴图回调
         *
         * @param position
         * @param mCategory
         */
        void onReceivedMoodCategoryStickers(int position, MoodStickerCategoryEntity mCategory);

        /**
         * 接收到开启编辑贴纸弹窗
         *
         * @param stickerCategories
         */
        void onReceivedOpenEditStickerComponentInstruction(List<MoodStickerCategoryEntity> stickerCategories);

        /**
         * 接收到添加贴图
         *
         * @param addedSticker
         * @param addedStickers
         */
        void onReceivedStickersAdded(MoodAddedStickerEntity addedSticker, List<MoodAddedStickerEntity> addedStickers);

        /**
         * 接收到关闭编辑贴纸弹窗
         */
        void onReceivedCloseEditStickerComponentInstruction(boolean animated);

        /**
         * 接收到删除贴图
         *
         * @param deletedStickerIndex
         * @param deletedStickers
         */
        void onReceivedStickerDeleted(int deletedStickerIndex, List<MoodAddedStickerEntity> deletedStickers);

        /**
         * 接收到贴图初始添加列表
         *
         * @param stickersOnDuet
         */
        void onReceivedStickersInitialed(List<MoodAddedStickerEntity> stickersOnDuet);

        /**
         * 接收到当前分类更多贴图
         *
         * @param position
         * @param mCategory
         * @param hasMore
         */
        void onReceivedStickerCategoryMoreStickers(int position, MoodStickerCategoryEntity mCategory, boolean hasMore);

        /**
         * 接收到请求当前分类更多贴图失败
         *
         * @param position
         * @param mCategory
         */
        void onReceivedRequestStickerCategoryMoreStickersFailed(int position, MoodStickerCategoryEntity mCategory);

        /**
         * 展示体验优化引导
         */
        void onReceivedShowExperienceTip();

        /**
         * 消失体验优化引导
         */
        void onReceivedDismissExperienceTip();

        /**
         * Takes no parameters, while IPresenter.openScoreConfigure takes an isFromWatchRecord
         * flag.
         */
        void onReceivedGoneScoreConfigure();

        /**
         * 展示或隐藏反馈界面
         *
         * @param visibility
         */
        void onReceivedShowOrHideFeedback(int visibility);

        /**
         * @param lyricInfo
         * @param start
         * @param records
         * @param end
         */
        void onReceivedAccompanyLyricInformation(NewLyricInfo lyricInfo, String songName, String moodName, int start, ArrayList<MoodCharacterRecordEntity> records, int end);
    }

    /**
     * Method names fall into prefix groups. request methods return void, and their outcomes
     * correspond to the Binder's onRequest Succeed and Failed callbacks. provide methods return
     * current values directly. change, config and other verbs alter edit or playback state.
     */
    interface IModel extends MVPFrameContract.IModel {

        /**
         * Returns nothing. Binder.onRequestEditParameters is the callback that carries parameters
         * back, as a String.
         */
        void requestGetEditParameters(Context context);

        /**
         * Takes the request body as a String, the same form in which
         * Binder.onRequestEditParameters delivers parameters.
         */
        void requestPostEditParameters(Context context, String request);

        /**
         * A caller that may cancel must keep this Runnable reference, because
         * requestCancelDelayedTask identifies the task by that object.
         */
        void requestRunDelayedTask(Runnable runnable, long delayMillis);

        /**
         * Takes nothing, so it cannot target a single task. requestCancelDelayedTask is the
         * per-task form.
         */
        void requestCancelAllDelayTasks();

        void requestCancelDelayedTask(Runnable runnable);

        /**
         * Category list requests take only a Context and a MoodResourcesFileGenerator. Their
         * success callbacks carry no data, and provideImageCategories returns the list type
         * involved.
         */
        void requestImageCategories(Context context, MoodResourcesFileGenerator generator);

        /**
         * Has the same signature as requestImageCategoryMoreImages, but the two are reported
         * through separate Binder callbacks. Only the success callback of the More variant carries
         * an end flag.
         */
        void requestImageCategoryImages(Context context, MoodImageCategoryEntity mCategory, int page, MoodResourcesFileGenerator generator);

        /**
         * The end flag from onRequestImageCategoryMoreImagesSucceed has the same type as the third
         * argument of IView.onReceivedImageCategoryMoreImages.
         */
        void requestImageCategoryMoreImages(Context context, MoodImageCategoryEntity mCategory, int page, MoodResourcesFileGenerator generator);

        /**
         * onRequestMusicCategoriesSucceed carries no data. provideMusicCategories is the model
         * method that returns List<MoodMusicCategoryEntity>.
         */
        void requestMusicCategories(Context context, MoodResourcesFileGenerator generator);

        /**
         * The request takes a category and a page but no position, while both Binder callbacks for
         * it carry a position.
         */
        void requestMusicCategoryMusics(Context context, MoodMusicCategoryEntity mCategory, int page, MoodResourcesFileGenerator generator);

        /**
         * Its success callback names the final flag done, where the image variant uses end and the
         * sticker variant uses hasMore.
         */
        void requestMusicCategoryMoreMusics(Context context, MoodMusicCategoryEntity mCategory, int page, MoodResourcesFileGenerator generator);

        /**
         * Works the same way as the image and music category requests. provideStickerCategories
         * returns the sticker category list type.
         */
        void requestStickerCategories(Context context, MoodResourcesFileGenerator generator);

        /**
         * The sticker page requests follow the image and music shape: a category and a page in,
         * with a position and category out through the Binder.
         */
        void requestStickerCategoryStickers(Context context, MoodStickerCategoryEntity mCategory, int page, MoodResourcesFileGenerator generator);

        void requestStickerCategoryMoreStickers(Context context, MoodStickerCategoryEntity mCategory, int page, MoodResourcesFileGenerator generator);

        /**
         * Registers the edit-data callbacks and returns a Subscription. unbind is the counterpart
         * that takes no arguments.
         */
        Subscription bind(Binder binder);

        /**
         * Unlike bind, this also takes a Context. unbindPlayModule is its counterpart that takes
         * no arguments.
         */
        Subscription bindPlayModule(Context context, PlayModuleBinder binder);

        void unbindPlayModule();

        void unbind();

        /**
         * Starts from a catalogue MoodStickerEntity. The outcome comes through
         * Binder.onProcessAddedStickerSucceed, with a MoodAddedStickerEntity, or through
         * onProcessAddedStickerFailed, not as a return value.
         */
        void processAddedSticker(MoodStickerEntity sticker);

        /**
         * Takes content Uris plus a ContentResolver to read them. The result arrives as a
         * MoodCustomImageEntity list through onProcessCustomImagesSucceed, or as a call to
         * onProcessCustomImagesFailed.
         */
        void processSelectedCustomImages(ContentResolver resolver, MoodResourcesFileGenerator generator, List<Uri> uris);

        /**
         * Takes both the index and the entity, like the other sticker edits.
         * Binder.onStickerDeleted reports the index together with the resulting list.
         */
        void deleteSticker(int index, MoodAddedStickerEntity sticker);

        /**
         * Takes an already built MoodAddedStickerEntity, while processAddedSticker starts from a
         * MoodStickerEntity.
         */
        void addSticker(MoodAddedStickerEntity rotateEntity);

        List<MoodStickerCategoryEntity> provideStickerCategories();

        boolean provideCanTune();

        /**
         * Returns an int of the same type as the taVoiceVolume parameter of the view's volume
         * instruction. provideVoiceTaMaxVolume matches maxTaVoiceVolume.
         */
        int provideCurrentTaVoiceVolume();

        int provideVoiceTaMaxVolume();

        void changeTaVoiceVolume(int progress);

        /**
         * Returns an int of the same type as voiceAlignmentIntervalMillis in the view's volume
         * instruction and volumeAlignmentIntervalMillis in onReceivedVoiceVolumes.
         */
        int provideVoiceAlignmentEachDialsMilliSeconds();

        /**
         * Current and recommended alignment are both plain ints, the same type
         * changeVoiceAlignment accepts.
         */
        int provideCurrentVoiceAlignment();

        int provideRecommendVoiceAlignment();

        void changeVoiceAlignment(int soundVolume);

        /**
         * Takes a whole image list, whereas deleteCustomImage acts on a single entity.
         */
        void changeCustomImage(List<MoodCustomImageEntity> images);

        List<MoodImageCategoryEntity> provideImageCategories();

        List<MoodMusicCategoryEntity> provideMusicCategories();

        List<MoodCustomImageEntity> provideCustomImages();

        /**
         * Takes the entity plus an int hash of its parsed path. The presenter's deleteCustomImage
         * has the same two parameters.
         */
        void deleteCustomImage(MoodCustomImageEntity entity, int parsedPathHash);

        void dropCustomImages();

        /**
         * Effect config methods take an int id, while the change methods take the typed entry.
         * configDeNoise(int) and changeDeNoise(MoodEditDeNoiseType) form one such pair.
         */
        void configDeNoise(int soundNumberId);

        /**
         * The provideCanSelected arrays have the same types as the array parameters of
         * IView.onReceivedOpenEditVolumeComponentInstruction: tones, reverberations, equalizers,
         * deNoises and deEssers.
         */
        MoodEditDeNoiseType[] provideCanSelectedDeNoise();

        int provideDeNoiseId();

        /**
         * Has the same type as the hasChorus parameter of the view's dialogue instruction and the
         * hasChorus flag given to initialMoodMaterials.
         */
        boolean provideHasChorus();

        void changeDeNoise(MoodEditDeNoiseType type);

        MoodEditToneType[] provideCanSelectedTones();

        /**
         * Unlike configDeNoise and configDeEsser, the tone and reverberation config methods also
         * take an isPlay flag.
         */
        void configTone(int soundNumberId, boolean isPlay);

        /**
         * Takes a progress value and isTouchUp. The presenter's changeToneStrength carries the
         * same flag together with a tone id.
         */
        void changeToneId(int progress, boolean isTouchUp);

        /**
         * The tone id is passed explicitly here instead of being implied by current state.
         */
        void configToneStrength(int toneId, int strength);

        /**
         * Reads the title as a String. Binder.onCoverTitleChanged reports only the title, while
         * the view's onReceivedCoverTitleChanged also takes a hint.
         */
        String provideCoverTitle();

        void changeCoverTitle(String title);

        /**
         * Returns a MoodCoverStyle, the type the view's cover instruction takes as selectedStyle.
         * Style changes come back through the Binder as an int id.
         */
        MoodCoverStyle provideSelectingStyleId();

        MoodCoverStyle[] provideCanSelectStyles();

        void changeCoverStyle(MoodCoverStyle style);

        /**
         * No other member of the contract uses MoodScoreMaterials.
         */
        MoodScoreMaterials provideScoreMaterials();

        /**
         * Takes a progress value, whereas fanciedSeekTo and seekVideoTo take timeMillis. The
         * presenter exposes seekTo and fanciedSeekTo with the same split.
         */
        void seekTo(int progress);

        /**
         * Sticker moves pass the sticker's width and height along with the offset, which
         * offsetDialogueLocation does not.
         */
        void offsetStickerLocation(int index, MoodAddedStickerEntity sticker, float offsetX, float offsetY, int stickerWidth, int stickerHeight);

        void offsetDialogueLocation(int index, MoodDialogueEntity entity, float offsetX, float offsetY);

        void scaleSticker(int index, MoodAddedStickerEntity sticker, float scaleFactor);

        /**
         * The sticker angle is a float, while rotateImage takes an int angle.
         */
        void rotateSticker(int index, MoodAddedStickerEntity sticker, float angle);

        void rotateImage(MoodCustomImageEntity entity, int angle);

        /**
         * Vertical flip takes an int height and horizontal flip takes an int width.
         */
        void verticalTurnOverImage(MoodCustomImageEntity entity, int stickerHeight);

        void horizontalTurnOverImage(MoodCustomImageEntity entity, int stickerWidth);

        /**
         * The four floats are passed in left, top, right, bottom order, as the presenter's
         * updateImageRange parameter names spell out.
         */
        void updateImageRange(int index, MoodCustomImageEntity entity, float l, float t, float r, float b);

        MoodEditEqualizerType provideEQ();

        void clearEmptyDialogues();

        void stopPlay();

        void pausePlay();

        void releaseVideo();

        /**
         * saveDialogue, clearDialogueSave and restoreDialogue take no arguments and return
         * nothing, so any saved dialogue state is kept inside the model.
         */
        void saveDialogue();

        void clearDialogueSave();

        void restoreDialogue();

        /**
         * The style array and the selected style have the same types as dialoguesStyles and
         * selectedDialoguesStyle in IView.onReceivedOpenEditDialogueComponentInstruction.
         */
        MoodDialogueStyle[] provideMoodDialogueStyles();

        MoodDialogueStyle provideSelectingDialogueStyle();

        /**
         * Has the same type as that view method's dialoguesColors list.
         */
        List<MoodDialogueColorEntity> provideDialogueTextColors();

        void changeDialogueStyle(MoodDialogueStyle style);

        /**
         * The color mode is an int. provideDialogueColorMode returns the int the view takes as
         * selectedDialoguesColorMode.
         */
        void changeDialogueColorMode(int color);

        List<MoodDialogueEntity> provideDialogues();

        MoodEditEqualizerType[] provideCanSelectedEqualizers();

        /**
         * configEQ and changeEQ take the same equalizer type. configEQParam takes a
         * MoodEditEQParams object.
         */
        void configEQ(MoodEditEqualizerType equalizerType);

        void changeEQ(MoodEditEqualizerType equalizerType);

        MoodEditReverberationType[] provideCanSelectedReverberations();

        void configReverberation(int soundNumberId, boolean isPlay);

        /**
         * Like changeToneId, this takes a progress value and an isTouchUp flag.
         */
        void changeReverberationId(int progress, boolean isTouchUp);

        /**
         * The reverberation id is passed explicitly, as in configToneStrength.
         */
        void configReverberationStrength(int reverberationId, int strength);

        MoodEditDeEsserType[] provideCanSelectedDeEsser();

        /**
         * Takes an int id, while changeDeEsser takes the typed entry.
         */
        void configDeEsser(int soundNumberId);

        void changeDeEsser(MoodEditDeEsserType selectedDeEsserType);

        /**
         * The view's and PlayModuleBinder's onReceivedVoiceVolumes also use float[]. The view
         * version additionally takes an alignment interval in milliseconds.
         */
        float[] provideParsedVolumes();

        int provideSkipTime();

        MoodMaterials provideMoodMaterials();

        MoodVideoMaterials provideVideoMaterials();

        /**
         * Takes the materials plus two chorus flags. provideMoodMaterials returns the same
         * MoodMaterials type.
         */
        void initialMoodMaterials(MoodMaterials moodMaterials, boolean hasChorus, boolean chorusIsStartsWithTaFirst);

        void changeVoiceVolume(int progress);

        void changeMusicVolume(int progress);

        /**
         * The max values have the same types as musicMaxVolume and maxVoiceVolume in the view's
         * volume instruction, and provideCurrentMusicVolume and provideCurrentVoiceVolume match
         * musicVolume and voiceVolume.
         */
        int provideMusicMaxVolume();

        int provideVoiceMaxVolume();

        /**
         * This base notify interval and the main-thread interval below are set separately, each as
         * an int.
         */
        void configProgressNotifyInterval(int interval);

        void configProgressNotifyToMainThreadInterval(int interval);

        /**
         * The duration and provideProgressTimeMillis are both millisecond ints, the same unit
         * fanciedSeekTo and seekVideoTo take.
         */
        int provideDurationTimeMillis();

        void startPlay();

        /**
         * Takes from and matchRecordId as Strings. unsubscribeAudioService is its counterpart that
         * takes no arguments.
         */
        void subscribeAudioService(Context context, String from, String matchRecordId);

        void unsubscribeAudioService();

        void fanciedSeekTo(int timeMillis);

        void resumePlay();

        int provideProgressTimeMillis();

        int provideVideoWidth();

        int provideVideoHeight();

        /**
         * prepareVideo takes a path String, while buildVideoPlayer takes a Surface. The two are
         * separate entry points.
         */
        void prepareVideo(String path);

        int provideCurrentMusicVolume();

        int provideCurrentVoiceVolume();

        void buildVideoPlayer(Surface surface);

        void stopVideo();

        void pauseWithoutNotify();

        void seekVideoTo(int timeMillis);

        /**
         * Takes an int array of effect ids along with a Context.
         */
        void notifyServerUsedPreassemblingEffectIds(Context context, int[] usedPreassemblingEffectIds);

        /**
         * changeMusic and configMusicResources both take a MoodMusicEntity. Binder.onMusicChanged
         * reports an entity of that type.
         */
        void changeMusic(MoodMusicEntity entity);

        void configMusicResources(MoodMusicEntity addedMusic);

        /**
         * Has the same type as the canChangeMusic flag in the view's volume instruction.
         */
        boolean provideCanChangeMusic();

        void changeImage(MoodImageEntity entity);

        /**
         * These int getters line up with Binder id callbacks: provideDeEsserId with
         * onDeEsserChanged, provideToneId with onToneIdChanged, provideReverberationId with
         * onReverberationIdChanged and provideDeNoiseId with onDeNoiseChanged.
         */
        int provideDeEsserId();

        int provideToneId();

        int provideToneStrength();

        int provideDialogueColorMode();

        void configEQParam(MoodEditEQParams eqParams);

        /**
         * Takes begin and end as ints, a limits int and the text. The view's text dialog
         * instruction receives a limits int of the same type.
         */
        void addDialogue(int begin, int end, int limits, String content);

        /**
         * Dialogue edits pass both the index and the entity, except editDialogueColor, which
         * passes the index and a color.
         */
        void deleteDialogue(int index, MoodDialogueEntity entity);

        void editDialogueColor(int index, MoodDialogueColorEntity color);

        int provideReverberationId();

        void editDialogueContent(int index, MoodDialogueEntity entity, String text);

        /**
         * Takes an AssetManager, a target width and height, the selected image, a PCM path and a
         * video path. It reports through a ResourceLoadListener typed on MoodImageEntity.
         */
        void loadChorusImageResource(AssetManager assetManager, int width, int height, MoodImageEntity selectingImageEntity, String pcmPath, String videoPath, MoodResources.ResourceLoadListener<MoodImageEntity> resourceLoadListener);

        <T extends AbsMoodResourceEntity> void loadMoodResource(T entity, MoodResourcesFileGenerator generator, MoodResources.ResourceLoadListener<T> resourceLoadListener);

        /**
         * Returns an int count, while the added stickers themselves reach the presenter as lists
         * through the Binder.
         */
        int provideAddedStickersCount();

        /**
         * 播放模块回调
         */
        interface PlayModuleBinder {
            /**
             * IView has no paused or resumed methods, only started, stopped and progress.
             */
            void onPlayPaused();

            /**
             * Has the same signature as IView.onPlayProgressUpdated, so both arguments can be
             * forwarded unchanged.
             */
            void onPlayProgressUpdated(int progress, boolean fromUser);

            void onPlayResumed();

            void onPlayStarted();

            /**
             * The view's onReceivedPlayStopped has no completed parameter.
             */
            void onPlayStopped(boolean completed);

            /**
             * De-esser loading and voice alignment events arrive on this playback binder, not on
             * Binder.
             */
            void onReceivedDeEsserShowLoading();

            /**
             * Carries no data. The view's onReceivedShowVoiceAutoAlignedHintInstructions also
             * takes none.
             */
            void onReceivedVoiceAutoAligned();

            /**
             * Carries only the volumes. The view's onReceivedVoiceVolumes also needs an int
             * interval, the type provideVoiceAlignmentEachDialsMilliSeconds returns.
             */
            void onReceivedVoiceVolumes(float[] volumes);
        }

        /**
         * 编辑数据变更回调
         */
        interface Binder {
            /**
             * Reports an int id, the same type IView.onReceivedCoverStyleId takes.
             */
            void onCoverStyleIdChanged(int styleId);

            void onCoverTitleChanged(String title);

            void onDeEsserChanged(int deEsserId);

            /**
             * The de-esser flow is split across a resume flag, a stop with no arguments, times
             * with an isResumePlay flag and a failure with no details.
             */
            void onDeEsserResumePlay(boolean resume);

            void onDeEsserStopPlay();

            /**
             * Delivers engine EsserTime values, while the view takes an ArrayList of seek-bar
             * anchors, so the times are converted before they are shown.
             */
            void onDeEsserTime(EsserTime[] esserTimes, boolean isResumePlay);

            void onDeEsserTimeFail();

            void onDeNoiseChanged(int deNoiseId);

            /**
             * Carries volume and voice as floats. IView.onReceivedDialogues additionally takes
             * position and total ints.
             */
            void onDialoguesChanged(List<MoodDialogueEntity> dialogues, float volume, float voice);

            /**
             * Reports the color entity, the int mode and the style. The view's
             * onReceivedDialogueStyles takes an index, the mode, a hasBind flag and the style.
             */
            void onDialoguesStyleChanged(MoodDialogueColorEntity color, int colorMode, MoodDialogueStyle style);

            void onEQChanged(MoodEditEqualizerType equalizerType);

            /**
             * Has the same File and custom image list parameters as IView.onReceivedImages.
             */
            void onImageChanged(File currentCameraPath, List<MoodCustomImageEntity> customImages);

            void onMusicChanged(MoodMusicEntity music);

            void onProcessAddedStickerFailed();

            void onProcessAddedStickerSucceed(MoodAddedStickerEntity addedSticker);

            void onProcessCustomImagesFailed();

            void onProcessCustomImagesSucceed(List<MoodCustomImageEntity> customImages);

            void onRequestEditParameters(String parameters);

            /**
             * Failure callbacks carry an int code and a String message, which none of the view's
             * failure methods accept.
             */
            void onRequestImageCategoriesFailed(int code, String message);

            void onRequestImageCategoriesSucceed();

            void onRequestImageCategoryImagesFailed(int position, MoodImageCategoryEntity mCategory, int code, String message);

            void onRequestImageCategoryImagesSucceed(int position, MoodImageCategoryEntity mCategory);

            void onRequestImageCategoryMoreImagesFailed(int position, MoodImageCategoryEntity mCategory, int code, String message);

            /**
             * The end flag has the same type as the third argument of
             * IView.onReceivedImageCategoryMoreImages.
             */
            void onRequestImageCategoryMoreImagesSucceed(int position, MoodImageCategoryEntity mCategory, boolean end);

            void onRequestMusicCategoriesFailed(int code, String message);

            void onRequestMusicCategoriesSucceed();

            void onRequestMusicCategoryMoreMusicsFailed(int position, MoodMusicCategoryEntity mCategory, int code, String message);

            /**
             * The done flag has the same type as the third argument of
             * IView.onReceivedMusicCategoryMoreMusics.
             */
            void onRequestMusicCategoryMoreMusicsSucceed(int position, MoodMusicCategoryEntity mCategory, boolean done);

            void onRequestMusicCategoryMusicsFailed(int position, MoodMusicCategoryEntity mCategory, int code, String message);

            void onRequestMusicCategoryMusicsSucceed(int position, MoodMusicCategoryEntity mCategory);

            void onRequestStickerCategoriesFailed(int code, String message);

            void onRequestStickerCategoriesSucceed();

            void onRequestStickerCategoryMoreStickersFailed(int position, MoodStickerCategoryEntity mCategory, int code, String message);

            /**
             * hasMore has the same type as the third argument of
             * IView.onReceivedStickerCategoryMoreStickers.
             */
            void onRequestStickerCategoryMoreStickersSucceed(int position, MoodStickerCategoryEntity mCategory, boolean hasMore);

            void onRequestStickerCategoryStickersFailed(int position, MoodStickerCategoryEntity mCategory, int code, String message);

            void onRequestStickerCategoryStickersSucceed(int position, MoodStickerCategoryEntity mCategory);

            void onReverberationIdChanged(int reverberationId);

            /**
             * onStickerAdded, onStickerDeleted and onStickersInitialed have the same parameter
             * lists as the view's onReceivedStickersAdded, onReceivedStickerDeleted and
             * onReceivedStickersInitialed.
             */
            void onStickerAdded(MoodAddedStickerEntity addedSticker, List<MoodAddedStickerEntity> addedStickers);

            void onStickerDeleted(int deletedStickerIndex, List<MoodAddedStickerEntity> addedStickers);

            void onStickersInitialed(List<MoodAddedStickerEntity> addedStickers);

            void onToneIdChanged(int toneId);
        }
    }

    /**
     * Declared as an abstract class rather than an interface and typed on this contract's IView
     * and IModel. Every member declared here is public abstract.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        public abstract void openFeedbackDialog();

        public abstract void seekTo(int progress);

        public abstract void fanciedSeekTo(int timeMillis);

        public abstract void showExperienceTip();

        public abstract void dismissExperienceTip();

        public abstract void doNotShowAgainExperienceTip();

        /**
         * The flag has no counterpart in the view, whose score-configure method
         * onReceivedGoneScoreConfigure takes no parameters.
         */
        public abstract void openScoreConfigure(boolean isFromWatchRecord);

        /**
         * 打开VIP
         */
        public abstract void openVip();

        /**
         * 发布维作品
         */
        public abstract void publishMood();

        /**
         * 返回处理
         */
        public abstract void handleBackPressed();

        /**
         * 开启编辑对话组件
         */
        public abstract void openEditDialogueComponent(boolean isShowVoiceTaVolumeConfig);

        /**
         * 检查歌词预览是否隐藏
         */
        public abstract void checkLyricsPreviewIsHide();

        public abstract void showLyricsIdentificationVoice();

        public abstract void play();

        public abstract void pause();

        /**
         * isPlaying and isManualPause are the only presenter methods that take no arguments and
         * return a boolean.
         */
        public abstract void playOrPause();

        public abstract boolean isPlaying();

        public abstract boolean isManualPause();

        public abstract void cancelCustomImageSelect();

        public abstract boolean editTune(MoodEditToneType selectedTone);

        /**
         * 进去编辑贴纸
         */
        public abstract void openEditStickerComponent();

        /**
         * 打开编辑封面组件
         */
        public abstract void openEditCoverComponent();

        /**
         * 显示Record again提示
         */
        public abstract void showRecordAgainHint();

        /**
         * 合唱智能识别
         *
         * @param chorusIntelligentRecognition
         */
        public abstract void chorusIntelligentRecognition(boolean chorusIntelligentRecognition);

        /**
         * 打开编辑音量组件
         */
        public abstract void openEditVolumeComponent();

        /**
         * 修改人声对齐
         */
        public abstract void changeVoiceAlignment(int soundVolume);

        /**
         * 打开编辑图片组件
         */
        public abstract void openEditImageComponent();

        /**
         * Takes no title, unlike IModel.changeCoverTitle(String), so the text reaches the
         * presenter some other way.
         */
        public abstract void changeCoverTitle();

        /**
         * changeSourceVoiceVolume, changeVoiceVolume and changeMusicVolume each take a single int.
         */
        public abstract void changeSourceVoiceVolume(int soundVolume);

        public abstract void changeCoverStyle(MoodCoverStyle item);

        /**
         * 无绑定到对话
         */
        public abstract void noneDialogueBind();

        /**
         * Counterpart of noneDialogueBind. Both take no arguments, and the view reports binding as
         * the hasBind flag of onReceivedDialogueStyles.
         */
        public abstract void hasDialogueBind();

        public abstract void closeEditDialogueComponent();

        public abstract void openDialogueTimeEditArea();

        /**
         * Cancel and confirm both take no arguments, so edited times are not passed in. The view
         * has matching open and close time-edit-area instructions.
         */
        public abstract void cancelDialogueTimeEdit();

        public abstract void confirmDialogueTimeEdit();

        public abstract void dropCustomImages();

        /**
         * Has the same signature as IModel.scaleSticker. rotateSticker, deleteSticker and
         * offsetStickerLocation also match their model methods parameter for parameter.
         */
        public abstract void scaleSticker(int index, MoodAddedStickerEntity sticker, float scaleFactor);

        public abstract void addDialogues();

        public abstract void timeDialogue(int index, MoodDialogueEntity entity);

        /**
         * Takes a tone id, a value and isTouchUp. IModel.changeToneId takes a progress and
         * isTouchUp, and IModel.configToneStrength takes a tone id and a strength.
         */
        public abstract void changeToneStrength(int toneId, int soundVolume, boolean isTouchUp);

        public abstract void changeDialogueStyle(MoodDialogueStyle model);

        /**
         * Takes only an animated flag, the same flag the view's cover, music, image, volume and
         * sticker close instructions take. The dialogue close instruction takes none.
         */
        public abstract void closeAnyComponent(boolean animated);

        /**
         * 删除自定义图片
         *
         * @param entity
         */
        public abstract void deleteCustomImage(MoodCustomImageEntity entity, int parsedPathHash);

        /**
         * Presenter category requests take a position and a category but no page, while the
         * model's take a page and no position.
         */
        public abstract void requestMusicCategoryMoreMusics(int position, MoodMusicCategoryEntity mCategory);

        public abstract void buildVideoPlayer(Surface surface);

        public abstract void rangePlayChangedDialogue(MoodDialogueEntity entity);

        public abstract void releaseVideo();

        public abstract void closeEditImageComponent();

        /**
         * The view's text dialog instruction takes the content, a limits int and a listener.
         */
        public abstract void editDialogueContentWithWindow(int index, MoodDialogueEntity entity);

        public abstract void deleteDialogue(int index, MoodDialogueEntity entity);

        public abstract void requestStickerCategories();

        public abstract void requestStickerCategoryMoreStickers(int position, MoodStickerCategoryEntity mCategory);

        public abstract void requestStickerCategoryStickers(int position, MoodStickerCategoryEntity mCategory);

        public abstract void rotateSticker(int index, MoodAddedStickerEntity sticker, float angle);

        public abstract void requestImageCategories();

        public abstract void requestImageCategoryMoreImages(int position, MoodImageCategoryEntity mCategory);

        public abstract void requestImageCategoryImages(int position, MoodImageCategoryEntity mCategory);

        public abstract void customImage();

        public abstract void stopVideo();

        public abstract void horizontalTurnOverImage(MoodCustomImageEntity entity, int stickerWidth);

        public abstract void openEditMusicComponent();

        public abstract void closeEditMusicComponent();

        public abstract void saveDraft();

        public abstract void changeReverberation(MoodEditReverberationType selectedReverberation);

        public abstract void verticalTurnOverImage(MoodCustomImageEntity entity, int stickerHeight);

        public abstract void updateImageRange(int index, MoodCustomImageEntity entity, float left, float top, float right, float bottom);

        public abstract void changeMusic(MoodMusicEntity entity);

        public abstract void closeEditStickerComponent();

        public abstract void changeVoiceVolume(int soundVolume);

        /**
         * 编辑降噪
         *
         * @param deNoiseType
         * @return
         */
        public abstract boolean editDeNoise(MoodEditDeNoiseType deNoiseType);

        /**
         * 上传EQ参数
         */
        public abstract void uploadEQParams();

        public abstract void closeEditVolumeComponent();

        public abstract void deleteSticker(int index, MoodAddedStickerEntity sticker);

        public abstract void offsetStickerLocation(int index, MoodAddedStickerEntity sticker, float x, float y, int stickerWidth, int stickerHeight);

        public abstract void offsetDialogueLocation(int index, MoodDialogueEntity dialogueEntity, float x, float y);

        /**
         * 关闭编辑封面组件
         */
        public abstract void closeEditCoverComponent();

        /**
         * Adds an isFromUser flag that IModel.changeImage does not take.
         */
        public abstract void changeImage(MoodImageEntity entity, boolean isFromUser);

        public abstract void selectCustomImage(MoodCustomImageEntity entity, int position);

        /**
         * The angle is an int here, as in IModel.rotateImage, while sticker rotation uses a float.
         */
        public abstract void rotateImage(MoodCustomImageEntity entity, int angle);

        public abstract void addMoreCustomImages();

        /**
         * 编辑对话颜色
         *
         * @param position
         * @param selectedDialogue
         */
        public abstract void editDialogueColor(int position, MoodDialogueColorEntity selectedDialogue);

        public abstract void requestMusicCategories();

        public abstract void changeMusicVolume(int i);

        /**
         * Takes a catalogue MoodStickerEntity, the parameter type of IModel.processAddedSticker,
         * not that of IModel.addSticker.
         */
        public abstract void addSticker(MoodStickerEntity entity);

        public abstract void requestMusicCategoryMusics(int position, MoodMusicCategoryEntity mCategory);

        /**
         * 编辑EQ
         *
         * @param selectedEQ
         * @return
         */
        public abstract boolean editEqualizer(MoodEditEqualizerType selectedEQ);

        /**
         * 修改EQ
         *
         * @param equalizerType
         */
        public abstract void changeEQ(MoodEditEqualizerType equalizerType);

        /**
         * Adds an isLastChanged flag beyond what IModel.configEQParam takes.
         */
        public abstract void changeEQParam(MoodEditEQParams eqParams, boolean isLastChanged);

        public abstract void changeDialogueColorMode(int colorType);

        public abstract void changeDeNoise(MoodEditDeNoiseType item);

        public abstract void changeTone(MoodEditToneType selectedTone);

        /**
         * 编辑混响
         *
         * @param selectedReverberation
         * @return
         */
        public abstract boolean editReverberation(MoodEditReverberationType selectedReverberation);

        /**
         * Returns a boolean like the other edit-effect methods and takes the same type as
         * IView.onReceivedDeEsser.
         */
        public abstract boolean editDeEsser(MoodEditDeEsserType selectedDeEsserType);

        public abstract void changeDeEsser(MoodEditDeEsserType mDeEsserType);

        /**
         * 切换是否使用合唱图片头像
         */
        public abstract void switchChorusImageAvatar();

        /**
         * 改变混响强度
         *
         * @param reverberationId
         * @param progress
         * @param isTouchUp
         */
        public abstract void changeReverberationStrength(int reverberationId, int progress, boolean isTouchUp);
    }

}
