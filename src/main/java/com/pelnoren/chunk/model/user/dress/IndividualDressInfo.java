/*
 * Turns a decorations response into one flat list of DressDetailsInfo, with owned entries first
 * and the rest after. Each entry is built with a flag that marks whether it is owned. The list is
 * built once in the constructor and then exposed through the getter and setter.
 */
package com.pelnoren.chunk.model.user.dress;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndividualDressInfo {
    private ArrayList<DressDetailsInfo> dressDetailsInfo;

    /**
     * With a null jsonObject the list field stays null; with a non-null object it is always set,
     * though it may be empty. For example, two entries in acquiredDecorations and three in
     * decorations give five items: indices 0-1 are flagged true and indices 2-4 are flagged false.
     */
    public IndividualDressInfo(JSONObject jsonObject){
        if(jsonObject != null){
            ArrayList<DressDetailsInfo> dressDetailsArrayList = new ArrayList<>();
            JSONArray personalDressArray = jsonObject.optJSONArray("acquiredDecorations");
            ArrayList<DressDetailsInfo> personalDressArrayList = new ArrayList<>();
            if(personalDressArray != null){
                for(int index = 0; index < personalDressArray.length(); index++){
                    JSONObject personalJsonObject = personalDressArray.optJSONObject(index);
                    // Array slots that are not JSON objects are skipped rather than turned into
                    // empty items.
                    if(personalJsonObject != null){
                        DressDetailsInfo dressDetailsInfo = new DressDetailsInfo(personalJsonObject , true);
                        personalDressArrayList.add(dressDetailsInfo);
                    }
                }
                if( personalDressArrayList.size() != 0){
                    dressDetailsArrayList.addAll(personalDressArrayList);
                }
            }
            JSONArray unacquiredDressArray = jsonObject.optJSONArray("decorations");
            if(unacquiredDressArray != null) {
                ArrayList<DressDetailsInfo> unacquiredDressArrayList = new ArrayList<>();
                for (int index = 0; index < unacquiredDressArray.length(); index++) {
                    JSONObject unacquiredJsonObject = unacquiredDressArray.optJSONObject(index);
                    if (unacquiredJsonObject != null) {
                        DressDetailsInfo dressDetailsInfo = new DressDetailsInfo(unacquiredJsonObject , false);
                        unacquiredDressArrayList.add(dressDetailsInfo);
                    }
                }
                if (unacquiredDressArrayList.size() != 0) {
                    dressDetailsArrayList.addAll(unacquiredDressArrayList);
                }
            }

            setDressDetailsInfo(dressDetailsArrayList);
        }
    }

    public ArrayList<DressDetailsInfo> getDressDetailsInfo() {
        return dressDetailsInfo;
    }

    public void setDressDetailsInfo(ArrayList<DressDetailsInfo> dressDetailsInfo) {
        this.dressDetailsInfo = dressDetailsInfo;
    }
}
