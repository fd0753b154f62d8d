/*
 * Handles the runtime state a Bluetooth feature needs. mayRequestLocation asks the user for any
 * missing location, storage and Bluetooth permissions, checkHasAllPermission reports whether that
 * same set is granted, and checkPermission checks that the Bluetooth adapter and a location
 * provider are switched on. Both permission methods branch on the same SDK levels and list the
 * same permissions per level, so a permission added to one must be added to the other. Nothing
 * here keeps state, and requesting is asynchronous, so the grant state is only known after the
 * activity receives its permission result.
 */
package com.torveza.utils.byKotlin

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.torveza.utils.AppUtils

object BluetoothUtil {
    /**
     * Takes an Activity because the request dialog is tied to it. The answer goes to that
     * activity's onRequestPermissionsResult with request code 0; it is not returned here.
     */
    fun mayRequestLocation(context: Activity) {
        // API 31 added BLUETOOTH_SCAN and BLUETOOTH_CONNECT as runtime permissions, so from that
        // level the set grows from six to eight. Below 23, permissions are granted at install time
        // and the method does nothing.
        if (Build.VERSION.SDK_INT >= 31) {
            val permissionCheck_location1 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            val permissionCheck_location2 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            val permissionCheck_permission1 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
            val permissionCheck_permission2 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val permissionCheck_bluetooth1 = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH)
            val permissionCheck_bluetooth2 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN)
            val permissionCheck_bluetooth3 = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)
            val permissionCheck_bluetooth4 = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
            // If any one of the eight is not granted, the whole set is requested, not just the
            // missing ones. When all are granted, no dialog is shown.
            if (permissionCheck_location1 != PackageManager.PERMISSION_GRANTED
                || permissionCheck_permission1 != PackageManager.PERMISSION_GRANTED
                || permissionCheck_permission2 != PackageManager.PERMISSION_GRANTED
                || permissionCheck_location2 != PackageManager.PERMISSION_GRANTED
                || permissionCheck_bluetooth1 != PackageManager.PERMISSION_GRANTED
                || permissionCheck_bluetooth2 != PackageManager.PERMISSION_GRANTED
                || permissionCheck_bluetooth3 != PackageManager.PERMISSION_GRANTED
                || permissionCheck_bluetooth4 != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(
                    context, arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ), 0
                )
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            // These are the same checks as above minus the two API 31 Bluetooth permissions, which
            // are not runtime permissions on these levels.
            val permissionCheck_location1 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            val permissionCheck_location2 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            val permissionCheck_permission1 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
            val permissionCheck_permission2 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val permissionCheck_bluetooth1 = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH)
            val permissionCheck_bluetooth2 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN)
            if (permissionCheck_location1 != PackageManager.PERMISSION_GRANTED
                || permissionCheck_permission1 != PackageManager.PERMISSION_GRANTED
                || permissionCheck_permission2 != PackageManager.PERMISSION_GRANTED
                || permissionCheck_location2 != PackageManager.PERMISSION_GRANTED
                || permissionCheck_bluetooth1 != PackageManager.PERMISSION_GRANTED
                || permissionCheck_bluetooth2 != PackageManager.PERMISSION_GRANTED) {
                // Requests the six-permission set with the same code 0, so the activity's handler
                // cannot tell which SDK branch sent the request.
                ActivityCompat.requestPermissions(
                    context, arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN
                    ), 0
                )
            }
        }
    }

    /**
     * Mirrors mayRequestLocation's permission sets without asking the user, so it can be called
     * from any Context, for example to gate a scan or to re-check after a request returns.
     */
    fun checkHasAllPermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= 31) {
            val permissionCheck_location1 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            val permissionCheck_location2 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            val permissionCheck_permission1 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
            val permissionCheck_permission2 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val permissionCheck_bluetooth1 = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH)
            val permissionCheck_bluetooth2 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN)
            val permissionCheck_bluetooth3 = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)
            val permissionCheck_bluetooth4 = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
            // True only when all eight are granted. A single denied permission, such as storage,
            // makes the result false even if every Bluetooth permission is granted.
            return permissionCheck_location1 == PackageManager.PERMISSION_GRANTED
                && permissionCheck_permission1 == PackageManager.PERMISSION_GRANTED
                && permissionCheck_permission2 == PackageManager.PERMISSION_GRANTED
                && permissionCheck_location2 == PackageManager.PERMISSION_GRANTED
                && permissionCheck_bluetooth1 == PackageManager.PERMISSION_GRANTED
                && permissionCheck_bluetooth2 == PackageManager.PERMISSION_GRANTED
                && permissionCheck_bluetooth3 == PackageManager.PERMISSION_GRANTED
                && permissionCheck_bluetooth4 == PackageManager.PERMISSION_GRANTED
        } else if (Build.VERSION.SDK_INT >= 23) {
            val permissionCheck_location1 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            val permissionCheck_location2 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            val permissionCheck_permission1 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
            val permissionCheck_permission2 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val permissionCheck_bluetooth1 = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH)
            val permissionCheck_bluetooth2 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN)
            // The same rule applies to the six permissions used on API 23 to 30.
            return permissionCheck_location1 == PackageManager.PERMISSION_GRANTED
                && permissionCheck_permission1 == PackageManager.PERMISSION_GRANTED
                && permissionCheck_permission2 == PackageManager.PERMISSION_GRANTED
                && permissionCheck_location2 == PackageManager.PERMISSION_GRANTED
                && permissionCheck_bluetooth1 == PackageManager.PERMISSION_GRANTED
                && permissionCheck_bluetooth2 == PackageManager.PERMISSION_GRANTED
        }

        // Below API 23 there is nothing to check at run time, so every device on those levels
        // reports true.
        return true
    }

    /**
     * Checks device state, not runtime permissions: the Bluetooth radio must be on and at least
     * one location provider must be enabled. The checks run in this order and stop at the first
     * failure, so the user sees at most one toast per call.
     */
    fun checkPermission(context: Context): Boolean {
        // Uses the process-wide default adapter. The passed context is only used for the location
        // check.
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // If Bluetooth is off, the method returns false before location is looked at, so with both
        // off only the Bluetooth toast is shown.
        if (!adapter.isEnabled) {
            AppUtils.shortToast("蓝牙未开启")
            return false
        }
        if (!isLocServiceEnable(context)) {
            AppUtils.shortToast("位置服务未开启")
            return false
        }
        return true
    }

    /**
     * Returns true when either the GPS or the network provider is enabled. For example, GPS off
     * with network on gives true, and both off gives false.
     */
    private fun isLocServiceEnable(context: Context): Boolean {
        val locationManager = context
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val network = locationManager
            .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        val gps = locationManager
            .isProviderEnabled(LocationManager.GPS_PROVIDER)
        return gps || network
    }


}
