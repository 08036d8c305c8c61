/*
 * Drives a screen that waits for a voice chat room game's resources and then enters the room. When
 * the view is created, the presenter asks VoiceChatRoomGameResourceManager to check the resources
 * for the play mode and config that subclasses provide, passing one shared callback. That callback
 * sends download progress to the view, enters the room once resources are prepared, and turns
 * storage, version and failure outcomes into uncancelable dialogs. Retrying from a dialog and
 * returning from cache clearing both rerun the same check. Interceptors and the callback
 * registered in onIViewCreated are released in onIViewDestroyed, so the two calls are expected in
 * pairs.
 */
package com.pelnoren.chunk.game.currency.resource.activity

import android.content.Intent

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.users.cache.CacheClearActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.game.currency.resource.VoiceChatRoomGameResourceManager
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallbackWithDownloadState
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R

interface AbsVoiceChatRoomGameResourceDownloadContract {
    interface IView<View> : MVPFrameContract.IView<View> {
        /**
         * progress and max are passed through as the manager reports them; the presenter's
         * download callback always passes true for isWorkerThread, so an implementation that
         * touches UI may need to switch threads.
         */
        fun onReceivedResourceDownloadProgress(progress: Int, max: Int, isWorkerThread: Boolean)
    }

    abstract class IPresenter<V : IView<*>, M : MVPFrameContract.IModel> : MVPFrameContract.IPresenter<V, M>() {
        /**
         * Built lazily once, so every checkGameResource call and removeGameResourceCheckCallback
         * in onIViewDestroyed receive this same instance.
         */
        private val _resourceCheckCallback: VoiceChatRoomGameResourceCheckCallbackWithDownloadState by lazy {
            object : VoiceChatRoomGameResourceCheckCallbackWithDownloadState {
                override fun onDownloadProgress(manager: VoiceChatRoomGameResourceManager, progress: Int, max: Int) {
                    mView.onReceivedResourceDownloadProgress(progress, max, true)
                }

                /**
                 * isDownloadSucceed is ignored here, so any prepared notification goes on to try
                 * entering the room.
                 */
                override fun onResourcePrepared(manager: VoiceChatRoomGameResourceManager, isDownloadSucceed: Boolean, resourceConfig: VoiceChatRoomGameResourceConfigEntity?) {
                    processDownloadSucceed(resourceConfig)
                }

                override fun onResourceMismatched(manager: VoiceChatRoomGameResourceManager, resourceConfig: VoiceChatRoomGameResourceConfigEntity, resourceMismatchedState: Int) {
                    // Only state 1 is acted on; any other mismatch state shows no dialog and
                    // leaves the screen as it is.
                    when (resourceMismatchedState) {
                        // not enough storage space
                        1 -> {
                            // Subclasses can turn off every dialog from the resource check through
                            // this gate; when it returns false, nothing is shown and the screen is
                            // not finished.
                            if (shouldProcessResourceCheckHint()) {
                                processStorageNotEnough()
                            }
                        }
                        else -> {}
                    }
                }

                override fun onResourceNeedHigherAppVersion(manager: VoiceChatRoomGameResourceManager) {
                    if (shouldProcessResourceCheckHint()) {
                        processNeedHigherAppVersion()
                    }
                }

                override fun onResourceCheckFailed(manager: VoiceChatRoomGameResourceManager, isDownloadFailed: Boolean, errno: Int, errMsg: String?) {
                    if (shouldProcessResourceCheckHint()) {
                        processDownloadFailed(errno, errMsg)
                    }
                }
            }
        }
        /**
         * In each check call this is used when it is non-null; otherwise provideResourceConfig is
         * asked.
         */
        private var _cachedResourceConfig: VoiceChatRoomGameResourceConfigEntity? = null
        /**
         * Lets handleActivityResult recognize the return from CacheClearActivity, which
         * processStorageNotEnough starts.
         */
        private val _cleanCacheRequestCode = 1

        override fun onIViewCreated() {
            ImmersiveHint.addInterceptor()
            BaseApplication.getAppStatusConfig()?.addInterceptor()
            // With no activity available, the check cannot run and the screen is finished instead.
            mView.provideFragmentAct()?.let {
                VoiceChatRoomGameResourceManager.checkGameResource(it, providePlayMode(), _cachedResourceConfig
                        ?: provideResourceConfig(), _resourceCheckCallback)
            } ?: mView.onReceivedFinishInstructions()
        }

        override fun onIViewDestroyed() {
            ImmersiveHint.removeInterceptor()
            BaseApplication.getAppStatusConfig()?.removeInterceptor()
            VoiceChatRoomGameResourceManager.removeGameResourceCheckCallback(_resourceCheckCallback)
        }

        /**
         * resultCode and data are not inspected, so returning from cache clearing reruns the check
         * even if nothing was cleared; other request codes are ignored.
         */
        override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            when (requestCode) {
                _cleanCacheRequestCode -> {
                    mView.provideFragmentAct()?.let {
                        VoiceChatRoomGameResourceManager.checkGameResource(it, providePlayMode(), _cachedResourceConfig
                                ?: provideResourceConfig(), _resourceCheckCallback)
                    } ?: mView.onReceivedFinishInstructions()
                }
            }
        }

        /**
         * 是否需要处理资源检测过程中的提示弹框
         */
        protected abstract fun shouldProcessResourceCheckHint(): Boolean

        /**
         * 提供玩法模式
         */
        protected abstract fun providePlayMode(): VoiceChatRoomConfig.VoiceRoomPlayModeEnum

        /**
         * 提供资源配置实体类
         */
        protected abstract fun provideResourceConfig(): VoiceChatRoomGameResourceConfigEntity?

        fun processStorageNotEnough() {
            // Without an activity, no dialog is shown and the screen stays open.
            mView.provideFragmentAct()?.let {
                val resources = it.resources
                // The first button opens CacheClearActivity for a result, and its return comes
                // back through handleActivityResult to recheck. The second button finishes the
                // screen. The last two arguments give the message text and the play mode's display
                // string.
                mView.onReceivedMultiDialogNotify(4, DialogConfig.Type.UnCancelable, 200, R.string.singer_duel_download_resource_no_storage_space_clear, R.string.cancel, HintAction {
                    mView.provideFragmentAct()?.let {
                        val cacheClearIntent = Intent(it, CacheClearActivity::class.java)
                        cacheClearIntent.putExtra("is", "1")
                        mView.onReceivedOpenActivityForResultInstructions(cacheClearIntent, _cleanCacheRequestCode, false)
                    }
                }, HintAction { mView.onReceivedFinishInstructions() }, R.string.voice_chat_game_download_resource_no_storage_space_normal, resources.getString(providePlayMode().name))
            }
        }

        fun processNeedHigherAppVersion() {
            // The only button finishes the screen, since this app version cannot use the resource.
            mView.onReceivedSingleDialogNotify(4, DialogConfig.Type.UnCancelable, 400, R.string.voice_chat_room_game_resource_need_higher_app_ver, R.string.confirm, HintAction { mView.onReceivedFinishInstructions() })
        }

        /**
         * Every path ends the screen: after entering the room succeeds or fails, or right away if
         * either the activity or the enter config is missing.
         */
        fun processDownloadSucceed(resourceConfig: VoiceChatRoomGameResourceConfigEntity?) {
            val context = mView.provideFragmentAct()
            val enterRoomConfig = provideEnterRoomConfig()
            if (enterRoomConfig != null && context != null) {
                // The prepared resource config is attached before enterRoom so that the room entry
                // carries it.
                enterRoomConfig.appendVoiceChatRoomResourceConfig(resourceConfig)
                val enterGameRoomUtils = EnterRoomUtils(context)
                enterGameRoomUtils.enterRoom(enterRoomConfig, object : EnterRoomUtils.IEnterRoomListener {
                    override fun onSuccess(roomId: String?, roomTypeEnum: RoomConfig.RoomTypeEnum?) {
                        mView.onReceivedFinishInstructions()
                    }

                    override fun onFailed(errno: Int, errMsg: String?, roomId: String?) {
                        mView.onReceivedFinishInstructions()
                    }
                })
            } else {
                mView.onReceivedFinishInstructions()
            }
        }

        /**
         * errno and errMsg are not shown to the user; the dialog uses fixed strings.
         */
        fun processDownloadFailed(errno: Int, errMsg: String?) {
            mView.onReceivedMultiDialogNotify(4,
                    DialogConfig.Type.UnCancelable,
                    200,
                    R.string.singer_duel_download_resource_fail,
                    R.string.voie_chat_game_download_resource_fail_room_button,
                    R.string.cancel,
                    HintAction {
                        // Retry reuses the shared callback, so a new result comes back through the
                        // same handlers, and a second failure shows this dialog again.
                        mView.provideFragmentAct()?.let {
                            VoiceChatRoomGameResourceManager.checkGameResource(it, providePlayMode(), _cachedResourceConfig
                                    ?: provideResourceConfig(), _resourceCheckCallback)
                        } ?: mView.onReceivedFinishInstructions()
                    }, HintAction { mView.onReceivedFinishInstructions() })
        }

        /**
         * 提供房间EnterRoomConfig实体类
         */
        protected abstract fun provideEnterRoomConfig(): EnterRoomConfig?
    }
}
