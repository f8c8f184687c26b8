/*
 * Robolectric tests that drive EDiPActivity through its lifecycle and check what it passes on.
 * Starting it makes it Unity's current activity and the activity every EDiPSDKObject sees. The
 * Play Services store prompt repeats on create and resume until the package is installed. Activity
 * results and permission answers reach each registered object once, in registration order, and new
 * intents are forwarded to Firebase's messaging service. The object registry and
 * UnityPlayer.sentMessages are static and outlive each test, so tearDown empties both; the
 * Recorder objects write into a log that belongs to each test instance.
 */
package com.talvorio.edk.core

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EDiPActivityTest
{
    // Only built here, not created, so each test runs setup() itself and can then drive later
    // lifecycle steps or new intents.
    private val controller = Robolectric.buildActivity(EDiPActivity::class.java)
    private val log = ArrayList<String>()
    // "A" and "B" come back as unityObjectName, so the log shows which object received which call.
    private val first = Recorder("A")
    private val second = Recorder("B")

    private inner class Recorder(name: String) : EDiPSDKObject(name)
    {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
        {
            // Logs the name, request code, result code and intent action, for example "A 7 -1 x".
            log.add("$unityObjectName $requestCode $resultCode ${data?.action}")
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?)
        {
            // Only the first permission and result are logged, and a null array would throw here.
            log.add("$unityObjectName $requestCode ${permissions!![0]} ${grantResults!![0]}")
        }
    }

    @After
    fun tearDown()
    {
        EDiPSDKObject.unregisterEDiPSDKObject(first)
        EDiPSDKObject.unregisterEDiPSDKObject(second)
        // Without this, messages from one test would still be in the list in the next.
        UnityPlayer.sentMessages.clear()
    }

    @Test
    fun startMakesTheActivityUnitysCurrentActivity()
    {
        val activity = controller.setup().get()
        assertSame(activity, UnityPlayer.currentActivity)
        // The object is never registered in this test, yet all three of its activity getters
        // return the same instance.
        assertSame(activity, first.unityActivity)
        assertSame(activity, first.edipActivity)
        assertSame(activity, first.activity)
    }

    @Test
    fun playServicesPromptOpensOnCreateAndResumeUntilTheCheckSucceeds()
    {
        val shadow = shadowOf(controller.setup().get())
        assertEquals("market://details?id=com.google.android.gms", shadow.nextStartedActivity.dataString)
        // setup() runs both onCreate and onResume, so a second prompt is queued behind the first.
        assertNotNull(shadow.nextStartedActivity)
        controller.pause().resume()
        assertNotNull(shadow.nextStartedActivity)
        // Once the package exists, the stub's getPackageInfo succeeds, the check gives SUCCESS and
        // the next resume opens nothing.
        shadowOf(controller.get().packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        controller.pause().resume()
        assertNull(shadow.nextStartedActivity)
    }

    @Test
    fun resultsReachEachRegisteredObjectOnceUntilUnregistered()
    {
        val activity = controller.setup().get()
        EDiPSDKObject.registerEDiPSDKObject(first)
        // The duplicate registration still yields one log line per object and call.
        EDiPSDKObject.registerEDiPSDKObject(first)
        EDiPSDKObject.registerEDiPSDKObject(second)
        shadowOf(activity).callOnActivityResult(7, -1, Intent("x"))
        activity.onRequestPermissionsResult(5, arrayOf("p"), intArrayOf(0))
        EDiPSDKObject.unregisterEDiPSDKObject(first)
        // With A unregistered, code 6 reaches only B.
        activity.onRequestPermissionsResult(6, arrayOf("q"), intArrayOf(-1))
        assertEquals(listOf("A 7 -1 x", "B 7 -1 x", "A 5 p 0", "B 5 p 0", "B 6 q -1"), log)
    }

    @Test
    fun newIntentIsForwardedToMessageForwardingService()
    {
        controller.setup().newIntent(Intent().setData(Uri.parse("edk://tap")).putExtra("from", "tap"))
        val started = shadowOf(controller.get()).nextStartedService
        assertEquals("com.google.firebase.messaging.MessageForwardingService", started.component!!.className)
        assertEquals("com.google.android.c2dm.intent.RECEIVE", started.action)
        assertEquals("edk://tap", started.dataString)
        assertEquals("tap", started.getStringExtra("from"))
        // A null intent throws and starts no service, as the next line checks.
        assertThrows(NullPointerException::class.java) { controller.newIntent(null) }
        assertNull(shadowOf(controller.get()).nextStartedService)
    }

    @Test
    fun unitySendMessageReachesUnity()
    {
        // No lifecycle step runs in this test, so sending needs no activity.
        EDiPSDKObject.unitySendMessage("Object", "Method", "message")
        assertEquals(listOf(listOf("Object", "Method", "message")), UnityPlayer.sentMessages)
    }
}
