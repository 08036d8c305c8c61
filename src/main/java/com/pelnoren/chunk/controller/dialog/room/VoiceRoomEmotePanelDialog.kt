/*
 * Shows a five-column grid of emotes for one room and sends the emote that is tapped, using
 * VoiceRoomEmotePanelManager for both loading and sending. make stores the room id and source in
 * the fragment arguments, and onViewCreated reads them back. If the id is empty the dialog closes;
 * otherwise onViewCreated sets up the list, the close handlers and retry. This dialog is passed to
 * the manager as both callbacks, so load results come back through onReceivedEmotes or onFailed,
 * and a successful send comes back through onSendSuccess, which closes the panel. The
 * StateFrameLayout state is chosen from those callbacks, depending on whether any emotes are
 * shown.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.dialog.room.adapter.VoiceRoomEmoteAdapter
import com.pelnoren.chunk.model.emotes.EmoteEntity
import com.pelnoren.chunk.model.emotes.VoiceRoomEmotePanelManager
import com.pelnoren.party.R

/**
 * Voice Room emote panel
 */
class VoiceRoomEmotePanelDialog : BaseDialogFragmentBizarreTypeDialog(),
    DialogHint.AutoPriorityProvider,
    VoiceRoomEmotePanelManager.EmoteCallback,
    VoiceRoomEmotePanelManager.SendEmoteCallback {
    //region primary constructor

    companion object {
        @JvmStatic
        fun make(
            fragmentActivity: FragmentActivity?,
            roomId: String?,
            source: String = RoomConfig.RoomTypeEnum.VoiceChat.type
        ): VoiceRoomEmotePanelDialog {
            // Arguments go into a Bundle under the keys "room_id" and "source", and onViewCreated
            // reads them back under the same keys.
            return VoiceRoomEmotePanelDialog().apply {
                setDependentActivity(fragmentActivity)
                val bundle = Bundle()
                bundle.putString("room_id", roomId)
                bundle.putString("source", source)
                arguments = bundle
            }
        }
    }

    private var source: String? = null
    private var roomId: String? = null
    /**
     * Created on first use, after which the same manager handles both loading and sending for the
     * life of this dialog.
     */
    private val mModel: VoiceRoomEmotePanelManager by lazy { VoiceRoomEmotePanelManager() }
    private var stateFrameLayout: StateFrameLayout? = null
    private var rvEmotes: RecyclerView? = null
    /**
     * Built once on first access, and its click listener reads roomId and source when a click
     * happens, so it uses the values set in onViewCreated.
     */
    private val mAdapter: VoiceRoomEmoteAdapter by lazy {
        VoiceRoomEmoteAdapter().apply {
            setOnItemClickListener(object : VoiceRoomEmoteAdapter.OnItemClickListener {
                override fun onItemClickListener(entity: EmoteEntity) {
                    activity?.let { activity ->
                        if (activity.isFinishing) {
                            return@let
                        }
                        // This dialog is passed as the SendEmoteCallback, so a successful send
                        // reaches onSendSuccess and closes the panel.
                        mModel.sendEmote(
                            activity,
                            entity.emoteId,
                            entity.type,
                            roomId,
                            source,
                            this@VoiceRoomEmotePanelDialog
                        )
                    }
                }
            })
        }
    }

    //endregion

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_emote, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        stateFrameLayout?.setState(1)
        stateFrameLayout = findViewById(R.id.stateFrameLayout)
        rvEmotes = findViewById(R.id.rvEmotes)

        arguments?.let {
            roomId = it.getString("room_id")
            source = it.getString("source")
        }
        // Without a room id nothing can be loaded or sent, so the dialog closes before the list
        // and listeners are set up.
        if (TextUtils.isEmpty(roomId)) {
            dismissAllowingStateLoss()
            return
        }

        initRecycler()

        // initClick listener
        findViewById<View>(R.id.ivExit)?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v != null) {
                    dismiss()
                }
            }
        })

        // Tapping the root view closes the panel in the same way as the exit icon.
        findViewById<View>(R.id.rootView)?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v != null) {
                    dismiss()
                }
            }
        })

        // Retry puts the layout back to state 1 and loads again, and the next state change then
        // comes from onReceivedEmotes or onFailed.
        stateFrameLayout?.resetOnRetryListener {
            stateFrameLayout?.setState(1)
            mModel.getEmotes(context, roomId, source, this@VoiceRoomEmotePanelDialog)
        }
    }

    private fun initRecycler() {
        rvEmotes?.let {
            val gridLayoutManager = GridLayoutManager(it.context, 5)
            gridLayoutManager.orientation = GridLayoutManager.VERTICAL
            it.layoutManager = gridLayoutManager
            it.adapter = mAdapter
            it.itemAnimator = null
            // When getEmotes returns a list directly, it is shown at once with state 3; when it
            // returns null, the adapter is filled later by the callback.
            val emotes = mModel.getEmotes(
                it.context,
                roomId,
                source,
                this@VoiceRoomEmotePanelDialog
            )
            if (emotes != null) {
                stateFrameLayout?.setState(3)
                mAdapter.setList(emotes)
            }
        }
    }

    //Callback
    override fun onReceivedEmotes(emotes: List<EmoteEntity>?) {
        // A null or empty result selects state 4 and any other list selects state 3, and the
        // adapter is given the result in both cases.
        if (emotes.isNullOrEmpty()) {
            stateFrameLayout?.setState(4)
        } else {
            stateFrameLayout?.setState(3)
        }
        mAdapter.setList(emotes)
    }

    override fun onFailed() {
        // A failure switches to state 2 only when the adapter is empty, so a list already on
        // screen stays visible.
        if (mAdapter.itemCount == 0) {
            stateFrameLayout?.setState(2)
        }
    }

    override fun onSendSuccess() {
        dismiss()
    }

    override fun provideDialogFragmentStyle(): Int = 2

    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithAnimNoFloating

    override fun providePriority(): Int = 150

    override fun provideTag(): String = "EmotePanelDialog"
}
