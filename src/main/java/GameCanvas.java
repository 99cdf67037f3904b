/*
 * Runs a 240 by 320 MIDP game as a set of screens keyed by the integer gameState, each screen
 * having enter, update, draw, key, release and leave steps. Each frame that is not paused, run()
 * does four things in order: it gives the queued key events to the screen in lastState, runs the
 * leave step of lastState and the enter step of gameState when the two differ, runs the per-frame
 * update, and repaints. Code switches screens only by assigning gameState, and the switch takes
 * effect at the next exitScreen and tickCurrentScreen. Static fields share the frame clock, the
 * sound player, the GameEngine and the score tables, which saveData and loadData keep in numbered
 * records of the store "Game1". A pause popup in messageBox can freeze updates and cover the
 * screen until action 10 dismisses it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public MainMIDlet midlet;
    Display display;

    /**
     * Minimum milliseconds per frame in run(). The splash and the sound prompt lower it while they
     * animate, and their update or leave steps set it back to 100.
     */
    public static int frameDelay = 70;
    /**
     * Index into languageCodes and the punctuation sets. Loading step 0 sets it to 0 before any
     * language resource is loaded.
     */
    public static byte langIndex = 0;
    public static Random random;
    public boolean running;
    public boolean paused;
    /**
     * Frame counter raised in updateScreen and used for every blink and animation phase. It wraps
     * from 252000 back to 1. Since 252000 is a multiple of 3, 7, 8, 10 and 20, phases such as tick
     * % 8 or tick % 20 carry on without a jump.
     */
    public static int tick;
    /**
     * Frame counter of the logo and splash screens; each of their enter steps resets it.
     */
    public static int introTimer;

    private Image logoImage;
    private Image[] titleImages;
    public Image iconImage;
    public Image uiImage;
    public Image arrowImage;
    public Image menuImage;
    public Image bigScoreImage;
    public Image[] menuImages;
    public Image spareImage;
    public Image spareImage2;
    public Image spareImage3;
    public Image spareImage4;
    public Image spareImage5;
    public Image spareImage6;
    public Image[] iconImages;
    public Image frameImage;
    public Image smallScoreImage;

    /**
     * Screen requested next. lastState names the screen whose keys, update and draw run;
     * tickCurrentScreen copies gameState into it after the enter step, and a handler that assigns
     * gameState only takes effect at that point.
     */
    public static int gameState;
    public static int lastState;
    /**
     * The sound prompt (-11): TextBox draws its text in the caller's colour only on this screen.
     */
    public static final int S_SOUND_PROMPT = -11;
    public static ResourceLoader resources;
    public static GameEngine engine;

    /**
     * textBox is shared by most screens, and each enter step gives it a new size and text.
     * messageBox holds only the pause popup text. Both are created in loading step 4, so code that
     * can run earlier checks messageBox for null.
     */
    public TextBox textBox;
    public TextBox messageBox;
    /**
     * One-based cursor into the pause or title menu; handleMainMenuKey turns it into an action.
     */
    public int menuIndex = 1;
    public static SoundPlayer sound;
    public static RecordStoreHelper saveStore;
    public Font font;

    /**
     * Key event queue. eventQueue holds up to five [type, action] pairs, type 1 for a press and 2
     * for a release. keyPressed and keyReleased append while eventCount is below 5 and drop later
     * events, and handleKeys drains and empties it each frame. All three are synchronized on the
     * canvas.
     */
    private int eventIndex;
    private int eventCount;
    private int[][] eventQueue;

    public boolean quitYes;
    /**
     * True while background music counts as playing. Code that stops music clears it, and code
     * that starts music sets it before calling restartSession.
     */
    public boolean sessionActive;
    public byte startMode;
    /**
     * Stored sound setting from record slot 1. 0 means sound off; a value above 0 is the volume
     * the player gets everywhere except the settings screen.
     */
    public byte savedLevel;

    /**
     * Set by enterWorld and cleared when the quit prompt leaves the game. While it is set, the
     * menu, settings, help and quit screens draw the engine scene behind a panel.
     */
    public static boolean inGame;
    private static long frameStart;
    public long timestamp;
    public byte phase = 0;

    /**
     * Rows 0 to 15 are kept in record slots 3 to 18. Rows 16 to 31 hold the three tier scores of
     * game ids 1 to 16 at row id + 15; they are seeded from GameData.medalScores and saved with
     * bestNames in slots 19 to 34.
     */
    public static int[][] bestScores = new int[32][3];
    /**
     * Three names per game id, at row id - 1, matching the tiers of bestScores row id + 15. The
     * seed name "COM " keeps a tier from counting as earned on every screen that tallies medals.
     */
    public static String[][] bestNames = new String[16][3];
    public static String playerName = "";
    /**
     * One flag per story 0 to 7, set once that story has been read, plus index 8 for the one-time
     * celebration. The whole array is stored as record slot 2.
     */
    byte[] storySeen = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    boolean[] levelFlags = { true, false, false, false };

    public static BitmapFont fontLarge;
    public static BitmapFont fontMedium;
    public static BitmapFont fontSmall;
    /**
     * 1 until the disclaimer is accepted; it is the first byte of record slot 1.
     */
    public static byte disclaimerPending = 1;
    public static String moreGamesUrl = "";
    public static boolean firstRun = true;
    /**
     * pendingPopup means the pause popup is up and music was stopped for it, so dismissing it
     * restarts music. popupShown means the popup is up without that restart. While either is set,
     * updateScreen freezes the screens and paint draws only messageBox.
     */
    public static boolean pendingPopup = false;
    public static boolean popupShown = false;
    boolean resumeFlag = false;
    boolean skipFrameWait = false;
    /**
     * Ten particle groups for the celebration screen. Each group is an int[count][5] of x, y, x
     * speed, y speed and frames left, and null marks a free slot. Slots 0 to 4 and 5 to 9 hold two
     * different effects.
     */
    int[][][] particles = new int[10][][];
    /**
     * Frames since the last key press. updateScreen raises the pause popup once this count passes
     * 450.
     */
    int idleTicks = 0;

    Image pauseMenuImage;
    /**
     * Panel animation step shared by the menu, confirm, story and text screens. Steps 0 to 5 open
     * the panel, 5 is fully open and the only step that takes keys, and 6 to 10 close it.
     * animStyle 1, 2 or 3 makes the clip grow vertically, horizontally or both ways.
     */
    int animFrame = 0;
    int animStyle = 0;
    /**
     * Selects the confirm text and the action carried out on yes: 0 runs the progress wipe, 1
     * moves to the exit state -7.
     */
    byte menuOption = 0;
    /**
     * Answer on the confirm and more-games panels: 0 for action 3, 1 for action 5 or 10. It is
     * carried out when the closing animation reaches step 10.
     */
    byte choice = 0;
    Image image;
    /**
     * Story index 0 to 7 shown by the story screen.
     */
    byte selectedStory = 0;

    Image celebrationImage;
    Image celebrationText;
    Image[] mapImages;
    /**
     * One highlight overlay per map location, indexed by location - 1.
     */
    Image[] locationHighlights;
    /**
     * Current map location, counted from 1, on the level select and story screens. It indexes
     * layoutTable, walkerPositions and locationImagePositions at location - 1.
     */
    byte location = 1;
    int scrollX = 0;
    int scrollY = 0;
    byte[] reveal;
    /**
     * Which of the two games at the current location is selected, 0 or 1.
     */
    byte stageGame = 0;
    Image gamePicture;
    Image npcImage2;
    Image npcImage3;
    /**
     * Set for one frame after the second npc_3 cell is drawn, so that the next frame draws the
     * third cell.
     */
    byte blinkFlag = 0;
    int panelY = 0;

    int lastHint = 0;
    /**
     * Game index whose description state 1 shows in a game, or -1 when the intro text is shown
     * outside one.
     */
    int helpGame = 0;
    /**
     * Current text page. The key handlers clamp it to 0 .. pageCount - 1.
     */
    byte textPage = 0;
    Image logoImage2;
    /**
     * Working volume 0 to 10 edited on the settings screen. restartSession uses it while gameState
     * is 2 or the sound is off.
     */
    byte sessionLevel = 0;
    /**
     * Settings row: 0 is sound on or off, 1 is the volume.
     */
    byte settingsRow = 0;

    public static final byte MODE_ONE = 1;
    public static final byte MODE_TWO = 2;
    public static final byte MODE_THREE = 3;
    public static final byte MODE_FOUR = 4;

    public int keyCode;
    /**
     * Disclaimer scroll offset in pixels, kept from 0 to textHeight - 240. scrollUp and scrollDown
     * are set by presses and cleared by releases. textScrolling and moreText decide which arrows
     * drawDisclaimer shows.
     */
    public static int textScroll;
    public boolean scrollUp;
    public boolean scrollDown;
    public boolean textScrolling;
    public boolean moreText;
    /**
     * Splash sweep state. splashBars holds the width of each trailing bar, barCount how many are
     * drawn, barX the sweep edge and barSpeed its pixels per frame.
     */
    byte[] splashBars;
    byte barCount;
    int barHeight;
    int barX;
    int barSpeed;
    int splashX;
    int splashW;
    int splashY;
    int barGap;
    int[] barColors;

    /**
     * Loading step 0 to 9. Each update loads one resource group, and the bar shows loadingStep / 9
     * of its full width.
     */
    byte loadingStep = 0;

    int slideTimer = 12;
    /**
     * Offset from -3 to 3 that bobs the highlighted yes or no label by one pixel per frame; bobDir
     * gives the direction of travel.
     */
    byte bobOffset = 0;
    boolean bobDir = false;

    Image soundPromptImage;
    /**
     * Open state of each game index 0 to 15, where stage i covers indices 2i and 2i + 1: 2 means
     * open, 0 means closed. The level select and the gallery rebuild it on entry from the current
     * medal tallies.
     */
    byte[] cellStates = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Grid cursor on the gallery, and the game chosen on the stage screen; both run from 0 to 3.
     */
    byte gridCol = 0;
    byte gridRow = 0;
    /**
     * Gallery medal counts per tier, filled by enterGallery.
     */
    int[] counts;
    /**
     * Frame counter for the marquee of long game names. Key handlers set it to -15 to restart the
     * scroll.
     */
    int animTick = 0;
    /**
     * Spark state per effect row and spark. A value of 0 or less means free, and a started spark
     * counts down once per draw. Positions are kept in sparkX and sparkY.
     */
    int[][] sparkState;
    int[][] sparkX;
    int[][] sparkY;
    Image sparkImage;
    int tempScroll = 0;
    boolean scrollRight = false;
    /**
     * Frames left on the pressed look of each arrow button. Handlers set an entry to 3, and the
     * update steps count it down.
     */
    byte[] cooldowns;
    /**
     * When nonzero, the last title menu entry is added to the range the cursor can reach.
     */
    byte hasContinue = 0;
    boolean uiBusy = false;
    String[] menuLabelsA;
    String[] menuLabelsB;
    String[] menuLabelsC;
    Image[] cellImages;
    String[] labelsD;
    byte[] bytesA;
    byte phaseTwo = 0;
    boolean[][] gotoFlags;

    public static final String[] regionCodes = { "BEJ", "SIM", "TET", "BLK", "LOG" };
    byte pageIndex = 0;
    byte pageCount = 0;
    byte spareByte = 0;
    public static TextBox disclaimerBox;

    public GameCanvas(MainMIDlet mainMIDlet, Display display2) {
        this.display = display2;
        this.midlet = mainMIDlet;
        // The record helper must exist before the loadData call below.
        saveStore = new RecordStoreHelper();
        // Read from the application descriptor; the more-games screen passes it to midlet.openUrl.
        moreGamesUrl = mainMIDlet.getAppProperty("MoreGames_WAP_URI");
        // Seed the names and tier scores of all 16 games before loading, so missing records keep
        // these defaults.
        for (int i = 0; i < 16; i++) {
            bestNames[i][0] = "COM ";
            bestNames[i][1] = "COM ";
            bestNames[i][2] = "COM ";
            bestScores[i + 16][0] = GameData.medalScores[i][0];
            bestScores[i + 16][1] = GameData.medalScores[i][1];
            bestScores[i + 16][2] = GameData.medalScores[i][2];
        }
        random = new Random();
        // Reads disclaimerPending, midlet.level and savedLevel now. The other slots are read in
        // loading step 6.
        loadData(1);
        // lastState differs from gameState, so the first frame runs enterLogo; exitScreen has no
        // case for -1 and does nothing.
        lastState = -1;
        gameState = -2;
        eventCount = 0;
        eventQueue = new int[5][2];
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        resources = new ResourceLoader();
        // These images are needed by screens that draw before loading finishes, and by the corner
        // and arrow helpers throughout.
        iconImage = resources.load("icon1");
        uiImage = resources.load("ui");
        arrowImage = resources.load("icon2");
        inGame = false;
        setFullScreenMode(true);
        startMode = 0;
        // The engine gets this canvas; it is released only through releaseGameEngine.
        engine = new GameEngine(this);
        // Only sets the flags that run() loops on.
        startLoop();
    }

    public void restartSession() {
        // Callers set sessionActive just before calling, so the playing track stops before the
        // player is replaced. This is skipped while the sound prompt is the current screen.
        if (this.sessionActive && lastState != S_SOUND_PROMPT) {
            sound.stop();
            sound.release();
        }
        // The player is always closed and rebuilt, so every restart begins on a fresh SoundPlayer.
        if (sound != null) {
            sound.close();
        }
        sound = null;
        sound = new SoundPlayer(1, 3);
        // The settings screen, or a sound-off state, uses the working volume sessionLevel;
        // everywhere else uses savedLevel. Example: savedLevel 6 and sessionLevel 3 give volume 3
        // on settings and 6 elsewhere.
        if (gameState == 2 || savedLevel <= 0) {
            sound.setVolume(sessionLevel);
        } else {
            sound.setVolume(savedLevel);
        }
    }

    public void releaseGameEngine() {
        // The engine is kept while a game is running.
        if (!inGame && engine != null) {
            engine.release();
            engine = null;
        }
    }

    public void startLoop() {
        running = true;
        paused = false;
    }

    public void stopLoop() {
        running = false;
    }

    protected void hideNotify() {
        // Frame work in run() stops until showNotify clears this flag.
        paused = true;
        // The popup needs messageBox, which exists from loading step 4 on, and firstRun.
        if (GameStrings.pauseMessage != "" && messageBox != null && firstRun) {
            popupShown = true;
            messageBox.setSize(240, 320);
            messageBox.setText(GameStrings.pauseMessage);
            // Inside a game, playing music is stopped and marked for restart on dismissal, unless
            // the engine's menuCode is 46 or 42. Outside a game the same happens except on the
            // sound prompt.
            if (inGame && engine.menuCode != 46 && engine.menuCode != 42) {
                if (sessionActive) {
                    pendingPopup = true;
                    sessionActive = false;
                    sound.stop();
                    sound.release();
                }
            } else if (sessionActive && gameState != S_SOUND_PROMPT) {
                pendingPopup = true;
                sessionActive = false;
                sound.stop();
                sound.release();
            }
            return;
        }
    }

    protected void showNotify() {
        // The player is rebuilt on every show, with the same volume rule as restartSession.
        paused = false;
        if (sound != null) {
            sound.close();
        }
        sound = null;
        sound = new SoundPlayer(1, 3);
        if (gameState == 2 || savedLevel <= 0) {
            sound.setVolume(sessionLevel);
        } else {
            sound.setVolume(savedLevel);
        }
        // Music recovery after the popup runs only when resumeFlag is set, and the flag is cleared
        // afterwards.
        if (this.resumeFlag) {
            try {
                if (pendingPopup) {
                    // Music resumes only with sound on: track 2 in the world with menuCode 42,
                    // track 0 otherwise.
                    if (this.savedLevel > 0) {
                        this.sessionActive = true;
                        restartSession();
                        if (gameState == -5 && engine.menuCode == 42) {
                            sound.play(2);
                        } else {
                            sound.play(0);
                        }
                        sound.setLoop(-1);
                    }
                    pendingPopup = false;
                    popupShown = false;
                } else if (popupShown) {
                    popupShown = false;
                }
                this.resumeFlag = false;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public void run() {
        while (this.running) {
            try {
                // While paused, the loop spins without doing any frame work.
                if (!this.paused) {
                    frameStart = System.currentTimeMillis();
                    // The order matters. Keys go to the screen still in lastState; then its leave
                    // step and the new screen's enter step run. The update and the draw that
                    // follow therefore already see the new screen.
                    handleKeys();
                    exitScreen();
                    tickCurrentScreen();
                    updateScreen();
                    // A nonzero pendingCommand from the midlet requests a track. The current track
                    // stops and, with sound on, track pendingCommand - 1 loops; for example 3
                    // plays track 2. The request is then cleared.
                    if (this.midlet.pendingCommand != 0) {
                        if (this.sessionActive) {
                            this.sessionActive = false;
                            sound.stop();
                            sound.release();
                        }
                        if (this.savedLevel > 0 && !this.sessionActive) {
                            this.sessionActive = true;
                            restartSession();
                            sound.play(this.midlet.pendingCommand - 1);
                            sound.setLoop(-1);
                        }
                        this.midlet.pendingCommand = 0;
                    }
                    repaint();
                    try {
                        // Blocks until paint has run, so drawing is done before the next frame
                        // changes state.
                        serviceRepaints();
                    } catch (Exception e) {
                    }
                    // Yields until more than frameDelay ms have passed since frameStart, then
                    // sleeps 10 ms more. A frameDelay of 100 therefore gives frames of at least
                    // 111 ms. skipFrameWait skips the wait altogether.
                    if (!skipFrameWait) {
                        Thread.yield();
                        while (System.currentTimeMillis() - frameStart <= frameDelay) {
                            Thread.yield();
                        }
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            } catch (Exception exception) {
                // An exception ends only the current frame; the loop keeps running.
                exception.printStackTrace();
            }
        }
    }

    void spawnParticles(int slot, int count, int startX, int startY, int spreadX, int spreadY, int baseLife) {
        int index = -1;
        // A slot outside 0..9 asks for the first free group, and nothing spawns when none is free.
        // A valid slot overwrites whatever group was there.
        if (slot < 0 || slot > this.particles.length - 1) {
            for (int i = 0; i < this.particles.length; i++) {
                if (this.particles[i] == null) {
                    this.particles[i] = new int[count][5];
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                return;
            }
        } else {
            this.particles[slot] = new int[count][5];
            index = slot;
        }
        // All particles start at one point and split into four equal quarters by the signs of
        // their speeds. With count 20, indices 0-4 get negative x and y, 5-9 negative x and
        // positive y, 10-14 positive x and negative y, and 15-19 both positive.
        for (int i = 0; i < count; i++) {
            this.particles[index][i][0] = startX;
            this.particles[index][i][1] = startY;
            if (i < count / 4) {
                this.particles[index][i][2] = -GameUtil.randomInt(spreadX);
                this.particles[index][i][3] = -GameUtil.randomInt(spreadY);
            } else if (i < count / 2) {
                this.particles[index][i][2] = -GameUtil.randomInt(spreadX);
                this.particles[index][i][3] = GameUtil.randomInt(spreadY);
            } else if (i < (count * 3) / 4) {
                this.particles[index][i][2] = GameUtil.randomInt(spreadX);
                this.particles[index][i][3] = -GameUtil.randomInt(spreadY);
            } else {
                this.particles[index][i][2] = GameUtil.randomInt(spreadX);
                this.particles[index][i][3] = GameUtil.randomInt(spreadY);
            }
            // Life is baseLife plus GameUtil.randomInt(5), so particles of one burst fade at
            // slightly different times.
            this.particles[index][i][4] = GameUtil.randomInt(5) + baseLife;
            // A zero x speed becomes 1 on rolls below 33 and -1 on rolls below 66; otherwise it
            // stays 0.
            if (this.particles[index][i][2] == 0) {
                int roll = GameUtil.randomInt(100);
                if (roll < 33) {
                    this.particles[index][i][2] = this.particles[index][i][2] + 1;
                } else if (roll < 66) {
                    this.particles[index][i][2] = this.particles[index][i][2] - 1;
                }
            }
        }
    }

    boolean updateParticles(int[][] pts) {
        // Returns true when no particle has frames left, which includes an empty group; callers
        // then free the slot.
        boolean allDone = true;
        for (int i = 0; i < pts.length; i++) {
            if (pts[i][4] > 0) {
                allDone = false;
                // The position moves by the current speed before the speeds change.
                pts[i][0] = pts[i][0] + pts[i][2];
                pts[i][1] = pts[i][1] + pts[i][3];
                // Horizontal speed decays toward 1 or -1. Above 1 it drops by 1 or 2 on rolls
                // below 66; below -1 it rises the same way.
                if (pts[i][2] > 1) {
                    int roll = GameUtil.randomInt(100);
                    if (roll < 33) {
                        pts[i][2] = pts[i][2] - 1;
                    } else if (roll < 66) {
                        pts[i][2] = pts[i][2] - 2;
                    }
                } else if (pts[i][2] < -1) {
                    int roll = GameUtil.randomInt(100);
                    if (roll < 33) {
                        pts[i][2] = pts[i][2] + 1;
                    } else if (roll < 66) {
                        pts[i][2] = pts[i][2] + 2;
                    }
                }
                // Vertical speed is pulled toward 4. Above 4 it may drop by 1, below 0 it may rise
                // by 2, and from 0 to 3 it may rise by 1, each on a roll below 50. A particle
                // thrown upward therefore turns and falls.
                if (pts[i][3] > 4) {
                    if (GameUtil.randomInt(100) < 50) {
                        pts[i][3] = pts[i][3] - 1;
                    }
                } else if (pts[i][3] < 0) {
                    if (GameUtil.randomInt(100) < 50) {
                        pts[i][3] = pts[i][3] + 2;
                    }
                } else if (pts[i][3] < 4 && GameUtil.randomInt(100) < 50) {
                    pts[i][3] = pts[i][3] + 1;
                }
                pts[i][4] = pts[i][4] - 1;
            }
        }
        return allDone;
    }

    void drawParticles(Graphics graphics, int[][] pts, int dotColor, int haloColor, int size, boolean lined) {
        for (int i = 0; i < pts.length; i++) {
            // Only live particles are drawn, one speed step ahead of their stored position.
            if (pts[i][4] > 0) {
                // Lined mode draws a line from the position toward the next step, then a size by
                // size square at the line's end.
                if (lined) {
                    // A haloColor of 0 or less gives each particle a random colour: every channel
                    // is 150 plus randomInt(100), and one random channel is forced to 255.
                    if (haloColor > 0) {
                        graphics.setColor(haloColor);
                    } else {
                        int[] rgb = new int[3];
                        for (int c = 0; c < 3; c++) {
                            rgb[c] = GameUtil.randomInt(100) + 150;
                        }
                        rgb[GameUtil.randomInt(3)] = 255;
                        graphics.setColor(rgb[0], rgb[1], rgb[2]);
                    }
                    graphics.drawLine(pts[i][0], pts[i][1], pts[i][0] + pts[i][2] + size / 2,
                            pts[i][1] + pts[i][3] + size / 2);
                    graphics.setColor(dotColor);
                    graphics.fillRect(pts[i][0] + pts[i][2], pts[i][1] + pts[i][3], size, size);
                } else {
                    // Dot mode with a positive haloColor draws a size + 2 circle in that colour
                    // behind a size circle offset by one pixel. Without one it draws a plain
                    // square.
                    if (haloColor > 0) {
                        graphics.setColor(haloColor);
                        graphics.fillArc(pts[i][0] + pts[i][2], pts[i][1] + pts[i][3], size + 2, size + 2, 0, 360);
                        graphics.setColor(dotColor);
                        graphics.fillArc(pts[i][0] + pts[i][2] + 1, pts[i][1] + pts[i][3] + 1, size, size, 0, 360);
                    } else {
                        graphics.setColor(dotColor);
                        graphics.fillRect(pts[i][0] + pts[i][2], pts[i][1] + pts[i][3], size, size);
                    }
                }
            }
        }
    }

    // Runs the enter step of a screen once after a state change.
    public void tickCurrentScreen() {
        // The engine ticks each world frame once inGame is set. On the entry frame inGame is still
        // false here, so enterWorld supplies that frame's tick.
        if (gameState == -5 && engine != null && inGame) {
            engine.tick();
        }
        // Enter steps run only once per change of gameState.
        if (gameState == lastState) {
            return;
        }
        // State -21 has no enter step. enterLevelSelect switches to it after loading everything
        // the celebration draws, and the copy below then records -21 directly.
        switch (gameState) {
            case -24:
                enterDisclaimer();
                break;
            case -23:
                enterMoreGames();
                break;
            case -20:
                enterConfirm();
                break;
            case -19:
                enterStory();
                break;
            case -18:
                enterStageGames();
                break;
            case -17:
                enterLevelSelect();
                break;
            case -16:
                enterRecords();
                break;
            case -15:
                enterGallery();
                break;
            case -13:
                enterGameInfo();
                break;
            case S_SOUND_PROMPT:
                enterSoundPrompt();
                break;
            case -9:
                enterSplash();
                break;
            case -8:
            case 1:
                enterTextPages();
                break;
            case -7:
                enterExit();
                break;
            case -6:
                enterQuitPrompt();
                break;
            case -5:
                enterWorld();
                break;
            case -4:
                enterMainMenu();
                break;
            case -3:
                enterLoading();
                break;
            case -2:
                enterLogo();
                break;
            case 0:
                enterTitle();
                break;
            case 2:
                enterSettings();
                break;
            default:
                break;
        }
        // lastState is updated only after the enter step, so that step still sees the previous
        // screen in lastState. enterMainMenu relies on this to tell a return from the world.
        lastState = gameState;
    }

    // Per-frame update; after a long idle time a pause message is shown.
    public void updateScreen() {
        // While a popup is up, nothing below runs: there is no idle count, no tick and no screen
        // update, so the current screen stays frozen.
        if (!pendingPopup && !popupShown) {
            // After 450 idle frames the pause popup is raised, except while lastState is -14. Any
            // key press resets the count.
            if (this.idleTicks > 450 && lastState != -14 && messageBox != null) {
                popupShown = true;
                messageBox.setSize(240, 320);
                messageBox.setText(GameStrings.pauseMessage);
                // In a game, unless the engine's activeCode is 46 or 42, play drops to the pause
                // menu and music stops. pendingPopup stays clear on this path, so dismissing the
                // popup does not restart the music.
                if (inGame && engine.activeCode != 46 && engine.activeCode != 42) {
                    this.menuIndex = 1;
                    gameState = -4;
                    if (sessionActive) {
                        sessionActive = false;
                        sound.stop();
                        sound.release();
                    }
                } else if (sessionActive && lastState != S_SOUND_PROMPT) {
                    pendingPopup = true;
                    sessionActive = false;
                    sound.stop();
                    sound.release();
                }
                // The player is rebuilt with the restartSession volume rule, and the idle count
                // starts over.
                if (sound != null) {
                    sound.close();
                }
                sound = null;
                sound = new SoundPlayer(1, 3);
                if (gameState == 2 || savedLevel <= 0) {
                    sound.setVolume(sessionLevel);
                } else {
                    sound.setVolume(savedLevel);
                }
                this.idleTicks = 0;
            } else {
                this.idleTicks = this.idleTicks + 1;
            }
            if (tick < 252000) {
                tick = tick + 1;
            } else {
                tick = 1;
            }
            // Updates go to lastState, so a gameState set during an update is entered on the next
            // frame.
            switch (lastState) {
                case -24:
                    updateDisclaimerScroll();
                    break;
                case -23:
                    updateMoreGames();
                    break;
                case -21:
                    updateCelebration();
                    break;
                case -20:
                    updateConfirm();
                    break;
                case -19:
                    updateStory();
                    break;
                case -18:
                    updateStageGames();
                    break;
                case -17:
                    updateLevelSelect();
                    break;
                case -16:
                    updateRecords();
                    break;
                case -15:
                    updateGallery();
                    break;
                case -13:
                    updateGameInfo();
                    break;
                case S_SOUND_PROMPT:
                    updateSoundPrompt();
                    break;
                case -9:
                    updateSplash();
                    break;
                case -8:
                case 1:
                    updateTextPages();
                    break;
                case -7:
                    updateExit();
                    break;
                case -6:
                    updateQuitPrompt();
                    break;
                case -5:
                    updateWorld();
                    break;
                case -4:
                    updateMainMenu();
                    break;
                case -3:
                    updateLoading();
                    break;
                case -2:
                    updateLogo();
                    break;
                case 0:
                    updateTitle();
                    break;
                case 2:
                    updateSettings();
                    break;
                default:
                    break;
            }
        }
    }

    protected void paint(Graphics graphics) {
        // Each paint starts from a full-screen clip, and the screen draws narrow it as they go.
        graphics.setClip(0, 0, 240, 320);
        // Either popup covers the whole screen with messageBox text on black.
        if (pendingPopup) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            messageBox.drawPageText(graphics, 0, 0, -1, 0);
        } else if (popupShown) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            messageBox.drawPageText(graphics, 0, 0, -1, 0);
        } else {
            // Drawing follows lastState, the screen whose enter step has already run.
            switch (lastState) {
                case -24:
                    drawDisclaimer(graphics);
                    break;
                case -23:
                    drawMoreGames(graphics);
                    break;
                case -21:
                    drawCelebration(graphics);
                    break;
                case -20:
                    drawConfirm(graphics);
                    break;
                case -19:
                    drawStory(graphics);
                    break;
                case -18:
                    drawStageGames(graphics);
                    break;
                case -17:
                    drawLevelSelect(graphics);
                    break;
                case -16:
                    drawRecords(graphics);
                    break;
                case -15:
                    drawGallery(graphics);
                    break;
                case -13:
                    drawGameInfo(graphics);
                    break;
                case S_SOUND_PROMPT:
                    drawSoundPrompt(graphics);
                    break;
                case -9:
                    drawSplash(graphics);
                    break;
                case -8:
                case 1:
                    drawTextPages(graphics);
                    break;
                case -7:
                    drawExit(graphics);
                    break;
                case -6:
                    drawQuitPrompt(graphics);
                    break;
                case -5:
                    drawEngine(graphics);
                    break;
                case -4:
                    drawMainMenu(graphics);
                    break;
                case -3:
                    drawLoadingBar(graphics);
                    break;
                case -2:
                    drawLogo(graphics);
                    break;
                case 0:
                    drawTitle(graphics);
                    break;
                case 2:
                    drawSettings(graphics);
                    break;
                default:
                    break;
            }
        }
    }

    // Runs the leave step of the previous screen on a state change.
    public void exitScreen() {
        // Runs before tickCurrentScreen, while lastState still names the screen being left.
        if (gameState == lastState) {
            return;
        }
        switch (lastState) {
            case -24:
                releaseDisclaimer();
                break;
            case -23:
                releaseMoreGames();
                break;
            case -21:
                releaseCelebration();
                break;
            case -20:
                releaseConfirm();
                break;
            case -19:
                releaseStory();
                break;
            case -18:
                releaseStageGames();
                break;
            case -17:
                releaseLevelSelect();
                break;
            case -16:
                releaseRecords();
                break;
            case -15:
                releaseGallery();
                break;
            case -13:
                releaseGameInfo();
                break;
            case S_SOUND_PROMPT:
                releaseSoundPrompt();
                break;
            case -9:
                releaseSplash();
                break;
            case -8:
            case 1:
                releaseTextPages();
                break;
            case -7:
                releaseExit();
                break;
            case -6:
                releaseQuitPrompt();
                break;
            case -5:
                releaseWorld();
                break;
            case -4:
                releaseMainMenu();
                break;
            case -3:
                releaseLoading();
                break;
            case -2:
                releaseLogo();
                break;
            case 0:
                releaseTitle();
                break;
            case 2:
                releaseSettings();
                break;
            default:
                break;
        }
    }

    public synchronized void keyPressed(int keycode) {
        // Any press resets the idle count, even one that only dismisses a popup.
        this.idleTicks = 0;
        // While a popup is up, only action 10 does anything, and no event is queued.
        if (pendingPopup) {
            if (Layout.mapKeyCode(keycode) == 10) {
                // Music comes back only with sound on: track 2 for the world with menuCode 42,
                // track 1 for the world otherwise, and track 0 on other screens.
                if (savedLevel > 0) {
                    sessionActive = true;
                    restartSession();
                    if (gameState == -5 && engine.menuCode == 42) {
                        sound.play(2);
                    } else if (gameState == -5) {
                        sound.play(1);
                    } else {
                        sound.play(0);
                    }
                    sound.setLoop(-1);
                }
                pendingPopup = false;
                popupShown = false;
                // Re-arms the engine step that the popup cut off, chosen by menuCode: 47 calls
                // startReadyCountdown(50), 48 showNextTarget(52), 50 showFirstTarget(52), 51
                // startMissCountdown(50), 53 clears slotValues 5 to 8 and 56 calls
                // restartNameEntry(0). handleMainMenuKey repeats this on resume.
                if (gameState == -5) {
                    switch (engine.menuCode) {
                        case 47:
                            engine.startReadyCountdown(50);
                            break;
                        case 48:
                            engine.showNextTarget(52);
                            break;
                        case 50:
                            engine.showFirstTarget(52);
                            break;
                        case 51:
                            engine.startMissCountdown(50);
                            break;
                        case 53:
                            engine.slotValues[5] = 0;
                            engine.slotValues[6] = 0;
                            engine.slotValues[7] = 0;
                            engine.slotValues[8] = 0;
                            break;
                        case 56:
                            engine.restartNameEntry(0);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else if (popupShown) {
            // With a plain popup, action 10 hides it and re-arms the engine the same way, without
            // touching music.
            if (Layout.mapKeyCode(keycode) == 10) {
                popupShown = false;
                if (gameState == -5) {
                    switch (engine.menuCode) {
                        case 47:
                            engine.startReadyCountdown(50);
                            break;
                        case 48:
                            engine.showNextTarget(52);
                            break;
                        case 50:
                            engine.showFirstTarget(52);
                            break;
                        case 51:
                            engine.startMissCountdown(50);
                            break;
                        case 53:
                            engine.slotValues[5] = 0;
                            engine.slotValues[6] = 0;
                            engine.slotValues[7] = 0;
                            engine.slotValues[8] = 0;
                            break;
                        case 56:
                            engine.restartNameEntry(0);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            // With no popup, the press joins the queue as type 1 with its mapped action; it is
            // dropped when five events are already waiting.
            if (this.eventCount < 5) {
                this.eventQueue[this.eventCount][0] = 1;
                this.eventQueue[this.eventCount++][1] = Layout.mapKeyCode(keycode);
            }
        }
    }

    public synchronized void keyReleased(int i) {
        // Releases are queued even during a popup, and handleKeys delivers them to the screen.
        if (this.eventCount < 5) {
            this.eventQueue[this.eventCount][0] = 2;
            this.eventQueue[this.eventCount++][1] = Layout.mapKeyCode(i);
        }
    }

    // Dispatches the queued key presses (1) and releases (2) to the current screen.
    public synchronized void handleKeys() {
        // eventIndex walks the queue in arrival order. Each screen has its own press and release
        // handler.
        this.eventIndex = 0;
        switch (lastState) {
            case -24:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleDisclaimerKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleDisclaimerRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case -23:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleMoreGamesKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleMoreGamesRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case -21:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleCelebrationKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleCelebrationRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case -20:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleConfirmKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleConfirmRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case -19:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleStoryKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleStoryRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case -18:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleStageGamesKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleStageGamesRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case -17:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleLevelKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleLevelRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case -16:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleRecordsKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleRecordsRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case -15:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleGalleryKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleGalleryRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case -13:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleGameInfoKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleGameInfoRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case S_SOUND_PROMPT:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleSoundPromptKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleSoundPromptRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case -9:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleSplashKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleSplashRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case -8:
            case 1:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleTextPagesKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleTextPagesRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case -6:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleQuitPromptKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleQuitPromptRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case -5:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleEngineKeyPress(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleEngineKeyRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case -4:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleMainMenuKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleMainMenuRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case -2:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleLogoKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleLogoRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            case 0:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleTitleKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    // The title screen ignores releases but still steps past them.
                    this.eventIndex++;
                }
                break;
            case 2:
                while (this.eventIndex < this.eventCount) {
                    if (this.eventQueue[this.eventIndex][0] == 1) {
                        handleSettingsKey(this.eventQueue[this.eventIndex++][1]);
                        continue;
                    }
                    handleSettingsRelease(this.eventQueue[this.eventIndex++][1]);
                }
                break;
            default:
                break;
        }
        // The queue always empties, so events for a screen without a case here, such as -7, are
        // dropped.
        this.eventCount = 0;
    }

    private void enterMainMenu() {
        // Leftover celebration particles are dropped.
        for (int i = 0; i < this.particles.length; i++) {
            if (this.particles[i] != null) {
                this.particles[i] = null;
            }
        }
        // Coming back from the world, the panel opens from step 0 with a random style. From any
        // other screen it starts fully open at step 5, so returning from settings, the text pages
        // or the quit prompt skips the animation.
        if (lastState == -5) {
            this.animFrame = 0;
            this.animStyle = GameUtil.randomInt(3) + 1;
        } else {
            this.animFrame = 5;
        }
        // On the title menu, the background images load once and stay cached in menuImages.
        if (!inGame) {
            if (menuImages == null) {
                this.menuImages = new Image[7];
                this.menuImages[0] = resources.load("menubg5");
                this.menuImages[1] = resources.load("menubg6");
                this.menuImages[2] = resources.load("menubg7");
                this.menuImages[3] = resources.load("menubg8");
                this.menuImages[4] = resources.load("menubg9");
                this.menuImages[5] = resources.load("menushu");
                this.menuImages[6] = resources.load("menu7");
            }
            if (this.menuImage == null) {
                this.menuImage = resources.load("menu6");
            }
            // Music starts here if sound is on and nothing is playing.
            if (this.savedLevel > 0 && !this.sessionActive) {
                this.sessionActive = true;
                restartSession();
                sound.play(0);
                sound.setLoop(-1);
            }
            // The first title entry is hidden until storySeen[0] is set, so the cursor moves off
            // it.
            if (this.storySeen[0] == 0 && this.menuIndex == 1) {
                this.menuIndex = 2;
            }
        } else {
            // The pause menu image is loaded on every entry and dropped by releaseMainMenu, and
            // music stops while the game is paused.
            this.pauseMenuImage = resources.load("menu");
            if (this.sessionActive) {
                this.sessionActive = false;
                sound.stop();
                sound.release();
            }
        }
    }

    private void updateMainMenu() {
        // Advances steps 0 to 4 and 6 to 9 by one per frame, and holds at 5 (open) and at 10.
        if (this.animFrame != 5 && this.animFrame != 10 && this.animFrame < 10) {
            this.animFrame++;
        }
    }

    public void drawBackground(Graphics graphics, boolean scrolling) {
        // bandY[0] is the row of the first tile strip; bandY[1] is both the split between the two
        // fill colours and the row of the second strip.
        int[] bandY = { 175, 213, 261, 235 };
        int offset = 0;
        // With scrolling on, tick is the scroll offset.
        if (scrolling) {
            offset = tick;
        }
        graphics.setColor(1554941);
        graphics.fillRect(0, 0, 240, bandY[1]);
        graphics.setColor(1145851);
        graphics.fillRect(0, bandY[1], 240, 320 - bandY[1]);
        // The first strip moves 1 px per frame. Drawing 240 / width + 2 tiles covers the screen
        // plus the shifted part. Example: 40 px tiles at tick 57 start at x = -17, and eight tiles
        // are drawn.
        for (int i = 0; i < (240 / this.menuImages[0].getWidth()) + 2; i++) {
            graphics.drawImage(this.menuImages[0],
                    0 + (i * this.menuImages[0].getWidth()) - (offset % this.menuImages[0].getWidth()), bandY[0], 0);
        }
        // The second strip moves 2 px per frame: (offset % (width / 2)) * 2 wraps once a full tile
        // width has scrolled.
        for (int i = 0; i < (240 / this.menuImages[1].getWidth()) + 2; i++) {
            graphics.drawImage(this.menuImages[1],
                    0 + (i * this.menuImages[1].getWidth()) - ((offset % (this.menuImages[1].getWidth() / 2)) * 2),
                    bandY[1], 0);
        }
        graphics.drawImage(this.menuImages[4], 0, 0, 0);
        // menuImages[2] and [3] alternate every frame under the second strip.
        graphics.drawImage(this.menuImages[2 + (offset % 2)], 0, bandY[1] + this.menuImages[1].getHeight(), 0);
    }

    private void drawMainMenu(Graphics graphics) {
        if (inGame) {
            // Pause menu: the engine scene is drawn as the backdrop, then a panel at step
            // animFrame.
            ClipHelper.setRect(0, 0, 240, 320);
            engine.drawScene(graphics);
            String[] menuItems = GameStrings.pauseMenuItems;
            int itemTop = 105;
            ClipHelper.setRect(0, 0, 320, 320);
            int y;
            if (this.animFrame > 5) {
                GameUtil.drawPanel(graphics, this.uiImage, 10, itemTop, 220, 110, 14 - this.animFrame, 5,
                        this.animStyle);
                y = 10 - this.animFrame;
            } else {
                GameUtil.drawPanel(graphics, this.uiImage, 10, itemTop, 220, 110, this.animFrame, 5, this.animStyle);
                y = this.animFrame;
            }
            // Before the panel is fully open, the items are clipped to its growing area, inset by
            // 3 px. Example: style 1 at y = 2 gives height 110 * 2 / 5 = 44, a top of 105 + 33 + 3
            // = 141 and a clip height of 38.
            if (y < 5) {
                if (this.animStyle == 1) {
                    ClipHelper.setRect(13, itemTop + ((110 - ((110 * y) / 5)) / 2) + 3, 214,
                            ((110 * y) / 5) - 6);
                } else if (this.animStyle == 2) {
                    ClipHelper.setRect(10 + ((220 - ((220 * y) / 5)) / 2) + 3, itemTop + 3,
                            ((220 * y) / 5) - 6, 104);
                } else if (this.animStyle == 3) {
                    ClipHelper.setRect(10 + ((220 - ((220 * y) / 5)) / 2) + 3,
                            itemTop + ((110 - ((110 * y) / 5)) / 2) + 3, ((220 * y) / 5) - 6,
                            ((110 * y) / 5) - 6);
                }
            } else {
                ClipHelper.setRect(13, itemTop + 3, 214, 104);
            }
            itemTop += 14;
            ClipHelper.clipRect(graphics, 0, 0, 240, 320);
            // Items sit 16 px apart from itemTop. The arrow shows only once the panel is fully
            // open, and entry 0 is skipped while storySeen[0] is clear.
            for (int i2 = this.storySeen[0] != 0 ? 0 : 1; i2 < menuItems.length; i2++) {
                if (i2 == this.menuIndex - 1) {
                    if (y == 5) {
                        drawArrowKey(graphics, 18, itemTop + (i2 * 16) + 3, 1, true);
                    }
                    ClipHelper.clipRect(graphics, 0, 0, 240, 320);
                    graphics.setClip(50, itemTop + (i2 * 16), 120, 16);
                    // pauseMenuImage stacks all entries in 16 px rows. Drawing it at itemTop and clipping
                    // to row i shows entry i in place.
                    graphics.drawImage(this.pauseMenuImage, 50, (itemTop + (i2 * 16)) - (i2 * 16), 0);
                } else {
                    graphics.setClip(50, itemTop + (i2 * 16), 120, 16);
                    graphics.drawImage(this.pauseMenuImage, 50, (itemTop + (i2 * 16)) - (i2 * 16), 0);
                }
            }
        } else {
            // On the title menu, menuImages[6] is laid out as two 120 px columns of 20 px rows.
            // The selected entry is cut from the left column; the others come from the right
            // column by drawing the image 120 px further left.
            String[] menuItems = GameStrings.titleMenuItems;
            int itemTop = 110;
            drawBackground(graphics, true);
            graphics.drawImage(this.menuImage, 120, 0, 17);
            for (int i3 = this.storySeen[0] != 0 ? 0 : 1; i3 < menuItems.length; i3++) {
                if (i3 == this.menuIndex - 1) {
                    graphics.setClip(5, itemTop + (i3 * 20), 120, 20);
                    graphics.drawImage(this.menuImages[6], 5, (itemTop + (i3 * 20)) - (i3 * 20), 0);
                } else {
                    graphics.setClip(5, itemTop + (i3 * 20), 120, 20);
                    graphics.drawImage(this.menuImages[6], -115, (itemTop + (i3 * 20)) - (i3 * 20), 0);
                }
            }
            graphics.setClip(0, 0, 240, 320);
            // Anchor 40 is BOTTOM | RIGHT, which pins menuImages[5] to the lower-right corner.
            graphics.drawImage(this.menuImages[5], 240, 320, 40);
        }
        GameUtil.drawCorner(graphics, this.iconImage, 1);
        ClipHelper.setRect(0, 0, 240, 320);
    }

    private void releaseMainMenu() {
        this.pauseMenuImage = null;
    }

    private void handleMainMenuKey(int action) {
        // Keys are ignored until the panel is fully open.
        if (this.animFrame != 5) {
            return;
        }
        switch (action) {
            case 2:
                // Action 2 moves up. In the pause menu it wraps from entry 1 to the last entry.
                if (inGame) {
                    if (this.menuIndex > 1) {
                        this.menuIndex--;
                        break;
                    }
                    this.menuIndex = GameStrings.pauseMenuItems.length;
                    break;
                }
                // On the title menu, entry 1 can be reached only when storySeen[0] is set. The
                // wrap target leaves out the last entry unless hasContinue is set: with seven
                // entries and hasContinue 0, it lands on 6.
                if (this.menuIndex > 2) {
                    this.menuIndex--;
                    break;
                }
                if (this.menuIndex > 1 && this.storySeen[0] != 0) {
                    this.menuIndex--;
                    break;
                }
                this.menuIndex = GameStrings.titleMenuItems.length - (this.hasContinue != 0 ? 0 : 1);
                break;
            case 5:
            case 10:
                // Pause menu entries: 1 resumes the world, 2 opens settings, 3 opens the text
                // pages (state 1, the current game's description) and 4 opens the quit prompt.
                if (inGame) {
                    switch (this.menuIndex) {
                        case 1:
                            // Resume restarts the engine's music, then re-arms its interrupted
                            // step the same way keyPressed does.
                            engine.resumeMusic();
                            gameState = -5;
                            switch (engine.menuCode) {
                                case 47:
                                    engine.startReadyCountdown(50);
                                    break;
                                case 48:
                                    engine.showNextTarget(52);
                                    break;
                                case 50:
                                    engine.showFirstTarget(52);
                                    break;
                                case 51:
                                    engine.startMissCountdown(50);
                                    break;
                                case 53:
                                    engine.slotValues[5] = 0;
                                    engine.slotValues[6] = 0;
                                    engine.slotValues[7] = 0;
                                    engine.slotValues[8] = 0;
                                    break;
                                case 56:
                                    engine.restartNameEntry(0);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            gameState = 2;
                            break;
                        case 3:
                            gameState = 1;
                            break;
                        case 4:
                            gameState = -6;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Title entries: 1 goes to -17; 2 goes to -19, or to confirm screen -20 with
                // menuOption 0 once storySeen[0] is set; 3 to -15; 4 to 2; 5 to 1; 6 to -8; and 7
                // to confirm screen -20 with menuOption 1.
                switch (this.menuIndex) {
                    case 1:
                        gameState = -17;
                        break;
                    case 2:
                        if (this.storySeen[0] != 0) {
                            this.menuOption = 0;
                            gameState = -20;
                            break;
                        }
                        this.selectedStory = 0;
                        gameState = -19;
                        break;
                    case 3:
                        gameState = -15;
                        break;
                    case 4:
                        gameState = 2;
                        break;
                    case 5:
                        gameState = 1;
                        break;
                    case 6:
                        gameState = -8;
                        break;
                    case 7:
                        this.menuOption = 1;
                        gameState = -20;
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                // Action 8 moves down, wrapping to entry 1 in the pause menu.
                if (inGame) {
                    if (this.menuIndex < GameStrings.pauseMenuItems.length) {
                        this.menuIndex++;
                        break;
                    }
                    this.menuIndex = 1;
                    break;
                }
                // The same last-entry rule applies when wrapping forward. Forward wrap lands on 1,
                // or on 2 while storySeen[0] is clear.
                if (this.menuIndex < GameStrings.titleMenuItems.length - (this.hasContinue != 0 ? 0 : 1)) {
                    this.menuIndex++;
                    break;
                }
                if (this.storySeen[0] != 0) {
                    this.menuIndex = 1;
                    break;
                }
                this.menuIndex = 2;
                break;
            default:
                break;
        }
    }

    private void handleMainMenuRelease(int action) {
    }

    private void enterConfirm() {
        // The text comes from confirmTexts[menuOption]; the panel opens from step 0 with a random
        // style.
        this.textBox.setSize(210, 100);
        this.textBox.setText(GameStrings.confirmTexts[this.menuOption]);
        this.textPage = 0;
        this.animFrame = 0;
        this.animStyle = GameUtil.randomInt(3) + 1;
    }

    private void updateConfirm() {
        // While open (step 5) the panel waits for handleConfirmKey, which sets step 6. It then
        // closes to step 10, where the choice is carried out and the step resets to 0.
        if (this.animFrame != 5) {
            if (this.animFrame == 10) {
                this.animFrame = 0;
                if (this.choice == 0) {
                    // Answering no returns to the main menu.
                    gameState = -4;
                } else {
                    switch (this.menuOption) {
                        case 0:
                            // The wipe reseeds names and score rows 16 to 31 as the constructor
                            // does and saves slots 19 to 34. It then clears and saves storySeen.
                            // Rows 0 to 15 are left as they are.
                            for (int i = 0; i < 16; i++) {
                                bestNames[i][0] = "COM ";
                                bestNames[i][1] = "COM ";
                                bestNames[i][2] = "COM ";
                                bestScores[i + 16][0] = GameData.medalScores[i][0];
                                bestScores[i + 16][1] = GameData.medalScores[i][1];
                                bestScores[i + 16][2] = GameData.medalScores[i][2];
                                saveData(i + 3 + 16);
                            }
                            for (int i2 = 0; i2 < this.storySeen.length; i2++) {
                                this.storySeen[i2] = 0;
                            }
                            saveData(2);
                            // After the wipe the flow goes to story 0 instead of back to the menu.
                            this.selectedStory = 0;
                            gameState = -19;
                            break;
                        case 1:
                            // State -7 runs updateExit, which ends the application.
                            gameState = -7;
                            break;
                        default:
                            break;
                    }
                }
            } else if (this.animFrame < 10) {
                this.animFrame++;
            }
        }
    }

    private void drawConfirm(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        // The title or pause menu is drawn first as the backdrop.
        drawMainMenu(graphics);
        int panelTop = 105;
        ClipHelper.setRect(0, 0, 320, 320);
        int y;
        if (this.animFrame > 5) {
            GameUtil.drawPanel(graphics, this.uiImage, 10, panelTop, 220, 110, 10 - this.animFrame, 5, this.animStyle);
            y = 10 - this.animFrame;
        } else {
            GameUtil.drawPanel(graphics, this.uiImage, 10, panelTop, 220, 110, this.animFrame, 5, this.animStyle);
            y = this.animFrame;
        }
        // The text is clipped to the panel's current size. Example: style 2 at y = 1 gives a width
        // of 44 starting at x = 10 + 88 = 98.
        if (y < 5) {
            if (this.animStyle == 1) {
                ClipHelper.setRect(10, (panelTop + ((110 - ((110 * y) / 5)) / 2)), 220, ((110 * y) / 5));
            } else if (this.animStyle == 2) {
                ClipHelper.setRect(10 + ((220 - ((220 * y) / 5)) / 2), panelTop, ((220 * y) / 5), 110);
            } else if (this.animStyle == 3) {
                ClipHelper.setRect(10 + ((220 - ((220 * y) / 5)) / 2), panelTop + ((110 - ((110 * y) / 5)) / 2),
                        ((220 * y) / 5) - 10, ((110 * y) / 5));
            }
        } else {
            ClipHelper.setRect(10, panelTop, 220, 110);
        }
        // The text box is centred horizontally inside the panel.
        this.textBox.drawPageText(graphics, (240 - this.textBox.boxWidth) / 2, (panelTop + 5), 11623424, this.textPage);
        GameUtil.drawCorner(graphics, this.iconImage, 2);
        GameUtil.drawCorner(graphics, this.iconImage, 1);
    }

    private void releaseConfirm() {
    }

    private void handleConfirmKey(int action) {
        // Action 3 answers no and action 5 or 10 answers yes. Either one starts the closing
        // animation at step 6.
        if (this.animFrame == 5) {
            switch (action) {
                case 3:
                    this.choice = 0;
                    this.animFrame = 6;
                    break;
                case 5:
                case 10:
                    this.choice = 1;
                    this.animFrame = 6;
                    break;
                default:
                    break;
            }
        }
    }

    private void handleConfirmRelease(int action) {
    }

    private void enterMoreGames() {
        this.textBox.setSize(210, 100);
        this.textBox.setText(GameStrings.moreGamesText);
        this.textPage = 0;
        this.animFrame = 0;
        this.animStyle = GameUtil.randomInt(3) + 1;
    }

    private void updateMoreGames() {
        if (this.animFrame != 5) {
            // At step 10, choice 0 moves to state -7, whose update ends the app. Choice 1 opens
            // moreGamesUrl through the midlet; the step resets to 0, so the screen stays and
            // counts up to open again.
            if (this.animFrame == 10) {
                this.animFrame = 0;
                if (this.choice == 0) {
                    gameState = -7;
                } else {
                    this.midlet.openUrl(moreGamesUrl);
                }
            } else if (this.animFrame < 10) {
                this.animFrame++;
            }
        }
    }

    private void drawMoreGames(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        // This screen draws no panel: only white text on black at the panel's usual position.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        int panelTop = 105;
        ClipHelper.setRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        this.textBox.drawPageText(graphics, (240 - this.textBox.boxWidth) / 2, panelTop + 5, 16777215,
                this.textPage);
        GameUtil.drawCorner(graphics, this.iconImage, 2);
        GameUtil.drawCorner(graphics, this.iconImage, 1);
    }

    private void releaseMoreGames() {
    }

    private void handleMoreGamesKey(int action) {
        if (this.animFrame == 5) {
            switch (action) {
                case 3:
                    this.choice = 0;
                    this.animFrame = 6;
                    break;
                case 5:
                case 10:
                    this.choice = 1;
                    this.animFrame = 6;
                    break;
                default:
                    break;
            }
        }
    }

    private void handleMoreGamesRelease(int action) {
    }

    private void enterStory() {
        // Map images are shared with the level select, and whichever of the two screens comes
        // first loads them.
        if (this.mapImages == null) {
            this.mapImages = new Image[9];
            for (int i = 0; i < 4; i++) {
                this.mapImages[i] = resources.load("menu" + (i + 1));
                this.mapImages[4 + i] = resources.load("menu" + (i + 10));
            }
            // mapImages holds the map (0), the opened-location overlays (1 to 7) and the walker
            // strip (8).
            this.mapImages[8] = resources.load("npc_move");
        }
        if (this.locationHighlights == null) {
            this.locationHighlights = new Image[8];
            for (int i2 = 0; i2 < 8; i2++) {
                this.locationHighlights[i2] = resources.load("menu" + (i2 + 14));
            }
        }
        if (this.logoImage2 == null) {
            this.logoImage2 = resources.load("logo");
        }
        // The NPC images are reloaded on every entry and dropped by releaseStory.
        this.npcImage2 = resources.load("npc_2");
        this.npcImage3 = resources.load("npc_3");
        this.textBox.setSize(190, 75);
        this.textBox.setText(GameStrings.storyTexts[this.selectedStory]);
        this.textPage = 0;
        this.animFrame = 0;
        this.animStyle = GameUtil.randomInt(3) + 1;
        // Two arrow cooldowns: 0 for page back, 1 for page forward.
        this.cooldowns = new byte[2];
    }

    private void updateStory() {
        if (this.animFrame != 5) {
            // Closing the panel finishes the story. It is marked seen and saved in slot 2, the
            // walker moves to location selectedStory + 1, and the level select follows.
            if (this.animFrame == 10) {
                this.animFrame = 0;
                gameState = -17;
                this.storySeen[this.selectedStory] = 1;
                this.location = (byte) (this.selectedStory + 1);
                saveData(2);
            } else if (this.animFrame < 10) {
                this.animFrame++;
            }
        }
        // An arrow press lights its button for three frames.
        for (int i = 0; i < 2; i++) {
            if (this.cooldowns[i] > 0) {
                this.cooldowns[i]--;
            }
        }
    }

    private void drawStory(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.mapImages[0], -this.scrollX, -this.scrollY, 0);
        // Story 0 shows the bare map. Later stories also show the walker and the opened locations,
        // using cellStates from the last level select.
        if (this.selectedStory != 0) {
            for (int i = 1; i < 8; i++) {
                if (this.cellStates[i * 2] == 2) {
                    graphics.drawImage(this.mapImages[i], GameData.locationImagePositions[i * 2] - this.scrollX,
                            GameData.locationImagePositions[(i * 2) + 1] - this.scrollY, 0);
                }
            }
            // The walker strip holds four 25 px frames, and (tick % 8) / 2 steps through them
            // every two frames. The clip is a 25 by 40 box whose bottom centre is the walker's
            // position.
            graphics.setClip((GameData.walkerPositions[(this.location - 1) * 2] - 12) - this.scrollX,
                    (GameData.walkerPositions[((this.location - 1) * 2) + 1] - 40) - this.scrollY, 25, 40);
            graphics.drawImage(this.mapImages[8],
                    ((GameData.walkerPositions[(this.location - 1) * 2] - 12) - ((tick % 8) / 2) * 25) - this.scrollX,
                    (GameData.walkerPositions[((this.location - 1) * 2) + 1] - 40) - this.scrollY, 0);
        }
        int offsetX = 0;
        int offsetY = 0;
        // The logo jitters by one pixel around a square, (0,0), (1,0), (1,1), (0,1), holding each
        // for two frames.
        switch ((tick % 8) / 2) {
            case 1:
                offsetX = 1;
                break;
            case 2:
                offsetX = 1;
                offsetY = 1;
                break;
            case 3:
                offsetY = 1;
                break;
            default:
                break;
        }
        graphics.drawImage(this.logoImage2, 2 + offsetX, 2 + offsetY, 0);
        int panelTop = 105;
        ClipHelper.setRect(0, 0, 320, 320);
        int y;
        if (this.animFrame > 5) {
            GameUtil.drawPanel(graphics, this.uiImage, 7, panelTop, 226, 110, 10 - this.animFrame, 5, this.animStyle);
            y = 10 - this.animFrame;
        } else {
            GameUtil.drawPanel(graphics, this.uiImage, 7, panelTop, 226, 110, this.animFrame, 5, this.animStyle);
            y = this.animFrame;
        }
        if (y < 5) {
            if (this.animStyle == 1) {
                ClipHelper.setRect(10, panelTop + ((110 - ((110 * y) / 5)) / 2), 220, ((110 * y) / 5));
            } else if (this.animStyle == 2) {
                ClipHelper.setRect(10 + ((220 - ((220 * y) / 5)) / 2), panelTop, ((220 * y) / 5), 110);
            } else if (this.animStyle == 3) {
                ClipHelper.setRect(10 + ((220 - ((220 * y) / 5)) / 2), panelTop + ((110 - ((110 * y) / 5)) / 2),
                        ((220 * y) / 5) - 10, ((110 * y) / 5));
            }
        } else {
            ClipHelper.setRect(10, panelTop, 220, 110);
        }
        this.textBox.drawPageText(graphics, (240 - this.textBox.boxWidth) / 2, panelTop + 3, 11623424,
                this.textPage);
        graphics.setClip(0, 300, 240, 20);
        graphics.setColor(16777215);
        graphics.fillRect(0, 300, 240, 20);
        graphics.setColor(1554941);
        graphics.fillRect(0, 302, 240, 16);
        // Page indicator "page / count" on the footer bar, counted from 1.
        fontLarge.drawBitmapText(graphics, (this.textPage + 1) + " / " + this.textBox.getPageCount(), 120, 302, 17);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.npcImage2, 240 - this.npcImage2.getWidth(),
                (320 - this.npcImage2.getHeight()) - 20, 0);
        // The npc_3 strip has 49 px cells at offsets 0, 49 and 98, clipped over the NPC. Drawing
        // the second cell sets blinkFlag, so the third cell follows on the next frame. Otherwise
        // the first cell shows on frames where (tick % 4) / 2 is 0 and a roll exceeds 20.
        if (this.blinkFlag == 1) {
            this.blinkFlag = 0;
            graphics.setClip((240 - this.npcImage2.getWidth()) + 9, ((320 - this.npcImage2.getHeight()) - 20) + 40, 49,
                    46);
            graphics.drawImage(this.npcImage3,
                    (240 - this.npcImage2.getWidth()) + 9 - 98, ((320 - this.npcImage2.getHeight()) - 20) + 40, 0);
        } else if (tick % 20 == 0 && GameUtil.randomInt(100) > 50) {
            this.blinkFlag = 1;
            graphics.setClip((240 - this.npcImage2.getWidth()) + 9, ((320 - this.npcImage2.getHeight()) - 20) + 40, 49,
                    46);
            graphics.drawImage(this.npcImage3, ((240 - this.npcImage2.getWidth()) + 9) - 49,
                    ((320 - this.npcImage2.getHeight()) - 20) + 40, 0);
        } else if ((tick % 4) / 2 == 0 && GameUtil.randomInt(100) > 20) {
            graphics.setClip((240 - this.npcImage2.getWidth()) + 9, ((320 - this.npcImage2.getHeight()) - 20) + 40, 49,
                    46);
            graphics.drawImage(this.npcImage3, (240 - this.npcImage2.getWidth()) + 9,
                    ((320 - this.npcImage2.getHeight()) - 20) + 40, 0);
        }
        // Each arrow button uses its alternate cell while its cooldown runs.
        drawArrowKey(graphics, 68, 303, 0, this.cooldowns[0] > 0);
        drawArrowKey(graphics, 160, 303, 2, this.cooldowns[1] > 0);
        GameUtil.drawCorner(graphics, this.iconImage, 1);
    }

    private void releaseStory() {
        this.npcImage2 = null;
        this.npcImage3 = null;
        this.cooldowns = null;
    }

    private void handleStoryKey(int action) {
        switch (action) {
            // Action 2 pages back and 8 pages forward, each clamped to the text's pages. Action 5
            // or 10 closes the panel once it is open.
            case 2:
                this.textPage--;
                if (this.textPage < 0) {
                    this.textPage = 0;
                }
                this.cooldowns[0] = 3;
                break;
            case 5:
            case 10:
                if (this.animFrame == 5) {
                    this.animFrame = 6;
                }
                break;
            case 8:
                this.textPage++;
                if (this.textPage > this.textBox.getPageCount() - 1) {
                    this.textPage = (byte) (this.textBox.getPageCount() - 1);
                }
                this.cooldowns[1] = 3;
                break;
            default:
                break;
        }
    }

    private void handleStoryRelease(int action) {
    }

    private void updateCelebration() {
    }

    private void drawCelebration(Graphics graphics) {
        // The level select stays drawn underneath; enterLevelSelect loaded its data before
        // switching here.
        drawLevelSelect(graphics);
        graphics.setClip(0, 0, 240, 320);
        // Both overlays are anchored TOP | HCENTER (17) at the screen's centre line and placed by
        // the first image's height.
        graphics.drawImage(this.celebrationImage, 120, ((320 - this.celebrationImage.getHeight()) / 2) - 10, 17);
        graphics.drawImage(this.celebrationText, 120, ((320 - this.celebrationImage.getHeight()) / 2) - 9, 17);
        // Particles move here, during paint, and a group is freed once updateParticles reports it
        // finished.
        for (int i = 0; i < this.particles.length; i++) {
            if (this.particles[i] != null && updateParticles(this.particles[i])) {
                this.particles[i] = null;
            }
        }
        // Confirm saves slot 2, which carries storySeen[8] set when the celebration began, so
        // entering the level select again does not repeat it.
        if (tick % 7 == 0 && GameUtil.randomInt(100) < 60) {
            int slot = -1;
            for (int i2 = 0; i2 < 5; i2++) {
                if (this.particles[i2] == null) {
                    slot = i2;
                    break;
                }
            }
            if (slot >= 0) {
                spawnParticles(slot, 20, GameUtil.randomInt(240), -50, 18, 18, 60);
            }
        }
        // Every third frame, a roll below 60 starts a burst of 20 short-lived particles (life 15
        // and more) at a random point, in the first free slot of 5 to 9.
        if (tick % 3 == 0 && GameUtil.randomInt(100) < 60) {
            int slot2 = -1;
            for (int i3 = 5; i3 < 10; i3++) {
                if (this.particles[i3] == null) {
                    slot2 = i3;
                    break;
                }
            }
            if (slot2 >= 0) {
                spawnParticles(slot2, 20, GameUtil.randomInt(240), GameUtil.randomInt(320), 18, 18, 15);
            }
        }
        // Slots 0 to 4 draw as round dots of size 5 in one of three colours, picked again every
        // frame. Slots 5 to 9 draw as white lined streaks of size 2.
        for (int i4 = 0; i4 < 5; i4++) {
            int[] rgb = { 16721046, 681673, 1684480 };
            if (this.particles[i4] != null) {
                drawParticles(graphics, this.particles[i4], rgb[GameUtil.randomInt(3)], -1, 5, false);
            }
        }
        for (int i5 = 5; i5 < 10; i5++) {
            if (this.particles[i5] != null) {
                drawParticles(graphics, this.particles[i5], 16777215, -1, 2, true);
            }
        }
        GameUtil.drawCorner(graphics, this.iconImage, 1);
    }

    private void releaseCelebration() {
        this.celebrationImage = null;
        this.celebrationText = null;
    }

    /**
     * Confirm saves slot 2, which carries storySeen[8] set when the celebration began, so entering
     * the level select again does not repeat it.
     */
    private void handleCelebrationKey(int action) {
        switch (action) {
            case 5:
            case 10:
                gameState = -17;
                saveData(2);
                break;
            default:
                break;
        }
    }

    private void handleCelebrationRelease(int action) {
    }

    private void enterLevelSelect() {
        // Every stage starts closed, and the loop further down reopens them from the current
        // tallies.
        for (int i = 0; i < 16; i++) {
            this.cellStates[i] = 0;
        }
        if (this.mapImages == null) {
            this.mapImages = new Image[9];
            for (int i2 = 0; i2 < 4; i2++) {
                this.mapImages[i2] = resources.load("menu" + (i2 + 1));
                this.mapImages[4 + i2] = resources.load("menu" + (i2 + 10));
            }
            this.mapImages[8] = resources.load("npc_move");
        }
        if (this.locationHighlights == null) {
            this.locationHighlights = new Image[8];
            for (int i3 = 0; i3 < 8; i3++) {
                this.locationHighlights[i3] = resources.load("menu" + (i3 + 14));
            }
        }
        if (this.logoImage2 == null) {
            this.logoImage2 = resources.load("logo");
        }
        // reveal[0] is the stage number waiting for its reveal (0 for none), and [1] is the
        // number of frames left before its story opens.
        this.reveal = new byte[5];
        int count = 0;
        int countB = 0;
        int countC = 0;
        // Medal tallies over the 16 games. For game id g = gridTable[row][col] (1-based), record
        // row g + 15 is compared tier by tier with medalScores[g - 1]. Only the best tier reached
        // counts, and it counts into its own tally and every lower one, so count <= countB <=
        // countC <= 16. Entries still named "COM " are the seeded defaults and never count, even
        // though their scores equal the thresholds.
        for (int i4 = 0; i4 < 16; i4++) {
            if (bestScores[GameData.gridTable[i4 / 4][i4 % 4] + 15][0] >= GameData.medalScores[GameData.gridTable[i4 / 4][i4 % 4] - 1][0]
                    && !bestNames[GameData.gridTable[i4 / 4][i4 % 4] - 1][0].equals("COM ")) {
                count++;
                countB++;
                countC++;
            } else if (bestScores[GameData.gridTable[i4 / 4][i4 % 4] + 15][1] >= GameData.medalScores[GameData.gridTable[i4 / 4][i4 % 4] - 1][1]
                    && !bestNames[GameData.gridTable[i4 / 4][i4 % 4] - 1][1].equals("COM ")) {
                countB++;
                countC++;
            } else if (bestScores[GameData.gridTable[i4 / 4][i4 % 4] + 15][2] >= GameData.medalScores[GameData.gridTable[i4 / 4][i4 % 4] - 1][2]
                    && !bestNames[GameData.gridTable[i4 / 4][i4 % 4] - 1][2].equals("COM ")) {
                countC++;
            }
        }
        // The cells of stage i (2 * i and 2 * i + 1) are opened first. The loop then stops if
        // story i is unseen, queueing its reveal for 35 frames, or if the tallies fall short of
        // stageRequirements[i], which keeps stage i + 1 and later closed. Stage 0 therefore always opens.
        for (int i5 = 0; i5 < 8; i5++) {
            this.cellStates[i5 * 2] = 2;
            this.cellStates[(i5 * 2) + 1] = 2;
            if (this.storySeen[i5] == 0) {
                this.reveal[0] = (byte) (i5 + 1);
                this.reveal[1] = 35;
                break;
            }
            if (count < GameData.stageRequirements[i5][0] || countB < GameData.stageRequirements[i5][1]
                    || countC < GameData.stageRequirements[i5][2]) {
                break;
            }
        }
        if (this.frameImage == null) {
            this.frameImage = resources.load("kuang");
        }
        // One row of 15 sparks for the reveal effect in drawLevelSelect.
        this.sparkImage = resources.load("texiao10");
        this.sparkState = new int[1][15];
        this.sparkX = new int[1][15];
        this.sparkY = new int[1][15];
        // Sixteen top-tier medals switch straight into the one-time celebration. storySeen[8] marks
        // it as shown, and handleCelebrationKey saves that flag when the celebration is dismissed.
        if (count >= 16 && this.storySeen[8] == 0) {
            gameState = -21;
            this.celebrationImage = resources.load("defen_bigxing3");
            // The name of the text overlay is prefixed with the current language code.
            this.celebrationText = resources.load(GameStrings.languageCodes[langIndex] + "_defen_bigxing3");
            this.storySeen[8] = 1;
        }
        // tick restarts at 0. updateScreen raises it to 1 before the first update, so
        // updateLevelSelect starts the music on this screen's second frame, at tick 2.
        tick = 0;
    }

    private void updateLevelSelect() {
        // This screen passes setLoop(200) where other screens pass -1.
        if (this.savedLevel > 0 && !this.sessionActive && tick == 2) {
            this.sessionActive = true;
            restartSession();
            sound.play(0);
            sound.setLoop(200);
        }
        // A queued reveal counts down from 35 and then opens that stage's story. The first 24
        // drawn frames (reveal[1] above 10) show sparks, and the last 11 blink the new location.
        if (this.reveal[0] != 0) {
            if (this.reveal[1] > 0) {
                this.reveal[1]--;
            } else {
                this.selectedStory = (byte) (this.reveal[0] - 1);
                gameState = -19;
            }
        }
    }

    private void drawLevelSelect(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.mapImages[0], -this.scrollX, -this.scrollY, 0);
        // Each opened location shows its overlay, except the one being revealed, which appears
        // only in the blink phase below.
        for (int i = 1; i < 8; i++) {
            if (this.cellStates[i * 2] == 2 && this.reveal[0] - 1 != i) {
                graphics.drawImage(this.mapImages[i], GameData.locationImagePositions[i * 2] - this.scrollX,
                        GameData.locationImagePositions[(i * 2) + 1] - this.scrollY, 0);
            }
        }
        // The current location's highlight blinks: on for two frames, off for two.
        if ((tick % 4) / 2 == 0) {
            graphics.drawImage(this.locationHighlights[this.location - 1],
                    GameData.locationImagePositions[(this.location - 1) * 2] - this.scrollX,
                    GameData.locationImagePositions[((this.location - 1) * 2) + 1] - this.scrollY, 0);
        }
        graphics.setClip((GameData.walkerPositions[(this.location - 1) * 2] - 12) - this.scrollX,
                (GameData.walkerPositions[((this.location - 1) * 2) + 1] - 40) - this.scrollY, 25, 40);
        graphics.drawImage(this.mapImages[8],
                ((GameData.walkerPositions[(this.location - 1) * 2] - 12) - ((tick % 8) / 2) * 25) - this.scrollX,
                (GameData.walkerPositions[((this.location - 1) * 2) + 1] - 40) - this.scrollY, 0);
        graphics.setClip(0, 0, 240, 320);
        int offsetX = 0;
        int offsetY = 0;
        switch ((tick % 8) / 2) {
            case 1:
                offsetX = 1;
                break;
            case 2:
                offsetX = 1;
                offsetY = 1;
                break;
            case 3:
                offsetY = 1;
                break;
            default:
                break;
        }
        graphics.drawImage(this.logoImage2, 2 + offsetX, 2 + offsetY, 0);
        // With no reveal running, the corner icons show, but not when the celebration draws this
        // screen underneath itself.
        if (this.reveal[0] == 0) {
            if (gameState == -17) {
                GameUtil.drawCorner(graphics, this.iconImage, 2);
                GameUtil.drawCorner(graphics, this.iconImage, 1);
            }
        } else if (this.reveal[1] > 10) {
            // Spark cycle: a free spark (state below 1) is placed on a roll below 60 at state 8.
            // Frame 0 is drawn at states 8 and 6 and frame 1 at state 7; states 5 down to 0 are
            // silent, so each spark blinks for three frames and then rests. The area is read from
            // revealAreas[(stage - 2) * 4] onward as x, y, width and height, which needs
            // reveal[0] of at least 2.
            for (int i2 = 0; i2 < 15; i2++) {
                if (this.sparkState[0][i2] < 1) {
                    if (GameUtil.randomInt(100) < 60) {
                        this.sparkState[0][i2] = 8;
                        this.sparkX[0][i2] = GameData.revealAreas[(this.reveal[0] - 2) * 4]
                                + GameUtil.randomInt(GameData.revealAreas[((this.reveal[0] - 2) * 4) + 2]);
                        this.sparkY[0][i2] = GameData.revealAreas[((this.reveal[0] - 2) * 4) + 1]
                                + GameUtil.randomInt(GameData.revealAreas[((this.reveal[0] - 2) * 4) + 3]);
                    }
                } else if (this.sparkState[0][i2] == 7) {
                    graphics.setClip(this.sparkX[0][i2], this.sparkY[0][i2], 16, 16);
                    graphics.drawImage(this.sparkImage, this.sparkX[0][i2] - 16, this.sparkY[0][i2], 0);
                    this.sparkState[0][i2] = this.sparkState[0][i2] - 1;
                } else if (this.sparkState[0][i2] == 8 || this.sparkState[0][i2] == 6) {
                    graphics.setClip(this.sparkX[0][i2], this.sparkY[0][i2], 16, 16);
                    graphics.drawImage(this.sparkImage, this.sparkX[0][i2], this.sparkY[0][i2], 0);
                    this.sparkState[0][i2] = this.sparkState[0][i2] - 1;
                } else {
                    this.sparkState[0][i2] = this.sparkState[0][i2] - 1;
                }
            }
        } else if ((tick % 4) / 2 == 0) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(this.mapImages[this.reveal[0] - 1],
                    GameData.locationImagePositions[(this.reveal[0] - 1) * 2] - this.scrollX,
                    GameData.locationImagePositions[((this.reveal[0] - 1) * 2) + 1] - this.scrollY, 0);
            graphics.setClip((GameData.walkerPositions[(this.location - 1) * 2] - 12) - this.scrollX,
                    (GameData.walkerPositions[((this.location - 1) * 2) + 1] - 40) - this.scrollY, 25, 40);
            graphics.drawImage(this.mapImages[8],
                    ((GameData.walkerPositions[(this.location - 1) * 2] - 12) - ((tick % 8) / 2) * 25) - this.scrollX,
                    (GameData.walkerPositions[((this.location - 1) * 2) + 1] - 40) - this.scrollY, 0);
        }
    }

    private void releaseLevelSelect() {
        // The data is kept when the next state is -21, because that screen's draw goes through
        // drawLevelSelect.
        if (gameState != -21) {
            this.logoImage2 = null;
            this.sparkImage = null;
            this.sparkState = null;
            this.sparkX = null;
            this.sparkY = null;
            this.reveal = null;
        }
    }

    private void handleLevelKey(int action) {
        // Keys are ignored while a stage reveal runs.
        if (this.reveal[0] != 0) {
            return;
        }
        byte target = 0;
        // Actions 2, 6, 8 and 4 read the current location's neighbour from layoutTable columns 0,
        // 1, 2 and 3. Action 3 goes to the main menu, and action 5 or 10 to this location's games.
        switch (action) {
            case 2:
                target = GameData.layoutTable[this.location - 1][0];
                break;
            case 3:
                this.menuIndex = 1;
                gameState = -4;
                break;
            case 4:
                target = GameData.layoutTable[this.location - 1][3];
                break;
            case 5:
            case 10:
                gameState = -18;
                break;
            case 6:
                target = GameData.layoutTable[this.location - 1][1];
                break;
            case 8:
                target = GameData.layoutTable[this.location - 1][2];
                break;
            default:
                break;
        }
        // A target of 0 means there is no neighbour. A two-digit target names two candidates, tens
        // first: 35 moves to location 3 if its stage is open, or else to 5 if that is open. A
        // single-digit target is taken only if its stage is open.
        if (target > 0) {
            if (target > 10) {
                if (this.cellStates[(target / 10 - 1) * 2] == 2) {
                    this.location = (byte) (target / 10);
                } else if (this.cellStates[((target % 10) - 1) * 2] == 2) {
                    this.location = (byte) (target % 10);
                }
            } else if (this.cellStates[(target - 1) * 2] == 2) {
                this.location = target;
            }
        }
    }

    private void handleLevelRelease(int action) {
    }

    private void enterStageGames() {
        // Background and icon images load once and stay cached across the menu screens.
        if (this.menuImages == null) {
            this.menuImages = new Image[7];
            this.menuImages[0] = resources.load("menubg5");
            this.menuImages[1] = resources.load("menubg6");
            this.menuImages[2] = resources.load("menubg7");
            this.menuImages[3] = resources.load("menubg8");
            this.menuImages[4] = resources.load("menubg9");
            this.menuImages[5] = resources.load("menushu");
            this.menuImages[6] = resources.load("menu7");
        }
        if (this.iconImages == null) {
            this.iconImages = new Image[6];
            // iconImages[0] to [3] are four animation frames of a strip of 40 px game icons. [4]
            // is the closed-cell image, and [5] holds the three 10 px tier icons shown under the
            // gallery.
            this.iconImages[0] = resources.load("icon3");
            this.iconImages[1] = resources.load("icon10");
            this.iconImages[2] = resources.load("icon11");
            this.iconImages[3] = resources.load("icon12");
            this.iconImages[4] = resources.load("icon5");
            this.iconImages[5] = resources.load("defen_smallxing");
        }
        if (this.bigScoreImage == null) {
            this.bigScoreImage = resources.load("defen_bigxing2");
        }
        this.sparkImage = resources.load("texiao10");
        if (this.savedLevel > 0 && !this.sessionActive) {
            this.sessionActive = true;
            restartSession();
            sound.play(0);
            sound.setLoop(-1);
        }
        // Three rows of three sparks; each of the two game rows uses up to three of them.
        this.sparkState = new int[3][3];
        this.sparkX = new int[3][3];
        this.sparkY = new int[3][3];
    }

    private void updateStageGames() {
    }

    private void drawStageGames(Graphics graphics) {
        ClipHelper.setRect(0, 0, 240, 320);
        graphics.setClip(0, 0, 240, 320);
        drawBackground(graphics, true);
        // animTick drives the marquee and restarts at 0 after 50000.
        this.animTick++;
        if (this.animTick > 50000) {
            this.animTick = 0;
        }
        // Names wider than the screen scroll left 4 px per frame as two copies, spaced by the
        // name's width plus 50 px. After a key press sets animTick to -15, the next frame uses -14
        // and starts the name at x = 56.
        if (GameStrings.gameNames[((this.location - 1) * 2) + this.stageGame].length()
                * fontMedium.charWidth > 240) {
            for (int i = 0; i < 2; i++) {
                fontMedium.drawPlainText(graphics, GameStrings.gameNames[((this.location - 1) * 2) + this.stageGame],
                        -(this.animTick * 4) % (GameStrings.gameNames[((this.location - 1) * 2)
                                + this.stageGame].length() * fontMedium.charWidth + 50)
                        + (GameStrings.gameNames[((this.location - 1) * 2) + this.stageGame].length()
                                * fontMedium.charWidth + 50) * i, 10, 20);
            }
        } else {
            fontMedium.drawPlainText(graphics,
                    GameStrings.gameNames[((this.location - 1) * 2) + this.stageGame], 120, 10, 17);
        }
        // Two rows, one per game at this location, 68 px apart starting at y = 80.
        int topY = 80;
        int rowGap = 68;
        int bump = 25;
        for (int i2 = 0; i2 < 2; i2++) {
            GameUtil.drawFrame(graphics, this.uiImage, 20, topY + (rowGap * i2), 200, 50);
            graphics.setClip(90 - bump, topY + (i2 * rowGap) + 4, 40, 40);
            // The selected game's icon animates through the four frames; the icon's column is 40
            // px times the flat game index.
            if (i2 == this.stageGame) {
                graphics.drawImage(this.iconImages[(tick % 8) / 2],
                        90 - bump - (((this.location - 1) * 2) + this.stageGame) * 40,
                        topY + (i2 * rowGap) + 4, 0);
            } else {
                graphics.drawImage(this.iconImages[0],
                        90 - bump - (((this.location - 1) * 2) + i2) * 40, topY + (i2 * rowGap) + 4, 0);
            }
            // j runs 2, 1, 0 and checks tier 2 - j, so the best tier earned wins. That tier's
            // medal uses four 24 px frames starting at cell j * 4, and j + 1 sparks play around
            // it: three for the top tier, one for the lowest.
            boolean earned = false;
            int j = 2;
            while (j >= 0) {
                if (bestScores[GameData.gridTable[(((this.location - 1) * 2) + i2) / 4][(((this.location - 1)
                        * 2) + i2) % 4] - 1 + 16][2 - j] < GameData.medalScores[GameData.gridTable[(((this.location - 1) * 2)
                        + i2) / 4][(((this.location - 1) * 2) + i2) % 4] - 1][2 - j]
                        || bestNames[GameData.gridTable[(((this.location - 1) * 2) + i2) / 4][(((this.location
                        - 1) * 2) + i2) % 4] - 1][2 - j].equals("COM ")) {
                    j--;
                    continue;
                }
                graphics.setClip(120 + bump, topY + (i2 * rowGap) + 6, 24, 38);
                graphics.drawImage(this.bigScoreImage,
                        120 + bump - ((j * 4) + (tick % 8) / 2) * 24, topY + (i2 * rowGap) + 6, 0);
                earned = true;
                for (int j2 = 0; j2 < j + 1; j2++) {
                    // Spark cycle: a free spark starts at state 10 on a roll below 30. States 10
                    // and 8 draw frame 0, state 9 draws frame 1, and states 7 down to 0 only count
                    // down.
                    if (this.sparkState[i2][j2] < 1) {
                        if (GameUtil.randomInt(100) < 30) {
                            this.sparkState[i2][j2] = 10;
                            this.sparkX[i2][j2] = ((120 + bump) - 10) + GameUtil.randomInt(24);
                            this.sparkY[i2][j2] = ((topY + (i2 * rowGap)) - 2) + GameUtil.randomInt(38);
                        }
                    } else if (this.sparkState[i2][j2] == 9) {
                        ClipHelper.clipRect(graphics, this.sparkX[i2][j2], this.sparkY[i2][j2], 16, 16);
                        graphics.drawImage(this.sparkImage, this.sparkX[i2][j2] - 16, this.sparkY[i2][j2], 0);
                        this.sparkState[i2][j2] = this.sparkState[i2][j2] - 1;
                    } else if (this.sparkState[i2][j2] == 10 || this.sparkState[i2][j2] == 8) {
                        ClipHelper.clipRect(graphics, this.sparkX[i2][j2], this.sparkY[i2][j2], 16, 16);
                        graphics.drawImage(this.sparkImage, this.sparkX[i2][j2], this.sparkY[i2][j2], 0);
                        this.sparkState[i2][j2] = this.sparkState[i2][j2] - 1;
                    } else {
                        this.sparkState[i2][j2] = this.sparkState[i2][j2] - 1;
                    }
                }
                break;
            }
            // With no tier earned, cell 12 (x offset 288 = 12 * 24) is drawn instead.
            if (!earned) {
                graphics.setClip(120 + bump, (topY + (i2 * rowGap)) + 6, 24, 38);
                graphics.drawImage(this.bigScoreImage, (120 + bump) - 288, (topY + (i2 * rowGap)) + 6, 0);
            }
        }
        // The selector frame grows by 2 px and shifts 1 px up and left every other pair of frames,
        // so it pulses around the selected row.
        engine.drawSelector(graphics, this.frameImage, (86 - bump) - (tick % 4) / 2,
                (topY + (this.stageGame * rowGap)) - (tick % 4) / 2, 47 + ((tick % 4) / 2) * 2,
                46 + ((tick % 4) / 2) * 2, 16710144, 16646398, 12);
        GameUtil.drawCorner(graphics, this.iconImage, 2);
        GameUtil.drawCorner(graphics, this.iconImage, 1);
    }

    private void releaseStageGames() {
        this.bigScoreImage = null;
        this.sparkState = null;
        this.sparkX = null;
        this.sparkY = null;
        this.sparkImage = null;
    }

    private void handleStageGamesKey(int action) {
        switch (action) {
            // Actions 2 and 8 both toggle between the two games and restart the name marquee.
            case 2:
            case 8:
                if (this.stageGame == 0) {
                    this.stageGame = 1;
                } else {
                    this.stageGame = 0;
                }
                this.animTick = -15;
                break;
            case 3:
                gameState = -17;
                break;
            case 5:
            case 10:
                // The flat game index (location - 1) * 2 + stageGame splits into gridRow = index /
                // 4 and gridCol = index % 4. Location 3 with stageGame 1 gives index 5, gridRow 1,
                // gridCol 1.
                this.gridRow = (byte) ((((this.location - 1) * 2) + this.stageGame) / 4);
                this.gridCol = (byte) ((((this.location - 1) * 2) + this.stageGame) % 4);
                gameState = -13;
                break;
            default:
                break;
        }
    }

    private void handleStageGamesRelease(int action) {
    }

    private void enterGameInfo() {
        // The small medal strip is loaded once and kept.
        if (this.smallScoreImage == null) {
            this.smallScoreImage = resources.load("defen_smallxing2");
        }
        if (this.menuImages == null) {
            this.menuImages = new Image[7];
            this.menuImages[0] = resources.load("menubg5");
            this.menuImages[1] = resources.load("menubg6");
            this.menuImages[2] = resources.load("menubg7");
            this.menuImages[3] = resources.load("menubg8");
            this.menuImages[4] = resources.load("menubg9");
            this.menuImages[5] = resources.load("menushu");
            this.menuImages[6] = resources.load("menu7");
        }
        // One icon image per gridRow (icon6 to icon9), cut into 64 px tall cells by gridCol.
        this.gamePicture = resources.load("icon" + (6 + this.gridRow));
        this.npcImage2 = resources.load("npc_2");
        this.npcImage3 = resources.load("npc_3");
        // Descriptions are looked up by game id from gridTable, while names on this screen are
        // indexed by grid position gridRow * 4 + gridCol.
        this.textBox.setText(GameStrings.gameDescriptions[(GameData.gridTable[this.gridRow][this.gridCol] - 1) / 4][(GameData.gridTable[this.gridRow][this.gridCol] - 1) % 4]);
        this.textBox.setSize(150, 145);
        this.panelY = 110;
        this.lastHint = 0;
        this.textPage = 0;
        // Cooldowns for the two page arrows.
        this.cooldowns = new byte[2];
    }

    private void updateGameInfo() {
        for (int i = 0; i < 2; i++) {
            if (this.cooldowns[i] > 0) {
                this.cooldowns[i]--;
            }
        }
    }

    private void drawGameInfo(Graphics graphics) {
        drawBackground(graphics, true);
        graphics.setClip(0, 0, 240, 320);
        this.animTick++;
        if (this.animTick > 50000) {
            this.animTick = 0;
        }
        if (GameStrings.gameNames[(this.gridRow * 4) + this.gridCol].length() * fontMedium.charWidth > 240) {
            for (int i = 0; i < 2; i++) {
                fontMedium.drawPlainText(graphics,
                        GameStrings.gameNames[(this.gridRow * 4) + this.gridCol],
                        -(this.animTick * 4) % (GameStrings.gameNames[(this.gridRow * 4)
                                + this.gridCol].length() * fontMedium.charWidth + 50)
                        + (GameStrings.gameNames[(this.gridRow * 4) + this.gridCol].length()
                                * fontMedium.charWidth + 50) * i, 10, 20);
            }
        } else {
            fontMedium.drawPlainText(graphics,
                    GameStrings.gameNames[(this.gridRow * 4) + this.gridCol], 120, 10, 17);
        }
        // The picture strip for this row stacks its games in 64 px tall cells. Drawing it 64 *
        // gridCol higher shows column gridCol in the 80 by 64 clip.
        graphics.setClip(30, 65, 80, 64);
        graphics.drawImage(this.gamePicture, 30, 65 - (64 * this.gridCol), 0);
        // Three tiers, 24 px apart: tier i uses medal cell 2 - i and shows the score from
        // bestScores row id + 15.
        for (int i2 = 0; i2 < 3; i2++) {
            graphics.setClip(140, 61 + (i2 * 24), 16, 16);
            graphics.drawImage(this.smallScoreImage, 140 - ((2 - i2) * 16), 61 + (i2 * 24), 0);
            graphics.setClip(0, 0, 240, 320);
            fontLarge.drawBitmapText(graphics, "" + bestScores[GameData.gridTable[this.gridRow][this.gridCol]
                    - 1 + 16][i2], 168, 65 + (i2 * 24), 0);
        }
        graphics.setClip(0, 145, 240, 150);
        // Description pages draw from y = 145, clipped so they stay above the footer bar.
        this.textBox.drawPageText(graphics, 9, 145, 11623424, this.textPage);
        graphics.setClip(0, 300, 240, 20);
        graphics.setColor(16777215);
        graphics.fillRect(0, 300, 240, 20);
        graphics.setColor(1554941);
        graphics.fillRect(0, 302, 240, 16);
        fontLarge.drawBitmapText(graphics, (this.textPage + 1) + " / " + this.textBox.getPageCount(), 120, 302, 17);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.npcImage2, 240 - this.npcImage2.getWidth(),
                (320 - this.npcImage2.getHeight()) - 20, 0);
        // The NPC blinks the same way as in drawStory.
        if (this.blinkFlag == 1) {
            this.blinkFlag = 0;
            graphics.setClip((240 - this.npcImage2.getWidth()) + 9, ((320 - this.npcImage2.getHeight()) - 20) + 40, 49,
                    46);
            graphics.drawImage(this.npcImage3,
                    (240 - this.npcImage2.getWidth()) + 9 - 98, ((320 - this.npcImage2.getHeight()) - 20) + 40, 0);
        } else if (tick % 20 == 0 && GameUtil.randomInt(100) > 50) {
            this.blinkFlag = 1;
            graphics.setClip((240 - this.npcImage2.getWidth()) + 9, ((320 - this.npcImage2.getHeight()) - 20) + 40, 49,
                    46);
            graphics.drawImage(this.npcImage3,
                    ((240 - this.npcImage2.getWidth()) + 9) - 49, ((320 - this.npcImage2.getHeight()) - 20) + 40, 0);
        } else if ((tick % 4) / 2 == 0 && GameUtil.randomInt(100) > 20) {
            graphics.setClip((240 - this.npcImage2.getWidth()) + 9, ((320 - this.npcImage2.getHeight()) - 20) + 40, 49,
                    46);
            graphics.drawImage(this.npcImage3, (240 - this.npcImage2.getWidth()) + 9,
                    ((320 - this.npcImage2.getHeight()) - 20) + 40, 0);
        }
        drawArrowKey(graphics, 68, 303, 0, this.cooldowns[0] > 0);
        drawArrowKey(graphics, 160, 303, 2, this.cooldowns[1] > 0);
        GameUtil.drawCorner(graphics, this.iconImage, 1);
        GameUtil.drawCorner(graphics, this.iconImage, 2);
    }

    private void releaseGameInfo() {
        this.npcImage2 = null;
        this.npcImage3 = null;
        this.gamePicture = null;
        this.cooldowns = null;
    }

    private void handleGameInfoKey(int action) {
        switch (action) {
            case 2:
                this.textPage--;
                if (this.textPage < 0) {
                    this.textPage = 0;
                }
                this.cooldowns[0] = 3;
                break;
            case 3:
                // Action 3 returns to the stage's game list.
                gameState = -18;
                break;
            case 5:
            case 10:
                // A game starts only if its stage is open; cellStates uses the same flat index
                // gridRow * 4 + gridCol. The row goes to selectedGroup and the game id from
                // gridTable to selectedCell, and sessionFlag 1 makes enterWorld skip engine.reset.
                if (this.cellStates[(this.gridRow * 4) + this.gridCol] == 2) {
                    GameEngine.sessionFlag = 1;
                    engine.selectedGroup = this.gridRow;
                    gameState = -5;
                    GameEngine.selectedCell = GameData.gridTable[this.gridRow][this.gridCol];
                    engine.menuCode = 46;
                }
                break;
            case 8:
                this.textPage++;
                if (this.textPage > this.textBox.getPageCount() - 1) {
                    this.textPage = (byte) (this.textBox.getPageCount() - 1);
                }
                this.cooldowns[1] = 3;
                break;
            default:
                break;
        }
    }

    private void handleGameInfoRelease(int action) {
        // Releasing either page key clears lastHint.
        switch (action) {
            case 2:
                this.lastHint = 0;
                break;
            case 8:
                this.lastHint = 0;
                break;
            default:
                break;
        }
    }

    private void enterTextPages() {
        // In a game, the text sits in a small panel over the engine scene, and the panel keeps the
        // step the pause menu left.
        if (inGame) {
            this.textBox.setSize(170, 90);
            this.panelY = 120;
        } else {
            // Outside a game, the full-page text always opens with style 3.
            this.animFrame = 0;
            this.animStyle = 3;
            if (this.menuImages == null) {
                this.menuImages = new Image[7];
                this.menuImages[0] = resources.load("menubg5");
                this.menuImages[1] = resources.load("menubg6");
                this.menuImages[2] = resources.load("menubg7");
                this.menuImages[3] = resources.load("menubg8");
                this.menuImages[4] = resources.load("menubg9");
                this.menuImages[5] = resources.load("menushu");
                this.menuImages[6] = resources.load("menu7");
            }
            this.textBox.setSize(190, 260);
            this.panelY = 220;
        }
        // In game, state 1 describes the current game (selectedCell is 1-based). Out of game, it
        // shows introText, and helpGame -1 tells drawTextPages to add the heading. State -8
        // shows aboutText.
        if (gameState == 1) {
            if (!inGame) {
                this.helpGame = -1;
                int count = 0;
                int countB = 0;
                int countC = 0;
                for (int i = 0; i < 16; i++) {
                    if (bestScores[GameData.gridTable[i / 4][i % 4] + 15][0] >= GameData.medalScores[GameData.gridTable[i / 4][i % 4] - 1][0]
                            && !bestNames[GameData.gridTable[i / 4][i % 4] - 1][0].equals("COM ")) {
                        count++;
                        countB++;
                        countC++;
                    } else if (bestScores[GameData.gridTable[i / 4][i % 4] + 15][1] >= GameData.medalScores[GameData.gridTable[i / 4][i % 4] - 1][1]
                            && !bestNames[GameData.gridTable[i / 4][i % 4] - 1][1].equals("COM ")) {
                        countB++;
                        countC++;
                    } else if (bestScores[GameData.gridTable[i / 4][i % 4] + 15][2] >= GameData.medalScores[GameData.gridTable[i / 4][i % 4] - 1][2]
                            && !bestNames[GameData.gridTable[i / 4][i % 4] - 1][2].equals("COM ")) {
                        countC++;
                    }
                }
                for (int i2 = 0; i2 < 8; i2++) {
                    if (count < GameData.stageRequirements[i2][0] || countB < GameData.stageRequirements[i2][1]
                            || countC < GameData.stageRequirements[i2][2]) {
                        break;
                    }
                }
                String text = GameStrings.introText;
                // Calling setSize after setText gives the intro a 240 px tall box.
                this.textBox.setText(text);
                this.textBox.setSize(190, 240);
            } else {
                // selectedCell is a one-based game id, so helpGame is zero-based; the description
                // is looked up at [helpGame / 4][helpGame % 4]. Id 7 gives helpGame 6 and entry
                // [1][2].
                this.helpGame = GameEngine.selectedCell - 1;
                this.textBox.setText(GameStrings.gameDescriptions[this.helpGame / 4][this.helpGame % 4]);
            }
        } else if (gameState == -8) {
            this.textBox.setText(GameStrings.aboutText);
            this.textBox.setSize(210, 240);
        }
        this.textPage = 0;
        // Cooldowns for the two page arrows.
        this.cooldowns = new byte[2];
    }

    private void updateTextPages() {
        // The panel step animates only outside a game; in a game it stays as found.
        if (!inGame && this.animFrame != 5) {
            if (this.animFrame == 10) {
                this.animFrame = 0;
            } else if (this.animFrame < 10) {
                this.animFrame++;
            }
        }
        for (int i = 0; i < 2; i++) {
            if (this.cooldowns[i] > 0) {
                this.cooldowns[i]--;
            }
        }
    }

    private void drawTextPages(Graphics graphics) {
        // In a game, the text draws inside a panel over the engine scene, clipped like the pause
        // menu but with a 5 px inset.
        if (inGame) {
            ClipHelper.setRect(0, 0, 320, 320);
            engine.drawScene(graphics);
            int panelTop = 105;
            ClipHelper.setRect(0, 0, 320, 320);
            int y;
            if (this.animFrame > 5) {
                GameUtil.drawPanel(graphics, this.uiImage, 10, panelTop, 220, 110, 14 - this.animFrame, 5,
                        this.animStyle);
                y = 10 - this.animFrame;
            } else {
                GameUtil.drawPanel(graphics, this.uiImage, 10, panelTop, 220, 110, this.animFrame, 5, this.animStyle);
                y = this.animFrame;
            }
            if (y < 5) {
                if (this.animStyle == 1) {
                    ClipHelper.setRect(15, panelTop + ((110 - ((110 * y) / 5)) / 2) + 5, 210, ((110 * y) / 5) - 10);
                } else if (this.animStyle == 2) {
                    ClipHelper.setRect(10 + ((220 - ((220 * y) / 5)) / 2) + 5, panelTop + 5, ((220 * y) / 5) - 10, 100);
                } else if (this.animStyle == 3) {
                    ClipHelper.setRect(10 + ((220 - ((220 * y) / 5)) / 2) + 5,
                            panelTop + ((110 - ((110 * y) / 5)) / 2) + 5, ((220 * y) / 5) - 10,
                            ((110 * y) / 5) - 10);
                }
            } else {
                ClipHelper.setRect(15, panelTop + 5, 210, 100);
            }
            this.textBox.drawPageText(graphics, (240 - this.textBox.boxWidth) / 2, panelTop + 10, 11623424,
                    this.textPage);
        } else {
            drawBackground(graphics, true);
            ClipHelper.setRect(0, 0, 320, 320);
            graphics.setClip(0, 0, 240, 320);
            int textTop = 14;
            // Outside a game, state 1 text starts 20 px lower, leaving room for its heading.
            if (gameState == 1) {
                this.textBox.drawText(graphics, 20, textTop + 18 + 20, 11623424, this.textPage);
            } else {
                this.textBox.drawText(graphics, 20, textTop + 18, 11623424, this.textPage);
            }
            if (gameState == 1) {
                if (this.helpGame == -1) {
                    fontMedium.drawPlainText(graphics, GameStrings.screenTitles[3], 120, 10, 17);
                }
            } else if (gameState == -8) {
                fontMedium.drawPlainText(graphics, GameStrings.screenTitles[2], 120, 10, 17);
            }
        }
        // The footer with the page number and arrows is drawn on both paths.
        graphics.setClip(0, 300, 240, 20);
        graphics.setColor(16777215);
        graphics.fillRect(0, 300, 240, 20);
        graphics.setColor(1554941);
        graphics.fillRect(0, 302, 240, 16);
        fontLarge.drawBitmapText(graphics, (this.textPage + 1) + " / " + this.textBox.getPageCount(), 120, 302, 17);
        drawArrowKey(graphics, 65, 303, 0, this.cooldowns[0] > 0);
        drawArrowKey(graphics, 160, 303, 2, this.cooldowns[1] > 0);
        GameUtil.drawCorner(graphics, this.iconImage, 2);
    }

    private void releaseTextPages() {
        this.cooldowns = null;
    }

    private void handleTextPagesKey(int action) {
        switch (action) {
            case 2:
                this.textPage--;
                if (this.textPage < 0) {
                    this.textPage = 0;
                }
                this.cooldowns[0] = 3;
                break;
            case 3:
                // Action 3 returns to the main menu, which becomes the pause menu while a game
                // runs.
                gameState = -4;
                break;
            case 8:
                this.textPage++;
                if (this.textPage > this.textBox.getPageCount() - 1) {
                    this.textPage = (byte) (this.textBox.getPageCount() - 1);
                }
                this.cooldowns[1] = 3;
                break;
            default:
                break;
        }
    }

    private void handleTextPagesRelease(int action) {
        switch (action) {
            case 2:
            case 8:
                this.lastHint = 0;
                break;
            default:
                break;
        }
    }

    private void enterSettings() {
        // Outside a game, the full-screen layout is used and the logo is reloaded on every entry.
        if (!inGame) {
            if (this.menuImages == null) {
                this.menuImages = new Image[7];
                this.menuImages[0] = resources.load("menubg5");
                this.menuImages[1] = resources.load("menubg6");
                this.menuImages[2] = resources.load("menubg7");
                this.menuImages[3] = resources.load("menubg8");
                this.menuImages[4] = resources.load("menubg9");
                this.menuImages[5] = resources.load("menushu");
                this.menuImages[6] = resources.load("menu7");
            }
            this.animFrame = 0;
            this.animStyle = 3;
            this.logoImage2 = resources.load("logo");
        }
        // Music starts if sound is on and nothing is playing, so volume changes can be heard.
        if (!this.sessionActive && this.savedLevel > 0) {
            this.sessionActive = true;
            restartSession();
            sound.play(0);
            sound.setLoop(-1);
        }
        // sessionLevel takes over the stored volume, and changes stay in it until they are
        // confirmed.
        if (this.savedLevel > 0) {
            this.sessionLevel = this.savedLevel;
        }
        this.settingsRow = 0;
        // Four cooldowns: sound left, sound right, volume left and volume right.
        this.cooldowns = new byte[4];
    }

    private void updateSettings() {
        if (!inGame && this.animFrame != 5) {
            if (this.animFrame == 10) {
                this.animFrame = 0;
            } else if (this.animFrame < 10) {
                this.animFrame++;
            }
        }
        for (int i = 0; i < 4; i++) {
            if (this.cooldowns[i] > 0) {
                this.cooldowns[i]--;
            }
        }
    }

    private void drawSettings(Graphics graphics) {
        // In a game the settings draw in a panel over the engine scene; outside a game they draw
        // over the scrolling background with the jittering logo.
        if (inGame) {
            ClipHelper.setRect(0, 0, 320, 320);
            engine.drawScene(graphics);
            int listTop = 105;
            ClipHelper.setRect(0, 0, 320, 320);
            if (this.animFrame > 5) {
                GameUtil.drawPanel(graphics, this.uiImage, 10, listTop + 10, 220, 110, 14 - this.animFrame, 5,
                        this.animStyle);
            } else {
                GameUtil.drawPanel(graphics, this.uiImage, 10, listTop + 10, 220, 110, this.animFrame, 5,
                        this.animStyle);
            }
            graphics.setColor(5350911);
            // The rounded rectangle marks the current row, 35 px per row.
            graphics.drawRoundRect(20, (listTop + 35) + (35 * this.settingsRow), 200, 29, 20, 20);
            if (this.settingsRow == 0) {
                fontLarge.drawPlainText(graphics, GameStrings.soundLabel, 35, listTop + 38, 0);
                fontLarge.drawPlainText(graphics, GameStrings.volumeLabel, 35, listTop + 73, 0);
            } else {
                fontLarge.drawPlainText(graphics, GameStrings.soundLabel, 35, listTop + 38, 0);
                fontLarge.drawPlainText(graphics, GameStrings.volumeLabel, 35, listTop + 73, 0);
            }
            if (this.savedLevel > 0) {
                fontLarge.drawPlainText(graphics, GameStrings.onLabel, 162, listTop + 38, 17);
            } else {
                fontLarge.drawPlainText(graphics, GameStrings.offLabel, 162, listTop + 38, 17);
            }
            drawArrowKey(graphics, 131, (listTop + 38) + 3, 3, this.cooldowns[0] > 0);
            drawArrowKey(graphics, 185, (listTop + 38) + 3, 1, this.cooldowns[1] > 0);
            graphics.setClip(0, 0, 320, 320);
            // Volume shows as sessionLevel * 10, from 0 to 100. Each volume arrow appears only
            // while that direction can still move.
            fontLarge.drawPlainText(graphics, "" + (this.sessionLevel * 10), 162, listTop + 73, 17);
            if (this.sessionLevel > 0) {
                drawArrowKey(graphics, 131, (listTop + 73) + 3, 3, this.cooldowns[2] > 0);
            }
            if (this.sessionLevel < 10) {
                drawArrowKey(graphics, 185, (listTop + 73) + 3, 1, this.cooldowns[3] > 0);
            }
        } else {
            drawBackground(graphics, true);
            ClipHelper.setRect(0, 0, 240, 320);
            graphics.setClip(0, 0, 240, 320);
            int offsetX = 0;
            int offsetY = 0;
            switch ((tick % 8) / 2) {
                case 1:
                    offsetX = 1;
                    break;
                case 2:
                    offsetX = 1;
                    offsetY = 1;
                    break;
                case 3:
                    offsetY = 1;
                    break;
                default:
                    break;
            }
            graphics.drawImage(this.logoImage2, ((240 - this.logoImage2.getWidth()) - 5) + offsetX,
                    ((320 - this.logoImage2.getHeight()) - 30) + offsetY, 0);
            int listTop = 50;
            fontMedium.drawPlainText(graphics, GameStrings.screenTitles[4], 120, 10, 17);
            graphics.setColor(16777215);
            graphics.drawRoundRect(10, (listTop + 52) + 3 + (35 * this.settingsRow), 220, 31, 20, 20);
            if (this.settingsRow == 0) {
                fontLarge.drawPlainText(graphics, GameStrings.soundLabel, 35, listTop + 58, 0);
                fontLarge.drawPlainText(graphics, GameStrings.volumeLabel, 35, listTop + 93, 0);
            } else {
                fontLarge.drawPlainText(graphics, GameStrings.soundLabel, 35, listTop + 58, 0);
                fontLarge.drawPlainText(graphics, GameStrings.volumeLabel, 35, listTop + 93, 0);
            }
            if (this.savedLevel > 0) {
                fontLarge.drawPlainText(graphics, GameStrings.onLabel, 162, listTop + 58, 17);
            } else {
                fontLarge.drawPlainText(graphics, GameStrings.offLabel, 162, listTop + 58, 17);
            }
            drawArrowKey(graphics, 131, (listTop + 58) + 4, 3, this.cooldowns[0] > 0);
            drawArrowKey(graphics, 185, (listTop + 58) + 4, 1, this.cooldowns[1] > 0);
            graphics.setClip(0, 0, 320, 320);
            fontLarge.drawPlainText(graphics, "" + (this.sessionLevel * 10), 162, listTop + 93, 17);
            if (this.sessionLevel > 0) {
                drawArrowKey(graphics, 131, (listTop + 93) + 4, 3, this.cooldowns[2] > 0);
            }
            if (this.sessionLevel < 10) {
                drawArrowKey(graphics, 185, (listTop + 93) + 4, 1, this.cooldowns[3] > 0);
            }
        }
        graphics.setClip(0, 0, 240, 320);
        GameUtil.drawCorner(graphics, this.iconImage, 1);
    }

    private void releaseSettings() {
        this.logoImage2 = null;
        this.cooldowns = null;
    }

    private void handleSettingsKey(int action) {
        switch (action) {
            // Actions 2 and 8 switch between the two rows.
            case 2:
            case 8:
                if (this.settingsRow == 0) {
                    this.settingsRow = 1;
                    break;
                }
                this.settingsRow = 0;
                break;
            case 4:
                // On the sound row, action 4 toggles sound. Turning it on sets savedLevel 1 as the
                // on marker, sets sessionLevel to 5 if it was 0, and plays track 0 at that volume.
                // Turning it off zeroes both levels and stops the music.
                if (this.settingsRow == 0) {
                    if (this.savedLevel == 0) {
                        this.savedLevel = 1;
                        this.sessionActive = true;
                        if (this.sessionLevel == 0) {
                            this.sessionLevel = 5;
                        }
                        restartSession();
                        sound.play(0);
                        sound.setLoop(-1);
                        sound.setVolume(this.sessionLevel);
                    } else {
                        this.savedLevel = 0;
                        this.sessionLevel = 0;
                        this.sessionActive = false;
                        sound.stop();
                        sound.release();
                    }
                    this.cooldowns[0] = 3;
                    break;
                }
                // On the volume row, action 4 lowers sessionLevel by 1, down to 0, and applies it
                // at once.
                if (this.sessionLevel > 0) {
                    this.sessionLevel--;
                    sound.setVolume(this.sessionLevel);
                }
                this.cooldowns[2] = 3;
                break;
            case 5:
            case 10:
                // Confirming stores the working volume when sound is on, so a volume lowered to 0
                // turns sound off. Example: sessionLevel 7 stores savedLevel 7; sessionLevel 0
                // stores 0 and stops the music.
                if (this.savedLevel > 0) {
                    this.savedLevel = this.sessionLevel;
                }
                if (this.savedLevel > 0) {
                    if (!inGame && !this.sessionActive) {
                        this.sessionActive = true;
                        restartSession();
                        sound.play(0);
                        sound.setPosition(0L);
                        sound.setLoop(-1);
                    }
                    // In a game, music stops on leaving settings; resuming from the pause menu
                    // calls engine.resumeMusic.
                    if (inGame) {
                        this.sessionActive = false;
                        sound.stop();
                        sound.release();
                    }
                } else {
                    this.sessionActive = false;
                    sound.stop();
                    sound.release();
                }
                gameState = -4;
                // Slot 1 keeps the result together with disclaimerPending, midlet.level and
                // playerName.
                saveData(1);
                break;
            case 6:
                // Action 6 mirrors action 4: the same toggle on the sound row, and a volume step
                // up to 10 on the other row.
                if (this.settingsRow == 0) {
                    if (this.savedLevel == 0) {
                        this.savedLevel = 1;
                        this.sessionActive = true;
                        if (this.sessionLevel == 0) {
                            this.sessionLevel = 5;
                        }
                        restartSession();
                        sound.play(0);
                        sound.setLoop(-1);
                        sound.setVolume(this.sessionLevel);
                    } else {
                        this.savedLevel = 0;
                        this.sessionLevel = 0;
                        this.sessionActive = false;
                        sound.stop();
                        sound.release();
                    }
                    this.cooldowns[1] = 3;
                    break;
                }
                if (this.sessionLevel < 10) {
                    this.sessionLevel++;
                    sound.setVolume(this.sessionLevel);
                }
                this.cooldowns[3] = 3;
                break;
            default:
                break;
        }
    }

    private void handleSettingsRelease(int action) {
    }

    public void drawArrow(Graphics graphics, int x, int y, byte dir) {
        // Draws a fan of lines that pulses over 8 frames: i runs from |4 - tick % 8| to 8 - |4 -
        // tick % 8|, giving one line when tick % 8 is 0 and nine when it is 4. Direction 1 has its
        // apex at the bottom middle, 3 at the top middle, 2 on the right and 4 on the left. For
        // the non-negative tick, tick & 7 equals tick % 8.
        switch (dir) {
            case 1:
                for (int i = Math.abs(4 - (tick % 8)); i < 9 - Math.abs(4 - (tick % 8)); i++) {
                    graphics.drawLine(x + 4, y + 4, x + i, y);
                }
                break;
            case 2:
                for (int i2 = Math.abs(4 - (tick & 7)); i2 < 9 - Math.abs(4 - (tick & 7)); i2++) {
                    graphics.drawLine(x + 2, (y - 1) + i2, x + 6, y + 3);
                }
                break;
            case 3:
                for (int i3 = Math.abs(4 - (tick % 8)); i3 < 9 - Math.abs(4 - (tick % 8)); i3++) {
                    graphics.drawLine(x + 4, y, x + i3, y + 4);
                }
                break;
            case 4:
                for (int i4 = Math.abs(4 - (tick & 7)); i4 < 9 - Math.abs(4 - (tick & 7)); i4++) {
                    graphics.drawLine(x + 2, y + 3, x + 6, (y - 1) + i4);
                }
                break;
            default:
                break;
        }
    }

    private void enterDisclaimer() {
        // The box fills the screen between a header and a footer, each one font line plus padding
        // tall.
        textScroll = 0;
        textScrolling = false;
        moreText = true;
        disclaimerBox = new TextBox();
        disclaimerBox.setText(GameStrings.disclaimerText);
        disclaimerBox.setSize(220, 320 - TextBox.getFontHeight() - 8);
        scrollUp = false;
        scrollDown = false;
    }

    private int updateDisclaimerScroll() {
        // While scrollUp is held (action 8), the text moves 10 px per frame toward its end,
        // stopping at textHeight - 240, where moreText clears. While scrollDown is held (action
        // 2), it moves back, stopping at 0, where textScrolling clears.
        if (this.scrollUp) {
            textScrolling = true;
            moreText = true;
            textScroll += 10;
            if (textScroll > disclaimerBox.getTextHeight() - 240) {
                moreText = false;
                textScroll = disclaimerBox.getTextHeight() - 240;
            }
        }
        if (scrollDown) {
            textScrolling = true;
            moreText = true;
            textScroll -= 10;
            if (textScroll < 0) {
                textScrolling = false;
                textScroll = 0;
            }
        }
        // The result is always -1.
        return -1;
    }

    private void drawDisclaimer(Graphics graphics) {
        // Draws a header bar with the title string, the text clipped between header and footer,
        // and a footer holding two labels.
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(155, 155, 155);
        graphics.fillRect(0, 1, 240, TextBox.getFontHeight() + 5);
        graphics.setColor(123, 123, 123);
        graphics.fillRect(0, TextBox.getFontHeight() + 6, 240, 1);
        graphics.setColor(0, 0, 0);
        graphics.drawString("免责声明", 5, 2, 20);
        int textTop = TextBox.getFontHeight() + 5;
        graphics.setClip(0, textTop, 240, 320 - TextBox.getFontHeight() - 8);
        // The text is shifted up by textScroll.
        disclaimerBox.drawVisibleLines(graphics, 5, TextBox.getFontHeight() + 6 - textScroll, 11623424);
        graphics.setColor(123, 123, 123);
        int lineY = 320 - TextBox.getFontHeight() - 7;
        graphics.drawLine(0, lineY, 240, 320 - TextBox.getFontHeight() - 7);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 320 - TextBox.getFontHeight() - 6, 240, 320);
        graphics.setColor(0, 0, 0);
        // Anchors 36 (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT) place the two labels in the lower
        // corners.
        graphics.drawString("确认", 5, 315, 36);
        graphics.drawString("拒绝", 235, 315, 40);
        // An up arrow (apex on top) shows once the text has scrolled, and a down arrow while more
        // text lies below.
        if (textScrolling) {
            drawArrow(graphics, 120, 320 - TextBox.getFontHeight() - 5 + 3, (byte) 3);
        }
        if (moreText) {
            drawArrow(graphics, 120, 313, (byte) 1);
        }
    }

    private void releaseDisclaimer() {
        disclaimerBox = null;
    }

    /**
     * Actions 2 and 8 scroll until their release. Action 3 stops the music, frees the engine and
     * ends the app. Action 10 accepts, stores disclaimerPending 0 in slot 1 and goes to the logo.
     */
    private void handleDisclaimerKey(int action) {
        switch (action) {
            case 2:
                scrollDown = true;
                break;
            case 3:
                if (this.sessionActive) {
                    this.sessionActive = false;
                    sound.stop();
                    sound.release();
                }
                releaseGameEngine();
                stopLoop();
                this.midlet.destroyApp(true);
                break;
            case 8:
                scrollUp = true;
                break;
            case 10:
                disclaimerPending = 0;
                saveData(1);
                gameState = -2;
                break;
            default:
                break;
        }
    }

    private void handleDisclaimerRelease(int action) {
        // A release ends the scroll that the matching press started.
        switch (action) {
            case 2:
                scrollDown = false;
                break;
            case 8:
                scrollUp = false;
                break;
            default:
                break;
        }
    }

    private void enterLogo() {
        // Logo3 stays in logoImage until the splash's enter step replaces it.
        introTimer = 0;
        this.logoImage = resources.load("Logo3");
    }

    private void updateLogo() {
        // The logo holds for 30 update frames before the splash; at the starting frameDelay of 70
        // that is at least 2.4 s.
        if (introTimer == 30) {
            gameState = -9;
        }
        introTimer++;
    }

    public String buildUniqueCharString(String[] texts) {
        // Collects each distinct character once, walking the strings from last to first and each
        // string from its end. Example: {"ab", "ca"} gives "acb": "ca" read backwards adds a, then
        // c, and "ab" read backwards adds b.
        String unique = "";
        boolean seen = false;
        for (int i = texts.length - 1; i >= 0; i--) {
            for (int j = texts[i].length() - 1; j >= 0; j--) {
                // A linear search of the result so far, so the cost grows with text length times
                // the number of distinct characters.
                for (int k = unique.length() - 1; k >= 0; k--) {
                    if (texts[i].charAt(j) == unique.charAt(k)) {
                        seen = true;
                        break;
                    }
                }
                if (!seen) {
                    unique = unique + texts[i].charAt(j);
                } else {
                    // seen is reset for the next character.
                    seen = false;
                }
            }
        }
        return unique;
    }

    private void drawLogo(Graphics graphics) {
        if (this.logoImage == null) {
            return;
        }
        if (introTimer < 41) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
        }
        // Anchor 20 is TOP | LEFT; (size difference) >> 1 centres the logo.
        graphics.drawImage(this.logoImage, (240 - this.logoImage.getWidth()) >> 1,
                (320 - this.logoImage.getHeight()) >> 1, 20);
    }

    private void releaseLogo() {
    }

    private void handleLogoKey(int action) {
    }

    private void handleLogoRelease(int action) {
    }

    void drawSplashBars(Graphics graphics, byte[] heights, byte count, int dotCount, int x, int direction, int left,
            int y, int width, int height, int[] palette) {
        // A single bar is shifted 3 px left.
        if (count == 1) {
            x -= 3;
        }
        int running = 0;
        // Bars stack outward from x, each starting where the previous one ended; running is the
        // sum of the widths so far.
        for (int i = 0; i < count; i++) {
            running += heights[i];
            int gradColor1 = 0;
            int gradColor2 = 0;
            int gradColor3 = 0;
            int gradColor4 = 0;
            int[] colors;
            // Bar 0 uses palette[0], bars 1 to 3 mix palette[i - 1] with palette[i], and later
            // bars use palette[3].
            switch (i) {
                case 0:
                    colors = new int[1];
                    colors[0] = palette[0];
                    break;
                case 1:
                case 2:
                case 3:
                    colors = new int[2];
                    colors[0] = palette[i - 1];
                    colors[1] = palette[i];
                    break;
                default:
                    colors = new int[1];
                    colors[0] = palette[3];
                    break;
            }
            int barLeft;
            // A positive direction puts the bars to the left of x, trailing a rightward sweep;
            // otherwise they extend to the right.
            if (direction > 0) {
                barLeft = x - running;
            } else {
                barLeft = (x + running) - heights[i];
            }
            byte barW = heights[i];
            // Each bar is 6 px taller than the one before and centred on the same line. drawSplash
            // passes barGap 10 as the height, so bar 0 spans 10 px from y and bar 3 spans 28 px
            // from y - 9.
            int barTop = y - (i * 3);
            int barH = height + (i * 6);
            // Draws dotCount random single pixels per bar each frame; drawSplash passes barHeight
            // 30 here.
            for (int j = 0; j < dotCount; j++) {
                graphics.setColor(colors[GameUtil.randomInt(colors.length)]);
                graphics.fillRect(barLeft + GameUtil.randomInt(barW), barTop + GameUtil.randomInt(barH), 1, 1);
            }
        }
    }

    private void enterSplash() {
        // Without the splash image, the screen skips straight to loading.
        this.logoImage = resources.load("Logosoco");
        if (this.logoImage == null) {
            gameState = -3;
            return;
        }
        this.barColors = new int[] { 16766143, 16755585, 16546876, 16733440 };
        // Ten trailing bars, each 7 px wide at first.
        byte[] bars = { 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 };
        this.splashBars = bars;
        this.barCount = (byte) bars.length;
        this.barHeight = 30;
        this.barX = 0;
        this.barSpeed = 4;
        // Subtraction binds tighter than >>, so splashX = (240 - width) / 2, the logo's left edge.
        this.splashX = 240 - this.logoImage.getWidth() >> 1;
        this.splashY = (320 - this.logoImage.getHeight() >> 1) + 32;
        this.splashW = this.logoImage.getWidth();
        this.barGap = 10;
        introTimer = 0;
        // Shorter frames while the sweep runs; updateSplash and releaseSplash set 100 again.
        frameDelay = 30;
    }

    private void updateSplash() {
        // The sweep edge barX moves right until it passes the logo's right edge, speeding up by 1
        // px every third frame up to 8 px per frame.
        if (this.barX < this.splashX + this.splashW) {
            this.barX += this.barSpeed;
            if (tick % 3 == 0 && this.barSpeed < 8) {
                this.barSpeed++;
            }
            // Once past the first tenth of the logo, bars drop out as the edge advances and the
            // remaining bars widen. Example: a 200 px logo has 20 px slices; at barX = splashX +
            // 65, 65 / 20 = 3, so 7 bars remain, each 7 + 3 * 2 = 13 px wide.
            if (this.barX > this.splashX + (this.splashW / this.splashBars.length)) {
                this.barCount = (byte) (this.splashBars.length
                        - ((this.barX - this.splashX) / (this.splashW / this.splashBars.length)));
                for (int i = 0; i < this.splashBars.length; i++) {
                    this.splashBars[i] = (byte) (7 + ((10 - this.barCount) * 2));
                }
            }
        } else {
            // After the sweep, the bars vanish and the logo holds for 25 frames at a 100 ms
            // frameDelay before loading.
            frameDelay = 100;
            this.barCount = 0;
            introTimer++;
            if (introTimer > 24) {
                gameState = -3;
            }
        }
    }

    private void drawSplash(Graphics graphics) {
        if (this.logoImage == null) {
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // Only the part of the logo left of barX is shown, so the sweep uncovers it; the width
        // stays 0 until the edge reaches the logo.
        graphics.setClip(this.splashX, (320 - this.logoImage.getHeight()) >> 1, Math.max(0, this.barX - this.splashX),
                this.logoImage.getHeight());
        graphics.drawImage(this.logoImage, (240 - this.logoImage.getWidth()) >> 1,
                (320 - this.logoImage.getHeight()) >> 1, 20);
        graphics.setClip(0, 0, 240, 320);
        // Bars trail leftward from 5 px past the sweep edge.
        drawSplashBars(graphics, this.splashBars, this.barCount, this.barHeight, this.barX + 5,
                this.barSpeed, this.splashX, this.splashY, this.splashW, this.barGap, this.barColors);
    }

    private void releaseSplash() {
        this.splashBars = null;
        this.barColors = null;
        this.logoImage = null;
        frameDelay = 100;
    }

    private void handleSplashKey(int action) {
    }

    private void handleSplashRelease(int action) {
    }

    private void enterLoading() {
        this.loadingStep = 0;
        // langIndex is fixed at 0 for the resources loaded in the following steps.
        langIndex = 0;
    }

    private void updateLoading() {
        // Step n loads group n and then the step rises. The step-8 call switches to the sound
        // prompt, so loading takes nine update frames.
        loadScreenAssets();
        if (this.loadingStep > 7) {
            gameState = S_SOUND_PROMPT;
        }
        this.loadingStep++;
    }

    private void drawLoadingBar(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.drawRect(10, 162, 220, 8);
        // The filled width is 220 * loadingStep / 9, read after the update has raised the step, so
        // the final frame at step 9 fills all 220 px.
        for (int i = 0; i < (220 * this.loadingStep) / 9; i++) {
            // Brightness is |32 - (i & 63)| * 4 + 64, a 64 px sawtooth between 192 and 64.
            // Example: i = 0 gives 192 and i = 32 gives 64.
            int shade = 64 + (Math.abs(32 - (i & 63)) << 2);
            graphics.setColor(shade, shade, shade);
            graphics.fillRect(i + 10, 164, 1, 5);
        }
    }

    private void releaseLoading() {
    }

    // Loads one resource group per loading step.
    public void loadScreenAssets() {
        switch (this.loadingStep) {
            // Steps 0, 5 and 8 load nothing.
            case 1:
                fontLarge = new BitmapFont();
                // Each font loads its frames for langIndex and its punctuation set from GameData.
                fontLarge.loadFrames(resources, "word3", langIndex, 7, 16, true);
                fontLarge.setSymbols(GameData.punctuationSets[langIndex]);
                break;
            case 2:
                fontMedium = new BitmapFont();
                fontMedium.loadFrames(resources, "t0", langIndex, 10, 18, false);
                fontMedium.symbolBase = 26;
                fontMedium.setSymbols(GameData.punctuationSetsAlt[langIndex]);
                break;
            case 3:
                fontSmall = new BitmapFont();
                fontSmall.loadFrames(resources, "word5", langIndex, 10, 18, false);
                fontSmall.setSymbols(GameData.punctuationSetsAlt[langIndex]);
                fontSmall.symbolBase = 26;
                break;
            case 4:
                // The text boxes exist only from this step on, which is why hideNotify and
                // updateScreen check messageBox for null.
                this.textBox = new TextBox();
                this.messageBox = new TextBox();
                break;
            case 6:
                // A missing record is written with the current values, so later loads find it.
                if (!loadData(1)) {
                    saveData(1);
                }
                if (!loadData(2)) {
                    saveData(2);
                }
                // Slots 19 to 34 restore the names and score rows 16 to 31 over the seeds set in
                // the constructor.
                for (int i = 0; i < 16; i++) {
                    loadData(i + 3 + 16);
                }
                break;
            case 7:
                engine.levelUpImage = resources.load(GameStrings.languageCodes[langIndex] + "_levelup");
                // The shared sound player is created here; before this step sound is null, and
                // restartSession checks for that.
                sound = new SoundPlayer(1, 3);
                break;
            default:
                break;
        }
    }

    private void enterWorld() {
        // Re-entering the world from the pause menu keeps the game that is running.
        if (inGame) {
            return;
        }
        // A fresh game resets the engine. sessionFlag 1, set when a game is chosen from its info
        // screen, skips the reset.
        if (GameEngine.sessionFlag == 0) {
            engine.reset();
        }
        // One engine tick on the entry frame, since tickCurrentScreen skipped its own while inGame
        // was still false.
        engine.tick();
        inGame = true;
    }

    private void updateWorld() {
        // The engine updates once per frame here and ticks once per frame in tickCurrentScreen.
        engine.update();
    }

    private void drawEngine(Graphics graphics) {
        engine.drawScene(graphics);
    }

    private void releaseWorld() {
    }

    private void handleEngineKeyPress(int action) {
        engine.handleKeyPress(action);
    }

    private void handleEngineKeyRelease(int action) {
        engine.handleKeyRelease(action);
    }

    private void enterSoundPrompt() {
        // On this screen sessionActive is the yes or no highlight, starting on yes;
        // handleSoundPromptKey turns it into savedLevel.
        this.sessionActive = true;
        restartSession();
        // The yes and no labels slide in from 150 px on either side over 10 frames (slideTimer *
        // 15), at 50 ms frames.
        this.slideTimer = 10;
        frameDelay = 50;
        this.soundPromptImage = resources.load("menu5");
        // The text is drawn at x = slideTimer * 10, so it slides from 100 px to 0 along with the
        // labels.
        this.textBox.setSize(240, 320);
        this.textBox.setText(GameStrings.soundPromptText);
    }

    private void updateSoundPrompt() {
        // Once the slide is done, frames go back to 100 ms.
        if (this.slideTimer > 0) {
            this.slideTimer--;
        } else {
            frameDelay = 100;
        }
        // bobOffset swings between -3 and 3, one pixel per frame, turning after it passes 2 or -2.
        if (this.bobDir) {
            this.bobOffset++;
            if (this.bobOffset > 2) {
                this.bobDir = false;
            }
        } else {
            this.bobOffset--;
            if (this.bobOffset < -2) {
                this.bobDir = true;
            }
        }
    }

    private void drawSoundPrompt(Graphics graphics) {
        graphics.drawImage(this.soundPromptImage, 0, 0, 0);
        graphics.setColor(16777215);
        this.textBox.drawPageText(graphics, this.slideTimer * 10, -25, -1, 0);
        byte offsetYes = 0;
        byte offsetNo = 0;
        if (this.sessionActive) {
            offsetYes = this.bobOffset;
        } else {
            offsetNo = this.bobOffset;
        }
        fontLarge.drawPlainText(graphics, GameStrings.yesText, 120 - this.slideTimer * 15, 160 + offsetYes - 3, 17);
        fontLarge.drawPlainText(graphics, GameStrings.noText, 120 + this.slideTimer * 15, 182 + offsetNo, 17);
        // The arrow appears once the labels have arrived, next to the highlighted one.
        if (this.slideTimer < 1) {
            if (this.sessionActive) {
                drawArrowKey(graphics, 92, 159, 1, true);
            } else {
                drawArrowKey(graphics, 92, 185, 1, true);
            }
        }
        GameUtil.drawCorner(graphics, this.iconImage, 1);
    }

    private void releaseSoundPrompt() {
        frameDelay = 100;
        this.soundPromptImage = null;
    }

    private void handleSoundPromptKey(int action) {
        // Keys are ignored until the slide ends.
        if (this.slideTimer < 1) {
            switch (action) {
                case 2:
                case 8:
                    this.sessionActive = !this.sessionActive;
                    this.bobOffset = 0;
                    this.bobDir = false;
                    break;
                case 5:
                case 10:
                    gameState = 0;
                    if (this.sessionActive) {
                        // Yes keeps an existing level or sets 6, and no stores 0. Either way the
                        // choice is saved in slot 1 and the title screen follows.
                        if (this.savedLevel == 0) {
                            this.savedLevel = 6;
                        }
                    } else {
                        this.savedLevel = 0;
                    }
                    sound.setVolume(this.savedLevel);
                    saveData(1);
                    // Clearing sessionActive here lets enterTitle start the music when sound is
                    // on.
                    this.sessionActive = false;
                    break;
                default:
                    break;
            }
        }
    }

    private void handleSoundPromptRelease(int action) {
    }

    private void enterTitle() {
        // Starts the music on the existing player without restartSession, so it keeps the volume
        // the sound prompt set.
        if (this.savedLevel > 0 && !this.sessionActive) {
            this.sessionActive = true;
            sound.play(0);
            sound.setPosition(0L);
            sound.setLoop(-1);
            this.sessionLevel = this.savedLevel;
        }
        this.titleImages = new Image[2];
        this.titleImages[0] = resources.load("title");
        // The name of the press image is prefixed with the language code.
        this.titleImages[1] = resources.load(GameStrings.languageCodes[langIndex] + "_press");
    }

    private void updateTitle() {
    }

    private void drawTitle(Graphics graphics) {
        graphics.drawImage(this.titleImages[0], (240 - this.titleImages[0].getWidth()) >> 1,
                (320 - this.titleImages[0].getHeight()) >> 1, 20);
        // The press image blinks, shown for 5 of every 10 frames and anchored TOP | HCENTER.
        if (tick % 10 < 5) {
            graphics.drawImage(this.titleImages[1], 120, 290, 17);
        }
    }

    private void releaseTitle() {
        this.titleImages = null;
    }

    private void handleTitleKey(int action) {
        // Any action other than -1 opens the main menu at entry 1; enterMainMenu moves the cursor
        // to 2 while storySeen[0] is clear.
        if (action != -1) {
            this.menuIndex = 1;
            gameState = -4;
        }
    }

    public void enterQuitPrompt() {
        // quitYes is set while yes is highlighted, which it starts on.
        this.quitYes = true;
        this.bobOffset = 0;
        this.bobDir = false;
    }

    public void updateQuitPrompt() {
        // Same one-pixel bob as on the sound prompt.
        if (this.bobDir) {
            this.bobOffset++;
            if (this.bobOffset > 2) {
                this.bobDir = false;
            }
        } else {
            this.bobOffset--;
            if (this.bobOffset < -2) {
                this.bobDir = true;
            }
        }
    }

    public void releaseQuitPrompt() {
    }

    public void drawQuitPrompt(Graphics graphics) {
        // Drawn over the engine scene, with the panel at its current step, which the pause menu
        // left at 5.
        engine.drawScene(graphics);
        int panelTop = 105;
        ClipHelper.setRect(0, 0, 320, 320);
        GameUtil.drawPanel(graphics, this.uiImage, 10, panelTop, 220, 125, this.animFrame, 5, this.animStyle);
        fontMedium.drawPlainText(graphics, GameStrings.quitConfirmText, 120, panelTop + 25, 17);
        // The arrow sits 37 px lower when no is highlighted.
        drawArrowKey(graphics, 92, (panelTop + 62) + (this.quitYes ? 0 : 37), 1, true);
        graphics.setClip(0, 0, 320, 320);
        byte offsetYes = 0;
        byte offsetNo = 0;
        if (this.quitYes) {
            offsetYes = this.bobOffset;
        } else {
            offsetNo = this.bobOffset;
        }
        fontLarge.drawPlainText(graphics, GameStrings.yesText, 120, (panelTop + 60) + offsetYes, 17);
        fontLarge.drawPlainText(graphics, GameStrings.noText, 120, (panelTop + 80) + 15 + offsetNo, 17);
        GameUtil.drawCorner(graphics, this.iconImage, 1);
        GameUtil.drawCorner(graphics, this.iconImage, 2);
    }

    public void handleQuitPromptKey(int action) {
        switch (action) {
            case 2:
            case 8:
                // Actions 2 and 8 switch the highlight and restart the bob.
                if (this.quitYes) {
                    this.quitYes = false;
                } else {
                    this.quitYes = true;
                }
                this.bobOffset = 0;
                this.bobDir = false;
                break;
            case 3:
                gameState = -4;
                break;
            case 5:
            case 10:
                // Yes ends the game and returns to the stage's game list with inGame cleared, but
                // only when sessionFlag is set; with sessionFlag 0, yes does nothing. No, or
                // action 3, returns to the pause menu.
                if (this.quitYes) {
                    if (GameEngine.sessionFlag == 0) {
                        break;
                    }
                    gameState = -18;
                    inGame = false;
                    break;
                }
                gameState = -4;
                break;
            default:
                break;
        }
    }

    public void handleQuitPromptRelease(int action) {
    }

    private void enterExit() {
    }

    private void updateExit() {
        // Exit happens on this screen's first update: music stops, the engine is released unless a
        // game is running, the loop stops and the midlet is destroyed.
        if (this.sessionActive) {
            this.sessionActive = false;
            sound.stop();
            sound.release();
        }
        releaseGameEngine();
        stopLoop();
        this.midlet.destroyApp(true);
    }

    private void drawExit(Graphics graphics) {
    }

    private void releaseExit() {
    }

    private void enterGallery() {
        // Stages reopen from the tallies as on the level select, but without the story condition.
        for (int i = 0; i < 16; i++) {
            this.cellStates[i] = 0;
        }
        if (this.savedLevel > 0 && !this.sessionActive) {
            this.sessionActive = true;
            restartSession();
            sound.play(0);
            sound.setLoop(-1);
        }
        if (this.menuImages == null) {
            this.menuImages = new Image[7];
            this.menuImages[0] = resources.load("menubg5");
            this.menuImages[1] = resources.load("menubg6");
            this.menuImages[2] = resources.load("menubg7");
            this.menuImages[3] = resources.load("menubg8");
            this.menuImages[4] = resources.load("menubg9");
            this.menuImages[5] = resources.load("menushu");
            this.menuImages[6] = resources.load("menu7");
        }
        if (this.iconImages == null) {
            this.iconImages = new Image[6];
            this.iconImages[0] = resources.load("icon3");
            this.iconImages[1] = resources.load("icon10");
            this.iconImages[2] = resources.load("icon11");
            this.iconImages[3] = resources.load("icon12");
            this.iconImages[4] = resources.load("icon5");
            this.iconImages[5] = resources.load("defen_smallxing");
        }
        if (this.frameImage == null) {
            this.frameImage = resources.load("kuang");
        }
        // The small medal strip is reloaded on every entry.
        this.smallScoreImage = resources.load("defen_smallxing2");
        int count = 0;
        int countB = 0;
        int countC = 0;
        for (int i4 = 0; i4 < 16; i4++) {
            if (bestScores[GameData.gridTable[i4 / 4][i4 % 4] + 15][0] >= GameData.medalScores[GameData.gridTable[i4 / 4][i4 % 4] - 1][0]
                    && !bestNames[GameData.gridTable[i4 / 4][i4 % 4] - 1][0].equals("COM ")) {
                count++;
                countB++;
                countC++;
            } else if (bestScores[GameData.gridTable[i4 / 4][i4 % 4] + 15][1] >= GameData.medalScores[GameData.gridTable[i4 / 4][i4 % 4] - 1][1]
                    && !bestNames[GameData.gridTable[i4 / 4][i4 % 4] - 1][1].equals("COM ")) {
                countB++;
                countC++;
            } else if (bestScores[GameData.gridTable[i4 / 4][i4 % 4] + 15][2] >= GameData.medalScores[GameData.gridTable[i4 / 4][i4 % 4] - 1][2]
                    && !bestNames[GameData.gridTable[i4 / 4][i4 % 4] - 1][2].equals("COM ")) {
                countC++;
            }
        }
        // counts holds how many games have each tier as their best: top, middle and lowest.
        // Example: tallies of 3, 5 and 9 give counts of 3, 2 and 4.
        this.counts = new int[3];
        this.counts[0] = count;
        this.counts[1] = countB - count;
        this.counts[2] = countC - countB;
        for (int i5 = 0; i5 < 8; i5++) {
            this.cellStates[i5 * 2] = 2;
            this.cellStates[(i5 * 2) + 1] = 2;
            if (count < GameData.stageRequirements[i5][0] || countB < GameData.stageRequirements[i5][1]
                    || countC < GameData.stageRequirements[i5][2]) {
                break;
            }
        }
    }

    private void updateGallery() {
    }

    private void drawGallery(Graphics graphics) {
        drawBackground(graphics, true);
        int cellW = 42;
        int cellH = 42;
        // Four columns with a 42 px stride (40 px drawn) are centred at (240 - 168) / 2 = 36.
        int gridX = (240 - (cellW * 4)) / 2;
        int gridY = 70;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                // Each cell is clipped to 40 by 40. Closed cells show iconImages[4]; open cells
                // show the game's 40 px icon column, animated at the cursor.
                graphics.setClip(gridX + (col * cellW), gridY + (row * cellH), 40, 40);
                switch (this.cellStates[(row * 4) + col]) {
                    case 0:
                        graphics.drawImage(this.iconImages[4], gridX + (col * cellW), gridY + (row * cellH), 0);
                        break;
                    case 2:
                        if (row == this.gridRow && col == this.gridCol) {
                            graphics.drawImage(this.iconImages[(tick % 8) / 2],
                                    (gridX + (col * cellW)) - (40 * ((row * 4) + col)), gridY + (row * cellH),
                                    0);
                            break;
                        }
                        graphics.drawImage(this.iconImages[0],
                                (gridX + (col * cellW)) - (40 * ((row * 4) + col)), gridY + (row * cellH),
                                0);
                        break;
                    default:
                        break;
                }
            }
        }
        // The selector frame pulses around the cursor cell, as on the stage screen.
        engine.drawSelector(graphics, this.frameImage, (gridX + (this.gridCol * cellW)) - 4 - ((tick % 4) / 2),
                (gridY + (this.gridRow * cellH)) - 4 - ((tick % 4) / 2), cellW + 7 + ((tick % 4) / 2) * 2,
                cellH + 7 + ((tick % 4) / 2) * 2, 16710144, 16646398, 12);
        int textY = 10;
        graphics.setClip(0, 0, 240, 320);
        this.animTick++;
        if (this.animTick > 50000) {
            this.animTick = 0;
        }
        // Long names scroll in the same marquee as on the stage screen.
        if (GameStrings.gameNames[(this.gridRow * 4) + this.gridCol].length() * fontMedium.charWidth > 240) {
            for (int i = 0; i < 2; i++) {
                fontMedium.drawPlainText(graphics,
                        GameStrings.gameNames[(this.gridRow * 4) + this.gridCol],
                        -(this.animTick * 4) % (GameStrings.gameNames[(this.gridRow * 4)
                                + this.gridCol].length() * fontMedium.charWidth + 50)
                        + (GameStrings.gameNames[(this.gridRow * 4) + this.gridCol].length()
                                * fontMedium.charWidth + 50) * i, textY, 20);
            }
        } else {
            fontMedium.drawPlainText(graphics,
                    GameStrings.gameNames[(this.gridRow * 4) + this.gridCol], 120, textY, 17);
        }
        int barX0 = 70;
        int barY0 = 294;
        GameUtil.drawFrame(graphics, this.uiImage, barX0, barY0, 100, 16);
        // The footer shows the three tier icons, taking cell 2 - i from the 10 px cells of
        // iconImages[5], each with its count.
        for (int i2 = 0; i2 < 3; i2++) {
            graphics.setClip(barX0 + 6 + (30 * i2), barY0 + 2, 10, 12);
            graphics.drawImage(this.iconImages[5], (barX0 + 6 + (30 * i2)) - (10 * (2 - i2)), barY0 + 2, 0);
            graphics.setClip(barX0, barY0, 100, 16);
            fontLarge.drawBitmapText(graphics, "" + this.counts[i2], barX0 + 6 + (30 * i2) + 20, barY0, 17);
        }
        GameUtil.drawCorner(graphics, this.iconImage, 2);
        GameUtil.drawCorner(graphics, this.iconImage, 1);
    }

    private void releaseGallery() {
        // enterStageGames reloads iconImages when they are null.
        this.iconImages = null;
        this.frameImage = null;
        this.smallScoreImage = null;
    }

    private void handleGalleryKey(int action) {
        switch (action) {
            case 2:
                // Row and column wrap between 0 and 3, and every move restarts the name marquee.
                this.gridRow--;
                if (this.gridRow < 0) {
                    this.gridRow = 3;
                }
                this.animTick = -15;
                break;
            case 3:
                // Going back lands on main menu entry 3, the gallery's own entry.
                this.menuIndex = 3;
                gameState = -4;
                break;
            case 4:
                this.gridCol--;
                if (this.gridCol < 0) {
                    this.gridCol = 3;
                }
                this.animTick = -15;
                break;
            case 5:
            case 10:
                // Records open only for open cells.
                if (this.cellStates[(this.gridRow * 4) + this.gridCol] == 2) {
                    gameState = -16;
                }
                break;
            case 6:
                this.gridCol++;
                if (this.gridCol > 3) {
                    this.gridCol = 0;
                }
                this.animTick = -15;
                break;
            case 8:
                this.gridRow++;
                if (this.gridRow > 3) {
                    this.gridRow = 0;
                }
                this.animTick = -15;
                break;
            default:
                break;
        }
    }

    private void handleGalleryRelease(int action) {
    }

    public void enterRecords() {
        if (this.menuImages == null) {
            this.menuImages = new Image[7];
            this.menuImages[0] = resources.load("menubg5");
            this.menuImages[1] = resources.load("menubg6");
            this.menuImages[2] = resources.load("menubg7");
            this.menuImages[3] = resources.load("menubg8");
            this.menuImages[4] = resources.load("menubg9");
            this.menuImages[5] = resources.load("menushu");
            this.menuImages[6] = resources.load("menu7");
        }
        if (this.bigScoreImage == null) {
            this.bigScoreImage = resources.load("defen_bigxing2");
        }
        this.sparkImage = resources.load("texiao10");
        // Three columns with up to three sparks each.
        this.sparkState = new int[3][3];
        this.sparkX = new int[3][3];
        this.sparkY = new int[3][3];
    }

    public void updateRecords() {
    }

    public void releaseRecords() {
        this.bigScoreImage = null;
        this.sparkState = null;
        this.sparkX = null;
        this.sparkY = null;
        this.sparkImage = null;
    }

    public void drawRecords(Graphics graphics) {
        drawBackground(graphics, true);
        graphics.setClip(0, 0, 240, 320);
        this.animTick++;
        if (this.animTick > 50000) {
            this.animTick = 0;
        }
        if (GameStrings.gameNames[(this.gridRow * 4) + this.gridCol].length() * fontMedium.charWidth > 240) {
            for (int i = 0; i < 2; i++) {
                fontMedium.drawPlainText(graphics,
                        GameStrings.gameNames[(this.gridRow * 4) + this.gridCol],
                        -(this.animTick * 4) % (GameStrings.gameNames[(this.gridRow * 4)
                                + this.gridCol].length() * fontMedium.charWidth + 50)
                        + (GameStrings.gameNames[(this.gridRow * 4) + this.gridCol].length()
                                * fontMedium.charWidth + 50) * i, 10, 20);
            }
        } else {
            fontMedium.drawPlainText(graphics,
                    GameStrings.gameNames[(this.gridRow * 4) + this.gridCol], 120, 10, 17);
        }
        int panelW = 60;
        int gap = 3;
        int panelH = 120;
        // Three 60 px panels with 3 px gaps start at (240 - 180 - 6) / 2 = 27.
        int startX = (240 - (3 * panelW) - (2 * gap)) / 2;
        int panelY0 = 80;
        for (int col = 0; col < 3; col++) {
            GameUtil.drawFrame(graphics, this.uiImage, startX + (col * gap) + (col * panelW), panelY0, panelW,
                    panelH);
            graphics.setColor(16762984);
            graphics.fillArc((startX + (col * gap) + (col * panelW)) + (panelW / 2) - 24, panelY0 + 12, 48, 48, 0,
                    360);
            graphics.setColor(16774504);
            graphics.fillArc((startX + (col * gap) + (col * panelW)) + (panelW / 2) - 20, panelY0 + 15, 40, 40, 0,
                    360);
            graphics.setClip((startX + (col * gap) + (col * panelW)) + (panelW / 2) - 12, panelY0 + 18, 24, 34);
            // Column col shows tier col; its medal frames start at cell (2 - col) * 4 of the big
            // strip and animate over four frames.
            graphics.drawImage(this.bigScoreImage,
                    (((startX + (col * gap) + (col * panelW)) + (panelW / 2)) - 12)
                    - ((((2 - col) * 4) + ((tick % 8) / 2)) * 24),
                    panelY0 + 18, 0);
            // Column 0 gets three sparks, column 1 two and column 2 one; the spark cycle matches
            // drawStageGames.
            for (int j = 0; j < 3 - col; j++) {
                if (this.sparkState[col][j] < 1) {
                    if (GameUtil.randomInt(100) < 30) {
                        this.sparkState[col][j] = 10;
                        this.sparkX[col][j] = ((startX + (col * gap) + (col * panelW)) + (panelW / 2)) - 20
                                + GameUtil.randomInt(24);
                        this.sparkY[col][j] = (panelY0 + 10) + GameUtil.randomInt(32);
                    }
                } else if (this.sparkState[col][j] == 9) {
                    ClipHelper.clipRect(graphics, this.sparkX[col][j], this.sparkY[col][j], 16, 16);
                    graphics.drawImage(this.sparkImage, this.sparkX[col][j] - 16, this.sparkY[col][j], 0);
                    this.sparkState[col][j] = this.sparkState[col][j] - 1;
                } else if (this.sparkState[col][j] == 10 || this.sparkState[col][j] == 8) {
                    ClipHelper.clipRect(graphics, this.sparkX[col][j], this.sparkY[col][j], 16, 16);
                    graphics.drawImage(this.sparkImage, this.sparkX[col][j], this.sparkY[col][j], 0);
                    this.sparkState[col][j] = this.sparkState[col][j] - 1;
                } else {
                    this.sparkState[col][j] = this.sparkState[col][j] - 1;
                }
            }
            graphics.setClip(0, 0, 240, 320);
            // The score comes from row id + 15, and a seed name "COM " is drawn with a leading
            // space.
            fontLarge.drawBitmapText(graphics, "" + bestScores[GameData.gridTable[this.gridRow][this.gridCol]
                    - 1 + 16][col],
                    (startX + (col * gap) + (col * panelW)) + (panelW / 2), panelY0 + 75, 17);
            fontLarge.drawBitmapText(graphics,
                    (bestNames[GameData.gridTable[this.gridRow][this.gridCol] - 1][col].equals("COM ") ? " " : "")
                    + bestNames[GameData.gridTable[this.gridRow][this.gridCol] - 1][col],
                    (startX + (col * gap) + (col * panelW)) + (panelW / 2), panelY0 + 95, 17);
        }
        GameUtil.drawCorner(graphics, this.iconImage, 2);
    }

    public void handleRecordsKey(int action) {
        switch (action) {
            // Action 3 returns to the gallery; no other action does anything.
            case 3:
                gameState = -15;
                break;
            default:
                break;
        }
    }

    public void handleRecordsRelease(int action) {
    }

    /**
     * Record layout per slot. Slot 1 holds disclaimerPending, midlet.level and savedLevel as bytes, then
     * playerName as UTF. Slot 2 holds the nine storySeen bytes. Slots 3 to 18 hold the three ints
     * of bestScores rows 0 to 15. Slots 19 to 34 hold the three names of bestNames[slot - 19],
     * then the ints of bestScores[slot - 3], that is rows 16 to 31. Slot 20, for example, carries
     * bestNames[1] and bestScores[17]. Any other slot number writes an empty record.
     */
    public void saveData(int slot) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            if (slot == 1) {
                dataOutputStream.writeByte(disclaimerPending);
                dataOutputStream.writeByte(this.midlet.level);
                dataOutputStream.writeByte(this.savedLevel);
                dataOutputStream.writeUTF(playerName);
            } else if (slot == 2) {
                for (int i = 0; i < 9; i++) {
                    dataOutputStream.writeByte(this.storySeen[i]);
                }
            } else if (slot > 2 && slot < 19) {
                dataOutputStream.writeInt(bestScores[slot - 3][0]);
                dataOutputStream.writeInt(bestScores[slot - 3][1]);
                dataOutputStream.writeInt(bestScores[slot - 3][2]);
            } else if (slot > 18 && slot < 35) {
                dataOutputStream.writeUTF(bestNames[slot - 19][0]);
                dataOutputStream.writeUTF(bestNames[slot - 19][1]);
                dataOutputStream.writeUTF(bestNames[slot - 19][2]);
                dataOutputStream.writeInt(bestScores[slot - 3][0]);
                dataOutputStream.writeInt(bestScores[slot - 3][1]);
                dataOutputStream.writeInt(bestScores[slot - 3][2]);
            }
        } catch (Exception exception) {
        }
        // Encoding exceptions are swallowed, and the record is written with whatever bytes reached
        // the buffer.
        saveStore.writeRecord("Game1", slot, byteArrayOutputStream.toByteArray());
    }

    public boolean loadData(int slot) {
        try {
            // A missing record returns false and leaves every field untouched.
            byte[] data = saveStore.readRecord("Game1", slot);
            if (data == null) {
                return false;
            }
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            // Fields are read in the order saveData writes them. A failing read returns false but
            // keeps any fields already overwritten.
            if (slot == 1) {
                disclaimerPending = dataInputStream.readByte();
                this.midlet.level = dataInputStream.readByte();
                this.savedLevel = dataInputStream.readByte();
                playerName = dataInputStream.readUTF();
            } else if (slot == 2) {
                for (int i = 0; i < 9; i++) {
                    this.storySeen[i] = dataInputStream.readByte();
                }
            } else if (slot > 2 && slot < 19) {
                bestScores[slot - 3][0] = dataInputStream.readInt();
                bestScores[slot - 3][1] = dataInputStream.readInt();
                bestScores[slot - 3][2] = dataInputStream.readInt();
            } else if (slot > 18 && slot < 35) {
                bestNames[slot - 19][0] = dataInputStream.readUTF();
                bestNames[slot - 19][1] = dataInputStream.readUTF();
                bestNames[slot - 19][2] = dataInputStream.readUTF();
                bestScores[slot - 3][0] = dataInputStream.readInt();
                bestScores[slot - 3][1] = dataInputStream.readInt();
                bestScores[slot - 3][2] = dataInputStream.readInt();
            }
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public void insertScore(int index, int score) {
        byte slot = -1;
        // Finds the first position whose score the new one reaches; a tie goes ahead of the
        // existing entry.
        for (byte j = 0; j < bestScores[index].length; j++) {
            if (score >= bestScores[index][j]) {
                slot = j;
                break;
            }
        }
        // Lower entries shift down one place and the last one falls off. Example: [100, 80, 50]
        // with 80 becomes [100, 80, 80]; with 40 nothing changes and nothing is saved.
        if (slot > -1) {
            for (int j2 = bestScores[index].length - 1; j2 > slot; j2--) {
                bestScores[index][j2] = bestScores[index][j2 - 1];
            }
            bestScores[index][slot] = score;
            // index + 3 maps rows 0 to 15 to slots 3 to 18, and rows 16 to 31 to slots 19 to 34,
            // which also carry bestNames[index - 16]. Names are not shifted here.
            saveData(index + 3);
        }
        // Prints the row to standard output on every call.
        System.out.println(index + ":" + bestScores[index][0] + "," + bestScores[index][1] + ","
                + bestScores[index][2]);
    }

    public void drawScrollingImage(Graphics graphics, Image image, int destX, int destY, int clipY, int clipHeight,
            int sliceWidth, int maxScroll, int speed) {
        // Base offset from tick: a negative speed multiplies, a positive one divides, and 0 uses
        // tick as is; the result is taken modulo 2 * maxScroll.
        if (speed < 0) {
            this.tempScroll = (tick * (-speed)) % (maxScroll * 2);
        } else if (speed > 0) {
            this.tempScroll = (tick / speed) % (maxScroll * 2);
        } else {
            this.tempScroll = tick % (maxScroll * 2);
        }
        // A value past maxScroll - 1 folds back and sets the rising direction, which gives a
        // ping-pong between 0 and maxScroll.
        if (this.tempScroll > maxScroll - 1) {
            this.tempScroll = (maxScroll * 2) - this.tempScroll;
            this.scrollRight = true;
        } else {
            this.scrollRight = false;
        }
        // Each vertical slice sliceWidth px wide gets its own offset, stepping by 1 per slice and
        // bouncing at 0 and maxScroll to form a wave. Example: maxScroll 4, speed 0, tick 6: base
        // 6 folds to 2, rising, and the slices get 2, 3, 4, 3, 2, 1, 0, 1.
        for (int i = 0; i < (image.getWidth() / sliceWidth) + 1; i++) {
            // The clip moves up with the offset, and the whole image is drawn once per slice, so
            // each slice is lifted by its own offset.
            graphics.setClip(destX + (i * sliceWidth), clipY - this.tempScroll, sliceWidth, clipHeight);
            graphics.drawImage(image, destX, destY - this.tempScroll, 0);
            if (this.scrollRight) {
                this.tempScroll++;
                if (this.tempScroll > maxScroll) {
                    this.tempScroll = (maxScroll * 2) - this.tempScroll;
                    this.scrollRight = false;
                }
            } else {
                this.tempScroll--;
                if (this.tempScroll < 0) {
                    this.tempScroll = 1;
                    this.scrollRight = true;
                }
            }
        }
    }

    private void drawScrollingText(Graphics graphics, BitmapFont font, String text, int destX, int destY, int spacing,
            int maxScroll, int stepY, int speed) {
        // Same wave as drawScrollingImage, applied per character: each character is lifted by its
        // offset times stepY and placed charWidth + spacing apart.
        if (speed < 0) {
            this.tempScroll = (tick * (-speed)) % (maxScroll * 2);
        } else if (speed > 0) {
            this.tempScroll = (tick / speed) % (maxScroll * 2);
        } else {
            this.tempScroll = tick % (maxScroll * 2);
        }
        if (this.tempScroll > maxScroll - 1) {
            this.tempScroll = (maxScroll * 2) - this.tempScroll;
            this.scrollRight = true;
        } else {
            this.scrollRight = false;
        }
        for (int i = 0; i < text.length(); i++) {
            font.drawPlainText(graphics, text.substring(i, i + 1), destX + (i * font.charWidth) + (i * spacing),
                    destY - (this.tempScroll * stepY), 0);
            if (this.scrollRight) {
                this.tempScroll++;
                if (this.tempScroll > maxScroll) {
                    this.tempScroll = (maxScroll * 2) - this.tempScroll;
                    this.scrollRight = false;
                }
            } else {
                this.tempScroll--;
                if (this.tempScroll < 0) {
                    this.tempScroll = 1;
                    this.scrollRight = true;
                }
            }
        }
    }

    void drawArrowKey(Graphics graphics, int x, int y, int direction, boolean showStem) {
        // arrowImage is a strip of cells. Directions 0 and 2 use 12 by 9 cells at x 0 or 12,
        // direction 2 from the row 9 px lower. Directions 1 and 3 use 9 by 18 cells at x 33 or 51
        // and at 24 or 42. A true flag picks the first cell of each pair; callers that pass a
        // cooldown check show it for three frames after a press.
        switch (direction) {
            case 0:
                if (showStem) {
                    graphics.setClip(x, y + 3, 12, 9);
                    graphics.drawImage(this.arrowImage, x, y + 3, 0);
                    break;
                }
                graphics.setClip(x, y + 3, 12, 9);
                graphics.drawImage(this.arrowImage, x - 12, y + 3, 0);
                break;
            case 1:
                if (showStem) {
                    graphics.setClip(x, y - 3, 9, 18);
                    graphics.drawImage(this.arrowImage, x - 33, y - 3, 0);
                    break;
                }
                graphics.setClip(x, y - 3, 9, 18);
                graphics.drawImage(this.arrowImage, x - 51, y - 3, 0);
                break;
            case 2:
                if (showStem) {
                    graphics.setClip(x, y + 3, 12, 9);
                    graphics.drawImage(this.arrowImage, x, (y - 9) + 3, 0);
                    break;
                }
                graphics.setClip(x, y + 3, 12, 9);
                graphics.drawImage(this.arrowImage, x - 12, (y - 9) + 3, 0);
                break;
            case 3:
                if (showStem) {
                    graphics.setClip(x, y - 3, 9, 18);
                    graphics.drawImage(this.arrowImage, x - 24, y - 3, 0);
                    break;
                }
                graphics.setClip(x, y - 3, 9, 18);
                graphics.drawImage(this.arrowImage, x - 42, y - 3, 0);
                break;
            default:
                break;
        }
    }

    void drawPieSlice(Graphics graphics, int x, int y, int width, int height, int color, int sweep,
            int segments, int startOffset) {
        // The angle left over after the arcs is split evenly between them, counted in hundredths
        // of a degree. Example: sweep 30 with 4 segments leaves 240 degrees and slotGap 6000, so
        // arcs start 0, 90, 180 and 270 degrees past startPos. segments must be above 0.
        int slotGap = (360 - (sweep * segments)) * 100 / segments;
        int startPos = startOffset % 360;
        graphics.setColor(color);
        for (int k = 0; k < segments; k++) {
            graphics.fillArc(x, y, width, height, startPos + (sweep * k) + ((slotGap * k) / 100), sweep);
        }
    }

    private String[] splitCsv(String text) {
        // Null or empty input returns null.
        if (text != null && !text.equals("")) {
            Vector<String> parts = new Vector<>();
            do {
                // Splits on ',' (char 44) and keeps empty fields: "a,,b" gives a, an empty string
                // and b, and "a," gives a and an empty string.
                if (text.indexOf(44) != -1) {
                    parts.addElement(text.substring(0, text.indexOf(44)));
                    text = text.substring(text.indexOf(44) + 1);
                } else {
                    parts.addElement(text);
                    text = null;
                }
            } while (text != null);
            String[] result = new String[parts.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = parts.elementAt(i);
            }
            return result;
        }
        return null;
    }

    private void setGotoFlags(int index, int pattern, String dashA, String dashB) {
        // Pattern 1 always sets flag 1; flags 0 and 2 follow whether dashA is non-null, and flag 3
        // whether dashB is. Pattern 2 makes flags 0 and 2 follow dashA and flags 1 and 3 follow
        // dashB. Pattern 3 sets only flag 1. Any other pattern leaves the row unchanged.
        switch (pattern) {
            case 1:
                if (dashA != null && dashB != null) {
                    this.gotoFlags[index][0] = true;
                    this.gotoFlags[index][1] = true;
                    this.gotoFlags[index][2] = true;
                    this.gotoFlags[index][3] = true;
                    break;
                }
                if (dashA != null) {
                    this.gotoFlags[index][0] = true;
                    this.gotoFlags[index][1] = true;
                    this.gotoFlags[index][2] = true;
                    this.gotoFlags[index][3] = false;
                    break;
                }
                if (dashB != null) {
                    this.gotoFlags[index][0] = false;
                    this.gotoFlags[index][1] = true;
                    this.gotoFlags[index][2] = false;
                    this.gotoFlags[index][3] = true;
                    break;
                }
                this.gotoFlags[index][0] = false;
                this.gotoFlags[index][1] = true;
                this.gotoFlags[index][2] = false;
                this.gotoFlags[index][3] = false;
                break;
            case 2:
                if (dashA != null && dashB != null) {
                    this.gotoFlags[index][0] = true;
                    this.gotoFlags[index][1] = true;
                    this.gotoFlags[index][2] = true;
                    this.gotoFlags[index][3] = true;
                    break;
                }
                if (dashA != null) {
                    this.gotoFlags[index][0] = true;
                    this.gotoFlags[index][1] = false;
                    this.gotoFlags[index][2] = true;
                    this.gotoFlags[index][3] = false;
                    break;
                }
                if (dashB != null) {
                    this.gotoFlags[index][0] = false;
                    this.gotoFlags[index][1] = true;
                    this.gotoFlags[index][2] = false;
                    this.gotoFlags[index][3] = true;
                    break;
                }
                this.gotoFlags[index][0] = false;
                this.gotoFlags[index][1] = false;
                this.gotoFlags[index][2] = false;
                this.gotoFlags[index][3] = false;
                break;
            case 3:
                this.gotoFlags[index][0] = false;
                this.gotoFlags[index][1] = true;
                this.gotoFlags[index][2] = false;
                this.gotoFlags[index][3] = false;
                break;
            default:
                break;
        }
    }
}
