// Stand-in for Minecraft net.minecraft.core.NonNullList (not rebuilt here): only what the mod calls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    protected NonNullList(List<E> list, E defaultValue) { this.list = list; this.defaultValue = defaultValue; }

    /** create: growable, no default */
    public static <E> NonNullList<E> m_122779_() { return new NonNullList<>(new ArrayList<>(), null); }
    /** withSize: fixed size, filled with the default */
    public static <E> NonNullList<E> m_122780_(int size, E def) {
        Objects.requireNonNull(def);
        Object[] a = new Object[size];
        Arrays.fill(a, def);
        @SuppressWarnings("unchecked") List<E> l = (List<E>) Arrays.asList(a);
        return new NonNullList<>(l, def);
    }
    /** of(default, elements...) */
    @SafeVarargs
    public static <E> NonNullList<E> m_122783_(E def, E... elements) { return new NonNullList<>(Arrays.asList(elements), def); }

    @Override public E get(int i) { return list.get(i); }
    @Override public E set(int i, E e) { return list.set(i, Objects.requireNonNull(e)); }
    @Override public void add(int i, E e) { list.add(i, Objects.requireNonNull(e)); }
    @Override public E remove(int i) { return list.remove(i); }
    @Override public int size() { return list.size(); }
    /** clear: resets to the default when fixed size */
    @Override public void clear() {
        if (defaultValue == null) list.clear();
        else for (int i = 0; i < list.size(); i++) list.set(i, defaultValue);
    }
}
