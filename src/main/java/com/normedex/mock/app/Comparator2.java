/*
 * Defines an int-valued comparison between two values of possibly different types.
 */
package com.normedex.mock.app;

public interface Comparator2<T, M> {
  public int compare(T o1, M o2);
}
