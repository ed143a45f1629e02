package com.lantarel.reloadcost.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import com.lantarel.reloadcost.R;

import java.util.ArrayList;

/**
 * Passes resource id 0 because getView inflates the llshare row layout itself.
 */
public class SharingAdapter extends ArrayAdapter<SharedLoad> {
    public SharingAdapter(Context context, ArrayList<SharedLoad> loads) {
        super(context, 0, loads);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        SharedLoad load = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // attachToRoot is false because the list adds the returned row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.llshare, parent, false);
        }

        // Lookup view for data population
        CheckedTextView loadName = convertView.findViewById(R.id.ctvLoadName);

        if (load != null) {
            // Populate the data into the template view using the data object
            if (load.getDisplayTitle() != null) {
                loadName.setText(load.getDisplayTitle());
            } else {
                loadName.setText("");
            }

            // A recycled row keeps its old checked state, so the state must be set on every call.
            loadName.setChecked(load.isChecked());
        } else {
            // Clears both text and check, so a recycled row shows nothing from a previous item.
            loadName.setText("");
            loadName.setChecked(false);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
