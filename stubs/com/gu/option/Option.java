// Stand-in for com.gu:option (not served), which the served dirchooser library calls: an optional value.
package com.gu.option;

import java.util.NoSuchElementException;

public abstract class Option<T> {
    public static <T> Option<T> some(T value) {
        return new Some<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) None.INSTANCE;
    }

    /** some(value), or none() for null. */
    public static <T> Option<T> option(T value) {
        return value == null ? Option.<T>none() : some(value);
    }

    public abstract T get();

    public abstract void foreach(UnitFunction<T> function);

    private static final class Some<T> extends Option<T> {
        private final T value;

        Some(T value) {
            this.value = value;
        }

        @Override
        public T get() {
            return value;
        }

        @Override
        public void foreach(UnitFunction<T> function) {
            function.apply(value);
        }
    }

    private static final class None extends Option<Object> {
        static final None INSTANCE = new None();

        @Override
        public Object get() {
            throw new NoSuchElementException("none");
        }

        @Override
        public void foreach(UnitFunction<Object> function) {
        }
    }
}
