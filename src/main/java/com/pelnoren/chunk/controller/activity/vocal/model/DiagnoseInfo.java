/*
 * A diagnosis entry pairing a body part with text, read from and written back to JSON. The part id
 * is resolved to a BodyPartsEnum constant, and an id with no constant leaves the part null. isOpen
 * is view state only: it is never parsed or serialized and starts false.
 */
package com.pelnoren.chunk.controller.activity.vocal.model;

import android.content.Context;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.party.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnoseInfo{
    private BodyPartsEnum diagnoseId;
    private String text;

    private boolean isOpen = false;

    public DiagnoseInfo(JSONObject jsonObject) {
        // A null object leaves both fields null.
        if (jsonObject != null) {
            this.diagnoseId = BodyPartsEnum.getEnum(JsonUtils.getInt(jsonObject, "diagnoseId"));
            this.text = JsonUtils.getString(jsonObject, "text");
        }
    }

    public BodyPartsEnum getDiagnoseId() {
        return diagnoseId;
    }

    public void setDiagnoseId(int diagnoseId) {
        this.diagnoseId = BodyPartsEnum.getEnum(diagnoseId);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    /**
     * Omits diagnoseId when it is null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (this.diagnoseId != null) {
                jsonObject.put("diagnoseId", this.diagnoseId.getId());
            }
            // Under Android's org.json, putting a null text removes the key instead of storing a
            // null.
            jsonObject.put("text", this.text);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return jsonObject;
    }

    public enum BodyPartsEnum{
        header(1, R.string.course_book_body_head),
        neck(2, R.string.course_book_body_neck),
        belly(3, R.string.course_book_body_abdomen),
        chest(4,R.string.course_book_body_breast);

        private final int id;
        private final int name;

        BodyPartsEnum(int id, int name) {
            this.id = id;
            this.name = name;
        }
        public int getId(){
            return this.id;
        }
        /**
         * Resolves the string resource through the application context on each call, and returns
         * null when no context is available.
         */
        public String getName(){
            Context context =  BaseApplication.getContext();
            if(context!=null){
                return  context.getResources().getString(this.name);
            }
            return null;
        }

        /**
         * Linear search by id: 3 gives belly, while 0 or 5 give null.
         */
        public static BodyPartsEnum getEnum(int id){
            BodyPartsEnum result = null;
            for(BodyPartsEnum enumInfo:values()){
                if(enumInfo!=null&&enumInfo.id == id) {
                    result = enumInfo;
                    break;
                }
            }
            return result;
        }
    }
}
