package com.fenroto.client;

import com.fenroto.engine.Hub;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    private int counter;
    static final byte ITEM_LIMIT = 56;
    com.fenroto.engine.VerticalScroller background;
    public static com.fenroto.engine.ResourcePack bgmPlayer;
    public static com.fenroto.engine.ResourcePack coPak;
    public static com.fenroto.engine.ResourcePack currentMenu;
    Image penImage;
    private static Image cachedIcons[];
    Image cardImages[];
    byte equipIds[];
    long lastTime;
    public static int marginY;
    public static int screenWidth;
    public static int offsetX;
    public static int offsetY;
    public static final int colorTable[];
    public static int[] activeUnitIds;
    public int actionIndex;
    public static int[] flags;
    int ballPos[];
    private int spawnPoints[][];
    static int[] attackBonus;
    static int[] defenseBonus;
    static int[] expValues;
    public static int roundCount;
    int chosenIndex;
    public static int attackBase;
    public static int currentTrack;
    public static int checksum;
    int[] baseAttack;
    int[] baseAttack2;
    int[] baseSpeed;
    public int animTimer;
    boolean canUseItem;
    public static boolean timerRunning;
    public boolean flag;
    public boolean[] slotFlags;
    static boolean battleStarted;
    public static boolean battleActive;
    public static byte screenState;
    byte keyStates[];
    byte menuMode;
    byte questCount;
    public byte direction;
    public byte subState;
    public static String statusText;
    String unitNames[];
    boolean isBusy;
    static final String[] questTitles;
    static final String[] goodsMenuLabels;
    static String[] buttonLabels;
    static final String levelReqLabel = "\u7b49\u7ea7\u8981\u6c42\uff1a";
    static final String defeatText = "\u6218\u6597\u5931\u8d25";
    Image armIcon;
    Image backImage;
    Image frontImage;
    Image[] buttonImages;
    public static Image numberImages[];
    static Image tempImage;
    public static Image menuDataImage;
    public static Image armorFrameImage;
    public static Image armRoleImage;
    public int frameIndex;
    int actionsTaken;
    public static byte nextState;
    static int battleResult;
    byte phase;
    static final byte VALUE_9 = 9;
    static final byte MENU_ROWS = 10;
    static final byte VALUE_12 = 12;
    static final byte VALUE_30 = 30;
    static final byte VALUE_110 = 110;
    public static Vector units;
    public static boolean keyLeft;
    public static boolean hidePanel;
    public static boolean introPending;
    public static String[] itemNames;
    public static String[] itemDescriptions;
    public static String itemUseMessages[];
    private static int nullCount;
    public static int globalCounter;
    public int selectedIndex2;
    static byte[][] equipIds2;
    static byte[] bagItemIds;
    static int[] itemCounts;
    static int[] availableCounts;
    public static int[] unitLevels;
    public static int[] currentHp;
    public static int[] unitMaxHp;
    public static int[] unitMp;
    public static int[] unitMaxMp;
    public static int[] atkValues;
    public static int attackBuf[];
    public static int baseHit[];
    public static byte compatMatrix[][];
    GridMenu itemMenu;
    GridMenu commandMenu;
    GridMenu inventoryPanel;
    GridMenu confirmMenu;
    GridMenu confirmMenu3;
    GridMenu cancelMenu;
    GridMenu bottomPanel2;
    public static GridMenu backgroundMusic;
    GridMenu actionMenu;
    GridMenu bottomPanel;
    GridMenu dialogMenu;
    GridMenu equipMenu;
    GridMenu bagMenu;
    GridMenu buyMenu;
    GridMenu exitMenu;
    GridMenu equipConfirmMenu;
    GridMenu equipActionMenu;

    public void onCommand(Object menu2, int commandIndex, int selectedIndex) {
        switch(commandIndex) {
         default:
             break;

         case 1: // '\001'
             if (menu2 == equipConfirmMenu)
                 showItemInfo();
             else
             if (menu2 == itemMenu) {
                 switch(selectedIndex) {
                  case 0: // '\0'
                      createPanel(questTitles[flags[0]], 1);
                      break;

                  default:
                      return;
                 }
                 return;
             } else
             if (menu2 == bagMenu)
                 if (bagItemIds[bagMenu.getSelectedIndex()] < 0) {
                     background = null;
                     createPanel("没有任何物品", 0);
                 } else {
                     createPanel((new StringBuffer()).append(itemNames[bagItemIds[bagMenu.getSelectedIndex()]]).append("\327").append(availableCounts[bagItemIds[bagMenu.getSelectedIndex()]]).append("\n").append(itemDescriptions[bagItemIds[bagMenu.getSelectedIndex()]]).toString(), 0);
                 }
             break;

         case 0: // '\0'
             if (menu2 == commandMenu) {
                 selectMode(selectedIndex);
             } else
             if (menu2 == inventoryPanel) {
                 chosenIndex = inventoryPanel.getSelectedIndex();
                 showOptionMenu();
             } else
             if (menu2 == confirmMenu) {
                 onShopAction(selectedIndex);
             } else
             if (menu2 == dialogMenu) {
                 onResume(selectedIndex);
             } else
             if (menu2 == bottomPanel) {
                 // The chosen slot is acted on only when hasRecordStore accepts it. Images and
                 // both panels are released before the screen switches.
                 if (hasRecordStore(selectedIndex)) {
                     screenState = 16;
                     releaseImages();
                     bottomPanel = null;
                     bottomPanel2 = null;
                     battleStarted = false;
                     switchScreen(true, selectedIndex);
                     actionIndex = 0;
                 }
             } else
             if (menu2 == actionMenu) {
                 setupTeamSlots(selectedIndex);
             } else
             if (menu2 == bottomPanel2) {
                 onMenuAction(selectedIndex);
             } else
             if (menu2 == backgroundMusic) {
                 onSubAction(selectedIndex);
             } else
             if (menu2 == equipActionMenu) {
                 switch(selectedIndex) {
                     case 1: // '\001'
                         frameIndex = equipMenu.getSelectedIndex();
                         // Case 1 unequips: the item's effect is removed with -1 and the slot is
                         // marked -1 (empty), then the unit's stats are recomputed. Case 0 opens
                         // the list of items that can be equipped, but only when hasAvailableItems
                         // reports some.
                         int unitIndex = getCharacter(selectedIndex2).kind;
                         useItem(unitIndex, equipIds2[unitIndex][frameIndex], frameIndex, -1);
                         equipIds2[unitIndex][frameIndex] = -1;
                         equipActionMenu = null;
                         applyEquipment(selectedIndex2);
                         equipMenu.makeFocused();
                         screenState = 19;
                         break;

                     case 0: // '\0'
                         if (hasAvailableItems()) {
                             equipActionMenu = null;
                             openEquipMenu(); // 选择装备
                         } else {
                             Hub.buffers.showMessage("还没有这种装备！", 0, false);
                         }
                         break;
                 }
             } else
             if (menu2 == bagMenu) {
                 // The item type is read from column 1 of the width table: types 0 to 4 and type
                 // 25 are refused with a message, types above 17 are used at once with no target,
                 // and types 5 to 17 first ask which unit to apply them to.
                 if (bagItemIds[bagMenu.getSelectedIndex()] >= 0 && itemCounts[bagItemIds[bagMenu.getSelectedIndex()]] > 0)
                     if (getWidthEntry(bagItemIds[bagMenu.getSelectedIndex()], 1) <= 4) {
                         Hub.buffers.showMessage("武器装备无法在此使用！", 0, false);
                     } else
                     if (getWidthEntry(bagItemIds[bagMenu.getSelectedIndex()], 1) == 25) {
                         Hub.buffers.showMessage("任务物品无法使用！", 0, false);
                     } else
                     if (getWidthEntry(bagItemIds[bagMenu.getSelectedIndex()], 1) > 17) {
                         canUseItem = true;
                         byte itemIndex = bagItemIds[bagMenu.getSelectedIndex()];
                         // Type 18 is refused while battleResult is -1 and otherwise clears
                         // timerRunning. Type 19 is refused while battleResult is 0 and otherwise
                         // sets battleActive. Any other type above 17 passes straight through.
                         if (getWidthEntry(itemIndex, 1) == 18) {
                             if (battleResult == -1) {
                                 canUseItem = false;
                                 Hub.buffers.showMessage("无法使用该物品！", 1000, false);
                             } else {
                                 timerRunning = false;
                             }
                         } else
                         if (getWidthEntry(itemIndex, 1) == 19) {
                             if (battleResult == 0) {
                                 canUseItem = false;
                                 Hub.buffers.showMessage("无法使用该物品！", 1000, false);
                             } else {
                                 battleActive = true;
                             }
                         }
                         if (canUseItem) {
                             int itemIndex2 = itemIndex;
                             // When the count reaches zero, the bag slot is cleared in both
                             // bagItemIds and the menu's tileIndices. It becomes -1 there so later
                             // lookups treat it as empty, and the panel switches to the empty-bag
                             // text.
                             itemCounts[itemIndex2]--;
                             if (itemCounts[itemIndex2] <= 0) {
                                 itemCounts[itemIndex2] = 0;
                                 availableCounts[itemIndex2] = 0;
                                 bagItemIds[bagMenu.getSelectedIndex()] = -1;
                                 bagMenu.extras = itemCounts;
                                 bagMenu.tileIndices[bagMenu.getSelectedIndex()] = -1;
                                 background = null;
                                 createPanel("没有任何物品", 0);
                             } else {
                                 availableCounts[itemIndex2] = itemCounts[itemIndex2];
                                 createPanel((new StringBuffer()).append(itemNames[bagItemIds[bagMenu.getSelectedIndex()]]).append("\327").append(availableCounts[bagItemIds[bagMenu.getSelectedIndex()]]).append("\n").append(itemDescriptions[bagItemIds[bagMenu.getSelectedIndex()]]).toString(), 0);
                             }
                             if (cancelMenu != null) {
                                 cancelMenu = null;
                                 System.gc();
                             }
                             bagMenu.makeFocused();
                             screenState = 22;
                         }
                     } else {
                         // The target list has one row per unit, in the order of units. Its
                         // selected index is later passed as unitIndex to the apply helpers.
                         unitNames = new String[units.size()];
                         for (int i = 0; i < units.size(); i++) {
                             Actor actor = (Actor)units.elementAt(i);
                             unitNames[i] = actor.name;
                             Object obj = null;
                         }
                         cancelMenu = new GridMenu(null, unitNames, 0, 0, units.size(), 1, 63);
                         cancelMenu.rowHeight = 20;
                         cancelMenu.cellWidth = 63;
                         cancelMenu.originX = offsetX + 30;
                         cancelMenu.originY = offsetY + 50;
                         cancelMenu.centerVertically();
                         cancelMenu.centerHorizontally();
                         cancelMenu.reset();
                         cancelMenu.makeFocused();
                         screenState = 21;
                     }
             } else
             if (menu2 == cancelMenu) {
                 byte itemIndex = bagItemIds[bagMenu.getSelectedIndex()];
                 int unitIndex = cancelMenu.getSelectedIndex();
                 canUseItem = true;
                 // canUseItem is set to true just above, and the apply helpers set it to false
                 // when they refuse. The stock is only decremented if it is still true afterwards,
                 // so a refused use costs nothing.
                 if (itemIndex >= 0 && getWidthEntry(itemIndex, 1) >= 5 && getWidthEntry(itemIndex, 1) <= 19) {
                     // Type mapping: 5 heals HP, 6 restores MP, 7 does both, 8 to 10 pass bonus
                     // types 1 to 3, 11 to 15 pass effect ids 1 to 5, and 16 and 17 pass 1 and 2.
                     // For example, type 12 calls applyItemEffect with 2.
                     if (getWidthEntry(itemIndex, 1) == 5)
                         applyHealItem(unitIndex, itemIndex);
                     else
                     if (getWidthEntry(itemIndex, 1) == 6)
                         applyRestoreItem(unitIndex, itemIndex);
                     else
                     if (getWidthEntry(itemIndex, 1) == 7) {
                         applyHealItem(unitIndex, itemIndex);
                         applyRestoreItem(unitIndex, itemIndex);
                     } else
                     if (getWidthEntry(itemIndex, 1) >= 8 && getWidthEntry(itemIndex, 1) <= 10)
                         applyEquipBonus(unitIndex, itemIndex, getWidthEntry(itemIndex, 1) - 7);
                     else
                     if (getWidthEntry(itemIndex, 1) >= 11 && getWidthEntry(itemIndex, 1) <= 15)
                         applyItemEffect(unitIndex, itemIndex, getWidthEntry(itemIndex, 1) - 10);
                     else
                     if (getWidthEntry(itemIndex, 1) == 16 || getWidthEntry(itemIndex, 1) == 17)
                         consumeItem(unitIndex, getWidthEntry(itemIndex, 1) - 15);
                     if (canUseItem) {
                         itemCounts[itemIndex]--;
                         // Unlike the direct-use path, availableCounts is copied before the zero
                         // check. When stock runs out both arrays end at 0.
                         availableCounts[itemIndex] = itemCounts[itemIndex];
                         if (itemCounts[itemIndex] <= 0) {
                             itemCounts[itemIndex] = 0;
                             bagItemIds[bagMenu.getSelectedIndex()] = -1;
                             bagMenu.extras = itemCounts;
                             bagMenu.tileIndices[bagMenu.getSelectedIndex()] = -1;
                             background = null;
                             createPanel("没有任何物品", 0);
                         } else {
                             createPanel((new StringBuffer()).append(itemNames[bagItemIds[bagMenu.getSelectedIndex()]]).append("\327").append(availableCounts[bagItemIds[bagMenu.getSelectedIndex()]]).append("\n").append(itemDescriptions[bagItemIds[bagMenu.getSelectedIndex()]]).toString(), 0);
                         }
                     }
                 }
                 
                 // When battleResult is -1, using an item leaves the bag: cooldowns tick for
                 // activeUnitIds[0] and the screen moves to state 15. Otherwise focus returns to
                 // the bag at state 22.
                 if (canUseItem) {
                     if (battleResult == -1)
                     {
                         tickCooldowns(activeUnitIds[0]);
                         dropSelected();
                         clearSoundRefs();
                         introPending = true;
                         screenState = 15;
                     }
                     else {
                         if (cancelMenu != null) {
                            cancelMenu = null;
                            System.gc();
                         }
                         bagMenu.makeFocused();
                         screenState = 22;
                     }
                 }
             } else
             if (menu2 == equipConfirmMenu) {
                 equipItem();
             }
             break;
        }
    }

    public void showItemInfo() {
        int selectedItem = equipConfirmMenu.getSelectedIndex();
        int unitIndex = getCharacter(selectedIndex2).kind;
        // Column 6 of the width table holds the item's required level. recountItems runs before
        // availableCounts is read for the count shown.
        int level = getWidthEntry(equipIds[selectedItem], 6);
        String canEquip;
        if(unitLevels[unitIndex] >= level) canEquip = "\u5df2\u7ecf\u53ef\u4ee5\u88c5\u5907";
        else canEquip = "\u6682\u65f6\u65e0\u6cd5\u88c5\u5907";
        recountItems();
        StringBuffer sb = new StringBuffer();
        sb.append(itemNames[equipIds[selectedItem]]).append("\u00d7").append(availableCounts[equipIds[selectedItem]]).append("\uff1a\n").append(levelReqLabel).append(level).append("\n").append(itemDescriptions[equipIds[selectedItem]]).append("\n").append(canEquip);
        createPanel(sb.toString(), 2);
    }

    public void equipItem() {
        frameIndex = equipMenu.getSelectedIndex();
        int index = equipConfirmMenu.getSelectedIndex();
        int unitIndex = getCharacter(selectedIndex2).kind;
        int itemLevel = getWidthEntry(equipIds[index], 6);
        byte oldItem = equipIds2[unitIndex][frameIndex];
        // The level check comes first, so a refused equip leaves the slot and the stats unchanged.
        if(unitLevels[unitIndex] < itemLevel) {
            Hub.buffers.showMessage("\u7b49\u7ea7\u4e0d\u8db3\u65e0\u6cd5\u88c5\u5907", 0, false);
            return;
        }
        // The old item's effect is removed (-1) before the slot is overwritten, and the new item's
        // effect is added (+1) after. Swapping these steps would remove the new item's effect
        // instead of the old one's. oldItem is -1 when the slot was empty and is passed on as is.
        useItem(unitIndex, oldItem, frameIndex, -1);
        equipIds2[unitIndex][frameIndex] = equipIds[index];
        useItem(unitIndex, equipIds2[unitIndex][frameIndex], frameIndex, 1);
        applyEquipment(selectedIndex2);
        equipMenu.makeFocused();
        screenState = 19;
        Hub.buffers.showMessage("\u88c5\u5907\u6210\u529f\uff01", 0, false);
    }

    public void onKeyAction(int key) {
       switch (key) {
       case 5: // '\005'
       case 6: // '\006'
       case 53:
           // Button images are dropped first, then each image is loaded only if it is still null,
           // so repeated presses do not reload them.
           for(int i = 0; i < buttonImages.length; i++) buttonImages[i] = null;
           if(armIcon == null) armIcon = coPak.getImage("/arm.png");
           if(numberImages[0] == null) numberImages[0] = loadImage("/num1_1.png");
           if(numberImages[1] == null) numberImages[1] = loadImage("/num2_1.png");
           if(numberImages[2] == null) numberImages[2] = loadImage("/num2_2.png");
           if(numberImages[3] == null) numberImages[3] = loadImage("/num2_3.png");
           if(penImage == null) penImage = loadImage("/pen.png");
           // Each team member gets a card chosen by its kind, for example kind 3 loads "/t3.png".
           // Card slots beyond the team size get "/tnull.png".
           for(int i = 0; i < cardImages.length; i++)
               if(i < units.size()) {
            	   Actor actor = (Actor)units.elementAt(i);
		           if(cardImages[i] == null) cardImages[i] = loadImage((new StringBuffer()).append("/t").append(actor.kind).append(".png").toString());
               } else {
		           if(cardImages[i] == null) cardImages[i] = loadImage("/tnull.png");
               }
           updateByPhase();
           break;
           
       case 7: // '\007'
       case -11: 
           for(int i = 0; i < buttonImages.length; i++) buttonImages[i] = null;
           // The back key drops both the button images and the cached icons. loadMenuImages
           // reloads them only when slot 0 is null.
           for(int i = 0; i < cachedIcons.length; i++) cachedIcons[i] = null;
           screenState = 18;
           break;
           
       case 3: // '\003'
       case 52:
           // direction cycles through 0 to 4 and wraps at both ends.
           direction--;
           if(direction < 0) direction = 4;
           break;
           
       case 4: // '\004'
       case 54:
           direction++;
           if(direction > 4) direction = 0;
           break;
       }
       
    }

    public void onListKey(int lastKey) {
       switch (lastKey) {
       case 3: // '\003'
       case 52:
           // The unit index wraps around: stepping left from 0 goes to the last unit, and stepping
           // right past the last goes to 0.
           selectedIndex2--;
           if(selectedIndex2 < 0) selectedIndex2 = units.size() - 1;
           showSubMenu(selectedIndex2, 0);
           break;
           
       case 4: // '\004'
       case 54:
           selectedIndex2++;
           if(selectedIndex2 >= units.size()) selectedIndex2 = 0;
           showSubMenu(selectedIndex2, 0);
           break;
       }
       // The left and right keys above change the unit even when buyMenu is null. The back and
       // confirm keys below are handled only while buyMenu exists.
       if(buyMenu == null) return;
       buyMenu.handleKey(lastKey);
       switch (lastKey) {
       default:
           break;
           
       case 7: // '\007'
       case -11: 
           releaseImages();
           selectedIndex2 = 0;
           buyMenu = null;
           System.gc();
           loadMenuImages();
           break;
           
       case 5: // '\005'
       case 53:
           if(buyMenu.keyEnabled)
           {
               // An index of -1 means nothing is selected, and the confirm key is then ignored.
               if (buyMenu.getSelectedIndex() == -1) return;
               // compatMatrix maps a unit kind and a menu position to an entry. Column 1 of that
               // entry set to 1 opens submenu id from column 4; any other value shows the entry's
               // use message.
               actionsTaken = compatMatrix[((Actor)units.elementAt(selectedIndex2)).kind][buyMenu.getSelectedIndex()];
               if (getOffsetEntry(actionsTaken, 1) == 1) openSubMenu(getOffsetEntry(actionsTaken,4)); 
               else {
                   String msg = itemUseMessages[actionsTaken];
                   Hub.buffers.showMessage(msg, 0, false);
               }
           }
           
           break;
       }
       
    }

    public void onExitKey(int key) {
       if(bagMenu != null) bagMenu.handleKey(key);
       switch (key) {
       case -11: 
       case 7: // '\007'
           releaseImages();
           if(bagMenu != null) bagMenu = null;
           System.gc();
           // loadMenuImages sets screenState to 7, so the state 15 branch below runs only when
           // battleResult is not 0.
           if(battleResult == 0) loadMenuImages();
           else screenState = 15;
           if(screenState == 15) {
               backgroundMusic.makeFocused();
               introPending = true;
           }
           break;
       }
    }


    public void onItemKey(int key) {
       switch (key) {
       case 3: // '\003'
       case 52:
           selectedIndex2--;
           if(selectedIndex2 < 0) selectedIndex2 = units.size() - 1;
           reloadMap();
           break;
           
       case 4: // '\004'
       case 54:
           selectedIndex2++;
           if(selectedIndex2 >= units.size()) selectedIndex2 = 0;
           reloadMap();
           break;
       }
       if(equipMenu != null) equipMenu.handleKey(key);
       switch (key) {
       case 7: // '\007'
       case -11: 
           releaseImages();
           confirmMenu3 = null;
           // The tile sheet is dropped before the menu, and gc is called before menu images are
           // reloaded.
           equipMenu.tileSheet = null;
           equipMenu = null;
           selectedIndex2 = 0;
           System.gc();
           loadMenuImages();
           break;
           
       case 6: // '\006'
       case 5: // '\005'
       case 53:
           frameIndex = equipMenu.getSelectedIndex();
           int unitIndex = getCharacter(selectedIndex2).kind;
           // An empty slot (-1) opens the list of items that can be equipped. A filled slot opens
           // the item menu instead.
           if(equipIds2[unitIndex][frameIndex] == -1) {
        	   if (hasAvailableItems())
        		   openEquipMenu();
        	   else
        		   Hub.buffers.showMessage("还没有这种装备！", 0, false);
           }
           else
               openItemsMenu();
           break;
       }
       
    }

    public void openEquipMenu() {
        // equipIds is replaced with the current list of available items. showItemInfo then
        // describes the first entry right away, and nextState 19 leads back to the equipment
        // screen.
        equipIds = getAvailableItems();
        equipConfirmMenu = new GridMenu(armIcon, equipIds, 8, 10, 62, 80 + marginY, 1, equipIds.length);
        equipConfirmMenu.cellWidth = 24;
        equipConfirmMenu.rowHeight = 24;
        equipConfirmMenu.animated = false;
        equipConfirmMenu.makeFocused();
        showItemInfo();
        nextState = 19;
        screenState = 120;
    }

    public void openMainMenu() {
        // All five save slots are loaded before the five-row menu is built.
        for(int i = 0; i < 5; i++) loadSave(i);

        actionMenu = new GridMenu(null, buttonLabels, 0, 0, 5, 1, 150);
        actionMenu.animated = false;
        actionMenu.leftAlign = true;
        actionMenu.centerVertically();
        actionMenu.centerHorizontally();
        actionMenu.makeFocused();
        nextState = 14;
        screenState = 34; 
    }

    public void openTitleMenu() {
        // The menu receives a copy, not the static goodsMenuLabels array itself.
        String goodsMenuLabels2[] = new String[goodsMenuLabels.length];
        for(int i=0; i<goodsMenuLabels.length; i++)
            goodsMenuLabels2[i] = goodsMenuLabels[i];
        bottomPanel2 = new GridMenu(null, goodsMenuLabels2, 0, 0, 5, 1, 110);
        bottomPanel2.animated = false;
        bottomPanel2.makeFocused();
        bottomPanel2.centerVertically();
        bottomPanel2.centerHorizontally();
        nextState = 18; 
        screenState = 14;
    }

    public void openSubMenu(int submenuId) {
        // Id 1 lists the units plus two fixed entries at the end, and id 2 lists three fixed
        // entries. Only these two ids build a new exitMenu.
        if(submenuId == 1) {
            String subMenuLabels_2[] = new String[units.size() + 2];
            for(int i = 0; i < units.size(); i++) {
                Actor actor = (Actor)units.elementAt(i);
                subMenuLabels_2[i] = actor.name;
                Object obj = null;
            }

            subMenuLabels_2[subMenuLabels_2.length - 1] = "\u8FD4\u56DE";
            subMenuLabels_2[subMenuLabels_2.length - 2] = "\u63CF\u8FF0";
            exitMenu = new GridMenu(null, subMenuLabels_2, 0, 0, subMenuLabels_2.length, 1, 63);
            Object obj1 = null;
        } else
        if(submenuId == 2) {
            String subMenuLabels_2[] = new String[3];
            subMenuLabels_2[0] = "使用";
            subMenuLabels_2[1] = "描述";
            subMenuLabels_2[2] = "返回";
            exitMenu = new GridMenu(null, subMenuLabels_2, 0, 0, subMenuLabels_2.length, 1, 63);
            Object obj2 = null;
        }
        exitMenu.makeFocused();
        exitMenu.centerVertically();
        exitMenu.centerHorizontally();
        nextState = 12; 
        screenState = 119;
    }

    public void openQuestMenu() {
        // questCount must be at least 1, since entry 0 is always written. At most 4 rows are shown
        // at once.
        String itemMenuLabels[] = new String[questCount];
        itemMenuLabels[0] = "剧情任务";        
        itemMenu = new GridMenu(null, itemMenuLabels, 0, marginY + 48, itemMenuLabels.length >= 4 ? 4 : itemMenuLabels.length, 1, 128);
        itemMenu.centerHorizontally();
        itemMenu.makeFocused();
        itemMenu.animated = false;
        // flags[0] selects which quest title is shown in the panel.
        createPanel(questTitles[flags[0]], 1);
        nextState = 18; 
        screenState = 20;
    }

    public void restartScreen() {
        nextState = 18;
        showSubMenu(0, 0);
    }

    public void useItem2() {
        if(armorFrameImage == null) armorFrameImage = loadImage("/armf.png");
        // When hasActiveRage is false, only the empty-bag text is shown and no menu is opened.
        if(hasActiveRage()) {
			openNewMenu();
            createPanel((new StringBuffer()).append(itemNames[bagItemIds[bagMenu.getSelectedIndex()]]).append("\327").append(availableCounts[bagItemIds[bagMenu.getSelectedIndex()]]).append("\n").append(itemDescriptions[bagItemIds[bagMenu.getSelectedIndex()]]).toString(), 0);
        } else {
            createPanel("没有任何物品", 0);
        }
        nextState = 18; 
        screenState = 22;      
    }

    public void loadMenuImages() {
        if(buttonImages[0] == null) {
            for(int i = 0; i < buttonImages.length; i++) buttonImages[i] = loadImage((new StringBuffer()).append("/gm").append(i).append(".png").toString());

        }
        if(cachedIcons[0] == null) {
            // Icon file numbers start at 1 while button files start at 0. With 3 icons the files
            // are "/mt1.png" to "/mt3.png".
            for(int i = 0; i < cachedIcons.length; i++) cachedIcons[i] = loadImage((new StringBuffer()).append("/mt").append(i + 1).append(".png").toString());

        }
        nextState = 18; 
        screenState = 7;
    }

    public void openArmyMenu() {
        if(armorFrameImage == null) armorFrameImage = loadImage("/armf.png");
        if(armRoleImage == null) armRoleImage = loadImage("/armrole.png");
        if(menuDataImage == null) menuDataImage = loadImage("/menudata.png");
        // The equipment grid is built over keyStates, with cell positions taken from spawnPoints
        // and ballPos. applyEquipment(0) shows the first unit.
        equipMenu = new GridMenu(armIcon, keyStates, 8, 10, 0, 0, 5, 1);
        equipMenu.computeCellPositions(spawnPoints, ballPos);
        equipMenu.makeFocused();
        equipMenu.animated = false;
        equipMenu.highlighted = true;
        applyEquipment(0);
        nextState = 18; 
        screenState = 19;
    }

    public void releaseImages() {

        // armIcon, armorFrameImage and the bag tile sheet are kept while battleResult is -1. All
        // other images listed here are always released.
        if(battleResult != -1) {
            armIcon = null;
            armorFrameImage = null;
            if(bagMenu != null) bagMenu.tileSheet = null;
        }
        for(int i = 0; i < numberImages.length; i++) numberImages[i] = null;

        armRoleImage = null;
        menuDataImage = null;
        penImage = null;
        for(int i = 0; i < cardImages.length; i++) cardImages[i] = null;

        System.gc();
    }

    public void openEquipList() {
        for(int i = 0; i < 5; i++) loadSave(i);

        // When nextState is 110 the panel width follows the screen (screenWidth - 40). Otherwise
        // it is a fixed 150.
        if(nextState ==110) {
            bottomPanel = new GridMenu(null, buttonLabels, 0, 0, 5, 1, screenWidth - 40);
        } else bottomPanel = new GridMenu(null, buttonLabels, 0, 0, 5, 1, 150);
        bottomPanel.animated = false;
        bottomPanel.leftAlign = true;
        bottomPanel.centerVertically();
        bottomPanel.centerHorizontally();
        bottomPanel.makeFocused();
        screenState = 35;
    }

    public void applyHealItem(int unitIndex, int itemId) {
        Actor actor = (Actor)units.elementAt(unitIndex);
        if(actor.disabled)
        {
            canUseItem = false; 
            Hub.buffers.showMessage("无法使用该物品！", 1000, false);
        }
        else
        {
            int actorKind = actor.kind;
            // HP is raised by column 7 and clamped to the maximum. For example, 80 HP with a
            // maximum of 100 and a value of 50 gives 100.
            currentHp[actorKind] += getWidthEntry(itemId, 7);
            if(currentHp[actorKind] > unitMaxHp[actorKind]) currentHp[actorKind] = unitMaxHp[actorKind];
        }
    }

    public void applyRestoreItem(int unitIndex, int itemId) {
        Actor actor = (Actor)units.elementAt(unitIndex);
        if(actor.disabled)
        {
            canUseItem = false; 
            Hub.buffers.showMessage("无法使用该物品！", 1000, false);
        }
        else
        {
            int actorKind = actor.kind;
            // Same clamp as HP, using column 8 and the MP maximum.
            unitMp[actorKind] += getWidthEntry(itemId, 8);
            if(unitMp[actorKind] > unitMaxMp[actorKind]) unitMp[actorKind] = unitMaxMp[actorKind];
        }
    }

    public void applyEquipBonus(int unitIndex, int itemId, int bonusType) {
        Actor actor = (Actor)units.elementAt(unitIndex);
        // Stat items are refused while battleResult is 0 or when the target actor is disabled.
        if(battleResult == 0 || actor.disabled)
        {
            canUseItem = false; 
            Hub.buffers.showMessage("无法使用该物品！", 1000, false);
        }
        else
        {
            int actorKind = actor.kind;
            if(bonusType == 1)
            {
                // Bonus type 1 adds 1 to attackBonus only when unitIndex (a position in units)
                // equals activeUnitIds[0].
                attackBonus[actorKind] = getWidthEntry(itemId, 2);
                if(unitIndex == activeUnitIds[0]) attackBonus[actorKind]++;
                // Each stat is rebuilt from its base value, so using the item twice does not
                // compound the percentage. Integer division truncates: a base of 45 with 20 in
                // column 9 gives 45 + 900/100 = 54.
                attackBuf[actorKind] = baseAttack[actorKind];
                attackBuf[actorKind] += (attackBuf[actorKind] * getWidthEntry(itemId, 9)) / 100;
            } else
            if(bonusType == 2)
            {
                defenseBonus[actorKind] = getWidthEntry(itemId, 2);
                baseHit[actorKind] = baseAttack2[actorKind];
                baseHit[actorKind] += (baseHit[actorKind] * getWidthEntry(itemId, 10)) / 100;
            } else
            if(bonusType == 3)
            {
                expValues[actorKind] = getWidthEntry(itemId, 2);
                // Bonus type 3 is a flat addition from column 11, not a percentage.
                atkValues[actorKind] = baseSpeed[actorKind];
                atkValues[actorKind] += getWidthEntry(itemId, 11);
            }
        }
    }
}
