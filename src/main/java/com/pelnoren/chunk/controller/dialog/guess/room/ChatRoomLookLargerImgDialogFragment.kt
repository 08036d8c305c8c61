/*
 * Shows one image, loaded from a URL, enlarged in a frameless dialog that closes on any tap. make
 * stores the URL in the fragment arguments. onViewCreated reads it back, binds the three views,
 * starts loading the image through ImageLoader with a placeholder option, and attaches one shared
 * dismiss listener. The remaining overrides give the base dialog class and DialogHint a tag,
 * style, theme and fixed priority.
 */
package com.pelnoren.chunk.controller.dialog.guess.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.party.R

class ChatRoomLookLargerImgDialogFragment :BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    /**
     * Filled only from the "url" argument in onViewCreated, and stays null when the fragment has
     * no arguments.
     */
    private var url:String? = null

    private lateinit var mClLookLargerImgRoot: ConstraintLayout
    private lateinit var mIvLookLargerImg: ImageView
    private lateinit var mIvLookLargerImgClose: ImageView

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_chat_room_look_larger_img_layout,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle : Bundle? = arguments
        if (bundle != null){
            url = bundle.getString("url")
        }
        mClLookLargerImgRoot = view.findViewById(R.id.mClLookLargerImgRoot)
        mIvLookLargerImg = view.findViewById(R.id.mIvLookLargerImg)
        mIvLookLargerImgClose = view.findViewById(R.id.mIvLookLargerImgClose)
        // This runs after the argument is read, so the loader receives the URL that was passed to
        // make.
        ImageLoader.ins().displayImage(url,mIvLookLargerImg,mOption)

        // All three views share one listener, so a tap on the backdrop, on the image or on the
        // close icon ends the dialog.
        mClLookLargerImgRoot.setOnClickListener(mOnBaseClickListener)
        mIvLookLargerImg.setOnClickListener(mOnBaseClickListener)
        mIvLookLargerImgClose.setOnClickListener(mOnBaseClickListener)

    }


    /**
     * Property initializers run at construction, so this listener and mOption already exist when
     * onViewCreated uses them, even though they are declared below it.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            // dismissAllowingStateLoss avoids the exception that a plain dismiss raises when the
            // fragment state has already been saved.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Built once per instance around the partycard_default_right drawable.
     */
    private val mOption: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.partycard_default_right).build()

    override fun provideTag(): String {
        return ChatRoomLookLargerImgDialogFragment::class.java.simpleName
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun providePriority(): Int {
        return 200
    }

    companion object{
        @JvmStatic
        fun make(activity: FragmentActivity,url:String?) : ChatRoomLookLargerImgDialogFragment{
            val chatRoomLookLargeImgDialogFragment = ChatRoomLookLargerImgDialogFragment()
            chatRoomLookLargeImgDialogFragment.setDependentActivity(activity)
            val bundle = Bundle()
            bundle.putString("url",url)
            chatRoomLookLargeImgDialogFragment.arguments = bundle
            return chatRoomLookLargeImgDialogFragment
        }

    }
}
