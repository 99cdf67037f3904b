/*
 * Plays game 11 from start to record through the running canvas loop. The path is a paid start,
 * the boot to the menu, five confirms to reach play, a key aimed at each target until the round
 * ends, a name typed on the keypad, and then a restart. The restart shows the name and score were
 * saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// A mini-game started from its info screen, played with key codes to its record.
public class MiniGameTest {
    /** The key codes of the places up, right, down and left. */
    private static final int[] PLACE_CODES = { -1, -4, -2, -3 };

    /**
     * Waits for the panel only on the story screen, -19. For any other state the second half of
     * the condition is true at once.
     */
    private static void confirmOn(int state) throws Exception {
        Emulator.waitForState(state);
        Emulator.waitFor("the panel opens", () -> Emulator.canvas().animFrame == 5 || state != -19);
        Emulator.key(-6);
    }

    @Test
    public void aGamePlayedWithKeysEntersTheRecordsAndSurvivesARestart() throws Exception {
        Emulator.startPaid();
        Emulator.bootToMenu();
        confirmOn(-4);
        confirmOn(-19);
        confirmOn(-17);
        confirmOn(-18);
        confirmOn(-13);
        Emulator.waitForState(-5);
        GameEngine engine = GameCanvas.engine;
        assertEquals(11, GameEngine.selectedCell);
        Emulator.key(-5);
        Emulator.waitFor("play", () -> engine.activeCode == 52);
        // A shorter round than the game's, for the test's time.
        engine.slotValues[1] = 25;
        long end = System.currentTimeMillis() + 60000;
        // While a target is up (code 52), slotValues[2] gives its place and the matching key hits
        // it. The loop ends on the results, code 42, and fails if that takes more than 60 s.
        while (engine.activeCode != 42) {
            assertTrue("the round ends (state " + engine.activeCode + ")",
                    System.currentTimeMillis() < end);
            if (engine.activeCode == 52) {
                Emulator.key(PLACE_CODES[engine.slotValues[2]]);
            } else {
                Thread.sleep(20);
            }
        }
        int score = engine.slotValues[0];
        assertTrue("score " + score, score >= GameData.medalScores[10][0]);
        // Medal 0 is gold. -6 opens name entry, code 56, where keypad keys 2, 2, 3 type BD, and -6
        // saves it.
        assertEquals("gold", 0, engine.medal);
        Emulator.key(-6);
        Emulator.waitFor("name entry", () -> engine.activeCode == 56);
        Emulator.key('2');
        Emulator.key('2');
        Emulator.key('3');
        Emulator.key(-6);
        Emulator.waitForState(-18);
        assertFalse(GameCanvas.inGame);
        assertEquals("BD", GameCanvas.bestNames[10][0]);
        // Game 11's scores are row 15 + 11 = 26, and its names are row 11 - 1 = 10.
        assertEquals(score, GameCanvas.bestScores[26][0]);

        // After the restart the disclaimer is skipped. The loaded tables keep the old gold
        // threshold in second place, and the last name typed is kept as the player name.
        Emulator.restart();
        Emulator.waitForState(-11);
        assertEquals("BD", GameCanvas.bestNames[10][0]);
        assertEquals(score, GameCanvas.bestScores[26][0]);
        assertEquals(GameData.medalScores[10][0], GameCanvas.bestScores[26][1]);
        assertEquals("BD", GameCanvas.playerName);
    }
}
