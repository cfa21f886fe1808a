/*
 * Starts RevolutionMidlet in the emulator once and waits through the logo, the music prompt and
 * the title screen states before any test runs. The tests then run in name order on that one
 * MIDlet and leave it on the title each time: menu wrap-around, the help and about texts, the
 * volume screen and its record store, and last the exit, which destroys the MIDlet. The music
 * prompt is answered "off" so that no volume record exists until test c writes one.
 */
package com.fenroto.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** RevolutionMidlet from its start to the title and through the title's own items. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

    /**
     * Kept from the start so that test a can check the emulator built a RevolutionMidlet.
     */
    static MIDlet midlet;

    @BeforeClass
    public static void startGame() {
        midlet = Emulator.start("com.fenroto.client.RevolutionMidlet");
        Emulator.waitFor("logos", 20000, () -> GameCanvas.screenState == 100);
        Emulator.waitFor("music prompt", 10000, () -> GameCanvas.screenState == 118);
        Emulator.key(Emulator.RSK); // music off: no volume record is written
        Emulator.waitFor("title", 8000, () -> GameCanvas.screenState == 110);
    }

    /**
     * Steps RIGHT until the title menu index equals item, then holds FIRE for 300 ms. The display
     * can be gone once FIRE has chosen exit, so the release is sent only while one exists.
     */
    static void choose(int item) {
        while (RevolutionMidlet.canvas.menuIndex != item) {
            Emulator.key(Emulator.RIGHT);
        }
        Emulator.display().keyPressed(Emulator.FIRE);
        Emulator.sleep(300);
        if (Emulator.display() != null) {
            Emulator.display().keyReleased(Emulator.FIRE);
        }
    }

    @Test
    public void a_startShowsTheTitleAfterTheSplash() {
        assertTrue(midlet instanceof RevolutionMidlet);
        assertEquals(0, RevolutionMidlet.canvas.menuIndex);
        Emulator.key(Emulator.LEFT);
        // LEFT from the first entry wraps to 5, the last one, so the menu runs from index 0 to 5.
        assertEquals(5, RevolutionMidlet.canvas.menuIndex);
        Emulator.key(Emulator.RIGHT);
        assertEquals(0, RevolutionMidlet.canvas.menuIndex);
        Emulator.key(Emulator.RIGHT);
        assertEquals("no save yet: load (1) is skipped", 2, RevolutionMidlet.canvas.menuIndex);
        Emulator.key(Emulator.LEFT);
        assertEquals(0, RevolutionMidlet.canvas.menuIndex);
    }

    @Test
    public void b_helpScrollsAndReturns() {
        choose(3);
        // Screen state 36 is the scrolling text screen, which both help (3) and about (4) open.
        assertEquals(36, GameCanvas.screenState);
        GameCanvas canvas = RevolutionMidlet.canvas;
        Emulator.waitFor("help scrolled to its end", 15000, () -> canvas.autoScrollDone);
        int bottom = canvas.textScrollY;
        // A negative textScrollY means the text has moved up, so the auto-scroll went past the
        // first screen.
        assertTrue(bottom < 0);
        // Holding UP for 600 ms scrolls back toward the top, and the next 400 ms check that
        // scrolling stops on release.
        Emulator.display().keyPressed(Emulator.UP);
        Emulator.sleep(600);
        Emulator.display().keyReleased(Emulator.UP);
        int scrolledUp = canvas.textScrollY;
        assertTrue(scrolledUp > bottom);
        Emulator.sleep(400);
        assertEquals("scrolling stops when the key is released", scrolledUp, canvas.textScrollY);
        Emulator.key(Emulator.RSK);
        assertEquals(110, GameCanvas.screenState);
        choose(4);
        assertEquals("about starts at the top again", 36, GameCanvas.screenState);
        // About starts again at the top, so textScrollY is reset to no more than 0 and lies above
        // the bottom that help reached.
        assertTrue(canvas.textScrollY <= 0 && canvas.textScrollY > bottom);
        Emulator.key(Emulator.RSK);
        // With width 200, a leading "\n" gives an empty first line before the text.
        assertArrayEquals("a leading line break", new String[] {"", "帮助"}, GameCanvas.wrapText("\n帮助", 200));
    }

    @Test
    public void c_volumeIsSavedInTheRecordStore() throws Exception {
        // Entry 2 is the volume screen, state 33, because load is skipped while there is no save.
        choose(2);
        assertEquals(33, GameCanvas.screenState);
        Emulator.key(Emulator.RIGHT);
        // One RIGHT raises the volume from 0 to 25, and LSK saves it and returns to the title.
        Emulator.key(Emulator.LSK);
        assertEquals(110, GameCanvas.screenState);
        // createIfNecessary is false, so this open only works because LSK has just written the
        // store.
        RecordStore rs = RecordStore.openRecordStore("revolution_music", false);
        assertEquals(25, rs.getRecord(1)[0]);
        rs.closeRecordStore();

        choose(2);
        Emulator.key(Emulator.RIGHT);
        // animFrame3[0] holds the live volume: the saved 25 plus one more step of 25 gives 50.
        assertEquals(50, GameCanvas.animFrame3[0]);
        Emulator.key(Emulator.RSK);
        assertEquals("back restores the saved volume", 25, GameCanvas.animFrame3[0]);
        assertEquals(110, GameCanvas.screenState);
    }

    @Test
    public void d_exitDestroysTheMidlet() {
        choose(5);
        // Exit clears RevolutionMidlet.instance; the wait allows up to 5 s for that.
        Emulator.waitFor("exit", 5000, () -> RevolutionMidlet.instance == null);
        assertNull(RevolutionMidlet.instance);
    }
}
