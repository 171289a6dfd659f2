package com.pelmetix.lib.preference;

/**
 * A type of date-and-time selector.
 */
public enum DateTimeType {

    /**
     * Selects which parts of a date and time are offered.
     */
    DateTime, Time, Date
}
