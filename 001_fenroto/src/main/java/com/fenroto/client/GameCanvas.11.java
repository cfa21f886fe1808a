package com.fenroto.client;

import com.fenroto.engine.GraphicsUtil;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
 public static boolean isPaused;
 public static boolean isGameOver;
 public static boolean autoSaveEnabled;
 public static int[] cachedSizes;
 com.fenroto.engine.VerticalScroller background;
 com.fenroto.engine.VerticalScroller battleUnit;
 public static com.fenroto.engine.ResourcePack bgmPlayer;
 public static Image[] frameImages;
 long lastTick;
 public static int screenWidth;
 public static int screenHeight;
 public static final int[] fixedTable;
 public static int extraEnemyCount;
 public int selection;
 int shopMode;
 public static int attackBase;
 public static int animStep;
 public static int lastSelected;
 int idleCounter;
 int battleMode;
 int magicBase;
 int expBase2;
 int goldBase;
 public static int roundCount;
 int stepCounter;
 public boolean allyPhase;
 public boolean[] flags3;
 public static byte screenState;
 public static byte cursorDirection;
 public static byte[] animFrame3;
 public static String mapKey;
 public static String statusText;
 public static String bgmName;
 public static String panelText;
 boolean animating;
 private static final String[] volumeLabels;
 static final String[] battleCommands;
 static String[] buttonLabels;
 static final String[] helpItems;
 static final String[] optionItems;
 static final String[] optionItemsAlt;
 public static final String achievementText = "领悟了";
 static final String hintTextTwo = "战斗失败";
 Image armIcon;
 Image panelImage;
 public static Image biaoImage;
 private static short[][] armTable;
 public static byte nextState;
 static final byte KEY_LEFT = 9;
 static final byte KEY_RIGHT = 12;
 static final byte KEY_UP = 30;
 static final byte KEY_DOWN = 31;
 static final byte EXTRA_CODE = 117;
 public static int listPage;
 public int[] valueTable;
 public static Vector units;
 public static boolean hidePanel;
 public static boolean optionFlag;
 public static String itemLabel;
 public static String dialogText;
 public static String[] itemNames;
 private static int lastError;
 public static byte[] itemCounts2;
 public static int gold2;
 static int[] itemCounts;
 static int[] availableCounts;
 static byte[] armFlags;
 static int[] armCosts;
 public static int[] unitLevels;
 public static int[] currentHp;
 public static int[] unitMaxHp;
 public static int[] unitMp;
 public static int[] unitMaxMp;
 public static int[] atkValues;
 public static int[] attackBuf;
 public static int[] baseHit;
 public static byte[][] itemUseCount;
 public static byte[][] compatMatrix;
 public static boolean stateFlag;
 public static int bonusMode;
 public static int extraCount;
 public boolean isMenuOpen;
 com.fenroto.client.MenuList itemMenu;
 com.fenroto.client.MenuList choiceMenu;
 com.fenroto.client.MenuList commandMenu;
 com.fenroto.client.MenuList inventoryPanel;
 com.fenroto.client.MenuList confirmMenu;
 com.fenroto.client.MenuList battleMenu;
 com.fenroto.client.MenuList bottomPanel2;
 public static com.fenroto.client.MenuList backgroundMusic;

	    // Checks the tiles beside the hero's facing and returns a sidestep direction, or 0 when none is free.
	    public int getSwipeDirection() {
	        int margin = 16;
	        if (com.fenroto.engine.Hub.menu.state != 1 && com.fenroto.engine.Hub.menu.state != -1) {
	            if (com.fenroto.engine.Hub.menu.state != 2 && com.fenroto.engine.Hub.menu.state != -2) {
	                return 0;
	            } else {
	                // Facing ±2 probes 16 px ahead horizontally (state -2 looks toward +x), once
	                // above and once below the body centre; tile indices come from integer
	                // division of pixel position by tile size.
	                boolean topAhead = com.fenroto.engine.Hub.assets.isWalkable((com.fenroto.engine.Hub.menu.x + com.fenroto.engine.Hub.menu.offsetX + com.fenroto.engine.Hub.menu.bodyWidth / 2 + (com.fenroto.engine.Hub.menu.state == -2 ? margin : -margin)) / com.fenroto.engine.Hub.assets.tileWidth, (com.fenroto.engine.Hub.menu.y + com.fenroto.engine.Hub.menu.offsetY + com.fenroto.engine.Hub.menu.bodyHeight / 2 - margin) / com.fenroto.engine.Hub.assets.tileHeight);
	                boolean bottomAhead = com.fenroto.engine.Hub.assets.isWalkable((com.fenroto.engine.Hub.menu.x + com.fenroto.engine.Hub.menu.offsetX + com.fenroto.engine.Hub.menu.bodyWidth / 2 + (com.fenroto.engine.Hub.menu.state == -2 ? margin : -margin)) / com.fenroto.engine.Hub.assets.tileWidth, (com.fenroto.engine.Hub.menu.y + com.fenroto.engine.Hub.menu.offsetY + com.fenroto.engine.Hub.menu.bodyHeight / 2 + margin) / com.fenroto.engine.Hub.assets.tileHeight);
	                boolean topCenter = com.fenroto.engine.Hub.assets.isWalkable((com.fenroto.engine.Hub.menu.x + com.fenroto.engine.Hub.menu.offsetX + com.fenroto.engine.Hub.menu.bodyWidth / 2) / com.fenroto.engine.Hub.assets.tileWidth, (com.fenroto.engine.Hub.menu.y + com.fenroto.engine.Hub.menu.offsetY + com.fenroto.engine.Hub.menu.bodyHeight / 2 - margin) / com.fenroto.engine.Hub.assets.tileHeight);
	                boolean bottomCenter = com.fenroto.engine.Hub.assets.isWalkable((com.fenroto.engine.Hub.menu.x + com.fenroto.engine.Hub.menu.offsetX + com.fenroto.engine.Hub.menu.bodyWidth / 2) / com.fenroto.engine.Hub.assets.tileWidth, (com.fenroto.engine.Hub.menu.y + com.fenroto.engine.Hub.menu.offsetY + com.fenroto.engine.Hub.menu.bodyHeight / 2 + margin) / com.fenroto.engine.Hub.assets.tileHeight);
	                // A side counts as free only when both the tile ahead and the tile beside the
	                // centre are walkable; the upper side wins when both are free.
	                if (topAhead && topCenter) {
	                    return -1;
	                } else {
	                    return bottomAhead && bottomCenter ? 1 : 0;
	                }
	            }
	        } else {
	            // Facing ±1 probes 16 px ahead vertically (state 1 looks toward -y), to the left
	            // and right of the centre; the left side wins when both are free.
	            boolean leftAhead = com.fenroto.engine.Hub.assets.isWalkable((com.fenroto.engine.Hub.menu.x + com.fenroto.engine.Hub.menu.offsetX + com.fenroto.engine.Hub.menu.bodyWidth / 2 - margin) / com.fenroto.engine.Hub.assets.tileWidth, (com.fenroto.engine.Hub.menu.y + com.fenroto.engine.Hub.menu.offsetY + com.fenroto.engine.Hub.menu.bodyHeight / 2 - (com.fenroto.engine.Hub.menu.state == 1 ? margin : -margin)) / com.fenroto.engine.Hub.assets.tileHeight);
	            boolean rightAhead = com.fenroto.engine.Hub.assets.isWalkable((com.fenroto.engine.Hub.menu.x + com.fenroto.engine.Hub.menu.offsetX + com.fenroto.engine.Hub.menu.bodyWidth / 2 + margin) / com.fenroto.engine.Hub.assets.tileWidth, (com.fenroto.engine.Hub.menu.y + com.fenroto.engine.Hub.menu.offsetY + com.fenroto.engine.Hub.menu.bodyHeight / 2 - (com.fenroto.engine.Hub.menu.state == 1 ? margin : -margin)) / com.fenroto.engine.Hub.assets.tileHeight);
	            boolean leftCenter = com.fenroto.engine.Hub.assets.isWalkable((com.fenroto.engine.Hub.menu.x + com.fenroto.engine.Hub.menu.offsetX + com.fenroto.engine.Hub.menu.bodyWidth / 2 - margin) / com.fenroto.engine.Hub.assets.tileWidth, (com.fenroto.engine.Hub.menu.y + com.fenroto.engine.Hub.menu.offsetY + com.fenroto.engine.Hub.menu.bodyHeight / 2) / com.fenroto.engine.Hub.assets.tileHeight);
	            boolean rightCenter = com.fenroto.engine.Hub.assets.isWalkable((com.fenroto.engine.Hub.menu.x + com.fenroto.engine.Hub.menu.offsetX + com.fenroto.engine.Hub.menu.bodyWidth / 2 + margin) / com.fenroto.engine.Hub.assets.tileWidth, (com.fenroto.engine.Hub.menu.y + com.fenroto.engine.Hub.menu.offsetY + com.fenroto.engine.Hub.menu.bodyHeight / 2) / com.fenroto.engine.Hub.assets.tileHeight);
	            if (leftAhead && leftCenter) {
	                return -2;
	            } else {
	                return rightAhead && rightCenter ? 2 : 0;
	            }
	        }
	    }

 public void updateVolumeLabel() {
  volumeLabels[0] = "音量：";
  battleMenu.items[0] = volumeLabels[0] + animFrame3[0];
 }
 public void moveUnitRandomly(Unit unit, int range) {
  // Units of kind 2 or lower never wander.
  if (unit.kind <= 2) {
   return;
  }
  int direction = 0;
  // range must be nonzero or the modulo throws; with range 1 the test always passes.
  if (com.fenroto.engine.Hub.random.nextInt() % range == 0) {
   // Java's remainder keeps the sign of nextInt(), so this yields -2..2; 0 matches no case and
   // leaves the current direction.
   direction = com.fenroto.engine.Hub.random.nextInt() % 3;
  }

  switch(direction) {
  case -2:
   unit.setDirection(-2);
   break;
  case -1:
   unit.setDirection(-1);
   break;
  case 1:
   unit.setDirection(1);
   break;
  case 2:
   unit.setDirection(2);
  }
 }
  public void moveUnit(Unit unit, byte dir) {
  // Unit 0 also moves its grid position, even when it is not ready or alive.
  if (unit.unitId == 0) {
   switch(dir) {
   case -2:
    unit.gridX += unit.stepSize;
    break;
   case -1:
    unit.gridY += unit.stepSize;
    break;
   case 1:
    unit.gridY -= unit.stepSize;
    break;
   case 2:
    unit.gridX -= unit.stepSize;
   }
  }

  // Direction -2 adds to x, 2 subtracts; -1 adds to y, 1 subtracts. The step is applied only to
  // ready, living units, and only those advance their animation tick.
  if (unit.ready && unit.alive) {
   switch(dir) {
   case -2:
    unit.x += unit.stepSize;
    break;
   case -1:
    unit.y += unit.stepSize;
    break;
   case 1:
    unit.y -= unit.stepSize;
    break;
   case 2:
    unit.x -= unit.stepSize;
   }

   unit.animTick++;
  }

 }
  public void createPanel(String message, int position) {
  if (position == 0) {
   background = new com.fenroto.engine.VerticalScroller(message, 120, 55, com.fenroto.engine.UiConstants.SMALL_FONT.getHeight(), 3, com.fenroto.engine.UiConstants.SMALL_FONT, false);
  } else if (position == 1) {
   background = new com.fenroto.engine.VerticalScroller(message, 120, 100, com.fenroto.engine.UiConstants.SMALL_FONT.getHeight(), 3, com.fenroto.engine.UiConstants.SMALL_FONT, false);
  } else if (position == 2) {
   background = new com.fenroto.engine.VerticalScroller(message, 100, 80, com.fenroto.engine.UiConstants.SMALL_FONT.getHeight(), 3, com.fenroto.engine.UiConstants.SMALL_FONT, false);
  } else if (position == 3) {
   // Position 3 fills battleUnit; 0 to 2 all replace background, and other values change nothing.
   battleUnit = new com.fenroto.engine.VerticalScroller(message, 160, 200, com.fenroto.engine.UiConstants.SMALL_FONT.getHeight(), 3, com.fenroto.engine.UiConstants.SMALL_FONT, true);
  }
 }

 public void resetScreen(int mode) {
  // Modes 0 and 1 drop scene resources; any other mode only clears the scene.
  if (mode == 0 || mode == 1) {
   itemMenu = null;
   choiceMenu = null;
   commandMenu = null;
   inventoryPanel = null;
   confirmMenu = null;
   armIcon = null;
   bottomPanel2 = null;
   panelText = null;
   biaoImage = null;
   com.fenroto.engine.Hub.menu.sheet = null;
   com.fenroto.data.TileMap.buffer = null;

   // Tile images are released before Hub.assets is dropped, because after line 225 they can no
   // longer be reached through it.
   for(int i = 0; i < com.fenroto.engine.Hub.assets.tileImages.length; ++i) {
    com.fenroto.engine.Hub.assets.tileImages[i] = null;
   }

   com.fenroto.engine.Hub.assets = null;

   for(int i = 0; i < frameImages.length; ++i) {
    frameImages[i] = null;
   }

   // Runs after every reference above is cleared, so the released images can be collected before
   // new assets load.
   System.gc();
   if (mode == 0) {
    if (com.fenroto.engine.Hub.canvas != null) {
     com.fenroto.engine.Hub.canvas.stopAndRewind();
    }

    this.isMenuOpen = false;
    this.loadMainAssets();
   } else {
    this.isMenuOpen = true;
   }

   // Script, list and flag resets below apply to both mode 0 and mode 1.
   this.releaseImages();
   com.fenroto.client.ScriptRunner.clearLevel();
   com.fenroto.client.ScriptRunner.scriptLines.removeAllElements();
   com.fenroto.client.ScriptRunner.lineIndex = 0;
   listPage = 0;
   dialogText = " ";
   isPaused = false;
   isGameOver = false;
   autoSaveEnabled = false;
   bonusMode = 0;
  } else {
   this.clearScene();
  }
 }

  public void addGold(int gold, boolean animate) {
  gold2 += gold;
  // Mirrors the total into the script variable "money" so scripts read the current amount.
  com.fenroto.client.ScriptRunner.setVariable("money", gold2);
 }

  public void initShopMenu() {
  backgroundMusic = new com.fenroto.client.MenuList(null, battleCommands, 10, 90, 1, 1, 20);
  backgroundMusic.cellWidth = 36;
  backgroundMusic.rowHeight = 19;
  backgroundMusic.animated = false;
  backgroundMusic.makeFocused();
  backgroundMusic.originX = 8;
  backgroundMusic.keyEnabled = true;
  backgroundMusic.fiveWayLayout = true;
 }
  public static void useItem(int unitIndex, int itemId, int equipSlot, int status) {
  // Skipped entirely for out-of-range ids or when the unit's level is below the item's column-6
  // requirement.
  if (itemId >= 0 && itemId < itemCounts.length && unitLevels[unitIndex] >= getWidthEntry(itemId, 6)) {
   // status is both a direction and a multiplier: above 0 takes one from stock and adds the item's
   // column 7 to 11 bonuses; otherwise one is returned to stock and the bonuses are subtracted.
   if (status > 0) {
    --availableCounts[itemId];
   } else {
    ++availableCounts[itemId];
   }

   recountItems();
   int itemType = getWidthEntry(itemId, 3);
   int removedIndex = 0;
   if (getWidthEntry(itemId, 7) != 0) {
    unitMaxHp[unitIndex] += status * getWidthEntry(itemId, 7);
   }

   if (getWidthEntry(itemId, 8) != 0) {
    unitMaxMp[unitIndex] += status * getWidthEntry(itemId, 8);
   }

   if (getWidthEntry(itemId, 9) != 0) {
    attackBuf[unitIndex] += status * getWidthEntry(itemId, 9);
   }

   if (getWidthEntry(itemId, 10) != 0) {
    baseHit[unitIndex] += status * getWidthEntry(itemId, 10);
   }

   if (getWidthEntry(itemId, 11) != 0) {
    atkValues[unitIndex] += status * getWidthEntry(itemId, 11);
   }

   // Only ids below 50 with a type other than 99 are tracked per type.
   if (itemId < 50 && itemType != 99) {
    if (status > 0) {
     if (itemUseCount[unitIndex][itemType] == 0) {
     }

     ++itemUseCount[unitIndex][itemType];
    } else {
     // When the last item of a type is removed, its entry leaves compatMatrix, later entries shift
     // left by one, and the unit's count drops by one.
     if (itemUseCount[unitIndex][itemType] == 1) {
      int slot;
      for(slot = 0; slot < compatMatrix[unitIndex].length; ++slot) {
       if (compatMatrix[unitIndex][slot] == itemType) {
        compatMatrix[unitIndex][slot] = -1;
        removedIndex = slot;
        break;
       }
      }

      for(slot = removedIndex; slot < compatMatrix[unitIndex].length - 1; ++slot) {
       compatMatrix[unitIndex][slot] = compatMatrix[unitIndex][slot + 1];
      }

      --itemCounts2[unitIndex];
     }

     --itemUseCount[unitIndex][itemType];
    }
   }

   // Lowering a maximum can leave current HP or MP above it, so both are clamped.
   if (currentHp[unitIndex] > unitMaxHp[unitIndex]) {
    currentHp[unitIndex] = unitMaxHp[unitIndex];
   }

   if (unitMp[unitIndex] > unitMaxMp[unitIndex]) {
    unitMp[unitIndex] = unitMaxMp[unitIndex];
   }

  }
 }

 public void clearItems() {
  com.fenroto.client.ScriptRunner.scriptLines = new Vector(90);

  for(int i = 0; i < com.fenroto.client.ScriptRunner.variableValues.length; ++i) {
   com.fenroto.client.ScriptRunner.variableValues[i] = 0;
  }
  com.fenroto.client.ScriptRunner.state = 1;
  com.fenroto.engine.Hub.buffers.step();
 }

 public void loadConfig(String config, int headerLength) {
  // Reads 13 consecutive arguments starting at headerLength; the field order must match the config
  // layout.
  lastSelected = com.fenroto.engine.Hub.buffers.getIntArg(config, headerLength);
  mapKey = com.fenroto.engine.Hub.buffers.getArg(config, 1 + headerLength);
  statusText = com.fenroto.engine.Hub.buffers.getArg(config, 2 + headerLength);
  bgmName = com.fenroto.engine.Hub.buffers.getArg(config, 3 + headerLength);
  extraEnemyCount = com.fenroto.engine.Hub.buffers.getIntArg(config, 4 + headerLength);
  roundCount = com.fenroto.engine.Hub.buffers.getIntArg(config, 5 + headerLength);
  animStep = com.fenroto.engine.Hub.buffers.getIntArg(config, 6 + headerLength);
  attackBase = com.fenroto.engine.Hub.buffers.getIntArg(config, 7 + headerLength);
  idleCounter = com.fenroto.engine.Hub.buffers.getIntArg(config, 8 + headerLength);
  battleMode = com.fenroto.engine.Hub.buffers.getIntArg(config, 9 + headerLength);
  magicBase = com.fenroto.engine.Hub.buffers.getIntArg(config, 10 + headerLength);
  expBase2 = com.fenroto.engine.Hub.buffers.getIntArg(config, 11 + headerLength);
  goldBase = com.fenroto.engine.Hub.buffers.getIntArg(config, 12 + headerLength);
 
 }

  public static Image loadImage(String path) {
  try {
   return Image.createImage(path);
  } catch (Exception e) {
   e.printStackTrace();
   System.out.println("readImage(),path:" + path);
   // On failure a 2x2 image is returned, so callers never receive null from here.
   return Image.createImage(2, 2);
  }
 }


  public String[] buildItemNames() {
  int count = 0;
  String[] names = null;
  if (shopMode == 0) {
   for(int i = 0; i < cachedSizes.length; ++i) {
    // Mode 0 lists every cachedSizes entry at its full column-5 price.
    armFlags[i] = (byte)cachedSizes[i];
    armCosts[i] = getWidthEntry(cachedSizes[i], 5);
    ++count;
   }
  } else {
   recountItems();

   for (int i = 0; i < armTable.length; ++i) {
    if (availableCounts[i] > 0) {
     armFlags[count] = (byte) i;
     // Other modes list only items in stock, at half price with integer division: 15 becomes 7.
     armCosts[count] = getWidthEntry(i, 5) / 2;
     ++count;
    }
   }
  }

  // Returns null, not an empty array, when nothing is listed.
  if (count > 0) {
   names = new String[count];
   for(int i = 0; i < count; ++i) {
    if (shopMode == 1) {
     names[i] = itemNames[armFlags[i]] + "×" + availableCounts[armFlags[i]] + " / " + armCosts[i] + "文";
    } else {
     names[i] = itemNames[armFlags[i]] + " / " + armCosts[i] + "文";
    }
   }
   return names;
  } else {
   return names;
  }
 }

  public void showItemMenu() {
  String[] names = this.buildItemNames();
  // An empty list closes the command menu, returns to state 18 and shows a 2000 ms caption.
  if (names == null) {
   commandMenu = null;
   screenState = 18;
   com.fenroto.engine.Hub.buffers.showCaption("没有任何物品", 2000, false);
  } else {
   this.inventoryPanel = new com.fenroto.client.MenuList(null, names, 0, 25, 5, 1, 130);
   inventoryPanel.centerHorizontally();
   screenState = 112;
  }
 }

  public void showOptionMenu() {
  String[] options;
  if (shopMode == 0) {
   // The static arrays are copied, so the menu never receives the shared instance.
   options = new String[optionItems.length];

   for(int i = 0; i < optionItems.length; ++i) {
    options[i] = optionItems[i];
   }
  } else {
   options = new String[optionItemsAlt.length];

   for(int i = 0; i < optionItemsAlt.length; ++i) {
    options[i] = optionItemsAlt[i];
   }
  }

  confirmMenu = new com.fenroto.client.MenuList(null, options, 0, 40, 3, 1, 78);
  confirmMenu.centerHorizontally();
  screenState = 111;
 }

  public void showHelpMenu() {
  String[] helpItemsnew = new String[helpItems.length];

  for(int i = 0; i < helpItems.length; ++i) {
   helpItemsnew[i] = helpItems[i];
  }
  commandMenu = new com.fenroto.client.MenuList(null, helpItemsnew, 0, 40, 2, 1, 78);
  commandMenu.centerHorizontally();
  screenState = 109;
 }

  public static int readInt(byte[] buffer) {
  // Big-endian; needs at least 4 bytes. Masking with 255 stops sign extension, so byte -1 counts
  // as 255. Example: {0, 0, 1, 2} gives 258.
  return (buffer[0] & 255) << 24 | (buffer[1] & 255) << 16 | (buffer[2] & 255) << 8 | buffer[3] & 255;
 }

	    private void moveWithRule(Unit unit) {
	        // A blocked unit draws a fresh random direction, since range 1 always passes the
	        // chance test.
	        if (com.fenroto.engine.Hub.buffers.canPlace(unit)) {
	            this.moveUnit(unit, unit.moveDir);
	        } else {
	            this.moveUnitRandomly(unit, 1);
	        }
	    }

	    public int indexOfUnit(int unitId) {
	        for (int i = 0; i < units.size(); i++) {
	            if (((Unit) units.elementAt(i)).unitId == unitId) {
	                return i;
	            }
	        }
	        // -1 when no unit has the id; otherwise the first match.
	        return -1;
	    }

	    public void drawTiledBorder(Graphics g, Image sheet, int x, int y, int width, int height) {
	        // The sheet is split into two halves: the left half holds the corner piece and the
	        // right half the edge piece.
	        int halfWidth = sheet.getWidth() / 2;
	        int pieceHeight = sheet.getHeight();

	        int i;
	        // Edges repeat width / halfWidth times, so any remainder is left undrawn: a 16 px
	        // sheet and width 100 give 12 pieces covering 96 px.
	        for (i = 0; i < width / halfWidth; i++) {
	            GraphicsUtil.drawRotatedRegion(g, sheet, halfWidth, 0, halfWidth, pieceHeight, 0, x + halfWidth * i, y);
	            GraphicsUtil.drawRotatedRegion(g, sheet, halfWidth, 0, halfWidth, pieceHeight, 3, x + halfWidth * i, y + height - pieceHeight);
	        }

	        if (width > halfWidth && height > pieceHeight) {
	            // The clip keeps the side pieces 3 px clear of the top and bottom rows.
	            g.setClip(x, y + 3, width, height - 6);

	            for (i = 0; i < height / pieceHeight; i++) {
	                GraphicsUtil.drawRotatedRegion(g, sheet, halfWidth, 0, halfWidth, pieceHeight, 6, x, y + pieceHeight * i);
	                GraphicsUtil.drawRotatedRegion(g, sheet, halfWidth, 0, halfWidth, pieceHeight, 5, x + width - halfWidth, y + pieceHeight * i);
	            }
	        }

	        if (width > halfWidth && height > pieceHeight) {
	            // Uses the same condition as the clip above, so the clip is restored whenever it
	            // was narrowed; corners are drawn last so they cover the edge ends.
	            g.setClip(0, 0, screenWidth, screenHeight);
	            GraphicsUtil.drawRotatedRegion(g, sheet, 0, 0, halfWidth, pieceHeight, 0, x, y);
	            GraphicsUtil.drawRotatedRegion(g, sheet, 0, 0, halfWidth, pieceHeight, 2, x + width - halfWidth, y);
	            GraphicsUtil.drawRotatedRegion(g, sheet, 0, 0, halfWidth, pieceHeight, 1, x, y + height - pieceHeight);
	            GraphicsUtil.drawRotatedRegion(g, sheet, 0, 0, halfWidth, pieceHeight, 3, x + width - halfWidth, y + height - pieceHeight);
	        }

	    }

	    public static void drawPanelBorder(Graphics g, Image sheet, int x, int y, int width, int height) {
	        // The sheet is a 2x2 grid of cell-sized squares: corner at (0,0), top edge at
	        // (cell,0), side edge at (0,cell), fill at (cell,cell).
	        int cell = sheet.getWidth() / 2;

	        int col;
	        int row;
	        // Fill goes first, then edges, then corners, so each layer covers the overlap of the
	        // one before. A 16 px sheet (cell 8) and width 64 give (64-16)/8+1 = 7 columns; the
	        // last one lies under the right edge.
	        for (col = 1; col <= (width - cell * 2) / cell + 1; col++) {
	            for (row = 1; row <= (height - cell * 2) / cell + 1; row++) {
	                GraphicsUtil.drawRotatedRegion(g, sheet, cell, cell, cell, cell, 0, x + cell * col, y + cell * row);
	            }
	        }

	        for (col = 1; col <= (width - cell * 2) / cell + 1; col++) {
	            GraphicsUtil.drawRotatedRegion(g, sheet, cell, 0, cell, cell, 0, x + cell * col, y);
	            GraphicsUtil.drawRotatedRegion(g, sheet, cell, 0, cell, cell, 1, x + cell * col, y + height - cell);
	        }

	        for (row = 1; row <= (height - cell * 2) / cell + 1; row++) {
	            GraphicsUtil.drawRotatedRegion(g, sheet, 0, cell, cell, cell, 0, x, y + cell * row);
	            GraphicsUtil.drawRotatedRegion(g, sheet, 0, cell, cell, cell, 2, x + width - cell, y + cell * row);
	        }

	        GraphicsUtil.drawRotatedRegion(g, sheet, 0, 0, cell, cell, 0, x, y);
	        GraphicsUtil.drawRotatedRegion(g, sheet, 0, 0, cell, cell, 1, x, y + height - cell);
	        GraphicsUtil.drawRotatedRegion(g, sheet, 0, 0, cell, cell, 2, x + width - cell, y);
	        GraphicsUtil.drawRotatedRegion(g, sheet, 0, 0, cell, cell, 3, x + width - cell, y + height - cell);
	        // && binds tighter than ||: this holds for state 36, or for state 35 only when
	        // nextState is 110.
	        if (screenState == 36 || screenState == 35 && nextState == 110) {
	            g.setColor(0);
	            g.drawLine(x + 4, y + 5, x + width - 5, y + 5);
	            g.drawLine(x + 4, y + height - 6, x + width - 5, y + height - 6);
	            g.drawLine(x + 5, y + 4, x + 5, y + height - 5);
	            g.drawLine(x + width - 6, y + 4, x + width - 6, y + height - 5);
	            g.drawRect(x + 5, y + 5, 3, 3);
	            g.drawRect(x + 5, y + height - 9, 3, 3);
	            g.drawRect(x + width - 9, y + 5, 3, 3);
	            g.drawRect(x + width - 9, y + height - 9, 3, 3);
	        }

	    }
	}
