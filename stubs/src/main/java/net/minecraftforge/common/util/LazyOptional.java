// Stand-in for Forge net.minecraftforge.common.util.LazyOptional (not rebuilt here): only what the mod calls.
package net.minecraftforge.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;

/** A value made on first use; invalidate() empties it for good and tells the listeners. */
public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private NonNullSupplier<T> supplier;
    private T value;
    private boolean valid = true;
    private final List<NonNullConsumer<LazyOptional<T>>> listeners = new ArrayList<>();

    private LazyOptional(NonNullSupplier<T> supplier) {
        this.supplier = supplier;
        this.valid = supplier != null;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    private T getValue() {
        if (!valid) {
            return null;
        }
        // A supplier that returns null leaves value null, so the next call asks it again; Forge
        // throws IllegalStateException for a null supplier result.
        if (value == null && supplier != null) {
            value = supplier.get();
        }
        return value;
    }

    public boolean isPresent() {
        return getValue() != null;
    }

    public T orElse(T other) {
        T v = getValue();
        return v != null ? v : other;
    }

    public T orElseThrow() {
        T v = getValue();
        if (v == null) {
            throw new NoSuchElementException("No value present");
        }
        return v;
    }

    public Optional<T> resolve() {
        return Optional.ofNullable(getValue());
    }

    public void addListener(NonNullConsumer<LazyOptional<T>> listener) {
        if (valid) {
            listeners.add(listener);
        } else {
            listener.accept(this);
        }
    }

    public void invalidate() {
        if (valid && this != EMPTY) {
            valid = false;
            listeners.forEach(l -> l.accept(this));
        }
    }
}
