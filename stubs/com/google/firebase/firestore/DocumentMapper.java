package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the Cloud Firestore stand-in (Firestore is not served here): turns the app's values
 * into the stored form of the in-memory store and back.
 * Stored form: null, String, Boolean, Long, Double, Timestamp, List and Map (String keys) of
 * stored values. Other integers become Long, float becomes Double,
 * FieldValue.serverTimestamp() becomes the write time, an enum its name(), and any other object
 * (a Kotlin data class) a Map of its getters' values, a null getter marked @ServerTimestamp
 * giving the write time.
 * Back, an object is built with its no-argument constructor and its fields are set by name (final
 * ones too), each value converted to the field's declared, possibly generic, type: Int, Date,
 * List, Map, a data class, or the stored value as it is.
 */
final class DocumentMapper {

    private DocumentMapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toDocument(Object data, Timestamp now) {
        return (Map<String, Object>) toStored(data, now);
    }

    static Object toStored(Object value, Timestamp now) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Timestamp) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof FieldValue) {
            return now;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys that are not Strings are turned into their String form here, whereas
                // Firestore rejects a map with non-String keys.
                map.put(String.valueOf(entry.getKey()), toStored(entry.getValue(), now));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                list.add(toStored(element, now));
            }
            return list;
        }
        // Anything else falls to beanToMap here, including arrays (which give an empty map), Dates
        // and DocumentReferences; Firestore instead rejects arrays and stores a Date as a
        // Timestamp and a reference as a reference.
        return beanToMap(value, now);
    }

    private static Map<String, Object> beanToMap(Object bean, Timestamp now) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Method method : bean.getClass().getMethods()) {
            String name = method.getName();
            // Only get-prefixed getters count, so a boolean property read through an is-getter is
            // left out, whereas Firestore includes is-getters.
            if (!name.startsWith("get") || name.length() == 3 || name.equals("getClass")
                    || Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length > 0) {
                continue;
            }
            String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);

            Object value;
            try {
                value = method.invoke(bean);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not read " + name + " of " + bean.getClass(), e);
            }
            if (value == null && isServerTimestamp(bean.getClass(), method, property)) {
                value = now;
            }
            map.put(property, toStored(value, now));
        }
        return map;
    }

    private static boolean isServerTimestamp(Class<?> type, Method getter, String property) {
        if (getter.isAnnotationPresent(ServerTimestamp.class)) {
            return true;
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(property)) {
                    return field.isAnnotationPresent(ServerTimestamp.class);
                }
            }
        }
        return false;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        T object;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(type + " has no usable no-argument constructor", e);
        }

        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || !data.containsKey(field.getName())) {
                    continue;
                }
                Object value = fromStored(data.get(field.getName()), field.getGenericType());
                if (value == null && field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(object, value);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Could not set " + field, e);
                }
            }
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    private static Object fromStored(Object value, Type type) {
        if (value == null) {
            return null;
        }
        Class<?> raw = rawClass(type);

        if (raw == int.class || raw == Integer.class) {
            // A number outside the int range is cut down by intValue here without error, whereas
            // Firestore throws.
            return ((Number) value).intValue();
        }
        if (raw == Date.class) {
            return ((Timestamp) value).toDate();
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Type elementType = typeArgument(type, 0);
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(fromStored(element, elementType));
            }
            return list;
        }
        if (Map.class.isAssignableFrom(raw)) {
            Type valueType = typeArgument(type, 1);
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), fromStored(entry.getValue(), valueType));
            }
            return map;
        }
        if (value instanceof Map && raw != Object.class) {
            return toObject((Map<String, Object>) value, raw);
        }
        // String, Boolean, Timestamp, or a field declared as Object.
        return value;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof WildcardType) {
            return typeArgument(((WildcardType) type).getUpperBounds()[0], index);
        }
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[index];
        }
        return Object.class;
    }
}
