// Stand-in for the Calldorado caller-ID SDK's CDOPhoneNumber (SDK not served): the number to look up.
package com.calldorado.search.manual_search;

public class CDOPhoneNumber {
    private final String phoneNumber;

    public CDOPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
