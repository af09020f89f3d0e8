/*
 * Holds the permission name string used by the app.
 */
package com.dorvevia.xiaohua;

public final class Manifest {
    public static final class permission {
        public static final String DEVICE_STATE="com.ut.permission.DEVICE_STATE";
    }
}
