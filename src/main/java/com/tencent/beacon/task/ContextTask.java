/*
 * Runnable that keeps a Context and hands it to BeaconHelper.handle when run.
 */
package com.tencent.beacon.task;

import android.content.Context;

public final class ContextTask implements Runnable
{
  /**
   * Set once in the constructor and passed unchanged on every run.
   */
  private Context context;
  
  public ContextTask(Context context)
  {
    this.context = context;
  }
  
  @Override
  public final void run()
  {
    BeaconHelper.handle(this.context);
  }
}
