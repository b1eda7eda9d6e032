// Stand-in for the Calldorado caller-ID SDK's CDOSearchProcessListener (SDK not served).
package com.calldorado.search.manual_search;

/** How Calldorado.k answers a number search. */
public interface CDOSearchProcessListener {
    /** The search has started. */
    void H();

    /** The name found for the number; comes before f. */
    void G(String name);

    /** The search found the number (true). */
    void f(boolean found);

    /** The search failed; the message is an error code such as "ERROR_NO_RESULT". */
    void v0(String error);
}
