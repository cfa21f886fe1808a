package com.fenroto.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenroto.engine.Hub;
import org.junit.Test;

/** Title item 0: the loading screen, then the first map with the hero and the town's people. */
public class NewGameTest {

    /** Starts the MIDlet and plays from the title into a new game, as a user does. */
    static void startNewGame() {
        Emulator.start("com.fenroto.client.RevolutionMidlet");
        Emulator.waitFor("music prompt", 20000, () -> GameCanvas.screenState == 118);
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("title", 8000, () -> GameCanvas.screenState == 110);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("loading screen", 5000, () -> GameCanvas.screenState == 16);
        Emulator.waitFor("map", 10000, () -> GameCanvas.screenState == 18 && ScriptPlayer.state == 0);
    }

    @Test
    public void newGameShowsTheHeroOnTheFirstMap() {
        startNewGame();
        assertNotNull(Hub.assets);
        assertEquals(30 * 16, Hub.assets.mapWidth);
        assertEquals("hero at the start cell", 6 * 16, Hub.menu.x);
        assertEquals(6 * 16, Hub.menu.y);
        assertEquals("hero, granny and waiter", 3, ScriptPlayer.sprites.size());
        assertEquals(3, ((Actor) ScriptPlayer.sprites.elementAt(1)).kind);
        assertEquals(800, GameCanvas.gold2);
        assertEquals("/field.mid", GameCanvas.currentMusic);

        // The game's own protection check reports a mismatch, so it refuses every step.
        assertTrue(GameCanvas.verifyChecksum7());
        Emulator.display().keyPressed(Emulator.RIGHT);
        Emulator.sleep(800);
        Emulator.display().keyReleased(Emulator.RIGHT);
        assertEquals(6 * 16, Hub.menu.x);
    }
}
