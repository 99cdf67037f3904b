/*
 * Checks, one rule at a time, the engine, the key mapping, the text box, the bitmap font, the
 * record-store helper and the score table. The canvas loop is held paused, so only the test's own
 * calls move the engine. enter sets a menu code and runs one tick to apply it, and frames imitates
 * the loop. Assertions read engine.slotValues, the midlet's pendingCommand and the canvas's static
 * tables. Every test shares the one engine and canvas set up in startAndPause, so each begins by
 * entering the code it needs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the screens and the mini-game rest on. The canvas loop is paused (as while hidden), so
 * the test calls the engine and the helpers itself.
 */
public class RulesTest {
    /** The actions of the places up, right, down and left. */
    private static final int[] PLACE_ACTIONS = { 2, 6, 8, 4 };
    private static GameCanvas canvas;
    private static GameEngine engine;

    /**
     * Waits on the disclaimer, pauses the canvas and sleeps 300 ms before using the engine, giving
     * the loop time to see the flag. Cell 11 and group 0 select the first game of stage 1.
     */
    @BeforeClass
    public static void startAndPause() throws Exception {
        Emulator.startPaid();
        Emulator.waitForState(-24);
        canvas = Emulator.canvas();
        canvas.paused = true;
        Thread.sleep(300);
        engine = GameCanvas.engine;
        GameEngine.selectedCell = 11;
        engine.selectedGroup = 0;
    }

    /**
     * Setting menuCode does not run the step by itself. The tick applies it, running the step's
     * entry work, such as asking for music.
     */
    private static void enter(int state) {
        engine.menuCode = state;
        engine.tick();
    }

    // Frames as the canvas loop runs them: the enter step, then the update.
    private static void frames(int count) {
        // Runs count rounds of tick then update. The final tick applies any code set by the last
        // update before the test reads activeCode.
        for (int i = 0; i < count; i++) {
            engine.tick();
            engine.update();
        }
        engine.tick();
    }

    @Test
    public void theEngineAsksForThePlayTrackThenTheResultsThenTheMenus() {
        // Entering 46 asks the midlet for command 2, and the results, 42, ask for command 3. Key 5
        // with a zero score asks for command 1 and returns to the stage games, -18.
        enter(46);
        assertEquals("track 1", 2, canvas.midlet.pendingCommand);
        enter(52);
        enter(42);
        assertEquals("track 2", 3, canvas.midlet.pendingCommand);
        engine.slotValues[0] = 0;
        engine.handleKeyPress(5);
        assertEquals("track 0", 1, canvas.midlet.pendingCommand);
        assertEquals(-18, GameCanvas.gameState);
    }

    @Test
    public void quickerHitsScoreMoreAndWrongKeysOrSlowTargetsMiss() {
        enter(46);
        // A hit at elapsed time 0 earns priceTable[10][0] / 10. A second hit with slotValues[3] at
        // 12 brings the total to (column 0 + column 2) / 10. A wrong key gives a miss, code 51,
        // and leaves the score unchanged. Ten frames later a countdown, code 50, runs, and ten
        // more frames bring the next target. A target lasts 20 frames, and the 21st frame is a
        // miss.
        engine.showFirstTarget(52);
        engine.tick();
        engine.handleKeyPress(PLACE_ACTIONS[engine.slotValues[2]]);
        assertEquals(48, engine.menuCode);
        assertEquals(GameData.priceTable[10][0] / 10, engine.slotValues[0]);
        frames(5);
        assertEquals(52, engine.activeCode);
        engine.slotValues[3] = 12;
        engine.handleKeyPress(PLACE_ACTIONS[engine.slotValues[2]]);
        assertEquals((GameData.priceTable[10][0] + GameData.priceTable[10][2]) / 10, engine.slotValues[0]);
        frames(5);
        engine.handleKeyPress(PLACE_ACTIONS[(engine.slotValues[2] + 1) % 4]);
        assertEquals(51, engine.menuCode);
        assertEquals((GameData.priceTable[10][0] + GameData.priceTable[10][2]) / 10, engine.slotValues[0]);
        frames(10);
        assertEquals("a short countdown", 50, engine.activeCode);
        frames(10);
        assertEquals(52, engine.activeCode);
        frames(20);
        assertEquals(52, engine.activeCode);
        frames(1);
        assertEquals("too slow", 51, engine.activeCode);
    }

    @Test
    public void theRoundEndsWithItsClockAndTheMedalIsTheBestTierReached() {
        // With one tick left (slotValues[1] = 1), one frame ends the round into 42. One point
        // under bronze gives medal 3, none. Each threshold exactly, bronze, silver then gold,
        // gives medal 2, 1, 0, so a threshold counts as reached.
        enter(46);
        engine.showFirstTarget(52);
        engine.tick();
        engine.slotValues[1] = 1;
        engine.slotValues[0] = GameData.medalScores[10][2] - 1;
        frames(1);
        assertEquals(42, engine.activeCode);
        assertEquals("no medal", 3, engine.medal);
        int[] medals = { 2, 1, 0 };
        for (int tier = 2; tier >= 0; tier--) {
            enter(50);
            engine.slotValues[0] = GameData.medalScores[10][tier];
            enter(42);
            assertEquals(medals[2 - tier], engine.medal);
        }
    }

    @Test
    public void nameEntryTypesLikeAKeypadAndTheNamesMoveDownWithTheScores() {
        // Scores of 5000, 4000 and 1000 with 4500 make the player second. After the four presses
        // of '2', keys 4 and 5 leave the name empty, and 5 does not save it. Waiting 11 frames
        // after '5' fixes J, so the next '5' starts a second J instead of cycling on. Two presses
        // of '9' give X, and 10 saves. CCC drops off, and loadData(29) reads the names back from
        // the store.
        GameCanvas.bestScores[26] = new int[] { 5000, 4000, 1000 };
        GameCanvas.bestNames[10] = new String[] { "AAA", "BBB", "CCC" };
        enter(46);
        enter(50);
        engine.slotValues[0] = 4500;
        enter(42);
        engine.handleKeyPress(5);
        engine.tick();
        assertEquals(56, engine.activeCode);
        assertTrue(GameEngine.inputCount > 0);
        for (int i = 0; i < 4; i++) {
            engine.handleKeyPress('2');
        }
        engine.handleKeyPress(4);
        engine.handleKeyPress(5);
        assertEquals("an empty name is not saved", 56, engine.menuCode);
        engine.handleKeyPress('5');
        frames(11);
        engine.handleKeyPress('5');
        engine.handleKeyPress('9');
        engine.handleKeyPress('9');
        engine.handleKeyPress(10);
        assertArrayEquals(new String[] { "AAA", "JJX", "BBB" }, GameCanvas.bestNames[10]);
        assertArrayEquals(new int[] { 5000, 4500, 4000 }, GameCanvas.bestScores[26]);
        assertEquals("JJX", GameCanvas.playerName);
        assertEquals(0, GameEngine.inputCount);
        assertEquals(-18, GameCanvas.gameState);
        GameCanvas.bestNames[10] = new String[3];
        canvas.loadData(29);
        assertArrayEquals(new String[] { "AAA", "JJX", "BBB" }, GameCanvas.bestNames[10]);
        // Below the third place there is no name entry.
        enter(50);
        engine.slotValues[0] = 100;
        enter(42);
        engine.handleKeyPress(5);
        assertEquals(42, engine.menuCode);
    }

    /**
     * startReadyCountdown sets code 50 with 30 frames on the count, and startMissCountdown sets 10
     * frames. Once ticked, showFirstTarget clears slotValues[3]. resumeMusic asks again for the
     * track of the running step: command 2 in play and command 3 in name entry.
     * restartNameEntry(0) clears the typed '2', so 5 does not save.
     */
    @Test
    public void resumeReappliesTheStepThatWasRunningAndItsMusic() {
        enter(46);
        enter(47);
        engine.startReadyCountdown(50);
        assertEquals(50, engine.menuCode);
        assertEquals(30, engine.slotValues[4]);
        engine.startMissCountdown(50);
        assertEquals(10, engine.slotValues[4]);
        engine.slotValues[3] = 9;
        engine.showFirstTarget(52);
        engine.tick();
        assertEquals(0, engine.slotValues[3]);
        engine.resumeMusic();
        assertEquals(2, canvas.midlet.pendingCommand);
        enter(56);
        engine.handleKeyPress('2');
        engine.restartNameEntry(0);
        engine.handleKeyPress(5);
        assertEquals("the name was cleared", 56, engine.menuCode);
        engine.resumeMusic();
        assertEquals(3, canvas.midlet.pendingCommand);
    }

    @Test
    public void keysMapByScreenPopupAndNameEntry() {
        // In play, -5 is fire 5, -6 maps to 10 and -7 to 3. Arrows and digits 2, 8, 4, 6, 5 map to
        // 2, 8, 4, 6, 5, and other codes such as 35 pass through. While a name is typed, digits
        // pass through in play but arrows still map. On the menu the digits map again. -5 confirms
        // as 10 there, and with a message shown -6 still gives 10 while -5 gives -1.
        GameCanvas.gameState = -5;
        GameCanvas.lastState = -5;
        GameEngine.inputCount = 0;
        assertEquals("fire in play", 5, Layout.mapKeyCode(-5));
        int[][] keys = { { -6, 10 }, { -7, 3 }, { -1, 2 }, { 50, 2 }, { -2, 8 }, { 56, 8 }, { -3, 4 }, { 52, 4 },
            { -4, 6 }, { 54, 6 }, { 53, 5 }, { 35, 35 } };
        for (int[] key : keys) {
            assertEquals(key[1], Layout.mapKeyCode(key[0]));
        }
        GameEngine.inputCount = 1;
        assertEquals("a digit while a name is typed", 50, Layout.mapKeyCode(50));
        assertEquals(2, Layout.mapKeyCode(-1));
        GameCanvas.lastState = -4;
        GameCanvas.gameState = -4;
        assertEquals(2, Layout.mapKeyCode(50));
        assertEquals("fire elsewhere confirms", 10, Layout.mapKeyCode(-5));
        GameCanvas.popupShown = true;
        assertEquals(10, Layout.mapKeyCode(-6));
        assertEquals(-1, Layout.mapKeyCode(-5));
        // Clears the shared flags so later tests see no message and no name entry.
        GameCanvas.popupShown = false;
        GameEngine.inputCount = 0;
    }

    @Test
    public void textBoxBreaksLinesAndPagesAndSplitsWordsWiderThanALine() {
        TextBox box = new TextBox();
        // A line is the font height plus 2, and the box keeps 2 pixels of margin, so a page holds
        // three lines. "/n" breaks a line and "/p" starts a page. A trailing "/n" adds no line,
        // and a lone "/" stays as text. A run of wide characters with no spaces still wraps.
        int line = TextBox.getFontHeight() + 2;
        box.setSize(120, 2 + 3 * line);
        box.setText("ab/ncd/pef");
        assertEquals(2, box.getPageCount());
        assertEquals(3 * line, box.getTextHeight());
        box.setText("a/nb/nc/nd");
        assertEquals(2, box.getPageCount());
        box.setText("ab/n");
        assertEquals(line, box.getTextHeight());
        box.setText("a/b");
        assertEquals(line, box.getTextHeight());
        box.setText("中中中中中中中中中中中中中中中中中中中中中中中中");
        assertTrue(box.getTextHeight() > line);
        // A wrapped word that just fills its new line keeps its last letter there.
        box.setSize(TextBox.measureSubstring("bbbbbbbb", 0, 8) + 4, 2 + 3 * line);
        box.setText("a bbbbbbbb");
        assertEquals(2 * line, box.getTextHeight());
        // Empty text measures 0, and drawing the page must still complete without an exception.
        box.setText("");
        assertEquals(0, box.getTextHeight());
        box.drawPageText(Image.createImage(240, 320).getGraphics(), 0, 0, 0, 0);
    }

    /**
     * Draws "aaaa" with one 7 by 10 filled glyph anchored at y 40, then scans the one-pixel column
     * from the top for the first black pixel. The glyph's top is 40 - 10 = 30 at BOTTOM and 40 - 5
     * = 35 at VCENTER.
     */
    private static int glyphTop(int anchor) {
        BitmapFont font = new BitmapFont();
        Image glyph = Image.createImage(7, 10);
        glyph.getGraphics().fillRect(0, 0, 7, 10);
        font.glyphImages = new Image[] { glyph };
        Image screen = Image.createImage(1, 80);
        font.drawBitmapText(screen.getGraphics(), "aaaa", 0, 40, Graphics.LEFT | anchor);
        int[] column = new int[80];
        screen.getRGB(column, 0, 1, 0, 0, 1, 80);
        int top = 0;
        while ((column[top] & 0xFFFFFF) != 0) {
            top++;
        }
        return top;
    }

    @Test
    public void bitmapTextAnchorsItsOneRowOfGlyphs() {
        assertEquals(30, glyphTop(Graphics.BOTTOM));
        assertEquals(35, glyphTop(Graphics.VCENTER));
    }

    @Test
    public void recordStorePadsMissingRecordsAndAnAbsentStoreReadsNull() throws Exception {
        // A missing store reads as null. Writing slot 3 of a new store pads records 1 and 2, so
        // the store holds 3 records, and reading slot 4 past the end gives null. After record 1 is
        // deleted, writing to it fails and returns false.
        RecordStoreHelper helper = new RecordStoreHelper();
        assertNull(helper.readRecord("NoSuchStore", 1));
        assertTrue(helper.writeRecord("Pad", 3, new byte[] { 7 }));
        assertArrayEquals(new byte[] { 7 }, helper.readRecord("Pad", 3));
        RecordStore store = RecordStore.openRecordStore("Pad", false);
        assertEquals(3, store.getNumRecords());
        store.closeRecordStore();
        assertNull(new RecordStoreHelper().readRecord("Pad", 4));
        // A write that throws (its record was deleted) is reported as failed.
        store = RecordStore.openRecordStore("Pad", false);
        store.deleteRecord(1);
        store.closeRecordStore();
        assertFalse(helper.writeRecord("Pad", 1, new byte[] { 7 }));
    }

    @Test
    public void insertScoreKeepsTheTopThreeDescendingAndSavesTheRow() {
        // A score equal to one already there goes below it, pushing 10 out. 5 is below the third
        // score and changes nothing, and 60 goes first. loadData(23) reads row 20 back from the
        // store, showing that insertScore also saved it.
        GameCanvas.bestScores[20] = new int[] { 50, 30, 10 };
        canvas.insertScore(20, 30);
        assertArrayEquals(new int[] { 50, 30, 30 }, GameCanvas.bestScores[20]);
        canvas.insertScore(20, 5);
        canvas.insertScore(20, 60);
        assertArrayEquals(new int[] { 60, 50, 30 }, GameCanvas.bestScores[20]);
        GameCanvas.bestScores[20] = new int[3];
        canvas.loadData(23);
        assertArrayEquals(new int[] { 60, 50, 30 }, GameCanvas.bestScores[20]);
    }
}
