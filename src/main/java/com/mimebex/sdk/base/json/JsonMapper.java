/*
 * Fills plain Java objects from JSON text by reflection. populate and populateList walk each key
 * of a JSON object, turn its value into a string and hand it to invokeSetter. invokeSetter derives
 * a setter name with setterName and calls a one-String-argument method on the object's own class
 * or, failing that, its direct superclass. parseStringMap instead copies one nested JSON object
 * into a String map. Reflective failures surface as MimeBexSdkException.
 */
package com.mimebex.sdk.base.json;

import com.mimebex.sdk.base.Exception.MimeBexSdkException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过json字符串映射 Bean对象
 * populate方法通过一个json字符串和一个对象，将json字符串中的值通过对应的 setXxx(String) 方法填充到对象中，
 * 类和父类中都没有对应setter的key会被忽略。
 */
public class JsonMapper {
    private static JsonMapper instance = null;

    private JsonMapper() {

    }

    /**
     * Lazily created without locking; one shared instance is enough because the mapper keeps no
     * per-call state.
     */
    public static JsonMapper getInstance() {
        if (instance == null) {
            instance = new JsonMapper();
        }
        return instance;

    }

    /**
     *填充 Object 对象 ，json字段名必须和JavaBeanl类字段名一致
     */
    public void populate(String aJsonStr, Object aJavaObj)
            throws JSONException, MimeBexSdkException {
        // Parsing runs before the null check, so malformed JSON throws JSONException even when
        // aJavaObj is null.
        JSONObject jsonData = new JSONObject(aJsonStr);
        if (aJavaObj == null) {
            throw new MimeBexSdkException("Object is null,please init Object");
        }
        Iterator<String> iterator = jsonData.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();

            Object obj = jsonData.get(key);
            // Skips null, JSONObject.NULL and the text "null" (both print as "null"), and empty
            // strings; numbers, booleans and nested objects reach the setter in their string form,
            // e.g. {"age":3} calls setAge("3").
            if (obj != null && !"null".equals(String.valueOf(obj)) && !"".equals(obj))
                invokeSetter(key, String.valueOf(obj), aJavaObj);
        }

    }

    /**
     * 填充一个list对象
     */
    public List<Object> populateList(String aJsonArrStr, Object aJavaObj)
            throws JSONException, MimeBexSdkException, IllegalAccessException, InstantiationException {
        JSONArray jsonArray = new JSONArray(aJsonArrStr);
        if (aJavaObj == null) {
            throw new MimeBexSdkException("Object is null,please init Object");
        }
        List<Object> list = new ArrayList<Object>();
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            // getJSONObject throws JSONException if an array element is not a JSON object.
            JSONObject jo = jsonArray.getJSONObject(i);
            // aJavaObj serves only as a type template and is never filled itself; each element
            // gets a fresh instance, which needs an accessible no-argument constructor.
            Object obj = aJavaObj.getClass().newInstance();
            Iterator<String> iterator = jo.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();

                Object value = jo.get(key);
                if (value != null && !"null".equals(String.valueOf(value)) && !"".equals(value))
                    invokeSetter(key, String.valueOf(value), obj);
            }
            list.add(obj);
        }
        return list;

    }

    public Map<String, String> parseStringMap(String aJsonStr, String mapName)
            throws JSONException, MimeBexSdkException {
        Map<String, String> map = null;
        JSONObject jobj = new JSONObject(aJsonStr);
        // Returns null, not an empty map, when mapName is absent.
        if (jobj.has(mapName)) {
            map = new HashMap<String, String>();
            JSONObject jmap = jobj.getJSONObject(mapName);
            Iterator<String> iterator = jmap.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // The cast throws ClassCastException if a nested value is not a JSON string, for
                // example a number.
                String value = (String) jmap.get(key);
                map.put(key, value);
            }

        }
        return map;
    }

    private static void invokeSetter(String attr, String value, Object javaObj)
            throws MimeBexSdkException {
        if (value == null || value.length() == 0) {
            return;
        }
        Class cl = javaObj.getClass();
        String setter = setterName(attr);
        try {
            // getDeclaredMethod finds methods of this exact class only, private ones included, but
            // invoke runs without setAccessible, so a non-public setter ends in
            // IllegalAccessException, which is wrapped below.
            Method method = cl.getDeclaredMethod(setter, String.class);
            method.invoke(javaObj, value);
        } catch (SecurityException e) {
            throw new MimeBexSdkException(e.getMessage());
        } catch (NoSuchMethodException e) {
            // 找不到自己的方法则找父类的
            Class cl_s = cl.getSuperclass();
            try {
                // Only the direct superclass is searched, so a setter declared further up is not
                // found; a key with no matching setter in either class is ignored silently.
                Method method = cl_s.getDeclaredMethod(setter, String.class);
                method.invoke(javaObj, value);
            } catch (SecurityException e1) {
                throw new MimeBexSdkException(e1.getMessage());
            } catch (NoSuchMethodException e1) {

            } catch (IllegalArgumentException e1) {
                throw new MimeBexSdkException(e1.getMessage());
            } catch (IllegalAccessException e1) {
                throw new MimeBexSdkException(e1.getMessage());
            } catch (InvocationTargetException e1) {
                throw new MimeBexSdkException(e1.getMessage());
            }
        } catch (IllegalArgumentException e) {
            // Each wrapper keeps only the cause's message, not the cause itself or its stack.
            throw new MimeBexSdkException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new MimeBexSdkException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new MimeBexSdkException(e.getMessage());
        }

    }

    private static String setterName(String propertyName) {
        // An empty key has no first character, so ach[0] throws ArrayIndexOutOfBoundsException.
        char[] ach = propertyName.toCharArray();
        // Subtracting 32 turns an ASCII lowercase letter into its uppercase form ('n' 110 becomes
        // 'N' 78), so "name" gives "setName"; "Name" also gives "setName", and "_id" gives
        // "set_id".
        if (ach[0] >= 'a' && ach[0] <= 'z')
            ach[0] -= 32;
        return "set" + new String(ach);
    }
}
