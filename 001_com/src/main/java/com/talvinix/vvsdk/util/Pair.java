package com.talvinix.vvsdk.util;

public class Pair<F, S> {

    private F first;
    private S second;

    public void set(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return "Pair{" + first + ", " + second + "}";
    }
}
