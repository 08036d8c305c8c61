/*
 * Holds a group member read from JSON: the user, the join time and the member's role in the group.
 * The JSON constructor starts from the defaults and fills them through initSelf.
 */
package com.pelnoren.chunk.model.family.update

import com.pelnoren.chunk.model.family.GroupRoleEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

data class GroupOnlyMemberEntity (
	var user:BaseUserEntity?=null,//用户信息
	var createTime:Long = 0, //入群时间
	var userGroupInfo:GroupRoleEntity?=null, //用户在群里的信息，包含权限等
) : IEntity{

	constructor(jsonObject: JSONObject?) :this(){
		this.initSelf(jsonObject)
	}

	override fun initSelf(jsonObject: JSONObject?) {
		jsonObject?.run {
			user = BaseUserEntity(jsonObject.optJSONObject("user"))
			createTime = jsonObject.optLong("createTime", 0)
			userGroupInfo = GroupRoleEntity(jsonObject.optJSONObject("userGroupInfo"))
		}
	}

	/**
	 * True only when user is set and its own check passes; a null user gives false.
	 */
	override fun assertSelfNonNull()=user?.assertSelfNonNull()==true

}
