package com.fenroto.client;

import com.fenroto.engine.GraphicsUtil;
import com.fenroto.engine.Hub;
import com.fenroto.engine.ResourcePack;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen battle canvas. It keeps party and enemy state in static arrays, and handleCommand
 * advances the battle by numeric command.
 */
public class GameCanvas extends FullCanvas implements Runnable {
   private SpriteSheet[] frontSprites;
   private SpriteSheet[] backSprites;
   private SpriteSheet bombSprite;
   private Image background2;
   private boolean effectDone;
   public static ResourcePack bgmPlayer;
   public static ResourcePack coPak;
   public static ResourcePack currentMenu;
   private Image mapImage;
   Image[] cardImages;
   long lastTick;
   public static int screenWidth;
   public static int screenHeight;
   public static final int[] colorTable;
   public static int[] activeUnitIds;
   public static int[] allyOrder;
   public static int[] counters;
   public int cursorX;
   static int[] attackBonus;
   static int[] defenseBonus;
   static int[] expValues;
   public static int[] colorIndexes;
   public static int animStep;
   public static int lastSelected;
   int idleCounter;
   int specialUsed;
   int goldBase;
   public static int combo;
   public static int roundCount;
   int[] baseAttack;
   int[] baseAttack2;
   int[] baseSpeed;
   public int currentLevel2;
   public int dialogTimer;
   public int battleParam;
   public int canvasHeight;
   public int enemyQueueTop;
   public static int selectedIndex;
   public static int focusIndex;
   public int[] deadQueue;
   public int[] deadOrder;
   public int[] enemyCharge;
   boolean healAll;
   boolean allTargets;
   boolean confirmed;
   public boolean allyPhase;
   public boolean[] flags3;
   public boolean rewardPending;
   public boolean busy2;
   static boolean battleStarted;
   public static byte screenState;
   byte difficulty2;
   public byte lastKey;
   public static String mapKey;
   public static String statusText;
   public static String bgmName;
   public static String defeatMessage;
   public static int hoverIndex;
   public String[] rewardMessages;
   public String[] levelUpMessages;
   byte mode;
   public static boolean finalStage;
   public static String currentMusic;
   Image armIcon;
   public static Image[] numberImages;
   static Image barSheet;
   static Image fightBox;
   static Image cursorImage;
   static Image tempImage;
   static Image fightText;
   private Image frontImage;
   private Image backImage;
   public static Image attackImage;
   public static Image portraitImage;
   public static Image blankImage;
   public static Image coinImage;
   public static Image battleBackground;
   public static Image armorFrameImage;
   int healAmount;
   int attackAmount;
   int actionsTaken;
   boolean menuPending;
   public static boolean musicOn;
   public static boolean frontPhase;
   public static boolean showStatus;
   public static boolean retreating;
   public static boolean backPhase;
   public static boolean restartFlag;
   static byte imageCount;
   public static String[] imageNames;
   public static Image[] imageCache;
   static int battleResult;
   byte menuMode;
   static int lastSkillId;
   static final byte MENU_ROWS = 10;
   static final byte MENU_CODE = 106;
   public static Vector units;
   public static Actor[] frontUnits;
   public static Actor[] enemies;
   public static boolean keyUp;
   public static boolean downPressed;
   public static boolean keyDown;
   public static boolean keyLeft;
   public static boolean busy;
   public static boolean hidePanel;
   int actionState;
   public static boolean introPending;
   public static String[] itemNames;
   public static String[] fighterNames;
   public static boolean canEscape;
   static int[] itemCounts;
   static int[] armCosts;
   public static long[] expTotal;
   public static long[] expBase;
   public static int[] unitLevels;
   public static int[] currentHp;
   public static int[] unitMaxHp;
   public static int[] unitMp;
   public static int[] unitMaxMp;
   public static int[] atkValues;
   public static int[] chargeMax;
   public static int[] attackBuf;
   public static int[] baseHit;
   public static boolean dirty;
   public static int animFrame2;
   GridMenu itemMenu;
   GridMenu cancelMenu;
   public static GridMenu backgroundMusic;
   GridMenu bagMenu;
   GridMenu buyMenu;
   GridMenu extraMenu;

   /**
    * Runs one battle command: 24 returns to the title, 25 and 26 carry out the active member's
    * action, 27 and 28 the enemy's, 29 ends the battle, 30 and 31 resume the two actions, and 32
    * grants rewards.
    */
   public void handleCommand(int command) {
      lastSkillId = -1;
      // actionState is kept while frontPhase is set.
      if(!frontPhase) {
         this.actionState = 0;
      }
      switch(command) {
         case 24:
            busy = false;
            screenState = 15;
            playTitleMusic();
            clearCache();
            break;
         case 25:
            musicOn = false;
            frontUnits[activeUnitIds[0]].clearFlags();
            if(!frontPhase) {
               setState(26);
            }
            break;
         case 26: {
            // apply the current action to its target
            restartFlag = false;
            menuPending = false;
            if(frontPhase) {
               frontPhase = false;
            }
            int targetKilled = 0;
            // target keeps the index chosen before the loop, because with allTargets the loop
            // rewrites selectedIndex for every living enemy.
            Actor[] targets = enemies;
            int target = selectedIndex;
            if(allyPhase) {
               targets = frontUnits;
               for(int k = 0; k < frontUnits.length; k++) {
                  if(!frontUnits[k].dead) {
                     // An offset entry of 1 means a single target: k jumps to selectedIndex, that
                     // one member is healed and the loop ends. Any other value heals every living
                     // party member. Healing never goes past unitMaxHp.
                     if(getOffsetEntry(actionsTaken, 4) == 1) {
                        k = selectedIndex;
                     }
                     int kind = frontUnits[k].kind;
                     currentHp[kind] += attackAmount;
                     if(currentHp[kind] > unitMaxHp[kind]) {
                        currentHp[kind] = unitMaxHp[kind];
                     }
                     if(getOffsetEntry(actionsTaken, 4) == 1) {
                        break;
                     }
                  }
               }
            } else {
               for(int k = 0; k < enemies.length; k++) {
                  if(!enemies[k].dead) {
                     if(allTargets) {
                        selectedIndex = k;
                     }
                     enemies[selectedIndex].hp -= attackAmount;
                     if(enemies[selectedIndex].hp <= 0) {
                        enemies[selectedIndex].dead = true;
                        deadOrder[0]--;
                        // deadOrder[0] counts living enemies. When it reaches zero, command 32
                        // runs and the method returns before any list compaction.
                        if(deadOrder[0] <= 0) {
                           handleCommand(32);
                           // partially restore the party after victory
                           for(int u = 0; u < units.size(); u++) {
                              int kind = ((Actor)units.elementAt(u)).kind;
                              // After victory, living members below half HP gain 15% of max HP and
                              // members below half MP gain 30% of max MP, neither rising past
                              // half. Members at 1 HP or less are set to exactly 1. Example: with
                              // max HP 200, HP 40 becomes 70, and HP 90 becomes 120, which is cut
                              // to 100.
                              if(currentHp[kind] > 1) {
                                 if(currentHp[kind] < unitMaxHp[kind] / 2) {
                                    currentHp[kind] += unitMaxHp[kind] * 3 / 20;
                                    if(currentHp[kind] >= unitMaxHp[kind] / 2) {
                                       currentHp[kind] = unitMaxHp[kind] / 2;
                                    }
                                 }
                                 if(unitMp[kind] < unitMaxMp[kind] / 2) {
                                    unitMp[kind] += unitMaxMp[kind] * 3 / 10;
                                    if(unitMp[kind] >= unitMaxMp[kind] / 2) {
                                       unitMp[kind] = unitMaxMp[kind] / 2;
                                    }
                                 }
                              } else {
                                 currentHp[kind] = 1;
                              }
                           }
                           return;
                        }
                        int orderPos = -1;
                        // The killed enemy leaves the allyOrder turn queue, which shifts left and
                        // gets -1 at its old top.
                        for(int p = 0; p <= enemyQueueTop; p++) {
                           if(allyOrder[p] == selectedIndex) {
                              orderPos = p;
                              break;
                           }
                        }
                        if(orderPos >= 0) {
                           for(int p = orderPos; p < enemyQueueTop; p++) {
                              allyOrder[p] = allyOrder[p + 1];
                           }
                           allyOrder[enemyQueueTop] = -1;
                           enemyQueueTop--;
                        }
                        int deadPos = -1;
                        // deadOrder[0] has already been decremented, so the scan runs up to the
                        // old last slot, count + 1, where the killed index may still sit.
                        for(int p = 1; p <= deadOrder[0] + 1; p++) {
                           if(deadOrder[p] == selectedIndex) {
                              deadPos = p;
                              break;
                           }
                        }
                        if(deadPos >= 0) {
                           for(int p = deadPos; p < deadOrder[0] + 1; p++) {
                              deadOrder[p] = deadOrder[p + 1];
                           }
                        }
                        // Clears the tail slot left by the shift so the list stays -1 terminated
                        // after its live entries.
                        deadOrder[deadOrder[0] + 1] = -1;
                        targetKilled = 1;
                     }
                     if(!allTargets) {
                        break;
                     }
                  }
               }
            }
            actionsTaken = 0;
            if(targets[target].hp > 0 || targetKilled != 0) {
               frontUnits[activeUnitIds[0]].hasShadow = false;
               counters[frontUnits[activeUnitIds[0]].kind] = 0;
               // The acting member at the head of activeUnitIds leaves the queue. canvasHeight is
               // that queue's last index.
               for(int k = 0; k < canvasHeight; k++) {
                  activeUnitIds[k] = activeUnitIds[k + 1];
               }
               activeUnitIds[canvasHeight] = -1;
            }
            canvasHeight--;
            selectedIndex = -1;
            for(int k = 0; k < frontUnits.length; k++) {
               if(!frontUnits[k].dead) {
                  flags3[frontUnits[k].kind] = true;
               }
            }
            allyPhase = false;
            busy = false;
            break;
         }
         case 27:
            System.gc();
            retreating = false;
            setState(28);
            break;
         case 28: {
            // apply the enemy's action
            if(enemies[allyOrder[0]].charge < 0) {
               enemies[allyOrder[0]].charge = 0;
            }
            showStatus = false;
            int targetKind = frontUnits[focusIndex].kind;
            if(healAll) {
               // An offset entry of 2 heals every living enemy. Any other value heals only the
               // acting enemy at the head of allyOrder. Both cap at maxHp.
               if(getOffsetEntry(actionsTaken, 4) == 2) {
                  for(int k = 0; k < enemies.length; k++) {
                     if(!enemies[k].dead) {
                        enemies[k].hp += healAmount;
                        if(enemies[k].hp > enemies[k].maxHp) {
                           enemies[k].hp = enemies[k].maxHp;
                        }
                     }
                  }
               } else {
                  enemies[allyOrder[0]].hp += healAmount;
                  if(enemies[allyOrder[0]].hp > enemies[allyOrder[0]].maxHp) {
                     enemies[allyOrder[0]].hp = enemies[allyOrder[0]].maxHp;
                  }
               }
            } else if(confirmed) {
               for(int k = 0; k < frontUnits.length; k++) {
                  if(!frontUnits[k].dead) {
                     int kind = frontUnits[k].kind;
                     currentHp[kind] -= healAmount;
                  }
               }
            } else {
               currentHp[targetKind] -= healAmount;
            }
            actionsTaken = 0;
            if(combo == hoverIndex) {
               ScriptPlayer.loadScript(currentMenu, defeatMessage);
            }
            // Reaching the goldBase combo while party members still live ends the battle through
            // command 32.
            if(goldBase > 0 && combo == goldBase && deadQueue[0] > 0) {
               handleCommand(32);
            }
            for(int k = 0; k < frontUnits.length; k++) {
               if(!frontUnits[k].dead) {
                  if(confirmed) {
                     focusIndex = k;
                  }
                  int kind = frontUnits[focusIndex].kind;
                  if(currentHp[kind] <= 0) {
                     currentHp[kind] = 0;
                     frontUnits[focusIndex].dead = true;
                     deadQueue[0]--;
                     busy = true;
                     clearSoundRefs();
                     busy = false;
                     // deadQueue[0] counts living party members. At zero it is pinned to 0, so
                     // command 32 takes its no-reward branch, and the method returns before any
                     // queue compaction.
                     if(deadQueue[0] <= 0) {
                        deadQueue[0] = 0;
                        handleCommand(32);
                        return;
                     }
                     // Drops the fallen member from the active-unit queue, whose last index is
                     // canvasHeight.
                     int activePos = -1;
                     for(int p = 0; p <= canvasHeight; p++) {
                        if(activeUnitIds[p] == focusIndex) {
                           activePos = p;
                           break;
                        }
                     }
                     if(activePos >= 0) {
                        for(int p = activePos; p < canvasHeight; p++) {
                           activeUnitIds[p] = activeUnitIds[p + 1];
                        }
                        activeUnitIds[canvasHeight] = -1;
                        canvasHeight--;
                     }
                     int deadPos = -1;
                     for(int p = 1; p <= deadQueue[0] + 1; p++) {
                        if(deadQueue[p] == focusIndex) {
                           deadPos = p;
                           break;
                        }
                     }
                     if(deadPos >= 0) {
                        for(int p = deadPos; p < deadQueue[0] + 1; p++) {
                           deadQueue[p] = deadQueue[p + 1];
                        }
                     }
                     deadQueue[deadQueue[0] + 1] = -1;
                  }
                  if(!confirmed) {
                     break;
                  }
               }
            }
            // The enemy at the head of allyOrder finishes its turn: its charge is reset, and the
            // queue shifts left with -1 written at its old top.
            if(currentHp[targetKind] >= 0) {
               enemies[allyOrder[0]].hasShadow = false;
               enemyCharge[allyOrder[0]] = 0;
               for(int k = 0; k < enemyQueueTop; k++) {
                  allyOrder[k] = allyOrder[k + 1];
               }
               allyOrder[enemyQueueTop] = -1;
               enemyQueueTop--;
            }
            for(int k = 0; k < frontUnits.length; k++) {
               if(!frontUnits[k].dead) {
                  flags3[frontUnits[k].kind] = true;
               }
            }
            focusIndex = -1;
            busy = false;
            break;
         }
         case 29:
            rewardPending = true;
            canEscape = true;
            clearSession();
            // A positive deadQueue[0] means the party survived. The bgmName script loads only when
            // battleStarted is set, and setting colorIndexes[0] to -1 keeps it from loading again
            // on a later win.
            if(deadQueue[0] > 0) {
               if(colorIndexes[0] >= 0 && bgmName != null) {
                  if(battleStarted) {
                     ScriptPlayer.loadScript(bgmPlayer, bgmName);
                  }
                  colorIndexes[0] = -1;
               }
               battleStarted = false;
               screenState = 18;
               // resetUnitStates runs before resetBattle, which reloads the sheets for every unit
               // in units.
               resetUnitStates();
               resetBattle();
               animFrame2 = 0;
               busy = false;
            } else {
               colorIndexes[0] = -1;
               resetUnitStates();
               resetBattle();
               animFrame2 = 0;
               screenState = 18;
               busy = false;
               // On the final stage, the end script loads only when script variable 1 equals 26 or
               // battleStarted is set. On other stages it always loads after a defeat.
               if(finalStage) {
                  if(ScriptPlayer.variableValues[1] == 26 || battleStarted) {
                     battleStarted = false;
                     ScriptPlayer.loadScript(coPak, "/end.s");
                  }
               } else {
                  ScriptPlayer.loadScript(coPak, "/end.s");
               }
            }
            break;
         case 30:
            frontPhase = false;
            menuPending = true;
            System.gc();
            effectDone = false;
            setState(26);
            break;
         case 31:
            backPhase = false;
            System.gc();
            effectDone = false;
            setState(28);
            break;
         case 32:
            busy = true;
            introPending = false;
            busy2 = true;
            if(deadQueue[0] > 0) {
               // battle won: grant gold, items and experience
               int attackSum = 0;
               for(int k = 0; k < enemies.length; k++) {
                  attackSum += enemies[k].attack;
               }
               // exp is the summed enemy attack scaled by a random 100 to 119 percent. Example: an
               // attack sum of 50 and a roll of 7 give 50 * 107 / 100 = 53.
               int exp = attackSum * (100 + Math.abs(Hub.random.nextInt()) % 20) / 100;
               if(exp <= 0) {
                  exp = (Hub.random.nextInt() >>> 1) % 20;
               }
               // A positive roundCount replaces the rolled value before the mode and difficulty
               // multipliers, so it is scaled as well.
               if(roundCount > 0) {
                  exp = roundCount;
               }
               if(mode == 1) {
                  exp *= 2;
               } else if(mode == 2) {
                  exp *= 4;
               } else if(mode == 3) {
                  exp *= 5;
               }
               if(difficulty2 == 1) {
                  exp = exp * 3 / 2;
               } else if(difficulty2 == 2) {
                  exp *= 2;
               }
               // One dead unit is enough to halve exp, and the break keeps further deaths from
               // halving it again.
               for(int k = 0; k < units.size(); k++) {
                  if(((Actor)units.elementAt(k)).dead) {
                     exp /= 2;
                     break;
                  }
               }
               int hpSum = 0;
               for(int k = 0; k < enemies.length; k++) {
                  hpSum += enemies[k].maxHp / 5;
               }
               // The random part lies below hpSum / 5, so this needs an hpSum of at least 5.
               // Example: enemies with max HP 100 and 150 give an hpSum of 20 + 30 = 50 and gold
               // from 50 to 59.
               int gold = hpSum + Math.abs(Hub.random.nextInt()) % (hpSum / 5);
               addGold(gold, false);
               int line = 0;
               if(lastSelected > 0) {
                  // The array holds one line for gold, one for the item and one per unit. The
                  // no-drop case needs one line fewer.
                  rewardMessages = new String[units.size() + 2];
                  if(itemCounts[lastSelected] < 99) {
                     itemCounts[lastSelected]++;
                  }
                  rewardMessages[line++] = "得到铜钱：" + gold;
                  rewardMessages[line++] = "得到：" + itemNames[lastSelected];
               } else {
                  int drop = rollDropIndex();
                  if(drop > 0) {
                     rewardMessages = new String[units.size() + 2];
                     rewardMessages[line++] = "得到铜钱：" + gold;
                     if(itemCounts[drop] < 99) {
                        itemCounts[drop]++;
                     }
                     rewardMessages[line++] = "得到：" + itemNames[drop];
                  } else {
                     rewardMessages = new String[units.size() + 1];
                     rewardMessages[line++] = "得到铜钱：" + gold;
                  }
               }
               // Ten front units share one experience line. Any other count gets one line per
               // unit, written after the gold and item lines.
               if(frontUnits.length != 1 * 10) {
                  for(int k = 0; k < frontUnits.length; k++) {
                     rewardMessages[k + line] = frontUnits[k].name + " " + "经验：" + "+" + exp;
                  }
               } else {
                  rewardMessages[line++] = "经验：+" + exp;
               }
               // Only the first three slots of the bonus arrays are cleared, and the working stats
               // are restored from their base copies.
               for(int k = 0; k < 3; k++) {
                  expValues[k] = 0;
                  defenseBonus[k] = 0;
                  attackBonus[k] = 0;
                  attackBuf[k] = baseAttack[k];
                  baseHit[k] = baseAttack2[k];
                  atkValues[k] = baseSpeed[k];
               }
               Vector vector = new Vector(10);
               for(int k = 0; k < frontUnits.length; k++) {
                  int kind = frontUnits[k].kind;
                  if(unitLevels[kind] < 50) {
                     int oldLevel = unitLevels[kind];
                     // experience is added in steps of 500 so several level-ups can happen
                     for(int step = 0; step <= exp / 500; step++) {
                        // The last step adds exp % 500, and each step tests one level threshold.
                        // Example: an exp of 1250 adds 500, 500 and 250, which allows up to three
                        // level-ups in one battle. The cap of 50 is tested only before the loop.
                        if(step == exp / 500) {
                           expTotal[kind] += (long)(exp % 500);
                        } else {
                           expTotal[kind] += 500L;
                        }
                        // Both levelCost calls come before levelUp, so the threshold and the new
                        // expBase use the same cost.
                        if(expTotal[kind] >= expBase[kind] + levelCost(kind)) {
                           expBase[kind] = expBase[kind] + levelCost(kind);
                           Hub.buffers.levelUp(kind);
                        }
                     }
                     String prefix = "";
                     if(oldLevel < unitLevels[kind]) {
                        if(frontUnits.length > 1) {
                           prefix = frontUnits[k].name + " ";
                        }
                        vector.addElement(prefix + "升级至：" + unitLevels[kind]);
                     }
                  }
               }
               dialogTimer = 10;
               if(vector.size() > 0) {
                  levelUpMessages = new String[vector.size()];
                  for(int k = 0; k < vector.size(); k++) {
                     levelUpMessages[k] = (String)vector.elementAt(k);
                  }
                  // The dialog lasts 20 instead of 10 when there are level-up lines to show.
                  dialogTimer = 20;
               }
            } else {
               rewardPending = false;
               dialogTimer = 10;
            }
            busy = false;
            break;
         default:
            break;
      }
      System.gc();
   }

   /**
    * Closing the previous player first leaves at most one MidiPlayer in Hub.canvas.
    */
   public void playStageMusic() {
      if(Hub.canvas != null) {
         Hub.canvas.close();
         Hub.canvas = null;
      }
      Hub.canvas = new MidiPlayer(currentMusic, -1);
      Hub.canvas.play();
   }

   public void playTitleMusic() {
      if(Hub.canvas != null) {
         Hub.canvas.close();
         Hub.canvas = null;
      }
      Hub.canvas = new MidiPlayer("/ft.mid", -1);
      Hub.canvas.play();
   }

   public void clearSoundRefs() {
      buyMenu = null;
      bagMenu = null;
      cancelMenu = null;
      backgroundMusic = null;
      System.gc();
   }

   /**
    * Looks for an exact name match among the first imageCount entries. An unknown name or an
    * already empty slot changes nothing.
    */
   public static void releaseImageCache(String name) {
      int idx = -1;

      for(int i = 0; i < imageCount; ++i) {
         if(name.compareTo(imageNames[i]) == 0) {
            idx = i;
            break;
         }
      }

      if(idx != -1 && imageCache[idx] != null) {
         imageCache[idx] = null;
         System.gc();
      }
   }

   public void resetBattle() {
      int i;

      background2 = null;

      // Enemy images are released here while enemies is still set; it is nulled further down.
      for(i = 0; i < enemies.length; ++i) {
         releaseImageCache(enemies[i].imagePath);
      }

      Hub.flag = false;
      busy2 = false;
      busy = false;
      mapKey = null;
      statusText = null;
      portraitImage = null;
      currentMenu = null;
      blankImage = null;
      coinImage = null;
      armorFrameImage = null;
      numberImages[0] = null;
      mapImage = null;
      attackImage = null;

      for(i = 0; i < frontSprites.length; ++i) {
         frontSprites[i].release();
         frontSprites[i] = null;
      }

      for(i = 0; i < backSprites.length; ++i) {
         backSprites[i].release();
         backSprites[i] = null;
      }

      bombSprite.release();
      bombSprite = null;
      armIcon = null;
      barSheet = null;
      fightBox = null;
      cursorImage = null;
      tempImage = null;
      fightText = null;
      frontImage = null;
      backImage = null;
      extraMenu = null;
      backgroundMusic = null;
      buyMenu = null;
      activeUnitIds = null;
      allyOrder = null;
      deadQueue = null;
      deadOrder = null;
      flags3 = null;
      levelUpMessages = null;
      enemies = null;
      frontUnits = null;
      // -1 marks each queue top and selection as empty for the next battle.
      currentLevel2 = -1;
      canvasHeight = -1;
      enemyQueueTop = -1;
      selectedIndex = -1;
      focusIndex = -1;
      specialUsed = 0;
      combo = 0;
      hoverIndex = -1;
      idleCounter = 0;
      goldBase = -1;
      lastKey = 0;
      battleResult = 0;
      roundCount = 0;
      actionsTaken = 0;
      System.gc();

      // Unit sheets are reloaded only after the battle images are dropped and System.gc() has run.
      for(i = 0; i < units.size(); ++i) {
         int kind = ((Actor)units.elementAt(i)).kind;
         ((Actor)units.elementAt(i)).sheet = loadImage(false, "/" + fighterNames[kind]);
      }

      playStageMusic();
      ScriptPlayer.state = (byte)1;
      System.gc();
      loadResources2();
      actionState = 0;
   }

   /**
    * Revives every unit in units, raising HP of 0 or below to 1.
    */
   public void resetUnitStates() {
      int count = 0;

      for(; count < this.units.size(); ++count) {
         Actor actor = (Actor)this.units.elementAt(count);
         actor.dead = false;
         int kind = actor.kind;
         if(currentHp[kind] <= 0) {
            currentHp[kind] = 1;
         }
      }
   }

   /**
    * Only the first held key, in this order, moves the cursor.
    */
   public void handleDirectionKeys() {
      if(keyUp) {
         moveCursor(-1);
      } else if(keyLeft) {
         moveCursor(2);
      } else if(keyDown) {
         moveCursor(-2);
      } else if(downPressed) {
         moveCursor(1);
      }
   }

   /**
    * Accepts every cell regardless of position.
    */
   public boolean isCellFree(int screenx, int screeny) {
      return true;
   }

   /**
    * Draws one 80-pixel party slot in the 64-pixel bottom panel, or, for a negative cell, the
    * frame around the field. Slot x is 0, 80 or 160 for cells 0, 1 and 2.
    */
   public void drawUnitSlot(Graphics g, int cell) {
      int panelHeight = 64;
      int[] slotWidths = new int[]{80, 80, 80};
      int iconOffsetX = 7;
      int barY = 299;
      int[] barX = new int[]{6, 86, 166};
      int[] barWidth = new int[]{67, 67, 67};
      int barHeight = 4;
      if(cell < 0) {
         if(screenState == 9) {
            drawTiledBorder(g, fightBox, 0, 0, screenWidth, screenHeight - 1);
         } else {
            drawTiledBorder(g, fightBox, 0, 0, screenWidth, screenHeight - panelHeight);
         }
         return;
      }
      if(screenState != 9) {
         drawPanelBorder(g, battleBackground, (cell == 1 ? slotWidths[0] : 0) + (cell == 2 ? slotWidths[0] + slotWidths[1] : 0), screenHeight - panelHeight, slotWidths[cell], panelHeight);
      }
      if(screenState != 9) {
         // A slot with no front unit shows the fourth quarter row of barSheet and empty bars. A
         // filled slot shows the quarter row for its kind.
         if(cell > frontUnits.length - 1) {
            GraphicsUtil.drawRotatedRegion(g, barSheet, 0, barSheet.getHeight() / 4 * 3, barSheet.getWidth(), barSheet.getHeight() / 4, 0, (cell == 1 ? slotWidths[0] : 0) + (cell == 2 ? slotWidths[0] + slotWidths[1] : 0) + iconOffsetX, screenHeight - panelHeight + 5);
            // The three bars are stacked 5 pixels apart, at y 299, 304 and 309.
            drawPanel(g, barX[cell], barY, barWidth[cell], barHeight - 1, 0, 0);
            drawPanel(g, barX[cell], barY + barHeight + 1, barWidth[cell], barHeight - 1, 1, 0);
            drawPanel(g, barX[cell], barY + (barHeight + 1) * 2, barWidth[cell], barHeight - 1, 2, 0);
         } else {
            int kind = ((Actor)units.elementAt(cell)).kind;
            // Fill is value * 66 / max, using a bar width of 67. Example: 50 HP of 200 gives 16
            // pixels.
            int hpFill = currentHp[kind] * (barWidth[cell] - 1) / unitMaxHp[kind];
            int mpFill = unitMp[kind] * (barWidth[cell] - 1) / unitMaxMp[kind];
            int chargeFill = counters[kind] * (barWidth[cell] - 1) / chargeMax[kind];
            GraphicsUtil.drawRotatedRegion(g, barSheet, 0, barSheet.getHeight() / 4 * kind, barSheet.getWidth(), barSheet.getHeight() / 4, 0, (cell == 1 ? slotWidths[0] : 0) + (cell == 2 ? slotWidths[0] + slotWidths[1] : 0) + iconOffsetX, screenHeight - panelHeight + 5);
            drawPanel(g, barX[cell], barY, barWidth[cell], barHeight - 1, 0, hpFill);
            drawPanel(g, barX[cell], barY + barHeight + 1, barWidth[cell], barHeight - 1, 1, mpFill);
            drawPanel(g, barX[cell], barY + (barHeight + 1) * 2, barWidth[cell], barHeight - 1, 2, chargeFill);
            // The slot whose index heads activeUnitIds gets the highlight at x = 7 + 80 * cell.
            if(activeUnitIds[0] == cell) {
               GraphicsUtil.drawHighlightBorder(7 + 80 * cell, 261, 65, 36, g);
            }
         }
      }
   }
}
