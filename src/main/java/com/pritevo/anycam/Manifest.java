/*
 * Custom permission names for receiving push messages, grouped in a nested class the way the
 * platform's Manifest groups them.
 */
package com.pritevo.anycam;

public final class Manifest {
    public static final class permission {
        /**
         * 小米推送权限
         */
        public static final String MIPUSH_RECEIVE = "com.pritevo.anycam.v12.permission.MIPUSH_RECEIVE";
        public static final String C2D_MESSAGE = "com.pritevo.anycam.v12.permission.C2D_MESSAGE";
    }
}
