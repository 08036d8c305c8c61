/*
 * Builds the query string for a bundled payment page from the product selected by the pay_type
 * extra, and keeps that product so the pay contract's getters can return it afterwards.
 * buildWebUrl reads the parcelable products from the intent and turns the matching one into a JSON
 * order, which is Base64-encoded into parameters. It then appends the token, language, channel,
 * publish flag, an optional Google Play flag and the encoded API host. The stored query backs both
 * the reported URL and payUrl(), which adds state=1. savePayType sets the pay method that
 * provideHeaders consults, so it must run before headers are requested for the referer to be
 * added. A nested percent-encoder writes strings in %XX form with uppercase hex.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.ServerConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.WebPayContract;
import com.pelnoren.chunk.model.gift.PackagePayInfo;
import com.pelnoren.chunk.model.user.shop.GoldCoinEntity;
import com.pelnoren.chunk.model.user.shop.KDShopEntity;
import com.pelnoren.chunk.model.user.shop.LessonPayEntity;
import com.pelnoren.chunk.model.user.shop.RefundWebEntity;
import com.pelnoren.chunk.model.user.shop.VipProductEntity;
import com.pelnoren.chunk.pay.PayMethod;
import com.pelnoren.http.HttpClientEx;

import java.io.CharArrayWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayWebModel extends AbsJsBridgeWebModel implements WebPayContract.IModel {
    /**
     * Page prefix. The built query is appended directly after the ?.
     */
    private final String basePay = "file:///android_asset/p/applepaywb.html?";
    /**
     * Query string without the page prefix, set by buildWebUrl and null until then.
     */
    private String payUrl;
    private KDShopEntity kdBean;
    private GoldCoinEntity goldCoinEntity;
    private LessonPayEntity mLessonInfo;
    private PackagePayInfo packagePayInfo;
    /**
     * Selects the switch branch in buildWebUrl. Values other than the handled pay_type_ strings
     * add no order data.
     */
    private String payType;
    /**
     * Set from the web_activity_pay extra. Only the refund branch reads it, to decide whether the
     * token comes from the refund data.
     */
    private boolean isWebPay = false;
    private VipProductEntity.VipProductDetailExtEntity vipProductInfo;
    private RefundWebEntity refundWebEntity;
    private PayMethod mPayMethod;

    @Override
    public void savePayType(PayMethod payType) {
        mPayMethod = payType;
    }

    public PayWebModel() {
        super(false);
    }

    private Map<String, String> mHeaders;

    @Override
    public Map<String, String> provideHeaders(String url) {
        if (mHeaders == null) {
            mHeaders = HttpClientEx.get().commonHeaders();
        }
        if (mPayMethod == PayMethod.WXPay) {
            // 微信支付时在公共请求头之外再带上 referer
            Map<String, String> header = new HashMap<>();
            if (mHeaders != null && mHeaders.size() > 0) {
                header.putAll(mHeaders);
            }
            header.put("referer", "https://h5.pay." + ServerConfig.getHost(ServerConfig.getSerAPI()));
            return header;
        }
        return mHeaders;
    }

    @Override
    public void buildWebUrl(Intent intent, Context context) {
        if (intent == null) return;
        String roomId = intent.getStringExtra("roomId");
        isWebPay = intent.getBooleanExtra("web_activity_pay", false);
        Bundle bundle = intent.getExtras();
        // The product fields are only overwritten when the intent has extras. With none, values
        // from an earlier call stay in place.
        if (bundle != null) {
            kdBean = bundle.getParcelable("KD_BEAN");
            goldCoinEntity = bundle.getParcelable("GOLD_COIN");
            mLessonInfo = bundle.getParcelable("LESSON_INFO");
            payType = bundle.getString("pay_type");
            packagePayInfo = bundle.getParcelable("gift_package_info");
            vipProductInfo = bundle.getParcelable("vip_product");
            refundWebEntity = bundle.getParcelable("refund_info");
        }
        // Resulting layout:
        // parameters=<data>&usertoken=...&language=...&app-channel=...&publish=...[&isSupportGoogle=...]&host=...
        // A null or unmatched payType leaves parameters empty.
        StringBuilder b = new StringBuilder();
        JSONObject object = new JSONObject();
        b.append("parameters=");
        // Default token. The refund branch may replace it before it is appended.
        String token = UserToken.get();
        try {
            if (payType != null) {
                switch (payType) {
                    case "pay_type_kd":
                        // A missing product returns at once, so no URL is reported and payUrl
                        // keeps its previous value.
                        if (kdBean == null) return;
                        JSONArray trades = new JSONArray();
                        JSONObject kd = new JSONObject();
                        kd.put("quantity", "1");
                        kd.put("productCode", kdBean.getProductCode());
                        kd.put("productId", kdBean.getProductId());
                        trades.put(kd);
                        // trades is stored as the array's text, so inside the encoded object it is
                        // a quoted string such as "[{\"quantity\":\"1\",...}]" rather than a
                        // nested array.
                        object.put("trades", trades.toString());
                        object.put("amount", kdBean.getPrice());
                        object.put("systemLang", LangManager.instance().getSysLangType().getCode());
                        // An empty or null roomId is sent as an empty string, so the key is
                        // present in this order.
                        object.put("roomId", TextUtils.isEmpty(roomId) ? "" : roomId);
                        b.append(Base64Utils.encode(object.toString()));
                        break;
                    // Same shape as the kd order, built from the gold coin product.
                    case "pay_type_gold":
                        if (goldCoinEntity == null) return;
                        JSONArray trades2 = new JSONArray();
                        JSONObject kd2 = new JSONObject();
                        kd2.put("quantity", "1");
                        kd2.put("productCode", goldCoinEntity.getProductCode());
                        kd2.put("productId", goldCoinEntity.getProductId());
                        trades2.put(kd2);
                        object.put("trades", trades2.toString());
                        object.put("amount", goldCoinEntity.getPrice());
                        object.put("systemLang", LangManager.instance().getSysLangType().getCode());
                        object.put("roomId", TextUtils.isEmpty(roomId) ? "" : roomId);
                        b.append(Base64Utils.encode(object.toString()));
                        break;
                    case "pay_type_lesson":
                        if (mLessonInfo == null) return;
                        JSONArray trades3 = new JSONArray();
                        JSONObject kd3 = new JSONObject();
                        kd3.put("quantity", "1");
                        kd3.put("productCode", mLessonInfo.getProductCode());
                        kd3.put("productId", mLessonInfo.getProductId());
                        // Lesson orders also name the lesson and the lesson set in the trade
                        // entry.
                        kd3.put("lessonId", mLessonInfo.getLessonId());
                        kd3.put("lessonSetId", mLessonInfo.getLessonSetId());
                        trades3.put(kd3);
                        object.put("trades", trades3.toString());
                        object.put("amount", mLessonInfo.getPrice());
                        object.put("systemLang", LangManager.instance().getSysLangType().getCode());
                        object.put("roomId", TextUtils.isEmpty(roomId) ? "" : roomId);
                        b.append(Base64Utils.encode(object.toString()));
                        break;
                    case "pay_type_gift_package":
                        if (packagePayInfo == null) return;
                        JSONArray trades4 = new JSONArray();
                        JSONObject kd4 = new JSONObject();
                        kd4.put("quantity", "1");
                        kd4.put("productCode", packagePayInfo.getProductCode());
                        kd4.put("productId", packagePayInfo.getProductId());
                        // Gift packages add the pack id, position and source, and take roomId from
                        // the package rather than from the intent extra.
                        kd4.put("packId", packagePayInfo.getPackId());
                        kd4.put("positionId", packagePayInfo.getPackIdIndex());
                        kd4.put("packSource", packagePayInfo.getPackSource());
                        trades4.put(kd4);
                        object.put("trades", trades4.toString());
                        object.put("amount", packagePayInfo.getPrice());
                        object.put("systemLang", LangManager.instance().getSysLangType().getCode());
                        object.put("roomId", packagePayInfo.getRoomId());
                        b.append(Base64Utils.encode(object.toString()));
                        break;
                    // Both VIP types share one order. roomId and source are added only when
                    // non-empty, and the gift type also names the receiving user.
                    case "pay_type_vip":
                    case "pay_type_vip_gift":
                        if (vipProductInfo == null) return;
                        JSONArray trades5 = new JSONArray();
                        JSONObject kd5 = new JSONObject();
                        kd5.put("quantity", "1");
                        kd5.put("productCode", vipProductInfo.getProductCode());
                        kd5.put("productId", vipProductInfo.getProductId());
                        trades5.put(kd5);
                        object.put("trades", trades5.toString());
                        object.put("amount", vipProductInfo.getPrice());
                        object.put("systemLang", LangManager.instance().getSysLangType().getCode());
                        if (!TextUtils.isEmpty(roomId)) {
                            object.put("roomId", roomId);
                        }
                        if (!TextUtils.isEmpty(vipProductInfo.getSource())) {
                            object.put("source", vipProductInfo.getSource());
                        }
                        if ("pay_type_vip_gift".equals(payType)) {
                            object.put("receiveUserId", vipProductInfo.getUserID());
                        }
                        b.append(Base64Utils.encode(object.toString()));
                        break;
                    case "pay_type_refund":
                        if (refundWebEntity == null) return;
                        // The refund data supplies its own prepared parameter string, which is
                        // encoded as it is instead of a built JSON order.
                        b.append(Base64Utils.encode(refundWebEntity.getH5Parameter()));
                        // In an in-page pay flow the token comes from the refund data instead of
                        // UserToken.
                        if (isWebPay) {
                            token = refundWebEntity.getToken();
                        }
                        // withoutPromotion=1 is added unencoded after the parameters value.
                        if (refundWebEntity.getWithoutPromotion()) {
                            b.append("&withoutPromotion=1");
                        }
                        break;
                }
            }
        } catch (Exception e) {

        }
        b.append("&usertoken=");
        b.append(Base64Utils.encode(token));
        b.append("&language=");
        // The language code number is appended without Base64, unlike the neighbouring values.
        b.append(LangManager.instance().getCurrentLangType().getCodeNum());
        b.append("&app-channel=");
        b.append(Base64Utils.encode(AppConfig.appChannel()));
        b.append("&publish=");
        // publish is 1 for an online build and 0 otherwise.
        b.append(AppConfig.isOnline() ? "1" : "0");
        // Without a context the isSupportGoogle key is left out entirely.
        if (context != null) {
            b.append("&isSupportGoogle=");
            b.append(CommonUtils.isGooglePlayAvailable(context) ? "1" : "0");
        }
        b.append("&host=");
        String apiHost = ServerConfig.getSerAPI();
        if (!apiHost.endsWith("/")) {
            apiHost += "/";
        }
        b.append(Base64Utils.encode(apiHost));
        // Kept so that payUrl() can rebuild the address with the extra state=1 parameter.
        payUrl = b.toString();

        callbackBuildUrlSucceed(basePay + payUrl);
    }

    /**
     * These getters return what the last buildWebUrl read from the extras, whichever pay_type was
     * chosen, and null before any build.
     */
    @Override
    public KDShopEntity provideShopKDInfo() {
        return kdBean;
    }

    @Override
    public GoldCoinEntity provideGoldCoinEntity() {
        return goldCoinEntity;
    }

    @Override
    public LessonPayEntity provideLessonInfo() {
        return mLessonInfo;
    }

    @Override
    public PackagePayInfo providePackagePayInfo() {
        return packagePayInfo;
    }

    @Override
    public VipProductEntity.VipProductDetailExtEntity provideVipPayInfo() {
        return vipProductInfo;
    }

    @Override
    public String payType() {
        return payType;
    }

    @Override
    public PayMethod getPayMethod() {
        return mPayMethod;
    }

    @Override
    public RefundWebEntity provideRefundWebEntity() {
        return refundWebEntity;
    }

    @Override
    public String payUrl() {
        return "file:///android_asset/p/applepaywb.html?state=1&" + payUrl;
    }

    @Override
    public String callbackUrl() {
        // Built from the host of the API address rather than the full API address that is sent as
        // host=.
        return ServerConfig.getHost(ServerConfig.getSerAPI()) + "/pay/callback";
    }

    /**
     * Percent-encoder that leaves letters, digits, -, _, . and * unchanged, writes a space as %20
     * rather than +, and turns every other character into %XX bytes through a chosen charset,
     * using uppercase hex.
     */
    static class URLEncoderXXX {

        // Characters left as they are: letters, digits, space and "-", "_", ".", "*".
        static BitSet dontNeedEncoding;
        /**
         * 32, the gap between lowercase and uppercase ASCII letters, used to turn the a–f from
         * forDigit into A–F.
         */
        static final int caseDiff = ('a' - 'A');
        static String dfltEncName = null;

        static {
            // Covers indexes 0–255. BitSet.get returns false past the set bits, so every character
            // above that range is encoded.
            dontNeedEncoding = new BitSet(256);
            int i;
            for (i = 'a'; i <= 'z'; i++) {
                dontNeedEncoding.set(i);
            }
            for (i = 'A'; i <= 'Z'; i++) {
                dontNeedEncoding.set(i);
            }
            for (i = '0'; i <= '9'; i++) {
                dontNeedEncoding.set(i);
            }
            dontNeedEncoding.set(' '); /* a space is written as %20
                                    * in the encode() method */
            dontNeedEncoding.set('-');
            dontNeedEncoding.set('_');
            dontNeedEncoding.set('.');
            dontNeedEncoding.set('*');

            dfltEncName = "utf-8";
        }

        private URLEncoderXXX() {
        }

        /**
         * @deprecated Use the encode(String,String) method to specify the encoding.
         */
        @Deprecated
        public static String encode(String s) {

            // Returns null only when encode rejects the charset name, which utf-8 does not
            // trigger.
            String str = null;

            try {
                str = encode(s, dfltEncName);
            } catch (UnsupportedEncodingException e) {
            }

            return str;
        }

        /**
         * Percent-encodes a string. This method uses the supplied encoding
         * scheme to obtain the bytes for unsafe characters; a space becomes %20.
         *
         * @param s   <code>String</code> to be translated.
         * @param enc The name of a supported character encoding.
         * @return the translated <code>String</code>.
         * @throws UnsupportedEncodingException If the named encoding is
         *                                      not supported
         */
        public static String encode(String s, String enc)
                throws UnsupportedEncodingException {

            boolean needToChange = false;
            // Sized to the input as a first guess. It grows as characters expand to %XX.
            StringBuilder out = new StringBuilder(s.length());
            CharArrayWriter charArrayWriter = new CharArrayWriter();

            if (enc == null)
                throw new NullPointerException("charsetName");

            Charset charset;
            // Both bad and unknown charset names surface as the declared
            // UnsupportedEncodingException.
            try {
                charset = Charset.forName(enc);
            } catch (IllegalCharsetNameException e) {
                throw new UnsupportedEncodingException(enc);
            } catch (UnsupportedCharsetException e) {
                throw new UnsupportedEncodingException(enc);
            }


            // Characters in the set are copied one at a time, while runs of characters outside it
            // are gathered and converted together.
            for (int i = 0; i < s.length(); ) {
                int c = (int) s.charAt(i);
                if (dontNeedEncoding.get(c)) {
                    // Space is in the set only so that it reaches this branch, where it becomes
                    // %20 and marks the result as changed.
                    if (c == ' ') {
                        out.append("%20");
                        needToChange = true;
                    } else {
                        out.append((char) c);
                    }
                    i++;
                } else {
                    // convert to external encoding before hex conversion
                    do {
                        // Collects the whole run of characters outside the set so that they are
                        // converted to bytes in one call.
                        charArrayWriter.write(c);
                        /*
                         * If this character starts a Unicode surrogate pair,
                         * pass in both characters.
                         */
                        if (c >= 0xD800 && c <= 0xDBFF) {
                            // A high surrogate followed by a low one is written as a pair, so
                            // getBytes sees the full code point. With utf-8, U+1F600 becomes
                            // %F0%9F%98%80.
                            if ((i + 1) < s.length()) {
                                int d = (int) s.charAt(i + 1);
                                if (d >= 0xDC00 && d <= 0xDFFF) {
                                    charArrayWriter.write(d);
                                    i++;
                                }
                            }
                        }
                        i++;
                    } while (i < s.length() && !dontNeedEncoding.get((c = (int) s.charAt(i))));

                    charArrayWriter.flush();
                    String str = new String(charArrayWriter.toCharArray());
                    // Worked example with utf-8: "é" gives the bytes C3 A9, so the output is
                    // %C3%A9.
                    byte[] ba = str.getBytes(charset);
                    for (int j = 0; j < ba.length; j++) {
                        out.append('%');
                        // The shift keeps the sign of a negative byte, so & 0xF is needed to
                        // isolate the high nibble. For 0xA9 that nibble is 10, which gives 'a' and
                        // then 'A'.
                        char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
                        // converting to use uppercase letter as part of
                        // the hex value if ch is a letter.
                        if (Character.isLetter(ch)) {
                            ch -= caseDiff;
                        }
                        out.append(ch);
                        ch = Character.forDigit(ba[j] & 0xF, 16);
                        if (Character.isLetter(ch)) {
                            ch -= caseDiff;
                        }
                        out.append(ch);
                    }
                    // Cleared so that the next run starts empty.
                    charArrayWriter.reset();
                    needToChange = true;
                }
            }

            // When nothing needed changing the original string is returned, so "abc" comes back
            // unchanged.
            return (needToChange ? out.toString() : s);
        }

    }
}
