/*
 * Builds the waiting-room screen by inflating a layout, attaching a title holder and one seat
 * holder per seat, and wiring the start button. The start button, the seats and the title's invite
 * button all report clicks to the single listener given to setListener. The owner pushes state in
 * through three methods: bindData for seat entities, onReceivedSelfPrepareStatusChanged for the
 * start button, and onReceivedAutoStartGamePrepareTimeoutChanged for the countdown. The console
 * from the constructor picks the tip text, feeds the title holder and is handed to the presenter.
 */
package com.pelnoren.chunk.game.sharkbite.holder.waiting

import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.holder.seat.SharkBiteWaitingSeatHolder
import com.pelnoren.chunk.game.sharkbite.holder.title.SharkBiteTitleHolder
import com.pelnoren.chunk.game.sharkbite.holder.title.SharkBiteTitleHolderListener
import com.pelnoren.party.R

class SharkBiteWaitingHolder : BaseMVPFrameHolder<SharkBiteWaitingConstruct.IView, SharkBiteWaitingConstruct.IPresenter, SharkBiteWaitingConstruct.IModel>, SharkBiteWaitingConstruct.IView {

  /**
   * Sized by the seat count of the SIX seat mode. Entries stay null until loadView fills them, so
   * every access uses safe calls, and bindData indexes its seats argument by this size.
   */
  private val _seatHolders: Array<SharkBiteWaitingSeatHolder?> = arrayOfNulls<SharkBiteWaitingSeatHolder>(VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX.seatCount)

  private var sharkBiteWaitingHolder_tv_start: BaseTextView? = null
  private var sharkBiteWaitingHolder_tv_startingCountdown: BaseTextView? = null
  private var sharkBiteWaitingHolder_tv_startingCountdownSecond: BaseTextView? = null
  private var sharkBiteWaitingHolder_tv_startingTip: BaseTextView? = null

  /**
   * Stays null until setListener is called. Every forward uses a safe call, so clicks that arrive
   * before then are dropped.
   */
  private var _listener: SharkBiteWaitingConstruct.IView.HolderListener? = null
  private var _sharkBiteTitleHolder: SharkBiteTitleHolder? = null
  private var _console: VoiceChatRoomConsole? = null

  /**
   * Only the start button is matched here; any other view given this listener would do nothing on
   * click.
   */
  private val _onClickListener = object : OnBaseClickListener() {
    override fun onBaseClick(v: View?) {
      when(v) {
        sharkBiteWaitingHolder_tv_start -> _listener?.onPrepareStartClick()
      }
    }
  }

  /**
   * Shared by every seat holder and relays seat and prepare clicks unchanged. Invite clicks reach
   * _listener through the title holder set up in loadView.
   */
  private val _singleHolderListener = object : SharkBiteWaitingConstruct.IView.HolderListener {
    override fun onSeatClick(seatIndex: Int, seat: SharkBiteSeatEntity?, isLocked: Boolean) {
      _listener?.onSeatClick(seatIndex, seat, isLocked)
    }

    override fun onPrepareStartClick() {
      _listener?.onPrepareStartClick()
    }

    override fun onInviteClicked() {

    }
  }

  constructor(dependencyActivity: FragmentActivity, container: ViewGroup?, intent: Intent?, console: VoiceChatRoomConsole) : super(dependencyActivity, container, intent) {
    _console = console
  }
  constructor(dependencyFragment: Fragment, container: ViewGroup?, intent: Intent?, console: VoiceChatRoomConsole) : super(dependencyFragment, container, intent) {
    _console = console
  }

  /**
   * Inflates with attachToRoot false, so the returned view is not yet added to the container, and
   * then looks up and wires the child views.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
    return inflater.inflate(R.layout.holder_shark_bite_waiting, container, false).also {
      loadView(it)
    }
  }

  private fun loadView(rootView: View) {
    sharkBiteWaitingHolder_tv_start = rootView.findViewById(R.id.sharkBiteWaitingHolder_tv_start)
    sharkBiteWaitingHolder_tv_start?.apply {
      typeface = Typeface.createFromAsset(context.assets, "fonts/Kelson Sans Bold.ttf")
      setOnClickListener(_onClickListener)
    }

    sharkBiteWaitingHolder_tv_startingCountdown = rootView.findViewById(R.id.sharkBiteWaitingHolder_tv_startingCountdown)
    sharkBiteWaitingHolder_tv_startingCountdownSecond = rootView.findViewById(R.id.sharkBiteWaitingHolder_tv_startingCountdownSecond)
    sharkBiteWaitingHolder_tv_startingTip = rootView.findViewById(R.id.sharkBiteWaitingHolder_tv_startingTip)

    // The tip is chosen once at load. A missing console or game counts as manual start, and a
    // later change to auto-start does not update this text.
    val isAutoStartGame = _console?.sharkBiteGame()?.isAutoStartGame() ?: false
    if (isAutoStartGame) {
      sharkBiteWaitingHolder_tv_startingTip?.setText(R.string.shark_bite_waiting_auto_starting_tip)
    } else {
      sharkBiteWaitingHolder_tv_startingTip?.setText(R.string.shark_bite_waiting_starting_tip)
    }

    // Title and seat holders are only created when the root is a ViewGroup. Otherwise bindData and
    // detach find every seat slot null and do nothing.
    if (rootView is ViewGroup) {
      activity?.let {
        // Any earlier title holder is detached before being replaced, so repeated loads do not
        // leave two attached. A new one is only created when both the activity and the console are
        // present.
        _sharkBiteTitleHolder?.detach()
        _console?.let { console ->
          _sharkBiteTitleHolder = SharkBiteTitleHolder(it, rootView, null, console, object : SharkBiteTitleHolderListener {
            override fun onInviteClicked() {
              _listener?.onInviteClicked()
            }
          }).apply {
            attach()
          }
        }
      }
      // First half of the seats is chained down the start guideline, second half down the end guideline
      var referenceId = 0
      // With 6 seats, indices 0 to 2 form the start column and 3 to 5 the end column. Seats 0 and
      // 3 anchor to the top guideline, and each other seat anchors below the id returned by the
      // previous seat's attach. With an odd count such as 5, the start column gets 2 seats and the
      // end column gets 3.
      val seatNumber = _seatHolders.size
      for (i in 0 until seatNumber) {
        if (i < seatNumber / 2) {
          _seatHolders[i] = SharkBiteWaitingSeatHolder(rootView, _singleHolderListener).apply {
            // attach returns the id that the next seat in the same column uses as its vertical
            // anchor, so referenceId carries the chain from one loop step to the next.
            referenceId = when (i) {
              0 -> {
                attach(R.id.sharkBiteWaitingHolder_gl_top, R.id.sharkBiteWaitingHolder_gl_start)
              }
              else -> {
                attach(referenceId, R.id.sharkBiteWaitingHolder_gl_start)
              }
            }
          }
        } else {
          _seatHolders[i] = SharkBiteWaitingSeatHolder(rootView, _singleHolderListener).apply {
            referenceId = when (i) {
              (seatNumber / 2) -> {
                attach(R.id.sharkBiteWaitingHolder_gl_top, R.id.sharkBiteWaitingHolder_gl_end)
              }
              else -> {
                attach(referenceId, R.id.sharkBiteWaitingHolder_gl_end)
              }
            }
          }
        }
      }
    }
  }

  /**
   * The presenter receives the console that was stored by the constructor.
   */
  override fun providePresenter(): SharkBiteWaitingConstruct.IPresenter {
    return SharkBiteWaitingPresenter(_console)
  }

  override fun provideModel(): SharkBiteWaitingConstruct.IModel {
    return SharkBiteWaitingModel()
  }

  override fun detach() {
    super.detach()
    // Runs after the base detach and releases every seat holder that was created; null slots are
    // skipped.
    for (seatHolder in _seatHolders) {
      seatHolder?.detach()
    }
  }

  fun setListener(listener: SharkBiteWaitingConstruct.IView.HolderListener) {
    _listener = listener
  }

  /**
   * A null array clears every seat. Otherwise each holder takes seats[index], so an array shorter
   * than the holder count throws ArrayIndexOutOfBoundsException, and any extra entries are
   * ignored.
   */
  fun bindData(seats: Array<SharkBiteSeatEntity>?) {
    if (seats == null) {
      for (seatHolder in _seatHolders) {
        seatHolder?.bindSeat(null)
      }
    } else {
      _seatHolders.forEachIndexed { index, holder ->
        holder?.bindSeat(seats[index])
      }
    }
  }

  private fun prepareStartButtonVisible(visible: Boolean) {
    if (visible) {
      sharkBiteWaitingHolder_tv_start?.visibility = View.VISIBLE
    } else {
      // GONE removes the button from layout entirely, unlike the countdown views, which are only
      // made INVISIBLE.
      sharkBiteWaitingHolder_tv_start?.visibility = View.GONE
    }
  }

  /**
   * isManager wins over the other flags: a manager always sees the start label. Otherwise a player
   * sees cancel or ready depending on isPrepared, and anyone who is neither has the button hidden.
   */
  fun onReceivedSelfPrepareStatusChanged(isManager: Boolean, isPlayer: Boolean, isPrepared: Boolean, isAbleStartGame: Boolean) {
    sharkBiteWaitingHolder_tv_start?.apply {
      if (isManager) {
        text = context.getString(R.string.room_guess_draw_ready_start)
        // A null filter shows the background in full colour, while zero saturation renders it
        // grey. Only the look changes: the button stays clickable and still reports
        // onPrepareStartClick.
        val colorFilter = if (isAbleStartGame) {
          null
        } else {
          ColorMatrix().apply {
            setSaturation(0f)
          }.let {
            ColorMatrixColorFilter(it)
          }
        }
        SharkBiteConfig.Resources.displayViewBackground(
          "shark_bite_btn_start_game.webp",
          this,
          false,
          colorFilter
        )
        prepareStartButtonVisible(true)
      } else {
        if (isPlayer) {
          if (isPrepared) {
            text = context.getString(R.string.room_guess_draw_ready_cancel_ready)
            SharkBiteConfig.Resources.displayViewBackground(
              "shark_bite_btn_cancel.webp",
              this,
              false
            )
          } else {
            text = context.getString(R.string.room_guess_draw_ready_no_ready)
            SharkBiteConfig.Resources.displayViewBackground(
              "shark_bite_btn_start_game.webp",
              this,
              false
            )
          }
          prepareStartButtonVisible(true)
        } else {
          prepareStartButtonVisible(false)
        }
      }
    }
  }

  override fun onReceivedAutoStartGamePrepareTimeoutChanged(remainTimeSeconds: Int) {
    // A value such as 5 shows "5" together with the seconds label. Zero or a negative value hides
    // both with INVISIBLE, which keeps their layout space.
    if (remainTimeSeconds > 0) {
      sharkBiteWaitingHolder_tv_startingCountdown?.apply {
        text = remainTimeSeconds.toString()
        visibility = View.VISIBLE
      }
      sharkBiteWaitingHolder_tv_startingCountdownSecond?.visibility = View.VISIBLE
    } else {
      sharkBiteWaitingHolder_tv_startingCountdown?.visibility = View.INVISIBLE
      sharkBiteWaitingHolder_tv_startingCountdownSecond?.visibility = View.INVISIBLE
    }
  }

  fun provideWaitingSeatAvatarLocationProvider(seatIndex: Int): ViewLocationProvider? {
    // Returns null for an out-of-range index or before loadView has created the seat; the seat
    // holder receives the same index it is looked up by.
    return _seatHolders.getOrNull(seatIndex)?.provideSeatAvatarLocationProvider(seatIndex)
  }

}
