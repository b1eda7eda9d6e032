/*
 * Runs the player's track list in a RecyclerView: each row shows an audio file's name, and the row
 * at the PlayerActivity's currentPosition is drawn in a highlight colour, with its VU meter
 * visible only while the activity reports it is playing. Row taps send the adapter position to the
 * click listener given at construction. The context must be a PlayerActivity, since binding casts
 * it to read that state.
 */
package com.app.dashboardnew.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.activity.PlayerActivity;
import com.app.dashboardnew.model.AudioFile;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.List;

public class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.MyViewHolder> {
    private PlayerAdapter.RecyclerViewClickListener clickListener;
    private List<AudioFile> audioFiles;
    private Context context;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        VuMeterView vuMeter;

        MyViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.x3);
            vuMeter = view.findViewById(R.id.j1);

            // The click handler is set once per holder and reads the position at click time, so
            // recycled rows report their current position; a row being removed can report
            // RecyclerView.NO_POSITION, which is -1.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }


    public PlayerAdapter(Context context, List<AudioFile> audioFiles, RecyclerViewClickListener clickListener) {
        this.context = context;
        // The caller's list is used directly, so changes to it show only after the caller sends
        // the matching notify call.
        this.audioFiles = audioFiles;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(com.app.dashboardnew.adaptor.PlayerAdapter.MyViewHolder holder, int position) {
        AudioFile audioFile = audioFiles.get(position);
        holder.titleView.setText(audioFile.getName());

        // Only one row matches currentPosition; every other row gets white text and a hidden
        // meter, which also resets rows that were highlighted before being recycled.
        if (((PlayerActivity)context).currentPosition == position) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.c));
            if (((PlayerActivity)context).isPlaying()) {
                holder.vuMeter.setVisibility(View.VISIBLE);
            } else {
                holder.vuMeter.setVisibility(View.GONE);
            }
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(android.R.color.white));
            holder.vuMeter.setVisibility(View.GONE);
        }
    }

    @Override
    public com.app.dashboardnew.adaptor.PlayerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.Z, parent, false);
        return new com.app.dashboardnew.adaptor.PlayerAdapter.MyViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        return audioFiles.size();
    }

    public interface RecyclerViewClickListener {
        void onItemClick(int position);
    }
}
