// Stand-in for the forwarding service of Firebase's Unity SDK, which no registry serves: a plain Service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessageForwardingService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
