/*
 * Saves the game from the first scene into slot 0 and loads it back, first through the system menu
 * and then from the title, and finally checks that a damaged record is refused. The tests run in
 * name order: b loads what a saved, and c cuts that same record down. The static fields hold what
 * a captures before saving, and assertRestored compares the live game with them, including the
 * script variable money, which must equal partyGold. systemMenu opens tab 4 and moves DOWN row
 * times before confirming.
 */
package com.fenroto.client;

import static com.fenroto.client.FieldMenuTest.openTab;
import static com.fenroto.client.FieldMenuTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenroto.engine.Hub;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saving from the system menu into record store revolution_0 and loading it back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {

    /**
     * Set only in a and read again in b, so b relies on a having run first in this JVM.
     */
    static int gold, x, y, level, hp, mp, salves;

    @BeforeClass
    public static void newGame() {
        NewGameTest.startNewGame();
    }

    /** System menu row n: 1 save, 2 load, 4 title. */
    static void systemMenu(int row, int expectedState) {
        openTab(4, 14);
        Emulator.sleep(700);
        for (int i = 0; i < row; i++) {
            Emulator.key(Emulator.DOWN);
        }
        press(Emulator.FIRE, expectedState);
    }

    /** Confirms slot 0 in the load list and waits for its map. */
    static void load() {
        Emulator.sleep(700);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("map", 10000, () -> GameCanvas.screenState == 18 && ScriptPlayer.state == 0);
    }

    static void assertRestored() {
        assertEquals(gold, GameCanvas.partyGold);
        assertEquals(x, Hub.hero.x);
        assertEquals(y, Hub.hero.y);
        assertEquals(level, GameCanvas.unitLevels[0]);
        assertEquals(hp, GameCanvas.currentHp[0]);
        assertEquals(mp, GameCanvas.unitMp[0]);
        assertEquals(salves, GameCanvas.itemCounts[50]);
        assertEquals(gold, ScriptPlayer.getVariable("money"));
    }

    @Test
    public void a_aSavedGameIsLoadedBack() {
        gold = GameCanvas.partyGold;
        x = Hub.hero.x;
        y = Hub.hero.y;
        level = GameCanvas.unitLevels[0];
        hp = GameCanvas.currentHp[0];
        mp = GameCanvas.unitMp[0];
        salves = GameCanvas.itemCounts[50];
        systemMenu(1, 34);
        press(Emulator.FIRE, 10); // slot 0: "saved"
        press(Emulator.FIRE, 18);

        // Changing the gold after the save means the gold check fails if the load does not restore
        // the saved game.
        Emulator.key('0'); // the game's own key for 1000 gold
        assertEquals(gold + 1000, GameCanvas.partyGold);

        systemMenu(2, 35);
        // The label of slot 0 must end with the saved chapter's name.
        assertTrue(GameCanvas.buttonLabels[0], GameCanvas.buttonLabels[0].endsWith("第一章"));
        load();
        assertRestored();
    }

    @Test
    public void b_theTitleLoadsTheSavedGame() {
        systemMenu(4, 110);
        Emulator.sleep(700);
        Emulator.key(Emulator.RIGHT); // title item 1: load
        press(Emulator.FIRE, 35);
        load();
        assertRestored();
    }

    @Test
    public void c_aCutShortRecordIsRefused() throws Exception {
        RecordStore store = RecordStore.openRecordStore("revolution_0", false);
        byte[] record = store.getRecord(1);
        // Record 1 keeps only the first half of its bytes.
        store.setRecord(1, record, 0, record.length / 2);
        store.closeRecordStore();
        systemMenu(2, 35);
        Emulator.sleep(700);
        Emulator.key(Emulator.FIRE);
        // Loading the cut record returns to the title (110) rather than to a map.
        Emulator.waitFor("title", 10000, () -> GameCanvas.screenState == 110);
    }
}
