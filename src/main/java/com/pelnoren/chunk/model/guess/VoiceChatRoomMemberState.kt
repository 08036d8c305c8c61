/*
 * Holds three mutable flags for a room member, all starting false.
 */
package com.pelnoren.chunk.model.guess

class VoiceChatRoomMemberState{

    var isRunAway = false

    var isLeaved = false

    var isobsoleted = false

}
