/*
 * Holds one server-sent text item: an int id and a MultiLanguageString parsed from the item's
 * "text" object. It is built either from JSON through initSelf or from a Parcel. It is written to
 * a Parcel as the int followed by the nested parcelable, and the Parcel constructor reads them
 * back in that same order.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

/**
 * 类描述：AI聊天服务器，服务器反馈回来的文案内容
 */
public class AIChatTextEntity implements IEntity, Parcelable {
   /**
    * 唯一标识ID
    */
   private int id;

   /**
    * 语种文案
    */
   private MultiLanguageString text;

   public AIChatTextEntity(JSONObject json) {
      initSelf(json);
   }

   @Override
   public void initSelf(JSONObject json) {
      if (null != json) {
         // optInt yields 0 when "id" is missing.
         id = json.optInt("id");
         JSONObject text = json.optJSONObject("text");
         // text stays null when "text" is absent or is not an object. The null is then written to
         // and read back from the parcel as-is.
         if (null != text) {
            this.text = new MultiLanguageString(text);
         }
      }
   }

   @Override
   public boolean assertSelfNonNull() {
      return true;
   }
   /**
    * 返回0：序列化过程不需要使用文件描述符
    * 返回1：序列化过程需要使用文件描述符
    */
   @Override
   public int describeContents() {
      return 0;
   }

   /**
    * 其中flags:
    * 0表示该对象不是作为返回参数返回
    * 1表示该对象作为返回参数返回
    *
    */
   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(id);
      dest.writeParcelable(text,flags);
   }

   /**
    * 实现了Parcelable接口的类反序列化时会用到，
    * createFromParcel方法 用来创建实现了Parcelable接口的类
    * newArray是用来创建Parcelable类的数组的。
    */
   public static final Creator<AIChatTextEntity> CREATOR = new Creator<AIChatTextEntity>() {
      @Override
      public AIChatTextEntity createFromParcel(Parcel in) {
         return new AIChatTextEntity(in);
      }

      @Override
      public AIChatTextEntity[] newArray(int size) {
         return new AIChatTextEntity[size];
      }
   };

   protected AIChatTextEntity(Parcel in) {
      this.id = in.readInt();
      // Passes the MultiLanguageString class loader so the nested parcelable's class can be
      // resolved on read.
      this.text = in.readParcelable(MultiLanguageString.class.getClassLoader());
   }

   public int getId() {
      return id;
   }

   public MultiLanguageString getText() {
      return text;
   }
}
