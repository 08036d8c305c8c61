package com.pelnoren.chunk.controller.adapter.users.gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.user.gift.IMChatGiftDetailInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class IMChatGiftDetailAdapterTest {

    /** Gifts loaded again in fewer rows than shown are laid out anew, without a crash. */
    @Test
    public void giftsLoadedAgainInFewerRowsAreShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        IMChatGiftDetailAdapter adapter = new IMChatGiftDetailAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setData(gifts(3));
        shadowOf(Looper.getMainLooper()).idle();

        adapter.setData(gifts(1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getChildCount());
    }

    private static List<IMChatGiftDetailInfo> gifts(int count) throws Exception {
        List<IMChatGiftDetailInfo> gifts = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            gifts.add(new IMChatGiftDetailInfo(new JSONObject().put("kd", "5").put("sendTime", 1000L * i)));
        }
        return gifts;
    }
}
