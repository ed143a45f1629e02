/*
 * Opens a list dialog over mainActivity.curSearch, one row per record showing caliber, a combined
 * name and the hidden id. A tap reads that id back from the row's text, lets
 * mainActivity.findReload position curReloads on it, binds the resulting row into the main screen
 * and closes the dialog. Cancel closes it with no change.
 */
package com.lantarel.reloadcost;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Lists the rows of mainActivity.curSearch and loads the one picked. mainActivity and its cursors
 * must be set before show is called.
 */
public class FindExercise
{

    /**
     * Read inside show and the tap listener; if it is null, show fails when the adapter is built.
     */
    public MainActivity mainActivity;
    public AlertDialog alert;
    public ListView lv;
    private Context _context;

    public FindExercise(Context context)
    {
        _context = context;
    }

    public void show()
    {
        LayoutInflater inflater = LayoutInflater.from(_context);
        View view = inflater.inflate(R.layout.find_exercise, null);

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(_context);
        alt_bld.setTitle("Load Selection");
        alt_bld.setIcon(R.drawable.ic_action_search);
        alt_bld.setView(view);

        lv = view.findViewById(R.id.llLoad);

        // Columns pair with view ids by position, and curSearch must hold all three, such as the
        // Caliber, nm and _id columns of vwSearch.
        String[] from = new String[]{"Caliber", "nm", SqlHelper.PK_ID};
        int[] to = new int[]{R.id.tvListCaliber, R.id.tvListLoadName, R.id.tvListLoadID};

        // prepare the adapter
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(_context, R.layout.llreloads, mainActivity.curSearch, from, to, 0);

        // bind the adapter to the view
        lv.setAdapter(adapter);

        alt_bld.setNeutralButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });

        alert = alt_bld.create();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                TextView ta = view.findViewById(R.id.tvListLoadID);
                // The id comes from the displayed text of tvListLoadID, so that view must show the
                // bare number for parseLong.
                mainActivity.idReload = Long.parseLong(ta.getText().toString());

                if (!mainActivity.findReload())
                {
                    // didn't work, show first item instead
                    mainActivity.curReloads.moveToFirst();
                    // If findReload fails, the first row of curReloads is used instead, which
                    // needs that cursor to hold at least one row.
                    mainActivity.idReload = mainActivity.curReloads.getLong(mainActivity.curReloads.getColumnIndex(SqlHelper.PK_ID));
                }

                mainActivity.bindRowToViews(mainActivity.curReloads);
                alert.dismiss();
            }
        });

        alert.show();
    }
}
