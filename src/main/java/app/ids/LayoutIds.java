/*
 * Groups two fixed int constants, first and second, under the layout identifier class.
 */
package app.ids;

public  final class LayoutIds {
   public static final int first = 2131558470;
   public static final int second = 2131558471;
}
