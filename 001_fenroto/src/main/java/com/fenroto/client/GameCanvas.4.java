package com.fenroto.client;

import com.nokia.mid.ui.FullCanvas;
import com.fenroto.engine.Animation;
import com.fenroto.engine.Hub;
import com.fenroto.engine.ResourcePack;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {

    boolean exitRequested;
    private boolean leftHighlight;
    private boolean menuDown;
    private int stepCount;
    Animation battleUnit;

    public static ResourcePack bgmPlayer;
    public static ResourcePack resources;

    public static byte fontSize;
    Image[] menuImages;
    long timestamp;
    public static int lastKey2;

    /*  窗口大小 */
    public static int screenWidth;
    public static int screenHeight;

    public static final int[] colorTable;

    public static int[] activeUnitIds;
    public int gold;
    public int ammo;
    public int rank;
    public int actionIndex;
    public int lives;
    public int cursorX;
    public int maxFps;
    int[] ballPos;

    private int[][] spawnPoints;

    public static int storyStep;
    public static int charIndex;
    public static int combo;
    public static int roundCount;
    public static int stageIndex;
    int menuIndex;
    public static int cooldown;
    public static int pageIndex;
    int[] slotValues;
    public int dialogTimer;
    public int cursorX3;

    public static int selectedIndex;

    public static boolean askReturnToMenu;
    public static boolean pageToggle;
    boolean allTargets;
    public boolean finished;
    public boolean scrolling;
    public boolean allyPhase;
    public boolean[] optionFlags;
    public boolean busy2;
    public static boolean[] cleared;
    public static boolean keyHeld;
    public static byte screenState;
    byte menuMode;
    public static byte pageDirection;
    public byte direction;
    public static byte[] animFrame3;

    public static String statusText;
    public static String choiceText;
    public String[] menuItems2;
    public static String[] pages;
    public static boolean finalStage;
    boolean animating;
    static final String[] introTexts;
    static final String[] optionItems;
    static final String hintTextOne = "等级要求：", hintTextTwo = "战斗失败";
    static Image cursorImage;
    static Image tempImage;
    public static Image portraitImage;

    int attackAmount;
    int actionsTaken;
    static byte imageCount;
    public static String[] imageNames;
    public static Image[] imageCache;
    public static byte nextState;
    byte subMode;
    static int lastSkillId;
    static final byte FINAL_SCENE = 106;
    static final byte STATE_TEAM = 110;
    static final byte DEFAULT_SEED = 117;
    public static Vector units;
    public static Actor[] frontUnits;
    public static Actor[] enemies;
    public static boolean keyUp;
    public static boolean downPressed;
    public static boolean keyDown;
    public static boolean keyLeft;
    public static boolean busy;
    public static boolean clearInput;
    public static boolean menuOpen;
    public static boolean introPending;
    public static int lastSelected2;
    public static int mapSlot;
    public static boolean isLoading;
    public static String[] itemUseMessages;
    static boolean bossMode;
    private static int frameTick;
    public static byte[] skillCounts;
    public static int gold2;
    public int selectedIndex2;
    static int[] statTable;
    static int[] levelTable;
    public static int[] unitLevels;
    public static int[] currentHp;
    public static int[] unitMaxHp;
    public static int[] unitMp;
    public static int[] unitExp;
    public static byte[][] compatMatrix;
    public static boolean gameLoaded;
    boolean locked;
    Menu choiceMenu;
    Menu itemMenu;
    Menu commandMenu;
    Menu inventoryPanel;
    Menu confirmMenu;
    Menu tryPanel;
    Menu battleMenu;
    Menu cancelMenu;
    Menu bottomPanel2;
    public static Menu activeMenu;
    public static Menu backgroundMusic;
    Menu actionMenu;
    Menu bottomPanel;
    Menu dialogMenu;
    Menu equipMenu;
    Menu bagMenu;
    Menu buyMenu;
    Menu exitMenu;
    Menu equipConfirmMenu;
    Menu equipActionMenu;

    /**
     * True only when save slot i holds at least one record. Opening with create set to true makes
     * an empty store for a new slot. Any exception gives false.
     */
    public boolean hasRecordStore(int i) {
        boolean bl = false;
        try {
            RecordStore recordStore = RecordStore.openRecordStore(new StringBuffer().append("revolution_").append(i).toString(), true);
            if (recordStore.getNumRecords() > 0) {
                bl = true;
            } else {
                bl = false;
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bl;
    }


    /**
     * Images are cached by name, so repeated names share one slot. A new name takes the next slot.
     * inPak picks the resource pack over the other loadImage overload.
     */
    public static Image loadImage(boolean inPak, String str) {
        int i = -1;
        for (int index = 0; index < imageCount; index++) {
            if (str.compareTo(imageNames[index]) == 0) {
                i = index;
                break;
            }
        }
        if (i == -1) {
            imageNames[imageCount] = str;
            if (inPak) {
                imageCache[imageCount] = bgmPlayer.getImage(str);
            } else {
                imageCache[imageCount] = loadImage(str);
            }
            imageCount++;
            return imageCache[imageCount - 1];
        }
        // A slot whose image was cleared to null is loaded again on demand.
        if (imageCache[i] == null) {
            if (inPak) {
                imageCache[i] = bgmPlayer.getImage(str);
            } else {
                imageCache[i] = loadImage(str);
            }
        }
        return imageCache[i];
    }
    public String intToString(int i) {
        return String.valueOf(i);
    }

    /*  = (当前等级 + 1) * 80 * ((100 + 当前等级) / 100) */
    public static long levelCost(int i) {

        /*  long类型的0  */
        long j = 0;
        // Worked example: level 4 costs 5 * 80 * (104 / 100) = 400, because the integer division
        // makes the second factor 1 until level 100; level 100 costs 101 * 80 * 2 = 16160.
        return (j + ((unitLevels[i] + 1) * 80) * ((100 + unitLevels[i]) / 100));
    }



    /*   是不是确认键 */
    public static boolean isConfirmKey(int i) {


        // 53 is the MIDP code for the 5 key. 5 and 6 are also treated as confirm.
        if (i == 6 || i == 53 || i == 5) {
            return true;
        }
        return false;
    }


    /*  切换界面  */
    public void updateByPhase() {

        // fontSize is reset to 0 whichever branch runs.
        switch (direction) {
            case 0:
                openArmyMenu();
                break;
            case 1:
                useItem2();

                break;
            case 2:
                restartScreen();
                break;
            case 3:
                openQuestMenu();
                break;
            case 4:
                openTitleMenu();
                break;
            default:
                break;
        }
        fontSize = 0;
    }

    public void reloadMap() {

        if (tryPanel != null) {
            tryPanel = null;
        }
        // Equipment must be applied before the cell positions are computed from spawnPoints and
        // ballPos.
        applyEquipment(selectedIndex2);
        equipMenu.computeCellPositions(spawnPoints, ballPos);
    }



    /**
     * Bounds are exclusive: a tap on any edge of the rectangle counts as outside.
     */
    public boolean isInside(int i, int i2, int i3, int i4) {
        if (gold <= i || gold >= i + i3 || ammo <= i2 || ammo >= i2 + i4) {
            return false;
        }
        return true;
    }
    protected void pointerReleased(int x, int y) {
        keyLeft = false;
        keyDown = false;
        downPressed = false;
        keyUp = false;
        clearInput = false;
        if (screenState == 18) {
            Hub.flag = false;
        }
    }
    /**
     * The corners are tested before the whole screen. Bottom-left acts as key 6, bottom-right as
     * key 7, anywhere else as 5.
     */
    protected void pointerPressed(int x, int y) {
        gold = x;
        ammo = y;
        if (isInside(0, screenHeight - 40, 40, 40)) {
            keyPressed(6);
        } else if (isInside(screenWidth - 40, screenHeight - 40, 40, 40)) {
            keyPressed(7);
        } else if (isInside(0, 0, screenWidth, screenHeight)) {
            keyPressed(5);
        }
    }





    public void keyPressed(int i) {
        /*  数字键0：加1000  */
        if (i == 48) {
            gold2 += 1000;
        }
        System.err.println("keyPressed1");
        // Negative key codes fold into positive ones, so -7 is treated as 7.
        int keyCode = Math.abs(i);
        if (battleUnit != null) {
            // Key 7 ends a running battle animation at once.
            if (keyCode == 7) {
                if (!(battleUnit == null || battleUnit.finished)) {
                    battleUnit.finished = true;
                }
            }
        }
        // The key is only recorded here and is processed later.
        lastKey2 = keyCode;
        keyHeld = true;
    }

    /**
     * Synchronized, so one key is handled completely before the next, and the behaviour depends on
     * the current screenState.
     */
    public synchronized void handleKey(int i) {
        /*  剧情播放时屏蔽剧情界面的返回键  */
        if (ScriptPlayer.state != 2 && ScriptPlayer.state != 1 || screenState != 18 || i != 7) {
            if (busy) {
                return;
            }
            switch (screenState) {
                case 7:


                    onKeyAction(i);
                    break;
                case 8:
                    if (isConfirmKey(i)) {
                        // Confirm works in two presses. The first sets pageDirection to 2 when at
                        // least two pages remain, otherwise to 1. The second advances two pages
                        // and restarts the character count.
                        if (!pageToggle) {
                            pageToggle = true;
                            if (pages.length - pageIndex >= 2) {
                                pageDirection = 2;
                                break;
                            } else {
                                pageDirection = 1;
                                break;
                            }
                        }
                        pageToggle = false;
                        pageIndex += 2;
                        pageDirection = 0;
                        charIndex = 0;
                        // Once the pages run out, control goes back to the map screen with the
                        // script running.
                        if (pageIndex >= pages.length) {
                            nextState = 8;
                            ScriptPlayer.state = 1;
                            screenState = 18;
                            portraitImage = null;
                            System.gc();
                        }
                    }
                    break;
                case 9:
                    if (isConfirmKey(i)) {
                        if (!pageToggle) {
                            pageToggle = true;
                            if (pages.length - pageIndex >= 2) {
                                pageDirection = 2;
                                break;
                            } else {
                                pageDirection = 1;
                                break;
                            }
                        }
                        pageToggle = false;
                        pageIndex += 2;
                        pageDirection = 0;
                        charIndex = 0;
                        // After the last page the battle screen opens. A pending return request
                        // wins over opening the shop, and the shop opens only when the first
                        // active unit id is not -1.
                        if (pageIndex >= pages.length) {
                            nextState = 9;
                            ScriptPlayer.state = 1;
                            screenState = 15;
                            portraitImage = null;
                            introPending = true;
                            if (askReturnToMenu) {
                                setState(31);
                                break;
                            } else if (activeUnitIds[0] != -1) {
                                initShopMenu();
                                break;
                            }
                        }
                    }
                    break;
                case 10:
                    // Keys are ignored until the menu has counted more than 5 frames, and confirm
                    // also waits for cooldown to reach 0.
                    if (activeMenu.frame <= 5) {
                        return;
                    }
                    if (isConfirmKey(i) && cooldown <= 0) {
                        leaveScreen();
                    }
                    break;
                case 12:
                    onListKey(i);
                    break;
                case 13:
                    dialogMenu.handleKey(i);
                    break;
                case 14:
                    if (bottomPanel2 != null) {
                        bottomPanel2.handleKey(i);
                    }
                    // 7 and -11 both close the panel. Images are released and collected before the
                    // menu images load again, so the two sets never have to fit in memory
                    // together.
                    if (i == 7 || i == -11) {
                        releaseImages();


                        bottomPanel2 = null;
                        System.gc();
                        loadMenuImages();
                        break;
                    }
                    break;
                case 15: {
                    // While busy2 is set, a key only restarts the dialog timer.
                    if (busy2) {
                        dialogTimer = 0;
                        break;
                    }
                    boolean handled = false;
                    busy = true;
                    // Skills 30, 31 and 26 keep the current target, so arrow keys do not move it.
                    if (!(lastSkillId == 30 || lastSkillId == 31 || lastSkillId == 26)) {
                        moveSelection(enemies, i);
                    }
                    if (selectedIndex != -1 && backgroundMusic != null) {
                        switch (i) {
                            case 5:
                            case 6:
                            case 53:
                                tickCooldowns(activeUnitIds[0]);
                                busy = true;
                                handled = true;
                                enemies[selectedIndex].hasShadow = false;
                                backgroundMusic = null;
                                System.gc();
                                introPending = true;
                                setState(25);
                                break;
                            case 7:
                                backgroundMusic.visible = true;
                                deselectAll(allyPhase);
                                backgroundMusic.makeFocused();
                                backgroundMusic.keyEnabled = true;
                                introPending = true;
                                break;
                            default:
                                break;
                        }

                    }
                    // Unhandled keys go to the command menu only when it accepts keys. busy stays
                    // set after a confirmed target.
                    if (!handled) {
                        if (backgroundMusic != null) {

                            if (backgroundMusic.keyEnabled) {
                                backgroundMusic.handleKey(i);
                            }

                        }
                        busy = false;
                        break;
                    }
                    break;
                }
                case 18:
                    // bossMode swallows every key on the map screen.
                    if (bossMode) {
                        return;
                    }
                    switch (i) {
                        case 1:
                        case 50:
                            keyUp = true;
                            // Hub.flag stays set until pointerReleased clears it while on screen
                            // 18.
                            Hub.flag = true;
                            break;
                        case 2:
                        case 56:
                            downPressed = true;
                            Hub.flag = true;
                            break;
                        case 3:
                        case 52:
                            keyDown = true;
                            Hub.flag = true;
                            break;
                        case 4:
                        case 54:
                            keyLeft = true;
                            Hub.flag = true;
                            break;
                        case 5:
                        case 53:
                            // Confirm starts the map slot's script only when no script is running
                            // and nothing is loading.
                            if (ScriptPlayer.state == 0 && !isLoading) {
                                String scriptName = Hub.assets.getScriptName(mapSlot);

                                if (scriptName != null) {
                                    ScriptPlayer.loadScript(bgmPlayer, new StringBuffer().append("/").append(scriptName).toString());
                                    ScriptPlayer.state = 1;
                                }
                                // NPC talk happens only when no command menu is open. The NPC
                                // turns to face the player when script variable "s" is 5.
                                if (Hub.buffers.getNpc(lastSelected2) != null && backgroundMusic == null) {


                                    if (ScriptPlayer.getVariable("s") == 5) {
                                        Hub.buffers.getNpc(lastSelected2).turn(Hub.menu.facing);
                                    }
                                    if (Hub.buffers.getNpc(lastSelected2).messageTimer > 0) {
                                        if (Hub.buffers.getNpc(lastSelected2).message != null) {
                                            ScriptPlayer.loadScript(bgmPlayer, Hub.buffers.getNpc(lastSelected2).message);
                                        }

                                        ScriptPlayer.state = 1;
                                    }
                                }
                            }
                            break;
                        case 6:
                            if (finalStage) {
                                break;
                            }
                            break;
                        case 7:
                            // The menu opens only when none of the first three cleared flags is
                            // set and input is not locked.
                            if (!cleared[0] && !cleared[1] && !cleared[2] && !locked) {
                                direction = 0;
                                loadMenuImages();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 19:


                    onItemKey(i);
                    break;
                case 20:
                    if (itemMenu != null) {
                        itemMenu.handleKey(i);
                    }
                    if (i == 7 || i == -11) {
                        releaseImages();
                        itemMenu = null;

                        System.gc();
                        loadMenuImages();
                        break;
                    }
                    break;
                case 21:
                    // Same frame gate: keys before the 6th frame return without a repaint.
                    if (cancelMenu.frame > 5) {
                        cancelMenu.handleKey(i);
                        if (i == 7 || i == -11) {
                            bagMenu.makeFocused();
                            if (cancelMenu != null) {
                                cancelMenu = null;

                            }
                            screenState = 22;
                        }
                        repaint();
                        break;
                    }
                    return;
                case 22:
                    onExitKey(i);
                    break;


                case 23: {
                    if (buyMenu.frame <= 5) {
                        return;
                    }
                    buyMenu.handleKey(i);
                    Actor[] targets = enemies;

                    if (!(i == 7 || i == -11)) {
                        // A negative compatMatrix entry means the slot holds no skill, so confirm
                        // does nothing there.
                        if (isConfirmKey(i) && compatMatrix[frontUnits[activeUnitIds[0]].kind][buyMenu.getSelectedIndex()] >= 0) {
                            buyMenu.visible = false;
                            backgroundMusic.visible = false;
                            actionsTaken = compatMatrix[frontUnits[activeUnitIds[0]].kind][buyMenu.getSelectedIndex()];
                            if (unitMp[frontUnits[activeUnitIds[0]].kind] < getSkillCost(actionsTaken, frontUnits[activeUnitIds[0]].kind)) {
                                Hub.buffers.showMessage("灵气不足，无法使用此技能！", 1000, false);
                                buyMenu.keyEnabled = false;
                                buyMenu.visible = true;
                                backgroundMusic.visible = true;
                                screenState = 23;
                            } else {
                                busy = true;
                                if (selectedIndex == -1) {
                                    /*  从第一个未倒下的目标开始选取  */
                                    boolean searching = true;
                                    int index = 0;
                                    // The search starts at index 0, wraps to 0 at the end of the
                                    // array, and stops at the first target that is not defeated.
                                    while (searching) {


                                        // Field 1 equal to 1 moves targeting from enemies to
                                        // frontUnits and hides the caster's own highlight.
                                        if (getOffsetEntry(actionsTaken, 1) == 1) {
                                            targets = frontUnits;
                                            allyPhase = true;
                                            frontUnits[activeUnitIds[0]].hasShadow = false;

                                        }
                                        if (!targets[index].defeated) {
                                            allTargets = false;
                                            // Field 4 equal to 2 highlights every target. Only the
                                            // first living one is stored in selectedIndex.
                                            if (getOffsetEntry(actionsTaken, 4) == 2) {
                                                allTargets = true;
                                            }

                                            if (allTargets) {
                                                for (int n = 0; n < targets.length; n++) {
                                                    targets[n].hasShadow = true;
                                                }
                                            } else {
                                                targets[index].hasShadow = true;
                                            }
                                            selectedIndex = index;
                                            searching = false;
                                            continue;
                                        }
                                        index++;
                                        if (index > targets.length - 1) {
                                            index = 0;
                                        }
                                    }
                                    // After auto-selection the skill list stops taking keys, so
                                    // the next keys move the target until confirm or back.
                                    buyMenu.keyEnabled = false;
                                    buyMenu.makeFocused();
                                    repaintNow();
                                    busy = false;
                                    return;
                                }
                            }
                        }
                    } else {
                        // Back with a target chosen returns to the skill list and highlights only
                        // the active unit again. Back with no target closes the skill menu and
                        // returns to screen 15.
                        if (selectedIndex != -1) {
                            buyMenu.visible = true;
                            backgroundMusic.visible = true;
                            deselectAll(allyPhase);
                            buyMenu.keyEnabled = true;
                            buyMenu.makeFocused();
                            allTargets = false;
                            allyPhase = false;
                            screenState = 23;

                            for (int n = 0; n < frontUnits.length; n++) {
                                if (activeUnitIds[0] == n) {
                                    frontUnits[n].hasShadow = true;
                                } else {
                                    frontUnits[n].hasShadow = false;
                                }
                            }
                        } else {
                            activeMenu = null;
                            backgroundMusic.visible = true;
                            buyMenu = null;

                            backgroundMusic.makeFocused();
                            introPending = true;
                            screenState = 15;
                        }
                        System.gc();
                    }
                    // Ally targeting chosen earlier stays in effect for the rest of this key.
                    if (allyPhase) {
                        targets = frontUnits;
                    }
                    if (!allTargets) {
                        moveSelection(targets, i);
                    }
                    if (selectedIndex != -1 && isConfirmKey(i)) {
                        // Skill 19 in the final stage removes itself from unit 0's list. With two
                        // skills slot 2 is cleared. With three, slot 3 shifts into slot 2 when
                        // needed. The count then drops by one.
                        if (actionsTaken == 19 && finalStage) {
                            if (skillCounts[0] == 2) {
                                compatMatrix[0][2] = -1;
                            } else if (skillCounts[0] == 3) {
                                if (compatMatrix[0][2] == 19) {
                                    compatMatrix[0][2] = compatMatrix[0][3];
                                    compatMatrix[0][3] = -1;
                                } else if (compatMatrix[0][3] == 19) {
                                    compatMatrix[0][3] = -1;
                                }
                            }
                            skillCounts[0]--;
                        }
                        tickCooldowns(activeUnitIds[0]);
                        busy = true;
                        for (int n = 0; n < targets.length; n++) {
                            targets[n].hasShadow = false;
                        }
                        introPending = true;
                        screenState = 15;
                        setState(30);
                        rollEnemyDamage(actionsTaken, allyPhase);
                        // MP is paid after the damage roll and only when a target was confirmed.
                        unitMp[frontUnits[activeUnitIds[0]].kind] = unitMp[frontUnits[activeUnitIds[0]].kind] - getSkillCost(actionsTaken, frontUnits[activeUnitIds[0]].kind);
                        buyMenu = null;
                        backgroundMusic = null;

                        System.gc();
                        busy = false;
                    }
                    break;
                }
                case 33:


                    if (!(i == 3 || i == 52 || i == 2 || i == 56)) {
                        if (i == 4 || i == 54 || i == 1 || i == 50) {


                            // Volume moves in steps of 25 and wraps: 75 becomes 100, 100 becomes
                            // 125 and then 0, so the cycle is 0, 25, 50, 75, 100. The brief 125
                            // still fits in a byte.
                            if (animFrame3[0] <= 100) {

                                animFrame3[0] += 25;


                            }
                            if (animFrame3[0] > 100) {
                                animFrame3[0] = 0;
                            }
                        }
                    } else {


                        // Going down wraps the other way: 0 becomes -25, which is then reset to
                        // 100.
                        if    (animFrame3[0] >= 0) {

                            animFrame3[0] -= 25;


                        }
                        if (animFrame3[0] < 0) {
                            animFrame3[0] = 100;

                        }
                    }

                    // Every key except 7 stops and restarts playback so the new volume is heard
                    // straight away.
                    if (i != 7) {

                    if (Hub.canvas != null) {


                        Hub.canvas.stop();
                        Hub.canvas.play();



                    }

                    }

                     /*  更新调音量标签     */

                     updateVolumeLabel();

                    battleMenu.handleKey(i);


                    // Confirm keeps the new volume by saving it before the menu is dropped.
                    if (i == 6 || i == 5 || i == 53) {

                        saveMusicSetting();

                        battleMenu = null;
                        System.gc();



                        if (nextState == 110) {
                            screenState = 110;


                            break;


                        } else {


                            bottomPanel2.makeFocused();


                            screenState = 14;

                            break;
                        }
                    }

                    if (i != 7 && i != -11) {
                        break;

                    }
                    // Back throws the change away by reloading the saved value, then restarts
                    // playback so the old volume is heard again.
                    animFrame3[0] = (byte) loadMusicSetting();


                    Hub.canvas.stop();
                    Hub.canvas.play();


                    battleMenu = null;

                    System.gc();
                    if (nextState == 110) {
                        screenState = 110;


                        break;
                    } else {


                        bottomPanel2.makeFocused();

                        screenState = 14;

                    }
                    break;
                case 34:

                    actionMenu.handleKey(i);
                    switch (i) {
                        case -11:
                        case 7:
                            actionIndex = 0;
                            if (bottomPanel2 != null) {
                                bottomPanel2.makeFocused();
                            }
                            // Back returns to whichever screen set nextState before opening this
                            // menu.
                            screenState = nextState;


                            break;
                        default:
                            break;
                    }
                    break;
                case 35:
                    bottomPanel.handleKey(i);
                    switch (i) {
                        case -11:
                        case 7:
                            actionIndex = 0;
                            if (bottomPanel2 != null) {
                                bottomPanel2.makeFocused();
                            }
                            screenState = nextState;

                            break;
                        default:
                            break;
                    }
                    break;
                case 36:
                    onKeyPressed(i);
                    break;
                case 105:

                    if (i == 6) {
                        resumeGame();
                    }
                    break;
                case 106:
                    if (choiceMenu.frame > 5) {
                        choiceMenu.handleKey(i);
                        switch (i) {
                            case 5:
                            case 6:
                            case 53:
                                // The selection is read before the menu is dropped. It is stored
                                // as "choice" before the script loads, so the script can read it.
                                int choice = choiceMenu.getSelectedIndex();
                                choiceMenu = null;

                                screenState = 18;
                                ScriptPlayer.setVariable("choice", choice);
                                ScriptPlayer.loadScript(bgmPlayer, choiceText);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    return;
                case STATE_TEAM:




                    // The team menu has six entries, 0 to 5, and wraps at both ends.
                    if (i == 3 || i == 52) {
                        leftHighlight = true;
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = 5;

                        }
                    } else if (i == 4 || i == 54) {
                        menuDown = true;
                        menuIndex++;
                        if (menuIndex > 5) {
                            menuIndex = 0;
                        }
                    }


                    switch (i) {


                        case 5:
                        case 6:
                        case 53:

                            switch (menuIndex) {


                                case 0:
                                    screenState = 16;
                                    switchScreen(false, 0);

                                    break;
                                case 1:



                                    nextState = 110;
                                    openEquipList();

                                    break;
                                case 2:


                                    nextState = 110;
                                    buildMainMenu();

                                    break;
                                case 3:


                                case 4:
                                    // Entries 3 and 4 show introTexts[0] and introTexts[1],
                                    // wrapped to the screen width minus maxFps.
                                    menuItems2 = wrapText(introTexts[menuIndex - 3], screenWidth - maxFps);
                                    lives = 0;
                                    finished = false;
                                    screenState = 36;
                                    break;
                                case 5:


                                    exitRequested = true;

                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 7:
                            screenState = 110;
                            break;
                        default:
                            break;
                    }

                    break;

                case 109:
                    commandMenu.handleKey(i);
                    if (i == 7) {
                        commandMenu = null;
                        screenState = 18;
                        break;
                    }
                    break;

                case 112:
                    if(inventoryPanel.frame > 5)
                    {
                        inventoryPanel.handleKey(i);
                        if(i == 7)
                        {
                            inventoryPanel = null;
                            commandMenu.makeFocused();
                            screenState = 109;
                        }
                        break;
                    }
                    return;
                case 111:
                    if(confirmMenu.frame > 5)
                    {
                        confirmMenu.handleKey(i);
                        if(i == 7)
                        {
                            confirmMenu = null;
                            inventoryPanel.makeFocused();
                            screenState = 112;
                        }
                        break;
                    }
                    return;
                case 118:
                    handleMusicKey(i);
                    break;
                case 121:
                    equipActionMenu.handleKey(i);

                    if (i == 7 || i == -11) {
                        equipActionMenu = null;

                        equipMenu.makeFocused();
                        screenState = 19;
                    }
                    break;
                case 120:
                    equipConfirmMenu.handleKey(i);

                    if (i == 7 || i == -11) {
                        equipConfirmMenu = null;

                        equipMenu.makeFocused();
                        screenState = 19;
                    }
                    break;
                case 119:
                    exitMenu.handleKey(i);
                    int selected = exitMenu.getSelectedIndex();

                    if (i == 5 || i == 53 || i == 6) {
                        // The last two rows are fixed entries, close and show the usage tip. Every
                        // row above them is a unit in the order of units.
                        if (selected == exitMenu.visibleRows - 1) {


                            exitMenu = null;

                            System.gc();
                            buyMenu.makeFocused();
                            screenState = 12;
                        } else if (selected == exitMenu.visibleRows - 2) {




                            // The tip shown is indexed by the chosen action id.
                            String strUseTip = itemUseMessages[actionsTaken];
                            Hub.buffers.showMessage(strUseTip, 0, false);
                        } else if (getOffsetEntry(actionsTaken, 1) == 1 && getOffsetEntry(actionsTaken, 4) == 1) {
                            Actor vit = (Actor) units.elementAt(selected);
                            Actor vit2 = (Actor) units.elementAt(selectedIndex2);

                            // Java's % keeps the sign of its left operand, so the factor is at
                            // most 104 percent and can fall to 96 when nextInt returns a negative
                            // value. A base of 200 gives 192 to 208.
                            attackAmount = calcUpgradeCost(actionsTaken, vit2.kind) * (100 + Hub.random.nextInt() % 5) / 100;
                            int mpCost = getSkillCost(actionsTaken, vit2.kind);


                            // The MP check comes before any HP change, so a failed cast leaves
                            // every unit as it was.
                            if (unitMp[vit2.kind] < mpCost) {
                                Hub.buffers.showMessage("灵气不足，无法使用此技能！", 1000, false);
                                break;
                            }
                            currentHp[vit.kind] = currentHp[vit.kind] + attackAmount;

                            // Healing never raises HP above the unit's maximum.
                            if (currentHp[vit.kind] > unitMaxHp[vit.kind]) {
                                currentHp[vit.kind] = unitMaxHp[vit.kind];
                            }
                            unitMp[vit2.kind] = unitMp[vit2.kind] - mpCost;
                            Hub.buffers.showMessage("技能使用成功！", 1000, false);

                        } else {
                            if (getOffsetEntry(actionsTaken, 1) == 1 && getOffsetEntry(actionsTaken, 4) == 2) {
                                Actor vit2 = (Actor) units.elementAt(selectedIndex2);

                                attackAmount = calcUpgradeCost(actionsTaken, vit2.kind) * (100 + Hub.random.nextInt() % 5) / 100;

                                int mpCost = getSkillCost(actionsTaken, vit2.kind);
                                if (unitMp[vit2.kind] < mpCost) {
                                    Hub.buffers.showMessage("灵气不足，无法使用此技能！", 1000, false);
                                    break;
                                }
                                // The all-target heal uses one rolled amount for every unit in
                                // units, and MP is paid once.
                                for (int unitIndex = 0; unitIndex < units.size(); unitIndex++) {
                                    Actor vit_lv = (Actor) units.elementAt(unitIndex);
                                    currentHp[vit_lv.kind] = currentHp[vit_lv.kind] + attackAmount;

                                    if (currentHp[vit_lv.kind] > unitMaxHp[vit_lv.kind]) {
                                        currentHp[vit_lv.kind] = unitMaxHp[vit_lv.kind];
                                    }

                                }
                                unitMp[vit2.kind] = unitMp[vit2.kind] - mpCost;
                                Hub.buffers.showMessage("技能使用成功！", 1000, false);
                            }
                        }
                    } else if (i == 7 || i == -11) {
                        exitMenu = null;
                        System.gc();

                        buyMenu.makeFocused();
                        screenState = 12;
                    }
                    break;


                default:
                    break;
            }
        }
    }

    /**
     * A skill's MP cost. When field 6 is 0 the cost is the flat field 2; otherwise it grows with
     * the caster's level. i2 indexes unitLevels, so it is the unit kind, not a position.
     */
    public int getSkillCost(int i, int i2) {
        if (getOffsetEntry(i, 6) == 0) {
            return getOffsetEntry(i, 2);
        }
        // Worked example: field 2 = 10, field 7 = 3, level 5 gives 10 + 15 / 2 = 17, because the
        // integer division drops the half.
        return getOffsetEntry(i, 2) + ((getOffsetEntry(i, 7) * unitLevels[i2]) / 2);
    }
}
