package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the serialization library's dynamic ops: builds and reads one data format. */
public interface DynamicOps<T> {
    T createString(String value);
    /** Keeps the Java number type where the format can (Byte, Short, Integer, Long, Float, Double). */
    T createNumeric(Number value);
    T createBoolean(boolean value);
    T createList(List<T> values);
    T createMap(Map<String, T> values);

    DataResult<String> getStringValue(T input);
    DataResult<Number> getNumberValue(T input);
    DataResult<Boolean> getBooleanValue(T input);
    DataResult<List<T>> getList(T input);
    DataResult<Map<String, T>> getMap(T input);

    /** Copies a value into another format; null for a value neither format can hold (e.g. JSON null). */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        // Unconvertible values are dropped here; the library's JsonOps maps JSON null to the
        // output's empty value.
        DataResult<Map<String, T>> map = getMap(input);
        if (map.isSuccess()) {
            Map<String, U> m = new LinkedHashMap<>();
            map.getOrThrow().forEach((k, v) -> { U u = convertTo(out, v); if (u != null) m.put(k, u); });
            return out.createMap(m);
        }
        DataResult<List<T>> list = getList(input);
        if (list.isSuccess()) {
            return out.createList(list.getOrThrow().stream().map(v -> convertTo(out, v)).filter(v -> v != null).toList());
        }
        DataResult<String> s = getStringValue(input);
        if (s.isSuccess()) return out.createString(s.getOrThrow());
        DataResult<Number> n = getNumberValue(input);
        if (n.isSuccess()) return out.createNumeric(n.getOrThrow());
        DataResult<Boolean> b = getBooleanValue(input);
        return b.isSuccess() ? out.createBoolean(b.getOrThrow()) : null;
    }
}
