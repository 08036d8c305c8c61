/*
 * Drives the screen for picking imported accompaniments to upload in a batch: it reads the
 * operation type from the launching intent, asks the model for the imported list, and sorts that
 * list before handing it to the view. Selection totals are kept here as running counts and byte
 * sizes, changed by select-all toggles and single taps, and sent back to the view with the size
 * formatted. onIViewReceivedIntent must run before onIViewCreated, because the latter
 * force-unwraps the operation type it sets. Uploading either shows a confirm dialog and then opens
 * the batch upload screen, or first sends the user to a disclaimer web page.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.upload

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.UploadAccompanyWebActivity
import com.pelnoren.chunk.controller.dialog.accompany.AccompanyUploadConfirmDialog
import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.party.R
import java.util.Collections

class BatchSelectAccompanyPresenter : BatchSelectAccompanyContract.IPresenter(), BatchSelectAccompanyContract.IModel.IModelCallback {
    /**
     * True when the selection covers every item; selectAll flips it, and each single tap
     * recomputes it from the counts.
     */
    private var isAllSelected: Boolean = false
    /**
     * Totals of the loaded list, set on each successful load and used as upper bounds when the
     * selection counters are clamped.
     */
    private var mTotalSize = 0L
    private var mTotalCount = 0
    /**
     * Running selection totals, changed only by deltas and never recounted from the list.
     */
    private var mSelectSize = 0L
    private var mSelectCount = 0
    /**
     * Any value other than operate_time falls through to the size ordering in
     * getAccompanyComparator.
     */
    private var mLocalSortType = "beat_size"//默认按伴奏文件大小排序
    private var accompanyOperateEnum: AccompanyOperateEnum? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.apply {
            // An absent extra reads as 0; if check gives null, the fallback below fills in a
            // value, so onIViewCreated can force-unwrap it.
            accompanyOperateEnum = AccompanyOperateEnum.check(getIntExtra("accompany_operate", 0))
        }
        if (accompanyOperateEnum == null) {
            accompanyOperateEnum = AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC
        }
    }

    override fun onIViewCreated() {
        // The callback is registered before the request so that requestImportAccompanySuccess can
        // reach this presenter.
        mModel.setCallback(this)
        mView.onReceiveInitAdapter(accompanyOperateEnum!!)
        mModel.requestImportAccompany()
    }

    override fun requestImportAccompanySuccess(totalSize: Long, accompanyInfoList: List<AccompanyInfo>?) {
        mTotalSize = totalSize
        mTotalCount = accompanyInfoList?.size ?: 0
        if (accompanyInfoList != null && accompanyInfoList.size > 1) {
            // A list of zero or one item is not sorted; longer lists are sorted in place by the
            // current sort type before the view sees them.
            Collections.sort(accompanyInfoList, getAccompanyComparator(mLocalSortType))
        }
        mView.onReceiveImportAccompanyData(accompanyInfoList)
    }

    override fun selectAll() {
        // Selecting all copies the stored totals instead of summing the items; deselecting sets
        // both back to zero.
        isAllSelected = !isAllSelected
        if (isAllSelected) {
            mSelectCount = mTotalCount
            mSelectSize = mTotalSize
        } else {
            mSelectCount = 0
            mSelectSize = 0L
        }
        val size = NumberUtil.fileSizeFormat2(mSelectSize)
        mView.onReceivedShowSelectView(true, isAllSelected, mSelectCount, size)
    }

    override fun batchUpload(selectedList: ArrayList<AccompanyInfo>?, activityLauncher: ActivityResultLauncher<Intent>?) {
        // A null or empty selection only shows a toast.
        if (CollectionUtils.isEmpty(selectedList)) {
            mView.onReceivedToastNotify(R.string.record_select_delete)
        } else if (AccompanyConfig.isUserUploadedAccompany(BaseUserConfig.ins().userId)) {
            AccompanyUploadConfirmDialog.makeDialog(mView.onProvideViewInstance(), true) {
                mView.notifyCanFinish()
                BatchUploadAccompanyActivity.open(mView.onProvideViewInstance() as Activity, selectedList, activityLauncher)
            }.show()
        } else {
            // A first-time uploader goes to the disclaimer page instead, using the view's own
            // launcher; a blank URL opens an empty page.
            val uploadDisclaimerUrl = HelperUtils.getHelperAppInstance().uploadDisclaimerUrl
            if (!TextUtils.isEmpty(uploadDisclaimerUrl)) {
                UploadAccompanyWebActivity.openPage(mView.onProvideViewInstance(), uploadDisclaimerUrl, mView.provideLauncher())
            } else {
                UploadAccompanyWebActivity.openEmptyPage(mView.onProvideViewInstance())
            }
        }
    }

    override fun onSelectSingle(selected: Boolean, singleSelectSize: Long) {
        // Each tap moves the count by one and the size by that item's bytes, both clamped to the
        // range 0 to total. With 3 items totalling 30 MB, tapping a 10 MB item gives count 1 and
        // 10 MB, and isAllSelected stays false until the count reaches 3.
        if (selected) {
            mSelectSize += singleSelectSize
            mSelectCount++
            if (mSelectSize > mTotalSize) {
                mSelectSize = mTotalSize
            }
            if (mSelectCount > mTotalCount) {
                mSelectCount = mTotalCount
            }
        } else {
            mSelectSize -= singleSelectSize
            mSelectCount--
            if (mSelectSize < 0) {
                mSelectSize = 0
            }
            if (mSelectCount < 0) {
                mSelectCount = 0
            }
        }
        val size = NumberUtil.fileSizeFormat2(mSelectSize)
        isAllSelected = mSelectCount == mTotalCount
        mView.onReceivedShowSelectView(false, isAllSelected, mSelectCount, size)
    }

    override fun sortAccompany() {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        // There is one menu entry per sort type, and the entry matching mLocalSortType is drawn as
        // selected.
        val items = arrayOf(
            OperatorConfig.FourItem<Any>(activity.getString(R.string.accompany_local_sort_by_beat_size), 0)
                .setAction {
                    sortLocalAccompany("beat_size")
                }
                .showSelected(true)
                .setSelected(TextUtils.equals(mLocalSortType, "beat_size")),
            OperatorConfig.FourItem<Any>(activity.getString(R.string.accompany_local_sort_by_time), 0)
                .setAction {
                    sortLocalAccompany("operate_time")
                }
                .showSelected(true)
                .setSelected(TextUtils.equals(mLocalSortType, "operate_time")))
        OperatorTable.make(OperatorConfig.Type.LightFour, activity)
            .addItems(*items)
            .show()

    }

    override fun reUploadAccompany(check: Boolean) {
        // Works like the confirm path in batchUpload, but the items and the launcher come from the
        // view, and check is passed through to the dialog.
        AccompanyUploadConfirmDialog.makeDialog(mView.onProvideViewInstance(), check) {
            mView.notifyCanFinish()
            BatchUploadAccompanyActivity.open(
                mView.onProvideViewInstance() as Activity,
                mView.provideSelectDataList(),
                mView.provideLauncher()
            )
        }.show()
    }

    private fun sortLocalAccompany(sortType: String) {
        // Picking the active sort again does nothing; otherwise the view re-sorts its own list
        // with the new comparator.
        if (!TextUtils.equals(mLocalSortType, sortType)) {
            mLocalSortType = sortType
            mView.onReceivedSortAccompany(getAccompanyComparator(sortType))
        }
    }

    private fun getAccompanyComparator(sortType: String): Comparator<AccompanyInfo> {
        // operate_time orders by operateTime ascending, with ties broken by createTime ascending.
        // Any other type orders by allBeatFileSize descending, with ties broken by operateTime
        // ascending. Both branches pass o2 before o1, so sizes 10 and 4 give dscCompare(4, 10) =
        // -1, which puts the 10 first.
        return Comparator { o1, o2 ->
            if (TextUtils.equals(sortType, "operate_time")) {
                val compareTime = ascCompare(o2.operateTime, o1.operateTime)
                if (compareTime == 0) {
                    ascCompare(o2.createTime, o1.createTime)
                } else {
                    compareTime
                }
            } else {
                val compareSize: Int = dscCompare(o2.allBeatFileSize, o1.allBeatFileSize)
                if (compareSize == 0) {
                    ascCompare(o2.operateTime, o1.operateTime)
                } else {
                    compareSize
                }
            }
        }
    }

    /**
     * This is a natural-order compare; the descending result comes from the comparator swapping
     * the arguments.
     */
    private fun dscCompare(x: Long, y: Long): Int {
        return if (x < y) {
            -1
        } else if (x > y) {
            1
        } else {
            0
        }
    }

    /**
     * This is a reversed compare, where x < y gives 1. With the swapped arguments it yields
     * ascending order: times 5 and 3 give ascCompare(3, 5) = 1, so 3 comes first.
     */
    private fun ascCompare(x: Long, y: Long): Int {
        return if (x < y) {
            1
        } else if (x > y) {
            -1
        } else {
            0
        }
    }
}
