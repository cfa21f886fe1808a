/*
 * Drives the field menu tab by tab on one new game started in @BeforeClass. The methods run in
 * name order, so c runs before d, and each test begins on the screen the previous one left. press
 * waits 700 ms, sends one key and waits for the expected screenState; openTab opens the menu with
 * RSK (state 7), steps RIGHT until the canvas's direction equals the tab number and confirms with
 * FIRE. Most tests finish with RSK presses that walk back to the map (18), where openTab expects
 * to start; f ends on the title instead, so it has to run last.
 */
package com.fenroto.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The field menu on the map (RSK): status and equipment, bag, skills, quest log, system. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldMenuTest {

    /**
     * A single game is shared by every test, so a changed stat, item count or screen carries over
     * to the next test.
     */
    @BeforeClass
    public static void openFieldMenu() {
        NewGameTest.startNewGame();
    }

    /** Presses a key once the menu on screen has opened (menus take keys after 6 frames). */
    static void press(int key, int expectedState) {
        Emulator.sleep(700);
        Emulator.key(key);
        // This fails after 3 seconds, and the message names both the expected state and the state
        // that was reached.
        Emulator.waitFor("state " + expectedState, 3000, () -> GameCanvas.screenState == expectedState);
    }

    /** Opens tab n of the field menu from the map. */
    static void openTab(int n, int expectedState) {
        press(Emulator.RSK, 7);
        // There is no step limit: the loop ends only when direction equals n.
        while (RevolutionMidlet.canvas.direction != n) {
            Emulator.key(Emulator.RIGHT);
        }
        press(Emulator.FIRE, expectedState);
    }

    @Test
    public void a_equipRaisesTheStatAndUnequipLowersIt() {
        openTab(0, 19);
        // Read before equipping, so both asserts compare with the attack the hero had with an
        // empty slot.
        int attack = GameCanvas.attackBuf[0];
        press(Emulator.FIRE, 120); // empty weapon slot: the weapons the hero may wear
        press(Emulator.FIRE, 10); // the sword
        press(Emulator.FIRE, 19);
        assertEquals(0, GameCanvas.equippedIds[0][0]);
        // For example, an attack of 20 must become 28 with the sword, whose id 0 sits in hero 0's
        // weapon slot; -1 marks the slot as empty.
        assertEquals(attack + 8, GameCanvas.attackBuf[0]);
        press(Emulator.FIRE, 121); // filled slot: choose or take off
        // DOWN moves from choosing another weapon to taking the sword off.
        Emulator.key(Emulator.DOWN);
        press(Emulator.FIRE, 19);
        assertEquals(-1, GameCanvas.equippedIds[0][0]);
        assertEquals(attack, GameCanvas.attackBuf[0]);
    }

    @Test
    public void b_equipmentAboveTheLevelIsRefused() {
        // This starts on the status screen (19) where a ended.
        press(Emulator.FIRE, 120);
        Emulator.key(Emulator.RIGHT); // the broadsword needs level 3
        press(Emulator.FIRE, 10);
        press(Emulator.FIRE, 120);
        // The refused broadsword leaves the slot at -1.
        assertEquals(-1, GameCanvas.equippedIds[0][0]);
        // Three RSKs back out from the weapon list to status (19), then to the field menu (7),
        // then to the map (18).
        press(Emulator.RSK, 19);
        press(Emulator.RSK, 7);
        press(Emulator.RSK, 18);
    }

    @Test
    public void d_aHealingSkillHealsAndCostsMp() {
        int hp = GameCanvas.currentHp[0];
        int mp = GameCanvas.unitMp[0];
        assertTrue(hp < GameCanvas.unitMaxHp[0]);
        openTab(2, 12);
        press(Emulator.FIRE, 119); // the healing skill: choose who
        press(Emulator.FIRE, 10);
        assertTrue(GameCanvas.currentHp[0] > hp);
        // The cost is 10 + 5 * level / 2 in integer maths, so at level 1 it is 10 + 5 / 2 = 10 + 2
        // = 12.
        assertEquals("cost 10 + 5 * level / 2", mp - 12, GameCanvas.unitMp[0]);
        press(Emulator.FIRE, 119);
        press(Emulator.RSK, 12);
        press(Emulator.RSK, 7);
        press(Emulator.RSK, 18);
    }

    @Test
    public void c_aHealingItemHealsAndIsUsedUp() {
        int hp = GameCanvas.currentHp[0];
        assertTrue(hp < GameCanvas.unitMaxHp[0]);
        openTab(1, 22);
        Emulator.sleep(700);
        // Three RIGHTs move from the first bag entry to the fourth.
        for (int i = 0; i < 3; i++) { // sword, broadsword, cloth, then the wound salve (id 50)
            Emulator.key(Emulator.RIGHT);
        }
        assertEquals(50, GameCanvas.armLevels[RevolutionMidlet.canvas.bagMenu.getSelectedIndex()]);
        press(Emulator.FIRE, 21); // on whom
        press(Emulator.FIRE, 22);
        // The salve restores exactly 50 HP, and one salve is left after use.
        assertEquals(hp + 50, GameCanvas.currentHp[0]);
        assertEquals(1, GameCanvas.itemCounts[50]);
        press(Emulator.RSK, 7);
        press(Emulator.RSK, 18);
    }

    @Test
    public void e_theQuestLogShowsTheCurrentQuest() throws Exception {
        openTab(3, 20);
        // Reflection reads VerticalScroller's private lines, the wrapped lines of the description
        // box; joined with no separator, they must equal the title of quest flags[0].
        java.lang.reflect.Field lines = com.fenroto.engine.VerticalScroller.class.getDeclaredField("lines");
        lines.setAccessible(true);
        String shown = String.join("", (String[]) lines.get(RevolutionMidlet.canvas.descriptionBox));
        assertEquals(GameCanvas.questTitles[GameCanvas.flags[0]], shown);
        press(Emulator.RSK, 7);
        press(Emulator.RSK, 18);
    }

    @Test
    public void f_theSystemMenuReturnsToTheTitle() {
        openTab(4, 14);
        Emulator.sleep(700);
        // Four DOWNs reach the row that returns to the title (110).
        for (int i = 0; i < 4; i++) {
            Emulator.key(Emulator.DOWN);
        }
        press(Emulator.FIRE, 110);
    }
}
