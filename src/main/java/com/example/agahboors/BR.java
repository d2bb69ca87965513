/*
 * Holds the data-binding variable id table, whose only entry _all is 0.
 */
package com.example.agahboors;

public class BR {
  public static final int _all = 0;
}
