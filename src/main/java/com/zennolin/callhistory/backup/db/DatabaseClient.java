/*
 * Declares no fields or methods, so instances carry no state.
 */
package com.zennolin.callhistory.backup.db;

public class DatabaseClient {
}
