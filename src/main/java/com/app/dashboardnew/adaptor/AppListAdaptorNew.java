/*
 * Backs a ListView that mixes call-record entries, plain audio files and other rows, and picks
 * each row's layout from the item's type. Type 0 gets a recording row bound through a ViewHolder,
 * and any other type gets a container filled with the view from the hosting BaseActivity's
 * getTertiaryAdView. setItems copies the incoming list, passes it through
 * RecordingListHelper.prepareList, and then sizes the selectedItems flags to the result, so
 * selection is reset each time the list changes. Call records not yet loaded are handed to
 * FetchData together with their holder, and the holder's onRecordBound rebinds whatever item is at
 * its stored position. The selection-mode flag and the notification count decide which controls
 * and badges each row shows.
 */
package com.app.dashboardnew.adaptor;

import android.app.Activity;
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
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.interfaces.ViewHolderListener;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.FetchData;
import com.app.autocallrecorder.utils.Prefs;
import com.app.autocallrecorder.utils.RecordDataLoader;
import com.app.dashboardnew.Utils.RecordingListHelper;
import com.app.dashboardnew.drive.SharedFilesFragmentNew;
import com.app.dashboardnew.fragments.RecordedFragmentnew;
import com.app.dashboardnew.interfaces.AudioDataModel;
import com.app.dashboardnew.model.AudioFile;

import engine.app.analytics.AppAnalyticsKt;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AppListAdaptorNew extends BaseAdapter {
    private final RecordedFragmentnew fragment;
    private final LayoutInflater inflater;
    private final boolean sharedMode;
    private final Activity context;
    /**
     * Static, so one formatter is shared by every adapter instance; the pattern gives day and
     * abbreviated month in the default locale.
     */
    private static SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM");

    private List<AudioDataModel> items = new ArrayList<>();
    /**
     * One flag per item index, used as the checkbox state in selection mode; it stays null until
     * setItems runs and is replaced by a fresh all-false array whenever setItems or removeItem
     * changes the list.
     */
    public boolean[] selectedItems;
    private boolean selectionMode = false;
    /**
     * Rows whose position is below this count show the badge; starting at -1 means no row shows
     * one before setItems runs, since no position is below -1.
     */
    private int notificationCount = -1;

    /**
     * The activity is read from the fragment here, so the fragment must already be attached;
     * otherwise context is null and the getSystemService call throws.
     */
    public AppListAdaptorNew(RecordedFragmentnew recordedFragment, boolean sharedMode) {
        this.fragment = recordedFragment;
        context = recordedFragment.getActivity();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sharedMode = sharedMode;
    }

    /**
     * Needs setItems to have run first, because before that selectedItems is null and Arrays.fill
     * throws a NullPointerException.
     */
    public void selectAll(boolean checked) {
        Arrays.fill(selectedItems, checked);
        notifyDataSetChanged();
    }

    /**
     * Every selection flag is cleared rather than shifted; for example, removing row 2 of five
     * leaves four items and four false flags.
     */
    public void removeItem(int position) {
        items.remove(position);
        selectedItems = new boolean[items.size()];
        notifyDataSetChanged();
    }

    public void setItems(List<AudioDataModel> items) {
        // In shared mode the count is 0, so no row there ever shows a badge.
        notificationCount = !sharedMode ? Prefs.getInt(context, "PREF_NOTICICATION_COUNT", 0) : 0;

        // The caller's list object is not kept; its elements are copied into the adapter's own
        // list, which stays the same object for the adapter's life.
        this.items.clear();
        this.items.addAll(items);

        for (AudioDataModel audioFile: this.items) {
            System.out.println("RecordedFragmentnew.onCombineRecordingLoaded adaptor     "+ audioFile);
            if(audioFile instanceof CallRecordInfo) {
                CallRecordInfo calRecordInfo = (CallRecordInfo) audioFile;
                System.out.println("RecordedFragmentnew.onCombineRecordingLoaded adaptor 111 "+ calRecordInfo.contactName+" "+" "+ calRecordInfo.dateLabel+" "+" "+calRecordInfo.isLoaded);
            }
            else{
                System.out.println("RecordedFragmentnew.onCombineRecordingLoaded adaptor "+  audioFile);
            }
        }

        // prepareList works on the adapter's own list, and selectedItems is sized only after it
        // returns, so the flags match whatever length prepareList leaves.
        RecordingListHelper.getInstance().prepareList(this.items);
        for (AudioDataModel audioFile: this.items) {
            System.out.println("RecordedFragmentnew.onCombineRecordingLoaded adaptor new    "+ audioFile);
            if(audioFile instanceof CallRecordInfo) {
                CallRecordInfo calRecordInfo = (CallRecordInfo) audioFile;
                System.out.println("RecordedFragmentnew.onCombineRecordingLoaded adaptor new 111 "+ calRecordInfo.contactName+" "+" "+ calRecordInfo.dateLabel+"  ");
            }else{
                System.out.println("RecordedFragmentnew.onCombineRecordingLoaded adaptor new 12 "+  audioFile);
            }
        }
        selectedItems = new boolean[this.items.size()];
        notifyDataSetChanged();
    }


    @Override
    public Object getItem(int location) {
        // A location past the end returns null instead of throwing; for example, with three items,
        // location 3 gives null. A negative location still reaches items.get and throws.
        Log.d("AppListAdaptorNew", "Acr Test getItem..." + items + "  " + location);
        return (items != null && !items.isEmpty() && location <= items.size() - 1) ? items.get(location) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The model's own type decides the layout: 0 is a recording row and anything else is a
     * container row in getView. Because getViewTypeCount returns 2, ListView needs this to be 0 or
     * 1.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == 0) {
            ViewHolder holder = null;
            if (convertView == null) {
                // A recycled view without a tag leaves holder null, and the view is then returned
                // unbound.
                convertView = inflater.inflate(R.layout.c0, null);

                 holder = new ViewHolder(convertView, fragment, this);
                convertView.setTag(holder);
            } else if (convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder == null) {
                return convertView;
            }

            // Stored so that a later onRecordBound callback can look up the item this recycled
            // holder now shows.
            holder.setPosition(position);
            AudioDataModel audioFile = items.get(position);
            updateViewHolderData(holder, audioFile, position, convertView);

        } else {

            LinearLayout adView;
            if (convertView == null) {
                // Here the container row's tag is the LinearLayout itself, while recording rows
                // carry a ViewHolder; keeping the two view types apart lets each cast its own tag.
                convertView = inflater.inflate(R.layout.b0, null);
                adView = (LinearLayout) convertView.findViewById(R.id.i);
                convertView.setTag(adView);
            } else {
                adView = (LinearLayout) convertView.getTag();
            }

            // Old children are removed first, so the container holds only the view added below.
            if (adView.getChildCount() > 0) {
                adView.removeAllViews();
            }
            // The hosting activity must be a BaseActivity, or this cast throws.
            adView.addView(((BaseActivity)context).getTertiaryAdView());


        }

        return convertView;
    }

    /**
     * Any model that is not a CallRecordInfo is cast to AudioFile, so any other type of model
     * would throw here. Rows whose item type is not 0 are left as they are.
     */
    private void updateViewHolderData(ViewHolder mHolder, AudioDataModel audioDataModel, int position, View convertView) {

        Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 001");
        if (audioDataModel instanceof CallRecordInfo) {
            CallRecordInfo recordInfo = (CallRecordInfo) audioDataModel;

            if (audioDataModel.getItemType() == 0) {
                // Loaded records are bound at once. Others go to FetchData with the holder, and
                // their fields are filled later through the holder's onRecordBound.
                if (recordInfo.isLoaded) {
                    bindCallRecord(mHolder, recordInfo);
                } else {
                    FetchData.getInstance(context).loadRecordInfo(mHolder, recordInfo);
                }
                // For example, with a count of 3, rows 0, 1 and 2 show the badge.
                mHolder.badgeView.setVisibility((position < notificationCount) ? View.VISIBLE : View.GONE);
                // INVISIBLE, unlike GONE, keeps the favourite and action controls' space, so the
                // row keeps its width while the checkbox shows the selection flag.
                if (selectionMode) {
                    Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 002");
                    mHolder.favoriteButton.setVisibility(View.INVISIBLE);
                    mHolder.actionLayout.setVisibility(View.INVISIBLE);
                    mHolder.checkBox.setVisibility(View.VISIBLE);
                    mHolder.checkBox.setChecked(selectedItems[position]);
                } else {
                    Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 003");
                    mHolder.checkBox.setChecked(false);
                    // The favourite button is hidden in normal mode when the rows belong to the
                    // shared-files fragment.
                    mHolder.favoriteButton.setVisibility((fragment instanceof SharedFilesFragmentNew) ? View.GONE : View.VISIBLE);
                    mHolder.checkBox.setVisibility(View.GONE);
                    mHolder.actionLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (audioDataModel instanceof AudioDataModel) {

            AudioFile audioFile = (AudioFile) audioDataModel;

            if (audioDataModel.getItemType() == 0) {
                // bindAudioFile has already set the favourite button to GONE, so this branch never
                // touches it.
                bindAudioFile(mHolder, audioFile, convertView);
                mHolder.badgeView.setVisibility((position < notificationCount) ? View.VISIBLE : View.GONE);
                if (selectionMode) {
                    Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 004");
                    mHolder.actionLayout.setVisibility(View.INVISIBLE);
                    mHolder.checkBox.setVisibility(View.VISIBLE);
                    mHolder.checkBox.setChecked(selectedItems[position]);
                } else {
                    Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 005");
                    mHolder.checkBox.setChecked(false);
                    mHolder.checkBox.setVisibility(View.GONE);
                    mHolder.actionLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Static, so it works only through the holder's fields; onRecordBound calls it for late-loaded
     * records too.
     */
    private static void bindCallRecord(ViewHolder holder, CallRecordInfo info) {

        // The tag is how onClick finds which record to favourite.
        holder.favoriteButton.setTag(info);

        // The icon is only swapped while the fragment has an activity; otherwise the recycled
        // button keeps its previous background.
        if (info.isFavorite && holder.fragment.getActivity() != null) {
            holder.favoriteButton.setBackground(holder.fragment.getActivity().getResources().getDrawable(R.drawable.h));

        } else if (!info.isFavorite && holder.fragment.getActivity() != null) {
            holder.favoriteButton.setBackground(holder.fragment.getActivity().getResources().getDrawable(R.drawable.o));
        }
        if (holder.fragment != null && holder.fragment instanceof SharedFilesFragmentNew) {
            holder.favoriteButton.setVisibility(View.GONE);
        } else if (holder.fragment != null) {
            holder.favoriteButton.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(info.duration)) {
            holder.durationText.setVisibility(View.GONE);
        } else {
            // For example, a duration of "42" shows as ", 42s" after the other row text.
            holder.durationText.setText(", " + info.duration + "s");
            holder.durationText.setVisibility(View.VISIBLE);
        }


        if (info.incoming) {
            holder.statusIcon.setImageResource(R.drawable.r);
        } else {
            holder.statusIcon.setImageResource(R.drawable.v);
        }

        holder.infoText.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(info.infoLabel)) {
            holder.infoText.setVisibility(View.GONE);
        } else {
            holder.infoText.setVisibility(View.VISIBLE);
            holder.infoText.setText(info.infoLabel);
        }

        // With no contact name, the number text is hidden, the phone number in countText is shown
        // and the avatar may stay; with a name, the number text is shown and countText is hidden.
        boolean allowAvatar = true;
        if (TextUtils.isEmpty(info.contactName)) {
            holder.numberText.setVisibility(View.GONE);
            allowAvatar = true;
            holder.countText.setVisibility(View.VISIBLE);
        } else {
            holder.numberText.setVisibility(View.VISIBLE);
            allowAvatar = false;
            holder.countText.setVisibility(View.GONE);
        }

        holder.countText.setText(String.valueOf(info.phoneNumber));

        holder.numberText.setText("" + info.contactName);
        holder.timeText.setText("" + info.dateLabel);
        holder.dateText.setText("" + info.timeLabel);

        // The placeholder is set first so that a recycled row never keeps the previous record's
        // bitmap; a photo replaces it just below.
        holder.avatar.setImageResource(R.drawable.n);

        if (info.photo != null) {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.avatar.setImageBitmap(info.photo);
        } else{
            // without a photo the avatar stays only when no contact name is shown
            if (allowAvatar) {
                holder.avatar.setVisibility(View.VISIBLE);
            } else {
                holder.avatar.setVisibility(View.GONE);
            }
            holder.secondaryIcon.setImageResource(R.drawable.n);
        }

    }

    /**
     * Audio files have no favourite or info label, so both are hidden. The name, day-month label
     * and formatted time all come from the file's name and modification time.
     */
    private static void bindAudioFile(ViewHolder holder, AudioFile audioFile, View convertView) {

        holder.favoriteButton.setTag(audioFile);


        holder.favoriteButton.setVisibility(View.GONE);

        holder.infoText.setVisibility(View.GONE);

        if (TextUtils.isEmpty(audioFile.getName())) {
            holder.numberText.setVisibility(View.GONE);

        } else {
            holder.numberText.setVisibility(View.VISIBLE);

        }

        holder.numberText.setText("" + audioFile.getName());
        // DateFormat.format takes the Number as milliseconds, the same value the next line wraps
        // in a Date.
        holder.timeText.setText("" + sdf1.format(audioFile.getDateModified()));
        holder.dateText.setText("" + AppUtils.formatTime(new Date(audioFile.getDateModified())));
        holder.avatar.setVisibility(View.VISIBLE);
        holder.secondaryIcon.setVisibility(View.VISIBLE);

        holder.avatar.setImageResource(R.drawable.c);
        holder.secondaryIcon.setImageResource(R.drawable.b);

    }

    /**
     * Only the flag changes; rows show the new mode after the caller refreshes the list, for
     * example with notifyDataSetChanged.
     */
    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
    }

    /**
     * The live internal list is returned, so changes made through it bypass notifyDataSetChanged
     * and leave selectedItems at its old length.
     */
    public List<AudioDataModel> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Caches a recording row's views, takes clicks on the favourite button, and implements
     * ViewHolderListener so a record loader can report back to the row.
     */
    public static class ViewHolder implements ViewHolderListener, View.OnClickListener {

        TextView numberText, timeText, dateText, infoText, durationText, titleText, countText;
        ImageView avatar, secondaryIcon, statusIcon, favoriteButton;
        public CheckBox checkBox;
        public View badgeView;
        LinearLayout actionLayout;
        /**
         * The holder keeps only a weak reference to the loader and lets the loader code set and
         * read it through the listener methods.
         */
        private WeakReference<RecordDataLoader> loaderRef;
        private final RecordedFragmentnew fragment;
        private final AppListAdaptorNew adaptor;


        private int position;

        ViewHolder(View view, RecordedFragmentnew fragment, AppListAdaptorNew appListAdaptorNew) {
            this.fragment = fragment;
            this.adaptor = appListAdaptorNew;

            numberText = view.findViewById(R.id.t);
            checkBox = view.findViewById(R.id.Q3);
            secondaryIcon = view.findViewById(R.id.r);
            avatar = view.findViewById(R.id.o);
            timeText = view.findViewById(R.id.y0);
            dateText = view.findViewById(R.id.w4);
            infoText = view.findViewById(R.id.O4);
            durationText = view.findViewById(R.id.M4);
            titleText = view.findViewById(R.id.n5);
            countText = view.findViewById(R.id.J2);
            badgeView = view.findViewById(R.id.C2);
            actionLayout = view.findViewById(R.id.a2);
            statusIcon = view.findViewById(R.id.g0);
            favoriteButton = view.findViewById(R.id.S0);
            favoriteButton.setOnClickListener(this);

            // In the shared-files fragment the title text gets a different string and the
            // favourite button is hidden from the start.
            boolean o = fragment instanceof SharedFilesFragmentNew;
            Log.d("ViewHolder", "Test ViewHolder..." + o + "  " );
            if (o) {
                titleText.setText(titleText.getResources().getString(R.string.F));
                favoriteButton.setVisibility(View.GONE);
            }
        }

        /**
         * The record passed in is ignored; the adapter item at the stored position is bound
         * instead, so a holder recycled meanwhile shows its current item. A null from getItem past
         * the end is skipped.
         */
        @Override
        public void onRecordBound(CallRecordInfo callRecordInfo) {
            Object dataModel = adaptor.getItem(position);
            if (dataModel != null && dataModel instanceof CallRecordInfo) {
                CallRecordInfo holderInfo = (CallRecordInfo) dataModel;
                if (holderInfo.getItemType() == 0) {
                    bindCallRecord(this, holderInfo);
                }
            }
        }


        /**
         * The analytics event is logged before AppUtils.setFavorite runs, whatever its result. On
         * success the icon flips; only a successful favouriting shows a confirmation toast, and
         * any failure shows the other message. The view's context must be a BaseActivity.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == favoriteButton.getId()) {
                Object tag = favoriteButton.getTag();
                if (tag instanceof CallRecordInfo) {
                    CallRecordInfo info = (CallRecordInfo) tag;
                    if (info.isFavorite) {
                        AppAnalyticsKt.logEvent(v.getContext(), "FavoriteButtonNotSelected", "Favorite_Button_not_Selected");
                        boolean isSuccessfullyUnFavorited = AppUtils.setFavorite(info, false);
                        if (isSuccessfullyUnFavorited) {
                            favoriteButton.setBackground(fragment.getResources().getDrawable(R.drawable.o));
                        } else {
                            ((BaseActivity) v.getContext()).showToastIfNotEmpty(v, v.getContext().getResources().getString(R.string.T));
                        }
                    } else {
                        AppAnalyticsKt.logEvent(v.getContext(), "FavoriteButtonSelected", "Favorite_Button_Selected");
                        boolean isSuccessfullyFavorited = AppUtils.setFavorite(info, true);
                        if (isSuccessfullyFavorited) {
                            favoriteButton.setBackground(fragment.getResources().getDrawable(R.drawable.h));
                            ((BaseActivity) v.getContext()).showToastIfNotEmpty(v, v.getContext().getResources().getString(R.string.b));
                        } else {
                            ((BaseActivity) v.getContext()).showToastIfNotEmpty(v, v.getContext().getResources().getString(R.string.T));
                        }
                    }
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
