/*
 * Groups two fixed int constants, first and second, under the drawable identifier class.
 */
package app.ids;

public  final class DrawableIds {
   public static final int first = 2131231008;
   public static final int second = 2131231009;
}
