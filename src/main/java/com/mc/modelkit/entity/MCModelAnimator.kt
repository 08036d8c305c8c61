package com.mc.modelkit.entity

/**
 * One animation of a loaded model: its index in the model, its name and its length in seconds.
 */
class MCModelAnimator(val index: Int, val name: String, val duration: Float)
