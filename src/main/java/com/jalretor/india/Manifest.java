/*
 * Holds a string constant naming an Android media content control permission.
 */
package com.jalretor.india;

public final class Manifest {
    public static final class permission {
        public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
    }
}
