/*
 * Shows a list of login platform entries, each an icon with a formatted label, and reports which
 * entry was tapped. setData stores the list and setListener stores the callback. All taps go
 * through one shared listener, which reads the LoginType that bindData stored in the row's view
 * tag and forwards it to the callback.
 */
package com.pelnoren.chunk.controller.adapter.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.other.base.OtherConfig
import com.pelnoren.party.R

class LoginTypeAdapter : RecyclerView.Adapter<LoginTypeAdapter.LoginTypeViewHolder>() {

    /**
     * Stays null until setData is called, and getItemCount reports 0 meanwhile, so no binding
     * reads it.
     */
    private var loginTypes: List<OtherConfig.LoginType>? = null
    private var onItemClickListener: ILoginTypeAdapterListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoginTypeViewHolder {
        return LoginTypeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_login_more_type, parent, false))
    }

    override fun onBindViewHolder(holder: LoginTypeViewHolder, position: Int) {
        holder.bindData(loginTypes!![position])
    }

    override fun getItemCount(): Int {
        return if (loginTypes == null) 0 else loginTypes!!.size
    }

    /**
     * Only replaces the reference and sends no change notification, so the caller must refresh the
     * adapter afterwards for the list to redraw.
     */
    fun setData(loginTypes: List<OtherConfig.LoginType>?) {
        this.loginTypes = loginTypes
    }

    fun setListener(listener: ILoginTypeAdapterListener) {
        this.onItemClickListener = listener
    }

    inner class LoginTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val loginTypeIcon: ImageView = itemView.findViewById(R.id.loginActivityMoreLoginTypeDialogAdapter_iv_type)
        private val loginTypeText: TextView = itemView.findViewById(R.id.loginActivityMoreLoginTypeDialogAdapter_tv_type)

        init {
            // Every holder shares the adapter's single listener, which learns which item was
            // tapped from the tag set in bindData.
            itemView.setOnClickListener(onClickListener)
        }

        fun bindData(type: OtherConfig.LoginType) {
            itemView.tag = type
            loginTypeIcon.setImageResource(type.LOGIN_MORE_SELECTOR)
            // The label is the user_bind_platform string formatted with the platform's own name
            // resource.
            loginTypeText.text = loginTypeText.resources.getString(R.string.user_bind_platform, loginTypeText.resources.getString(type.STR_RES))
        }
    }

    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val tag = v?.tag
            if (tag is OtherConfig.LoginType) {
                onItemClickListener?.onItemClick(tag)
            }
        }
    }

    interface ILoginTypeAdapterListener {
        fun onItemClick(loginType: OtherConfig.LoginType)
    }
}
