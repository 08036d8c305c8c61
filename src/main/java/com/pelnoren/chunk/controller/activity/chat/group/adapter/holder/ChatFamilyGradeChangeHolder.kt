/*
 * Shows a system row announcing a family's new level, with the level number in the text and an
 * icon from FamilyNameplateManager. The icon arrives either as a drawable resource id or as a URL
 * loaded through ImageLoader. The holder implements the manager's callback interface itself.
 * onBind, however, hands the manager an anonymous wrapper that forwards to those methods only
 * while bindToken still equals the value captured at that bind.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.view.View
import android.widget.ImageView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatGradeChangeMessage
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.chunk.model.family.nameplate.FamilyNameplateManager
import com.pelnoren.party.R

/**
 *  聊天区家族等级改变 HOLDER
 */
class ChatFamilyGradeChangeHolder(itemView: View
                                  ,yourself: Boolean //判断是否是自己
                                  ,click: View.OnClickListener
                                  ,longClick: View.OnLongClickListener
                                  ,callback: ChatFamilyGroupCallback
) : ChatFamilyHolder(itemView,yourself, click, longClick,callback), FamilyNameplateManager.IFnNameplateUpgradeCallback {
    override fun getMsgContent(): View? {
        return null
    }



    private val chatFamilyGradeChangeHolder_gradeText:BaseTextView = itemView.findViewById(R.id.chatFamilyGradeChangeHolder_gradeText) //等级文本
    private val chatFamilyGradeChangeHolder_showGrade:View = itemView.findViewById(R.id.chatFamilyGradeChangeHolder_showGrade) //显示等级
    private val chatFamilyGradeChangeHolder_gradeIcon:ImageView = itemView.findViewById(R.id.chatFamilyGradeChangeHolder_gradeIcon) //等级icon

    /**
     * Bind counter for the nameplate callbacks. For example, binding message A makes it 1 and
     * rebinding the row to B makes it 2, so A's late result compares 1 with 2 and is dropped.
     */
    private var bindToken = 0


    /**
     * The row offers neither a copy nor a delete action.
     */
    override fun hasCopyItem(): Boolean {
        return false
    }

    override fun hasDeleteItem(): Boolean {
        return  false
    }


    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        super.onBind(chatMessage, preMessage)
        // This is bumped before any early return, so even a bind whose message fails the checks
        // below makes callbacks still pending from the previous bind stale.
        val token = ++bindToken
        // The icon is cleared first so a recycled row does not keep the previous message's icon.
        // That covers a message of another type, a null family, a null URL, or a result that has
        // not yet arrived.
        chatFamilyGradeChangeHolder_gradeIcon.setImageDrawable(null)
        //消息内容检测
        val message = chatMessage as? FamilyChatGradeChangeMessage ?: return
        val resource = itemView.resources

        //消息内容为NULL

        val mFamilay = message.family ?: return

            chatFamilyGradeChangeHolder_gradeText.setText(resource?.getString(R.string.family_update_leve, mFamilay.getLevel().toString()))
            // A new manager is made on every bind. A result that arrives after the row has been
            // rebound to another message is ignored.
            var familyNameplateManager  = FamilyNameplateManager()
            // The lookup is keyed on both the level and the nameplate id. The result can come back
            // as a resource id or as a URL, through the two callbacks below.
            familyNameplateManager.getNameplateByUpgradeRes(chatFamilyGradeChangeHolder_gradeIcon.context,mFamilay.getLevel(),mFamilay.getNameplateID(),
                object : FamilyNameplateManager.IFnNameplateUpgradeCallback {
                    override fun onFnNameplateUpgradeDefaultResult(res: Int) {
                        if (token == bindToken) this@ChatFamilyGradeChangeHolder.onFnNameplateUpgradeDefaultResult(res)
                    }

                    override fun onFnNameplateUpgradeResult(url: String?) {
                        if (token == bindToken) this@ChatFamilyGradeChangeHolder.onFnNameplateUpgradeResult(url)
                    }
                })

    }



    /**
     * res is a drawable resource id and is set directly, with no loader involved.
     */
    override fun onFnNameplateUpgradeDefaultResult(res: Int) {
        chatFamilyGradeChangeHolder_gradeIcon.setImageResource(res);
    }

    override fun onFnNameplateUpgradeResult(url: String?) {
        // A null URL leaves the icon empty, as onBind cleared it.
        if (url != null) {
            //家族等级 设置url
            ImageLoader.ins().displayImage(url, chatFamilyGradeChangeHolder_gradeIcon)
        }
    }
}
