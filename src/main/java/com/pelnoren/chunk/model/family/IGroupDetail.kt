/*
 * Exposes a group's simple member list and its member cap.
 */
package com.pelnoren.chunk.model.family

interface IGroupDetail {
    fun getMembers(): ArrayList<GroupMemberSimpleEntity>
    fun getMaxMemberNum(): Int
}
