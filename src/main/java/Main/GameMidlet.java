/*
 * MIDlet entry point that builds the single GameCanvas on first start, starts its thread and shows
 * it; every later start resumes instead. Pause and resume are guarded by isGameWait, so a repeated
 * pause or resume does nothing: pausing cleans up audio when it exists and pauses the game screen,
 * while resuming just sets GameCanvas.soundRequested. destroyApp goes through exit, which saves
 * settings unless an exit was already requested, cleans up and then calls notifyDestroyed.
 */
package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCleanup;

public class GameMidlet extends MIDlet {
    public static Display midletDisplay = null;
    public static MIDlet gameMidlet;
    public static GameCanvas gameCanvas;
    public static boolean isPaused = false;
    public boolean isGameWait = false;

    public GameMidlet() {
        gameMidlet = this;
    }

    @Override
    public void startApp() {
        // midletDisplay doubles as the first-start flag, because it stays set after the first
        // call.
        if (midletDisplay == null) {
            midletDisplay = Display.getDisplay(this);
            gameCanvas = new GameCanvas();
            gameCanvas.startThread();
            midletDisplay.setCurrent(gameCanvas);
        } else {
            resumeGameExternal();
        }
    }

    @Override
    public void pauseApp() {
        pauseGameExternal();
    }

    public void pauseGameExternal() {
        if (isGameWait) {
            return;
        }
        isGameWait = true;
        if (GameCanvas.audio != null) {
            GameCleanup.cleanup();
        }
        if (GameCanvas.gameScreen != null) {
            GameCanvas.gameScreen.pause();
        }
    }

    public void resumeGameExternal() {
        if (!isGameWait) {
            return;
        }
        isGameWait = false;
        GameCanvas.soundRequested = true;
    }

    @Override
    public void destroyApp(boolean unconditional) {
        exit();
    }

    public void exit() {
        if (!GameCanvas.exitRequested) {
            GameCanvas.persistSettings(true);
        }
        GameCleanup.cleanup();
        System.gc();
        notifyDestroyed();
    }
}
