/*
 * Runs one level of the game as a state machine, where update advances the current state once per
 * frame and paint draws it, both switching on the same state number. The states are 1 pause menu,
 * 2 round intro, 3 timed play, 4 lost attempt, 5 result screen, 6 round complete and 8 high-score
 * name entry. Callers must run createViews and then initResources before the first update, because
 * that update calls startGame, which reads the board and the images those two set up. During play,
 * left/right keys and board rewards build a tilt that feeds the meter's happiness and scrolls the
 * layered scenery, while a once-per-second tick counts time down and adds score. A shared message
 * box opens and closes a few pixels per paint and gates several confirm presses.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameCleanup;
import unnamed.Input;
import unnamed.Palette;

public final class GameScreen {
	private GameCanvas canvas;

	private int state;

	/**
	 * One-shot flag set when a state is entered or play resumes. The first update that sees it
	 * starts that state's music and clears it, so each track starts once rather than every frame.
	 */
	private boolean stateChanged;

	private int level;

	private int round;

	private int roundLength;

	/**
	 * Starts at 3 in reset and drops by one on each entry to state 4. At zero, state 4 leads to
	 * the result screen instead of a retry.
	 */
	private int attemptsLeft;

	private int timeLeft;

	/**
	 * Score banked when a round is completed. startGame restarts displayScore from it, so points
	 * earned in a failed attempt are lost.
	 */
	private int accumulatedScore;

	/**
	 * Running score shown during play: 10 per second tick plus a bonus per successful pet action.
	 * It is cleared to 0 on entering state 4.
	 */
	private int displayScore;

	private boolean won;

	private Pet meter;

	private MiniGame board;

	/**
	 * Timestamp of entry into the current state. It is also reused as the one-second tick clock in
	 * state 3 and as the multi-tap key timer in state 8.
	 */
	private long stateTime;

	private long lastActionTime;

	private boolean firstFrame;

	private int previousState;

	/**
	 * Signed input pressure passed to meter.changeHappiness every play frame. Left keys lower it
	 * and right keys raise it by one per frame, board rewards push it further the way happiness
	 * leans, and it decays toward zero.
	 */
	private int tilt;

	private long lastTiltTime;

	private boolean retrying;

	private boolean resultPainted;

	private boolean outroReady;

	private Image resultImage;

	private boolean sceneVisible;

	private Image backgroundImage;

	private Image wheelImage;

	/**
	 * Each scenery array uses six slots, filled in startGame: [0] width, [1] height, [2] current
	 * horizontal scroll, [3] top y, and [4] and [5] extra x and y shifts added when drawing.
	 */
	private int[] bgOffset;

	private int[] bgScroll;

	private int[] wheelOffset;

	private int[] frameOffset;

	private int[] bobOffset;

	private long lastSwayTime;

	private boolean messageVisible;

	private int messageX;

	private int messageY;

	private int messageWidth;

	private int messageHeight;

	private String messageText;

	private int messageOffset;

	/**
	 * Height in pixels of the opened band of the message box. It grows toward messageHeight by 5
	 * per paint while the message is visible and shrinks back to 0 once it is hidden.
	 */
	private int messageReveal;

	private Image iconImage;

	private Image counterImage;

	private int[] panelRect;

	private int[] iconSize;

	private int[] counterRect;

	private int combo;

	private int comboTimer;

	/**
	 * The name-entry fields are static, so they are shared by every GameScreen and keep their
	 * values from one instance to the next.
	 */
	private static int selectedSlot;

	private static boolean nameEntered;

	private static int maxNameLength;

	private static String playerName;

	private static int lastKeyIndex;

	private static int keyCycleIndex;

	/**
	 * One row per digit key 0 to 9. Repeated presses walk the row, e.g. key 2 gives A, B, C, then
	 * 2, then wraps back to A.
	 */
	private static char[][] keypadChars;

	/**
	 * Only allocates the five scenery arrays and stores canvas and level. The board, meter and
	 * images come later from createViews and initResources, and firstFrame makes the first update
	 * start the round.
	 */
	public GameScreen(GameCanvas cv, int lvl) {
		this.firstFrame = true;
		this.tilt = 0;
		this.bgOffset = new int[6];
		this.bgScroll = new int[6];
		this.wheelOffset = new int[6];
		this.frameOffset = new int[6];
		this.bobOffset = new int[6];
		this.canvas = cv;
		this.level = lvl;
	}

	/**
	 * Restores a fresh three-attempt run from round 0 with no score. Setting firstFrame makes the
	 * next update call startGame, which rebuilds the round.
	 */
	public final void reset() {
		this.round = 0;
		this.attemptsLeft = 3;
		this.displayScore = 0;
		this.accumulatedScore = 0;
		this.won = false;
		this.firstFrame = true;
		this.stateChanged = false;
	}

	/**
	 * Stops current audio, waits briefly, then prefetches the track the entered state will start.
	 * Effect 0 prefetches track 1, played by state 2; effect 1 prefetches track 0, looped in state
	 * 3; effects 2 and 3 prefetch the tracks of the same number, used by states 6 and 4.
	 */
	private void playEffect(int effect) {
		this.stateChanged = true;
		GameCanvas.audio.stop();
		pauseBriefly();
		switch (effect) {
			case 0:
				GameCanvas.audio.prefetch(1);
				break;
			case 1:
				GameCanvas.audio.prefetch(0);
				break;
			case 2:
				GameCanvas.audio.prefetch(2);
				break;
			case 3:
				GameCanvas.audio.prefetch(3);
				break;
		}
	}

	/**
	 * Needs createViews to have run first, since it restarts the board animation and the meter's
	 * sprite. It also loads the two scenery images that startGame measures.
	 */
	public final void initResources() {
		this.backgroundImage = GameCanvas.loadPng(ResourcePaths.BACKGROUND_IMAGE);
		this.wheelImage = GameCanvas.loadPng(ResourcePaths.WHEEL_IMAGE);
		this.sceneVisible = false;
		this.board.startAnimation();
		this.meter.sprite.start();
		this.panelRect = new int[4];
		this.panelRect[0] = GameConfig.LIVES_PANEL[0];
		this.panelRect[1] = GameConfig.LIVES_PANEL[1];
		this.panelRect[2] = GameConfig.LIVES_PANEL[2];
		this.panelRect[3] = GameConfig.LIVES_PANEL[3];
		this.iconImage = GameCanvas.loadPng(ResourcePaths.ICON_IMAGE);
		this.iconSize = new int[2];
		this.iconSize[0] = this.iconImage.getWidth();
		this.iconSize[1] = this.iconImage.getHeight();
		this.counterImage = GameCanvas.loadPng(ResourcePaths.COUNTER_IMAGE);
		this.counterRect = new int[4];
		this.counterRect[2] = this.counterImage.getWidth();
		this.counterRect[3] = this.counterImage.getHeight();
		// Right-aligns the counter with the same inset the lives panel uses on the left. E.g.
		// screen 240, counter 40 and inset 4 give x = 240 - 44 = 196.
		this.counterRect[0] = GameCanvas.screenWidth - (this.counterRect[2] + GameConfig.LIVES_PANEL[0]);
		this.counterRect[1] = GameConfig.LIVES_PANEL[1];
	}

	/**
	 * The meter is built first because the board takes it as a constructor argument. Both are
	 * placed at GameConfig.BULL_POSITION.
	 */
	public final void createViews() {
		this.meter = new Pet(GameConfig.BULL_POSITION[0], GameConfig.BULL_POSITION[1], this.level);
		this.board = new MiniGame(this.level, this.round, this.meter, GameConfig.BULL_POSITION[0], GameConfig.BULL_POSITION[1]);
	}

	/**
	 * Requests garbage collection and sleeps 20 ms. Any exception, such as an interrupt, is
	 * swallowed. It is called after references are dropped and around audio changes.
	 */
	private static void pauseBriefly() {
		try {
			System.gc();
			Thread.sleep(20L);
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * The null checks let this run after state 5 has already disposed and cleared the board.
	 */
	final void releaseResources() {
		this.bobOffset = null;
		this.frameOffset = null;
		this.bgOffset = null;
		this.bgScroll = null;
		if (this.board != null) {
			this.board.dispose();
			this.board = null;
		}
		if (this.meter != null) {
			this.meter.dispose();
			this.meter = null;
		}
		this.resultImage = null;
		this.iconImage = null;
		this.panelRect = null;
		this.iconSize = null;
		this.backgroundImage = null;
		this.messageText = null;
		pauseBriefly();
	}

	/**
	 * Sets state and runs that state's entry actions. State 2 delegates entirely to startGame, and
	 * numbers without a case only change state.
	 */
	private void enterState(int newState) {
		this.state = newState;
		switch (this.state) {
			case 2:
				startGame();
				return;
			case 3:
				this.stateTime = GameCanvas.now;
				this.board.begin();
				this.meter.sleep();
				this.tilt = 0;
				// lastActionTime takes the entry time, so a pet action is refused for the first
				// 2000 ms of play.
				this.lastActionTime = this.stateTime;
				this.stateChanged = true;
				playEffect(1);
				return;
			case 4:
				this.displayScore = 0;
				this.stateTime = GameCanvas.now;
				// Decremented on entry, so after the third failure attemptsLeft is 0 and the
				// confirm in state 4 goes to state 5.
				this.attemptsLeft--;
				playEffect(3);
				this.retrying = true;
				this.stateChanged = true;
				this.board.end();
				return;
			case 5:
				if (this.meter != null) {
					this.meter.dispose();
				}
				this.stateTime = GameCanvas.now;
				this.resultPainted = false;
				// Together with resultPainted, this makes update run the scene teardown once per
				// entry to state 5.
				this.outroReady = true;
				return;
			case 6:
				playEffect(2);
				this.stateTime = GameCanvas.now;
				showMessage(GameCanvas.getString(TextTable.ROUND_COMPLETE), 0, 20, 118);
				this.meter.reset();
				this.board.end();
				return;
			case 8:
				this.playerName = "";
				this.lastKeyIndex = -1;
				this.keyCycleIndex = 0;
				this.stateTime = GameCanvas.now;
				this.nameEntered = false;
				// The rank shown is selectedSlot + 1, so slot 0 reads as 1.
				showMessage(new StringBuffer(GameCanvas.getString(TextTable.RANK)).append(" ").append(this.selectedSlot + 1).toString(), 0, GameCanvas.centerY, 122);
				// showMessage put the top at centerY. Shifting it up by half the height centres
				// the box vertically.
				this.messageY -= this.messageHeight >> 1;
				playTrack(2);
				return;
		}
	}

	/**
	 * Advances the current state by one frame. Each case reads input, updates board and meter, and
	 * may call enterState or canvas.changeState, and most cases return right after a transition.
	 */
	public final void update() {
		// The first call after construction or reset sets up the round before any case runs.
		if (this.firstFrame) {
			startGame();
		}
		switch (this.state) {
			case 1:
				// handleInput returns true once an entry is chosen. Ids 16 and 17 toggle music and
				// vibration, 30 resumes, and 21 and 31 hand control back to the canvas through
				// changeState.
				if (this.canvas.menu.handleInput()) {
					switch (this.canvas.menu.getSelectedId()) {
						case 16:
							this.canvas.toggleMusic(false);
							break;
						case 17:
							this.canvas.toggleVibration();
							break;
						case 21:
							this.canvas.changeState(6, true);
							return;
						case 30:
							resume();
							break;
						case 31:
							this.canvas.changeState(5, true);
							break;
					}
				} else if (Input.isBackPressed()) {
					resume();
					return;
				}
				return;
			case 2:
				// The intro music waits until the round message has fully opened, and stateChanged
				// makes it start only once.
				if (isMessageComplete() && this.stateChanged) {
					playTrack(1);
					this.stateChanged = false;
				}
				this.board.update();
				this.meter.changeHappiness(0);
				// The intro message closes on its own 3000 ms after the round started, and confirm
				// skips straight to play.
				if (GameCanvas.now - this.stateTime > 3000L) {
					this.messageVisible = false;
				}
				if (Input.isConfirmPressed()) {
					this.messageVisible = false;
					enterState(3);
					return;
				}
				return;
			case 3:
				if (Input.isBackPressed()) {
					pause();
					return;
				}
				// Starts track 0 looping on the first play frame, and again after resume, which
				// also sets stateChanged.
				if (this.stateChanged) {
					this.stateChanged = false;
					GameCanvas.audio.play(0, true);
				}
				// Ticks are measured from the previous tick, not from state entry, so a slow frame
				// delays later ticks rather than bunching them.
				if (GameCanvas.now - this.stateTime >= 1000L) {
					this.timeLeft--;
					this.stateTime = GameCanvas.now;
					this.comboTimer++;
					// combo rises once comboTimer exceeds roundLength / 6. With roundLength 60 that
					// happens every 11 seconds.
					if (this.timeLeft > 0 && this.comboTimer > this.roundLength / 6) {
						this.comboTimer = 0;
						this.combo++;
					}
					// The round ends one tick after timeLeft reaches zero. A round therefore lasts
					// roundLength + 1 seconds, and the tick at zero still scores 10.
					if (this.timeLeft < 0) {
						this.timeLeft = 0;
						enterState(6);
					} else {
						this.displayScore += 10;
					}
				}
				// Left takes priority over right, and either key blocks the pet action in that
				// frame. The action needs 2000 ms since the last successful one, because
				// lastActionTime only moves on success.
				boolean leftHeld = GameCanvas.keys.isLeftHeld();
				boolean rightHeld = GameCanvas.keys.isRightHeld();
				boolean actionPressed = Input.isActionPressed();
				if (leftHeld) {
					this.tilt--;
					this.lastTiltTime = GameCanvas.now;
				} else if (rightHeld) {
					this.tilt++;
					this.lastTiltTime = GameCanvas.now;
				} else if (actionPressed && GameCanvas.now - this.lastActionTime > 2000L) {
					boolean petted = false;
					// A pet succeeds only while the sprite is in mode 4 and happiness is strictly
					// between 60 and 80. It then clears tilt and pays 5 * (level + 1), e.g. 15
					// points at level 2.
					if (this.meter.sprite.getMode() == 4 && this.meter.happiness > 60 && this.meter.happiness < 80) {
						this.meter.sprite.setMode(MathUtil.random(1, 3));
						petted = true;
					}
					if (petted) {
						this.tilt = 0;
						this.lastActionTime = GameCanvas.now;
						this.lastTiltTime = GameCanvas.now;
						this.displayScore += 5 * (this.level + 1);
					}
				}
				// tilt drifts back towards zero when no key is pressed
				if (GameCanvas.now - this.lastTiltTime > 50L) {
					// Decay is one step per 50 ms, so a tilt of 6 left alone reaches 0 after about
					// 300 ms. Key presses also refresh lastTiltTime, so holding a key suppresses
					// the decay.
					if (this.tilt > 0) {
						this.tilt--;
					}
					if (this.tilt < 0) {
						this.tilt++;
					}
					this.lastTiltTime = GameCanvas.now;
				}
				this.board.update();
				int reward = this.board.takeReward();
				if (reward != 0) {
					if (this.meter.happiness < 70) {
						// A reward moves tilt further the way happiness already leans: down below
						// 70, up at 70 or above.
						this.tilt -= reward;
					} else {
						this.tilt += reward;
					}
				}
				this.meter.changeHappiness(this.tilt);
				int tiltAbs = MathUtil.abs(this.tilt);
				int swayStep = 0;
				// swayStep adds a 1 pixel drift at most every 200 ms, on top of the tilt-driven
				// speed.
				if (GameCanvas.now - this.lastSwayTime > 200L) {
					swayStep = 1;
					this.lastSwayTime = GameCanvas.now;
				}
				// Below 70 every layer scrolls toward negative offsets, above 70 toward positive
				// ones, and at exactly 70 nothing moves. With tilt 9, bgScroll and the wheel move
				// 11 and the frame 5 per frame, while bgOffset moves swayStep + 3.
				if (this.meter.happiness < 70) {
					this.bgOffset[2] = this.bgOffset[2] - (swayStep + tiltAbs / 3);
					this.bgScroll[2] = this.bgScroll[2] - (2 + tiltAbs);
					this.wheelOffset[2] = this.wheelOffset[2] - (2 + tiltAbs);
					this.frameOffset[2] = this.frameOffset[2] - (1 + tiltAbs / 2);
					this.bobOffset[2] = this.bobOffset[2] - swayStep;
				} else if (this.meter.happiness > 70) {
					this.bgOffset[2] = this.bgOffset[2] + (swayStep + tiltAbs / 3);
					this.bgScroll[2] = this.bgScroll[2] + (2 + tiltAbs);
					this.wheelOffset[2] = this.wheelOffset[2] + (2 + tiltAbs);
					this.frameOffset[2] = this.frameOffset[2] + (1 + tiltAbs / 2);
					this.bobOffset[2] = this.bobOffset[2] + swayStep;
				}
				// wrap each scroll offset within one layer width
				if (this.bgOffset[2] >= this.bgOffset[0]) {
					this.bgOffset[2] = this.bgOffset[2] - this.bgOffset[0];
				} else if (this.bgOffset[2] <= -this.bgOffset[0]) {
					this.bgOffset[2] = this.bgOffset[2] + this.bgOffset[0];
				}
				if (this.bgScroll[2] >= this.bgScroll[0]) {
					this.bgScroll[2] = this.bgScroll[2] - this.bgScroll[0];
				} else if (this.bgScroll[2] <= -this.bgScroll[0]) {
					this.bgScroll[2] = this.bgScroll[2] + this.bgScroll[0];
				}
				if (this.wheelOffset[2] >= this.wheelOffset[0]) {
					this.wheelOffset[2] = this.wheelOffset[2] - this.wheelOffset[0];
				} else if (this.wheelOffset[2] <= -this.wheelOffset[0]) {
					this.wheelOffset[2] = this.wheelOffset[2] + this.wheelOffset[0];
				}
				if (this.frameOffset[2] >= this.frameOffset[0]) {
					this.frameOffset[2] = this.frameOffset[2] - this.frameOffset[0];
				} else if (this.frameOffset[2] <= -this.frameOffset[0]) {
					this.frameOffset[2] = this.frameOffset[2] + this.frameOffset[0];
				}
				if (this.bobOffset[2] >= this.bobOffset[0]) {
					this.bobOffset[2] = this.bobOffset[2] - this.bobOffset[0];
				} else if (this.bobOffset[2] <= -this.bobOffset[0]) {
					this.bobOffset[2] = this.bobOffset[2] + this.bobOffset[0];
				}
				if (!this.meter.isAlive()) {
					enterState(4);
				}
				return;
			case 4:
				this.board.update();
				this.meter.changeHappiness(0);
				// Between 500 and 1500 ms after the loss, the board is jittered and the rest of
				// the case is skipped, so confirm is ignored in that window.
				if (GameCanvas.now - this.stateTime > 500L && GameCanvas.now - this.stateTime < 1500L) {
					if (this.retrying) {
						this.retrying = false;
					}
					this.board.jitter();
					return;
				}
				// On the first pass the scene shifts are zeroed, the play loop is stopped and
				// track 3 plays once.
				if (this.stateChanged) {
					this.bgOffset[4] = 0;
					this.bgOffset[5] = 0;
					this.bgScroll[4] = 0;
					this.bgScroll[5] = 0;
					this.wheelOffset[4] = 0;
					this.wheelOffset[5] = 0;
					this.frameOffset[4] = 0;
					this.frameOffset[5] = 0;
					this.stateChanged = false;
					GameCanvas.audio.stop();
					playTrack(3);
				}
				// The message is reopened whenever it is closed, with retry or game-over text
				// chosen from attemptsLeft.
				if (!this.messageVisible) {
					if (this.attemptsLeft > 0) {
						showMessage(GameCanvas.getString(TextTable.TRY_AGAIN), 0, 20, 118);
					} else {
						showMessage(GameCanvas.getString(TextTable.GAME_OVER), 0, 20, 118);
					}
				}
				// Confirm only counts once the box is fully open. A retry re-enters state 2, which
				// restarts the same round from the banked score.
				if (isMessageComplete() && Input.isConfirmPressed()) {
					this.messageVisible = false;
					if (this.attemptsLeft > 0) {
						enterState(2);
						return;
					} else {
						enterState(5);
					}
				}
				return;
			case 5:
				if (GameCanvas.gameView != null) {
					GameCanvas.gameView.update();
				}
				// Teardown waits until paint has run once in this state, which sets resultPainted.
				// That first paint draws no result image, and the image is only loaded further
				// down.
				if (this.resultPainted && this.outroReady) {
					if (this.board != null) {
						this.board.dispose();
						this.board = null;
					}
					this.backgroundImage = null;
					this.wheelImage = null;
					this.frameOffset = null;
					this.bgOffset = null;
					this.bgScroll = null;
					this.sceneVisible = false;
					this.iconImage = null;
					this.counterImage = null;
					this.panelRect = null;
					this.iconSize = null;
					pauseBriefly();
					this.outroReady = false;
					this.resultImage = GameCanvas.loadPng(this.won ? ResourcePaths.WIN_IMAGE : ResourcePaths.LOSE_IMAGE);
					GameCanvas.setBackground(1);
					Palette.select(0);
					GameCanvas.createGameView();
					showMessage(GameCanvas.getString(this.won ? TextTable.ALL_ROUNDS_COMPLETE : TextTable.RESULT), 0, GameCanvas.centerY, 122);
					return;
				}
				// The result message closes 4000 ms after state 5 was entered, and while it is
				// open a confirm only closes it.
				if (this.messageVisible && GameCanvas.now - this.stateTime > 4000L) {
					this.messageVisible = false;
				}
				if (Input.isConfirmPressed()) {
					if (this.messageVisible) {
						this.messageVisible = false;
						return;
					}
					// A positive banked score is checked against the level's table. A slot other
					// than -1 leads to name entry; otherwise control goes straight back to the
					// canvas.
					if (this.accumulatedScore > 0) {
						this.selectedSlot = GameCanvas.findScorePosition(this.level, this.accumulatedScore);
						if (this.selectedSlot != -1) {
							enterState(8);
							return;
						}
					}
					this.canvas.changeState(5, true);
					return;
				}
				return;
			case 6:
				if (this.stateChanged) {
					playTrack(2);
					this.stateChanged = false;
				}
				this.board.update();
				this.meter.reset();
				if (isMessageComplete() && Input.isConfirmPressed()) {
					// This is the only place accumulatedScore grows.
					this.accumulatedScore = this.displayScore;
					this.round++;
					this.messageVisible = false;
					// There are three rounds, round 0 to 2. Completing the third sets
					// won, which selects the win image and text in state 5.
					if (this.round < 3) {
						enterState(2);
						return;
					} else {
						this.won = true;
						enterState(5);
					}
				}
				return;
			case 8:
				// The name is saved one update after confirm set nameEntered. The table is then
				// persisted and control returns to the canvas.
				if (this.nameEntered) {
					GameCanvas.insertScore(this.level, this.accumulatedScore, playerName);
					GameCanvas.persistHighScores(true);
					this.canvas.changeState(5, true);
					return;
				}
				if (GameCanvas.gameView != null) {
					GameCanvas.gameView.update();
				}
				// By Java precedence this reads (visible and any key) or timeout. stateTime also
				// moves on every key press, so the timeout counts from the last key.
				if (this.messageVisible && Input.isAnyKeyPressed() || GameCanvas.now - this.stateTime > 4000L) {
					this.messageVisible = false;
				}
				// multi-tap name entry: repeated presses of the same key cycle through its characters
				int key = Input.getDigitKey();
				if (key != -1) {
					// At the length limit only the key still cycling may act, by replacing the
					// last character; any other key is ignored.
					if (this.playerName.length() >= this.maxNameLength && this.lastKeyIndex != key) {
						return;
					}
					if (this.lastKeyIndex == key && (GameCanvas.now - this.stateTime <= 1500L || this.lastKeyIndex == -1)) {
						// Same key within 1500 ms of its last press replaces the last character
						// with the next one in that row, wrapping at the row's end, e.g. three
						// presses of key 7 give P, then Q, then R.
						this.stateTime = GameCanvas.now;
						this.lastKeyIndex = key;
						keyCycleIndex++;
						if (this.keyCycleIndex >= this.keypadChars[key].length) {
							this.keyCycleIndex = 0;
						}
						this.playerName = this.playerName.substring(0, this.playerName.length() - 1);
						this.playerName = new StringBuffer(this.playerName).append(this.keypadChars[key][this.keyCycleIndex]).toString();
					} else {
						// A different key, or the same key after the timeout, appends the first
						// character of its row.
						this.stateTime = GameCanvas.now;
						this.lastKeyIndex = key;
						keyCycleIndex = 0;
						this.playerName = new StringBuffer(this.playerName).append(this.keypadChars[key][this.keyCycleIndex]).toString();
					}
				} else if (GameCanvas.now - this.stateTime > 1500L && this.lastKeyIndex != -1) {
					// After 1500 ms with no key, the cycling key is forgotten, so its next press
					// adds a new character and the cursor starts blinking.
					this.keyCycleIndex = 0;
					this.lastKeyIndex = -1;
				}
				if (!this.playerName.equals("") && Input.isConfirmPressed()) {
					this.nameEntered = true;
					return;
				}
				// Back deletes the last character and ends any cycling.
				if (Input.isBackPressed() && this.playerName.length() > 0) {
					this.playerName = this.playerName.substring(0, this.playerName.length() - 1);
					lastKeyIndex = -1;
					keyCycleIndex = 0;
					this.stateTime = GameCanvas.now;
				}
				return;
		}
	}

	/**
	 * Draws the scenery when sceneVisible is set, then the current state's layer, and finally the
	 * message box on top in every state.
	 */
	public final void paint(Graphics g) {
		if (this.sceneVisible) {
			GameCanvas.fillGradient(g, 631537, 13430267, 15, 10, 0, this.bgOffset[3], this.bgOffset[0], this.bgOffset[1]);
			// At offset 0 the image is drawn once. Otherwise it is split at the offset into two
			// pieces placed side by side so the layer wraps, e.g. width 240 and offset -30 put
			// columns 30 onward at x 0 and the first 30 columns at x 210.
			if (this.bgScroll[2] == 0) {
				GameCanvas.drawImageRegion(g, this.backgroundImage, 0, 0, this.bgScroll[0], this.bgScroll[1], this.bgScroll[2] + this.bgScroll[4], this.bgScroll[3] + this.bgScroll[5], 0, 0);
			} else if (this.bgScroll[2] < 0) {
				GameCanvas.drawImageRegion(g, this.backgroundImage, MathUtil.abs(this.bgScroll[2]), 0, this.bgScroll[0] - MathUtil.abs(this.bgScroll[2]), this.bgScroll[1], 0 + this.bgScroll[4], this.bgScroll[3] + this.bgScroll[5], 0, 0);
				GameCanvas.drawImageRegion(g, this.backgroundImage, 0, 0, MathUtil.abs(this.bgScroll[2]), this.bgScroll[1], this.bgScroll[0] - MathUtil.abs(this.bgScroll[2]) + this.bgScroll[4], this.bgScroll[3] + this.bgScroll[5], 0, 0);
			} else if (this.bgScroll[2] > 0) {
				GameCanvas.drawImageRegion(g, this.backgroundImage, 0, 0, this.bgScroll[0] - MathUtil.abs(this.bgScroll[2]), this.bgScroll[1], MathUtil.abs(this.bgScroll[2]) + this.bgScroll[4], this.bgScroll[3] + this.bgScroll[5], 0, 0);
				GameCanvas.drawImageRegion(g, this.backgroundImage, this.bgScroll[0] - MathUtil.abs(this.bgScroll[2]), 0, MathUtil.abs(this.bgScroll[2]), this.bgScroll[1], 0 + this.bgScroll[4], this.bgScroll[3] + this.bgScroll[5], 0, 0);
			}
			// A positive offset leaves a gap at the left, filled with the last wheelOffset[2]
			// columns of the image. The loop then tiles whole copies from x = offset, one image
			// width apart, until it passes the screen's right edge.
			if (this.wheelOffset[2] > 0) {
				GameCanvas.drawImageRegion(g, this.wheelImage, this.wheelOffset[0] - this.wheelOffset[2], 0, this.wheelOffset[2], this.wheelOffset[1], 0 + this.wheelOffset[4], this.wheelOffset[3] + this.wheelOffset[5], 0, 0);
			}
			for (int i = this.wheelOffset[2]; i < GameCanvas.screenWidth; i += this.wheelOffset[0]) {
				if (this.wheelOffset[2] + this.wheelOffset[0] > 0) {
					GameCanvas.drawImageAt(g, this.wheelImage, i + this.wheelOffset[4], this.wheelOffset[3] + this.wheelOffset[5], 0);
				}
			}
			GameCanvas.fillGradient(g, 8537600, 15500298, 10, 10, 0, this.frameOffset[3], this.frameOffset[0], this.frameOffset[1]);
		}
		switch (this.state) {
			case 1:
				int[] bounds = this.canvas.menu.getBounds();
				GameCanvas.drawRoundedPanel(g, 13149306, 15723236, bounds[0], bounds[1], bounds[2], bounds[3], false);
				this.canvas.menu.paint(g);
				GameCanvas.drawHud(g, 0, 1);
				break;
			case 2:
				this.board.paint(g);
				if (GameCanvas.now - this.stateTime > 3000L) {
					GameCanvas.drawHud(g, 0, 1);
				}
				break;
			case 3:
				this.board.paint(g);
				GameCanvas.drawRoundedPanel(g, 14589524, 9394457, this.panelRect[0], this.panelRect[1], this.panelRect[2], this.panelRect[3], false);
				// Spreads the icons evenly down the panel, e.g. panel height 60, icon 12 and 3
				// attempts give spacing (60 - 36) / 4 = 6, with icons at 6, 24 and 42 below the
				// top.
				int spacing = (this.panelRect[3] - this.iconSize[1] * this.attemptsLeft) / (this.attemptsLeft + 1);
				int iconY = this.panelRect[1] + spacing;
				for (int life = 0; life < this.attemptsLeft; life++) {
					GameCanvas.drawImageAt(g, this.iconImage, this.panelRect[0] + (this.panelRect[2] >> 1) - (this.iconSize[0] >> 1), iconY, 0);
					iconY += spacing + this.iconSize[1];
				}
				// The score sits 4 px right of the panel, and the time is drawn 4 px left of the
				// counter image with anchor argument 2.
				GameCanvas.textRenderer.drawString(g, new StringBuffer("").append(this.displayScore).toString(), this.panelRect[0] + this.panelRect[2] + 4, this.panelRect[1], 0);
				GameCanvas.drawImage(g, this.counterImage, this.counterRect[0], this.counterRect[1], 0, 0);
				GameCanvas.textRenderer.drawString(g, new StringBuffer("").append(this.timeLeft).toString(), this.counterRect[0] - 4, this.counterRect[1], 2);
				GameCanvas.drawHud(g, 2, 0);
				break;
			case 4:
				this.board.paint(g);
				if (isMessageComplete()) {
					GameCanvas.drawHud(g, 0, 1);
				}
				break;
			case 5:
				// The first paint in state 5 only sets resultPainted. Update then frees the play
				// scene and loads resultImage, so the drawing below never runs before that image
				// exists.
				if (!this.resultPainted) {
					this.resultPainted = true;
					break;
				}
				GameCanvas.drawBackground(g);
				if (this.messageVisible) {
					// While the message is visible it is kept centred on centerY at every paint.
					this.messageY = GameCanvas.centerY - (this.messageHeight >> 1);
				}
				GameCanvas.paintGameView(g, GameCanvas.centerX, 5);
				GameCanvas.drawImageCentered(g, this.resultImage, 0, 105, GameCanvas.screenWidth, 1);
				GameCanvas.drawHud(g, 0, 1);
				break;
			case 6:
				this.board.paint(g);
				if (isMessageComplete()) {
					GameCanvas.drawHud(g, 0, 1);
				}
				break;
			case 8:
				GameCanvas.drawBackground(g);
				GameCanvas.paintGameView(g, GameCanvas.centerX, 5);
				String s = this.playerName;
				// blinking cursor while no key is being cycled
				if (this.lastKeyIndex == -1 && this.playerName.length() < this.maxNameLength && (GameCanvas.now >> 3) % 2L > 0L) {
					// (now >> 3) % 2 is bit 3 of now, so the dash shows and hides each time now
					// advances by 8.
					s = new StringBuffer(s).append("-").toString();
				}
				Palette.select(0);
				// The lines stack down from y 75: the title, then the prompt one line height plus
				// gap lower, then the name three line heights down.
				GameCanvas.textRenderer.drawWrapped(g, new StringBuffer(GameCanvas.getString(TextTable.NEW_HIGH_SCORE)).append(" ").append(GameCanvas.getTabTitle(this.level)).toString(), GameCanvas.centerX, 75, 1, 122, 0);
				GameCanvas.textRenderer.drawWrapped(g, GameCanvas.getString(TextTable.ENTER_NAME), GameCanvas.centerX, 75 + Palette.getLineHeight() + Palette.getLineGap(), 1, 122, 0);
				GameCanvas.textRenderer.drawWrapped(g, s, GameCanvas.centerX, 75 + Palette.getLineHeight() * 3, 1, 122, 0);
				// The confirm hint appears only once there is something to save.
				if (this.playerName.length() > 0 && !this.nameEntered) {
					GameCanvas.drawHud(g, 3, 1);
				}
				break;
		}
		drawMessage(g);
	}

	/**
	 * Only a pause from state 2 or 3 records previousState, stops the animations and switches to
	 * state 1. From any other state the menu is still loaded, but the state stays the same.
	 */
	public final void pause() {
		if (this.state == 2 || this.state == 3) {
			this.previousState = this.state;
			this.state = 1;
			this.board.stopAnimation();
			this.meter.sprite.stop();
			GameCleanup.release();
			pauseBriefly();
		}
		this.canvas.menu.loadMenu(5, 4);
		this.canvas.menu.alignCenter(1);
		this.canvas.menu.setPosition(GameCanvas.centerX, GameCanvas.centerY);
		this.canvas.menu.setCentered(true);
	}

	/**
	 * Returns to the state saved by pause. stateChanged makes that state start its music again, as
	 * it does on entry.
	 */
	private void resume() {
		this.state = this.previousState;
		pauseBriefly();
		this.board.startAnimation();
		this.meter.sprite.start();
		this.stateChanged = true;
	}

	/**
	 * Starts the current round in state 2. timeLeft is set from board.getRoundLength() and counts
	 * seconds.
	 */
	private void startGame() {
		// Clearing firstFrame stops update from calling this again. setSlot selects the level and
		// round before the board reports the round length.
		this.firstFrame = false;
		this.stateTime = GameCanvas.now;
		this.board.setSlot(this.level, this.round);
		this.roundLength = this.board.getRoundLength();
		this.displayScore = this.accumulatedScore;
		this.timeLeft = this.roundLength;
		this.combo = 0;
		this.comboTimer = 0;
		this.bgOffset[0] = GameCanvas.screenWidth;
		this.bgOffset[1] = GameCanvas.screenHeight;
		this.bgOffset[2] = 0;
		this.bgOffset[3] = 0;
		this.bgOffset[4] = 0;
		this.bgOffset[5] = 0;
		// Layers stack up from the bottom: a frame band centerY/2 tall that runs 2 px past the
		// screen, the wheel overlapping its top by 6 px, and the background overlapping the wheel
		// by 2 px. E.g. height 320, wheel 40 and background 100 give y 242, 208 and 110.
		this.frameOffset[0] = GameCanvas.screenWidth;
		this.frameOffset[1] = GameCanvas.centerY >> 1;
		this.frameOffset[2] = 0;
		this.frameOffset[3] = GameCanvas.screenHeight - this.frameOffset[1] + 2;
		this.frameOffset[4] = 0;
		this.frameOffset[5] = 0;
		this.wheelOffset[0] = this.wheelImage.getWidth();
		this.wheelOffset[1] = this.wheelImage.getHeight();
		this.wheelOffset[2] = 0;
		this.wheelOffset[3] = this.frameOffset[3] - this.wheelOffset[1] + 6;
		this.wheelOffset[4] = 0;
		this.wheelOffset[5] = 0;
		this.bgScroll[0] = this.backgroundImage.getWidth();
		this.bgScroll[1] = this.backgroundImage.getHeight();
		this.bgScroll[2] = 0;
		this.bgScroll[3] = this.wheelOffset[3] - this.bgScroll[1] + 2;
		this.bgScroll[4] = 0;
		this.bgScroll[5] = 0;
		this.sceneVisible = true;
		this.meter.setStage(this.level);
		// board.end here and board.begin in enterState(3) bracket the timed play.
		this.board.end();
		this.state = 2;
		// The round number is shown 1-based, and the time is the full roundLength.
		showMessage(new StringBuffer(GameCanvas.getString(TextTable.ROUND)).append(" ").append(this.round + 1).append("\\n").append(GameCanvas.getString(TextTable.TIME_PREFIX)).append(" ").append(this.timeLeft).append(" ").append(GameCanvas.getString(TextTable.TIME_SUFFIX)).toString(), 0, 20, 118);
		playEffect(0);
		this.stateChanged = true;
	}

	/**
	 * Plays a track once without looping, unlike the looped play in state 3.
	 */
	private static void playTrack(int track) {
		GameCanvas.audio.play(track, false);
	}

	/**
	 * Opens the box centred horizontally at row y with the given wrap width, e.g. width 118 puts
	 * its left edge at centerX - 59. reveal restarts at 0 so the box animates open.
	 */
	private void showMessage(String text, int unused, int y, int width) {
		this.messageVisible = true;
		this.messageText = text;
		this.messageOffset = 0;
		this.messageWidth = width;
		this.messageY = y;
		this.messageX = GameCanvas.centerX - (this.messageWidth >> 1);
		this.messageHeight = GameCanvas.textRenderer.measureHeight(this.messageText, this.messageWidth, 0);
		this.messageReveal = 0;
	}

	/**
	 * A closing or closed box never counts, so confirms cannot skip the opening animation.
	 */
	private boolean isMessageComplete() {
		if (this.messageVisible && this.messageReveal >= this.messageHeight) {
			return true;
		}
		return false;
	}

	/**
	 * Draws the box and clips the text to the opened band, centred on the message's middle, then
	 * steps the animation 5 px per call. A 40 px message therefore opens in 8 paints.
	 */
	private void drawMessage(Graphics g) {
		if (this.messageText == null) {
			return;
		}
		// The palette is switched for the text and restored afterward so the caller's selection is
		// unchanged.
		int oldFont = Palette.getSelected();
		Palette.select(this.messageOffset);
		GameCanvas.drawRoundedPanel(g, 13149306, 15984859, this.messageX - 4, this.messageY + (this.messageHeight >> 1) - (this.messageReveal >> 1) - 4, this.messageWidth + 8, this.messageReveal + 8, true);
		g.setClip(this.messageX, this.messageY + (this.messageHeight >> 1) - (this.messageReveal >> 1), this.messageWidth, this.messageReveal);
		GameCanvas.textRenderer.drawWrapped(g, this.messageText, GameCanvas.centerX, this.messageY, 1, this.messageWidth, 0);
		GameCanvas.clipToScreen(g);
		Palette.select(oldFont);
		// the message box grows open while visible and shrinks closed once hidden
		if (this.messageVisible) {
			if (this.messageReveal < this.messageHeight) {
				this.messageReveal += 5;
			}
		} else if (this.messageReveal > 0) {
			this.messageReveal -= 5;
		} else {
			// Once fully shrunk everything is cleared, and the null messageText makes later calls
			// return at once.
			this.messageText = null;
			this.messageOffset = 0;
			this.messageWidth = 0;
			this.messageY = 0;
			this.messageX = 0;
			this.messageHeight = 0;
			this.messageReveal = 0;
		}
	}

	static {
		// Names are limited to 6 characters.
		GameScreen.maxNameLength = 6;
		GameScreen.keypadChars = new char[][] { { '.', ',', '?', '!', '*', '+', '-' }, { ' ', '1' }, { 'A', 'B', 'C', '2' }, { 'D', 'E', 'F', '3' }, { 'G', 'H', 'I', '4' }, { 'J', 'K', 'L', '5' }, { 'M', 'N', 'O', '6', 'Ñ' }, { 'P', 'Q', 'R', 'S', '7' }, { 'T', 'U', 'V', '8' }, { 'W', 'X', 'Y', 'Z', '9' } };
	}
}
