package Main;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.runner.RunWith;

/**
 * Drives the running game as a player would, through the canvas's key events, and reads what it
 * shows. Lambdas are left out: the emulator rewrites the test class as it loads it.
 */
@RunWith(InEmulator.class)
public abstract class InGame {
    /**
     * The key codes as Input maps them.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Check {
        boolean ok();
    }

    static GameCanvas canvas() {
        waitFor("the canvas", new Check() {
            public boolean ok() {
                return GameMidlet.gameCanvas != null;
            }
        });
        return GameMidlet.gameCanvas;
    }

    static void press(int key) {
        // The key is released at once. Input latches the press, so it still counts at the next
        // frame.
        canvas().keyPressed(key);
        canvas().keyReleased(key);
    }

    static void waitFor(String what, Check check) {
        // Polls every 10 ms for up to 20 seconds, then fails the test.
        long deadline = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > deadline) {
                fail("waited in vain for " + what);
            }
            pause(10);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static int state() {
        return (Integer) get(canvas(), "state");
    }

    static void waitForState(final int state) {
        waitFor("state " + state, new Check() {
            public boolean ok() {
                return state() == state;
            }
        });
    }

    /**
     * Waits for a sub-screen of the menus (state 5) once it is set up.
     */
    static void waitForScreen(final int subState) {
        waitFor("sub-screen " + subState, new Check() {
            public boolean ok() {
                return state() == 5 && (Integer) get(canvas(), "subState") == subState
                        && (Integer) get(canvas(), "pendingSubState") == -1;
            }
        });
    }

    static int selectedIndex() {
        return (Integer) get(canvas().menu, "selectedIndex");
    }

    /**
     * Moves the menu's selection down to the item, then presses Fire on it.
     */
    static void choose(final int index) {
        moveTo(index);
        press(FIRE);
    }

    static void moveTo(final int index) {
        // Only DOWN is pressed, and each move is awaited, because two presses within one frame
        // read as one.
        while (selectedIndex() != index) {
            final int before = selectedIndex();
            press(DOWN);
            waitFor("the selection to move", new Check() {
                public boolean ok() {
                    return selectedIndex() != before;
                }
            });
        }
    }

    /**
     * First run: English, the sound prompt answered, the intro skipped.
     */
    static void toMainMenu(boolean music) {
        // In state 2, Fire takes the first item, English. State 3 is the sound prompt: item 0
        // turns music on and item 1 leaves it off. In state 4, Fire skips the intro.
        waitForState(2);
        press(FIRE);
        waitForState(3);
        choose(music ? 0 : 1);
        waitForState(4);
        press(FIRE);
        waitForScreen(0);
    }

    static GameScreen scene() {
        return GameCanvas.gameScreen;
    }

    static int sceneState() {
        return (Integer) get(scene(), "state");
    }

    static void waitForScene(final int state) {
        waitFor("play state " + state, new Check() {
            public boolean ok() {
                // State 7 is play. The scene is checked before its state is read, since get on a
                // null target throws.
                return GameMidlet.gameCanvas != null && state() == 7 && scene() != null && sceneState() == state;
            }
        });
    }

    /**
     * From the main menu of a first run: Play, the four help pages, then the difficulty.
     */
    static void toRound(int difficulty) {
        choose(0);
        waitForScreen(5);
        // Each Fire turns one of the four help pages and hintStep counts them. After the fourth,
        // the difficulty screen opens.
        for (int page = 0; page < 4; page++) {
            final int next = page + 1;
            press(FIRE);
            waitFor("help page " + next, new Check() {
                public boolean ok() {
                    return (Integer) get(canvas(), "hintStep") == next;
                }
            });
        }
        waitForScreen(7);
        choose(difficulty);
        waitForScene(2);
    }

    static void waitForMessage(final String text) {
        waitFor("the message " + text, new Check() {
            public boolean ok() {
                return text.equals(get(scene(), "messageText"));
            }
        });
    }

    /**
     * Once the message of a play state has opened, presses Fire until the state moves on: a
     * press is not read while a fall's board shakes.
     */
    static void confirmMessage() {
        final int from = sceneState();
        waitFor("the message to open", new Check() {
            public boolean ok() {
                return (Boolean) get(scene(), "messageVisible")
                        && (Integer) get(scene(), "messageReveal") >= (Integer) get(scene(), "messageHeight");
            }
        });
        waitFor("the message to be confirmed", new Check() {
            private int polls;

            public boolean ok() {
                // Fire goes on the first poll and then every 25th, at least 250 ms apart. Presses
                // dropped during a shake are repeated without flooding the next state.
                if (polls++ % 25 == 0 && sceneState() == from) {
                    press(FIRE);
                }
                return sceneState() != from;
            }
        });
    }

    /**
     * Rides a round from its message to the end of its clock, which is set to run out.
     */
    static void rideRound() {
        confirmMessage();
        waitForScene(3);
        set(scene(), "timeLeft", 0);
        waitForScene(6);
    }

    /**
     * Keeps the rider off balance until it falls.
     */
    static void fall() {
        waitFor("a fall", new Check() {
            public boolean ok() {
                if (sceneState() == 3) {
                    ((Pet) get(scene(), "meter")).happiness = -50;
                }
                return sceneState() == 4;
            }
        });
    }

    /**
     * Waits for the result screen's message, hides it and confirms: a placing score asks for a
     * name, any other goes back to the main menu.
     */
    static void leaveResult() {
        waitFor("the result", new Check() {
            public boolean ok() {
                return get(scene(), "resultImage") != null && (Boolean) get(scene(), "messageVisible");
            }
        });
        // The first Fire hides the result message and the second confirms the result.
        press(FIRE);
        waitFor("the result message to close", new Check() {
            public boolean ok() {
                return !(Boolean) get(scene(), "messageVisible");
            }
        });
        press(FIRE);
    }

    /**
     * Waits for the name entry and closes its rank message with a key, which types nothing.
     */
    static void toNameEntry() {
        waitForScene(8);
        press(FIRE);
        waitFor("the rank message to close", new Check() {
            public boolean ok() {
                return !(Boolean) get(scene(), "messageVisible");
            }
        });
    }

    /**
     * Keys and digits as the canvas receives them: a digit's key code is its character.
     */
    static void type(char key, final String name) {
        press(key);
        waitFor("the name " + name, new Check() {
            public boolean ok() {
                // playerName is static, so it is read from the class.
                return name.equals(get(GameScreen.class, "playerName"));
            }
        });
    }

    /**
     * Once this game has ended, starts the next as a player would, keeping the record stores. Its
     * classes are another loader's, so the test reads them by reflection.
     */
    static ClassLoader restart() throws Exception {
        waitFor("the game to end", new Check() {
            public boolean ok() {
                // The game has ended once no thread is running GameCanvas.run.
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement call : stack) {
                        if (call.getClassName().equals("Main.GameCanvas") && call.getMethodName().equals("run")) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
        // This class was loaded by the game's loader. The runner's own InEmulator, from the system
        // loader, holds the running game, so start goes through that copy and the runner's finally
        // stops the new game as well.
        return (ClassLoader) ClassLoader.getSystemClassLoader().loadClass("Main.InEmulator").getMethod("start").invoke(null);
    }

    /**
     * The records of a store, in the emulator's enumeration order.
     */
    static byte[][] records(String name) throws Exception {
        // With false the store must already exist, or openRecordStore throws
        // RecordStoreNotFoundException.
        RecordStore store = RecordStore.openRecordStore(name, false);
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        byte[][] all = new byte[records.numRecords()][];
        for (int i = 0; i < all.length; i++) {
            all[i] = store.getRecord(records.nextRecordId());
        }
        store.closeRecordStore();
        return all;
    }

    /**
     * A field of the object, or a static field when the target is a class.
     */
    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // The search walks up the superclasses, so a private field declared in a parent is
                // found too.
                type = type.getSuperclass();
                if (type == null) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
