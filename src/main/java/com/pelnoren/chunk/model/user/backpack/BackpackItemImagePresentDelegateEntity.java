/*
 * Wraps a backpack detail item as an ImagePresentEntity, so it can be passed wherever that type is
 * expected. The name, memo, icons, id and count are forwarded to the wrapped item, price and
 * discount are fixed at 0, and isBackpackItem reports true. The superclass gets null JSON, and
 * every overridden getter reads from the wrapped item instead.
 */
package com.pelnoren.chunk.model.user.backpack;

import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.PresenterIconUrlEntity;

import org.json.JSONObject;

/**
 * <p>
 *     委托模式持有背包礼物实体
 * </p>
 *
 */
public final class BackpackItemImagePresentDelegateEntity extends ImagePresentEntity {

    public final BackpackItemDetailEntity backpackItem;

    public BackpackItemImagePresentDelegateEntity(BackpackItemDetailEntity backpackItem) {
        super(/*doesn't care about json*/(JSONObject) null);
        // Only a null item is rejected; the item's type is not checked here. Callers can use
        // isRoomGift to check it.
        if (backpackItem == null) {
            throw new IllegalArgumentException("can not delegate backpack item without type 'roomGift' !!!");
        }
        this.backpackItem = backpackItem;
    }

    public BackpackItemDetailEntity getBackpackItem() {
        return backpackItem;
    }

    @Override
    public boolean isBackpackItem() {
        return true;
    }

    public boolean isRoomGift() {
        return backpackItem.isRoomGift();
    }

    @Override
    public MultiLanguageString getMemo() {
        return backpackItem.getMemo();
    }

    @Override
    public int getGiftId() {
        // The numeric item id is used as the gift id, and a non-numeric id gives 0.
        return backpackItem.getIntItemId();
    }

    @Override
    public String getName() {
        return backpackItem.getName();
    }

    @Override
    public String getIconHoverUrl() {
        return backpackItem.getIconHoverUrl();
    }

    @Override
    public String getIconNormalUrl() {
        return backpackItem.getIconNormalUrl();
    }

    @Override
    public PresenterIconUrlEntity getIconUrlEntity() {
        return backpackItem.getIconUrl();
    }

    @Override
    public int getPrice() {
        return 0;
    }

    @Override
    public int getBackpackNum() {
        // Reports the live backpack count, which reflects any later setNum or decNum on the
        // wrapped item.
        return backpackItem.getNum();
    }

    @Override
    public int getDiscount() {
        return 0;
    }
}
