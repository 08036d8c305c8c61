/*
 * Coordinates one duet singing room by wiring an information module, an audio module, a process
 * module and an IM message module together behind one console. init stores weak references to the
 * context, looper and user-status provider, subscribes the manager's relay objects to each module
 * and returns the console; joinRoom, syncRoom and quitRoom then drive the modules in a fixed
 * order. Events flow sideways through the relays: audio callbacks update information and process
 * state, process callbacks build and send IM messages or drive the audio module, and incoming duet
 * messages reach the process and audio modules. The outgoing paths first check that their room id
 * matches the information module's current room. A single shared instance is created under a lock
 * and cleared by release, which also cancels every subscription taken in init.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import android.content.Context
import android.os.Looper
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.v2.upload.ChatImageUploadUtils
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.common.manage.module.FlashIMMessageGenerator
import com.pelnoren.chunk.controller.activity.flashroom.common.manage.module.FlashMessageModule
import com.pelnoren.chunk.controller.activity.flashroom.common.manage.subscriber.FlashDuetRoomMessagesSubscriber
import com.pelnoren.chunk.controller.activity.flashroom.common.manage.subscriber.FlashRoomMessageModuleSubscriber
import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomAudioConsole
import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomConsole
import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomInformationConsole
import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomProcessConsole
import com.pelnoren.chunk.controller.activity.flashroom.duet.provider.UserStatusProvider
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanySingParams
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.app.im.message.flashroom.duet.AbsFlashDuetRoomMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomNextSongMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomPlayModeChangedMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomReceiptMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomResourcePreparedMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomRoomDestroyMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomSkipMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomStartSingMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomUserSwitchsMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.invite.FlashDuetRoomInviteMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.invite.FlashDuetRoomInviteResultMessage
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock

/**
 * Constructed only through createInstance, which always passes false for _debug; the flag is
 * handed on to the information, audio and process modules when they are first created.
 */
class FlashDuetRoomManager private constructor(private val _debug: Boolean) {

    /**
     * Held weakly, like the context and looper below, so join must re-read all three and treats
     * any reference that now yields null as a failed join.
     */
    private var _userStatusProvider: WeakReference<UserStatusProvider>? = null
    private var _contextReference: WeakReference<Context>? = null
    private var _looperReference: WeakReference<Looper>? = null
    /**
     * Created on the first call to the console's message(); every later call returns this same
     * object.
     */
    private val messageConsole: FlashDuetRoomConsole.MessageConsole by lazy { MessageConsoleImpl(this) }

    /**
     * Adapter that forwards message console calls to the manager through a weak reference, so
     * holding the console does not keep the manager alive; once the manager is collected, every
     * send call silently does nothing.
     */
    class MessageConsoleImpl constructor(manager: FlashDuetRoomManager) : FlashDuetRoomConsole.MessageConsole {

        private val mManagerReference: WeakReference<FlashDuetRoomManager> = WeakReference(manager)

        override fun subscribe(subscriber: FlashRoomMessageModuleSubscriber?): Subscription {
            // Returns an EmptySubscription when the manager or its module is unavailable, so
            // callers always get a non-null Subscription they can unsubscribe.
            return mManagerReference.get()?.messageModule?.subscribe(subscriber) ?: Subscription.EmptySubscription()
        }

        override fun interceptChatMessageBeforeJoinGroupSucceed() {
            mManagerReference.get()?.messageModule?.interceptChatMessageBeforeJoinGroupSucceed()
        }

        override fun sendImageChatMessage(
            roomId: String?,
            imagePath: String?,
            imageWidth: Int,
            imageHeight: Int,
            serverTimeMillis: Long
        ) {
            // Arguments are forwarded unchanged; the manager re-checks the room id itself before
            // sending anything.
            mManagerReference.get()?.sendImageChatMessage(
                roomId,
                imagePath,
                imageWidth,
                imageHeight,
                serverTimeMillis
            )
        }

        override fun sendGroupChatMessage(
            roomId: String?,
            message: CharSequence?,
            at: List<AtUserEntity>?,
            sendTimeMillis: Long
        ) {
            mManagerReference.get()?.sendGroupChatMessage(
                roomId,
                message,
                at,
                sendTimeMillis
            )
        }

        override fun sendStickerChatMessage(
            roomId: String?,
            categoryId: Int,
            sticker: TextureInfo?,
            serverTimeMillis: Long
        ) {
            mManagerReference.get()?.sendStickerChatMessage(
                roomId,
                categoryId,
                sticker,
                serverTimeMillis
            )
        }

        override fun sendLocalSystemMessage(
            roomId: String?,
            content: CharSequence,
            at: List<AtUserEntity>?,
            sendTimeMillis: Long
        ) {
            // content is non-null on this interface, but the manager's sendLocalSystemMessage
            // still drops it when it is empty.
            mManagerReference.get()?.sendLocalSystemMessage(
                roomId,
                content,
                at,
                sendTimeMillis
            )
        }

        /**
         * Invitation and invitation result share sendTacitInviteMessage; the status argument
         * decides which message is built.
         */
        override fun sendTacitInvitationMessage(
            roomId: String?,
            beat: FlashDuetAccompanyEntity,
            inviteId: String?,
            expireTime: Int?,
            sendTimeMillis: Long
        ) {
            // The trailing null status is what marks this as an invitation rather than a result.
            mManagerReference.get()?.sendTacitInviteMessage(
                    roomId,
                    beat,
                    inviteId,
                    expireTime,
                    sendTimeMillis,
                    null
            )
        }

        override fun sendTacitInvitationResultMessage(
            status: Int,
            roomId: String?,
            beat: FlashDuetAccompanyEntity,
            inviteId: String?,
            expireTime: Int?,
            sendTimeMillis: Long
        ) {
            // Any non-null status, including 0, makes the manager build a result message instead
            // of an invitation.
            mManagerReference.get()?.sendTacitInviteMessage(
                roomId,
                beat,
                inviteId,
                expireTime,
                sendTimeMillis,
                status
            )
        }

        override fun sendExplodeLightMessage(roomId: String) {
            mManagerReference.get()?.sendExplodeLightMessage(roomId)
        }
    }

    /**
     * Filled by init and drained by release; each init call appends four more subscriptions, and
     * release unsubscribes and removes every one of them.
     */
    private val innerSubscriptions: LinkedBlockingQueue<Subscription> by lazy { LinkedBlockingQueue<Subscription>() }

    /**
     * The modules are built lazily on first access; init never touches informationModule, so it is
     * created by the first join, console.information() call or relay callback that uses it.
     */
    private val informationModule: FlashDuetInformationModule by lazy { FlashDuetInformationModule(_debug) }
    /**
     * Tagged with the FlashDuet room type, which the chat-message builders below also pass
     * explicitly.
     */
    private val messageModule: FlashMessageModule by lazy { FlashMessageModule("FlashDuet", RoomConfig.RoomTypeEnum.FlashDuet) }
    private val messageGenerator: FlashIMMessageGenerator by lazy { FlashIMMessageGenerator() }
    private val audioModule: FlashDuetAudioModule by lazy { FlashDuetAudioModule(_debug) }
    private val processModule: FlashDuetProcessModule by lazy { FlashDuetProcessModule(_debug) }

    /**
     * Must run before any console method: it captures the references join depends on and registers
     * the relays. processModule.init and messageModule.init each run before that module is
     * subscribed, and the resulting subscriptions are queued for release to cancel.
     */
    fun init(context: Context?, looper: Looper?, userStatusProvider: UserStatusProvider?): FlashDuetRoomConsole {
        // A null argument is still wrapped, so the reference exists but yields null and a later
        // join reports IM status 4.
        this._userStatusProvider = WeakReference<UserStatusProvider>(userStatusProvider)
        this._contextReference = WeakReference<Context>(context)
        this._looperReference = WeakReference<Looper>(looper)

        innerSubscriptions.offer(audioModule.subscribeInnerModule(audioModuleSubscriber))
        processModule.init(context, looper, userStatusProvider)
        innerSubscriptions.offer(processModule.subscribeInnerModule(processModuleSubscriber))

        messageModule.init(looper)
        innerSubscriptions.offer(messageModule.subscribeInnerModule(messageModuleSubscriber))
        // messageModule is subscribed twice: once for connection events and once for typed duet
        // room messages.
        innerSubscriptions.offer(messageModule.subscriberFlashDuetRoomMessages(messagesSubscriber))

        // The returned console is a thin facade; information, audio and process hand out each
        // module's own console, while join, sync and quit route back into this manager.
        return object : FlashDuetRoomConsole {
            override fun information(): FlashDuetRoomInformationConsole {
                return informationModule.console
            }

            override fun audio(): FlashDuetRoomAudioConsole {
                return audioModule.console
            }

            override fun process(): FlashDuetRoomProcessConsole {
                return processModule.console
            }

            override fun joinRoom(room: FlashDuetRoomEntity?) {
                join(room)
            }

            override fun syncRoom(room: FlashDuetRoomEntity?) {
                sync(room)
            }

            override fun quitRoom() {
                quit()
            }

            override fun message(): FlashDuetRoomConsole.MessageConsole {
                return messageConsole
            }
        }
    }

    /**
     * Runs under instanceLock so it cannot interleave with createInstance. The shared instance is
     * cleared only when it is this manager, so an older manager can release without discarding a
     * newer one.
     */
    fun release() {
        instanceLock.lock()
        try {
            if (_instance == this) {
                _instance = null
            }
            // Subscriptions are cancelled before quit runs, so callbacks fired while the modules
            // quit are no longer relayed back into this manager.
            val iterator: MutableIterator<Subscription> = innerSubscriptions.iterator()
            while (iterator.hasNext()) {
                iterator.next().unsubscribe()
                iterator.remove()
            }
            // quit runs even when this manager was no longer the shared instance.
            quit()
        } finally {
            instanceLock.unlock()
        }
    }

    // IM connect status values: 1 connecting, 2 disconnected, 3 connected, 4 failed
    private fun join(room: FlashDuetRoomEntity?) {
        // The weak references are read first; if the room, context, looper or provider is missing,
        // or informationModule.join rejects the room, status 4 is reported with a null room id.
        val context = _contextReference?.get()
        val looper = _looperReference?.get()
        val userStatusProvider = _userStatusProvider?.get()
        if (null == room || null == context || null == looper || null == userStatusProvider || !informationModule.join(
                room,
                userStatusProvider
            )
        ) {
            informationModule.updateIMConnectStatus(null, 4)
            return
        }
        val config = informationModule.provideConfig()
        val imGroupId = config?.imGroupId
        val trtcRoomId: String?
        val trtcEnableLow: Boolean
        val trtcEnableAgc: Boolean
        val trtcLogLevel: Int
        val sectionSwitchPercent: Int
        if (null == config) {
            trtcRoomId = null
            sectionSwitchPercent = 33
            trtcEnableLow = true
            trtcEnableAgc = false
            trtcLogLevel = 0
        } else {
            trtcRoomId = config.trtcRoomId
            trtcEnableLow = config.lowLatencyMode
            trtcEnableAgc = config.androidEnableAgc
            trtcLogLevel = config.trtcLogLevel
            sectionSwitchPercent = config.sectionSwitchPercent
        }
        // Both the IM group id and the RTC room id must be non-empty. This check runs after
        // informationModule has accepted the room, so the failure is reported with the real room
        // id.
        if (imGroupId.isNullOrEmpty() || trtcRoomId.isNullOrEmpty()) {
            informationModule.updateIMConnectStatus(room.roomId, 4)
            return
        }
        // Status 1 is set before any module starts; messageModuleSubscriber later moves it to 3 or
        // 4 once the IM group join settles.
        informationModule.updateIMConnectStatus(room.roomId, 1)

        // configuration runs before audioModule.join, handing over the RTC app id and user
        // signature from the room plus the section switch percent and the tuning flags chosen
        // above.
        audioModule.configuration(
            context,
            looper,
            userStatusProvider,
            room.trtcAppId,
            room.trtcUserSig,
            sectionSwitchPercent,
            trtcEnableLow,
            trtcEnableAgc,
            trtcLogLevel
        )
        // Room id, identity and duet user id come from informationModule rather than the room
        // argument, so every module works with the values it accepted.
        audioModule.join(
            roomId = informationModule.provideRoomId(),
            rtcRoomId = trtcRoomId,
            identity = informationModule.provideIdentity(),
            duetUserId = informationModule.provideDuetUserId(),
        )
        processModule.join(
            room,
            informationModule.provideIdentity(),
            informationModule.providePlayMode()
        )
        // The IM group join runs last; its outcome reaches informationModule through
        // onJoinRoomSucceed or onJoinRoomFailed in messageModuleSubscriber.
        messageModule.join(informationModule.provideRoomId(), imGroupId, false, null)
    }

    /**
     * Only informationModule is refreshed; the audio, process and message modules are not told
     * directly.
     */
    private fun sync(room: FlashDuetRoomEntity?) {
        informationModule.sync(room)
    }

    /**
     * informationModule quits first because the identity it returns is passed to
     * messageModule.quit at the end.
     */
    private fun quit() {
        val identity = informationModule.quit()
        processModule.quit()
        audioModule.quit()
        messageModule.quit(identity, null)
    }

    /**
     * Relays audio events: connection and speaking states go to informationModule, singing
     * progress and lifecycle go to processModule, and microphone changes become a broadcast IM
     * message.
     */
    private val audioModuleSubscriber: FlashDuetAudioModule.InnerModuleSubscriber by lazy {
        object : FlashDuetAudioModule.InnerModuleSubscriber {
            override fun onUserConnectStatusChanged(userId: Int, isConnected: Boolean) {
                informationModule.updateUserState(userId, isConnected)
            }

            override fun onUserSpeakingStatusChanged(userId: Int, isSpeaking: Boolean) {
                informationModule.updateUserSpeakingStatus(userId, isSpeaking)
            }

            override fun onRtcConnectStatusChanged(roomId: String?, @FlashDuetRoomConfig.ConnectStatus status: Int) {
                informationModule.updateRtcConnectStatus(roomId, status)
            }

            /**
             * Ignored unless the event belongs to the current room. The user-switches message
             * carries both the microphone flag and the explode-light flag, so a change to one
             * re-sends the other's current value; for example, muting while exploded sends 0 and
             * 1.
             */
            override fun onMicrophoneStatusChanged(roomId: String?, isEnabled: Boolean) {
                if (informationModule.provideRoomId() == roomId) {
                    messageModule.sendWithTransferSelf(
                        messageGenerator.generateFlashDuetRoomUserSwitchsMessage(
                            roomId,
                            if (isEnabled) 1 else 0,
                            if (informationModule.provideSelfIsExplodeLight()) 1 else 0,
                            FlashDuetRoomConfig.serverTimeMillis
                        ) as AbsRoomMessage
                    )
                }
            }

            /**
             * Only the room, task id and the three timing values are passed on; the anchor and
             * deputy ids and the turn and duet flags stop here.
             */
            override fun onDuetAccoCurrentTimeChanged(
                roomId: String?,
                audioTaskId: Int,
                anchorId: Int,
                deputyId: Int,
                currentIsMyTurn: Boolean,
                currentIsMyDuet: Boolean,
                accoTime: Int,
                totalTime: Int,
                duetingTimeOffset: Int
            ) {
                processModule.onReceivedSingingProgressChanged(
                    roomId,
                    audioTaskId,
                    accoTime,
                    totalTime,
                    duetingTimeOffset
                )
            }

            /**
             * Start and end accompaniment times are forwarded unchanged to processModule.
             */
            override fun onDuetSingStarted(
                roomId: String?,
                audioTaskId: Int,
                accompanyStartTimeMillis: Int,
                accompanyEndTimeMillis: Int
            ) {
                processModule.onReceivedSingingStarted(
                    roomId,
                    audioTaskId,
                    accompanyStartTimeMillis,
                    accompanyEndTimeMillis
                )
            }

            override fun onDuetSingAccompanyError(roomId: String?, audioTaskId: Int) {
                processModule.onReceivedSingAccompanyError(roomId, audioTaskId)
            }

            override fun onDuetSingCharacterChanged(
                roomId: String?,
                audioTaskId: Int,
                @RoomConfig.DuetSinger character: Int,
                currentIsMyTurn: Boolean
            ) {
                processModule.onReceivedSingingCharacterChanged(
                    roomId,
                    audioTaskId,
                    character,
                    currentIsMyTurn
                )
            }

            override fun onDuetSingFinished(roomId: String?, audioTaskId: Int) {
                processModule.onReceivedSingingFinished(roomId, audioTaskId)
            }
        }
    }

    /**
     * Turns process decisions into network and audio actions: each callback first compares the
     * room id with the current room, then builds a message stamped with server time and sends it,
     * or drives the audio module.
     */
    private val processModuleSubscriber: FlashDuetProcessModule.InnerModuleSubscriber by lazy {

        object : FlashDuetProcessModule.InnerModuleSubscriber {
            /**
             * Returns the message it sent, tag included, so the caller holds the exact object;
             * null means the room did not match and nothing was sent.
             */
            override fun onSelfPreparedResources(
                roomId: String?,
                audioTaskId: Int,
                isSucceed: Boolean,
                @FlashDuetRoomConfig.DownloadFailedReason downloadFailedReason: Int
            ): FlashDuetRoomResourcePreparedMessage? {
                if (informationModule.provideRoomId() != roomId) {
                    return null
                }
                // One timestamp feeds both the tag and the message so the two agree.
                val messageTimeMillis = FlashDuetRoomConfig.serverTimeMillis
                val tag = messageGenerator.generateFlashDuetRoomMessageTag(
                    roomId,
                    audioTaskId,
                    messageTimeMillis
                )
                // Result code: success gives 0, a failure with download reason 7 gives 2, any
                // other failure gives 1.
                val message = messageGenerator.generateFlashDuetRoomResourcePreparedMessage(
                    roomId,
                    tag,
                    audioTaskId,
                    if (isSucceed) 0 else if (downloadFailedReason == 7) 2 else 1,
                    messageTimeMillis
                )
                // Sent without transfer to self, unlike the start-sing and next-song messages
                // below.
                messageModule.sendWithoutTransferSelf(message)
                return message
            }

            /**
             * Same pattern as onSelfPreparedResources: tag and message share one timestamp, and
             * the message is returned, or null for another room.
             */
            override fun onAllUserPreparedResources(
                roomId: String?,
                audioTaskId: Int,
                singStartTime: Long,
                accompanyStartTime: Int,
                accompanyEndTime: Int
            ): FlashDuetRoomStartSingMessage? {
                if (informationModule.provideRoomId() != roomId) {
                    return null
                }
                val messageTimeMillis = FlashDuetRoomConfig.serverTimeMillis
                val tag = messageGenerator.generateFlashDuetRoomMessageTag(
                    roomId,
                    audioTaskId,
                    messageTimeMillis
                )
                val message = messageGenerator.generateFlashDuetRoomSingStartMessage(
                    roomId,
                    tag,
                    audioTaskId,
                    singStartTime,
                    accompanyStartTime,
                    accompanyEndTime,
                    messageTimeMillis
                )
                // Sent with transfer to self, so this path differs from the resource-prepared
                // message above.
                messageModule.sendWithTransferSelf(message)
                return message
            }

            /**
             * Tag and message both use lastAudioTaskId, the task that is being left behind.
             */
            override fun onShouldSwitchToNextSong(
                roomId: String?,
                lastAudioTaskId: Int,
                lastBeat: FlashDuetAccompanyEntity?,
                lastAnchorSingFirstPart: Int
            ): FlashDuetRoomNextSongMessage? {
                if (informationModule.provideRoomId() != roomId) {
                    return null
                }
                val messageTimeMillis = FlashDuetRoomConfig.serverTimeMillis
                val tag = messageGenerator.generateFlashDuetRoomMessageTag(
                    roomId,
                    lastAudioTaskId,
                    messageTimeMillis
                )
                val message = messageGenerator.generateFlashDuetRoomNextSongMessage(
                    roomId,
                    tag,
                    lastAudioTaskId,
                    lastBeat,
                    lastAnchorSingFirstPart,
                    messageTimeMillis
                )
                messageModule.sendWithTransferSelf(message)
                return message
            }

            /**
             * Only the audio module acts here; no message is sent.
             */
            override fun onSingShouldStart(
                roomId: String?,
                identity: FlashDuetRoomConfig.Identity,
                currentIsAnchorSingFirstPart: Boolean,
                audioTaskId: Int,
                singParams: FlashDuetAccompanySingParams
            ) {
                if (informationModule.provideRoomId() != roomId) {
                    return
                }
                audioModule.startSing(audioTaskId, currentIsAnchorSingFirstPart, singParams)
            }

            /**
             * Only the anchor skips the audio task here; every identity broadcasts the skip, and
             * receivers skip their audio in messagesSubscriber.
             */
            override fun onSkip(roomId: String?, identity: FlashDuetRoomConfig.Identity, currentAudioTaskId: Int) {
                if (informationModule.provideRoomId() != roomId) {
                    return
                }
                if (identity == FlashDuetRoomConfig.Identity.Anchor) {
                    audioModule.skip(currentAudioTaskId)
                }
                val messageTimeMillis = FlashDuetRoomConfig.serverTimeMillis
                val message = messageGenerator.generateFlashDuetRoomSkipMessage(roomId, currentAudioTaskId, messageTimeMillis)
                messageModule.sendWithoutTransferSelf(message)
            }

            /**
             * Resends the same message object, keeping its original tag and timestamp.
             */
            override fun onResendUnReceiptMessage(message: AbsFlashDuetRoomMessage) {
                if (informationModule.provideRoomId() != message.roomId) {
                    return
                }
                messageModule.sendWithoutTransferSelf(message)
            }

            /**
             * The receipt carries only the tag being acknowledged and a fresh server time.
             */
            override fun onSendMessageReceipt(roomId: String?, tag: String?) {
                if (informationModule.provideRoomId() != roomId) {
                    return
                }
                val message = messageGenerator.generateFlashDuetRoomReceiptMessage(roomId, tag, FlashDuetRoomConfig.serverTimeMillis)
                messageModule.sendWithoutTransferSelf(message)
            }

            /**
             * Stops the audio module for the task id just received, after the room check.
             */
            override fun onAudioTaskIdChanged(roomId: String?, audioTaskId: Int) {
                if (informationModule.provideRoomId() != roomId) {
                    return
                }
                audioModule.stop(audioTaskId)
            }

        }
    }

    /**
     * Dispatches typed incoming duet messages; most go straight to processModule.
     */
    private val messagesSubscriber: FlashDuetRoomMessagesSubscriber by lazy {
        object : FlashDuetRoomMessagesSubscriber {
            /**
             * informationModule records the new mode before processModule is updated with it.
             */
            override fun onReceivedFlashDuetRoomPlayModeChangedMessage(message: FlashDuetRoomPlayModeChangedMessage) {
                informationModule.onReceivedFlashDuetRoomPlayModeChangedMessage(message)
                processModule.updatePlayMode(message.playMode)
            }

            override fun onReceivedFlashDuetRoomUserSwitchsMessage(message: FlashDuetRoomUserSwitchsMessage) {
                informationModule.onReceivedFlashDuetRoomUserSwitchsMessage(message)
            }


            override fun onReceivedFlashDuetRoomReceiptMessage(message: FlashDuetRoomReceiptMessage) {
                processModule.onReceivedFlashDuetRoomReceiptMessage(message)
            }

            override fun onReceivedFlashDuetRoomNextSongMessage(message: FlashDuetRoomNextSongMessage) {
                processModule.onReceivedFlashDuetRoomNextSongMessage(message)
            }

            override fun onReceivedFlashDuetRoomResourcePreparedMessage(message: FlashDuetRoomResourcePreparedMessage) {
                processModule.onReceivedFlashDuetRoomResourcePreparedMessage(message)
            }

            override fun onReceivedFlashDuetRoomStartSingMessage(message: FlashDuetRoomStartSingMessage) {
                processModule.onReceivedFlashDuetRoomStartSingMessage(message)
            }

            override fun onReceivedFlashDuetRoomTacitModeInviteMessage(message: FlashDuetRoomInviteMessage) {
                processModule.onReceivedFlashDuetRoomTacitModeInviteMessage(message)
            }

            override fun onReceivedFlashDuetRoomTacitModeInviteResultMessage(message: FlashDuetRoomInviteResultMessage) {
                processModule.onReceivedFlashDuetRoomTacitModeInviteResultMessage(message)
            }

            override fun onReceivedFlashDuetRoomDestroyMessage(message: FlashDuetRoomRoomDestroyMessage) {
                processModule.onReceivedFlashDuetRoomDestroyMessage(message)
            }

            /**
             * Skip is the only incoming duet message that also acts on audio, and the audio is
             * skipped before processModule sees the message.
             */
            override fun onReceivedFlashDuetRoomSkipMessage(message: FlashDuetRoomSkipMessage) {
                audioModule.skip(message.audioTaskId)
                processModule.onReceivedFlashDuetRoomSkipMessage(message)
            }
        }
    }

    /**
     * Maps IM connection events onto the status codes listed above join; a reconnect counts as
     * connected again.
     */
    private val messageModuleSubscriber: FlashMessageModule.InnerModuleSubscriber by lazy {
        object : FlashMessageModule.InnerModuleSubscriber {
            override fun onJoinRoomSucceed(roomId: String?) {
                informationModule.updateIMConnectStatus(roomId, 3)
            }

            override fun onJoinRoomFailed(roomId: String?) {
                informationModule.updateIMConnectStatus(roomId, 4)
            }

            override fun onReconnected(roomId: String) {
                informationModule.updateIMConnectStatus(roomId, 3)
            }

            override fun onDisconnected(roomId: String) {
                informationModule.updateIMConnectStatus(roomId, 2)
            }

            /**
             * Group recycling is handed to informationModule rather than mapped to a status code.
             */
            override fun onReceivedIMGroupRecycled(roomId: String?) {
                informationModule.processIMGroupRecycled(roomId)
            }

            /**
             * Offline events are ignored by this manager.
             */
            override fun onUserOffline() {}
        }
    }


    /**
     * Chat sends share one guard: roomId must equal the current room and be non-empty. If both are
     * null the equality passes, and isNullOrEmpty is what stops the send.
     */
    internal fun sendGroupChatMessage(
        roomId: String?,
        message: CharSequence?,
        at: List<AtUserEntity>?,
        sendTimeMillis: Long
    ) {
        if (informationModule.provideRoomId() != roomId || roomId.isNullOrEmpty()) {
            return
        }
        // Role is always UNKNOWN; the user entity and extra entity are read from the current user
        // config at send time.
        val roleNum = RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue
        val userEntity = BaseUserConfig.ins().newUserEntity()
        val extraEntity =
            BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.FlashDuet)
                .build()
        // The second argument is 0 here and in the image and sticker builders, while the local
        // system message passes 1.
        val msgEntity = messageGenerator.generateGroupChatMessage(
            roomId,
            0,
            message,
            at,
            sendTimeMillis,
            userEntity,
            roleNum,
            extraEntity,
            RoomConfig.RoomTypeEnum.FlashDuet.type
        )
        messageModule.sendWithTransferSelf(msgEntity)
    }

    /**
     * Unlike the other send methods this one is public, and it builds no user entity before
     * generating the message.
     */
    fun sendImageChatMessage(
        roomId: String?,
        imagePath: String?,
        imageWidth: Int,
        imageHeight: Int,
        serverTimeMillis: Long
    ) {
        if (informationModule.provideRoomId() != roomId || roomId.isNullOrEmpty()) {
            return
        }
        val roleNum = RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue
        val extraEntity =
            BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.FlashDuet)
                .build()
        val msgEntity: MemberImageChatMessage = messageGenerator.generateChatImageMessage(
            roomId,
            0,
            serverTimeMillis,
            roleNum,
            extraEntity,
            imagePath,
            "",
            imageWidth,
            imageHeight,
            RoomConfig.RoomTypeEnum.FlashDuet.type
        )
        // Only one upload error code is acted on; every other failure is ignored here.
        val listener = object : ChatImageUploadUtils.IUploadFailedListener {
            override fun onUploadFailed(errno: Int, errMsg: String?) {
                // error code reported when the user's VIP level is too low
                if (errno == 130031) {
                    informationModule.onReceivedVipLevelNot(errMsg)
                }
            }
        }
        // Uploading and sending are both delegated to messageModule, which is given the listener
        // for upload failures.
        messageModule.sendImageChatMessage(msgEntity, listener)
    }

    internal fun sendLocalSystemMessage(
        roomId: String?, content: CharSequence?, at: List<AtUserEntity>?, sendTimeMillis: Long
    ) {
        // Also drops empty content, which the other chat sends do not check.
        if (informationModule.provideRoomId() != roomId || roomId.isNullOrEmpty() || content.isNullOrEmpty()) {
            return
        }
        val controlMsg = messageGenerator.generateSystemGroupChatMessage(
            roomId,
            1,
            content,
            at,
            sendTimeMillis,
            RoomConfig.RoomTypeEnum.FlashDuet.type
        )
        messageModule.sendWithoutGroupMessage(controlMsg, false)
    }

    /**
     * Same guard and sender lookup as sendGroupChatMessage.
     */
    internal fun sendStickerChatMessage(
        roomId: String?, categoryId: Int, sticker: TextureInfo?, sendTimeMillis: Long
    ) {
        if (informationModule.provideRoomId() != roomId || roomId.isNullOrEmpty()) {
            return
        }
        val roleNum = RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue
        val userEntity = BaseUserConfig.ins().newUserEntity()
        val extraEntity =
            BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.FlashDuet)
                .build()
        // Built like a group chat message, with the category id and sticker in place of text and
        // mentions.
        val msgEntity = messageGenerator.generateStickerChatMessage(
            roomId,
            0,
            categoryId,
            sticker,
            sendTimeMillis,
            userEntity,
            roleNum,
            extraEntity,
            RoomConfig.RoomTypeEnum.FlashDuet.type
        )

        messageModule.sendWithTransferSelf(msgEntity)
    }


    /**
     * roomId is non-null here, so only its equality with the current room is checked.
     */
    internal fun sendExplodeLightMessage(roomId: String) {
        if (informationModule.provideRoomId() != roomId) {
            return
        }
        // The explode-light flag is always 1 and the microphone flag is the live state read from
        // the audio console, the reverse of onMicrophoneStatusChanged, which sends the stored
        // explode-light state.
        val message = messageGenerator.generateFlashDuetRoomUserSwitchsMessage(
            roomId,
            if (audioModule.console.io().isMicrophoneEnabled()) 1 else 0,
            1,
            FlashDuetRoomConfig.serverTimeMillis
        )
        messageModule.sendWithTransferSelf(message)
    }

    /**
     * A missing expireTime becomes 0. Invitations go out without transfer to self; results go out
     * with it.
     */
    internal fun sendTacitInviteMessage(
        roomId: String?, beat: FlashDuetAccompanyEntity, inviteId: String?, expireTime: Int?, sendTimeMillis: Long, status: Int?
    ) {
        if (informationModule.provideRoomId() != roomId || roomId.isNullOrEmpty()) {
            return
        }
        if (null == status) {
            val msgEntity = messageGenerator.generateFlashDuetRoomInviteMessage(
                roomId, beat, inviteId, expireTime ?: 0, sendTimeMillis
            )
            messageModule.sendWithoutTransferSelf(msgEntity)
        } else {
            val msgEntity = messageGenerator.generateFlashDuetRoomInviteResultMessage(
                roomId, beat, inviteId, expireTime ?: 0, status, sendTimeMillis
            )
            messageModule.sendWithTransferSelf(msgEntity)
        }
    }



    /**
     * Holds the single shared manager; creation and release both take instanceLock.
     */
    companion object {
        private var _instance: FlashDuetRoomManager? = null
        private val instanceLock: ReentrantLock by lazy { ReentrantLock() }

        /**
         * Reads without taking the lock and returns null before createInstance or after release.
         */
        fun currentNullableInstance(): FlashDuetRoomManager? {
            return _instance
        }

        /**
         * Double-checked creation: an existing instance is returned at once; otherwise the lock is
         * taken and the field re-read, so two racing callers still end up with one manager.
         */
        fun createInstance(): FlashDuetRoomManager {
            var tempInstance = _instance
            if (null == tempInstance) {
                instanceLock.lock()
                try {
                    tempInstance = _instance
                    if (null == tempInstance) {
                        tempInstance = FlashDuetRoomManager(false)
                        _instance = tempInstance
                    }
                } finally {
                    instanceLock.unlock()
                }
            }
            // Repeated calls share one manager until release clears the field.
            return tempInstance
        }
    }

}
