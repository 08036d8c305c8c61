package com.pelnoren.chunk.controller.adapter.gift;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.chunk.controller.fragment.gift.ChatRoomBackpackListFragment;
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemImagePresentDelegateEntity;
import com.pelnoren.party.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The gift panel's backpack page: the items held, one of them selected to be used or sent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChatRoomGiftPanelAdapterTest {

    private final ArrayList<BackpackItemImagePresentDelegateEntity> items = new ArrayList<>();

    private ChatRoomBackpackListFragment backpackOf(int... nums) throws Exception {
        for (int i = 0; i < nums.length; i++) {
            items.add(new BackpackItemImagePresentDelegateEntity(new BackpackItemDetailEntity(new JSONObject()
                    .put("itemId", String.valueOf(i + 1)).put("num", nums[i]).put("type", "treasure").put("name", "Box " + (i + 1)))));
        }
        FragmentActivity panel = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatRoomBackpackListFragment backpack = new ChatRoomBackpackListFragment();
        panel.getSupportFragmentManager().beginTransaction().add(android.R.id.content, backpack).commitNow();
        backpack.updateList(items);
        shadowOf(Looper.getMainLooper()).idle();
        return backpack;
    }

    private static View row(ChatRoomBackpackListFragment backpack, int position) {
        RecyclerView list = backpack.requireView().findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.viewBg);
    }

    private static void tap(View view) {
        VoiceChatRoomActivityTest.tap(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The selected item used up leaves the page with none selected, and the next item tapped is selected. */
    @Test
    public void selectedItemUsedUpThenTheNextTappedIsSelected() throws Exception {
        ChatRoomBackpackListFragment backpack = backpackOf(1, 2);
        assertSame(items.get(0), backpack.getSelectItem());
        BackpackItemImagePresentDelegateEntity next = items.get(1);

        backpack.decBackpackItemCount(1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(backpack.getSelectItem());
        tap(row(backpack, 0));

        assertSame(next, backpack.getSelectItem());
    }

    /** An item before the selected one used up: the item shifted after it, tapped, is selected and alone highlighted. */
    @Test
    public void itemBeforeTheSelectionUsedUpThenTheNextTappedIsSelected() throws Exception {
        ChatRoomBackpackListFragment backpack = backpackOf(1, 2, 3);
        tap(row(backpack, 1));
        BackpackItemImagePresentDelegateEntity third = items.get(2);

        backpack.decBackpackItemCount(1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(row(backpack, 1));

        assertSame(third, backpack.getSelectItem());
        assertNull(row(backpack, 0).getBackground());
    }
}
