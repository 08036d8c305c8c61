/*
 * Empty model that implements the contract's model interface and holds no state.
 */
package com.pelnoren.chunk.game.sharkbite.activity.resource

class SharkBiteResourceDownloadModel : SharkBiteResourceDownloadContract.IModel
