/*
 * Plays the first scene of a new game in test-name order, each test picking up where the last
 * stopped: the speech (8), captions (10), the map (18), a message box, the choice (106) and the
 * shop (109). @BeforeClass chooses the first title item and waits up to 15 seconds, which covers
 * the loading screen, for the first speech. redInSpeechBox scans painted pixels to detect the red
 * markup text. d checks what the scene changed in the party, the items, the script variables and
 * the map, and e leaves the game in the shop.
 */
package com.fenroto.client;

import static com.fenroto.client.FieldMenuTest.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenroto.engine.GraphicsUtil;
import com.fenroto.engine.Hub;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first scene of a new game, played by /level1.s and /notime.s through the real screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstSceneTest {

    @BeforeClass
    public static void newGame() {
        NewGameTest.startTitle();
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("speech", 15000, () -> GameCanvas.screenState == 8);
    }

    /** Whether the speech box shows text in the markup's red. */
    static boolean redInSpeechBox() {
        // Rows 256 to 319 are the bottom 64 pixels of the 240 by 320 screen, where the speech box
        // is looked for.
        for (int y = 256; y < 320; y++) {
            for (int x = 0; x < 240; x++) {
                int p = Emulator.pixel(x, y);
                // Red must be above 200 and green and blue below 80: 0xFF2020 passes, while white
                // 0xFFFFFF and grey 0xC0C0C0 fail.
                if (p >> 16 > 200 && (p >> 8 & 0xff) < 80 && (p & 0xff) < 80) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void a_theSpeechIsTypedPagedAndGoesOn() {
        assertEquals("王婆婆", GameCanvas.titleText);
        assertTrue("more than one page", GameCanvas.pages.length > 2);
        // charIndex counts the characters typed so far; sampled again 500 ms later, it must have
        // grown.
        int typed = GameCanvas.charIndex;
        Emulator.sleep(500);
        assertTrue("typed in", GameCanvas.charIndex > typed);
        boolean red = false;
        // The loop runs until the speaker changes, checking for red after each page, since the red
        // name may be on any page.
        while ("王婆婆".equals(GameCanvas.titleText)) {
            Emulator.sleep(700);
            Emulator.key(Emulator.FIRE); // the whole page, then the next one
            red |= redInSpeechBox();
        }
        assertTrue("[凝神丹] in red", red);
        assertEquals("the hero answers", 8, GameCanvas.screenState);
        assertEquals("罗成", GameCanvas.titleText);
        assertNotNull("the hero's portrait", GameCanvas.portraitImage);
        press(Emulator.FIRE, 8);
        press(Emulator.FIRE, 10); // the timed caption
        // A leading line break gives an empty first line rather than being dropped; 190 is the
        // width passed for wrapping.
        assertArrayEquals("a leading line break", new String[] {"", "罗成"}, GraphicsUtil.wrapLines("\n罗成", 190));
    }

    @Test
    public void b_aTimedCaptionClosesByItself() {
        // No key is sent: the timed caption must return to the map on its own, and the ally's
        // speech then follows.
        Emulator.waitFor("map after the timed caption", 3000, () -> GameCanvas.screenState == 18);
        Emulator.waitFor("the ally speaks", 8000, () -> GameCanvas.screenState == 8);
        assertNotNull("the ally's portrait", GameCanvas.portraitImage);
        press(Emulator.FIRE, 8);
        press(Emulator.FIRE, 10); // the caption that waits for a key
        Emulator.sleep(2500);
        // After 2.5 seconds with no key, this caption is still open, unlike the timed one.
        assertEquals("still waiting for a key", 10, GameCanvas.screenState);
        press(Emulator.FIRE, 18);
    }

    @Test
    public void c_theTimerRunsNotimeAndItsMessageBoxClosesOnAKey() {
        Emulator.waitFor("message box", 8000, () -> RevolutionMidlet.canvas.messageBox != null);
        // The message box comes from /notime.s, which has set its variable notime to 1 by now.
        assertEquals("/notime.s", ScriptPlayer.scriptName);
        assertEquals(1, ScriptPlayer.getVariable("notime"));
        // RSK closes the box, and the scene goes on to its choice.
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("choice after the box", 3000, () -> GameCanvas.screenState == 106);
    }

    @Test
    public void d_theSceneChangedThePartyAndTheWorld() {
        assertEquals("800 + 200", 1000, GameCanvas.partyGold);
        assertEquals("the letter", 2, GameCanvas.itemCounts[66]);
        assertEquals("skill 0 after skill 1", 0, GameCanvas.skillIds[0][1]);
        assertEquals(2, ScriptPlayer.getVariable("R1"));
        assertEquals("hero and ally", 2, GameCanvas.units.size());
        assertEquals(1, GameCanvas.flags[0]);
        assertEquals("crafted", 1, GameCanvas.itemCounts[65]);
        assertEquals(0, GameCanvas.itemCounts[67] + GameCanvas.itemCounts[68]);
        assertEquals(1, ScriptPlayer.getVariable("drug"));
        assertNotNull("overlay", GameCanvas.slotImages[0]);
        assertTrue("the bridged water cell is walkable now", Hub.map.isWalkable(12, 9));
        // The scene switched the music to /scene.mid.
        assertEquals("/scene.mid", GameCanvas.currentMusic);
        assertTrue("leaves", GameCanvas.autoSaveEnabled);
        assertFalse("the timer ran out", RevolutionMidlet.canvas.locked);
    }

    @Test
    public void e_theMarketBranchOpensTheShop() {
        // FIRE on the choice's default item, the market, opens the shop (109).
        press(Emulator.FIRE, 109);
    }
}
