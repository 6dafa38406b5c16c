package com.tencent.tms.qlauncher.compatibility;

/**
 * The platform's AsyncTask, under the name the statistics code imports.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
