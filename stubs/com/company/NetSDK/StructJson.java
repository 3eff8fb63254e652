// Stand-in of the device SDK (com.company.NetSDK): it simulates the devices of devices.json.
package com.company.NetSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Config texts: the JSON of a struct's public fields (nested objects and arrays too), and back. */
final class StructJson {

    private StructJson() {
    }

    static JSONObject toJson(Object struct) throws JSONException, IllegalAccessException {
        JSONObject json = new JSONObject();
        for (Field field : struct.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                json.put(field.getName(), value(field.get(struct)));
            }
        }
        return json;
    }

    private static Object value(Object object) throws JSONException, IllegalAccessException {
        if (object == null) {
            return JSONObject.NULL;
        }
        if (object instanceof Number || object instanceof Boolean || object instanceof String) {
            return object;
        }
        if (object.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(object); i++) {
                array.put(value(Array.get(object, i)));
            }
            return array;
        }
        return toJson(object);
    }

    /** Sets the struct's public fields that the JSON names. */
    static void fill(JSONObject json, Object struct) throws Exception {
        for (Field field : struct.getClass().getFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && json.has(field.getName())) {
                field.set(struct, read(json.get(field.getName()), field.getType(), field.get(struct)));
            }
        }
    }

    private static Object read(Object json, Class<?> type, Object current) throws Exception {
        if (json == JSONObject.NULL) {
            return type.isPrimitive() ? current : null;
        }
        if (type == int.class) {
            return ((Number) json).intValue();
        } else if (type == long.class) {
            return ((Number) json).longValue();
        } else if (type == byte.class) {
            return ((Number) json).byteValue();
        } else if (type == double.class) {
            return ((Number) json).doubleValue();
        } else if (type == float.class) {
            return ((Number) json).floatValue();
        } else if (type == boolean.class) {
            return (Boolean) json;
        } else if (type == String.class) {
            return json.toString();
        } else if (type.isArray()) {
            JSONArray array = (JSONArray) json;
            Class<?> item = type.getComponentType();
            Object result = current != null && Array.getLength(current) == array.length()
                    ? current : Array.newInstance(item, array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(result, i, read(array.get(i), item, Array.get(result, i)));
            }
            return result;
        }
        Object result = current != null ? current : type.getConstructor().newInstance();
        fill((JSONObject) json, result);
        return result;
    }
}
