/*
 * Holds shared layout constants as int arrays; ListMenu reads ICON_SIZE[0] to offset its cursor
 * sprite horizontally.
 */
package Main;

public interface GameConfig {
    public static final int[] SCREEN_SIZE = {128, 160};
    public static final int[] ICON_SIZE = {13, 13};
    public static final int[] BULL_POSITION = {64, 100};
    public static final int[] LIVES_PANEL = {2, 2, 22, 50};
    public static final int[] DEFAULT_FLAGS = {1, 0};
}
