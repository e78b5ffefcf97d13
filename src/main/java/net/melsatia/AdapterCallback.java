/*
 * No-op lifecycle hooks; subclasses override only those they need.
 */
package net.melsatia;

public abstract class AdapterCallback {
    public void onStart() {
    };

    public void onSuccess() {
    };

    public void onFailure() {
    };

    public void onComplete() {
    };
}
