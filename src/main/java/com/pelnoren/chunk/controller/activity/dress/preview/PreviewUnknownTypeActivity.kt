/*
 * Shows a description string, passed in as an Intent extra, on a screen that closes when its root
 * view is tapped. The companion builds the Intent and starts it. receiveParam stores the extra in
 * mOwnFlavourDesc, initViews binds tvFlavourDesc, and initData copies the text into it. initData
 * therefore shows the text only after both of the other calls have run.
 */
package com.pelnoren.chunk.controller.activity.dress.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.party.R

class PreviewUnknownTypeActivity : BaseActivity() {
	companion object {

		private const val KEY_OWN_FLAVOUR_DESC = "own_flavour_desc"

		@JvmStatic
		fun open(context: Context?, des: String?) {
			// A null context means nothing is started and no error is reported.
			if (null == context) {
				return
			}

			val intent = getNewIntent(context, des)
			if (context is Activity) {
				context.startActivity(intent)
			} else {
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				context.startActivity(intent)
			}
		}

		@JvmStatic
		fun getNewIntent(context: Context, des: String?): Intent {
			val intent = Intent(context, PreviewUnknownTypeActivity::class.java)
			if (null != des) {
				intent.putExtra(KEY_OWN_FLAVOUR_DESC, des)
			}
			return intent
		}
	}

	private var mOwnFlavourDesc: String? = null

	private var tvFlavourDesc: BaseTextView? = null

	override fun receiveParam() {
		val intent = intent
		intent?.let {
			// A missing extra becomes an empty string, so the text view is cleared rather than set
			// to null.
			mOwnFlavourDesc = intent.getStringExtra(KEY_OWN_FLAVOUR_DESC) ?: ""
		}
	}

	override fun initViews() {
		setContentView(R.layout.activity_preview_unknown)
		tvFlavourDesc = findViewById(R.id.tvOwnFlavourDesc)
		val mRootView = findViewById<View>(R.id.mRootView)
		mRootView.setOnClickListener {
			onBackPressed()
		}
	}

	override fun initData() {
		tvFlavourDesc?.text = mOwnFlavourDesc
	}

}
