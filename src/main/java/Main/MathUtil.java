package Main;

import java.util.Random;

public final class MathUtil {
    private static final Random generator = new Random();

    /**
     * Both ends are included, so random(0, 1) gives 0 or 1.
     */
    public static int random(int min, int max) {
        // random(3, 5) calls nextInt(3) and gives 3, 4 or 5. With max below min the bound is zero
        // or less, and nextInt throws.
        return min + generator.nextInt(max - min + 1);
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * Both boxes are {x, y, width, height}. Boxes that only touch at an edge do not overlap.
     */
    public static boolean overlaps(int[] a, int[] b) {
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2]
                && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }
}
