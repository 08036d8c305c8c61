/*
 * Gathers image URLs for the room's floating windows from the user config and downloads them one
 * at a time into the image loader's disk cache. It then tells every registered observable on the
 * UI thread whether all were cached or the run failed. init chooses the sources by room type,
 * builds the URL list and starts the chain. startNestDownloadImage walks that list by index and
 * moves to the next URL only after the previous one is cached. isInCheckingRoomFloatWindow makes
 * init do nothing while a run is in flight, and each end of a run clears it.
 */
package com.pelnoren.chunk.controller.activity.room.manage

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.FailReason
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.observable.RoomFloatWindowObservable
import com.pelnoren.chunk.controller.activity.room.subscriber.RoomFloatWindowSubscriber
import com.pelnoren.chunk.model.gift.DressInfo
import com.pelnoren.chunk.model.gift.GiveInfo
import com.pelnoren.chunk.model.gift.GoldShop
import com.pelnoren.chunk.model.gift.NoviceInfo
import com.pelnoren.chunk.model.gift.PackageInfo
import com.pelnoren.chunk.model.gift.ReturnUserInfo
import com.pelnoren.chunk.model.home.user.SuspensionInfo
import java.util.concurrent.LinkedBlockingDeque

/**
 * roomTypeEnum selects both the config flag that can turn the windows off and the return-user
 * module that is used.
 */
class RoomFloatWindowManager(private val roomTypeEnum: RoomConfig.RoomTypeEnum) {
    /**
     * A blocking deque lets callbacks posted from other threads iterate the list while observables
     * are added or removed, since its iterators don't throw on concurrent change. Duplicates are
     * kept, so an observable added twice is notified twice.
     */
    val observableList: LinkedBlockingDeque<RoomFloatWindowObservable> = LinkedBlockingDeque<RoomFloatWindowObservable>()
    /**
     * Stays set for the whole run, including the background download chain; it is cleared on
     * success, on failure or cancel, and when no window is to be shown.
     */
    private var isInCheckingRoomFloatWindow = false

    fun init() {
        // A second init while a run is in flight returns without any callback.
        if (isInCheckingRoomFloatWindow) {
            return
        }
        isInCheckingRoomFloatWindow = true
        // For any room type other than these three, floating windows are never shown.
        val shouldNotShowFloatWindowInRoom: Boolean = when (roomTypeEnum) {
            RoomConfig.RoomTypeEnum.Normal -> HelperUtils.getHelperAppInstance().isShouldNotShowFloatWindowInRoom
            RoomConfig.RoomTypeEnum.VoiceChat -> HelperUtils.getHelperAppInstance().isShouldNotShowFloatWindowInRoomChatVoice
            RoomConfig.RoomTypeEnum.Grab -> HelperUtils.getHelperAppInstance().isShouldNotShowFloatWindowInRoomGoldenMelody
            else -> true
        }
        if (!shouldNotShowFloatWindowInRoom) {
            val roomSuspensionSourceEnum = BaseUserConfig.ins().roomSuspensionSourceEnum
            // A null or empty source list falls through to the failure notification below.
            if (roomSuspensionSourceEnum?.isNotEmpty() == true) {
                // Collects the URLs in source order; duplicate URLs are not removed.
                val noNullRoomSuspensionSourceEnum: ArrayList<String> = ArrayList<String>()
                val packageInfo: PackageInfo? = BaseUserConfig.ins().packageInfo
                for (roomFloatWindowSource in roomSuspensionSourceEnum) {
                    if (roomFloatWindowSource != null) {
                        when (roomFloatWindowSource) {
                            // Pack and PackNovice count only while their timeout is still later
                            // than the server time.
                            RoomConfig.RoomFloatWindowSourceEnum.Pack -> if (packageInfo != null) {
                                val nowTime: Long = TimeFormat.getServerTimeByLocal()
                                val giveInfo: GiveInfo? = packageInfo.giveInfo
                                if (giveInfo != null && giveInfo.timeout > nowTime) {
                                    val roomIcon: String? = giveInfo.iconRoom
                                    if (!roomIcon.isNullOrEmpty()) {
                                        noNullRoomSuspensionSourceEnum.add(roomIcon)
                                    }
                                }
                            }
                            RoomConfig.RoomFloatWindowSourceEnum.PackNovice -> if (packageInfo != null) {
                                val nowTime: Long = TimeFormat.getServerTimeByLocal()
                                val noviceInfo: NoviceInfo? = packageInfo.noviceInfo
                                if (noviceInfo != null && noviceInfo.timeout > nowTime) {
                                    val roomIcon: String? = noviceInfo.iconRoom
                                    if (!roomIcon.isNullOrEmpty()) {
                                        noNullRoomSuspensionSourceEnum.add(roomIcon)
                                    }
                                }
                            }
                            // The gold shop decides through needShowRoom; no time check is made
                            // here.
                            RoomConfig.RoomFloatWindowSourceEnum.GoldShop -> if (packageInfo != null) {
                                val goldShop: GoldShop? = packageInfo.goldShop
                                if (goldShop?.needShowRoom() == true) {
                                    val roomIcon: String? = goldShop.roomIcon
                                    if (!roomIcon.isNullOrEmpty()) {
                                        noNullRoomSuspensionSourceEnum.add(roomIcon)
                                    }
                                }
                            }
                            // Unlike the other sources, this icon is added without an emptiness
                            // check; an empty icon is skipped later by the download chain.
                            RoomConfig.RoomFloatWindowSourceEnum.DressShop -> if (packageInfo != null) {
                                val dressInfo: DressInfo? = packageInfo.dressInfo
                                if (dressInfo != null) {
                                    if (TimeFormat.getServerTimeByLocal() < dressInfo.timeout) {
                                        noNullRoomSuspensionSourceEnum.add(dressInfo.iconRoom)
                                    }
                                }
                            }
                            // Adds every non-empty image in the suspension list; this source does
                            // not depend on packageInfo.
                            RoomConfig.RoomFloatWindowSourceEnum.Suspension -> {
                                val suspensionImageList: List<SuspensionInfo>? = BaseUserConfig.ins().roomSuspensionList
                                if (!CollectionUtils.isEmpty(suspensionImageList)) {
                                    for (suspensionInfo in suspensionImageList.orEmpty()) {
                                        if (suspensionInfo != null) {
                                            val image: String? = suspensionInfo.image
                                            if (!image.isNullOrEmpty()) {
                                                noNullRoomSuspensionSourceEnum.add(image)
                                            }
                                        }
                                    }
                                }
                            }
                            RoomConfig.RoomFloatWindowSourceEnum.BackUser -> if (packageInfo != null) {
                                val backUserInfo: ReturnUserInfo? = packageInfo.backUserInfo
                                if (backUserInfo != null) {
                                    var target: ReturnUserInfo.Module? = null
                                    // Grab rooms get no return-user module, so nothing is added
                                    // for them.
                                    when (roomTypeEnum) {
                                        RoomConfig.RoomTypeEnum.Normal -> {
                                            target = backUserInfo.room
                                        }
                                        RoomConfig.RoomTypeEnum.VoiceChat -> {
                                            target = backUserInfo.chatRoom
                                        }
                                        else -> {
                                        }
                                    }
                                    if (target?.assertSelfNonNull() == true) {
                                        val roomIcon: String? = target.icon
                                        if (!roomIcon.isNullOrEmpty()) {
                                            noNullRoomSuspensionSourceEnum.add(roomIcon)
                                        }
                                    }
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
                // An empty list is passed on as well; the chain then reports failure.
                startSilenceDownloadImages(noNullRoomSuspensionSourceEnum)
                // Returning here leaves the flag set until the download chain ends.
                return
            }
        }
        // These calls run on the thread that called init, unlike the chain's callbacks, which are
        // posted to the UI.
        for (observable in observableList) {
            observable.onFloatWindowCacheFail()
        }
        isInCheckingRoomFloatWindow = false
    }

    private fun startSilenceDownloadImages(urls: ArrayList<String>) {
        // The chain walks its own copy of the list.
        startNestDownloadImage(ArrayList(urls), 0)
    }

    /**
     * A recursive walk by index. Each step ends before the next begins, either inline for an empty
     * URL or a cached file, or from the loader's completion callback. For ["a", "", "b"], it loads
     * a, skips the empty entry, loads b, and at index 3, which equals the size, reports success.
     */
    private fun startNestDownloadImage(urls: ArrayList<String>, index: Int) {
        if (urls.isNotEmpty()) {
            // Past the last URL, every entry has been cached or skipped.
            if (index >= urls.size) {
                isInCheckingRoomFloatWindow = false
                Task(-1, { _, _, _ ->
                    for (observable in observableList) {
                        observable.onAllFloatWindowCached()
                    }
                }).postToUI()
                return
            }
            val url = urls[index]
            if (url.isNullOrEmpty()) {
                // 空图片获取下一张
                startNestDownloadImage(urls, index + 1)
            } else {
                // The disk-cache lookup and the load start off the UI thread; after a cache hit,
                // the chain continues on that background thread.
                Task(-1, { _, _, _ ->
                    val file = ImageLoader.ins().diskCache.get(url)
                    if (file?.exists() == true) {
                        // 已存在，获取下一张
                        startNestDownloadImage(urls, index + 1)
                    } else {
                        // A failure or cancel stops the chain at this URL; the URLs after it are
                        // never tried.
                        ImageLoader.ins().loadImage(url, object : SimpleImageLoadingListener() {
                            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                                isInCheckingRoomFloatWindow = false
                                Task(-1, { _, _, _ ->
                                    for (observable in observableList) {
                                        observable.onFloatWindowCacheFail()
                                    }
                                }).postToUI()
                            }

                            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                                // 获取下一张
                                startNestDownloadImage(urls, index + 1)
                            }

                            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                                isInCheckingRoomFloatWindow = false
                                Task(-1, { _, _, _ ->
                                    for (observable in observableList) {
                                        observable.onFloatWindowCacheFail()
                                    }
                                }).postToUI()
                            }
                        })
                    }
                }).postToBackground()
            }
        } else {
            // A list with no URLs counts as a failed cache, not as a success.
            isInCheckingRoomFloatWindow = false
            Task(-1, { _, _, _ ->
                for (observable in observableList) {
                    observable.onFloatWindowCacheFail()
                }
            }).postToUI()
        }
    }

    fun addObservable(observable: RoomFloatWindowObservable): RoomFloatWindowSubscriber {
        observableList.add(observable)
        return RoomFloatWindowSubscriber(this, observable)
    }

    fun hasObservable(observable: RoomFloatWindowObservable): Boolean {
        return observableList.contains(observable)
    }

    /**
     * Removes only the first occurrence; null is accepted and removes nothing.
     */
    fun removeObservable(observable: RoomFloatWindowObservable?) {
        observableList.remove(observable)
    }
}
