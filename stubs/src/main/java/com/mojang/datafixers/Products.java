// Stand-in for Mojang com.mojang.datafixers.Products (not rebuilt here): only what the mod calls.
package com.mojang.datafixers;

import com.mojang.datafixers.util.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Groups of record fields (from RecordCodecBuilder.Instance.group) waiting for the constructor in apply. */
public interface Products {
    /** the grouped field builders, in order (stand-in helper) */
    List<RecordCodecBuilder<?, ?>> parts();

    private static List<RecordCodecBuilder<?, ?>> join(Products a, Products b) { List<RecordCodecBuilder<?, ?>> l = new ArrayList<>(a.parts()); l.addAll(b.parts()); return l; }

    @SuppressWarnings("unchecked")
    record P1<F, T1>(List<RecordCodecBuilder<?, ?>> parts) implements Products {
        /**
         * The instance argument is ignored here; the parts are combined directly, whereas
         * DataFixerUpper builds the result through the instance.
         */
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function<T1, R> f) {
            return RecordCodecBuilder.combine(parts, v -> f.apply((T1) v[0]));
        }
        /**
         * Only P1 offers and here; in DataFixerUpper the larger products can be extended too.
         */
        public <T2> P2<F, T1,T2> and(P1<F, T2> p) { return new P2<>(join(this, p)); }
        public <T2,T3> P3<F, T1,T2,T3> and(P2<F, T2,T3> p) { return new P3<>(join(this, p)); }
        public <T2,T3,T4> P4<F, T1,T2,T3,T4> and(P3<F, T2,T3,T4> p) { return new P4<>(join(this, p)); }
        public <T2,T3,T4,T5> P5<F, T1,T2,T3,T4,T5> and(P4<F, T2,T3,T4,T5> p) { return new P5<>(join(this, p)); }
        public <T2,T3,T4,T5,T6> P6<F, T1,T2,T3,T4,T5,T6> and(P5<F, T2,T3,T4,T5,T6> p) { return new P6<>(join(this, p)); }
    }
    @SuppressWarnings("unchecked")
    record P2<F, T1,T2>(List<RecordCodecBuilder<?, ?>> parts) implements Products {
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, BiFunction<T1,T2, R> f) {
            return RecordCodecBuilder.combine(parts, v -> f.apply((T1) v[0], (T2) v[1]));
        }
    }
    @SuppressWarnings("unchecked")
    record P3<F, T1,T2,T3>(List<RecordCodecBuilder<?, ?>> parts) implements Products {
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function3<T1,T2,T3, R> f) {
            return RecordCodecBuilder.combine(parts, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }
    @SuppressWarnings("unchecked")
    record P4<F, T1,T2,T3,T4>(List<RecordCodecBuilder<?, ?>> parts) implements Products {
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function4<T1,T2,T3,T4, R> f) {
            return RecordCodecBuilder.combine(parts, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }
    @SuppressWarnings("unchecked")
    record P5<F, T1,T2,T3,T4,T5>(List<RecordCodecBuilder<?, ?>> parts) implements Products {
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function5<T1,T2,T3,T4,T5, R> f) {
            return RecordCodecBuilder.combine(parts, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }
    @SuppressWarnings("unchecked")
    record P6<F, T1,T2,T3,T4,T5,T6>(List<RecordCodecBuilder<?, ?>> parts) implements Products {
        public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function6<T1,T2,T3,T4,T5,T6, R> f) {
            return RecordCodecBuilder.combine(parts, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
        }
    }
}
