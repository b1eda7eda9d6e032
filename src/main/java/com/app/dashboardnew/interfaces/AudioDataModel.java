/*
 * Holds only two ints with accessors, both 0 until set. Being Serializable, a row can travel in an
 * Intent or Bundle as a serializable extra.
 */
package com.app.dashboardnew.interfaces;

import java.io.Serializable;

/**
 * One row of the recordings list: a call recording or an audio file. itemType 0 is a recording
 * row and 1 an ad or header row; position is the row's place in the list it was loaded into.
 */
public class AudioDataModel implements Serializable {
    private int itemType;
    private int position;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
