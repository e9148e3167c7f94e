/*
 * Names the app's C2D_MESSAGE permission string for use from code.
 */
package net.calretor.bridge;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.calretor.bridge.permission.C2D_MESSAGE";
    }
}
