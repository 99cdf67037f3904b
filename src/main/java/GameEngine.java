import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The mini-game. All sixteen games play one mechanic: a target shows at one of four places and
 * the direction key of that place hits it. The game's priceTable row gives the points, its
 * medalScores row the medal tiers, and its group (the gridTable row) the sprites. menuCode is the
 * asked state and activeCode the one whose enter step ran, as GameCanvas' gameState and
 * lastState; the states are GameData's codes.
 */
public class GameEngine {
    /**
     * Set to 1 when a game is started from its info screen; enterWorld then keeps the engine as
     * set up there.
     */
    public static int sessionFlag;
    /**
     * The game id 1 to 16, its gridTable value.
     */
    public static int selectedCell;
    /**
     * Above 0 while a name is typed; Layout then hands on raw key codes above 47.
     */
    public static int inputCount;

    public int menuCode;
    public int activeCode;
    /**
     * [0] score, [1] play frames left in the round, [2] target place, [3] frames the target has
     * shown, [4] state timer, [5] hits, [6] misses, [7] last name key, [8] frames that key may
     * still step its letter.
     */
    public int[] slotValues = new int[9];
    public int selectedGroup;
    public Image levelUpImage;
    public Image blinkImage;
    public Image digitImage;

    private static final int ROUND_FRAMES = 200;
    private static final int TARGET_FRAMES = 20;
    /**
     * First spriteNames entry of each group's four sprites, one per place.
     */
    private static final byte[] GROUP_SPRITES = { 4, 14, 22, 34 };
    /**
     * Places up, right, down and left, hit by actions 2, 6, 8 and 4.
     */
    private static final int[] PLACE_KEYS = { 2, 6, 8, 4 };
    private static final int[] PLACE_X = { 120, 185, 120, 55 };
    private static final int[] PLACE_Y = { 100, 165, 230, 165 };
    private static final String[] KEY_LETTERS = { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
    private static final int[] MEDAL_COLORS = { 16766720, 12632256, 13467442 };

    private GameCanvas canvas;
    private ClipHelper animator;
    private Effect[] effects;
    private StringBuffer name = new StringBuffer();
    /**
     * Best medalScores tier reached, 3 for none.
     */
    int medal;

    public GameEngine(GameCanvas canvas) {
        this.canvas = canvas;
        this.digitImage = GameCanvas.resources.load("shuzi");
        this.blinkImage = GameCanvas.resources.load("shanshuo");
    }

    // Starts a round of the selected game with its group's sprites.
    public void reset() {
        for (int i = 0; i < this.slotValues.length; i++) {
            this.slotValues[i] = 0;
        }
        this.slotValues[1] = ROUND_FRAMES;
        Image[] strips = new Image[5];
        for (int i = 0; i < 4; i++) {
            strips[i] = GameCanvas.resources.load(GameData.spriteNames[GROUP_SPRITES[this.selectedGroup] + i]);
        }
        strips[4] = GameCanvas.resources.load(GameData.spriteNames[3]);
        this.animator = new ClipHelper(strips, 40, 40);
        this.effects = new Effect[3];
        for (int i = 0; i < 3; i++) {
            this.effects[i] = new Effect(this.animator, this);
        }
        inputCount = 0;
    }

    // Runs the enter step of menuCode once it differs from activeCode.
    public void tick() {
        if (this.menuCode == this.activeCode) {
            return;
        }
        this.activeCode = this.menuCode;
        switch (this.activeCode) {
            case 46:
                reset();
                this.canvas.midlet.pendingCommand = 2;
                break;
            case 42:
                this.medal = 3;
                for (int t = 2; t >= 0; t--) {
                    if (this.slotValues[0] >= GameData.medalScores[selectedCell - 1][t]) {
                        this.medal = t;
                    }
                }
                this.canvas.midlet.pendingCommand = 3;
                break;
            case 56:
                restartNameEntry(0);
                break;
            default:
                break;
        }
    }

    public void update() {
        for (int i = 0; i < this.effects.length; i++) {
            if (this.effects[i].state != 0) {
                this.effects[i].update();
            }
        }
        switch (this.activeCode) {
            case 47:
                if (--this.slotValues[4] <= 0) {
                    startReadyCountdown(50);
                }
                break;
            case 48:
                if (--this.slotValues[4] <= 0) {
                    showNextTarget(52);
                }
                break;
            case 50:
                if (--this.slotValues[4] <= 0) {
                    showFirstTarget(52);
                }
                break;
            case 51:
                if (--this.slotValues[4] <= 0) {
                    startMissCountdown(50);
                }
                break;
            case 52:
                // The round clock runs only while a target shows.
                if (--this.slotValues[1] <= 0) {
                    this.menuCode = 42;
                } else if (++this.slotValues[3] > TARGET_FRAMES) {
                    miss();
                }
                break;
            case 56:
                if (this.slotValues[8] > 0) {
                    this.slotValues[8]--;
                }
                break;
            default:
                break;
        }
    }

    // The opening is over: the ready countdown starts.
    public void startReadyCountdown(int state) {
        this.menuCode = state;
        this.slotValues[4] = 30;
    }

    // The countdown is over: the first target shows.
    public void showFirstTarget(int state) {
        this.menuCode = state;
        placeTarget();
    }

    // The hit has shown: the next target shows.
    public void showNextTarget(int state) {
        this.menuCode = state;
        placeTarget();
    }

    // The miss has shown: a short countdown before the next target.
    public void startMissCountdown(int state) {
        this.menuCode = state;
        this.slotValues[4] = 10;
    }

    // Name entry starts again with the first length letters kept.
    public void restartNameEntry(int length) {
        this.name.setLength(length);
        this.slotValues[8] = 0;
        inputCount = 1;
    }

    // Play music again after the pause menu: the result's track on the result, else the play's.
    public void resumeMusic() {
        this.canvas.midlet.pendingCommand = (this.activeCode == 42 || this.activeCode == 56) ? 3 : 2;
    }

    private void placeTarget() {
        this.slotValues[2] = GameUtil.randomInt(4);
        this.slotValues[3] = 0;
    }

    // Quicker hits take the earlier entries of the game's priceTable row, a tenth of each.
    private void hit() {
        int tier = Math.min(3, this.slotValues[3] / 5);
        int points = GameData.priceTable[selectedCell - 1][tier] / 10;
        int x = PLACE_X[this.slotValues[2]];
        int y = PLACE_Y[this.slotValues[2]];
        this.slotValues[0] += points;
        this.slotValues[5]++;
        this.effects[0].startNumber(points, x + 30, y - 30, 2, 10);
        this.effects[1].startAnimation((short) 4, 0, x - 20, y - 20);
        if (tier == 0) {
            this.effects[2].startNumber(points, x, y - 50, 1, 10);
        }
        this.menuCode = 48;
        this.slotValues[4] = 5;
    }

    private void miss() {
        this.slotValues[6]++;
        this.effects[2].startText("失误", PLACE_X[this.slotValues[2]], PLACE_Y[this.slotValues[2]], 1, 10);
        this.menuCode = 51;
        this.slotValues[4] = 10;
    }

    public void handleKeyPress(int action) {
        // Keys act on the state whose enter step ran, none while a change waits for tick().
        if (this.menuCode != this.activeCode) {
            return;
        }
        // Right soft pauses except on the intro and the result, as the idle pause does.
        if (action == 3 && this.activeCode != 46 && this.activeCode != 42) {
            this.canvas.menuIndex = 1;
            GameCanvas.gameState = -4;
            return;
        }
        switch (this.activeCode) {
            case 46:
                if (action == 5 || action == 10) {
                    this.menuCode = 47;
                    this.slotValues[4] = 10;
                }
                break;
            case 52:
                for (int i = 0; i < 4; i++) {
                    if (action == PLACE_KEYS[i]) {
                        if (i == this.slotValues[2]) {
                            hit();
                        } else {
                            miss();
                        }
                    }
                }
                break;
            case 42:
                if (action == 5 || action == 10) {
                    if (this.slotValues[0] >= GameCanvas.bestScores[15 + selectedCell][2]) {
                        this.menuCode = 56;
                    } else {
                        finish();
                    }
                }
                break;
            case 56:
                handleNameKey(action);
                break;
            default:
                break;
        }
    }

    /**
     * Digit keys 2 to 9 type letters as on a phone keypad: the same key again within 10 frames
     * steps the last letter on. Left deletes, confirm saves a name of at least one letter.
     */
    private void handleNameKey(int action) {
        if (action >= Canvas.KEY_NUM2 && action <= Canvas.KEY_NUM9) {
            String letters = KEY_LETTERS[action - Canvas.KEY_NUM2];
            if (action == this.slotValues[7] && this.slotValues[8] > 0 && this.name.length() > 0) {
                int last = this.name.length() - 1;
                this.name.setCharAt(last,
                        letters.charAt((letters.indexOf(this.name.charAt(last)) + 1) % letters.length()));
            } else if (this.name.length() < 4) {
                this.name.append(letters.charAt(0));
            }
            this.slotValues[7] = action;
            this.slotValues[8] = 10;
        } else if (action == 4 && this.name.length() > 0) {
            this.name.setLength(this.name.length() - 1);
            this.slotValues[8] = 0;
        } else if ((action == 5 || action == 10) && this.name.length() > 0) {
            saveRecord();
            finish();
        }
    }

    /**
     * The name row moves down like insertScore moves the scores, before insertScore saves both in
     * slot 18 + id.
     */
    private void saveRecord() {
        int row = 15 + selectedCell;
        String[] names = GameCanvas.bestNames[selectedCell - 1];
        for (int j = 0; j < 3; j++) {
            if (this.slotValues[0] >= GameCanvas.bestScores[row][j]) {
                for (int k = 2; k > j; k--) {
                    names[k] = names[k - 1];
                }
                names[j] = this.name.toString();
                break;
            }
        }
        GameCanvas.playerName = this.name.toString();
        this.canvas.insertScore(row, this.slotValues[0]);
        this.canvas.saveData(1);
    }

    // Back to the location's games, with the menu music.
    private void finish() {
        inputCount = 0;
        GameCanvas.inGame = false;
        GameCanvas.gameState = -18;
        this.canvas.midlet.pendingCommand = 1;
    }

    public void handleKeyRelease(int action) {
    }

    public void drawScene(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(1554941);
        g.fillRect(0, 0, 240, 320);
        if (this.activeCode == 47) {
            GameUtil.drawPanel(g, this.canvas.uiImage, 10, 40, 220, 250, 10 - this.slotValues[4], 10, 3);
        } else {
            GameUtil.drawFrame(g, this.canvas.uiImage, 10, 40, 220, 250);
            for (int i = 0; i < 4; i++) {
                g.setColor((this.activeCode == 52 && i == this.slotValues[2]) ? 16646398 : 1145851);
                g.fillArc(PLACE_X[i] - 25, PLACE_Y[i] - 25, 50, 50, 0, 360);
            }
            if (this.activeCode == 52) {
                this.animator.drawFrame(g, PLACE_X[this.slotValues[2]] - 20, PLACE_Y[this.slotValues[2]] - 20,
                        this.slotValues[2], 0, (GameCanvas.tick % 8) / 2);
            }
        }
        // Seconds left at the top left, the score at the top right.
        drawNumber(g, this.digitImage, 8, 12, (this.slotValues[1] + 9) / 10, 8, 11, true);
        drawNumber(g, this.digitImage, 232, 12, this.slotValues[0], 8, 11, false);
        for (int i = 0; i < this.effects.length; i++) {
            this.effects[i].render(g, 0, 0);
        }
        g.setClip(0, 0, 240, 320);
        switch (this.activeCode) {
            case 46:
                GameUtil.drawFrame(g, this.canvas.uiImage, 20, 50, 200, 230);
                GameCanvas.fontMedium.drawPlainText(g,
                        GameStrings.gameNames[(this.canvas.gridRow * 4) + this.canvas.gridCol], 120, 60, 17);
                // Page 1 of the game's description is how to play.
                this.canvas.textBox.drawPageText(g, 45, 90, 0, 1);
                GameUtil.drawCorner(g, this.canvas.iconImage, 1);
                break;
            case 50:
                drawNumber(g, this.digitImage, 116, 160, (this.slotValues[4] + 9) / 10, 8, 11, true);
                break;
            case 42:
                GameUtil.drawFrame(g, this.canvas.uiImage, 30, 80, 180, 150);
                if (this.medal < 3) {
                    g.drawImage(this.levelUpImage, 120, 90, 17);
                    g.setColor(MEDAL_COLORS[this.medal]);
                    g.fillArc(100, 120, 40, 40, 0, 360);
                }
                GameCanvas.fontLarge.drawPlainText(g, "" + this.slotValues[0], 120, 180, 17);
                GameUtil.drawCorner(g, this.canvas.iconImage, 1);
                break;
            case 56:
                GameUtil.drawFrame(g, this.canvas.uiImage, 30, 80, 180, 150);
                GameCanvas.fontLarge.drawPlainText(g, "请输入名字", 120, 110, 17);
                GameCanvas.fontLarge.drawPlainText(g, this.name.toString() + "_", 120, 160, 17);
                GameUtil.drawCorner(g, this.canvas.iconImage, 1);
                break;
            default:
                GameUtil.drawCorner(g, this.canvas.iconImage, 2);
                break;
        }
    }

    /**
     * The pulsing selection frame of the grid screens: two rectangles in the two colours and the
     * four corner pieces of frame, each corner px square.
     */
    public void drawSelector(Graphics g, Image frame, int x, int y, int w, int h, int outerColor, int innerColor,
            int corner) {
        g.setClip(0, 0, 240, 320);
        g.setColor(outerColor);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(innerColor);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        GameUtil.drawCorners(g, frame, x, y, w, h, corner);
    }

    /**
     * Draws value with the digit cells 0 to 9 of digits, starting at x when leftAligned, else
     * ending at x.
     */
    public void drawNumber(Graphics g, Image digits, int x, int y, int value, int cellW, int cellH,
            boolean leftAligned) {
        String text = "" + value;
        int left = leftAligned ? x : x - (text.length() * cellW);
        for (int i = 0; i < text.length(); i++) {
            g.setClip(left + (i * cellW), y, cellW, cellH);
            g.drawImage(digits, (left + (i * cellW)) - ((text.charAt(i) - '0') * cellW), y, 0);
        }
        g.setClip(0, 0, 240, 320);
    }

    public void release() {
        this.animator = null;
        this.levelUpImage = null;
        this.blinkImage = null;
        this.digitImage = null;
    }
}
