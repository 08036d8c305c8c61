/*
 * Static helpers that read typed values out of org.json trees and build small JSON objects. When
 * input is null, a key is empty or missing, or a value has the wrong shape, they return a
 * caller-supplied default (or null, 0, false) instead of throwing. The int, long, float, double
 * and boolean readers all fetch the value's string form through the String reader and then parse
 * it, so a JSON number and a quoted numeral read the same way. The Object overloads forward only
 * when the argument is a JSONObject. The reflection helpers create a class through its no-argument
 * constructor and fill its own declared String and numeric fields from keys named like the fields.
 */
package com.pelnoren.chunk.app.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelnoren.chunk.analysis.BuglyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON字符串解析工具类
 */
public class JsonUtils {
    /**
     * 取得String类型List
     */
    public static List<String> getStringList(JSONObject json, String key) {
        // Stays null unless the key holds an array, so callers see null for a missing or non-array
        // key but an empty list for an empty array.
        List<String> list = null;
        if (json != null) {
            try {
                // getJSONArray throws when the key is absent or its value is not an array; the
                // outer catch handles that and the method returns null.
                JSONArray array = json.getJSONArray(key);
                if (array != null) {
                    int size = array.length();
                    list = new ArrayList<String>(size);
                    for (int i = 0; i < size; i++) {
                        // An element that cannot be read as a string is logged and skipped, so the
                        // list can be shorter than the array and later positions shift.
                        try {
                            list.add(array.getString(i));
                        } catch (JSONException e) {
                            LogUtil.e(e);
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
        return list;
    }

    /**
     * 取得JSONArray节点的String值。
     *
     * @param json 待解析Json串
     * @return 字段值。
     */
    public static String getString(JSONArray json) {
        if (json != null) {
            return json.toString();
        } else {
            return null;
        }
    }

    public static String getString(Object json, String key) {
        return getString(json, key, null);
    }

    public static String getString(Object json, String key, String defaultValue) {
        // Only a JSONObject is read; null, a JSONArray or any other object yields the default
        // without a log entry.
        if (json instanceof JSONObject) {
            return getString((JSONObject) json, key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * 取得Json节点的String值。
     *
     * @param json 待解析Json结构
     * @param key  Key值。
     * @return 字段值。
     */
    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    /**
     * 取得Json节点的String值。
     *
     * @param json 待解析Json串
     * @param key  字段名称。
     * @return 字段值。
     */
    public static String getString(String json, String key) {
        // The whole text is parsed on every call; malformed text is logged and gives null, the
        // same result as a missing key.
        try {
            return getString(new JSONObject(json), key, null);
        } catch (JSONException e) {
            LogUtil.e(e);
        }

        return null;
    }

    /**
     * 取得Json节点的String值。
     *
     * @param json         待解析Json串
     * @param key          字段名称。
     * @param defaultValue 默认值。当字段不存在时，返回此默认值。
     * @return 字段值。
     */
    public static String getString(JSONObject json, String key, String defaultValue) {
        return getString(json, key, defaultValue, true);
    }

    private static String getString(JSONObject json, String key, String defaultValue, boolean errLog) {
        String value = null;
        // An empty key returns the default without touching the object.
        if (json == null || TextUtils.isEmpty(key)) {
            value = defaultValue;
        } else {
            try {
                // On Android, getString coerces non-string values, so {"n": 5} read as "n" gives
                // "5"; only an absent key throws here, and that falls back to the default.
                value = json.getString(key);
            } catch (JSONException e) {
                value = defaultValue;
            }
        }

        return value;
    }

    public static int getInt(Object json, String key) {
        return getInt(json, key, 0);
    }

    public static int getInt(Object json, String key, int defaultValue) {
        // A String argument binds to this Object overload rather than to a parsing one, so
        // getInt("{\"a\":1}", "a") returns the default 0.
        if (json instanceof JSONObject) {
            return getInt((JSONObject) json, key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * 取得Json节点的Integer值。
     *
     * @param json 待解析Json串
     * @param key  字段名称。
     * @return 字段值。
     */
    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    /**
     * 取得Json节点的Integer值。
     *
     * @param json         待解析Json结构
     * @param key          Key值。
     * @param defaultValue 默认值。当字段不存在时，返回此默认值。
     * @return 字段值。
     */
    public static int getInt(JSONObject json, String key, int defaultValue) {
        // Starts at the default and is replaced only by a successful parse.
        int value = defaultValue;
        if (json != null && !TextUtils.isEmpty(key)) {
            // The value is read as text first, so 7 and "7" both give 7; 7.5, "7.0" or 3000000000
            // fail Integer.parseInt, are logged, and leave the default.
            String strVal = getString(json, key);
            if (strVal != null) {
                try {
                    value = Integer.parseInt(strVal);
                } catch (NumberFormatException e) {
                    errorLogOfResolve("getInt", key, strVal);
                } catch (Exception e) {
                    errorLogOfResolve("getInt", key, strVal);
                }
            }
        }

        return value;
    }

    public static long getLong(Object json, String key) {
        return getLong(json, key, 0L);
    }

    public static long getLong(Object json, String key, long defaultValue) {
        if (json instanceof JSONObject) {
            return getLong((JSONObject) json, key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * 取得Json节点的Long值。
     *
     * @param json 待解析Json结构
     * @param key  Key值。
     * @return 字段值。
     */
    public static long getLong(JSONObject json, String key) {
        return getLong(json, key, 0L);
    }

    /**
     * 取得Json节点的Long值。
     *
     * @param json        待解析Json结构
     * @param key         Key值。
     * @param defaultLong 默认值。当字段不存在时，返回此默认值。
     * @return 字段值。
     */
    public static long getLong(JSONObject json, String key, long defaultLong) {
        long value = defaultLong;
        if (json != null && !TextUtils.isEmpty(key)) {
            String strVal = getString(json, key);
            // Unlike getInt, an empty string is skipped before parsing, so "" gives the default
            // with no log entry, whereas getInt logs it.
            if (!TextUtils.isEmpty(strVal)) {
                try {
                    // Long.parseLong rejects fractions as well: "12.0" keeps the default.
                    value = Long.parseLong(strVal);
                } catch (NumberFormatException e) {
                    errorLogOfResolve("getLong", key, strVal);
                } catch (Exception e) {
                    errorLogOfResolve("getLong", key, strVal);
                }
            }
        }

        return value;
    }

    public static double getDouble(Object json, String key) {
        return getDouble(json, key, 0.0);
    }

    public static double getDouble(Object json, String key, double defaultValue) {
        if (json instanceof JSONObject) {
            return getDouble((JSONObject) json, key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * 取得Json节点的Double值。
     *
     * @param json 待解析Json结构
     * @param key  Key值。
     * @return 字段值。
     */
    public static double getDouble(JSONObject json, String key) {
        return getDouble(json, key, 0.0);
    }

    /**
     * 取得Json节点的Double值。
     *
     * @param json           待解析Json结构
     * @param key            Key值。
     * @param defaultDouble 默认值。当字段不存在时，返回此默认值。
     * @return 字段值。
     */
    public static double getDouble(JSONObject json, String key, double defaultDouble) {
        double value = defaultDouble;
        if (json != null && !TextUtils.isEmpty(key)) {
            String strVal = getString(json, key);
            if (strVal != null) {
                try {
                    // Double.parseDouble accepts forms such as "1e3" (1000.0) and ignores
                    // surrounding whitespace; a JSON true, read as "true", fails and keeps the
                    // default.
                    value = Double.parseDouble(strVal);
                } catch (NumberFormatException e) {
                    errorLogOfResolve("getDouble", key, strVal);
                } catch (Exception e) {
                    errorLogOfResolve("getDouble", key, strVal);
                }
            }
        }

        return value;
    }

    public static float getFloat(Object json, String key) {
        return getFloat(json, key, 0.0f);
    }

    public static float getFloat(Object json, String key, float defaultValue) {
        if (json instanceof JSONObject) {
            return getFloat((JSONObject) json, key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * 取得Json节点的Float值。
     *
     * @param json 待解析Json结构
     * @param key  Key值。
     * @return 字段值。
     */
    public static float getFloat(JSONObject json, String key) {
        return getFloat(json, key, 0.0f);
    }

    /**
     * 取得Json节点的Float值。
     *
     * @param json         待解析Json结构
     * @param key          Key值。
     * @param defaultValue 默认值。当字段不存在时，返回此默认值。
     * @return 字段值。
     */
    public static float getFloat(JSONObject json, String key, float defaultValue) {
        float value = defaultValue;
        if (json != null && !TextUtils.isEmpty(key)) {
            String strVal = getString(json, key);
            if (strVal != null) {
                try {
                    // Float.parseFloat rounds to float precision, so "0.1" gives the nearest
                    // float, not the double 0.1.
                    value = Float.parseFloat(strVal);
                } catch (NumberFormatException e) {
                    errorLogOfResolve("getFloat", key, strVal);
                } catch (Exception e) {
                    errorLogOfResolve("getFloat", key, strVal);
                }
            }
        }

        return value;
    }

    /**
     * 取得Json节点的Float值。
     *
     * @param json         待解析Json结构
     * @param key          Key值。
     * @param defaultValue 默认值。当字段不存在时，返回此默认值。
     * @return 字段值。
     */
    public static float optFloat(JSONObject json, String key, float defaultValue) {
        // Parses exactly as getFloat does, but any failure keeps the default with no log entry.
        float value = defaultValue;
        if (json != null && !TextUtils.isEmpty(key)) {
            String strVal = getString(json, key);
            if (strVal != null) {
                try {
                    value = Float.parseFloat(strVal);
                } catch (Exception e) {
                    // Just ignore, a log is unnecessary.
                }
            }
        }

        return value;
    }

    public static boolean getBoolean(Object json, String key) {
        return getBoolean(json, key, false);
    }

    public static boolean getBoolean(Object json, String key, boolean defaultValue) {
        if (json instanceof JSONObject) {
            return getBoolean((JSONObject) json, key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * 取得Json节点的Boolean值。
     *
     * @param json 待解析Json结构
     * @param key  Key值。
     * @return 字段值。
     */
    public static boolean getBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    /**
     * 取得Json节点的Boolean值。
     *
     * @param json 待解析Json结构
     * @param key  Key值。
     * @param def  默认值。当字段不存在时，返回此默认值。
     * @return 字段值。
     */
    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        boolean result = def;
        if (json != null && !TextUtils.isEmpty(key)) {
            String strVal = getString(json, key);
            if (strVal != null) {
                try {
                    // Lowercasing lets "TRUE" or "False" match, and the numerals 1 and 0 are
                    // accepted too, so {"f": 1} reads true, while 2, 1.0 or "yes" are logged and
                    // keep the default.
                    strVal = strVal.toLowerCase(Locale.getDefault());
                    if ("true".equals(strVal) || "1".equals(strVal)) {
                        result = true;
                    } else if ("false".equals(strVal) || "0".equals(strVal)) {
                        result = false;
                    } else {
                        errorLogOfResolve("getBoolean", key, strVal);
                    }
                } catch (Exception e) {
                    // Just ignore, a log is unnecessary.
                }
            }
        }

        return result;
    }

    public static JSONObject getJSONObject(String str) {
        // Null, empty or malformed text all give null, with no log entry.
        if (!TextUtils.isEmpty(str)) {
            try {
                return new JSONObject(str);
            } catch (JSONException e) {
            }
        }

        return null;
    }

    public static JSONObject getJSONObject(Object json, String key) {
        return getJSONObject(json, key, null);
    }

    public static JSONObject getJSONObject(Object json, String key, JSONObject defaultValue) {
        if (json instanceof JSONObject) {
            return getJSONObject((JSONObject) json, key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * 取得JSObject节点的JSObject值。
     *
     * @param json 待解析Json节点
     * @param key  Key值。
     * @return JSONObject。
     */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        return getJSONObject(json, key, null);
    }

    /**
     * 取得Json节点的JSONObejct值。
     *
     * @param json         待解析Json节点
     * @param key          Key值。
     * @param defaultValue 默认值。当字段不存在时，返回此默认值。
     * @return JSONObejct
     */
    public static JSONObject getJSONObject(JSONObject json, String key, JSONObject defaultValue) {
        JSONObject value = defaultValue;
        if (null != json && !TextUtils.isEmpty(key)) {
            try {
                // A string value holding JSON text is not parsed; any non-object value throws and
                // yields the default.
                value = json.getJSONObject(key);
            } catch (JSONException e) {
                value = defaultValue;
            }
        }

        return value;
    }

    public static JSONArray getJSONArray(String str) {
        JSONArray result = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                // Malformed text gives null silently, as in getJSONObject(String).
                result = new JSONArray(str);
            } catch (JSONException e) {
                result = null;
            }
        }

        return result;
    }

    public static JSONArray getJSONArray(Object json, String key) {
        return getJSONArray(json, key, null);
    }

    public static JSONArray getJSONArray(Object json, String key, JSONArray defValue) {
        if (json instanceof JSONObject) {
            return getJSONArray((JSONObject) json, key, defValue);
        }

        return defValue;
    }

    /**
     * 取得Json节点的JSONArray值。
     *
     * @param json 待解析Json节点
     * @param key  Key值。
     * @return JSONArray。
     */
    public static JSONArray getJSONArray(JSONObject json, String key) {
        return getJSONArray(json, key, null);
    }

    /**
     * 取得Json节点的JSONArray值。
     *
     * @param json         待解析Json节点。
     * @param key          要取的Key值。
     * @param defaultValue Key不存在时的默认值。
     * @return JSONArray值。
     */
    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        JSONArray value = defaultValue;
        if (null != json && !TextUtils.isEmpty(key)) {
            try {
                value = json.getJSONArray(key);
            } catch (JSONException e) {
                value = defaultValue;
            }
        }

        return value;
    }

    private static void errorLogOfResolve(String function, String property, String value) {
        // Entries go under the JsonResolveError tag; only the function name and key reach the
        // message, and an empty function name writes nothing.
        if (!TextUtils.isEmpty(function)) {
            if (TextUtils.isEmpty(property)) {
                LogUtil.e("JsonResolveError", "Fun:" + function);
            } else {
                LogUtil.e("JsonResolveError", "Key " + property + " Not Exist ");
            }
        }
    }

    public static <T> List<T> getObjectList(String json, Class<T> clazz) {
        // Never returns null: empty text, a null class or malformed text (getJSONArray gives null,
        // and the array overload turns that into an empty list) all give an empty list.
        List<T> list = new ArrayList<T>();
        if (!TextUtils.isEmpty(json) && (clazz != null)) {
            JSONArray jsonArray = getJSONArray(json);
            list = getObjectList(jsonArray, clazz);
        }
        return list;
    }

    public static <T> List<T> getObjectList(JSONArray jsonArray, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        if ((jsonArray != null) && (clazz != null)) {
            // Locale.ROOT keeps the lowercase-name fallback below independent of the device
            // language.
            Locale locale = Locale.ROOT;
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Created before the element is read; a non-object element is logged and
                    // skipped without affecting the others.
                    T item = createClassObject(clazz);
                    JSONObject json = jsonArray.getJSONObject(i);
                    if (item != null && json != null) {

                        // Only fields declared on clazz itself are filled; inherited fields are
                        // not visited.
                        Field[] fields = clazz.getDeclaredFields();
                        for (Field field : fields) {
                            if (field != null) {
                                String name = field.getName();
                                // Enum constants and fields named CREATOR or serialVersionUID are
                                // never written from JSON.
                                if (!(field.isEnumConstant() || TextUtils.equals(name, "CREATOR") || TextUtils.equals(name, "serialVersionUID"))) {
                                    try {
                                        field.setAccessible(true);
                                        Object value = null;
                                        Class<?> fieldType = field.getType();
                                        if (fieldType == String.class) {
                                            // getString gives null for a missing key, which sends
                                            // a String field to the fallback branch below.
                                            value = JsonUtils.getString(json, name);
                                        } else if ((fieldType == Integer.class || fieldType == int.class)
                                                || "int".equals(field.getGenericType().toString())) {
                                            // getInt returns a boxed, non-null value, so an int
                                            // field is always set: a missing key writes 0 over any
                                            // initializer value.
                                            value = JsonUtils.getInt(json, name);
                                        }

                                        // Fields of any other type (long, boolean, ...) leave
                                        // value null and also take the string branch.
                                        if (value != null) {
                                            field.set(item, value);
                                        } else {
                                            // Retries with the lowercased field name only when the
                                            // exact name is absent: a field userName is filled
                                            // from a JSON key "username" here.
                                            if (!json.has(name)) {
                                                name = name.toLowerCase(locale);
                                            }
                                            String str = JsonUtils.getString(json, name);
                                            if (str != null) {
                                                // Setting a String works only on fields that accept
                                                // one, such as String or Object; for a long field
                                                // the IllegalArgumentException is swallowed and the
                                                // field keeps its constructed value.
                                                field.set(item, str);
                                            }
                                        }
                                    } catch (IllegalArgumentException e) {
                                    } catch (IllegalAccessException e) {
                                    }
                                }
                            }
                        }
                        // An element is added only when both the instance and its JSON object
                        // exist; a failed instantiation drops it, leaving only the log from
                        // createClassObject.
                        list.add(item);
                    }
                } catch (JSONException e) {
                    LogUtil.e(e);
                }
            }
        }

        return list;
    }

    public static <T> List<T> getObjectList(JSONObject json, Class<T> clazz, String key) {
        List<T> list = new ArrayList<T>();
        if ((json != null) && (clazz != null)) {
            // A missing or non-array key gives a null array, so the result stays an empty list
            // rather than null.
            JSONArray jsonArray = JsonUtils.getJSONArray(json, key);
            if (jsonArray != null) {
                list = getObjectList(jsonArray, clazz);
            }
        }
        return list;
    }

    public static <T> T getObject(String json, Class<T> clazz) {
        T object = null;
        // Null, empty or malformed text leaves the result null.
        JSONObject jsonObject = getJSONObject(json);
        if (jsonObject != null && (clazz != null)) {
            object = getObject(jsonObject, clazz);
        }

        return object;
    }

    public static <T> T getObject(Object json, Class<T> clazz, String key) {
        if (json instanceof JSONObject) {
            return getObject((JSONObject) json, clazz, key);
        }

        return null;
    }

    public static <T> T getObject(JSONObject json, Class<T> clazz) {
        T object = null;
        if ((json != null) && (clazz != null)) {
            object = createClassObject(clazz);
            if (object != null) {
                // Unlike the list reader, there is no lowercase-name fallback here, and boolean or
                // other field types are left as constructed.
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    if (field != null) {
                        String name = field.getName();
                        if (!(field.isEnumConstant() || TextUtils.equals(name, "CREATOR") || TextUtils.equals(name, "serialVersionUID"))) {
                            try {
                                field.setAccessible(true);
                                Class<?> fieldType = field.getType();
                                // A missing key sets a String field to null and a numeric field to
                                // 0, overwriting any initializer value.
                                if (fieldType == String.class) {
                                    field.set(object, getString(json, name));
                                } else if ((fieldType == Integer.class || fieldType == int.class)
                                        || "int".equals(field.getGenericType().toString())) {
                                    field.set(object, getInt(json, name));
                                } else if (fieldType == Long.class || fieldType == long.class) {
                                    field.set(object, getLong(json, name));
                                } else if (fieldType == Float.class || fieldType == float.class) {
                                    field.set(object, getFloat(json, name));
                                } else if (fieldType == Double.class || fieldType == double.class) {
                                    field.set(object, getDouble(json, name));
                                }
                            } catch (IllegalArgumentException e) {
                            } catch (IllegalAccessException e) {
                            }
                        }
                    }
                }
            }
        }

        return object;
    }

    public static <T> T getObject(JSONObject json, Class<T> clazz, String key) {
        T object = null;
        if ((json != null) && (clazz != null)) {
            // A missing or non-object key gives a null jsonObject, which getObject turns into a
            // null result.
            JSONObject jsonObject = getJSONObject(json, key);
            object = getObject(jsonObject, clazz);
        }

        return object;
    }

    public static ArrayList<JSONObject> getJsonObjectList(JSONArray array) {
        ArrayList<JSONObject> mList = new ArrayList<JSONObject>();
        // A fresh empty list is returned for null or empty input, so callers never get null.
        if (array == null || array.length() == 0) {
            return mList;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                // Elements that are not objects are logged and skipped, so list positions need not
                // match array indexes.
                JSONObject json = array.getJSONObject(i);
                mList.add(json);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
        return mList;
    }

    private static <T> T createClassObject(Class<T> clazz) {
        T object = null;
        try {
            // Needs an accessible no-argument constructor; an abstract class, an interface, a
            // class without one or an inaccessible constructor is logged and gives null, which the
            // callers treat as nothing to fill.
            object = clazz.newInstance();
        } catch (InstantiationException e) {
            LogUtil.e(e);
        } catch (IllegalAccessException e) {
            LogUtil.e(e);
        }
        return object;
    }

    public static JSONObject buildJsonObject(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // On Android a null value removes the mapping, so buildJsonObject(key, null) returns
            // an empty object; a NaN or infinite double is rejected, logged, and gives null.
            jsonObject.put(key, value);
        } catch (JSONException e) {
            LogUtil.e(e);
            jsonObject = null;
        }

        return jsonObject;
    }

    public static JSONObject buildJsonObject(JSONObject json, String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // Null becomes an empty string so the key is kept, whereas the two-argument overload drops
        // a key whose value is null.
        if (value == null) {
            value = "";
        }

        if (json == null) {
            return buildJsonObject(key, value);
        }

        try {
            json.put(key, value);
        } catch (JSONException e) {
            LogUtil.e(e);
            // A failed put returns null even though json itself is left unchanged.
            return null;
        }

        return json;
    }

    //放入JsonObject，为空时新建
    public static JSONObject addJsonObject(JSONObject jsonObjectRet, String key, Object value) {
        // Unlike buildJsonObject(json, key, value), null is passed through and removes the key, a
        // failed put returns the original object rather than null, and an empty key on a null
        // object gives null.
        if (jsonObjectRet == null) {
            jsonObjectRet = buildJsonObject(key, value);
        } else {
            try {
                jsonObjectRet.put(key, value);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
        return jsonObjectRet;
    }

    public static JSONObject buildJsonObject(Map map) {
        JSONObject json = null;
        try {
            // Any exception while copying the map gives null.
            json = new JSONObject(map);
        } catch (Exception e) {
            json = null;
        }

        return json;
    }

    /**
     * 将Bundle转成JsonObject，Bundle为空时返回null
     *
     * @param data
     * @return
     */
    public static JSONObject buildJsonObject(Bundle data) {
        JSONObject json = null;
        if (data != null) {
            try {
                JSONObject jobj = new JSONObject();
                // Entries with null or empty names are skipped; a value that put rejects is
                // reported through BuglyManager and skipped while the rest are still copied, and
                // values go in exactly as Bundle.get returns them, with no recursive conversion.
                for (String name : data.keySet()) {
                    if ((name != null) && (name.length() > 0)) {
                        Object jstag = data.get(name);
                        try {
                            jobj.put(name, jstag);
                        } catch (Exception e) {
                            BuglyManager.report(e);
                        }
                    }
                }
                json = jobj;
            } catch (Exception e) {
                json = null;
            }
        }
        return json;
    }

    /**
     * 判断某个键是否存在
     */
    public static boolean has(JSONObject json, String key) {
        boolean result = false;
        // A null object or empty key gives false; on Android a key mapped to JSONObject.NULL still
        // counts as present.
        if (null != json && !TextUtils.isEmpty(key)) {
            result = json.has(key);
        }

        return result;
    }

    public static JSONObject putOpt(JSONObject json, String key, String strValue) {
        if (json != null) {
            try {
                // On Android a null strValue removes the key, and a null key is logged with json
                // left unchanged; the object is returned for chaining, or null when json was null.
                json.put(key, strValue);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }

        return json;
    }

    public static JSONObject putOpt(JSONObject json, String key, boolean boolValue) {
        if (json != null) {
            try {
                json.put(key, boolValue);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }

        return json;
    }

    public static JSONObject putOpt(JSONObject json, String key, int iValue) {
        if (json != null) {
            try {
                json.put(key, iValue);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }

        return json;
    }

    public static JSONObject putOpt(JSONObject json, String key, long lValue) {
        if (json != null) {
            try {
                json.put(key, lValue);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }

        return json;
    }

    public static JSONObject putOpt(JSONObject json, String key, JSONObject objValue) {
        // Unlike the String overload, a null objValue is ignored, so any existing mapping under
        // key is kept.
        if (json != null && objValue != null) {
            try {
                json.put(key, objValue);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }

        return json;
    }

    public static JSONObject putOpt(JSONObject json, String key, JSONArray array) {
        // A null array is ignored, so any existing mapping under key is kept.
        if (json != null && array != null) {
            try {
                json.put(key, array);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }

        return json;
    }

    /**
     * 返回新建的空JSONObject，传入的数据未被合并
     */
    public static JSONObject mergeJsonObject(JSONObject jsonObject, HashMap<String, String> map) {
        JSONObject retOpt = null;
        try {
            retOpt = new JSONObject();
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return retOpt;
    }


}
