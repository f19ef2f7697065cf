package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import Main.GameCanvas;
import Main.GameMidlet;

/**
 * Bitmap-font text. A font is a glyph image, one row of equal cells, and a UTF-8 data file whose
 * first line is "cellWidth cellHeight lineGap" and whose second line holds the character of each
 * cell, in order. A character with no cell, such as the space, leaves its cell empty. Text wraps
 * at spaces within a width, and the two characters \n break a line. Alignment 0 puts a line's
 * left edge at x, 1 centres it on x and 2 puts its right edge there.
 */
public final class Palette {
    /**
     * The font slot that text uses unless another is selected; HintPanel is handed it.
     */
    public static int defaultFont = 0;

    /**
     * Only slot 0 exists. Any other slot makes loadFont throw, or the next draw or measure after
     * select.
     */
    private static final int FONT_SLOTS = 1;

    private static Image[] glyphImages = new Image[FONT_SLOTS];

    private static String[] glyphChars = new String[FONT_SLOTS];

    /**
     * Each loaded slot holds {cellWidth, cellHeight, lineGap}.
     */
    private static int[][] metrics = new int[FONT_SLOTS][];

    /**
     * Taken from defaultFont when the class loads. A later change to defaultFont takes effect at
     * the next update or reset.
     */
    private static int selected = defaultFont;

    /**
     * Only the slot, the data file and the glyph image are used.
     */
    public static void loadFont(int slot, String dataPath, String imagePath, int unused1, int unused2) {
        String[] lines = StringTable.readLines(dataPath);
        // The data file needs both lines. A missing file gives no lines, and this throws.
        metrics[slot] = StringTable.parseInts(lines[0]);
        glyphChars[slot] = lines[1];
        glyphImages[slot] = GameCanvas.loadPng(imagePath);
    }

    /**
     * Drops every loaded font. It runs on each state change, and the loading steps load the font
     * again for the states that draw text.
     */
    public static void reset() {
        for (int i = 0; i < FONT_SLOTS; i++) {
            glyphImages[i] = null;
            glyphChars[i] = null;
            metrics[i] = null;
        }
        selected = defaultFont;
    }

    /**
     * Runs once a frame, so each frame starts with the default font selected.
     */
    public static void update() {
        selected = defaultFont;
    }

    public static void select(int slot) {
        selected = slot;
    }

    public static int getSelected() {
        return selected;
    }

    public static int getLineHeight() {
        // Between reset and the next loadFont the slot's metrics are null, so measuring or drawing
        // throws.
        return metrics[selected][1];
    }

    public static int getLineGap() {
        return metrics[selected][2];
    }

    /**
     * Asks the platform to open the address, in a browser where the phone has one.
     */
    public static void openLink(String url) {
        try {
            GameMidlet.gameMidlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            System.out.println(e);
        }
    }

    /**
     * The width of the widest line once the text is wrapped within maxWidth.
     */
    public int measureWidth(String text, int maxWidth) {
        Vector lines = wrap(text, maxWidth);
        int widest = 0;
        for (int i = 0; i < lines.size(); i++) {
            int width = stringWidth((String) lines.elementAt(i));
            if (width > widest) {
                widest = width;
            }
        }
        // A word wider than maxWidth makes its line wider too, so the result is capped.
        return widest < maxWidth ? widest : maxWidth;
    }

    /**
     * The height of the text wrapped within width: its lines with a gap between each two. The
     * last argument is not used.
     */
    public int measureHeight(String text, int width, int unused) {
        int count = wrap(text, width).size();
        return count * getLineHeight() + (count - 1) * getLineGap();
    }

    /**
     * Draws the text as one line, without wrapping.
     */
    public void drawString(Graphics g, String text, int x, int y, int alignment) {
        int[] font = metrics[selected];
        int left = x;
        if (alignment == 1) {
            // All cells have one width, so 5 characters of 8 pixels centred on x start at x - 20.
            left = x - (stringWidth(text) >> 1);
        } else if (alignment == 2) {
            left = x - stringWidth(text);
        }
        for (int i = 0; i < text.length(); i++) {
            // A character missing from the glyph line draws nothing but keeps its cell, so the
            // characters after it stay in step.
            int cell = glyphChars[selected].indexOf(text.charAt(i));
            if (cell != -1) {
                g.drawRegion(glyphImages[selected], cell * font[0], 0, font[0], font[1], Sprite.TRANS_NONE,
                        left + i * font[0], y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws the text wrapped within width, each line aligned on x. The last argument is not used.
     */
    public void drawWrapped(Graphics g, String text, int x, int y, int alignment, int width, int unused) {
        Vector lines = wrap(text, width);
        for (int i = 0; i < lines.size(); i++) {
            drawString(g, (String) lines.elementAt(i), x, y, alignment);
            y += getLineHeight() + getLineGap();
        }
    }

    private static int stringWidth(String text) {
        return text.length() * metrics[selected][0];
    }

    /**
     * Splits the text at each \n, then fills each line with whole words while they fit. A word
     * wider than width stands on a line of its own.
     */
    private static Vector wrap(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            // "\\n" is the two characters backslash and n, as the strings files hold them, so the
            // next part starts 2 further on.
            int end = text.indexOf("\\n", start);
            String part = text.substring(start, end == -1 ? text.length() : end);
            String line = null;
            int pos = 0;
            // Running up to the length takes the word after the last space. Two spaces in a row
            // give an empty word, which keeps both spaces.
            while (pos <= part.length()) {
                int space = part.indexOf(' ', pos);
                if (space == -1) {
                    space = part.length();
                }
                String word = part.substring(pos, space);
                String longer = line == null ? word : line + " " + word;
                // The first word of a line is always taken, however wide.
                if (line != null && stringWidth(longer) > width) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = longer;
                }
                pos = space + 1;
            }
            lines.addElement(line);
            if (end == -1) {
                return lines;
            }
            start = end + 2;
        }
    }
}
