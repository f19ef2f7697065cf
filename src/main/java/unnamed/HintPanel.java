package unnamed;

import javax.microedition.lcdui.Graphics;

import Main.GameCanvas;

/**
 * A text box at (x, y, width, height) that shows one help page wrapped within its margin. A page
 * taller than the box waits at the top, scrolls up a pixel a frame, waits at the end and starts
 * again.
 */
public final class HintPanel {
    /**
     * The number of frames the page rests at its top and at its end.
     */
    private static final int SCROLL_WAIT = 30;

    private int font;

    private int x;

    private int y;

    private int width;

    private int height;

    private int margin;

    private int alignment;

    private String text;

    private int textHeight;

    /**
     * Pixels scrolled; below 0 the page waits at the top.
     */
    private int scroll;

    /**
     * The two flags are not used.
     */
    public HintPanel(int font, int x, int y, int width, int height, int margin, int alignment, boolean unused1, boolean unused2) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.margin = margin;
        this.alignment = alignment;
    }

    public void clear() {
        this.text = null;
        this.scroll = -SCROLL_WAIT;
    }

    public void setText(String text) {
        this.text = text;
        Palette.select(this.font);
        // The height is measured in the panel's own font, the same font that paint selects.
        this.textHeight = GameCanvas.textRenderer.measureHeight(text, this.width - 2 * this.margin, 0);
        this.scroll = -SCROLL_WAIT;
    }

    public void update() {
        // overflow is how much taller the page is than the inside of the box. With 120 pixels of
        // text in a box 100 high inside its margins, overflow is 20. scroll then counts from -30
        // to 50: the page rests 30 frames, rises 20 pixels, rests 30 more and restarts.
        int overflow = this.textHeight - (this.height - 2 * this.margin);
        if (this.text != null && overflow > 0 && ++this.scroll > overflow + SCROLL_WAIT) {
            this.scroll = -SCROLL_WAIT;
        }
    }

    /**
     * Clips drawing to the box, so that what is drawn next, such as the background, is redrawn
     * under the box alone.
     */
    public void beginPaint(Graphics g) {
        g.setClip(this.x, this.y, this.width, this.height);
    }

    public void paint(Graphics g) {
        if (this.text == null) {
            return;
        }
        int inner = this.width - 2 * this.margin;
        int textX = this.x + this.margin + (this.alignment == 1 ? inner >> 1 : (this.alignment == 2 ? inner : 0));
        int overflow = this.textHeight - (this.height - 2 * this.margin);
        int offset = this.scroll < 0 ? 0 : (this.scroll > overflow ? overflow : this.scroll);
        // Clipping to the inside of the margins keeps scrolled lines off the border. clipToScreen
        // then lifts the clip.
        g.setClip(this.x + this.margin, this.y + this.margin, inner, this.height - 2 * this.margin);
        Palette.select(this.font);
        GameCanvas.textRenderer.drawWrapped(g, this.text, textX, this.y + this.margin - offset, this.alignment, inner, 0);
        GameCanvas.clipToScreen(g);
    }

    public void dispose() {
        this.text = null;
    }
}
