package com.fenroto.client;

import com.fenroto.engine.Hub;
import com.fenroto.engine.ResourcePack;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
   public static boolean restartRequested;
   boolean choicePending;
   public static ResourcePack resources;
   private Image mapImage;
   Image[] leftPanel;
   long lastTime;
   public static int marginY;
   public static final int[] colorTable;
   public static int[] activeUnitIds;
   public int actionIndex;
   public static int marginX;
   int shopMode;
   int chosenIndex;
   public static int frameCount;
   public static int tickCount;
   public static int stepCount;
   int playerLevel;
   public static int battleTurn;
   int[] cooldowns;
   public int currentLevel2;
   public int cursorRow;
   public int cursorColumn;
   public static int selectedIndex;
   public boolean waiting;
   public boolean[] activeFlags;
   public boolean busy2;
   public static boolean[] flags2;
   public static byte screenState;
   byte[] keyStates;
   public byte direction;
   public byte menuLevel;
   String playerName;
   public static String message;
   boolean loading;
   static String[] buttonLabels;
   static String[] pendingTexts;
   static final String[] menuOptions;
   static final String levelRequirementLabel = "\u7b49\u7ea7\u8981\u6c42\uff1a";
   Image itemSheet;
   Image panelImage;
   public static Image[] numberImages;
   static Image backgroundImage;
   public static byte nextState;
   byte returnState;
   static final byte STATE_9 = 9;
   static final byte STATE_12 = 12;
   static final byte STATE_30 = 30;
   static final byte KEY_DOWN = 31;
   static final byte stateSaveGame = 109;
   static final byte DEFAULT_SEED = 117;
   public static Vector units;
   public static Actor[] enemies;
   public static boolean keyUp;
   public static boolean downPressed;
   public static boolean keyDown;
   public static boolean keyLeft;
   public static boolean busy;
   public static boolean clearInput;
   public static boolean hidePanel;
   public static boolean introPending;
   public static int lastSelected2;
   public static String itemLabel;
   public static String[] itemNames;
   public static String[] itemDescriptions;
   public static boolean canEscape;
   private static int nullCount;
   public static byte[] itemCounts2;
   int[] battleStats;
   long[] timestamps;
   public static int gold2;
   public int selectedIndex2;
   static byte[][] equipIds2;
   static byte[] armLevels;
   static int[] itemCounts;
   static int[] availableCounts;
   static byte[] armFlags;
   static int[] armCosts;
   public static int[] unitLevels;
   public static int[] bonusTable;
   public static int[] attackBuf;
   public static byte[][] compatMatrix;
   public static int totalCount;
   GridMenu inventoryPanel;
   GridMenu confirmMenu;
   GridMenu skillMenu;
   GridMenu bottomPanel2;
   public static GridMenu activeMenu;
   public static GridMenu backgroundMusic;
   GridMenu statusMenu;
   GridMenu dialogMenu;
   GridMenu equipMenu;
   GridMenu itemMenu;
   GridMenu buyMenu;
   GridMenu confirmMenu2;
   GridMenu optionMenu;
   GridMenu detailMenu;
   GridMenu bagMenu;

   public int calcUpgradeCost(int var1, int var2) {
      // Entry 3 above 10000 is a percentage of attackBuf. Example: 10150 with attackBuf 200 costs
      // 200 × 150 / 100 = 300.
      if(getOffsetEntry(var1, 3) > 10000) {
         return attackBuf[var2] * (getOffsetEntry(var1, 3) - 10000) / 100;
      } else if(getOffsetEntry(var1, 6) == 0) {
         return getOffsetEntry(var1, 3);
      } else {
         // Compound growth, rounded down at each step. Example: entry 3 = 100, entry 6 = 10, level
         // 3 gives 110, then 121 after one loop pass, plus entry 7 × 2.
         long var3 = getOffsetEntry(var1, 3) * (100 + getOffsetEntry(var1, 6)) / 100;
         long var5;

         // The loop runs level − 2 times, so with the step above the rate is applied level − 1
         // times in all.
         for(int var7 = 0; var7 < unitLevels[var2] - 2; ++var7) {
            var3 = var3 * (long)(100 + getOffsetEntry(var1, 6)) / (long)100;
         }

         var5 = var3;
         // At level 1 the growth is dropped and the flat base is used; the entry 7 term is also
         // zero there.
         if(unitLevels[var2] - 1 == 0) {
            var5 = (long)getOffsetEntry(var1, 3);
         }

         return (int)(var5 + (long)(getOffsetEntry(var1, 7) * (unitLevels[var2] - 1)));
      }
   }

   public int rollDropIndex() {
      int var1 = enemies.length;

      for(int var2 = 0; var2 < var1; ++var2) {
         // The unsigned shift clears the sign bit, so the roll is always 0 to 99.
         int var3 = (Hub.random.nextInt() >>> 1) % 100;
         // Entry 19 is a chance out of 100, rolled anew for each enemy. The first enemy in array
         // order that succeeds decides the drop. Without enemies or without any success the result
         // is -1.
         if(getHeightEntry(enemies[var2].kind, 19) > var3) {
            return getHeightEntry(enemies[var2].kind, 18);
         }
      }

      return -1;
   }

   public void leaveScreen() {
      // Focus returns to the first open menu, checked in the order buy, skill, item.
      if(this.buyMenu != null) {
         this.buyMenu.makeFocused();
         this.buyMenu.keyEnabled = true;
      } else if(this.skillMenu != null) {
         this.skillMenu.makeFocused();
      } else if(this.itemMenu != null) {
         this.itemMenu.makeFocused();
      }

      activeMenu = null;
      battleTurn = 0;
      // Setting 16 here lasts only when nextState is 115. Any other value overwrites screenState
      // below.
      if(restartRequested) {
         screenState = 16;
      }

      ScriptPlayer.state = 1;
      System.gc();
      if(nextState != 115) {
         if(nextState == 119) {
            screenState = 119;
            this.optionMenu.makeFocused();
         } else if(nextState == 111) {
            screenState = 111;
            this.confirmMenu.makeFocused();
         } else if(nextState == 112) {
            if(this.shopMode == 0) {
               screenState = 112;
               // When not buying, the inventory panel is dropped and the item menu is rebuilt
               // under state 109.
               this.inventoryPanel.makeFocused();
            } else {
               this.inventoryPanel = null;
               screenState = 109;
               this.showItemMenu();
            }
         } else if(nextState == 34) {
            // State 34 maps back to 18 and drops the status panels.
            this.statusMenu = null;
            this.bottomPanel2 = null;
            screenState = 18;
         } else if(nextState == 120) {
            this.detailMenu.makeFocused();
            screenState = 120;
         } else if(nextState == 121) {
            this.bagMenu.makeFocused();
            screenState = 121;
         } else if(nextState == 19) {
            this.detailMenu = null;
            this.equipMenu.makeFocused();
            screenState = 19;
         } else {
            screenState = nextState;
         }

      }
   }

   // Reads a save slot only far enough to fill its label with the player's name and level.
   private void loadSave(int slot) {
      try {
         // One store per slot, created if absent, so an empty store means an unused slot rather
         // than an error.
         RecordStore rs = RecordStore.openRecordStore(new StringBuffer().append("revolution_").append(
               slot).toString(), true);
         if(rs.getNumRecords() <= 0) {
            buttonLabels[slot] = new StringBuffer().append(
                  pendingTexts[slot]).append("  ").append("没有存档").toString();
            rs.closeRecordStore();
            return;
         }
         byte[] record = rs.getRecord(1);
         ByteArrayInputStream in = new ByteArrayInputStream(record);
         DataInputStream din = new DataInputStream(in);
         // Every field up to the level is read in record order, even those that are thrown away. A
         // field added, removed or resized in the record must be matched here, or the name and
         // level come from the wrong bytes.
         int n1 = din.readShort();
         for (int j = 0; j < n1; j++) {
            din.readInt();
         }
         din.readShort();
         din.readShort();
         din.readShort();
         din.readShort();
         din.readShort();
         din.readShort();
         din.readByte();
         int itemCount2 = din.readByte();
         for (int j = 0; j < itemCount2; j++) {
            din.readInt();
         }
         din.read(new byte[din.readByte()]);
         din.read(new byte[din.readByte()]);
         din.readInt();
         // The sizes of itemCounts and flags2 count fields in the record, so they must be the same
         // as when the record was written.
         for (int j = 0; j < itemCounts.length; j++) {
            din.readInt();
         }
         // Three party slots. Only the cooldown, timestamp and battle stat of each are kept.
         for (int j = 0; j < 3; j++) {
            for (int k = 0; k < 5; k++) {
               din.readByte();
            }
            for (int k = 0; k < 20; k++) {
               din.readByte();
            }
            for (int k = 0; k < 20; k++) {
               din.readByte();
            }
            this.cooldowns[j] = din.readByte();
            din.readByte();
            this.timestamps[j] = din.readLong();
            din.readLong();
            din.readLong();
            this.battleStats[j] = din.readByte();
            din.readInt();
            din.readInt();
            din.readInt();
            din.readInt();
            din.readInt();
            din.readInt();
            din.readInt();
            din.readInt();
            for (int k = 0; k < 16; k++) {
               din.readShort();
            }
         }
         din.readInt();
         din.readInt();
         din.readInt();
         for (int j = 0; j < flags2.length; j++) {
            din.readBoolean();
         }
         this.playerName = din.readUTF();
         buttonLabels[slot] = new StringBuffer().append(pendingTexts[slot]).append("  ").append(this.playerName).toString();
         this.playerLevel = din.readInt();
         din.readByte();
         din.readByte();
         din.readBoolean();
         din.readBoolean();
         din.readInt();
         din.close();
         rs.closeRecordStore();
         in.close();
         din.close();
         in = null;
         din = null;
         record = null;
         System.gc();

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public void keyReleased(int keyCode) {
      // Any key release clears every held direction, whatever the key.
      keyLeft = false;
      keyDown = false;
      downPressed = false;
      keyUp = false;
      clearInput = false;
      this.choicePending = false;
      // Hub.flag is cleared only while in state 18.
      if(screenState == 18) {
         Hub.flag = false;
      }
   }

   public void clearSession() {
   }

   private void useItem() {
      this.resetBattle();
      Actor var1 = Hub.buffers.getActor(lastSelected2);
      if(var1.ready) {
         if(var1.state == Hub.menu.state) {
            var1.turn(Hub.menu.state);
         } else {
            var1.setDirection(Hub.menu.state);
         }
      }

      ScriptPlayer.state = 0;
      screenState = 18;
   }

   public Actor getCharacter(int index) {
      return (Actor)units.elementAt(index);
   }

   private void applyEquipment(int var1) {
      int var2 = this.getCharacter(var1).kind;

      for(int var3 = 0; var3 < 5; ++var3) {
         // An id outside the item range is stored as -1 in both keyStates and the equip tiles.
         if(equipIds2[var2][var3] >= 0 && equipIds2[var2][var3] < itemCounts.length) {
            this.equipMenu.tileIndices[var3] = keyStates[var3] = equipIds2[var2][var3];
         } else {
            keyStates[var3] = -1;
            this.equipMenu.tileIndices[var3] = -1;
         }
      }

   }

   public void openItemsMenu() {
      String[] var1 = new String[menuOptions.length];

      for(int var2 = 0; var2 < menuOptions.length; ++var2) {
         var1[var2] = menuOptions[var2];
      }

      this.bagMenu = new GridMenu((Image)null, var1, 0, 40, 2, 1, 100);
      this.bagMenu.centerHorizontally();
      this.bagMenu.centerVertically();
      screenState = 121;
   }

   public boolean matchesRule(byte var1, byte var2) {
      byte var3 = var1;
      byte var4 = itemCounts2[var3];

      for(int var5 = 0; var5 <= compatMatrix[var3].length; ++var5) {
         if(compatMatrix[var3][var4] == var2) {
            return true;
         }
      }

      return false;
   }

   // Stock of each item minus what the three party slots have equipped.
   public static void recountItems() {
      for(int var0 = 0; var0 < availableCounts.length; ++var0) {
         availableCounts[var0] = itemCounts[var0];
      }

      for(int var4 = 0; var4 < 3; ++var4) {
         for(int var1 = 0; var1 < 5; ++var1) {
            // Only ids 0 to 49 count as equipped. Each equipped copy takes one from the free
            // stock.
            if(equipIds2[var4][var1] >= 0 && equipIds2[var4][var1] < 50) {
               int[] var2 = availableCounts;
               int var3 = equipIds2[var4][var1];
               --var2[var3];
            }
         }
      }

   }

   public byte[] getAvailableItems() {
      int var1 = this.equipMenu.getSelectedIndex();
      int var2 = this.getCharacter(selectedIndex2).kind;
      int var3 = 0;
      byte[] var4 = new byte[5];
      recountItems();

      int var5;
      for(int var6 = 0; var6 < 50; ++var6) {
         // An item qualifies if it has free stock, its entry 1 equals the selected equip slot, and
         // its entry 2 is the unit's kind, or 9, or 3 for any kind except 0.
         if(availableCounts[var6] > 0 && getWidthEntry(var6, 1) == var1 && (getWidthEntry(var6, 2) == var2 || getWidthEntry(var6, 2) == 9 || var2 != 0 && getWidthEntry(var6, 2) == 3)) {
            var5 = var3 + 1;
            var4[var3] = (byte)var6;
            var3 = var5;
         }
      }

      // Trimmed to the exact number of matches.
      byte[] var7 = new byte[var3];

      for(var5 = 0; var5 < var3; ++var5) {
         var7[var5] = var4[var5];
      }

      return var7;
   }

   public boolean hasAvailableItems() {
      int var1 = this.equipMenu.getSelectedIndex();
      int var2 = this.getCharacter(selectedIndex2).kind;
      int var3 = 0;
      byte[] var4 = new byte[5];
      recountItems();

      for(int var5 = 0; var5 < 50; ++var5) {
         if(availableCounts[var5] > 0 && getWidthEntry(var5, 1) == var1 && (getWidthEntry(var5, 2) == var2 || getWidthEntry(var5, 2) == 9 || var2 != 0 && getWidthEntry(var5, 2) == 3)) {
            int var6 = var3 + 1;
            var4[var3] = (byte)var5;
            var3 = var6;
         }
      }

      // Uses the same filter as getAvailableItems, but only reports whether any item matched.
      if(var3 == 0) {
         return false;
      } else {
         return true;
      }
   }

   public GridMenu createItemMenu() {
      byte[] var1 = this.getUsedIndices();
      GridMenu var2 = new GridMenu(this.itemSheet, var1, 8, 10, 50, 66 + marginY, 3, 6);
      // Cells are 24 × 24 pixels, and the stock counts are shown per cell.
      var2.cellWidth = 24;
      var2.rowHeight = 24;
      var2.extras = itemCounts;
      var2.animated = false;
      return var2;
   }

   private void selectMode(int var1) {
      switch(var1) {
      case 0:
         this.shopMode = 0;
         this.showItemMenu();
         break;
      case 1:
         this.shopMode = 1;
         this.showItemMenu();
      }

   }

   private void onShopAction(int var1) {
      switch(var1) {
      case 0:
         this.confirmMenu = null;
         screenState = 112;
         if(this.shopMode == 0) {
            // shopMode 0 buys and 1 sells. A purchase is refused when gold would go negative or
            // the stock is already 99 or more.
            if(gold2 - armCosts[this.chosenIndex] < 0) {
               Hub.buffers.showCaption("\u771f\u9057\u61be\uff0c\u94b1\u4e0d\u591f\uff01", 0, false);
            } else if(itemCounts[armFlags[this.chosenIndex]] >= 99) {
               Hub.buffers.showCaption("\u6570\u91cf\u5df2\u6ee1\uff01", 0, false);
            } else {
               addGold(-armCosts[this.chosenIndex], false);
               Hub.buffers.gainItem(armFlags[this.chosenIndex], false);
               Hub.buffers.showCaption("\u8d2d\u4e70\u6210\u529f\uff01", 0, false);
            }
         } else {
            // Selling pays the listed price back and takes one from stock.
            addGold(armCosts[this.chosenIndex], false);
            int[] var2 = itemCounts;
            int var3 = armFlags[this.chosenIndex];
            --var2[var3];
            Hub.buffers.showCaption("\u5356\u51fa\u6210\u529f\uff01", 0, false);
         }
         break;
      case 1:
         // Showing the description leaves the confirm menu open.
         String var4 = itemDescriptions[armFlags[this.chosenIndex]];
         Hub.buffers.showCaption(var4, 0, false);
         break;
      case 2:
         this.confirmMenu = null;
         this.inventoryPanel.makeFocused();
         screenState = 112;
      }

   }

   private void onResume(int var1) {
      // Only choice 0 resumes. With busy2 set, focus goes to confirmMenu2 ahead of the state-based
      // menus.
      if(var1 == 0) {
         screenState = this.returnState;
         introPending = true;
         this.dialogMenu = null;
         System.gc();
         if(busy2) {
            if(this.confirmMenu2 != null) {
               this.confirmMenu2.makeFocused();
            }
         } else if(screenState == 23 && selectedIndex < 0) {
            this.buyMenu.makeFocused();
         } else if(screenState == 21) {
            this.skillMenu.makeFocused();
         } else if(screenState == 22) {
            this.itemMenu.makeFocused();
         } else if(screenState == 15 && backgroundMusic != null && selectedIndex < 0) {
            backgroundMusic.makeFocused();
         }
      }

   }

   private void setupTeamSlots(int slot) {
      // Here cooldowns holds the party slot map, with -1 for an empty slot. This must be filled
      // before saveGame.
      if(units.size() == 1) {
         this.cooldowns[0] = 0;
         this.cooldowns[2] = this.cooldowns[1] = -1;
      } else {
         Actor var2;
         int var3;
         if(units.size() == 2) {
            this.cooldowns[0] = 0;
            this.cooldowns[2] = -1;

            // Of the first two sprites, the last active one fills slot 1.
            for(var3 = 0; var3 < 2; ++var3) {
               var2 = (Actor)ScriptPlayer.sprites.elementAt(var3);
               if(var2.active) {
                  this.cooldowns[1] = var2.kind;
               }
            }
         } else if(units.size() == 3) {
            for(var3 = 0; var3 < 3; ++var3) {
               this.cooldowns[var3] = var3;
            }
         }
      }

      this.saveGame(slot);
      this.releaseImages();
      this.actionIndex = 0;
   }

   private void onMenuAction(int var1) {
      switch(var1) {
      case 0:
         this.bottomPanel2 = null;
         this.releaseImages();
         screenState = 18;
         break;
      case 1:
         this.openMainMenu();
         break;
      case 2:
         // nextState must be set before openEquipList.
         nextState = 14;
         this.openEquipList();
         break;
      case 3:
         this.buildMainMenu();
         break;
      case 4:
         screenState = -1;
         System.gc();
         this.resetScreen(0);
      }

   }

   private void onSubAction(int var1) {
      switch(var1) {
      case 0:
         backgroundMusic.visible = false;
         this.focusFirst();
         break;
      case 1:
         this.showSubMenu(activeUnitIds[0], 1);
         break;
      case 2:
         this.currentLevel2 = activeUnitIds[0];
         this.tickCooldowns(this.currentLevel2);
         this.clearSoundRefs();
         this.dropSelected();
         introPending = true;
         break;
      case 3:
         // Images load once and are kept for later openings.
         if(numberImages[0] == null) {
            numberImages[0] = this.loadImage("/num1_1.png");
         }

         if(this.mapImage == null) {
            this.mapImage = this.loadImage("/mt2.png");
         }

         this.direction = 1;
         if(this.hasActiveRage()) {
            this.openNewMenu();
            this.createPanel(new StringBuffer().append(itemNames[armLevels[this.itemMenu.getSelectedIndex()]]).append("\u00d7").append(availableCounts[armLevels[this.itemMenu.getSelectedIndex()]]).append("\n").append(itemDescriptions[armLevels[this.itemMenu.getSelectedIndex()]]).toString(), 0);
         } else {
            this.createPanel("没有任何物品", 0);
         }

         // nextState is set to the current screen so that leaveScreen returns here.
         nextState = screenState;
         screenState = 22;
         break;
      case 4:
         // Math.abs of nextInt() % 100 gives 0 to 99, and only 51 to 99 pass, so escape succeeds
         // on 49 of 100 rolls and never when canEscape is false.
         if(Math.abs(Hub.random.nextInt() % 100) > 50 && canEscape) {
            this.leaveScreen();
            this.resetUnitStates();
            this.resetBattle();
            this.clearSession();
            System.gc();
            screenState = 18;
         } else {
            introPending = true;
            Hub.buffers.showCaption("撤退失败！", 1000, false);
            this.tickCooldowns(activeUnitIds[0]);
            this.clearSoundRefs();
            this.dropSelected();
            ScriptPlayer.state = 1;
            screenState = 15;
         }
      }

   }

}
