/*
 * Shows a Help dialog with three HTML panels read from the whats_new, help_fields and help_menu
 * raw files. Only the menu panel falls back to blank text on a failed or null read; the other two
 * must read successfully or show stops with an exception. OK only closes the dialog.
 */
package com.lantarel.reloadcost;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import java.util.Objects;

public class Help
{
    private Context _context = null;

    public Help(Context context)
    {
        _context = context;
    }

    public void show()
    {
        LayoutInflater inflater = LayoutInflater.from(_context);
        View view = inflater.inflate(R.layout.help, null);

        TextView ta = view.findViewById(R.id.help_retire);
        // Objects.requireNonNull turns a null read into a NullPointerException at this line
        // instead of a blank panel.
        ta.setText(HtmlCompat.fromHtml(Objects.requireNonNull(Utils.readRawTextFile(_context, R.raw.whats_new)), HtmlCompat.FROM_HTML_MODE_LEGACY));

        ta = view.findViewById(R.id.help_fields);
        ta.setText(HtmlCompat.fromHtml(Objects.requireNonNull(Utils.readRawTextFile(_context, R.raw.help_fields)), HtmlCompat.FROM_HTML_MODE_LEGACY));

        ta = view.findViewById(R.id.help_menu);
        try {
            ta.setText(HtmlCompat.fromHtml(Objects.requireNonNull(Utils.readRawTextFile(_context, R.raw.help_menu)), HtmlCompat.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            ta.setText("");
        }

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(_context);
        alt_bld.setTitle("Help");
        alt_bld.setIcon(R.drawable.ic_bullet);
        alt_bld.setView(view);

        alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        alt_bld.show();
    }
}
