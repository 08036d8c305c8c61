/*
 * Supplies a new MoodRankScrollAdapter, built with argument 1, on each call.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

import com.pelnoren.chunk.controller.adapter.mood.rank.MoodRankScrollAdapter

private val MoodRankScrollAdapterFactory:()->MoodRankScrollAdapter = {MoodRankScrollAdapter(1)}
