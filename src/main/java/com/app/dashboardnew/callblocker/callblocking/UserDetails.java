/*
 * Holds one blocked-number record: a name, the number as entered, a normalized number, a date
 * string and an id. CustomDialogEnterNumer builds one with the three-argument constructor before
 * passing it to dbHelper.addContact.
 */
package com.app.dashboardnew.callblocker.callblocking;

public class UserDetails {

	public String name;
	public String number;
	public String normalizedNumber;
	public String date;
	public int id;


	private UserDetails() {

	}

	public UserDetails(int  id , String name, String normalizedNumber,String number, String date) {
		this.id  = id;
		this.name = name;
		this.normalizedNumber =normalizedNumber;
		this.number = number;
		this.date = date;
	}
	/**
	 * Leaves name null, so getName returns null for records built this way.
	 */
	public UserDetails(int  id , String normalizedNumber,String number, String date) {
		this.id  = id;
		this.normalizedNumber =normalizedNumber;
		this.number = number;
		this.date = date;
	}

	/**
	 * Derives normalizedNumber by removing every space, e.g. "98 76 54" becomes "987654"; other
	 * characters such as dashes stay, and number must not be null. id stays 0.
	 */
	public UserDetails(String name, String number, String date) {
		this.name = name;
		this.normalizedNumber = number.replace(" ","");
		this.number = number;
		this.date = date;
	}


	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getNormalizedNumber() {
		return normalizedNumber;
	}


	public String getNumber() {
		return number;
	}

	public void setNormalizedNumber(String normalizedNumber) {
		this.normalizedNumber = normalizedNumber;
	}
}
