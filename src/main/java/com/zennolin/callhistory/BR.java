/*
 * Declares an empty class with no fields or methods.
 */
package com.zennolin.callhistory;

public class BR {
}
