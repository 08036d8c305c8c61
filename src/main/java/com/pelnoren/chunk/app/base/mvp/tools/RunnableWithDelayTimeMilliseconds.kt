/*
 * Abstract Runnable that carries a mutable delay in milliseconds, zero by default.
 */
package com.pelnoren.chunk.app.base.mvp.tools

abstract class RunnableWithDelayTimeMilliseconds(var delayTimeMilliseconds: Long = 0) : Runnable
