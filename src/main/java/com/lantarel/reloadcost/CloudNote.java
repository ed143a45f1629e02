/*
 * Shows the backup and recovery confirmation dialog, where mode picks both the note text and what
 * OK does. "BACKUP" runs mainActivity.fileAccess.backupDB, "RESTORE" runs restoreDB, and "WARNING"
 * only informs and has no Cancel button. Any other mode shows the restore note, but its OK button
 * runs nothing.
 */
package com.lantarel.reloadcost;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

public class CloudNote
{
    /**
     * Set in show before the dialog appears, so the button listeners, which run only after that,
     * find it assigned.
     */
    private AlertDialog ad = null;
    private String mode = "";
    private MainActivity mainActivity = null;

    public CloudNote(MainActivity mainActivity, String mode)
    {
        this.mode = mode;
        this.mainActivity = mainActivity;
    }

    public void show()
    {
        LayoutInflater inflater = LayoutInflater.from(mainActivity);
        View view = inflater.inflate(R.layout.cloudnote, null);

        TextView ta = view.findViewById(R.id.cloud_note);
        Spanned text;
        // mode must not be null, since each test calls equals on it.
        if( mode.equals("BACKUP") )
        {
            text = HtmlCompat.fromHtml(Utils.readRawTextFile(mainActivity, R.raw.note_backup), HtmlCompat.FROM_HTML_MODE_LEGACY);
        }
        else if( mode.equals("WARNING") )
        {
            text = HtmlCompat.fromHtml(Utils.readRawTextFile(mainActivity, R.raw.note_cloud), HtmlCompat.FROM_HTML_MODE_LEGACY);
        }
        else
        {
            text = HtmlCompat.fromHtml(Utils.readRawTextFile(mainActivity, R.raw.note_restore), HtmlCompat.FROM_HTML_MODE_LEGACY);
        }
        if ( text == null){
            ta.setText("");
        } else {
            ta.setText(text);
        }

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(mainActivity);
        alt_bld.setTitle("Backup & Recovery");
        alt_bld.setView(view);

        alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The backup or restore starts only from OK; Cancel just closes the dialog.
                if( mode.equals("BACKUP") )
                {
                    mainActivity.fileAccess.backupDB();
                }
                else if( mode.equals("RESTORE") )
                {
                    mainActivity.fileAccess.restoreDB();
                }
                ad.cancel();
            }
        });

        // WARNING gets no Cancel button because its OK does nothing but close.
        if( !mode.equals("WARNING") )
        {
            alt_bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    ad.cancel();
                }
            });
        }

        // The builder's create is used instead of its show so that ad holds this dialog for the
        // listeners to cancel.
        ad = alt_bld.create();
        ad.show();
    }
}
