package com.pelnoren.chunk.app.tools.other.verifier.broadcast;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Base strategy for the case where the white list is a String array. It builds a new array with
 * the package name first and writes it back to the field.
 */
public class BroadcastVerifierImpl implements BroadcastReceiverVerifier {

    private final String WHITE_LIST = "mWhiteList";
    /**
     * Holds the object that getWhiteListObject last read from LoadedApk.mReceiverResource.
     * verifier writes into it, so getWhiteListObject must run before writeField.
     */
    private Object mReceivedResource;

    @Override
    public void verifier(Context context) throws Throwable {
        // The result is null when any link in ContextImpl.mPackageInfo ->
        // LoadedApk.mReceiverResource -> field is missing. In that case instanceof fails and
        // nothing is written.
        final Object whiteList = getWhiteListObject(context, WHITE_LIST);
        if (whiteList instanceof String[]) {
            String packageName = context.getPackageName();
            final String[] array = (String[]) whiteList;
            // The package name goes first and the old entries keep their order. For example,
            // ["a","b"] becomes [pkg,"a","b"]. A repeated call adds pkg again, because duplicates
            // are not checked.
            final List<String> stringList = new ArrayList<String>();
            stringList.add(packageName);
            Collections.addAll(stringList, array);
            writeField(mReceivedResource, WHITE_LIST, stringList.toArray(new String[stringList.size()]));
        }
    }

    /**
     * Walks context -> mPackageInfo (LoadedApk) -> mReceiverResource -> the named field. As a side
     * effect it caches the receiver resource in mReceivedResource. It returns null at the first
     * missing field or null value.
     */
    protected final Object getWhiteListObject(Context context, String name) throws Throwable {
        final Class<?> loadedApk = Class.forName("android.app.LoadedApk");
        final Field resource = getDeclaredField(loadedApk, "mReceiverResource");
        if (resource != null) {
            final Class<?> contextImpl = Class.forName("android.app.ContextImpl");
            final Field mPackageInfo = getDeclaredField(contextImpl, "mPackageInfo");
            if (mPackageInfo != null) {
                final Object apk = readField(mPackageInfo, context);
                if (apk != null) {
                    mReceivedResource = readField(resource, apk);
                    if (mReceivedResource != null) {
                        return readField(mReceivedResource, name);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same walk as getWhiteListObject, but it stops at the receiver resource object and does not
     * touch mReceivedResource.
     */
    protected final Object getWhiteListField(Context context) throws Throwable {
        final Class<?> loadedApk = Class.forName("android.app.LoadedApk");
        final Field resource = getDeclaredField(loadedApk, "mReceiverResource");
        if (resource != null) {
            final Class<?> contextImpl = Class.forName("android.app.ContextImpl");
            final Field mPackageInfo = getDeclaredField(contextImpl, "mPackageInfo");
            if (mPackageInfo != null) {
                final Object apk = readField(mPackageInfo, context);
                if (apk != null) {
                    return readField(resource, apk);
                }
            }
        }
        return null;
    }

    /**
     * Returns null instead of throwing when the field does not exist, so callers must check for
     * null.
     */
    private Field getDeclaredField(Class<?> c, String name) {
        try {
            Field field = c.getDeclaredField(name);
            // isAccessible here means public and not synthetic. Any other field is opened with
            // setAccessible before it is returned.
            if (!isAccessible(field)) {
                field.setAccessible(true);
            }
            return field;
        } catch (NoSuchFieldException e) {
        }
        return null;
    }

    private Object readField(Field field, Object object) throws IllegalAccessException {
        if (!field.isAccessible()) {
            field.setAccessible(true);
        }
        return field.get(object);
    }

    /**
     * Returns every interface of cls, of its superclasses and of their super-interfaces, in
     * first-seen order without duplicates. It returns null for a null class.
     */
    private List<Class<?>> getAllInterfaces(Class<?> cls) {
        if (cls == null) {
            return null;
        }
        LinkedHashSet<Class<?>> interfacesFound = new LinkedHashSet<Class<?>>();
        getAllInterfaces(cls, interfacesFound);
        return new ArrayList<Class<?>>(interfacesFound);
    }


    private void getAllInterfaces(Class<?> cls, HashSet<Class<?>> interfacesFound) {

        while (cls != null) {
            Class<?>[] interfaces = cls.getInterfaces();

            for (Class<?> i : interfaces) {
                // Recursion happens only when add returns true, so each interface is expanded
                // once, even in diamond hierarchies.
                if (interfacesFound.add(i)) {
                    getAllInterfaces(i, interfacesFound);
                }
            }

            cls = cls.getSuperclass();
        }
    }

    /**
     * Searches declared fields from cls up through its superclasses first. Only if none matches
     * does it try public fields on all interfaces, where the last interface that matches wins. It
     * returns null when nothing is found.
     */
    private Field getField(Class<?> cls, String targetFieldName) {
        Class<?> clazz = cls;
        while (clazz != null) {
            try {
                final Field field = clazz.getDeclaredField(targetFieldName);
                if (!Modifier.isPublic(field.getModifiers())) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException ex) {
                clazz = clazz.getSuperclass();
            }
        }
        Field match = null;
        try {
            final List<Class<?>> interfaces = getAllInterfaces(cls);
            if (interfaces != null) {
                for (Class<?> class1 : interfaces) {
                    if (class1 != null) {
                        try {
                            match = class1.getField(targetFieldName);
                        } catch (final NoSuchFieldException ex) {
                            // ignore
                        }
                    }
                }
            }
        } catch (final NullPointerException ex) {
            // ignore
        }
        return match;
    }

    /**
     * target must be non-null. If the field is not found, getField returns null and readField then
     * throws a NullPointerException.
     */
    private Object readField(Object target, String fieldName) throws IllegalAccessException {
        return readField(getField(target.getClass(), fieldName), target);
    }

    private void writeField(Object target, String fieldName, Object value) throws IllegalAccessException {
        writeField(getField(target.getClass(), fieldName), target, value);
    }

    private void writeField(final Field field, final Object target, final Object value) throws IllegalAccessException {

        if (!field.isAccessible()) {
            field.setAccessible(true);
        }
        field.set(target, value);
    }

    private boolean isAccessible(Member member) {
        return (member != null && Modifier.isPublic(member.getModifiers()) && !member.isSynthetic());
    }

}
