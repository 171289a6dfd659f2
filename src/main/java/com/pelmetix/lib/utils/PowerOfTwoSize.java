/*
 * Fixed power-of-two side lengths from 64 to 2048, each exposing its length in pixels as size.
 */
package com.pelmetix.lib.utils;

public enum PowerOfTwoSize {

    Q64(64),
    Q128(128),
    Q256(256),
    Q512(512),
    Q1024(1024),
    Q2048(2048);

    public final int size;

    PowerOfTwoSize(int size) {
        this.size = size;
    }

}
