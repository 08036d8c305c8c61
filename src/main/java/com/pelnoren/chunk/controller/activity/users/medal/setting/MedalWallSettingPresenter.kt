/*
 * Keeps the medal selection for one wall and connects the screen to the network model. The wall id
 * and the starting selection come from the launch intent; selectArray is the working copy changed
 * by taps, and defSelectArray is the baseline that checkHaveChanges compares against. Wall 1 holds
 * at most one medal, and any other id allows up to five. The presenter registers itself as the
 * model callback, loads the wall when the view is created, marks owned medals as selected, and
 * moves the baseline forward after each successful save.
 */
package com.pelnoren.chunk.controller.activity.users.medal.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity
import com.pelnoren.party.R

class MedalWallSettingPresenter : MedalWallSettingContract.IPresenter(), MedalWallSettingContract.IModel.Callback {

    /**
     * Last wall loaded from the server; null until the first load succeeds, so the category and
     * page lookups return null before then.
     */
    private var medal: MedalWallEntity? = null
    /**
     * Set on the first successful load and never cleared, so a later failed reload can be told
     * apart from a failed first load.
     */
    private var hasSuccessful = false
    /**
     * Wall id: 1 means the single-choice chat wall, any other value the multi-choice wall.
     */
    private var id = 1
    private val selectArray = ArrayList<SimpleMedalWallEntity>()
    private var defSelectArray = ArrayList<SimpleMedalWallEntity>()

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedInstanceState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedInstanceState)
        if (intent != null) {
            // Missing extras leave id at 1 and both lists empty. The same entity objects go into
            // both lists, so only membership and order tell them apart.
            id = intent.getIntExtra("id", 1)
            var data = intent.getParcelableArrayListExtra<SimpleMedalWallEntity>("info")
            if (data != null && data.isNotEmpty()) {
                data.forEach {
                    selectArray.add(it)
                    defSelectArray.add(it)
                }
            }
        }

        // Registered here, before onIViewCreated starts the first request, so the load result is
        // not lost.
        mModel.setCallback(this)
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The view's activity is the Context; if the view or its activity is missing, the model
        // skips the request.
        mModel.onRequestMyWall(mView?.provideFragmentAct() as Context?)
    }

    override fun onCurrentPage() {
        if (id == 1) {
            mView?.onReceivedCurrentPageChat()
        } else {
            mView?.onReceivedCurrentPageInformation()

        }
    }

    override fun onClickedSave() {
        mModel.onRequestMyWallSetting(mView?.provideFragmentAct() as Context?, id, selectArray)
    }

    override fun onSelectedMedalWallChange(entity: MedalWallsEntity) {

        // Medals are matched by levelId, not by object identity.
        val temp: SimpleMedalWallEntity? = selectArray.firstOrNull { it.levelId == entity.levelId }

        // Single-choice wall: tapping a new medal replaces the selection, and tapping the selected
        // one clears it. For example, with [A] selected, tapping B gives [B] and tapping A gives
        // [].
        if (id == 1) {
            selectArray.clear()

            if (temp == null) {
                selectArray.add(SimpleMedalWallEntity(entity.levelId, entity.medalId, entity.level))
            }

            mView?.onReceivedSelectedMedalWallChange(id, selectArray)

        } else {
            // Multi-choice wall: a sixth new medal is refused with a toast, while tapping a
            // selected one still removes it even at the limit.
            if (selectArray.size >= 5 && temp == null) {
                ToastUtils.showText(R.string.displayed_badges_text)
            } else {
                if (temp == null) {
                    selectArray.add(SimpleMedalWallEntity(entity.levelId, entity.medalId, entity.level))
                    mView?.onReceivedSelectedMedalWallChange(id, selectArray)
                } else {
                    selectArray.remove(temp)
                    mView?.onReceivedSelectedMedalWallChange(id, selectArray)
                }

            }
        }
    }

    override fun deleteWallSetting(tag: SimpleMedalWallEntity) {
        // Does nothing when no entry with that levelId is selected, so the view is not notified.
        val temp: SimpleMedalWallEntity? = selectArray.firstOrNull { it.levelId == tag.levelId }
        if (temp != null) {
            selectArray.remove(temp)
            mView?.onReceivedSelectedMedalWallChange(id, selectArray)
        }
    }

    override fun getChangeData(): ArrayList<SimpleMedalWallEntity>? {
        // Returns the live working list, so callers see and can change later edits.
        return selectArray
    }

    override fun getChangeId(): Int {
        return id
    }

    override fun getCallWallCategories(position: Int): WallCategoriesEntity? {
        // Returns null for a negative or out-of-range position, or before the wall has loaded.
        if (medal != null && medal?.categories != null && medal?.categories?.size ?: 0 > position && position >= 0) {
            return medal?.categories?.get(position)
        }
        return null
    }

    override fun onRequestFirstPage(): ArrayList<MedalWallsEntity>? {
        var data = medal?.medals
        if (null != data && selectArray.size != 0) {
            // Only sets flags to true for medals whose levelId is selected; it clears no flags.
            data.forEach { medal ->
                selectArray.forEach {
                    if (it.levelId == medal.levelId) {
                        medal.setSelect(true)
                    }
                }
            }
        }
        return data
    }

    override fun onRequestSelectPage(medals: ArrayList<MedalWallsEntity>?): ArrayList<MedalWallsEntity>? {
        if (null != medals && selectArray.size != 0) {
            medals.forEach { medal ->
                selectArray.forEach {
                    if (it.levelId == medal.levelId) {
                        medal.setSelect(true)
                    }
                }
            }
        }
        return medals
    }

    override fun onRequestTitleMyWall(tag: WallCategoriesEntity): Int? {
        var data = medal?.categories
        if (data != null) {
            var index = 0
            // Gives the index of the last category whose text equals the tag's, and 0 when none
            // match.
            data.forEachIndexed { i, entity ->
                if (TextUtils.equals(entity.category, tag.category)) {
                    index = i
                }
            }
            return index
        } else {
            return null
        }

    }

    override fun checkHaveChanges() {
        val activity = mView.provideFragmentAct()
        // Nothing is shown when the activity is gone or already finishing.
        if (null == activity || activity.isFinishing) {
            return
        }
        var isChange = false
        // The single-choice wall counts as changed when one side is empty and the other is not, or
        // when the first levelIds differ.
        if (id == 1) {
            if (defSelectArray.size == 0 && selectArray.size != 0) {
                isChange = true
            } else if (defSelectArray.size != 0 && selectArray.size == 0) {
                isChange = true
            } else if (defSelectArray.size != 0 || selectArray.size != 0) {
                if (defSelectArray.get(0).levelId != selectArray.get(0).levelId) {
                    isChange = true
                }
            }
        } else {
            // The multi-choice wall compares in order, so [A,B] against [B,A] counts as a change
            // even with the same members.
            if (defSelectArray.size != selectArray.size) {
                isChange = true
            } else {
                var count = defSelectArray.size
                for (i in 0 until count) {
                    if (defSelectArray.get(i).levelId != selectArray.get(i).levelId) {
                        isChange = true
                    }
                }

            }
        }
        if (isChange) {
            // On a change, confirming closes the screen without saving, and cancel only dismisses
            // the dialog.
            DialogHint.make(DialogConfig.Type.Cancelable, 4, activity, R.string.save_tips_txt, R.string.room_duet_deputy_invitation_quit, {
                mView.finishWithAnimator()
            }, R.string.cancel, {
            }).show()
        } else {
            mView.finishWithAnimator()
        }
    }

    override fun onRequestMyWall(category: WallCategoriesEntity?) {
        mModel.onRequestMyWall(mView?.provideFragmentAct() as Context?)
    }

    override fun onReceivedMyWallSucceed(entity: MedalWallEntity) {
        medal = entity
        hasSuccessful = true
        // Tells the view which wall page to show before the selection is applied.
        onCurrentPage()
        var data = entity.medals
        if (null != data && selectArray.size != 0) {
            data.forEach { medal ->
                selectArray.forEach {
                    if (it.levelId == medal.levelId) {
                        medal.setSelect(true)
                    }
                }
            }
        }
        // Sends the selection first, then the loaded wall with the same selection list.
        mView?.onReceivedSelectedMedalWallChange(id, selectArray)
        mView?.onReceivedMyWallSucceed(entity, selectArray)
    }

    override fun onReceivedMyWallFailed(errno: Int, errMsg: String?) {
        mView?.onReceivedMyWallFailed(hasSuccessful)
    }

    override fun onReceivedMyWallSettingSucceed(id: Int) {
        // Moves the baseline to the saved selection, so checkHaveChanges then finds no change and
        // lets the screen close without a prompt.
        defSelectArray.clear()
        defSelectArray.addAll(selectArray)
        mView?.onReceivedMyWallSettingSucceed(selectArray)
    }

    override fun onReceivedMyWallSettingFailed(id: Int, errno: Int, errMsg: String?) {
    }
}
