/*
 * Stand-in for Firebase's DataSnapshot (see FirebaseDatabase): the data at one location, as it was.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, FirebaseDatabase.valueAt(value, childRef.path.subList(ref.path.size(), childRef.path.size())));
    }

    public Object getValue() {
        return value;
    }

    /** Maps the data onto the class as Firebase's mapper does: a no-arg constructor, then setters or public fields. */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(convert(value, valueType));
    }

    private static Object convert(Object value, Class<?> type) {
        // Only a direct type match or a map-to-bean mapping succeeds in this stub. A stored long
        // for an int or double property throws, whereas Firebase's mapper converts between number
        // types.
        if (value == null || type.isInstance(value)) return value;
        if (!(value instanceof Map)) {
            throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
        }
        try {
            Object bean = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                String key = (String) child.getKey();
                Method setter = setter(type, "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1));
                if (setter != null) {
                    setter.invoke(bean, convert(child.getValue(), setter.getParameterTypes()[0]));
                } else {
                    // A key with no setter or public field is skipped silently here, where
                    // Firebase logs a warning.
                    for (Field field : type.getFields()) {
                        if (field.getName().equals(key)) field.set(bean, convert(child.getValue(), field.getType()));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't map the data at " + type.getName() + ": " + e);
        }
    }

    private static Method setter(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1) return method;
        }
        return null;
    }
}
