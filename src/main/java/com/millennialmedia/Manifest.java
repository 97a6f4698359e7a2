/*
 * Exposes one permission name string as a constant in a nested class.
 */
package com.millennialmedia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.selvevik.flowlinebranch.permission.C2D_MESSAGE";
    }
}
