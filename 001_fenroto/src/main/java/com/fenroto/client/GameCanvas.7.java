package com.fenroto.client;

import com.fenroto.engine.GraphicsUtil;
import com.fenroto.engine.ResourcePack;
import com.fenroto.data.TileMap;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameCanvas - main game canvas.
 * <p>
 * Extends FullCanvas and implements Runnable for the game loop.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    private SpriteSheet[] frontSprites;
    private SpriteSheet[] backSprites;
    private CyclicCounter[] frontAnchors;
    private CyclicCounter[] backAnchors;
    public static int battleStage;
    private SpriteSheet bombSprite; // Bomb sprite
    private boolean frameToggle;
    private Image background2;
    private boolean effectDone; // Effect done flag
    public static int[] cachedSizes;
    public static ResourcePack bgmPlayer;
    public static ResourcePack coPak;
    public static ResourcePack currentMenu;
    long lastTick;
    public static int cursorX2;
    public static final int[] colorTable;
    public static int[] activeUnitIds;
    public static int[] allyOrder;
    public static int[] counters;
    public static int extraEnemyCount;
    public int startHp;
    public int activeFighter;
    static int[] attackBonus;
    static int[] defenseBonus;
    static int[] expValues;
    public static int menuItemCount;
    public static int[] colorIndexes;
    public static int messageState;
    public static int attackBase;
    public static int animStep;
    public static int lastSelected;
    int idleCounter;
    int battleMode;
    int magicBase;
    int expBase2;
    int specialUsed;
    public static int combo;
    public static int roundCount;
    int[] baseAttack;
    int[] baseAttack2;
    int[] baseSpeed;
    public int currentLevel2;
    public int animTimer;
    public int cursorX3;
    public int displayY;
    public int slideDistance;
    public int targetTimer;
    public int targetX;
    public int canvasHeight;
    public int enemyQueueTop;
    public static int selectedIndex;
    public static int focusIndex;
    public static int[] cursorYs;
    public int[] deadQueue;
    public int[] deadOrder;
    public int[] enemyCharge;
    public static boolean askReturnToMenu;
    boolean healAll;
    boolean attackPending;
    boolean canUseItem;
    boolean allTargets;
    boolean confirmed;
    public boolean allyPhase;
    public boolean[] flags3;
    static boolean battleStarted;
    public static boolean itemReady;
    public static byte screenState;
    public static String mapKey;
    public static String statusText;
    public static String[] menuItems;
    static String[] buttonLabels;
    static final String[] optionItems;
    static final String hintTextOne = "\u7b49\u7ea7\u8981\u6c42\uff1a";
    Image armIcon;
    static Image barSheet;
    static Image fightBox;
    static Image cursorImage;
    static Image tempImage;
    static Image fightText;
    private Image frontImage;
    private Image backImage;
    public static Image attackImage;
    public static Image blankImage;
    public static Image coinImage;
    public static Image armorFrameImage;
    int enemyAttack;
    int enemyDefense;
    int healAmount;
    int attackAmount;
    int playerAttack;
    int playerDamage;
    int actionsTaken;
    public static boolean musicOn;
    public static boolean frontPhase;
    public static boolean showStatus;
    public static boolean retreating;
    public static boolean backPhase;
    public static boolean restartFlag;
    static int itemTargetIndex;
    byte menuMode;
    static int lastSkillId;
    static final byte KEY_LEFT = 9;
    static final byte KEY_RIGHT = 12;
    static final byte KEY_DOWN = 31;
    public static Vector units;
    public static Actor[] frontUnits;
    public static Actor[] enemies;
    public static boolean busy;
    int actionState;
    public static boolean introPending;
    public static int lastSelected2;
    public static String itemLabel;
    public static String[] fighterNames;
    public static boolean canEscape;
    private static int nullCount;
    private static int lastError;
    public static int gold2;
    static int[] itemCounts;
    static int[] availableCounts;
    static int[] armCosts;
    public static int[] currentHp;
    public static int[] unitMaxHp;
    public static int[] unitMaxMp;
    public static int[] atkValues;
    public static int[] chargeMax;
    public static int[] attackBuf;
    public static int[] baseHit;
    public static boolean dirty;
    GridMenu choiceMenu;
    GridMenu itemMenu;
    GridMenu bagMenu;

    /**
     * Apply item effects
     */
    public void applyItemEffect(int itemIndex, int targetIndex, int itemValue) {
        // -1 means the item has no valid target. canUseItem is cleared and a message is shown for
        // one second.
        if (itemTargetIndex == -1) {
            canUseItem = false;
            com.fenroto.engine.Hub.buffers.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01", 1000, false);
        } else {
            // itemIndex selects the unit in units, and its kind indexes the stat arrays. itemValue
            // 1 to 5 picks the stat, and any other value changes nothing.
            int unitIdx = ((Actor) units.elementAt(itemIndex)).kind;
            if (itemValue == 1) {
                unitMaxHp[unitIdx] += getWidthEntry(targetIndex, 7);
            } else if (itemValue == 2) {
                unitMaxMp[unitIdx] += getWidthEntry(targetIndex, 8);
            } else if (itemValue == 3) {
                attackBuf[unitIdx] += getWidthEntry(targetIndex, 9);
            } else if (itemValue == 4) {
                baseHit[unitIdx] += getWidthEntry(targetIndex, 10);
            } else if (itemValue == 5) {
                atkValues[unitIdx] += getWidthEntry(targetIndex, 11);
            }
        }
    }

    /**
     * Revive character with items
     */
    public void consumeItem(int level, int itemIndex) {
        if (((Actor) units.elementAt(level)).defeated) {
            int unitIdx = ((Actor) units.elementAt(level)).kind;
            ((Actor) units.elementAt(level)).defeated = false;
            // deadQueue[0] counts living party members, and slots 1 onward list their indices in
            // units in ascending order. The list is rebuilt after the revive so the revived unit
            // gets its place.
            deadQueue[0]++;
            int j = 0;
            for (int i = 1; i < deadQueue[0] + 1; i++) {
                for (int k = j; k < units.size(); k++) {
                    if (((Actor) units.elementAt(k)).defeated == false) {
                        deadQueue[i] = k;
                        j = k + 1;
                        break;
                    }
                }
            }
            if (itemIndex == 1) {
                // 3/20 restores 15 percent of maximum HP; a maximum of 200 heals 30.
                currentHp[unitIdx] += (unitMaxHp[unitIdx] * 3) / 20;
            } else if (itemIndex == 2) {
                currentHp[unitIdx] = unitMaxHp[unitIdx];
            }
            // The revived unit's charge gauge starts again from zero.
            counters[unitIdx] = 0;
        } else {
            canUseItem = false;
            com.fenroto.engine.Hub.buffers.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01", 1000, false);
        }
    }

    /**
     * Calculate damage
     * mode 1: damage dealt to a party member
     * otherwise: damage dealt to an enemy
     */
    public void rollDamage(int mode) {
        if (mode == 1) {
            playerDamage = baseHit[frontUnits[focusIndex].kind] *
                    (95 + com.fenroto.engine.Hub.random.nextInt() % 6) / 100;
            if (focusIndex == currentLevel2) {
                // The guarded party member takes a quarter more; 40 becomes 50. currentLevel2 is
                // reset below so this applies to one hit only.
                playerDamage += playerDamage / 4;
            }
            if (backPhase) {
                if (healAll) {
                    healAmount = magicBase;
                } else {
                    // nextInt() % 11 spreads this from attackBase - 10 to attackBase + 10, and it
                    // can fall to zero or below, which the check after it catches.
                    healAmount = attackBase + com.fenroto.engine.Hub.random.nextInt() % 11;
                }
            } else {
                enemyAttack = enemies[allyOrder[0]].attack *
                        (com.fenroto.engine.Hub.random.nextInt() % 10 + 100) / 100;
                healAmount = enemyAttack - playerDamage;
            }
            if (healAmount <= 0) {
                // The unsigned shift makes the value non-negative, so a hit that armour fully
                // absorbs still does 1 to 10 points.
                healAmount = (com.fenroto.engine.Hub.random.nextInt() >>> 1) % 10 + 1;
            }
            currentLevel2 = -1;
        } else {
            if (frontPhase) {
                attackAmount = calcUpgradeCost(actionsTaken, frontUnits[activeUnitIds[0]].kind) *
                        (com.fenroto.engine.Hub.random.nextInt() % 5 + 100) / 100;
            } else {
                playerAttack = attackBuf[frontUnits[activeUnitIds[0]].kind] *
                        (100 + com.fenroto.engine.Hub.random.nextInt() % 10) / 100;
                enemyDefense = enemies[selectedIndex].defense *
                        (95 + com.fenroto.engine.Hub.random.nextInt() % 6) / 100;
                attackAmount = playerAttack - enemyDefense;
                if (attackAmount <= 0) {
                    attackAmount = (com.fenroto.engine.Hub.random.nextInt() >>> 1) % 10 + 1;
                }
            }
        }
    }

    /**
     * Calculate skill damage
     */
    public void rollEnemyDamage(int n, boolean special) {
        attackPending = true;
        if (special) {
            attackAmount = calcUpgradeCost(n,
                    frontUnits[activeUnitIds[0]].kind) *
                    (100 + com.fenroto.engine.Hub.random.nextInt() % 5) / 100;
        } else {
            rollDamage(backPhase ? 1 : 0);
        }
    }

    /**
     * Whether any item is available
     */
    public boolean hasActiveRage() {
        boolean active = false;
        recountItems();
        // The loop is bounded by itemCounts, so availableCounts must be at least as long.
        for (int i = 0; i < itemCounts.length; i++) {
            if (availableCounts[i] > 0) {
                active = true;
            }
        }
        return active;
    }

    /**
     * Try to use item
     */
    public void tryUseItem(Actor unit) {
        if (com.fenroto.engine.Hub.buffers.canTarget(unit)) {
            if (com.fenroto.engine.Hub.buffers.usesOwnSpeed(unit)) {
                // A unit that moves at its own speed moves only while inactive, and every other
                // unit moves one step.
                if (!unit.active) {
                    moveUnit(unit, unit.moveSpeed);
                }
            } else {
                moveUnit(unit, 1);
            }
        }
    }

    /**
     * Find fighter
     */
    public Actor findFighter(int kind) {
        // This returns the first sprite of the given kind, or null, which sends battle setup to a
        // random encounter.
        for (int i = 0; i < ScriptPlayer.sprites.size(); i++) {
            if (((Actor) ScriptPlayer.sprites.elementAt(i)).kind == kind) {
                return (Actor) ScriptPlayer.sprites.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Show options menu
     */
    public void showOptionsMenu() {
        // menuItems must hold at least menuItemCount entries.
        String[] items = new String[menuItemCount];
        for (int i = 0; i < menuItemCount; i++) {
            items[i] = menuItems[i];
        }
        choiceMenu = new GridMenu(null, items, 0, 100, menuItemCount, 1, 100);
        choiceMenu.centerHorizontally();
        screenState = 106;
    }

    /**
     * Print error
     */
    public static void printError(Exception e) {
        e.printStackTrace();
    }

    /**
     * Tick cooldowns
     */
    public void tickCooldowns(int level) {
        // -1 is treated as the first unit.
        if (level == -1) {
            level = 0;
        }
        int unitIdx = ((Actor) units.elementAt(level)).kind;
        // Each bonus counter holds the turns left for a buff. When it reaches zero the stat goes
        // back to the value saved at battle start.
        if (attackBonus[unitIdx] > 0) {
            attackBonus[unitIdx]--;
            if (attackBonus[unitIdx] == 0) {
                attackBuf[unitIdx] = baseAttack[unitIdx];
            }
        }
        if (defenseBonus[unitIdx] > 0) {
            defenseBonus[unitIdx]--;
            if (defenseBonus[unitIdx] == 0) {
                baseHit[unitIdx] = baseAttack2[unitIdx];
            }
        }
        if (expValues[unitIdx] > 0) {
            expValues[unitIdx]--;
            if (expValues[unitIdx] == 0) {
                atkValues[unitIdx] = baseSpeed[unitIdx];
            }
        }
    }

    /**
     * Draw image at
     */
    public static void drawImageAt(Graphics g, Image img, int x, int y) {
        if (img == null) {
            return;
        }
        g.drawImage(img, x, y, GraphicsUtil.ANCHOR);
    }

    /**
     * Draw image aligned
     */
    public static void drawImageAligned(Graphics g, Image img, int x, int y,
            int alignment) {
        // img must not be null here, since only drawImageAt skips a null image.
        GraphicsUtil.drawRotatedRegion(g, img, 0, 0, img.getWidth(),
                img.getHeight(), alignment, x, y);
    }

    /**
     * Set state
     */
    public void setState(int flag) {
        // The pending frame is drawn before the state changes. Resetting actionState restarts the
        // animation frame count.
        repaintNow();
        GameCanvas.lastSkillId = flag;
        actionState = 0;
        introPending = true;
        switch (flag) {
            case 25:
                allTargets = false;
                musicOn = true;
                rollDamage(0); // Calculate damage
                animTimer = 0;
                cursorX3 = 0;
                displayY = 0;
                // The slide covers the distance between the attacker's and the target's positions
                // in colorTable.
                slideDistance = colorTable[activeUnitIds[0]] - colorTable[selectedIndex];
                break;
            case 26:
                restartFlag = true;
                break;
            case 27:
                restartFlag = false;
                musicOn = false;
                confirmed = false;
                clearSoundRefs();
                for (int i = 0; i < frontUnits.length; i++) { // Hide shadows
                    frontUnits[i].hasShadow = false;
                }
                screenState = 15;
                retreating = true;
                // The target is drawn from the living party in deadQueue[1..deadQueue[0]].
                // deadQueue[0] must be above zero or the remainder divides by zero. Math.abs of
                // the remainder stays within 0 to deadQueue[0] - 1.
                focusIndex = deadQueue[Math.abs(com.fenroto.engine.Hub.random.nextInt() % deadQueue[0]) + 1];
                rollDamage(1); // Damage calculation
                animTimer = 0;
                cursorX3 = 0;
                displayY = 0;
                slideDistance = colorTable[focusIndex] - colorTable[allyOrder[0]];
                break;
            case 28:
                showStatus = true;
                break;
            case 30:
                activeFighter = activeUnitIds[0];
                frontPhase = true;
                animTimer = 180;
                targetTimer = 180;
                targetX = cursorX3 = colorTable[activeUnitIds[0]];
                displayY = 0;
                slideDistance = colorTable[activeUnitIds[0]] - colorTable[selectedIndex];
                break;
            case 31:
                startHp = colorTable[0];
                activeFighter = allyOrder[0];
                actionsTaken = animStep;
                confirmed = false;
                // Column 4 equal to 2 marks skill actionsTaken as one that sets confirmed.
                if (getOffsetEntry(actionsTaken, 4) == 2) {
                    confirmed = true;
                }
                backPhase = true;
                clearSoundRefs();
                screenState = 15;
                for (int i = 0; i < frontUnits.length; i++) { // Hide shadows
                    frontUnits[i].hasShadow = false;
                }
                focusIndex = deadQueue[Math.abs(com.fenroto.engine.Hub.random.nextInt() % deadQueue[0]) + 1];
                rollEnemyDamage(actionsTaken, false);
                break;
            default:
                break;
        }
    }

    /**
     * Repaint now
     */
    public void repaintNow() {
        repaint();
        // serviceRepaints blocks until the pending paint has finished.
        serviceRepaints(); // Process pending repaints immediately
    }

    /**
     * Update game
     */
    public void updateGame() {
        // Gauges charge only while none of the action states 25 to 28, 30 or 31 is running, so
        // time stands still during an animation.
        if (frontUnits != null && lastSkillId != 26
                && lastSkillId != 25
                && lastSkillId != 30
                && lastSkillId != 31
                && lastSkillId != 27
                && lastSkillId != 28) {
            for (int i = 0; i < frontUnits.length; i++) {
                Actor unit = frontUnits[i];
                int unitIdx = unit.kind;

                if (!unit.defeated && (counters[unitIdx] < chargeMax[unitIdx])) {
                    counters[unitIdx] += atkValues[unitIdx];
                    if (counters[unitIdx] >= chargeMax[unitIdx]) {
                        counters[unitIdx] = chargeMax[unitIdx];
                        // canvasHeight is the top index of the party turn queue and is -1 when the
                        // queue is empty. A unit is pushed only at the tick its gauge fills, so it
                        // enters the queue once and the array never holds more than unitCount
                        // entries.
                        activeUnitIds[++canvasHeight] = i;
                    }
                }
            }
        }
        if (enemies != null && lastSkillId != 26
                && lastSkillId != 25
                && lastSkillId != 30
                && lastSkillId != 31
                && lastSkillId != 27
                && lastSkillId != 28) {
            for (int i = 0; i < enemies.length; i++) {
                Actor enemy = enemies[i];
                if (!enemy.defeated && (enemyCharge[i] < enemy.maxCharge)) {
                    enemyCharge[i] += enemy.chargeRate;
                    if (enemyCharge[i] >= enemy.maxCharge) {
                        enemyCharge[i] = enemy.maxCharge;
                        // enemyQueueTop is the top index of the enemy turn queue, run the same way
                        // as the party queue.
                        allyOrder[++enemyQueueTop] = i;
                    }
                }
            }
        }
        // An enemy acts only while no party member is waiting, so party turns always come first.
        if (enemyQueueTop >= 0 && canvasHeight == -1
                && lastSkillId != 26
                && lastSkillId != 25
                && lastSkillId != 30
                && lastSkillId != 31
                && lastSkillId != 27
                && lastSkillId != 28) {
            if (selectedIndex != -1) {
                deselectAll(allyPhase);
            }
            // n runs from 0 to 99, so idleCounter is the chance in percent that the first enemy
            // uses skill animStep; with 30 it does so about three times in ten.
            int n = (com.fenroto.engine.Hub.random.nextInt() >>> 1) % 100;
            healAll = false;
            combo++;
            boolean needHealing = false;
            for (int i = 0; i < enemies.length; i++) {
                if (!enemies[i].defeated && (enemies[i].hp < (enemies[i].maxHp / 3))) {
                    needHealing = true;
                }
            }
            // Mode 1 heals when the acting enemy is below a third of its HP. Mode 2 heals when any
            // living enemy is, and both are limited to expBase2 uses and need magicBase above
            // zero.
            if (battleMode == 1 && (enemies[allyOrder[0]].hp < (enemies[allyOrder[0]].maxHp / 3))
                    && magicBase > 0 && specialUsed < expBase2) {
                specialUsed++;
                healAll = true;
                if ((messageState == 0 || messageState == 1)
                        && !GameCanvas.statusText.equals("")) {
                    messageState = 2;
                    askReturnToMenu = true;
                    ScriptPlayer.loadScript(currentMenu,
                        GameCanvas.statusText);
                    // Returning here skips the rest of this tick, and the enemy decides again on a
                    // later tick once messageState is 2.
                    return;
                }
                setState(31);
            } else if (battleMode == 2 && needHealing && magicBase > 0
                    && specialUsed < expBase2) {
                specialUsed++;
                healAll = true;
                setState(31);
            } else if ((allyOrder[0] == 0) && animStep >= 0 && n < idleCounter) {
                if ((messageState == 0 || messageState == 1)
                        && GameCanvas.statusText != null
                        && !GameCanvas.statusText.equals("")) {
                    messageState = 2; // Play message
                    askReturnToMenu = true;
                    ScriptPlayer.loadScript(currentMenu,
                        GameCanvas.statusText);
                    return;
                }
                setState(31);
            } else {
                setState(27);
            }
        }
        // flags3 is set for every kind at battle start, so this block runs on each party member's
        // first turn only. It plays the mapKey script once while messageState is 0, or else opens
        // the menu.
        if (activeUnitIds != null && activeUnitIds[0] >= 0
                && flags3[frontUnits[activeUnitIds[0]].kind]
                && lastSkillId != 26
                && lastSkillId != 25
                && lastSkillId != 30
                && lastSkillId != 31
                && lastSkillId != 27
                && lastSkillId != 28) {
            flags3[frontUnits[activeUnitIds[0]].kind] = false;
            frontUnits[activeUnitIds[0]].hasShadow = true;
            itemReady = true;
            cursorX2 = 0;
            if (!canEscape && messageState == 0 && !mapKey.equals("")) {
                messageState = 1;
                ScriptPlayer.loadScript(currentMenu, mapKey);
            } else {
                initShopMenu();
            }
        }

        actionState++;

        // While an attack phase waits for its effect, the frame counter is held so the animation
        // does not advance.
        if ((frontPhase || backPhase) && !effectDone) {
            actionState--;
        }

        switch (lastSkillId) {
            case 24: // Entering battle
                // Loading is spread over ticks 9, 10 and 11, and the battle begins from tick 12
                // on.
                if (actionState == 9 && background2 == null) {
                    background2 = loadImage(
                            "/battlefield" + battleStage + ".png");
                }
                if (actionState == 10) {
                    if (currentMenu == null) {
                        currentMenu = new ResourcePack("/fs.pak");
                    }
                    if (attackImage == null) {
                        attackImage = loadImage("/fa.png");
                    }
                    if (barSheet == null) {
                        barSheet = loadImage("/fface.png");
                    }
                    if (fightBox == null) {
                        fightBox = loadImage("/fightbox.png");
                    }
                    if (cursorImage == null) {
                        cursorImage = loadImage("/fightmenu.png");
                    }
                    if (tempImage == null) {
                        tempImage = loadImage("/fighticon.png");
                    }
                    if (fightText == null) {
                        fightText = loadImage("/fighttext.png");
                    }
                    if (frontImage == null) {
                        frontImage = loadImage("/red_num.png");
                    }
                    if (backImage == null) {
                        backImage = loadImage("/green_num.png");
                    }
                    if (armIcon == null) {
                        armIcon = coPak.getImage("/arm.png");
                    }
                    if (coinImage == null) {
                        coinImage = coPak.getImage("/hp.png");
                    }
                    if (armorFrameImage == null) {
                        armorFrameImage = loadImage("/armf.png");
                    }

                    for (int i = 0; i < units.size(); i++) {
                        releaseImageCache(((Actor) units.elementAt(i)).imagePath);
                        ((Actor) units.elementAt(i)).sheet = null;
                    }
                    bombSprite = new SpriteSheet("/", "bomb");
                }
                if (actionState == 11) {
                    for (int i = 0; i < 3; i++) {
                        // These are the base values tickCooldowns restores when a buff runs out.
                        // Only kinds 0 to 2 are kept.
                        baseAttack[i] = attackBuf[i];
                        baseAttack2[i] = baseHit[i];
                        baseSpeed[i] = atkValues[i];
                    }
                    int enemySize = 0;
                    int enemyCount = 0; // Enemy count
                    Actor[] setupEnemies = new Actor[3];
                    // A zero first entry means a random encounter. Otherwise the three entries
                    // name scripted fighters, and -1 marks an empty slot.
                    if (colorIndexes[0] == 0) {
                        lastSelected = -1;
                        setupEnemies[0] = com.fenroto.engine.Hub.buffers.getBattleEnemy(lastSelected2);
                    } else {
                        setupEnemies[0] = findFighter(colorIndexes[0]);
                        setupEnemies[1] = findFighter(colorIndexes[1]);
                        if (colorIndexes[1] != -1) {
                            extraEnemyCount++;
                        }
                        setupEnemies[2] = findFighter(colorIndexes[2]);
                        if (colorIndexes[2] != -1) {
                            extraEnemyCount++;
                        }
                    }
                    // The random encounter has 1 to 3 enemies picked from the pool cursorYs.
                    if (setupEnemies[0] == null || !battleStarted) { // Generate random enemies
                        enemySize = Math.abs(com.fenroto.engine.Hub.random.nextInt() % 3) + 1;
                        enemies = new Actor[enemySize];
                        backSprites = new SpriteSheet[enemySize];
                        for (int i = 0; i < enemySize; i++) {
                            int index = Math.abs(com.fenroto.engine.Hub.random.nextInt() % cursorYs.length);

                            enemies[enemyCount] = new Actor(cursorYs[index], i, true);
                            enemies[enemyCount].maxHp = enemies[enemyCount].hp;
                            // The sprite name is "fight" plus the fighter name up to its first
                            // dot, so "wolf.png" gives "fightwolf". Every fighterNames entry must
                            // contain a dot or substring throws.
                            String imageName = "fight" + fighterNames[enemies[enemyCount].kind].substring(0,
                                    fighterNames[enemies[enemyCount].kind].indexOf('.'));

                            backSprites[enemyCount] = new SpriteSheet("/", imageName);
                            // backAnchors is not reallocated here, so it must already hold at
                            // least three slots.
                            backAnchors[enemyCount] = new CyclicCounter(backSprites[enemyCount]);
                            enemyCount++;
                        }
                    } else { // Generate specified enemies
                        enemySize = extraEnemyCount + 1;
                        enemies = new Actor[enemySize];
                        backSprites = new SpriteSheet[enemySize];
                        for (int i = 0; i < enemySize; i++) {
                            if (setupEnemies[i] != null && (setupEnemies[i].kind != -1)) {
                                enemies[enemyCount] = new Actor(setupEnemies[i].kind, i, true);
                            } else {
                                enemies[enemyCount] = new Actor(cursorYs[0], i, true);
                            }
                            enemies[enemyCount].maxHp = enemies[enemyCount].hp;
                            String imageName = "fight" + fighterNames[enemies[enemyCount].kind].substring(0,
                                    fighterNames[enemies[enemyCount].kind].indexOf('.'));

                            backSprites[enemyCount] = new SpriteSheet("/", imageName);
                            backAnchors[enemyCount] = new CyclicCounter(backSprites[enemyCount]);
                            enemyCount++;
                        }
                    }
                    int unitCount = units.size();
                    activeUnitIds = new int[unitCount];
                    frontUnits = new Actor[unitCount];
                    allyOrder = new int[enemies.length];
                    counters = new int[3];
                    flags3 = new boolean[3];
                    for (int i = 0; i < 3; i++) {
                        // Party gauges start at two thirds of chargeMax, so 90 gives 60, while
                        // enemy gauges start at zero.
                        counters[i] = chargeMax[i] * 2 / 3;
                        flags3[i] = true;
                    }
                    // frontUnits[i] is the party member of kind i. If none has that kind, units[i]
                    // is used.
                    for (int i = 0; i < unitCount; i++) { // Order party members by kind
                        int index = i;
                        for (int j = 0; j < unitCount; j++) {
                            if (i == ((Actor) units.elementAt(j)).kind) {
                                index = j;
                                break;
                            }
                        }
                        frontUnits[i] = (Actor) units.elementAt(index);
                        // -1 marks an empty turn queue slot.
                        activeUnitIds[i] = -1;
                        frontUnits[i].hasShadow = false;
                    }
                    if (blankImage == null) {
                        blankImage = loadImage("/up.png");
                    }
                    frontSprites = new SpriteSheet[unitCount];
                    for (int i = 0; i < unitCount; i++) {
                        frontSprites[i] = new SpriteSheet("/", "protagonist" + ((Actor) units.elementAt(i)).kind);
                        frontAnchors[i] = new CyclicCounter(frontSprites[i]);
                    }
                    enemyCharge = new int[enemies.length];
                    for (int i = 0; i < enemies.length; i++) {
                        allyOrder[i] = -1;
                        enemyCharge[i] = 0;
                        enemies[i].hasShadow = false;
                    }
                    deadQueue = new int[unitCount + 1];
                    // The layout is {count, 0, 1, ...}, so three units give {3, 0, 1, 2} with
                    // everyone alive at the start.
                    for (int i = 0; i < deadQueue.length; i++) {
                        if (i == 0) {
                            deadQueue[i] = unitCount;
                        } else {
                            deadQueue[i] = i - 1;
                        }
                    }
                    // Enemies get the same layout: their count, then indices 0 upward.
                    deadOrder = new int[enemies.length + 1];
                    for (int i = 0; i < deadOrder.length; i++) {
                        if (i == 0) {
                            deadOrder[i] = enemies.length;
                        } else {
                            deadOrder[i] = i - 1;
                        }
                    }
                }
                if (actionState > 11) {
                    handleCommand(24);
                }
                break;
            case 25: {
                int expectedSize = frontSprites[activeUnitIds[0]].getPartCount(1);
                // The action ends once the frame counter passes the frame count of animation 1.
                if (actionState > expectedSize) {
                    handleCommand(25);
                }
                break;
            }
            case 26:
                if (actionState == 3) {
                    handleCommand(26);
                }
                break;
            case 27: {
                int expectedSize = backSprites[allyOrder[0]].getPartCount(1);
                if (actionState >= expectedSize) {
                    handleCommand(27);
                }
                break;
            }
            case 28: {
                int expectedSize = frontSprites[focusIndex].getPartCount(3);
                if (actionState >= expectedSize) {
                    handleCommand(28);
                }
                break;
            }
            case 29:
                handleCommand(29);
                break;
            case 30: {
                int expectedSize = frontSprites[activeUnitIds[0]].getPartCount(getOffsetEntry(actionsTaken, 5));
                if (actionState > expectedSize) {
                    handleCommand(30);
                }
                break;
            }
            case 31: {
                int expectedPartCount = 0;
                // These four kinds alternate between animations 2 and 3 on each action they
                // finish, and other kinds use the skill's own animation.
                if (enemies[allyOrder[0]].kind == 69 || enemies[allyOrder[0]].kind == 75 ||
                        enemies[allyOrder[0]].kind == 92 || enemies[allyOrder[0]].kind == 66) {
                    if (frameToggle) {
                        expectedPartCount = backSprites[allyOrder[0]].getPartCount(2);
                    } else {
                        expectedPartCount = backSprites[allyOrder[0]].getPartCount(3);
                    }
                } else {
                    expectedPartCount = backSprites[allyOrder[0]].getPartCount(getOffsetEntry(actionsTaken, 5));
                }
                if (actionState > expectedPartCount) {
                    handleCommand(31);
                    frameToggle = !frameToggle;
                }
                break;
            }
            default:
                break;
        }
        repaintNow();
    }

    /**
     * Drop the cached map buffer and the first file archive
     */
    public void clearCache() {
        TileMap.buffer = null;
        com.fenroto.engine.Hub.assets.archives[0] = null;
    }

    /**
     * Reload the first file archive
     */
    public void loadResources2() {
        // needsBuffer makes the tile map rebuild the buffer that clearCache dropped.
        TileMap.needsBuffer = true;
        com.fenroto.engine.Hub.assets.reset();
        // Initialize file archive
        com.fenroto.engine.Hub.assets.archives[0] = com.fenroto.engine.Hub.assets.openArchive(bgmPlayer, itemLabel);
    }
}
