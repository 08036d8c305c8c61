/*
 * Builds a bottom sheet of actions for one family member: set or cancel family admin, set the
 * nameplate title, kick out of the family, and a closing cancel row. The caller passes state
 * through setData and a listener through setCallback. onViewCreated reads that state once,
 * inflates one row per allowed action from the same item layout, and marks each row with an int
 * tag. A single shared click listener maps the clicked row's tag to a callback method, then
 * dismisses the dialog. A running row count puts separators only between action rows, never before
 * the first one.
 */
package com.pelnoren.chunk.controller.dialog.family.member

import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.party.R

class FamilyMemberOperatorDialog : BaseDialogFragmentBizarreTypeDialog() {
    /**
     * 能否踢出家族
     */
    private var mCanKickOut = false
    /**
     * 称号等级，用于未解锁铭牌称号时的提示
     */
    private var mHasTitleLevel = 0

    /**
     * 是否解锁过铭牌称号
     */
    private var mHasUnlockTitle = false

    /**
     * null：当前没用可设置为家族管理员
     * true：当前为家族管理员，可取消家族管理员
     * false：非管理员，可将其设置为家族管理员
     */
    private var mIsAdmin: Boolean? = null

    /**
     * Nullable; when no callback is set, a tap on any row still dismisses the dialog but reports
     * nothing.
     */
    private var mIFamilyMemberOperatorCallback: IFamilyMemberOperatorCallback? = null

    /**
     * These three ints are stored in View.tag and compared in mOnClickListener, so they must stay
     * distinct. The cancel row gets no tag, so it matches none of them.
     */
    private val mTagAdmin = 1
    private val mTagTitle = 2
    private val mTagKick = 3

    /**
     * Tapping outside or pressing back closes the sheet, which is laid out full width with wrapped
     * height and pinned to the bottom of the window.
     */
    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_family_member_operator, container, false)
    }

    /**
     * Picks the line layout by style: LightFour uses the alternate layout and every other type
     * uses the default one. LightFive also forces full opacity, and the line colour always comes
     * from the type.
     */
    private fun buildSeparator(parent: ViewGroup, type: OperatorConfig.Type<*>): View {
        val spaceLine = layoutInflater.inflate(if (type === OperatorConfig.Type.LightFour) R.layout.operator_root_space_line_2 else R.layout.operator_root_space_line, parent, false)
        if (type == OperatorConfig.Type.LightFive) {
            spaceLine.alpha = 1.0f
        }
        spaceLine.setBackgroundColor(ContextCompat.getColor(parent.context, type.spaceLineColorResId))
        return spaceLine
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // If the layout has no root container, no rows are built. Clearing it first means a second
        // pass through onViewCreated rebuilds the rows instead of appending duplicates.
        val rootLayout = findViewById<LinearLayout>(R.id.dialogFamilyMemberOperator_ll_rootLayout) ?: return
        rootLayout.removeAllViews()
        // The style is fixed here. Its new-design flag decides whether the root gets a drawable
        // background or a plain colour.
        val type = OperatorConfig.Type.DesignV100Bottom
        // bg
        if (type.isNewDesign) {
            rootLayout.setBackgroundResource(type.newDesignBgResId)
        } else {
            rootLayout.setBackgroundColor(ContextCompat.getColor(rootLayout.context, type.bgColorResId))
        }
        // Counts the action rows added so far, so each later row adds a separator first only when
        // size > 0. For example, with mIsAdmin null and mCanKickOut true, the title row adds no
        // separator (size 0→1), and the kick row adds one (size 1→2).
        var size = 0
        // 设为家族管理员/取消家族管理员
        val admin = if (mIsAdmin != null) layoutInflater.inflate(R.layout.operator_item_bottom, rootLayout, false) else null
        if (admin != null) {
            val title = admin.context.getString(if (mIsAdmin!!) R.string.family_member_list_cancel_to_deputy else R.string.family_member_list_set_to_deputy)
            val designV100Bottom_btv_title = admin.findViewById<BaseTextView>(R.id.designV100Bottom_btv_title)
            designV100Bottom_btv_title?.text = title
            // The row's selected state picks the accent colour or the normal colour for the title,
            // and the same rule is repeated for the description and the check icon.
            if (admin.isSelected) {
                designV100Bottom_btv_title?.setTextColor(ContextCompat.getColor(admin.context, R.color.design_main_v2))
            } else {
                designV100Bottom_btv_title?.setTextColor(ContextCompat.getColor(admin.context, R.color.design_80b))
            }
            // The admin row never has a description, so its description view always ends up GONE.
            val desc: String? = null
            val designV100Bottom_btv_desc = admin.findViewById<BaseTextView>(R.id.designV100Bottom_btv_desc)
            if (TextUtils.isEmpty(desc)) {
                designV100Bottom_btv_desc?.visibility = View.GONE
            } else {
                designV100Bottom_btv_desc?.visibility = View.VISIBLE
                designV100Bottom_btv_desc?.text = desc
                if (admin.isSelected) {
                    designV100Bottom_btv_desc?.setTextColor(ContextCompat.getColor(admin.context, R.color.design_main_v2))
                } else {
                    designV100Bottom_btv_desc?.setTextColor(ContextCompat.getColor(admin.context, R.color.design_80b))
                }
            }
            val designV100Bottom_iv_selected_companion = admin.findViewById<View>(R.id.designV100Bottom_iv_selected_companion)
            // INVISIBLE rather than GONE keeps the icon's space, so unselected rows keep the same
            // layout width.
            designV100Bottom_iv_selected_companion?.visibility = if (admin.isSelected) View.VISIBLE else View.INVISIBLE
            admin.tag = mTagAdmin
            admin.setOnClickListener(mOnClickListener)
            rootLayout.addView(admin)
            size++
        }
        // 显示铭牌称号
        val title = layoutInflater.inflate(R.layout.operator_item_bottom, rootLayout, false)
        if (title != null) {
            val titleText = title.context.getString(R.string.family_member_list_set_to_nameplate)
            // A hint appears only while the title is still locked. It is formatted with
            // mHasTitleLevel, so a level of 5 is inserted into the unlock string.
            var desc: String? = if (mHasUnlockTitle) {
                null
            } else {
                title.context.getString(R.string.family_member_list_set_to_nameplate_unlock, mHasTitleLevel)
            }
            val designV100Bottom_btv_title = title.findViewById<BaseTextView>(R.id.designV100Bottom_btv_title)
            designV100Bottom_btv_title?.text = titleText
            if (title.isSelected) {
                designV100Bottom_btv_title?.setTextColor(ContextCompat.getColor(title.context, R.color.design_main_v2))
            } else {
                designV100Bottom_btv_title?.setTextColor(ContextCompat.getColor(title.context, R.color.design_80b))
            }
            val designV100Bottom_btv_desc = title.findViewById<BaseTextView>(R.id.designV100Bottom_btv_desc)
            if (TextUtils.isEmpty(desc)) {
                designV100Bottom_btv_desc?.visibility = View.GONE
            } else {
                designV100Bottom_btv_desc?.visibility = View.VISIBLE
                designV100Bottom_btv_desc?.text = desc
                if (title.isSelected) {
                    designV100Bottom_btv_desc?.setTextColor(ContextCompat.getColor(title.context, R.color.design_main_v2))
                } else {
                    designV100Bottom_btv_desc?.setTextColor(ContextCompat.getColor(title.context, R.color.design_50b))
                }
                // The extra spacing applies only when a description is shown and a row already
                // sits in the container. At this point the only possible earlier child is the
                // admin row, because the container was cleared at the start.
                if (rootLayout.childCount > 0) {
                    if (title is ViewGroup) {
                        val firstItem = title.getChildAt(0)
                        if (firstItem != null) {
                            var layoutParams = firstItem.layoutParams
                            if (layoutParams is ViewGroup.MarginLayoutParams) {
                                layoutParams.bottomMargin = firstItem.resources.getDimensionPixelSize(R.dimen.design_space_28)
                            }
                            // The params are assigned back so that the margin change triggers a
                            // new layout pass.
                            firstItem.layoutParams = layoutParams
                        }
                    }
                    var layoutParams = designV100Bottom_btv_title?.layoutParams
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        layoutParams.topMargin = title.resources.getDimensionPixelSize(R.dimen.design_space_28)
                        designV100Bottom_btv_title?.layoutParams = layoutParams
                    }
                }
            }
            val designV100Bottom_iv_selected_companion = title.findViewById<View>(R.id.designV100Bottom_iv_selected_companion)
            designV100Bottom_iv_selected_companion?.visibility = if (title.isSelected) View.VISIBLE else View.INVISIBLE
            title.tag = mTagTitle
            title.setOnClickListener(mOnClickListener)
            // A separator goes in before the title row only if the admin row was added.
            if (size > 0) {
                rootLayout.addView(buildSeparator(rootLayout, type))
            }
            rootLayout.addView(title)
            size++
        }
        // 踢出家族
        if (mCanKickOut) {
            val kick = layoutInflater.inflate(R.layout.operator_item_bottom, rootLayout, false)
            if (kick != null) {
                val titleText = kick.context.getString(R.string.family_member_list_kick_family)
                val desc: String? = null                           //描述内容
                val designV100Bottom_btv_title = kick.findViewById<BaseTextView>(R.id.designV100Bottom_btv_title)
                designV100Bottom_btv_title?.text = titleText
                if (kick.isSelected) {
                    designV100Bottom_btv_title?.setTextColor(ContextCompat.getColor(kick.context, R.color.design_main_v2))
                } else {
                    designV100Bottom_btv_title?.setTextColor(ContextCompat.getColor(kick.context, R.color.design_80b))
                }
                val descTv = kick.findViewById<BaseTextView>(R.id.designV100Bottom_btv_desc)
                if (TextUtils.isEmpty(desc)) {
                    descTv?.visibility = View.GONE
                } else {
                    descTv?.visibility = View.VISIBLE
                    descTv?.text = desc
                    if (kick.isSelected) {
                        descTv?.setTextColor(ContextCompat.getColor(kick.context, R.color.design_main_v2))
                    } else {
                        descTv?.setTextColor(ContextCompat.getColor(kick.context, R.color.design_80b))
                    }
                }
                val designV100Bottom_iv_selected_companion = kick.findViewById<View>(R.id.designV100Bottom_iv_selected_companion)
                designV100Bottom_iv_selected_companion?.visibility = if (kick.isSelected) View.VISIBLE else View.INVISIBLE
                kick.tag = mTagKick
                kick.setOnClickListener(mOnClickListener)
                if (size > 0) {
                    rootLayout.addView(buildSeparator(rootLayout, type))
                }
                rootLayout.addView(kick)
                size++
            }
        }

        // The cancel row is appended after all action rows, with no separator before it. Its text,
        // divider and background colours all come from the style type.
        val loadView = layoutInflater.inflate(R.layout.operator_root_close_2, rootLayout, false)
        val mClose_TV = loadView.findViewById<BaseTextView>(R.id.close_tv)
        val mClose_V = loadView.findViewById<View>(R.id.close_v)
        mClose_TV.setTextColor(ContextCompat.getColor(rootLayout.context, type.closeTextColorResId))
        mClose_TV.setText(R.string.cancel)
        mClose_V.setBackgroundColor(ContextCompat.getColor(rootLayout.context, type.closeSpaceLineColorResId))
        loadView.setBackgroundColor(ContextCompat.getColor(rootLayout.context, type.closeTextBgResId))

        // The cancel row shares the action listener. With no tag it matches no branch, so a tap
        // only dismisses the dialog.
        loadView.setOnClickListener(mOnClickListener)
        rootLayout.addView(loadView)
        ViewHelper.setViewOutline(rootLayout, 15, 2)

    }

    /**
     * Each tap calls at most one callback method, chosen by the row's tag. The dialog is dismissed
     * afterwards in every case, including when the callback is null.
     */
    private val mOnClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val tag = v?.tag
            // The tag is an Any?, so == compares it with the boxed Int by equality. A view without
            // a tag (null) matches none of the branches.
            if (tag == mTagAdmin) {
                //设为管理员，取消操作
                mIFamilyMemberOperatorCallback?.onSetAminClick()
            } else if (tag == mTagTitle) {
                //设置称号
                mIFamilyMemberOperatorCallback?.onSetTitleClick()
            } else if (tag == mTagKick) {
                //踢出家族
                mIFamilyMemberOperatorCallback?.onKickOutClick()
            }
            dismiss()
        }
    }


    /**
     * This must be called before the view is created, because onViewCreated reads these fields
     * once and does not rebuild later. Passing isAdmin as null hides the admin row.
     */
    fun setData(isAdmin: Boolean?, hasUnlockTitle: Boolean, hasTitleLevel: Int, canKickOut: Boolean) {
        mIsAdmin = isAdmin
        mHasUnlockTitle = hasUnlockTitle
        mHasTitleLevel = hasTitleLevel
        mCanKickOut = canKickOut
    }

    /**
     * Can be set or replaced at any time before a click, since the listener reads the field when
     * the click happens.
     */
    fun setCallback(callback: IFamilyMemberOperatorCallback?) {
        mIFamilyMemberOperatorCallback = callback
    }

    /**
     * The host implements this to carry out the chosen action. The dialog dismisses itself right
     * after calling any of these methods.
     */
    interface IFamilyMemberOperatorCallback {

        /**
         * 设为/取消家族管理员
         */
        fun onSetAminClick()

        /**
         * 设置铭牌称号
         */
        fun onSetTitleClick()

        /**
         * 踢出家族
         */
        fun onKickOutClick()

    }

    /**
     * STYLE_NO_FRAME removes the default dialog frame, so the root container's own background and
     * outline are what show.
     */
    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWFTranslucent
    }


    override fun provideTag(): String {
        return "javaClass"
    }

}
