/*
 * Carries the data for a gift shop dialog: a gold amount, a VIP discount stored as an integer, and
 * a list of DressEntity products. An instance is made with the no-argument constructor and filled
 * by initSelf, or rebuilt from a Parcel through CREATOR. The nested DressEntity follows the same
 * pattern for one product, with an id, name, image and level. Both classes write and read their
 * fields in matching order so instances can move between Android components.
 */
package com.pelnoren.chunk.model.dress;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DressGiftShopDialogEntity implements IEntity, Parcelable {

    private int gold;
    private int vipDiscount;
    /**
     * Stays null if initSelf never ran, got null data, or found no "dress" array, while an empty
     * array gives an empty list; writeTypedList and createTypedArrayList carry a null list through
     * the Parcel as null.
     */
    private ArrayList<DressEntity> dressEntities;

    public DressGiftShopDialogEntity() {
    }

    protected DressGiftShopDialogEntity(Parcel in) {
        gold = in.readInt();
        vipDiscount = in.readInt();
        // Reads in the order writeToParcel wrote: gold, vipDiscount, then the typed list through
        // DressEntity.CREATOR.
        dressEntities = in.createTypedArrayList(DressEntity.CREATOR);
    }

    public static Creator<DressGiftShopDialogEntity> getCREATOR() {
        return CREATOR;
    }

    @Override
    public void initSelf(JSONObject data) {
        if (null != data) {
            gold = data.optInt("gold");
            vipDiscount = data.optInt("vipDiscount");
            JSONArray dressArray = data.optJSONArray("dress");
            if (null != dressArray) {
                dressEntities = new ArrayList<>();
                for (int i = 0; i < dressArray.length(); i++) {
                    DressEntity dressEntity = new DressEntity();
                    // A null element from optJSONObject still adds a DressEntity with default
                    // fields, because DressEntity.initSelf skips null data.
                    dressEntity.initSelf(dressArray.optJSONObject(i));
                    dressEntities.add(dressEntity);
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gold);
        dest.writeInt(vipDiscount);
        dest.writeTypedList(dressEntities);
    }

    public int getGold() {
        return gold;
    }

    /**
     * Divides the stored integer by ten as a float, so a stored 85 returns 8.5 and a missing key
     * returns 0.0.
     */
    public float getVipDiscount() {
        return vipDiscount/10f;
    }

    public ArrayList<DressEntity> getDressEntities() {
        return dressEntities;
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<DressGiftShopDialogEntity> CREATOR = new Creator<DressGiftShopDialogEntity>() {
        @Override
        public DressGiftShopDialogEntity createFromParcel(Parcel in) {
            return new DressGiftShopDialogEntity(in);
        }

        @Override
        public DressGiftShopDialogEntity[] newArray(int size) {
            return new DressGiftShopDialogEntity[size];
        }
    };

    public static class DressEntity implements IEntity, Parcelable {

        private int productId;
        private String name;
        private String image;
        private String level;

        /**
         * Package-private, so code outside this package gets entities only from the outer initSelf
         * or from a Parcel.
         */
        DressEntity() {
        }

        protected DressEntity(Parcel in) {
            productId = in.readInt();
            name = in.readString();
            image = in.readString();
            level = in.readString();
        }

        /**
         * Field order must match the Parcel constructor: productId, name, image, level.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(productId);
            dest.writeString(name);
            dest.writeString(image);
            dest.writeString(level);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DressEntity> CREATOR = new Creator<DressEntity>() {
            @Override
            public DressEntity createFromParcel(Parcel in) {
                return new DressEntity(in);
            }

            @Override
            public DressEntity[] newArray(int size) {
                return new DressEntity[size];
            }
        };

        public int getProductId() {
            return productId;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getLevel() {
            return level;
        }

        @Override
        public void initSelf(JSONObject data) {
            if (null != data) {
                productId = data.optInt("productId");
                // optString returns an empty string, not null, when a key is missing.
                name = data.optString("name");
                image = data.optString("image");
                level = data.optString("level");
            }
        }

        @Override
        public boolean assertSelfNonNull() {
            return true;
        }
    }

}
