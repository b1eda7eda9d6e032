package com.zennolin.callhistory.backup.db;

import java.util.Collections;
import java.util.List;

public final class CallDetailsDao_Impl implements CallDetailsDao {

  /**
   * No type converters are needed, because every column is an int or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
