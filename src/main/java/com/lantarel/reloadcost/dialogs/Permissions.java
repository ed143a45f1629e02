/*
 * Shows a Permissions dialog whose HTML body comes from the raw migrate resource. Two placeholders
 * in that text are filled with the activity's old and new database file paths. Pressing OK asks
 * the activity to request permissions on API 23 and above, and exits the app on older versions.
 */
package com.lantarel.reloadcost.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.text.HtmlCompat;

import com.lantarel.reloadcost.MainActivity;
import com.lantarel.reloadcost.R;
import com.lantarel.reloadcost.Utils;

public class Permissions {

    public MainActivity parent;

    public Permissions(MainActivity activity) {
        this.parent = activity;
    }

    public void show() {

        LayoutInflater inflater = LayoutInflater.from(parent);

        View dialogView = inflater.inflate(R.layout.permissions, null);

        // A failed read gives null, which becomes empty text. The placeholders are replaced only
        // in text that was actually read.
        String html = Utils.readRawTextFile(parent, R.raw.migrate);
        if (html == null) {
            html = "";
        } else {
            html = html.replace("[current]", parent.fileLegacyDB.getAbsolutePath());
            html = html.replace("[new home]", parent.fileApprovedDB.getAbsolutePath());
        }
        TextView tvData = dialogView.findViewById(R.id.permissions_info);
        tvData.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parent);
        dialogBuilder.setTitle("Permissions");
        dialogBuilder.setIcon(R.drawable.ic_bullet);
        dialogBuilder.setView(dialogView);

        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(DialogInterface dialog, int id) {
                // This check guards the call that the annotation marks as needing API 23. On older
                // devices the app exits instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    parent.requestPermissions();
                } else {
                    parent.exitApp();
                }
            }
        });
        dialogBuilder.create().show();
    }
}
