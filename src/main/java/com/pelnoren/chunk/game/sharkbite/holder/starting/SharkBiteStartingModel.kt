/*
 * Empty model that meets the starting screen's contract and holds no data.
 */
package com.pelnoren.chunk.game.sharkbite.holder.starting

class SharkBiteStartingModel : SharkBiteStartingConstruct.IModel {

}
