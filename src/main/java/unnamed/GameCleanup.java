package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import Main.GameCanvas;

/**
 * The sound: one MMAPI Player for each track of the loaded bank, and one bank open at a time.
 * Bank 0 holds the menu track; bank 1 the game's: 0 loops in play, 1 starts a round, 2 ends a
 * round and opens the ranking, 3 marks a fall. Nothing starts while music is off.
 */
public final class GameCleanup {
    /**
     * Tracks are played by index, so the order of each bank's paths is the track numbering in the
     * class comment.
     */
    private static final String[][] BANKS = {
        {"/m0.mid"},
        {"/g0.mid", "/g1.mid", "/g2.mid", "/g3.mid"}
    };

    /**
     * The instance whose bank is open, which the static calls act on.
     */
    private static GameCleanup opened;

    private Player[] players;

    private int bank;

    private int playing = -1;

    /**
     * Closes the open bank, then opens this one.
     */
    public void load(int bank) throws MediaException, IOException {
        // This closes the bank of whichever instance has it open, not only this one's.
        cleanup();
        this.bank = bank;
        Player[] tracks = new Player[BANKS[bank].length];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = create(BANKS[bank][i]);
        }
        this.players = tracks;
        opened = this;
    }

    /**
     * Readies a track to start; nothing while cleanup has the bank closed.
     */
    public void prefetch(int track) {
        if (this.players == null) {
            return;
        }
        try {
            this.players[track].prefetch();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops what plays and starts the track, looping or once. A bank that cleanup closed is
     * opened again first.
     */
    public void play(int track, boolean loop) {
        if (!GameCanvas.musicOn) {
            return;
        }
        try {
            if (this.players == null) {
                // cleanup drops the players but keeps bank, so play reopens the bank this instance
                // last loaded.
                load(this.bank);
            }
            // MMAPI refuses setLoopCount on a started player, so the playing track is stopped
            // first.
            stop();
            this.players[track].setLoopCount(loop ? -1 : 1);
            this.players[track].start();
            this.playing = track;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (this.players != null && this.playing != -1) {
            try {
                this.players[this.playing].stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
        this.playing = -1;
    }

    public static void stopAll() {
        if (opened == null) {
            return;
        }
        for (int i = 0; i < opened.players.length; i++) {
            try {
                opened.players[i].stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
        opened.playing = -1;
    }

    /**
     * Stops the sound and frees the device; the players stay, to start again.
     */
    public static void release() {
        stopAll();
        if (opened != null) {
            for (int i = 0; i < opened.players.length; i++) {
                // deallocate gives the device back but leaves the player realized, and start
                // prefetches it again.
                opened.players[i].deallocate();
            }
        }
    }

    /**
     * Stops the sound and closes the open bank, for a pause of the MIDlet or its exit.
     */
    public static void cleanup() {
        if (opened != null) {
            opened.close();
            opened = null;
        }
    }

    /**
     * Once a frame: a player that closed itself at the end of its track is made again.
     */
    public static void update() {
        if (opened == null) {
            return;
        }
        for (int i = 0; i < opened.players.length; i++) {
            if (opened.players[i].getState() == Player.CLOSED) {
                try {
                    // A player that cannot be made stays closed here and is tried again next
                    // frame.
                    opened.players[i] = create(BANKS[opened.bank][i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (opened.playing == i) {
                    opened.playing = -1;
                }
            }
        }
    }

    private void close() {
        for (int i = 0; i < this.players.length; i++) {
            this.players[i].close();
        }
        this.players = null;
        this.playing = -1;
    }

    private static Player create(String path) throws MediaException, IOException {
        // A path starting with / is read from the root of the JAR.
        Player player = Manager.createPlayer("".getClass().getResourceAsStream(path), "audio/midi");
        player.realize();
        return player;
    }
}
