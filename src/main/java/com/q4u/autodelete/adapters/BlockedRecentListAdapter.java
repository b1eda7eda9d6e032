/*
 * Binds a list of Bean call records to list rows, each showing a name or number, a contact photo
 * or initial, a formatted date, a duration and an optional selection checkbox. getView inflates
 * the row layout only for a new view and keeps its child views in a ViewHolder stored in the
 * view's tag. The photo URI comes from MyDataBase by phone number. When there is none, the first
 * letter of the name is shown on a randomly coloured background. Ticking a box writes the
 * selection straight back into the Bean at that position, and setItems swaps the list and
 * refreshes the rows.
 */
package com.q4u.autodelete.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.q4u.autodelete.R;
import com.app.autocallrecorder.callblocker.Database.MyDataBase;
import com.q4u.autodelete.models.Bean;
import com.zennolin.callhistory.utils.CircleImageView;

import engine.app.adshandler.AHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class BlockedRecentListAdapter extends BaseAdapter {
    /**
     * Backing list, public and replaced by setItems; positions index straight into it.
     */
    public ArrayList<Bean> items;

    private final Context context;

    /**
     * When false, getView hides the checkbox and its label. A change only shows on rows bound
     * after it, because setting the field does not rebind visible rows.
     */
    public boolean checkboxesVisible;

    /**
     * The only value getItemViewType returns, so getView takes the row branch for every position.
     */
    private final int layoutType = 1;
    /**
     * Queried on every bind for the contact image URI of the row's number.
     */
    private final MyDataBase database;
    /**
     * Per-row scratch values shared by all getView calls and rewritten on each bind whose row has
     * a name. firstInitial is read back later in the same call.
     */
    private String[] nameParts;
    private String firstName, lastName, firstInitial, lastInitial;
    private String displayName;

    /**
     * Binds one row. A recycled view keeps whatever the previous row set, so every visibility,
     * text and checked state below has to be set on each call.
     */
    @SuppressLint("WrongViewCast")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == layoutType) {
            System.out.println("<<<123 here in side if");
            View curView = convertView;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                curView = LayoutInflater.from(context).inflate(R.layout.m, null);
                holder.nameText = curView.findViewById(R.id.L);
                holder.numberText = curView.findViewById(R.id.Q);
                holder.overlayImage = curView.findViewById(R.id.l);
                holder.badgeImage = curView.findViewById(R.id.r);
                holder.dateText = curView.findViewById(R.id.w);
                holder.durationText = curView.findViewById(R.id.m);
                holder.photo = curView.findViewById(R.id.G);
                holder.initialsText = curView.findViewById(R.id.c0);
                holder.selectionLabel = curView.findViewById(R.id.q);
                holder.selectBox = curView.findViewById(R.id.T);
                // Storing the holder in the tag lets later calls skip the findViewById lookups.
                curView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //here set data to views
            holder.overlayImage.setVisibility(View.GONE);
            holder.badgeImage.setVisibility(View.VISIBLE);
            // A non-empty name shows the name and hides the number; otherwise only the number
            // shows.
            if (items.get(position).getName() != null && !items.get(position).getName().equals("")) {
                displayName = items.get(position).getName();
                // Runs of spaces are collapsed so split(" ") yields no empty words: "ab   cd "
                // becomes ["ab", "cd"]. A name of spaces only gives an empty first word and no
                // initial.
                nameParts = displayName.replaceAll("( +)", " ").trim().split(" ");
                firstName = nameParts[0];
                // An empty first word gives an empty initial instead of a substring call on an
                // empty string.
                firstInitial = firstName.isEmpty() ? "" : firstName.substring(0, 1);
                if (nameParts.length > 1) {
                    lastName = nameParts[1];
                    lastName = lastName.replace(" ", "");
                    // After the collapse and split, words are never empty, so taking the first
                    // character here always has one to take.
                    lastInitial = lastName.substring(0, 1);
                }
                holder.nameText.setText(items.get(position).getName());
                holder.nameText.setVisibility(View.VISIBLE);
                holder.numberText.setVisibility(View.GONE);
            } else {
                holder.nameText.setVisibility(View.GONE);
                holder.numberText.setText(items.get(position).getNumber());
                holder.numberText.setVisibility(View.VISIBLE);
            }
            // A colour is drawn at random from R.array.a on every bind, so the same row can change
            // colour each time it scrolls back into view.
            Resources res = context.getResources();
            int[] colors = res.getIntArray(R.array.a);
            Random rand = new Random();
            int color = colors[rand.nextInt(colors.length)];


            // Both backgrounds are cast to GradientDrawable, so the layout must give these views
            // such drawables or the cast throws ClassCastException.
            GradientDrawable photo_bg = (GradientDrawable) holder.photo.getBackground();
            GradientDrawable bg2 = (GradientDrawable) holder.initialsText.getBackground();

            photo_bg.setColor(color);
            bg2.setColor(color);
            // A null or empty URI falls back to the text initial, or to R.drawable.b in the photo
            // view when the row has no name either.
            String im_url = database.getContactImageUri(items.get(position).getNumber());
            if (im_url == null || im_url.equalsIgnoreCase("")) {
                holder.photo.setVisibility(View.GONE);
                holder.initialsText.setVisibility(View.VISIBLE);
                if (items.get(position).getName() == null || items.get(position).getName().equals("")) {
                    holder.photo.setVisibility(View.VISIBLE);
                    holder.initialsText.setVisibility(View.GONE);
                    holder.photo.setImageDrawable(context.getResources().getDrawable(R.drawable.b));
                } else {
                    holder.initialsText.setText(firstInitial);
                }

            } else {
                holder.initialsText.setVisibility(View.GONE);
                holder.photo.setVisibility(View.VISIBLE);
                holder.photo.setImageURI(Uri.parse(database.getContactImageUri(items.get(position).getNumber())));

                holder.photo.setPadding(0, 0, 0, 0);
                // When no drawable is set after loading the URI, the same fallback as a missing
                // URI applies.
                if (holder.photo.getDrawable() == null) {
                    holder.photo.setVisibility(View.GONE);
                    holder.initialsText.setVisibility(View.VISIBLE);
                    if (items.get(position).getName() == null || items.get(position).getName().equals("")) {
                        holder.photo.setVisibility(View.VISIBLE);
                        holder.initialsText.setVisibility(View.GONE);
                        holder.photo.setImageDrawable(context.getResources().getDrawable(R.drawable.b));
                    } else {
                        holder.initialsText.setText(firstInitial);
                    }
                }
            }

            Date d = items.get(position).getDate();
            System.out.println("my date in list aapter " + d);
            if (d != null && !d.equals("")) {
                // Date.toString gives six space-separated fields: weekday, month abbreviation, day
                // of month, HH:mm:ss time, zone and year. The indexes 0 to 5 below rely on that
                // order.
                String date = d.toString();


                String[] split_date = date.split(" ");

                String day = split_date[0];
                String month = split_date[1];
                String dateNum = split_date[2];
                String time = split_date[3];
                String tz = split_date[4];
                String year = split_date[5];

                String[] split_time = time.split(":");
                String hour = split_time[0];
                String minute = split_time[1];
                String seconds = split_time[2];

                // Hours 13 to 23 drop by 12 and take PM, 12 keeps its value with PM, and 00 to 11
                // keep their two-digit text with AM. For example, hour 14 shows as 2 PM, 09 as 09
                // AM and 00 as 00 AM. The marker carries a trailing comma.
                String ampm = "AM,";
                if (Integer.parseInt(hour) > 12) {
                    hour = String.valueOf((Integer.parseInt(hour) - 12));
                    ampm = "PM,";
                } else if (Integer.parseInt(hour) == 12) {
                    ampm = "PM,";
                }
                System.out.println("date print<<>>.." + "  " + day + "  " + month + " " + dateNum + " " + time + "  " + tz);
                System.out.println("date print >>>>>>>>>> " + date);

                // Builds day, month abbreviation, comma, hour:minute and the marker, writing the
                // month in title case whatever case Date.toString used.
                if (month.equalsIgnoreCase("jan")) {
                    holder.dateText.setText(dateNum + " Jan, " + hour + ":" + minute + " " + ampm);
                } else if (month.equalsIgnoreCase("feb")) {
                    holder.dateText.setText(dateNum + " Feb, " + hour + ":" + minute + " " + ampm);

                } else if (month.equalsIgnoreCase("Mar")) {
                    holder.dateText.setText(dateNum + " Mar, " + hour + ":" + minute + " " + ampm);

                } else if (month.equalsIgnoreCase("Apr")) {
                    holder.dateText.setText(dateNum + " Apr, " + hour + ":" + minute + " " + ampm);

                } else if (month.equalsIgnoreCase("may")) {
                    holder.dateText.setText(dateNum + " May, " + hour + ":" + minute + " " + ampm);

                } else if (month.equalsIgnoreCase("jun")) {
                    holder.dateText.setText(dateNum + " Jun, " + hour + ":" + minute + " " + ampm);

                } else if (month.equalsIgnoreCase("jul")) {
                    holder.dateText.setText(dateNum + " Jul, " + hour + ":" + minute + " " + ampm);

                } else if (month.equalsIgnoreCase("aug")) {
                    holder.dateText.setText(dateNum + " Aug, " + hour + ":" + minute + " " + ampm);

                } else if (month.equalsIgnoreCase("sep")) {
                    holder.dateText.setText(dateNum + " Sep, " + hour + ":" + minute + " " + ampm);

                } else if (month.equalsIgnoreCase("oct")) {
                    holder.dateText.setText(dateNum + " Oct, " + hour + ":" + minute + " " + ampm);

                } else if (month.equalsIgnoreCase("nov")) {
                    holder.dateText.setText(dateNum + " Nov, " + hour + ":" + minute + " " + ampm);

                } else if (month.equalsIgnoreCase("dec")) {
                    holder.dateText.setText(dateNum + " Dec, " + hour + ":" + minute + " " + ampm);

                }
            }

            // Duration must be hours:minutes:seconds. Fewer than three parts throw
            // ArrayIndexOutOfBoundsException, and a non-numeric hour or minute throws
            // NumberFormatException. Leading zero fields are dropped: "00:03:07" shows " 03m 07s",
            // "01:02:03" shows " 01hr 02m 03s" and "00:00:09" shows " 09s".
            String d1 = items.get(position).getDuration();
            String[] split_duration = d1.split(":");
            String durHour = split_duration[0];
            String durMinute = split_duration[1];
            String durSeconds = split_duration[2];

            if (Integer.parseInt(durHour) > 0) {
                holder.durationText.setText(" " + durHour + "hr " + durMinute + "m " + durSeconds + "s");
            } else if (Integer.parseInt(durMinute) > 0) {
                holder.durationText.setText(" " + durMinute + "m " + durSeconds + "s");
            } else {
                holder.durationText.setText(" " + durSeconds + "s");
            }

            // The number text is set again for every row, including rows where that view stays
            // hidden.
            holder.numberText.setText(items.get(position).getNumber());

            // The checkbox mirrors the Bean's stored selection on each bind, so a recycled view
            // does not keep the previous row's tick.
            holder.selectBox.setChecked(items.get(position).isSelected());

            if (checkboxesVisible == false) {
                holder.selectionLabel.setVisibility(View.GONE);
                holder.selectBox.setVisibility(View.GONE);
            } else {
                holder.selectionLabel.setVisibility(View.VISIBLE);
                holder.selectBox.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on each bind, so its captured position matches the row now
            // shown.
            holder.selectBox.setOnClickListener(view -> onItemChecked(position, view));

            return curView;
        }
        System.out.println("<<<123 here in side else list view ads count");
        // Returned for any other view type. The context is cast to Activity, so the adapter must
        // be built with an Activity.
        return AHandler.getInstance().getNativeAdView((Activity) context);
    }

    /**
     * Copies the box's new checked state into the Bean at that position; no row is refreshed.
     */
    private void onItemChecked(int position, View view) {

        CheckBox cb = (CheckBox) view;
        items.get(position).setSelected(cb.isChecked());
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show up on the next
     * refresh.
     */
    public BlockedRecentListAdapter(Context context, ArrayList<Bean> b) {
        this.context = context;
        items = b;
        database = new MyDataBase(context);
        // The list must not be null: its size is read here and by getCount.
        System.out.println("print addAtLastPosition size 1053 cuns before " + items.size());
    }

    /**
     * Replaces the list and asks the list view to rebind every visible row.
     */
    public void setItems(ArrayList<Bean> b) {
        items = b;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself rather than the Bean at it.
     */
    @Override
    public Object getItem(int pos) {return pos;}

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Child views looked up once per inflated row and reused when the row is recycled.
     */
    private class ViewHolder {

        private TextView nameText, numberText, dateText, durationText;
        private ImageView overlayImage, badgeImage;
        private CircleImageView photo;
        private TextView initialsText, selectionLabel;
        private CheckBox selectBox;

    }


    /**
     * Two view types are declared, though getItemViewType reports only layoutType.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        return layoutType;
    }
}
