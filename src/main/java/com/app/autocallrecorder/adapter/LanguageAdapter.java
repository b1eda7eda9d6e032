/*
 * Lists every LanguageEnum label in declaration order and shows the entry at selectedIndex in
 * bold.
 */
package com.app.autocallrecorder.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.autocallrecorder.utils.LanguageEnum;

public class LanguageAdapter extends BaseAdapter {

  private int selectedIndex;
  private Context context;

  /**
   * A selectedIndex of -1 or below leaves every row in normal weight.
   */
  public LanguageAdapter(Context context, int selectedIndex) {
    this.selectedIndex = selectedIndex;
    this.context = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
    }
    TextView textView = (TextView) convertView;
    textView.setText(getItem(position));
    // The typeface is reset first because a recycled row may still be bold from an earlier
    // position.
    textView.setTypeface(null, Typeface.NORMAL);
    if (selectedIndex > -1 && position == this.selectedIndex) {
      textView.setTypeface(null, Typeface.BOLD);
    }

    return convertView;
  }

  @Override
  public String getItem(int position) {
    // Positions map straight to enum order, so getCount and getItem always agree on the same list.
    return LanguageEnum.values()[position].getLabel();
  }

  @Override
  public int getCount() {
    return LanguageEnum.values().length;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

}
