/*
 * Runs the plug-in's permission flow end to end and prints each step instead of asserting. It
 * checks and requests CAMERA and RECORD_AUDIO, feeds back one grant and one denial through the
 * activity, then prints what Unity would receive.
 */
package com.talvorio.edk.core

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The example, not a test: Android (Robolectric) starts the game's activity; this does Unity's part.
@RunWith(RobolectricTestRunner::class)
class UnityHostExample
{
    @Test
    fun run()
    {
        val activity = Robolectric.buildActivity(EDiPActivity::class.java).setup().get()
        // Every message sent to Unity names "PermissionsReceiver" first.
        val manager = PermissionsManager("PermissionsReceiver")
        println("initialize() = " + manager.initialize())
        for (name in listOf(CAMERA, RECORD_AUDIO))
        {
            println("checkForPermission($name) = " + manager.checkForPermission(name))
            manager.requestPermission(name, false)
            // Read after each request, because lastRequestedPermission keeps only the most recent
            // one.
            println("requestPermission($name, false) asked Android for " + shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        }
        // Android answers: the first granted, the second denied.
        activity.onRequestPermissionsResult(manager.PERMISSION_REQUEST_CODE, arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
        // No rationale is set for RECORD_AUDIO, so this denial is reported with
        // RationaleToOpenSettings.
        activity.onRequestPermissionsResult(manager.PERMISSION_REQUEST_CODE, arrayOf(RECORD_AUDIO), intArrayOf(PERMISSION_DENIED))
        for (message in UnityPlayer.sentMessages)
            println("Unity received: " + message.joinToString(" "))
        // sentMessages is not cleared here and stays in the static list.
        manager.destroy()
    }
}
