package com.mojang.serialization;

/** Stand-in for the serialization library's codec: encodes a value into, and parses it from, any ops' format. */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
