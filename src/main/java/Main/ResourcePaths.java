/*
 * Lists the resource paths of the images the game loads; Menu passes ARROW_IMAGE to
 * GameCanvas.loadPng, and Pet and MiniGame give RIDER_IMAGE and BULL_IMAGE to AnimatedSprite. The
 * fields are static but not final, so any code can point them elsewhere.
 */
package Main;

public final class ResourcePaths {
    public static String MENU_BACKGROUND_IMAGE = "/a1.b";
    public static String BACKGROUND_IMAGE = "/a3.b";
    public static String WHEEL_IMAGE = "/a4.b";
    public static String BULL_IMAGE = "/a5.b";
    public static String CURSOR_IMAGE = "/a6.b";
    public static String FONT_IMAGE = "/a7.b";
    public static String ICON_IMAGE = "/a9.b";
    public static String COUNTER_IMAGE = "/a10.b";
    public static String TITLE_IMAGE = "/a11.b";
    public static String WIN_IMAGE = "/a13.b";
    public static String LOGO_IMAGE_ENGLISH = "/a14.b";
    public static String LOGO_IMAGE_RUSSIAN = "/a15.b";
    public static String ARROW_IMAGE = "/a16.b";
    public static String BANNER_IMAGE = "/a18.b";
    public static String LOSE_IMAGE = "/a19.b";
    public static String SOFT_KEYS_IMAGE = "/a20.b";
    public static String INTRO_BACKGROUND_IMAGE = "/a21.b";
    public static String RIDER_IMAGE = "/a30.b";
}
