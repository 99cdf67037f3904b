/*
 * Static cache for isActivated: a call count and the last known result.
 */
package app.activate;

public final class ActivationState {
    static int counter = 0;
    static boolean activated = false;
}
