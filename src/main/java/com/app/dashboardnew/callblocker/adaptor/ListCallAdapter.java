/*
 * Fills a call-log list in which each Bean row shows a name, number, formatted date, duration,
 * call-type icon and avatar. The avatar comes from a photo URI that MyDataBase returns for the
 * call's id. If none loads, initials built from the name are shown instead, and with no name, a
 * fixed drawable. Name parts and initials live in adapter fields that getView fills before the
 * avatar step reads them, so that step must stay after the name parsing. Every bind also appends
 * to one of three per-type flag lists.
 */
package com.app.dashboardnew.callblocker.adaptor;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.views.CircleImageView;
import com.app.dashboardnew.callblocker.Database.MyDataBase;
import com.app.dashboardnew.callblocker.callblocking.Bean;

import java.util.ArrayList;
import java.util.Date;

public class ListCallAdapter extends BaseAdapter  {

    /**
     * Scratch values for the row being bound. They are written only when that row has a non-empty
     * name; otherwise they still hold an earlier row's values.
     */
    private String firstName;
    private String fullName;
    private String[] nameParts;
    private String secondName;
    private String firstInitial;
    private String secondInitial;

    /**
     * getItemViewType returns viewTypeItem for every position, so getView always takes the item
     * branch.
     */
    private final int viewTypeHeader = 0;
    private final int viewTypeItem = 1;

    private class ViewHolder {

        private TextView nameText;
        private TextView numberText;
        private TextView dateText;
        private TextView durationText;
        private TextView initialsText;

        private ImageView callTypeIcon;

        private CircleImageView avatarImage;
    }

    private Context context;
    private ArrayList<Bean> calls;

    /**
     * Each bind of an Outgoing, Missed or Incoming row appends true to the matching list. The
     * sizes therefore count binds, not distinct calls, and they grow when rows scroll back into
     * view.
     */
    private ArrayList<Boolean> missedFlags;
    private ArrayList<Boolean> outgoingFlags;
    private ArrayList<Boolean> incomingFlags;
private MyDataBase dataBase;

    public ListCallAdapter(Context context, ArrayList<Bean> calls) {
        this.context = context;
        this.calls = calls;

        missedFlags = new ArrayList<>();
        outgoingFlags = new ArrayList<>();
        incomingFlags = new ArrayList<>();

        dataBase=new MyDataBase(context);
    }

    @Override
    public int getCount() {
        return calls.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types are declared, although every row reports viewTypeItem.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
            return viewTypeItem;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        if (type == viewTypeItem) {

            System.out.println("<<<123 here in side if");


            ViewHolder holder;

            // A layout is inflated only when no view is recycled; its child views are found once
            // and kept in the ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater vi = LayoutInflater.from(context);
                convertView = vi.inflate(R.layout.v, null);

                holder.nameText = convertView.findViewById(R.id.o2);
                holder.numberText = convertView.findViewById(R.id.K2);
                holder.dateText = convertView.findViewById(R.id.z0);
                holder.durationText = convertView.findViewById(R.id.j0);
                holder.avatarImage =  convertView.findViewById(R.id.g1);
                holder.initialsText =  convertView.findViewById(R.id.v4);
                holder.callTypeIcon = convertView.findViewById(R.id.f1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The name is shown with runs of spaces collapsed and its ends trimmed. For example,
            // "ann   lee" shows as "ann lee", with parts [ann, lee] and initials "a" and "l". A
            // null or empty name shows "Unknown" and leaves the parsing fields untouched.
            if (calls.get(position).getName() != null && !calls.get(position).getName().equals("")) {
                String trimmedName = calls.get(position).getName();
                fullName=trimmedName;
                trimmedName =trimmedName.replaceAll("( +)", " ").trim();
                nameParts = trimmedName.split(" ");
                firstName = nameParts[0];
                firstInitial = firstName.isEmpty() ? "" : firstName.substring(0, 1);
                if (nameParts.length >1) {
                    secondName = nameParts[1];
                    secondInitial = secondName.substring(0, 1);
                }

                holder.nameText.setText(trimmedName);
            } else {
                holder.nameText.setText("Unknown");
            }
            String photoUri = dataBase.getPhotoUri(calls.get(position).id);
            // An empty string counts as no photo, the same as null.
            if(photoUri != null && !photoUri.equalsIgnoreCase("")) {
                holder.initialsText.setVisibility(View.GONE);
                holder.avatarImage.setVisibility(View.VISIBLE);

                holder.avatarImage.setImageURI(Uri.parse(dataBase.getPhotoUri(calls.get(position).id)));
                // An unloadable URI leaves no drawable, so the row falls back to the same initials
                // logic as the no-photo branch below. The only difference is the drawable used for
                // an empty name: e here, f there.
                if(holder.avatarImage.getDrawable()==null){
                    holder.avatarImage.setVisibility(View.GONE);
                    holder.initialsText.setVisibility(View.VISIBLE);
                    if((calls.get(position).getName()!=null && calls.get(position).getName().contains(" "))) {
                        if (nameParts.length >1&&calls.get(position).getName()!=null) {
                            holder.initialsText.setText((firstInitial + secondInitial));
                            holder.initialsText.setBackground(context.getResources().getDrawable(R.drawable.b));
                        }
                    }else if(calls.get(position).getName()!=null && !calls.get(position).getName().equals("")){
                        holder.initialsText.setText((firstInitial));
                    }else{
                        holder.avatarImage.setVisibility(View.VISIBLE);
                        holder.initialsText.setVisibility(View.GONE);
                        holder.avatarImage.setImageDrawable(context.getResources().getDrawable(R.drawable.e));
                    }
                }

            }else {
                holder.avatarImage.setVisibility(View.GONE);
                holder.initialsText.setVisibility(View.VISIBLE);
                // Two initials, on background b, need a space in the raw name and at least two
                // parts after trimming. A name without spaces gets just its first initial. A null
                // or empty name shows the image view instead of text.
                if((calls.get(position).getName()!=null && calls.get(position).getName().contains(" "))) {
                    if (nameParts.length >1&&calls.get(position).getName()!=null) {
                        holder.initialsText.setText((firstInitial + secondInitial));
                        holder.initialsText.setBackground(context.getResources().getDrawable(R.drawable.b));
                    }
                }else if(calls.get(position).getName()!=null && !calls.get(position).getName().equals("")){
                    holder.initialsText.setText((firstInitial));
                }else{
                    holder.avatarImage.setVisibility(View.VISIBLE);
                    holder.initialsText.setVisibility(View.GONE);
                    holder.avatarImage.setImageDrawable(context.getResources().getDrawable(R.drawable.f));
                }
            }

            Date oldDate = calls.get(position).getDate();
            System.out.println("my date in list aapter "+ oldDate);
            // Date.toString gives "EEE MMM dd HH:mm:ss zzz yyyy", so after splitting on spaces,
            // [0] is the weekday, [1] the month abbreviation, [2] the day, [3] the time, [4] the
            // zone and [5] the year. A null date sets no date text at all, so a recycled row keeps
            // its previous date.
            if ((oldDate != null) && (!oldDate.equals(""))) {
                String dateGet = oldDate.toString();
                String[] datePrut = dateGet.split(" ");
                String week = datePrut[0];
                String month2 = datePrut[1];
                String year3 = datePrut[5];
                String time = datePrut[3];
                String timeZone = datePrut[4];

                String time2 = time;
                // A time of "14:07:09" splits into hour "14", minute "07" and second "09"; only
                // the hour and minute are shown.
                String[] time3 = time2.split(":");
                String hour = time3[0];
                String minute2 = time3[1];
                String second = time3[2];

                System.out.println("date print  " + week + "  " + time2 + "  " + timeZone);
                System.out.println("date print >>>>>>>>>> " + dateGet);

                // The English month abbreviation is matched ignoring case and mapped to the full
                // month name. This gives text such as "March <day>, <year> 14:07-", with the
                // trailing dash part of the shown text.
                if (month2.equalsIgnoreCase("jan")) {


                    holder.dateText.setText("January " + datePrut[2] + ", " + year3 + " " + hour + ":" + minute2 + "-");
                } else if (month2.equalsIgnoreCase("feb")) {
                    holder.dateText.setText("February " + datePrut[2] + ", " + year3 + " " + hour + ":" + minute2 + "-");
                } else if (month2.equalsIgnoreCase("Mar")) {
                    holder.dateText.setText("March " + datePrut[2] + ", " + year3 + " " + hour + ":" + minute2 + "-");
                } else if (month2.equalsIgnoreCase("Apr")) {
                    holder.dateText.setText("April " + datePrut[2] + ", " + year3 + " " + hour + ":" + minute2 + "-");
                } else if (month2.equalsIgnoreCase("may")) {
                    holder.dateText.setText("May " + datePrut[2] + ", " + year3 + " " + hour + ":" + minute2 + "-");
                } else if (month2.equalsIgnoreCase("jun")) {
                    holder.dateText.setText("June " + datePrut[2] + ", " + year3 + " " + hour + ":" + minute2 + "-");
                } else if (month2.equalsIgnoreCase("jul")) {
                    holder.dateText.setText("July " + datePrut[2] + ", " + year3 + " " + hour + ":" + minute2 + "-");
                } else if (month2.equalsIgnoreCase("aug")) {
                    holder.dateText.setText("August " + datePrut[2] + ", " + year3 + " " + hour + ":" + minute2 + "-");
                } else if (month2.equalsIgnoreCase("sep")) {
                    holder.dateText.setText("September " + datePrut[2] + ", " + year3 + " " + hour + ":" + minute2 + "-");
                } else if (month2.equalsIgnoreCase("oct")) {
                    holder.dateText.setText("October " + datePrut[2] + ", " + year3 + " " + hour + ":" + minute2 + "-");
                } else if (month2.equalsIgnoreCase("nov")) {
                    holder.dateText.setText("November " + datePrut[2] + ", " + year3 + " " + hour + ":" + minute2 + "-");
                } else if (month2.equalsIgnoreCase("dec")) {
                    holder.dateText.setText("December " + datePrut[2] + ", " + year3 + " " + hour + ":" + minute2 + "-");
                }


            }
            holder.durationText.setText(" Duration: " + calls.get(position).getDuration());
            holder.numberText.setText(calls.get(position).getNumber());

            // The call type is matched ignoring case; any other value, or null, sets no icon.
            if (calls.get(position).getCallType() != null) {
                if (calls.get(position).getCallType().equalsIgnoreCase("Outgoing")) {
                    outgoingFlags.add((calls.get(position).getCallType().equalsIgnoreCase("Outgoing")));

                    System.out.println("missed array " + missedFlags.size());

                    holder.callTypeIcon.setImageResource(R.drawable.v);
                } else if (calls.get(position).getCallType().equalsIgnoreCase("Missed")) {
                    missedFlags.add((calls.get(position).getCallType().equalsIgnoreCase("Missed")));

                    holder.callTypeIcon.setImageResource(R.drawable.u);
                    // For a missed call, the avatar image is also replaced with drawable n, over
                    // any photo set above. The visibility chosen earlier is left alone, so if
                    // initials are showing, the image stays hidden.
                    holder.avatarImage.setImageDrawable(context.getResources().getDrawable(R.drawable.n));
                } else if (calls.get(position).getCallType().equalsIgnoreCase("Incoming")) {
                    incomingFlags.add((calls.get(position).getCallType().equalsIgnoreCase("Incoming")));
                    holder.callTypeIcon.setImageResource(R.drawable.k);
                }
            }


            return convertView;
        }
        System.out.println("<<<123 here in side else list view ads count");
        return null;
    }




}
