/*
 * Builds and shows a modal About dialog from the about layout, filling three text views from raw
 * HTML files and from mainActivity.order_id, which is read again each time show runs. The OK
 * button has no action of its own.
 */
package com.lantarel.reloadcost;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import java.util.Objects;

public class About
{
    public static final String PartC = "GuH6qoKYnfTg7LQ2mVVkxU5rXLyb";

    private MainActivity mainActivity = null;

    public About(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    public void show()
    {
        LayoutInflater inflater = LayoutInflater.from(mainActivity);
        View view = inflater.inflate(R.layout.about, null);

        TextView ta = view.findViewById(R.id.about_info);
        // The version text and the raw file's HTML are joined with no separator, so any break
        // between them must come from that file.
        String info = "Version 1.95" ;
        info += Utils.readRawTextFile(mainActivity, R.raw.about) + " ";
        ta.setText(HtmlCompat.fromHtml(info, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Without LinkMovementMethod the links in the HTML would render but not respond to taps.
        ta.setMovementMethod(LinkMovementMethod.getInstance());

        ta = view.findViewById(R.id.about_legal);
        try {
            // A null read becomes a NullPointerException here, which the catch turns into blank
            // legal text.
            ta.setText(HtmlCompat.fromHtml(Objects.requireNonNull(Utils.readRawTextFile(mainActivity, R.raw.about_legal)), HtmlCompat.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            ta.setText("");
        }

        ta = view.findViewById(R.id.about_order_id);
        if (mainActivity.order_id == null || mainActivity.order_id.isEmpty()) {
            // INVISIBLE hides the order id but keeps its space in the layout.
            ta.setVisibility(View.INVISIBLE);
        } else {
            ta.setText("Order id: "+ mainActivity.order_id);
            ta.setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(mainActivity);
        alt_bld.setTitle("About Reloading Calculator");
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
