/*
 * Checks start-up and shutdown against the stored records. It covers the first run's splash timing
 * and default records, a restart in a fresh class loader that reuses the saved language, and an
 * exit that stops sound and persists settings and scores. Classes of the restarted game are
 * reached only by name through the new loader, so their fields are read by name as well.
 */
package Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.GameCleanup;

public class StartAndExitTest extends InGame {
    @Test
    public void firstRunShowsTheSplashWritesTheDefaultsAndAsksForTheLanguage() throws Exception {
        waitForState(1);
        long shown = System.currentTimeMillis();
        waitForState(2);
        // The splash should last about a second; the 900 ms bound leaves room for polling.
        assertTrue(System.currentTimeMillis() - shown >= 900);
        assertArrayEquals(new byte[] {-1, 0, 2, 0}, records("rodeoSetts")[0]);
        // The ranking store starts with 30 records, each a three-character name and two further
        // bytes. The last one holds the default "---" with zeros.
        byte[][] ranking = records("RODEORANK");
        assertEquals(30, ranking.length);
        assertArrayEquals(new byte[] {'-', '-', '-', 0, 0}, ranking[29]);
        assertArrayEquals(new String[] {"English", "Русский"}, (String[]) get(canvas().menu, "itemLabels"));
    }

    @Test
    public void theSavedLanguageSkipsTheLanguageMenuOnTheNextStart() throws Exception {
        waitForState(2);
        // Item 1 of the language menu selects Russian, which is saved before the restart.
        choose(1);
        waitForState(3);
        press(RIGHT_SOFT);
        ClassLoader next = restart();
        final Class<?> midlet = next.loadClass("Main.GameMidlet");
        waitFor("the next start's canvas", new Check() {
            public boolean ok() {
                return get(midlet, "gameCanvas") != null;
            }
        });
        Object nextCanvas = get(midlet, "gameCanvas");
        boolean asked = false;
        // Polls the new canvas until state 3 and records whether it ever passed through state 2,
        // the language menu.
        while ((Integer) get(nextCanvas, "state") != 3) {
            asked |= (Integer) get(nextCanvas, "state") == 2;
            pause(5);
        }
        assertFalse(asked);
        Object strings = get(next.loadClass("Main.GameCanvas"), "strings");
        // YES is resolved through the new loader's GameCanvas strings, so the saved language must
        // come back as Russian.
        assertEquals("Да", strings.getClass().getMethod("getString", int.class).invoke(strings, TextTable.YES));
    }

    @Test
    public void exitOnThePromptStopsTheSoundAndSavesTheSettingsAndScoresForTheNextStart() throws Exception {
        toMainMenu(true);
        // The bank's players are captured before exit, so they can still be inspected after the
        // restart replaces the game.
        final Player[] players = (Player[]) get(get(GameCleanup.class, "opened"), "players");
        waitFor("the menu music", new Check() {
            public boolean ok() {
                return players[0].getState() == Player.STARTED;
            }
        });
        // Puts a score of 120 named "EXIT" into slot 0 so that its survival can be checked after
        // the restart.
        GameCanvas.insertScore(0, 120, "EXIT");
        press(RIGHT_SOFT);
        waitForScreen(4);
        press(FIRE);
        final Class<?> nextCanvas = restart().loadClass("Main.GameCanvas");
        assertTrue(players[0].getState() != Player.STARTED);
        // Byte 3 of the settings record is 0 by default and must be 1 after this run with music
        // on.
        assertEquals(1, records("rodeoSetts")[0][3]);
        waitFor("the scores of the next start", new Check() {
            public boolean ok() {
                String[][] names = (String[][]) get(nextCanvas, "highScoreNames");
                // selectedSlot 0 is also required, matching the slot the score was inserted into
                // before exit.
                return names != null && "EXIT".equals(names[0][0]) && (Integer) get(nextCanvas, "selectedSlot") == 0;
            }
        });
        assertEquals(120, ((int[][]) get(nextCanvas, "highScores"))[0][0]);
    }
}
