package com.talvorio.edk.core

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat

class PermissionsManager(_unityObjectName: String) : EDiPSDKObject(_unityObjectName)
{
    val TAG = "PermissionsManager"
    /**
     * Results with any other code belong to other registered objects and are ignored here.
     */
    val PERMISSION_REQUEST_CODE = 123

    fun initialize(): Boolean
    {
        // Results reach this object only after registration; the return value is always true.
        EDiPSDKObject.registerEDiPSDKObject(this);
        return true;
    }

    fun destroy()
    {
        EDiPSDKObject.unregisterEDiPSDKObject(this);
    }

    // Let user open the app permissions window page, so he can change permissions himself
    fun openAppPermissionWindow()
    {
        //Open the specific App Info page:
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", edipActivity.packageName, null)
        intent.data = uri
        // NEW_TASK opens the settings page as its own task, outside the Unity activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        unityActivity.startActivity(intent)
    }

    fun checkForPermission(permissionName: String): Boolean
    {
        // Check if permission has been granted
        return ActivityCompat.checkSelfPermission(edipActivity, permissionName) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermission(permissionName: String, skipRationaleCheck: Boolean)
    {
        // If skipping or theres no point showing a rationale, just request the permission from user
        if (skipRationaleCheck || !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName))
        {
            requestPermissionInternal(permissionName)
        }
        else
        {
            // Otherwise show message stating why we're requesting permission
            showRequestPermissionRationale(permissionName)
        }
    }

    private fun requestPermissionInternal(permissionName: String)
    {
        // Request permission from user
        val permissionNamesArray = arrayOf(permissionName)
        // Below API 23 nothing is requested and Unity receives no reply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            edipActivity.requestPermissions(permissionNamesArray, PERMISSION_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?)
    {
        // Empty grantResults counts as a denial.
        if (requestCode != PERMISSION_REQUEST_CODE)
            return

        if (permissions == null)
            return

        if (permissions.isEmpty())
            return

        // Requests carry one permission, so only the first entry is read.
        val requestedPermissionName = permissions[0]

        if (requestedPermissionName.isEmpty())
            return

        // Did user grant permission?
        if (grantResults != null && !grantResults.isEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // Yes -> Report it to Unity
            unitySendMessage(unityObjectName, "PermissionGranted", requestedPermissionName)
        }
        else
        {
            // No - > Should it be rationalized now?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, requestedPermissionName))
            {
                showRequestPermissionRationale(requestedPermissionName);
            }
            else
            {
                showRequestPermissionRationaleToOpenSettings(requestedPermissionName);
            }
        }
    }

    private fun showRequestPermissionRationale(permissionName: String)
    {
        unitySendMessage(unityObjectName, "PermissionDenied", permissionName + "|" + "PermissionRationale");
    }

    private fun showRequestPermissionRationaleToOpenSettings(permissionName: String)
    {
        unitySendMessage(unityObjectName, "PermissionDenied", permissionName + "|" + "RationaleToOpenSettings");
    }
}
