/*
 * Receives a request's result text, which RequestDispatcher delivers on the main thread.
 */
package net.rentarex;

public interface ResponseCallback {
    void onSuccess(String data);

    void onFailure(String msg);
}
