/*
 * Parses a user's dress collection response into the user, three lists of decoration details and
 * supporting objects. The applied, acquired and effectivenessAcquired sections share one shape.
 * Each may hold a decorations array and a dressEffect array, and both are appended into one list
 * per section, decorations first. DressInfo gets its own sub-object, while
 * DressCollectionExtraEntity receives the whole top-level object.
 */
package com.pelnoren.chunk.model.user;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.user.dress.DressCollectionExtraEntity;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DressCollectionEntity implements IEntity {
    /**
     * Fields are package-private, so other classes in this package can read or set them directly,
     * bypassing the getters.
     */
    BaseUserEntity userEntity;
    ArrayList<DressDetailsInfo> appliedList;
    ArrayList<DressDetailsInfo> acquiredList;
    ArrayList<DressDetailsInfo> timeLimitList;
    DressInfo dressInfo;
    boolean isShowCreateTime;
    JSONObject decorationJson;
    DressCollectionExtraEntity dressCollectionExtraEntity;

    public DressCollectionEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // With a null object every field stays null and isShowCreateTime stays false, so
        // assertSelfNonNull fails.
        if (jsonObject != null) {
            // Only a decorationShowCreateTime of exactly 1 turns it on; a missing key or any other
            // value gives false.
            isShowCreateTime = jsonObject.optInt("decorationShowCreateTime", 0) == 1;
            userEntity = new BaseUserEntity(jsonObject.optJSONObject("user"));
            // Each list is filled in a local and assigned when complete. After a parse every list
            // is non-null, and a list is empty when its section is missing.
            ArrayList<DressDetailsInfo> appliedList = new ArrayList<>();
            JSONObject appliedJson = jsonObject.optJSONObject("applied");
            if (appliedJson != null) {
                JSONArray decorationsArray = appliedJson.optJSONArray("decorations");
                if (decorationsArray != null)
                    for (int i = 0; i < decorationsArray.length(); i++) {
                        // Every element is wrapped with the flag true. A non-object element passes
                        // null to DressDetailsInfo instead of being skipped.
                        appliedList.add(new DressDetailsInfo(decorationsArray.optJSONObject(i), true));
                    }
                // Dress effects go after decorations. With 2 decorations and 1 effect, indexes 0
                // and 1 hold the decorations and index 2 holds the effect.
                JSONArray dressEffectArray = appliedJson.optJSONArray("dressEffect");
                if (dressEffectArray != null)
                    for (int i = 0; i < dressEffectArray.length(); i++) {
                        appliedList.add(new DressDetailsInfo(dressEffectArray.optJSONObject(i), true));
                    }
            }
            this.appliedList = appliedList;
            ArrayList<DressDetailsInfo> acquiredList = new ArrayList<>();
            JSONObject acquiredJson = jsonObject.optJSONObject("acquired");
            if (acquiredJson != null) {
                JSONArray decorationsArray = acquiredJson.optJSONArray("decorations");
                if (decorationsArray != null)
                    for (int i = 0; i < decorationsArray.length(); i++) {
                        acquiredList.add(new DressDetailsInfo(decorationsArray.optJSONObject(i), true));
                    }
                JSONArray dressEffectArray = acquiredJson.optJSONArray("dressEffect");
                if (dressEffectArray != null)
                    for (int i = 0; i < dressEffectArray.length(); i++) {
                        acquiredList.add(new DressDetailsInfo(dressEffectArray.optJSONObject(i), true));
                    }
            }
            this.acquiredList = acquiredList;
            // effectivenessAcquired fills timeLimitList and is parsed exactly like applied and
            // acquired.
            ArrayList<DressDetailsInfo> timeLimitList = new ArrayList<>();
            JSONObject effectivenessAcquired = jsonObject.optJSONObject("effectivenessAcquired");
            if (effectivenessAcquired != null) {
                JSONArray decorationsArray = effectivenessAcquired.optJSONArray("decorations");
                if (decorationsArray != null)
                    for (int i = 0; i < decorationsArray.length(); i++) {
                        timeLimitList.add(new DressDetailsInfo(decorationsArray.optJSONObject(i), true));
                    }
                JSONArray dressEffectArray = effectivenessAcquired.optJSONArray("dressEffect");
                if (dressEffectArray != null)
                    for (int i = 0; i < dressEffectArray.length(); i++) {
                        timeLimitList.add(new DressDetailsInfo(dressEffectArray.optJSONObject(i), true));
                    }
            }
            this.timeLimitList = timeLimitList;
            // A missing dressInfo key still yields a DressInfo, built from null.
            dressInfo = new DressInfo(jsonObject.optJSONObject("dressInfo"));

            // Receives the whole top-level object, not a sub-object.
            dressCollectionExtraEntity = new DressCollectionExtraEntity(jsonObject);

        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Checks only that each object exists, so empty lists pass. A non-null parse constructs
        // all of them, so only a null input makes this false.
        return userEntity != null && appliedList != null && acquiredList != null && timeLimitList != null
                && dressInfo != null && dressCollectionExtraEntity != null;
    }

    public BaseUserEntity getUserEntity() {
        return userEntity;
    }

    public ArrayList<DressDetailsInfo> getAppliedList() {
        return appliedList;
    }

    public ArrayList<DressDetailsInfo> getAcquiredList() {
        return acquiredList;
    }

    public ArrayList<DressDetailsInfo> getTimeLimitList() {
        return timeLimitList;
    }

    public DressInfo getDressInfo() {
        return dressInfo;
    }

    public boolean isShowCreateTime() {
        return isShowCreateTime;
    }

    public JSONObject getDecorationJson() {
        return decorationJson;
    }

    public DressCollectionExtraEntity getDressCollectionExtraEntity() {
        return dressCollectionExtraEntity;
    }
}
