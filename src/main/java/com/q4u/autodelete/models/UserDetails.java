/*
 * Record of a person with an id, a name, a phone number as entered, that number with spaces
 * removed, and an email. Each constructor fills a different subset of these fields. getNumber and
 * getDateTime are further readers of the digits and email fields.
 */
package com.q4u.autodelete.models;

public class UserDetails {
    public int userId;
    public String name;
    public String phoneDigits;
    public String phone;
    public String email;

    private UserDetails() {
    }

    public UserDetails(int userId, String name, String phoneDigits, String phone, String email) {
        this.userId = userId;
        this.name = name;
        this.phoneDigits = phoneDigits;
        this.phone = phone;
        this.email = email;
    }

    /**
     * Leaves name null.
     */
    public UserDetails(int userId, String phoneDigits, String phone, String email) {
        this.userId = userId;
        this.phoneDigits = phoneDigits;
        this.phone = phone;
        this.email = email;
    }

    /**
     * Derives the digits by removing spaces only, so "12 34-56" becomes "1234-56"; phone must not
     * be null, because replace is called on it.
     */
    public UserDetails(String name, String phone, String email) {
        this.name = name;
        this.phoneDigits = phone.replace(" ", "");
        this.phone = phone;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneDigits() {
        return phoneDigits;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhoneDigits(String phoneDigits) {
        this.phoneDigits = phoneDigits;
    }

    /** The stored digits, which the receivers compare against a call's number. */
    public String getNumber() {
        return phoneDigits;
    }

    /** The time stamp, kept in the email field. */
    public String getDateTime() {
        return email;
    }
}
