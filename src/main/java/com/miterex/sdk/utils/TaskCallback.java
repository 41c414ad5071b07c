/*
 * Three steps that executeAsyncTask calls in order: onPreExecute, runInBackground, onComplete.
 */
package com.miterex.sdk.utils;

public interface TaskCallback {
    void onPreExecute();

    void runInBackground();

    void onComplete();
}
