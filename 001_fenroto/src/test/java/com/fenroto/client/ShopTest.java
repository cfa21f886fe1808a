/*
 * Opens the shop once for the whole class, then buys an elixir and tests the refusals, sells it
 * back, and leaves to the map. JUnit runs the tests in name order, and each test starts on the
 * menu where the previous one stopped, so none of them can run alone. The item ids are compared
 * with the ids that armFlags gives for the list rows, and they index itemCounts.
 */
package com.fenroto.client;

import static com.fenroto.client.FieldMenuTest.press;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shop that the first scene's market branch opens (opcode 34): buying, selling, leaving. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

    static final int ELIXIR = 62; // 900 wen
    static final int RATIONS = 63; // 10 wen

    @BeforeClass
    public static void openTheShop() {
        NewGameTest.startTitle();
        Emulator.key(Emulator.FIRE);
        NewGameTest.playToChoice();
        press(Emulator.FIRE, 109);
    }

    /** Moves down the open item list to the item. */
    static void select(int item) {
        Emulator.sleep(700);
        // armFlags turns the list row under the cursor into an item id, and the loop presses DOWN
        // until that id is the one wanted. The item must be in the list, or the loop never ends.
        while (GameCanvas.armFlags[RevolutionMidlet.canvas.shopItemMenu.getSelectedIndex()] != item) {
            Emulator.key(Emulator.DOWN);
        }
    }

    /** Buys or sells the selected item and closes the caption it answers with. */
    static void trade() {
        press(Emulator.FIRE, 111);
        press(Emulator.FIRE, 10);
        press(Emulator.FIRE, 112);
    }

    @Test
    public void a_buyingTakesThePriceAndIsRefusedWhenTheGoldIsShortOrTheCountFull() {
        // FIRE on the shop menu's first entry opens the buy list.
        press(Emulator.FIRE, 112);
        select(ELIXIR);
        int gold = GameCanvas.partyGold;
        trade();
        assertEquals(gold - 900, GameCanvas.partyGold);
        assertEquals(1, GameCanvas.itemCounts[ELIXIR]);
        // The first buy cost 900, and the second is refused, so the purse held less than 1800 at
        // the start: gold stays at gold - 900 and the count stays at 1.
        trade(); // 900 more than the purse holds
        assertEquals(gold - 900, GameCanvas.partyGold);
        assertEquals(1, GameCanvas.itemCounts[ELIXIR]);
        select(RATIONS);
        // The count is set to 99 directly, so a 10-wen ration that gold could pay for is turned
        // away only by the cap.
        GameCanvas.itemCounts[RATIONS] = 99;
        trade(); // at the cap
        assertEquals(gold - 900, GameCanvas.partyGold);
        assertEquals(99, GameCanvas.itemCounts[RATIONS]);
        // Backs out of the buy list to the shop menu that b_ starts from.
        press(Emulator.RSK, 109);
    }

    @Test
    public void b_sellingPaysHalfThePrice() {
        // One DOWN before FIRE picks the shop menu's second entry, the sell list, instead of
        // buying.
        Emulator.key(Emulator.DOWN);
        press(Emulator.FIRE, 112);
        select(ELIXIR);
        int gold = GameCanvas.partyGold;
        trade();
        // Half of the elixir's 900 gives 450.
        assertEquals(gold + 450, GameCanvas.partyGold);
        assertEquals(0, GameCanvas.itemCounts[ELIXIR]);
    }

    @Test
    public void c_leavingTheShopReturnsToTheMap() {
        // The first RSK closes the sell list, and the second, after a pause, leaves the shop menu.
        press(Emulator.RSK, 109);
        Emulator.sleep(700);
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("map, the script done", 3000, () -> GameCanvas.screenState == 18 && ScriptPlayer.state == 0);
    }
}
