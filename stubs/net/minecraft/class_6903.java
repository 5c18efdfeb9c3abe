package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.Map;

/** Stand-in for the game's registry-aware dynamic ops: wraps a delegate format (registry ids resolve through class_5455). */
public class class_6903<T> implements DynamicOps<T> {
    /**
     * Every method here only forwards to the delegate, unlike the game's registry ops, which also
     * look up registries to read and write registry entries by id.
     */
    private final DynamicOps<T> delegate;
    class_6903(DynamicOps<T> delegate) { this.delegate = delegate; }

    @Override public T createString(String value) { return delegate.createString(value); }
    @Override public T createNumeric(Number value) { return delegate.createNumeric(value); }
    @Override public T createBoolean(boolean value) { return delegate.createBoolean(value); }
    @Override public T createList(List<T> values) { return delegate.createList(values); }
    @Override public T createMap(Map<String, T> values) { return delegate.createMap(values); }
    @Override public DataResult<String> getStringValue(T in) { return delegate.getStringValue(in); }
    @Override public DataResult<Number> getNumberValue(T in) { return delegate.getNumberValue(in); }
    @Override public DataResult<Boolean> getBooleanValue(T in) { return delegate.getBooleanValue(in); }
    @Override public DataResult<List<T>> getList(T in) { return delegate.getList(in); }
    @Override public DataResult<Map<String, T>> getMap(T in) { return delegate.getMap(in); }
}
