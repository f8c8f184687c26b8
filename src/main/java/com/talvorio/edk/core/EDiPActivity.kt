/*
 * Hosts the Unity player, checks Google Play services on create and on every resume, and passes
 * activity and permission results to the EDiPSDKObject companion, which hands them to each
 * registered object. New intents are not handled here but are repackaged for Firebase's
 * MessageForwardingService.
 */
package com.talvorio.edk.core

import android.content.Intent
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.MessageForwardingService
import com.unity3d.player.UnityPlayerActivity

open class EDiPActivity : UnityPlayerActivity() 
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        // Any player already held in the field is quit and cleared before super.onCreate runs.
        if (mUnityPlayer != null)
        {
            mUnityPlayer.quit()
            mUnityPlayer = null
        }
        super.onCreate(savedInstanceState)
        checkPlayServices()
    }

    override fun onResume() 
    {
        super.onResume()
        checkPlayServices()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) 
    {
        super.onActivityResult(requestCode, resultCode, data)
        EDiPSDKObject.onActivityResult(requestCode, resultCode, data);
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) 
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EDiPSDKObject.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    fun checkPlayServices() 
    {
        // Check if Google Play Services is available
        var googleAPI = GoogleApiAvailability.getInstance();
        val result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            // Only a status other than SUCCESS triggers the prompt; the returned task is ignored,
            // so the check simply runs again on the next resume.
            googleAPI.makeGooglePlayServicesAvailable(this);
        }
    }

    override fun onNewIntent(intent: Intent?)
    {
        // Copies the incoming intent's extras and data into a new intent aimed at the forwarding
        // service, using the RECEIVE action.
        val forwardIntent = Intent(this, MessageForwardingService::class.java);
        forwardIntent.action = "com.google.android.c2dm.intent.RECEIVE";
        forwardIntent.putExtras(intent);
        
        forwardIntent.setData(intent!!.data)

        startService(forwardIntent);
    }
}
