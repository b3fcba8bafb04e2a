// Stands for com.google.firebase.firestore.DocumentSnapshot: one document's fields as they were at one moment.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocumentSnapshot {
    private static final SnapshotMetadata metadata = new SnapshotMetadata();
    private final String path;
    // Null when the document does not exist.
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) FirebaseFirestore.normalize(data);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String field, Class<T> valueType) {
        return (T) convert(value(field), valueType);
    }

    public Long getLong(String field) {
        Number value = (Number) value(field);
        return value == null ? null : value.longValue();
    }

    public Double getDouble(String field) {
        Number value = (Number) value(field);
        return value == null ? null : value.doubleValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) value(field);
    }

    public String getString(String field) {
        return (String) value(field);
    }

    // Fills the public fields of a new instance, each from the field named by its @PropertyName or
    // by its own name; fields the document lacks keep their defaults.
    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            // Setters are never called here, while Firestore's object mapping also fills
            // properties through them.
            for (Field field : valueType.getFields()) {
                PropertyName name = field.getAnnotation(PropertyName.class);
                String key = name != null ? name.value() : field.getName();
                Object value = data.get(key);
                if (Modifier.isStatic(field.getModifiers()) || !data.containsKey(key)
                        || value == null && field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                field.set(object, convert(value, field.getGenericType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + valueType.getName(), e);
        }
    }

    /**
     * Only a top-level key is looked up, so a dotted name such as "a.b" finds nothing, while
     * Firestore reads it as a path to a nested field.
     */
    Object value(String field) {
        return data == null ? null : data.get(field);
    }

    private static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof ParameterizedType && value instanceof List) {
            Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(convert(item, itemType));
            }
            return list;
        }
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (c == Integer.class || c == int.class) {
            // intValue() wraps a stored long outside the int range, where Firestore's object
            // mapping rejects such a value with an error.
            return ((Number) value).intValue();
        }
        if (c == Long.class || c == long.class) {
            return ((Number) value).longValue();
        }
        if (c == Double.class || c == double.class) {
            return ((Number) value).doubleValue();
        }
        return c == boolean.class ? (Boolean) value : c.cast(value);
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + path + ", data=" + data + "}";
    }
}
