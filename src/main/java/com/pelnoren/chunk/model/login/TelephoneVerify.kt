/*
 * Holds the two channel strings whatsApp and msg as constants.
 */
package com.pelnoren.chunk.model.login

interface TelephoneVerify {
    companion object {
        const val whatsApp = "whatsApp"
        const val message = "msg"
    }
}
