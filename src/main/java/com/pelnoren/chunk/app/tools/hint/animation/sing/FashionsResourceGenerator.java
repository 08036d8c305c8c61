/*
 * Builds the Lottie animation entities and the dressed doll bitmap used when a user sings, and
 * delivers each result on the UI thread. The public entry points check their input, post a Task to
 * the background, and fetch an AnimInfo config through ResConfLoadProxy. LottieAnimationManager
 * then builds the entity from that config. For the begin-sing animation, a doll bitmap is rendered
 * through CosPlayManager and swapped in with replaceDoll. The combined methods first build the
 * during-sing (IN_MIC) animation, then the begin-sing (ON_MIC) one, and wrap both in a pair
 * object. A null result reports failure or a missing config.
 */
package com.pelnoren.chunk.app.tools.hint.animation.sing;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.cosplay.CosPlayManager;
import com.pelnoren.chunk.app.cosplay.animation.LottieCosPlayAnimationManager;
import com.pelnoren.chunk.app.cosplay.info.AnimInfo;
import com.pelnoren.chunk.app.cosplay.info.CosPlayInfo;
import com.pelnoren.chunk.app.cosplay.util.CosPlayDollItemsCompleteListener2;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.ResConfLoadProxy;
import com.pelnoren.chunk.app.tools.hint.animation.UnsynchronizedAnimationId;
import com.pelnoren.chunk.app.tools.other.ResConfManager;
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.room.dress.AnchorOrDuetDeputyDressInfo;
import com.pelnoren.chunk.model.room.dress.DuetEffects;
import com.pelnoren.chunk.model.room.dress.SingEffects;

import java.io.File;
import java.util.ArrayList;

public class FashionsResourceGenerator {

    /**
     * Adapter whose two methods do nothing by default, so callers override only the ones they
     * need; every callback parameter in this class is typed as Callback, not ICallback.
     */
    public abstract static class Callback<T> implements ICallback<T> {

        @Override
        public void onGenerateFinished( T result ) {

        }

        @Override
        public void onDownloading() {

        }
    }

    /**
     * onGenerateFinished receives the built result, or null on failure; onDownloading is forwarded
     * from LottieAnimationManager while resources are still being fetched.
     */
    public interface ICallback<T> {

        void onGenerateFinished( T result );

        void onDownloading();
    }

    /**
     * reqWidth must be positive or exactly Integer.MIN_VALUE; any other value, for example 0 or
     * -5, makes the callback receive null without any background work.
     */
    public void generateBeginSingAnimationResources(final Context context, final int onMicQueueEffectId, final int gender, final int[] items, final String nickname, final String protrait, final int yachtLevel, final boolean isDisplayYacht, final int reqWidth, final boolean canLoadConf, final boolean isOnlyNative, final Callback<BeginSingAnimationEntity> callback) {
        // With no callback there is nobody to report to, so nothing is started.
        if (callback == null) return;
        if (context == null || (reqWidth <= 0 && reqWidth != Integer.MIN_VALUE)) {
            callbackAtMainThread(callback, null);
            return;
        }
        // The config lookup and the animation build run inside a background Task; every outcome
        // reaches the caller through callbackAtMainThread or callbackAtMainLoadingThread.
        Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                // Requests the ON_MIC config for this effect id; canLoadConf is passed straight
                // through to ResConfLoadProxy.
                new ResConfLoadProxy().getResConf(context, onMicQueueEffectId, ResConfManager.Internal.Type.ON_MIC, new ResConfLoadProxy.IConfCallback<AnimInfo>() {
                    @Override
                    public void onConfResult(AnimInfo animInfo) {
                        if (animInfo != null) {
                            LottieAnimationManager.ins().generateBeginSingAnimationSync(onMicQueueEffectId, animInfo, nickname, protrait, yachtLevel, isDisplayYacht, isOnlyNative, new LottieAnimationManager.AnimationGenerateCallback<BeginSingAnimationEntity>() {
                                // Kept on the callback object, so once one build has produced an
                                // entity, a later null build no longer reports null.
                                boolean hasAnim = false;

                                @Override
                                public void onBuildFinished(BeginSingAnimationEntity beginSingAnimationEntity) {
                                    if (beginSingAnimationEntity != null) {
                                        hasAnim = true;
                                        // The doll is rendered at the size the animation entity
                                        // reserves for it, and the fashion effect is captured at
                                        // frame 10.
                                        generateDollBitmap(context, items, gender, beginSingAnimationEntity.getDollImageWidth(), beginSingAnimationEntity.getDollImageHeight(), 10, new Callback<Bitmap>() {
                                            // When isOnlyNative is true, only the first doll
                                            // result is forwarded and later ones are dropped;
                                            // otherwise every result is forwarded.
                                            private boolean canRefresh = true;

                                            @Override
                                            public void onGenerateFinished(Bitmap bitmap) {
                                                if (canRefresh) {
                                                    // A null or already recycled bitmap counts as
                                                    // failure, so the caller gets null instead of an
                                                    // entity without a doll.
                                                    if (bitmap != null && !bitmap.isRecycled()) {
                                                        callbackAtMainThread(callback, beginSingAnimationEntity.replaceDoll(bitmap));
                                                    } else {
                                                        callbackAtMainThread(callback, null);
                                                    }
                                                }
                                                if (isOnlyNative) {
                                                    canRefresh = false;
                                                }
                                            }
                                        });
                                    }
                                    // If the build produced no entity, null is reported at once
                                    // instead of rendering a doll.
                                    if (!hasAnim) {
                                        callbackAtMainThread(callback, null);
                                    }
                                }

                                @Override
                                public void onDownloading() {
                                    callbackAtMainLoadingThread(callback);
                                }
                            });
                        } else {
                            // Without a config no animation can be built, so the caller gets null.
                            callbackAtMainThread(callback, null);
                        }
                    }
                }, canLoadConf);
            }
        });
        task.postToBackground();
    }

    /**
     * Builds the during-sing animation from dressInfo.getInMicQueue() first, then the begin-sing
     * animation from getOnMicQueue() with canLoadConf false and isOnlyNative true, and delivers
     * both as a BeginSingAnimationPairs.
     */
    public void generateBeginSingAndDuringSingAnimationResources(final Context context, final DressInfo dressInfo, final String nickname, final String portrait, final int yachtLevel, final boolean isDisplayYacht, final int reqWidth, final Callback<BeginSingAnimationPairs> callback) {
        if (callback == null) return;
        if (context == null || dressInfo == null || (reqWidth <= 0 && reqWidth != Integer.MIN_VALUE)) {
            callbackAtMainThread(callback, null);
            return;
        }
        Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                generateDuringSingAnimationResource(context, dressInfo.getInMicQueue(), false,false, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                    // Becomes true after the first begin-sing result is delivered. A later
                    // onBuildFinished then reports only the singing animation, without rebuilding
                    // begin-sing. For example, a first build gives pair(begin, sing), and a second
                    // build gives pair(null, sing2).
                    private boolean isOnlyShowInMic = false;

                    @Override
                    public void onBuildFinished(final AbsLottieAnimationEntity singingAnim) {
                        if (isOnlyShowInMic) {
                            if (singingAnim != null) {
                                callbackAtMainThread(callback, new BeginSingAnimationPairs(null, singingAnim));
                            } else {
                                callbackAtMainThread(callback, null);
                            }
                            return;
                        }
                        generateBeginSingAnimationResources(context, dressInfo.getOnMicQueue(), dressInfo.getGender(), dressInfo.getItems(), nickname, portrait, yachtLevel, isDisplayYacht, reqWidth, false, true, new Callback<BeginSingAnimationEntity>() {
                            @Override
                            public void onGenerateFinished(BeginSingAnimationEntity beginSingEntity) {
                                // A pair is sent when at least one of the two animations exists;
                                // if both are null, the caller gets null.
                                if (beginSingEntity != null || singingAnim != null) {
                                    callbackAtMainThread(callback, new BeginSingAnimationPairs(beginSingEntity, singingAnim));
                                } else {
                                    callbackAtMainThread(callback, null);
                                }
                                isOnlyShowInMic = true;
                            }
                        });
                    }
                });
            }
        });
        task.postToBackground();
    }

    /**
     * @param withOnMicQueue 动画是否包含上麦特效
     * @param isDeputyMode   是否是合唱模式麦次者
     */
    public void generateNormalRoomSingerAnimationResources(final Context context, final boolean withOnMicQueue, final boolean isDuet, final AnchorOrDuetDeputyDressInfo dressInfo, final String nickname, final String portrait, final int yachtLevel, final boolean isDisplayYacht, final int reqWidth, final boolean isDeputyMode, final Callback<NormalRoomAnchorAnimationPairs> callback) {
        if (callback == null) return;
        if (context == null || dressInfo == null || (reqWidth <= 0 && reqWidth != Integer.MIN_VALUE)) {
            callbackAtMainThread(callback, null);
            return;
        }
        final SingEffects singEffects = dressInfo.getSingEffects();
        final DuetEffects duetEffects = dressInfo.getDuetEffects();
        if (isDuet && (duetEffects == null || singEffects == null)) {
            callbackAtMainThread(callback, null);
            return;
        }
        if (!isDuet && singEffects == null) {
            callbackAtMainThread(callback, null);
            return;
        }

        ITaskHandler taskHandler = new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                // The duet animations are built synchronously in the background before the singing
                // animation, so the same instances appear in every pair delivered below.
                final AbsLottieAnimationEntity duetInMicQueueAnim;
                final AnchorDuetBackgroundAnim duetBackgroundAnim;
                final AbsLottieAnimationEntity duetLinkAnim;
                if (isDuet) {
                    duetInMicQueueAnim = generateNormalRoomDuetInMicQueueAnimationResources(duetEffects.getInMicQueue());
                    // In deputy mode only the duet in-mic-queue animation is built; the background
                    // and link animations stay null.
                    if (!isDeputyMode) {
                        duetBackgroundAnim = generateNormalRoomDuetBackgroundAnimationResources(duetEffects.getBackground());
                        duetLinkAnim = generateNormalRoomDuetLinkAnimationResources(duetEffects.getLink());
                    } else {
                        duetBackgroundAnim = null;
                        duetLinkAnim = null;
                    }
                } else {
                    duetInMicQueueAnim = null;
                    duetBackgroundAnim = null;
                    duetLinkAnim = null;
                }
                generateDuringSingAnimationResource(context, singEffects.getInMicQueue(), false, false, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                    private boolean isOnlyShowInMic = false;

                    @Override
                    public void onBuildFinished(final AbsLottieAnimationEntity singingAnim) {
                        // Without withOnMicQueue, or after begin-sing has already been reported
                        // once, the pair carries a null begin-sing animation. Here a pair object
                        // is sent even when every animation in it is null.
                        if (!withOnMicQueue || isOnlyShowInMic) {
                            callbackAtMainThread(callback, new NormalRoomAnchorAnimationPairs(null, singingAnim, duetInMicQueueAnim, duetBackgroundAnim, duetLinkAnim));
                            return;
                        }
                        generateBeginSingAnimationResources(context, singEffects.getOnMicQueue(), dressInfo.getGender(), dressInfo.getItems(), nickname, portrait, yachtLevel, isDisplayYacht, reqWidth, false, true, new Callback<BeginSingAnimationEntity>() {
                            @Override
                            public void onGenerateFinished(BeginSingAnimationEntity beginSingEntity) {
                                if (beginSingEntity == null && singingAnim == null) {
                                    callbackAtMainThread(callback, new NormalRoomAnchorAnimationPairs(null, null, duetInMicQueueAnim, duetBackgroundAnim, duetLinkAnim));
                                } else {
                                    callbackAtMainThread(callback, new NormalRoomAnchorAnimationPairs(beginSingEntity, singingAnim, duetInMicQueueAnim, duetBackgroundAnim, duetLinkAnim));
                                }
                                // Prevents a later singing-animation build from triggering
                                // begin-sing again.
                                isOnlyShowInMic = true;
                            }
                        });
                    }
                });
            }
        };
        // Unlike the other entry points, this Task is given an explicit empty params array.
        Task task = new Task(-1, taskHandler, new Object[0]);
        task.postToBackground();
    }

    public AbsLottieAnimationEntity generateNormalRoomDuetInMicQueueAnimationResources(int effectId) {
        // The filter maps the server effect id to a local animation id, where 0 means there is
        // none and null is returned; the build runs synchronously on the calling thread.
        effectId = UnsynchronizedAnimationId.filterDuetInMicQueueAnimation(effectId);
        if (effectId != 0) {
            return LottieAnimationManager.ins().generateLocalDefaultAnimationSync(effectId);
        }
        return null;
    }

    public AbsLottieAnimationEntity generateNormalRoomDuetLinkAnimationResources(int effectId) {
        effectId = UnsynchronizedAnimationId.filterDuetLinkAnimation(effectId);
        if (effectId!= 0) {
            return LottieAnimationManager.ins().generateLocalDefaultAnimationSync(effectId);
        }
        return null;
    }

    public AnchorDuetBackgroundAnim generateNormalRoomDuetBackgroundAnimationResources(int effectId) {
        // Both the anchor-side and deputy-side ids must be non-zero; if either side is 0, no
        // background animation is returned at all.
        int anchorActorEffectId = UnsynchronizedAnimationId.filterDuetAnchorBackgroundAnimation(effectId);
        int deputyActorEffectId = UnsynchronizedAnimationId.filterDuetDeputyBackgroundAnimation(effectId);
        if (anchorActorEffectId != 0 && deputyActorEffectId != 0) {
            return new AnchorDuetBackgroundAnim(LottieAnimationManager.ins().generateLocalDefaultAnimationSync(anchorActorEffectId), LottieAnimationManager.ins().generateLocalDefaultAnimationSync(deputyActorEffectId));
        }
        return null;
    }

    /**
     * Wraps the callback in a Task posted to the UI thread, so background work can report results
     * without touching views off the main thread.
     */
    private <T> void callbackAtMainThread(final Callback<T> callback, final T result) {
        if (callback == null) return;
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                callback.onGenerateFinished(result);
            }
        }).postToUI();
    }

    /**
     * UI-thread counterpart of callbackAtMainThread for the onDownloading signal.
     */
    private <T> void callbackAtMainLoadingThread(final Callback<T> callback) {
        if (callback == null) return;
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                callback.onDownloading();
            }
        }).postToUI();
    }

    /**
     * Builds the during-sing animation with isOnlyNative and canLoadConf both false, then posts
     * the entity, which may be null, to the UI thread.
     */
    public void generateDuringSingAnimationResourceAsync(final Context context, final int effectId, final Callback<AbsLottieAnimationEntity> callback) {
        if (callback == null) return;
        if (context == null) {
            callback.onGenerateFinished(null);
        }
        Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                generateDuringSingAnimationResource(context, effectId, false, false, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                    @Override
                    public void onBuildFinished(final AbsLottieAnimationEntity entity) {
                        new Task(-1, new ITaskHandler() {
                            @Override
                            public void handler(Task task, int what, Object[] params) {
                                callback.onGenerateFinished(entity);
                            }
                        }).postToUI();
                    }
                });
            }
        });
        task.postToBackground();
    }

    /**
     * Runs on the calling thread up to the config request. If context is null, it returns without
     * ever invoking the callback. The AnimInfo is passed on even when it is null.
     */
    public void generateDuringSingAnimationResource(final Context context, final int effectId, final boolean isOnlyNative, boolean canLoadConf, final LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity> callback) {
        if (context == null) return;
        new ResConfLoadProxy().getResConf(context, effectId, ResConfManager.Internal.Type.IN_MIC, new ResConfLoadProxy.IConfCallback<AnimInfo>() {
            @Override
            public void onConfResult(AnimInfo animInfo) {
                LottieAnimationManager.ins().generateSingingAnimationSync(effectId, animInfo, isOnlyNative, callback);
            }
        }, canLoadConf);
    }

    /**
     * Background wrapper around generateDollBitmap that hands the bitmap, or null, to the callback
     * on the UI thread.
     */
    public void generateDollBitmapAsync(final Context context, final int[] fashionsItemIds, final int gender, final int reqWidth, final int reqHeight, final int effectFrame, final Callback<Bitmap> callback) {
        if (callback == null) return;
        Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                generateDollBitmap(context, fashionsItemIds, gender, reqWidth, reqHeight, effectFrame, new Callback<Bitmap>() {
                    @Override
                    public void onGenerateFinished(Bitmap bitmap) {
                        callbackAtMainThread(callback, bitmap);
                    }
                });
            }
        });
        task.postToBackground();
    }

    /*
    同步生成Doll位图
    需要配合异步去进行
     */
    private void generateDollBitmap(final Context context, final int[] fashionsItemIds, final int gender, final int reqWidth, final int reqHeight, final int effectFrame, final Callback<Bitmap> callback) {
        // Nothing is rendered when there is no callback to receive the bitmap.
        if (callback == null) return;
        // Missing context or item ids are reported as null synchronously, on the caller's thread.
        if (context == null || fashionsItemIds == null) {
            callback.onGenerateFinished(null);
            return;
        }
        // Assembles the outfit for the given item ids and gender at the requested size; the result
        // arrives through the listener below.
        CosPlayManager.ins().buildCrossDressSync(context, fashionsItemIds, gender, true, reqWidth, reqHeight, new CosPlayDollItemsCompleteListener2() {

            @Override
            public void complete(CrossDressDrawEntity drawEntity, int[] ids, ArrayList<CosPlayInfo> data, int status) {
                // A null draw entity, or a call to the other complete overload or to onFailed,
                // ends with a null result.
                if (drawEntity == null) {
                    callback.onGenerateFinished(null);
                    return;
                }
                AbsLottieAnimationEntity animation = null;
                // Only an item with a non-empty resource path can supply an animation, which is
                // generated from that file.
                if (drawEntity.itemWithAnimation != null && !TextUtils.isEmpty(drawEntity.itemWithAnimation.getResourcePath())) {
                    animation = LottieCosPlayAnimationManager.ins().generateCosPlayAnimSync(drawEntity.itemWithAnimation.getItemId(), new File(drawEntity.itemWithAnimation.getResourcePath()), drawEntity.itemWithAnimation.getEffectType(), false);
                }
                if (animation != null) {
                    // Layers are composited at the origin on a bitmap the size of drawEntity:
                    // first the below layer, then one frame of the fashion effect, then the above
                    // layer.
                    Bitmap doll = Bitmap.createBitmap(drawEntity.width, drawEntity.height, Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(doll);
                    if (drawEntity.below != null && !drawEntity.below.isRecycled()) {
                        canvas.drawBitmap(drawEntity.below, 0, 0, null);
                    }
                    final AutoHeightDefaultAnimationView fashionEffectView = new AutoHeightDefaultAnimationView(context);
                    // The result is delivered later, from an animator update, not within this
                    // call. The callback fires only when the view reports exactly effectFrame, and
                    // the listener then removes itself so the frame is drawn once. After delivery,
                    // drawEntity is recycled.
                    fashionEffectView.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (fashionEffectView.getFrame() == effectFrame) {
                                animation.removeUpdateListener(this);
                                fashionEffectView.draw(canvas);
                                if (drawEntity.above != null && !drawEntity.above.isRecycled()) {
                                    canvas.drawBitmap(drawEntity.above, 0, 0, null);
                                }
                                callback.onGenerateFinished(doll);
                                drawEntity.recycle();
                            }
                        }
                    });
                    // The listener is attached before the animation is prepared. The view is then
                    // measured and laid out at exactly the draw entity's size, so draw(canvas) has
                    // bounds to paint into.
                    fashionEffectView.oncePrepareAnimation(animation, effectFrame);
                    fashionEffectView.measure(View.MeasureSpec.makeMeasureSpec(drawEntity.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(drawEntity.height, View.MeasureSpec.EXACTLY));
                    fashionEffectView.layout(0, 0, fashionEffectView.getMeasuredWidth(), fashionEffectView.getMeasuredHeight());
                } else {
                    // With no animation and at most one layer, that single layer bitmap is
                    // returned as is; with neither layer, the result is null.
                    if (drawEntity.below == null || drawEntity.above == null) {
                        if (drawEntity.below != null) {
                            callback.onGenerateFinished(drawEntity.below);
                        } else if (drawEntity.above != null) {
                            callback.onGenerateFinished(drawEntity.above);
                        } else {
                            callback.onGenerateFinished(null);
                        }
                    } else {
                        // When both layers exist, the outfit is rebuilt with innerBuild from the
                        // CosPlayInfo data, and its below layer is returned if present, else its
                        // above layer. For example, an inner entity with below null and above set
                        // returns above.
                        CrossDressDrawEntity innerEntity = CosPlayManager.ins().innerBuild(false, data, null, reqWidth, reqHeight, gender);
                        if (innerEntity == null) {
                            callback.onGenerateFinished(null);
                        } else if (innerEntity.below != null) {
                            callback.onGenerateFinished(innerEntity.below);
                        } else if (innerEntity.above != null) {
                            callback.onGenerateFinished(innerEntity.above);
                        } else {
                            callback.onGenerateFinished(null);
                        }
                    }
                }
            }

            @Override
            public void complete(CrossDressDrawEntity drawEntity, int[] ids, int status) {
                callback.onGenerateFinished(null);
            }

            @Override
            public void onFailed() {
                callback.onGenerateFinished(null);
            }
        });
    }


}
