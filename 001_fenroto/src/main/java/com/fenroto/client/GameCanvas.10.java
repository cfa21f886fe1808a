package com.fenroto.client;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    private SpriteSheet[] frontSprites;

    private SpriteSheet[] backSprites;

    private CyclicCounter[] frontAnchors;

    private CyclicCounter[] backAnchors;

    private SpriteSheet bombSprite;

    private boolean frameToggle;

    private int effectTimer;

    private boolean effectDone;

    boolean choicePending;

    public static boolean paused;

    int choice;

    public static com.fenroto.engine.ResourcePack bgmPlayer;

    public static com.fenroto.engine.ResourcePack currentMenu;

    long lastTick;

    /**
     * Entries are used as vertical positions per unit slot, both for sprites and for the numbers
     * in drawValues.
     */
    public static final int[] colorTable;

    public static int[] activeUnitIds;

    public static int[] allyOrder;

    public int activeFighter;

    public static int[] flags;

    public static int chapterCount;

    int randomOffset;

    public static int attackBase;

    public static int animStep;

    int magicBase;

    public static int roundCount;

    public int actionCount;

    private int holdTimer;

    public int canvasHeight;

    public static int selectedIndex;

    public static int focusIndex;

    boolean healAll;

    public static boolean battleRunning;

    boolean overlayShown;

    boolean confirmed;

    public boolean isBusy;

    public boolean allyPhase;

    public static boolean autoPlay;

    byte[] hintOrder;

    byte difficulty2;

    public static byte cursorDirection;

    boolean animating;

    static String[] buttonLabels;

    static final String label = "\u5267\u60c5\u4efb\u52a1";

    static Image cursorImage;

    private Image frontImage;

    private Image backImage;

    int healAmount;

    int attackAmount;

    int actionsTaken;

    boolean menuPending;

    public static boolean musicOn;

    public static boolean frontPhase;

    public static boolean showStatus;

    public static boolean retreating;

    public static boolean phaseFlag;

    public static boolean restartFlag;

    byte menuMode;

    public static Vector units;

    public static Actor[] frontUnits;

    public static Actor[] enemies;

    int actionState;

    public static int lastSelected2;

    int anchorY;

    public static String[] skillNames;

    static boolean bossMode;

    public static boolean canEscape;

    private static int nullCount;

    private static int lastError;

    static int[] armCosts;

    public static int[] unitMaxMp;

    public static int idleLimit;

    public static int randomRange;

    public static int animFrame2;

    GridMenu bagMenu;

    public void drawUnits(Graphics graphics) {
        // Dead enemies count idleTimer up to 10. Below, they are drawn only on even counts, so
        // they blink five times and then stay hidden.
        for (int i = 0; i < enemies.length; i++)
            if (enemies[i].hp <= 0 && enemies[i].idleTimer < 10)
                enemies[i].idleTimer++;
        if (!retreating) {
            if (restartFlag) {
                // When entry 4 of the action is 2, every unfinished enemy gets speed 4. Otherwise
                // only selectedIndex does.
                if (menuPending && getOffsetEntry(actionsTaken, 4) == 2) {
                    for (int i = 0; i < enemies.length; i++) {
                        if (!enemies[i].finished && actionState == 1 && !allyPhase)
                            enemies[i].setSpeedIfZero(4);
                    }
                } else if (actionState == 1 && !allyPhase) {
                    enemies[selectedIndex].setSpeedIfZero(4);
                }
            }
            if (enemies.length != 1) {
                for (int i = 0; i < enemies.length; i++) {
                    // While phaseFlag is set, the acting enemy (allyOrder[0]) is left out here,
                    // because drawEffects2 draws it with its action frames.
                    if (!phaseFlag || allyOrder[0] != hintOrder[i]) {
                        if (enemies[hintOrder[i]].hp > 0) {
                            // hintOrder gives the draw order. Its entries must be valid indices
                            // into enemies, backSprites, backAnchors and colorTable alike.
                            backSprites[hintOrder[i]].draw(graphics, 0,
                                    backAnchors[hintOrder[i]].nextFirst(),
                                    60 + enemies[hintOrder[i]].decayStep(),
                                    colorTable[hintOrder[i]]);
                            enemies[hintOrder[i]].paintShadow(graphics, 60,
                                    colorTable[hintOrder[i]],
                                    backSprites[hintOrder[i]]);
                        } else if (enemies[hintOrder[i]].idleTimer < 10 &&
                                enemies[hintOrder[i]].idleTimer % 2 == 0) {
                            backSprites[hintOrder[i]].draw(graphics, 0,
                                    backAnchors[hintOrder[i]].nextFirst(),
                                    60 + enemies[hintOrder[i]].decayStep(),
                                    colorTable[hintOrder[i]]);
                        }
                    }
                }
            } else if (!phaseFlag) {
                if (enemies[0].hp > 0) {
                    backSprites[0].draw(graphics, 0, backAnchors[0].nextFirst(),
                            60 + enemies[0].decayStep(), colorTable[0]);
                    enemies[0].paintShadow(graphics, 60, colorTable[0],
                            backSprites[0]);
                } else if (enemies[0].idleTimer < 10 &&
                        enemies[0].idleTimer % 2 == 0) {
                    backSprites[0].draw(graphics, 0, backAnchors[0].nextFirst(),
                            60 + enemies[0].decayStep(), colorTable[0]);
                }
            }
        }
        if (!musicOn) {
            if (showStatus)
                for (int i = 0; i < frontUnits.length; i++) {
                    if (!frontUnits[i].finished && !healAll) {
                        // With confirmed set, focusIndex follows each unfinished unit in turn, so
                        // the last unfinished unit is the one left focused.
                        if (confirmed)
                            focusIndex = i;
                        if (actionState == 1) {
                            int k = 3;
                            frontUnits[focusIndex].setSpeedIfZero(k);
                        }
                    }
                }
            if (frontUnits.length != 1) {
                for (int i = 0; i < frontUnits.length; i++) {
                    // While frontPhase is set, the active front unit is left out here, because
                    // drawEffects2 draws it.
                    if (!frontPhase || hintOrder[i] != activeUnitIds[0]) {
                        if (frontUnits[hintOrder[i]].finished) {
                            frontSprites[hintOrder[i]].draw(graphics, 2,
                                    frontAnchors[hintOrder[i]].nextSecond(), 180,
                                    colorTable[hintOrder[i]]);
                            continue;
                        }
                        if (showStatus &&
                                (focusIndex == hintOrder[i] || getOffsetEntry(actionsTaken, 4) == 2)) {
                            frontSprites[hintOrder[i]].draw(graphics, 3,
                                    frontAnchors[hintOrder[i]].nextThird(), 180,
                                    colorTable[hintOrder[i]]);
                            continue;
                        }
                        frontSprites[hintOrder[i]].draw(graphics, 0,
                                frontAnchors[hintOrder[i]].nextFirst(), 180,
                                colorTable[hintOrder[i]]);
                        frontUnits[hintOrder[i]].paintShadow(graphics, 180,
                                colorTable[hintOrder[i]],
                                frontSprites[hintOrder[i]]);
                    }
                }
            } else {
                // With a single front unit that is the active one, this returns early. The
                // retreating and musicOn passes below are then skipped for this frame as well.
                if (frontPhase && activeUnitIds[0] == 0)
                    return;
                if (frontUnits[0].finished) {
                    frontSprites[0].draw(graphics, 2,
                            frontAnchors[0].nextSecond(), 180, colorTable[0]);
                } else if (showStatus && focusIndex == 0) {
                    // Frame 0 is drawn directly here, so the anchor's counter does not advance for
                    // this pose.
                    frontSprites[0].draw(graphics, 3, 0, 180, colorTable[0]);
                } else {
                    frontSprites[0].draw(graphics, 0, frontAnchors[0].nextFirst(),
                            180, colorTable[0]);
                    frontUnits[0].paintShadow(graphics, 180, colorTable[0],
                            frontSprites[0]);
                }
            }
        }
        if (retreating)
            for (int i = 0; i < enemies.length; i++) {
                if (enemies.length != 1 &&
                        hintOrder[i] != allyOrder[0] &&
                        enemies[hintOrder[i]].hp > 0) {
                    backSprites[hintOrder[i]].draw(graphics, 0,
                            backAnchors[hintOrder[i]].nextFirst(), 60,
                            colorTable[hintOrder[i]]);
                    continue;
                }
                if (enemies.length != 1 &&
                        hintOrder[i] != allyOrder[0] &&
                        enemies[hintOrder[i]].hp <= 0) {
                    if (enemies[hintOrder[i]].idleTimer < 10 &&
                            enemies[hintOrder[i]].idleTimer % 2 == 0)
                        backSprites[hintOrder[i]].draw(graphics, 0,
                                backAnchors[hintOrder[i]].nextFirst(), 60,
                                colorTable[hintOrder[i]]);
                    continue;
                }
                if (actionState == 8)
                    enemies[allyOrder[0]].hidden = 1;
                // At step 6, the state steps back to 5 and consumes one holdTimer count. holdTimer
                // is refilled to 2 when step 9 is reached.
                if (actionState == 6)
                    if (holdTimer > 0) {
                        actionState--;
                        holdTimer--;
                    }
                int i1 = actionState;
                if (actionState >= 3)
                    actionState = 3;
                // actionState is capped at 3 first, so the offset runs (0-4)^3-27 = -91, then -54,
                // -35, and stays at -28 from step 3 on. The uncapped value is kept in i1 and
                // restored after the draw.
                int j1 = (actionState - 4) * (actionState - 4) * (actionState -
                        4) - 27;
                enemies[allyOrder[0]].shakeOffset = j1;
                // The row moves from the retreating unit's row toward focusIndex's row in thirds.
                // For example, rows 40 and 100 at step 2 give 40 + 60*2/3 = 80. It reaches the
                // target at step 3.
                backSprites[allyOrder[0]].draw(graphics, 1, i1, 60,
                        colorTable[allyOrder[0]] +
                                (colorTable[focusIndex] - colorTable[allyOrder[0]]) *
                                actionState / 3);
                actionState = i1;
                if (actionState == 9) {
                    enemies[allyOrder[0]].hidden = 0;
                    holdTimer = 2;
                }
            }
        if (musicOn)
            for (int i = 0; i < frontUnits.length; i++) {
                if (i == activeUnitIds[0]) {
                    int l;
                    int l1 = frontAnchors[i].value1;
                    // The first and last frame (l1 from the anchor) sit one third of the way to
                    // the target row, and the second and second-to-last sit two thirds. The frames
                    // between sit on the target row. With rows 90 and 30 this gives 70, 50, then
                    // 30. The product comes before the division, so thirds truncate toward zero.
                    if (actionState == 1 || actionState == l1) {
                        l = colorTable[activeUnitIds[0]] -
                                (colorTable[activeUnitIds[0]] -
                                        colorTable[selectedIndex]) *
                                1 / 3;
                    } else if (actionState == 2 || actionState == l1 - 1) {
                        l = colorTable[activeUnitIds[0]] -
                                (colorTable[activeUnitIds[0]] -
                                        colorTable[selectedIndex]) *
                                2 / 3;
                    } else {
                        l = colorTable[activeUnitIds[0]] -
                                (colorTable[activeUnitIds[0]] -
                                        colorTable[selectedIndex]);
                    }
                    frontSprites[i].draw(graphics, 1, actionState - 1, 180, l);
                    continue;
                }
                if (frontUnits[i].finished) {
                    frontSprites[i].draw(graphics, 2,
                            frontAnchors[i].nextSecond(), 180, colorTable[i]);
                    continue;
                }
                frontSprites[i].draw(graphics, 0, frontAnchors[i].nextFirst(), 180,
                        colorTable[i]);
            }
    }

    public void drawValues(Graphics graphics) {
        graphics.setFont(com.fenroto.engine.UiConstants.SMALL_FONT);
        // Numbers are drawn 16 pixels left of the column and 30 above the unit's row, and rise 3
        // pixels per actionState step. For example, row 120 at step 4 gives y = 120 - 30 - 12 =
        // 78.
        int k = -16;
        int l = 30;
        if (restartFlag) {
            Actor[] actors = enemies;
            int k1 = 60;
            Image image = frontImage;
            if (allyPhase) {
                actors = frontUnits;
                k1 = 175;
                image = backImage;
            }
            if (menuPending) {
                if (getOffsetEntry(actionsTaken, 4) == 2) {
                    for (int l2 = 0; l2 < actors.length; l2++) {
                        if (!actors[l2].finished)
                            drawNumber(graphics, attackAmount, k1 + k,
                                    colorTable[l2] - l - actionState * 3, image);
                    }
                } else {
                    drawNumber(graphics, attackAmount, k1 + k,
                            colorTable[selectedIndex] - l - actionState * 3,
                            image);
                }
            } else {
                drawNumber(graphics, attackAmount, 60 + k,
                        colorTable[selectedIndex] - l - actionState * 3,
                        frontImage);
            }
        } else if (showStatus) {
            if (!healAll) {
                // Without confirmed, the same focusIndex is redrawn once per unfinished unit.
                for (int i1 = 0; i1 < frontUnits.length; i1++) {
                    if (!frontUnits[i1].finished) {
                        if (confirmed)
                            focusIndex = i1;
                        drawNumber(graphics, healAmount, 180 + k,
                                colorTable[focusIndex] - l - actionState * 3,
                                frontImage);
                    }
                }
            } else if (actionsTaken == 1) {
                for (int j1 = 0; j1 < enemies.length; j1++)
                    if (!enemies[j1].finished)
                        drawNumber(graphics, magicBase, 60 + k,
                                colorTable[j1] - l - actionState * 3, backImage);
            } else {
                drawNumber(graphics, magicBase, 60 + k,
                        colorTable[0] - l - actionState * 3, backImage);
            }
        }
    }

    // Draws up to four decimal digits, each a 16x22 cell cut from the digit strip image.
    private void drawNumber(Graphics graphics, int i, int j, int k, Image image) {
        // Only the lowest four decimal digits are split out. Leading zeros are suppressed, but
        // inner zeros are kept. For example, 305 gives digits 0,3,0,5 and draws "305" across three
        // 16-pixel cells starting at j.
        int l = i / 1000;
        int i1 = i % 1000 / 100;
        int j1 = i % 100 / 10;
        int k1 = i % 10;
        if (l != 0) {
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, l * 16,
                    0, 16, 22, j, k);
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, i1 * 16,
                    0, 16, 22, j + 16, k);
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, j1 * 16,
                    0, 16, 22, j + 32, k);
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, k1 * 16,
                    0, 16, 22, j + 48, k);
        } else if (i1 != 0) {
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, i1 * 16,
                    0, 16, 22, j, k);
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, j1 * 16,
                    0, 16, 22, j + 16, k);
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, k1 * 16,
                    0, 16, 22, j + 32, k);
        } else if (j1 != 0) {
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, j1 * 16,
                    0, 16, 22, j, k);
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, k1 * 16,
                    0, 16, 22, j + 16, k);
        } else {
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, k1 * 16,
                    0, 16, 22, j, k);
        }
    }

    public void drawEffects2(Graphics graphics) {
        // The first branch only draws when a phase is set and the effect is unfinished. So with
        // neither frontPhase nor phaseFlag set, nothing is drawn at all. The action animation in
        // the else branch starts only after effectDone turns true.
        if (!frontPhase && !phaseFlag || !effectDone) {
            if ((frontPhase || phaseFlag) && !effectDone) {
                if (frontSprites.length != 1) {
                    for (int i = 0; i < frontSprites.length; i++) {
                        if (frontUnits[hintOrder[i]].finished) {
                            frontSprites[hintOrder[i]].draw(graphics, 2, actionState,
                                    180, colorTable[hintOrder[i]]);
                        } else
                            frontSprites[hintOrder[i]].draw(graphics, 0, actionState,
                                    180, colorTable[hintOrder[i]]);
                    }
                } else {
                    frontSprites[0].draw(graphics, 0, actionState, 180, colorTable[0]);
                }
                if (backSprites.length != 1) {
                    for (int i = 0; i < backSprites.length; i++) {
                        if (!enemies[hintOrder[i]].finished)
                            backSprites[hintOrder[i]].draw(graphics, 0, actionState, 60,
                                    colorTable[hintOrder[i]]);
                    }
                } else {
                    backSprites[0].draw(graphics, 0, actionState, 60, colorTable[0]);
                }
                int i = 0;
                if (frontPhase) {
                    // effectTimer is post-incremented, so part 0 is drawn on the first call. The
                    // effect sits 36 pixels above the active unit's row.
                    bombSprite.draw(graphics, i, effectTimer++, 180,
                            colorTable[activeUnitIds[0]] - 36);
                } else if (phaseFlag) {
                    bombSprite.draw(graphics, i, effectTimer++, 60,
                            colorTable[allyOrder[0]] - 36);
                }
                // The bomb animation plays once through all its parts. Then the timer rewinds and
                // effectDone switches later calls to the action animation.
                if (!effectDone && effectTimer >= bombSprite.getPartCount(i)) {
                    effectTimer = 0;
                    effectDone = true;
                }
            }
        } else {
            if (!phaseFlag)
                drawOutlinedText(graphics, skillNames[actionsTaken], 12, 12,
                        nullCount, lastError);
            if (frontPhase) {
                int i = frontSprites[activeUnitIds[0]].getPartCount(getOffsetEntry(actionsTaken, 5));
                int j;
                if (getOffsetEntry(actionsTaken, 1) == 1) {
                    j = colorTable[activeUnitIds[0]];
                } else if (getOffsetEntry(actionsTaken, 4) == 2) {
                    if (actionState == 1 || actionState == i) {
                        j = colorTable[activeUnitIds[0]] -
                                (colorTable[activeUnitIds[0]] -
                                        colorTable[0]) *
                                1 / 3;
                    } else if (actionState == 2 || actionState == i - 1) {
                        j = colorTable[activeUnitIds[0]] -
                                (colorTable[activeUnitIds[0]] -
                                        colorTable[0]) *
                                2 / 3;
                    } else {
                        j = colorTable[activeUnitIds[0]] -
                                (colorTable[activeUnitIds[0]] - colorTable[0]);
                    }
                } else if (actionState == 1 || actionState == i) {
                    j = colorTable[activeUnitIds[0]] -
                            (colorTable[activeUnitIds[0]] -
                                    colorTable[selectedIndex]) *
                            1 / 3;
                } else if (actionState == 2 || actionState == i - 1) {
                    j = colorTable[activeUnitIds[0]] -
                            (colorTable[activeUnitIds[0]] -
                                    colorTable[selectedIndex]) *
                            2 / 3;
                } else {
                    j = colorTable[activeUnitIds[0]] -
                            (colorTable[activeUnitIds[0]] -
                                    colorTable[selectedIndex]);
                }
                frontSprites[activeUnitIds[0]].draw(graphics,
                        getOffsetEntry(actionsTaken,
                                5), actionState - 1, 180, j);
            } else if (phaseFlag) {
                int j;
                // Unlike the front branch, only steps 1 and 2 are interpolated here. Every later
                // step uses the full target row.
                if (getOffsetEntry(actionsTaken, 4) == 2) {
                    if (actionState == 1) {
                        j = colorTable[allyOrder[0]] -
                                (colorTable[allyOrder[0]] -
                                        colorTable[0]) *
                                1 / 3;
                    } else if (actionState == 2) {
                        j = colorTable[allyOrder[0]] -
                                (colorTable[allyOrder[0]] -
                                        colorTable[0]) *
                                2 / 3;
                    } else {
                        j = colorTable[allyOrder[0]] -
                                (colorTable[allyOrder[0]] -
                                        colorTable[0]);
                    }
                } else if (actionState == 1) {
                    j = colorTable[allyOrder[0]] -
                            (colorTable[allyOrder[0]] -
                                    colorTable[focusIndex]) *
                            1 / 3;
                } else if (actionState == 2) {
                    j = colorTable[allyOrder[0]] -
                            (colorTable[allyOrder[0]] -
                                    colorTable[focusIndex]) *
                            2 / 3;
                } else {
                    j = colorTable[allyOrder[0]] -
                            (colorTable[allyOrder[0]] -
                                    colorTable[focusIndex]);
                }
                // These four kinds alternate between parts 2 and 3 on frameToggle instead of using
                // the part from entry 5 of the action.
                if (enemies[allyOrder[0]].kind == 69 ||
                        enemies[allyOrder[0]].kind == 75 ||
                        enemies[allyOrder[0]].kind == 92 ||
                        enemies[allyOrder[0]].kind == 66) {
                    if (frameToggle) {
                        backSprites[allyOrder[0]].draw(graphics, 2,
                                actionState - 1, 60, j);
                    } else {
                        backSprites[allyOrder[0]].draw(graphics, 3,
                                actionState - 1, 60, j);
                    }
                } else {
                    backSprites[allyOrder[0]].draw(graphics,
                            getOffsetEntry(actionsTaken,
                                    5), actionState - 1, 60, j);
                }
            }
        }
    }

    /**
     * Later layers draw over earlier ones, so numbers and the unit slots (-1 to 2) end on top.
     */
    public void drawAll(Graphics graphics) {
        drawUnits(graphics);
        drawEffects2(graphics);
        drawOverlays(graphics);
        drawValues(graphics);
        for (int i = -1; i < 3; i++)
            drawUnitSlot(graphics, i);
    }

    public void moveCursor(int i) {
        com.fenroto.engine.Hub.menu.setIndex(i);
        // Start from the center of the current menu cell, then step one cell in direction i. The
        // result is clamped to half a cell inside the screen. For example, with cellSize 24, a
        // center x of 10 moving left gives -14, which is clamped to 12.
        int j = com.fenroto.engine.Hub.menu.posX + com.fenroto.engine.Hub.menu.offsetX + com.fenroto.engine.Hub.menu.width /
                2;
        int k = com.fenroto.engine.Hub.menu.posY + com.fenroto.engine.Hub.menu.offsetY + com.fenroto.engine.Hub.menu.height /
                2;
        switch (i) {
            default:
                break;
            case -2:
                j -= com.fenroto.engine.Hub.menu.cellSize;
                if (j <= 0)
                    j = com.fenroto.engine.Hub.menu.cellSize / 2;
                break;
            case 2:
                j += com.fenroto.engine.Hub.menu.cellSize;
                if (j >= com.fenroto.engine.Hub.assets.width)
                    j = com.fenroto.engine.Hub.assets.width -
                            com.fenroto.engine.Hub.menu.cellSize / 2;
                break;
            case -1:
                k -= com.fenroto.engine.Hub.menu.cellSize;
                if (k <= 0)
                    k = com.fenroto.engine.Hub.menu.cellSize / 2;
                break;
            case 1:
                k += com.fenroto.engine.Hub.menu.cellSize;
                if (k >= com.fenroto.engine.Hub.assets.height)
                    k = com.fenroto.engine.Hub.assets.height -
                            com.fenroto.engine.Hub.menu.cellSize / 2;
                break;
        }
        int l = com.fenroto.engine.Hub.buffers.toTileIndex(j, k);
        String s = com.fenroto.engine.Hub.assets.getLabel(l);
        // A script loads only when the tile changes, the player is idle (state 0) and the tile has
        // a label. Setting state 1 blocks reloads until the player resets it.
        if (anchorY != l && ScriptPlayer.state == 0 && s != null) {
            ScriptPlayer.loadScript(bgmPlayer, (new StringBuffer()).append("/").append(s).toString());
            ScriptPlayer.state = 1;
        }
        paused = false;
        anchorY = l;
        com.fenroto.engine.Hub.menu.index = i;
        actionCount = 0;
        com.fenroto.engine.Hub.menu.setIndex(com.fenroto.engine.Hub.menu.targetIndex);
        // On a successful placement, choicePending clears, so the next blocked move rolls a new
        // swipe direction.
        if (com.fenroto.engine.Hub.buffers.canPlace(com.fenroto.engine.Hub.menu)) {
            choicePending = false;
            com.fenroto.engine.Hub.buffers.shift(com.fenroto.engine.Hub.menu.targetIndex);
            actionCount++;
            lastSelected2 = -1;
            com.fenroto.engine.Hub.menu.commitIndex(com.fenroto.engine.Hub.menu.index);
        } else {
            // A swipe direction is rolled once and reused on each blocked move until a placement
            // succeeds. A labelled tile forces choice 0.
            if (s != null || paused) {
                choice = 0;
            } else if (!choicePending) {
                choice = getSwipeDirection();
                choicePending = true;
            }
            if (choice == 0) {
                com.fenroto.engine.Hub.flag = false;
                com.fenroto.engine.Hub.menu.commitIndex(com.fenroto.engine.Hub.menu.index);
            } else {
                // The stored direction is the opposite of the chosen swipe. For example, choice 2
                // stores -2.
                if (choice == 2)
                    com.fenroto.engine.Hub.menu.direction = -2;
                else if (choice == -2)
                    com.fenroto.engine.Hub.menu.direction = 2;
                else if (choice == 1)
                    com.fenroto.engine.Hub.menu.direction = -1;
                else if (choice == -1)
                    com.fenroto.engine.Hub.menu.direction = 1;
                if (com.fenroto.engine.Hub.buffers.canPlace(com.fenroto.engine.Hub.menu))
                    com.fenroto.engine.Hub.buffers.shift(choice);
                else
                    com.fenroto.engine.Hub.flag = false;
                com.fenroto.engine.Hub.menu.commitIndex(choice);
            }
            if (lastSelected2 != 0) {
                int selected = lastSelected2;
            }
        }
        if (com.fenroto.engine.Hub.flag || bossMode) {
            // The slot history shifts back one entry from the end, so no entry is overwritten
            // before it is copied. The oldest entry is dropped and the newest goes into slot 0.
            for (int j1 = com.fenroto.engine.Hub.slots.length - 1; j1 > 0; j1--) {
                com.fenroto.engine.Hub.slots[j1][0] = com.fenroto.engine.Hub.slots[j1 - 1][0];
                com.fenroto.engine.Hub.slots[j1][1] = com.fenroto.engine.Hub.slots[j1 - 1][1];
                com.fenroto.engine.Hub.slots[j1][2] = com.fenroto.engine.Hub.slots[j1 - 1][2];
            }

            com.fenroto.engine.Hub.slots[0][0] = com.fenroto.engine.Hub.menu.posX;
            com.fenroto.engine.Hub.slots[0][1] = com.fenroto.engine.Hub.menu.posY;
            com.fenroto.engine.Hub.slots[0][2] = com.fenroto.engine.Hub.menu.direction;
        }
        // Element 0 is not moved here. The bound comes from units, but the elements come from
        // ScriptPlayer.sprites, so sprites must hold at least as many entries.
        for (int l1 = 1; l1 < units.size(); l1++) {
            Actor actor = (Actor)
                    ScriptPlayer.sprites.elementAt(l1);
            moveWithRule(actor);
            actor = null;
        }

        if (com.fenroto.engine.Hub.flag)
            animFrame2++;
        // A spawn happens only on unlabelled tiles during auto battle, once the move counter
        // passes idleLimit plus the random offset.
        if (s == null && battleRunning && autoPlay)
            if (animFrame2 > idleLimit + randomOffset) {
                // Java's % keeps the sign of nextInt(), so the offset falls in -(randomRange-1) to
                // randomRange-1. A randomRange of 0 throws ArithmeticException.
                randomOffset = com.fenroto.engine.Hub.random.nextInt() %
                        randomRange;
                com.fenroto.engine.Hub.buffers.spawn(0);
            }
    }

}
