/*
 * Stand-in for com.luciofm.asynctaskcompat's AsyncTaskCompat (not served by any registry): that library only
 * back-ports the modern android.os.AsyncTask behaviour (executeOnExecutor, serial/parallel executors) to old
 * Android versions. On current Android the platform AsyncTask already behaves that way, so GJHttpEngine simply
 * inherits execute(), executeOnExecutor(), publishProgress(), cancel() and isCancelled() from it.
 */
package com.luciofm.asynctaskcompat;

import android.os.AsyncTask;

public abstract class AsyncTaskCompat<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
