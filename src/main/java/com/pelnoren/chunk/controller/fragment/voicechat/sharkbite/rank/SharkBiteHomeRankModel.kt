/*
 * Empty model: the rank presenter reads no data through it.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.rank

class SharkBiteHomeRankModel : SharkBiteHomeRankContract.IModel
