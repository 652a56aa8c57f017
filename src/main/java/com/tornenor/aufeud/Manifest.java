/*
 * Holds the app's custom permission names as string constants, grouped under a nested permission
 * class.
 */
package com.tornenor.aufeud;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.tornenor.aufeud.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.tornenor.aufeud.permission.RECEIVE_ADM_MESSAGE";
        public static final String UA_DATA = "com.tornenor.aufeud.permission.UA_DATA";
    }
}
