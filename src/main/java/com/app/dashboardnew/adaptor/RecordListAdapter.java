/*
 * RecyclerView adapter whose rows, inflated from a single layout, each hold a main and a small
 * text view. onBindViewHolder leaves rows as inflated, and the holder's ViewHolderListener methods
 * do nothing.
 */
package com.app.dashboardnew.adaptor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.interfaces.ViewHolderListener;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.RecordDataLoader;
import com.app.dashboardnew.interfaces.AudioDataModel;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecordListAdapter  extends RecyclerView.Adapter<RecordListAdapter.ViewHolder> {

    /**
     * Read only by getItemCount; with no list set the adapter reports zero rows.
     */
    private List<AudioDataModel> items;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.W, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // items may not be set yet; report an empty list until it is.
        return items == null ? 0 : items.size();
    }

    /**
     * Implements ViewHolderListener so the holder can be passed where a listener is expected;
     * getRecordLoaderRef always returns null and the other two methods do nothing, so callers must
     * handle a null loader reference.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements ViewHolderListener {
        TextView mainText;
        TextView smallText;

        public ViewHolder(View view) {
            super(view);
            mainText = view.findViewById(R.id.z0);
            smallText = view.findViewById(R.id.I2);
        }

        @Override
        public WeakReference<RecordDataLoader> getRecordLoaderRef() {
            return null;
        }

        @Override
        public void setRecordLoaderRef(WeakReference<RecordDataLoader> loaderRef) {

        }

        @Override
        public void onRecordBound(CallRecordInfo recordInfo) {

        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    }
}
