package com.pelmetix.lib.preference;

/**
 * An object that contains a target class token.
 */
public interface TargetClassProvider {

    /**
     * Gets the target class
     */
    Class getTargetClass();
}
