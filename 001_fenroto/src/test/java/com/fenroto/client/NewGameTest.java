package com.fenroto.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenroto.engine.Hub;
import org.junit.Test;

/** Title item 0: the loading screen, then the first map with the hero and the town's people. */
public class NewGameTest {

    /** Starts the MIDlet and plays from the title into a new game and its first scene, as a user does. */
    static void startNewGame() {
        startTitle();
        Emulator.key(Emulator.FIRE);
        playFirstScene();
    }

    /** Starts the MIDlet with the music off and waits for the title. */
    static void startTitle() {
        Emulator.start("com.fenroto.client.RevolutionMidlet");
        Emulator.waitFor("music prompt", 20000, () -> GameCanvas.screenState == 118);
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("title", 8000, () -> GameCanvas.screenState == 110);
    }

    /** Keys through the first scene, takes the market in its choice and leaves the shop. */
    static void playFirstScene() {
        playToChoice();
        FieldMenuTest.press(Emulator.FIRE, 109); // the market
        Emulator.sleep(700);
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("map", 3000, () -> GameCanvas.screenState == 18 && ScriptPlayer.state == 0);
    }

    /** From the loading screen of a new game through the scene's speech, captions and message box to its choice. */
    static void playToChoice() {
        Emulator.waitFor("map", 15000, () -> GameCanvas.screenState == 18);
        long end = System.currentTimeMillis() + 60000;
        while (GameCanvas.screenState != 106 && System.currentTimeMillis() < end) {
            if (GameCanvas.screenState == 8 || GameCanvas.screenState == 10 && GameCanvas.captionDuration <= 0) {
                Emulator.sleep(700);
                Emulator.key(Emulator.FIRE);
            } else if (RevolutionMidlet.canvas.messageBox != null) {
                Emulator.key(Emulator.RSK); // the message box
            }
            Emulator.sleep(50);
        }
        Emulator.waitFor("choice", 1000, () -> GameCanvas.screenState == 106);
    }

    @Test
    public void newGameShowsTheHeroOnTheFirstMap() {
        startNewGame();
        assertNotNull(Hub.map);
        assertEquals(30 * 16, Hub.map.mapWidth);
        assertEquals("hero at the start cell", 6 * 16, Hub.hero.x);
        assertEquals(6 * 16, Hub.hero.y);
        assertEquals("hero, granny, waiter and the ally", 4, ScriptPlayer.sprites.size());
        Actor granny = (Actor) ScriptPlayer.sprites.elementAt(1);
        assertEquals(3, granny.kind);
        int tick = granny.animTick;
        Emulator.sleep(500);
        assertEquals("a standing actor's clock holds", tick, granny.animTick);

        // The game's own protection check reports a mismatch, so it refuses every step.
        assertTrue(GameCanvas.verifyChecksum7());
        Emulator.display().keyPressed(Emulator.RIGHT);
        Emulator.sleep(800);
        Emulator.display().keyReleased(Emulator.RIGHT);
        assertEquals(6 * 16, Hub.hero.x);
    }
}
