/*
 * Holds the app's custom push-message receive permission name as a string constant.
 */
package com.valrodor.crowd;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.valrodor.crowd.permission.MIPUSH_RECEIVE";
    }
}
