/*
 * Mutable record for one call-log row, filled by setters with the number, name, call type label,
 * formatted duration, date and raw timestamp text, plus a selection flag.
 */
package com.q4u.autodelete.models;

import java.util.Date;

public class Bean {

    Date date;
    String duration;
    String name;
    String type;
    String timestamp;

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Boxed flag: isSelected unboxes it, so setSelected must be called before isSelected is read.
     */
    Boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public Bean() {

    }

    public Date getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Public and also reachable through its setter and getter.
     */
    public String number;
}
