/*
 * Callbacks told when a chat group's disturb setting changes, once as a boolean and once as an
 * integer.
 */
package com.pelnoren.chunk.model.chat.group.subscriber

interface ChatGroupPersonalSettingsSubscriber {
    interface ChatGroupDisturbStatusSubscriber : ChatGroupPersonalSettingsSubscriber {
        fun onDisturbStatusUpdated(isDisturb: Boolean)

        fun onDisturbUserStatusUpdated(disturb: Int)
    }
}
