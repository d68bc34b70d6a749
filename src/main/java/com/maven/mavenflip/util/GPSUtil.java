/*
 * Drives the runtime location-permission flow and keeps its outcomes in the default
 * SharedPreferences. hasGPSPermission counts as granted only when both fine and coarse location
 * are granted. requestForSpecificPermission shows a dialog whose OK button starts the system
 * request with REQUEST_GPS_CODE. The result, forwarded to onRequestPermissionResult, marks that a
 * request happened and, on a permanent denial, sets the flag that shouldAskPermission reads. A
 * separate boolean, stored with permissionGPSSet and read with permissionGPSGet, is kept under its
 * own key.
 */
package com.maven.mavenflip.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.maven.mavenflip.R;

public class GPSUtil {
    public static final int REQUEST_GPS_CODE = 9001;

    private static final String PREFERENCE_GPS_CALLLED_APP = "PGCA";
    private static final String PREFERENCE_GPS_DENIED_FOREVER = "PGDF";
    private static final String PREFERENCE_GPS_NEVER_REQUIRED = "PGNR";

    public static boolean hasGPSPermission(Context context){
        int granted = PackageManager.PERMISSION_GRANTED;
        int fine_location = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse_location = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both checks must pass, so an app holding only coarse location gets false.
        return fine_location == granted && coarse_location == granted;
    }

    private static void requestPermission(Activity activity) {
        ActivityCompat
                .requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GPS_CODE);
    }

    public static boolean shouldAskPermission(Activity activity){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // The flag defaults to false, so this returns true until a permanent denial is recorded;
        // nothing here clears that flag again.
        return !pref.getBoolean(PREFERENCE_GPS_DENIED_FOREVER, false);
    }

    public static void requestForSpecificPermission(final Activity activity, String message){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setIcon(activity.getResources().getDrawable(R.drawable.ic_launcher));
        alertDialog.setTitle(activity.getString(R.string.gps_title_request));
        alertDialog.setMessage(message);
        // Only the positive button requests permission; dismissing the dialog in any other way
        // sends no request.
        alertDialog.setPositiveButton(activity.getString(R.string.gps_ok),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                requestPermission(activity);
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    public static boolean GPSAlreadyCalled(Activity activity){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        return pref.getBoolean(PREFERENCE_GPS_CALLLED_APP,false);
    }

    public static boolean onRequestPermissionResult(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // commit() writes synchronously and runs before the grant check, so GPSAlreadyCalled
        // becomes true after any result, whether granted or denied.
        settings.edit().putBoolean(PREFERENCE_GPS_CALLLED_APP, true).commit();
        // Only the first result is checked; the request lists coarse before fine, so this is the
        // coarse result. An empty array counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return true;
        }else{
            // The rationale is checked for permissions[0] only, and empty arrays never set the
            // flag.
            if(permissions.length > 0 && grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])){
              settings.edit().putBoolean(PREFERENCE_GPS_DENIED_FOREVER, true).commit(); //Remember that the user asked not to be asked again
            }
            return false;
        }
    }

    public static boolean permissionHasNeverRequired(Activity activity){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // This tests for the key's presence, not its value, so it stays true only until
        // permissionGPSSet has stored either true or false.
        return !pref.contains(PREFERENCE_GPS_NEVER_REQUIRED);
    }

    public static void permissionGPSSet(Activity activity, boolean enabled){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        pref.edit().putBoolean(PREFERENCE_GPS_NEVER_REQUIRED, enabled).commit();
    }

    public static boolean permissionGPSGet(Activity activity){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // Returns true when the value has never been set.
        return pref.getBoolean(PREFERENCE_GPS_NEVER_REQUIRED, true);
    }

    public interface GPSResult{
        void GPSNaoPermitido();
    }
}
