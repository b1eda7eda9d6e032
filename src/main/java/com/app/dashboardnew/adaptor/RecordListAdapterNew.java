/*
 * Backs a ListView of call recordings, binding each AudioDataModel either as a record row through
 * ViewHolder or as an emptied container row for the other view type. Rows whose CallRecordInfo is
 * already loaded are filled at once by populateRecordInfo, and the rest are handed with their
 * holder to FetchData.loadRecordInfo. ViewHolder.onRecordBound narrows the list to records whose
 * phone number matches searchNumber: it collects hits in filteredItems and swaps them into items
 * once the last position reports. Selection mode swaps each row's actions for a checkbox backed by
 * checkedStates, and play and delete taps go to the OnItemClick listener with the row position.
 */
package com.app.dashboardnew.adaptor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.interfaces.ViewHolderListener;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.FetchData;
import com.app.autocallrecorder.utils.RecordDataLoader;
import com.app.dashboardnew.interfaces.AudioDataModel;
import com.app.dashboardnew.interfaces.OnItemClick;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordListAdapterNew extends BaseAdapter {

    /**
     * Set only when the search filter swaps filteredItems into items, to the new list size.
     */
    public int itemCount;
    /**
     * One flag per row in items, read by position while selection mode is on; updateItems and the
     * filter swap replace it with an all-false array of the new size.
     */
    public boolean[] checkedStates;
    /**
     * Set by setAllChecked to the length of checkedStates.
     */
    public int selectableCount=0;
    OnItemClick itemClickListener;
    /**
     * Number the records are compared with in onRecordBound; it must be non-null there because
     * startsWith is called on it.
     */
    public String searchNumber;
    /**
     * The same list object the caller passed in, so updateItems and the filter swap change the
     * caller's list in place, and getItems exposes it live.
     */
    private ArrayList<AudioDataModel> items;
    private Context context;
    private LayoutInflater inflater;
    private CustomButtonListener buttonListener;
    private boolean selectionMode = false;
    private int selectedIndex = -1;
    /**
     * Collects matching records over one pass of onRecordBound calls and is emptied once its
     * contents move into items.
     */
    private ArrayList<AudioDataModel> filteredItems = new ArrayList<>();

    public RecordListAdapterNew(Context context, ArrayList<AudioDataModel> data, String number, OnItemClick itemClickListener) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = data;
        searchNumber = number;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Fills a record row: title and subtitle are hidden when empty, and the status icon follows
     * isMarked. The contact name is shown, or the phone number when there is no name. Both texts
     * are set either way, so a missing name becomes the text "null" in a hidden view.
     */
    private static void populateRecordInfo(ViewHolder holder, CallRecordInfo data,
                                           CustomButtonListener buttonListener) {
        if (TextUtils.isEmpty(data.title)) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setText(data.title);
            holder.titleText.setVisibility(View.VISIBLE);
        }
        if (data.isMarked) {
            holder.statusIcon.setImageResource(R.drawable.r);
        } else {
            holder.statusIcon.setImageResource(R.drawable.v);
        }
        holder.subtitleText.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(data.subtitle)) {
            holder.subtitleText.setVisibility(View.GONE);
        } else {
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(data.subtitle);
        }

        if (TextUtils.isEmpty(data.contactName)) {
            holder.contactNameText.setVisibility(View.GONE);
            holder.phoneNumberText.setVisibility(View.VISIBLE);
        } else {
            holder.contactNameText.setVisibility(View.VISIBLE);
            holder.phoneNumberText.setVisibility(View.GONE);
        }
        holder.phoneNumberText.setText(String.valueOf(data.phoneNumber));
        holder.contactNameText.setText("" + data.contactName);
        holder.durationText.setText("" + data.duration);
        holder.sizeText.setText("" + data.size);
    }

    /**
     * Sets every flag in checkedStates and redraws; checkedStates must already exist, from
     * updateItems or the filter swap.
     */
    public void setAllChecked(boolean value) {
        Arrays.fill(checkedStates, value);
        Log.d("TAG", "fillCheckbox: "+ filteredItems.size());
        selectableCount= checkedStates.length;

        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        AudioDataModel item = null;
        Log.d("AppListAdaptorNew", "Acr Test getItem..." + items + "  " + position);
        // Returns null for an empty list or a position past the end, and onRecordBound checks for
        // that null.
        if (items != null && !items.isEmpty() && position <= items.size() - 1) {
            item = items.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView needs this in the range 0 to getViewTypeCount() - 1, so getItemType must return
        // 0 or 1; 0 selects the record row.
        int type = items.get(position).getItemType();
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        int type = getItemViewType(pos);
        ViewHolder holder = null;
        // Record row: a fresh view gets a new ViewHolder stored as its tag and a recycled view
        // reuses its tag. A recycled view without a holder is returned unbound.
        if (type == 0) {
            if (view == null) {
                view = inflater.inflate(R.layout.W, null);
                holder = new ViewHolder(view, this);
                view.setTag(holder);
            } else {
                if (view.getTag() != null) {
                    holder = (ViewHolder) view.getTag();
                }
            }

            if (holder == null) {
                return view;
            }
            // Stored before binding so the holder's later onRecordBound reads the item at the
            // row's current position, not one it showed before recycling.
            holder.setPosition(pos);
            updateData(holder, items.get(pos), pos, view);
        } else {
            // Other row type: the LinearLayout with id i is kept as the view's tag and emptied on
            // every bind, so a recycled row keeps no old children.
            LinearLayout layout = null;
            if (view == null) {
                view = inflater.inflate(R.layout.b0, null);
                layout = (LinearLayout) view.findViewById(R.id.i);
                view.setTag(layout);
            } else {
                layout = (LinearLayout) view.getTag();
            }
            if (layout.getChildCount() > 0) {
                layout.removeAllViews();
            }
        }
        return view;
    }



    /**
     * Resizes checkedStates first so it matches the new count (12 new items give 12 unchecked
     * flags), then refills items in place and redraws.
     */
    public void updateItems(List<AudioDataModel> newItems) {
        checkedStates = new boolean[newItems.size()];
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    private void onItemClicked(int pos, View v) {
        itemClickListener.onItemSelected(pos, false);
    }

    /**
     * Binds one record row: content from the loaded record or through FetchData, then the
     * selection-mode widgets, then the click listeners.
     */
    private void updateData(ViewHolder viewHolder, final AudioDataModel data,
                            final int position, final View view) {
        Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 001");
        if (data instanceof CallRecordInfo) {
            CallRecordInfo itd = (CallRecordInfo) data;
            Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 001"+itd.phoneNumber);
            if (itd.isLoaded) {
                populateRecordInfo(viewHolder, itd, this.buttonListener);
            } else {
                // Passes the holder, which implements ViewHolderListener, together with the record
                // to FetchData's shared instance.
                FetchData.getInstance(this.context).loadRecordInfo(viewHolder, itd);
            }
            // In selection mode the action layout goes INVISIBLE and keeps its space, and the
            // checkbox shows the flag at this position, so checkedStates must hold at least
            // position + 1 entries.
            if (selectionMode) {
                Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 002 size:"+items.size());
                viewHolder.actionLayout.setVisibility(View.INVISIBLE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(checkedStates[position]);
            } else {
                Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 003");
                // Unchecked and hidden so a recycled row shows no stale tick when selection mode
                // is off.
                viewHolder.checkBox.setChecked(false);
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.actionLayout.setVisibility(View.VISIBLE);
            }
            // Listeners are set again on each bind of a record so a recycled row reports its
            // current position; play passes false and delete passes true as the second argument of
            // onItemSelected.
            viewHolder.playButton.setOnClickListener(v -> onItemClicked(position, v));

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemSelected(position, true);
                }
            });
        }

    }

    /**
     * Only stores the flag; rows change on their next bind, so visible rows need a
     * notifyDataSetChanged call to redraw.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public int getSelectableCount(){
        return selectableCount;
    }

    public List<AudioDataModel> getItems()
    {
        return items;
    }
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;

    }

    interface CustomButtonListener {

    }

    /**
     * Caches a record row's views and, through ViewHolderListener, carries a loader reference and
     * receives onRecordBound for the position it was last bound to.
     */
    public static class ViewHolder implements ViewHolderListener, View.OnClickListener {
        TextView contactNameText;
        public CheckBox checkBox;
        ImageView thumbIcon;
        ImageView moreIcon;
        TextView durationText;
        TextView sizeText;
        TextView subtitleText;
        TextView titleText;
        ImageView playButton;
        TextView phoneNumberText;
        public View divider;
        LinearLayout actionLayout;
        ImageView statusIcon;
        ImageView deleteButton;
        /**
         * Set and read only through the ViewHolderListener accessors.
         */
        private WeakReference<RecordDataLoader> loaderRef;
        private final RecordListAdapterNew adapter;
        private int position;

        ViewHolder(View view, RecordListAdapterNew adapter) {
            this.adapter = adapter;
            contactNameText = (TextView) view.findViewById(R.id.t);
            checkBox = (CheckBox) view.findViewById(R.id.Q3);
            thumbIcon = (ImageView) view.findViewById(R.id.r);
            moreIcon = (ImageView) view.findViewById(R.id.o);
            durationText = (TextView) view.findViewById(R.id.y0);
            sizeText = (TextView) view.findViewById(R.id.w4);
            subtitleText = (TextView) view.findViewById(R.id.O4);
            titleText = (TextView) view.findViewById(R.id.M4);
            playButton = view.findViewById(R.id.n5);
            phoneNumberText = (TextView) view.findViewById(R.id.J2);
            divider = view.findViewById(R.id.C2);
            actionLayout = view.findViewById(R.id.a2);
            statusIcon = (ImageView) view.findViewById(R.id.g0);
            deleteButton = view.findViewById(R.id.C0);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public void onRecordBound(CallRecordInfo info) {
            // The passed info is replaced by the adapter's item at this holder's position, and a
            // null item, a non-record item or one whose type isn't 0 is ignored.
            Object item = adapter.getItem(position);
            if (item != null && item instanceof CallRecordInfo) {
                info = (CallRecordInfo) item;
                if (info.getItemType() == 0){
                    // Exact match first; otherwise a searchNumber starting with +91 is compared
                    // with those three characters removed, so +919876543210 matches a stored
                    // 9876543210.
                    if (info.phoneNumber.equals(adapter.searchNumber)) {
                        adapter.filteredItems.add(info);
                        adapter.notifyDataSetChanged();
                    }else if(adapter.searchNumber.startsWith("+91")){
                        // compare without the country code prefix
                        String result = adapter.searchNumber.substring(3);
                        if(info.phoneNumber.equals(result)){
                            adapter.filteredItems.add(info);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    Log.d("TAG", "updateData: " + adapter.items.size() + "," + position);
                    // When the last row reports (position 4 of 5 items), items is replaced by the
                    // collected matches. addAll copies them before filteredItems is cleared, and
                    // that order keeps items from ending up empty; checkedStates is then resized
                    // to the new count.
                    if (adapter.items.size() - 1 == position){
                        Log.d("TAG", "updateData1: " + adapter.items.size());
                        adapter.items.clear();
                        adapter.items.addAll(adapter.filteredItems);
                        adapter.itemCount = adapter.items.size();
                        adapter.filteredItems.clear();
                        adapter.checkedStates = new boolean[adapter.items.size()];
                        adapter.notifyDataSetChanged();
                    }
                    Log.d("TAG", "updateData1: " + adapter.items.size() +","+adapter.filteredItems.size()+ "," + position);
                }
            }
        }

        @Override
        public WeakReference<RecordDataLoader> getRecordLoaderRef() {
            return loaderRef;
        }

        @Override
        public void setRecordLoaderRef(WeakReference<RecordDataLoader> loaderRef) {
            this.loaderRef = loaderRef;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
