/*
 * Runs one MIDlet through its screens in the order a player meets them. Each test starts on the
 * screen the previous one left, so the NAME_ASCENDING order and the t01 to t18 prefixes carry the
 * whole flow. One paid start in startPaid serves every test. Assertions read the canvas's static
 * and instance fields directly and check saved bytes in the "Game1" record store. Each key press
 * is followed by a wait on a state or field, except where a key must have no effect; there a short
 * sleep shows that nothing moved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The screens in one run of the MIDlet, in the order a player meets them, driven by key codes.
 * The activation is paid by the tests' responder.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest {

    /**
     * Runs once for the class, so the disclaimer answer, the menu position, the planted medals and
     * the saved records all carry from one test into the next.
     */
    @BeforeClass
    public static void startPaid() throws Exception {
        Emulator.startPaid();
    }

    private static GameCanvas canvas() {
        return Emulator.canvas();
    }

    /**
     * Uses a fresh helper for each read. As the tests assert them, record 1 holds the disclaimer
     * flag at byte 0 and the volume at byte 2, and record 2 holds the story-seen flag at byte 0
     * and the celebration flag at byte 8.
     */
    private static byte[] record(int slot) {
        return new RecordStoreHelper().readRecord("Game1", slot);
    }

    /**
     * Waits for the menu and for its opening animation to reach frame 5 before pressing keys, then
     * steps down with -2 until menuIndex matches. Eight presses are more than the entries shown,
     * so the assert fails only if the entry never comes up. -6 then confirms it.
     */
    private static void chooseMenuEntry(int entry) throws Exception {
        Emulator.waitForState(-4);
        Emulator.waitFor("the menu panel opens", () -> canvas().animFrame == 5);
        for (int i = 0; i < 8 && canvas().menuIndex != entry; i++) {
            Emulator.key(-2);
        }
        assertEquals(entry, canvas().menuIndex);
        Emulator.key(-6);
    }

    // Two bronze medals (third places under real names) for games 11 and 12 of stage 1.
    private static void winTwoBronzeMedals() {
        // Game id n uses row 15 + n of bestScores and row n - 1 of bestNames. A third-place score
        // at the bronze threshold with a real name is what t07 needs to open stage 2 and what t11
        // tallies.
        for (int id = 11; id <= 12; id++) {
            GameCanvas.bestScores[15 + id][2] = GameData.medalScores[id - 1][2];
            GameCanvas.bestNames[id - 1][2] = "TEST";
        }
    }

    @Test
    public void t01_refusingTheDisclaimerEndsTheApp() throws Exception {
        // -7 declines the disclaimer and the MIDlet ends. The restart keeps the record stores, and
        // since acceptance was never saved, the disclaimer, state -24, shows again.
        Emulator.waitForState(-24);
        Emulator.key(-7);
        Emulator.waitFor("the app ends", Emulator::ended);
        Emulator.restart();
        Emulator.waitForState(-24);
    }

    @Test
    public void t02_theDisclaimerScrollsAndItsAcceptanceIsSaved() throws Exception {
        Emulator.waitForState(-24);
        // Holding -2 for 400 ms scrolls down by some lines. Holding -1 for 200 ms then must scroll
        // back up at least a little, not necessarily to the top.
        Emulator.hold(-2, 400);
        int scrolled = GameCanvas.textScroll;
        assertTrue(scrolled > 0);
        Emulator.hold(-1, 200);
        assertTrue(GameCanvas.textScroll < scrolled);
        Emulator.key(-6);
        Emulator.waitFor("the logo", () -> GameCanvas.lastState != -24);
        // Acceptance clears disclaimerPending and writes 0 at byte 0 of record 1. This is why
        // MiniGameTest's restart waits on the sound prompt, -11, rather than on the disclaimer.
        assertEquals(0, GameCanvas.disclaimerPending);
        assertEquals(0, record(1)[0]);
    }

    @Test
    public void t03_bootSequenceAsksForSoundAndReachesTheMenu() throws Exception {
        // Records each distinct lastState in order while waiting, so the assert can check that
        // state -9 ran before state -3 on the way to the sound prompt.
        List<Integer> seen = new ArrayList<Integer>();
        Emulator.waitFor("the sound prompt", () -> {
            if (seen.isEmpty() || seen.get(seen.size() - 1) != GameCanvas.lastState) {
                seen.add(GameCanvas.lastState);
            }
            return GameCanvas.lastState == -11;
        });
        assertTrue(seen.toString(), seen.indexOf(-9) >= 0 && seen.indexOf(-9) < seen.indexOf(-3));
        // By the time the prompt shows, the boot steps have loaded the large font, built the text
        // box and made the sound object.
        assertTrue(GameCanvas.fontLarge != null && canvas().textBox != null && GameCanvas.sound != null);
        // Keys are pressed only after the answers finish sliding in. The marked answer shows in
        // sessionActive: -2 marks no and -1 marks yes.
        Emulator.waitFor("the answers slide in", () -> canvas().slideTimer < 1);
        Emulator.key(-2);
        Emulator.waitFor("no is marked", () -> !canvas().sessionActive);
        Emulator.key(-1);
        Emulator.waitFor("yes is marked", () -> canvas().sessionActive);
        Emulator.key(-6);
        Emulator.waitForState(0);
        // Answering yes saves volume 6 at byte 2 of record 1. State 0 then waits for -5 before
        // opening the menu, state -4.
        assertEquals(6, record(1)[2]);
        Emulator.key(-5);
        Emulator.waitForState(-4);
    }

    @Test
    public void t04_theMenuWrapsAndHidesTheFirstEntryUntilStoryZero() throws Exception {
        // The menu opens on entry 2 because entry 1 stays hidden until story zero has been seen.
        // From 2, -1 wraps to 6, the last entry. From 6, -2 wraps past the hidden entry 1 back to
        // 2.
        Emulator.waitFor("the menu panel opens", () -> canvas().animFrame == 5);
        assertEquals(2, canvas().menuIndex);
        Emulator.key(-1);
        Emulator.waitFor("wrap to the last shown entry", () -> canvas().menuIndex == 6);
        Emulator.key(-2);
        Emulator.waitFor("wrap past the hidden first entry", () -> canvas().menuIndex == 2);
    }

    @Test
    public void t05_newGameWithoutProgressOpensStoryZero() throws Exception {
        // With no story seen yet, entry 2 goes straight to the story screen, -19, on story 0. Once
        // progress exists, t18 shows the same entry asking first.
        chooseMenuEntry(2);
        Emulator.waitForState(-19);
        assertEquals(0, canvas().selectedStory);
    }

    @Test
    public void t06_storyPagesThenTheMapAndTheStoryIsSeen() throws Exception {
        // The story text must run past one page for the paging keys to be checked, since -2 and -1
        // step textPage by one. The test waits for the panel to open before -6.
        assertTrue(canvas().textBox.getPageCount() > 1);
        Emulator.key(-2);
        Emulator.waitFor("page 2", () -> canvas().textPage == 1);
        Emulator.key(-1);
        Emulator.waitFor("page 1", () -> canvas().textPage == 0);
        Emulator.waitFor("the panel opens", () -> canvas().animFrame == 5);
        Emulator.key(-6);
        Emulator.waitForState(-17);
        // Seeing story 0 sets storySeen[0] and saves it at byte 0 of record 2.
        assertEquals(1, canvas().storySeen[0]);
        assertEquals(1, record(2)[0]);
    }

    @Test
    public void t07_theMapWalksOpenLocationsAndRevealsANewStage() throws Exception {
        // The map starts at location 1. -4 leads toward location 8, which is still closed, so
        // after 200 ms the location has not changed.
        assertEquals(1, canvas().location);
        Emulator.key(-4);
        Thread.sleep(200);
        assertEquals("location 8 is closed", 1, canvas().location);
        // Plants two bronze medals, leaves the map with -7 and returns through entry 1, which is
        // now shown. The map then reveals stage 2 (reveal[0] == 2), plays story 1 and comes back
        // to the map at location 2.
        winTwoBronzeMedals();
        Emulator.key(-7);
        chooseMenuEntry(1);
        Emulator.waitForState(-17);
        assertEquals(2, canvas().reveal[0]);
        Emulator.waitForState(-19);
        assertEquals(1, canvas().selectedStory);
        Emulator.waitFor("the panel opens", () -> canvas().animFrame == 5);
        Emulator.key(-6);
        Emulator.waitForState(-17);
        assertEquals(2, canvas().location);
        // Steps between locations 1 and 2 with -1 and -2 and ends on location 1, where t08 expects
        // to be.
        Emulator.key(-1);
        Emulator.waitFor("up from 2 is location 1", () -> canvas().location == 1);
        Emulator.key(-2);
        Emulator.waitFor("down from 1 is location 2", () -> canvas().location == 2);
        Emulator.key(-1);
        Emulator.waitFor("back at location 1", () -> canvas().location == 1);
    }

    @Test
    public void t08_stageGamesSwitchAndGoBack() throws Exception {
        // Confirming location 1 opens its stage games, state -18. -2 and -1 move stageGame between
        // 0 and 1. -7 goes back to the map, and -6 reopens the games for t09.
        Emulator.key(-6);
        Emulator.waitForState(-18);
        Emulator.key(-2);
        Emulator.waitFor("second game", () -> canvas().stageGame == 1);
        Emulator.key(-1);
        Emulator.waitFor("first game", () -> canvas().stageGame == 0);
        Emulator.key(-7);
        Emulator.waitForState(-17);
        Emulator.key(-6);
        Emulator.waitForState(-18);
    }

    @Test
    public void t09_gameInfoPagesBackAndPlay() throws Exception {
        // The info screen, -13, pages like the story, and -7 returns to -18. A second -6 on the
        // info screen starts play, state -5, with engine cell 11 and engine code 46.
        Emulator.key(-6);
        Emulator.waitForState(-13);
        assertTrue(canvas().textBox.getPageCount() > 1);
        Emulator.key(-2);
        Emulator.waitFor("page 2", () -> canvas().textPage == 1);
        Emulator.key(-7);
        Emulator.waitForState(-18);
        Emulator.key(-6);
        Emulator.waitForState(-13);
        Emulator.key(-6);
        Emulator.waitForState(-5);
        assertEquals(11, GameEngine.selectedCell);
        assertEquals(46, GameCanvas.engine.activeCode);
    }

    @Test
    public void t10_pauseMenuHelpSettingsResumeIdleAndQuit() throws Exception {
        // -5 starts the round, code 52. -7 opens the pause menu, which is the menu screen -4, so
        // chooseMenuEntry works on it too.
        Emulator.key(-5);
        Emulator.waitFor("play", () -> GameCanvas.engine.activeCode == 52);
        Emulator.key(-7);
        // Entry 3 is help for the current game (helpGame 10 for game 11). Entry 2 is settings,
        // which -6 leaves back on the menu. Entry 1 resumes play.
        chooseMenuEntry(3);
        Emulator.waitForState(1);
        assertEquals("the game's description", 10, canvas().helpGame);
        Emulator.key(-7);
        chooseMenuEntry(2);
        Emulator.waitForState(2);
        Emulator.key(-6);
        chooseMenuEntry(1);
        Emulator.waitForState(-5);
        assertTrue(GameCanvas.inGame);
        // 450 frames without a key pause the game with the message over the menu.
        canvas().idleTicks = 450;
        // The canvas reaches the idle pause from the planted count alone and shows the menu with
        // popupShown set. -6 must clear the message before the menu takes an entry.
        Emulator.waitFor("the idle pause", () -> GameCanvas.gameState == -4 && GameCanvas.popupShown);
        Emulator.key(-6);
        Emulator.waitFor("the message is dismissed", () -> !GameCanvas.popupShown);
        // Entry 4 asks to quit, state -6. Confirming returns to the stage games with inGame
        // cleared.
        chooseMenuEntry(4);
        Emulator.waitForState(-6);
        Emulator.key(-6);
        Emulator.waitForState(-18);
        assertFalse(GameCanvas.inGame);
    }

    @Test
    public void t11_galleryLocksClosedGamesAndTalliesMedals() throws Exception {
        // Two presses of -7 go from the stage games to the map and then to the menu, whose entry 3
        // is the gallery, -15. counts[2] tallies the two bronze medals planted in t07.
        Emulator.key(-7);
        Emulator.waitForState(-17);
        Emulator.key(-7);
        chooseMenuEntry(3);
        Emulator.waitForState(-15);
        assertEquals(2, canvas().counts[2]);
        // -1 from the first row wraps to row 3, a locked game, where -6 leaves the gallery as it
        // was. -2 then wraps back to row 0.
        Emulator.key(-1);
        Emulator.waitFor("the last row", () -> canvas().gridRow == 3);
        Emulator.key(-6);
        Thread.sleep(200);
        assertEquals("a locked game has no records", -15, GameCanvas.lastState);
        Emulator.key(-2);
        Emulator.waitFor("the first row", () -> canvas().gridRow == 0);
    }

    @Test
    public void t12_recordsOfAnOpenGameAndBack() throws Exception {
        // -6 on row 0's cell opens its records, state -16. gridTable maps the cell to a game id,
        // and that id's third name is the planted TEST. Two presses of -7 return to the menu.
        Emulator.key(-6);
        Emulator.waitForState(-16);
        assertEquals("TEST", GameCanvas.bestNames[GameData.gridTable[canvas().gridRow][canvas().gridCol] - 1][2]);
        Emulator.key(-7);
        Emulator.waitForState(-15);
        Emulator.key(-7);
    }

    @Test
    public void t13_settingsToggleSoundStepVolumeAndSave() throws Exception {
        // Settings open at the saved volume 6. -3 turns the sound off and -4 turns it back on at
        // level 5. -2 moves to the volume row, where -4 steps up and -3 steps down: 5 + 1 + 1 - 1
        // = 6, which -6 saves.
        chooseMenuEntry(4);
        Emulator.waitForState(2);
        assertEquals(6, canvas().sessionLevel);
        Emulator.key(-3);
        Emulator.waitFor("sound off", () -> canvas().savedLevel == 0 && !canvas().sessionActive);
        Emulator.key(-4);
        Emulator.waitFor("sound on at 5", () -> canvas().savedLevel == 1 && canvas().sessionLevel == 5);
        Emulator.key(-2);
        Emulator.key(-4);
        Emulator.key(-4);
        Emulator.key(-3);
        Emulator.waitFor("volume 6", () -> canvas().sessionLevel == 6);
        Emulator.key(-6);
        Emulator.waitForState(-4);
        assertEquals(6, canvas().savedLevel);
        assertEquals(6, record(1)[2]);
        // A volume of 0 turns the sound off.
        chooseMenuEntry(4);
        Emulator.waitForState(2);
        Emulator.key(-2);
        // Six steps down from 6 reach volume 0, which is saved as 0 at byte 2 of record 1.
        for (int i = 0; i < 6; i++) {
            Emulator.key(-3);
        }
        Emulator.waitFor("volume 0", () -> canvas().sessionLevel == 0);
        Emulator.key(-6);
        Emulator.waitForState(-4);
        assertEquals(0, record(1)[2]);
        chooseMenuEntry(4);
        Emulator.waitForState(2);
        // With the sound off, -4 on the first row turns it back on at level 5 again, not at the
        // saved 0.
        Emulator.key(-4);
        Emulator.key(-6);
        Emulator.waitForState(-4);
        assertEquals(5, canvas().savedLevel);
    }

    @Test
    public void t14_helpPages() throws Exception {
        // Entry 5 is the general help, so helpGame is -1 instead of a game.
        chooseMenuEntry(5);
        Emulator.waitForState(1);
        assertEquals(-1, canvas().helpGame);
        assertTrue(canvas().textBox.getPageCount() > 1);
        Emulator.key(-2);
        Emulator.waitFor("page 2", () -> canvas().textPage == 1);
        Emulator.key(-7);
    }

    @Test
    public void t15_aboutPages() throws Exception {
        // Entry 6 opens the about pages, state -8, which page with -2 like the other texts.
        chooseMenuEntry(6);
        Emulator.waitForState(-8);
        assertTrue(canvas().textBox.getPageCount() > 1);
        Emulator.key(-2);
        Emulator.waitFor("page 2", () -> canvas().textPage == 1);
        Emulator.key(-7);
    }

    @Test
    public void t16_leavingTheCanvasPausesTheMusicAndLeftSoftRestartsIt() throws Exception {
        // Showing another Displayable hides the canvas, which stops the music (sessionActive
        // false) and sets pendingPopup. Showing the canvas again clears paused but keeps the
        // message pending until -6 dismisses it and restarts the music.
        Emulator.waitForState(-4);
        assertTrue(canvas().sessionActive);
        GameCanvas game = canvas();
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("away"));
        Emulator.waitFor("the pause message", () -> GameCanvas.pendingPopup && !game.sessionActive);
        display.setCurrent(game);
        Emulator.waitFor("back on the canvas", () -> Emulator.current() == game && !game.paused);
        assertTrue(GameCanvas.pendingPopup);
        Emulator.key(-6);
        Emulator.waitFor("the music again", () -> !GameCanvas.pendingPopup && game.sessionActive);
    }

    @Test
    public void t17_allGoldMedalsCelebrateOnce() throws Exception {
        // Gold in all 16 games and all 8 stories seen. Entry 1 then shows the celebration, -21,
        // and -6 saves byte 8 of record 2 so it is not shown again.
        for (int id = 1; id <= 16; id++) {
            GameCanvas.bestScores[15 + id][0] = GameData.medalScores[id - 1][0];
            GameCanvas.bestNames[id - 1][0] = "GOLD";
        }
        for (int stage = 0; stage < 8; stage++) {
            canvas().storySeen[stage] = 1;
        }
        chooseMenuEntry(1);
        Emulator.waitForState(-21);
        Emulator.key(-6);
        Emulator.waitForState(-17);
        assertEquals(1, record(2)[8]);
    }

    @Test
    public void t18_newGameWithProgressAsksThenWipes() throws Exception {
        // With progress saved, entry 2 asks first, state -20, and -7 declines back to the menu.
        // Confirming the second time wipes everything: story 0 again, each gold name back to "COM
        // ", each score back to its threshold, and both saved story bytes at 0.
        Emulator.key(-7);
        chooseMenuEntry(2);
        Emulator.waitForState(-20);
        Emulator.waitFor("the panel opens", () -> canvas().animFrame == 5);
        Emulator.key(-7);
        chooseMenuEntry(2);
        Emulator.waitForState(-20);
        Emulator.waitFor("the panel opens", () -> canvas().animFrame == 5);
        Emulator.key(-6);
        Emulator.waitForState(-19);
        assertEquals(0, canvas().selectedStory);
        for (int id = 1; id <= 16; id++) {
            assertEquals("COM ", GameCanvas.bestNames[id - 1][0]);
            assertEquals(GameData.medalScores[id - 1][0], GameCanvas.bestScores[15 + id][0]);
        }
        assertEquals(0, record(2)[0]);
        assertEquals(0, record(2)[8]);
    }
}
