/*
 * Runs StatisticsManager.runCleanup with the stored context on an AsyncTask background thread;
 * nothing is passed in or returned.
 */
package com.qihoo.padbrowser.tracking;

import android.content.Context;
import android.os.AsyncTask;

class CleanupTask extends AsyncTask<Void, Void, Void>
{
  final Context context;
  final StatisticsManager manager;

  CleanupTask(StatisticsManager manager, Context context)
  {
    this.manager = manager;
    this.context = context;
  }

  @Override
  protected Void doInBackground(Void[] params)
  {
    this.manager.runCleanup(this.context);
    return null;
  }
}
