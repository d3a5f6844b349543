/*
 * Groups two fixed int constants, first and second, under the string identifier class.
 */
package app.ids;

public  final class StringIds {
   public static final int first = 2131886408;
   public static final int second = 2131886712;
}
