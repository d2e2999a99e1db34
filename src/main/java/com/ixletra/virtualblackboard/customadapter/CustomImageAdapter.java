/*
 * Binds CustomRowItem rows to a row layout that must contain lblTitle, lblCategory and lblDuration
 * text views.
 */
package com.ixletra.virtualblackboard.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixletra.virtualblackboard.R;
import com.ixletra.virtualblackboard.customclass.CustomRowItem;

import java.util.ArrayList;

/** Shows each lecture's title, category and duration in the given row layout. */
public class CustomImageAdapter extends ArrayAdapter<CustomRowItem> {
    private int layoutId;

    public CustomImageAdapter(Context context, int layoutId, ArrayList<CustomRowItem> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a new row is inflated; a recycled convertView is refilled. Passing false gives
            // the row the parent's layout params without attaching it, since the ListView attaches
            // it.
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        CustomRowItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.lblTitle)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.lblCategory)).setText(item.getCategory() + " / " + item.getSubcategory());
        ((TextView) convertView.findViewById(R.id.lblDuration)).setText(item.getDuration());
        return convertView;
    }
}
