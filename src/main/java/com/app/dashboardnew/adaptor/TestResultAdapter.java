/*
 * Lists TrackHistoryFilter entries, showing each one's contact number and its created date and
 * time, and reports a row tap to the TrackNumberListener with that row's contact number. setItems
 * replaces the backing list and redraws, and getCount, getItem and getView read that list by
 * position.
 */
package com.app.dashboardnew.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.db.TrackHistoryFilter;
import com.app.dashboardnew.interfaces.TrackNumberListener;

import java.util.ArrayList;
import java.util.List;

public class TestResultAdapter extends BaseAdapter {
    private Context context;
    private TrackNumberListener listener;
    private List<TrackHistoryFilter> items = new ArrayList<>();

    public TestResultAdapter(Context ctx, TrackNumberListener listener) {
        context = ctx;
        this.listener = listener;
    }

    public void setItems(List<TrackHistoryFilter> list)
    {
        // Keeps the caller's list itself, not a copy, so later changes to it show after the next
        // redraw.
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated and its three views cached in a holder tag; a recycled view
        // reuses its tag, and the holder made here is discarded.
        SpeedTestHolder holder = new SpeedTestHolder();
        View speedView = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            speedView = inflater.inflate(R.layout.Y, null);
            holder.idText = (TextView) speedView.findViewById(R.id.w1);
            holder.detailText = (TextView) speedView.findViewById(R.id.u1);
            holder.rowLayout = (RelativeLayout) speedView.findViewById(R.id.x1);
            speedView.setTag(holder);
        } else {
            holder = (SpeedTestHolder) convertView.getTag();
            speedView = convertView;
        }

        TrackHistoryFilter test = items.get(position);
        holder.idText.setText("" + test.getContactNumber());
        // Date and time are joined by " | ".
        holder.detailText.setText(test.getCreatedDate() +" | " + test.getCreatedTime());

        // Set on each bind so the tap reports the item now in this row, not the one the recycled
        // view held before.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTrackNumberChanged(test.getContactNumber());
            }
        });

        return speedView;
    }

    @Override
    public TrackHistoryFilter getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private static class SpeedTestHolder {
        private TextView idText;
        private TextView detailText;
        private RelativeLayout rowLayout;
    }

}
