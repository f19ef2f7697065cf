/*
 * Plays whole games through key presses and field changes. It covers winning three rounds into the
 * score table and across a restart, losing by three falls, the tilt and bonus controls, the pause
 * menu, the table's tabs and scrolling, and locked difficulties. Scenes and screens are identified
 * by number. The clock, score and attempts are read or set by field name to shorten rounds.
 */
package Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.AnimatedSprite;

public class WholeGameTest extends InGame {
    @Test
    public void threeRoundsWinAndTheNameLandsInTheTableAndSurvivesARestart() throws Exception {
        toMainMenu(false);
        toRound(0);
        assertEquals("Round 1\\nHold on for 15 seconds", get(scene(), "messageText"));
        confirmMessage();
        waitForScene(3);
        final int time = (Integer) get(scene(), "timeLeft");
        waitFor("a second of the clock", new Check() {
            public boolean ok() {
                return (Integer) get(scene(), "timeLeft") < time;
            }
        });
        // Each second of the clock adds 10 to the displayed score; for example, 2 ticks down from
        // the start show 20.
        assertEquals(10 * (time - (Integer) get(scene(), "timeLeft")), get(scene(), "displayScore"));
        int shown = 0;
        for (int round = 1; round <= 3; round++) {
            if (round > 1) {
                // The first 7 characters are "Round N" for a one-digit round, and the new round
                // must still show the total carried over.
                assertEquals("Round " + round, ((String) get(scene(), "messageText")).substring(0, 7));
                assertEquals(shown, get(scene(), "displayScore"));
                confirmMessage();
                waitForScene(3);
            }
            set(scene(), "timeLeft", 1);
            // After the clock is set to 1 above, the round ends within a second and reaches scene
            // 6, the round-complete message.
            waitForScene(6);
            waitForMessage(GameCanvas.getString(TextTable.ROUND_COMPLETE));
            shown = (Integer) get(scene(), "displayScore");
            confirmMessage();
            waitFor("the next round or the result", new Check() {
                public boolean ok() {
                    return sceneState() != 6;
                }
            });
        }
        final int score = (Integer) get(scene(), "accumulatedScore");
        // Every round ends after at least one tick of 10 points, so three rounds give at least 30,
        // and the total equals the last round's display.
        assertTrue(score >= 30);
        assertEquals(shown, score);
        waitForMessage(GameCanvas.getString(TextTable.ALL_ROUNDS_COMPLETE));
        leaveResult();
        toNameEntry();
        // A, then a commit pause, then D gives the name "AD". FIRE confirms it and returns to the
        // main menu.
        type('2', "A");
        pause(1600);
        type('3', "AD");
        press(FIRE);
        waitForScreen(0);
        // The winning score outranks every default entry, so it lands in slot 0 of the first
        // table.
        assertEquals("AD", ((String[][]) get(GameCanvas.class, "highScoreNames"))[0][0]);
        press(RIGHT_SOFT);
        waitForScreen(4);
        press(FIRE);
        // Exit through the prompt, then restart; the name and score must be reloaded from storage.
        final Class<?> canvas = restart().loadClass("Main.GameCanvas");
        waitFor("the scores of the next start", new Check() {
            public boolean ok() {
                String[][] names = (String[][]) get(canvas, "highScoreNames");
                return names != null && "AD".equals(names[0][0]);
            }
        });
        assertEquals(score, ((int[][]) get(canvas, "highScores"))[0][0]);
        assertEquals("---", ((String[][]) get(canvas, "highScoreNames"))[1][0]);
    }

    @Test
    public void aFallCostsAnAttemptAndTheThirdEndsTheGameLost() {
        toMainMenu(false);
        toRound(1);
        // Each fall costs one attempt, leaving 3 - n after attempt n. The first two show
        // TRY_AGAIN, the third GAME_OVER, and RESULT follows.
        for (int attempt = 1; attempt <= 3; attempt++) {
            confirmMessage();
            fall();
            assertEquals(3 - attempt, get(scene(), "attemptsLeft"));
            waitForMessage(GameCanvas.getString(attempt < 3 ? TextTable.TRY_AGAIN : TextTable.GAME_OVER));
            confirmMessage();
        }
        waitForMessage(GameCanvas.getString(TextTable.RESULT));
        leaveResult();
        waitForScreen(0);
    }

    @Test
    public void leftAndRightHeldTiltTheBalanceAndFireNearTheMiddleScoresTheBonus() {
        toMainMenu(false);
        toRound(1);
        confirmMessage();
        final Pet rider = (Pet) get(scene(), "meter");
        // While RIGHT is held, tilt keeps rising: at least 2 after 300 ms, higher after 600 ms,
        // and never above 8.
        canvas().keyPressed(RIGHT);
        pause(300);
        int early = (Integer) get(scene(), "tilt");
        pause(300);
        int held = (Integer) get(scene(), "tilt");
        canvas().keyReleased(RIGHT);
        assertTrue(early >= 2 && held > early && held <= 8);
        // Once the key is released, tilt drifts back to 0.
        waitFor("the tilt to drift back", new Check() {
            public boolean ok() {
                return (Integer) get(scene(), "tilt") == 0;
            }
        });
        // Holding happiness at 70 for about 1.5 s keeps the rider balanced in the middle before
        // FIRE is tried.
        for (int i = 0; i < 30; i++) {
            rider.happiness = 70;
            pause(50);
        }
        int time = (Integer) get(scene(), "timeLeft");
        int score = (Integer) get(scene(), "displayScore");
        rider.happiness = 70;
        press(FIRE);
        waitFor("the bonus trick", new Check() {
            public boolean ok() {
                return rider.sprite.getMode() >= 1 && rider.sprite.getMode() <= 3;
            }
        });
        // The score grows by 10 per clock tick plus a bonus of exactly 10. For example, starting
        // at 100 with two ticks, the score becomes 130.
        int ticks = time - (Integer) get(scene(), "timeLeft");
        assertEquals(10, (Integer) get(scene(), "displayScore") - score - 10 * ticks);
    }

    @Test
    public void thePauseMenuResumesTogglesTheMusicAndLeadsToTheMainMenuOrTheExit() {
        toMainMenu(false);
        toRound(0);
        confirmMessage();
        waitForScene(3);
        press(RIGHT_SOFT);
        waitForScene(1);
        waitFor("the pause menu", new Check() {
            public boolean ok() {
                return "Resume".equals(((String[]) get(canvas().menu, "itemLabels"))[0]);
            }
        });
        assertArrayEquals(new String[] {"Resume", "Music:No", "Main menu", "Exit"}, (String[]) get(canvas().menu, "itemLabels"));
        choose(1);
        waitFor("the music", new Check() {
            public boolean ok() {
                return GameCanvas.musicOn;
            }
        });
        assertEquals("Music:Yes", ((String[]) get(canvas().menu, "itemLabels"))[1]);
        // Wait for the cursor to return to mode 1, since the menu reports a choice only after its
        // confirm animation.
        waitFor("the confirm to end", new Check() {
            public boolean ok() {
                return ((AnimatedSprite) get(canvas().menu, "cursorSprite")).getMode() == 1;
            }
        });
        choose(0);
        waitForScene(3);
        ((GameMidlet) GameMidlet.gameMidlet).pauseApp();
        waitForScene(1);
        choose(2);
        waitForScreen(0);
        // Help is not shown again, so Play goes straight to difficulty screen 7, and Easy starts
        // the round message in scene 2.
        choose(0);
        waitForScreen(7);
        choose(0);
        waitForScene(2);
        confirmMessage();
        press(RIGHT_SOFT);
        waitForScene(1);
        // Exit from the pause menu leads to state 6.
        choose(3);
        waitForState(6);
    }

    @Test
    public void theHighScoreTableHasThreeTabsScrollsAndIsLeftWithEitherKey() {
        toMainMenu(false);
        choose(2);
        waitForScreen(6);
        assertEquals("Easy", get(GameCanvas.class, "currentTitle"));
        // The tabs wrap around: Easy, then RIGHT gives Medium, LEFT returns to Easy, and LEFT
        // again wraps to Hard.
        press(RIGHT);
        waitForTitle("Medium");
        press(LEFT);
        waitForTitle("Easy");
        press(LEFT);
        waitForTitle("Hard");
        press(RIGHT);
        waitForTitle("Easy");
        // Holding DOWN scrolls until drawY reaches 140 or less; holding UP scrolls back until
        // scrollY is 40, the top.
        canvas().keyPressed(DOWN);
        waitFor("the end of the list", new Check() {
            public boolean ok() {
                return (Integer) get(GameCanvas.class, "drawY") <= 140;
            }
        });
        canvas().keyReleased(DOWN);
        canvas().keyPressed(UP);
        waitFor("the top of the list", new Check() {
            public boolean ok() {
                return (Integer) get(GameCanvas.class, "scrollY") == 40;
            }
        });
        canvas().keyReleased(UP);
        // Both LEFT_SOFT and RIGHT_SOFT leave the table for the main menu.
        press(LEFT_SOFT);
        waitForScreen(0);
        choose(2);
        waitForScreen(6);
        press(RIGHT_SOFT);
        waitForScreen(0);
    }

    @Test
    public void difficultiesAboveTheLimitAreLockedAndCannotBeStarted() {
        toMainMenu(false);
        // A level limit of 0 leaves only Easy open, and the other two items are labelled "Locked".
        GameCanvas.levelLimit = 0;
        choose(0);
        waitForScreen(5);
        set(canvas(), "hintStep", 3);
        // hintStep 3 is the last help page, so a single FIRE reaches the difficulty screen.
        press(FIRE);
        waitForScreen(7);
        assertArrayEquals(new String[] {"Easy", "Locked", "Locked"}, (String[]) get(canvas().menu, "itemLabels"));
        choose(1);
        // Choosing a locked item leaves subState 7 and state 5 unchanged even a second later.
        pause(1000);
        assertEquals(7, get(canvas(), "subState"));
        assertEquals(5, state());
    }

    /**
     * Waits until GameCanvas's currentTitle equals the given tab title.
     */
    private static void waitForTitle(final String title) {
        waitFor("the table " + title, new Check() {
            public boolean ok() {
                return title.equals(get(GameCanvas.class, "currentTitle"));
            }
        });
    }
}
