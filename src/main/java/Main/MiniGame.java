/*
 * Runs one timed round against an animated sprite: begin starts a random wait, update plays a
 * random animation once the wait is over and stores its reward, and takeReward hands that reward
 * out once. row and column pick an entry of ALL_GROUPS, which gives the round length, the wait
 * range and the animation count. The Pet is held in a static field, so every MiniGame checks and
 * draws the pet passed to the most recent constructor.
 */
package Main;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimatedSprite;

public final class MiniGame {
    /**
     * Each entry is {round length in seconds, min wait seconds, max wait seconds, animation
     * count}. For example, PARAMS_H waits 3 to 8 seconds and picks among 5 animations, choices 0
     * to 4.
     */
    private static final int[] PARAMS_A = {15, 3, 6, 1};
    private static final int[] PARAMS_B = {15, 3, 6, 3};
    private static final int[] PARAMS_C = {20, 2, 7, 3};
    private static final int[] PARAMS_D = {15, 5, 7, 2};
    private static final int[] PARAMS_E = {20, 3, 7, 3};
    private static final int[] PARAMS_F = {25, 2, 7, 4};
    private static final int[] PARAMS_G = {20, 3, 6, 3};
    private static final int[] PARAMS_H = {25, 3, 8, 5};
    private static final int[] PARAMS_I = {30, 2, 8, 5};
    private static final int[][] GROUPS_A = {PARAMS_A, PARAMS_B, PARAMS_C};
    private static final int[][] GROUPS_B = {PARAMS_D, PARAMS_E, PARAMS_F};
    private static final int[][] GROUPS_C = {PARAMS_G, PARAMS_H, PARAMS_I};
    /**
     * Indexed as ALL_GROUPS[row][column], so row and column must each be 0 to 2.
     */
    private static final int[][][] ALL_GROUPS = {GROUPS_A, GROUPS_B, GROUPS_C};
    private int row;
    private int column;
    private boolean running = false;
    private AnimatedSprite sprite;
    private static Pet pet;
    private int centerX;
    private int centerY;
    /**
     * lastTick and duration are compared against GameCanvas.now, and duration is in milliseconds.
     */
    private long lastTick;
    private long duration;
    /**
     * Reward of the animation being played; 0 means none is waiting.
     */
    private int pendingReward;

    public MiniGame(int row, int column, Pet pet, int centerX, int centerY) {
        this.row = row;
        this.column = column;
        MiniGame.pet = pet;
        this.running = false;
        this.centerX = centerX;
        this.centerY = centerY;
        // Rows 0 to 2 select sprite number and animation file 4 to 6, the last three of the seven
        // SPRITE_FILES entries.
        this.sprite = new AnimatedSprite(row + 4,
                ResourcePaths.BULL_IMAGE, SpriteFiles.SPRITE_FILES[row + 4],
                this.centerX, this.centerY, SpriteFiles.SPRITE_FILE_COUNT);
        this.sprite.setMode(0);
    }

    /**
     * Changes only the parameter entry; the sprite chosen by the constructor's row stays.
     */
    public final void setSlot(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public final void startAnimation() {
        this.sprite.start();
    }

    public final void stopAnimation() {
        this.sprite.stop();
    }

    public final void update() {
        this.sprite.update();
        if (this.running) {
            // once the wait is over, play a random animation and remember its reward
            if (this.sprite.getMode() == 1
                    && GameCanvas.now - this.lastTick > this.duration) {
                this.lastTick = GameCanvas.now;
                // The next wait is drawn now, in milliseconds; for example PARAMS_A gives 3000 to
                // 6000.
                this.duration = MathUtil.random(
                        ALL_GROUPS[this.row][this.column][1],
                        ALL_GROUPS[this.row][this.column][2]) * 1000;
                int choice = MathUtil.random(0,
                        ALL_GROUPS[this.row][this.column][3] - 1);
                // Animation sequences start at 2, and choices 0 to 4 give rewards 3, 4, 5, 6 and
                // 6; for example PARAMS_A has one animation, so it always plays sequence 2 for
                // reward 3.
                this.sprite.setSequence(choice + 2);
                int reward;
                switch (choice) {
                    case 0:
                        reward = 3;
                        break;
                    case 1:
                        reward = 4;
                        break;
                    case 2:
                        reward = 5;
                        break;
                    case 3:
                        reward = 6;
                        break;
                    case 4:
                        reward = 6;
                        break;
                    default:
                        reward = 0;
                        break;
                }
                this.pendingReward = reward;
            }
        }
    }

    public final void paint(Graphics graphics) {
        this.sprite.paint(graphics);
        paintPet(graphics, this.centerX, this.centerY);
    }

    /**
     * Must run before update can pick animations; it clears any leftover reward and draws the
     * first wait.
     */
    public final void begin() {
        this.running = true;
        this.sprite.setMode(1);
        this.pendingReward = 0;
        this.lastTick = GameCanvas.now;
        this.duration = MathUtil.random(ALL_GROUPS[this.row][this.column][1],
                ALL_GROUPS[this.row][this.column][2]) * 1000;
    }

    /**
     * Stops new animations but keeps pendingReward, so a reward already stored can still be taken.
     */
    public final void end() {
        this.running = false;
        this.sprite.setMode(0);
    }

    final void dispose() {
        if (this.sprite != null) {
            this.sprite.dispose();
            this.sprite = null;
        }
    }

    /**
     * Each call picks from the fixed centre, so repeated calls shake the sprite within 2 pixels
     * either way without drifting.
     */
    final void jitter() {
        int x = MathUtil.random(centerX - 2, centerX + 2);
        int y = MathUtil.random(centerY - 2, centerY + 2);
        this.sprite.setPosition(x, y);
    }

    /**
     * A reward is returned once: the sprite must be in mode 2 or above at frame 4 or later, and
     * the reward is cleared when taken. While the pet sprite is in mode 1, 2 or 3, the stored
     * reward is dropped instead and 0 is returned.
     */
    public final int takeReward() {
        boolean petBusy = (pet.sprite.getMode() == 1
                || pet.sprite.getMode() == 2
                || pet.sprite.getMode() == 3);
        if (petBusy) {
            this.pendingReward = 0;
        }
        if (this.pendingReward != 0 && this.sprite.getMode() >= 2
                && this.sprite.getFrame() >= 4) {
            int reward = this.pendingReward;
            this.pendingReward = 0;
            return reward;
        }
        return 0;
    }

    /**
     * Round length in seconds; for example row 2, column 2 gives 30.
     */
    public final int getRoundLength() {
        return ALL_GROUPS[this.row][this.column][0];
    }

    /**
     * Does nothing until a constructor has stored a non-null pet; the pet sprite is moved to the
     * given point each time it is drawn.
     */
    public static void paintPet(Graphics graphics, int x, int y) {
        if (pet != null) {
            pet.sprite.setPosition(x, y);
            pet.sprite.paint(graphics);
        }
    }
}
