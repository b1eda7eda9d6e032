/*
 * Checks that MyDataBaseContact stores a contact that can be found by a bare ten-digit number or
 * by a prefixed form, lists it once, and deletes it by its stored number; looking up a number that
 * was never stored yields null.
 */
package com.q4u.autodelete.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.q4u.autodelete.models.UserDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyDataBaseContactTest {

    @Test
    public void storesTheLastTenDigitsAndFindsByEitherForm() {
        MyDataBaseContact db = new MyDataBaseContact(RuntimeEnvironment.getApplication());
        // The number is stored in a prefixed form, and a spaced copy of it is passed alongside.
        db.insertContact(new UserDetails(0, "Ann", "+919876543210", "+91 98765 43210", "1"));

        assertEquals("Ann", db.findContact("9876543210").getName());
        // A different prefix with a space still finds the contact; both forms share only their
        // last ten digits.
        assertEquals("Ann", db.findContact("0091 9876543210").getName());
        assertEquals(1, db.getAllContacts().size());

        // Deleting with the prefixed form removes the only record, leaving the table empty.
        db.deleteContact("+919876543210");
        assertEquals(0, db.getAllContacts().size());
    }

    @Test
    public void aNumberNotOnTheListIsNotFound() {
        MyDataBaseContact db = new MyDataBaseContact(RuntimeEnvironment.getApplication());
        assertNull(db.findContact("5551234"));
    }
}
