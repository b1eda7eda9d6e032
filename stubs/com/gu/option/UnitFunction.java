// Stand-in for com.gu:option's UnitFunction (not served), which the served dirchooser library calls.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
