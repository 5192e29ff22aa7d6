// Stand-in for Cloud Firestore's class mapper (firebase-firestore is not served here): turns the
// app's objects into document fields and documents back into objects, matching fields to
// properties by name.
package com.google.firebase.firestore;

import java.lang.reflect.Array;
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

final class CustomClassMapper {
    private CustomClassMapper() {}

    // --- objects to fields ---

    /** The fields of a write: a map's entries, or an object's readable properties. */
    static Map<String, Object> toFields(Object data) {
        if (data == null) {
            throw new IllegalArgumentException("Provided data must not be null.");
        }
        Object value = toValue(data);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was of type: "
                    + data.getClass().getName());
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> fields = (Map<String, Object>) value;
        return fields;
    }

    /** A value as stored: whole numbers as Long, other numbers as Double, objects as maps. */
    static Object toValue(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof FieldValue) {
            return value;
        }
        // Short and Byte are widened to Long here, while the real mapper rejects every number type
        // but int, long, float and double.
        if (value instanceof Long || value instanceof Integer || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                map.put((String) entry.getKey(), toValue(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) list.add(toValue(element));
            return list;
        }
        // Arrays become lists here; the real mapper refuses them with an error asking for Lists
        // instead.
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) list.add(toValue(Array.get(value, i)));
            return list;
        }
        return beanToMap(value);
    }

    /** An object's public getters (getX/isX) and public fields; a null @ServerTimestamp one gets the server time. */
    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        Class<?> type = bean.getClass();
        // Property names come from getter and field names alone: unlike the real mapper,
        // @PropertyName, @Exclude and @DocumentId are not honored.
        for (Method method : type.getMethods()) {
            String name = propertyOfGetter(method);
            if (name == null) continue;
            Object value;
            try {
                value = method.invoke(bean);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not serialize property " + name + " of " + type.getName(), e);
            }
            map.put(name, serverTimestampOr(value, method.isAnnotationPresent(ServerTimestamp.class)
                    || hasServerTimestampField(type, name)));
        }
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                    || map.containsKey(field.getName())) continue;
            try {
                map.put(field.getName(), serverTimestampOr(field.get(bean), field.isAnnotationPresent(ServerTimestamp.class)));
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Could not serialize field " + field.getName() + " of " + type.getName(), e);
            }
        }
        return map;
    }

    private static Object serverTimestampOr(Object value, boolean serverTimestamp) {
        return value == null && serverTimestamp ? FieldValue.serverTimestamp() : toValue(value);
    }

    private static String propertyOfGetter(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        String rest;
        if (name.startsWith("get") && name.length() > 3) {
            rest = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            rest = name.substring(2);
        } else {
            return null;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    private static boolean hasServerTimestampField(Class<?> type, String name) {
        Field field = findField(type, name);
        return field != null && field.isAnnotationPresent(ServerTimestamp.class);
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (!Modifier.isStatic(field.getModifiers())) return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    /** A deep copy of stored fields, so no reader or writer shares them with the store. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> fields) {
        return (Map<String, Object>) copyValue(fields);
    }

    private static Object copyValue(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), copyValue(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) list.add(copyValue(element));
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    // --- fields to objects ---

    static <T> T toObject(Map<String, Object> fields, Class<T> type) {
        @SuppressWarnings("unchecked")
        T result = (T) convert(fields, type);
        return result;
    }

    private static Object mapToBean(Map<?, ?> fields, Class<?> type) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not deserialize object. Class " + type.getName()
                    + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object. Class " + type.getName()
                    + " could not be built", e);
        }
        for (Map.Entry<?, ?> entry : fields.entrySet()) {
            String name = (String) entry.getKey();
            // Setters and fields are matched by the stored name alone, with no @PropertyName or
            // @Exclude handling as in the real mapper.
            Method setter = findSetter(type, name);
            try {
                if (setter != null) {
                    setter.invoke(bean, convert(entry.getValue(), setter.getGenericParameterTypes()[0], name, type));
                    continue;
                }
                // A value with neither a setter nor a field is dropped silently here; the real
                // mapper logs a warning for it, or throws on a class marked
                // @ThrowOnExtraProperties.
                Field field = findField(type, name);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(entry.getValue(), field.getGenericType(), name, type));
                }
                // A field with no matching property is left out, as the real mapper does.
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not deserialize object. Could not set property "
                        + name + " of " + type.getName(), e);
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> type, String name) {
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterCount() == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }

    private static Object convert(Object value, Type type) {
        return convert(value, type, null, null);
    }

    private static Object convert(Object value, Type type, String property, Class<?> owner) {
        if (type instanceof WildcardType) {
            Type[] upper = ((WildcardType) type).getUpperBounds();
            type = upper.length > 0 ? upper[0] : Object.class;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            if (value == null) return null;
            if (List.class.isAssignableFrom(raw) || Collection.class.isAssignableFrom(raw)) {
                if (!(value instanceof List)) throw mismatch(value, type, property, owner);
                List<Object> list = new ArrayList<>();
                for (Object element : (List<?>) value) {
                    list.add(convert(element, parameterized.getActualTypeArguments()[0], property, owner));
                }
                return list;
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (!(value instanceof Map)) throw mismatch(value, type, property, owner);
                Map<String, Object> map = new LinkedHashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    map.put((String) entry.getKey(),
                            convert(entry.getValue(), parameterized.getActualTypeArguments()[1], property, owner));
                }
                return map;
            }
            type = raw;
        }
        if (!(type instanceof Class)) return value;
        Class<?> target = (Class<?>) type;
        if (value == null) {
            if (target.isPrimitive()) throw mismatch(value, type, property, owner);
            return null;
        }
        if (target == Object.class) return value;
        if (target == String.class) {
            if (value instanceof String) return value;
            throw mismatch(value, type, property, owner);
        }
        if (target == Boolean.class || target == boolean.class) {
            if (value instanceof Boolean) return value;
            throw mismatch(value, type, property, owner);
        }
        if (target == Integer.class || target == int.class) {
            if (value instanceof Long && (Long) value >= Integer.MIN_VALUE && (Long) value <= Integer.MAX_VALUE) {
                return ((Long) value).intValue();
            }
            throw mismatch(value, type, property, owner);
        }
        if (target == Long.class || target == long.class) {
            if (value instanceof Long) return value;
            throw mismatch(value, type, property, owner);
        }
        if (target == Double.class || target == double.class) {
            if (value instanceof Number) return ((Number) value).doubleValue();
            throw mismatch(value, type, property, owner);
        }
        if (target == Float.class || target == float.class) {
            if (value instanceof Number) return ((Number) value).floatValue();
            throw mismatch(value, type, property, owner);
        }
        if (target == Date.class) {
            if (value instanceof Date) return new Date(((Date) value).getTime());
            throw mismatch(value, type, property, owner);
        }
        if (target.isEnum()) {
            if (value instanceof String) {
                for (Object constant : target.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(value)) return constant;
                }
            }
            throw mismatch(value, type, property, owner);
        }
        if (List.class.isAssignableFrom(target) || Collection.class.isAssignableFrom(target)) {
            if (value instanceof List) return copyValue(value);
            throw mismatch(value, type, property, owner);
        }
        if (Map.class.isAssignableFrom(target)) {
            if (value instanceof Map) return copyValue(value);
            throw mismatch(value, type, property, owner);
        }
        if (value instanceof Map) return mapToBean((Map<?, ?>) value, target);
        throw mismatch(value, type, property, owner);
    }

    private static RuntimeException mismatch(Object value, Type type, String property, Class<?> owner) {
        String where = property == null ? "" : " (found in field '" + property + "' of " + owner.getName() + ")";
        return new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + (value == null ? "null" : value.getClass().getName()) + " to " + type.getTypeName() + where);
    }
}
