/*
 * Requests the permissions in the given array from an activity. On API 23 and above, when Android
 * says a rationale should be shown for any of them, it instead shows a non-cancelable dialog whose
 * accept button opens this app's system settings page and whose reject button just closes it.
 */
package mivetec.zanimljivageografija.helpers;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import mivetec.zanimljivageografija.R;

public class PermissionHelper {
    public static void requestBluetoothPermission(final AppCompatActivity context, final String[] permissionArray, final int permissionRequestCode, final String permissionRationalTitle, String permissionExplanationText) {
        boolean showPopUp = false;

        // shouldShowRequestPermissionRationale exists only from API 23, so older devices always go
        // straight to the request.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissionArray) {
                if (context.shouldShowRequestPermissionRationale(permission)) {
                    showPopUp = true;
                    break;
                }
            }
        }

        if (showPopUp) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(permissionRationalTitle);
            builder.setMessage(permissionExplanationText)
                    .setCancelable(false)
                    .setPositiveButton(R.string.accept, ((dialog, which) -> {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }))
                    .setNegativeButton(R.string.reject, ((dialog, which) -> dialog.dismiss()));
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // The outcome is delivered to the activity's onRequestPermissionsResult under
            // permissionRequestCode.
            ActivityCompat.requestPermissions(context, permissionArray, permissionRequestCode);
        }
    }
}
