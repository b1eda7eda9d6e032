/*
 * Backs a ListView of contacts, showing each as a name, a number and a letter avatar, with a
 * colored overlay when the contact is selected. Selection lives on each ContactsInfo.selected
 * flag, while selectedCount is a separate counter that setChecked and toggle move by one.
 * setContacts and clearSelection set it to 0, and setSelectedCount can overwrite it. Avatars are
 * built once per name and number pair and then reused from a map.
 */
package com.app.autocallrecorder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.app.autocallrecorder.R;
import com.app.autocallrecorder.models.ContactsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactsAdaptor extends BaseAdapter {
  /**
   * Created in the constructor from the given context.
   */
  private LayoutInflater inflater = null;
  private ColorGenerator colorGenerator = ColorGenerator.c;
  private TextDrawable.IBuilder drawableBuilder;
  private ArrayList<ContactsInfo> contacts;
  /**
   * Keyed by name concatenated with number; for example, name "Ann" and number "123" give the key
   * "Ann123".
   */
  private Map<String, TextDrawable> drawableCache;
  /**
   * Reused across getView calls: each call points it at the holder of the view being bound.
   */
  private ViewHolder holder;
  private int selectedCount = 0;
  private Context context;

  public ContactsAdaptor(Context context) {
    this.context = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    drawableBuilder = TextDrawable.builder().b();
    drawableCache = new HashMap<>();
    this.selectedCount = 0;
  }

  public void selectAll(boolean selectAll) {
    // Needs setContacts to have run first, since contacts is null until then.
    for (ContactsInfo contact : contacts) {
      contact.selected = selectAll;
    }
    notifyDataSetChanged();
  }

  public void clearSelection() {
    selectedCount = 0;
    for (ContactsInfo contact : contacts) {
      contact.selected = false;
    }
    notifyDataSetChanged();
  }

  /**
   * Moves the counter by one in the given direction and clamps it to 0 to contacts.size(). For
   * example, unchecking when the count is 0 gives -1, which is raised back to 0.
   */
  public void setChecked(int position, boolean checked) {
    ContactsInfo info = contacts.get(position);
    info.selected = checked;
    if (checked) {
      selectedCount++;
    } else {
      selectedCount--;
    }
    selectedCount = (selectedCount < 0) ? 0 : selectedCount;
    selectedCount = (selectedCount > contacts.size()) ? contacts.size() : selectedCount;
    notifyDataSetChanged();
  }

  public void setContacts(ArrayList<ContactsInfo> contacts) {
    // The caller's list is kept, not copied, so its later changes show on the next refresh.
    this.contacts = contacts;
    selectedCount = 0;
    notifyDataSetChanged();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The child views are looked up only once per inflated row and kept in the tag for reuse.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.d0, null);
      holder = new ViewHolder();
      holder.nameRow = convertView.findViewById(R.id.F2);
      holder.selectionOverlay = convertView.findViewById(R.id.Q3);
      holder.nameText = convertView.findViewById(R.id.t);
      holder.numberText = convertView.findViewById(R.id.I2);
      holder.avatarView = convertView.findViewById(R.id.r);
      holder.checkIcon = convertView.findViewById(R.id.o);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    try {
      ContactsInfo info = contacts.get(position);

      boolean hasName = !TextUtils.isEmpty(info.name);
      if (hasName) {
        holder.nameText.setVisibility(View.VISIBLE);
      } else {
        holder.nameText.setVisibility(View.GONE);
      }
      holder.nameText.setText("" + info.name);
      holder.numberText.setText("" + info.number);

      // The check icon shows only for contacts without a name, which is the opposite of the name
      // text's visibility.
      if (hasName) {
        holder.checkIcon.setVisibility(View.GONE);
      } else {
        holder.checkIcon.setVisibility(View.VISIBLE);
      }
      // A cached avatar skips both the letter drawable build and the color lookup.
      if (drawableCache.containsKey(info.name + info.number)) {
        holder.avatarView.setImageDrawable(drawableCache.get(info.name + info.number));
      } else {
        // The avatar letter is the first character of the name, or a space when the name is empty.
        String letter = TextUtils.isEmpty(info.name) ? " " : String.valueOf(info.name.charAt(0));
        // The color comes from the same name and number key, so a contact keeps its color across
        // rebuilds.
        int color = colorGenerator.getColor(info.name + info.number);
        TextDrawable txtDrawable = drawableBuilder.build(letter, color);
        drawableCache.put(info.name + info.number, txtDrawable);
        holder.avatarView.setImageDrawable(txtDrawable);
      }

      if (info.selected) {
        holder.selectionOverlay.setVisibility(View.VISIBLE);
        holder.selectionOverlay.setBackgroundColor(ContextCompat.getColor(context, R.color.a));
      } else {
        holder.selectionOverlay.setVisibility(View.GONE);
        holder.selectionOverlay.setBackgroundColor(Color.TRANSPARENT);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return convertView;
  }

  public int getSelectedCount() {
    return selectedCount;
  }

  /**
   * Returns the same value it stores.
   */
  public int setSelectedCount(int selectedCount) {
    this.selectedCount = selectedCount;
    return selectedCount;
  }

  public void toggle(int position) {
    // Flips the contact's current flag through setChecked, so the counter and refresh follow the
    // same rules.
    setChecked(position, !contacts.get(position).selected);
  }

  @Override
  public int getCount() {
    return (contacts != null) ? contacts.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return (contacts != null) ? contacts.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  public static class ViewHolder {
    View selectionOverlay;
    View nameRow;
    TextView nameText;
    TextView numberText;
    ImageView avatarView;
    ImageView checkIcon;

    public ViewHolder() {
    }
  }
}
