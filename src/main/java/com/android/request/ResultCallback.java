/*
 * Callbacks for an outcome: an object with script and type strings, a message, or an exception.
 */
package com.android.request;

public interface ResultCallback {
    public void onResult(Object o, String script, String type);

    public void onMessage(String msg, String result);

    public void onException(Exception e);
}
