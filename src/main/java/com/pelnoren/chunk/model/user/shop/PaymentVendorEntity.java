/*
 * Models one payment vendor and its optional promotion. initSelf reads a top-level code and a
 * nested promotion object (id, discount, description strings, and a bonus object with type and
 * num). addToJsonObject writes that same nested layout back into a caller's object and leaves out
 * empty parts. toJson instead writes every field flat at the top level. The class also round-trips
 * through a Parcel using a fixed field order.
 */
package com.pelnoren.chunk.model.user.shop;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentVendorEntity implements IEntity, Parcelable {

    private String code;
    private String id;
    /**
     * Stays null unless the promotion has a non-empty description array. If every entry in that
     * array is blank, it is an empty list instead.
     */
    private List<String> description;
    private long discount;
    private String type;
    private int num;

    /**
     * The field order must match writeToParcel exactly.
     */
    protected PaymentVendorEntity(Parcel in) {
        code = in.readString();
        id = in.readString();
        description = in.createStringArrayList();
        discount = in.readLong();
        type = in.readString();
        num = in.readInt();
    }

    /**
     * With null JSON, every field keeps its default (null or 0), so assertSelfNonNull returns
     * false.
     */
    public PaymentVendorEntity(JSONObject jsonObject) {
        if (jsonObject != null) {
            initSelf(jsonObject);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(id);
        dest.writeStringList(description);
        dest.writeLong(discount);
        dest.writeString(type);
        dest.writeInt(num);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentVendorEntity> CREATOR = new Creator<PaymentVendorEntity>() {
        @Override
        public PaymentVendorEntity createFromParcel(Parcel in) {
            return new PaymentVendorEntity(in);
        }

        @Override
        public PaymentVendorEntity[] newArray(int size) {
            return new PaymentVendorEntity[size];
        }
    };

    /**
     * Writes a flat object, not the promotion/bonus nesting that initSelf reads. Android's
     * JSONObject removes a key when its value is null, so unset strings are simply absent.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("id", id);
            jsonObject.put("description", description);
            jsonObject.put("discount", discount);
            jsonObject.put("type", type);
            jsonObject.put("num", num);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return jsonObject;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optString returns "" when the key is missing, so code is never null after this runs.
            code = jsonObject.optString("code");
            JSONObject promotion = jsonObject.optJSONObject("promotion");
            if (promotion != null) {
                id = promotion.optString("id");
                // A missing promotion discount gives 0. addToJsonObject later treats 0 as "no
                // discount" and leaves it out.
                discount = promotion.optLong("discount");
                JSONArray description = promotion.optJSONArray("description");
                if (description != null && description.length() > 0) {
                    this.description = new ArrayList<>();
                    int length = description.length();
                    for (int i = 0; i < length; i++) {
                        String desc = description.optString(i);
                        // Blank entries are dropped: ["a", "", "b"] becomes [a, b].
                        if (!TextUtils.isEmpty(desc)) {
                            this.description.add(desc);
                        }
                    }
                }
                // type and num stay null and 0 when the promotion has no bonus object.
                JSONObject bonus = promotion.optJSONObject("bonus");
                if (bonus != null) {
                    type = bonus.optString("type");
                    num = bonus.optInt("num");
                }
            }
        }
    }

    /**
     * False only when code was never set, that is, after construction from null JSON or a Parcel
     * holding a null code.
     */
    @Override
    public boolean assertSelfNonNull() {
        return code != null;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public List<String> getDescription() {
        return description;
    }

    public long getDiscount() {
        return discount;
    }

    public String getType() {
        return type;
    }

    public int getNum() {
        return num;
    }

    /**
     * Merges this vendor into the given object using the nested shape that initSelf reads.
     * Discount and num are written as strings, for example discount 5 becomes "5"; initSelf's
     * optLong and optInt convert them back.
     */
    public void addToJsonObject(JSONObject jsonObject) {
        try {
            JSONObject promotion = new JSONObject();
            if (!TextUtils.isEmpty(code)) {
                jsonObject.put("code", code);
            }
            if (!TextUtils.isEmpty(id)) {
                promotion.put("id", id);
            }
            if (discount != 0) {
                promotion.put("discount", String.valueOf(discount));
            }
            JSONObject bonus = new JSONObject();
            if (!TextUtils.isEmpty(type)) {
                bonus.put("type", type);
            }
            if (num != 0) {
                bonus.put("num", String.valueOf(num));
            }
            // The bonus object is attached only if it got at least one key.
            if (bonus.keys().hasNext()) {
                promotion.put("bonus", bonus);
            }
            if (!CollectionUtils.isEmpty(description)) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < description.size(); i++) {
                    jsonArray.put(description.get(i));
                }
                promotion.put("description", jsonArray);
            }
            // With no promotion data at all, only code is added: {"code": ...}.
            if (promotion.keys().hasNext()) {
                jsonObject.put("promotion", promotion);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }
}
