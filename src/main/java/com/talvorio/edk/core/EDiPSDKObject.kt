/*
 * Base for native objects tied to a Unity object name, with getters that cast Unity's current
 * activity to the type needed. The companion keeps a static registry: EDiPActivity calls its
 * result methods, and those call the matching open hook on every registered object. The hooks do
 * nothing by default, so a subclass must register and override them to react.
 */
package com.talvorio.edk.core

import android.app.Activity
import android.content.Intent
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity

open class EDiPSDKObject(unityObjectName: String)
{

    val unityObjectName : String

    init
    {
        this.unityObjectName = unityObjectName
    }

    val unityActivity: UnityPlayerActivity
        get()
        {
            // Throws if the current activity is null or not a UnityPlayerActivity; edipActivity
            // and activity both rely on this getter.
            return UnityPlayer.currentActivity as UnityPlayerActivity
        }
    val edipActivity: EDiPActivity
        get()
        {
            // Also requires that activity to be an EDiPActivity or a subclass of it.
            return unityActivity as EDiPActivity
        }

    val activity: Activity
        get()
        {
            return unityActivity
        }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {}

    companion object
    {
        // Holds each object at most once, in registration order, because register checks contains
        // before adding.
        private var sm_EDiPSDKObjectsArray = ArrayList<EDiPSDKObject>()

        fun registerEDiPSDKObject(edipSDKObject: EDiPSDKObject)
        {
            synchronized (sm_EDiPSDKObjectsArray) {
                if (!sm_EDiPSDKObjectsArray.contains(edipSDKObject)) {
                    sm_EDiPSDKObjectsArray.add(edipSDKObject)
                }
            }
        }

        fun unregisterEDiPSDKObject(edipSDKObject: EDiPSDKObject)
        {
            synchronized (sm_EDiPSDKObjectsArray) {
                if (sm_EDiPSDKObjectsArray.contains(edipSDKObject)) {
                    sm_EDiPSDKObjectsArray.remove(edipSDKObject)
                }
            }
        }

        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
        {
            synchronized (sm_EDiPSDKObjectsArray)
            {
                for (edipSDKObject in sm_EDiPSDKObjectsArray)
                {
                    // Every registered object receives every result, so an override has to filter
                    // by requestCode itself.
                    edipSDKObject.onActivityResult(requestCode, resultCode, data)
                }
            }
        }

        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?)
        {
            for (edipSDKObject in sm_EDiPSDKObjectsArray)
            {
                edipSDKObject.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        fun unitySendMessage(objectName: String, methodName: String, message: String)
        {
            // Calls methodName on the Unity GameObject named objectName, passing message as its
            // one string argument.
            UnityPlayer.UnitySendMessage(objectName, methodName, message);
        }
    }
}
