/*
 * Keeps one step of history: update moves currentValue into previousValue before storing the new
 * value, while commitCurrent alone leaves both equal.
 */
package com.qualera.gen;

/**
 * Holds a current value and the value it replaced.
 */
public class ValueHistory {

    public Object previousValue, currentValue;

    public void commitCurrent() {
        this.previousValue = this.currentValue;
    }

    public void update(Object newValue) {
        commitCurrent();
        this.currentValue = newValue;
    }
}
