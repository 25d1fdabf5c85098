/*
 * Holds the permission name string constant declared for this app package.
 */
package com.rallevik;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
