/*
 * Holds an AI chat configuration read from one JSON object: greetings, recommended texts, a change
 * limit, a nickname, a description and the JSON's own string form. The JSON constructor hands off
 * to initSelf, which fills each field from its key. The Parcel constructor and writeToParcel move
 * the same six fields in the same order, so the object can be passed through a Parcel. toJson
 * returns the stored string and does not rebuild it from the fields.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：AI聊天，配置对象
 */
public class AIChatConfigEntity implements Parcelable, IEntity {

   /**
    * 开场白集合
    * */
   private ArrayList<String> greetings;
   /**
    * 推荐语集合
    *
    * */
   private ArrayList<AIChatTextEntity> recommends;
   /**
    * 最大更换数量
    */
   private int maxChangeCount;

   /**
    * 原始json数据
    */
   private String originalJSON;

   /**
    * 昵称
    */
   private String nickname;

   /**
    * 描述
    */
   private String description;

   public AIChatConfigEntity(JSONObject json) {
      initSelf(json);
   }

   /**
    * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
    * other shifts every later value. Recommends are rebuilt through the text entity's CREATOR.
    */
   protected AIChatConfigEntity(Parcel in) {
      greetings = in.createStringArrayList();
      recommends = in.createTypedArrayList(AIChatTextEntity.CREATOR);
      maxChangeCount = in.readInt();
      originalJSON = in.readString();
      nickname = in.readString();
      description = in.readString();
   }

   public static final Creator<AIChatConfigEntity> CREATOR = new Creator<AIChatConfigEntity>() {
      @Override
      public AIChatConfigEntity createFromParcel(Parcel in) {
         return new AIChatConfigEntity(in);
      }

      @Override
      public AIChatConfigEntity[] newArray(int size) {
         return new AIChatConfigEntity[size];
      }
   };

   public ArrayList<String> getGreetings() {
      return greetings;
   }

   public ArrayList<AIChatTextEntity> getRecommends() {
      return recommends;
   }

   public int getMaxChangeCount() {
      return maxChangeCount;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeStringList(greetings);
      dest.writeTypedList(recommends);
      dest.writeInt(maxChangeCount);
      dest.writeString(originalJSON);
      dest.writeString(nickname);
      dest.writeString(description);
   }

   @Override
   public void initSelf(JSONObject json) {
      // A null json leaves every field at its default: null lists and strings, and a zero count.
      if (null != json) {
         originalJSON = json.toString();
         // optInt gives 0 when "changeTimes" is missing or not numeric. optString below gives an
         // empty string for a missing key.
         maxChangeCount = json.optInt("changeTimes");
         nickname = json.optString("nickname");
         description = json.optString("description");
         JSONArray greetingList = json.optJSONArray("greeting");
         // greetings stays null when "greeting" is absent or is not an array, so getGreetings can
         // return null. An empty array gives an empty list.
         if (null != greetingList) {
            greetings = new ArrayList<>();
            for (int index = 0; index < greetingList.length(); index++) {
               greetings.add(greetingList.optString(index));
            }
         }
         JSONArray recommendList = json.optJSONArray("recommends");
         if (null != recommendList) {
            recommends = new ArrayList<>();
            for (int index = 0; index < recommendList.length(); index++) {
               // optJSONObject yields null for a non-object element, and the text entity then
               // keeps id 0 and a null text. Each array slot therefore still adds one entry.
               recommends.add(new AIChatTextEntity(recommendList.optJSONObject(index)));
            }
         }
      }
   }

   @Override
   public boolean assertSelfNonNull() {
      // Always reports the object as valid, whatever was parsed.
      return true;
   }

   public String getOriginalJSON() {
      return originalJSON;
   }

   public String getNickname() {
      return nickname;
   }

   public String getDescription() {
      return description;
   }

   /**
    * Returns the string captured in initSelf or read from the parcel. It is null when the object
    * was built from a null json.
    */
   public String toJson() {
      return originalJSON;
   }
}
