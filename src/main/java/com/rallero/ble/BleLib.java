/*
 * Holds one process-wide Application set by BleInitializer; it stays null until that runs.
 */
package com.rallero.ble;

import android.app.Application;

class BleLib {

    private static Application application;

    static void setApplication(Application app) {
        application = app;
    }

    static Application getApplication() {
        return application;
    }
}
