/*
 * Three ordered quality tiers, chosen by TextureSizes from the display size.
 */
package com.pelmetix.lib.utils;

public enum QualityLevel {
    Low,
    Normal,
    High;
}
