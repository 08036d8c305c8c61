/*
 * Declares the MVP contract for an editing screen: IView receives display instructions, IModel
 * holds playback, audio effects, images, stickers and edit materials, and the abstract IPresenter
 * lists the actions the screen can ask for. The model reports back through two callback
 * interfaces. Binder carries resource, sticker, image and effect results, and PlayModuleBinder
 * carries playback events. Each is registered by a call that returns a Subscription. Every request
 * method on IModel returns void, so its outcome has to arrive through these callbacks, while the
 * provide methods return current state directly.
 */
package com.pelnoren.chunk.controller.activity.mood.accompanied;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audioengine.model.EsserTime;
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.widget.MoodSeekBarAnchor;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.edit.export.InstrumentAccompaniedScreenshotCallback;
import com.pelnoren.chunk.controller.dialog.mood.MoodEditPageReturnDialog;
import com.pelnoren.chunk.model.mood.MoodResources;
import com.pelnoren.chunk.model.mood.accompanied.ChordPressRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricEntity;
import com.pelnoren.chunk.model.mood.edit.AbsMoodResourceEntity;
import com.pelnoren.chunk.model.mood.edit.MoodAddedStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodCustomImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeEsserType;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeNoiseType;
import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;
import com.pelnoren.chunk.model.mood.edit.MoodEditReverberationType;
import com.pelnoren.chunk.model.mood.edit.MoodEditToneType;
import com.pelnoren.chunk.model.mood.edit.MoodImageCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickerCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MusicInstrumentAccompaniedMaterials;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no access modifier, so the contract and everything nested in it can be used only from this
 * package.
 */
interface MusicInstrumentAccompaniedEditContract {

    /**
     * The view is typed to a FragmentActivity host through the base contract's type parameter.
     * Every method here returns void except five: the tune, equalizer, reverberation, de-esser and
     * de-noise methods, which return a boolean.
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        /**
         * Passes all recording parameters in a single call: lyric entity, timing limits, first
         * chord index, pitch and a video flag. An implementation therefore gets them together
         * rather than across several callbacks.
         */
        void onReceivedRecordParams(String notationName, MusicInstrumentAccompaniedLyricEntity lyricEntity,
                                    int maxTipTime, int recordTimeTotalLength, int firstChordIndex, int pitch,
                                    boolean hasVideo);

        void onReceivedShowExperienceTip();

        void onReceivedDismissExperienceTip();

        void onReceivedLyricScrolled(int position);

        void onReceivedChordClicked(String chordName);

        void onReceivedShowOrHideVideoSeekBar(boolean showSeekBar);

        void onReceivedDeEsserClearPassingAnchor();

        /**
         * Anchors arrive as an ArrayList of seek-bar anchor entities, and
         * onReceivedDeEsserClearPassingAnchor is the separate call with no arguments that clears
         * them.
         */
        void onReceivedDeEsserShowPassingAnchor(ArrayList<MoodSeekBarAnchor.AnchorEntity> anchors);

        void onReceivedRequestImageCategoriesFailed();

        void onReceivedImageCategories(List<MoodImageCategoryEntity> categories);

        /**
         * The failed and succeeded callbacks for a category's images carry the same int and
         * category object, so a result can be matched to the request it answers.
         */
        void onReceivedRequestImageCategoryImagesFailed(int imageCategoryId, MoodImageCategoryEntity category);

        void onReceivedImageCategoryImages(int imageCategoryId, MoodImageCategoryEntity category);

        void onReceivedRequestImageCategoryMoreImagesFailed(int nextPageId, MoodImageCategoryEntity category);

        /**
         * Only the more-images success call carries a hasNext flag; the first-page calls carry no
         * flag.
         */
        void onReceivedImageCategoryMoreImages(int nextPageId, MoodImageCategoryEntity category, boolean hasNext);

        void onReceivedRequestStickerCategoriesFailed();

        void onReceivedStickerCategories(List<MoodStickerCategoryEntity> categories);

        void onReceivedRequestMoodCategoryStickersFailed(int stickerCategoryId, MoodStickerCategoryEntity category);

        void onReceivedMoodCategoryStickers(int stickerPageId, MoodStickerCategoryEntity category);

        void onReceivedRequestStickerCategoryMoreStickersFailed(int page, MoodStickerCategoryEntity category);

        /**
         * As with images, only the more-stickers success call has a flag saying whether further
         * pages exist.
         */
        void onReceivedStickerCategoryMoreStickers(int page, MoodStickerCategoryEntity category, boolean hasMore);

        /**
         * The initial, added and deleted sticker notifications each carry a List of added-sticker
         * entities. The add call also names the single new sticker, and the delete call gives an
         * index.
         */
        void onReceivedStickersInitialed(List<MoodAddedStickerEntity> stickers);

        void onReceivedStickersAdded(MoodAddedStickerEntity addedAnchor, List<MoodAddedStickerEntity> addedSticker);

        void onReceivedStickerDeleted(int deleteIndex, List<MoodAddedStickerEntity> removedStickers);

        /**
         * Repeats the signature of PlayModuleBinder.onPlayProgressUpdated, including the
         * shouldUpdateDeEsserTime flag, so a progress event can be passed on unchanged.
         */
        void onPlayProgressUpdated(int offsetTime, boolean shouldUpdateDeEsserTime);

        void onReceivedPitchChanged(int pitch);

        void onReceivedShowRecordAgain();

        void onReceivedHideRecordAgain();

        void onReceivedPlayStarted();

        void onReceivedPlayStopped();

        /**
         * The view gets a callback object instead of returning an image, so capture can complete
         * later and report through InstrumentAccompaniedScreenshotCallback.
         */
        void onReceivedPrepareScreenshotInstructions(InstrumentAccompaniedScreenshotCallback callback);

        /**
         * The caller supplies the dialog listener, so the choice made in the return dialog goes
         * back to that caller and not to the view.
         */
        void onReceivedShowReturnDialogInstructions(MoodEditPageReturnDialog.MoodEditPageReturnDialogListener listener);

        void onReceivedOpenAnimationConfig(int duration);

        /**
         * Each effect kind arrives as an array of choices plus the current choice, followed by
         * volume, alignment and pitch values. The model exposes the tone, reverberation, de-noise
         * and de-esser selections as int ids, while this call takes enum types. Whoever builds
         * this call from IModel must therefore map those ids to types. The equalizer is the only
         * one the model already returns as a type, through provideEQ.
         */
        void onReceivedOpenEditVolumeComponentInstruction(MoodEditToneType[] toneTypes, MoodEditToneType selectedTone, MoodEditReverberationType[] reverberationTypes, MoodEditReverberationType selectedReverberation, MoodEditEqualizerType[] equalizerTypes, MoodEditEqualizerType selectedEqualizer, MoodEditDeNoiseType[] deNoiseTypes, MoodEditDeNoiseType selectedDeNoise, MoodEditDeEsserType[] deEsserTypes, MoodEditDeEsserType selectedDeEsser, int musicVolume, int musicMaxVolume, int voiceVolume, int voiceMaxVolume, int voiceAlignment, int recommendVoiceAlignment, int voiceDialTime, int pitch, boolean image, boolean isCameraMood);

        /**
         * Each of the three close instructions takes an animated flag, the same flag that
         * IPresenter.closeAnyComponent accepts.
         */
        void onReceivedCloseEditVolumeComponentInstruction(boolean animated);

        void onReceivedOpenEditImageComponentInstruction(List<MoodImageCategoryEntity> categories, List<MoodCustomImageEntity> images);

        void onReceivedCloseEditImageComponentInstruction(boolean animated);

        void onReceivedOpenEditStickerComponentInstruction(List<MoodStickerCategoryEntity> categories);

        void onReceivedCloseEditStickerComponentInstruction(boolean animated);

        void onReceivedCloseAnimationConfig(int duration);

        /**
         * Returns a boolean, as the presenter's editTune does, so the view's answer can be passed
         * straight back to the presenter's caller. The same pairing exists for equalizer,
         * reverberation, de-esser and de-noise.
         */
        boolean onReceivedEditTune(MoodEditToneType toneType);

        /**
         * Only tone and reverberation change notifications carry a strength; the equalizer,
         * de-esser and de-noise ones pass just the type.
         */
        void onReceivedToneChanged(MoodEditToneType toneType, int toneStrength);

        boolean onReceivedEditEqualizer(MoodEditEqualizerType equalizerType);

        void onReceivedEQChanged(MoodEditEqualizerType equalizerType);

        void onReceivedOpenEQParamsDialogInstructions(MoodEditEqualizerType equalizerType);

        boolean onReceivedEditReverberation(MoodEditReverberationType reverberationType);

        void onReceivedReverberationChanged(MoodEditReverberationType reverberationType, int reverberationStrength);

        boolean onReceivedDeEsser(MoodEditDeEsserType deEsserType);

        void onReceivedDeEsserChanged(MoodEditDeEsserType deEsserType);

        boolean onReceivedDeNoise(MoodEditDeNoiseType deNoiseType);

        void onReceivedDeNoiseChanged(MoodEditDeNoiseType deNoiseType);

        /**
         * Takes the same parameter types as Binder.onImageChanged, a File plus the custom-image
         * list, so that result can be forwarded as is.
         */
        void onReceivedImages(File imageTempFile, List<MoodCustomImageEntity> imageEntities);
    }

    /**
     * Request methods return void and report through Binder, while the provide methods return
     * current values at the moment they are called.
     */
    interface IModel extends MVPFrameContract.IModel {

        /**
         * Two separate intervals are configured, one for progress notification and one for handing
         * progress to the main thread. This contract fixes neither their units nor how the two
         * relate.
         */
        void configProgressNotifyInterval(int interval);

        void configProgressNotifyToMainThreadInterval(int interval);

        /**
         * The config methods take a killCache flag, while the change methods take isPlaying, so a
         * switch can behave differently during playback. Strength is set apart from the id, and
         * tone and reverberation follow the same three-method pattern.
         */
        void configTone(int toneId, boolean killCache);

        void changeToneId(int toneId, boolean isPlaying);

        void configToneStrength(int toneId, int toneStrength);

        void changeMusicVolume(int musicVolume);

        void changeVoiceVolume(int volume);

        void changeVoiceAlignment(int voiceAlignment);

        /**
         * There are three seek variants: this one runs a Runnable once the seek completes, and
         * fanciedSeekTo and seekTo take only the offset.
         */
        void fanciedSeekToWithRunnable(int timeOffset, Runnable completeRunnable);

        void fanciedSeekTo(int timeOffset);

        void seekTo(int timeOffset);

        void configReverberation(int reverberationId, boolean killCache);

        void changeReverberationId(int reverberationId, boolean isPlaying);

        void configReverberationStrength(int reverberationId, int reverberationStrength);

        /**
         * De-noise and de-esser are configured by int id but changed by enum type, whereas the
         * equalizer uses its type for both config and change.
         */
        void configDeNoise(int deNoiseId);

        void changeDeNoise(MoodEditDeNoiseType deNoiseType);

        void configDeEsser(int deEsserId);

        void changeDeEsser(MoodEditDeEsserType deEsserType);

        void configEQParam(MoodEditEQParams params);

        void configEQ(MoodEditEqualizerType equalizerType);

        void changeEQ(MoodEditEqualizerType equalizerType);

        /**
         * The audio service is subscribed and unsubscribed as a pair, as the play module is bound
         * and unbound. On the play module, the bind side returns a Subscription.
         */
        void subscribeAudioService(Context context, String noteName, String serviceAddress);

        void unsubscribeAudioService();

        void unbindPlayModule();

        /**
         * Registers the PlayModuleBinder that receives playback events, and the returned
         * Subscription is the handle for that registration.
         */
        Subscription bindPlayModule(Context context, PlayModuleBinder playModuleBinder);

        void pausePlay();

        void pausePlayWithoutNotify();

        void resumePlay();

        void stopPlay();

        void startPlay();

        /**
         * Every image and sticker request takes a MoodResourcesFileGenerator, and the paged
         * variants also take the page to fetch. Binder has a succeeded and a failed callback for
         * each of these requests.
         */
        void requestImageCategories(Context context, MoodResourcesFileGenerator resourcesFileGenerator);

        void requestImageCategoryImages(Context context, MoodImageCategoryEntity categoryEntity, int requestPage, MoodResourcesFileGenerator resourcesFileGenerator);

        void requestImageCategoryMoreImages(Context context, MoodImageCategoryEntity categoryEntity, int requestPage, MoodResourcesFileGenerator resourcesFileGenerator);

        void requestStickerCategories(Context context, MoodResourcesFileGenerator resourcesFileGenerator);

        void requestStickerCategoryStickers(Context context, MoodStickerCategoryEntity categoryEntity, int requestPage, MoodResourcesFileGenerator resourcesFileGenerator);

        void requestStickerCategoryMoreStickers(Context context, MoodStickerCategoryEntity categoryEntity, int stickerPage, MoodResourcesFileGenerator resourcesFileGenerator);

        /**
         * Sticker transforms identify the sticker by both a location int and the entity itself,
         * while image transforms further down take only the entity and an int status.
         */
        void rotateSticker(int location, MoodAddedStickerEntity stickerEntity, float degree);

        void initialMaterials(MusicInstrumentAccompaniedMaterials materials, boolean hasDraft);

        <T extends AbsMoodResourceEntity> void loadMoodResource(T resourceEntity, MoodResourcesFileGenerator resourcesFileGenerator, MoodResources.ResourceLoadListener<T> loadListener);

        /**
         * Unlike the other resource calls, this one takes a MusicInstrumentResourceFileGenerator
         * plus a ContentResolver for reading the picked image Uris. Binder declares
         * onProcessCustomImagesSucceed and onProcessCustomImagesFailed for its outcome.
         */
        void processSelectedCustomImages(ContentResolver contentResolver, MusicInstrumentResourceFileGenerator resourceFileGenerator, List<Uri> imageUris);

        void changeCustomImage(List<MoodCustomImageEntity> customImageEntities);

        void changeImage(MoodImageEntity image);

        void dropCustomImages();

        void updateImageRange(int location, MoodCustomImageEntity imageEntity, float left, float top, float right, float bottom);

        /**
         * Takes a catalogue sticker, and Binder offers onProcessAddedStickerSucceed and
         * onProcessAddedStickerFailed for the result. addSticker, below, takes the added-sticker
         * type that the success callback delivers.
         */
        void processAddedSticker(MoodStickerEntity moodStickerEntity);

        void deleteSticker(int removedStickerId, MoodAddedStickerEntity stickerEntity);

        void addSticker(MoodAddedStickerEntity stickerEntity);

        void offsetStickerLocation(int location, MoodAddedStickerEntity stickerEntity, float xOffset, float yOffset, int rectWidth, int rectHeight);

        void scaleSticker(int location, MoodAddedStickerEntity stickerEntity, float scale);

        void verticalTurnOverImage(MoodCustomImageEntity imageEntity, int status);

        void horizontalTurnOverImage(MoodCustomImageEntity imageEntity, int status);

        void rotateImage(MoodCustomImageEntity imageEntity, int status);

        void deleteCustomImage(MoodCustomImageEntity customImageEntity, int deleteIndex);

        /**
         * The returned Subscription is the handle for the Binder registration, and unbind is the
         * matching teardown.
         */
        Subscription bind(Binder binder);

        void unbind();

        MusicInstrumentAccompaniedMaterials provideMaterials();

        MoodEditToneType[] provideCanSelectedTones();

        int provideToneId();

        MoodEditReverberationType[] provideCanSelectedReverberations();

        int provideReverberationId();

        MoodEditEqualizerType[] provideCanSelectedEqualizers();

        MoodEditEqualizerType provideEQ();

        MoodEditDeNoiseType[] provideCanSelectedDeNoise();

        int provideDeNoiseId();

        MoodEditDeEsserType[] provideCanSelectedDeEsser();

        int provideDeEsserId();

        int provideMusicMaxVolume();

        int provideVoiceMaxVolume();

        int provideVideoSize();

        int provideVoiceAlignmentEachDialsMilliSeconds();

        MusicInstrumentAccompaniedLyricEntity provideLyric();

        int provideDurationTimeMillis();

        int provideProgressTimeMillis();

        int provideCurrentPitchValueWithOffset();

        int provideCurrentChordIndexInLyric();

        /**
         * The get request takes only a Context, while the post request also takes a mix log path.
         * Binder.onRequestEditParameters delivers a path string back.
         */
        void requestGetEditParameters(Context context);

        void requestPostEditParameters(Context context, String mixLogPath);

        String provideNotationName();

        List<MoodImageCategoryEntity> provideImageCategories();

        List<MoodCustomImageEntity> provideCustomImages();

        List<MoodStickerCategoryEntity> provideStickerCategories();

        int provideAddedStickersCount();

        int provideCurrentMusicVolume();

        int provideCurrentVoiceVolume();

        int provideCurrentVoiceAlignment();

        int provideRecommendVoiceAlignment();

        /**
         * Callback interface the model reports through once registered with bind. Its failed
         * callbacks carry an error code and message, which the view's matching failed methods have
         * no parameters for, so that detail stops at whoever implements this interface.
         */
        interface Binder {

            /**
             * Delivers an array of de-esser timestamps together with a check flag, and
             * onDeEsserTimeFail is the failure counterpart with no arguments.
             */
            void onDeEsserTime(EsserTime[] esserTimes, boolean checkDeEsserTimestamp);

            void onDeEsserTimeFail();

            /**
             * Reports a ChordPressRecordEntity, while the view's onReceivedChordClicked takes only
             * a chord name. Forwarding it therefore means taking the name out of the entity first.
             */
            void onChordClicked(ChordPressRecordEntity entity);

            void onLyricScrolled(int location);

            void onPitchChanged(int pitch);

            void onImageChanged(File image, List<MoodCustomImageEntity> customImageEntities);

            void onRequestImageCategoriesFailed(int errorCode, String errorMessage);

            void onRequestImageCategoriesSucceed();

            void onRequestImageCategoryImagesFailed(int page, MoodImageCategoryEntity categoryEntity, int errorCode, String errorMessage);

            void onRequestImageCategoryImagesSucceed(int page, MoodImageCategoryEntity categoryEntity);

            void onRequestImageCategoryMoreImagesFailed(int page, MoodImageCategoryEntity categoryEntity, int errorCode, String errorMessage);

            void onRequestImageCategoryMoreImagesSucceed(int page, MoodImageCategoryEntity categoryEntity, boolean has);

            void onRequestStickerCategoriesFailed(int errorCode, String errorMessage);

            void onRequestStickerCategoriesSucceed();

            void onRequestStickerCategoryStickersFailed(int page, MoodStickerCategoryEntity categoryEntity, int errorCode, String errorMessage);

            void onRequestStickerCategoryStickersSucceed(int page, MoodStickerCategoryEntity categoryEntity);

            void onRequestStickerCategoryMoreStickersFailed(int page, MoodStickerCategoryEntity categoryEntity, int errorCode, String errorMessage);

            void onRequestStickerCategoryMoreStickersSucceed(int page, MoodStickerCategoryEntity categoryEntity, boolean hasNext);

            void onStickersInitialed(List<MoodAddedStickerEntity> addedStickers);

            void onStickerAdded(MoodAddedStickerEntity stickerEntity, List<MoodAddedStickerEntity> stickerEntities);

            void onStickerDeleted(int location, List<MoodAddedStickerEntity> stickerEntities);

            void onProcessCustomImagesFailed();

            void onProcessCustomImagesSucceed(List<MoodCustomImageEntity> customImageEntities);

            void onProcessAddedStickerFailed();

            void onProcessAddedStickerSucceed(MoodAddedStickerEntity addedSticker);

            void onRequestEditParameters(String path);

            /**
             * Tone, reverberation, de-esser and de-noise changes are reported as int ids, but the
             * equalizer as its type, the same split as in IModel's provide methods.
             */
            void onToneIdChanged(int toneId);

            void onReverberationIdChanged(int reverberationId);

            void onEQChanged(MoodEditEqualizerType equalizerType);

            void onDeEsserChanged(int deEsserId);

            /**
             * De-esser handling has its own playback hooks: a resume that carries a keepStatus
             * flag, and a stop.
             */
            void onDeEsserResumePlay(boolean keepStatus);

            void onDeEsserStopPlay();

            void onDeNoiseChanged(int deNoiseId);
        }

        /**
         * Playback callbacks registered through bindPlayModule. Besides start and stop, which the
         * view also has, they add resume, pause, a manual flag on stop and a de-esser loading
         * notice with no direct view counterpart.
         */
        interface PlayModuleBinder {

            void onReceivedDeEsserShowLoading();

            void onPlayStarted();

            void onPlayResumed();

            void onPlayPaused();

            /**
             * The manually flag separates a manual stop from any other kind; the view's
             * onReceivedPlayStopped takes no such flag.
             */
            void onPlayStopped(boolean manually);

            void onPlayProgressUpdated(int offsetTime, boolean shouldUpdateDeEsserTime);
        }
    }

    /**
     * Declared as an abstract class, not an interface, because it extends the base presenter class
     * parameterised with IView and IModel. Every action declared here is abstract.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        public abstract boolean isManualPause();

        public abstract void pause();

        public abstract void play();

        public abstract void playOrPause();

        public abstract void requestImageCategories();

        public abstract void requestImageCategoryImages(int imageCategoryId, MoodImageCategoryEntity categoryEntity);

        public abstract void requestImageCategoryMoreImages(int nextPageId, MoodImageCategoryEntity categoryEntity);

        public abstract void requestStickerCategories();

        public abstract void requestStickerCategoryStickers(int stickerPageId, MoodStickerCategoryEntity imageCategoryEntity);

        public abstract void requestStickerCategoryMoreStickers(int nextPageId, MoodStickerCategoryEntity imageCategoryEntity);

        public abstract void dropCustomImages();

        public abstract void rotateSticker(int location, MoodAddedStickerEntity stickerEntity, float degree);

        public abstract void showExperienceTip();

        public abstract void doNotShowAgainExperienceTip();

        public abstract void dismissExperienceTip();

        public abstract boolean editDeEsser(MoodEditDeEsserType deEsserType);

        public abstract boolean editDeNoise(MoodEditDeNoiseType deNoiseType);

        public abstract boolean editEqualizer(MoodEditEqualizerType equalizerType);

        public abstract boolean editReverberation(MoodEditReverberationType reverberationType);

        public abstract boolean editTune(MoodEditToneType toneType);

        public abstract void fanciedSeekTo(int timeOffset);

        public abstract void changeTone(MoodEditToneType toneType);

        /**
         * Strength changes carry the slider progress, the effect id and whether the user made the
         * change, so a value set in code can be told apart from user input.
         */
        public abstract void changeToneStrength(int progress, int id, boolean changeByUser);

        public abstract void changeReverberation(MoodEditReverberationType reverberationType);

        public abstract void changeReverberationStrength(int progress, int id, boolean changeByUser);

        public abstract void changeEQ(MoodEditEqualizerType equalizerType);

        /**
         * Carries a keyUp flag with each parameter change, while uploadEQParams is a separate call
         * with no arguments.
         */
        public abstract void changeEQParam(MoodEditEQParams equalizerParam, boolean keyUp);

        public abstract void uploadEQParams();

        public abstract void changeDeNoise(MoodEditDeNoiseType deNoiseType);

        public abstract void changeDeEsser(MoodEditDeEsserType deEsserType);

        public abstract void changeMusicVolume(int volume);

        public abstract void changeVoiceVolume(int volume);

        public abstract void changeVoiceAlignment(int voiceLocation);

        public abstract void seekTo(int timeOffset);

        public abstract void handleBackPressed();

        public abstract void publishMood();

        public abstract void saveDraft();

        public abstract void changeImage(MoodImageEntity imageEntity);

        public abstract void cancelCustomImageSelect();

        public abstract void customImage();

        public abstract void rotateImage(MoodCustomImageEntity imageEntity, int status);

        public abstract void selectCustomImage(MoodCustomImageEntity imageEntity, int selectedIndex);

        public abstract void scaleSticker(int location, MoodAddedStickerEntity stickerEntity, float scale);

        public abstract void verticalTurnOverImage(MoodCustomImageEntity imageEntity, int status);

        public abstract void horizontalTurnOverImage(MoodCustomImageEntity imageEntity, int status);

        public abstract void deleteCustomImage(MoodCustomImageEntity customImageEntity, int position);

        public abstract void addMoreCustomImages();

        public abstract void addSticker(MoodStickerEntity stickerEntity);

        public abstract void updateImageRange(int location, MoodCustomImageEntity imageEntity, float left, float top, float right, float bottom);

        public abstract void offsetStickerLocation(int location, MoodAddedStickerEntity stickerEntity, float xOffset, float yOffset, int rectWidth, int rectHeight);

        public abstract void deleteSticker(int location, MoodAddedStickerEntity stickerEntity);

        public abstract void openEditStickerComponent();

        public abstract void closeEditStickerComponent();

        public abstract void openEditImageComponent();

        public abstract void closeEditImageComponent();

        public abstract void openEditVolumeComponent();

        public abstract void closeEditVolumeComponent();

        /**
         * A single close call that takes the same animated flag as the view's three close
         * instructions.
         */
        public abstract void closeAnyComponent(boolean animated);

        public abstract void showRecordAgainHint();

        public abstract void openVip();
    }

}
