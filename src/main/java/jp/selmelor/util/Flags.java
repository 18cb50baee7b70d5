/*
 * A mutable static switch that starts as false.
 */
package jp.selmelor.util;

public final class Flags {

    public static boolean enabled = false;

}
