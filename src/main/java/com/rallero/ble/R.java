package com.rallero.ble;

public final class R {
    private R() {
    }
}
