/*
 * Shows a dialog whose body is HTML read from the raw upgrade resource. The Upgrade button hands
 * control to the parent activity's upgradeApp, and Not Yet only closes the dialog. A caller
 * creates it with a context, assigns parent, then calls show.
 */
package com.lantarel.reloadcost;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import java.util.Objects;

public class Upgrade {
    private Context _context;
    /**
     * Must be assigned before the Upgrade button is tapped, because the click listener calls
     * upgradeApp on it directly.
     */
    public MainActivity parent;

    public Upgrade(Context context) {
        this._context = context;
    }

    public void show() {
        LayoutInflater inflater = LayoutInflater.from(_context);

        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.upgrade, null);
        TextView upgradeInfo = dialogView.findViewById(R.id.upgrade_info);

        try {
            // readRawTextFile returns null when reading fails. requireNonNull turns that null into
            // an exception, so the catch below leaves the text empty instead of passing null to
            // fromHtml.
            upgradeInfo.setText(HtmlCompat.fromHtml(Objects.requireNonNull(Utils.readRawTextFile(_context, R.raw.upgrade)), HtmlCompat.FROM_HTML_MODE_LEGACY));
        } catch (Exception ex) {
            upgradeInfo.setText("");
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_context);
        dialogBuilder.setTitle("About Reloading Calculator");
        dialogBuilder.setIcon(R.drawable.ic_bullet);
        dialogBuilder.setView(dialogView);

        dialogBuilder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                parent.upgradeApp();
            }
        });
        dialogBuilder.setNegativeButton("Not Yet", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dialogBuilder.create().show();
    }
}
