/*
 * Converts between JSON text and objects with fastjson. DeSerialize turns a JSON object into an
 * EntityBean tree through toBean and toValue, which recurse so that nested objects become
 * EntityBeans and arrays become lists; other target classes are parsed by fastjson directly.
 * Serialize writes byte arrays as Base64 text and everything else as JSON.
 */
package com.quarador.LEAP.Base.IO;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quarador.LEAP.Base.Objects.EntityBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON text to and from EntityBean (nested objects become EntityBeans, arrays lists); byte
 * arrays are written as Base64 text.
 */
public class JSONSerializer {

    private static final JSONSerializer instance = new JSONSerializer();

    public static JSONSerializer getInstance() {
        return instance;
    }

    public String Serialize(Object obj) {
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inserted.
        if (obj instanceof byte[])
            return Base64.encodeToString((byte[]) obj, Base64.NO_WRAP);
        return JSON.toJSONString(obj);
    }

    public Object DeSerialize(String json, Class<?> cls) {
        // Null, empty or blank text gives null rather than a parse error; LoadDataManagerFather
        // reports that null as a Failure.
        if (json == null || json.trim().length() == 0)
            return null;
        if (EntityBean.class.isAssignableFrom(cls))
            return toBean(JSON.parseObject(json));
        return JSON.parseObject(json, cls);
    }

    public static EntityBean toBean(Map<String, Object> map) {
        if (map == null)
            return null;
        EntityBean bean = new EntityBean();
        for (Map.Entry<String, Object> e : map.entrySet())
            bean.set(e.getKey(), toValue(e.getValue()));
        return bean;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject)
            return toBean((JSONObject) value);
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (JSONArray) value)
                list.add(toValue(item));
            return list;
        }
        return value;
    }
}
