/*
 * Holds one family nameplate record, filled either from explicit values or from a JSON object; its
 * properties can only be set by the constructors.
 */
package com.pelnoren.chunk.model.family

import org.json.JSONObject

class FamilyNameplateGroupEntity {
    constructor(familyId: Int, level: Int, nameplateId: Int, nameplateName: String) {
        this.familyId = familyId
        this.level = level
        this.nameplateId = nameplateId
        this.nameplateName = nameplateName
    }

    private constructor()

    /**
     * A null object leaves every field at its default of 0 or an empty string. Missing keys
     * likewise give 0, or an empty string for the name.
     */
    constructor(jsonObject: JSONObject? = null) {
        jsonObject?.let {
            familyId = it.optInt("familyId")
            level = it.optInt("level", 0)
            nameplateId = it.optInt("nameplateId", 0)
            nameplateName = it.optString("nameplateName")
        }
    }

    var familyId: Int = 0
        private set
    var level: Int = 0
        private set
    var nameplateId: Int = 0
        private set
    var nameplateName: String = ""
        private set
}
