/*
 * Callbacks reporting a network load's start, result text, cancellation or failure.
 */
package com.fennelin.reader.network;

public interface NetworkTaskListener {
    void onLoadingStarted();
    void onLoadingComplete(String response);
    void onLoadingCancelled();
    void onLoadingFailed();
}
