/*
 * Provides a base for text menus: loadMenu picks a fixed list of item ids by menu type, turns each
 * into a label through getItemText, measures the labels and lays out the visible window of rows.
 * itemBounds holds a measured {width, height} per item, and layout holds {id, x, y, width, height}
 * for each visible row, which handleInput hit-tests against touch boxes. moveSelection changes
 * selectedIndex, scrolls firstVisible and rebuilds layout. Subclasses draw rows in paintItems,
 * which paint calls only after loadMenu has set ready.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Main.GameCanvas;
import Main.MathUtil;
import Main.ResourcePaths;
import Main.TextTable;

public abstract class Menu {
    public static Image arrowImage;

    /**
     * x the rows align to; what it marks depends on alignment, as in getBounds.
     */
    protected int originX;

    /**
     * Top of the first visible row: baseY, or baseY minus half contentHeight when centered.
     */
    protected int originY;

    /**
     * Anchor y from the constructor or setPosition; setCentered recomputes originY from it, so
     * repeated calls don't drift.
     */
    private int baseY;

    private boolean centered;

    /**
     * Text box width, copied from maxWidth in layoutItems.
     */
    protected int textWidth;

    /**
     * False until loadMenu has run; paint and handleInput do nothing before then.
     */
    private boolean ready;

    protected int fontIndex;

    /**
     * 0 puts row left edges at originX, 1 centres rows on it, 2 puts right edges there.
     */
    protected int alignment;

    private int menuType;

    /**
     * Ids from loadMenu in menu order; getSelectedId returns the entry at selectedIndex.
     */
    private int[] itemIds;

    /**
     * Rows shown at once; loadMenu caps it at the item count.
     */
    protected int visibleCount;

    protected String[] itemLabels;

    protected int selectedIndex;

    /**
     * Index of the top visible row; the window is firstVisible to firstVisible + visibleCount - 1.
     */
    protected int firstVisible;


    /**
     * Measured {width, height} of each item, visible or not.
     */
    protected int[][] itemBounds;

    protected int itemSpacing;

    /**
     * Height of the visible rows with the gaps between them; used for centring and arrow
     * placement.
     */
    private int contentHeight;

    /**
     * One {id, x, y, width, height} row per visible item, in screen coordinates.
     */
    private int[][] layout;

    private static long lastAnimTime;

    /**
     * A value of -1 means no limit; layoutItems replaces a -1 maxWidth or maxHeight with the
     * screen size.
     */
    private int minWidth;

    private int minHeight;

    private int maxWidth;

    private int maxHeight;


    /**
     * Only originX, originY, maxWidth, fontIndex, centered and alignment are kept; the other
     * arguments are ignored. Nothing is laid out until loadMenu.
     */
    public Menu(int originX, int originY, int unused1, int unused2, int maxWidth, int unused3, int unused4, int fontIndex, boolean centered, int alignment) {
        // The arrow image is static, so the first Menu built loads it and later menus share it.
        if (arrowImage == null) {
            arrowImage = GameCanvas.loadPng(ResourcePaths.ARROW_IMAGE);
        }
        this.ready = false;
        this.fontIndex = fontIndex;
        this.itemSpacing = 5;
        this.originX = originX;
        this.originY = originY;
        this.baseY = originY;
        this.centered = centered;
        this.minWidth = -1;
        this.maxWidth = maxWidth;
        this.minHeight = -1;
        this.maxHeight = -1;
        this.alignment = alignment;
    }

    /**
     * Returns a new {x, y, width, height} array on each call, so callers may change it. Width is
     * textWidth, the width limit. x follows alignment: 0 puts the left edge at
     * originX, 1 centres on it, 2 puts the right edge there. For example, alignment 1, originX 64
     * and width 108 give x 10.
     */
    public final int[] getBounds() {
        int[] bounds = new int[4];
        switch (this.alignment) {
            case 0:
                bounds[0] = this.originX;
                break;
            case 1:
                bounds[0] = this.originX - (this.textWidth >> 1);
                break;
            case 2:
                bounds[0] = this.originX - this.textWidth;
                break;
            default:
                break;
        }
        bounds[1] = this.originY;
        bounds[2] = this.textWidth;
        bounds[3] = this.contentHeight;
        return bounds;
    }

    /**
     * With centered set, originY moves up by half contentHeight from baseY; for example baseY 80
     * and contentHeight 46 give originY 57.
     */
    public final void setCentered(boolean centered) {
        int oldY = this.originY;
        this.centered = centered;
        this.originY = this.centered ? this.baseY - (this.contentHeight >> 1)
                : this.baseY;
        // Rows already laid out move with originY, so touch hit-testing matches the paint.
        for (int i = 0; this.layout != null && i < this.layout.length; i++) {
            this.layout[i][2] += this.originY - oldY;
        }
    }

    /**
     * Moves the anchor and lays out again; loadMenu must have run first, because layoutItems reads
     * itemIds.
     */
    public final void setPosition(int x, int y) {
        this.originX = x;
        this.originY = y;
        this.baseY = y;
        this.layoutItems();
    }

    /**
     * Switches to centre alignment and lays out again; the argument is ignored.
     */
    public final void alignCenter(int unusedValue) {
        this.alignment = 1;
        this.layoutItems();
    }

    /**
     * Resets selection and scroll to the top, so each call starts at item 0.
     */
    public final void loadMenu(int menuType, int visibleCount) {
        this.menuType = menuType;
        selectedIndex = 0;
        this.visibleCount = visibleCount;
        this.firstVisible = this.selectedIndex;
        int[] ids = null;
        // Menu types 0 to 5 each give a fixed id list; type 0 builds one id per entry of
        // GameCanvas.languages.
        switch (this.menuType) {
            case 0: {
                int[] mapped = new int[GameCanvas.languages.length];
                for (int i = 0; i < GameCanvas.languages.length; i++) {
                    // Language values 0..7 map to ids 1..8. Any other value leaves id 0, which gets
                    // the fallback label.
                    switch (GameCanvas.languages[i]) {
                        case 0:
                            mapped[i] = 1;
                            break;
                        case 1:
                            mapped[i] = 2;
                            break;
                        case 2:
                            mapped[i] = 3;
                            break;
                        case 3:
                            mapped[i] = 4;
                            break;
                        case 4:
                            mapped[i] = 5;
                            break;
                        case 5:
                            mapped[i] = 6;
                            break;
                        case 6:
                            mapped[i] = 7;
                            break;
                        case 7:
                            mapped[i] = 8;
                            break;
                        default:
                            break;
                    }
                }
                ids = mapped;
                break;
            }
            case 1: {
                ids = new int[]{11, 12};
                break;
            }
            case 2: {
                ids = new int[]{15, 18, 23, 21};
                break;
            }
            case 3: {
                ids = new int[]{50, 51, 52};
                break;
            }
            case 4: {
                // The language entry appears only when there is more than one language.
                if (GameCanvas.languages.length > 1) {
                    ids = new int[]{16, 22, 19, 24};
                } else {
                    ids = new int[]{16, 19, 24};
                }
                break;
            }
            case 5: {
                ids = new int[]{30, 16, 31, 21};
                break;
            }
        }
        // visibleCount 0 means show every item, and a count above the item total is capped; for
        // example type 4 with one language has 3 ids, so a requested 5 becomes 3.
        if (this.visibleCount == 0 || ids.length < this.visibleCount) {
            this.visibleCount = ids.length;
        }
        this.itemIds = ids;
        this.itemLabels = new String[this.itemIds.length];
        for (int i = 0; i < this.itemIds.length; i++) {
            this.itemLabels[i] = Menu.getItemText(this.itemIds[i]);
        }
        // ready is set before layout so paint and handleInput work right after this call.
        this.ready = true;
        this.layoutItems();
        this.setCentered(this.centered);
    }

    /**
     * Maps an item id to its label through GameCanvas.strings. Ids 16 and 17 append ':' and the
     * YES or NO text for the current music or vibration flag, so those labels go stale until
     * refreshLabels runs. Ids 51 and 52 show LOCKED until GameCanvas.levelLimit reaches 1 and 2.
     * Any unknown id returns a fixed fallback string.
     */
    private static String getItemText(int id) {
        switch (id) {
            case 1:
                return GameCanvas.strings.getString(TextTable.ENGLISH);
            case 2:
                return GameCanvas.strings.getString(TextTable.GERMAN);
            case 3:
                return GameCanvas.strings.getString(TextTable.SPANISH);
            case 4:
                return GameCanvas.strings.getString(TextTable.FRENCH);
            case 5:
                return GameCanvas.strings.getString(TextTable.ITALIAN);
            case 6:
                return GameCanvas.strings.getString(TextTable.PORTUGUESE);
            case 7:
                return GameCanvas.strings.getString(TextTable.POLISH);
            case 8:
                return GameCanvas.strings.getString(TextTable.RUSSIAN);
            case 11:
                return GameCanvas.strings.getString(TextTable.YES);
            case 12:
                return GameCanvas.strings.getString(TextTable.NO);
            case 15:
                return GameCanvas.strings.getString(TextTable.PLAY);
            case 16:
                return new StringBuffer().append(GameCanvas.strings.getString(TextTable.MUSIC))
                                .append(GameCanvas.musicOn ? new StringBuffer().append(":").append(GameCanvas.strings.getString(TextTable.YES)).toString()
                                : new StringBuffer().append(":").append(GameCanvas.strings.getString(TextTable.NO)).toString())
                                .toString();
            case 17:
                return new StringBuffer().append(GameCanvas.strings.getString(TextTable.VIBRATION))
                                .append(GameCanvas.vibrateOn ? new StringBuffer().append(":").append(GameCanvas.strings.getString(TextTable.YES)).toString()
                                : new StringBuffer().append(":").append(GameCanvas.strings.getString(TextTable.NO)).toString())
                                .toString();
            case 18:
                return GameCanvas.strings.getString(TextTable.OPTIONS);
            case 19:
                return GameCanvas.strings.getString(TextTable.CREDITS);
            case 20:
                return GameCanvas.strings.getString(TextTable.MORE_GAMES);
            case 21:
                return GameCanvas.strings.getString(TextTable.EXIT);
            case 22:
                return GameCanvas.strings.getString(TextTable.LANGUAGE);
            case 23:
                return GameCanvas.strings.getString(TextTable.HIGH_SCORES);
            case 24:
                return GameCanvas.strings.getString(TextTable.HELP);
            case 30:
                return GameCanvas.strings.getString(TextTable.RESUME);
            case 31:
                return GameCanvas.strings.getString(TextTable.MAIN_MENU);
            case 50:
                return GameCanvas.strings.getString(TextTable.EASY);
            case 51:
                if (GameCanvas.levelLimit > 0) {
                    return GameCanvas.strings.getString(TextTable.MEDIUM);
                }
                return GameCanvas.strings.getString(TextTable.LOCKED);
            case 52:
                if (GameCanvas.levelLimit >= 2) {
                    return GameCanvas.strings.getString(TextTable.HARD);
                } else {
                    return GameCanvas.strings.getString(TextTable.LOCKED);
                }
            default:
                return "MENU ITEM INDEFINIDO";
        }
    }

    /**
     * Rebuilds the labels, for example after a setting toggles; it does not measure them again, so
     * itemBounds keeps the old sizes until layoutItems runs.
     */
    public final void refreshLabels() {
        this.itemLabels = new String[this.itemIds.length];
        for (int i = 0; i < this.itemIds.length; i++) {
            this.itemLabels[i] = Menu.getItemText(this.itemIds[i]);
        }
    }

    /**
     * Measures each label into itemBounds with the font selected through Palette, then rebuilds
     * layout.
     */
    private final void layoutItems() {
        if (this.maxWidth == -1) {
            this.maxWidth = GameCanvas.screenWidth;
        }
        if (this.maxHeight == -1) {
            this.maxHeight = GameCanvas.screenHeight;
        }
        // getBounds and ListMenu use the width limit as the text box width.
        this.textWidth = this.maxWidth;
        this.itemBounds = new int[this.itemIds.length][2];
        Palette.select(this.fontIndex);
        for (int i = 0; i < this.itemIds.length; i++) {
            this.itemBounds[i][0] = GameCanvas.textRenderer.measureWidth(this.itemLabels[i], this.maxWidth);
            if (this.minWidth != -1 && this.itemBounds[i][0] < this.minWidth) {
                this.itemBounds[i][0] = this.minWidth;
            }
            if (this.minHeight != -1 && this.itemBounds[i][0] > this.maxWidth) {
                this.itemBounds[i][0] = this.maxWidth;
            }
        }
        for (int i = 0; i < this.itemIds.length; i++) {
            this.itemBounds[i][1] = GameCanvas.textRenderer.measureHeight(this.itemLabels[i], this.maxWidth, 0);
            if (this.minHeight != -1 && this.itemBounds[i][1] < this.minHeight) {
                this.itemBounds[i][1] = this.minHeight;
            }
            if (this.minHeight != -1 && this.itemBounds[i][1] > this.maxHeight) {
                this.itemBounds[i][1] = this.maxHeight;
            }
        }
        this.computeLayout();
    }

    /**
     * contentHeight is the sum of visible row heights plus the gaps between them; three rows of 12
     * with spacing 5 give 12 * 3 + 5 * 2 = 46.
     */
    private void computeLayout() {
        int total = 0;
        for (int i = this.firstVisible; i < this.firstVisible
                + this.visibleCount; i++) {
            total += this.itemBounds[i][1] + this.itemSpacing;
        }
        this.contentHeight = total - this.itemSpacing;
        // originY is settled before the rows are built, so the first row's y is the centred top.
        this.setCentered(this.centered);
        this.layout = new int[this.visibleCount][5];
        int y = this.originY;
        for (int i = 0; i < this.layout.length; i++) {
            this.layout[i][0] = this.itemIds[this.firstVisible + i];
            // Row x follows alignment: left edge at originX for 0, centred on it for 1, right edge
            // at it for 2.
            this.layout[i][1] = this.alignment == 1 ? this.originX
                            - (this.itemBounds[this.firstVisible + i][0] >> 1)
                            : (this.alignment == 0 ? this.originX
                                            : this.originX
                            - this.itemBounds[this.firstVisible + i][0]);
            this.layout[i][2] = y;
            this.layout[i][3] = this.itemBounds[this.firstVisible + i][0];
            this.layout[i][4] = this.itemBounds[this.firstVisible + i][1];
            y += this.itemBounds[this.firstVisible + i][1]
                    + this.itemSpacing;
        }
    }

    /**
     * Direction 0 moves up and 1 moves down, wrapping at either end, and returns true when it
     * wrapped. When there are more items than visible rows, firstVisible follows the selection;
     * for example with 6 items and 4 visible rows, going up from item 0 selects item 5 and shows
     * items 2 to 5, and going down from item 3 with firstVisible 0 selects item 4 and sets
     * firstVisible 1.
     */
    private boolean moveSelection(int direction) {
        int scrollable = 0;
        boolean wrapped = false;
        if (this.visibleCount < this.itemIds.length) {
            scrollable = 1;
        }
        if (direction == 0) {
            // Scroll up only when the selection sits on the top visible row and rows are hidden
            // above.
            if (scrollable != 0 && this.firstVisible > 0
                    && this.selectedIndex == this.firstVisible) {
                this.firstVisible--;
            }
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.itemIds.length - 1;
                wrapped = true;
                if (scrollable != 0) {
                    this.firstVisible = this.itemIds.length
                            - this.visibleCount;
                } else {
                    this.firstVisible = 0;
                }
            }
        } else if (direction == 1) {
            this.selectedIndex++;
            if (scrollable != 0
                    && this.selectedIndex >= this.firstVisible + this.visibleCount
                    && this.firstVisible
                            + this.visibleCount < this.itemIds.length) {
                this.firstVisible++;
            }
            if (this.selectedIndex >= this.itemIds.length) {
                this.selectedIndex = 0;
                this.firstVisible = this.selectedIndex;
                wrapped = true;
            }
        }
        // layout is rebuilt because the visible window may have moved.
        this.computeLayout();
        return wrapped;
    }

    public final int getSelectedId() {
        return this.itemIds[this.selectedIndex];
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Draws the up arrow above the list when rows are hidden above and the down arrow below it
     * when rows are hidden below, both centred on centerX and shifted by GameCanvas.shakeOffset in
     * opposite directions.
     */
    protected final void paintArrows(Graphics graphics, int centerX) {
        if (this.visibleCount < this.itemIds.length
                && this.firstVisible > 0 && arrowImage != null) {
            GameCanvas.drawImageAt(graphics, arrowImage,
                    centerX - (arrowImage.getWidth()
                            >> 1),
                    this.originY
                            - arrowImage.getHeight() - 1
                            - GameCanvas.shakeOffset,
                    0);
        }
        if (this.visibleCount < this.itemIds.length && this.firstVisible
                + this.visibleCount < this.itemIds.length
                && arrowImage != null) {
            GameCanvas.drawImage(graphics, arrowImage,
                    centerX - (arrowImage.getWidth()
                            >> 1),
                    this.originY + this.contentHeight + 1
                            + GameCanvas.shakeOffset,
                    3, 0);
        }
    }

    protected abstract void paintItems(Graphics graphics);

    /**
     * Draws nothing until loadMenu has set ready.
     */
    public final void paint(Graphics graphics) {
        if (!this.ready) {
            return;
        }
        if (GameCanvas.now - Menu.lastAnimTime > 100L) {
            Menu.lastAnimTime = GameCanvas.now;
        }
        this.paintItems(graphics);
    }

    /**
     * A pending touch box is handled before any key, so keys are ignored on that call. A touch on
     * a row selects it, clears the touch and returns true, and Fire returns true with the current
     * selection; Up, Down and touches in the scroll bands only move the selection and return
     * false.
     */
    public boolean handleInput() {
        if (!this.ready) {
            return false;
        }
        int[] touch;
        if ((touch = GameCanvas.getTouchBox()) != null) {
            for (int i = 0; i < this.layout.length; i++) {
                if (MathUtil.overlaps(touch,
                        new int[]{this.layout[i][1],
                                this.layout[i][2],
                                this.layout[i][3],
                                this.layout[i][4]})) {
                    // The index is offset by firstVisible because layout holds only the visible
                    // rows.
                    this.selectedIndex = this.firstVisible + i;
                    GameCanvas.clearTouchBox();
                    return true;
                }
            }
            // a touch in the 20 pixel band above or below the list scrolls it
            int[] upBox = this.getBounds();
            upBox[1] -= 20;
            upBox[3] = 20;
            if (MathUtil.overlaps(touch, upBox)) {
                this.moveSelection(0);
                GameCanvas.clearTouchBox();
            }
            // The lower band starts at the bottom of the content, originY plus contentHeight.
            int[] downBox = this.getBounds();
            downBox[1] += downBox[3];
            downBox[3] = 20;
            if (MathUtil.overlaps(touch, downBox)) {
                this.moveSelection(1);
                GameCanvas.clearTouchBox();
            }
        } else if (Input.isUpPressed()) {
            this.moveSelection(0);
        } else if (Input.isDownPressed()) {
            this.moveSelection(1);
        } else if (Input.isFirePressed()) {
            return true;
        }
        return false;
    }
}
