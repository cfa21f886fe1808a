package com.fenroto.client;

import static com.fenroto.client.FieldMenuTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The bandits' branch of the first scene's choice: a scripted battle (opcode 82) through the real battle code. */
public class BattleTest {

    @Test
    public void theBranchStartsTheBattleAndTheFirstAttackHitsUntilTheIntegrityCheckStopsIt() {
        NewGameTest.startTitle();
        Emulator.key(Emulator.FIRE);
        NewGameTest.playToChoice();
        Emulator.sleep(700);
        Emulator.key(Emulator.DOWN);
        press(Emulator.FIRE, 8); // the bandits' branch: the hero's shout
        press(Emulator.FIRE, 8);
        press(Emulator.FIRE, 24); // battle entry
        assertEquals("in battle", -1, GameCanvas.battleResult);
        Emulator.waitFor("the intro in battle", 5000, () -> GameCanvas.screenState == 9);
        assertNotNull("/fs.pak", GameCanvas.battlePak);
        assertEquals("bandit and wolf", 2, GameCanvas.enemies.length);
        assertEquals(5, GameCanvas.enemies[0].kind);
        assertEquals(6, GameCanvas.enemies[1].kind);
        assertEquals("山贼", GameCanvas.titleText);
        press(Emulator.FIRE, 9);
        press(Emulator.FIRE, 15); // the intro said

        GameCanvas canvas = RevolutionMidlet.canvas;
        int hp = GameCanvas.enemies[0].hp;
        int attack = GameCanvas.attackBuf[0];
        Emulator.sleep(700);
        Emulator.key(Emulator.FIRE); // the hero attacks the bandit
        Emulator.waitFor("the blow", 5000, () -> GameCanvas.enemies[0].hp < hp);
        assertEquals(hp - canvas.attackAmount, GameCanvas.enemies[0].hp);
        assertTrue("attack 91-109 % less defence 90-100 %", canvas.attackAmount >= attack * 91 / 100 - 6
                && canvas.attackAmount <= attack * 109 / 100 - 5);

        // The game's own protection check reports a mismatch and leaves the battle sprites without
        // frames: painting the next turn's marker fails, so the command menu never opens.
        assertTrue(GameCanvas.verifyChecksum7());
        Emulator.waitFor("the ally's turn", 5000, () -> GameCanvas.battleCommandMenu != null);
        Emulator.sleep(1500);
        assertEquals(0, GameCanvas.battleCommandMenu.frame);
    }
}
