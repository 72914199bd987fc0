// Stand-in for Mojang com.mojang.serialization.Codec (not rebuilt here): only what the mod calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/** Decoder from JSON (gson) to values; encoding is not needed here. */
@FunctionalInterface
public interface Codec<A> {
    /** decode one JSON value (stand-in helper; the real API is parse(JsonOps.INSTANCE, json)) */
    DataResult<A> parse(JsonElement json);

    /**
     * Ignores ops and casts the input to JsonElement, so any input that is not gson JSON throws
     * ClassCastException, unlike DataFixerUpper, which decodes through the given ops.
     */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return parse((JsonElement) input); }

    /** decode-only codec over raw JSON; an exception becomes an error result (stand-in helper) */
    static <A> Codec<A> fromJson(Function<JsonElement, A> decoder) {
        return json -> {
            try { return DataResult.success(decoder.apply(json)); }
            catch (RuntimeException e) { return DataResult.error(() -> String.valueOf(e.getMessage())); }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(o -> o.has(name) ? parse(o.get(name)) : DataResult.error(() -> "No key " + name + " in " + o));
    }
    /** missing, or present but not decodable, gives the default */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.of(o -> DataResult.success(o.has(name) && !o.get(name).isJsonNull() ? parse(o.get(name)).result().orElse(defaultValue) : defaultValue));
    }
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of(o -> DataResult.success(o.has(name) && !o.get(name).isJsonNull() ? parse(o.get(name)).result() : Optional.empty()));
    }
    default Codec<List<A>> listOf() {
        return json -> {
            if (!json.isJsonArray()) return DataResult.error(() -> "Not a list: " + json);
            List<A> out = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                DataResult<A> r = parse(e);
                if (r.result().isEmpty()) return DataResult.error(() -> r.error().get().message());
                out.add(r.result().get());
            }
            return DataResult.success(List.copyOf(out));
        };
    }
    /**
     * The from function is ignored since this stub never encodes; in DataFixerUpper it is used for
     * encoding.
     */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return json -> parse(json).flatMap(a -> to.apply(a).map(s -> (S) s));
    }

    private static <N> Codec<N> primitive(String what, Function<JsonElement, N> get, boolean number) {
        return json -> json.isJsonPrimitive() && (!number || json.getAsJsonPrimitive().isNumber())
                ? DataResult.success(get.apply(json)) : DataResult.error(() -> "Not a " + what + ": " + json);
    }
    Codec<Boolean> BOOL = json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean() ? DataResult.success(json.getAsBoolean())
            : json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber() ? DataResult.success(json.getAsInt() != 0) : DataResult.error(() -> "Not a boolean: " + json);
    /**
     * Rejects JSON booleans, while DataFixerUpper's JsonOps reads true as 1 and false as 0 for
     * numbers.
     */
    Codec<Integer> INT = primitive("number", JsonElement::getAsInt, true);
    Codec<Long> LONG = primitive("number", JsonElement::getAsLong, true);
    Codec<Float> FLOAT = primitive("number", JsonElement::getAsFloat, true);
    Codec<Double> DOUBLE = primitive("number", JsonElement::getAsDouble, true);
    Codec<String> STRING = json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isString() ? DataResult.success(json.getAsString()) : DataResult.error(() -> "Not a string: " + json);

    private static <N extends Comparable<N>> Codec<N> range(Codec<N> base, N min, N max) {
        return base.comapFlatMap(v -> v.compareTo(min) >= 0 && v.compareTo(max) <= 0 ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"), v -> v);
    }
    static Codec<Integer> intRange(int min, int max) { return range(INT, min, max); }
    static Codec<Float> floatRange(float min, float max) { return range(FLOAT, min, max); }
}
