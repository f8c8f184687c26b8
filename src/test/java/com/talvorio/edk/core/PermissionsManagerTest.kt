/*
 * Tests PermissionsManager("U") against a set-up EDiPActivity and reads what it reports to Unity
 * from the UnityPlayer stub. Answers are fed through the activity's onRequestPermissionsResult,
 * which reaches the manager only between initialize() and destroy(). Each report names the object
 * "U" and a method, either PermissionGranted or PermissionDenied, followed by the permission; a
 * denial adds "|PermissionRationale" when Android says a rationale is due, and
 * "|RationaleToOpenSettings" otherwise. Only answers with request code 123 and a non-empty
 * permission name are reported.
 */
package com.talvorio.edk.core

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.Settings
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsManagerTest
{
    // Set up before the manager is built, since each test reaches the activity only through the
    // manager's calls.
    private val activity = Robolectric.buildActivity(EDiPActivity::class.java).setup().get()
    private val manager = PermissionsManager("U")

    @After
    fun tearDown()
    {
        // The first test has already destroyed the manager, so calling destroy a second time must
        // be harmless.
        manager.destroy()
        UnityPlayer.sentMessages.clear()
    }

    // Joins each message into "object method message", for example "U PermissionGranted
    // android.permission.CAMERA".
    private fun sent() = UnityPlayer.sentMessages.map { it.joinToString(" ") }

    // The default 123 is the code the manager itself requests with, as the rationale test checks.
    private fun answer(permissions: Array<String>?, grantResults: IntArray?, requestCode: Int = 123) =
        activity.onRequestPermissionsResult(requestCode, permissions, grantResults)

    @Test
    fun resultsReachTheManagerFromInitializeUntilDestroy()
    {
        assertTrue(manager.initialize())
        answer(arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
        manager.destroy()
        // After destroy this grant is not reported, leaving one message.
        answer(arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
        assertEquals(listOf("U PermissionGranted $CAMERA"), sent())
    }

    @Test
    fun checkForPermissionIsTrueOnlyWhenGranted()
    {
        assertFalse(manager.checkForPermission(CAMERA))
        shadowOf(activity.application).grantPermissions(CAMERA)
        assertTrue(manager.checkForPermission(CAMERA))
    }

    @Test
    fun requestPermissionAsksAndroidUnlessARationaleIsDue()
    {
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        // With a rationale due and skip false, Android is not asked; the manager reports a denial
        // with PermissionRationale instead.
        manager.requestPermission(CAMERA, false)
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(listOf("U PermissionDenied $CAMERA|PermissionRationale"), sent())
        // CAMERA still has its rationale flag set, but skip true asks anyway; RECORD_AUDIO has no
        // rationale, so skip false asks too.
        for ((name, skip) in listOf(CAMERA to true, RECORD_AUDIO to false))
        {
            manager.requestPermission(name, skip)
            val asked = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(name) to 123, asked.requestedPermissions.toList() to asked.requestCode)
        }
    }

    @Test
    fun answerIsReportedToUnityUnlessItIsAnothersOrNamesNothing()
    {
        manager.initialize()
        // Only RECORD_AUDIO has a rationale set, so CAMERA's denials below carry
        // RationaleToOpenSettings.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true)
        answer(arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
        answer(arrayOf(RECORD_AUDIO), intArrayOf(PERMISSION_DENIED))
        answer(arrayOf(CAMERA), intArrayOf(PERMISSION_DENIED))
        // An empty result array for a named permission counts as a denial.
        answer(arrayOf(CAMERA), intArrayOf())
        // Code 124 belongs to another request and is ignored.
        answer(arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED), 124)
        // A null, empty or blank permission name produces no message.
        answer(null, null)
        answer(arrayOf(), intArrayOf())
        answer(arrayOf(""), intArrayOf(PERMISSION_GRANTED))
        assertEquals(listOf("U PermissionGranted $CAMERA", "U PermissionDenied $RECORD_AUDIO|PermissionRationale",
            "U PermissionDenied $CAMERA|RationaleToOpenSettings", "U PermissionDenied $CAMERA|RationaleToOpenSettings"), sent())
    }

    @Test
    fun openAppPermissionWindowOpensTheAppsSettingsPage()
    {
        manager.openAppPermissionWindow()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertEquals("package:" + activity.packageName, started.dataString)
        // Masks out the other flags, since only NEW_TASK must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
