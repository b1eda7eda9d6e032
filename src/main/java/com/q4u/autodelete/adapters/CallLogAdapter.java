/*
 * Binds Bean call records to list rows showing a name, a contact photo or initials, the call date
 * as day-month-year, a duration and the number, plus a button that opens the dialer for that
 * number. getView reuses a ViewHolder kept in each recycled view's tag and reads the photo URI for
 * the row's number from MyDataBase. Name parsing stores the initials in instance fields that the
 * photo fallback reads later in the same call.
 */
package com.q4u.autodelete.adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.q4u.autodelete.R;
import com.app.autocallrecorder.callblocker.Database.MyDataBase;
import com.q4u.autodelete.models.Bean;
import com.zennolin.callhistory.utils.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CallLogAdapter extends BaseAdapter {
    private String firstName;
    private String lastName;
    private String firstInitial;
    private String lastInitial;

    /**
     * The pattern gives the month abbreviation, a two-digit day, the year, a 12-hour time and an
     * AM/PM marker.
     */
    private static final SimpleDateFormat
            dateFormat = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");

    /**
     * Must be non-null before the list asks for its count; positions index straight into it.
     */
    private ArrayList<Bean> items;
    private Context context;
    /**
     * Scratch values shared across getView calls. The initials branch reads nameParts,
     * firstInitial and lastInitial set earlier in the same call when the row has a name.
     */
    private String[] nameParts;
    private String displayName;
    private MyDataBase database;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {return pos;}

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    private class ViewHolder {

        private TextView nameText, numberText, dateText, durationText;
        private TextView typeText;
        private TextView initialsText;
        private CircleImageView photo;
        private LinearLayout dialButton;

    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Position 0 is type 1, position 2 and every other multiple of 6 are type 0, and all others
     * are type 1. For example, 0 gives 1, 2 gives 0, 3 gives 1, 6 gives 0 and 12 gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 1;
        if (position == 2 || (position % 6) == 0) return 0;
        return 1;
    }

    /**
     * Binds one row, inflating only when convertView is null and otherwise reusing the holder from
     * the view's tag.
     */
    @RequiresApi
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        System.out.println("<<<123 here in side if");
        View curView = convertView;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            curView = LayoutInflater.from(context).inflate(R.layout.m, null);
            holder.nameText = curView.findViewById(R.id.L);
            holder.numberText = curView.findViewById(R.id.Q);
            holder.dateText = curView.findViewById(R.id.w);
            holder.durationText = curView.findViewById(R.id.n);
            holder.photo = curView.findViewById(R.id.G);
            holder.initialsText = curView.findViewById(R.id.c0);

            curView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //set dial button on click listener
        holder.dialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open phone dial on phone
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The listener captures this call's position, and each bind installs a new one for
                // the row now shown.
                intent.setData(Uri.parse("tel:"+items.get(position).getNumber()));
                // Without the CALL_PHONE grant the click does nothing. checkSelfPermission on
                // Context needs API 23 or later.
                if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
                context.startActivity(intent);

            }
        });

        //here set data to views
        if (items.get(position).getName() != null && !items.get(position).getName().equals("")) {
            displayName = items.get(position).getName();
            // Runs of spaces collapse to one and the ends are trimmed before splitting, so the
            // split yields no empty words.
            String trimmed_name = displayName.replaceAll("( +)", " ").trim();
            System.out.println("my trim name "+displayName+" "+trimmed_name);
            nameParts = trimmed_name.split(" ");
            firstName = nameParts[0];
            firstInitial = firstName.substring(0, 1);
            if (nameParts.length > 1) {
                lastName = nameParts[1];
                lastInitial = lastName.substring(0, 1);
            }
            // The collapsed name is shown, and a named row is labelled "mobile".
            holder.nameText.setText(trimmed_name);
            holder.typeText.setText("mobile");
        } else {
            holder.nameText.setText("");
            holder.typeText.setText("");
        }
        // A null or empty URI falls back to initials; with a URI, the image is loaded and the
        // initials are hidden.
        String im_url = database.getContactImageUri(items.get(position).number);
        System.out.println("CallLogAdapter.getView"+ im_url);
        if (im_url == null || im_url.equalsIgnoreCase("")) {
            holder.photo.setVisibility(View.GONE);
            holder.initialsText.setVisibility(View.VISIBLE);
            if (items.get(position).getName() != null && !items.get(position).getName().equals("")) {
                // Two or more words show both initials on an R.drawable.a background, so "ann lee"
                // shows "al"; one word shows the first initial only.
                if (nameParts.length > 1) {
                    if (items.get(position).getName() != null) {
                        holder.initialsText.setText(firstInitial + lastInitial);
                        System.out.println("my image text bg1 "+firstInitial+" "+lastInitial);
                        holder.initialsText.setBackground(context.getResources().getDrawable(R.drawable.a));
                    }
                } else {
                    holder.initialsText.setText(firstInitial);
                }
            } else {
                // The row has no name here, so this check is false and the photo view shows
                // R.drawable.b instead of initials.
                if (items.get(position).getName() != null && !items.get(position).getName().equals("")) {
                    holder.initialsText.setText(firstInitial);
                    System.out.println("my image text bg "+firstInitial);
                } else {
                    holder.photo.setVisibility(View.VISIBLE);
                    System.out.println("my image text bg 3 ");
                    holder.initialsText.setVisibility(View.GONE);
                    holder.photo.setImageDrawable(context.getResources().getDrawable(R.drawable.b));
                }
            }
        } else {
            holder.initialsText.setVisibility(View.GONE);
            holder.photo.setVisibility(View.VISIBLE);
            holder.photo.setImageURI(Uri.parse(database.getContactImageUri(items.get(position).number)));
        }

        // getDate must not be null. Date.toString puts the month abbreviation at index 1, the day
        // at 2 and the year at 5, and these are joined as day-MM-year with a two-digit month.
        String date = items.get(position).getDate().toString();

        String[] split_date = date.split(" ");

        String day = split_date[0];
        String month = split_date[1];
        String dateNum = split_date[2];
        String time = split_date[3];
        String tz = split_date[4];
        String year = split_date[5];
        if (month.equalsIgnoreCase("jan")) {
            holder.dateText.setText(dateNum + "-01-" + year);
        } else if (month.equalsIgnoreCase("feb")) {
            holder.dateText.setText(dateNum + "-02-" + year);

        } else if (month.equalsIgnoreCase("Mar")) {
            holder.dateText.setText(dateNum + "-03-" + year);

        } else if (month.equalsIgnoreCase("Apr")) {
            holder.dateText.setText(dateNum + "-04-" + year);

        } else if (month.equalsIgnoreCase("may")) {
            holder.dateText.setText(dateNum + "-05-" + year);

        } else if (month.equalsIgnoreCase("jun")) {
            holder.dateText.setText(dateNum + "-06-" + year);

        } else if (month.equalsIgnoreCase("jul")) {
            holder.dateText.setText(dateNum + "-07-" + year);

        } else if (month.equalsIgnoreCase("aug")) {
            holder.dateText.setText(dateNum + "-08-" + year);

        } else if (month.equalsIgnoreCase("sep")) {
            holder.dateText.setText(dateNum + "-09-" + year);

        } else if (month.equalsIgnoreCase("sept")) {
            holder.dateText.setText(dateNum + "-09-" + year);

        } else if (month.equalsIgnoreCase("oct")) {
            holder.dateText.setText(dateNum + "-10-" + year);

        } else if (month.equalsIgnoreCase("nov")) {
            holder.dateText.setText(dateNum + "-11-" + year);

        } else if (month.equalsIgnoreCase("dec")) {
            holder.dateText.setText(dateNum + "-12-" + year);

        }

        // Duration is hours:minutes:seconds, and both hour and minute must be numeric or parseInt
        // throws. A zero hour is dropped, so "00:03:07" shows "/03:07" and "01:03:07" shows
        // "/01:03:07".
        String d1 = items.get(position).getDuration();
        String[] split_1 = d1.split(":");
        String hour = split_1[0];
        String minute = split_1[1];
        String seconds = split_1[2];
        int minuteInt = Integer.parseInt(minute);
        int hourInt = Integer.parseInt(hour);
        if(hourInt == 0)
        holder.durationText.setText ("/"+minute +":"+seconds);
        else
            holder.durationText.setText ("/"+hour+":"+minute +":"+seconds);

        // The number is shown on every row, whether it has a name or not.
        holder.numberText.setText(items.get(position).getNumber());
        return curView;
    }
}
