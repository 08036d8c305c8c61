package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property.GuessDrawChooseSubjectOtherHolder

/**
 *  选择题目Holder（其他人选择题目布局）的回调
 */
class GuessDrawChooseSubjectOtherListener : GuessDrawChooseSubjectOtherHolder.Listener {
}
