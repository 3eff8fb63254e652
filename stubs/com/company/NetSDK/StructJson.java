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

    private static Object value(Object v) throws JSONException, IllegalAccessException {
        if (v == null) {
            return JSONObject.NULL;
        }
        if (v instanceof Number || v instanceof Boolean || v instanceof String) {
            return v;
        }
        if (v.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(v); i++) {
                array.put(value(Array.get(v, i)));
            }
            return array;
        }
        return toJson(v);
    }

    /** Sets the struct's public fields that the JSON names. */
    static void fill(JSONObject json, Object struct) throws Exception {
        for (Field field : struct.getClass().getFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && json.has(field.getName())) {
                field.set(struct, read(json.get(field.getName()), field.getType(), field.get(struct)));
            }
        }
    }

    private static Object read(Object j, Class<?> type, Object current) throws Exception {
        if (j == JSONObject.NULL) {
            return type.isPrimitive() ? current : null;
        }
        if (type == int.class) {
            return ((Number) j).intValue();
        } else if (type == long.class) {
            return ((Number) j).longValue();
        } else if (type == byte.class) {
            return ((Number) j).byteValue();
        } else if (type == double.class) {
            return ((Number) j).doubleValue();
        } else if (type == float.class) {
            return ((Number) j).floatValue();
        } else if (type == boolean.class) {
            return (Boolean) j;
        } else if (type == String.class) {
            return j.toString();
        } else if (type.isArray()) {
            JSONArray array = (JSONArray) j;
            Class<?> item = type.getComponentType();
            Object result = current != null && Array.getLength(current) == array.length()
                    ? current : Array.newInstance(item, array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(result, i, read(array.get(i), item, Array.get(result, i)));
            }
            return result;
        }
        Object result = current != null ? current : type.getConstructor().newInstance();
        fill((JSONObject) j, result);
        return result;
    }
}
