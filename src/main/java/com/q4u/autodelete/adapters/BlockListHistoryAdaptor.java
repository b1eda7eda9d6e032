/*
 * Lists the stored date-times for one number, one text row per BlockListHistoryItems entry. Rows
 * are recycled through a ViewHolder kept in each row's tag.
 */
package com.q4u.autodelete.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.q4u.autodelete.R;
import com.q4u.autodelete.models.BlockListHistoryItems;

import java.util.List;

public class BlockListHistoryAdaptor extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Public, and holds the caller's list by reference rather than a copy.
     */
    public List<BlockListHistoryItems> items;
    private Context context;


    public BlockListHistoryAdaptor(Context context, List<BlockListHistoryItems> items) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.context = context;
    }


    static class ViewHolder {
        TextView summaryView;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        System.out.println("BlockListHistoryAdaptor.getView"+convertView);
        View view;
        final BlockListHistoryAdaptor.ViewHolder holder;
        if (convertView == null) {
            holder = new BlockListHistoryAdaptor.ViewHolder();
            view = inflater.inflate(R.layout.item_block_history, parent, false);
            holder.summaryView = (TextView) view.findViewById(R.id.summary_view);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BlockListHistoryAdaptor.ViewHolder) view.getTag();
        }
        // The string is split on single spaces and needs at least three parts, or the index below
        // throws. The first three parts are joined as first, a comma and two spaces, second, two
        // spaces, third. For example, "a b c d" shows "a,  b  c", and any parts after the third
        // are dropped.
        String age[] = items.get(position).getDateTime().split(" ");
        System.out.println("BlockListHistoryAdaptor.getViewwhatttt..."+age.length+"  "+age[1]+"  "+age[2]);
        String dateFormat=age[0]+",  "+age[1]+"  "+age[2];
        holder.summaryView.setText(dateFormat);

        return view;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
