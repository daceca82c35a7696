package com.bramerel.collage.musically.grid.task;

import android.os.AsyncTask;

/**
 * The app's base for background tasks; all work is done by AsyncTask.
 */
public abstract class CustomAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
