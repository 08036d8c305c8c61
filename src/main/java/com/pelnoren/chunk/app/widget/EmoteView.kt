/*
 * Plays emote animations over seats using a fixed pool of SVGAImageView slots from one layout:
 * eight member slots and two exclusive slots. Each slot is paired with an EmoteLoader that is
 * created on first use. displayEmote moves and resizes a seat's slot so the animation is centred
 * on a window coordinate, then passes the view and message to that slot's loader. The clear
 * methods cancel only through loaders that already exist. clearAllEffect also sets a cut-off time,
 * and displayEmote ignores every call until the system clock passes it.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.model.emotes.EmoteLoader
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGAImageView

class EmoteView  @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val memberViewArray = arrayOfNulls<SVGAImageView?>(8)
    private val exclusiveViewArray = arrayOfNulls<SVGAImageView?>(2)

    private val memberEffectLoader = arrayOfNulls<EmoteLoader?>(8)
    private val exclusiveEffectLoader = arrayOfNulls<EmoteLoader?>(2)

    /**
     * This array is reused to hold this view's own window position in displayEmote.
     */
    private val _location by lazy { IntArray(2) }

    init {
        addView(LayoutInflater.from(context).inflate(R.layout.view_voice_room_emote, this, false))
        memberViewArray[0] = findViewById(R.id.effectView1)
        memberViewArray[1] = findViewById(R.id.effectView2)
        memberViewArray[2] = findViewById(R.id.effectView3)
        memberViewArray[3] = findViewById(R.id.effectView4)
        memberViewArray[4] = findViewById(R.id.effectView5)
        memberViewArray[5] = findViewById(R.id.effectView6)
        memberViewArray[6] = findViewById(R.id.effectView7)
        memberViewArray[7] = findViewById(R.id.effectView8)

        exclusiveViewArray[0] = findViewById(R.id.exclusiveEffectView1)
        exclusiveViewArray[1] = findViewById(R.id.exclusiveEffectView2)
    }


    /**
     * 显示表情
     *
     * @param isExclusive 是否是专属表情
     * @param location 中心点坐标
     */
    fun displayEmote(isExclusive: Boolean, location: IntArray, width: Int, height: Int,  seatNo: Int, message: VoiceRoomChatEmoteMessage, callback: EmoteLoader.IEmoteLoadListener?) {
        // 拦截
        if(System.currentTimeMillis() <= interceptTimestamp){
            return
        }

        // seatNo counts from 1 here, so seat 1 uses index 0. A seat of 0, or one beyond the array,
        // gives a null view and nothing is shown.
        val _seatNo = seatNo - 1
        val view = if (isExclusive){
            exclusiveViewArray.getOrNull(_seatNo)
        }else{
            memberViewArray.getOrNull(_seatNo)
        }

        view?.apply {
            this@EmoteView.getLocationInWindow(_location)
            // The window-space centre is converted into this view's content coordinates, then
            // offset by half the size to get the top-left corner. Example: centre (500,300), size
            // 100x100, and this view at window (0,200) with no scroll gives x=450, y=50.
            x = (location[0] - width / 2 + this@EmoteView.scrollX - _location[0]).toFloat()
            y = (location[1] - height / 2 + this@EmoteView.scrollY - _location[1]).toFloat()
            layoutParams?.width = width
            layoutParams?.height = height
            // Assigning the params again makes the new width and height take effect through a
            // layout request.
            layoutParams = layoutParams

            val emoteLoader = getEffectLoader(isExclusive)

            // Each slot's loader is created once and reused for later emotes on that seat. The
            // size check keeps the assignment within the array.
            if(emoteLoader.getOrNull(_seatNo) == null && emoteLoader.size > _seatNo) emoteLoader[_seatNo] = EmoteLoader()
            emoteLoader.getOrNull(_seatNo)?.display(this@EmoteView.context, this, message, callback)
        }
    }

    private fun getEffectLoader(isExclusive: Boolean): Array<EmoteLoader?> {
        return if (isExclusive) exclusiveEffectLoader else memberEffectLoader
    }

    /**
     * 取消指定位置的特效
     *
     * @param isExclusive 是否是专属特效
     * @param seatNo 座位号
     */
    fun cancelBySeat(isExclusive: Boolean, seatNo: Int){
        // Unlike displayEmote, this method uses seatNo directly as the array index and does not
        // subtract 1.
        val view = if (isExclusive){
            exclusiveViewArray.getOrNull(seatNo)
        }else{
            memberViewArray.getOrNull(seatNo)
        }
        val emoteLoader = getEffectLoader(isExclusive)
        emoteLoader.getOrNull(seatNo)?.cancel(view)
    }

    // 拦截表情时间戳
    private var interceptTimestamp = 0L

    /**
     * 清除所有特效
     *
     * @param interceptTimestamp 需要拦截的表情在指定时间戳之前的表情(时间戳)
     */
    fun clearAllEffect(interceptTimestamp: Long){
        // While the system clock is at or before this value, displayEmote drops every call. A
        // future timestamp therefore blocks new emotes until that time.
        this.interceptTimestamp = interceptTimestamp
        clearAllMemberEffect()
        clearAllExclusiveEffect()
    }

    fun clearAllMemberEffect(){
        val size = memberViewArray.size
        // Slots whose loader was never created return null from getOrNull and are skipped.
        for (i in 0 until size){
            val view = memberViewArray.getOrNull(i)
            val emoteLoader = getEffectLoader(false)
            emoteLoader.getOrNull(i)?.cancel(view)
        }
    }

    fun clearAllExclusiveEffect(){
        val size = exclusiveViewArray.size
        for (i in 0 until size){
            val view = exclusiveViewArray.getOrNull(i)
            val emoteLoader = getEffectLoader(true)
            emoteLoader.getOrNull(i)?.cancel(view)
        }
    }

}
