/*
 * Parses anchor room data into dress info and show flags for the anchor and, when a duet block is
 * present, for the deputy, plus an optional list of member dress info to preload. Dress info is
 * kept only when its own validity check passes. assertSelfNonNull always succeeds, so callers must
 * null-check each getter.
 */
package com.pelnoren.chunk.model.room;

import com.pelnoren.chunk.model.room.dress.AnchorOrDuetDeputyDressInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnchorInformationResponseEntity implements IEntity {
    private AnchorOrDuetDeputyDressInfo anchorDressInfo;
    private int anchorShowDressInfo;
    private AnchorOrDuetDeputyDressInfo deputyDressInfo;
    private int deputyShowDressInfo;
    private List<MemberPreloadDressInfo> preloadDressInfo;

    public AnchorInformationResponseEntity(JSONObject obj) {
        initSelf(obj);
    }

    @Override
    public void initSelf(JSONObject obj) {
        if (obj != null) {
            AnchorOrDuetDeputyDressInfo anchorDressInfoTmp = new AnchorOrDuetDeputyDressInfo(obj.optJSONObject("dressInfo"));
            // Invalid dress info is dropped and the field keeps its previous value, which is null
            // for a newly built object.
            if (anchorDressInfoTmp.assertSelfNonNull()) {
                anchorDressInfo = anchorDressInfoTmp;
            }
            anchorShowDressInfo = obj.optInt("showDressInfo", 0);

            JSONObject duetObj = obj.optJSONObject("duet");
            if (duetObj != null) {
                AnchorOrDuetDeputyDressInfo deputyDressInfoTmp = new AnchorOrDuetDeputyDressInfo(duetObj.optJSONObject("dressInfo"));
                if (deputyDressInfoTmp.assertSelfNonNull()) {
                    deputyDressInfo = deputyDressInfoTmp;
                }
                deputyShowDressInfo = duetObj.optInt("showDressInfo", 0);
            } else {
                deputyDressInfo = null;
                deputyShowDressInfo = 0;
            }

            JSONArray array = obj.optJSONArray("preloadDressInfo");
            // An absent or empty array leaves preloadDressInfo null rather than an empty list.
            // Elements are added even when they are not JSON objects.
            if (array != null && array.length() > 0) {
                preloadDressInfo = new ArrayList<MemberPreloadDressInfo>();
                for (int i = 0; i < array.length(); i++) {
                    MemberPreloadDressInfo memberPreloadDressInfo = new MemberPreloadDressInfo(array.optJSONObject(i));
                    preloadDressInfo.add(memberPreloadDressInfo);
                }
            }
        } else {
            anchorDressInfo = null;
            anchorShowDressInfo = 0;
            deputyDressInfo = null;
            deputyShowDressInfo = 0;
            preloadDressInfo = null;
        }

    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    public AnchorOrDuetDeputyDressInfo getAnchorDressInfo() {
        return anchorDressInfo;
    }

    public boolean isAnchorShowDressInfo() {
        return anchorShowDressInfo == 1;
    }

    public AnchorOrDuetDeputyDressInfo getDeputyDressInfo() {
        return deputyDressInfo;
    }

    public boolean isDeputyShowDressInfo() {
        return deputyShowDressInfo == 1;
    }

    /**
     * Returns the raw anchor flag, while isAnchorShowDressInfo treats only 1 as true.
     */
    public int getShowDressInfo() {
        return anchorShowDressInfo;
    }

    public List<MemberPreloadDressInfo> getPreloadDressInfo() {
        return preloadDressInfo;
    }

}
