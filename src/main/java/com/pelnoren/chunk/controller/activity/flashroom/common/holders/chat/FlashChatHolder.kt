/*
 * Builds and drives the chat list of a flash room: it inflates the chat area, wires one shared
 * click and long-click listener into the list adapter, and registers itself as the list's scroll
 * listener. Each incoming message is added to the adapter, then checked for an @ of the current
 * user; the list either follows to the bottom or shows a "new message" badge. Callers report
 * keyboard height, play-mode offset and clear or room-out events, and the holder adjusts padding,
 * badge positions and its own state to match.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.OnBaseLongClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage
import com.pelnoren.chunk.app.im.message.RoomEnterMessage
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.VoiceChatCardRecyclerView
import com.pelnoren.chunk.app.widget.recycler.FixScrollToTopLinearLayoutManager
import com.pelnoren.chunk.app.widget.recycler.RecyclerViewUtil
import com.pelnoren.chunk.controller.activity.family.home.FamilyHomeActivity
import com.pelnoren.chunk.controller.activity.groom.view.VisibilityGradualItemDecoration
import com.pelnoren.chunk.controller.activity.image.simple.SimpleImageLookUpActivity
import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProviderDefaultImpl
import com.pelnoren.chunk.controller.activity.voicechat.chat.MessageStylesTool
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import java.util.concurrent.LinkedBlockingQueue

class FlashChatHolder constructor(val ac: FragmentActivity, val inflater: LayoutInflater, val parent: FrameLayout, val listener: FlashChatListener) : RecyclerView.OnScrollListener(){
    val root:View
    val flashChatHolder_tv_recyclerView: VoiceChatCardRecyclerView
    val flashChatHolder_iv_stow:View
    val flashChatHolder_tv_newMessage:View
    val flashChatHolder_tv_atMe:View


    /**
     * Whether its copy popup is showing is checked before every auto-scroll, so the list does not
     * jump while the user is copying a message.
     */
    val tool= MessageStylesTool(ac)

    val chatHolderAdapter: FlashChatHolderAdapter
    val linearLayoutManager: FixScrollToTopLinearLayoutManager

    /**
     * One listener serves the badges, the stow button and the adapter's item views; it dispatches
     * on view id, and each item view carries its payload (user, nameplate or image message) in its
     * tag.
     */
    val onBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.apply {
                if(id==R.id.chatHolder_newUserPortrait||id==R.id.chatHolder_newUserName||id==R.id.chatHolder_systemUserAvatar){
                    (v.tag as? BaseUserEntity)?.let{
                        listener.onShowFlashRoomUserPanelInstructions(it.userId,it)
                        // After the user panel is requested, the keyboard and input overlay are
                        // closed through the same path as the stow button.
                        touchStow()
                    }
                }else if(id==R.id.flashChatHolder_iv_stow){
                    touchStow()
                }else if(id==R.id.flashChatHolder_tv_newMessage){
                    onReceivedScrollToBottom()
                }else if(R.id.flashChatHolder_tv_atMe==id){
                    onTouchAtMe()
                }else if(R.id.chatHolder_familyNameplate==id){
                    (v.tag as FamilyNameplateGroupEntity?)?.run{
                        FamilyHomeActivity.open(ac,familyId)
                    }
                }else if(R.id.chatHolder_iv_sticker==id){
                    (v.tag as? MemberImageChatMessage)?.let{
                        it.imageUrl?.let { imageUrl->
                            if(imageUrl.isNotEmpty()){
                                // The image viewer opens only for a non-null, non-empty URL; other
                                // sticker taps do nothing.
                                SimpleImageLookUpActivity.open(v.getContext(), SimpleImageProviderDefaultImpl(imageUrl,v),true)
                            }
                        }
                    }
                }
            }
        }
    }

    val onBaseLongClickListener = object: OnBaseLongClickListener() {
        override fun onLongClick(v: View?): Boolean {
            v?.apply{
                if(id==R.id.chatHolder_text){
                    (v.tag as? MemberChatMessage)?.run {
                        tool.showCopyToClipboardPlain(this,v)
                    }
                }
            }
            // Returns true for every view it is attached to, so a long press is consumed even when
            // the id is not the text view and no copy menu is shown.
            return true
        }
    }

    init{
        // Inflated with attachToRoot false, so root is not added to parent here.
        root=inflater.inflate(R.layout.holder_flash_mob_chat_area_layout,parent,false)
        flashChatHolder_tv_recyclerView=root.findViewById(R.id.flashChatHolder_tv_recyclerView)
        flashChatHolder_tv_recyclerView.addItemDecoration(VisibilityGradualItemDecoration(DipPxConversion.dip2px(5f)))
        // With no item animator, inserted messages appear at once, with no insert animation.
        flashChatHolder_tv_recyclerView.setItemAnimator(null)
        flashChatHolder_iv_stow=root.findViewById(R.id.flashChatHolder_iv_stow)
        flashChatHolder_iv_stow.setOnClickListener(onBaseClickListener)
        flashChatHolder_tv_newMessage=root.findViewById(R.id.flashChatHolder_tv_newMessage)
        flashChatHolder_tv_newMessage.setOnClickListener(onBaseClickListener)
        flashChatHolder_tv_atMe=root.findViewById(R.id.flashChatHolder_tv_atMe)
        flashChatHolder_tv_atMe.setOnClickListener(onBaseClickListener)
        chatHolderAdapter= FlashChatHolderAdapter(ac,onBaseClickListener,onBaseLongClickListener)
        linearLayoutManager= FixScrollToTopLinearLayoutManager(flashChatHolder_tv_recyclerView.context,RecyclerView.VERTICAL,false)
        flashChatHolder_tv_recyclerView.layoutManager=linearLayoutManager
        // The holder listens to its own list so onScrollStateChanged can hide the new-message
        // badge when the user scrolls to the end.
        flashChatHolder_tv_recyclerView.addOnScrollListener(this)
        flashChatHolder_tv_recyclerView.adapter=chatHolderAdapter
    }

    /**
     * Passing null removes any touch listener previously set on the list.
     */
    fun updateRecyclerViewTouchListener(touchBelowRecyclerViewListener: View.OnTouchListener?){
        flashChatHolder_tv_recyclerView.setOnTouchListener(touchBelowRecyclerViewListener)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // canScrollVertically(1) is false only when the list cannot move further down, i.e. the
        // last item is fully reached; only then, once scrolling has stopped, is the badge hidden.
        if(newState== RecyclerView.SCROLL_STATE_IDLE&&flashChatHolder_tv_newMessage.visibility==View.VISIBLE){
            if(!recyclerView.canScrollVertically(1)){
                flashChatHolder_tv_newMessage.visibility= View.GONE
            }
        }
    }

    val roomEnterMessage=LinkedBlockingQueue<RoomEnterMessage>()
    val memberChatMessage=LinkedBlockingQueue<AbsRoomChatMessage<*>>()


    /**
     * Walks the queue with its iterator so matching entries can be removed in place; entries whose
     * sender is null are kept.
     */
    fun onReceivedRoomOut(userId:Int){
        roomEnterMessage.iterator().let {
            while(it.hasNext()){
                val roomEnterMessage=it.next()
                roomEnterMessage.sender?.apply {
                    if (this.userId == userId) {
                        it.remove()
                    }
                }
            }
        }

    }

    /**
     * 第一次@ItemIndex
     */
    private var mFirstAtMeIndex=-1


    private fun onTouchAtMe(){
        mFirstAtMeIndex.let {
            // Guards against an index that no longer points into the adapter.
            if(it>=0&&it<chatHolderAdapter.itemCount){
                // If the @ message is the last item, jumping to it reaches the bottom, so the
                // new-message badge goes too; e.g. 10 items and index 9.
                if(mFirstAtMeIndex==chatHolderAdapter.itemCount-1){
                    flashChatHolder_tv_newMessage.visibility=View.GONE
                }
                flashChatHolder_tv_recyclerView.scrollToPosition(mFirstAtMeIndex)
                // The index is reset after the jump so the next @ can record a fresh position.
                mFirstAtMeIndex=-1
                flashChatHolder_tv_atMe.visibility=View.GONE
            }
        }
    }

    /**
     * 检查是否@自己
     */
    private fun inspectAtMe(message: AbsRoomChatMessage<*>){
        // Only plain member messages are checked; the first at-entry matching the current user
        // decides the result.
        if(message is MemberChatMessage){
            val messagee=message
            message.atInfo?.forEach {
                if(it.userId == BaseUserConfig.ins().userIdInt){
                    messagee.sender?.apply {
                        if(it.userId == userId){
                            // A message where the user mentions themself is ignored, so no badge
                            // appears.
                            return
                        }
                    }
                    if(mFirstAtMeIndex==-1){
                        // Relies on addMessage having run first, so itemCount-1 is this message:
                        // with 4 items before, the add makes 5 and the index becomes 4. Only the
                        // first unread @ is kept; later ones only update the tag.
                        mFirstAtMeIndex=chatHolderAdapter.itemCount-1
                    }
                    flashChatHolder_tv_atMe.tag=messagee
                    flashChatHolder_tv_atMe.visibility=View.VISIBLE
                    return
                }
            }
        }
    }

    /**
     * 添加互动消息
     */
    fun addInteractiveMessage(user:BaseUserEntity?,distance:String?,interests:Array<String>?){
        val hasCopyToClipboardPlainShow=tool.hasCopyToClipboardPlainShow()
        // Measured before the insert, because after it the new last item would not yet be on
        // screen and the check would fail; the copy popup forces no auto-scroll.
        var need=RecyclerViewUtil().isLastItemDisplayedMoreThanPercent(flashChatHolder_tv_recyclerView,linearLayoutManager,0.5f,true) && !hasCopyToClipboardPlainShow
        chatHolderAdapter.addInteractiveMessage(user,distance,interests)
        if(need){
            onReceivedScrollToBottom()
        }else{
            // The 0.8 check runs 250 ms later so it sees the list after the new item is laid out;
            // the badge appears only if the end is still mostly hidden.
            flashChatHolder_tv_newMessage.postDelayed({
                if(!RecyclerViewUtil().isLastItemDisplayedMoreThanPercent(flashChatHolder_tv_recyclerView,linearLayoutManager,0.8f,false)){
                    flashChatHolder_tv_newMessage.visibility=View.VISIBLE
                }
            },250)
        }
    }

    fun onReceivedGroupChatMessage(message: AbsRoomChatMessage<*>?){
        if(message==null){
            return
        }
        //false 当前没有最新消息弹出菜单
        val hasCopyToClipboardPlainShow=tool.hasCopyToClipboardPlainShow()
        //true 距离底部接收消息的半屏幕内,可以判断需要继续刷新到底部
        var need=RecyclerViewUtil().isLastItemDisplayedMoreThanPercent(flashChatHolder_tv_recyclerView,linearLayoutManager,0.5f,true) && !hasCopyToClipboardPlainShow
        // The order matters: inspectAtMe reads itemCount and needs this message already in the
        // adapter.
        chatHolderAdapter.addMessage(message)
        inspectAtMe(message)
        if(need){
            onReceivedScrollToBottom()
        }else{
            flashChatHolder_tv_newMessage.postDelayed({
                if(!RecyclerViewUtil().isLastItemDisplayedMoreThanPercent(flashChatHolder_tv_recyclerView,linearLayoutManager,0.8f,false)){
                    flashChatHolder_tv_newMessage.visibility=View.VISIBLE
                }
            },250)
        }
    }


    fun touchStow(){
        listener.closeSoftKeyboardInput()
        listener.onCloseInputMongolia()
    }


    fun onReceivedScrollToBottom(){
        // While the copy popup shows, nothing happens, not even hiding the badge.
        if(!tool.hasCopyToClipboardPlainShow()) {
            val count = chatHolderAdapter.itemCount
            // With 0 or 1 items no scroll is done, but the badge is still hidden.
            if (count > 1) {
                flashChatHolder_tv_recyclerView.scrollToPosition(count - 1)
            }
            flashChatHolder_tv_newMessage.visibility = View.GONE
        }
    }

    private var softKeyboardHeight=0
    private var inputBarHeight=0
    private var bottomPadding=0
    fun updateRecyclerViewOffsetYBecauseSoftKeyboardChanged(softKeyboardHeight:Int,inputBarHeight:Int){
        // Work is done only when either height changes; inputBarHeight is stored for this
        // comparison but not used in the padding.
        if(this.softKeyboardHeight!=softKeyboardHeight||this.inputBarHeight!=inputBarHeight){
            this.softKeyboardHeight=softKeyboardHeight
            this.inputBarHeight=inputBarHeight
            var max=softKeyboardHeight+ (0)
            // Bottom padding is the keyboard height, but never below bottomPadding: keyboard 800
            // px with bottomPadding 0 gives 800; keyboard closed gives 0.
            max= max.coerceAtLeast(bottomPadding)
            flashChatHolder_tv_recyclerView.setPadding(flashChatHolder_tv_recyclerView.paddingLeft,flashChatHolder_tv_recyclerView.paddingTop,flashChatHolder_tv_recyclerView.paddingRight,max)
            // After the padding changes, the list is moved to the last item so the newest message
            // stays above the keyboard, unless the copy popup is open.
            onReceivedScrollToBottom()
        }
    }

    /**
     * hasOffset 为 true 时提示按钮下移 50dp
     */
    fun onReceivedRoomPlayModeChanged(hasOffset:Boolean){
        if(hasOffset){
            // Both badges move by the same 50 dp so they stay aligned; false puts both back at 0.
            flashChatHolder_tv_atMe.translationY= DipPxConversion.dip2px(50f).toFloat()
            flashChatHolder_tv_newMessage.translationY= DipPxConversion.dip2px(50f).toFloat()
        }else{
            flashChatHolder_tv_atMe.translationY= 0f
            flashChatHolder_tv_newMessage.translationY= 0f
        }
    }

    /**
     * Both queues and the adapter are cleared together; the pending @ index and its badge are
     * reset as well.
     */
    fun onReceivedClearChatMessage(){
        roomEnterMessage.clear()
        memberChatMessage.clear()
        chatHolderAdapter.clear()
        mFirstAtMeIndex=-1
        // The new-message badge is left as it is here.
        flashChatHolder_tv_atMe.visibility=View.GONE
    }

    fun scrollBy(x:Int,y:Int){
        // Moves the list directly; the registered scroll listener still gets its callbacks.
        flashChatHolder_tv_recyclerView.scrollBy(x,y)
    }
}
