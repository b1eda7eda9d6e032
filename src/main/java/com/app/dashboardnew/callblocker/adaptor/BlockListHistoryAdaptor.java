/*
 * Shows blocked-call history as text rows, one per BlockListHistoryItems entry, each displaying
 * that entry's label. getView inflates a row only when no recycled view is given, and otherwise
 * reuses the ViewHolder kept in the view's tag.
 */
package com.app.dashboardnew.callblocker.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.callblocker.callblocking.BlockListHistoryItems;

import java.util.List;

public class BlockListHistoryAdaptor extends BaseAdapter {

    /**
     * Holds the caller's list object itself, so changes to that list appear only after
     * notifyDataSetChanged.
     */
    public List<BlockListHistoryItems> historyItems;
    private LayoutInflater inflater;
    private Context context;

    public BlockListHistoryAdaptor(Context context, List<BlockListHistoryItems> historyItems) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.historyItems = historyItems;
        this.context = context;
    }

    static class ViewHolder {
        TextView labelText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {

        ViewHolder holder = null;
        View vi = convertView;

        System.out.println("BlockListHistoryAdaptor.getView"+convertView);

        if (convertView == null) {
            holder = new ViewHolder();

            vi = inflater.inflate(R.layout.p, arg2,false);
            holder.labelText = (TextView) vi.findViewById(R.id.g4);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        String label = historyItems.get(position).getLabel();

        holder.labelText.setText(label);

        return vi;
    }

    @Override
    public int getCount() {
        return historyItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the history entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
