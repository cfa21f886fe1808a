package com.fenroto.client;

import com.fenroto.engine.GraphicsUtil;
import com.fenroto.engine.Hub;
import com.fenroto.engine.ResourcePack;
import com.fenroto.engine.UiConstants;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 游戏画布
 * 标题与菜单的绘制、文字的处理以及存档的读写
 */
public class GameCanvas extends FullCanvas implements Runnable {
    private boolean bSelHide;
    private boolean bArrowHide;
    private int scrollX;
    public static int progress;
    public static boolean isPaused;
    public static boolean isGameOver;
    public static boolean autoSaveEnabled;
    public static ResourcePack resources;
    int lives2;
    long lastTick;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static int currentLevel;
    public static final int[] colorTable;
    public int lloy;
    public int cursorRow;
    public static int[] flags;
    static int[] attackBonus;
    static int[] defenseBonus;
    static int[] expValues;
    public static int chapterCount;
    public static int levelCount;
    public static int bobTick;
    int playMinutes;
    int currentItem;
    int[] slotOrder;
    int[] cooldowns;
    public static int[] cursorYs;
    public boolean showSubMenu;
    public boolean bBgRoll;
    public static boolean fromSave;
    public boolean allyPhase;
    public boolean[] flags3;
    public static boolean[] cleared;
    public static boolean[] flags2;
    public static byte screenState;
    byte difficulty2;
    byte button;
    public static int selectedItem;
    public static byte cursorDirection;
    public static byte[] animFrame3;
    String savedHint;
    public static String dialogText;
    public static String hintText;
    public String[] menuItems2;
    byte mode;
    boolean gameWon;
    boolean bonusEnabled;
    boolean animating;
    static final String[] optionItems;
    public static final String achievementText = "领悟了";
    Image arrowImage;
    Image headlineImage;
    Image backgroundImage;
    Image iconImage;
    static Image cursorImage;
    static Image tempImage;
    public static Image adImage;
    private static short[][] armTable;
    public Image panelImage;
    public Image logoImage3;
    static final byte KEY_RIGHT = 12;
    static final byte FINAL_SCENE = 106;
    static final byte DEFAULT_SEED = 117;
    public static String playerCode;
    public static boolean scrollUpPressed;
    public static boolean scrollDownPressed;
    public static boolean toggleFlag;
    public static int displayOffset;
    public static String heroName;
    public static String statusText;
    boolean hasOptions;
    public static int savedChar;
    public static int savedCase;
    public static int savedMenuX;
    public static int savedMenuY;
    public static int savedMenuWidth;
    public static int savedMenuHeight;
    public static byte savedMenuState;
    int savedX;
    int savedY;
    private static int nullCount;
    public static byte[] itemCounts2;
    public static int gold;
    static byte[][] equipIds2;
    static byte[] armLevels;
    static int[] itemCounts;
    static byte[] armFlags;
    static int[] armCosts;
    static int[] unlockedIds;
    public static long[] expTotal;
    public static long[] expBase;
    public static long[] expTimers;
    public static int[] unitLevels;
    public static int[] currentHp;
    public static int[] unitMaxHp;
    public static int[] unitMp;
    public static int[] unitMaxMp;
    public static int[] atkValues;
    public static int[] chargeMax;
    public static int[] attackBuf;
    public static int[] baseHit;
    public static byte[][] itemUseCount;
    public static byte[][] compatMatrix;
    public static int bonusMode;
    public static int effectParamA;
    public static int effectParamB;
    public static int effectParamC;
    public static boolean bonusActive;
    public static int lives;
    GridMenu bagMenu;
    private int nanoCounter;

    public static void drawOutlinedText(Graphics g, String str, int x, int y, int outlineColor, int textColor) {
        g.setColor(outlineColor);
        g.drawString(str, x - 1, y, 20);
        g.drawString(str, x + 1, y, 20);
        g.drawString(str, x, y - 1, 20);
        g.drawString(str, x, y + 1, 20);
        g.setColor(textColor);
        g.drawString(str, x, y, GraphicsUtil.ANCHOR);
    }

    private void drawBackground2(Graphics g) {
        int startR = 0xff, startG = 0xab, startB = 0x12;
        int midR = 0xff, midG = 0xec, midB = 0x4e;
        int endR = 0xd3, endG = 0x56, endB = 0x03;
        int halfHeight = 160;
        for (int y = 0; y < halfHeight; y++) {
            int r = startR + (midR - startR) * y / halfHeight;
            int gv = startG + (midG - startG) * y / halfHeight;
            int b = startB + (midB - startB) * y / halfHeight;
            g.setColor(r, gv, b);
            g.fillRect(0, y, 240, 1);
        }
        for (int y = 0; y < halfHeight; y++) {
            int r = midR + (endR - midR) * y / halfHeight;
            int gv = midG + (endG - midG) * y / halfHeight;
            int b = midB + (endB - midB) * y / halfHeight;
            g.setColor(r, gv, b);
            g.fillRect(0, halfHeight + y, 240, 1);
        }
    }

    public void paintTitle(Graphics g) {
        drawBackground2(g);
        drawClouds(g);
        scrollBackground(g, 0, 1);
        scrollBackground(g, SCREEN_HEIGHT - backgroundImage.getHeight(), -1);
        drawEffects(g);
        g.drawImage(headlineImage, SCREEN_WIDTH >> 1, 64, 17);
        g.drawImage(logoImage3, SCREEN_WIDTH >> 1, 200, 17);
        GraphicsUtil.drawImageClipped(g, panelImage, 0, currentItem * 26, 114, 26, SCREEN_WIDTH - 114 >> 1, 223);

        if (bSelHide) {
            g.drawImage(arrowImage, 40, 223, 24);
            bSelHide = false;
        } else {
            g.drawImage(arrowImage, 45, 223, 24);
        }
        if (bArrowHide) {
            g.drawRegion(arrowImage, 0, 0, 29, 27, 2, 200, 223, 20);
            bArrowHide = false;
        } else {
            g.drawRegion(arrowImage, 0, 0, 29, 27, 2, 195, 223, 20);
        }
        updateParticles(g);
    }

    private void scrollBackground(Graphics g, int dstY, int dir) {
        for (int i = 0; i < 22; i++) {
            g.drawImage(backgroundImage, (i - 1) * backgroundImage.getWidth() + scrollX * dir, dstY, 20);
        }
        scrollX++;
        if (scrollX >= backgroundImage.getWidth())
            scrollX = 0;
    }

    private void drawClouds(Graphics g) {
        int rand = (Hub.random.nextInt() >>> 1) % 64 + 1;
        if (displayOffset % rand == 0) {
            GraphicsUtil.drawImageClipped(g, iconImage, 0, 0, 36, 28, SCREEN_WIDTH - 36, backgroundImage.getHeight());
        } else if (displayOffset % rand == 1) {
            GraphicsUtil.drawImageClipped(g, iconImage, 0, 28, 36, 42, SCREEN_WIDTH - 36, backgroundImage.getHeight());
        }
    }

    public void paintMenu(Graphics g) {
        drawBackground2(g);
        int bottomHeight = 63;
        int topY = 30;
        int lineHeight = UiConstants.SMALL_FONT.getHeight() + 4;
        int x = 28;
        drawFrame(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, false);
        int scrollSpeed = 3;
        if (!showSubMenu) {
            if (!bBgRoll) {
                if (menuItems2.length * lineHeight + lloy >= SCREEN_HEIGHT - bottomHeight) {
                    lloy -= scrollSpeed;
                } else {
                    showSubMenu = true;
                }
            }
        } else {
            if (scrollUpPressed) {
                if (lloy < 0) lloy += scrollSpeed;
            } else if (scrollDownPressed) {
                if (menuItems2.length * lineHeight + lloy >= SCREEN_HEIGHT - bottomHeight) {
                    lloy -= scrollSpeed;
                }
            }
        }
        g.setColor(16777215);
        g.setClip(0, topY, SCREEN_WIDTH, SCREEN_HEIGHT - bottomHeight);
        for (int i = 0; i < menuItems2.length; i++) {
            int y = i * lineHeight + 30;
            g.drawString(menuItems2[i], x, y + lloy, 20);
        }
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(16771940); // 黄色: 16771940
        g.drawString("返回", SCREEN_WIDTH - UiConstants.SMALL_FONT.stringWidth("返回") - 7,
                SCREEN_HEIGHT - UiConstants.SMALL_FONT.getHeight() - 7, 20);
        if (showSubMenu) {
            if (lloy < 0) {
                GraphicsUtil.drawRotatedRegion(g, adImage, 0, 0, adImage.getWidth(), adImage.getHeight(), 1, (SCREEN_WIDTH - adImage.getWidth()) / 2, 10);
            }
            boolean b = ((menuItems2.length * lineHeight + lloy) >= (SCREEN_HEIGHT - bottomHeight));
            if (b) {
                g.drawImage(adImage, (SCREEN_WIDTH - adImage.getWidth()) / 2, SCREEN_HEIGHT - 20, 20);
            }
        }
    }

    private void onKeyPressed(int keyCode) {
        if (keyCode == 50 || keyCode == 1) {
            scrollUpPressed = true;
        } else if (keyCode == 56 || keyCode == 2) {
            scrollDownPressed = true;
        }
        if (keyCode == 7 || keyCode == -11) {
            System.gc();
            screenState = 110;
        }
    }

    private int loadMusicSetting() {
        byte value = 0;
        try {
            RecordStore rs = RecordStore.openRecordStore("revolution_music", true);
            if (rs.getNumRecords() > 0) {
                animFrame3 = rs.getRecord(1);
                value = animFrame3[0];
            } else {
                value = 0;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void saveMusicSetting() {
        try {
            RecordStore rs = RecordStore.openRecordStore("revolution_music", true);
            rs.setRecord(1, animFrame3, 0, animFrame3.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleMusicKey(int keyCode) {
        if (keyCode == 6 || keyCode == 5 || keyCode == 53) {
            try {
                RecordStore rs = RecordStore.openRecordStore("revolution_music", true);
                if (rs.getNumRecords() > 0) {
                    animFrame3 = rs.getRecord(1);
                    if (animFrame3[0] == 0) {
                        animFrame3[0] = 50;
                    }
                } else {
                    animFrame3[0] = 50;
                    rs.addRecord(animFrame3, 0, animFrame3.length);
                }
                rs.closeRecordStore();
            } catch (Exception e) {
                GraphicsUtil.printError(e);
            }
            loadMainAssets();
        } else if (keyCode == 7) {
            animFrame3[0] = 0;
            loadMainAssets();
        }
    }

    public static String[] wrapText(String text, int width) {
        int pos = 0;
        int tmpPos = 0;
        int lineWidth = 0;
        int listIndex = 0;
        Vector lines = new Vector(90);
        int len = text.length();
        for (int i = 0; i < len; i++) {
            // 方括号不计入宽度
            if (text.charAt(i) != 91 && text.charAt(i) != 93) {
                lineWidth += UiConstants.SMALL_FONT.charWidth(text.charAt(i));
            }
            if ((lineWidth >= width) || (text.charAt(i) == '\n')) {
                tmpPos = i;
                lines.addElement(new String(text.substring(pos, tmpPos)));
                pos = i;
                listIndex++;
                lineWidth = 0;
            }
        }
        if (tmpPos < text.length()) {
            if (text.charAt(tmpPos) == '\n') {
                tmpPos++;
            }
            lines.addElement(new String(text.substring(tmpPos, text.length())));
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            result[i] = (String) lines.elementAt(i);
            if (i == lines.size() - 1) {
                continue;
            }
            if (result[i].charAt(0) == '\n') {
                result[i] = result[i].substring(1, result[i].length());
            }
        }
        return result;
    }

    public void startGame(boolean fromSave, int slotIndex) {
        GameCanvas.fromSave = fromSave;
        for (int i = 0; i < cleared.length; i++) {
            cleared[i] = false;
        }
        selectedItem = -1;
        currentLevel = 0;
        adImage = null;
        for (int i = 0; i < flags2.length; i++) {
            flags2[i] = false;
        }
        Hub.menu = new Actor(0, 0, false);
        Hub.menu.active = true;
        for (int role = 0; role < 3; role++) {
            expTotal[role] = 0L;
            expBase[role] = 0L;
            expTimers[role] = 0L;
            unitLevels[role] = 1;
            currentHp[role] = baseStat(role, 2);
            unitMaxHp[role] = currentHp[role];
            unitMp[role] = baseStat(role, 3);
            unitMaxMp[role] = unitMp[role];
            atkValues[role] = baseStat(role, 4);
            chargeMax[role] = baseStat(role, 5);
            attackBuf[role] = baseStat(role, 7);
            baseHit[role] = baseStat(role, 8);
            cooldowns[role] = role;
        }
        for (int role = 0; role < 3; role++) {
            for (int col = 0; col < 20; col++) {
                compatMatrix[role][col] = -1;
            }
            itemCounts2[role] = -1;
        }
        for (int role = 0; role < 3; role++) {
            for (int col = 0; col < 20; col++) {
                itemUseCount[role][col] = 0;
            }
        }
        itemUseCount[2][5] = 1;
        itemUseCount[2][2] = 1;
        itemUseCount[1][7] = 1;
        itemUseCount[1][4] = 1;
        itemUseCount[1][0] = 1;
        itemUseCount[0][3] = 1;
        itemUseCount[0][0] = 1;
        for (int role = 0; role < 3; role++) {
            expValues[role] = 0;
            defenseBonus[role] = 0;
            attackBonus[role] = 0;
        }
        // 收集第 50 项之后表值为 0 的编号
        int count = 0;
        for (int id = 50; id < armTable.length; id++) {
            if (armStat(id, 4) == 0) {
                armFlags[count] = (byte) id;
                count++;
            }
        }
        if (count > 0) {
            unlockedIds = new int[count];
            for (int i = 0; i < count; i++) {
                unlockedIds[i] = armFlags[i];
            }
        }
        adImage = resources.loadImage("/ad.png");
        Hub.caseCount = 0;
        Hub.charCount = 0;
        for (int role = 0; role < 3; role++) {
            for (int col = 0; col < 5; col++) {
                equipIds2[role][col] = -1;
            }
        }
        for (int i = 0; i < itemCounts.length; i++) {
            itemCounts[i] = 0;
            armLevels[i] = -1;
        }
        initMap();
        if (!fromSave) {
            ScriptPlayer.loadScript(resources, "/start.s");
            gold = 800;
            ScriptPlayer.setVariable("money", 800);
            progress = 0;
        } else {
            try {
                RecordStore rs = RecordStore.openRecordStore("revolution_" + slotIndex, true);
                if (rs.getNumRecords() <= 0) {
                    ScriptPlayer.loadState = 1;
                    rs.closeRecordStore();
                    return;
                }
                ScriptPlayer.loadState = 0;
                ScriptPlayer.commandQueue.removeAllElements();
                ScriptPlayer.commandIndex = 0;
                System.gc();
                statusText = " ";
                clearScene();
                byte[] record = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(record);
                DataInputStream dis = new DataInputStream(bais);
                short variableCount = dis.readShort();
                for (int i = 0; i < variableCount; i++) {
                    ScriptPlayer.variableValues[i] = dis.readInt();
                }
                Hub.charCount = dis.readShort();
                Hub.caseCount = dis.readShort();
                Hub.menu.x = dis.readShort();
                Hub.menu.y = dis.readShort();
                Hub.menu.hitWidth = dis.readShort();
                Hub.menu.hitHeight = dis.readShort();
                Hub.menu.state = dis.readByte();
                button = dis.readByte();
                for (int i = 0; i < button; i++) {
                    flags[i] = dis.readInt();
                }
                savedChar = Hub.charCount;
                savedCase = Hub.caseCount;
                byte[] nameBytes = new byte[dis.readByte()];
                dis.read(nameBytes);
                heroName = new String(nameBytes);
                byte[] codeBytes = new byte[dis.readByte()];
                dis.read(codeBytes);
                String code = new String(codeBytes);
                gold = dis.readInt();
                for (int i = 0; i < itemCounts.length; i++) {
                    itemCounts[i] = dis.readInt();
                }
                for (int role = 0; role < 3; role++) {
                    for (int col = 0; col < 5; col++) {
                        equipIds2[role][col] = dis.readByte();
                    }
                    for (int col = 0; col < 20; col++) {
                        compatMatrix[role][col] = dis.readByte();
                    }
                    for (int col = 0; col < 20; col++) {
                        itemUseCount[role][col] = dis.readByte();
                    }
                    cooldowns[role] = dis.readByte();
                    itemCounts2[role] = dis.readByte();
                    expTotal[role] = dis.readLong();
                    expBase[role] = dis.readLong();
                    expTimers[role] = dis.readLong();
                    unitLevels[role] = dis.readByte();
                    currentHp[role] = dis.readInt();
                    unitMaxHp[role] = dis.readInt();
                    unitMp[role] = dis.readInt();
                    unitMaxMp[role] = dis.readInt();
                    atkValues[role] = dis.readInt();
                    chargeMax[role] = dis.readInt();
                    attackBuf[role] = dis.readInt();
                    baseHit[role] = dis.readInt();
                    for (int slot = 0; slot < 16; slot++) {
                        Hub.slots[slot][role] = dis.readShort();
                    }
                }
                Hub.charCount = dis.readInt();
                Hub.caseCount = dis.readInt();
                currentLevel = dis.readInt();
                for (int i = 0; i < flags2.length; i++) {
                    flags2[i] = dis.readBoolean();
                }
                savedHint = dis.readUTF();
                playMinutes = dis.readInt();
                this.difficulty2 = dis.readByte();
                mode = dis.readByte();
                gameWon = dis.readBoolean();
                bonusEnabled = dis.readBoolean();
                lives2 = dis.readInt();
                ScriptPlayer.lastLabel = dis.readUTF();
                int labelCount = dis.readInt();
                ScriptPlayer.visitedLabels = new Vector();
                for (int i = 0; i < labelCount; i++) {
                    ScriptPlayer.visitedLabels.addElement(dis.readUTF());
                }
                isPaused = dis.readBoolean();
                isGameOver = dis.readBoolean();
                autoSaveEnabled = dis.readBoolean();
                bonusMode = dis.readInt();
                if (bonusMode != 0) {
                    bonusActive = true;
                }
                effectParamA = dis.readInt();
                effectParamB = dis.readInt();
                effectParamC = dis.readInt();
                savedMenuX = Hub.menu.x;
                savedMenuY = Hub.menu.y;
                savedMenuWidth = Hub.menu.hitWidth;
                savedMenuHeight = Hub.menu.hitHeight;
                savedMenuState = Hub.menu.state;
                savedX = Hub.charCount;
                savedY = Hub.caseCount;
                ScriptPlayer.cursor = 0;
                ScriptPlayer.commandQueue.addElement(new StringBuffer().append('\u001d').append(heroName).toString());
                ScriptPlayer.commandQueue.addElement(new StringBuffer().append('\u0006').append(code).toString());
                dis.close();
                rs.closeRecordStore();
                ScriptPlayer.runCommands();
                System.gc();
                ScriptPlayer.loadState = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startPlaying();
    }

    public void saveGame(int slotIndex) {
        try {
            RecordStore rs2 = RecordStore.openRecordStore("revolution_" + slotIndex, true);
            rs2.closeRecordStore();
            RecordStore.deleteRecordStore("revolution_" + slotIndex);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(ScriptPlayer.variableCount);
            for (int i = 0; i < ScriptPlayer.variableCount; i++) {
                dos.writeInt(ScriptPlayer.variableValues[i]);
            }
            dos.writeShort(Hub.charCount);
            dos.writeShort(Hub.caseCount);
            dos.writeShort(Hub.menu.x);
            dos.writeShort(Hub.menu.y);
            dos.writeShort(Hub.menu.hitWidth);
            dos.writeShort(Hub.menu.hitHeight);
            dos.writeByte(Hub.menu.state);
            dos.writeByte(button);
            for (int i = 0; i < button; i++) {
                dos.writeInt(flags[i]);
            }
            dos.writeByte(heroName.length());
            dos.write(heroName.getBytes());
            dos.writeByte(playerCode.length());
            dos.write(playerCode.getBytes());
            dos.writeInt(gold);
            for (int i = 0; i < itemCounts.length; i++) {
                dos.writeInt(itemCounts[i]);
            }
            for (int role = 0; role < 3; role++) {
                for (int col = 0; col < 5; col++) {
                    dos.writeByte(equipIds2[role][col]);
                }
                for (int col = 0; col < 20; col++) {
                    dos.writeByte(compatMatrix[role][col]);
                }
                for (int col = 0; col < 20; col++) {
                    dos.writeByte(itemUseCount[role][col]);
                }
                dos.writeByte(cooldowns[role]);
                dos.writeByte(itemCounts2[role]);
                dos.writeLong(expTotal[role]);
                dos.writeLong(expBase[role]);
                dos.writeLong(expTimers[role]);
                dos.writeByte(unitLevels[role]);
                dos.writeInt(currentHp[role]);
                dos.writeInt(unitMaxHp[role]);
                dos.writeInt(unitMp[role]);
                dos.writeInt(unitMaxMp[role]);
                dos.writeInt(atkValues[role]);
                dos.writeInt(chargeMax[role]);
                dos.writeInt(attackBuf[role]);
                dos.writeInt(baseHit[role]);
                for (int slot = 0; slot < 16; slot++) {
                    dos.writeShort(Hub.slots[slot][role]);
                }
            }
            dos.writeInt(Hub.charCount);
            dos.writeInt(Hub.caseCount);
            dos.writeInt(currentLevel);
            for (int i = 0; i < flags2.length; i++) {
                dos.writeBoolean(flags2[i]);
            }
            dos.writeUTF(hintText);
            // 累计游戏时长(分钟)
            playMinutes += (int) (now() - lastTick) / 60000;
            lastTick = now();
            dos.writeInt(playMinutes);
            dos.writeByte(difficulty2);
            dos.writeByte(mode);
            dos.writeBoolean(gameWon);
            dos.writeBoolean(bonusEnabled);
            dos.writeInt(lives2);
            dos.writeUTF(ScriptPlayer.lastLabel);
            dos.writeInt(ScriptPlayer.visitedLabels.size());
            for (int i = 0; i < ScriptPlayer.visitedLabels.size(); i++) {
                dos.writeUTF((String) ScriptPlayer.visitedLabels.elementAt(i));
            }
            dos.writeBoolean(isPaused);
            dos.writeBoolean(isGameOver);
            dos.writeBoolean(autoSaveEnabled);
            dos.writeInt(bonusMode);
            dos.writeInt(effectParamA);
            dos.writeInt(effectParamB);
            dos.writeInt(effectParamC);
            RecordStore recStore = RecordStore.openRecordStore("revolution_" + slotIndex, true);
            byte[] arr = baos.toByteArray();
            recStore.addRecord(arr, 0, arr.length);
            recStore.closeRecordStore();
            baos.close();
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Hub.buffers.showMessage("\u6e38\u620f\u5df2\u4fdd\u5b58", 0, false);
        hasOptions = true;
    }
}
