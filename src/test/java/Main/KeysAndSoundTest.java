/*
 * Drives the running game through its key handling and its sound, using the waits, key presses and
 * field access inherited from InGame. Tests check states, screens and menu labels, and they count
 * how many players of the opened sound bank are started. The two static helpers at the end read
 * the bank that GameCleanup holds in its opened field. Sound checks therefore only see whatever
 * bank that field references at the moment of the check.
 */
package Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.GameCleanup;

public class KeysAndSoundTest extends InGame {
    @Test
    public void theIntroPlaysTheMenuMusicAndLeadsOnAfterThreeSeconds() {
        waitForState(2);
        press(FIRE);
        waitForState(3);
        press(LEFT_SOFT);
        waitForState(4);
        // Music must already be on here, otherwise playing() would never reach 1 and the wait
        // below would time out.
        assertTrue(GameCanvas.musicOn);
        // The intro should stay on screen for about three seconds. The 2700 ms bound leaves 300 ms
        // of slack for polling and timer jitter.
        long shown = System.currentTimeMillis();
        waitFor("the menu music", new Check() {
            public boolean ok() {
                return playing() == 1;
            }
        });
        waitForScreen(0);
        assertTrue(System.currentTimeMillis() - shown >= 2700);
    }

    @Test
    public void backOnTheMainMenuOpensTheExitPromptAndBackThereReturns() {
        toMainMenu(false);
        press(RIGHT_SOFT);
        waitForScreen(4);
        // The pause gives the screen time to set its subState before it is read; 4 is the exit
        // prompt's substate.
        pause(300);
        assertEquals(4, get(canvas(), "subState"));
        press(RIGHT_SOFT);
        waitForScreen(0);
        // Item 3 of the main menu reaches the same exit prompt, screen 4, that the back key opens.
        choose(3);
        waitForScreen(4);
    }

    @Test
    public void aMenuScrolledDownIsLaidOutAgain() {
        toMainMenu(false);
        canvas().menu.loadMenu(2, 2);
        // With the menu loaded by loadMenu(2, 2), moving the cursor to item 2 scrolls it so that
        // item 1 becomes the first visible one.
        moveTo(2);
        assertEquals(1, get(canvas().menu, "firstVisible"));
        // No assertion follows: the test passes when laying out the scrolled menu again does not
        // throw.
        canvas().menu.setPosition(64, 70);
    }

    @Test
    public void theNameIsTypedByMultiTap() {
        toMainMenu(false);
        toRound(0);
        set(scene(), "accumulatedScore", 40);
        set(scene(), "attemptsLeft", 1);
        // The score of 40 and the single attempt left, both set above, let one fall end the game,
        // so the run reaches name entry quickly.
        confirmMessage();
        waitForScene(3);
        fall();
        confirmMessage();
        leaveResult();
        toNameEntry();
        // Pressing '2' twice in quick succession cycles the pending letter from A to B instead of
        // adding a second letter.
        type('2', "A");
        type('2', "B");
        // The 1.6 s pause commits B, so the next key starts a new letter.
        pause(1600);
        type('3', "BD");
        type('4', "BDG");
        type('5', "BDGJ");
        type('6', "BDGJM");
        type('7', "BDGJMP");
        // The expected name shows that the '8' press adds no letter, and the '7' that follows
        // moves the last letter on from P to Q.
        press('8');
        pause(300);
        type('7', "BDGJMQ");
        // RIGHT_SOFT deletes the last letter, which the check reads in GameScreen's static
        // playerName.
        press(RIGHT_SOFT);
        waitFor("a deletion", new Check() {
            public boolean ok() {
                return "BDGJM".equals(get(GameScreen.class, "playerName"));
            }
        });
    }

    @Test
    public void pausingPlayStopsTheSoundAndResumeStartsItAgain() {
        toMainMenu(true);
        toRound(0);
        confirmMessage();
        waitForScene(3);
        // Play music runs on the first player of the bank. Requiring both conditions confirms that
        // the loop that started is that one.
        waitFor("the loop of play", new Check() {
            public boolean ok() {
                return playing() == 1 && players()[0].getState() == Player.STARTED;
            }
        });
        press(RIGHT_SOFT);
        waitForScene(1);
        // The back key pauses play into scene 1, and no player of the bank may remain started.
        assertEquals(0, playing());
        press(FIRE);
        waitForScene(3);
        waitFor("the loop of play again", new Check() {
            public boolean ok() {
                return players()[0].getState() == Player.STARTED;
            }
        });
        ((GameMidlet) GameMidlet.gameMidlet).pauseApp();
        // Calling the platform's pauseApp directly must give the same paused scene and the same
        // silence as the key.
        waitForScene(1);
        assertEquals(0, playing());
        press(FIRE);
        waitFor("the loop of play after the platform's pause", new Check() {
            public boolean ok() {
                return playing() == 1 && players()[0].getState() == Player.STARTED;
            }
        });
    }

    @Test
    public void withMusicOffNothingPlaysUntilTheMusicItemTurnsItOn() {
        toMainMenu(false);
        choose(1);
        // Screen 8 is the options menu; with music off, nothing plays and item 0 reads "Music:No".
        waitForScreen(8);
        assertEquals(0, playing());
        assertEquals("Music:No", ((String[]) get(canvas().menu, "itemLabels"))[0]);
        choose(0);
        waitFor("the menu music", new Check() {
            public boolean ok() {
                return playing() == 1;
            }
        });
        assertEquals("Music:Yes", ((String[]) get(canvas().menu, "itemLabels"))[0]);
        // The cursor is still on the music item, so FIRE toggles the music back off.
        press(FIRE);
        waitFor("silence", new Check() {
            public boolean ok() {
                return playing() == 0;
            }
        });
        // Item 2 opens screen 1, and the back key returns to options with the labels unchanged and
        // music still off.
        choose(2);
        waitForScreen(1);
        press(RIGHT_SOFT);
        waitForScreen(8);
        assertArrayEquals(new String[] {"Music:No", "Language", "Credits", "Help"}, (String[]) get(canvas().menu, "itemLabels"));
    }

    /**
     * Requires GameCleanup's opened field to hold a bank, since it is dereferenced without a null
     * check.
     */
    static Player[] players() {
        return (Player[]) get(get(GameCleanup.class, "opened"), "players");
    }

    /**
     * How many players of the open bank are started.
     */
    static int playing() {
        int started = 0;
        Object opened = get(GameCleanup.class, "opened");
        // No open bank counts as zero started, so silence checks also pass before any sound has
        // been loaded.
        Player[] players = opened == null ? new Player[0] : (Player[]) get(opened, "players");
        // A null players array likewise counts as zero.
        for (int i = 0; players != null && i < players.length; i++) {
            started += players[i].getState() == Player.STARTED ? 1 : 0;
        }
        return started;
    }
}
