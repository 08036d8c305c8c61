/*
 * Wraps WhatsAppOtpHandler to check whether WhatsApp is installed and to send the OTP request. It
 * also keeps a process-wide list of IVerifyCodeListener objects that receive codes. Register and
 * unregister change the list under a write lock, and notifyVerifyCode walks it under a read lock,
 * so a code delivered through WhatsAppReceiveCodeActivity reaches each listener registered at that
 * moment. The list is created on the first registration and is never reset to null.
 */
package com.pelnoren.chunk.controller.activity.whatsapp

import android.content.Context

import com.whatsapp.otp.android.sdk.WhatsAppOtpHandler

import java.util.concurrent.locks.ReentrantReadWriteLock

class WhatsAppUtils {

    companion object {
        @JvmStatic
        fun isAppInstalled(context: Context): Boolean {
            // A new handler is made on each call, and no handler state is kept between calls.
            val waOtpHandler = WhatsAppOtpHandler()
            return waOtpHandler.isWhatsAppInstalled(context)
        }

        @JvmStatic
        fun sendOtpIntentToWhatsApp(context: Context) {
            val waOtpHandler = WhatsAppOtpHandler()
            waOtpHandler.sendOtpIntentToWhatsApp(context)
        }

        /**
         * Stays null until the first registration. Every reader guards the list with ?., so null
         * means there are no listeners.
         */
        private var verifyCodeListener: ArrayList<IVerifyCodeListener>? = null

        private val callbackLock: ReentrantReadWriteLock by lazy {
            ReentrantReadWriteLock()
        }

        /**
         * 注册验证码监听器
         */
        @JvmStatic
        fun registerVerifyCodeListener(verifyCodeListener: IVerifyCodeListener) {
            // Despite its name, this flag turns true when the listener is already in the list, and
            // the add below is then skipped so no duplicate is stored.
            var shouldRegisterListener = false
            callbackLock.readLock()?.let { readLock ->
                try {
                    readLock.lock()
                    verifyCodeListener.let { WhatsAppUtils.verifyCodeListener?.iterator()?.let { iterator ->
                        while (iterator.hasNext()) {
                            if (iterator.next() == verifyCodeListener) {
                                shouldRegisterListener = true
                                // Leaves only the innermost let, which ends the search at the
                                // first match.
                                return@let
                            }
                        }
                    }
                    }
                } finally {
                    readLock.unlock()
                }
            }
            if (!shouldRegisterListener) {
                callbackLock.writeLock()?.let {
                    try {
                        it.lock()
                        if (WhatsAppUtils.verifyCodeListener == null) {
                            WhatsAppUtils.verifyCodeListener = ArrayList()
                        }
                        verifyCodeListener.let {
                            WhatsAppUtils.verifyCodeListener?.add(it)
                        }
                    } finally {
                        it.unlock()
                    }
                }
            }
        }
        /**
         * 解注册验证码监听器
         */
        @JvmStatic
        fun unregisterVerifyCodeListener(verifyCodeListener: IVerifyCodeListener) {
            // Removes only the first entry that matches by equals. A listener that was never
            // registered, or a null list, leaves nothing changed.
            callbackLock.writeLock()?.let {
                try {
                    it.lock()
                    verifyCodeListener.let { WhatsAppUtils.verifyCodeListener?.iterator()?.let { iterator ->
                        while (iterator.hasNext()) {
                            if (iterator.next() == verifyCodeListener) {
                                iterator.remove()
                                break
                            }
                        }
                    }
                    }
                } finally {
                    it.unlock()
                }
            }
        }

        /**
         * 回调验证码
         */
        @JvmStatic
        fun notifyVerifyCode(code: String?) {
            // Listeners are called in registration order on the caller's thread while the read
            // lock is held. Several notify calls may run at once, while register and unregister
            // wait for the lock.
            callbackLock.readLock()?.let {
                try {
                    it.lock()
                    verifyCodeListener?.iterator()?.let { iterator ->
                        while (iterator.hasNext()) {
                            iterator.next().onReceivedVerifyCode(code)
                        }
                    }
                } finally {
                    it.unlock()
                }
            }
        }


    }

    interface IVerifyCodeListener {
        fun onReceivedVerifyCode(code: String?)
    }

}
