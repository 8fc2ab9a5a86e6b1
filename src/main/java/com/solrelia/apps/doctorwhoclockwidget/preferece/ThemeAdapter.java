package com.solrelia.apps.doctorwhoclockwidget.preferece;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrelia.apps.doctorwhoclockwidget.R;
import com.solrelia.apps.doctorwhoclockwidget.util.ThemeData;

import java.util.List;

/**
 * Shows each ThemeData as one theme_choice row, with the description text over the theme's preview
 * color.
 */
public class ThemeAdapter extends ArrayAdapter<ThemeData> {


    public ThemeAdapter(Context context, List<ThemeData> themes) {
        super(context, R.layout.theme_choice,themes);
    }
    /**
     * Background and text are set on every call, so a recycled row never keeps the previous
     * theme's values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ThemeData theme = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // attachToRoot is false because the list attaches rows itself, and passing parent
            // keeps its layout params.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.theme_choice, parent, false);
        }
        // Tint the row with the theme's preview color
        convertView.setBackgroundColor(theme.getPreview());

        TextView themeName = convertView.findViewById(R.id.theme_name);
        // Populate the data into the template view using the data object
        themeName.setText(theme.getDescription());
        // Return the completed view to render on screen
        return convertView;
    }
}
