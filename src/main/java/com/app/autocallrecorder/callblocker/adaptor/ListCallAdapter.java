/*
 * Binds a list of call records to the rows of a ListView. Each row shows the caller's name,
 * number, formatted date, duration, a call-type icon, and either a contact photo or generated
 * initials. getView reads the Bean at each position and looks up a stored image URI through
 * MyDataBase by the call's number. When no image loads, it falls back to initials or a placeholder
 * drawable. The name-splitting fields are shared instance state: they are written while a named
 * row is bound and read afterwards when its initials are chosen. Rows are recycled through a
 * ViewHolder_r kept in each row view's tag.
 */
package com.app.autocallrecorder.callblocker.adaptor;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.callblocker.Database.MyDataBase;
import com.app.autocallrecorder.callblocker.callblocking.Bean;
import com.zennolin.callhistory.utils.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

public class ListCallAdapter extends BaseAdapter {

    /**
     * Backing list; getCount and getView index straight into it, so positions must stay within its
     * size.
     */
    private ArrayList<Bean> calls ;
    private Context context;
    private MyDataBase database;
    private final int viewTypeRegular = 0;
    private final int viewTypeAlternate = 1;

    /**
     * Each of these three lists gets one true entry every time a row of the matching call type is
     * bound, so they grow with scrolling rather than with the list size.
     */
    private ArrayList<Boolean> missedFlags ;
    private ArrayList<Boolean> incomingFlags;
    private ArrayList<Boolean> outgoingFlags ;

    /**
     * Scratch state from the most recent named row: the cleaned name, its space-separated words
     * and the first letter of the first two words.
     */
    private String[] nameParts;
    private String firstWord ;
    private String firstInitial ;
    private String rawName;
    private String secondWord;
    private String secondInitial;

    /**
     * Keeps the caller's list itself rather than a copy and opens its own MyDataBase for the photo
     * lookups in getView.
     */
    public ListCallAdapter(Context context, ArrayList<Bean> callList){
        this.context = context;
        this.calls = callList;
        missedFlags = new ArrayList<>();
        incomingFlags = new ArrayList<>();
        outgoingFlags = new ArrayList<>();
        this.database = new MyDataBase(context);

    }

    /**
     * Two types are declared, but getItemViewType below reports only type 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Always 1, which equals viewTypeAlternate, so every row takes the populated branch of
     * getView.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder_r holder_r;

        int rowType = getItemViewType(position);
        if (rowType == viewTypeAlternate)
        {
            System.out.println("<<<123 here in side if");
            // A recycled view already carries its holder in the tag, so inflation and the
            // findViewById lookups happen only for new rows.
            if (convertView == null) {
                holder_r = new ViewHolder_r();

                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.v, null);
                holder_r.nameText = (TextView) convertView.findViewById(R.id.o2);
                holder_r.numberText = (TextView) convertView.findViewById(R.id.K2);
                holder_r.dateText = (TextView) convertView.findViewById(R.id.z0);
                holder_r.durationText = (TextView) convertView.findViewById(R.id.j0);
                holder_r.photoView = (CircleImageView) convertView.findViewById(R.id.g1);
                holder_r.initialsText = (TextView) convertView.findViewById(R.id.v4);
                holder_r.typeIcon = (ImageView) convertView.findViewById(R.id.f1);

                convertView.setTag(holder_r);
            } else {
                holder_r = (ViewHolder_r) convertView.getTag();
            }



            if((calls.get(position).getName()!= null && (!calls.get(position).getName().equals(""))))
            {
                rawName = calls.get(position).getName();
                // Collapsing runs of spaces and trimming makes the split below yield words only.
                // For example, "  Ann   Lee " becomes "Ann Lee", giving parts ["Ann", "Lee"] and
                // initials "A" and "L".
                rawName = rawName.replaceAll("( +)", " ");
                rawName = rawName.trim();
                nameParts = rawName.split(" ");

                firstWord = nameParts[0];
                firstInitial = firstWord.isEmpty() ? "" : firstWord.substring(0, 1);

                // secondInitial is only refreshed when there is a second word; otherwise it keeps
                // the value from an earlier row.
                if (nameParts.length > 1) {
                    secondWord = nameParts[1];
                    secondInitial = secondWord.substring(0, 1);
                }

                holder_r.nameText.setText(rawName);

            }else
            {
                holder_r.nameText.setText("Unknown");

            }

            // A non-empty URI from the database is tried first; the initials and placeholder
            // branches run only if that URI is empty or produces no drawable.
            String imageUri = database.getContactImageUri(calls.get(position).number);
            if ((imageUri != null) && (!imageUri.equalsIgnoreCase(""))) {
                holder_r.initialsText.setVisibility(View.GONE);
                holder_r.photoView.setVisibility(View.VISIBLE);
                holder_r.photoView.setImageURI(Uri.parse(database.getContactImageUri(calls.get(position).number)));

                // setImageURI leaves no drawable when the URI cannot be loaded, so a null drawable
                // means the photo failed and initials are shown instead.
                if (holder_r.photoView.getDrawable() == null) {
                    holder_r.photoView.setVisibility(View.GONE);
                    holder_r.initialsText.setVisibility(View.VISIBLE);

                    // Names with a space get two initials on the R.drawable.b background. A
                    // one-word name gets a single initial. A null or empty name gets a placeholder
                    // image: e after a failed photo, f when there was no URI.
                    if ((calls.get(position).getName() != null) && (calls.get(position).getName().contains(" "))) {
                        if ((nameParts.length > 1) && (calls.get(position).getName() != null)) {
                            holder_r.initialsText.setText(firstInitial + secondInitial);
                            holder_r.initialsText.setBackground(context.getResources().getDrawable(R.drawable.b));
                        }
                    } else if ((calls.get(position).getName() != null) && !((calls.get(position).getName().equals("")))) {
                        holder_r.initialsText.setText(firstInitial);

                    } else {
                        holder_r.photoView.setVisibility(View.VISIBLE);
                        holder_r.initialsText.setVisibility(View.GONE);
                        holder_r.photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.e));
                    }

                }

            } else {
                holder_r.photoView.setVisibility(View.GONE);
                holder_r.initialsText.setVisibility(View.VISIBLE);
                if ((calls.get(position).getName() != null) && (calls.get(position).getName().contains(" "))) {
                    if ((nameParts.length > 1) && (calls.get(position).getName() != null)) {
                        holder_r.initialsText.setText(firstInitial + secondInitial);
                        holder_r.initialsText.setBackground(context.getResources().getDrawable(R.drawable.b));
                    }
                } else if ((calls.get(position).getName() != null) && !((calls.get(position).getName().equals("")))) {
                    holder_r.initialsText.setText(firstInitial);

                } else {
                    holder_r.photoView.setVisibility(View.VISIBLE);
                    holder_r.initialsText.setVisibility(View.GONE);
                    holder_r.photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.f));
                }
            }

            Date myDate = calls.get(position).getDate() ;
            System.out.println("my date in list aapter " + myDate);

            // Date.toString() yields space-separated fields of weekday, month abbreviation, day,
            // time, zone and year, which is why indexes 1, 2, 3 and 5 are read.
            if (myDate != null && (!myDate.equals("")))
            {
                String currentDate = myDate.toString() ;
                String[] myparts = currentDate.split(" ");
                String day = myparts[0];
                String month = myparts[1] ;
                String date = myparts[2] ;
                String time = myparts[3] ;
                String zoneName = myparts[4] ;
                String year = myparts[5];

                // The time field is hour:minute:second; for example, "14:07:09" gives hour 14 and
                // minute 07, and the seconds are not displayed.
                String[] myparts1 = time.split(":");
                String hour = myparts1[0];
                String minute = myparts1[1] ;
                String second = myparts1[2] ;

                System.out.println("date print  " + day + "  " + time + "  " + zoneName);
                System.out.println("date print >>>>>>>>>> " + currentDate);

                // Month abbreviations are compared case-insensitively and expanded to full names.
                // The result looks like "March 05, <year> 14:07-". If no abbreviation matches,
                // dateText keeps whatever a recycled view last showed.
                if (month.equalsIgnoreCase("jan")){
                    holder_r.dateText.setText("January "+date +", "+year+" "+hour+":"+minute+"-");
                }else if (month.equalsIgnoreCase("feb")){
                    holder_r.dateText.setText("February "+date +", "+year+" "+hour+":"+minute+"-");
                }else if (month.equalsIgnoreCase("Mar")){
                    holder_r.dateText.setText("March "+date +", "+year+" "+hour+":"+minute+"-");
                }else if (month.equalsIgnoreCase("Apr")){
                    holder_r.dateText.setText("April "+date +", "+year+" "+hour+":"+minute+"-");
                }else if (month.equalsIgnoreCase("may")){
                    holder_r.dateText.setText("May "+date +", "+year+" "+hour+":"+minute+"-");
                }else if (month.equalsIgnoreCase("jun")){
                    holder_r.dateText.setText("June "+date +", "+year+" "+hour+":"+minute+"-");
                }else if (month.equalsIgnoreCase("jul")){
                    holder_r.dateText.setText("July "+date +", "+year+" "+hour+":"+minute+"-");
                }else if (month.equalsIgnoreCase("aug")){
                    holder_r.dateText.setText("August "+date +", "+year+" "+hour+":"+minute+"-");
                }else if (month.equalsIgnoreCase("sep")){
                    holder_r.dateText.setText("September "+date +", "+year+" "+hour+":"+minute+"-");
                }else if (month.equalsIgnoreCase("oct")){
                    holder_r.dateText.setText("October "+date +", "+year+" "+hour+":"+minute+"-");
                }else if (month.equalsIgnoreCase("nov")){
                    holder_r.dateText.setText("November "+date +", "+year+" "+hour+":"+minute+"-");
                }else if (month.equalsIgnoreCase("dec")){
                    holder_r.dateText.setText("December "+date +", "+year+" "+hour+":"+minute+"-");
                }

            }

            holder_r.durationText.setText(" Duration: " + calls.get(position).getDuration());
            holder_r.numberText.setText(calls.get(position).getDisplayNumber());

            // A type outside Outgoing, Missed and Incoming, or a null type, leaves the icon from a
            // recycled view unchanged.
            if (calls.get(position).getType() != null)
            {
                if (calls.get(position).getType().equalsIgnoreCase("Outgoing"))
                {
                    outgoingFlags.add(calls.get(position).getType().equalsIgnoreCase("Outgoing"));
                    System.out.println("missed array " + missedFlags.size());
                    holder_r.typeIcon.setImageResource(R.drawable.v);


                }else if (calls.get(position).getType().equalsIgnoreCase("Missed"))
                {
                    missedFlags.add(calls.get(position).getType().equalsIgnoreCase("Missed"));

                    holder_r.typeIcon.setImageResource(R.drawable.u);
                    // For missed calls this replaces whatever avatar the earlier step chose with
                    // R.drawable.n.
                    holder_r.photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.n));

                }else if (calls.get(position).getType().equalsIgnoreCase("Incoming")){

                    incomingFlags.add(calls.get(position).getType().equalsIgnoreCase("Incoming"));

                    holder_r.typeIcon.setImageResource(R.drawable.k);
                }
            }

            return convertView;
        }
        System.out.println("<<<123 here in side else list view ads count");
        return null;
    }

    @Override
    public int getCount() {

        return calls.size();

    }

    /**
     * Returns the position itself rather than the Bean at that position.
     */
    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Caches the child views of one row layout so that recycled rows skip repeated findViewById
     * calls.
     */
    private class ViewHolder_r {
        private TextView nameText;
        private TextView numberText;
        private TextView dateText;
        private TextView durationText;
        private CircleImageView photoView;
        private TextView initialsText;
        private ImageView typeIcon;

    }

}
