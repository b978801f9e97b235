/*
 * Declares an empty public class with no fields or methods.
 */
package kr.co.jalrelin.webrtclib.protocol.parser;

public class WP {
}
