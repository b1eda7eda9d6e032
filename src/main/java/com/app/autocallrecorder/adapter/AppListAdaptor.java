/*
 * Backs a ListView of call recordings in which some rows are ads: each record's getItemType picks
 * the row, 0 for a recording and any other value for a container filled with the host activity's
 * tertiary ad view. A recording row is bound at once by bindHolder when its record is already
 * loaded. Otherwise the record goes to FetchData together with the row's ViewHolder, whose
 * onRecordBound later rebinds whatever record is then at the holder's stored position. The adapter
 * also keeps a selected array that matches records index for index, a selection-mode flag that
 * shows the row checkboxes, and a count of leading rows that get a badge.
 */
package com.app.autocallrecorder.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.fragments.RecordedFragment;
import com.app.autocallrecorder.interfaces.ViewHolderListener;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.FetchData;
import com.app.autocallrecorder.utils.Prefs;
import com.app.autocallrecorder.utils.RecordDataLoader;

import engine.app.analytics.AppAnalyticsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppListAdaptor extends BaseAdapter {
  /**
   * Owned by the adapter: setRecords copies the caller's elements in, while getRecords hands out
   * this same list.
   */
  private List<CallRecordInfo> records = new ArrayList<>();
  private final RecordedFragment fragment;
  private final boolean notificationsHidden;
  private final LayoutInflater inflater;
  private final Activity activity;
  private boolean selectionMode = false;
  /**
   * Number of leading rows that show the badge. It stays -1 until setRecords runs, so no position
   * passes the position < notificationCount test before then.
   */
  private int notificationCount = -1;
  /**
   * Holds one flag per record at the same index. It is null until setRecords runs and is replaced
   * by an all-false array whenever the list changes.
   */
  public boolean[] selected;

  /**
   * The fragment must already be attached, because its activity is read here and used at once to
   * get the inflater.
   */
  public AppListAdaptor(RecordedFragment fragment, boolean notificationsHidden) {
    this.fragment = fragment;
    this.activity = fragment.getActivity();
    this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.notificationsHidden = notificationsHidden;
  }

  public void selectAll(boolean selectAll) {
    // Needs setRecords to have run first, since selected is created there.
    Arrays.fill(selected, selectAll);
    notifyDataSetChanged();
  }

  public void removeAt(int pos) {
    records.remove(pos);
    // The flags are all reset rather than shifted, so every selection is lost when a row is
    // removed.
    selected = new boolean[records.size()];
    notifyDataSetChanged();
  }

  public void setRecords(List<CallRecordInfo> records) {
    // When notifications are hidden the count is 0, so no badges show. Otherwise the stored count
    // is used; for example, a stored 3 badges rows 0, 1 and 2.
    notificationCount = (this.notificationsHidden) ? 0 : Prefs.getInt(activity, "PREF_NOTICICATION_COUNT", 0);
    this.records.clear();
    this.records.addAll(records);
    selected = new boolean[this.records.size()];
    notifyDataSetChanged();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The ListView recycles views per type, so a convertView passed here always comes from a row
    // of the same type.
    int viewType = getItemViewType(position);
    ViewHolder holder = null;
    if (viewType == 0) {
      CallRecordInfo rec;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.c0, null);
        holder = new ViewHolder(convertView, this.fragment, this);
        convertView.setTag(holder);
      } else {
        // A recycled view without a tag leaves holder null, and the row is then returned without
        // being bound.
        if (convertView.getTag() != null) {
          holder = (ViewHolder) convertView.getTag();
        }
      }
      if (holder == null) {
        return convertView;
      }
      // The position is saved so that onRecordBound, when called after a load, rebinds the record
      // that is at this row by then.
      holder.setPosition(position);

      try {
        rec = records.get(position);
        if (rec.getItemType() == 0) {
          if (rec.isLoaded) {
            bindHolder(holder, rec);
          } else {
            // The holder is handed over as the ViewHolderListener, and its onRecordBound reaches
            // bindHolder for this row.
            FetchData.getInstance(activity).loadRecordInfo(holder, rec);
          }
          // Example: with notificationCount 2, rows 0 and 1 show the badge and every later row
          // hides it.
          holder.badgeView.setVisibility((position < notificationCount) ? View.VISIBLE : View.GONE);
          if (selectionMode) {
            holder.checkbox.setVisibility(View.VISIBLE);
            // The checkbox is a plain View, so its selected state, not a checked state, mirrors
            // selected[position].
            holder.checkbox.setSelected(selected[position]);
          } else {
            holder.checkbox.setSelected(false);
            holder.checkbox.setVisibility(View.GONE);
          }
        }
      } catch (Exception e) {
        // Any failure while binding, such as a position that no longer exists, is printed, and the
        // view is returned as it stands.
        e.printStackTrace();
      }

      return convertView;
    } else {
      LinearLayout adHolder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.b0, null);
        adHolder = convertView.findViewById(R.id.i);
        convertView.setTag(adHolder);
      } else {
        // A recycled ad row carries its LinearLayout container as the tag, set when it was
        // inflated.
        adHolder = (LinearLayout) convertView.getTag();
      }
      // The container is emptied first so that it holds only the one ad view added next.
      if (adHolder.getChildCount() > 0) {
        adHolder.removeAllViews();
      }
      // The host activity must be a BaseActivity, or this cast throws.
      adHolder.addView(((BaseActivity) this.activity).getTertiaryAdView());
    }
    return convertView;
  }

  /**
   * Fills every widget of a recording row from one loaded record. It is static so both getView and
   * the holder's onRecordBound can use it.
   */
  private static void bindHolder(ViewHolder holder, CallRecordInfo rec) {
    // The record is stored on the button so that onClick knows which record to toggle without
    // needing the row position.
    holder.favoriteButton.setTag(rec);

    // Set favorite button
    if (rec.isFavorite) {
      holder.favoriteButton.setBackground(holder.fragment.getResources().getDrawable(R.drawable.i));
    } else {
      holder.favoriteButton.setBackground(holder.fragment.getResources().getDrawable(R.drawable.g));
    }

    // Status text with call direction icon
    if (TextUtils.isEmpty(rec.infoLabel)) {
      holder.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      holder.statusText.setVisibility(View.GONE);
    } else {
      // The right-hand icon shows the call direction: one drawable for outgoing calls and another
      // for incoming ones.
      int resId = (!rec.incoming) ? R.drawable.r : R.drawable.v;
      holder.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
      holder.statusText.setText("" + rec.infoLabel);
      holder.statusText.setVisibility(View.VISIBLE);
    }

    // Number TextView
    if (TextUtils.isEmpty(rec.phoneNumber)) {
      holder.numberText.setVisibility(View.GONE);
    } else {
      holder.numberText.setVisibility(View.VISIBLE);
      holder.numberText.setText(rec.phoneNumber);
    }

    // First line TextView
    boolean hasName = !TextUtils.isEmpty(rec.contactName);
    if (hasName) {
      holder.nameText.setVisibility(View.VISIBLE);
    } else {
      holder.nameText.setVisibility(View.GONE);
    }
    // The text is set even when the view is hidden; a null name would produce the text "null", but
    // only inside a view that is gone.
    holder.nameText.setText("" + rec.contactName);

    //Date TextView
    holder.dateText.setText("" + rec.dateLabel);
    holder.timeText.setText("" + rec.timeLabel);


    // The default image is set first so that a recycled row never keeps the previous record's
    // bitmap.
    holder.photoView.setImageResource(R.drawable.p);
    if (rec.photo != null) {
      holder.photoView.setVisibility(View.VISIBLE);
      holder.photoView.setImageBitmap(rec.photo);
    } else {
      // With no photo, the photo view is hidden for named contacts and shown with the default
      // image for bare numbers, and the record's thumbnail drawable goes into thumbView.
      if (hasName) {
        holder.photoView.setVisibility(View.GONE);
      } else {
        holder.photoView.setVisibility(View.VISIBLE);
      }
      holder.thumbView.setImageDrawable(rec.thumbnail);
    }

  }

  public void setSelectionMode(boolean mode) {
    this.selectionMode = mode;
  }

  public List<CallRecordInfo> getRecords() {
    return records;
  }

  @Override
  public int getCount() {
    return (records != null) ? records.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return (records != null) ? records.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    // ListView requires the result to lie in 0 to getViewTypeCount() - 1, so a record's item type
    // must be 0 or 1.
    CallRecordInfo rec = records.get(position);
    return rec.getItemType();
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  /**
   * Holds a recording row's views and handles its favorite button. It implements
   * ViewHolderListener so that a record load can be pointed back at this row.
   */
  public static class ViewHolder implements ViewHolderListener, View.OnClickListener {
    private final RecordedFragment fragment;
    TextView nameText;
    public View checkbox;
    ImageView thumbView;
    TextView dateText;
    TextView timeText;
    TextView numberText;
    ImageView photoView;
    TextView statusText;
    TextView extraText;
    public View badgeView;
    private final AppListAdaptor adapter;
    ImageView favoriteButton;
    private WeakReference<RecordDataLoader> loaderRef;
    private int position;

    ViewHolder(View convertView, RecordedFragment fragment, AppListAdaptor appListAdaptor) {
      this.fragment = fragment;
      this.adapter = appListAdaptor;
      nameText = convertView.findViewById(R.id.t);
      checkbox = convertView.findViewById(R.id.Q3);
      thumbView = convertView.findViewById(R.id.r);
      photoView = convertView.findViewById(R.id.o);
      dateText = convertView.findViewById(R.id.y0);
      timeText = convertView.findViewById(R.id.w4);
      numberText = convertView.findViewById(R.id.O4);
      statusText = convertView.findViewById(R.id.M4);
      extraText = convertView.findViewById(R.id.n5);
      badgeView = convertView.findViewById(R.id.C2);
      favoriteButton = convertView.findViewById(R.id.S0);
      // Set favorite button click listener
      favoriteButton.setOnClickListener(this);
    }

    @Override
    public void onRecordBound(CallRecordInfo rec) {
      // After removals, the saved position may lie past the end of the list; the call is then
      // ignored.
      if (position >= adapter.getCount()) {
        return;
      }
      Object val = adapter.getItem(position);
      if (val instanceof CallRecordInfo) {
        CallRecordInfo rec1 = (CallRecordInfo) val;
        // Only recording items are rebound; an ad item that has moved into this position is left
        // alone.
        if (rec1.getItemType() == 0) {
          bindHolder(this, rec1);
        }
      }

    }

    @Override
    public void onClick(View view) {
      int vid = view.getId();
      if (vid == favoriteButton.getId()) {
        Object tag = favoriteButton.getTag();
        if (tag instanceof CallRecordInfo) {
          CallRecordInfo rec = (CallRecordInfo) tag;
          // Toggle favorite state for the tagged record
          if (rec.isFavorite) {
              AppAnalyticsKt.logEvent(view.getContext(),"FavoriteButtonNotSelected","Favorite_Button_not_Selected");
            if(AppUtils.setFavorite(rec, false))
              favoriteButton.setBackground(fragment.getResources().getDrawable(R.drawable.g));
            else
              ((BaseActivity) view.getContext()).showToastIfNotEmpty(view,view.getContext().getResources().getString(R.string.T));
          } else {
              AppAnalyticsKt.logEvent(view.getContext(),"FavoriteButtonSelected","Favorite_Button_Selected");
            if(AppUtils.setFavorite(rec, true)) {
              favoriteButton.setBackground(fragment.getResources().getDrawable(R.drawable.i));
              ((BaseActivity) view.getContext()).showToastIfNotEmpty(view,view.getContext().getResources().getString(R.string.b));
            }else
              ((BaseActivity) view.getContext()).showToastIfNotEmpty(view,view.getContext().getResources().getString(R.string.T));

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
