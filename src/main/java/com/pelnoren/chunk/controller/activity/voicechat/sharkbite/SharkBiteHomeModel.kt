/*
 * Empty model that satisfies the home contract and adds no data or behavior.
 */
package com.pelnoren.chunk.controller.activity.voicechat.sharkbite

class SharkBiteHomeModel : SharkBiteHomeContract.IModel {
}
