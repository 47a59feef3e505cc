// Stand-in for OkHttpUtils (com.zhy.http.okhttp.callback.Callback): what the app's upload
// callbacks extend: they turn the server's response into T and may watch the progress.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class Callback<T> {

    /** Turns the response into the callback's result. */
    public abstract T parseNetworkResponse(Response response, int id);

    /** Progress of the upload, from 0 to 1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }
}
