/*
 * Reads the value of a static field by class name and field name through reflection, returning
 * null for blank arguments, an unknown class or field, a non-static field, a null value or any
 * access failure.
 */
package app.device;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 获取静态变量的数据
 */
public class StaticFieldReader {

    /**
     * 获取静态变量的值
     * @param fullClsPath 类的完整路径
     * @param fieldName 变量名
     * @return 变量的值，非静态变量或获取失败时为null
     */
    @SuppressWarnings("unchecked")
    public static <T>T getStaticFieldValue(String fullClsPath, String fieldName){
        final T result;
        Object obj = null;
        if(!TextUtils.isEmpty(fullClsPath) && !TextUtils.isEmpty(fieldName)){
            Class<?> cls = null;
            try {
                cls = Class.forName(fullClsPath);
            } catch (Exception e) {
            }
            if(cls != null){
                try {
                    // getDeclaredField finds only fields declared by this exact class, not
                    // inherited ones.
                    Field targetField = cls.getDeclaredField(fieldName);
                    int modifiers = targetField.getModifiers();
                    if (Modifier.isStatic(modifiers)) {
                        if (!Modifier.isPublic(modifiers)) {
                            targetField.setAccessible(true);
                        }
                        // A static field ignores the instance argument, so null is passed.
                        Object value = targetField.get(null);
                        if(value != null){
                            obj = value;
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // The cast is unchecked: a type mismatch surfaces as ClassCastException where the caller
        // assigns the result.
        result = (T)obj;
        return result;
    }
}
