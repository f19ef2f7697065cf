package unnamed;

/**
 * Keys as the canvas reports them. A press is latched when it happens and becomes visible at the
 * next update(), once a frame, for that frame alone. Each ...Pressed() query answers true once a
 * press and uses it up; ...Held() reads whether the key is down. Key map: arrows, Fire (-5),
 * left soft key (-6), right soft key (-7), clear (-8) and the digits 0 to 9.
 */
public final class Input {
    private static final int UP = 1;

    private static final int DOWN = 1 << 1;

    private static final int LEFT = 1 << 2;

    private static final int RIGHT = 1 << 3;

    private static final int FIRE = 1 << 4;

    private static final int LEFT_SOFT = 1 << 5;

    private static final int RIGHT_SOFT = 1 << 6;

    private static final int CLEAR = 1 << 7;

    /**
     * Digits 0 to 9 take the ten bits from this one up.
     */
    private static final int DIGIT_0 = 1 << 8;

    /**
     * Any key outside the map sets this one bit, so isAnyKeyPressed still sees it. The digits use
     * bits 8 to 17.
     */
    private static final int OTHER = 1 << 18;

    private static final Object lock = new Object();

    private static int latched;

    private static int pressed;

    private static int held;

    private static int bitOf(int keyCode) {
        // The canvas reports number keys as their character codes, '0' being 48.
        if (keyCode >= '0' && keyCode <= '9') {
            return DIGIT_0 << (keyCode - '0');
        }
        switch (keyCode) {
            case -1:
                return UP;
            case -2:
                return DOWN;
            case -3:
                return LEFT;
            case -4:
                return RIGHT;
            case -5:
                return FIRE;
            case -6:
                return LEFT_SOFT;
            case -7:
                return RIGHT_SOFT;
            case -8:
                return CLEAR;
            default:
                return OTHER;
        }
    }

    public void onKeyPressed(int keyCode) {
        synchronized (lock) {
            // Both are set, so a key pressed and released within one frame still counts as a
            // press.
            latched |= bitOf(keyCode);
            held |= bitOf(keyCode);
        }
    }

    public void onKeyReleased(int keyCode) {
        synchronized (lock) {
            held &= ~bitOf(keyCode);
        }
    }

    /**
     * Presses since the last update become this frame's; those the last frame left unused are
     * dropped.
     */
    public static void update() {
        synchronized (lock) {
            // A press not taken during its frame is lost here.
            pressed = latched;
            latched = 0;
        }
    }

    /**
     * True when a key of the mask was pressed; uses up the presses of all its keys.
     */
    private static boolean take(int mask) {
        synchronized (lock) {
            boolean hit = (pressed & mask) != 0;
            // Every key of the mask is used up. After isConfirmPressed, a Fire press from the same
            // frame no longer reads as isFirePressed.
            pressed &= ~mask;
            return hit;
        }
    }

    public static boolean isUpPressed() {
        return take(UP);
    }

    public static boolean isDownPressed() {
        return take(DOWN);
    }

    public static boolean isLeftPressed() {
        return take(LEFT);
    }

    public static boolean isRightPressed() {
        return take(RIGHT);
    }

    public static boolean isFirePressed() {
        return take(FIRE);
    }

    /**
     * The play action: Fire, or the keypad's middle key 5.
     */
    public static boolean isActionPressed() {
        return take(FIRE | (DIGIT_0 << 5));
    }

    /**
     * Messages, results and the name are confirmed with Fire or the left soft key.
     */
    public static boolean isConfirmPressed() {
        return take(FIRE | LEFT_SOFT);
    }

    public static boolean isLeftSoftPressed() {
        return take(LEFT_SOFT);
    }

    /**
     * Back is the right soft key or clear.
     */
    public static boolean isBackPressed() {
        return take(RIGHT_SOFT | CLEAR);
    }

    public static boolean isAnyKeyPressed() {
        // The mask -1 has every bit set, so this uses up every press of the frame.
        return take(-1);
    }

    /**
     * The digit pressed, 0 to 9, or -1 when none was.
     */
    public static int getDigitKey() {
        for (int digit = 0; digit <= 9; digit++) {
            // When several digits were pressed, the lowest wins. The others stay for later calls
            // in the same frame.
            if (take(DIGIT_0 << digit)) {
                return digit;
            }
        }
        return -1;
    }

    public boolean isUpHeld() {
        return (held & UP) != 0;
    }

    public boolean isDownHeld() {
        return (held & DOWN) != 0;
    }

    public boolean isLeftHeld() {
        return (held & LEFT) != 0;
    }

    public boolean isRightHeld() {
        return (held & RIGHT) != 0;
    }
}
