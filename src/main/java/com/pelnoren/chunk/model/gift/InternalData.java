/*
 * Bundled fallback data kept as JSON text: gift catalogs for several room types, chat phrases,
 * mic-queue removal reasons, and entry-tile lists for rooms and the home list. Static getters
 * return version numbers as longs. Where the matching JSON is in this class, its "version" field
 * carries the same number, so a caller can compare the bundled copy with a newer one by number
 * alone. Instance methods parse their literal with org.json on every call and return a new
 * JSONObject or JSONArray, or null if parsing throws. The mic-queue reasons are left as an
 * unparsed public String, and no state is shared between calls.
 */
package com.pelnoren.chunk.model.gift;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内置的礼物、短语和首页数据，以及对应的版本号
 */
public class InternalData {
    /**
     * This version is a String "0", unlike the long values returned by the getters below, so
     * comparing it with them needs a parse or a string comparison first.
     */
    public static final String localMicqueueRemoveReasonVersion = "0";
    /**
     * The reasons are kept as raw text, and the caller parses them. The shape is one object with
     * the array "micqueueRemoveReasons". Each entry has a string "reasonId" from "1" to "6" and
     * label text under "cn", "tw" and "hk". Unlike the gift lists there is no "en" key, so a
     * lookup by an English locale key finds nothing here and the caller needs its own fallback.
     */
    public static final String localMicqueueRemoveReasonCache =
            "{\"micqueueRemoveReasons\":[{\"reasonId\":\"1\",\"cn\":\"唱功欠佳\",\"tw\":\"唱功欠佳\",\"hk\":\"唱功欠佳\"},{\"reasonId\":\"2\",\"cn\":\"人声不同步\",\"tw\":\"人聲不同步\",\"hk\":\"人聲不同步\"},{\"reasonId\":\"3\",\"cn\":\"霸麦不唱歌\",\"tw\":\"霸麥不唱歌\",\"hk\":\"霸麥不唱歌\"},{\"reasonId\":\"4\",\"cn\":\"辱骂他人\",\"tw\":\"辱罵他人\",\"hk\":\"辱罵他人\"},{\"reasonId\":\"5\",\"cn\":\"环境嘈杂，影响其他用户\",\"tw\":\"環境嘈雜，影響其他用戶\",\"hk\":\"環境嘈雜，影響其他用戶\"},{\"reasonId\":\"6\",\"cn\":\"其他原因\",\"tw\":\"其他原因\",\"hk\":\"其他原因\"}]}";

    /**
     * Returns the same number that getLocalGiftsCache writes as the string "version" at the head
     * of its JSON. Changing only one of the two leaves a version check comparing against data it
     * does not describe.
     */
    public static long getLocalGiftsCacheVersion() {
        return 1663603202L;
    }

    /**
     * This returns the same number as getLocalMoodGiftsCacheVersion (1664166586L in both). A check
     * keyed only on the number therefore cannot tell these two lists apart.
     */
    public static long getLocalVoiceChatGiftsCacheVersion() {
        return 1664166586L;
    }

    /**
     * Same value as the "version" string at the head of getMoodGiftsCache's JSON ("1664166586"
     * there, 1664166586L here).
     */
    public static long getLocalMoodGiftsCacheVersion() {
        return 1664166586L;
    }

    //金曲猜歌抢房间礼物版本号
    public static long getLocalGoldenMelodyGrabRoomGiftsCacheVersion() {
        // Same value as the "version" string in getLocalGoldenMelodyGrabRoomGiftsCache. The two
        // must be edited together to keep a version comparison meaningful.
        return 1659928941L;
    }

    /**
     * Same value as the "version" string in getLocalPhrasesCache's JSON, returned as a long.
     */
    public static long getLocalPharseCacheVersion() {
        return 1506588014L;
    }

    /**
     * 内置的短语缓存，包括抢麦短语和分组短语
     */
    public JSONObject getLocalPhrasesCache() {
        // The JSON has two parts. "grabPhraseList" is a flat array of {phraseId, content} objects.
        // "list" is an array of groups, each with "groupId", "name" and a nested "phraseList" of
        // the same {content, phraseId} objects. All ids are JSON strings, and phrase ids are not
        // sorted within a group: "26" comes first and "3" eighth. Code that wants a fixed order
        // has to sort, or else rely on array position, which JSONArray keeps as written.
        String phrasesCache = "{\"version\":\"1506588014\",\"grabPhraseList\":[{\"phraseId\":\"273\",\"content\":\"麦上的声音好好听啊！\"},{\"phraseId\":\"274\",\"content\":\"你们是坐在路由器上抢的吗？\"},{\"phraseId\":\"275\",\"content\":\"互关走起，再来一局\"},{\"phraseId\":\"276\",\"content\":\"这唱功，难道不是原唱？\"},{\"phraseId\":\"277\",\"content\":\"好听，想去你的歌房听你的专场\"},{\"phraseId\":\"278\",\"content\":\"没办法，手速这是这么快\"}],\"list\":[{\"groupId\":\"1\",\"name\":\"热门\",\"phraseList\":[{\"content\":\"太好听了！迷死人了！！\",\"phraseId\":\"26\"},{\"content\":\"听了你的歌，我就是你的人了~\",\"phraseId\":\"14\"},{\"content\":\"这也太好听了吧！\",\"phraseId\":\"28\"},{\"content\":\"麦上小姐姐人美歌甜~\",\"phraseId\":\"24\"},{\"content\":\"为麦上小哥哥疯狂打call！！\",\"phraseId\":\"22\"},{\"content\":\"大神！请收下我的膝盖！！！\",\"phraseId\":\"16\"},{\"content\":\"开口跪！耳朵已怀孕！！\",\"phraseId\":\"25\"},{\"content\":\"国际惯例，上麦鼓掌啪啪啪！\",\"phraseId\":\"3\"},{\"content\":\"你要控寄你寄几！\",\"phraseId\":\"19\"},{\"content\":\"你有freestyle吗？？？\",\"phraseId\":\"23\"},{\"content\":\"我觉得OK！！！\",\"phraseId\":\"20\"}]}]}";
        // Starts as null so that a parse failure leaves this value untouched and the method
        // returns null instead of throwing.
        JSONObject phrasesCacheJsonObj = null;
        try {
            // The literal is parsed again on each call, so every caller receives its own new
            // JSONObject. Edits one caller makes never reach another, at the cost of a full parse
            // per call.
            phrasesCacheJsonObj = new JSONObject(phrasesCache);
        } catch (JSONException e) {
        }
        // Null only when the literal above is not valid JSON. A caller that dereferences the
        // result directly relies on every edit to the string keeping it well-formed.
        return phrasesCacheJsonObj;
    }

    /**
     * 内置的礼物列表缓存，包括礼物价格和礼物图片
     */
    public JSONObject getLocalGiftsCache() {
        // Each entry has "giftId", "name", "price" and "discount" as JSON strings. "memoNames"
        // holds one sentence per locale key (cn, hk, tw, en), and "iconUrl" holds a "hover" and a
        // "normal" image. Discount is not a fixed share of price: giftId "769" and giftId "330"
        // both cost "55" but have discounts "5" and "11", so code must read the field rather than
        // derive it. In each entry the discount equals the figure quoted in memoNames. For
        // example, giftId "287" has price "999", discount "199", and its text names 199K.
        String giftsCache = "{\"version\":\"1663603202\",\"list\":[{\"giftId\":\"769\",\"name\":\"好运符\",\"price\":\"55\"," +
                "\"discount\":\"5\",\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得5K豆\",\"hk\":\"每送出一個，演唱者可獲得5K豆\",\"tw\":\"每送出一個，演唱者可獲得5K豆\",\"en\":\"Every gift you send, the performer " +
                "receives 5 beans\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202209/a0a9139d35007c4c275b85943375aed1" +
                ".png\",\"normal\":\"https://img.example/image/202209/5186787d3050f07a84a4a7c7c58aef93.png\"}},{\"giftId\":\"768\",\"name\":\"幸运喷雾\",\"price\":\"20\",\"discount\":\"1\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得1K豆\",\"hk\":\"每送出一個，演唱者可獲得1K豆\",\"tw\":\"每送出一個，演唱者可獲得1K豆\",\"en\":\"Every gift you send, the performer receives 1 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202209/fbb1a7de1452845d8aabc3f61d967bf3" +
                ".png\",\"normal\":\"https://img.example/image/202209/00c2ea15cd0e37e7656197a56b42e9e3.png\"}},{\"giftId\":\"767\",\"name\":\"好礼\",\"price\":\"100\",\"discount\":\"10\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得10K豆\",\"hk\":\"每送出一個，演唱者可獲得10K豆\",\"tw\":\"每送出一個，演唱者可獲得10K豆\",\"en\":\"Every gift you send, the performer receives 10 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202209/ed443a375b54e30733069a402f1856d4" +
                ".png\",\"normal\":\"https://img.example/image/202209/9f8aac9282f72c6d2caf988ca7b6569d.png\"}},{\"giftId\":\"1\",\"name\":\"鼓掌\",\"price\":\"6\",\"discount\":\"1\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得1K豆\",\"hk\":\"每送出一個，演唱者可獲得1K豆\",\"tw\":\"每送出一個，演唱者可獲得1K豆\",\"en\":\"Every gift you send, the performer receives 1 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/9600bc8c1144cdf44c2977d4db645a4f" +
                ".png\",\"normal\":\"https://img.example/image/202111/4d894487a650e0eb4d67e469487d041c.png\"}},{\"giftId\":\"237\",\"name\":\"快乐\",\"price\":\"6\",\"discount\":\"1\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得1K豆\",\"hk\":\"每送出一個，演唱者可獲得1K豆\",\"tw\":\"每送出一個，演唱者可獲得1K豆\",\"en\":\"Every gift you send, the performer receives 1 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/58132ce3672eb93afb6c71d50a06862d" +
                ".png\",\"normal\":\"https://img.example/image/202111/0ec6987461e52d2053f86dec0b807342.png\"}},{\"giftId\":\"236\",\"name\":\"生日\",\"price\":\"6\",\"discount\":\"1\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得1K豆\",\"hk\":\"每送出一個，演唱者可獲得1K豆\",\"tw\":\"每送出一個，演唱者可獲得1K豆\",\"en\":\"Every gift you send, the performer receives 1 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/14534b597f7fb1580247c6e064b1bc6f" +
                ".png\",\"normal\":\"https://img.example/image/202111/85a2b2a48fdd029e0c33874a95538eda.png\"}},{\"giftId\":\"736\",\"name\":\"吃瓜\",\"price\":\"10\",\"discount\":\"2\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得2K豆\",\"hk\":\"每送出一個，演唱者可獲得2K豆\",\"tw\":\"每送出一個，演唱者可獲得2K豆\",\"en\":\"Every gift you send, the performer receives 2 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202207/58f3d230c84f838fce1d7f85d01e4bdf" +
                ".png\",\"normal\":\"https://img.example/image/202207/be19c6cf39e857881c9bd1c810a130dd.png\"}},{\"giftId\":\"2\",\"name\":\"红玫瑰\",\"price\":\"10\",\"discount\":\"2\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得2K豆\",\"hk\":\"每送出一個，演唱者可獲得2K豆\",\"tw\":\"每送出一個，演唱者可獲得2K豆\",\"en\":\"Every gift you send, the performer receives 2 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/b9b9e958d7f05fa1cba1a14a41b135ed" +
                ".png\",\"normal\":\"https://img.example/image/202111/83c77d4f46ab75a708300c6e415332e2.png\"}},{\"giftId\":\"464\",\"name\":\"小心心\",\"price\":\"10\",\"discount\":\"2\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得2K豆\",\"hk\":\"每送出一個，演唱者可獲得2K豆\",\"tw\":\"每送出一個，演唱者可獲得2K豆\",\"en\":\"Every gift you send, the performer receives 2 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/6a9b0624cc7af0d861330395fe925589" +
                ".png\",\"normal\":\"https://img.example/image/202111/0b8f29ed6b4f548c758743926ea04f2f.png\"}},{\"giftId\":\"366\",\"name\":\"777\",\"price\":\"10\",\"discount\":\"2\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得2K豆\",\"hk\":\"每送出一個，演唱者可獲得2K豆\",\"tw\":\"每送出一個，演唱者可獲得2K豆\",\"en\":\"Every gift you send, the performer receives 2 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/1e9c8946b38bd5c2d7422264554653ea" +
                ".png\",\"normal\":\"https://img.example/image/202111/55c832b9f35a42bbd68df4ca48a8dbdd.png\"}},{\"giftId\":\"348\",\"name\":\"变白喷雾\",\"price\":\"10\",\"discount\":\"2\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得2K豆\",\"hk\":\"每送出一個，演唱者可獲得2K豆\",\"tw\":\"每送出一個，演唱者可獲得2K豆\",\"en\":\"Every gift you send, the performer receives 2 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/60346c3252ce9d8830fa95f0033011a4" +
                ".png\",\"normal\":\"https://img.example/image/202111/be59fe72c14b486af1e7eee2b33fd247.png\"}},{\"giftId\":\"275\",\"name\":\"石头\",\"price\":\"10\",\"discount\":\"2\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得2K豆\",\"hk\":\"每送出一個，演唱者可獲得2K豆\",\"tw\":\"每送出一個，演唱者可獲得2K豆\",\"en\":\"Every gift you send, the performer receives 2 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/72e70007198e89709e061fb675f0ae78" +
                ".png\",\"normal\":\"https://img.example/image/202111/52b6268ad7dd97a39cc5b23b809059b1.png\"}},{\"giftId\":\"276\",\"name\":\"剪刀\",\"price\":\"10\",\"discount\":\"2\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得2K豆\",\"hk\":\"每送出一個，演唱者可獲得2K豆\",\"tw\":\"每送出一個，演唱者可獲得2K豆\",\"en\":\"Every gift you send, the performer receives 2 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/c9b4f983be52e84b6ea9c3660e64b81c" +
                ".png\",\"normal\":\"https://img.example/image/202111/7e6b031f1e46e3306ce9f8067283a3fe.png\"}},{\"giftId\":\"274\",\"name\":\"布\",\"price\":\"10\",\"discount\":\"2\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得2K豆\",\"hk\":\"每送出一個，演唱者可獲得2K豆\",\"tw\":\"每送出一個，演唱者可獲得2K豆\",\"en\":\"Every gift you send, the performer receives 2 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/e8b14baecf8ff60626af07318a33e22c" +
                ".png\",\"normal\":\"https://img.example/image/202111/06718413776900631831e72b35b221f4.png\"}},{\"giftId\":\"266\",\"name\":\"笑超歪\",\"price\":\"10\",\"discount\":\"2\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得2K豆\",\"hk\":\"每送出一個，演唱者可獲得2K豆\",\"tw\":\"每送出一個，演唱者可獲得2K豆\",\"en\":\"Every gift you send, the performer receives 2 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/835e36837f892636d568954e05015721" +
                ".png\",\"normal\":\"https://img.example/image/202111/16f8d16418ccf64a383c7e9aa19d3bf2.png\"}},{\"giftId\":\"248\",\"name\":\"Biu\",\"price\":\"10\",\"discount\":\"2\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得2K豆\",\"hk\":\"每送出一個，演唱者可獲得2K豆\",\"tw\":\"每送出一個，演唱者可獲得2K豆\",\"en\":\"Every gift you send, the performer receives 2 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/5b8b04fd3c258b22c5148e9da85d6add" +
                ".png\",\"normal\":\"https://img.example/image/202111/d4e7c5258a8d255e7d72e8c78b221648.png\"}},{\"giftId\":\"243\",\"name\":\"瓜子\",\"price\":\"10\",\"discount\":\"2\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得2K豆\",\"hk\":\"每送出一個，演唱者可獲得2K豆\",\"tw\":\"每送出一個，演唱者可獲得2K豆\",\"en\":\"Every gift you send, the performer receives 2 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/f6eabf2c9f7b196e2b62cd8b3767d302" +
                ".png\",\"normal\":\"https://img.example/image/202111/9c9a34d63fbc71bfd234e275c866ebc8.png\"}},{\"giftId\":\"238\",\"name\":\"在\",\"price\":\"10\",\"discount\":\"2\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得2K豆\",\"hk\":\"每送出一個，演唱者可獲得2K豆\",\"tw\":\"每送出一個，演唱者可獲得2K豆\",\"en\":\"Every gift you send, the performer receives 2 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/fa3fa701ff9fa6eaed0f6c84d132d2d5" +
                ".png\",\"normal\":\"https://img.example/image/202111/6cf9811dfe1daffca89812c3ae9cfb76.png\"}},{\"giftId\":\"229\",\"name\":\"在吗\",\"price\":\"10\",\"discount\":\"2\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得2K豆\",\"hk\":\"每送出一個，演唱者可獲得2K豆\",\"tw\":\"每送出一個，演唱者可獲得2K豆\",\"en\":\"Every gift you send, the performer receives 2 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/f98eebb4c4c51b411cc45f45aa8d0a81" +
                ".png\",\"normal\":\"https://img.example/image/202111/53d43b8f9d3789dff3e09e520e3f6fe8.png\"}},{\"giftId\":\"277\",\"name\":\"看我\",\"price\":\"15\",\"discount\":\"3\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得3K豆\",\"hk\":\"每送出一個，演唱者可獲得3K豆\",\"tw\":\"每送出一個，演唱者可獲得3K豆\",\"en\":\"Every gift you send, the performer receives 3 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/849ddc977ef443682e6088564cdb6e59" +
                ".png\",\"normal\":\"https://img.example/image/202111/a328c7fc572dc38c62088bbe16e27ed3.png\"}},{\"giftId\":\"268\",\"name\":\"打扰了\",\"price\":\"20\",\"discount\":\"4\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得4K豆\",\"hk\":\"每送出一個，演唱者可獲得4K豆\",\"tw\":\"每送出一個，演唱者可獲得4K豆\",\"en\":\"Every gift you send, the performer receives 4 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/94c6c1862ffa90f1a4ab70fcae8c193f" +
                ".png\",\"normal\":\"https://img.example/image/202111/8832c9f2a022659c483ee5ea8ba359b3.png\"}},{\"giftId\":\"385\",\"name\":\"仙草\",\"price\":\"20\",\"discount\":\"4\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得4K豆\",\"hk\":\"每送出一個，演唱者可獲得4K豆\",\"tw\":\"每送出一個，演唱者可獲得4K豆\",\"en\":\"Every gift you send, the performer receives 4 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/059d9b0c60f5737cb339f8960120c04f" +
                ".png\",\"normal\":\"https://img.example/image/202111/cd98e1c56da4f97c3283a400c4cb5287.png\"}},{\"giftId\":\"39\",\"name\":\"打call\",\"price\":\"20\",\"discount\":\"4\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得4K豆\",\"hk\":\"每送出一個，演唱者可獲得4K豆\",\"tw\":\"每送出一個，演唱者可獲得4K豆\",\"en\":\"Every gift you send, the performer receives 4 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/aaa7161fd7e414d8d305eac2fbbe6cb4" +
                ".png\",\"normal\":\"https://img.example/image/202111/65e2250edcd2701c77dc5a683ce86de6.png\"}},{\"giftId\":\"267\",\"name\":\"小星星\",\"price\":\"20\",\"discount\":\"4\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得4K豆\",\"hk\":\"每送出一個，演唱者可獲得4K豆\",\"tw\":\"每送出一個，演唱者可獲得4K豆\",\"en\":\"Every gift you send, the performer receives 4 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/1c534ea39273228d55b0f21dd095ff66" +
                ".png\",\"normal\":\"https://img.example/image/202111/5038de9f95155f33167f800f9b9c1226.png\"}},{\"giftId\":\"279\",\"name\":\"多喝热水\",\"price\":\"25\",\"discount\":\"5\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得5K豆\",\"hk\":\"每送出一個，演唱者可獲得5K豆\",\"tw\":\"每送出一個，演唱者可獲得5K豆\",\"en\":\"Every gift you send, the performer receives 5 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/df37b50bdf51a6abdc588875d914f93c" +
                ".png\",\"normal\":\"https://img.example/image/202111/aa731072b0b72e565713ff1c57b78495.png\"}},{\"giftId\":\"224\",\"name\":\"对你来电\",\"price\":\"35\",\"discount\":\"7\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得7K豆\",\"hk\":\"每送出一個，演唱者可獲得7K豆\",\"tw\":\"每送出一個，演唱者可獲得7K豆\",\"en\":\"Every gift you send, the performer receives 7 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/df696b9814af456f70b7ae4f571298e9" +
                ".png\",\"normal\":\"https://img.example/image/202111/9f5640aa1e36fb9f08498d8461c24819.png\"}},{\"giftId\":\"399\",\"name\":\"放青松\",\"price\":\"35\",\"discount\":\"7\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得7K豆\",\"hk\":\"每送出一個，演唱者可獲得7K豆\",\"tw\":\"每送出一個，演唱者可獲得7K豆\",\"en\":\"Every gift you send, the performer receives 7 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/475e5e1718186e2806a4a3e617b930b3" +
                ".png\",\"normal\":\"https://img.example/image/202111/ca38b9d7f74c6b9ca21101bfbf9eed6d.png\"}},{\"giftId\":\"400\",\"name\":\"阳光\",\"price\":\"50\",\"discount\":\"10\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得10K豆\",\"hk\":\"每送出一個，演唱者可獲得10K豆\",\"tw\":\"每送出一個，演唱者可獲得10K豆\",\"en\":\"Every gift you send, the performer receives 10 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/44ecd7e130c2e181533c15c5328c4f9c" +
                ".png\",\"normal\":\"https://img.example/image/202111/d52feab3700d90d25d943a84aba5a9a0.png\"}},{\"giftId\":\"281\",\"name\":\"心动\",\"price\":\"50\",\"discount\":\"10\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得10K豆\",\"hk\":\"每送出一個，演唱者可獲得10K豆\",\"tw\":\"每送出一個，演唱者可獲得10K豆\",\"en\":\"Every gift you send, the performer receives 10 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/3a64d0a5c9b48b8608d14ea9bf1a8f28" +
                ".png\",\"normal\":\"https://img.example/image/202111/b2bf850b80e2188433a235313a0d9bd2.png\"}},{\"giftId\":\"280\",\"name\":\"傻眼猫咪\",\"price\":\"50\",\"discount\":\"10\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得10K豆\",\"hk\":\"每送出一個，演唱者可獲得10K豆\",\"tw\":\"每送出一個，演唱者可獲得10K豆\",\"en\":\"Every gift you send, the performer receives 10 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/c9725f6460b622b6cb5f41cec307127b" +
                ".png\",\"normal\":\"https://img.example/image/202111/5e9c36a67d42e784097ec9d2e8fab1e0.png\"}},{\"giftId\":\"246\",\"name\":\"为你爆灯\",\"price\":\"50\",\"discount\":\"10\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得10K豆\",\"hk\":\"每送出一個，演唱者可獲得10K豆\",\"tw\":\"每送出一個，演唱者可獲得10K豆\",\"en\":\"Every gift you send, the performer receives 10 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/e647dab61678d113cf3f28173455f0ca" +
                ".png\",\"normal\":\"https://img.example/image/202111/d99cbf2de0784039fed128e5bcdc836f.png\"}},{\"giftId\":\"330\",\"name\":\"我爱你\",\"price\":\"55\",\"discount\":\"11\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得11K豆\",\"hk\":\"每送出一個，演唱者可獲得11K豆\",\"tw\":\"每送出一個，演唱者可獲得11K豆\",\"en\":\"Every gift you send, the performer receives 11 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202110/9ffc69458700440d61ce10156db90516" +
                ".png\",\"normal\":\"https://img.example/image/202110/2f757b1a0f4b4e959d0e67cbf0e09018.png\"}},{\"giftId\":\"593\",\"name\":\"五倍券\",\"price\":\"50\",\"discount\":\"10\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得10K豆\",\"hk\":\"每送出一個，演唱者可獲得10K豆\",\"tw\":\"每送出一個，演唱者可獲得10K豆\",\"en\":\"Every gift you send, the performer receives 10 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/80b70c986b89b70920f4f23417463fa1" +
                ".png\",\"normal\":\"https://img.example/image/202109/401586bebf7c83bfbbf3bb9019c448bb.png\"}},{\"giftId\":\"387\",\"name\":\"莫吉托\",\"price\":\"95\",\"discount\":\"19\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得19K豆\",\"hk\":\"每送出一個，演唱者可獲得19K豆\",\"tw\":\"每送出一個，演唱者可獲得19K豆\",\"en\":\"Every gift you send, the performer receives 19 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/4951c580d51b19828d0fc7c75686b468" +
                ".png\",\"normal\":\"https://img.example/image/202111/3d6996de522f3455ac978cf4c0fd8b67.png\"}},{\"giftId\":\"412\",\"name\":\"黄瓜\",\"price\":\"95\",\"discount\":\"19\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得19K豆\",\"hk\":\"每送出一個，演唱者可獲得19K豆\",\"tw\":\"每送出一個，演唱者可獲得19K豆\",\"en\":\"Every gift you send, the performer receives 19 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/2dadd76888e004862b3bd47d98b9296e" +
                ".png\",\"normal\":\"https://img.example/image/202111/09c6a2297c592d2f185ca519d6115a91.png\"}},{\"giftId\":\"247\",\"name\":\"胖达\",\"price\":\"100\",\"discount\":\"20\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得20K豆\",\"hk\":\"每送出一個，演唱者可獲得20K豆\",\"tw\":\"每送出一個，演唱者可獲得20K豆\",\"en\":\"Every gift you send, the performer receives 20 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/6f82511a62f32a4ef62815342752c6a5" +
                ".png\",\"normal\":\"https://img.example/image/202111/60aef61100475f84a0d1168a530f6bed.png\"}},{\"giftId\":\"631\",\"name\":\"生日蛋糕\",\"price\":\"288\",\"discount\":\"58\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得58K豆\",\"hk\":\"每送出一個，演唱者可獲得58K豆\",\"tw\":\"每送出一個，演唱者可獲得58K豆\",\"en\":\"Every gift you send, the performer receives 58 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/679ca272acd141f673d45c7ee29e8ae5" +
                ".png\",\"normal\":\"https://img.example/image/202111/2d36f65a20a0e7a4f10cd40be2038f93.png\"}},{\"giftId\":\"287\",\"name\":\"皇冠\",\"price\":\"999\",\"discount\":\"199\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得199K豆\",\"hk\":\"每送出一個，演唱者可獲得199K豆\",\"tw\":\"每送出一個，演唱者可獲得199K豆\",\"en\":\"Every gift you send, the performer receives 199 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/78a06be2a20fd5a70a97a81874947923" +
                ".png\",\"normal\":\"https://img.example/image/202111/49c06482f64f2be3469ad69232dcf803.png\"}},{\"giftId\":\"286\",\"name\":\"海洋之心\",\"price\":\"999\",\"discount\":\"199\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得199K豆\",\"hk\":\"每送出一個，演唱者可獲得199K豆\",\"tw\":\"每送出一個，演唱者可獲得199K豆\",\"en\":\"Every gift you send, the performer receives 199 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/45ef2f3b3a1df92ed2c6bb14ace9d40c" +
                ".png\",\"normal\":\"https://img.example/image/202111/c260a69429f7c53c4937f496482bffb3.png\"}},{\"giftId\":\"288\",\"name\":\"养你啊\",\"price\":\"999\",\"discount\":\"199\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得199K豆\",\"hk\":\"每送出一個，演唱者可獲得199K豆\",\"tw\":\"每送出一個，演唱者可獲得199K豆\",\"en\":\"Every gift you send, the performer receives 199 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/27f9c9ae3eb8f98aaa404f9fc67f3105" +
                ".png\",\"normal\":\"https://img.example/image/202111/72952560de463db077bf6939d77b53bf.png\"}},{\"giftId\":\"289\",\"name\":\"嫁给我\",\"price\":\"999\",\"discount\":\"199\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得199K豆\",\"hk\":\"每送出一個，演唱者可獲得199K豆\",\"tw\":\"每送出一個，演唱者可獲得199K豆\",\"en\":\"Every gift you send, the performer receives 199 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/a25c531c14124af683e457fdcdef2a69" +
                ".png\",\"normal\":\"https://img.example/image/202111/14ea7468cf5d2f5a4d1936e80be3dc14.png\"}},{\"giftId\":\"481\",\"name\":\"游艇专属\",\"price\":\"999\",\"discount\":\"199\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得199K豆\",\"hk\":\"每送出一個，演唱者可獲得199K豆\",\"tw\":\"每送出一個，演唱者可獲得199K豆\",\"en\":\"Every gift you send, the performer receives 199 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img.example/image/202111/c73a67566484eaac964c8dea84eb3357" +
                ".png\",\"normal\":\"https://img.example/image/202111/af6c6caf031d819e8da8a8e4a04dc039.png\"}}]}";
        // Same null-on-failure pattern as the phrase cache: the variable stays null unless the
        // parse below succeeds.
        JSONObject catchCacheJsonObj = null;
        try {
            // A JSONException from a malformed edit is swallowed here. The only sign of it is a
            // null return, so a broken literal shows up wherever a caller first uses the result.
            catchCacheJsonObj = new JSONObject(giftsCache);
        } catch (JSONException e) {
        }
        // A new JSONObject on each call. Removing or reordering entries in a caller's copy does
        // not change what the next call returns.
        return catchCacheJsonObj;
    }

    /**
     * 金曲猜歌抢房间的内置礼物缓存
     */
    public JSONObject getLocalGoldenMelodyGrabRoomGiftsCache() {
        // Same keys as the main gift list, but with its own ids from "600" to "608", listed out of
        // numeric order, and some names in traditional characters. Names repeat across lists with
        // different data. For example, giftId "605" here and giftId "39" in getLocalGiftsCache
        // share a name but cost "50" and "20". Gifts must therefore be matched by id and list, not
        // by name. Several URL pieces break inside the host name, so the joined string is what
        // counts.
        String giftsCache = "{\"version\":\"1659928941\",\"list\":[{\"giftId\":\"600\",\"name\":\"好好聽\",\"price\":\"100\"," +
                "\"discount\":\"20\",\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得20K豆\",\"hk\":\"每送出一個，演唱者可獲得20K豆\",\"tw\":\"每送出一個，演唱者可獲得20K豆\",\"en\":\"Every gift you send, the performer " +
                "receives 20 beans\"},\"iconUrl\":{\"hover\":\"https://img" +
                ".example/image/202110/f03cb42612048c2dc7e08653becec821.png\",\"normal\":\"https://img" +
                ".example/image/202110/02c6a0082619618df61c2bf4b7096daa.png\"}},{\"giftId\":\"601\",\"name\":\"鼓掌\",\"price\":\"6\",\"discount\":\"1\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得1K豆\",\"hk\":\"每送出一個，演唱者可獲得1K豆\",\"tw\":\"每送出一個，演唱者可獲得1K豆\",\"en\":\"Every gift you send, the performer receives 1 beans" +
                "\"},\"iconUrl\":{\"hover\":\"https://img" +
                ".example/image/202110/61c8e8eecae216dce236bcd9092f97b5.png\",\"normal\":\"https://img" +
                ".example/image/202110/9dca20de3b556db1ba6e70c3b6a13613.png\"}},{\"giftId\":\"604\",\"name\":\"加油\",\"price\":\"20\",\"discount\":\"4\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得4K豆\",\"hk\":\"每送出一個，演唱者可獲得4K豆\",\"tw\":\"每送出一個，演唱者可獲得4K豆\",\"en\":\"Every gift you send, the performer " +
                "receives 4 beans\"},\"iconUrl\":" +
                "{\"hover\":\"https://img.example/image/202110/45bd24511450739355b52b95b9d14483" +
                ".png\",\"normal\":\"https://img.example/image/202110/dce7cc8d67e52474d8b0283dd78288d4.png\"}},{\"giftId\":\"603\",\"name\":\"輸了\",\"price\":\"20\",\"discount\":\"4\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得4K豆\",\"hk\":\"每送出一個，演唱者可獲得4K豆\",\"tw\":\"每送出一個，演唱者可獲得4K豆\",\"en\":\"Every gift you send, the performer " +
                "receives 4 beans\"},\"iconUrl\":" +
                "{\"hover\":\"https://img.example/image/202110/5190d1e0ac19b41133e41f104b9f240c" +
                ".png\",\"normal\":\"https://img.example/image/202110/4de49211670308eac3d71c917656a1d7.png\"}},{\"giftId\":\"606\",\"name\":\"666\",\"price\":\"50\",\"discount\":\"10\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得10K豆\",\"hk\":\"每送出一個，演唱者可獲得10K豆\",\"tw\":\"每送出一個，演唱者可獲得10K豆\",\"en\":\"Every gift you send, the performer" +
                " receives 10 beans\"},\"iconUrl\":" +
                "{\"hover\":\"https://img.example/image/202110/25e812b547e33c06e80e6f73b716cdc3" +
                ".png\",\"normal\":\"https://img.example/image/202110/bcacee478205ba4b133356aa150216e6.png\"}},{\"giftId\":\"605\",\"name\":\"打call\",\"price\":\"50\",\"discount\":\"10\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得10K豆\",\"hk\":\"每送出一個，演唱者可獲得10K豆\",\"tw\":\"每送出一個，演唱者可獲得10K豆\",\"en\":\"Every gift you send, the performer" +
                " receives 10 beans\"},\"iconUrl\":" +
                "{\"hover\":\"https://img.example/image/202110/5b0c4780ccd635daae0857286a26a30b" +
                ".png\",\"normal\":\"https://img.example/image/202110/7427263fec53a46d5dea3fd9e46d4e7f.png\"}},{\"giftId\":\"608\",\"name\":\"MVP\",\"price\":\"50\",\"discount\":\"10\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得10K豆\",\"hk\":\"每送出一個，演唱者可獲得10K豆\",\"tw\":\"每送出一個，演唱者可獲得10K豆\",\"en\":\"Every gift you send, the performer" +
                " receives 10 beans\"},\"iconUrl\":" +
                "{\"hover\":\"https://img.example/image/202110/a7678c2471b157193ae7f7e4b2e58e9c" +
                ".png\",\"normal\":\"https://img.example/image/202110/594de2fb21ba5bb46716ed07cc543504.png\"}},{\"giftId\":\"607\",\"name\":\"太棒了\",\"price\":\"100\",\"discount\":\"20\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得20K豆\",\"hk\":\"每送出一個，演唱者可獲得20K豆\",\"tw\":\"每送出一個，演唱者可獲得20K豆\",\"en\":\"Every gift you send, the performer" +
                " receives 20 beans\"},\"iconUrl\":" +
                "{\"hover\":\"https://img.example/image/202110/6162dc746710c7c7bde822600480bd98" +
                ".png\",\"normal\":\"https://img.example/image/202110/999ba190bd3543b606c78a6abddffcc5.png\"}},{\"giftId\":\"602\",\"name\":\"手氣好\",\"price\":\"100\",\"discount\":\"20\"," +
                "\"memoNames\":{\"cn\":\"每送出一个，演唱者可获得20K豆\",\"hk\":\"每送出一個，演唱者可獲得20K豆\",\"tw\":\"每送出一個，演唱者可獲得20K豆\",\"en\":\"Every gift you send, the performer" +
                " receives 20 beans\"},\"iconUrl\":" +
                "{\"hover\":\"https://img.example/image/202110/70f3812aa8b0a859271e6b7c8004ff93" +
                ".png\",\"normal\":\"https://img.example/image/202110/83fe5677170dcf2c750fd0f635090b63.png\"}}]}";

        // Null unless the golden-melody literal parses, following the same pattern as the other
        // cache getters.
        JSONObject catchCacheJsonObj = null;
        try {
            // Parsed fresh on each call, so this list is never shared with the main gift list even
            // where entries look alike.
            catchCacheJsonObj = new JSONObject(giftsCache);
        } catch (JSONException e) {
        }
        // Callers receive null if the literal above stops being valid JSON after an edit.
        return catchCacheJsonObj;
    }

    /**
     * Unlike the other two gift lists, "price" here is a JSON number rather than a string, and
     * entries have no "discount" or "memoNames" keys. Code shared between the lists must not
     * assume those fields exist or share a type. Only giftIds "776", "777" and "778" carry
     * "effectUrl" (an .mp4) and "effectPreviewUrl" (a .gif), so those two keys are optional per
     * entry. In every entry "hover" and "normal" point at the same image file.
     */
    public JSONObject getMoodGiftsCache() {
        // The "version" here matches getLocalMoodGiftsCacheVersion. Prices run from 1 to 1299, and
        // both 1 and 29 appear twice (giftIds "783"/"775" and "782"/"774"), so price alone does
        // not identify a gift.
        String giftsCache = "{\"version\":\"1664166586\",\"list\":[{\"giftId\":\"783\",\"name\":\"比心\",\"price\":1,\"iconUrl\":{\"hover\":\"https://img" +
                ".example/image/feed/gift/783.png\",\"normal\":\"https://img.example/image/feed/gift/783.png\"}},{\"giftId\":\"782\",\"name\":\"马卡龙\",\"price\":29," +
                "\"iconUrl\":{\"hover\":\"https://img.example/image/feed/gift/782.png\",\"normal\":\"https://img.example/image/feed/gift/782.png\"}}," +
                "{\"giftId\":\"781\",\"name\":\"珍珠奶茶\",\"price\":6,\"iconUrl\":{\"hover\":\"https://img.example/image/feed/gift/781.png\",\"normal\":\"https://img" +
                ".example/image/feed/gift/781.png\"}},{\"giftId\":\"780\",\"name\":\"水晶球\",\"price\":52,\"iconUrl\":{\"hover\":\"https://img.example/image/feed/gift/780" +
                ".png\",\"normal\":\"https://img.example/image/feed/gift/780.png\"}},{\"giftId\":\"779\",\"name\":\"歌神\",\"price\":99,\"iconUrl\":{\"hover\":\"https://img" +
                ".example/image/feed/gift/779.png\",\"normal\":\"https://img.example/image/feed/gift/779.png\"}},{\"giftId\":\"778\",\"name\":\"放礼花\",\"price\":299," +
                "\"iconUrl\":{\"hover\":\"https://img.example/image/feed/gift/778.png\",\"normal\":\"https://img.example/image/feed/gift/778.png\"}," +
                "\"effectUrl\":\"https://img.example/image/feed/gift/70edd62b50684ede80bf31cfd27d5051.mp4\",\"effectPreviewUrl\":\"https://img" +
                ".example/image/feed/gift/778.gif\"},{\"giftId\":\"777\",\"name\":\"爱的守护\",\"price\":520,\"iconUrl\":{\"hover\":\"https://img.example/image/feed/gift/777" +
                ".png\",\"normal\":\"https://img.example/image/feed/gift/777.png\"},\"effectUrl\":\"https://img" +
                ".example/image/feed/gift/0d67702541f00ec1a564f519cc63e286.mp4\",\"effectPreviewUrl\":\"https://img.example/image/feed/gift/777.gif\"}," +
                "{\"giftId\":\"776\",\"name\":\"浪漫花火\",\"price\":1299,\"iconUrl\":{\"hover\":\"https://img.example/image/feed/gift/776.png\",\"normal\":\"https://img" +
                ".example/image/feed/gift/776.png\"},\"effectUrl\":\"https://img.example/image/feed/gift/90e71a5faf761bf1bc88e63f6f50d9b5" +
                ".mp4\",\"effectPreviewUrl\":\"https://img.example/image/feed/gift/776.gif\"},{\"giftId\":\"775\",\"name\":\"点赞\",\"price\":1,\"iconUrl\":{\"hover\":\"https://img" +
                ".example/image/feed/gift/775" +
                ".png\",\"normal\":\"https://img.example/image/feed/gift/775.png\"}},{\"giftId\":\"774\",\"name\":\"蛋糕\",\"price\":29,\"iconUrl\":{\"hover\":\"https://img" +
                ".example/image/feed/gift/774.png\",\"normal\":\"https://img.example/image/feed/gift/774.png\"}},{\"giftId\":\"773\",\"name\":\"pick you\",\"price\":52," +
                "\"iconUrl\":{\"hover\":\"https://img.example/image/feed/gift/773.png\",\"normal\":\"https://img.example/image/feed/gift/773.png\"}}," +
                "{\"giftId\":\"772\",\"name\":\"花束\",\"price\":99,\"iconUrl\":{\"hover\":\"https://img.example/image/feed/gift/772.png\",\"normal\":\"https://img" +
                ".example/image/feed/gift/772.png\"}}]}";
        // Null until the mood literal parses successfully.
        JSONObject catchCacheJsonObj = null;
        try {
            // A new object each call. A caller may mutate the list, for example to sort it by the
            // numeric price, without affecting later calls.
            catchCacheJsonObj = new JSONObject(giftsCache);
        } catch (JSONException e) {
        }
        // Null only on a JSONException from the literal.
        return catchCacheJsonObj;
    }

    /**
     * 房间入口数据（图片和跳转链接）的内置缓存
     */
    public JSONArray getRoomCache() {
        // Each entry has "shape", an "image" map keyed cn, hk, tw and en, and a "link" string
        // using a custom URI scheme ending in an encoded token. Shapes are strings: "2" for the
        // first three entries and "1" for the last four. JSONArray keeps this order, so index 0 is
        // the first entry written. As with the gift lists, URLs are split across pieces, sometimes
        // between the host name and its path.
        String roomCacheStr = "[{\"shape\":\"2\",\"image\":{\"cn\":\"https://media" +
                ".example/image/202407/1719976349/a7ad816e04dbc679f814fcfb7f8d4c8b" +
                ".png\",\"hk\":\"https://media" +
                ".example/image/202407/1719976361/aa49e296dad02a50d2f4b6e2549e6454" +
                ".png\",\"tw\":\"https://media" +
                ".example/image/202407/1719976358/aa49e296dad02a50d2f4b6e2549e6454" +
                ".png\",\"en\":\"https://media" +
                ".example/image/202407/1719976365/39f3350af323a9a2c1f887bc67ef82f5" +
                ".png\"},\"link\":\"chunkyuechang://v1.link" +
                ".example/eyJ1cmwiOiJzaGFya2JpdGVcL2hvbWUiLCJ0YXJnZXQiOiJhcHAiLCJkYXRhIjp7fX0=\"},{\"shape\":\"2\",\"image\":" +
                "{\"cn\":\"https://media" +
                ".example/image/202405/1715397186/dc41de63c3d5269348cafbeccd3f6420" +
                ".png\",\"hk\":\"https://media" +
                ".example/image/202405/1715397192/7c5200f7113d884b4014b135749f21b9" +
                ".png\",\"tw\":\"https://media" +
                ".example/image/202405/1715397189/7c5200f7113d884b4014b135749f21b9" +
                ".png\",\"en\":\"https://media" +
                ".example/image/202406/1719371165/85a1ee5ab9df9fe87117dca59e236b03" +
                ".png\"},\"link\":\"chunkyuechang://v1.link" +
                ".example/eyJ1cmwiOiJzaW5nZXJkdWVsXC9ob21lIiwidGFyZ2V0IjoiYXBwIiwiZGF0YSI6e319\"},{\"shape\":\"2\",\"image\":{\"cn\":\"https://media" +
                ".example/image/202405/1715747045/dac8c6882cb97d276d4bf8cff5ae3b61.png\",\"hk\":\"https://media" +
                ".example/image/202405/1715747054/babc517c0c8cde98a4cfc7f4aa1cfad3.png\",\"tw\":\"https://media" +
                ".example" +
                "/image/202405/1715747050/babc517c0c8cde98a4cfc7f4aa1cfad3.png\",\"en\":\"https://media" +
                ".example/image/202405/1715747060/516261263682aaecdfe6b7f4afda42ca.png\"},\"link\":\"chunkyuechang://v1.link" +
                ".example/eyJ1cmwiOiJmbGFzaGR1ZXQiLCJ0YXJnZXQiOiJhcHAiLCJkYXRhIjp7fX0=\"},{\"shape\":\"1\",\"image\":{\"cn\":\"https://media" +
                ".example/image/202404/1713435536/5afa4cac348b4bb7a094f0d09b2041c6.png\",\"hk\":\"https://media" +
                ".example/image/202404/1713435543/06cfbca8c0cb07658a2ac50c6cbfff63.png\",\"tw\":\"https://media" +
                ".example" +
                "/image/202404/1713435541/06cfbca8c0cb07658a2ac50c6cbfff63.png\",\"en\":\"https://media" +
                ".example/image/202404/1713435548/e67099331394f8899f77a785425e39c8" +
                ".png\"},\"link\":\"chunkyuechang://v1.link.example/eyJ1cmwiOiJjaGF0Um9vbVwvZHJhd2d1ZXNzIiwidGFyZ2V0IjoiYXBwIiwiZGF0YSI6e319\"},{\"shape\":\"1\",\"image\":{\"cn\":\"https://media" +
                ".example/image/202406/1719417580/5edd9fc49a0720915c4afe028310d11d.png\",\"hk\":\"https://media" +
                ".example/image/202406/1719417588/5edd9fc49a0720915c4afe028310d11d.png\",\"tw\":\"https://media" +
                ".example" +
                "/image/202406/1719417585/5edd9fc49a0720915c4afe028310d11d.png\",\"en\":\"https://media" +
                ".example/image/202406/1719417600/0b363d5cff186d0941738e3f44444b42" +
                ".png\"},\"link\":\"chunkyuechang://v1.link.example/eyJ1cmwiOiJjaGF0Um9vbVwvbGlzdCIsInRhcmdldCI6ImFwcCIsImRhdGEiOnsicGxheU1vZGUiOiJzb25ncXVpeiJ9fQ==\"},{\"shape\":\"1\",\"image\":{\"cn\":\"https://media" +
                ".example/image/202406/1718957059/50a97e32c7533d25d6652a9b5208dd98.png\",\"hk\":\"https://media" +
                ".example/image/202406/1718957069/829eb755b1f9511f368b7b2aa7b24b67.png\",\"tw\":\"https://media" +
                ".example" +
                "/image/202406/1718957066/829eb755b1f9511f368b7b2aa7b24b67.png\",\"en\":\"https://media" +
                ".example/image/202406/1718957075/d719def6508ff35d4f0d4fd6bd07057d" +
                ".png\"},\"link\":\"chunkyuechang://v1.link.example/eyJ1cmwiOiJjaGF0Um9vbVwvbGlzdCIsInRhcmdldCI6ImFwcCIsImRhdGEiOnsicGxheU1vZGUiOiJndWVzcyJ9fQ==\"},{\"shape\":\"1\",\"image\":{\"cn\":\"https://media" +
                ".example/image/202406/1718766363/f2a2d16914f424f7392b8da73e3415ce.png\",\"hk\":\"https://media" +
                ".example/image/202406/1718766373/8196e314b4fac3508410b992025ef1a4.png\",\"tw\":\"https://media" +
                ".example" +
                "/image/202406/1718766370/8196e314b4fac3508410b992025ef1a4.png\",\"en\":\"https://media" +
                ".example/image/202406/1718766378/b89e31c5c69e516584b0409497124d9e" +
                ".png\"},\"link\":\"chunkyuechang://v1.link.example/eyJ1cmwiOiJjaGF0Um9vbVwvZ3JhYiIsInRhcmdldCI6ImFwcCIsImRhdGEiOnt9fQ==\"}]";
        // Starts null, so a failed parse of the room literal returns null rather than an empty
        // array. Callers must tell these two cases apart before reading length().
        JSONArray roomCacheJsonArray = null;
        try {
            // Parsed on each call into a new JSONArray owned by the caller.
            roomCacheJsonArray = new JSONArray(roomCacheStr);
        } catch (JSONException e) {
        }
        // Null only when the literal is malformed.
        return roomCacheJsonArray;
    }


    /**
     * 首页列表入口数据（图片和跳转链接）的内置缓存
     */
    public JSONArray getHomeSongCache() {
        // Same keys as getRoomCache, but the shapes are "2" followed by "0" three times. "0"
        // appears only here and "1" only in the room list, so code reading "shape" for both lists
        // has to accept all three values. The "en" image of the first entry sits under a different
        // path prefix from its other locales, so URL handling must not assume one shared prefix
        // per entry.
        String homeSongStr = "[{\"shape\":\"2\",\"image\":{\"cn\":\"https://static" +
                ".example/sing/ingress/1717560585/dc41de63c3d5269348cafbeccd3f6420.png\",\"hk\":\"https://static" +
                ".example" +
                "/sing/ingress/1717560584/7c5200f7113d884b4014b135749f21b9.png\",\"tw\":\"https://static" +
                ".example" +
                "/sing/ingress/1717560584/7c5200f7113d884b4014b135749f21b9.png\",\"en\":\"https://static" +
                ".example" +
                "/image/202406/1719313531/85a1ee5ab9df9fe87117dca59e236b03.png\"},\"link\":\"chunkyuechang" +
                "://v1.link" +
                ".example/eyJ1cmwiOiJzaW5nZXJkdWVsXC9ob21lIiwidGFyZ2V0IjoiYXBwIiwiZGF0YSI6eyJrZXkiOiIifX0=\"},{\"shape\":\"0\",\"image\":{\"cn\":\"https://static" +
                ".example/sing/ingress/1716781728/469b431b0b6c53be3a362cbaed70ac84.png\",\"hk\":\"https://static" +
                ".example" +
                "/sing/ingress/1716781728/a40068c36f3a828f819d369df1bb0744.png\",\"tw\":\"https://static" +
                ".example" +
                "/sing/ingress/1716781728/a40068c36f3a828f819d369df1bb0744.png\",\"en\":\"https://static" +
                ".example" +
                "/sing/ingress/1716781728/25bf3ea68e544d2a74518422bbe031b8" +
                ".png\"},\"link\":\"chunkyuechang://v1.link.example/eyJ1cmwiOiJjaGF0Um9vbVwvZ3JhYiIsInRhcmdldCI6ImFwcCIsImRhdGEiOnsia2V5IjoiIn19\"},{\"shape\":\"0\",\"image\":{\"cn\":\"https://static" +
                ".example/sing/ingress/1716781727/b1ddb1fd4875daac249917825105c8eb.png\",\"hk\":\"https://static" +
                ".example" +
                "/sing/ingress/1716781728/a9e7f67c392bf4bb187dfa579011f853.png\",\"tw\":\"https://static" +
                ".example" +
                "/sing/ingress/1716781728/a9e7f67c392bf4bb187dfa579011f853.png\",\"en\":\"https://static" +
                ".example" +
                "/sing/ingress/1716781728/1c2a1f10daafcca1fe00bb49e83a185d" +
                ".png\"},\"link\":\"chunkyuechang://v1.link.example/eyJ1cmwiOiJmbGFzaGR1ZXQiLCJ0YXJnZXQiOiJhcHAiLCJkYXRhIjp7ImtleSI6IiJ9fQ==\"}," +
                "{\"shape\":\"0\",\"image\":{\"cn\":\"https://static" +
                ".example/sing/ingress/1716781729/4024dac232b71cf1fabeba2fe2719f2d.png\",\"hk\":\"https://static" +
                ".example" +
                "/sing/ingress/1716781729/63d3603020b710a2644c59a355c92b77.png\",\"tw\":\"https://static" +
                ".example" +
                "/sing/ingress/1716781729/63d3603020b710a2644c59a355c92b77.png\",\"en\":\"https://static" +
                ".example" +
                "/sing/ingress/1716781729/2dbc5a43a8eae86114ca16e7012f4c31" +
                ".png\"},\"link\":\"chunkyuechang://v1.link.example/eyJ1cmwiOiJmZWVkXC9hY2NvbXBhbnkiLCJ0YXJnZXQiOiJhcHAiLCJkYXRhIjp7ImtleSI6IiJ9fQ==" +
                "\"}]";
        // Null unless the home-list literal parses.
        JSONArray homeSongJsonArray = null;
        try {
            // Parsed fresh each time, so a caller that removes tiles from its copy still gets all
            // four entries on the next call.
            homeSongJsonArray = new JSONArray(homeSongStr);
        } catch (JSONException e) {
        }
        // Null on a JSONException, an empty array never, since the literal always holds four
        // entries when it parses.
        return homeSongJsonArray;
    }

}
