package Main;

/**
 * PATH numbers do not follow the file names, so find users by field: PATH_4 MiniGame sprites,
 * PATH_5 menu cursor, PATH_13 menu arrows, PATH_18 pet.
 */
public final class ResourcePaths {
    public static String PATH_1 = "/a1.b";
    public static String BACKGROUND_IMAGE = "/a3.b";
    public static String WHEEL_IMAGE = "/a4.b";
    public static String PATH_4 = "/a5.b";
    public static String PATH_5 = "/a6.b";
    public static String PATH_6 = "/a7.b";
    public static String ICON_IMAGE = "/a9.b";
    public static String COUNTER_IMAGE = "/a10.b";
    public static String PATH_9 = "/a11.b";
    public static String WIN_IMAGE = "/a13.b";
    public static String PATH_11 = "/a14.b";
    public static String PATH_12 = "/a15.b";
    public static String PATH_13 = "/a16.b";
    public static String PATH_14 = "/a18.b";
    public static String LOSE_IMAGE = "/a19.b";
    public static String PATH_16 = "/a20.b";
    public static String PATH_17 = "/a21.b";
    public static String PATH_18 = "/a30.b";
}
