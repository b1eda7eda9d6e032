/*
 * Shows RecentCall entries in a RecyclerView, each row with a duration, a start time and a
 * call-type icon and label. onCreateViewHolder inflates the row and records the parent's context,
 * which onBindViewHolder then uses for drawables and for the date text.
 */
package com.q4u.autodelete.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.q4u.autodelete.R;
import com.zennolin.callhistory.models.RecentCall;
import com.simplemobiletools.commons.extensions.IntKt;

import java.util.List;

public class CallDetailAdapter extends RecyclerView.Adapter<CallDetailAdapter.ViewHolder> {

    /**
     * Read by getItemCount, which treats null as an empty list.
     */
    private List<RecentCall> calls;
    private Context context;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is kept so binding can load drawables and pass it to IntKt.d.
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.k, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The raw duration is set first, then replaced by the IntKt.f result.
        holder.durationText.setText("" + calls.get(position).getDuration());
        holder.durationText.setText(IntKt.f(calls.get(position).getDuration()));
        // getStartTS is divided by 1000 and cast to int before it is passed to IntKt.d.
        holder.dateText.setText(IntKt.d((int) (calls.get(position).getStartTS() / 1000), context, false));

        Log.i("type>>...", "onBindViewHolder: "+calls.get(position).getType());
        // Type 2 maps to outgoing and 3 to missed. Every other value, including unknown ones, maps
        // to incoming.
        switch (calls.get(position).getType()) {
            case 2:
                holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.e));
                holder.typeLabel.setText("Outgoing Call,");
                break;
            case 3:
                holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.d));
                holder.typeLabel.setText("Missed Call,");
                break;
            default:
                holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.c));
                holder.typeLabel.setText("Incoming Call,");
                break;
        }

    }

    @Override
    public int getItemCount() {
        return calls == null ? 0 : calls.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public TextView durationText;
        public TextView typeLabel;
        public ImageView typeIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.w);
            durationText = itemView.findViewById(R.id.d0);
            typeLabel = itemView.findViewById(R.id.h0);
            typeIcon = itemView.findViewById(R.id.g0);
        }
    }

}
