/*
 * Backs a list view of blocked-call history, where each row shows only the date and time text of
 * one BlockListHistoryItems entry.
 */
package com.app.autocallrecorder.callblocker.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.autocallrecorder.R;
import com.q4u.autodelete.models.BlockListHistoryItems;

import java.util.List;

public class BlockListHistoryAdaptor extends BaseAdapter {

    private LayoutInflater inflater;
    public List<BlockListHistoryItems> items;
    private Context context;


    public BlockListHistoryAdaptor(Context mcontext, List<BlockListHistoryItems> flist) {
        inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = flist;
        this.context =  mcontext;
    }

    /**
     * Caches the row's single text view so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView textView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the item; getItemId does the same.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        System.out.println("BlockListHistoryAdaptor.getView" + convertView);
        final ViewHolder holder;
        // Inflates a new row only when there is none to recycle; otherwise the holder is read back
        // from the view's tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.p, parent, false);

            holder.textView = (TextView) convertView.findViewById(R.id.g4);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // getDateTime supplies the shown text as is, with no formatting here.
        String text = items.get(position).getDateTime();

        holder.textView.setText(text);
        return convertView;
    }
}
