/*
 * Declares an empty class named PartyHomeViewPagerAdapter, with no members or supertype.
 */
package com.pelnoren.chunk.controller.adapter

class PartyHomeViewPagerAdapter
