/*
 * Runs a small fixed-size game on one thread: run polls keys and advances a numbered state machine
 * about every 90 ms, then paints synchronously through paint. Every change of top-level state goes
 * through loading state 0, which performs one numbered step per frame (fonts, per-state objects,
 * assets, images, audio) and waits for paint to acknowledge each frame before the next step. State
 * 5 is a menu area whose screens are chosen through a small stack; pushState and popState only set
 * pendingSubState, which the next frame applies. Settings and high scores live in two record
 * stores; they are read once after the splash and written on exit and on language change. Screen
 * size, strings, images, input and the shake offset are static fields shared by the drawing
 * helpers.
 */
package Main;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.AnimatedSprite;
import unnamed.Menu;
import unnamed.ListMenu;
import unnamed.Palette;
import unnamed.GameCleanup;
import unnamed.Input;
import unnamed.HintPanel;
import unnamed.StringTable;

/**
 * Canvas that is also the Runnable of its own game thread; run changes state, subState and the
 * loading counters, while paint reads them and only flips loadingDrawn.
 */
public final class GameCanvas extends Canvas implements Runnable {

  /**
   * Indexes into leftRect and rightRect: x, y, width, height.
   */
  private static final int IDX_X = 0;
  private static final int IDX_Y = 1;
  private static final int IDX_WIDTH = 2;
  private static final int IDX_HEIGHT = 3;
  
  private static int[] touchBox = null;
  /**
   * Frame clock, taken at the top of each loop pass and again in waitForNextFrame; the splash
   * delay, the intro timeout and the shake timing all compare against it.
   */
  public static long now;
  /**
   * Set at every loading step, so once loading ends it holds the time of the final step, which the
   * splash and intro timeouts measure from.
   */
  private static long stateStartTime;
  /**
   * -1 means no background is cached; setBackground skips the reload when asked for the index
   * already held here.
   */
  private static int currentBackground = -1;
  public static StringTable strings;
  /**
   * Created in loading step 1 when the target is state 7, and released when leaving state 7 with
   * release set.
   */
  protected static GameScreen gameScreen;
  private int levelIndex;
  /**
   * Highest index the level menu accepts; saved as one byte of the settings record, so it must
   * stay within the byte range.
   */
  public static int levelLimit = 2;
  private long lastFrameMillis = 0L;
  private int previousState;
  /**
   * Top-level state as run handles it: 0 loading, 1 splash, 2 language menu, 3 music prompt, 4
   * intro animation, 5 menu area with substates, 6 save and quit, 7 game.
   */
  private int state;
  /**
   * Target of the current load; run switches state to it once isLoadingDone returns true.
   */
  private int pendingState;
  /**
   * Screen shown inside state 5; it only changes when a pending substate is applied at the start
   * of a state 5 frame.
   */
  private int subState;
  /**
   * Next substate to apply, written by pushState and popState, and reset to -1 once applied.
   */
  private int pendingSubState;
  /**
   * Substate stack with room for 10 entries; set to null on each entry into state 5 so it restarts
   * with the main menu at the bottom.
   */
  private int stateStack[];
  private int stackTop;
  private Image titleImage;
  private Image bannerImage;
  private Image arrowImage;
  private static Image tileImage;
  private static Image cachedImage;
  /**
   * Handshake between paint and run: a loading step only runs once paint has set this, so a frame
   * is painted before each blocking step.
   */
  private boolean loadingDrawn = false;
  /**
   * Counts loading steps from 0; reaching 6 ends loading, though only steps 0 to 4 do any work.
   */
  private static int loadingStep;
  /**
   * Index into languages; -1 until a slot is chosen or read back from the settings record.
   */
  private static int selectedSlot;
  /**
   * Language codes offered to the player; run fills it with codes 0 and 7 before the first loop
   * pass.
   */
  public static int languages[];
  private static Image hudImage;
  /**
   * Filled lazily by drawHud from the soft-key image as x, y, width, height.
   */
  private static int leftRect[];
  private static int rightRect[];
  public static Input keys = new Input();
  public static int screenWidth;
  public static int screenHeight;
  public static int centerX;
  public static int centerY;
  /**
   * Milliseconds the splash stays up before settings and scores are read.
   */
  private static int splashDelay = 1000;
  private static boolean splashActive;
  public Menu menu;
  /**
   * Height of the wrapped text shown by the current substate, measured once; -1 forces a new
   * measurement after a substate or language change.
   */
  private int cachedTextHeight = -1;
  public static GameCleanup audio;
  private static HintPanel hintPanel;
  public static Palette textRenderer = new Palette();
  public static AnimatedSprite gameView;
  /**
   * When set, the hint sequence ends by opening the level menu; when clear, it returns to the
   * screen below it on the stack.
   */
  private static boolean tutorialRequested = false;
  /**
   * Persisted in the settings record; while false, choosing play shows the hints first.
   */
  private static boolean tutorialShown = false;
  /**
   * Index of the hint on show, 0 to 3; 4 means the sequence has ended.
   */
  private int hintStep;
  /**
   * Set by advanceHint so the next paint draws the page counter and panel in full once.
   */
  private boolean hintDirty;
  /**
   * Three tabs of ten scores, kept in descending order by insertScore; highScoreNames holds the
   * matching names at the same indexes.
   */
  private static int highScores[][];
  private static String highScoreNames[][];
  private static String currentTitle;
  private static int selectedTab;
  /**
   * Top offset of the score list; 40 is the resting position and scrolling moves it in steps of
   * 10.
   */
  private static int scrollY;
  /**
   * Y just past the last row drawn by drawHighScores; run reads it to decide whether scrolling
   * down is still allowed.
   */
  private static int drawY;
  public static boolean exitRequested;
  public static boolean musicOn;
  public static boolean soundRequested = false;
  public static boolean vibrateOn;

  public GameCanvas()
  {
    // The size is fixed at 128 by 160 rather than read from the canvas, so centerX is 64 and
    // centerY is 80.
    setFullScreenMode(true);
    screenWidth = 128;
    screenHeight = 160;
    centerX = screenWidth >> 1;
    centerY = screenHeight >> 1;
  }

  /**
   * Each call starts another thread running run, and a second loop would drive the same fields, so
   * one call is enough.
   */
  public final void startThread()
  {
    new Thread(this).start();
  }

  /**
   * Restores the full-screen clip; fillGradient calls it after drawing its bands.
   */
  public static void clipToScreen(Graphics graphics)
  {
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * This maps the chosen entry of languages to its string-table file. Values outside 0 to 7
   * give "". selectedSlot must be a valid index.
   */
  private static String languageFile() {
    String s = "";
    // With the two codes run puts in languages, slot 0 picks the file for code 0 and slot 1 the
    // file for code 7.
    switch (languages[selectedSlot]) {
    case 0:
      s = s + "ten";
      break;

    case 1:
      s = s + "tde";
      break;

    case 2:
      s = s + "tes";
      break;

    case 3:
      s = s + "tfr";
      break;

    case 4:
      s = s + "tit";
      break;

    case 5:
      s = s + "tpt";
      break;

    case 6:
      s = s + "tpo";
      break;

    case 7:
      s = s + "tru";
      break;
    }
    return s;
  }

  /**
   * Raw key codes go to the shared Input object; run polls it during the frame and Input.update
   * runs after the state's work.
   */
  protected final void keyPressed(int key)
  {
    keys.onKeyPressed(key);
  }

  protected final void keyReleased(int key)
  {
    keys.onKeyReleased(key);
  }

  public static int[] getTouchBox() {
    return null;
  }

    public static void clearTouchBox(){
        touchBox = null;
    }

    public final void run()
    {
        boolean running = true;
        splashActive = true;
        // Starts with a load into the splash; release is false because no earlier state holds
        // anything. languages is filled after this call but before the first loop pass, so every
        // loading step that reads it finds it set.
        changeState(1, false);
        languages = new int[2];
        languages[0] = 0;
        languages[1] = 7;

        while(running) 
        {
            now = System.currentTimeMillis();
            switch(state)
            {
                case 0:
                

                    // Each pass performs at most one loading step, and only after paint has
                    // acknowledged the loading frame.
                    if(!isLoadingDone())
                    {
                        if(loadingDrawn)
                        {
                            int nextState = pendingState;
                            // Any hint panel left from state 5 is freed before the step runs.
                            if(hintPanel != null)
                            {
                                hintPanel.dispose();
                                hintPanel = null;
                                System.gc();
                            }
                            switch(loadingStep)
                            {
                                // Step 0 loads font 0 only for targets that show text: the
                                // language menu, music prompt, menu area and game.
                                case 0:
                                    switch(nextState)
                                    {
                                        case 2:
                                        case 3:
                                        case 5:
                                        case 7:
                                            Palette.loadFont(0, "/fru.fb", ResourcePaths.FONT_IMAGE, 0, GameConfig.DEFAULT_FLAGS[1]);
                                            break;
                                    }
                                    System.gc();
                                    break;

                                // Step 1 builds what the target needs: a fresh menu for states 2,
                                // 3 and 5, the sound request for 4, the game screen for 7.
                                case 1:
                                    switch(nextState)
                                    {
                                        case 1:
                                            now = System.currentTimeMillis();
                                            selectedSlot = -1;
                                            break;

                                        case 2:
                                            menu = new ListMenu(0, 0, 1, centerX, 70, 108, true);
                                            menu.loadMenu(0, 0);
                                            break;

                                        case 3:
                                            menu = new ListMenu(0, 0, 1, centerX, 100, 108, true);
                                            menu.loadMenu(1, 0);
                                            break;

                                        case 4:
                                            soundRequested = true;
                                            break;

                                        case 5:
                                            menu = new ListMenu(0, 0, 0, 64, 70, 108, true);
                                            menu.loadMenu(2, 4);
                                            // Clearing the stack and subState and pushing 0 makes
                                            // the first state 5 frame open the main menu.
                                            stateStack = null;
                                            subState = -1;
                                            pushState(0);
                                            break;

                                        case 7:
                                            // levelIndex holds the entry chosen in the level menu
                                            // of substate 7.
                                            gameScreen = new GameScreen(this, levelIndex);
                                            gameScreen.reset();
                                            break;
                                    }
                                    System.gc();
                                    break;

                                case 2:
                                    loadStateAssets(nextState);
                                    break;

                                case 3:
                                    loadStateResources(nextState);
                                    break;

                                case 4:
                                    loadAudio(nextState);
                                    break;
                            }
                            // After step 5 the counter reaches 6, so the next pass takes the else
                            // branch and enters the target state.
                            loadingStep++;
                            stateStartTime = now;
                        }
                    } else
                    {
                        state = pendingState;
                    }
                    break;

                case 1:
                    // Once the splash has lasted splashDelay ms, settings and scores are read;
                    // that can set selectedSlot from the saved record. The language choice happens
                    // on the following frames.
                    if(splashActive && (now - stateStartTime) >= splashDelay)
                    {
                        persistSettings(false);
                        persistHighScores(false);
                        splashActive = false;
                    } else
                    if(!splashActive)
                      if(selectedSlot == -1 && languages.length > 1)
                      {
                        selectedSlot = 0;
                        strings = new StringTable("/" + languageFile());
                        changeState(2, true);
                      } else
                      {
                        if(selectedSlot == -1)
                            selectedSlot = 0;
                        strings = new StringTable("/" + languageFile());
                        changeState(3, true);
                      }
                    break;

                case 2:
                    // A true result from handleInput adopts the highlighted language; back from
                    // this screen leads to state 6, which saves and quits.
                    if(menu.handleInput()) {
                        loadLanguage();
                        changeState(3, true);
                    }
                    if(Input.isBackPressed())
                        changeState(6, true);
                    break;

                case 3:
                    // Confirming by menu or left soft key; ids 11 and 12 set music on or off, and
                    // any other id leaves musicOn as it was.
                    if(menu.handleInput() || Input.isLeftSoftPressed())
                    {
                        switch(menu.getSelectedId())
                        {
                            case 11: 
                                musicOn = true;
                                break;

                            case 12: 
                                musicOn = false;
                                break;
                        }
                        changeState(4, true);
                    }
                    if(Input.isBackPressed())
                        changeState(6, true);
                    break;

                case 4: 
                    // soundRequested makes track 0 start once; the intro ends on any key or after
                    // 3000 ms.
                    if(soundRequested)
                    {
                        audio.play(0, true);
                        soundRequested = false;
                    }
                    if(Input.isAnyKeyPressed() || now - stateStartTime > 3000)
                        changeState(5, true);
                    break;

                case 5: 
                    if(soundRequested)
                    {
                        audio.play(0, true);
                        soundRequested = false;
                    }
                    // A pending substate is applied on a frame of its own, and input is polled
                    // again only on the next frame.
                    if(pendingSubState != -1)
                    {
                        subState = pendingSubState;
                        pendingSubState = -1;
                        cachedTextHeight = -1;
                        switch(subState)
                        {
                            // Substates 0, 2, 7 and 8 reuse the one menu object, reloaded with a
                            // different menu id and centred at x 64, y 70.
                            case 0:
                                menu.loadMenu(2, 4);
                                menu.alignCenter(1);
                                menu.setPosition(64, 70);
                                menu.setCentered(true);
                                break;

                            case 2:
                                menu.loadMenu(0, 4);
                                menu.alignCenter(1);
                                menu.setPosition(64, 70);
                                menu.setCentered(true);
                                break;

                            case 3:
                                Palette.openLink("wap.games.example");
                                break;

                            case 5:
                                // hintStep starts at -1 so advanceHint raises it to 0 and shows
                                // the first hint. The panel fills the space between y 40 and 2 px
                                // above the right soft-key box, so rightRect must already have
                                // been set by an earlier drawHud call.
                                tutorialShown = true;
                                hintStep = -1;
                                hintPanel = new HintPanel(Palette.defaultFont, centerX - 59, 40, 118, screenHeight - 40 - rightRect[IDX_HEIGHT] - 2, 6, 1, false, false);
                                advanceHint();
                                break;

                            case 6:
                                // The score screen borrows the menu's arrow image and starts at
                                // tab 0 with scrolling reset.
                                arrowImage = ListMenu.arrowImage;
                                setTab(0);
                                break;

                            case 7:
                                menu.loadMenu(3, 0);
                                menu.alignCenter(1);
                                menu.setPosition(centerX, 70);
                                menu.setCentered(true);
                                break;

                            case 8:
                                menu.loadMenu(4, 4);
                                menu.alignCenter(1);
                                menu.setPosition(64, 70);
                                menu.setCentered(true);
                                break;
                        }
                    } else
                    {
                    switch(subState)
                    {
                        case 0:
                            // Main menu ids map to screens: 21 exit prompt, 23 scores, 20 screen
                            // 3, 18 options, 15 play, which shows the hints first if they have
                            // never been shown and otherwise the level menu.
                            if(menu.handleInput())
                                switch(menu.getSelectedId())
                                {
                                    case 21:
                                        pushState(4);
                                        break;

                                    case 23:
                                        pushState(6);
                                        break;

                                    case 20:
                                        pushState(3);
                                        break;

                                    case 18:
                                        pushState(8);
                                        break;

                                    case 15:
                                        if(!tutorialShown)
                                        {
                                            tutorialRequested = true;
                                            pushState(5);
                                        } else
                                        {
                                            pushState(7);
                                        }
                                        break;
                                }
                            // Back on the main menu opens the exit prompt instead of leaving.
                            if(Input.isBackPressed())
                                pushState(4);
                            break;

                        case 2:
                            // Choosing a language from the options adopts it and returns to the
                            // screen below.
                            if(menu.handleInput())
                            {
                                loadLanguage();
                                popState();
                            }
                            break;

                        case 3:
                            // The fire press is read and discarded; leaving this screen happens
                            // through the back check after the switch.
                            Input.isFirePressed();
                            break;

                        case 4:
                            // Back returns and fire quits through state 6. The general back check
                            // below may pop again, but popState never removes the bottom entry.
                            if(Input.isBackPressed())
                                popState();
                            if(Input.isFirePressed())
                                changeState(6, true);
                            break;

                        case 5:
                            // The panel is updated every frame and fire moves to the next hint;
                            // back does nothing here because the general check skips substate 5.
                            hintPanel.update();
                            if(Input.isFirePressed())
                                advanceHint();
                            break;

                        case 6:
                            // Up scrolls while scrollY is below 40; down scrolls only while the
                            // last row drawn lies below y screenHeight - 20, which is 140. Left
                            // and right cycle the tabs 2, 1, 0 and 0, 1, 2 with wraparound.
                            if(keys.isUpHeld())
                            {
                                if(scrollY < 40)
                                    scrollY += 10;
                            } else
                            if(keys.isDownHeld() && drawY > screenHeight - 20)
                                scrollY -= 10;
                            if(Input.isLeftPressed())
                            {
                                selectedTab--;
                                if(selectedTab < 0)
                                    selectedTab = 2;
                                setTab(selectedTab);
                            } else
                            if(Input.isRightPressed())
                            {
                                selectedTab++;
                                if(selectedTab == 3)
                                    selectedTab = 0;
                                setTab(selectedTab);
                            } else
                            if(Input.isLeftSoftPressed())
                                changeState(5, true);
                            break;

                        case 7:
                            if(menu.handleInput())
                            {
                                int levelChoice = menu.getSelectedIndex();
                                // Entries past levelLimit are ignored; with levelLimit 2, indexes
                                // 0 to 2 start the game.
                                if(levelChoice <= levelLimit)
                                {
                                    levelIndex = levelChoice;
                                    changeState(7, true);
                                }
                            }
                            break;

                        case 8:
                            // Option ids: 16 toggles music, 17 vibration, 19 opens the info text,
                            // 22 the language menu, 24 replays the hints, which then end by
                            // returning here since tutorialRequested is cleared.
                            if(menu.handleInput())
                                switch(menu.getSelectedId())
                                {
                                    case 16:
                                        toggleMusic(true);
                                        break;

                                    case 17:
                                        toggleVibration();
                                        break;

                                    case 19:
                                        cachedTextHeight = -1;
                                        pushState(1);
                                        break;

                                    case 22:
                                        pushState(2);
                                        break;

                                    case 24:
                                        tutorialRequested = false;
                                        pushState(5);
                                        break;
                                }
                            if(Input.isBackPressed())
                                popState();
                            break;

                        case 22:
                            pushState(2);
                            break;
                    }
                        // Back pops one screen from any substate except the hints, which handle
                        // their own exit.
                        if(Input.isBackPressed() && subState != 5)
                            popState();
                    }
                    break;

                case 6:
                    // Audio stops and both record stores are saved before the loop ends and the
                    // midlet is told to destroy itself.
                    GameCleanup.stopAll();
                    persistSettings(true);
                    persistHighScores(true);
                    exitRequested = true;
                    running = false;
                    break;

                case 7:
                    gameScreen.update();
                    break;
            }
            // After the state's work, the shared timers and input advance, and the frame is
            // painted synchronously before the wait.
            updateFrame();
            repaint();
            serviceRepaints();
            waitForNextFrame();
        }
        if(!running){
        GameMidlet.gameMidlet.notifyDestroyed();
        }
    }

    /**
     * Between reversals the offset moves one unit per 100 ms tick, with one idle tick at each end,
     * giving the sequence 0, 1, 2, 2, 1, 0, -1, -2, -2, -1 and so on. The audio update runs only
     * once an audio object exists.
     */
    private static void updateFrame()
    {
        // swing the shake offset between -shakeAmplitude and shakeAmplitude every 100 ms
        if(now - lastShakeTime > 100L)
        {
            lastShakeTime = now;
            if(shakeUp)
            {
                if(shakeOffset < shakeAmplitude)
                    shakeOffset++;
                else
                    shakeUp = false;
            } else
            if(shakeOffset > -shakeAmplitude)
                shakeOffset--;
            else
                shakeUp = true;
        }
        Palette.update();
        Input.update();
        if(audio != null)
            GameCleanup.update();
    }

    /**
     * Keeps frames about 90 ms apart: if the last frame ended at 1000 and now is 1030, it sleeps
     * 60 ms. On the first frame lastFrameMillis is 0, so there is no wait, and an interrupted
     * sleep is printed and the frame goes on.
     */
    private void waitForNextFrame()
    {
        try
        {
            now = System.currentTimeMillis();
            if(lastFrameMillis > 0L)
                if(now < lastFrameMillis + 90L)
                  Thread.sleep(90L - (now - lastFrameMillis));
            lastFrameMillis = System.currentTimeMillis();
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }


  public final void paint(Graphics g) {
    g.setClip(0, 0, screenWidth, screenHeight);
    boolean needsLoadingScreen;
    switch(state)
    {
        default:
            break;

        case 0:
            // Only targets 2, 3, 5 and 7 show a loading bar; for others the first paint just
            // acknowledges, so loading goes on behind the last picture.
            needsLoadingScreen = false;
            switch(pendingState)
            {
                case 2:
                case 3:
                case 5:
                case 7:
                    needsLoadingScreen = true;
                    break;
            }
            if(needsLoadingScreen)
            {
                if(!isLoadingDone())
                {
                    // The first paint after changeState only acknowledges, so the screen from
                    // before the change stays up for that frame.
                    if(loadingDrawn)
                    {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);

                        // With the 128 px width the bar is 64 px wide, starts at x 32 and sits at
                        // y 140.
                        int barWidth = screenWidth >> 1;
                        int barX = centerX >> 1;
                        int barY = screenHeight - 20;

                        g.setColor(colorBarFrame);
                        g.fillRect(barX, barY, barWidth, 8);
                        g.setColor(colorBarBack);
                        g.fillRect(barX + 1, barY + 1, barWidth - 2, 6);

                        // Progress is loadingStep out of 6: at step 3, 3 * 100 / 6 = 50 and 64 *
                        // 50 / 100 = 32, and the fill drawn is 4 px narrower.
                        int fill = barWidth * (loadingStep * 100 / 6) / 100;
                        g.setColor(colorBarFill);
                        g.fillRect(barX + 2, barY + 2, fill - 4, 4);
                    } else
                    {
                        loadingDrawn = true;
                    }
                }
            } else
            {
                loadingDrawn = true;
            }
            break;
        case 1:
            // The splash clears the screen and centres the title image.
            g.setColor(16777215);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawImageCentered(g, titleImage, 0, 0, screenWidth, screenHeight);
            break;
            
        case 7:
            gameScreen.paint(g);
            break;

        case 2:
            g.setColor(colorBarFrame);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(colorBarFrame);
            g.fillRect(1, 1, screenWidth - 2, screenHeight - 2);
            drawBackground(g);
            menu.paint(g);
            drawHud(g, 0, 1);
            break;

        case 3:
            drawBackground(g);
            Palette.select(0);
            // The music question is wrapped to 68 px at y 40 above the yes or no menu.
            textRenderer.drawWrapped(g, getString(TextTable.SOUND_PROMPT), centerX, 40, 1, 68, 0);
            menu.paint(g);
            drawHud(g, 3, 1);
            break;
        case 4:
            drawBackground(g);
            paintGameView(g, 40, 10);
            break;

        case 5:
          // Text wrap width for the menu-area screens: the configured screen width less 10 px.
          int i = GameConfig.SCREEN_SIZE[0] - 10;
          switch(subState)
          {
              default:
                  break;

              case 0:
              case 2:
              case 8:
                  drawBackground(g);
                  menu.paint(g);
                  drawHud(g, 3, 1);
                  break;

              case 1:
                  drawBackground(g);
                  // The info text is measured once and centred on half the configured height.
                  if(cachedTextHeight == -1)
                      cachedTextHeight = textRenderer.measureHeight(getString(TextTable.INFO_TEXT), i, 0);
                  textRenderer.drawWrapped(g, getString(TextTable.INFO_TEXT), centerX, 0 + GameConfig.SCREEN_SIZE[1] / 2 - cachedTextHeight / 2, 1, i, 0);
                  drawHud(g, 3, 0);
                  break;

              case 3:
                  drawBackground(g);
                  textRenderer.drawWrapped(g, getString(TextTable.LINK_TEXT), centerX, 5, 1, i, 0);
                  Palette.select(0);
                  textRenderer.drawString(g, "wap.games.example", centerX, 75, 1);
                  drawHud(g, 3, 1);
                  break;

              case 4:
                  drawBackground(g);
                  if(cachedTextHeight == -1)
                      cachedTextHeight = textRenderer.measureHeight(getString(TextTable.EXIT_PROMPT), i, 0);
                  textRenderer.drawWrapped(g, getString(TextTable.EXIT_PROMPT), centerX, centerY - (cachedTextHeight >> 1), 1, i, 0);
                  drawHud(g, 3, 1);
                  break;

              case 5:
                  // Nothing is drawn once the fourth hint has passed, while the stack change is
                  // still pending.
                  if(hintStep >= 4)
                  {
                      break;
                  }
                  // Right after advanceHint the page counter is drawn as hintStep + 1 of 4, so
                  // hint 0 shows 1/4; other frames repaint the background and panel only.
                  if(hintDirty)
                  {
                      hintDirty = false;
                      drawBackground(g);
                      textRenderer.drawString(g, (new StringBuffer()).append(hintStep + 1).append("/").append(4).toString(), centerX, 5, 1);
                      hintPanel.paint(g);
                  } else
                  {
                      hintPanel.beginPaint(g);
                      drawBackground(g);
                      hintPanel.paint(g);
                  }
                  drawHud(g, 0, 1);
                  break;

              case 6:
                  drawBackground(g);
                  drawHighScores(g);
                  drawHud(g, 3, 1);
                  break;

              case 7:
                  drawBackground(g);
                  menu.paint(g);
                  // The right soft-key frame is shown only while the highlighted level is within
                  // levelLimit.
                  if(menu.getSelectedIndex() <= levelLimit)
                      drawHud(g, 3, 1);
                  else
                      drawHud(g, 3, 0);
                  break;
          }

          break;
    }
    
    // Cleared once loading is over, so the next load starts its handshake from false.
    if(loadingDrawn && state != 0)
      loadingDrawn = false;
  }

  /**
   * The sprite set depends on the chosen entry of languages.
   */
  public static void createGameView()
  {
    if(languages[selectedSlot] == 7)
    {
        gameView = new AnimatedSprite(2, ResourcePaths.LOGO_IMAGE_RUSSIAN, SpriteFiles.SPRITE_FILES[2], SpriteFiles.SPRITE_FILE_COUNT);
    } else
    {
        gameView = new AnimatedSprite(1, ResourcePaths.LOGO_IMAGE_ENGLISH, SpriteFiles.SPRITE_FILES[1], SpriteFiles.SPRITE_FILE_COUNT);
    }
    gameView.start();
    gameView.setMode(0);
  }

  /**
   * Each paint also advances the animation once, so its speed follows the frame rate.
   */
  public static void paintGameView(Graphics graphics, int x, int y)
  {
    gameView.setPosition(x, y);
    gameView.paint(graphics);
    gameView.update();
  }

  /**
   * Indexes 1 and 2 load the same image. Any change first releases both cached images, and an
   * unknown index leaves tileImage null, so drawBackground fills with color 0.
   */
  public static void setBackground(int index) {
    if(currentBackground == index)
        return;
    releaseImages();
    currentBackground = index;
    switch(index)
    {
        case 0:
            tileImage = loadPng(ResourcePaths.INTRO_BACKGROUND_IMAGE);
            break;

        case 1:
            tileImage = loadPng(ResourcePaths.MENU_BACKGROUND_IMAGE);
            return;

        case 2:
            tileImage = loadPng(ResourcePaths.MENU_BACKGROUND_IMAGE);
            return;
    }
  }

  /**
   * Setting currentBackground to -1 makes the next setBackground call reload, whatever its index.
   */
  private static void releaseImages()
  {
    cachedImage = null;
    tileImage = null;
    System.gc();
    currentBackground = -1;
  }

  /**
   * This enters the loading state 0 and makes nextState the target state. When release is set, it
   * first frees what the previous state held. previousState is whatever state was current, so a
   * call made while already loading records 0 and frees nothing.
   */
  public final void changeState(int nextState, boolean release) {
    // previousState must be read before state is overwritten, because the release switch below
    // works from it.
    previousState = state;
    state = 0;
    pendingState = nextState;
    loadingStep = 0;
    loadingDrawn = false;
    if(release)
    {
        Palette.reset();
        switch(previousState)
        {
            // Leaving the splash drops the title image and already loads the menu background the
            // next screens use.
            case 1:
                titleImage = null;
                setBackground(1);
                break;

            case 3:
                releaseImages();
                break;

            case 4:
                releaseImages();
                break;

            case 5:
                releaseImages();
                if(gameView != null)
                {
                    gameView.dispose();
                    gameView = null;
                }
                bannerImage = null;
                break;

            // Leaving the game stops audio and drops the audio object, so the next loadAudio call
            // creates a new one.
            case 7:
                GameCleanup.stopAll();
                audio = null;
                gameScreen.releaseResources();
                gameScreen = null;
                break;
        }
        System.gc();
    }
  }

  /**
   * The soft-key image holds three frames of equal width side by side; mode 1, 2 or 3 selects
   * frame 0, 1 or 2, and mode 0 draws nothing on that side. With a 90 px image each frame is 30
   * px, mode 3 reads from x 60, and the right box sits at x 128 - 30 - 1 = 97.
   */
  public static void drawHud(Graphics graphics, int leftMode, int rightMode)
  {
    if(hudImage == null)
    {
        hudImage = loadPng(ResourcePaths.SOFT_KEYS_IMAGE);
        leftRect = new int[4];
        leftRect[IDX_WIDTH] = hudImage.getWidth() / 3;
        leftRect[IDX_HEIGHT] = hudImage.getHeight();
        leftRect[IDX_X] = 2;
        leftRect[IDX_Y] = screenHeight - leftRect[IDX_HEIGHT] - 1;
        rightRect = new int[4];
        rightRect[IDX_WIDTH] = leftRect[IDX_WIDTH];
        rightRect[IDX_HEIGHT] = leftRect[IDX_HEIGHT];
        rightRect[IDX_X] = screenWidth - rightRect[IDX_WIDTH] - 1;
        rightRect[IDX_Y] = screenHeight - rightRect[IDX_HEIGHT] - 1;
    }
    int leftX = 0;
    int rightX = 0;
    switch(leftMode)
    {
    case 1:
        leftX = 0;
        break;

    case 2:
        leftX = leftRect[IDX_WIDTH];
        break;

    case 3:
        leftX = leftRect[IDX_WIDTH] << 1;
        break;
    }
    switch(rightMode)
    {
    case 1:
        rightX = 0;
        break;

    case 2:
        rightX = rightRect[IDX_WIDTH];
        break;

    case 3:
        rightX = rightRect[IDX_WIDTH] << 1;
        break;
    }
    if(leftMode != 0)
        drawImageRegion(graphics, hudImage, leftX, 0, leftRect[IDX_WIDTH], leftRect[IDX_HEIGHT], leftRect[IDX_X], leftRect[IDX_Y], 0, 0);
    if(rightMode != 0)
        drawImageRegion(graphics, hudImage, rightX, 0, rightRect[IDX_WIDTH], rightRect[IDX_HEIGHT], rightRect[IDX_X], rightRect[IDX_Y], 0, 0);
  }

  /**
   * The highlighted index becomes the slot, strings and labels are reloaded, and the choice is
   * saved at once.
   */
  private void loadLanguage() {
    selectedSlot = menu.getSelectedIndex();
    strings = new StringTable("/" + languageFile());
    menu.refreshLabels();
    persistSettings(true);
    cachedTextHeight = -1;
  }

  /**
   * startTrack decides whether turning music on also starts track 0 straight away.
   */
  public final void toggleMusic(boolean startTrack)
  {
    // Turning music off stops all audio. Turning it on plays track 0 only when startTrack is true,
    // and then audio must already exist.
    if(musicOn)
    {
        musicOn = false;
        GameCleanup.stopAll();
    } else
    {
        musicOn = true;
        if(startTrack)
            audio.play(0, true);
    }
    if(menu != null)
        menu.refreshLabels();
  }

  /**
   * Tiles the image down the screen from y 0 in steps of its height, centred horizontally.
   */
  protected static void drawBackground(Graphics graphics)
  {
    if(tileImage == null)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        return;
    }
    for(int i = 0; i < screenHeight; i += tileImage.getHeight())
    {
        drawImageAt(graphics, tileImage, centerX - (tileImage.getWidth() >> 1), i, 0);
    }
  }

  /**
   * Only the flag changes here; it reaches the settings record on the next save.
   */
  public final void toggleVibration()
  {
    vibrateOn = !vibrateOn;
    if(menu != null)
        menu.refreshLabels();
  }

  /**
   * Creates the stack on first use with every slot at -1 and stackTop at -1; the new top becomes
   * the pending substate.
   */
  private void pushState(int id)
  {
    if(stateStack == null)
    {
        stateStack = new int[10];
        for(int i = 0; i < stateStack.length; i++)
            stateStack[i] = -1;
        stackTop = -1;
    }
    stateStack[++stackTop] = id;
    pendingSubState = stateStack[stackTop];
  }

  private void popState()
  {
    // stackTop must stay above 0, so the bottom entry (the main menu) is never popped; the new top
    // becomes pending.
    if(stateStack != null && stackTop > 0)
    {
        stateStack[stackTop--] = -1;
        pendingSubState = stateStack[stackTop];
    }
  }

  /**
   * There are four hints, read as TextTable.FIRST_HINT + hintStep. Moving past hint 3 either opens
   * the level menu or returns to the screen below.
   */
  private void advanceHint()
  {
    hintDirty = true;
    hintStep++;
    if(hintStep >= 4)
    {
        if(tutorialRequested)
            pushState(7);
        else
            popState();
    } else
    {
        hintPanel.clear();
        hintPanel.setText(getString(TextTable.FIRST_HINT + hintStep));
    }
  }

  /**
   * Returns "" until a string table has been loaded after the splash.
   */
  public static String getString(int index) {
    if(strings == null)
        return "";
    else
        return strings.getString(index);
  }
  /**
   * Draws the whole image through drawImageRegion; a null image draws nothing.
   */
  public static void drawImage(Graphics graphics, Image image, int x, int y, int transform, int anchor) {
      
    if(image != null)
        drawImageRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), x, y, transform, anchor);
  }

    public static void drawImageRegion(Graphics g, Image image, int sx, int sy, int sw, int sh, int dx, int dy, int transform, int anchor) {
        if (image == null) {
            return;
        }
        // drawRegion takes the transform before the destination, the reverse of this method's
        // parameter order.
        g.drawRegion(image, sx, sy, sw, sh, transform, dx, dy, anchor);
    }

    public static void drawImageAt(Graphics g, Image img, int x, int y, int anchor) {
        // Draws with transform 0 and anchor 0 whatever anchor is passed.
        if(img != null)
            drawImage(g, img, x, y, 0, 0);
    }

    public static void drawImageCentered(Graphics g, Image img, int dstX, int dstY, int dstW, int dstH) {
        if(img != null) {
            // the horizontal position is centred on dstW from 0, dstX is not added
            int centerX = 0 + (dstW >> 1) - (img.getWidth() >> 1);
            // For a 40 px image in a 160 px area starting at 0, y = 0 + 80 - 20 = 60.
            int centerY = dstY + (dstH >> 1) - (img.getHeight() >> 1);
            drawImageAt(g, img, centerX, centerY, 0);
        }
    }

  
  /**
   * The optional shadow is offset 3 px right and down, the border extends 2 px past the fill, and
   * every shape uses 15 px corner arcs.
   */
  public static void drawRoundedPanel(Graphics graphics, int borderColor, int fillColor, int x, int y, int width, int height, boolean shadow)
  {
    if(shadow)
    {
        graphics.setColor(12829635);
        graphics.fillRoundRect(x + 3, y + 3, width, height, 15, 15);
    }
    graphics.setColor(borderColor);
    graphics.fillRoundRect(x - 2, y - 2, width + 4, height + 4, 15, 15);
    graphics.setColor(fillColor);
    graphics.fillRoundRect(x, y, width, height, 15, 15);
  }

  public static Image loadPng(String path)
  {
    try
    {
        InputStream is = "".getClass().getResourceAsStream(path);
        // resources are stored without the PNG signature; prepend it before decoding
        byte header[] = {
            -119, 80, 78, 71, 13, 10, 26, 10
        };
        // The buffer is sized from is.available() plus the header, and the rest of the stream is
        // read in a single read call.
        byte pngData[] = new byte[is.available() + header.length];
        for(int i = 0; i < header.length; i++)
            pngData[i] = header[i];
        is.read(pngData, header.length, pngData.length - header.length);
        is.close();
        return Image.createImage(pngData, 0, pngData.length);
    }
    catch(IOException ioe)
    {
    // A read failure is printed and gives null, which the draw helpers skip.
    System.out.println(ioe);
    return null;
    }
  }

  /**
   * Paints height / 10 px bands; the mix percent rises by percent before each band, so the first
   * band already uses twice percent. With percent 10 and a red channel going from 0 to 200, the
   * first band has red 40 and later bands past 100 percent are clamped to 0..255. It returns the
   * last color and leaves the clip at full screen and the color at 0.
   */
  public static int fillGradient(Graphics graphics, int fromColor, int toColor, int percent, int reservedA, int reservedB, int y, int width, int height)
  {
    graphics.setClip(0, y, width, height);
    int gradient = 0;
    int currentPercent = percent;
    int stepSize = height / 10;
    for(int currentY = y; currentY < y + height; currentY += stepSize)
    {
        currentPercent += percent;
        int red1 = fromColor >> 16 & 0xff;
        int green1 = fromColor >> 8 & 0xff;
        int blue1 = fromColor & 0xff;
        int red2 = toColor >> 16 & 0xff;
        int green2 = toColor >> 8 & 0xff;
        int blue2 = toColor & 0xff;
        int red = (red1 * (100 - currentPercent) + red2 * currentPercent) / 100;
        int green = (green1 * (100 - currentPercent) + green2 * currentPercent) / 100;
        int blue = (blue1 * (100 - currentPercent) + blue2 * currentPercent) / 100;
        red = red >= 0 ? red : 0;
        green = green >= 0 ? green : 0;
        blue = blue >= 0 ? blue : 0;
        red = red <= 255 ? red : 255;
        green = green <= 255 ? green : 255;
        blue = blue <= 255 ? blue : 255;
        gradient = red << 16 | green << 8 | blue;
        graphics.setColor(gradient);
        graphics.fillRect(0, currentY, width, stepSize);
    }

    clipToScreen(graphics);
    graphics.setColor(0);
    return gradient;
  }

        private static boolean isLoadingDone()
        {
            // True once six steps have run, counting steps 0 to 5.
            return loadingStep >= 6;
        }

        private static void loadStateAssets(int state)
        {
            try
            {
                // Only the game state has work here, creating the game screen's views; errors are
                // printed and loading still continues.
                switch(state)
                {
                case 7:
                        gameScreen.createViews();
                        break;
                }
                System.gc();
            }
            catch(Exception e)
            {
                System.out.println((new StringBuffer()).append("Error en carga de sprites para el estado ").append(state).toString());
                e.printStackTrace();
            }
        }
        private void loadStateResources(int state)
        {
            try{
                // Per-state images: the title for the splash, backgrounds for menus and intro, and
                // the game's own resources for state 7; state 4 also builds the intro view.
                switch(state)
                {
                case 1:
                        titleImage = loadPng(ResourcePaths.TITLE_IMAGE);
                        break;
                case 2:
                        setBackground(1);
                        break;
                case 3:
                        setBackground(1);
                        break;
                case 4:
                        setBackground(0);
                        createGameView();
                        break;
                case 5:
                        setBackground(1);
                        break;
                case 7:
                        gameScreen.initResources();
                        break;
                }
                System.gc();
            }
            catch(Exception e){
                System.out.println((new StringBuffer()).append("Error en carga de sprites para el estado ").append(state).toString());
                e.printStackTrace();
            }
        }
        private static void loadAudio(int state)
        {
            // The audio object is created on the first audio step of any load; the intro and menu
            // area load set 0 and request track 0, and the game loads set 1.
            if(audio == null)
                audio = new GameCleanup();
            try
            {
                switch(state)
                {
                case 1:
                default:
                        break;

                case 7:
                        audio.load(1);
                        break;

                case 4:
                        soundRequested = true;
                        audio.load(0);
                        break;

                case 5:
                        soundRequested = true;
                        audio.load(0);
                        break;
                }
                System.gc();
            }
            catch(Exception e)
            {
                System.out.println((new StringBuffer()).append("Error en carga de sprites para el estado ").append(state).toString());
                e.printStackTrace();
            }
        }
        /**
         * Keeps one four-byte record: slot, tutorial shown, level limit, vibration. Because of the
         * byte casts, slot -1 is stored as -1 and read back as -1. Saving overwrites the first
         * enumerated record or adds one when the store is empty.
         */
        protected static boolean persistSettings(boolean save)
      {
        RecordStore recordStore = null;
        RecordEnumeration recordEnumeration = null;
        try
        {
            byte data[] = new byte[4];
            recordStore = RecordStore.openRecordStore("rodeoSetts", true);
            recordEnumeration = recordStore.enumerateRecords(null, null, false);
            if(save)
            {
                data[0] = (byte)selectedSlot;
                data[1] = tutorialShown ? (byte)1 : 0;
                data[2] = (byte)levelLimit;
                data[3] = vibrateOn ? (byte)1 : 0;
                if(recordEnumeration.hasNextElement())
                {
                    recordStore.setRecord(recordEnumeration.nextRecordId(), data, 0, data.length);
                    return true;
                } else
                {
                    recordStore.addRecord(data, 0, data.length);
                    return true;
                }
            }
          try
          {
            // With no record, nextRecordId throws, which leads to the catch below.
            data = recordStore.getRecord(recordEnumeration.nextRecordId());
            selectedSlot = data[0];
            tutorialShown = data[1] != 0;
            levelLimit = data[2];
            vibrateOn = data[3] != 0;
            return true;
          } catch(Exception e) { /* record missing or damaged: close the store and write the current values */
            recordEnumeration.reset();
            if(recordEnumeration != null)
            {
                recordEnumeration.destroy();
                recordEnumeration = null;
            }
            if(recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                }
                catch(RecordStoreException closeError) { }
                recordStore = null;
            }
            persistSettings(true);
            vibrateOn = true;
            return false;
          }
        }catch(RecordStoreException e){ 
            // Any store error returns false; the finally block closes the enumeration and the
            // store on every path.
            return false;
        } finally {
            if(recordEnumeration != null)
                recordEnumeration.destroy();
            if(recordStore != null)
                try
            {
                recordStore.closeRecordStore();
            }
                catch(RecordStoreException closeError) { }
            System.gc();
        }
      }
    public static boolean persistHighScores(boolean save) {
        RecordStore recordStore = null;
        RecordEnumeration recordEnumeration = null;
        try
        {
            // On first use the tables start as 30 entries named "---" with score 0, and the score
            // view is reset to tab 0.
            if(highScoreNames == null)
            {
                highScores = new int[3][10];
                highScoreNames = new String[3][10];
                for(int i = 0; i < highScores.length; i++)
                {
                    for(int j = 0; j < highScoreNames[i].length; j++)
                        highScoreNames[i][j] = "---";

                }

                setTab(0);
            }
            recordStore = RecordStore.openRecordStore("RODEORANK", true);
            recordEnumeration = recordStore.enumerateRecords(null, null, false);
            if(save)
            {
                // Saving deletes every record, then adds 30 in tab order, each made of the name's
                // bytes followed by the score in two bytes, high byte first.
                recordEnumeration.reset();
                int numRecords = recordEnumeration.numRecords();
                for(int k = 0; k < numRecords; k++)
                    recordStore.deleteRecord(recordEnumeration.nextRecordId());

                for(int tab = 0; tab < 3; tab++)
                {
                    for(int entry = 0; entry < 10; entry++)
                    {
                        int score = highScores[tab][entry];
                        // Only the low 16 bits survive: 1000 is stored as 3 and 232.
                        byte scoreBytes[] = {
                            (byte)((score >> 8) & 0xff), (byte)(score & 0xff)
                        };
                        byte nameBytes[] = highScoreNames[tab][entry].getBytes();
                        byte data[] = new byte[nameBytes.length + scoreBytes.length];
                        int pos;
                        for(pos = 0; pos < nameBytes.length; pos++)
                            data[pos] = nameBytes[pos];

                        data[pos] = scoreBytes[0];
                        data[pos + 1] = scoreBytes[1];
                        recordStore.addRecord(data, 0, data.length);
                    }

                }

                return true;
            }
            // Loading fills slots from [2][9] back to [0][0], reading the last save's 30 records by
            // id, newest first: an enumeration's order is not defined.
            for(int i = 2; i >= 0; i--)
            {
                for(int j = 9; j >= 0; j--)
                    try
                {
                    // If the next record id is 31, entry [0][0] reads id 1 and entry [2][9] reads
                    // id 30.
                    byte data[] = recordStore.getRecord(recordStore.getNextRecordID() - 30 + i * 10 + j);
                    byte nameBytes[] = new byte[data.length - 2];
                    byte scoreBytes[] = new byte[2];
                    String dataString = "";
                    int v;
                    for(v = 0; v < nameBytes.length; v++)
                    {
                        nameBytes[v] = data[v];
                        // The name is rebuilt one byte per char, so only single-byte names come
                        // back as saved.
                        dataString = (new StringBuffer()).append(dataString).append((char)nameBytes[v]).toString();
                    }
                    scoreBytes[0] = data[v];
                    scoreBytes[1] = data[v + 1];
                    highScoreNames[i][j] = dataString;
                    // Bytes are masked to unsigned before joining, so 3 and 232 give 3 * 256 + 232
                    // = 1000.
                    highScores[i][j] = ((scoreBytes[0] & 0xff) << 8) + (scoreBytes[1] & 0xff);
                }
                catch(Exception e)
                {
                    // Any failed read saves the current table over the store, closes it and
                    // returns false.
                    persistHighScores(true);
                    recordEnumeration.reset();
                    if(recordEnumeration != null)
                    {
                        recordEnumeration.destroy();
                        recordEnumeration = null;
                    }
                    if(recordStore != null)
                    {
                        try
                        {
                            recordStore.closeRecordStore();
                        }
                        catch(RecordStoreException closeError) { }
                        recordStore = null;
                    }
                    return false;
                }

            }
        }catch (RecordStoreException e) { 
            return false;
        } finally {
            if(recordEnumeration != null)
                recordEnumeration.destroy();
            if(recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                }
                catch(RecordStoreException closeError) { }
            }
            System.gc();
        }
        return true;
    }

    private static void setTab(int index)
    {
        // Changing tab resets scrolling to 40 and caches the title shown at the top.
        selectedTab = index;
        scrollY = 40;
        currentTitle = getTabTitle(selectedTab);
    }

    public static String getTabTitle(int index)
    {
        // Indexes 0 to 2 give the three ranking titles; any other index gives "".
        switch(index)
        {
            case 0:
                return getString(TextTable.RANKING_TITLE_1);

            case 1:
                return getString(TextTable.RANKING_TITLE_2);

            case 2:
                return getString(TextTable.RANKING_TITLE_3);
        }
        return "";
    }

    private void drawHighScores(Graphics graphics)
    {
        if(bannerImage == null) {
            bannerImage = loadPng(ResourcePaths.BANNER_IMAGE);
        }
        Palette.select(0);
        textRenderer.drawWrapped(graphics, currentTitle, centerX, 5, 1, screenWidth - 20, 0);
        // The banner is drawn on both sides with transform 0 and 3, moving in opposite directions
        // as shakeOffset swings.
        int y = centerY - (bannerImage.getHeight() >> 1);
        drawImage(graphics, bannerImage, 10 + shakeOffset, y, 0, 0);
        drawImage(graphics, bannerImage, screenWidth - 10 - bannerImage.getWidth() - shakeOffset, y, 3, 0);
        drawY = scrollY + 5;
        // The up arrow appears only when the list has been scrolled.
        if(scrollY < 40)
            drawImage(graphics, arrowImage, centerX - (arrowImage.getWidth() >> 1), 40 - arrowImage.getHeight() - shakeOffset, 0, 0);
        // Rows are clipped to x 10 to screenWidth - 10 and y 40 to screenHeight - 20.
        graphics.setClip(10, 40, screenWidth - 20, (screenHeight - 20) - 40);
        // Each entry takes two lines and a 10 px gap. With 10 px lines and drawY starting at 45,
        // entries begin at 45, 75, 105 and 135; drawY then reaches 165, past 140, so the loop
        // stops after four entries and the down arrow is shown.
        for(int j = 0; j < highScoreNames[selectedTab].length && drawY <= screenHeight - 20; j++)
        {
            Palette.select(0);
            textRenderer.drawString(graphics, highScoreNames[selectedTab][j], centerX, drawY, 1);
            drawY += Palette.getLineHeight();
            Palette.select(0);
            if(highScores[selectedTab][j] > 0)
                textRenderer.drawString(graphics, (new StringBuffer()).append("").append(highScores[selectedTab][j]).toString(), centerX, drawY, 1);
            drawY += Palette.getLineHeight() + 10;
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        if(drawY > screenHeight - 20)
            drawImage(graphics, arrowImage, centerX - (arrowImage.getWidth() >> 1), (screenHeight - 20) + shakeOffset, 3, 0);
        drawHud(graphics, 3, 0);
    }

    public static int findScorePosition(int tab, int score) {
        // Loads the tables first if they were never read.
        if(highScores == null)
            persistHighScores(false);
        for(int i = 0; i < highScores[tab].length; i++)
            if(score > highScores[tab][i])
                return i;

        return -1;
    }

    public static void insertScore(int difficulty, int score, String name)
    {
        int position;
        if((position = findScorePosition(difficulty, score)) == -1)
            return;
        // Entries from the position down move one place lower and the tenth is dropped; for
        // position 2, entry 8 moves to 9 and so on until entry 2 moves to 3.
        for(int j = 9; j > position; j--)
        {
            highScores[difficulty][j] = highScores[difficulty][j - 1];
            highScoreNames[difficulty][j] = highScoreNames[difficulty][j - 1];
        }

        highScores[difficulty][position] = score;
        highScoreNames[difficulty][position] = name;
    }
    private static final int colorA[] = {
        14748941, 14763021, 16763192, 14763021, 14748941
    };
    private static final int colorB[] = {
        10157880, -1, 10157880, 14748941, -1
    };
    private static final int colorC[] = {
        16760576, 16751616, 16766976
    };
    private static final int colorD[] = {
        1966335, 9437439, 13369599
    };
    private static final int colorE[] = {
        9737364, 10993089, 10996432, 10993089, 9737364
    };
    /**
     * Current shake offset, advanced by updateFrame and public so that other drawing code can read
     * it.
     */
    public static int shakeOffset = 0;
    private static int shakeAmplitude = 2;
    private static long lastShakeTime;
    private static boolean shakeUp = true;
    /**
     * The loading bar's frame, background and fill colors; colorBarFrame also fills the language
     * menu screen.
     */
    private static int colorBarFrame = 0xffffff;
    private static int colorBarBack = 11337784;
    private static int colorBarFill = 15728705;

    static 
    {
        exitRequested = false;
    }
}
