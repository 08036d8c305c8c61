package com.pelnoren.chunk.app.utils;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    public static class Item {
        public String name;
    }

    @Test
    public void objectListKeepsItemsAfterANonObjectElement() throws Exception {
        JSONArray array = new JSONArray("[{\"name\":\"a\"}, 5, {\"name\":\"b\"}]");

        List<Item> items = JsonUtils.getObjectList(array, Item.class);

        assertEquals(2, items.size());
        assertEquals("b", items.get(1).name);
    }
}
