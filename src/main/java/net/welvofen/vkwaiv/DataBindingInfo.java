/*
 * Declares an empty public class with no members.
 */
package net.welvofen.vkwaiv;

 public class DataBindingInfo {
}
