/*
 * Fills a RecyclerView with a short row of emotes for one room and turns taps into either sending
 * that emote or opening the full emote panel dialog. onReceiveEmoteParameter clears the row,
 * stores roomId and source, and asks VoiceRoomEmotePanelManager for emotes, passing
 * mEmoteCallback. A non-empty list returned by that call and every result given to the callback
 * both go through onReceiveEmoteAssembleList, which trims the list and hands it to mAdapter. The
 * click handlers read roomId and source when a tap happens, so they use whatever the latest
 * onReceiveEmoteParameter call stored. The activity is held only through a WeakReference, so each
 * use passes mActReference?.get(), which can be null.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common.holders.emote

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.adapter.room.falshmob.FlashMobEmoteAdapter
import com.pelnoren.chunk.controller.dialog.room.VoiceRoomEmotePanelDialog
import com.pelnoren.chunk.model.emotes.EmoteEntity
import com.pelnoren.chunk.model.emotes.VoiceRoomEmotePanelManager
import java.lang.ref.WeakReference

/**
 *  1v1 闪唱房表情
 */
class FlashDuetEmoteHolder(act: FragmentActivity?, private val rvFlashMobEmoteList: RecyclerView) {

    /******************************************** 核心属性 ******************************************/

    private var roomId: String? = null
    /**
     * Both roomId and source are written only by onReceiveEmoteParameter and read by the adapter's
     * click handlers.
     */
    private var source: String? = null

    /******************************************** 数据模型 ******************************************/

    private val mActReference: WeakReference<FragmentActivity>? = WeakReference(act)
    /**
     * Created on first use, which is the first getEmotes call or the first tap.
     */
    private val mModel: VoiceRoomEmotePanelManager by lazy { VoiceRoomEmotePanelManager() }

    /******************************************** 数据获取能力 **************************************/

    private val mEmptyList: MutableList<EmoteEntity> by lazy {
        // Six blank entities stand in when no emotes are available; after assembly the row shows 6
        // blanks plus the trailing blank, 7 in all, and mEmptyList itself keeps 6 because assembly
        // works on a copy.
        mutableListOf<EmoteEntity>(EmoteEntity(), EmoteEntity(), EmoteEntity(), EmoteEntity(), EmoteEntity(), EmoteEntity());
    }

    private val mEmoteCallback: VoiceRoomEmotePanelManager.EmoteCallback =
        object : VoiceRoomEmotePanelManager.EmoteCallback {
            override fun onReceivedEmotes(emotes: List<EmoteEntity>?) {
                // A null or empty result shows the placeholder row instead of leaving the list
                // blank.
                if (emotes == null || emotes.isEmpty()) {
                    onReceiveEmoteAssembleList(mEmptyList)
                    return
                }
                // A result of 9 emotes shows the first 6 plus one blank entry.
                onReceiveEmoteAssembleList(emotes as MutableList<EmoteEntity>)
            }

            override fun onFailed() {
                // A failure shows the same placeholder row as an empty result.
                onReceiveEmoteAssembleList(mEmptyList)
            }
        }

    // Shows at most 6 emotes followed by one empty placeholder entry
    private fun onReceiveEmoteAssembleList(list: MutableList<EmoteEntity>) {
        // Takes the first six emotes at most: a list of 9 gives indices 0..5, a list of 4 keeps
        // all four. The slice is copied, so the add below leaves the caller's list as it was.
        var reList = list.subList(0, if (list.size < 6) list.size else 6).toMutableList()
        reList.add(EmoteEntity())
        mAdapter.setList(reList)
    }

    fun onReceiveEmoteParameter(roomId: String?, source: String?) {
        // Old views and adapter items are dropped first, so nothing from a previous room stays on
        // screen while the new list is fetched.
        rvFlashMobEmoteList.removeAllViews()
        mAdapter.clearAll()
        this.roomId = roomId
        this.source = source
        // Only a non-empty returned list is shown here; an empty or null return leaves the row
        // cleared.
        var emotes = mModel.getEmotes(mActReference?.get(), roomId, source, mEmoteCallback)
        if (!CollectionUtils.isEmpty(emotes)) {
            onReceiveEmoteAssembleList(emotes as MutableList<EmoteEntity>)
        }
    }

    /******************************************** 表情发送处理 **************************************/

    internal val mSendEmoteCallback: VoiceRoomEmotePanelManager.SendEmoteCallback = object : VoiceRoomEmotePanelManager.SendEmoteCallback {
        // Sending needs no follow-up here; success is ignored.
        override fun onSendSuccess() {
            // 预留
        }
    }

    /******************************************** 组装表情列表 **************************************/

    private val mAdapter: FlashMobEmoteAdapter by lazy {
        FlashMobEmoteAdapter().apply {
            setOnItemClickListener(object : FlashMobEmoteAdapter.OnItemClickListener {
                override fun onItemClickListener(entity: EmoteEntity) {
                    // The tapped entity's emoteId and type are sent for the room stored at the
                    // time of the tap.
                    mModel.sendEmote(mActReference?.get(), entity.emoteId, entity.type, roomId,
                            source, mSendEmoteCallback)
                }

                override fun onItemClickMoreListener() {
                    // The trailing entry's tap opens the full panel for the current room, tagged
                    // with the FlashDuet room type.
                    DialogHint.make(VoiceRoomEmotePanelDialog.make(
                            mActReference?.get(), roomId, RoomConfig.RoomTypeEnum.FlashDuet.type)).show()
                }
            })
        }
    }

    init {
        // Runs at construction and forces the lazy adapter into existence, so the list is bound
        // before any data arrives.
        rvFlashMobEmoteList.adapter = mAdapter
    }

}
