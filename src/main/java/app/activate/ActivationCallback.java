/*
 * Receives the outcome of an activation attempt, reported once it finishes.
 */
package app.activate;

public interface ActivationCallback {
    void onSuccess();

    void onFailure();
}
