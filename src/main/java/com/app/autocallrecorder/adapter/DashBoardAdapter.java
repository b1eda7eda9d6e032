/*
 * Backs a RecyclerView of recent recordings mixed with ads: view type 1 gets a bare LinearLayout
 * that holds the activity's tertiary ad view, and any other type gets an item row. Item rows are
 * sized from the parent's measured height, one third of it minus two margins, computed when the
 * first item row is created, and thumbnails take three quarters of that height. Records not yet
 * loaded go to FetchData with the row's ItemViewHolder, which binds itself through onRecordBound.
 * Tapping a row opens CallPlayerActivityNew with the record and its position, then asks the
 * activity to show a full-screen ad.
 */
package com.app.autocallrecorder.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.dashboardnew.activity.CallPlayerActivityNew;
import com.app.autocallrecorder.interfaces.ViewHolderListener;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.FetchData;
import com.app.autocallrecorder.utils.RecordDataLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DashBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * The constructor and setItems copy the caller's elements into this list, so later changes to
   * the caller's list are not seen.
   */
  private List<CallRecordInfo> items = new ArrayList<>();
  private LayoutInflater inflater;
  /**
   * Set to -1 until computed; any value of 0 or below triggers a new computation when the next
   * item row is created.
   */
  private int itemHeight = -1;

  public DashBoardAdapter(List<CallRecordInfo> records) {
    this.items.clear();
    this.items.addAll(records);
  }

  public void setItems(List<CallRecordInfo> records) {
    this.items.clear();
    this.items.addAll(records);
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof AdsViewHolder) {
      LinearLayout adHolder = ((LinearLayout) holder.itemView);
      // The container is emptied, and the ad view is detached from any earlier parent, because
      // Android throws when a view that already has a parent is added to another one.
      adHolder.removeAllViews();
      View adView = ((BaseActivity) holder.itemView.getContext()).getTertiaryAdView();
      if (adView.getParent() instanceof ViewGroup) {
        ((ViewGroup) adView.getParent()).removeView(adView);
      }
      adHolder.addView(adView);
    } else if (holder instanceof ItemViewHolder) {
      ItemViewHolder VH = (ItemViewHolder) holder;
      VH.setHeight(itemHeight);
      CallRecordInfo rec = items.get(position);
      // The row is cleared before binding so a recycled holder does not show the old record's text
      // while a load is pending.
      VH.reset();
      if (rec.isLoaded) {
        VH.onRecordBound(rec);
      } else {
        FetchData.getInstance(VH.itemView.getContext()).loadRecordInfo(VH, rec);
      }
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Ad rows need no layout, since the ad view is added at bind time.
    if (viewType == 1) {
      LinearLayout adHolder = new LinearLayout(parent.getContext());
      return new AdsViewHolder(adHolder);
    } else {
      if (inflater == null) {
        inflater = LayoutInflater.from(parent.getContext());
      }
      View item = inflater.inflate(R.layout.e0, parent, false);
      // Example: with a parent measured at 900 px and a dimension of 8 px, the margin is 16 and
      // itemHeight is 900 / 3 - 16 = 284. If the parent is not measured yet, the result is not
      // positive, so the height is computed again for a later row.
      if (itemHeight <= 0) {
        Resources resources = parent.getResources();
        int itemMargin = 2 * resources.getDimensionPixelSize(R.dimen.a);
        int itemOffset = 3;
        itemHeight = parent.getMeasuredHeight() / itemOffset;
        itemHeight -= itemMargin;
      }
      return new ItemViewHolder(this, item);
    }
  }

  private CallRecordInfo getRecordAt(int position) {
    return items.get(position);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).getItemType();
  }

  private static class AdsViewHolder extends RecyclerView.ViewHolder {
    public AdsViewHolder(View itemView) {
      super(itemView);
    }
  }


  static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ViewHolderListener {

    private ImageView thumbView;
    private TextView nameText;
    private TextView detailText;
    /**
     * Refers to the same view as RecyclerView.ViewHolder's itemView, set from the constructor
     * argument.
     */
    private View itemView;
    private final DashBoardAdapter adapter;
    private WeakReference<RecordDataLoader> loaderRef;

    ItemViewHolder(DashBoardAdapter dashBoardAdapter, View view) {
      super(view);
      this.adapter = dashBoardAdapter;
      this.itemView = view;
      this.thumbView = this.itemView.findViewById(R.id.s1);
      this.nameText = this.itemView.findViewById(R.id.K4);
      this.detailText = this.itemView.findViewById(R.id.L4);
      this.itemView.setOnClickListener(this);
    }

    @Override
    public void onRecordBound(CallRecordInfo rec) {
      // Shows the contact name, or the phone number when there is no name.
      String name = (TextUtils.isEmpty(rec.contactName)) ? "".concat(rec.phoneNumber) : "".concat(rec.contactName);
      nameText.setText(name);
      // Produces, for example, "10:15  |  Mon" from the time label and the date label.
      String detail = "".concat(rec.timeLabel).concat("  |  ").concat(rec.dateLabel);
      detailText.setText(detail);
      // The icon on the right marks the call direction, with one drawable for outgoing calls and
      // another for incoming ones.
      detailText.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(detailText.getContext(), (!rec.incoming) ? R.drawable.m : R.drawable.l), null);

      // The background and bitmap are cleared first so a recycled row drops the previous record's
      // images.
      setThumbBackground(null);
      thumbView.setImageBitmap(null);
      if (rec.photo != null) {
        thumbView.setImageBitmap(rec.photo);
      } else {
        setThumbBackground(rec.thumbnail);
        // A number-only caller with no photo also gets the default image over the thumbnail
        // background.
        if (TextUtils.isEmpty(rec.contactName)) {
          thumbView.setImageResource(R.drawable.p);
        }
      }
    }

    void reset() {
      this.thumbView.setImageResource(R.drawable.p);
      this.nameText.setText("");
      this.detailText.setText("");
    }

    void setHeight(int h) {
      // Example: h = 284 gives a row 284 px high and a square thumbnail of 284 * 3 / 4 = 213 px,
      // since integer division drops the fraction.
      itemView.getLayoutParams().height = h;
      //noinspection SuspiciousNameCombination
      h *= 3;
      h /= 4;
      thumbView.getLayoutParams().height = h;
      thumbView.getLayoutParams().width = h;
    }

    @Override
    public void onClick(View v) {
      int pos = getAdapterPosition();
      // NO_POSITION means the holder no longer maps to an item, for example while it is being
      // removed, so the tap is ignored.
      if (pos == RecyclerView.NO_POSITION) {
        return;
      }
      CallRecordInfo rec = adapter.getRecordAt(pos);
      Intent intent = new Intent(v.getContext(), CallPlayerActivityNew.class);
      // Passing the record as an extra requires CallRecordInfo to be Parcelable or Serializable.
      intent.putExtra("call_data", rec);
      intent.putExtra("pos", pos);
      v.getContext().startActivity(intent);
      ((BaseActivity) v.getContext()).showFullAd();
    }

    private void setThumbBackground(Drawable drawable) {
      thumbView.setBackground(drawable);
    }

    @Override
    public WeakReference<RecordDataLoader> getRecordLoaderRef() {
      return loaderRef;
    }

    @Override
    public void setRecordLoaderRef(WeakReference<RecordDataLoader> loaderRef) {
      this.loaderRef = loaderRef;
    }
  }
}
