/*
 * Four integer constants named for card view styles, inlined wherever they are used.
 */
package app.ui;

public final class CardViewStyles {

  public static final int Base_CardView = 2131951630;

  public static final int CardView = 2131951845;

  public static final int CardView_Dark = 2131951846;

  public static final int CardView_Light = 2131951847;
}
