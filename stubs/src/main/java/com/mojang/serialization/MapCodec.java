// Stand-in for Mojang com.mojang.serialization.MapCodec (not rebuilt here): only what the mod calls.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

/** Reads one value from the members of a JSON object (a field, or a whole record). */
public abstract class MapCodec<A> {
    /** decode from the object's members (stand-in helper) */
    public abstract DataResult<A> decodeFrom(JsonObject object);

    public static <A> MapCodec<A> of(Function<JsonObject, DataResult<A>> decoder) {
        return new MapCodec<>() {
            @Override public DataResult<A> decodeFrom(JsonObject object) { return decoder.apply(object); }
        };
    }
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }
    public Codec<A> codec() {
        return json -> json.isJsonObject() ? decodeFrom(json.getAsJsonObject()) : DataResult.error(() -> "Not a JSON object: " + json);
    }
}
