/*
 * Holds one named category of mood resources of type T, built either locally from a given list or
 * from a server JSON object, and carries it across a Parcel. Parsing reads classifyId, name and
 * the resources array, turns each element into a T through the subclass's generateResourceEntity,
 * and keeps only items that pass assertSelfNonNull. The generator and convertor given to the JSON
 * constructor are stored before initSelf runs, because initSelf passes them on to every item.
 * Items can later be replaced with refreshItems, which also sets the hasRefreshData flag, or
 * extended with appendItems.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsMoodResourceCategoryEntity<T extends AbsMoodResourceEntity> implements IEntity, Parcelable {
    private final boolean isLocalCategory;
    private int id;
    private List<T> mItems;
    private String categoryName;
    private boolean hasRefreshData;

    private MoodResourcesFileGenerator mGenerator;
    private SimplifiedConvertUtils mConvertor;

    /**
     * A local category keeps the given list as it is, and id stays 0, so assertSelfNonNull is true
     * only when name is non-null.
     */
    public AbsMoodResourceCategoryEntity(List<T> items, String name) {
        isLocalCategory = true;
        categoryName = name;
        mItems = items;
    }

    /**
     * The fields must be assigned before initSelf, which hands generator and convertor to
     * generateResourceEntity for each item.
     */
    public AbsMoodResourceCategoryEntity(final JSONObject json, final MoodResourcesFileGenerator generator, final SimplifiedConvertUtils convertor) {
        isLocalCategory = false;
        mGenerator = generator;
        mConvertor = convertor;
        initSelf(json);
    }

    /**
     * Reads in the same order that writeToParcel writes. Generator and convertor are not
     * parcelled, so they are null in the restored object.
     */
    protected AbsMoodResourceCategoryEntity(Parcel in) {
        isLocalCategory = in.readByte() != 0x00;
        id = in.readInt();
        mItems = in.createTypedArrayList(generateParcelableCreator());
        categoryName = in.readString();
        hasRefreshData = in.readByte() == 1;
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            id = json.optInt("classifyId", -1);
            categoryName = json.optString("name", null);

            final JSONArray items = json.optJSONArray("resources");
            // A missing or empty resources array leaves mItems null, not an empty list, so callers
            // of getItems must handle null.
            if (items != null && items.length() > 0) {
                mItems = new ArrayList<>();
                final int length = items.length();
                for (int i = 0; i < length; ++i) {
                    T item = generateResourceEntity(items.optJSONObject(i), mGenerator, mConvertor);
                    // Items that fail their own assertSelfNonNull are dropped, so the list can be
                    // shorter than the JSON array.
                    if (item.assertSelfNonNull()) {
                        mItems.add(item);
                    }
                }
            }
        } else {
            // A null JSON object yields id -1 and a null name, which makes assertSelfNonNull
            // false.
            id = -1;
            categoryName = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only with a non-negative id and a name; a missing classifyId defaults to -1 and
        // fails this check.
        return id >= 0
                && categoryName != null;
    }

    public boolean isLocalCategory() {
        return isLocalCategory;
    }

    public int getId() {
        return id;
    }

    public List<T> getItems() {
        return mItems;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Replaces the list reference itself, so later changes to the caller's list show up here, and
     * marks the category as refreshed.
     */
    public void refreshItems(List<T> items) {
        mItems = items;
        hasRefreshData = true;
    }

    /**
     * A null or empty input changes nothing. The first append copies the input into a new
     * ArrayList, so the caller's list is not used directly.
     */
    public void appendItems(List<T> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        if (mItems == null) {
            mItems = new ArrayList<>(items);
        } else {
            mItems.addAll(items);
        }
    }

    public boolean hasRefreshData() {
        return hasRefreshData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; hasRefreshData is
        // encoded as 1 or 0.
        dest.writeByte((byte) (isLocalCategory ? 0x01 : 0x00));
        dest.writeInt(id);
        dest.writeTypedList(mItems);
        dest.writeString(categoryName);
        dest.writeByte((byte) (hasRefreshData ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected abstract T generateResourceEntity(JSONObject json, MoodResourcesFileGenerator generator, SimplifiedConvertUtils convertor);

    protected abstract Parcelable.Creator<T> generateParcelableCreator();
}
