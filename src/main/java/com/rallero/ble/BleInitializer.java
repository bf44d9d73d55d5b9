/*
 * Stores the application-level Application with BleLib during androidx Startup, with no
 * prerequisite initializers.
 */
package com.rallero.ble;

import android.app.Application;
import android.content.Context;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

public class BleInitializer implements Initializer<Void> {

    @Override
    public Void create(Context context) {
        // Other classes in the library read this back through BleLib.getApplication().
        BleLib.setApplication((Application) context.getApplicationContext());
        return null;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
