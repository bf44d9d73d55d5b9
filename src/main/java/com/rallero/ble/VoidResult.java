package com.rallero.ble;

/**
 * The result of a command that reports success without a value.
 */
public enum VoidResult {
    INSTANCE
}
