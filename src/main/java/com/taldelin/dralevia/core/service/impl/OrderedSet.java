package com.taldelin.dralevia.core.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * A list without duplicates that is also a {@link Set}: for the few service results that callers
 * assign both to List and to Set variables. Keeps the order in which elements were added.
 */
final class OrderedSet<E> extends ArrayList<E> implements Set<E> {

    private static final long serialVersionUID = 1L;

    /**
     * Duplicates in the input are dropped, keeping the first occurrence.
     */
    OrderedSet(Collection<? extends E> elements) {
        super(elements.size());
        addAll(elements);
    }

    @Override
    public boolean add(E e) {
        // contains is a linear scan, so adding n elements costs O(n²).
        return !contains(e) && super.add(e);
    }

    @Override
    public void add(int index, E e) {
        if (!contains(e)) {
            super.add(index, e);
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean changed = false;
        for (E e : c) {
            changed |= add(e);
        }
        return changed;
    }

    /**
     * Unchecked: the caller's target type decides C. Any type other than List, Set or their
     * supertypes fails with ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    static <C> C of(Collection<?> elements) {
        return (C) new OrderedSet<Object>(elements);
    }
}
