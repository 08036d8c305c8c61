/*
 * Empty presenter for the starting screen that adds nothing to its base.
 */
package com.pelnoren.chunk.game.sharkbite.holder.starting

class SharkBiteStartingPresenter : SharkBiteStartingConstruct.IPresenter() {

}
