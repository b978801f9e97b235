/*
 * Holds one binding id, _all, with value 0.
 */
package net.welvofen.vkwaiv;

public class BR {
  public static final int _all = 0;
}
