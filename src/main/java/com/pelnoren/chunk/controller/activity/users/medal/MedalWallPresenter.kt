/*
 * Drives the medal wall screen: it loads the user's wall through the model, keeps the returned
 * MedalWallEntity, and answers the view's questions about categories and the first page from it.
 * onIViewReceivedIntent registers the presenter as the model callback before the first request, so
 * the success or failure reply reaches it. Clicks open the chat or information setting screens, or
 * the medal detail screen, for a result. handleActivityResult routes the replies back to the view
 * and rereads edited lists from BaseUserConfig. Resume and pause decide whether a fragment result
 * carrying the refresh flag is posted.
 */
package com.pelnoren.chunk.controller.activity.users.medal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.other.RemindManager
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity
import com.pelnoren.chunk.controller.activity.users.medal.setting.MedalWallSettingActivity
import com.pelnoren.chunk.controller.activity.users.medal.show.MedalWallShowActivity

class MedalWallPresenter : MedalWallContract.IPresenter(), MedalWallContract.IModel.Callback {
    /**
     * Request codes for the chat and information setting screens; handleActivityResult checks only
     * OPTION_COLD_CHAT and treats every other code except the detail one as information.
     */
    private val OPTION_COLD_INFORMATION = 0xFFFF;
    private val OPTION_COLD_CHAT = 0xFFFFF;
    private var medal: MedalWallEntity? = null
    private var formMedal: MedalWallsEntity? = null
    private var category: String? = null
    /**
     * Set once any wall load succeeds and passed to the view when a later load fails.
     */
    private var hasSuccessful = false
    /**
     * The medal last opened in the detail screen, handed back to the view when that screen
     * returns.
     */
    private var openTagMedalWallsEntity: MedalWallsEntity? = null;

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        this.formMedal = intent?.getParcelableExtra("data")
        this.category = intent?.getStringExtra("key_1")
        // The callback is set before the request so the reply to this first load reaches this
        // presenter.
        this.mModel.setCallback(this)
        onRequestMyWall()
        hasSuccessful = false
        RemindManager.instance().clearNewMedalShow();
    }

    override fun onClickedChat() {
        // Returns without opening anything when no activity is provided or it is finishing; with
        // no wall loaded, a null list goes to the setting screen.
        val context = mView.provideFragmentAct() ?: return
        if (context.isFinishing) {
            return
        }
        val list: ArrayList<SimpleMedalWallEntity>? = medal?.chatArea
        MedalWallSettingActivity.openChat(context, list, OPTION_COLD_CHAT);
    }

    override fun onClickedInformation() {
        val context = mView.provideFragmentAct() ?: return
        if (context.isFinishing) {
            return
        }
        val list: ArrayList<SimpleMedalWallEntity>? = medal?.profilePage
        MedalWallSettingActivity.openInformation(context, list, OPTION_COLD_INFORMATION);
    }

    private val CODE_OK_OPEN = 0x11111

    override fun onClickedItem(tag: MedalWallsEntity) {
        // The tapped medal is kept here because the detail screen's result intent is not read for
        // it.
        val context = mView?.provideFragmentAct() ?: return
        openTagMedalWallsEntity = tag;
        val intent = Intent(context, MedalWallShowActivity::class.java)
        intent.putExtra("data", tag)
        intent.putExtra("user_info", BaseUserConfig.ins().newUserEntity())
        intent.putExtra("key_1", true)
        context.startActivityForResult(intent, CODE_OK_OPEN)
    }

    /**
     * Returns the category at pos, or null when no wall is loaded or pos is out of range; with 3
     * categories, pos 3 or -1 gives null.
     */
    override fun getCallWallCategories(pos: Int): WallCategoriesEntity? {
        if (medal != null) {
            val categories = medal?.categories
            if (categories != null && categories.size > pos && pos >= 0) {
                return categories[pos]
            }
        }
        return null
    }

    override fun onRequestFirstPage(): ArrayList<MedalWallsEntity>? {
        return medal?.medals
    }

    override fun onRequestMyWall() {
        mModel.onRequestMyWall(mView.provideFragmentAct())
    }

    override fun onRequestTitleMyWall(tag: WallCategoriesEntity): Int? {
        if (medal == null) {
            return null
        }
        val categories: ArrayList<WallCategoriesEntity>? = medal?.categories
        if (categories == null) {
            return null
        }
        // Every category is scanned and the last match wins; if none matches the result stays 0,
        // the same as a match at the first position.
        var index = 0;
        categories.forEachIndexed { i, wallCategoriesEntity ->
            if (TextUtils.equals(wallCategoriesEntity.category, tag.category)) {
                index = i;
            }
        }
        return index;
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        // The detail screen reply is handled for any resultCode and ignores the intent, reporting
        // the medal stored in onClickedItem.
        if (requestCode == CODE_OK_OPEN) {
            val medalWallsEntity = openTagMedalWallsEntity ?: return
            mView.onReceivedHandleActivityResultOpen(medalWallsEntity)
            return
        }

        if (resultCode == Activity.RESULT_OK) {
            // A missing id yields -1 and stops here; a null data intent leaves intExtra null, and
            // that null is passed on to the view.
            val intExtra = data?.getIntExtra("id", -1)
            if (intExtra != null && -1 == intExtra) {
                return
            }
            if (requestCode == OPTION_COLD_CHAT) {
                // The edited list is reread from the stored user wall rather than from the intent,
                // and written into medal so the next opening of the setting screen receives it.
                val arrayList: ArrayList<SimpleMedalWallEntity>? = BaseUserConfig.ins().getUserWall()?.chatArea;
                mView.handleActivityResultChat(intExtra, arrayList)
                medal?.chatArea = arrayList
            } else {
                val arrayList: ArrayList<SimpleMedalWallEntity>? = BaseUserConfig.ins().getUserWall()?.profilePage;
                mView.handleActivityResultInformation(intExtra, arrayList)
                medal?.profilePage = arrayList
            }
        }
    }


    override fun onReceivedMyWallSucceed(entity: MedalWallEntity) {
        // The view is told before medal is replaced, so any calls it makes back into this
        // presenter during that call still see the previous wall, or null on the first load.
        mView.onReceivedMyWallSucceed(entity, formMedal, category)
        medal = entity
        hasSuccessful = true;
    }

    override fun onReceivedMyWallFailed(errno: Int, errMsg: String?) {
        // A failed reload can be told apart from a failed first load by this flag.
        mView.onReceivedMyWallFailed(hasSuccessful);
    }

    private var currentPagerResume = false;

    override fun onIViewPaused() {
        currentPagerResume = false;
    }

    override fun onIViewResumed() {
        currentPagerResume = true;
        notifyRefreshState();
    }

    private var currentRefreshing = true;

    /**
     * Posts currentRefreshing under result_key as the fragment result for request_key, only while
     * resumed; onIViewResumed calls it, so each resume delivers the flag again.
     */
    fun notifyRefreshState() {
        if (!currentPagerResume) {
            return;
        }
        val context = mView?.provideFragmentAct() ?: return;
        val resultKey = Bundle();
        resultKey.putBoolean("result_key", currentRefreshing);
        context.supportFragmentManager.setFragmentResult("request_key", resultKey)
    }

    override fun onIViewFinishing() {
        super.onIViewFinishing();
        // When the screen finishes, the model is asked for the wall notification request.
        mModel?.onRequestMyWallNotification(mView.provideFragmentAct());
    }

}
