// Stand-in for Mojang com.mojang.serialization.codecs.RecordCodecBuilder (not rebuilt here): only what the mod calls.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;

/** One field of a record (its decoder and getter), or a whole record decoder built by apply. */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    /**
     * Each builder decodes straight from a Gson JsonObject and keeps no encoder, because the
     * getter given to of is dropped. Mojang's RecordCodecBuilder works through any DynamicOps and
     * also encodes through the field getters, so codecs from create and mapCodec here can only
     * read JSON.
     */
    private final Function<JsonObject, DataResult<F>> decoder;

    private RecordCodecBuilder(Function<JsonObject, DataResult<F>> decoder) { this.decoder = decoder; }

    /** a field read by the map codec; the getter is for encoding, which is not needed here */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) { return new RecordCodecBuilder<>(codec::decodeFrom); }
    /** a field that always has this value */
    public static <O, F> RecordCodecBuilder<O, F> point(F value) { return new RecordCodecBuilder<>(o -> DataResult.success(value)); }

    /** decodes all parts in order, then builds the value (stand-in helper for Products.apply) */
    @SuppressWarnings("unchecked")
    public static <O, R> RecordCodecBuilder<O, R> combine(List<RecordCodecBuilder<?, ?>> parts, Function<Object[], R> build) {
        return new RecordCodecBuilder<>(obj -> {
            Object[] values = new Object[parts.size()];
            for (int i = 0; i < values.length; i++) {
                DataResult<?> r = ((RecordCodecBuilder<?, Object>) parts.get(i)).decoder.apply(obj);
                if (!r.isSuccess()) return DataResult.error(() -> r.error().get().message());
                values[i] = r.result().orElse(null);
            }
            return DataResult.success(build.apply(values));
        });
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) { return mapCodec(builder).codec(); }
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> b = (RecordCodecBuilder<O, O>) builder.apply(new Instance<>());
        return MapCodec.of(b.decoder);
    }

    /** marker type of record builders */
    public static final class Mu<O> {}

    public static final class Instance<O> {
        public <T1> Products.P1<Mu<O>, T1> group(RecordCodecBuilder<O, T1> t1) { return new Products.P1<>(List.of(t1)); }
        public <T1, T2> Products.P2<Mu<O>, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) { return new Products.P2<>(List.of(t1, t2)); }
        public <T1, T2, T3> Products.P3<Mu<O>, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) { return new Products.P3<>(List.of(t1, t2, t3)); }
        public <T1, T2, T3, T4> Products.P4<Mu<O>, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) { return new Products.P4<>(List.of(t1, t2, t3, t4)); }
        public <T1, T2, T3, T4, T5> Products.P5<Mu<O>, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) { return new Products.P5<>(List.of(t1, t2, t3, t4, t5)); }
        public <T1, T2, T3, T4, T5, T6> Products.P6<Mu<O>, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) { return new Products.P6<>(List.of(t1, t2, t3, t4, t5, t6)); }
        public <A> RecordCodecBuilder<O, A> point(A value) { return RecordCodecBuilder.point(value); }
    }
}
