/*
 * Checks text handling: switching the language from the options menu, wrapping as measured by the
 * shared text renderer, and the four help pages reached from the first play or from options.
 * turnHelpPages matches each page against its hint string and waits for hintStep to advance before
 * the next one.
 */
package Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.Palette;

public class TextTest extends InGame {
    @Test
    public void choosingALanguageInOptionsReloadsTheStringsRelabelsTheMenusAndIsSaved() throws Exception {
        toMainMenu(false);
        // Options, then Language (screen 2), then item 1 (Russian), which returns to options with
        // the strings reloaded.
        choose(1);
        waitForScreen(8);
        choose(1);
        waitForScreen(2);
        choose(1);
        waitForScreen(8);
        assertEquals("Да", GameCanvas.getString(TextTable.YES));
        assertArrayEquals(new String[] {"Музыка:Нет", "Язык", "Авторы", "Помощь"}, (String[]) get(canvas().menu, "itemLabels"));
        // Byte 0 of the settings record stores the language index, 1 for Russian.
        assertEquals(1, records("rodeoSetts")[0][0]);
    }

    @Test
    public void textWrapsAtWordsWithinTheWidthAndAtBackslashN() {
        waitForState(2);
        // Selecting palette 0 makes the glyph width and the line metrics below all come from the
        // same font.
        Palette.select(0);
        int glyph = GameCanvas.textRenderer.measureWidth("A", 100);
        int oneLine = Palette.getLineHeight();
        int twoLines = 2 * oneLine + Palette.getLineGap();
        // "AB CD" fits on one line in 5 glyphs. In 4 glyphs it breaks at the space into two lines
        // two glyphs wide. A literal backslash followed by n also breaks. "ABCDEFGH IJ" at 3
        // glyphs measures two lines, so an over-wide word is not split.
        assertEquals(oneLine, GameCanvas.textRenderer.measureHeight("AB CD", 5 * glyph, 0));
        assertEquals(twoLines, GameCanvas.textRenderer.measureHeight("AB CD", 4 * glyph, 0));
        assertEquals(2 * glyph, GameCanvas.textRenderer.measureWidth("AB CD", 4 * glyph));
        assertEquals(twoLines, GameCanvas.textRenderer.measureHeight("AB\\nCD", 100, 0));
        assertEquals(twoLines, GameCanvas.textRenderer.measureHeight("ABCDEFGH IJ", 3 * glyph, 0));
    }

    @Test
    public void theFirstPlayShowsTheFourHelpPagesThenTheDifficulty() {
        toMainMenu(false);
        // On the first play, Play shows help (screen 5) before the difficulty menu (screen 7).
        choose(0);
        waitForScreen(5);
        turnHelpPages();
        waitForScreen(7);
    }

    @Test
    public void helpFromOptionsReturnsToOptions() {
        toMainMenu(false);
        choose(1);
        waitForScreen(8);
        choose(3);
        waitForScreen(5);
        turnHelpPages();
        waitForScreen(8);
    }

    private static void turnHelpPages() {
        // Each FIRE turns one page. After the fourth, hintStep is 4 and the caller waits for the
        // screen that follows help.
        for (int page = 0; page < 4; page++) {
            assertEquals(GameCanvas.getString(TextTable.FIRST_HINT + page), get(get(GameCanvas.class, "hintPanel"), "text"));
            final int next = page + 1;
            press(FIRE);
            waitFor("help page " + next, new Check() {
                public boolean ok() {
                    return (Integer) get(canvas(), "hintStep") == next;
                }
            });
        }
    }
}
