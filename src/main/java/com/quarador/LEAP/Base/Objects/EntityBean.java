/*
 * Holds request and answer data as a HashMap whose String keys are lower-cased on put, get,
 * containsKey and remove, so "Name" and "NAME" reach one entry. The typed getters read through get
 * and turn missing or mismatched values into null or 0 instead of throwing. getBeans accepts an
 * array, a collection or a single bean, so callers need not know which shape JSON parsing or their
 * own code stored.
 */
package com.quarador.LEAP.Base.Objects;

import com.alibaba.fastjson.JSON;

import java.util.Collection;
import java.util.HashMap;

/**
 * Key/value bean of every request and answer. Keys are case-insensitive: they are kept in
 * lower case. Nested objects are EntityBeans, arrays are lists (or the arrays the caller set).
 */
public class EntityBean extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    private static String key(Object key) {
        // Any key that is not a String maps to null, so all such keys share the single null-key
        // entry.
        return key instanceof String ? ((String) key).toLowerCase() : null;
    }

    @Override
    public Object put(String key, Object value) {
        return super.put(key(key), value);
    }

    @Override
    public Object get(Object key) {
        return super.get(key(key));
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(key(key));
    }

    @Override
    public Object remove(Object key) {
        return super.remove(key(key));
    }

    public void set(String key, Object value) {
        put(key, value);
    }

    public Object get(String key, Object def) {
        Object value = get(key);
        return value == null ? def : value;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public String getString(String key, String def) {
        String value = getString(key);
        return value == null ? def : value;
    }

    /**
     * Reads through getLong and casts, so a value beyond int range keeps only its low 32 bits.
     */
    public int getInt(String key) {
        return (int) getLong(key);
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value instanceof Number)
            return ((Number) value).longValue();
        try {
            // A numeric string such as " 42 " is trimmed and parsed to 42; text such as "abc" or a
            // decimal such as "4.5" fails parsing and yields 0.
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public EntityBean getBean(String key) {
        Object value = get(key);
        return value instanceof EntityBean ? (EntityBean) value : null;
    }

    public EntityBean[] getBeans(String key) {
        Object value = get(key);
        if (value instanceof EntityBean[])
            return (EntityBean[]) value;
        if (value instanceof Collection)
            value = ((Collection<?>) value).toArray();
        // Items that are not EntityBeans become null slots, so the result keeps the source's
        // length and positions.
        if (value instanceof Object[]) {
            Object[] items = (Object[]) value;
            EntityBean[] beans = new EntityBean[items.length];
            for (int i = 0; i < items.length; i++)
                beans[i] = items[i] instanceof EntityBean ? (EntityBean) items[i] : null;
            return beans;
        }
        return value instanceof EntityBean ? new EntityBean[]{(EntityBean) value} : null;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
