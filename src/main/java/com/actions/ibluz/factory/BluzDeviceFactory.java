/*
 * Each getDevice call builds a new BluzConnector with its own receiver registration.
 */
package com.actions.ibluz.factory;

import android.content.Context;

public class BluzDeviceFactory {
    public static IBluzDevice getDevice(Context context) {
        return new BluzConnector(context);
    }
}
