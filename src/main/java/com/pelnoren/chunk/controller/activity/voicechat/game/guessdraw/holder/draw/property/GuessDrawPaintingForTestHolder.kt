/*
 * Extends the painting holder with a self-driving drawing loop that, once the panel is shown,
 * keeps tracing circles of growing radius through the holder's remote-drawing entry points. A
 * MessageSender bound to a main-looper InnerHandler delivers MSG_DRAW_LOOP_START. Each startTest
 * reschedules itself, takes the next precomputed circle point, passes it to onReceivedPathMoveTo
 * or onReceivedPathLineTo, and renders the returned entity with xprocessDataPackAppended. The
 * circle point list, position, radius and color are shared across steps. Locking painting touch
 * removes the pending message and ends the loop, and removing the holder from its container clears
 * the sender.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.widget.doodle.DoodleColor
import com.pelnoren.chunk.app.widget.doodle.DoodlePen
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawPointEntity
import com.pelnoren.party.BuildConfig
import java.lang.ref.WeakReference
import java.util.Random
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class GuessDrawPaintingForTestHolder(inflater: LayoutInflater, parent: ViewGroup?, listener: GuessDrawPaintingHolder.Listener) : GuessDrawPaintingHolder(inflater, parent, listener) {

    private var mDrawIndexTest = 0
    private var testCirclePointsPosition = 0
    private var testPointX = 0.1f
    private var testPointY = 0.1f
    private val rnd: Random = Random()
    /**
     * An opaque color with random red, green and blue channels, replaced at the start of each new
     * circle.
     */
    private var testColor = android.graphics.Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
    private var testCirclePoints = ArrayList<GuessDrawPointEntity>()
    private var testDrawWidth = 200f

    private val mTestMessageSender: MessageSender = MessageSender()

    init {
        // Only builds with this flag call initView here, which also binds the message sender to an
        // InnerHandler.
        if (BuildConfig.isGuessDrawAutoApk) {
            initView(mLayout)
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        mTestMessageSender.initial(InnerHandler(this))
    }

    override fun removeFromContainer() {
        super.removeFromContainer()
        mTestMessageSender.clear()
    }

    override fun setCurrentInfoAndDrawPanelWithAnimateShow(userId: Int, word: GuessDrawWordEntity?, isEn: Boolean, isSelfIdentityChanged: Boolean) {
        super.setCurrentInfoAndDrawPanelWithAnimateShow(userId, word, isEn, isSelfIdentityChanged)
        drawCircle()
        // Restarts at the first point with radius 200, then begins the loop two seconds later.
        testCirclePointsPosition = 0
        testDrawWidth = 200f
        mTestMessageSender.sd(InnerHandler.MSG_DRAW_LOOP_START, 2000L)
    }

    override fun lockedPaintingTouch(isLock: Boolean) {
        super.lockedPaintingTouch(isLock)
        if (isLock) {
            stopTest()
        }
    }

    private fun startTest() {
        // Schedules the next step 40 ms ahead before drawing, so the loop keeps running until
        // stopTest removes the pending message.
        mTestMessageSender.sd(InnerHandler.MSG_DRAW_LOOP_START, 40L)

        // Wraps to the first point once every point of the current circle has been used.
        if (testCirclePointsPosition + 1 > testCirclePoints.size) {
            testCirclePointsPosition = 0
        }
        // Turns circle coordinates into fractions: with radius 200, x spans 0..400, giving
        // 0.11..0.51. y is shifted by 0.16 instead.
        testPointX = testCirclePoints[testCirclePointsPosition].xPercent / 1000f + 0.11f
        testPointY = testCirclePoints[testCirclePointsPosition].yPercent / 1000f + 0.16f

        // Position 0 starts a new lap. It rebuilds the circle, picks a new color and begins a
        // fresh path. Every other point extends the current line.
        val test: GuessDrawEntity = if (testCirclePointsPosition == 0) {
            drawCircle(testDrawWidth)
            // The radius grows by 20 per lap, so laps use 200, 220, ..., 400. After 400 the reset
            // plus the increment gives 220.
            if (testDrawWidth >= 400) {
                testDrawWidth = 200f
            }
            testDrawWidth += 20
            testColor = android.graphics.Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
            choosePaintColor()
            onReceivedPathMoveTo(testPointX, testPointY, testColor)
        } else {
            onReceivedPathLineTo(testPointX, testPointY, testColor)
        }
        testCirclePointsPosition++
        test.addPointEntity(GuessDrawPointEntity(test.xPercent, test.yPercent))
        xprocessDataPackAppended(test)
    }

    private fun stopTest() {
        mTestMessageSender.r(InnerHandler.MSG_DRAW_LOOP_START)
    }

    /**
     * Fills testCirclePoints with points on a circle of radius r centred at (r, r), so both
     * coordinates stay within 0..2r.
     */
    private fun drawCircle(r: Float = 200f) {
        testCirclePoints.clear()

        var i = 0.0                                //角度(这里为360度)
        while (i <= 2 * PI) {
            val pointX = r + r * cos(i)
            val pointY = r + r * sin(i)
            LogUtil.d("-------Circle---", "(" + pointX + ", " + pointY + ")")
            val ppp = GuessDrawPointEntity((pointX * 1).toInt(), (pointY * 1).toInt())
            testCirclePoints.add(ppp)
            // A step of 0.02π gives roughly a hundred points per full turn.
            i += .02 * PI
        }
    }


    internal fun xprocessDataPackAppended(dataPack: GuessDrawEntity, refreshNow: Boolean = true) {
        //绘图数据包
        if (dataPack.type == 0) {
            mDvGuessDrawPainting.setPen(DoodlePen.DRAW)
            // The radius is a percentage of the view width: radius 5 with mWidth 1000 gives a 50
            // px pen.
            mRemoteDrawSize = (dataPack.radius.toFloat() / 100 * mWidth)
            mDvGuessDrawPainting.setSize(mRemoteDrawSize)
            mDvGuessDrawPainting.setColor(DoodleColor(dataPack.color))

            // 处理点集合时加锁
            dataPack.pointsLock.lock()
            try {
                dataPack.points?.forEach {

                    // A new drawIndex marks a new stroke, which ends the previous path and moves
                    // to this point. Points with the same index draw line segments.
                    if (mDrawIndexTest != dataPack.drawIndex) {
                        mDrawIndexTest = dataPack.drawIndex
                        mDvGuessDrawPainting.setPathActionUp()
                        // Point coordinates are in ten-thousandths of the view size: 5000 maps to
                        // half the width or height.
                        mDvGuessDrawPainting.setPathMoveTo((it.xPercent / 10000f * mWidth), (it.yPercent / 10000f * mHeight), refreshNow)
                    } else {
                        mDvGuessDrawPainting.setPathLineTo((it.xPercent / 10000f * mWidth), (it.yPercent / 10000f * mHeight), refreshNow)
                    }
                }
            } finally {
                dataPack.pointsLock.unlock()
            }
        }
    }

    class InnerHandler(model: GuessDrawPaintingForTestHolder) : Handler(Looper.getMainLooper()) {
        companion object {
            const val MSG_DRAW_LOOP_START = 1
            const val MSG_DRAW_LOOP_STOP = 2
        }

        /**
         * The weak reference keeps the handler from holding the holder alive. Once the holder is
         * collected, messages are ignored.
         */
        private val mModelReference: WeakReference<GuessDrawPaintingForTestHolder> = WeakReference(model)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val holder = mModelReference.get()
            holder ?: return
            when (msg.what) {
                MSG_DRAW_LOOP_START -> {
                    holder.startTest()
                }
                MSG_DRAW_LOOP_STOP -> {
                    holder.stopTest()
                }
            }
        }

    }

}
