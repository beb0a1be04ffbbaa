/*
 * Service that accepts no binding: onBind returns null, so clients can only start it.
 */
package com.jalrator.com.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MgsJPushSerice extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
