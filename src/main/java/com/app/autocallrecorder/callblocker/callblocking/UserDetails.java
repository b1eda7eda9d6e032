/*
 * Holds one contact entry: id, name, raw number, space-free number and a detail string. The
 * three-argument constructor derives cleanNumber from number, so "+1 555 0100" becomes
 * "+15550100". The four-argument constructor leaves name null. The no-argument constructor is
 * private, so every instance comes from one of these.
 */
package com.app.autocallrecorder.callblocker.callblocking;

public class UserDetails {
    private UserDetails(){}

    public UserDetails(int id, String name, String cleanNumber, String number, String detail) {
        this.id = id;
        this.name = name;
        this.cleanNumber = cleanNumber;
        this.number = number;
        this.detail = detail;
    }

    public UserDetails(int id, String cleanNumber, String number, String detail) {
        this.id = id;
        this.cleanNumber = cleanNumber;
        this.number = number;
        this.detail = detail;
    }

    public UserDetails(String name, String number, String detail) {
        this.name = name;
        // number must be non-null here, because replace is called on it. Only spaces are removed;
        // dashes and brackets stay.
        this.cleanNumber = number.replace(" ", "");
        this.number = number;
        this.detail = detail;
    }

    public int id;
    public String name, detail, cleanNumber, number;

    public String getName(){
        return this.name;
    }

    public String getDetail(){
        return this.detail;
    }
    public String getCleanNumber(){
        return this.cleanNumber;
    }
    public String getNumber(){
        return this.number;
    }
    /**
     * Overwrites cleanNumber directly, without stripping spaces.
     */
    public void setCleanNumber(String number){
        this.cleanNumber =number;
    }

}
