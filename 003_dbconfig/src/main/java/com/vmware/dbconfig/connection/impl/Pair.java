/*
 * Holds two values of independent types, each set once in the constructor, such as a driver
 * returned with its parameter set.
 */
package com.vmware.dbconfig.connection.impl;

/**
 * Two values returned together.
 */
public class Pair<F, S> {

    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return this.first;
    }

    public S getSecond() {
        return this.second;
    }
}
