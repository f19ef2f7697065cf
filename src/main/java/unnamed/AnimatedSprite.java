package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import Main.GameCanvas;

/**
 * A sprite sheet, one row of equal cells, played by its animation file. The file is text: its
 * first line is "cellWidth cellHeight referenceX referenceY", the point of a cell that is drawn
 * at the sprite's position; each further line is one mode, an animation: the number of updates
 * each frame stays (0 holds the frame), then the cells of its frames. Sheets and animations are
 * kept in a cache of slots, so the sprites of one slot load them once. A sprite starts stopped.
 */
public final class AnimatedSprite {
    /**
     * All sprites share this cache, sized by the cacheSize of the first sprite made. Later sizes
     * are ignored, and every slot must be below that first size.
     */
    private static Image[] cachedSheets;

    private static int[][][] cachedAnimations;

    private int slot;

    private Image sheet;

    /**
     * [0] is the file's first line and [1 + m] is mode m.
     */
    private int[][] animation;

    private int x;

    private int y;

    private int mode;

    private int frame;

    private int ticks;

    /**
     * The mode that a sequence returns to at its end, or -1 while a mode loops.
     */
    private int returnMode = -1;

    private boolean running;

    public AnimatedSprite(int slot, String imagePath, String animationPath, int cacheSize) {
        this(slot, imagePath, animationPath, 0, 0, cacheSize);
    }

    public AnimatedSprite(int slot, String imagePath, String animationPath, int x, int y, int cacheSize) {
        if (cachedSheets == null) {
            cachedSheets = new Image[cacheSize];
            cachedAnimations = new int[cacheSize][][];
        }
        // A slot loads only while its sheet is empty. Later sprites of the slot get the first
        // sprite's sheet and animation, whatever paths they pass.
        if (cachedSheets[slot] == null) {
            String[] lines = StringTable.readLines(animationPath);
            cachedAnimations[slot] = new int[lines.length][];
            for (int i = 0; i < lines.length; i++) {
                cachedAnimations[slot][i] = StringTable.parseInts(lines[i]);
            }
            cachedSheets[slot] = GameCanvas.loadPng(imagePath);
        }
        this.slot = slot;
        this.sheet = cachedSheets[slot];
        this.animation = cachedAnimations[slot];
        this.x = x;
        this.y = y;
    }

    /**
     * Loops mode m from its first frame.
     */
    public void setMode(int m) {
        this.mode = m;
        this.frame = 0;
        this.ticks = 0;
        this.returnMode = -1;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Plays mode m once, then returns to the mode that was looping.
     */
    public void setSequence(int m) {
        // A sequence started during another keeps the mode that looped before both, so the chain
        // still ends there.
        int back = this.returnMode != -1 ? this.returnMode : this.mode;
        setMode(m);
        this.returnMode = back;
    }

    /**
     * True at the last frame of the mode.
     */
    public boolean isFinished() {
        // A mode line is the delay, then one cell per frame. "4 0 1 2" has three frames, and the
        // last, index 2, is its length minus 2.
        return this.frame == this.animation[1 + this.mode].length - 2;
    }

    public void setFrame(int f) {
        this.frame = f;
        this.ticks = 0;
    }

    public int getFrame() {
        return this.frame;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Advances the animation by one update while the sprite runs.
     */
    public void update() {
        int[] frames = this.animation[1 + this.mode];
        // The pre-increment shows each frame for the delay's count of updates: with a delay of 4
        // the frame moves on at every fourth update.
        if (!this.running || frames[0] == 0 || ++this.ticks < frames[0]) {
            return;
        }
        this.ticks = 0;
        if (this.frame < frames.length - 2) {
            this.frame++;
        } else if (this.returnMode != -1) {
            // setMode clears returnMode, so the sequence plays once and the old mode loops again
            // from its first frame.
            setMode(this.returnMode);
        } else {
            this.frame = 0;
        }
    }

    public void paint(Graphics g) {
        int[] cell = this.animation[0];
        // Cells lie in one row, so cell 3 of 16-pixel cells starts at x 48 of the sheet.
        g.drawRegion(this.sheet, this.animation[1 + this.mode][1 + this.frame] * cell[0], 0, cell[0], cell[1],
                Sprite.TRANS_NONE, this.x - cell[2], this.y - cell[3], Graphics.TOP | Graphics.LEFT);
    }

    public void start() {
        this.running = true;
    }

    public void stop() {
        this.running = false;
    }

    /**
     * Frees the slot's sheet and animation; the next sprite of the slot loads them again.
     */
    public void dispose() {
        // Only the cache is cleared. Other sprites of the slot keep the references they took and
        // still draw.
        cachedSheets[this.slot] = null;
        cachedAnimations[this.slot] = null;
        this.sheet = null;
        this.animation = null;
    }
}
