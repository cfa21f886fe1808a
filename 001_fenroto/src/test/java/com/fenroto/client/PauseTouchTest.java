/*
 * Starts the game with the music on, plays into the first map, and then checks pausing, resuming
 * and touch input, with the tests in name order on that one game. @BeforeClass also pauses once
 * during the splash screen, answers the music prompt with LSK and waits for the title music. a
 * pauses the MIDlet through MIDletBridge: the game shows screen 105 and drops Hub.music, and
 * startApp followed by LSK brings back the map and its scene music. b taps at 230,310, near the
 * bottom-right corner of the 240 by 320 screen, once to open the field menu (7) and again to close
 * it (18).
 */
package com.fenroto.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fenroto.engine.Hub;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Pausing and resuming the MIDlet on the map with the music on, and touching the screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTouchTest {

    @BeforeClass
    public static void newGameWithMusic() {
        Emulator.start("com.fenroto.client.RevolutionMidlet");
        MIDletBridge.getMIDletAccess().pauseApp(); // during the splash: nothing to pause yet
        Emulator.waitFor("music prompt", 20000, () -> GameCanvas.screenState == 118);
        Emulator.key(Emulator.LSK); // music on
        Emulator.waitFor("title", 8000, () -> GameCanvas.screenState == 110);
        Emulator.waitFor("title music", 3000, () -> "/main.mid".equals(GameCanvas.currentMusic));
        Emulator.key(Emulator.FIRE);
        NewGameTest.playFirstScene();
    }

    @Test
    public void a_pauseAndResumeReturnToTheMapWithItsMusic() throws Exception {
        assertEquals(50, GameCanvas.animFrame3[0]);
        assertEquals("/scene.mid", GameCanvas.currentMusic);
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(105, GameCanvas.screenState);
        assertNull("music stopped", Hub.music);
        MIDletBridge.getMIDletAccess().startApp();
        // LSK leaves the pause screen (105) for the map.
        Emulator.key(Emulator.LSK);
        Emulator.waitFor("map", 3000, () -> GameCanvas.screenState == 18);
        assertNotNull("music again", Hub.music);
        assertEquals("/scene.mid", GameCanvas.currentMusic);
    }

    @Test
    public void b_aTouchAtTheBottomRightOpensTheFieldMenu() {
        Emulator.sleep(500);
        Emulator.display().pointerPressed(230, 310);
        Emulator.display().pointerReleased(230, 310);
        Emulator.waitFor("field menu", 3000, () -> GameCanvas.screenState == 7);
        Emulator.sleep(700);
        Emulator.display().pointerPressed(230, 310); // bottom right again: back to the map
        Emulator.display().pointerReleased(230, 310);
        Emulator.waitFor("map", 3000, () -> GameCanvas.screenState == 18);
    }
}
