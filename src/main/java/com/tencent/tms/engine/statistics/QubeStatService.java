/*
 * Background service that forwards its create, start and destroy callbacks to the
 * UserStatActionManager singleton, which is initialised with the service as its context; binding
 * is not offered.
 */
package com.tencent.tms.engine.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class QubeStatService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UserStatActionManager.getInstance().initManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserStatActionManager.getInstance().onStartCommand(intent);
        // Not sticky: if the process is killed, the system does not recreate the service without a
        // new start request.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        UserStatActionManager.getInstance().destory();
        super.onDestroy();
    }
}
