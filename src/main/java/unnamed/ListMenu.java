/*
 * Implements a menu that draws each visible label with GameCanvas.textRenderer and marks the
 * selected row with an animated cursor sprite placed just left of the label. handleInput wraps
 * Menu.handleInput: once an item is chosen it starts the cursor's confirm sequence and returns
 * true only after the sprite is back in mode 1, so the choice is reported one animation later.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import Main.GameCanvas;
import Main.GameConfig;
import Main.ResourcePaths;
import Main.SpriteFiles;

public final class ListMenu extends Menu {
    private AnimatedSprite cursorSprite;
    /**
     * Font for the selected label, while every other row uses fontIndex.
     */
    private int cursorFont;
    /**
     * True from the moment Menu.handleInput reports a choice until the confirm animation ends and
     * the choice is returned.
     */
    private boolean handled = false;

    /**
     * Only alignment, originX and originY are used; the width limit is fixed at 108, the font at 0
     * and vertical centring on.
     */
    public ListMenu(int unused1, int unused2, int alignment, int originX, int originY, int unused3, boolean unused4) {
        super(originX, originY, -1, -1, 108, -1, 5, 0, true,
                alignment);
        this.cursorFont = 0;
        this.cursorSprite = new AnimatedSprite(0,
                ResourcePaths.CURSOR_IMAGE, SpriteFiles.SPRITE_FILES[0],
                SpriteFiles.SPRITE_FILE_COUNT);
        this.cursorSprite.start();
        this.cursorSprite.setMode(1);
        this.handled = false;
    }

    protected final void paintItems(Graphics graphics) {
        Palette.select(this.fontIndex);
        int y = this.originY;
        for (int idx = this.firstVisible; idx < this.firstVisible + this.visibleCount; idx++) {
            Palette.select(this.fontIndex);
            switch (this.alignment) {
                case 0: {
                    if (idx == this.selectedIndex) {
                        // The cursor is centred vertically on the row and sits ICON_SIZE[0] / 2 +
                        // 2 pixels left of the label's left edge, which is originX for left
                        // alignment.
                        int cy = y + (this.itemBounds[idx][1] >> 1);
                        int cx = this.originX
                                - (GameConfig.ICON_SIZE[0] >> 1) - 2;
                        this.cursorSprite.setPosition(cx, cy);
                        this.cursorSprite.paint(graphics);
                        // The selected label is drawn in cursorFont; the next row selects
                        // fontIndex again.
                        Palette.select(this.cursorFont);
                    }
                    GameCanvas.textRenderer.drawWrapped(graphics,
                            this.itemLabels[idx], this.originX, y, 0,
                            this.textWidth, 0);
                    break;
                }
                case 1: {
                    if (idx == this.selectedIndex) {
                        int cy = y + (this.itemBounds[idx][1] >> 1);
                        // The label is centred on originX, so its left edge is originX minus half
                        // its width; for example originX 64 and width 40 give 64 - 20 - 6 - 2 =
                        // 36.
                        int cx = this.originX
                                - (this.itemBounds[idx][0] >>
                                1) - (GameConfig.ICON_SIZE[0] >>
                                1) - 2;
                        this.cursorSprite.setPosition(cx, cy);
                        this.cursorSprite.paint(graphics);
                        Palette.select(this.cursorFont);
                    }
                    GameCanvas.textRenderer.drawWrapped(graphics,
                            this.itemLabels[idx], this.originX, y, 1,
                            this.textWidth, 0);
                    break;
                }
                case 2: {
                    if (idx == this.selectedIndex) {
                        int cy = y + (this.itemBounds[idx][1] >> 1);
                        // The label ends at originX, so its left edge is originX minus its full
                        // width.
                        int cx = this.originX
                                - this.itemBounds[idx][0] - (GameConfig.ICON_SIZE[0] >> 1) - 2;
                        this.cursorSprite.setPosition(cx, cy);
                        this.cursorSprite.paint(graphics);
                        Palette.select(this.cursorFont);
                    }
                    GameCanvas.textRenderer.drawWrapped(graphics,
                            this.itemLabels[idx], this.originX, y, 2,
                            this.textWidth, 0);
                    break;
                }
            }
            // Rows advance by measured height plus itemSpacing, the same steps computeLayout uses
            // for the touch rows.
            y += this.itemBounds[idx][1] + this.itemSpacing;
        }
        // Arrows are centred on the text box, whose centre depends on alignment as in getBounds.
        switch (this.alignment) {
            case 0:
                this.paintArrows(graphics, this.originX
                        + (this.textWidth >> 1));
                return;
            case 1:
                this.paintArrows(graphics, this.originX);
                return;
            case 2:
                this.paintArrows(graphics, this.originX
                        - (this.textWidth >> 1));
                break;
            default:
                break;
        }
    }

    /**
     * Called once per frame; it also advances the cursor animation, so it must keep being called
     * for a pending choice to be reported.
     */
    public final boolean handleInput() {
        this.cursorSprite.update();
        if (!this.handled) {
            this.handled = super.handleInput();
            if (this.handled) {
                // play the confirm animation before reporting the choice
                this.cursorSprite.setSequence(2);
            }
        }
        // While handled is true Menu.handleInput is not called again, so further keys and touches
        // are ignored until the animation finishes.
        if (this.handled && this.cursorSprite.getMode() == 1) {
            this.handled = false;
            return true;
        }
        return false;
    }
}
