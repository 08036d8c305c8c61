/*
 * Declares a class with no constructor parameters, members or behaviour.
 */
package com.pelnoren.chunk.game.sharkbite.adapter

class SharkBiteGamingCardAdapter
