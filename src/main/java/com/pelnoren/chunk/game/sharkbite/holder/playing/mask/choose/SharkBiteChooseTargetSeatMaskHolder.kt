/*
 * Draws a mask over the game table for choosing a target seat. refresh builds one ItemView for
 * each seat layout and places it over that seat's avatar. An unselected item shows a bobbing
 * arrow, and a selected one shows a lock image that scales in. Clicks on items and calls to
 * seatClick both go through the shared _listener, which updates every item's selection and reports
 * the seat to the outer Listener. Seats are removed from _seatHolders when they escape, become
 * obsolete, change user state or fail a play-card request. After refresh, a member change or an
 * obsoleted callback, a single remaining item is auto-selected.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing.mask.choose

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.view.SharkBitePlayingProcessSeatLayout
import com.pelnoren.party.R

class SharkBiteChooseTargetSeatMaskHolder constructor(container: ViewGroup, private val _seatListener: SharkBiteChooseTargetSeatMaskHolder.Listener?, dependencyActivity: FragmentActivity, intent: Intent?, private val console: SharkBiteGameConsole) :
    BaseMVPFrameHolder<SharkBiteChooseTargetSeatMaskContract.IView, SharkBiteChooseTargetSeatMaskContract.IPresenter, SharkBiteChooseTargetSeatMaskContract.IModel>(dependencyActivity, container, intent),
    SharkBiteChooseTargetSeatMaskContract.IView {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
    return inflater.inflate(R.layout.holder_shark_bite_mask_choose_player, container, false)
  }

  /**
   * Kept as a field so refresh can add the title back after removeAllViews clears the content.
   */
  private var sharkBiteChooseTargetSeatMaskHolder_v_title: View? = null

  override fun onViewCreated(contentView: View) {
    super.onViewCreated(contentView)
    sharkBiteChooseTargetSeatMaskHolder_v_title =
        contentView.findViewById(R.id.sharkBiteChooseTargetSeatMaskHolder_v_title)
    supportTitleView(sharkBiteChooseTargetSeatMaskHolder_v_title, true)
    // Consumes clicks on the title so they do not reach the views below
    sharkBiteChooseTargetSeatMaskHolder_v_title?.setOnClickListener {
    }
  }

  /**
   * 获取当前 [BaseMVPFrameHolder] 的Presenter对象
   */
  override fun providePresenter(): SharkBiteChooseTargetSeatMaskContract.IPresenter {
    return SharkBiteChooseTargetSeatMaskPresenter()
  }

  /**
   * Each escaped or obsoleted seat triggers a rebuild of _seatHolders without the item bound to
   * that seatIndex. If that item was selected, the selection is cleared and null is reported
   * before the item is detached. Example: with two items where one escapes, one item is left and
   * the auto-select selects it.
   */
  override fun onReceivedMemberChanged(seats: Array<SharkBiteSeatEntity>) {
    var changed = false
    _seatHolders?.apply {
      for (seat in seats) {
        if (seat.isEscaped || seat.isObsoleted) {
          val list = ArrayList<ItemView>()
          _seatHolders?.forEach {
            val isRelativeSeat = it.bindSeat?.seatIndex == seat.seatIndex
            if (isRelativeSeat) {
              if (it.updateSelected(false)) {
                _selectedHolder = null
                _seatListener?.onSeatSelected(null)
              }
              it.detach()
              changed = true
            } else {
              list.add(it)
            }
          }
          _seatHolders = list.toTypedArray()
        }
      }
    }
    if (changed) {
      checkChooseTargetSeatShouldAutoSelect()
    }
  }

  /**
   * 获取当前 [BaseMVPFrameHolder] 的Model对象
   */
  override fun provideModel(): SharkBiteChooseTargetSeatMaskContract.IModel {
    return SharkBiteChooseTargetSeatMaskModel(console)
  }

  /**
   * The early return keeps onAttached from firing twice for repeated attach calls.
   */
  override fun attach() {
    if (isAttached) {
      return
    }
    super.attach()
    _seatListener?.onAttached()
  }

  /**
   * Only a list of exactly one item is auto-selected. That seat is reported even if it was already
   * selected, because the result of updateSelected is ignored here.
   */
  private fun checkChooseTargetSeatShouldAutoSelect() {
    val ret = _seatHolders?.let {
      if (it.size == 1) {
        it[0]
      } else {
        null
      }
    }
    if (ret != null) {
      ret.updateSelected(true)
      _selectedHolder = ret
      _seatListener?.onSeatSelected(ret.bindSeat)
    }
  }

  /**
   * Detaching every item unbinds its seat subscription and cancels its arrow loop. A repeated call
   * returns at once.
   */
  override fun detach() {
    if (!isAttached) {
      return
    }
    _seatHolders?.forEach {
      it.detach()
    }
    super.detach()
    _seatListener?.onDetached()
  }

  /**
   * Holds the live items in display order. It is null until the first refresh, and each removal
   * replaces it with a shorter copy.
   */
  private var _seatHolders: Array<ItemView>? = null
  /**
   * A null array leaves everything as it is. Otherwise the content is cleared and the title is
   * added back first. Item i is then built for members[i], so position equals the index in this
   * array and keeps that value after later removals.
   */
  fun refresh(members: Array<SharkBitePlayingProcessSeatLayout>?) {
    if (members != null) {
      val size = members.size
      (contentView as? ViewGroup)?.apply {
        removeAllViews()
        if (null != sharkBiteChooseTargetSeatMaskHolder_v_title) {
          this.addView(sharkBiteChooseTargetSeatMaskHolder_v_title)
        }
        // attach inflates rootView, so it must run before addView. location then sets the margins
        // and binds the seat.
        val usefulHolders = Array(size = size) { i ->
          val holder = ItemView(this, i, _listener)
          holder.attach()
          this.addView(holder.rootView)
          holder.location(members[i])
          holder
        }
        _seatHolders = usefulHolders
        checkChooseTargetSeatShouldAutoSelect()
      }
    }
  }

  /**
   * Shared by every ItemView and by seatClick, so all selection changes follow one path.
   */
  private val _listener = object : ItemView.OnSeatSelectListener {
    // Selection goes by position, not by the seat argument. Every item is updated, and only the
    // one whose position matches becomes selected and is stored in _selectedHolder.
    override fun onSeatSelected(seat: SharkBiteSeatEntity?, position: Int) {
      if (null != _seatHolders) {
        _seatHolders?.forEach {
          val match = (it.position == position)
          it.updateSelected(match)
          if (match) {
            _selectedHolder = it
          }
        }
      }

      // The click sound plays only when the selected holder has a bound seat.
      if (null != _selectedHolder?.bindSeat) {
        SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.USER_CLICK, false)
      }
      _seatListener?.onSeatSelected(_selectedHolder?.bindSeat)
    }

    // Called from an item's seat user state binder. It removes the item at that position and
    // reports null if that item held the selection. Auto-select runs only if something was
    // removed.
    override fun onSeatUserObsoleted(position: Int) {
      var changed = false
      _seatHolders?.apply {
        val list = ArrayList<ItemView>()
        this.forEach {
          val isRelativeSeat = (it.position == position)
          if (isRelativeSeat) {
            if (it.updateSelected(false)) {
              _selectedHolder = null
              _seatListener?.onSeatSelected(null)
            }
            it.detach()
            changed = true
          } else {
            list.add(it)
          }
        }
        if (changed) {
          _seatHolders = list.toTypedArray()
          checkChooseTargetSeatShouldAutoSelect()
        }
      }
    }
  }

  /**
   * Holds the item last marked selected. Removal paths that see updateSelected return true set it
   * back to null.
   */
  private var _selectedHolder: ItemView? = null

  /**
   * Matching goes by seatIndex, so a null seat matches an unbound item. At most the first match is
   * selected, and the loop returns right away.
   */
  fun seatClick(seat: SharkBiteSeatEntity?) {
    _seatHolders?.forEach {
      if (it.bindSeat?.seatIndex == seat?.seatIndex) {
        _listener.onSeatSelected(seat, it.position)
        return
      }
    }
  }

  /**
   * Implemented by the owner of this mask, which receives attach and detach events and the
   * currently chosen seat or null.
   */
  interface Listener {
    fun onAttached()
    fun onDetached()

    fun onSeatSelected(seat: SharkBiteSeatEntity?)
  }

  /**
   * This path does not report a cleared selection and does not run auto-select, unlike the other
   * removal paths.
   */
  fun onReceivedRequestPlayCardFailOfPlayerOut(seatIndex: Int) {
    val list = ArrayList<ItemView>()
    _seatHolders?.forEach {
      val match = (it.bindSeat?.seatIndex == seatIndex)
      if (match) {
        it.updateSelected(false)
        it.detach()
      } else {
        list.add(it)
      }
    }
    _seatHolders = list.toTypedArray()
  }


  /**
   * Wraps one clickable overlay positioned over a single seat's avatar.
   */
  private class ItemView(private val container: ViewGroup,
                         val position: Int,
                         private val listener: OnSeatSelectListener) {
    var rootView: View? = null
    private var arrow: View? = null
    private var selectedImage: ImageView? = null
    private var arrowAnimator: AnimatorSet? = null
    /**
     * Starts false, so the first onSelectedStatusUpdated call shows the arrow and starts its loop.
     */
    private var isSelected: Boolean = false
    private var space: Space? = null

    var bindSeat: SharkBiteSeatEntity? = null
    private var subscription: DataBindingSubscription? = null

    /**
     * The inflated root's children are sorted by type: an ImageView becomes the lock image, a
     * Space becomes the avatar-sized spacer, and any other view becomes the arrow. If there are
     * several of one type, the last one wins.
     */
    fun attach() {
      val rootView = LayoutInflater.from(container.context).inflate(R.layout.holder_item_shark_bite_mask_choose_player, container, false)
      (rootView as? ViewGroup)?.apply {
        for (i in 0 until childCount) {
          val child = getChildAt(i)
          if (child is ImageView) {
            selectedImage = child
            SharkBiteConfig.Resources.displayImageResource("shark_bite_choose_locked.webp", child, false)
          } else if (child is Space) {
            space = child
          } else {
            arrow = child
            SharkBiteConfig.Resources.displayViewBackground("shark_bite_choose_triangle.webp", child, false)
          }
        }
      }
      rootView?.setOnClickListener {
        listener.onSeatSelected(bindSeat, position)
      }
      this.rootView = rootView
    }

    /**
     * The view is centred on the avatar and lifted 20dp, and it is at least 70dp on each side.
     * Example at density 1 with an avatar at (100, 200) of size 90x90: finalWidth and finalHeight
     * are 90, marginStart is 100+45-45=100, t is 200+45-45-20=180, and topMargin is
     * 180+(90-70)/2=190.
     */
    fun location(seatHolder: SharkBitePlayingProcessSeatLayout) {
      rootView?.apply {
        val avatar = seatHolder.provideAvatarLocation()
        val avatarSize = seatHolder.provideAvatarSize()

        val viewSize = DipPxConversion.dip2px(context, 70f)
        val finalWidth = viewSize.coerceAtLeast(avatarSize[0])
        val finalHeight = viewSize.coerceAtLeast(avatarSize[1])
        (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
          val a = avatar[0] + avatarSize[0] / 2 - finalWidth / 2
          val t = avatar[1] + avatarSize[1] / 2 - finalHeight / 2 - DipPxConversion.dip2px(context, 20f)
          marginStart = a
          topMargin = t + (finalHeight - viewSize) / 2
        }
        // Assigning layoutParams to itself makes the view take up the changed margins.
        layoutParams = layoutParams
        (space?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
          width = avatarSize[0]
          height = avatarSize[1]
        }
        space?.layoutParams = space?.layoutParams
      }

      // The subscription is kept so that detach can unbind it.
      this.bindSeat = seatHolder.provideBindSeat()
      this.subscription = this.bindSeat?.bind(
          4,
          binder,
          false,
      )

      // Applies the initial unselected state, which shows the arrow and starts it bobbing.
      onSelectedStatusUpdated()
    }

    /**
     * Any user state update removes this item through the listener, whatever seatUserState and
     * isUserLeaved hold.
     */
    private val binder = object : SharkBiteSeatEntity.Binder.SeatUserStateBinder {
      override fun onSeatUserStateUpdated(seatUserState: Int, isUserLeaved: Boolean) {
        listener.onSeatUserObsoleted(position)

      }
    }

    /**
     * Returns true only when the state actually changed. Callers use this to learn that the item
     * held the selection.
     */
    fun updateSelected(selected: Boolean): Boolean {
      val dirty = (isSelected != selected)
      if (dirty) {
        isSelected = selected
        onSelectedStatusUpdated()
      }
      return dirty
    }

    /**
     * When selected, the arrow is hidden and its loop is ended, and the lock image appears and
     * scales from 1.5 down to 1 over 200ms.
     */
    private fun onSelectedStatusUpdated() {
      if (isSelected) {
        arrow?.visibility = View.INVISIBLE
        arrowAnimator?.end()
        selectedImage?.apply {
          this.visibility = View.VISIBLE
          scaleX = 1.5f
          scaleY = 1.5f
          // The scale is set both before and in the start action so the pop always begins at 1.5.
          // The end action pins the scale at 1.
          animate().scaleX(1f).scaleY(1f).withStartAction {
            scaleX = 1.5f
            scaleY = 1.5f
          }.setDuration(200L).setInterpolator(SharkBiteConfig.Animation.generateEmphasizedInterpolator()).withEndAction {
            scaleX = 1f
            scaleY = 1f
          }.start()
        }
      } else {
        arrow?.apply {
          this.visibility = View.VISIBLE
          // The set is built once and reused on each later unselect until detach sets it to null.
          if (null == arrowAnimator) {
            arrowAnimator = AnimatorSet()
            val alpha = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
              interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
              duration = 200L
            }
            val offsetY = 1f * DipPxConversion.dip2px(context, 5f)
            // The arrow moves through translationY 0, +5dp, -5dp, +5dp, 0 over 1000ms. Over the
            // first 200ms its alpha fades in from 0 to 1.
            val transY = ObjectAnimator.ofFloat(this, "translationY", 0f, offsetY, -offsetY, offsetY, 0f).apply {
              interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
              duration = 1000L
            }
            // On every end the set restarts itself while unselected, so the arrow bobs in a loop
            // until end() is called while selected; end() also fires this listener, which then
            // does not restart it.
            arrowAnimator?.addListener(object : AnimatorListenerAdapter() {
              override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (!isSelected) {
                  arrowAnimator?.start()
                }
              }
            })
            arrowAnimator?.playTogether(alpha, transY)
          }
          arrowAnimator?.start()
        }
        selectedImage?.apply {
          clearAnimation()
          this.visibility = View.INVISIBLE
        }
      }
    }

    /**
     * Listeners are removed before cancel so the end callback cannot restart the arrow loop after
     * the item is gone.
     */
    fun detach() {
      subscription?.unbind()
      subscription = null
      arrowAnimator?.removeAllListeners()
      arrowAnimator?.cancel()
      arrowAnimator = null
      container.removeView(rootView)
    }

    interface OnSeatSelectListener {
      fun onSeatSelected(seat: SharkBiteSeatEntity?, position: Int)
      fun onSeatUserObsoleted(position: Int)
    }
  }
}
