/*
 * Carries two nullable room lists side by side, rooms and actualRooms.
 */
package com.pelnoren.chunk.model.claw.home

import java.util.ArrayList

class ClawDollHomeRoomPair {
    var rooms : ArrayList<ClawDollHomeRoomEntity>? = null
    var actualRooms : ArrayList<ClawDollHomeRoomEntity>? = null
}
