/*
 * Abstract base for a Facebook login helper. Subclasses implement onActivityResult and use the
 * protected helpers for three jobs: saving the access token, saving the user profile, and building
 * a TripartiteUserInfo from a JSON user object. Both write methods store into the private
 * preferences file "login_sdk" under keys prefixed "facebook_". Each returns the result of a
 * synchronous commit. Parsing and saving are separate steps, so a parsed profile is stored only
 * when it is passed to writeUser.
 */
package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.app.utils.LogUtil;

import org.json.JSONObject;

public abstract class FacebookUtil {

    /**
     * Used only to open the preferences file, and held for the helper's whole lifetime.
     */
    private Context mContext;

    public FacebookUtil(Context context){
        this.mContext = context;
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 保存AccessToken
     *
     * @return 是否保存成功
     */
    protected boolean writeAccessToken(Object object) {
        // Stays false for null or non-AccessToken input, so that case looks the same as a failed
        // commit.
        boolean bool = false;
        if (object != null && object instanceof AccessToken) {
            try {
                AccessToken token = (AccessToken) object;
                SharedPreferences pre = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pre.edit();
                editor.putString("facebook_id", token.getUserId());
                editor.putString("facebook_id_token", token.getToken());
                // commit writes synchronously and returns whether the values reached storage.
                bool = editor.commit();
            } catch (Exception e) {
                // Any exception from the token getters or the editor is reported as false instead
                // of being thrown.
                bool = false;
            }
        }
        return bool;
    }

    /**
     * 保存用户信息
     */
    protected boolean writeUser(TripartiteUserInfo user) {
        boolean bool = false;
        if (user != null) {
            SharedPreferences pre = mContext.getSharedPreferences("login_sdk", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pre.edit();
            editor.putString("facebook_user_platform", "facebook");
            editor.putString("facebook_user_uid", user.getUserId());
            editor.putString("facebook_user_name", user.getNickname());
            editor.putString("facebook_user_avatar", user.getAvatarUrl());
            editor.putString("facebook_user_gender", user.getGender());
            bool = editor.commit();
        }
        return bool;
    }

    /**
     * 解析用户信息
     */
    protected TripartiteUserInfo parseUserInfo(JSONObject object) {
        TripartiteUserInfo user = new TripartiteUserInfo();
        // object must be non-null, since it is logged before any field is read.
        LogUtil.d("Facebook object",object.toString());
        // optString returns an empty string for absent keys, so a missing id, name or gender
        // becomes "" rather than null.
        String ID = object.optString("id");
        String name = object.optString("name");
        String gender = object.optString("gender");
        String picture = parseUserPicture(object);
        user.setPlatformName("facebook");
        user.setNickname(name);
        // Gender is normalised to numeric codes: "male" gives "1", "female" gives "2", and any
        // other value, including an empty one, gives "0".
        if(!TextUtils.isEmpty(gender)){
            switch (gender){
                case "male":
                    user.setGender("1");//男生
                    break;
                case "female":
                    user.setGender("2");//女生
                    break;
                    default:
                        user.setGender("0");
            }
        }else {
            user.setGender("0");
        }
        user.setAvatarUrl(picture);
        user.setUserId(ID);
        return user;
    }

    /**
     * Follows the nested picture.data.url path. For example, {"picture":{"data":{"url":"u"}}}
     * yields "u". It returns null if either nested object is missing, and "" if only url is
     * absent.
     */
    protected String parseUserPicture(JSONObject object) {
        String picture = null;
        JSONObject object_pic = object.optJSONObject("picture");
        if (object_pic != null) {
            JSONObject object_data = object_pic.optJSONObject("data");
            if (object_data != null) {
                picture = object_data.optString("url");
            }
        }
        return picture;
    }

}
