/*
 * Turns a JSON object holding a version and a list of phrase groups into a two-level tree:
 * FastPhrasesInfo holds PhraseInfoGroup entries, and each group holds PhraseInfo entries. Parsing
 * is lenient per entry. A group or phrase that fails to parse is logged and skipped, so the rest
 * of the list is still built. The top-level constructor still throws when "version" or "list" is
 * missing. The convert methods return display text, passed through s2t whenever LangManager
 * reports isTraditionalCh.
 */
package com.pelnoren.chunk.model.init;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FastPhrasesInfo {

    private long version;
    private ArrayList<PhraseInfoGroup> list;

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public ArrayList<PhraseInfoGroup> getList() {
        return list;
    }

    public void setList(ArrayList<PhraseInfoGroup> list) {
        this.list = list;
    }

    /**
     * getLong and getJSONArray throw JSONException for a missing or mistyped key, and that
     * exception reaches the caller. Example: a "list" of three entries where the second lacks
     * "name" yields a list of two groups.
     */
    public FastPhrasesInfo(JSONObject jsonObject) throws JSONException {
        setVersion(jsonObject.getLong("version"));
        JSONArray jsonArrayList = jsonObject.getJSONArray("list");
        ArrayList<PhraseInfoGroup> list = new ArrayList<>();
        for (int i = 0; i < jsonArrayList.length(); i++) {
            try {
                // optJSONObject gives null for an entry that is not an object, which makes
                // PhraseInfoGroup throw. The catch takes any Exception, so every kind of bad group
                // is logged and dropped.
                list.add(new PhraseInfoGroup(jsonArrayList.optJSONObject(i)));
            } catch (Exception e) {
                LogUtil.d(e);
            }
        }

        setList(list);
    }

    public static class PhraseInfoGroup {
        private int groupId;
        private String name;
        private ArrayList<PhraseInfo> phraseList;

        /**
         * All three keys must be present or the group is rejected. Each phrase is parsed on its
         * own, and only JSONException from a phrase is caught and skipped.
         */
        PhraseInfoGroup(JSONObject json) throws JSONException {
            if (null == json || !json.has("groupId") || !json.has("name") || !json.has("phraseList")) {
                throw new JSONException("json is null");
            }
            setGroupId(json.getInt("groupId"));
            setName(json.getString("name"));
            JSONArray jsonArray = json.getJSONArray("phraseList");
            ArrayList<PhraseInfo> info = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    info.add(new PhraseInfo(jsonArray.optJSONObject(i)));
                } catch (JSONException e) {
                    LogUtil.d(e);
                }
            }
            // A group whose phrases all failed throws here, so the outer loop drops it. A group
            // built from JSON therefore always holds at least one phrase.
            if(info.size() == 0) {
                throw new JSONException("json phraseList data is not ok");
            }
            setPhraseList(info);
        }


        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public String getName() {
            return name;
        }

        /**
         * Leaves name untouched unless traditional Chinese is active. In that case the stored name
         * stays as it was and only the returned copy goes through s2t.
         */
        public String convertName() {
            String returnValue = name;
            if(LangManager.instance().isTraditionalCh()) {
                returnValue = SimplifiedConvertUtils.instance().s2t(name);
            }

            return returnValue;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<PhraseInfo> getPhraseList() {
            return phraseList;
        }

        public void setPhraseList(ArrayList<PhraseInfo> phraseList) {
            this.phraseList = phraseList;
        }
    }

    public static class PhraseInfo {
        private int phraseId;
        private String content;

        /**
         * The constructor is private, so only the enclosing FastPhrasesInfo can build phrases from
         * JSON. Both "phraseId" and "content" are required.
         */
        private PhraseInfo(JSONObject json) throws JSONException {
            if (null == json || !json.has("phraseId") || !json.has("content")) {
                throw new JSONException("json is null");
            }
            phraseId = json.getInt("phraseId");
            content = json.getString("content");
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Works like convertName: content is returned as stored unless isTraditionalCh holds.
         */
        public String convertContent() {
            String returnValue = content;
            if(LangManager.instance().isTraditionalCh()) {
                returnValue = SimplifiedConvertUtils.instance().s2t(content);
            }

            return returnValue;
        }

        public int getPhraseId() {
            return phraseId;
        }

        public void setPhraseId(int phraseId) {
            this.phraseId = phraseId;
        }
    }

}
