/*
 * Single-method callback; implementers receive an int index through OnViewChange.
 */
package com.fennelin.listener;

public interface OnViewChangeListener {
    void OnViewChange(int index);
}
