package com.fenroto.client;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import com.fenroto.engine.GraphicsUtil;
import com.fenroto.engine.Hub;
import com.fenroto.engine.ResourcePack;
import com.fenroto.engine.UiConstants;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import com.fenroto.data.TileMap;
import com.fenroto.engine.VerticalScroller;
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends FullCanvas implements Runnable {

    public static int introStep;
    public static boolean paused;
    public static Image[] frameImages = new Image[3];
    public static byte startFont;
    private static Image[] cachedIcons;
    public static final int[][] statTable = {{0, 20, 4}, {0, 3, 6}, {0, 0, 0}};
    public static int cursorX2;
    public static int screenWidth;
    public static int screenHeight;
    private static int overlayColor;
    public static int maskColor;
    public static final int[] colorTable = {0xb4, 0x78, 0xf0};
    public static int extraEnemyCount;
    public static int[] flags;
    static int[] attackBonus;
    static int[] defenseBonus;
    static int[] expValues;
    public static int[] colorIndexes = {-1, -1, -1};
    public static int selectedIndex;
    public static int lastSelectedIndex;
    public static int targetIndex;
    public static boolean askReturnToMenu;
    public static boolean autoPlay;
    public static boolean menuVisible;
    static boolean inputLocked;
    public static boolean[] cleared;
    public static boolean[] visited;
    public static boolean battleActive;
    public static boolean battleEnded;
    public static int focusIndex;
    public static byte[] animFrame3;
    public static int hoverIndex;
    public static String[] menuTexts;
    public static boolean finalStage;
    public static boolean gameFinished;
    static final String[] introTexts;
    static final String[] questTitles;
    static final String[] gameMenuLabels;
    private static final String[] volumeLabels;
    static final String[] battleCommands;
    static final String[] onOffLabels;
    static String[] buttonLabels;
    static String[] pendingTexts;
    static final String[] shopModeLabels;
    static final String[] optionItems;
    static final String[] optionItemsAlt;
    static final String[] equipActions;
    public static Image[] numberImages;
    static byte slotCount;
    public static int currentSlot;
    public static Image[] slotImages;
    public static int[] slotLevels;
    public static int[] slotHp;
    public static int[] slotExp;
    public static int[] slotGold;
    public static byte itemCount;
    static byte listSize;
    public static String[] imageNames;
    public static Image[] imageCache;
    public static int loadedImageCount;
    public static boolean blackScreen;
    public static Vector units;
    public static String pendingName;
    public static String dialogText;
    public static boolean canEscape;
    private static int greenColor;
    private static int textColor;
    private static int nullCount;
    private static int highlightColor;
    private static int lastError;
    public static byte[] lastSkillIndex;
    public static int partyGold;
    static byte[][] equippedIds;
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
    public static byte[][] skillIds;
    public static int dataSize;
    private static String[] KEYS;
    private static byte[] data;
    private static int dataCursor;
    public static int specialKind;
    public static int selectedId;
    public static int actorSerial;
    public static int battleTarget;
    public static boolean actionDone;
    public static String titleText;
    public static String[] dialogLines;
    public static boolean fillBackground;
    public static Image introImage;
    public static Image barImage;
    public static int shakeFrame;
    public static int shakeFrames;
    public static boolean shakeEnabled;


    static {
        KEYS = new String[20];
        data = new byte[3160];
        dataCursor = 0;
        introStep = 0;
        paused = false;
        startFont = 6;
        cachedIcons = new Image[5];
        cursorX2 = 0;
        screenWidth = 240;
        screenHeight = 320;
        overlayColor = 0xcc000000;
        maskColor = 0x88000000;
        extraEnemyCount = -1;
        flags = new int[50];
        attackBonus = new int[3];
        defenseBonus = new int[3];
        expValues = new int[3];
        selectedIndex = 0;
        lastSelectedIndex = -1;
        targetIndex = -1;
        askReturnToMenu = false;
        autoPlay = true;
        menuVisible = false;
        inputLocked = false;
        cleared = new boolean[3];
        visited = new boolean[3];
        battleActive = false;
        battleEnded = false;
        focusIndex = -1;
        animFrame3 = new byte[2];
        hoverIndex = -1;
        menuTexts = new String[5];
        finalStage = false;
        gameFinished = false;
        introTexts = new String[]{" \n\n\u6e38\u620f\u7b80\u4ecb\uff1a\n\u65b9\u5bf8\u4e4b\u95f4\u4f53\u9a8c\u968b\u5510\u82f1\u96c4\u4e3a\u6c11\u9664\u5bb3\u3001\u626c\u5584\u9664\u6076\uff0c\u4e0e\u82f1\u96c4\u4eec\u5171\u540c\u5b8c\u6210\u53cd\u968b\u9738\u4e1a\u5427\uff01\n\n- \u6e38\u620f\u4f7f\u7528\u89c4\u5219 -\n\u9075\u5faa\u89d2\u8272\u626e\u6f14\u7c7b\u6e38\u620f\u7684\u4e00\u822c\u89c4\u5219\uff0c\u5267\u60c5-\u6218\u6597-\u63a2\u7d22\uff0c\u6e38\u620f\u4e2d\u91c7\u7528\u968f\u673a\u9047\u654c\u6a21\u5f0f\uff0c\u6218\u6597\u4e2d\u5982\u679c\u88ab\u654c\u4eba\u6253\u6b7b\uff0c\u6e38\u620f\u7ed3\u675f\u754c\u9762\u5e76\u8fd4\u56de\u4e3b\u754c\u9762\uff0c\u6e38\u620f\u4e2d\u6709\u4fdd\u5b58\u8fdb\u5ea6\u7684\u529f\u80fd\u3002\n\n- \u64cd\u4f5c\u65b9\u6cd5 -\n\u79fb\u52a8\u53ca\u83dc\u5355\u9009\u62e9\uff1a\n \u65b9\u5411\u952e \u6216 2,4,6,8\n\n\u6e38\u620f\u83dc\u5355\u53ca\u53d6\u6d88\uff1a\n \u53f3\u8f6f\u952e\n\n\u786e\u5b9a\uff1a\n \u6570\u5b575\u952e\u6216\u5de6\u8f6f\u952e\u6216\u786e\u5b9a\u952e\n\n\u5bf9\u8bdd\u548c\u653b\u51fb\u654c\u4eba\uff1a\n\u6570\u5b575\u952e\u6216\u786e\u5b9a\u952e\n",
                "\u6e38\u620f\u540d\u79f0\uff1a\n\u5927\u5510\u82f1\u6770\u4f20\u4e4b\u4e71\u4e16\u82f1\u96c4\n\u516c\u53f8\u540d\u79f0\uff1a\n\u793a\u4f8b\u5de5\u4f5c\u5ba4\n\u516c\u53f8\u7f51\u5740\uff1a\nwww.studio.example\n\u5ba2\u670d\u7535\u8bdd\uff1a\n4000000000\n13800000000\n13800000001\n\u5ba2\u670dE-mail\uff1a\nsupport@studio.example\n\u7248\u672c\u53f7\uff1a1.0.0"};
        questTitles = new String[]{"\u8d81\u7239\u7239\u53d1\u706b\u4e4b\u524d\u8d76\u7d27\u53bb\u7ec3\u9a6c\u573a\u3002",
                "\u62ff\u597d\u7239\u7239\u7684\u67aa\u548c\u76d4\u7532\uff0c\u7136\u540e\u56de\u5230\u7ec3\u9a6c\u573a\u6bd4\u6b66\u3002",
                "\u7ec8\u4e8e\u81ea\u7531\u4e86\uff0c\u5728\u57ce\u91cc\u73a9\u73a9\u5427\u3002",
                "\u6df1\u5165\u71d5\u5c71\u8ffd\u8e2a\u7a81\u53a5\uff0c\u6551\u56de\u738b\u5a46\u5a46\u7684\u5973\u513f\u3002",
                "\u9001\u738b\u59d1\u5a18\u56de\u5230\u5ba2\u6808\uff0c\u597d\u597d\u5b89\u987f\u3002",
                "\u70bc\u5236\u51dd\u795e\u4e39\uff0c\u6551\u9192\u738b\u59d1\u5a18\u3002",
                "\u6f5c\u5165\u4f0d\u9b41\u5c06\u519b\u5e9c\uff0c\u641c\u96c6\u7f6a\u8bc1\u597d\u5c06\u4ed6\u7ef3\u4e4b\u4ee5\u6cd5\u3002",
                "\u7ea6\u4f1a\u5c31\u8981\u8fdf\u5230\u4e86\uff0c\u5feb\u51fa\u738b\u5e9c\u627e\u5e84\u59b9\u59b9\u53bb\u3002",
                "\u67e5\u6e05\u8fd9\u4f4d\u53cc\u950f\u597d\u6c49\u7684\u8eab\u4efd\u3002",
                "\u7ea6\u4f1a\u771f\u7684\u8fdf\u5230\u4e86\uff0c\u53bb\u57ce\u91cc\u627e\u5e84\u59b9\u59b9\u8d54\u7f6a\u3002",
                "\u518d\u5165\u71d5\u5c71\uff0c\u730e\u6740\u731b\u864e\u3002",
                "\u5954\u8d74\u5357\u6e7e\uff0c\u730e\u6740\u86df\u9f99\u3002",
                "\u4e24\u5bb3\u5df2\u9664\uff0c\u53ef\u4ee5\u56de\u5e9c\u5e86\u529f\u4e86\u3002",
                "\u82b1\u56ed\u4ee5\u6e38\u4f1a\u53cb\uff50\uff41\uff52\uff54\uff4e\uff45\uff52\uff0e\uff45\uff58\uff41\uff4d\uff50\uff4c\uff45",
                "\u9634\u8c0b\u6740\u5bb3\u6b66\u5b89\u516c\u4e3b\u7239\u7239\u7684\u7a81\u53a5\u519b\u961f\u5df2\u7ecf\u8fdb\u72af\u71d5\u5c71\uff0c\u8840\u503a\u5f53\u8840\u507f\u3002",
                "\u8fdb\u72af\u4e2d\u539f\u7684\u7a81\u53a5\u5df2\u88ab\u51fb\u9000\uff0c\u56de\u5e9c\u7980\u62a5\u519b\u60c5\u3002",
                "\u5357\u4e0b\u5c71\u4e1c\u5386\u57ce\uff0c\u53bb\u4e3a\u79e6\u743c\u6bcd\u4eb2\u8d3a\u5bff\u3002",
                "\u53bb\u8d3e\u5bb6\u697c\u8d74\u82f1\u96c4\u5bb4\u3002",
                "\u524d\u5f80\u6768\u6797\u5927\u8425\u6253\u63a2\u865a\u5b9e\uff0c\u8425\u6551\u79e6\u743c\u3002",
                "\u5b98\u519b\u5df2\u7ecf\u5305\u56f4\u4e86\u8d3e\u5bb6\u697c\uff0c\u7387\u9886\u4e49\u519b\u6740\u51fa\u4e00\u6761\u8840\u8def\u3002",
                "\u7f16\u4e2a\u6258\u8f9e\u7792\u8fc7\u7239\u7239\uff0c\u597d\u79bb\u5f00\u5317\u5e73\u53bb\u74e6\u5c97\u5be8\u3002",
                "\u53bb\u5357\u5c4b\u7ed9\u8001\u4eba\u5bb6\u8d54\u4e2a\u4e0d\u662f\u3002",
                "\u62d6\u4f4f\u5b9a\u5f66\u5e73\uff0c\u4ee5\u9632\u5c06\u6765\u5728\u957f\u86c7\u9635\u91cc\u5175\u5203\u76f8\u5411\u3002",
                "\u4e0a\u74e6\u5c97\u5c71\uff0c\u548c\u5927\u4f19\u5171\u5546\u5fa1\u654c\u4e4b\u7b56\u3002",
                "\u7edf\u5e05\u74e6\u5c97\u519b\u6740\u7834\u957f\u86c7\u9635\uff0c\u51b3\u6218\u9760\u5c71\u738b\u6768\u6797\u3002"};
        gameMenuLabels = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u4fdd\u5b58\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f",
                "\u6e38\u620f\u8bbe\u7f6e", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
        volumeLabels = new String[]{"\u97f3\u91cf\uff1a"};
        battleCommands = new String[]{"\u653b\u51fb", "\u6280\u80fd", "\u9632\u5fa1", "\u7269\u54c1", "\u9003\u8dd1"};
        onOffLabels = new String[]{"\u5f00", "\u5173"};
        buttonLabels = new String[5];
        pendingTexts = new String[]{"", "", "", "", ""};
        shopModeLabels = new String[]{"\u8d2d\u4e70\u7269\u54c1", "\u51fa\u552e\u7269\u54c1"};
        optionItems = new String[]{"\u8d2d\u4e70", "\u8bf4\u660e", "\u53d6\u6d88"};
        optionItemsAlt = new String[]{"\u5356\u51fa", "\u8bf4\u660e", "\u53d6\u6d88"};
        equipActions = new String[]{"\u9009\u62e9\u88c5\u5907", "\u5378\u4e0b\u88c5\u5907"};
        numberImages = new Image[4];
        slotCount = 6;
        currentSlot = 0;
        slotImages = new Image[slotCount];
        slotLevels = new int[slotCount];
        slotHp = new int[slotCount];
        slotExp = new int[slotCount];
        slotGold = new int[slotCount];
        itemCount = 36;
        listSize = 20;
        imageNames = new String[listSize];
        imageCache = new Image[listSize];
        loadedImageCount = 0;
        blackScreen = false;
        units = new Vector<>(3);
        pendingName = null;
        dialogText = new String(" ");
        canEscape = true;
        greenColor = 0xff00;
        textColor = 0xffffff;
        nullCount = 0;
        highlightColor = 0xffff00;
        lastError = 0xff0000;
        lastSkillIndex = new byte[3];
        partyGold = 800;
        equippedIds = new byte[3][5];
        expTotal = new long[3];
        expBase = new long[3];
        expTimers = new long[3];
        unitLevels = new int[3];
        currentHp = new int[3];
        unitMaxHp = new int[3];
        unitMp = new int[3];
        unitMaxMp = new int[3];
        atkValues = new int[3];
        chargeMax = new int[3];
        attackBuf = new int[3];
        baseHit = new int[3];
        itemUseCount = new byte[3][20];
        skillIds = new byte[3][20];
        Object emptyRef = null;
        byte[] buffer = new byte[3160];
        // Fills the embedded byte table.
        data[0] = 2;
        data[1] = -63;
        data[2] = -104;
        data[3] = -52;
        data[4] = -103;
        data[5] = 113;
        data[6] = -59;
        data[7] = -42;
        data[8] = -61;
        data[9] = -88;
        data[10] = -105;
        data[11] = -21;
        data[12] = 10;
        data[13] = -59;
        data[14] = 108;
        data[15] = -35;
        data[16] = -124;
        data[17] = 98;
        data[18] = -113;
        data[19] = 97;
        data[20] = 86;
        data[21] = 50;
        data[22] = 46;
        data[23] = 48;
        data[24] = 118;
        data[25] = 27;
        data[26] = -65;
        data[27] = -69;
        data[28] = 88;
        data[29] = 69;
        data[30] = -57;
        data[31] = -77;
        data[32] = -4;
        data[33] = 76;
        data[34] = 102;
        data[35] = -81;
        data[36] = 23;
        data[37] = -7;
        data[38] = 119;
        data[39] = 70;
        data[40] = -30;
        data[41] = 37;
        data[42] = -112;
        data[43] = -37;
        data[44] = 110;
        data[45] = -30;
        data[46] = 43;
        data[47] = 96;
        data[48] = -113;
        data[49] = -113;
        data[50] = -9;
        data[51] = -96;
        data[52] = 64;
        data[53] = 125;
        data[54] = 14;
        data[55] = 35;
        data[56] = -117;
        data[57] = 1;
        data[58] = 70;
        data[59] = 90;
        data[60] = -38;
        data[61] = 100;
        data[62] = -67;
        data[63] = -91;
        data[64] = 37;
        data[65] = 62;
        data[66] = -16;
        data[67] = 7;
        data[68] = 116;
        data[69] = 112;
        data[70] = -58;
        data[71] = 101;
        data[72] = -71;
        data[73] = 91;
        data[74] = 21;
        data[75] = -86;
        data[76] = 15;
        data[77] = 126;
        data[78] = -86;
        data[79] = 45;
        data[80] = -95;
        data[81] = -66;
        data[82] = -12;
        data[83] = 95;
        data[84] = -86;
        data[85] = -110;
        data[86] = -81;
        data[87] = 96;
        data[88] = -1;
        data[89] = -35;
        data[90] = -113;
        data[91] = 59;
        data[92] = 45;
        data[93] = 81;
        data[94] = 71;
        data[95] = -55;
        data[96] = -52;
        data[97] = 108;
        data[98] = -90;
        data[99] = 105;
        data[100] = 124;
        data[101] = -21;
        data[102] = 65;
        data[103] = -80;
        data[104] = 116;
        data[105] = 8;
        data[106] = 9;
        data[107] = -13;
        data[108] = 126;
        data[109] = -58;
        data[110] = -77;
        data[111] = -126;
        data[112] = 72;
        data[113] = -3;
        data[114] = -20;
        data[115] = 101;
        data[116] = -21;
        data[117] = 108;
        data[118] = 20;
        data[119] = 16;
        data[120] = 122;
        data[121] = -67;
        data[122] = 93;
        data[123] = 102;
        data[124] = 63;
        data[125] = 20;
        data[126] = 95;
        data[127] = 27;
        data[128] = -10;
        data[129] = -125;
        data[130] = 75;
        data[131] = 124;
        data[132] = -43;
        data[133] = 63;
        data[134] = 116;
        data[135] = 37;
        data[136] = -25;
        data[137] = 125;
        data[138] = 59;
        data[139] = 80;
        data[140] = 10;
        data[141] = 32;
        data[142] = 112;
        data[143] = 39;
        data[144] = 20;
        data[145] = 68;
        data[146] = -117;
        data[147] = 94;
        data[148] = 42;
        data[149] = 107;
        data[150] = 53;
        data[151] = 21;
        data[152] = 10;
        data[153] = -122;
        data[154] = -28;
        data[155] = 95;
        data[156] = 15;
        data[157] = -31;
        data[158] = -13;
        data[159] = 104;
        data[160] = 112;
        data[161] = -20;
        data[162] = 99;
        data[163] = 107;
        data[164] = -1;
        data[165] = 114;
        data[166] = 28;
        data[167] = -48;
        data[168] = -74;
        data[169] = -27;
        data[170] = -30;
        data[171] = -58;
        data[172] = -29;
        data[173] = 106;
        data[174] = -40;
        data[175] = -94;
        data[176] = 59;
        data[177] = -9;
        data[178] = 1;
        data[179] = -35;
        data[180] = 99;
        data[181] = 115;
        data[182] = -37;
        data[183] = 50;
        data[184] = -43;
        data[185] = 93;
        data[186] = -10;
        data[187] = 7;
        data[188] = 104;
        data[189] = -98;
        data[190] = -5;
        data[191] = -37;
        data[192] = -16;
        data[193] = -103;
        data[194] = 2;
        data[195] = -62;
        data[196] = 10;
        data[197] = 20;
        data[198] = -90;
        data[199] = 36;
        data[200] = 48;
        data[201] = -30;
        data[202] = -21;
        data[203] = -102;
        data[204] = 96;
        data[205] = 12;
        data[206] = 98;
        data[207] = 75;
        data[208] = -19;
        data[209] = 78;
        data[210] = -117;
        data[211] = -41;
        data[212] = -20;
        data[213] = 56;
        data[214] = 98;
        data[215] = -70;
        data[216] = 72;
        data[217] = -92;
        data[218] = 19;
        data[219] = 110;
        data[220] = 93;
        data[221] = 14;
        data[222] = -96;
        data[223] = 127;
        data[224] = -115;
        data[225] = 47;
        data[226] = 21;
        data[227] = 35;
        data[228] = -85;
        data[229] = -80;
        data[230] = -50;
        data[231] = 26;
        data[232] = 69;
        data[233] = -3;
        data[234] = 44;
        data[235] = 81;
        data[236] = 89;
        data[237] = 35;
        data[238] = 18;
        data[239] = -111;
        data[240] = -102;
        data[241] = -106;
        data[242] = 89;
        data[243] = -38;
        data[244] = -123;
        data[245] = -103;
        data[246] = 42;
        data[247] = 117;
        data[248] = -14;
        data[249] = -73;
        data[250] = 122;
        data[251] = 83;
        data[252] = 3;
        data[253] = -89;
        data[254] = -83;
        data[255] = -41;
        data[256] = -57;
        data[257] = -121;
        data[258] = 107;
        data[259] = -93;
        data[260] = 89;
        data[261] = -19;
        data[262] = -91;
        data[263] = 124;
        data[264] = -44;
        data[265] = -125;
        data[266] = 59;
        data[267] = 100;
        data[268] = -35;
        data[269] = -102;
        data[270] = -73;
        data[271] = 62;
        data[272] = 71;
        data[273] = 83;
        data[274] = -55;
        data[275] = -47;
        data[276] = -117;
        data[277] = -58;
        data[278] = 96;
        data[279] = 104;
        data[280] = 122;
        data[281] = 102;
        data[282] = 79;
        data[283] = 46;
        data[284] = 35;
        data[285] = 21;
        data[286] = 51;
        data[287] = 68;
        data[288] = -120;
        data[289] = -110;
        data[290] = -126;
        data[291] = -28;
        data[292] = -92;
        data[293] = -63;
        data[294] = 16;
        data[295] = 9;
        data[296] = 38;
        data[297] = -81;
        data[298] = -67;
        data[299] = 120;
        data[300] = 23;
        data[301] = -19;
        data[302] = 12;
        data[303] = -68;
        data[304] = 89;
        data[305] = -42;
        data[306] = 92;
        data[307] = -67;
        data[308] = -42;
        data[309] = 41;
        data[310] = 62;
        data[311] = 106;
        data[312] = 65;
        data[313] = 116;
        data[314] = -74;
        data[315] = 108;
        data[316] = -119;
        data[317] = -109;
        data[318] = 30;
        data[319] = 57;
        data[320] = -38;
        data[321] = 22;
        data[322] = 46;
        data[323] = -61;
        data[324] = 27;
        data[325] = 46;
        data[326] = 31;
        data[327] = 1;
        data[328] = 20;
        data[329] = -33;
        data[330] = -23;
        data[331] = 3;
        data[332] = -64;
        data[333] = 88;
        data[334] = 2;
        data[335] = 118;
        data[336] = 75;
        data[337] = 67;
        data[338] = -12;
        data[339] = -5;
        data[340] = -69;
        data[341] = -23;
        data[342] = -108;
        data[343] = -82;
        data[344] = -9;
        data[345] = -67;
        data[346] = 7;
        data[347] = -111;
        data[348] = 69;
        data[349] = -121;
        data[350] = -4;
        data[351] = 91;
        data[352] = 53;
        data[353] = 37;
        data[354] = 98;
        data[355] = 69;
        data[356] = 10;
        data[357] = 48;
        data[358] = 59;
        data[359] = -116;
        data[360] = -40;
        data[361] = -29;
        data[362] = -20;
        data[363] = 83;
        data[364] = -52;
        data[365] = 42;
        data[366] = -37;
        data[367] = -53;
        data[368] = -2;
        data[369] = 32;
        data[370] = 31;
        data[371] = 50;
        data[372] = -107;
        data[373] = -128;
        data[374] = -120;
        data[375] = -105;
        data[376] = 29;
        data[377] = -29;
        data[378] = -89;
        data[379] = -102;
        data[380] = 7;
        data[381] = -123;
        data[382] = 115;
        data[383] = 116;
        data[384] = -91;
        data[385] = 2;
        data[386] = 84;
        data[387] = -35;
        data[388] = 94;
        data[389] = 55;
        data[390] = 33;
        data[391] = 112;
        data[392] = 58;
        data[393] = -80;
        data[394] = 20;
        data[395] = 68;
        data[396] = -81;
        data[397] = -80;
        data[398] = -51;
        data[399] = 34;
        data[400] = 48;
        data[401] = -24;
        data[402] = 69;
        data[403] = 9;
        data[404] = 47;
        data[405] = -6;
        data[406] = -128;
        data[407] = -69;
        data[408] = -80;
        data[409] = -89;
        data[410] = -124;
        data[411] = 7;
        data[412] = -60;
        data[413] = 13;
        data[414] = 2;
        data[415] = -25;
        data[416] = -119;
        data[417] = 49;
        data[418] = -82;
        data[419] = -117;
        data[420] = 23;
        data[421] = -23;
        data[422] = -53;
        data[423] = 7;
        data[424] = 13;
        data[425] = 5;
        data[426] = -115;
        data[427] = -30;
        data[428] = 66;
        data[429] = -32;
        data[430] = 5;
        data[431] = 4;
        data[432] = 58;
        data[433] = 70;
        data[434] = 100;
        data[435] = -66;
        data[436] = -1;
        data[437] = 114;
        data[438] = 85;
        data[439] = -23;
        data[440] = -80;
        data[441] = 27;
        data[442] = 66;
        data[443] = -112;
        data[444] = 108;
        data[445] = 36;
        data[446] = 122;
        data[447] = -13;
        data[448] = 84;
        data[449] = -15;
        data[450] = -65;
        data[451] = 126;
        data[452] = 16;
        data[453] = -113;
        data[454] = -87;
        data[455] = 50;
        data[456] = -65;
        data[457] = -20;
        data[458] = 125;
        data[459] = 76;
        data[460] = 75;
        data[461] = 118;
        data[462] = -105;
        data[463] = 101;
        data[464] = -32;
        data[465] = 46;
        data[466] = -82;
        data[467] = -48;
        data[468] = -35;
        data[469] = 122;
        data[470] = 103;
        data[471] = 82;
        data[472] = -126;
        data[473] = -60;
        data[474] = 17;
        data[475] = -115;
        data[476] = -28;
        data[477] = -116;
        data[478] = 57;
        data[479] = -24;
        data[480] = 100;
        data[481] = 6;
        data[482] = -70;
        data[483] = 59;
        data[484] = 80;
        data[485] = -61;
        data[486] = -21;
        data[487] = -118;
        data[488] = 68;
        data[489] = -35;
        data[490] = -99;
        data[491] = 121;
        data[492] = 80;
        data[493] = 18;
        data[494] = -128;
        data[495] = 32;
        data[496] = -119;
        data[497] = 62;
        data[498] = 26;
        data[499] = 59;
        data[500] = 67;
        data[501] = -36;
        data[502] = 76;
        data[503] = 56;
        data[504] = 6;
        data[505] = 75;
        data[506] = 32;
        data[507] = 91;
        data[508] = -53;
        data[509] = 103;
        data[510] = 104;
        data[511] = -45;
        data[512] = -126;
        data[513] = 102;
        data[514] = -109;
        data[515] = 126;
        data[516] = 46;
        data[517] = 66;
        data[518] = -109;
        data[519] = -126;
        data[520] = 72;
        data[521] = -39;
        data[522] = -89;
        data[523] = -122;
        data[524] = 34;
        data[525] = 53;
        data[526] = -64;
        data[527] = 34;
        data[528] = -79;
        data[529] = 10;
        data[530] = 32;
        data[531] = -54;
        data[532] = 21;
        data[533] = -93;
        data[534] = 113;
        data[535] = -83;
        data[536] = -80;
        data[537] = 3;
        data[538] = 0;
        data[539] = 68;
        data[540] = 80;
        data[541] = 17;
        data[542] = -24;
        data[543] = 34;
        data[544] = 1;
        data[545] = 20;
        data[546] = -107;
        data[547] = -32;
        data[548] = -52;
        data[549] = -25;
        data[550] = -2;
        data[551] = -107;
        data[552] = -62;
        data[553] = 80;
        data[554] = -32;
        data[555] = -88;
        data[556] = 101;
        data[557] = 55;
        data[558] = -118;
        data[559] = -27;
        data[560] = 83;
        data[561] = 92;
        data[562] = -21;
        data[563] = 71;
        data[564] = -112;
        data[565] = 0;
        data[566] = 56;
        data[567] = 93;
        data[568] = -116;
        data[569] = -65;
        data[570] = -68;
        data[571] = 46;
        data[572] = -34;
        data[573] = 122;
        data[574] = 32;
        data[575] = -56;
        data[576] = -93;
        data[577] = -58;
        data[578] = 16;
        data[579] = -19;
        data[580] = 106;
        data[581] = 124;
        data[582] = -5;
        data[583] = 99;
        data[584] = 101;
        data[585] = 26;
        data[586] = -128;
        data[587] = 92;
        data[588] = -76;
        data[589] = 101;
        data[590] = 42;
        data[591] = 26;
        data[592] = 102;
        data[593] = -48;
        data[594] = -58;
        data[595] = -2;
        data[596] = -80;
        data[597] = 115;
        data[598] = -27;
        data[599] = -64;
        data[600] = 103;
        data[601] = -72;
        data[602] = -83;
        data[603] = 23;
        data[604] = -105;
        data[605] = -53;
        data[606] = -104;
        data[607] = -3;
        data[608] = -79;
        data[609] = -104;
        data[610] = -11;
        data[611] = -93;
        data[612] = 67;
        data[613] = -75;
        data[614] = -1;
        data[615] = 39;
        data[616] = -29;
        data[617] = 76;
        data[618] = 87;
        data[619] = -31;
        data[620] = -111;
        data[621] = 126;
        data[622] = 32;
        data[623] = 59;
        data[624] = -5;
        data[625] = 100;
        data[626] = 82;
        data[627] = 27;
        data[628] = -95;
        data[629] = 104;
        data[630] = 34;
        data[631] = 92;
        data[632] = 51;
        data[633] = 124;
        data[634] = 2;
        data[635] = 37;
        data[636] = -60;
        data[637] = 80;
        data[638] = 27;
        data[639] = -70;
        data[640] = 56;
        data[641] = 3;
        data[642] = -113;
        data[643] = -83;
        data[644] = -56;
        data[645] = 126;
        data[646] = 31;
        data[647] = 111;
        data[648] = 14;
        data[649] = 30;
        data[650] = 82;
        data[651] = -33;
        data[652] = 5;
        data[653] = 48;
        data[654] = -20;
        data[655] = 53;
        data[656] = 48;
        data[657] = -73;
        data[658] = -51;
        data[659] = -65;
        data[660] = 65;
        data[661] = 110;
        data[662] = 117;
        data[663] = 116;
        data[664] = 99;
        data[665] = -60;
        data[666] = 1;
        data[667] = -58;
        data[668] = -52;
        data[669] = -76;
        data[670] = 48;
        data[671] = -87;
        data[672] = 72;
        data[673] = 80;
        data[674] = 110;
        data[675] = 59;
        data[676] = 36;
        data[677] = 62;
        data[678] = -8;
        data[679] = -127;
        data[680] = -12;
        data[681] = -10;
        data[682] = -33;
        data[683] = -112;
        data[684] = 39;
        data[685] = -12;
        data[686] = -45;
        data[687] = -20;
        data[688] = -119;
        data[689] = -99;
        data[690] = -100;
        data[691] = -125;
        data[692] = 33;
        data[693] = 65;
        data[694] = 85;
        data[695] = 75;
        data[696] = -77;
        data[697] = 63;
        data[698] = 27;
        data[699] = -78;
        data[700] = 38;
        data[701] = 66;
        data[702] = 103;
        data[703] = -112;
        data[704] = -72;
        data[705] = -103;
        data[706] = -81;
        data[707] = 122;
        data[708] = -31;
        data[709] = 77;
        data[710] = 35;
        data[711] = 39;
        data[712] = 36;
        data[713] = -100;
        data[714] = -48;
        data[715] = -21;
        data[716] = 13;
        data[717] = -51;
        data[718] = -75;
        data[719] = -84;
        data[720] = -95;
        data[721] = 61;
        data[722] = -93;
        data[723] = -47;
        data[724] = -108;
        data[725] = -35;
        data[726] = 65;
        data[727] = -42;
        data[728] = 64;
        data[729] = 117;
        data[730] = -60;
        data[731] = -109;
        data[732] = 59;
        data[733] = -12;
        data[734] = 36;
        data[735] = 100;
        data[736] = -124;
        data[737] = 42;
        data[738] = -2;
        data[739] = 11;
        data[740] = -47;
        data[741] = 115;
        data[742] = 125;
        data[743] = -12;
        data[744] = -71;
        data[745] = -109;
        data[746] = -91;
        data[747] = -23;
        data[748] = 61;
        data[749] = 106;
        data[750] = 48;
        data[751] = 18;
        data[752] = -79;
        data[753] = -60;
        data[754] = 58;
        data[755] = -23;
        data[756] = 60;
        data[757] = 15;
        data[758] = -61;
        data[759] = -108;
        data[760] = 94;
        data[761] = -103;
        data[762] = 29;
        data[763] = -13;
        data[764] = -62;
        data[765] = 125;
        data[766] = -119;
        data[767] = -36;
        data[768] = -66;
        data[769] = 65;
        data[770] = 101;
        data[771] = -9;
        data[772] = -24;
        data[773] = 23;
        data[774] = 13;
        data[775] = 57;
        data[776] = -64;
        data[777] = 106;
        data[778] = -43;
        data[779] = -66;
        data[780] = -68;
        data[781] = -12;
        data[782] = -124;
        data[783] = -125;
        data[784] = -109;
        data[785] = 11;
        data[786] = -116;
        data[787] = 96;
        data[788] = 57;
        data[789] = -20;
        data[790] = 13;
        data[791] = 105;
        data[792] = -95;
        data[793] = 23;
        data[794] = 60;
        data[795] = -63;
        data[796] = -31;
        data[797] = 71;
        data[798] = -52;
        data[799] = 107;
        data[800] = 100;
        data[801] = 96;
        data[802] = -119;
        data[803] = 87;
        data[804] = -115;
        data[805] = -119;
        data[806] = -15;
        data[807] = 16;
        data[808] = 127;
        data[809] = -21;
        data[810] = 100;
        data[811] = -15;
        data[812] = 41;
        data[813] = -84;
        data[814] = -81;
        data[815] = -40;
        data[816] = -67;
        data[817] = 52;
        data[818] = -96;
        data[819] = -113;
        data[820] = 90;
        data[821] = 33;
        data[822] = -67;
        data[823] = -115;
        data[824] = -58;
        data[825] = 98;
        data[826] = -15;
        data[827] = 118;
        data[828] = -128;
        data[829] = -6;
        data[830] = 85;
        data[831] = -85;
        data[832] = 56;
        data[833] = -27;
        data[834] = -80;
        data[835] = -121;
        data[836] = 47;
        data[837] = 50;
        data[838] = 45;
        data[839] = -116;
        data[840] = 9;
        data[841] = 116;
        data[842] = 80;
        data[843] = 96;
        data[844] = 50;
        data[845] = 43;
        data[846] = -17;
        data[847] = -22;
        data[848] = -91;
        data[849] = -67;
        data[850] = 121;
        data[851] = 85;
        data[852] = 64;
        data[853] = -20;
        data[854] = -1;
        data[855] = 89;
        data[856] = -35;
        data[857] = -113;
        data[858] = -80;
        data[859] = 80;
        data[860] = -103;
        data[861] = -125;
        data[862] = 92;
        data[863] = 26;
        data[864] = -5;
        data[865] = -11;
        data[866] = -124;
        data[867] = -89;
        data[868] = -60;
        data[869] = -124;
        data[870] = -9;
        data[871] = -49;
        data[872] = -10;
        data[873] = -42;
        data[874] = 103;
        data[875] = 58;
        data[876] = -97;
        data[877] = 12;
        data[878] = -42;
        data[879] = -102;
        data[880] = 32;
        data[881] = -102;
        data[882] = -82;
        data[883] = -14;
        data[884] = 74;
        data[885] = 104;
        data[886] = -70;
        data[887] = -85;
        data[888] = -119;
        data[889] = 13;
        data[890] = 72;
        data[891] = 91;
        data[892] = -78;
        data[893] = -19;
        data[894] = 20;
        data[895] = 106;
        data[896] = -72;
        data[897] = 53;
        data[898] = -38;
        data[899] = -24;
        data[900] = 37;
        data[901] = 10;
        data[902] = 124;
        data[903] = -35;
        data[904] = -51;
        data[905] = 75;
        data[906] = -29;
        data[907] = 81;
        data[908] = -27;
        data[909] = -40;
        data[910] = 77;
        data[911] = 111;
        data[912] = 111;
        data[913] = -70;
        data[914] = 16;
        data[915] = -33;
        data[916] = -96;
        data[917] = 56;
        data[918] = 15;
        data[919] = 127;
        data[920] = -28;
        data[921] = 96;
        data[922] = -45;
        data[923] = -98;
        data[924] = 32;
        data[925] = 16;
        data[926] = -75;
        data[927] = -104;
        data[928] = -51;
        data[929] = -80;
        data[930] = -28;
        data[931] = 11;
        data[932] = 0;
        data[933] = 76;
        data[934] = 17;
        data[935] = -7;
        data[936] = 37;
        data[937] = 64;
        data[938] = 76;
        data[939] = -73;
        data[940] = -96;
        data[941] = -5;
        data[942] = 59;
        data[943] = 119;
        data[944] = -68;
        data[945] = 8;
        data[946] = 116;
        data[947] = -16;
        data[948] = -73;
        data[949] = -42;
        data[950] = -126;
        data[951] = 72;
        data[952] = 86;
        data[953] = -116;
        data[954] = 66;
        data[955] = -28;
        data[956] = 121;
        data[957] = -102;
        data[958] = -17;
        data[959] = 41;
        data[960] = 33;
        data[961] = 110;
        data[962] = 65;
        data[963] = 50;
        data[964] = -100;
        data[965] = -92;
        data[966] = 125;
        data[967] = 75;
        data[968] = 66;
        data[969] = 41;
        data[970] = -31;
        data[971] = 93;
        data[972] = -124;
        data[973] = 18;
        data[974] = -47;
        data[975] = 102;
        data[976] = 28;
        data[977] = -114;
        data[978] = -58;
        data[979] = -45;
        data[980] = 59;
        data[981] = 63;
        data[982] = -103;
        data[983] = -91;
        data[984] = 31;
        data[985] = -11;
        data[986] = 103;
        data[987] = -96;
        data[988] = 44;
        data[989] = -41;
        data[990] = -110;
        data[991] = 34;
        data[992] = 86;
        data[993] = 119;
        data[994] = 106;
        data[995] = 25;
        data[996] = -63;
        data[997] = 76;
        data[998] = -71;
        data[999] = 44;
        data[1000] = -84;
        data[1001] = 17;
        data[1002] = -74;
        data[1003] = -35;
        data[1004] = -116;
        data[1005] = 35;
        data[1006] = -22;
        data[1007] = -110;
        data[1008] = -86;
        data[1009] = -107;
        data[1010] = -90;
        data[1011] = 56;
        data[1012] = -75;
        data[1013] = 89;
        data[1014] = 75;
        data[1015] = 39;
        data[1016] = 42;
        data[1017] = 98;
        data[1018] = -29;
        data[1019] = 24;
        data[1020] = -21;
        data[1021] = 121;
        data[1022] = 57;
        data[1023] = 47;
        data[1024] = 107;
        data[1025] = 8;
        data[1026] = 115;
        data[1027] = 70;
        data[1028] = -111;
        data[1029] = 116;
        data[1030] = -82;
        data[1031] = -32;
        data[1032] = -88;
        data[1033] = -82;
        data[1034] = 59;
        data[1035] = 103;
        data[1036] = -118;
        data[1037] = -9;
        data[1038] = -106;
        data[1039] = 123;
        data[1040] = -48;
        data[1041] = -99;
        data[1042] = -31;
        data[1043] = 4;
        data[1044] = 80;
        data[1045] = 31;
        data[1046] = 65;
        data[1047] = -90;
        data[1048] = -34;
        data[1049] = 17;
        data[1050] = -111;
        data[1051] = 110;
        data[1052] = 18;
        data[1053] = -116;
        data[1054] = -3;
        data[1055] = -94;
        data[1056] = -120;
        data[1057] = 74;
        data[1058] = 127;
        data[1059] = -30;
        data[1060] = 101;
        data[1061] = -108;
        data[1062] = -71;
        data[1063] = 86;
        data[1064] = 120;
        data[1065] = 35;
        data[1066] = -62;
        data[1067] = 100;
        data[1068] = 103;
        data[1069] = 11;
        data[1070] = 38;
        data[1071] = 125;
        data[1072] = -11;
        data[1073] = -110;
        data[1074] = -109;
        data[1075] = -104;
        data[1076] = -71;
        data[1077] = -86;
        data[1078] = 48;
        data[1079] = -56;
        data[1080] = -15;
        data[1081] = 79;
        data[1082] = 24;
        data[1083] = 87;
        data[1084] = -88;
        data[1085] = 0;
        data[1086] = 111;
        data[1087] = 47;
        data[1088] = 93;
        data[1089] = 62;
        data[1090] = 91;
        data[1091] = 25;
        data[1092] = 121;
        data[1093] = 101;
        data[1094] = -5;
        data[1095] = 105;
        data[1096] = 46;
        data[1097] = 24;
        data[1098] = -56;
        data[1099] = -1;
        data[1100] = -109;
        data[1101] = -95;
        data[1102] = 22;
        data[1103] = -101;
        data[1104] = 95;
        data[1105] = 30;
        data[1106] = -60;
        data[1107] = -96;
        data[1108] = 15;
        data[1109] = -67;
        data[1110] = -91;
        data[1111] = -2;
        data[1112] = 35;
        data[1113] = -83;
        data[1114] = 46;
        data[1115] = 30;
        data[1116] = 33;
        data[1117] = 126;
        data[1118] = 62;
        data[1119] = 120;
        data[1120] = 77;
        data[1121] = 22;
        data[1122] = 118;
        data[1123] = 8;
        data[1124] = -83;
        data[1125] = -62;
        data[1126] = -59;
        data[1127] = -21;
        data[1128] = 70;
        data[1129] = 57;
        data[1130] = -103;
        data[1131] = 93;
        data[1132] = 49;
        data[1133] = -122;
        data[1134] = -33;
        data[1135] = 103;
        data[1136] = -47;
        data[1137] = -98;
        data[1138] = -24;
        data[1139] = 101;
        data[1140] = 22;
        data[1141] = -15;
        data[1142] = -7;
        data[1143] = -85;
        data[1144] = 71;
        data[1145] = 108;
        data[1146] = 53;
        data[1147] = -18;
        data[1148] = -12;
        data[1149] = 84;
        data[1150] = -22;
        data[1151] = 104;
        data[1152] = 18;
        data[1153] = -19;
        data[1154] = -89;
        data[1155] = 62;
        data[1156] = -106;
        data[1157] = -1;
        data[1158] = -30;
        data[1159] = -29;
        data[1160] = 83;
        data[1161] = 52;
        data[1162] = 118;
        data[1163] = 79;
        data[1164] = -54;
        data[1165] = -109;
        data[1166] = -95;
        data[1167] = 26;
        data[1168] = -123;
        data[1169] = 56;
        data[1170] = 71;
        data[1171] = -76;
        data[1172] = 69;
        data[1173] = 53;
        data[1174] = -81;
        data[1175] = -61;
        data[1176] = -101;
        data[1177] = 103;
        data[1178] = 1;
        data[1179] = 42;
        data[1180] = 87;
        data[1181] = 43;
        data[1182] = -34;
        data[1183] = 59;
        data[1184] = 3;
        data[1185] = -8;
        data[1186] = -108;
        data[1187] = 28;
        data[1188] = 86;
        data[1189] = -119;
        data[1190] = -29;
        data[1191] = 104;
        data[1192] = -53;
        data[1193] = 20;
        data[1194] = -31;
        data[1195] = 37;
        data[1196] = 84;
        data[1197] = 49;
        data[1198] = 95;
        data[1199] = -40;
        data[1200] = -75;
        data[1201] = 5;
        data[1202] = 13;
        data[1203] = 84;
        data[1204] = 73;
        data[1205] = -1;
        data[1206] = -4;
        data[1207] = -60;
        data[1208] = -106;
        data[1209] = -1;
        data[1210] = 94;
        data[1211] = -32;
        data[1212] = -114;
        data[1213] = -77;
        data[1214] = 105;
        data[1215] = -82;
        data[1216] = -27;
        data[1217] = -41;
        data[1218] = 69;
        data[1219] = 95;
        data[1220] = 96;
        data[1221] = -4;
        data[1222] = -73;
        data[1223] = 47;
        data[1224] = -47;
        data[1225] = -122;
        data[1226] = 8;
        data[1227] = 96;
        data[1228] = 101;
        data[1229] = -49;
        data[1230] = -77;
        data[1231] = -110;
        data[1232] = 60;
        data[1233] = -71;
        data[1234] = 78;
        data[1235] = 116;
        data[1236] = 103;
        data[1237] = -54;
        data[1238] = -59;
        data[1239] = -124;
        data[1240] = 85;
        data[1241] = -103;
        data[1242] = 44;
        data[1243] = 79;
        data[1244] = 127;
        data[1245] = -40;
        data[1246] = -84;
        data[1247] = -79;
        data[1248] = -26;
        data[1249] = 40;
        data[1250] = 104;
        data[1251] = 110;
        data[1252] = -51;
        data[1253] = 86;
        data[1254] = 62;
        data[1255] = -77;
        data[1256] = 49;
        data[1257] = -80;
        data[1258] = -97;
        data[1259] = 44;
        data[1260] = 109;
        data[1261] = -89;
        data[1262] = 82;
        data[1263] = 115;
        data[1264] = 53;
        data[1265] = 78;
        data[1266] = -38;
        data[1267] = -39;
        data[1268] = -55;
        data[1269] = 55;
        data[1270] = -102;
        data[1271] = -72;
        data[1272] = -65;
        data[1273] = 35;
        data[1274] = -31;
        data[1275] = 84;
        data[1276] = -23;
        data[1277] = 91;
        data[1278] = 103;
        data[1279] = 113;
        data[1280] = 55;
        data[1281] = -121;
        data[1282] = -110;
        data[1283] = -12;
        data[1284] = 48;
        data[1285] = -102;
        data[1286] = 117;
        data[1287] = -60;
        data[1288] = -58;
        data[1289] = 14;
        data[1290] = 95;
        data[1291] = 111;
        data[1292] = 26;
        data[1293] = 50;
        data[1294] = -114;
        data[1295] = 37;
        data[1296] = 81;
        data[1297] = 116;
        data[1298] = 104;
        data[1299] = -17;
        data[1300] = 5;
        data[1301] = 118;
        data[1302] = 118;
        data[1303] = 92;
        data[1304] = -23;
        data[1305] = -34;
        data[1306] = 70;
        data[1307] = -26;
        data[1308] = -9;
        data[1309] = 64;
        data[1310] = 55;
        data[1311] = 118;
        data[1312] = 77;
        data[1313] = -88;
        data[1314] = 17;
        data[1315] = 113;
        data[1316] = -54;
        data[1317] = 118;
        data[1318] = 117;
        data[1319] = -17;
        data[1320] = 67;
        data[1321] = -108;
        data[1322] = 68;
        data[1323] = -5;
        data[1324] = 12;
        data[1325] = 49;
        data[1326] = 35;
        data[1327] = -16;
        data[1328] = -46;
        data[1329] = -68;
        data[1330] = -16;
        data[1331] = -104;
        data[1332] = 72;
        data[1333] = -59;
        data[1334] = 118;
        data[1335] = 43;
        data[1336] = 23;
        data[1337] = -84;
        data[1338] = 49;
        data[1339] = 44;
        data[1340] = 15;
        data[1341] = 6;
        data[1342] = 90;
        data[1343] = 46;
        data[1344] = -103;
        data[1345] = -110;
        data[1346] = -35;
        data[1347] = -114;
        data[1348] = -92;
        data[1349] = -31;
        data[1350] = 89;
        data[1351] = 50;
        data[1352] = 80;
        data[1353] = -116;
        data[1354] = -21;
        data[1355] = 123;
        data[1356] = -111;
        data[1357] = -128;
        data[1358] = -73;
        data[1359] = -38;
        data[1360] = 84;
        data[1361] = -49;
        data[1362] = -28;
        data[1363] = -84;
        data[1364] = 110;
        data[1365] = 108;
        data[1366] = -91;
        data[1367] = 98;
        data[1368] = 33;
        data[1369] = 48;
        data[1370] = 7;
        data[1371] = -42;
        data[1372] = -38;
        data[1373] = -74;
        data[1374] = -116;
        data[1375] = 60;
        data[1376] = 57;
        data[1377] = 7;
        data[1378] = -65;
        data[1379] = 90;
        data[1380] = 20;
        data[1381] = -123;
        data[1382] = 29;
        data[1383] = -1;
        data[1384] = -97;
        data[1385] = 37;
        data[1386] = 59;
        data[1387] = 68;
        data[1388] = -3;
        data[1389] = 6;
        data[1390] = -30;
        data[1391] = 69;
        data[1392] = 87;
        data[1393] = -108;
        data[1394] = -81;
        data[1395] = 67;
        data[1396] = 91;
        data[1397] = 70;
        data[1398] = -20;
        data[1399] = 64;
        data[1400] = 116;
        data[1401] = 37;
        data[1402] = -100;
        data[1403] = -52;
        data[1404] = -38;
        data[1405] = 26;
        data[1406] = -33;
        data[1407] = -63;
        data[1408] = 43;
        data[1409] = -71;
        data[1410] = 15;
        data[1411] = -63;
        data[1412] = -37;
        data[1413] = 10;
        data[1414] = 70;
        data[1415] = 64;
        data[1416] = -76;
        data[1417] = -118;
        data[1418] = 7;
        data[1419] = -12;
        data[1420] = 110;
        data[1421] = -34;
        data[1422] = -83;
        data[1423] = 25;
        data[1424] = -127;
        data[1425] = -94;
        data[1426] = -31;
        data[1427] = -86;
        data[1428] = -16;
        data[1429] = 99;
        data[1430] = -46;
        data[1431] = 32;
        data[1432] = -93;
        data[1433] = 109;
        data[1434] = -1;
        data[1435] = -28;
        data[1436] = 21;
        data[1437] = -56;
        data[1438] = 90;
        data[1439] = -85;
        data[1440] = -45;
        data[1441] = -3;
        data[1442] = 98;
        data[1443] = -67;
        data[1444] = 113;
        data[1445] = -99;
        data[1446] = 5;
        data[1447] = -17;
        data[1448] = 59;
        data[1449] = 1;
        data[1450] = -76;
        data[1451] = 36;
        data[1452] = 86;
        data[1453] = -73;
        data[1454] = 79;
        data[1455] = -56;
        data[1456] = 111;
        data[1457] = 53;
        data[1458] = -64;
        data[1459] = 78;
        data[1460] = 71;
        data[1461] = 108;
        data[1462] = 90;
        data[1463] = 4;
        data[1464] = -23;
        data[1465] = -108;
        data[1466] = 1;
        data[1467] = -79;
        data[1468] = -43;
        data[1469] = 61;
        data[1470] = 92;
        data[1471] = 63;
        data[1472] = -106;
        data[1473] = -108;
        data[1474] = 1;
        data[1475] = 113;
        data[1476] = 119;
        data[1477] = 78;
        data[1478] = -67;
        data[1479] = -2;
        data[1480] = -80;
        data[1481] = 26;
        data[1482] = 19;
        data[1483] = -126;
        data[1484] = 123;
        data[1485] = -72;
        data[1486] = 118;
        data[1487] = -8;
        data[1488] = -104;
        data[1489] = -77;
        data[1490] = -20;
        data[1491] = -32;
        data[1492] = 24;
        data[1493] = 2;
        data[1494] = 57;
        data[1495] = -23;
        data[1496] = 13;
        data[1497] = -34;
        data[1498] = 31;
        data[1499] = 118;
        data[1500] = -125;
        data[1501] = -19;
        data[1502] = -15;
        data[1503] = 18;
        data[1504] = 13;
        data[1505] = 1;
        data[1506] = 60;
        data[1507] = -112;
        data[1508] = 101;
        data[1509] = -125;
        data[1510] = 37;
        data[1511] = -10;
        data[1512] = 49;
        data[1513] = 101;
        data[1514] = 70;
        data[1515] = 30;
        data[1516] = -5;
        data[1517] = -58;
        data[1518] = -41;
        data[1519] = -25;
        data[1520] = 68;
        data[1521] = 95;
        data[1522] = 87;
        data[1523] = -117;
        data[1524] = -46;
        data[1525] = -99;
        data[1526] = -77;
        data[1527] = -72;
        data[1528] = 69;
        data[1529] = 44;
        data[1530] = 36;
        data[1531] = 38;
        data[1532] = 113;
        data[1533] = 30;
        data[1534] = -8;
        data[1535] = 0;
        data[1536] = 60;
        data[1537] = -1;
        data[1538] = 70;
        data[1539] = -33;
        data[1540] = 22;
        data[1541] = 94;
        data[1542] = -112;
        data[1543] = -94;
        data[1544] = 38;
        data[1545] = 60;
        data[1546] = 112;
        data[1547] = -32;
        data[1548] = 30;
        data[1549] = -91;
        data[1550] = -39;
        data[1551] = -72;
        data[1552] = 126;
        data[1553] = 45;
        data[1554] = -23;
        data[1555] = 106;
        data[1556] = 104;
        data[1557] = -27;
        data[1558] = 16;
        data[1559] = -15;
        data[1560] = -122;
        data[1561] = 18;
        data[1562] = -68;
        data[1563] = -53;
        data[1564] = 120;
        data[1565] = 70;
        data[1566] = 76;
        data[1567] = -91;
        data[1568] = -45;
        data[1569] = 124;
        data[1570] = 28;
        data[1571] = 126;
        data[1572] = -117;
        data[1573] = 110;
        data[1574] = 64;
        data[1575] = -21;
        data[1576] = -104;
        data[1577] = -84;
        data[1578] = 46;
        data[1579] = 100;
        data[1580] = -46;
        data[1581] = 112;
        data[1582] = -80;
        data[1583] = 88;
        data[1584] = -54;
        data[1585] = 106;
        data[1586] = -60;
        data[1587] = -54;
        data[1588] = -87;
        data[1589] = -74;
        data[1590] = 89;
        data[1591] = 53;
        data[1592] = -48;
        data[1593] = 79;
        data[1594] = 85;
        data[1595] = 83;
        data[1596] = -113;
        data[1597] = 34;
        data[1598] = -48;
        data[1599] = 62;
        data[1600] = 93;
        data[1601] = 96;
        data[1602] = 100;
        data[1603] = 39;
        data[1604] = 104;
        data[1605] = -26;
        data[1606] = -19;
        data[1607] = -27;
        data[1608] = -126;
        data[1609] = 102;
        data[1610] = 78;
        data[1611] = -22;
        data[1612] = -124;
        data[1613] = -102;
        data[1614] = -22;
        data[1615] = 116;
        data[1616] = 41;
        data[1617] = -110;
        data[1618] = 93;
        data[1619] = 80;
        data[1620] = 125;
        data[1621] = -75;
        data[1622] = -39;
        data[1623] = -21;
        data[1624] = 98;
        data[1625] = -120;
        data[1626] = 24;
        data[1627] = -34;
        data[1628] = 103;
        data[1629] = -126;
        data[1630] = 34;
        data[1631] = 105;
        data[1632] = 12;
        data[1633] = -2;
        data[1634] = -33;
        data[1635] = 14;
        data[1636] = 49;
        data[1637] = 76;
        data[1638] = 121;
        data[1639] = -59;
        data[1640] = -20;
        data[1641] = -118;
        data[1642] = -92;
        data[1643] = -75;
        data[1644] = -30;
        data[1645] = 118;
        data[1646] = -78;
        data[1647] = 123;
        data[1648] = -15;
        data[1649] = -107;
        data[1650] = 105;
        data[1651] = 1;
        data[1652] = 125;
        data[1653] = 126;
        data[1654] = -58;
        data[1655] = 42;
        data[1656] = 51;
        data[1657] = -13;
        data[1658] = -48;
        data[1659] = 73;
        data[1660] = 78;
        data[1661] = -59;
        data[1662] = -21;
        data[1663] = -72;
        data[1664] = -3;
        data[1665] = -16;
        data[1666] = 103;
        data[1667] = -93;
        data[1668] = -27;
        data[1669] = 121;
        data[1670] = 109;
        data[1671] = 24;
        data[1672] = 33;
        data[1673] = -36;
        data[1674] = -23;
        data[1675] = 124;
        data[1676] = -93;
        data[1677] = -86;
        data[1678] = -15;
        data[1679] = -13;
        data[1680] = 13;
        data[1681] = -125;
        data[1682] = -29;
        data[1683] = -90;
        data[1684] = -75;
        data[1685] = -71;
        data[1686] = -40;
        data[1687] = 6;
        data[1688] = -5;
        data[1689] = 22;
        data[1690] = -36;
        data[1691] = 125;
        data[1692] = 55;
        data[1693] = -124;
        data[1694] = 27;
        data[1695] = 28;
        data[1696] = -68;
        data[1697] = -1;
        data[1698] = -59;
        data[1699] = 48;
        data[1700] = 106;
        data[1701] = 107;
        data[1702] = -32;
        data[1703] = -18;
        data[1704] = -3;
        data[1705] = -33;
        data[1706] = -51;
        data[1707] = -125;
        data[1708] = 77;
        data[1709] = -15;
        data[1710] = 9;
        data[1711] = -87;
        data[1712] = 118;
        data[1713] = 41;
        data[1714] = 57;
        data[1715] = 45;
        data[1716] = 6;
        data[1717] = 84;
        data[1718] = 123;
        data[1719] = -70;
        data[1720] = 123;
        data[1721] = -97;
        data[1722] = 108;
        data[1723] = -121;
        data[1724] = 48;
        data[1725] = -95;
        data[1726] = -4;
        data[1727] = 32;
        data[1728] = 20;
        data[1729] = -64;
        data[1730] = -16;
        data[1731] = -118;
        data[1732] = 107;
        data[1733] = 123;
        data[1734] = -123;
        data[1735] = -44;
        data[1736] = 61;
        data[1737] = -20;
        data[1738] = 66;
        data[1739] = -88;
        data[1740] = 34;
        data[1741] = 94;
        data[1742] = -92;
        data[1743] = 62;
        data[1744] = -72;
        data[1745] = -30;
        data[1746] = -34;
        data[1747] = -28;
        data[1748] = 29;
        data[1749] = -89;
        data[1750] = -126;
        data[1751] = 37;
        data[1752] = 11;
        data[1753] = 33;
        data[1754] = -63;
        data[1755] = 21;
        data[1756] = -10;
        data[1757] = 63;
        data[1758] = -12;
        data[1759] = 20;
        data[1760] = 94;
        data[1761] = -95;
        data[1762] = 81;
        data[1763] = 96;
        data[1764] = 52;
        data[1765] = 74;
        data[1766] = 66;
        data[1767] = -43;
        data[1768] = -17;
        data[1769] = -40;
        data[1770] = 114;
        data[1771] = 60;
        data[1772] = -106;
        data[1773] = 98;
        data[1774] = 100;
        data[1775] = -78;
        data[1776] = 70;
        data[1777] = -125;
        data[1778] = -104;
        data[1779] = -114;
        data[1780] = 40;
        data[1781] = 73;
        data[1782] = 122;
        data[1783] = -59;
        data[1784] = -12;
        data[1785] = 84;
        data[1786] = 78;
        data[1787] = 36;
        data[1788] = 85;
        data[1789] = 104;
        data[1790] = 107;
        data[1791] = -124;
        data[1792] = -15;
        data[1793] = -54;
        data[1794] = -16;
        data[1795] = 107;
        data[1796] = 126;
        data[1797] = 113;
        data[1798] = -45;
        data[1799] = 20;
        data[1800] = 84;
        data[1801] = 114;
        data[1802] = -101;
        data[1803] = 57;
        data[1804] = 73;
        data[1805] = -85;
        data[1806] = 1;
        data[1807] = -2;
        data[1808] = 62;
        data[1809] = 64;
        data[1810] = 28;
        data[1811] = 7;
        data[1812] = -55;
        data[1813] = -64;
        data[1814] = 16;
        data[1815] = 27;
        data[1816] = -12;
        data[1817] = -47;
        data[1818] = 66;
        data[1819] = 58;
        data[1820] = 81;
        data[1821] = -11;
        data[1822] = -7;
        data[1823] = -43;
        data[1824] = -10;
        data[1825] = -97;
        data[1826] = 107;
        data[1827] = -91;
        data[1828] = -54;
        data[1829] = 70;
        data[1830] = 56;
        data[1831] = 68;
        data[1832] = -72;
        data[1833] = -20;
        data[1834] = -11;
        data[1835] = -111;
        data[1836] = 108;
        data[1837] = -2;
        data[1838] = -15;
        data[1839] = -52;
        data[1840] = -107;
        data[1841] = -45;
        data[1842] = -98;
        data[1843] = -38;
        data[1844] = -125;
        data[1845] = 95;
        data[1846] = 57;
        data[1847] = 16;
        data[1848] = -30;
        data[1849] = 40;
        data[1850] = -116;
        data[1851] = -31;
        data[1852] = 20;
        data[1853] = -78;
        data[1854] = 119;
        data[1855] = -9;
        data[1856] = 63;
        data[1857] = -128;
        data[1858] = -84;
        data[1859] = 113;
        data[1860] = 91;
        data[1861] = 25;
        data[1862] = -109;
        data[1863] = -120;
        data[1864] = -77;
        data[1865] = 35;
        data[1866] = -26;
        data[1867] = -21;
        data[1868] = -7;
        data[1869] = 57;
        data[1870] = -22;
        data[1871] = 109;
        data[1872] = -10;
        data[1873] = -65;
        data[1874] = 16;
        data[1875] = 30;
        data[1876] = 14;
        data[1877] = -114;
        data[1878] = 44;
        data[1879] = 40;
        data[1880] = 98;
        data[1881] = -63;
        data[1882] = -68;
        data[1883] = 24;
        data[1884] = -110;
        data[1885] = 11;
        data[1886] = -22;
        data[1887] = 57;
        data[1888] = 5;
        data[1889] = 126;
        data[1890] = -87;
        data[1891] = -21;
        data[1892] = -127;
        data[1893] = 102;
        data[1894] = 41;
        data[1895] = -96;
        data[1896] = 75;
        data[1897] = 71;
        data[1898] = -118;
        data[1899] = -3;
        data[1900] = -97;
        data[1901] = 42;
        data[1902] = 63;
        data[1903] = -18;
        data[1904] = 71;
        data[1905] = -7;
        data[1906] = -7;
        data[1907] = -8;
        data[1908] = -66;
        data[1909] = -22;
        data[1910] = -114;
        data[1911] = 44;
        data[1912] = -5;
        data[1913] = 86;
        data[1914] = -105;
        data[1915] = -126;
        data[1916] = -113;
        data[1917] = -128;
        data[1918] = 26;
        data[1919] = -42;
        data[1920] = -95;
        data[1921] = -124;
        data[1922] = 97;
        data[1923] = 124;
        data[1924] = -124;
        data[1925] = 43;
        data[1926] = 58;
        data[1927] = -62;
        data[1928] = 61;
        data[1929] = 39;
        data[1930] = -64;
        data[1931] = -68;
        data[1932] = -124;
        data[1933] = -94;
        data[1934] = 50;
        data[1935] = -59;
        data[1936] = -8;
        data[1937] = -99;
        data[1938] = 3;
        data[1939] = -119;
        data[1940] = 17;
        data[1941] = -121;
        data[1942] = 71;
        data[1943] = 85;
        data[1944] = 120;
        data[1945] = 2;
        data[1946] = -104;
        data[1947] = -99;
        data[1948] = 26;
        data[1949] = -112;
        data[1950] = -47;
        data[1951] = -18;
        data[1952] = -30;
        data[1953] = 49;
        data[1954] = -50;
        data[1955] = -65;
        data[1956] = -44;
        data[1957] = 54;
        data[1958] = 64;
        data[1959] = -42;
        data[1960] = -61;
        data[1961] = 92;
        data[1962] = 63;
        data[1963] = -13;
        data[1964] = -97;
        data[1965] = -60;
        data[1966] = -105;
        data[1967] = -126;
        data[1968] = 57;
        data[1969] = -127;
        data[1970] = -86;
        data[1971] = 64;
        data[1972] = 79;
        data[1973] = 107;
        data[1974] = -19;
        data[1975] = 29;
        data[1976] = -87;
        data[1977] = -65;
        data[1978] = -5;
        data[1979] = 34;
        data[1980] = -24;
        data[1981] = -82;
        data[1982] = -32;
        data[1983] = -19;
        data[1984] = -14;
        data[1985] = 122;
        data[1986] = 51;
        data[1987] = -9;
        data[1988] = -54;
        data[1989] = -15;
        data[1990] = -89;
        data[1991] = 10;
        data[1992] = -45;
        data[1993] = -79;
        data[1994] = -125;
        data[1995] = 98;
        data[1996] = 115;
        data[1997] = 62;
        data[1998] = -57;
        data[1999] = 20;
        data[2000] = 89;
        data[2001] = -122;
        data[2002] = -29;
        data[2003] = 87;
        data[2004] = 64;
        data[2005] = 82;
        data[2006] = 65;
        data[2007] = -59;
        data[2008] = -115;
        data[2009] = -122;
        data[2010] = -82;
        data[2011] = -117;
        data[2012] = 102;
        data[2013] = -70;
        data[2014] = 101;
        data[2015] = 42;
        data[2016] = 71;
        data[2017] = -2;
        data[2018] = -100;
        data[2019] = 47;
        data[2020] = -33;
        data[2021] = 36;
        data[2022] = -56;
        data[2023] = 125;
        data[2024] = -58;
        data[2025] = 57;
        data[2026] = -67;
        data[2027] = 46;
        data[2028] = 37;
        data[2029] = -95;
        data[2030] = -118;
        data[2031] = -120;
        data[2032] = -95;
        data[2033] = 58;
        data[2034] = 15;
        data[2035] = -37;
        data[2036] = -118;
        data[2037] = 108;
        data[2038] = 36;
        data[2039] = -73;
        data[2040] = -33;
        data[2041] = 10;
        data[2042] = 13;
        data[2043] = -114;
        data[2044] = -62;
        data[2045] = 116;
        data[2046] = 60;
        data[2047] = 68;
        data[2048] = -117;
        data[2049] = -72;
        data[2050] = -113;
        data[2051] = 41;
        data[2052] = -127;
        data[2053] = -128;
        data[2054] = -57;
        data[2055] = -117;
        data[2056] = -106;
        data[2057] = -114;
        data[2058] = -9;
        data[2059] = 12;
        data[2060] = -124;
        data[2061] = 42;
        data[2062] = -40;
        data[2063] = -109;
        data[2064] = 102;
        data[2065] = 97;
        data[2066] = 104;
        data[2067] = -89;
        data[2068] = 80;
        data[2069] = 45;
        data[2070] = -115;
        data[2071] = 55;
        data[2072] = 27;
        data[2073] = -18;
        data[2074] = 79;
        data[2075] = 50;
        data[2076] = -123;
        data[2077] = 66;
        data[2078] = 85;
        data[2079] = 48;
        data[2080] = -8;
        data[2081] = 19;
        data[2082] = -13;
        data[2083] = 91;
        data[2084] = 11;
        data[2085] = 84;
        data[2086] = -89;
        data[2087] = 37;
        data[2088] = -53;
        data[2089] = 102;
        data[2090] = -1;
        data[2091] = -105;
        data[2092] = 95;
        data[2093] = 23;
        data[2094] = 46;
        data[2095] = 4;
        data[2096] = 84;
        data[2097] = 44;
        data[2098] = -9;
        data[2099] = -9;
        data[2100] = -38;
        data[2101] = -34;
        data[2102] = 87;
        data[2103] = -100;
        data[2104] = -70;
        data[2105] = -6;
        data[2106] = 12;
        data[2107] = -51;
        data[2108] = 122;
        data[2109] = -93;
        data[2110] = -53;
        data[2111] = -9;
        data[2112] = 10;
        data[2113] = -94;
        data[2114] = -102;
        data[2115] = -77;
        data[2116] = 42;
        data[2117] = -28;
        data[2118] = -13;
        data[2119] = 108;
        data[2120] = -100;
        data[2121] = -40;
        data[2122] = 110;
        data[2123] = -34;
        data[2124] = 72;
        data[2125] = -94;
        data[2126] = -99;
        data[2127] = -73;
        data[2128] = -114;
        data[2129] = -112;
        data[2130] = 112;
        data[2131] = 42;
        data[2132] = 57;
        data[2133] = -3;
        data[2134] = 124;
        data[2135] = -113;
        data[2136] = -57;
        data[2137] = -3;
        data[2138] = 1;
        data[2139] = -14;
        data[2140] = -76;
        data[2141] = -92;
        data[2142] = -101;
        data[2143] = -83;
        data[2144] = 11;
        data[2145] = -88;
        data[2146] = -68;
        data[2147] = 99;
        data[2148] = -91;
        data[2149] = -73;
        data[2150] = 9;
        data[2151] = -30;
        data[2152] = 54;
        data[2153] = 77;
        data[2154] = -39;
        data[2155] = -117;
        data[2156] = 56;
        data[2157] = 6;
        data[2158] = -112;
        data[2159] = 107;
        data[2160] = -111;
        data[2161] = 30;
        data[2162] = -3;
        data[2163] = -37;
        data[2164] = -10;
        data[2165] = -34;
        data[2166] = -52;
        data[2167] = -93;
        data[2168] = -65;
        data[2169] = -48;
        data[2170] = 47;
        data[2171] = -15;
        data[2172] = -99;
        data[2173] = 109;
        data[2174] = -9;
        data[2175] = 23;
        data[2176] = -120;
        data[2177] = -75;
        data[2178] = 7;
        data[2179] = -40;
        data[2180] = 55;
        data[2181] = 112;
        data[2182] = -31;
        data[2183] = 66;
        data[2184] = 8;
        data[2185] = 74;
        data[2186] = 108;
        data[2187] = 11;
        data[2188] = -59;
        data[2189] = -101;
        data[2190] = -56;
        data[2191] = 26;
        data[2192] = -22;
        data[2193] = -86;
        data[2194] = -60;
        data[2195] = -103;
        data[2196] = 85;
        data[2197] = 72;
        data[2198] = 32;
        data[2199] = 62;
        data[2200] = 27;
        data[2201] = 29;
        data[2202] = 23;
        data[2203] = 103;
        data[2204] = 71;
        data[2205] = -92;
        data[2206] = -46;
        data[2207] = -59;
        data[2208] = 123;
        data[2209] = 121;
        data[2210] = -58;
        data[2211] = -65;
        data[2212] = 121;
        data[2213] = 87;
        data[2214] = -41;
        data[2215] = 13;
        data[2216] = 46;
        data[2217] = 107;
        data[2218] = -46;
        data[2219] = 104;
        data[2220] = -105;
        data[2221] = 121;
        data[2222] = -86;
        data[2223] = -23;
        data[2224] = 90;
        data[2225] = -9;
        data[2226] = -87;
        data[2227] = 123;
        data[2228] = -42;
        data[2229] = -10;
        data[2230] = 109;
        data[2231] = -49;
        data[2232] = -37;
        data[2233] = 64;
        data[2234] = -89;
        data[2235] = -69;
        data[2236] = 14;
        data[2237] = -101;
        data[2238] = -102;
        data[2239] = 50;
        data[2240] = -14;
        data[2241] = 38;
        data[2242] = 46;
        data[2243] = -36;
        data[2244] = -85;
        data[2245] = -115;
        data[2246] = -54;
        data[2247] = -107;
        data[2248] = 90;
        data[2249] = -36;
        data[2250] = 105;
        data[2251] = 60;
        data[2252] = 58;
        data[2253] = 46;
        data[2254] = 103;
        data[2255] = 81;
        data[2256] = -34;
        data[2257] = 48;
        data[2258] = 124;
        data[2259] = 31;
        data[2260] = 24;
        data[2261] = -65;
        data[2262] = -10;
        data[2263] = -5;
        data[2264] = -127;
        data[2265] = 1;
        data[2266] = -61;
        data[2267] = -117;
        data[2268] = -79;
        data[2269] = 120;
        data[2270] = -5;
        data[2271] = 4;
        data[2272] = -57;
        data[2273] = 96;
        data[2274] = -84;
        data[2275] = 73;
        data[2276] = 79;
        data[2277] = 3;
        data[2278] = 0;
        data[2279] = -102;
        data[2280] = -50;
        data[2281] = -116;
        data[2282] = -25;
        data[2283] = -81;
        data[2284] = -121;
        data[2285] = -72;
        data[2286] = -126;
        data[2287] = 9;
        data[2288] = 74;
        data[2289] = -30;
        data[2290] = 33;
        data[2291] = -102;
        data[2292] = -16;
        data[2293] = 85;
        data[2294] = -65;
        data[2295] = 86;
        data[2296] = 23;
        data[2297] = 74;
        data[2298] = -15;
        data[2299] = -63;
        data[2300] = 105;
        data[2301] = 29;
        data[2302] = -127;
        data[2303] = -40;
        data[2304] = -56;
        data[2305] = -71;
        data[2306] = 17;
        data[2307] = 11;
        data[2308] = 71;
        data[2309] = 47;
        data[2310] = 63;
        data[2311] = -56;
        data[2312] = 45;
        data[2313] = 98;
        data[2314] = 44;
        data[2315] = -127;
        data[2316] = 116;
        data[2317] = 97;
        data[2318] = 51;
        data[2319] = 63;
        data[2320] = 123;
        data[2321] = 122;
        data[2322] = 67;
        data[2323] = 84;
        data[2324] = -62;
        data[2325] = -56;
        data[2326] = 8;
        data[2327] = 77;
        data[2328] = -91;
        data[2329] = -114;
        data[2330] = -23;
        data[2331] = -56;
        data[2332] = -42;
        data[2333] = 76;
        data[2334] = 107;
        data[2335] = 90;
        data[2336] = -12;
        data[2337] = 16;
        data[2338] = -121;
        data[2339] = -90;
        data[2340] = -31;
        data[2341] = -79;
        data[2342] = 2;
        data[2343] = -51;
        data[2344] = 73;
        data[2345] = -21;
        data[2346] = 100;
        data[2347] = -19;
        data[2348] = -36;
        data[2349] = 27;
        data[2350] = 93;
        data[2351] = 47;
        data[2352] = 70;
        data[2353] = 127;
        data[2354] = 20;
        data[2355] = -85;
        data[2356] = 80;
        data[2357] = 89;
        data[2358] = 9;
        data[2359] = -28;
        data[2360] = -49;
        data[2361] = 95;
        data[2362] = 105;
        data[2363] = 119;
        data[2364] = 3;
        data[2365] = -107;
        data[2366] = 107;
        data[2367] = -21;
        data[2368] = -121;
        data[2369] = 35;
        data[2370] = 48;
        data[2371] = 52;
        data[2372] = -108;
        data[2373] = 63;
        data[2374] = 54;
        data[2375] = 103;
        data[2376] = 91;
        data[2377] = -37;
        data[2378] = -40;
        data[2379] = -82;
        data[2380] = -23;
        data[2381] = 8;
        data[2382] = 68;
        data[2383] = -3;
        data[2384] = -120;
        data[2385] = -101;
        data[2386] = -107;
        data[2387] = -11;
        data[2388] = -122;
        data[2389] = 37;
        data[2390] = -7;
        data[2391] = 75;
        data[2392] = 28;
        data[2393] = -8;
        data[2394] = 43;
        data[2395] = 33;
        data[2396] = 95;
        data[2397] = -117;
        data[2398] = 75;
        data[2399] = 59;
        data[2400] = -89;
        data[2401] = -109;
        data[2402] = -113;
        data[2403] = -121;
        data[2404] = 34;
        data[2405] = 67;
        data[2406] = 18;
        data[2407] = 125;
        data[2408] = -113;
        data[2409] = -118;
        data[2410] = 70;
        data[2411] = 67;
        data[2412] = -29;
        data[2413] = 35;
        data[2414] = -77;
        data[2415] = -100;
        data[2416] = 112;
        data[2417] = -15;
        data[2418] = -75;
        data[2419] = -105;
        data[2420] = -118;
        data[2421] = 50;
        data[2422] = 35;
        data[2423] = 106;
        data[2424] = -47;
        data[2425] = 81;
        data[2426] = 62;
        data[2427] = 105;
        data[2428] = 36;
        data[2429] = 71;
        data[2430] = 22;
        data[2431] = -61;
        data[2432] = -22;
        data[2433] = -71;
        data[2434] = -53;
        data[2435] = 21;
        data[2436] = -11;
        data[2437] = -85;
        data[2438] = 118;
        data[2439] = -9;
        data[2440] = -91;
        data[2441] = 118;
        data[2442] = -54;
        data[2443] = 40;
        data[2444] = 39;
        data[2445] = -66;
        data[2446] = 72;
        data[2447] = 52;
        data[2448] = -32;
        data[2449] = 80;
        data[2450] = 1;
        data[2451] = 19;
        data[2452] = -45;
        data[2453] = -87;
        data[2454] = 20;
        data[2455] = -103;
        data[2456] = -38;
        data[2457] = 13;
        data[2458] = 78;
        data[2459] = 58;
        data[2460] = 124;
        data[2461] = -70;
        data[2462] = 70;
        data[2463] = -26;
        data[2464] = 65;
        data[2465] = -59;
        data[2466] = 68;
        data[2467] = -17;
        data[2468] = -86;
        data[2469] = 107;
        data[2470] = -16;
        data[2471] = -29;
        data[2472] = 80;
        data[2473] = 120;
        data[2474] = -102;
        data[2475] = 88;
        data[2476] = 99;
        data[2477] = 92;
        data[2478] = -87;
        data[2479] = 16;
        data[2480] = -60;
        data[2481] = 53;
        data[2482] = -43;
        data[2483] = -53;
        data[2484] = -86;
        data[2485] = -82;
        data[2486] = -6;
        data[2487] = 32;
        data[2488] = -18;
        data[2489] = 83;
        data[2490] = 33;
        data[2491] = 83;
        data[2492] = 33;
        data[2493] = 89;
        data[2494] = -65;
        data[2495] = 1;
        data[2496] = 105;
        data[2497] = -77;
        data[2498] = 11;
        data[2499] = 124;
        data[2500] = 39;
        data[2501] = 61;
        data[2502] = -75;
        data[2503] = 96;
        data[2504] = -36;
        data[2505] = 70;
        data[2506] = 4;
        data[2507] = -80;
        data[2508] = 42;
        data[2509] = -115;
        data[2510] = -86;
        data[2511] = -14;
        data[2512] = 14;
        data[2513] = -73;
        data[2514] = -50;
        data[2515] = -53;
        data[2516] = -111;
        data[2517] = -88;
        data[2518] = -125;
        data[2519] = -54;
        data[2520] = -61;
        data[2521] = -21;
        data[2522] = 25;
        data[2523] = 93;
        data[2524] = -54;
        data[2525] = 15;
        data[2526] = 72;
        data[2527] = 6;
        data[2528] = 52;
        data[2529] = 40;
        data[2530] = -110;
        data[2531] = 73;
        data[2532] = -55;
        data[2533] = 114;
        data[2534] = -94;
        data[2535] = 119;
        data[2536] = -16;
        data[2537] = 117;
        data[2538] = 119;
        data[2539] = 92;
        data[2540] = -2;
        data[2541] = -100;
        data[2542] = 87;
        data[2543] = -54;
        data[2544] = 5;
        data[2545] = 59;
        data[2546] = 85;
        data[2547] = 40;
        data[2548] = 120;
        data[2549] = -11;
        data[2550] = -27;
        data[2551] = 23;
        data[2552] = 5;
        data[2553] = 5;
        data[2554] = -4;
        data[2555] = -22;
        data[2556] = 86;
        data[2557] = 80;
        data[2558] = -50;
        data[2559] = 77;
        data[2560] = -26;
        data[2561] = -37;
        data[2562] = 119;
        data[2563] = 91;
        data[2564] = -56;
        data[2565] = 44;
        data[2566] = 18;
        data[2567] = 83;
        data[2568] = 19;
        data[2569] = -76;
        data[2570] = -11;
        data[2571] = 46;
        data[2572] = -93;
        data[2573] = -81;
        data[2574] = -110;
        data[2575] = 1;
        data[2576] = 12;
        data[2577] = 22;
        data[2578] = -65;
        data[2579] = 80;
        data[2580] = -18;
        data[2581] = 2;
        data[2582] = 123;
        data[2583] = -40;
        data[2584] = -5;
        data[2585] = 35;
        data[2586] = 102;
        data[2587] = 15;
        data[2588] = -60;
        data[2589] = 107;
        data[2590] = -105;
        data[2591] = 118;
        data[2592] = 30;
        data[2593] = 109;
        data[2594] = 76;
        data[2595] = 20;
        data[2596] = -61;
        data[2597] = 29;
        data[2598] = 104;
        data[2599] = -107;
        data[2600] = -55;
        data[2601] = -86;
        data[2602] = 122;
        data[2603] = -83;
        data[2604] = 16;
        data[2605] = -82;
        data[2606] = -94;
        data[2607] = -8;
        data[2608] = 123;
        data[2609] = -48;
        data[2610] = 43;
        data[2611] = 91;
        data[2612] = -25;
        data[2613] = -71;
        data[2614] = 92;
        data[2615] = -65;
        data[2616] = -103;
        data[2617] = 54;
        data[2618] = -115;
        data[2619] = -120;
        data[2620] = -10;
        data[2621] = -63;
        data[2622] = -108;
        data[2623] = -15;
        data[2624] = 48;
        data[2625] = 10;
        data[2626] = 99;
        data[2627] = -75;
        data[2628] = -40;
        data[2629] = 89;
        data[2630] = -70;
        data[2631] = 41;
        data[2632] = 35;
        data[2633] = -41;
        data[2634] = -41;
        data[2635] = -39;
        data[2636] = -58;
        data[2637] = -27;
        data[2638] = -29;
        data[2639] = 92;
        data[2640] = 21;
        data[2641] = -45;
        data[2642] = 3;
        data[2643] = -116;
        data[2644] = -24;
        data[2645] = 39;
        data[2646] = 77;
        data[2647] = 6;
        data[2648] = 1;
        data[2649] = 59;
        data[2650] = -29;
        data[2651] = -126;
        data[2652] = 41;
        data[2653] = 18;
        data[2654] = -67;
        data[2655] = 49;
        data[2656] = 49;
        data[2657] = -92;
        data[2658] = 122;
        data[2659] = 122;
        data[2660] = 54;
        data[2661] = 120;
        data[2662] = 95;
        data[2663] = 49;
        data[2664] = 29;
        data[2665] = -54;
        data[2666] = -62;
        data[2667] = -15;
        data[2668] = -1;
        data[2669] = -13;
        data[2670] = -113;
        data[2671] = -122;
        data[2672] = -102;
        data[2673] = -104;
        data[2674] = -88;
        data[2675] = -60;
        data[2676] = 111;
        data[2677] = 121;
        data[2678] = -123;
        data[2679] = 34;
        data[2680] = 62;
        data[2681] = -119;
        data[2682] = -75;
        data[2683] = -69;
        data[2684] = -15;
        data[2685] = -55;
        data[2686] = 66;
        data[2687] = 90;
        data[2688] = -120;
        data[2689] = 113;
        data[2690] = -21;
        data[2691] = -123;
        data[2692] = 107;
        data[2693] = -92;
        data[2694] = 88;
        data[2695] = 61;
        data[2696] = 76;
        data[2697] = 62;
        data[2698] = 96;
        data[2699] = 0;
        data[2700] = -67;
        data[2701] = -66;
        data[2702] = 92;
        data[2703] = -48;
        data[2704] = 34;
        data[2705] = -116;
        data[2706] = -28;
        data[2707] = 31;
        data[2708] = -101;
        data[2709] = 10;
        data[2710] = 11;
        data[2711] = -99;
        data[2712] = 60;
        data[2713] = 62;
        data[2714] = 117;
        data[2715] = 14;
        data[2716] = -36;
        data[2717] = 52;
        data[2718] = 127;
        data[2719] = -42;
        data[2720] = 39;
        data[2721] = -61;
        data[2722] = 45;
        data[2723] = 77;
        data[2724] = -47;
        data[2725] = -115;
        data[2726] = 106;
        data[2727] = -5;
        data[2728] = 51;
        data[2729] = -105;
        data[2730] = -37;
        data[2731] = 77;
        data[2732] = -122;
        data[2733] = 87;
        data[2734] = -67;
        data[2735] = -60;
        data[2736] = -44;
        data[2737] = 35;
        data[2738] = 123;
        data[2739] = -16;
        data[2740] = -48;
        data[2741] = -72;
        data[2742] = -24;
        data[2743] = 2;
        data[2744] = 27;
        data[2745] = -111;
        data[2746] = -82;
        data[2747] = -128;
        data[2748] = 81;
        data[2749] = 12;
        data[2750] = -37;
        data[2751] = -48;
        data[2752] = -55;
        data[2753] = -65;
        data[2754] = -108;
        data[2755] = -11;
        data[2756] = -41;
        data[2757] = 120;
        data[2758] = 82;
        data[2759] = 108;
        data[2760] = 82;
        data[2761] = -116;
        data[2762] = -115;
        data[2763] = 109;
        data[2764] = -90;
        data[2765] = 124;
        data[2766] = -24;
        data[2767] = -33;
        data[2768] = -45;
        data[2769] = 103;
        data[2770] = 2;
        data[2771] = -13;
        data[2772] = -92;
        data[2773] = 120;
        data[2774] = 99;
        data[2775] = -90;
        data[2776] = -111;
        data[2777] = -39;
        data[2778] = -6;
        data[2779] = -35;
        data[2780] = 124;
        data[2781] = -71;
        data[2782] = -124;
        data[2783] = 56;
        data[2784] = -87;
        data[2785] = 34;
        data[2786] = -15;
        data[2787] = 0;
        data[2788] = -86;
        data[2789] = 90;
        data[2790] = -78;
        data[2791] = 83;
        data[2792] = -62;
        data[2793] = 81;
        data[2794] = -116;
        data[2795] = -93;
        data[2796] = 34;
        data[2797] = -36;
        data[2798] = -6;
        data[2799] = -87;
        data[2800] = -109;
        data[2801] = 43;
        data[2802] = -61;
        data[2803] = -85;
        data[2804] = -116;
        data[2805] = 60;
        data[2806] = -17;
        data[2807] = -53;
        data[2808] = -126;
        data[2809] = -25;
        data[2810] = 74;
        data[2811] = -7;
        data[2812] = -4;
        data[2813] = -85;
        data[2814] = -42;
        data[2815] = 121;
        data[2816] = -117;
        data[2817] = -6;
        data[2818] = 111;
        data[2819] = 37;
        data[2820] = 31;
        data[2821] = -115;
        data[2822] = -71;
        data[2823] = 26;
        data[2824] = -75;
        data[2825] = -118;
        data[2826] = 71;
        data[2827] = -20;
        data[2828] = 59;
        data[2829] = 20;
        data[2830] = -45;
        data[2831] = -42;
        data[2832] = -117;
        data[2833] = -98;
        data[2834] = 63;
        data[2835] = 108;
        data[2836] = -104;
        data[2837] = -99;
        data[2838] = -39;
        data[2839] = -41;
        data[2840] = 26;
        data[2841] = -85;
        data[2842] = -92;
        data[2843] = 85;
        data[2844] = -7;
        data[2845] = 20;
        data[2846] = 4;
        data[2847] = 12;
        data[2848] = 104;
        data[2849] = -100;
        data[2850] = -63;
        data[2851] = 92;
        data[2852] = 127;
        data[2853] = -88;
        data[2854] = 107;
        data[2855] = -7;
        data[2856] = -21;
        data[2857] = 26;
        data[2858] = -97;
        data[2859] = -91;
        data[2860] = 109;
        data[2861] = -30;
        data[2862] = 59;
        data[2863] = -6;
        data[2864] = 15;
        data[2865] = -68;
        data[2866] = 25;
        data[2867] = -16;
        data[2868] = 100;
        data[2869] = -7;
        data[2870] = -86;
        data[2871] = -58;
        data[2872] = 85;
        data[2873] = 54;
        data[2874] = -34;
        data[2875] = 95;
        data[2876] = -122;
        data[2877] = -111;
        data[2878] = -68;
        data[2879] = -82;
        data[2880] = 57;
        data[2881] = -113;
        data[2882] = -73;
        data[2883] = 39;
        data[2884] = -112;
        data[2885] = -73;
        data[2886] = -94;
        data[2887] = -56;
        data[2888] = -128;
        data[2889] = -93;
        data[2890] = -11;
        data[2891] = -22;
        data[2892] = -69;
        data[2893] = 81;
        data[2894] = -68;
        data[2895] = -117;
        data[2896] = -97;
        data[2897] = -108;
        data[2898] = 127;
        data[2899] = 74;
        data[2900] = 67;
        data[2901] = 36;
        data[2902] = 22;
        data[2903] = 110;
        data[2904] = 52;
        data[2905] = -33;
        data[2906] = 23;
        data[2907] = -39;
        data[2908] = 1;
        data[2909] = -90;
        data[2910] = -23;
        data[2911] = -79;
        data[2912] = -100;
        data[2913] = -94;
        data[2914] = 100;
        data[2915] = 35;
        data[2916] = 101;
        data[2917] = 66;
        data[2918] = 12;
        data[2919] = 107;
        data[2920] = 95;
        data[2921] = -8;
        data[2922] = 59;
        data[2923] = 87;
        data[2924] = 109;
        data[2925] = -93;
        data[2926] = -74;
        data[2927] = -100;
        data[2928] = -87;
        data[2929] = 70;
        data[2930] = -122;
        data[2931] = 29;
        data[2932] = 0;
        data[2933] = -92;
        data[2934] = 55;
        data[2935] = 44;
        data[2936] = -107;
        data[2937] = 89;
        data[2938] = -95;
        data[2939] = -42;
        data[2940] = -1;
        data[2941] = 20;
        data[2942] = -15;
        data[2943] = 109;
        data[2944] = -101;
        data[2945] = 44;
        data[2946] = -11;
        data[2947] = -100;
        data[2948] = 63;
        data[2949] = 109;
        data[2950] = 15;
        data[2951] = 3;
        data[2952] = -104;
        data[2953] = 45;
        data[2954] = -8;
        data[2955] = 59;
        data[2956] = 2;
        data[2957] = -122;
        data[2958] = -104;
        data[2959] = 74;
        data[2960] = -6;
        data[2961] = -92;
        data[2962] = 65;
        data[2963] = -21;
        data[2964] = -119;
        data[2965] = 80;
        data[2966] = -45;
        data[2967] = 87;
        data[2968] = 41;
        data[2969] = -123;
        data[2970] = -14;
        data[2971] = 107;
        data[2972] = -53;
        data[2973] = 122;
        data[2974] = 22;
        data[2975] = 86;
        data[2976] = 14;
        data[2977] = 56;
        data[2978] = -98;
        data[2979] = 40;
        data[2980] = 58;
        data[2981] = 23;
        data[2982] = -53;
        data[2983] = -66;
        data[2984] = -96;
        data[2985] = 56;
        data[2986] = -25;
        data[2987] = 123;
        data[2988] = 27;
        data[2989] = 116;
        data[2990] = -56;
        data[2991] = 111;
        data[2992] = 69;
        data[2993] = 13;
        data[2994] = 82;
        data[2995] = -105;
        data[2996] = -47;
        data[2997] = -95;
        data[2998] = -63;
        data[2999] = 32;
        data[3000] = -49;
        data[3001] = -112;
        data[3002] = 74;
        data[3003] = 32;
        data[3004] = -35;
        data[3005] = 40;
        data[3006] = 62;
        data[3007] = 98;
        data[3008] = 65;
        data[3009] = -39;
        data[3010] = -123;
        data[3011] = 80;
        data[3012] = -97;
        data[3013] = -48;
        data[3014] = -50;
        data[3015] = -53;
        data[3016] = 66;
        data[3017] = 36;
        data[3018] = -36;
        data[3019] = -25;
        data[3020] = -88;
        data[3021] = -114;
        data[3022] = -13;
        data[3023] = 45;
        data[3024] = 106;
        data[3025] = 113;
        data[3026] = -83;
        data[3027] = 118;
        data[3028] = 78;
        data[3029] = 94;
        data[3030] = -25;
        data[3031] = -22;
        data[3032] = -44;
        data[3033] = -86;
        data[3034] = 78;
        data[3035] = -100;
        data[3036] = 58;
        data[3037] = 20;
        data[3038] = 7;
        data[3039] = 3;
        data[3040] = 125;
        data[3041] = 20;
        data[3042] = 44;
        data[3043] = 101;
        data[3044] = -25;
        data[3045] = -21;
        data[3046] = -121;
        data[3047] = 46;
        data[3048] = 62;
        data[3049] = -36;
        data[3050] = 116;
        data[3051] = 14;
        data[3052] = 89;
        data[3053] = -119;
        data[3054] = -128;
        data[3055] = -19;
        data[3056] = -98;
        data[3057] = 43;
        data[3058] = 51;
        data[3059] = 46;
        data[3060] = 79;
        data[3061] = -68;
        data[3062] = -57;
        data[3063] = 123;
        data[3064] = 111;
        data[3065] = -20;
        data[3066] = -41;
        data[3067] = 25;
        data[3068] = 68;
        data[3069] = -62;
        data[3070] = 114;
        data[3071] = 12;
        data[3072] = 36;
        data[3073] = -99;
        data[3074] = -57;
        data[3075] = 42;
        data[3076] = 80;
        data[3077] = -113;
        data[3078] = -28;
        data[3079] = 59;
        data[3080] = -14;
        data[3081] = -93;
        data[3082] = -87;
        data[3083] = -85;
        data[3084] = 56;
        data[3085] = -128;
        data[3086] = -61;
        data[3087] = -92;
        data[3088] = -5;
        data[3089] = -59;
        data[3090] = 43;
        data[3091] = 97;
        data[3092] = 91;
        data[3093] = -63;
        data[3094] = -44;
        data[3095] = 78;
        data[3096] = -119;
        data[3097] = -13;
        data[3098] = -14;
        data[3099] = -113;
        data[3100] = -21;
        data[3101] = 5;
        data[3102] = -108;
        data[3103] = -84;
        data[3104] = 17;
        data[3105] = 75;
        data[3106] = -119;
        data[3107] = 74;
        data[3108] = 118;
        data[3109] = -34;
        data[3110] = 105;
        data[3111] = 26;
        data[3112] = -46;
        data[3113] = 34;
        data[3114] = -4;
        data[3115] = -5;
        data[3116] = -40;
        data[3117] = -89;
        data[3118] = 26;
        data[3119] = -61;
        data[3120] = -95;
        data[3121] = 29;
        data[3122] = -47;
        data[3123] = 119;
        data[3124] = 57;
        data[3125] = 26;
        data[3126] = 9;
        data[3127] = 44;
        data[3128] = -118;
        data[3129] = -107;
        data[3130] = 33;
        data[3131] = -60;
        data[3132] = 50;
        data[3133] = 39;
        data[3134] = -35;
        data[3135] = 11;
        data[3136] = 53;
        data[3137] = 76;
        data[3138] = -123;
        data[3139] = 27;
        data[3140] = -39;
        data[3141] = 91;
        data[3142] = 44;
        data[3143] = -28;
        data[3144] = -121;
        data[3145] = 11;
        data[3146] = 94;
        data[3147] = 52;
        data[3148] = -94;
        data[3149] = -43;
        data[3150] = -5;
        data[3151] = 48;
        data[3152] = 37;
        data[3153] = 12;
        data[3154] = -29;
        data[3155] = 74;
        data[3156] = 19;
        data[3157] = -50;
        data[3158] = 101;
        data[3159] = 43;
    }
	boolean exitRequested;
	private int pendingAction;
	private CyclicCounter[] frontAnchors = new CyclicCounter[3];
	private CyclicCounter[] backAnchors = new CyclicCounter[3];
	private Sparkle[] sparkleEffects = new Sparkle[32];
	private RainDrop[] rainDrops = new RainDrop[32];

	private FallingLeaf[] fallingLeaves = new FallingLeaf[8];
	private boolean redText = false;
	private int animHeight = 0;

	private int effectTimer = 0;

	boolean choicePending = false;

	public static int cachedSizes[];

	com.fenroto.engine.VerticalScroller descriptionBox;

	com.fenroto.engine.VerticalScroller messageBox;
	private Thread gameThread;
	public static com.fenroto.engine.ResourcePack levelPak;
	public static com.fenroto.engine.ResourcePack coPak;
	Image[] cardImages = new Image[3];
	long lastTick;
	int difficulty = 2;
	public static int marginX;
	public static int marginY;
	public static int contentWidth;
	public static int contentHeight;
	public static int pendingKey;
	public static int screenWidth2;
	public static int screenHeight2;
	public static int offsetX;
	public static int offsetY;
	public static int blinkTick;
	public int pointerX = 0;
	public int pointerY = 0;
	public int lives = 0;
	public int cursorX = 0;
	public int textMargin = 60;
	int[] ballPos = new int[]{110,120};

	private int[][] spawnPoints = new int[][] { { 26, 0 }, { 26, 26 }, { 51, 48 },
			{ 16, 70 }, { 41, 91 } };
	public static int chapterCount;
	int randomOffset = 0;

	public static int attackBase;
	public static int combo;
	public static int roundCount;
	int menuIndex;
	int animFrame;
	public static int captionDuration;
	public static int captionElapsed;
	int speedBase = 20;
	int speedNow = speedBase;

	int[] baseAttack = new int[3];
	int[] baseHitBackup = new int[3];
	int[] baseSpeed = new int[3];
	int[] cooldowns = new int[3];
	int[] iconIds = new int[12];
	int[] iconAlpha = new int[12];

	public int defendingUnit = -1;
	public int dialogTimer = 0;
	private int holdTimer = 1;
	public int animTimer;
	public int canvasHeight = -1;
	public int enemyQueueTop = -1;
	public static int[] valueTable;
	boolean attackPending = true;
	boolean canUseItem = true;
	boolean overlayShown;
	boolean active = true;
	boolean allTargets = false;
	boolean confirmed = false;

	public boolean finished = false;
	public boolean isBusy = false;
	public static boolean skipAllowed;
	public boolean allyPhase;
	public boolean[] flags3;
	public boolean rewardPending = true;
	public boolean battleOver = false;
	public static boolean keyHeld;
	public static byte screenState;
	byte[] hintOrder = new byte[] { 1, 0, 2 };
	byte[] keyStates = new byte[] { -1, -1, -1, -1, -1 };
	byte difficulty2 = 0;
	byte button = 1;
	public byte animationIndex = 5;
	public static byte savedScreen;
	public byte lastKey = 0;

	public static byte cursorDirection;

	String playerName = "";
	public static String statusText;
	public String subtitle = "";
	public String[] rewardMessages;
	public String[] levelUpMessages;
	boolean gameWon = false;
	boolean bonusEnabled = false;
	String message = "";
	boolean animating = false;
	boolean canContinue = false;
	boolean sfxMuted = false;

	static final String hintTextOne = "等级要求：";

	public static final String achievementText = "领悟了";

	static final String label = "剧情任务";
	 
	public static String currentMusic;

	Image arrowImage;
	Image logoImage2;
	Image headlineImage;
	Image decorationImage;
	Image lightningImage;
	Image[] buttonImages = new Image[5];
	static Image tempImage;
	public static Image blankImage;
	public static Image biaoImage;
	public static Image adImage;
	public static Image battleBackground;
	public int frameIndex = 0;
	public static short[][] heightTable;
	private static short[][] armTable;
	private static short[][] offsetTable;
	public Image poemImage;
	public Image panelImage;

	static int battleResult;
	static final byte stateIntro = 8;
	static final byte KEY_DOWN = 31;
	static final byte STATE_TITLE = 110;
	static final byte DEFAULT_SEED = 117;

	public static boolean rightPressed;

	public static boolean busy;

	public static boolean hidePanel;

	public static boolean introPending;

	public static int bobTick;

	int anchorY;

	boolean hasOptions = false;
	public static String[] itemNames;
	public static String[] itemDescriptions;
	public static String[] sprNames;
	public static String[] fighterNames;
	public static String[] skillNames;
	public static String[] itemUseMessages;

	static boolean scriptedWalk;
	int[] battleStats = new int[3];
	long[] timestamps = new long[3];
	public int selectedMember = 0;

	static byte[] armLevels;

	static int[] itemCounts;

	static int[] availableCounts;

	static byte[] armFlags;

	static int[] armCosts;

	private byte stepSize = 1;
	private byte columns = 2;

	public int timeoutTicks;

	public int timeoutCounter;

	boolean locked;

	public static int shakeX;

	public static int shakeY;

	public static int shakeStep;
	GridMenu bagMenu;
	GridMenu battleResultMenu;
	private int cellSize;
	private long endTime;
	private static long elapsedMs;
	private byte loopMode = 2;
	private int frameBudget;
	private int loadState;
	private int nanoCounter;

	protected void hideNotify() {
		// When dataCursor is 1, the first hide only advances it to 2 and leaves the game state
		// untouched.
		if (dataCursor == 1) {
			dataCursor++;
			return;
		}
		if (active == false) {
			return;
		}

		// Music is only stopped when animFrame3[0] is non-zero, and the same check decides in
		// resumeGame whether it restarts.
		if (animFrame3[0] != 0) {
			com.fenroto.engine.Hub.music.stopAndRewind();
			com.fenroto.engine.Hub.music.close();
			com.fenroto.engine.Hub.music = null;
		}
		if (battleResult == -1) {
			introPending = false;
		}

		// The current screen is remembered so resumeGame can restore it. State 105 is shown while
		// paused.
		savedScreen = screenState;
		screenState = 105;
		if (busy) {
			busy = false;
		}

		active = false;
	}

	public void resumeGame() {

		if (active == true) {
			return;
		}
		// battleResult -1 resumes with "/ft.mid" and sets the intro as pending again. Any other
		// value restarts currentMusic.
		if (battleResult != -1) {
			if (animFrame3[0] != 0) {
				com.fenroto.engine.Hub.music = new MidiPlayer(currentMusic, -1);
				com.fenroto.engine.Hub.music.play();
			}
			screenState = savedScreen;
			active = true;
		} else {
			if (animFrame3[0] != 0) {
				com.fenroto.engine.Hub.music = new MidiPlayer("/ft.mid", -1);
				com.fenroto.engine.Hub.music.play();
			}
			screenState = savedScreen;
			active = true;
			introPending = true;
		}
		sleepMillis(50);
	}

	private void sleepMillis(int i) {
		try {
			Thread.sleep(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showNotify() {
	}

	public GameCanvas() {
		screenWidth2 = screenWidth;
		screenHeight2 = screenHeight;
		SCREEN_WIDTH = screenWidth;
		SCREEN_HEIGHT = screenHeight;
		// Subtraction binds tighter than the shift, so this centers a 128-pixel area. For example,
		// a width of 176 gives (176 - 128) >> 1 = 24.
		offsetX = screenWidth - 128 >> 1;
		offsetY = screenHeight - 128 >> 1;
		marginX = 16;
		marginY = 32;
		// With marginX 16, a width of 176 leaves 176 - 32 = 144.
		contentWidth = screenWidth - marginX * 2;
		contentHeight = screenHeight - marginY * 2;
		// The ball start is given relative to the content area. With the margins it becomes (126,
		// 152).
		this.ballPos[0] += marginX;
		this.ballPos[1] += marginY;
		// The game thread starts before resources load, so run can see tables and images that are
		// still null.
		this.gameThread = new Thread(this);
		this.gameThread.start();
		this.lastTick = currentTime();
		loadResources();
	}

	public void loadResources() {
		levelPak = new com.fenroto.engine.ResourcePack("/ma.pak");
		logoImage2 = levelPak.getImage("/logo0.png");
		ByteArrayInputStream input = null;
		DataInputStream reader = null;
		try {
			// Record layout: int count; then per entry one short, a UTF name, eleven more shorts,
			// and a UTF description. On a read error the arrays keep their size with later rows
			// left at zero or null. itemCounts, availableCounts, armLevels, armFlags and armCosts
			// are only sized here and start at zero.
			input = new ByteArrayInputStream(levelPak.getEntry("/arm.tbd"));
			reader = new DataInputStream(input);
			int count = reader.readInt();
			armTable = new short[count][12];
			itemNames = new String[count];
			itemDescriptions = new String[count];
			itemCounts = new int[count];
			availableCounts = new int[count];
			armLevels = new byte[count];
			armFlags = new byte[count];
			armCosts = new int[count];
			for (int i = 0; i < count; ++i) {
				armTable[i][0] = reader.readShort();
				itemNames[i] = reader.readUTF();
				for (int j = 1; j < 12; ++j) {
					armTable[i][j] = reader.readShort();
				}
				itemDescriptions[i] = reader.readUTF();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// Same layout with 20 shorts per row. The first name goes to sprNames and the second
			// to fighterNames.
			input = new ByteArrayInputStream(levelPak.getEntry("/spr.tbd"));
			reader = new DataInputStream(input);
			int count = reader.readInt();
			heightTable = new short[count][20];
			sprNames = new String[count];
			fighterNames = new String[count];
			for (int i = 0; i < count; ++i) {
				heightTable[i][0] = reader.readShort();
				sprNames[i] = reader.readUTF();
				for (int j = 1; j < 20; ++j) {
					heightTable[i][j] = reader.readShort();
				}
				fighterNames[i] = reader.readUTF();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// Same layout with 8 shorts per row. The second string goes to itemUseMessages.
			input = new ByteArrayInputStream(levelPak.getEntry("/skill.tbd"));
			reader = new DataInputStream(input);
			int count = reader.readInt();
			offsetTable = new short[count][8];
			skillNames = new String[count];
			itemUseMessages = new String[count];
			for (int i = 0; i < count; ++i) {
				offsetTable[i][0] = reader.readShort();
				skillNames[i] = reader.readUTF();
				for (int j = 1; j < 8; ++j) {
					offsetTable[i][j] = reader.readShort();
				}
				itemUseMessages[i] = reader.readUTF();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.repaint();
		coPak = new com.fenroto.engine.ResourcePack("/co.pak");
		bobTick = 0;

		// State 100 starts the logo sequence in run.
		screenState = 100;

	}

	public void loadMainAssets() {
		logoImage2 = null;
		com.fenroto.data.TileMap.needsBuffer = true;
		levelPak = new com.fenroto.engine.ResourcePack("/ma.pak");
		// Only images that are still null are loaded, so calling this again reuses images already
		// held.
		if (this.poemImage == null) {
			this.poemImage = levelPak.getImage("/poem.png");
		}
		if (this.headlineImage == null) {
			this.headlineImage = levelPak.getImage("/headline.png");
		}
		if (this.decorationImage == null) {
			this.decorationImage = levelPak.getImage("/decoration.png");
		}
		if (this.panelImage == null) {
			this.panelImage = levelPak.getImage("/panel.png");
		}
		if (this.arrowImage == null) {
			this.arrowImage = levelPak.getImage("/arrow.png");
		}
		if (adImage == null) {
			adImage = levelPak.getImage("/ad.png");
		}
		if (this.lightningImage == null) {
			this.lightningImage = levelPak.getImage("/lightning.png");
		}
		if (battleBackground == null) {
			battleBackground = this.loadImage("/pmbg.png");
		}
		int i = 0;
		// frameImages must already be allocated. Index 0 loads "/reel1.png", index 1 loads
		// "/reel2.png", and so on.
		while (i < frameImages.length) {
			if (frameImages[i] == null) {
				frameImages[i] = this.loadImage("/reel" + (i + 1)
						+ ".png");
			}
			++i;
		}
		// Options are offered if any of record stores 0 to 4 exists.
		if (this.hasRecordStore(0) || this.hasRecordStore(1)
				|| this.hasRecordStore(2) || this.hasRecordStore(3)
				|| this.hasRecordStore(4)) {
			this.hasOptions = true;
		} else {
			this.hasOptions = false;
		}
		this.isBusy = false;
		this.menuIndex = 0;
		screenState = STATE_TITLE;
		// Any playing music is closed before the menu music starts. currentMusic is stored so
		// resumeGame can restart it.
		if (com.fenroto.engine.Hub.music != null) {
			com.fenroto.engine.Hub.music.close();
			com.fenroto.engine.Hub.music = null;
		}
		com.fenroto.engine.Hub.music = new MidiPlayer("/main.mid", -1);
		com.fenroto.engine.Hub.music.play();
		GameCanvas.currentMusic = "/main.mid";
	}

	public void setDisplayOptions() {
		ScriptPlayer.setVariable("hight", 1);
		ScriptPlayer.setVariable("LR", 0);
		ScriptPlayer.setVariable("noalpha", 0);
	}

	/**
	 * 切换界面：释放菜单图片并载入游戏
	 */
	public void switchScreen(boolean fromSlot, int slot) {
		busy = true;
		this.isBusy = false;
		// Menu images are released and gc is requested before loadGame, so both sets of images are
		// not held at once. busy stays true for the whole load.
		this.poemImage = null;
		this.headlineImage = null;
		this.panelImage = null;
		this.lightningImage = null;
		this.decorationImage = null;
		this.arrowImage = null;
		if (biaoImage == null)
			biaoImage = coPak.getImage("/biao.png");
		System.gc();
		if (fromSlot) {
			this.startGame(fromSlot, slot);
		} else {
			// Without fromSlot, bobTick is reset and slot is ignored.
			bobTick = 0;
			this.startGame(false, 0);
		}
		busy = false;
	}

	public void tickTimer() {
		if (this.locked == false) {
			return;
		}

		// Counts frames, so the limit is about timeoutTicks × 100 ms or longer. For example, 300
		// ticks is at least 30 s. When it expires, the no-time script runs once and the lock
		// clears.
		++this.timeoutCounter;
		if (this.timeoutCounter >= this.timeoutTicks) {

			ScriptPlayer.loadScript(levelPak, "/notime.s");
			this.locked = false;
			this.timeoutCounter = 0;
		}

	}

	/**
	 * 刷新镜头附近角色的随机移动
	 */
	public void updateEnemies() {
		Actor obj;
		// Index 0 of sprites is skipped.
		for (int i = 1; i < ScriptPlayer.sprites.size(); ++i) {
			obj = (Actor) ScriptPlayer.sprites.elementAt(i);
			if (!com.fenroto.engine.Hub.script.isNearCamera(obj)) {
				continue;
			}
			// Wandering actors near the camera move only on even ticks.
			if (obj.period > 0 && blinkTick % 2 == 0) {
				if (!obj.looping && (blinkTick % 10 == 0 || obj.state == 0)) {
					// The unsigned shift keeps the value non-negative, so the index is always 0 to
					// 3.
					obj.state = new byte[] { -2, -1, 1, 2 }[(com.fenroto.engine.Hub.random
							.nextInt() >>> 1)
							% 4];
				}
				int step = obj.state;
				obj.turn(step);
				obj.turn(obj.turnSpeed);
				if (com.fenroto.engine.Hub.script.canPlace(obj)) {
					obj.ready = true;
					moveUnit(obj, obj.state);
					obj.ready = false;
				} else {
					// If the actor cannot be placed, it faces the opposite way instead of moving.
					step = -step;
				}

				obj.setDirection(step);
				++obj.counter;
				++obj.animTick;
				if (obj.looping && obj.counter > obj.period) {
					obj.counter = 0;
					obj.turn(step);
				}
			}
			if (obj.active == true) {
				continue;
			}
			if (obj.ready) {
				if (!obj.active) {
					moveUnitRandomly(obj, 1);
				}
				tryUseItem(obj);
			}
		}
	}

	public void checkCaught() {
		// The test point is the center of the player body, including the Hub shake offsets.
		int centerX = com.fenroto.engine.Hub.hero.x + com.fenroto.engine.Hub.cameraX
				+ com.fenroto.engine.Hub.hero.hitOffsetX + com.fenroto.engine.Hub.hero.bodyWidth
				/ 2;
		int centerY = com.fenroto.engine.Hub.hero.y + com.fenroto.engine.Hub.cameraY
				+ com.fenroto.engine.Hub.hero.hitOffsetY + com.fenroto.engine.Hub.hero.bodyHeight
				/ 2;
		for (int i = 0; i < ScriptPlayer.sprites.size(); ++i) {
			Actor sprite = (Actor) ScriptPlayer.sprites.elementAt(i);
			// Only kind-100 sprites catch the player, and only while ScriptPlayer.state is 0. The
			// loop stops at the first hit so the script loads once.
			if (sprite.kind == 100
					&& this.isInside(centerX, centerY, sprite.rectX, sprite.rectY, sprite.rectW,
							sprite.rectH) && ScriptPlayer.state == 0) {

				ScriptPlayer.loadScript(levelPak, "/caught.s");
				break;
			}
		}
	}

	/**
	 * 点 (px, py) 是否严格位于矩形区域内
	 */
	public boolean isInside(int px, int py, int rx, int ry, int rw, int rh) {
		// Edges count as outside. With rx 10 and rw 20, px 11 to 29 is inside, while 10 and 30 are
		// not.
		if (px > rx && px < rx + rw && py > ry && py < ry + rh) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 主循环
	 */
	public void run() {
		// 启动阶段：按固定帧时长运行，结束后直接返回
		// Only the splash canvas (the one given a splash time) runs it: a canvas built before the
		// splash has run must not raise the run level from its own thread.
		if (dataCursor < 1 && endTime > 0) {
			while (elapsedMs < endTime) {
				if (isShown()) {
					long frameStart = System.currentTimeMillis();
					doNothing();
					this.repaint();
					this.serviceRepaints();
					int spent = (int) (System.currentTimeMillis() - frameStart);
					if (spent < cellSize) {
						try {
							Thread.sleep(cellSize - spent);
						} catch (Exception ex) {
						}
						elapsedMs += (long) cellSize;
					} else {
						elapsedMs += (long) cellSize;
					}
				} else {
					// Waits for the splash to be shown instead of spinning on isShown().
					try {
						Thread.sleep(cellSize);
					} catch (Exception ex) {
					}
				}
			}
			bumpRunLevel();

			try {
				runStartup();
			} catch (Exception localException) {
			}
			return;
		}
		// Main loop. Each frame is padded to at least 100 ms below, so it runs at no more than 10
		// frames per second, and tick-based timers assume that pace.
		while (!this.exitRequested) {
			// A key stored by another thread is handled here, once, before the frame updates.
			if (keyHeld) {
				keyHeld = false;
				handleKey(pendingKey);
			}
			if (this.active) {
				long frameStart = System.currentTimeMillis();
				++blinkTick;
				if (this.descriptionBox != null) {
					this.descriptionBox.update();
				}

				if (this.messageBox != null) {
					this.messageBox.update();
				}
				// States below 100 are in-game states. States 100 and above are logo and menu
				// screens, which only tick and repaint.
				if (screenState >= -1 && screenState < 100) {
					com.fenroto.engine.Hub.script.step();

					++bobTick;
					if (this.overlayShown == true) {
						++this.cursorX;
					}

					switch (screenState) {
					case 8:
					case 9:
						// Post-increment followed by a reset after 4 gives five frames: 0, 1, 2,
						// 3, 4, then back to 0.
						if (this.animFrame++ > 3) {
							this.animFrame = 0;
						}
						break;
					case 10:
						// Adds 100 per frame to match the 100 ms frame pacing. A captionDuration of 0
						// turns off the time limit.
						captionElapsed += 100;
						if (captionDuration > 0 && captionElapsed >= captionDuration) {
							this.leaveScreen();
						}
						break;
					case 11:
						// The shake eases back by shakeStep per frame on each axis, and the Hub
						// offsets are undone by the same amount. shakeX and shakeY must be
						// multiples of shakeStep; otherwise they step past zero and never settle,
						// so state 18 is never reached. For example, shakeX 5 with step 2 goes 3,
						// 1, -1, 1, and so on.
						if (shakeX > 0) {
							shakeX -= shakeStep;
							com.fenroto.engine.Hub.cameraX -= shakeStep;
						}

						if (shakeX < 0) {
							shakeX += shakeStep;
							com.fenroto.engine.Hub.cameraX += shakeStep;
						}

						if (shakeY > 0) {
							shakeY -= shakeStep;
							com.fenroto.engine.Hub.cameraY -= shakeStep;
						}

						if (shakeY < 0) {
							shakeY += shakeStep;
							com.fenroto.engine.Hub.cameraY += shakeStep;
						}

						if (shakeX == 0 && shakeY == 0) {
							busy = false;
							ScriptPlayer.state = 1;
							screenState = 18;
						}

						this.updateEnemies();
						break;
					case 18:
						this.tickTimer();
						if (scriptedWalk) {
							Actor[] trackActors = new Actor[ScriptPlayer.tracks.length];

							for (int countB = 0; countB < ScriptPlayer.tracks.length; ++countB) {
								// Post-increment means a track starting at ticks 0 runs length + 1
								// frames. When it expires, the track's actor id is set to -1, scripted
								// mode ends, and autoPlay goes back to skipAllowed.
								if (ScriptPlayer.tracks[countB].stepCount++ <= ScriptPlayer.tracks[countB].stepLimit) {
									autoPlay = false;
									// A track of actor 0 that does not keep its facing moves the player
									// cursor. Any other track moves the actor with that id.
									if (ScriptPlayer.tracks[countB].actorId == 0 && !ScriptPlayer.tracks[countB].keepFacing) {
										moveCursor(ScriptPlayer.tracks[countB].direction);
									} else {
										trackActors[countB] = com.fenroto.engine.Hub.script
												.getActor(ScriptPlayer.tracks[countB].actorId);
										trackActors[countB].turn(ScriptPlayer.tracks[countB].direction);
										if (com.fenroto.engine.Hub.script.canPlace(trackActors[countB])) {
											trackActors[countB].ready = true;
											moveUnit(trackActors[countB], trackActors[countB].state);
											trackActors[countB].ready = false;
										}

										if (!ScriptPlayer.tracks[countB].keepFacing) {
											trackActors[countB].setDirection(ScriptPlayer.tracks[countB].direction);
										}
									}
								} else {
									autoPlay = skipAllowed;
									scriptedWalk = false;
									ScriptPlayer.state = 1;
									ScriptPlayer.tracks[countB].actorId = -1;
								}
							}
						} else {
							this.handleDirectionKeys();
						}

						this.updateEnemies();

						// Unit 0 is skipped. Unit n takes its position and state from slot 2n:
						// unit 1 reads slots[2], unit 2 reads slots[4].
						for (int countB = 1; countB < units.size(); ++countB) {
							Actor unit = (Actor) units.elementAt(countB);
							unit.x = com.fenroto.engine.Hub.trail[countB * 2][0];
							unit.y = com.fenroto.engine.Hub.trail[countB * 2][1];
							unit.state = (byte) com.fenroto.engine.Hub.trail[countB * 2][2];
							this.tryUseItem(unit);
						}

						if (ScriptPlayer.getVariable("s") == 51) {
							this.checkCaught();
						}
						break;
					default:
						break;
					}

					// The frame is only redrawn here while no intro is pending. State 16 is
					// excluded from the game update.
					if (introPending && screenState != 16) {
						this.updateGame();
					}
					if (!introPending) {
						this.repaintNow();
					}

					if (this.battleOver == true) {
						this.clearSoundRefs();
						// The dialog countdown shows the reward text at tick 20 and the level-up
						// text at tick 10. With no level-up text, the reward appears at 10, and
						// after a defeat the failure line appears at 10. Command 29 runs at tick
						// 0.
						if (this.rewardPending) {
							if (this.levelUpMessages != null) {
								if (this.dialogTimer == 20) {
									this.battleResultMenu = this.createMenu(this.rewardMessages);
								} else if (this.dialogTimer == 10) {
									this.battleResultMenu = this.createMenu(this.levelUpMessages);
								}
							} else if (this.dialogTimer == 10) {
								this.battleResultMenu = this.createMenu(this.rewardMessages);
							}
						} else if (this.dialogTimer == 10) {
							String[] lines = new String[] { "战斗失败" };
							this.battleResultMenu = this.createMenu(lines);
						}

						if (this.dialogTimer == 0) {
							this.endBattlePhase(29);
						}

						--this.dialogTimer;
					}
				} else {
					switch (screenState) {
					case 100:
						++bobTick;
						// Logo frames change at ticks 10 and 20, which is about 1 s and 2 s at the
						// 100 ms pace. Tick 30 moves on to state 118.
						if (bobTick == 10) {
							this.logoImage2 = levelPak.getImage("/logo1.png");
						} else if (bobTick == 20) {
							this.logoImage2 = levelPak.getImage("/logo2.png");
						} else if (bobTick >= 30) {
							screenState = 118;
						}

						this.repaint();
						this.serviceRepaints();
						break;
					case STATE_TITLE:
						++bobTick;
						this.repaint();
						this.serviceRepaints();
						break;
					default:
						this.repaint();
						this.serviceRepaints();
					}
				}

				long elapsed = System.currentTimeMillis() - frameStart;
				if (elapsed < 100L) {
					try {
						Thread.sleep(100L - elapsed);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					Thread.sleep(100L);
					System.out.println("sleep");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		RevolutionMidlet.exitApp();
	}

	// 计算文本的宽度
	public static int measureText(String text, Font font) {
		int width = 0;
		// Adds up per-character widths. An empty string gives 0, and a null text throws
		// NullPointerException.
		for (int i = 0; i < text.length(); i++) {
			width += font.charWidth(text.charAt(i));
		}
		return width;
	}
    private boolean bSelHide;
    private boolean bArrowHide;
    private int scrollX;
    public static int progress;
    public static boolean isPaused;
    public static boolean isGameOver;
    public static boolean autoSaveEnabled;
    public static ResourcePack resources;
    int lives2;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static int currentLevel;
    public int textScrollY;
    public int cursorRow;
    public static int levelCount;
    int playMinutes;
    int currentItem;
    int[] slotOrder;
    public static int[] cursorYs;
    public boolean autoScrollDone;
    public boolean bBgRoll;
    public static boolean fromSave;
    public static boolean[] flags2;
    public static int selectedItem;
    String savedHint;
    public static String hintText;
    public String[] textLines;
    byte mode;
    static Image cursorImage;
    static final byte KEY_RIGHT = 12;
    static final byte FINAL_SCENE = 106;
    public static String playerCode;
    public static boolean scrollUpPressed;
    public static boolean scrollDownPressed;
    public static boolean toggleFlag;
    public static int displayOffset;
    public static String heroName;
    public static int savedChar;
    public static int savedCase;
    public static int savedMenuX;
    public static int savedMenuY;
    public static int savedMenuWidth;
    public static int savedMenuHeight;
    public static byte savedMenuState;
    int savedX;
    int savedY;
    static int[] unlockedIds;
    public static int bonusMode;
    public static int effectParamA;
    public static int effectParamB;
    public static int effectParamC;
    public static boolean bonusActive;

    public static void drawOutlinedText(Graphics g, String str, int x, int y, int outlineColor, int textColor) {
        g.setColor(outlineColor);
        g.drawString(str, x - 1, y, 20);
        g.drawString(str, x + 1, y, 20);
        g.drawString(str, x, y - 1, 20);
        g.drawString(str, x, y + 1, 20);
        g.setColor(textColor);
        g.drawString(str, x, y, GraphicsUtil.ANCHOR);
    }

    private void drawGradient(Graphics g) {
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

    /**
     * Paints the splash while the start-up canvas runs, else the screen of screenState; a
     * message box is drawn over any screen until it has scrolled through.
     */
    protected void paint(Graphics g) {
        if (dataCursor < 1) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (logoImage != null) {
                g.drawImage(logoImage, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }
        paintScreen(g, screenState);
        if (messageBox != null && messageBox.drawStatic(g)) {
            messageBox = null;
            busy = false;
            ScriptPlayer.state = 1;
        }
    }

    private void paintScreen(Graphics g, int state) {
        g.setClip(0, 0, screenWidth, screenHeight);
        switch (state) {
            case 100:
            case 118:
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (logoImage2 != null) {
                    g.drawImage(logoImage2, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (state == 118) {
                    g.setFont(UiConstants.SMALL_FONT);
                    g.setColor(0);
                    g.drawString(onOffLabels[0], 7, screenHeight - 7, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString(onOffLabels[1], screenWidth - 7, screenHeight - 7, Graphics.BOTTOM | Graphics.RIGHT);
                }
                break;
            case STATE_TITLE:
                paintTitle(g);
                break;
            case 36:
                paintMenu(g);
                break;
            case 105:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setFont(UiConstants.SMALL_FONT);
                g.setColor(0xffeb64);
                g.drawString("继续", 7, screenHeight - 7, Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 16:
                paintLoading(g);
                break;
            case 18:
            case 11:
            case 8:
            case 106:
            case 109:
            case 111:
            case 112:
                paintMap(g);
                if (state == 8) {
                    paintSpeech(g);
                } else if (state == 106 && choiceMenu != null) {
                    choiceMenu.paint(g);
                } else if (state == 109 && shopModeMenu != null) {
                    shopModeMenu.paint(g);
                } else if (state == 112 && shopItemMenu != null) {
                    shopItemMenu.paint(g);
                } else if (state == 111 && shopActionMenu != null) {
                    shopActionMenu.paint(g);
                }
                break;
            case 7:
                drawMainScreen(g);
                drawTabBar(g);
                break;
            case 14:
            case 33:
            case 34:
            case 35:
                drawMainScreen(g);
                GridMenu menu = state == 33 ? volumeMenu : state == 34 ? saveSlotMenu : state == 35 ? loadSlotMenu : null;
                if (menu != null) {
                    menu.paint(g);
                }
                break;
            case 19:
            case 120:
            case 121:
                drawMainScreen(g);
                drawItemList(g);
                if (state == 120) {
                    drawTopPanel(g);
                } else if (state == 121 && equipActionMenu != null) {
                    equipActionMenu.paint(g);
                }
                break;
            case 12:
            case 119:
                drawMainScreen(g);
                drawItemCards(g);
                break;
            case 20:
                drawMainScreen(g);
                drawHeaderPanel(g);
                break;
            case 21:
            case 22:
                drawMainScreen(g);
                drawGold(g);
                if (state == 21 && itemTargetMenu != null) {
                    itemTargetMenu.paint(g);
                }
                break;
            case 9:
            case 15:
            case 23:
            case 24:
                if (battleFieldImage != null && enemies != null) {
                    g.drawImage(battleFieldImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    drawAll(g);
                }
                if (battleCommandMenu != null) {
                    battleCommandMenu.paint(g);
                }
                if (state == 23 && skillListMenu != null) {
                    skillListMenu.paint(g);
                }
                if (state == 9) {
                    paintSpeech(g);
                }
                if (battleOver && battleResultMenu != null) {
                    battleResultMenu.paint(g);
                }
                break;
            case 10:
                if (nextState != 10) {
                    paintScreen(g, nextState);
                }
                if (fillBackground) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                }
                if (captionMenu != null) {
                    captionMenu.paint(g);
                }
                break;
            default:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                break;
        }
    }

    /** State 16: the loading picture, one bar block per intro step, and the slot label. */
    private void paintLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (introImage != null) {
            g.drawImage(introImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (barImage != null) {
            int x = (screenWidth - 9 * barImage.getWidth()) >> 1;
            for (int i = 0; i < introStep; i++) {
                g.drawImage(barImage, x + i * barImage.getWidth(), screenHeight - 40, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (hintText != null) {
            g.setFont(UiConstants.SMALL_FONT);
            g.setColor(0xffffff);
            g.drawString(hintText, screenWidth >> 1, screenHeight - 12, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (introStep < 9) {
            introStep++;
        }
    }

    /** The map with its actors drawn from back (small y) to front, then overlays and weather. */
    private void paintMap(Graphics g) {
        if (Hub.map == null) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            return;
        }
        Hub.map.setView(-Hub.cameraX, -Hub.cameraY);
        Hub.map.paint(g, 0, 0);
        Actor[] sorted = new Actor[ScriptPlayer.sprites.size()];
        ScriptPlayer.sprites.copyInto(sorted);
        for (int i = 1; i < sorted.length; i++) {
            Actor a = sorted[i];
            int j = i - 1;
            for (; j >= 0 && sorted[j].y > a.y; j--) {
                sorted[j + 1] = sorted[j];
            }
            sorted[j + 1] = a;
        }
        for (int i = 0; i < sorted.length; i++) {
            sorted[i].paint(g, Hub.cameraX, Hub.cameraY);
            sorted[i].drawSelection(g, Hub.cameraX, Hub.cameraY);
            sorted[i].drawBadge(g, Hub.cameraX, Hub.cameraY);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        Hub.map.paintOverlay(g, 0, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < currentSlot && i < slotImages.length; i++) {
            if (slotImages[i] != null) {
                g.drawImage(slotImages[i], slotLevels[i] + Hub.cameraX, slotHp[i] + Hub.cameraY, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (autoSaveEnabled) {
            drawLeaves(g);
        }
    }

    /** The speech box of states 8 and 9: portrait, speaker, and two lines typed out. */
    private void paintSpeech(Graphics g) {
        if (pages == null) {
            return;
        }
        int boxH = 64;
        int boxY = screenHeight - boxH;
        if (portraitImage != null) {
            g.drawImage(portraitImage, 0, boxY, Graphics.BOTTOM | Graphics.LEFT);
        }
        drawFrame(g, 0, boxY, screenWidth, boxH, false);
        g.setFont(UiConstants.SMALL_FONT);
        int lineH = UiConstants.SMALL_FONT.getHeight() + 2;
        if (titleText != null) {
            g.setColor(0xffeb64);
            g.drawString(titleText, 25, boxY + 5, Graphics.TOP | Graphics.LEFT);
        }
        int left = charIndex;
        for (int i = pageIndex; i < pageIndex + 2 && i < pages.length; i++) {
            String line = pages[i];
            if (pageDirection == 0 && left < line.length()) {
                line = line.substring(0, Math.max(left, 0));
            }
            left -= pages[i].length();
            drawColorMarkup(g, line, 25, boxY + 5 + lineH * (i - pageIndex + 1));
        }
        if (left < 0 && pageDirection == 0) {
            charIndex++;
        }
    }

    /** Title sparkles: each finished one is replaced by a new one on the next frame. */
    private void drawSparkles(Graphics g) {
        for (int i = 0; i < sparkleEffects.length; i++) {
            if (sparkleEffects[i] == null) {
                sparkleEffects[i] = new Sparkle();
            }
            try {
                if (sparkleEffects[i].drawAndAdvance(g)) {
                    sparkleEffects[i] = null;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // MicroEmulator's drawRGB throws where a phone clips: the sparkle is dropped.
                sparkleEffects[i] = null;
            }
        }
    }

    /** Rain drops and falling leaves over the title, renewed the same way as the sparkles. */
    private void updateParticles(Graphics g) {
        for (int i = 0; i < rainDrops.length; i++) {
            if (rainDrops[i] == null) {
                rainDrops[i] = new RainDrop();
            }
            boolean done;
            try {
                done = rainDrops[i].drawAndAdvance(g);
            } catch (ArrayIndexOutOfBoundsException e) {
                // MicroEmulator's drawRGB throws where a phone clips: the drop moves on undrawn.
                done = rainDrops[i].advance();
            }
            if (done) {
                rainDrops[i] = null;
            }
        }
        drawLeaves(g);
    }

    /** Falling leaves: over the title, and over the map while opcode 97 has them on. */
    private void drawLeaves(Graphics g) {
        for (int i = 0; i < fallingLeaves.length; i++) {
            if (fallingLeaves[i] == null) {
                fallingLeaves[i] = new FallingLeaf();
            }
            if (fallingLeaves[i].drawAndAdvance(g)) {
                fallingLeaves[i] = null;
            }
        }
    }

    /** No screen of the game folds its menus away, so a menu always keeps its full height. */
    public static boolean isMenuCollapsed() {
        return false;
    }

    /** Drops the actors, the image cache and the image overlays of the current scene. */
    public void clearScene() {
        ScriptPlayer.clearLevel();
        for (int i = 0; i < slotImages.length; i++) {
            slotImages[i] = null;
        }
        currentSlot = 0;
    }

    /** The play clock runs from here; saveGame adds the minutes since lastTick. */
    public void startPlaying() {
        lastTick = currentTime();
    }

    public void paintTitle(Graphics g) {
        drawGradient(g);
        drawClouds(g);
        scrollBackground(g, 0, 1);
        scrollBackground(g, SCREEN_HEIGHT - decorationImage.getHeight(), -1);
        drawSparkles(g);
        g.drawImage(headlineImage, SCREEN_WIDTH >> 1, 64, 17);
        g.drawImage(panelImage, SCREEN_WIDTH >> 1, 200, 17);
        GraphicsUtil.drawImageClipped(g, poemImage, 0, menuIndex * 26, 114, 26, SCREEN_WIDTH - 114 >> 1, 223);

        if (leftArrowPressed) {
            g.drawImage(arrowImage, 40, 223, 24);
            leftArrowPressed = false;
        } else {
            g.drawImage(arrowImage, 45, 223, 24);
        }
        if (rightArrowPressed) {
            g.drawRegion(arrowImage, 0, 0, 29, 27, 2, 200, 223, 20);
            rightArrowPressed = false;
        } else {
            g.drawRegion(arrowImage, 0, 0, 29, 27, 2, 195, 223, 20);
        }
        updateParticles(g);
    }

    private void scrollBackground(Graphics g, int dstY, int dir) {
        for (int i = 0; i < 22; i++) {
            g.drawImage(decorationImage, (i - 1) * decorationImage.getWidth() + scrollX * dir, dstY, 20);
        }
        scrollX++;
        if (scrollX >= decorationImage.getWidth())
            scrollX = 0;
    }

    private void drawClouds(Graphics g) {
        int rand = (Hub.random.nextInt() >>> 1) % 64 + 1;
        if (displayOffset % rand == 0) {
            GraphicsUtil.drawImageClipped(g, lightningImage, 0, 0, 36, 28, SCREEN_WIDTH - 36, decorationImage.getHeight());
        } else if (displayOffset % rand == 1) {
            GraphicsUtil.drawImageClipped(g, lightningImage, 0, 28, 36, 42, SCREEN_WIDTH - 36, decorationImage.getHeight());
        }
    }

    public void paintMenu(Graphics g) {
        drawGradient(g);
        int bottomHeight = 63;
        int topY = 30;
        int lineHeight = UiConstants.SMALL_FONT.getHeight() + 4;
        int x = 28;
        drawFrame(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, false);
        int scrollSpeed = 3;
        if (!autoScrollDone) {
            if (!bBgRoll) {
                if (textLines.length * lineHeight + textScrollY >= SCREEN_HEIGHT - bottomHeight) {
                    textScrollY -= scrollSpeed;
                } else {
                    autoScrollDone = true;
                }
            }
        } else {
            if (scrollUpPressed) {
                if (textScrollY < 0) textScrollY += scrollSpeed;
            } else if (scrollDownPressed) {
                if (textLines.length * lineHeight + textScrollY >= SCREEN_HEIGHT - bottomHeight) {
                    textScrollY -= scrollSpeed;
                }
            }
        }
        g.setColor(16777215);
        g.setClip(0, topY, SCREEN_WIDTH, SCREEN_HEIGHT - bottomHeight);
        for (int i = 0; i < textLines.length; i++) {
            int y = i * lineHeight + 30;
            g.drawString(textLines[i], x, y + textScrollY, 20);
        }
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(16771940); // 黄色: 16771940
        g.drawString("返回", SCREEN_WIDTH - UiConstants.SMALL_FONT.stringWidth("返回") - 7,
                SCREEN_HEIGHT - UiConstants.SMALL_FONT.getHeight() - 7, 20);
        if (autoScrollDone) {
            if (textScrollY < 0) {
                GraphicsUtil.drawRotatedRegion(g, adImage, 0, 0, adImage.getWidth(), adImage.getHeight(), 1, (SCREEN_WIDTH - adImage.getWidth()) / 2, 10);
            }
            boolean b = ((textLines.length * lineHeight + textScrollY) >= (SCREEN_HEIGHT - bottomHeight));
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
            screenState = STATE_TITLE;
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
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, animFrame3, 0, animFrame3.length);
            } else {
                rs.addRecord(animFrame3, 0, animFrame3.length);
            }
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
            if (result[i].startsWith("\n")) {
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
        for (int i = 0; i < visited.length; i++) {
            visited[i] = false;
        }
        Hub.hero = new Actor(0, 0, false);
        Hub.hero.active = true;
        for (int role = 0; role < 3; role++) {
            expTotal[role] = 0L;
            expBase[role] = 0L;
            expTimers[role] = 0L;
            unitLevels[role] = 1;
            currentHp[role] = getHeightEntry(role, 2);
            unitMaxHp[role] = currentHp[role];
            unitMp[role] = getHeightEntry(role, 3);
            unitMaxMp[role] = unitMp[role];
            atkValues[role] = getHeightEntry(role, 4);
            chargeMax[role] = getHeightEntry(role, 5);
            attackBuf[role] = getHeightEntry(role, 7);
            baseHit[role] = getHeightEntry(role, 8);
            cooldowns[role] = role;
        }
        for (int role = 0; role < 3; role++) {
            for (int col = 0; col < 20; col++) {
                skillIds[role][col] = -1;
            }
            lastSkillIndex[role] = -1;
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
            if (getWidthEntry(id, 4) == 0) {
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
        adImage = levelPak.getImage("/ad.png");
        Hub.cameraY = 0;
        Hub.cameraX = 0;
        for (int role = 0; role < 3; role++) {
            for (int col = 0; col < 5; col++) {
                equippedIds[role][col] = -1;
            }
        }
        for (int i = 0; i < itemCounts.length; i++) {
            itemCounts[i] = 0;
            armLevels[i] = -1;
        }
        clearItems();
        if (!fromSave) {
            ScriptPlayer.loadScript(levelPak, "/start.s");
            partyGold = 800;
            ScriptPlayer.setVariable("money", 800);
            progress = 0;
        } else {
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore("revolution_" + slotIndex, true);
                if (rs.getNumRecords() <= 0) {
                    ScriptPlayer.state = 1;
                    rs.closeRecordStore();
                    return;
                }
                ScriptPlayer.state = 0;
                ScriptPlayer.scriptLines.removeAllElements();
                ScriptPlayer.lineIndex = 0;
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
                Hub.cameraX = dis.readShort();
                Hub.cameraY = dis.readShort();
                Hub.hero.x = dis.readShort();
                Hub.hero.y = dis.readShort();
                Hub.hero.travelX = dis.readShort();
                Hub.hero.travelY = dis.readShort();
                Hub.hero.state = dis.readByte();
                button = dis.readByte();
                for (int i = 0; i < button; i++) {
                    flags[i] = dis.readInt();
                }
                savedChar = Hub.cameraX;
                savedCase = Hub.cameraY;
                byte[] nameBytes = new byte[dis.readByte()];
                dis.read(nameBytes);
                heroName = new String(nameBytes);
                byte[] codeBytes = new byte[dis.readByte()];
                dis.read(codeBytes);
                String code = new String(codeBytes);
                partyGold = dis.readInt();
                for (int i = 0; i < itemCounts.length; i++) {
                    itemCounts[i] = dis.readInt();
                }
                for (int role = 0; role < 3; role++) {
                    for (int col = 0; col < 5; col++) {
                        equippedIds[role][col] = dis.readByte();
                    }
                    for (int col = 0; col < 20; col++) {
                        skillIds[role][col] = dis.readByte();
                    }
                    for (int col = 0; col < 20; col++) {
                        itemUseCount[role][col] = dis.readByte();
                    }
                    cooldowns[role] = dis.readByte();
                    lastSkillIndex[role] = dis.readByte();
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
                        Hub.trail[slot][role] = dis.readShort();
                    }
                }
                Hub.cameraX = dis.readInt();
                Hub.cameraY = dis.readInt();
                currentLevel = dis.readInt();
                for (int i = 0; i < visited.length; i++) {
                    visited[i] = dis.readBoolean();
                }
                hintText = dis.readUTF();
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
                savedMenuX = Hub.hero.x;
                savedMenuY = Hub.hero.y;
                savedMenuWidth = Hub.hero.travelX;
                savedMenuHeight = Hub.hero.travelY;
                savedMenuState = Hub.hero.state;
                savedX = Hub.cameraX;
                savedY = Hub.cameraY;
                ScriptPlayer.markerIndex = 0;
                ScriptPlayer.scriptLines.addElement(new StringBuffer().append('\u001d').append(heroName).toString());
                ScriptPlayer.scriptLines.addElement(new StringBuffer().append('\u0006').append(code).toString());
                dis.close();
                rs.closeRecordStore();
                ScriptPlayer.runCommands();
                System.gc();
                ScriptPlayer.state = 1;
            } catch (Exception e) {
                // A record that can't be read whole is refused: the store is closed and the
                // title comes back, as the scene was already cleared.
                e.printStackTrace();
                try {
                    rs.closeRecordStore();
                } catch (Exception closed) {
                }
                loadMainAssets();
                return;
            }
        }
        startPlaying();
    }

    public void saveGame(int slotIndex) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(ScriptPlayer.variableCount);
            for (int i = 0; i < ScriptPlayer.variableCount; i++) {
                dos.writeInt(ScriptPlayer.variableValues[i]);
            }
            dos.writeShort(Hub.cameraX);
            dos.writeShort(Hub.cameraY);
            dos.writeShort(Hub.hero.x);
            dos.writeShort(Hub.hero.y);
            dos.writeShort(Hub.hero.travelX);
            dos.writeShort(Hub.hero.travelY);
            dos.writeByte(Hub.hero.state);
            dos.writeByte(button);
            for (int i = 0; i < button; i++) {
                dos.writeInt(flags[i]);
            }
            dos.writeByte(heroName.getBytes().length);
            dos.write(heroName.getBytes());
            dos.writeByte(playerCode.getBytes().length);
            dos.write(playerCode.getBytes());
            dos.writeInt(partyGold);
            for (int i = 0; i < itemCounts.length; i++) {
                dos.writeInt(itemCounts[i]);
            }
            for (int role = 0; role < 3; role++) {
                for (int col = 0; col < 5; col++) {
                    dos.writeByte(equippedIds[role][col]);
                }
                for (int col = 0; col < 20; col++) {
                    dos.writeByte(skillIds[role][col]);
                }
                for (int col = 0; col < 20; col++) {
                    dos.writeByte(itemUseCount[role][col]);
                }
                dos.writeByte(cooldowns[role]);
                dos.writeByte(lastSkillIndex[role]);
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
                    dos.writeShort(Hub.trail[slot][role]);
                }
            }
            dos.writeInt(Hub.cameraX);
            dos.writeInt(Hub.cameraY);
            dos.writeInt(currentLevel);
            for (int i = 0; i < visited.length; i++) {
                dos.writeBoolean(visited[i]);
            }
            dos.writeUTF(hintText);
            // 累计游戏时长(分钟)
            playMinutes += (int) ((currentTime() - lastTick) / 60000);
            lastTick = currentTime();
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
            // The old save is dropped only once the new record is complete.
            RecordStore rs2 = RecordStore.openRecordStore("revolution_" + slotIndex, true);
            rs2.closeRecordStore();
            RecordStore.deleteRecordStore("revolution_" + slotIndex);
            RecordStore recStore = RecordStore.openRecordStore("revolution_" + slotIndex, true);
            byte[] arr = baos.toByteArray();
            recStore.addRecord(arr, 0, arr.length);
            recStore.closeRecordStore();
            baos.close();
            dos.close();
            Hub.script.showCaption("\u6e38\u620f\u5df2\u4fdd\u5b58", 0, false);
            hasOptions = true;
        } catch (Exception e) {
            e.printStackTrace();
            Hub.script.showCaption("\u4fdd\u5b58\u5931\u8d25", 0, false);
        }
    }
    private boolean leftArrowPressed;
    private boolean rightArrowPressed;
    private int stepCount;

    public static byte fontSize = startFont;
    Image[] menuImages;
    long timestamp;

    public static int[] activeUnitIds;
    public int rank;
    public int actionIndex;

    public static int storyStep;
    public static int charIndex;
    public static int stageIndex;
    public static int pageIndex;
    int[] slotValues;
    public int cursorX3;
    public static boolean pageToggle;
    public boolean scrolling;
    public boolean[] optionFlags;
    byte menuMode;
    public static byte pageDirection;
    public byte direction;
    public static String choiceText;
    public static String[] pages;
    public static Image portraitImage;

    int attackAmount;
    int actionsTaken;
    static byte imageCount;
    public static byte nextState;
    byte subMode;
    static int lastSkillId;
    public static Actor[] frontUnits;
    public static Actor[] enemies;
    public static boolean upPressed;
    public static boolean downPressed;
    public static boolean leftPressed;
    public static boolean clearInput;
    public static boolean menuOpen;
    public static int talkActorId;
    public static int mapSlot;
    public static boolean isLoading;
    private static int frameTick;
    public static byte[] skillCounts;
    static int[] levelTable;
    public static int[] unitExp;
    public static boolean gameLoaded;
    GridMenu choiceMenu;
    GridMenu questMenu;
    GridMenu shopModeMenu;
    GridMenu shopItemMenu;
    GridMenu shopActionMenu;
    GridMenu tryPanel;
    GridMenu volumeMenu;
    GridMenu itemTargetMenu;
    GridMenu gameMenu;
    public static GridMenu captionMenu;
    public static GridMenu battleCommandMenu;
    GridMenu saveSlotMenu;
    GridMenu loadSlotMenu;
    GridMenu dialogMenu;
    GridMenu equipMenu;
    GridMenu skillListMenu;
    GridMenu skillTargetMenu;
    GridMenu equipConfirmMenu;
    GridMenu equipActionMenu;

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
                imageCache[imageCount] = levelPak.getImage(str);
            } else {
                imageCache[imageCount] = loadImage(str);
            }
            imageCount++;
            return imageCache[imageCount - 1];
        }
        // A slot whose image was cleared to null is loaded again on demand.
        if (imageCache[i] == null) {
            if (inPak) {
                imageCache[i] = levelPak.getImage(str);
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
                openStatusTab();
                break;
            case 1:
                openItemsTab();

                break;
            case 2:
                openSkillsTab();
                break;
            case 3:
                openQuestMenu();
                break;
            case 4:
                openGameMenu();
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
        applyEquipment(selectedMember);
        equipMenu.computeCellPositions(spawnPoints, ballPos);
    }



    /**
     * Bounds are exclusive: a tap on any edge of the rectangle counts as outside.
     */
    public boolean isInside(int x, int y, int width, int height) {
        if (pointerX <= x || pointerX >= x + width || pointerY <= y || pointerY >= y + height) {
            return false;
        }
        return true;
    }
    protected void pointerReleased(int x, int y) {
        rightPressed = false;
        leftPressed = false;
        downPressed = false;
        upPressed = false;
        clearInput = false;
        if (screenState == 18) {
            Hub.walking = false;
        }
    }
    /**
     * The corners are tested before the whole screen. Bottom-left acts as key 6, bottom-right as
     * key 7, anywhere else as 5.
     */
    protected void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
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
            partyGold += 1000;
        }
        System.err.println("keyPressed1");
        // Negative key codes fold into positive ones, so -7 is treated as 7.
        int keyCode = Math.abs(i);
        if (messageBox != null) {
            // Key 7 ends a running battle animation at once.
            if (keyCode == 7) {
                if (!(messageBox == null || messageBox.finished)) {
                    messageBox.finished = true;
                }
            }
        }
        // The key is only recorded here and is processed later.
        pendingKey = keyCode;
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


                    onFieldMenuKey(i);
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
                                startBattlePhase(31);
                                break;
                            } else if (activeUnitIds[0] != -1) {
                                openBattleCommandMenu();
                                break;
                            }
                        }
                    }
                    break;
                case 10:
                    // Keys are ignored until the menu has counted more than 5 frames, and confirm
                    // also waits for captionDuration to reach 0.
                    if (captionMenu.frame <= 5) {
                        return;
                    }
                    if (isConfirmKey(i) && captionDuration <= 0) {
                        leaveScreen();
                    }
                    break;
                case 12:
                    onSkillListKey(i);
                    break;
                case 13:
                    dialogMenu.handleKey(i);
                    break;
                case 14:
                    if (gameMenu != null) {
                        gameMenu.handleKey(i);
                    }
                    // 7 and -11 both close the panel. Images are released and collected before the
                    // menu images load again, so the two sets never have to fit in memory
                    // together.
                    if (i == 7 || i == -11) {
                        releaseImages();


                        gameMenu = null;
                        System.gc();
                        loadMenuImages();
                        break;
                    }
                    break;
                case 15: {
                    // While battleOver is set, a key only restarts the dialog timer.
                    if (battleOver) {
                        dialogTimer = 0;
                        break;
                    }
                    boolean handled = false;
                    busy = true;
                    // Skills 30, 31 and 26 keep the current target, so arrow keys do not move it.
                    if (!(lastSkillId == 30 || lastSkillId == 31 || lastSkillId == 26)) {
                        moveSelection(enemies, i);
                    }
                    if (selectedIndex != -1 && battleCommandMenu != null) {
                        switch (i) {
                            case 5:
                            case 6:
                            case 53:
                                tickCooldowns(activeUnitIds[0]);
                                busy = true;
                                handled = true;
                                enemies[selectedIndex].hasShadow = false;
                                battleCommandMenu = null;
                                System.gc();
                                introPending = true;
                                startBattlePhase(25);
                                break;
                            case 7:
                                battleCommandMenu.visible = true;
                                deselectAll(allyPhase);
                                battleCommandMenu.makeFocused();
                                battleCommandMenu.keyEnabled = true;
                                introPending = true;
                                break;
                            default:
                                break;
                        }

                    }
                    // Unhandled keys go to the command menu only when it accepts keys. busy stays
                    // set after a confirmed target.
                    if (!handled) {
                        if (battleCommandMenu != null) {

                            if (battleCommandMenu.keyEnabled) {
                                battleCommandMenu.handleKey(i);
                            }

                        }
                        busy = false;
                        break;
                    }
                    break;
                }
                case 18:
                    // scriptedWalk swallows every key on the map screen.
                    if (scriptedWalk) {
                        return;
                    }
                    switch (i) {
                        case 1:
                        case 50:
                            upPressed = true;
                            // Hub.walking stays set until pointerReleased clears it while on screen
                            // 18.
                            Hub.walking = true;
                            break;
                        case 2:
                        case 56:
                            downPressed = true;
                            Hub.walking = true;
                            break;
                        case 3:
                        case 52:
                            leftPressed = true;
                            Hub.walking = true;
                            break;
                        case 4:
                        case 54:
                            rightPressed = true;
                            Hub.walking = true;
                            break;
                        case 5:
                        case 53:
                            // Confirm starts the map slot's script only when no script is running
                            // and nothing is loading.
                            if (ScriptPlayer.state == 0 && !isLoading) {
                                String scriptName = Hub.map.getCellNameByIndex(mapSlot);

                                if (scriptName != null) {
                                    ScriptPlayer.loadScript(levelPak, new StringBuffer().append("/").append(scriptName).toString());
                                    ScriptPlayer.state = 1;
                                }
                                // NPC talk happens only when no command menu is open. The NPC
                                // turns to face the player when script variable "s" is 5.
                                if (Hub.script.getActor(talkActorId) != null && battleCommandMenu == null) {


                                    if (ScriptPlayer.getVariable("s") == 5) {
                                        Hub.script.getActor(talkActorId).turn(Hub.hero.facing);
                                    }
                                    if (Hub.script.getActor(talkActorId).speechSteps > 0) {
                                        if (Hub.script.getActor(talkActorId).speech != null) {
                                            ScriptPlayer.loadScript(levelPak, Hub.script.getActor(talkActorId).speech);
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


                    onEquipKey(i);
                    break;
                case 20:
                    if (questMenu != null) {
                        questMenu.handleKey(i);
                    }
                    if (i == 7 || i == -11) {
                        releaseImages();
                        questMenu = null;

                        System.gc();
                        loadMenuImages();
                        break;
                    }
                    break;
                case 21:
                    // Same frame gate: keys before the 6th frame return without a repaint.
                    if (itemTargetMenu.frame > 5) {
                        itemTargetMenu.handleKey(i);
                        if (i == 7 || i == -11) {
                            bagMenu.makeFocused();
                            if (itemTargetMenu != null) {
                                itemTargetMenu = null;

                            }
                            screenState = 22;
                        }
                        repaint();
                        break;
                    }
                    return;
                case 22:
                    onBagKey(i);
                    break;


                case 23: {
                    if (skillListMenu.frame <= 5) {
                        return;
                    }
                    skillListMenu.handleKey(i);
                    Actor[] targets = enemies;

                    if (!(i == 7 || i == -11)) {
                        // A negative skillIds entry means the slot holds no skill, so confirm
                        // does nothing there.
                        if (isConfirmKey(i) && skillIds[frontUnits[activeUnitIds[0]].kind][skillListMenu.getSelectedIndex()] >= 0) {
                            skillListMenu.visible = false;
                            battleCommandMenu.visible = false;
                            actionsTaken = skillIds[frontUnits[activeUnitIds[0]].kind][skillListMenu.getSelectedIndex()];
                            if (unitMp[frontUnits[activeUnitIds[0]].kind] < getSkillCost(actionsTaken, frontUnits[activeUnitIds[0]].kind)) {
                                Hub.script.showCaption("灵气不足，无法使用此技能！", 1000, false);
                                skillListMenu.keyEnabled = false;
                                skillListMenu.visible = true;
                                battleCommandMenu.visible = true;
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
                                        if (!targets[index].dead) {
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
                                    skillListMenu.keyEnabled = false;
                                    skillListMenu.makeFocused();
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
                            skillListMenu.visible = true;
                            battleCommandMenu.visible = true;
                            deselectAll(allyPhase);
                            skillListMenu.keyEnabled = true;
                            skillListMenu.makeFocused();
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
                            captionMenu = null;
                            battleCommandMenu.visible = true;
                            skillListMenu = null;

                            battleCommandMenu.makeFocused();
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
                                skillIds[0][2] = -1;
                            } else if (skillCounts[0] == 3) {
                                if (skillIds[0][2] == 19) {
                                    skillIds[0][2] = skillIds[0][3];
                                    skillIds[0][3] = -1;
                                } else if (skillIds[0][3] == 19) {
                                    skillIds[0][3] = -1;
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
                        startBattlePhase(30);
                        rollEnemyDamage(actionsTaken, allyPhase);
                        // MP is paid after the damage roll and only when a target was confirmed.
                        unitMp[frontUnits[activeUnitIds[0]].kind] = unitMp[frontUnits[activeUnitIds[0]].kind] - getSkillCost(actionsTaken, frontUnits[activeUnitIds[0]].kind);
                        skillListMenu = null;
                        battleCommandMenu = null;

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

                    if (Hub.music != null) {


                        Hub.music.stopAndRewind();
                        Hub.music.play();



                    }

                    }

                     /*  更新调音量标签     */

                     updateVolumeLabel();

                    volumeMenu.handleKey(i);


                    // Confirm keeps the new volume by saving it before the menu is dropped.
                    if (i == 6 || i == 5 || i == 53) {

                        saveMusicSetting();

                        volumeMenu = null;
                        System.gc();



                        if (nextState == STATE_TITLE) {
                            screenState = STATE_TITLE;


                            break;


                        } else {


                            gameMenu.makeFocused();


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


                    if (Hub.music != null) {
                        Hub.music.stopAndRewind();
                        Hub.music.play();
                    }


                    volumeMenu = null;

                    System.gc();
                    if (nextState == STATE_TITLE) {
                        screenState = STATE_TITLE;


                        break;
                    } else {


                        gameMenu.makeFocused();

                        screenState = 14;

                    }
                    break;
                case 34:

                    saveSlotMenu.handleKey(i);
                    switch (i) {
                        case -11:
                        case 7:
                            actionIndex = 0;
                            if (gameMenu != null) {
                                gameMenu.makeFocused();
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
                    loadSlotMenu.handleKey(i);
                    switch (i) {
                        case -11:
                        case 7:
                            actionIndex = 0;
                            if (gameMenu != null) {
                                gameMenu.makeFocused();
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
                                ScriptPlayer.loadScript(levelPak, choiceText);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    return;
                case STATE_TITLE:




                    // The title menu has six entries, 0 to 5, and wraps at both ends.
                    if (i == 3 || i == 52) {
                        leftArrowPressed = true;
                        menuIndex--;
                        // Item 1 (load) is offered only when a save exists.
                        if (menuIndex == 1 && !hasOptions) {
                            menuIndex--;
                        }
                        if (menuIndex < 0) {
                            menuIndex = 5;

                        }
                    } else if (i == 4 || i == 54) {
                        rightArrowPressed = true;
                        menuIndex++;
                        if (menuIndex == 1 && !hasOptions) {
                            menuIndex++;
                        }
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



                                    nextState = STATE_TITLE;
                                    openLoadMenu();

                                    break;
                                case 2:


                                    nextState = STATE_TITLE;
                                    openVolumeMenu();

                                    break;
                                case 3:


                                case 4:
                                    // Entries 3 and 4 show introTexts[0] and introTexts[1],
                                    // wrapped to the screen width minus textMargin.
                                    textLines = wrapText(introTexts[menuIndex - 3], screenWidth - textMargin);
                                    textScrollY = 0;
                                    autoScrollDone = false;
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
                            screenState = STATE_TITLE;
                            break;
                        default:
                            break;
                    }

                    break;

                case 109:
                    shopModeMenu.handleKey(i);
                    if (i == 7) {
                        shopModeMenu = null;
                        screenState = 18;
                        break;
                    }
                    break;

                case 112:
                    if(shopItemMenu.frame > 5)
                    {
                        shopItemMenu.handleKey(i);
                        if(i == 7)
                        {
                            shopItemMenu = null;
                            shopModeMenu.makeFocused();
                            screenState = 109;
                        }
                        break;
                    }
                    return;
                case 111:
                    if(shopActionMenu.frame > 5)
                    {
                        shopActionMenu.handleKey(i);
                        if(i == 7)
                        {
                            shopActionMenu = null;
                            shopItemMenu.makeFocused();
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
                    skillTargetMenu.handleKey(i);
                    int selected = skillTargetMenu.getSelectedIndex();

                    if (i == 5 || i == 53 || i == 6) {
                        // The last two rows are fixed entries, close and show the usage tip. Every
                        // row above them is a unit in the order of units.
                        if (selected == skillTargetMenu.visibleRows - 1) {


                            skillTargetMenu = null;

                            System.gc();
                            skillListMenu.makeFocused();
                            screenState = 12;
                        } else if (selected == skillTargetMenu.visibleRows - 2) {




                            // The tip shown is indexed by the chosen action id.
                            String strUseTip = itemUseMessages[actionsTaken];
                            Hub.script.showCaption(strUseTip, 0, false);
                        } else if (getOffsetEntry(actionsTaken, 1) == 1 && getOffsetEntry(actionsTaken, 4) == 1) {
                            Actor vit = (Actor) units.elementAt(selected);
                            Actor caster = (Actor) units.elementAt(selectedMember);

                            // Java's % keeps the sign of its left operand, so the factor is at
                            // most 104 percent and can fall to 96 when nextInt returns a negative
                            // value. A base of 200 gives 192 to 208.
                            attackAmount = calcUpgradeCost(actionsTaken, caster.kind) * (100 + Hub.random.nextInt() % 5) / 100;
                            int mpCost = getSkillCost(actionsTaken, caster.kind);


                            // The MP check comes before any HP change, so a failed cast leaves
                            // every unit as it was.
                            if (unitMp[caster.kind] < mpCost) {
                                Hub.script.showCaption("灵气不足，无法使用此技能！", 1000, false);
                                break;
                            }
                            currentHp[vit.kind] = currentHp[vit.kind] + attackAmount;

                            // Healing never raises HP above the unit's maximum.
                            if (currentHp[vit.kind] > unitMaxHp[vit.kind]) {
                                currentHp[vit.kind] = unitMaxHp[vit.kind];
                            }
                            unitMp[caster.kind] = unitMp[caster.kind] - mpCost;
                            Hub.script.showCaption("技能使用成功！", 1000, false);

                        } else {
                            if (getOffsetEntry(actionsTaken, 1) == 1 && getOffsetEntry(actionsTaken, 4) == 2) {
                                Actor caster = (Actor) units.elementAt(selectedMember);

                                attackAmount = calcUpgradeCost(actionsTaken, caster.kind) * (100 + Hub.random.nextInt() % 5) / 100;

                                int mpCost = getSkillCost(actionsTaken, caster.kind);
                                if (unitMp[caster.kind] < mpCost) {
                                    Hub.script.showCaption("灵气不足，无法使用此技能！", 1000, false);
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
                                unitMp[caster.kind] = unitMp[caster.kind] - mpCost;
                                Hub.script.showCaption("技能使用成功！", 1000, false);
                            }
                        }
                    } else if (i == 7 || i == -11) {
                        skillTargetMenu = null;
                        System.gc();

                        skillListMenu.makeFocused();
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
   public static boolean restartRequested;
   private Image mapImage;
   Image[] leftPanel;
   long lastTime;
   int shopMode;
   int chosenIndex;
   public static int frameCount;
   public static int tickCount;
   int playerLevel;
   public int cursorColumn;
   public boolean waiting;
   public boolean[] activeFlags;
   public byte menuLevel;
   boolean loading;
   static final String[] menuOptions = equipActions;
   static final String levelRequirementLabel = "\u7b49\u7ea7\u8981\u6c42\uff1a";
   Image itemSheet;
   byte returnState;
   static final byte STATE_9 = 9;
   static final byte STATE_12 = 12;
   static final byte STATE_30 = 30;
   static final byte stateSaveGame = 109;
   public static String itemLabel;
   public static int[] bonusTable;
   public static int totalCount;
   GridMenu skillMenu;
   GridMenu statusMenu;
   GridMenu optionMenu;
   GridMenu detailMenu;

   public int calcUpgradeCost(int skill, int unit) {
      // Entry 3 above 10000 is a percentage of attackBuf. Example: 10150 with attackBuf 200 costs
      // 200 × 150 / 100 = 300.
      if(getOffsetEntry(skill, 3) > 10000) {
         return attackBuf[unit] * (getOffsetEntry(skill, 3) - 10000) / 100;
      } else if(getOffsetEntry(skill, 6) == 0) {
         return getOffsetEntry(skill, 3);
      } else {
         // Compound growth, rounded down at each step. Example: entry 3 = 100, entry 6 = 10, level
         // 3 gives 110, then 121 after one loop pass, plus entry 7 × 2.
         long grown = getOffsetEntry(skill, 3) * (100 + getOffsetEntry(skill, 6)) / 100;
         long cost;

         // The loop runs level − 2 times, so with the step above the rate is applied level − 1
         // times in all.
         for(int i = 0; i < unitLevels[unit] - 2; ++i) {
            grown = grown * (100 + getOffsetEntry(skill, 6)) / 100;
         }

         cost = grown;
         // At level 1 the growth is dropped and the flat base is used; the entry 7 term is also
         // zero there.
         if(unitLevels[unit] - 1 == 0) {
            cost = getOffsetEntry(skill, 3);
         }

         return (int)(cost + getOffsetEntry(skill, 7) * (unitLevels[unit] - 1));
      }
   }

   public int rollDropIndex() {
      int count = enemies.length;

      for(int i = 0; i < count; ++i) {
         // The unsigned shift clears the sign bit, so the roll is always 0 to 99.
         int roll = (Hub.random.nextInt() >>> 1) % 100;
         // Entry 19 is a chance out of 100, rolled anew for each enemy. The first enemy in array
         // order that succeeds decides the drop. Without enemies or without any success the result
         // is -1.
         if(getHeightEntry(enemies[i].kind, 19) > roll) {
            return getHeightEntry(enemies[i].kind, 18);
         }
      }

      return -1;
   }

   public void leaveScreen() {
      // Focus returns to the first open menu, checked in the order buy, skill, item.
      if(this.skillListMenu != null) {
         this.skillListMenu.makeFocused();
         this.skillListMenu.keyEnabled = true;
      } else if(this.skillMenu != null) {
         this.skillMenu.makeFocused();
      } else if(this.questMenu != null) {
         this.questMenu.makeFocused();
      }

      captionMenu = null;
      captionElapsed = 0;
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
            this.skillTargetMenu.makeFocused();
         } else if(nextState == 111) {
            screenState = 111;
            this.shopActionMenu.makeFocused();
         } else if(nextState == 112) {
            if(this.shopMode == 0) {
               screenState = 112;
               // When not buying, the inventory panel is dropped and the item menu is rebuilt
               // under state 109.
               this.shopItemMenu.makeFocused();
            } else {
               this.shopItemMenu = null;
               screenState = 109;
               this.showItemMenu();
            }
         } else if(nextState == 34) {
            // State 34 maps back to 18 and drops the status panels.
            this.statusMenu = null;
            this.gameMenu = null;
            screenState = 18;
         } else if(nextState == 120) {
            this.equipConfirmMenu.makeFocused();
            screenState = 120;
         } else if(nextState == 121) {
            this.equipActionMenu.makeFocused();
            screenState = 121;
         } else if(nextState == 19) {
            this.equipConfirmMenu = null;
            this.equipMenu.makeFocused();
            screenState = 19;
         } else {
            screenState = nextState;
         }

      }
   }

   // Reads a save slot only far enough to fill its label with the player's name and level.
   private void loadSave(int slot) {
      RecordStore rs = null;
      try {
         // One store per slot, created if absent, so an empty store means an unused slot rather
         // than an error.
         rs = RecordStore.openRecordStore(new StringBuffer().append("revolution_").append(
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
         int count = din.readShort();
         for (int j = 0; j < count; j++) {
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
         // The sizes of itemCounts and visited count fields in the record, so they must be the same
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
         for (int j = 0; j < visited.length; j++) {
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
         try {
            rs.closeRecordStore();
         } catch (Exception closed) {
         }
      }
   }

   public void keyReleased(int keyCode) {
      // Any key release clears every held direction, whatever the key.
      rightPressed = false;
      leftPressed = false;
      downPressed = false;
      upPressed = false;
      clearInput = false;
      this.choicePending = false;
      scrollUpPressed = false;
      scrollDownPressed = false;
      // Hub.walking is cleared only while in state 18.
      if(screenState == 18) {
         Hub.walking = false;
      }
   }

   public void clearSession() {
   }

   private void useItem() {
      this.resetBattle();
      Actor actor = Hub.script.getActor(talkActorId);
      if(actor.ready) {
         if(actor.state == Hub.hero.state) {
            actor.turn(Hub.hero.state);
         } else {
            actor.setDirection(Hub.hero.state);
         }
      }

      ScriptPlayer.state = 0;
      screenState = 18;
   }

   public Actor getCharacter(int index) {
      return (Actor)units.elementAt(index);
   }

   private void applyEquipment(int index) {
      int kind = this.getCharacter(index).kind;

      for(int slot = 0; slot < 5; ++slot) {
         // An id outside the item range is stored as -1 in both keyStates and the equip tiles.
         if(equippedIds[kind][slot] >= 0 && equippedIds[kind][slot] < itemCounts.length) {
            this.equipMenu.tileIndices[slot] = keyStates[slot] = equippedIds[kind][slot];
         } else {
            keyStates[slot] = -1;
            this.equipMenu.tileIndices[slot] = -1;
         }
      }

   }

   public void openEquipActionMenu() {
      String[] labels = new String[menuOptions.length];

      for(int i = 0; i < menuOptions.length; ++i) {
         labels[i] = menuOptions[i];
      }

      this.equipActionMenu = new GridMenu((String)null, labels, 0, 40, 2, 1, 100);
      this.equipActionMenu.centerHorizontally();
      this.equipActionMenu.centerVertically();
      screenState = 121;
   }

   public boolean matchesRule(byte unit, byte type) {
      byte last = lastSkillIndex[unit];

      for(int i = 0; i <= last; ++i) {
         if(skillIds[unit][i] == type) {
            return true;
         }
      }

      return false;
   }

   // Stock of each item minus what the three party slots have equipped.
   public static void recountItems() {
      for(int i = 0; i < availableCounts.length; ++i) {
         availableCounts[i] = itemCounts[i];
      }

      for(int unit = 0; unit < 3; ++unit) {
         for(int slot = 0; slot < 5; ++slot) {
            // Only ids 0 to 49 count as equipped. Each equipped copy takes one from the free
            // stock.
            if(equippedIds[unit][slot] >= 0 && equippedIds[unit][slot] < 50) {
               --availableCounts[equippedIds[unit][slot]];
            }
         }
      }

   }

   public byte[] getAvailableItems() {
      int slot = this.equipMenu.getSelectedIndex();
      int kind = this.getCharacter(selectedMember).kind;
      int count = 0;
      byte[] found = new byte[50];
      recountItems();

      for(int id = 0; id < 50; ++id) {
         // An item qualifies if it has free stock, its entry 1 equals the selected equip slot, and
         // its entry 2 is the unit's kind, or 9, or 3 for any kind except 0.
         if(availableCounts[id] > 0 && getWidthEntry(id, 1) == slot && (getWidthEntry(id, 2) == kind || getWidthEntry(id, 2) == 9 || kind != 0 && getWidthEntry(id, 2) == 3)) {
            found[count++] = (byte)id;
         }
      }

      // Trimmed to the exact number of matches.
      byte[] items = new byte[count];

      for(int i = 0; i < count; ++i) {
         items[i] = found[i];
      }

      return items;
   }

   public boolean hasAvailableItems() {
      int slot = this.equipMenu.getSelectedIndex();
      int kind = this.getCharacter(selectedMember).kind;
      int count = 0;
      byte[] found = new byte[50];
      recountItems();

      for(int id = 0; id < 50; ++id) {
         if(availableCounts[id] > 0 && getWidthEntry(id, 1) == slot && (getWidthEntry(id, 2) == kind || getWidthEntry(id, 2) == 9 || kind != 0 && getWidthEntry(id, 2) == 3)) {
            found[count++] = (byte)id;
         }
      }

      // Uses the same filter as getAvailableItems, but only reports whether any item matched.
      if(count == 0) {
         return false;
      } else {
         return true;
      }
   }

   public GridMenu createItemMenu() {
      GridMenu menu = new GridMenu(armIcon, this.getUsedIndices(), 8, 10, 50, 66 + marginY, 3, 6);
      // Cells are 24 × 24 pixels, and the stock counts are shown per cell.
      menu.cellWidth = 24;
      menu.rowHeight = 24;
      menu.extras = itemCounts;
      menu.animated = false;
      return menu;
   }

   private void selectMode(int choice) {
      switch(choice) {
      case 0:
         this.shopMode = 0;
         this.showItemMenu();
         break;
      case 1:
         this.shopMode = 1;
         this.showItemMenu();
      }

   }

   private void onShopAction(int choice) {
      switch(choice) {
      case 0:
         this.shopActionMenu = null;
         screenState = 112;
         if(this.shopMode == 0) {
            // shopMode 0 buys and 1 sells. A purchase is refused when gold would go negative or
            // the stock is already 99 or more.
            if(partyGold - armCosts[this.chosenIndex] < 0) {
               Hub.script.showCaption("\u771f\u9057\u61be\uff0c\u94b1\u4e0d\u591f\uff01", 0, false);
            } else if(itemCounts[armFlags[this.chosenIndex]] >= 99) {
               Hub.script.showCaption("\u6570\u91cf\u5df2\u6ee1\uff01", 0, false);
            } else {
               addGold(-armCosts[this.chosenIndex], false);
               Hub.script.gainItem(armFlags[this.chosenIndex], false);
               Hub.script.showCaption("\u8d2d\u4e70\u6210\u529f\uff01", 0, false);
            }
         } else {
            // Selling pays the listed price back and takes one from stock.
            addGold(armCosts[this.chosenIndex], false);
            --itemCounts[armFlags[this.chosenIndex]];
            Hub.script.showCaption("\u5356\u51fa\u6210\u529f\uff01", 0, false);
         }
         break;
      case 1:
         // Showing the description leaves the confirm menu open.
         Hub.script.showCaption(itemDescriptions[armFlags[this.chosenIndex]], 0, false);
         break;
      case 2:
         this.shopActionMenu = null;
         this.shopItemMenu.makeFocused();
         screenState = 112;
      }

   }

   private void onResume(int choice) {
      // Only choice 0 resumes. With battleOver set, focus goes to battleResultMenu ahead of the state-based
      // menus.
      if(choice == 0) {
         screenState = this.returnState;
         introPending = true;
         this.dialogMenu = null;
         System.gc();
         if(battleOver) {
            if(this.battleResultMenu != null) {
               this.battleResultMenu.makeFocused();
            }
         } else if(screenState == 23 && selectedIndex < 0) {
            this.skillListMenu.makeFocused();
         } else if(screenState == 21) {
            this.skillMenu.makeFocused();
         } else if(screenState == 22) {
            this.questMenu.makeFocused();
         } else if(screenState == 15 && battleCommandMenu != null && selectedIndex < 0) {
            battleCommandMenu.makeFocused();
         }
      }

   }

   private void saveToSlot(int slot) {
      // Here cooldowns holds the party slot map, with -1 for an empty slot. This must be filled
      // before saveGame.
      if(units.size() == 1) {
         this.cooldowns[0] = 0;
         this.cooldowns[2] = this.cooldowns[1] = -1;
      } else {
         if(units.size() == 2) {
            this.cooldowns[0] = 0;
            this.cooldowns[2] = -1;

            // Of the first two sprites, the last active one fills slot 1.
            for(int i = 0; i < 2; ++i) {
               Actor actor = (Actor)ScriptPlayer.sprites.elementAt(i);
               if(actor.active) {
                  this.cooldowns[1] = actor.kind;
               }
            }
         } else if(units.size() == 3) {
            for(int i = 0; i < 3; ++i) {
               this.cooldowns[i] = i;
            }
         }
      }

      this.saveGame(slot);
      this.releaseImages();
      this.actionIndex = 0;
   }

   private void onGameMenuAction(int choice) {
      switch(choice) {
      case 0:
         this.gameMenu = null;
         this.releaseImages();
         screenState = 18;
         break;
      case 1:
         this.openSaveMenu();
         break;
      case 2:
         // nextState must be set before openLoadMenu.
         nextState = 14;
         this.openLoadMenu();
         break;
      case 3:
         this.openVolumeMenu();
         break;
      case 4:
         screenState = -1;
         System.gc();
         this.resetScreen(0);
      }

   }

   private void onBattleCommand(int choice) {
      switch(choice) {
      case 0:
         battleCommandMenu.visible = false;
         this.focusFirst();
         break;
      case 1:
         this.showSubMenu(activeUnitIds[0], 1);
         break;
      case 2:
         this.defendingUnit = activeUnitIds[0];
         this.tickCooldowns(this.defendingUnit);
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
         if(this.hasBagItems()) {
            this.openNewMenu();
            this.createPanel(new StringBuffer().append(itemNames[armLevels[this.bagMenu.getSelectedIndex()]]).append("\u00d7").append(availableCounts[armLevels[this.bagMenu.getSelectedIndex()]]).append("\n").append(itemDescriptions[armLevels[this.bagMenu.getSelectedIndex()]]).toString(), 0);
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
            Hub.script.showCaption("撤退失败！", 1000, false);
            this.tickCooldowns(activeUnitIds[0]);
            this.clearSoundRefs();
            this.dropSelected();
            ScriptPlayer.state = 1;
            screenState = 15;
         }
      }

   }
    private int counter;
    static final byte ITEM_LIMIT = 56;
    public static com.fenroto.engine.ResourcePack battlePak;
    Image penImage;
    byte equipIds[];
    public static int currentTrack;
    public static int checksum;
    public static boolean timerRunning;
    public boolean flag;
    public boolean[] slotFlags;
    static boolean battleStarted;
    byte questCount = 1;
    public byte subState;
    String unitNames[];
    static final String levelReqLabel = "\u7b49\u7ea7\u8981\u6c42\uff1a";
    static final String defeatText = "\u6218\u6597\u5931\u8d25";
    Image armIcon;
    Image backImage;
    Image frontImage;
    public static Image menuDataImage;
    public static Image armorFrameImage;
    public static Image armRoleImage;
    byte phase;
    static final byte VALUE_9 = 9;
    static final byte MENU_ROWS = 10;
    static final byte VALUE_12 = 12;
    static final byte VALUE_30 = 30;
    static final byte VALUE_110 = 110;
    public static int globalCounter;
    static byte[] bagItemIds;
    GridMenu confirmMenu3;

    public void onCommand(Object menu, int commandIndex, int selectedIndex) {
        switch(commandIndex) {
         default:
             break;

         case 1:
             if (menu == equipConfirmMenu)
                 showItemInfo();
             else
             if (menu == questMenu) {
                 switch(selectedIndex) {
                  case 0:
                      createPanel(questTitles[flags[0]], 1);
                      break;

                  default:
                      return;
                 }
                 return;
             } else
             if (menu == bagMenu)
                 if (armLevels[bagMenu.getSelectedIndex()] < 0) {
                     descriptionBox = null;
                     createPanel("没有任何物品", 0);
                 } else {
                     createPanel((new StringBuffer()).append(itemNames[armLevels[bagMenu.getSelectedIndex()]]).append("\327").append(availableCounts[armLevels[bagMenu.getSelectedIndex()]]).append("\n").append(itemDescriptions[armLevels[bagMenu.getSelectedIndex()]]).toString(), 0);
                 }
             break;

         case 0:
             if (menu == shopModeMenu) {
                 selectMode(selectedIndex);
             } else
             if (menu == shopItemMenu) {
                 chosenIndex = shopItemMenu.getSelectedIndex();
                 showOptionMenu();
             } else
             if (menu == shopActionMenu) {
                 onShopAction(selectedIndex);
             } else
             if (menu == dialogMenu) {
                 onResume(selectedIndex);
             } else
             if (menu == loadSlotMenu) {
                 // The chosen slot is acted on only when hasRecordStore accepts it. Images and
                 // both panels are released before the screen switches.
                 if (hasRecordStore(selectedIndex)) {
                     screenState = 16;
                     releaseImages();
                     loadSlotMenu = null;
                     gameMenu = null;
                     battleStarted = false;
                     switchScreen(true, selectedIndex);
                     actionIndex = 0;
                 }
             } else
             if (menu == saveSlotMenu) {
                 saveToSlot(selectedIndex);
             } else
             if (menu == gameMenu) {
                 onGameMenuAction(selectedIndex);
             } else
             if (menu == battleCommandMenu) {
                 onBattleCommand(selectedIndex);
             } else
             if (menu == equipActionMenu) {
                 switch(selectedIndex) {
                     case 1:
                         frameIndex = equipMenu.getSelectedIndex();
                         // Case 1 unequips: the item's effect is removed with -1 and the slot is
                         // marked -1 (empty), then the unit's stats are recomputed. Case 0 opens
                         // the list of items that can be equipped, but only when hasAvailableItems
                         // reports some.
                         int unitIndex = getCharacter(selectedMember).kind;
                         useItem(unitIndex, equippedIds[unitIndex][frameIndex], frameIndex, -1);
                         equippedIds[unitIndex][frameIndex] = -1;
                         equipActionMenu = null;
                         applyEquipment(selectedMember);
                         equipMenu.makeFocused();
                         screenState = 19;
                         break;

                     case 0:
                         if (hasAvailableItems()) {
                             equipActionMenu = null;
                             openEquipMenu(); // 选择装备
                         } else {
                             Hub.script.showCaption("还没有这种装备！", 0, false);
                         }
                         break;
                 }
             } else
             if (menu == bagMenu) {
                 // The item type is read from column 1 of the width table: types 0 to 4 and type
                 // 25 are refused with a message, types above 17 are used at once with no target,
                 // and types 5 to 17 first ask which unit to apply them to.
                 if (armLevels[bagMenu.getSelectedIndex()] >= 0 && itemCounts[armLevels[bagMenu.getSelectedIndex()]] > 0)
                     if (getWidthEntry(armLevels[bagMenu.getSelectedIndex()], 1) <= 4) {
                         Hub.script.showCaption("武器装备无法在此使用！", 0, false);
                     } else
                     if (getWidthEntry(armLevels[bagMenu.getSelectedIndex()], 1) == 25) {
                         Hub.script.showCaption("任务物品无法使用！", 0, false);
                     } else
                     if (getWidthEntry(armLevels[bagMenu.getSelectedIndex()], 1) > 17) {
                         canUseItem = true;
                         byte itemIndex = armLevels[bagMenu.getSelectedIndex()];
                         // Type 18 is refused while battleResult is -1 and otherwise clears
                         // timerRunning. Type 19 is refused while battleResult is 0 and otherwise
                         // sets battleActive. Any other type above 17 passes straight through.
                         if (getWidthEntry(itemIndex, 1) == 18) {
                             if (battleResult == -1) {
                                 canUseItem = false;
                                 Hub.script.showCaption("无法使用该物品！", 1000, false);
                             } else {
                                 timerRunning = false;
                             }
                         } else
                         if (getWidthEntry(itemIndex, 1) == 19) {
                             if (battleResult == 0) {
                                 canUseItem = false;
                                 Hub.script.showCaption("无法使用该物品！", 1000, false);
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
                                 armLevels[bagMenu.getSelectedIndex()] = -1;
                                 bagMenu.extras = itemCounts;
                                 bagMenu.tileIndices[bagMenu.getSelectedIndex()] = -1;
                                 descriptionBox = null;
                                 createPanel("没有任何物品", 0);
                             } else {
                                 availableCounts[itemIndex2] = itemCounts[itemIndex2];
                                 createPanel((new StringBuffer()).append(itemNames[armLevels[bagMenu.getSelectedIndex()]]).append("\327").append(availableCounts[armLevels[bagMenu.getSelectedIndex()]]).append("\n").append(itemDescriptions[armLevels[bagMenu.getSelectedIndex()]]).toString(), 0);
                             }
                             if (itemTargetMenu != null) {
                                 itemTargetMenu = null;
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
                         }
                         itemTargetMenu = new GridMenu(null, unitNames, 0, 0, units.size(), 1, 63);
                         itemTargetMenu.rowHeight = 20;
                         itemTargetMenu.cellWidth = 63;
                         itemTargetMenu.originX = offsetX + 30;
                         itemTargetMenu.originY = offsetY + 50;
                         itemTargetMenu.centerVertically();
                         itemTargetMenu.centerHorizontally();
                         itemTargetMenu.reset();
                         itemTargetMenu.makeFocused();
                         screenState = 21;
                     }
             } else
             if (menu == itemTargetMenu) {
                 byte itemIndex = armLevels[bagMenu.getSelectedIndex()];
                 int unitIndex = itemTargetMenu.getSelectedIndex();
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
                             armLevels[bagMenu.getSelectedIndex()] = -1;
                             bagMenu.extras = itemCounts;
                             bagMenu.tileIndices[bagMenu.getSelectedIndex()] = -1;
                             descriptionBox = null;
                             createPanel("没有任何物品", 0);
                         } else {
                             createPanel((new StringBuffer()).append(itemNames[armLevels[bagMenu.getSelectedIndex()]]).append("\327").append(availableCounts[armLevels[bagMenu.getSelectedIndex()]]).append("\n").append(itemDescriptions[armLevels[bagMenu.getSelectedIndex()]]).toString(), 0);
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
                         if (itemTargetMenu != null) {
                            itemTargetMenu = null;
                            System.gc();
                         }
                         bagMenu.makeFocused();
                         screenState = 22;
                     }
                 }
             } else
             if (menu == equipConfirmMenu) {
                 equipItem();
             }
             break;
        }
    }

    public void showItemInfo() {
        int selectedItem = equipConfirmMenu.getSelectedIndex();
        int unitIndex = getCharacter(selectedMember).kind;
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
        int unitIndex = getCharacter(selectedMember).kind;
        int itemLevel = getWidthEntry(equipIds[index], 6);
        byte oldItem = equippedIds[unitIndex][frameIndex];
        // The level check comes first, so a refused equip leaves the slot and the stats unchanged.
        if(unitLevels[unitIndex] < itemLevel) {
            Hub.script.showCaption("\u7b49\u7ea7\u4e0d\u8db3\u65e0\u6cd5\u88c5\u5907", 0, false);
            return;
        }
        // The old item's effect is removed (-1) before the slot is overwritten, and the new item's
        // effect is added (+1) after. Swapping these steps would remove the new item's effect
        // instead of the old one's. oldItem is -1 when the slot was empty and is passed on as is.
        useItem(unitIndex, oldItem, frameIndex, -1);
        equippedIds[unitIndex][frameIndex] = equipIds[index];
        useItem(unitIndex, equippedIds[unitIndex][frameIndex], frameIndex, 1);
        applyEquipment(selectedMember);
        equipMenu.makeFocused();
        screenState = 19;
        Hub.script.showCaption("\u88c5\u5907\u6210\u529f\uff01", 0, false);
    }

    public void onFieldMenuKey(int key) {
       switch (key) {
       case 5:
       case 6:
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
           
       case 7:
       case -11: 
           for(int i = 0; i < buttonImages.length; i++) buttonImages[i] = null;
           // The back key drops both the button images and the cached icons. loadMenuImages
           // reloads them only when slot 0 is null.
           for(int i = 0; i < cachedIcons.length; i++) cachedIcons[i] = null;
           screenState = 18;
           break;
           
       case 3:
       case 52:
           // direction cycles through 0 to 4 and wraps at both ends.
           direction--;
           if(direction < 0) direction = 4;
           break;
           
       case 4:
       case 54:
           direction++;
           if(direction > 4) direction = 0;
           break;
       }
       
    }

    public void onSkillListKey(int lastKey) {
       switch (lastKey) {
       case 3:
       case 52:
           // The unit index wraps around: stepping left from 0 goes to the last unit, and stepping
           // right past the last goes to 0.
           selectedMember--;
           if(selectedMember < 0) selectedMember = units.size() - 1;
           showSubMenu(selectedMember, 0);
           break;
           
       case 4:
       case 54:
           selectedMember++;
           if(selectedMember >= units.size()) selectedMember = 0;
           showSubMenu(selectedMember, 0);
           break;
       }
       // The left and right keys above change the unit even when skillListMenu is null. The back and
       // confirm keys below are handled only while skillListMenu exists.
       if(skillListMenu == null) return;
       skillListMenu.handleKey(lastKey);
       switch (lastKey) {
       default:
           break;
           
       case 7:
       case -11: 
           releaseImages();
           selectedMember = 0;
           skillListMenu = null;
           System.gc();
           loadMenuImages();
           break;
           
       case 5:
       case 53:
           if(skillListMenu.keyEnabled)
           {
               // An index of -1 means nothing is selected, and the confirm key is then ignored.
               if (skillListMenu.getSelectedIndex() == -1) return;
               // skillIds maps a unit kind and a menu position to an entry. Column 1 of that
               // entry set to 1 opens submenu id from column 4; any other value shows the entry's
               // use message.
               actionsTaken = skillIds[((Actor)units.elementAt(selectedMember)).kind][skillListMenu.getSelectedIndex()];
               if (getOffsetEntry(actionsTaken, 1) == 1) openSubMenu(getOffsetEntry(actionsTaken,4)); 
               else {
                   String msg = itemUseMessages[actionsTaken];
                   Hub.script.showCaption(msg, 0, false);
               }
           }
           
           break;
       }
       
    }

    public void onBagKey(int key) {
       if(bagMenu != null) bagMenu.handleKey(key);
       switch (key) {
       case -11: 
       case 7:
           releaseImages();
           if(bagMenu != null) bagMenu = null;
           System.gc();
           // loadMenuImages sets screenState to 7, so the state 15 branch below runs only when
           // battleResult is not 0.
           if(battleResult == 0) loadMenuImages();
           else screenState = 15;
           if(screenState == 15) {
               battleCommandMenu.makeFocused();
               introPending = true;
           }
           break;
       }
    }


    public void onEquipKey(int key) {
       switch (key) {
       case 3:
       case 52:
           selectedMember--;
           if(selectedMember < 0) selectedMember = units.size() - 1;
           reloadMap();
           break;
           
       case 4:
       case 54:
           selectedMember++;
           if(selectedMember >= units.size()) selectedMember = 0;
           reloadMap();
           break;
       }
       if(equipMenu != null) equipMenu.handleKey(key);
       switch (key) {
       case 7:
       case -11: 
           releaseImages();
           confirmMenu3 = null;
           // The tile sheet is dropped before the menu, and gc is called before menu images are
           // reloaded.
           equipMenu.tileSheet = null;
           equipMenu = null;
           selectedMember = 0;
           System.gc();
           loadMenuImages();
           break;
           
       case 6:
       case 5:
       case 53:
           frameIndex = equipMenu.getSelectedIndex();
           int unitIndex = getCharacter(selectedMember).kind;
           // An empty slot (-1) opens the list of items that can be equipped. A filled slot opens
           // the item menu instead.
           if(equippedIds[unitIndex][frameIndex] == -1) {
        	   if (hasAvailableItems())
        		   openEquipMenu();
        	   else
        		   Hub.script.showCaption("还没有这种装备！", 0, false);
           }
           else
               openEquipActionMenu();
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

    public void openSaveMenu() {
        // All five save slots are loaded before the five-row menu is built.
        for(int i = 0; i < 5; i++) loadSave(i);

        saveSlotMenu = new GridMenu(null, buttonLabels, 0, 0, 5, 1, 150);
        saveSlotMenu.animated = false;
        saveSlotMenu.leftAlign = true;
        saveSlotMenu.centerVertically();
        saveSlotMenu.centerHorizontally();
        saveSlotMenu.makeFocused();
        nextState = 14;
        screenState = 34; 
    }

    public void openGameMenu() {
        // The menu receives a copy, not the static gameMenuLabels array itself.
        String labels[] = new String[gameMenuLabels.length];
        for(int i=0; i<gameMenuLabels.length; i++)
            labels[i] = gameMenuLabels[i];
        gameMenu = new GridMenu(null, labels, 0, 0, 5, 1, 110);
        gameMenu.animated = false;
        gameMenu.makeFocused();
        gameMenu.centerVertically();
        gameMenu.centerHorizontally();
        nextState = 18; 
        screenState = 14;
    }

    public void openSubMenu(int submenuId) {
        // Id 1 lists the units plus two fixed entries at the end, and id 2 lists three fixed
        // entries. Only these two ids build a new skillTargetMenu.
        if(submenuId == 1) {
            String labels[] = new String[units.size() + 2];
            for(int i = 0; i < units.size(); i++) {
                Actor actor = (Actor)units.elementAt(i);
                labels[i] = actor.name;
            }

            labels[labels.length - 1] = "\u8FD4\u56DE";
            labels[labels.length - 2] = "\u63CF\u8FF0";
            skillTargetMenu = new GridMenu(null, labels, 0, 0, labels.length, 1, 63);
        } else
        if(submenuId == 2) {
            String labels[] = new String[3];
            labels[0] = "使用";
            labels[1] = "描述";
            labels[2] = "返回";
            skillTargetMenu = new GridMenu(null, labels, 0, 0, labels.length, 1, 63);
        }
        skillTargetMenu.makeFocused();
        skillTargetMenu.centerVertically();
        skillTargetMenu.centerHorizontally();
        nextState = 12; 
        screenState = 119;
    }

    public void openQuestMenu() {
        // questCount must be at least 1, since entry 0 is always written. At most 4 rows are shown
        // at once.
        String itemMenuLabels[] = new String[questCount];
        itemMenuLabels[0] = "剧情任务";        
        questMenu = new GridMenu(null, itemMenuLabels, 0, marginY + 48, itemMenuLabels.length >= 4 ? 4 : itemMenuLabels.length, 1, 128);
        questMenu.centerHorizontally();
        questMenu.makeFocused();
        questMenu.animated = false;
        // flags[0] selects which quest title is shown in the panel.
        createPanel(questTitles[flags[0]], 1);
        nextState = 18; 
        screenState = 20;
    }

    public void openSkillsTab() {
        nextState = 18;
        showSubMenu(0, 0);
    }

    public void openItemsTab() {
        if(armorFrameImage == null) armorFrameImage = loadImage("/armf.png");
        // When hasBagItems is false, only the empty-bag text is shown and no menu is opened.
        if(hasBagItems()) {
			openNewMenu();
            createPanel((new StringBuffer()).append(itemNames[armLevels[bagMenu.getSelectedIndex()]]).append("\327").append(availableCounts[armLevels[bagMenu.getSelectedIndex()]]).append("\n").append(itemDescriptions[armLevels[bagMenu.getSelectedIndex()]]).toString(), 0);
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

    public void openStatusTab() {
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

    public void openLoadMenu() {
        for(int i = 0; i < 5; i++) loadSave(i);

        // When nextState is STATE_TITLE the panel width follows the screen (screenWidth - 40). Otherwise
        // it is a fixed 150.
        if(nextState == STATE_TITLE) {
            loadSlotMenu = new GridMenu(null, buttonLabels, 0, 0, 5, 1, screenWidth - 40);
        } else loadSlotMenu = new GridMenu(null, buttonLabels, 0, 0, 5, 1, 150);
        loadSlotMenu.animated = false;
        loadSlotMenu.leftAlign = true;
        loadSlotMenu.centerVertically();
        loadSlotMenu.centerHorizontally();
        loadSlotMenu.makeFocused();
        screenState = 35;
    }

    public void applyHealItem(int unitIndex, int itemId) {
        Actor actor = (Actor)units.elementAt(unitIndex);
        if(actor.dead)
        {
            canUseItem = false; 
            Hub.script.showCaption("无法使用该物品！", 1000, false);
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
        if(actor.dead)
        {
            canUseItem = false; 
            Hub.script.showCaption("无法使用该物品！", 1000, false);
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
        if(battleResult == 0 || actor.dead)
        {
            canUseItem = false; 
            Hub.script.showCaption("无法使用该物品！", 1000, false);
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
                baseHit[actorKind] = baseHitBackup[actorKind];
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
    private SpriteSheet[] frontSprites;
    private SpriteSheet[] backSprites;
    public static int battleStage;
    private SpriteSheet bombSprite; // Bomb sprite
    private boolean frameToggle;
    private Image battleFieldImage;
    private boolean effectDone;
    public static int[] allyOrder;
    public static int[] counters;
    public int startHp;
    public int activeFighter;
    public static int menuItemCount;
    public static int messageState;
    public static int animStep;
    public static int lastSelected;
    int idleCounter;
    int battleMode;
    int magicBase;
    int specialLimit;
    int specialUsed;
    public int displayY;
    public int slideDistance;
    public int targetTimer;
    public int targetX;
    public int[] deadQueue;
    public int[] deadOrder;
    public int[] enemyCharge;
    boolean healAll;
    public static boolean itemReady;
    public static String mapKey;
    public static String[] menuItems;
    static Image barSheet;
    static Image fightBox;
    static Image fightText;
    public static Image attackImage;
    public static Image coinImage;
    int enemyAttack;
    int enemyDefense;
    int healAmount;
    int playerAttack;
    int playerDamage;
    public static boolean musicOn;
    public static boolean frontPhase;
    public static boolean showStatus;
    public static boolean retreating;
    public static boolean backPhase;
    public static boolean restartFlag;
    static int itemTargetIndex;
    static final byte KEY_LEFT = 9;
    int actionState;
    public static boolean dirty;

    /**
     * Apply item effects
     */
    public void applyItemEffect(int itemIndex, int targetIndex, int itemValue) {
        // -1 means the item has no valid target. canUseItem is cleared and a message is shown for
        // one second.
        if (itemTargetIndex == -1) {
            canUseItem = false;
            com.fenroto.engine.Hub.script.showCaption("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01", 1000, false);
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
        if (((Actor) units.elementAt(level)).dead) {
            int unitIdx = ((Actor) units.elementAt(level)).kind;
            ((Actor) units.elementAt(level)).dead = false;
            // deadQueue[0] counts living party members, and slots 1 onward list their indices in
            // units in ascending order. The list is rebuilt after the revive so the revived unit
            // gets its place.
            deadQueue[0]++;
            int j = 0;
            for (int i = 1; i < deadQueue[0] + 1; i++) {
                for (int k = j; k < units.size(); k++) {
                    if (((Actor) units.elementAt(k)).dead == false) {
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
            com.fenroto.engine.Hub.script.showCaption("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01", 1000, false);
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
            if (focusIndex == defendingUnit) {
                // The guarded party member takes a quarter more; 40 becomes 50. defendingUnit is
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
            defendingUnit = -1;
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
    public boolean hasBagItems() {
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
        if (com.fenroto.engine.Hub.script.canPlace(unit)) {
            if (com.fenroto.engine.Hub.script.usesOwnSpeed(unit)) {
                // A unit that moves at its own speed moves only while inactive, and every other
                // unit moves one step.
                if (!unit.active) {
                    moveUnit(unit, unit.turnSpeed);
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
        // menuTexts must hold at least menuItemCount entries.
        String[] items = new String[menuItemCount];
        for (int i = 0; i < menuItemCount; i++) {
            items[i] = menuTexts[i];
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
                baseHit[unitIdx] = baseHitBackup[unitIdx];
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
    public void startBattlePhase(int flag) {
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

                if (!unit.dead && (counters[unitIdx] < chargeMax[unitIdx])) {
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
                if (!enemy.dead && (enemyCharge[i] < enemy.maxCharge)) {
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
                if (!enemies[i].dead && (enemies[i].hp < (enemies[i].maxHp / 3))) {
                    needHealing = true;
                }
            }
            // Mode 1 heals when the acting enemy is below a third of its HP. Mode 2 heals when any
            // living enemy is, and both are limited to specialLimit uses and need magicBase above
            // zero.
            if (battleMode == 1 && (enemies[allyOrder[0]].hp < (enemies[allyOrder[0]].maxHp / 3))
                    && magicBase > 0 && specialUsed < specialLimit) {
                specialUsed++;
                healAll = true;
                if ((messageState == 0 || messageState == 1)
                        && !GameCanvas.statusText.equals("")) {
                    messageState = 2;
                    askReturnToMenu = true;
                    ScriptPlayer.loadScript(battlePak,
                        GameCanvas.statusText);
                    // Returning here skips the rest of this tick, and the enemy decides again on a
                    // later tick once messageState is 2.
                    return;
                }
                startBattlePhase(31);
            } else if (battleMode == 2 && needHealing && magicBase > 0
                    && specialUsed < specialLimit) {
                specialUsed++;
                healAll = true;
                startBattlePhase(31);
            } else if ((allyOrder[0] == 0) && animStep >= 0 && n < idleCounter) {
                if ((messageState == 0 || messageState == 1)
                        && GameCanvas.statusText != null
                        && !GameCanvas.statusText.equals("")) {
                    messageState = 2; // Play message
                    askReturnToMenu = true;
                    ScriptPlayer.loadScript(battlePak,
                        GameCanvas.statusText);
                    return;
                }
                startBattlePhase(31);
            } else {
                startBattlePhase(27);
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
                ScriptPlayer.loadScript(battlePak, mapKey);
            } else {
                openBattleCommandMenu();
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
                if (actionState == 9 && battleFieldImage == null) {
                    battleFieldImage = loadImage(
                            "/battlefield" + battleStage + ".png");
                }
                if (actionState == 10) {
                    if (battlePak == null) {
                        battlePak = new ResourcePack("/fs.pak");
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
                        baseHitBackup[i] = baseHit[i];
                        baseSpeed[i] = atkValues[i];
                    }
                    int enemySize = 0;
                    int enemyCount = 0; // Enemy count
                    Actor[] setupEnemies = new Actor[3];
                    // A zero first entry means a random encounter. Otherwise the three entries
                    // name scripted fighters, and -1 marks an empty slot.
                    if (colorIndexes[0] == 0) {
                        lastSelected = -1;
                        setupEnemies[0] = com.fenroto.engine.Hub.script.getActor(talkActorId);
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
                    endBattlePhase(24);
                }
                break;
            case 25: {
                int expectedSize = frontSprites[activeUnitIds[0]].getPartCount(1);
                // The action ends once the frame counter passes the frame count of animation 1.
                if (actionState > expectedSize) {
                    endBattlePhase(25);
                }
                break;
            }
            case 26:
                if (actionState == 3) {
                    endBattlePhase(26);
                }
                break;
            case 27: {
                int expectedSize = backSprites[allyOrder[0]].getPartCount(1);
                if (actionState >= expectedSize) {
                    endBattlePhase(27);
                }
                break;
            }
            case 28: {
                int expectedSize = frontSprites[focusIndex].getPartCount(3);
                if (actionState >= expectedSize) {
                    endBattlePhase(28);
                }
                break;
            }
            case 29:
                endBattlePhase(29);
                break;
            case 30: {
                int expectedSize = frontSprites[activeUnitIds[0]].getPartCount(getOffsetEntry(actionsTaken, 5));
                if (actionState > expectedSize) {
                    endBattlePhase(30);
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
                    endBattlePhase(31);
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
        com.fenroto.engine.Hub.map.tileImages[0] = null;
    }

    /**
     * Reload the first file archive
     */
    public void reloadMapBuffer() {
        // needsBuffer makes the tile map rebuild the buffer that clearCache dropped.
        TileMap.needsBuffer = true;
        com.fenroto.engine.Hub.map.createBuffer();
        // Initialize file archive
        com.fenroto.engine.Hub.map.tileImages[0] = com.fenroto.engine.Hub.map.loadImage(levelPak, itemLabel);
    }
   int goldBase;
   public int battleParam;
   public static String bgmName;
   public static String defeatMessage;
   boolean menuPending;
   static final byte MENU_CODE = 106;
   public static int encounterSteps;
   GridMenu extraMenu;

   /**
    * Runs one battle command: 24 returns to the title, 25 and 26 carry out the active member's
    * action, 27 and 28 the enemy's, 29 ends the battle, 30 and 31 resume the two actions, and 32
    * grants rewards.
    */
   public void endBattlePhase(int command) {
      lastSkillId = -1;
      // actionState is kept while frontPhase is set.
      if(!frontPhase) {
         this.actionState = 0;
      }
      switch(command) {
         case 24:
            busy = false;
            screenState = 15;
            playBattleMusic();
            clearCache();
            break;
         case 25:
            musicOn = false;
            frontUnits[activeUnitIds[0]].clearFlags();
            if(!frontPhase) {
               startBattlePhase(26);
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
                           endBattlePhase(32);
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
               canvasHeight--;
            }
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
            startBattlePhase(28);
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
               ScriptPlayer.loadScript(battlePak, defeatMessage);
            }
            // Reaching the goldBase combo while party members still live ends the battle through
            // command 32.
            if(goldBase > 0 && combo == goldBase && deadQueue[0] > 0) {
               endBattlePhase(32);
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
                        endBattlePhase(32);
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
                     ScriptPlayer.loadScript(levelPak, bgmName);
                  }
                  colorIndexes[0] = -1;
               }
               battleStarted = false;
               screenState = 18;
               // resetUnitStates runs before resetBattle, which reloads the sheets for every unit
               // in units.
               resetUnitStates();
               resetBattle();
               encounterSteps = 0;
               busy = false;
            } else {
               colorIndexes[0] = -1;
               resetUnitStates();
               resetBattle();
               encounterSteps = 0;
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
            startBattlePhase(26);
            break;
         case 31:
            backPhase = false;
            System.gc();
            effectDone = false;
            startBattlePhase(28);
            break;
         case 32:
            busy = true;
            introPending = false;
            battleOver = true;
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
               // The random part lies below hpSum / 5, and there is none below an hpSum of 5.
               // Example: enemies with max HP 100 and 150 give an hpSum of 20 + 30 = 50 and gold
               // from 50 to 59.
               int gold = hpSum + (hpSum >= 5 ? Math.abs(Hub.random.nextInt()) % (hpSum / 5) : 0);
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
                  baseHit[k] = baseHitBackup[k];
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
                           Hub.script.levelUp(kind);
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
    * Closing the previous player first leaves at most one MidiPlayer in Hub.music.
    */
   public void playStageMusic() {
      if(Hub.music != null) {
         Hub.music.close();
         Hub.music = null;
      }
      Hub.music = new MidiPlayer(currentMusic, -1);
      Hub.music.play();
   }

   public void playBattleMusic() {
      if(Hub.music != null) {
         Hub.music.close();
         Hub.music = null;
      }
      Hub.music = new MidiPlayer("/ft.mid", -1);
      Hub.music.play();
   }

   public void clearSoundRefs() {
      skillListMenu = null;
      bagMenu = null;
      itemTargetMenu = null;
      battleCommandMenu = null;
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

      battleFieldImage = null;

      // Enemy images are released here while enemies is still set; it is nulled further down.
      for(i = 0; i < enemies.length; ++i) {
         releaseImageCache(enemies[i].imagePath);
      }

      Hub.walking = false;
      battleOver = false;
      busy = false;
      mapKey = null;
      statusText = null;
      portraitImage = null;
      battlePak = null;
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
      battleCommandMenu = null;
      skillListMenu = null;
      activeUnitIds = null;
      allyOrder = null;
      deadQueue = null;
      deadOrder = null;
      flags3 = null;
      levelUpMessages = null;
      enemies = null;
      frontUnits = null;
      // -1 marks each queue top and selection as empty for the next battle.
      defendingUnit = -1;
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
      reloadMapBuffer();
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
      if(upPressed) {
         moveCursor(-1);
      } else if(rightPressed) {
         moveCursor(2);
      } else if(leftPressed) {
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

    /**
     * 语致染色<br>
     * "Text in the [text area] where string between square brackets should be shown in red.[Just a demo]"
     * 可在中括号范围段落内插入红字
     */
    private void drawColorMarkup(Graphics g, String S, int x, int y) {
        // Text inside [ ] is drawn red and the rest white, with the brackets removed. A pair of
        // counts decides whether the string opens red or white.
        int leftCnt = countChar(S, '[');
        int rightCnt = countChar(S, ']');
        if (leftCnt == 0 && rightCnt == 0) {
            drawColoredText(g, S, x, y);
        } else
            //	split s into pieces and draw every one
            {
            // Positions assume ']' is exactly as wide as '['.
            int chWdh = UiConstants.SMALL_FONT.charWidth('['), cntprcs;
            //	as every '[' and ']' will be removed,
            //	so we must calculate the pos of every piece
            if (leftCnt > rightCnt) {
                // With more '[' than ']', the text after the last '[' is red. cntprcs can be 0
                // here (e.g. "a[b"), and then the loop is skipped.
                cntprcs = rightCnt;
                int leftIdx = 0, rightIdx = 0; //leftIdx, rightIdx have the next times' meaning
                for (int i = 0; i < cntprcs; i++) {
                    // rightIdx is still 0 on the first pass, so this keeps leftIdx at 0. The same
                    // guard after the loop covers cntprcs == 0.
                    if (rightIdx != 0) {
                        leftIdx = rightIdx + 1;
                    }
                    rightIdx = S.indexOf('[', leftIdx);
                    // drawColoredText reads this field, so it must be set before every call.
                    redText = false;
                    // A piece's x is the raw prefix width minus one bracket width for each bracket
                    // already dropped. For "ab[cd]ef", "cd" goes at x + width("ab[") - 1 * chWdh.
                    drawColoredText(g, S.substring(leftIdx, rightIdx), x + UiConstants.SMALL_FONT.stringWidth(S.substring(0, leftIdx)) - i * 2 * chWdh, y);
                    leftIdx = rightIdx + 1;
                    rightIdx = S.indexOf(']', leftIdx);
                    redText = true;
                    drawColoredText(g, S.substring(leftIdx, rightIdx), x + UiConstants.SMALL_FONT.stringWidth(S.substring(0, leftIdx)) - (i * 2 + 1) * chWdh, y);
                }
                //last pieces
                if (rightIdx != 0) {
                    leftIdx = rightIdx + 1;
                }
                rightIdx = S.indexOf('[', leftIdx);
                redText = false;
                drawColoredText(g, S.substring(leftIdx, rightIdx), x + UiConstants.SMALL_FONT.stringWidth(S.substring(0, leftIdx)) - cntprcs * 2 * chWdh, y);
                leftIdx = rightIdx + 1;
                rightIdx = S.length();
                //draw last tail part in red
                redText = true;
                drawColoredText(g, S.substring(leftIdx, rightIdx), x + UiConstants.SMALL_FONT.stringWidth(S.substring(0, leftIdx)) - (cntprcs * 2 + 1) * chWdh, y);
            } else if (leftCnt < rightCnt) {
                // With more ']' than '[', text before the first ']' is red. For "a]b", "a" is red
                // and "b" is white.
                cntprcs = leftCnt;
                int leftIdx = 0, rightIdx = 0;
                for (int i = 0; i < cntprcs; i++) {
                    if (rightIdx != 0) {
                        leftIdx = rightIdx + 1;
                    }
                    rightIdx = S.indexOf(']', leftIdx);
                    redText = true;
                    drawColoredText(g, S.substring(leftIdx, rightIdx), x + UiConstants.SMALL_FONT.stringWidth(S.substring(0, leftIdx)) - i * 2 * chWdh, y);
                    leftIdx = rightIdx + 1;
                    rightIdx = S.indexOf('[', leftIdx);
                    redText = false;
                    drawColoredText(g, S.substring(leftIdx, rightIdx), x + UiConstants.SMALL_FONT.stringWidth(S.substring(0, leftIdx)) - (i * 2 + 1) * chWdh, y);
                }
                //last pieces
                if (rightIdx != 0) {
                    leftIdx = rightIdx + 1;
                }
                rightIdx = S.indexOf(']', leftIdx);
                redText = true;
                drawColoredText(g, S.substring(leftIdx, rightIdx), x + UiConstants.SMALL_FONT.stringWidth(S.substring(0, leftIdx)) - cntprcs * 2 * chWdh, y);
                leftIdx = rightIdx + 1;
                rightIdx = S.length();
                //draw last tail part in white
                redText = false;
                drawColoredText(g, S.substring(leftIdx, rightIdx), x + UiConstants.SMALL_FONT.stringWidth(S.substring(0, leftIdx)) - (cntprcs * 2 + 1) * chWdh, y);
            } else {
                // With equal nonzero counts, whichever bracket comes first decides the opening
                // color.
                int iLeft = S.indexOf('['), iRight = S.indexOf(']');
                //from first char
                if (iLeft < iRight) {
                    //	first draw white then draw red
                    cntprcs = rightCnt;
                    int leftIdx = 0, rightIdx = 0;
                    for (int i = 0; i < cntprcs; i++) {
                        if (rightIdx != 0) {
                            leftIdx = rightIdx + 1;
                        }
                        rightIdx = S.indexOf('[', leftIdx);
                        redText = false;
                        drawColoredText(g, S.substring(leftIdx, rightIdx), x + UiConstants.SMALL_FONT.stringWidth(S.substring(0, leftIdx)) - i * 2 * chWdh, y);
                        leftIdx = rightIdx + 1;
                        rightIdx = S.indexOf(']', leftIdx);
                        redText = true;
                        drawColoredText(g, S.substring(leftIdx, rightIdx), x + UiConstants.SMALL_FONT.stringWidth(S.substring(0, leftIdx)) - (i * 2 + 1) * chWdh, y);
                    }
                    //last pieces
                    leftIdx = rightIdx + 1;
                    rightIdx = S.length();
                    //draw last tail part in white
                    redText = false;
                    drawColoredText(g, S.substring(leftIdx, rightIdx), x + UiConstants.SMALL_FONT.stringWidth(S.substring(0, leftIdx)) - cntprcs * 2 * chWdh, y);
                } else {
                    //	first draw red then draw white
                    cntprcs = leftCnt;
                    int leftIdx = 0, rightIdx = 0;
                    for (int i = 0; i < cntprcs; i++) {
                        if (rightIdx != 0) {
                            leftIdx = rightIdx + 1;
                        }
                        rightIdx = S.indexOf(']', leftIdx);
                        redText = true;
                        drawColoredText(g, S.substring(leftIdx, rightIdx), x + UiConstants.SMALL_FONT.stringWidth(S.substring(0, leftIdx)) - i * 2 * chWdh, y);
                        leftIdx = rightIdx + 1;
                        rightIdx = S.indexOf('[', leftIdx);
                        redText = false;
                        drawColoredText(g, S.substring(leftIdx, rightIdx), x + UiConstants.SMALL_FONT.stringWidth(S.substring(0, leftIdx)) - (i * 2 + 1) * chWdh, y);
                    }
                    //last pieces
                    leftIdx = rightIdx + 1;
                    rightIdx = S.length();
                    //draw last tail part in red
                    redText = true;
                    drawColoredText(g, S.substring(leftIdx, rightIdx), x + UiConstants.SMALL_FONT.stringWidth(S.substring(0, leftIdx)) - cntprcs * 2 * chWdh, y);
                }
            }
        }
    }

    //draw single line of text
    private void drawColoredText(Graphics g, String s, int x, int y) {
        // Only red (0xff0000) and white are produced.
        if (redText) {
            g.setColor(0xff0000);
        } else {
            g.setColor(0xffffff);
        }
        g.drawString(s.toString(), x, y, Graphics.TOP | Graphics.LEFT);
    }

    //be called by drawColorMarkup()
    private int countChar(String S, char c) {
        // Returns 0 when c does not occur.
        int cnt = 0, idx = 0;
        idx = S.indexOf(c);
        while (idx >= 0) {
            cnt++;
            idx = S.indexOf(c, idx + 1);
        }
        return cnt;
    }

    /**
     *** draw top frame func
     ***/
    public void drawTopPanel(Graphics g) {
        // The icons and the ads below use fixed screen coordinates; only the frame follows the
        // margins.
        drawFrame(g, 5 + marginX, 60 + marginY, contentWidth - 10, 15 + contentHeight / 2, false);
        int topX = 40 + marginX, topY = 80 + marginY;
        //画阵形
        for (int i = 0; i < 5; i++) {
            GraphicsUtil.drawImageClipped(g, armIcon, 20, 20 * 9, 20, 20, 62 + i * 24, 112);
        }
        //adver
        GraphicsUtil.drawRotatedRegion(g, adImage, 0, 0, adImage.getWidth(), adImage.getHeight(), 5, topX - adImage.getHeight() - blinkTick / 2 % 3, topY + 2);
        // (blinkTick / 2) % 3 moves each ad 0 to 2 px outward, changing every two ticks, so the
        // pair wobbles in opposite directions.
        GraphicsUtil.drawRotatedRegion(g, adImage, 0, 0, adImage.getWidth(), adImage.getHeight(), 6, screenWidth - topX + blinkTick / 2 % 3, topY + 2);
        //title bg
        int tsWidth = 60, tsHeight = 140;
        if (descriptionBox != null) {
            descriptionBox.drawScrolling(g, tsWidth, tsHeight, 0x0d0a03, 0xe8d072);
        }
        //已装备
        if (equipConfirmMenu != null) {
            equipConfirmMenu.paint(g);
        }
    }

    /**
     *** draw item Menu func
     ***/
    public void drawItemList(Graphics g) {
        // Nothing is drawn until the opening animation has finished.
        if (fontSize > 5) {
            int menuX = marginX + 6, menuY = marginY + 8, ex = menuX + 8, ey = menuY + 100;
            int bw = 55, bh = 5, bofx = 0, bofy = 3, dofy = 19;
            // selectedMember must index units; the Actor's kind then indexes every stat array.
            int kind = ((Actor) units.elementAt(selectedMember)).kind;
            //画个英雄头
            for (int i = 0; i < cardImages.length; i++) {
                g.drawImage(cardImages[i], menuX + i * cardImages[i].getWidth(), menuY, Graphics.TOP | Graphics.LEFT);
                if (i == selectedMember) {
                    // (bobTick * 2 / 5) % 3 bobs the pen 0 to 2 px over the selected card.
                    g.drawImage(penImage, menuX + i * cardImages[i].getWidth() + 48, menuY + 64 + (bobTick * 2 / 5) % 3, Graphics.TOP | Graphics.LEFT);
                }
            }
            //显示项（级别，HP，MP，EXP，ATK、HIT、DML）
            for (int i = 0; i < 7; i++) {
                // menuDataImage is cut into seven equal horizontal strips, one label per row, 19
                // px apart.
                GraphicsUtil.drawRotatedRegion(g, menuDataImage, 0, menuDataImage.getHeight() / 7 * i, menuDataImage.getWidth(), menuDataImage.getHeight() / 7, 0, ex + bofx, ey + bofy + i * dofy);
            }
            //levelNum
            GraphicsUtil.drawNumber(g, numberImages[0], unitLevels[kind] + "", ex + bofx + 31, ey + bofy + 2, countDigits(unitLevels[kind]), 2);
            //HP and MP
            drawStatBar(g, ex + bofx + 17, ey + bofy + dofy + 6, bw, bh, currentHp[kind], unitMaxHp[kind], 0x56983a, 0x0ac805, 4, 0);
            drawStatBar(g, ex + bofx + 17, ey + bofy + dofy * 2 + 6, bw, bh, unitMp[kind], unitMaxMp[kind], 0x425a92, 0x1971ea, 4, 0);
            // The experience bar shows progress inside the current level and allows 5 digits.
            drawStatBar(g, ex + bofx + 17, ey + bofy + dofy * 3 + 6, bw, bh, expTotal[kind] - expBase[kind], levelCost(kind), 0x904297, 0xf06efc, 5, 0);
            //ATK HIT ENV
            drawStatBar(g, ex + bofx + 17, ey + bofy + dofy * 4 + 6, bw, bh, attackBuf[kind], 1000, 0xCB9153, 0xCB9153, 4, 1);
            // The last three bars use fixed scales (1000, 500, 20) and style 1, which shows only
            // the current value.
            drawStatBar(g, ex + bofx + 17, ey + bofy + dofy * 5 + 6, bw, bh, baseHit[kind], 500, 0xBDCE, 0xBDCE, 4, 1);
            drawStatBar(g, ex + bofx + 17, ey + bofy + dofy * 6 + 6, bw, bh, atkValues[kind], 20, 0xA42F13, 0xA42F13, 4, 1);
            //**阵形
            g.drawImage(armRoleImage, ballPos[0], ballPos[1], Graphics.TOP | Graphics.LEFT);
            //装备菜单
            if (equipMenu != null && equipMenu.isFocused()) {
                equipMenu.paint(g);
            }
            //解雇菜单
            if (confirmMenu3 != null) {
                confirmMenu3.paint(g);
            }
            //**已解雇
            if (cursorX == 20) {
                // The confirm menu is painted once more in this frame, then released.
                if (confirmMenu3 != null) {
                    confirmMenu3 = null;
                    System.gc();
                }
                overlayShown = false;
            }
        }
    }

    /**
     *** draw item Cards func
     ***/
    public void drawItemCards(Graphics g) {
        if (fontSize > 5) {
            int cardsX = marginX + 6, cardsY = marginY + 8, ex = cardsX + 5, ey = cardsY + 100;
            // Every column is spaced by the first card's width. This needs at least one card, and
            // the cards should be equally wide.
            int bw = 60, bh = 3, cw = cardImages[0].getWidth(), cy = 11;
            for (int i = 0; i < cardImages.length; i++) {
                g.drawImage(cardImages[i], cardsX + i * cardImages[i].getWidth(), cardsY, Graphics.TOP | Graphics.LEFT);
                if (i == selectedMember) {
                    g.drawImage(penImage, cardsX + i * cardImages[i].getWidth() + 48, cardsY + 64 + (bobTick * 2 / 5) % 3, Graphics.TOP | Graphics.LEFT);
                }
            }
            int kind;
            //显示项（级别，HP，MP，）
            for (int i = 0; i < units.size(); i++) {
                kind = ((Actor) units.elementAt(i)).kind;
                //HP and MP
                drawStatBar(g, ex + i * cw, ey + 6, bw, bh, currentHp[kind], unitMaxHp[kind], 0x56983a, 0x0ac805, 4, 0);
                drawStatBar(g, ex + i * cw, ey + cy + 6, bw, bh, unitMp[kind], unitMaxMp[kind], 0x425a92, 0x1971ea, 4, 0);
            }
            // skillListMenu is painted without a check, so it must exist before this screen is drawn.
            skillListMenu.paint(g);
            if (skillTargetMenu != null) {
                skillTargetMenu.paint(g);
            }
        }
    }

    /**
     * circle 0 draws a bar with "current/max" above its right end. circle 1 draws a bar sized to
     * the value with only the current number. Any other value draws nothing.
     */
    public void drawStatBar(Graphics g, int x, int y, int width, int height, long current, long max, int outClr, int inClr, int bitNum, int circle) {
        if (circle == 0) {
            // Computed in long before the cast. max must be nonzero. For example, current 30, max
            // 120 and width 55 give 30 * 54 / 120 = 13 px.
            int cWidth = countDigits(current), mWidth = countDigits(max), w = (int) (current * (width - 1) / max);
            if (cWidth > bitNum) {
                cWidth = bitNum;
            }
            if (mWidth > bitNum) {
                mWidth = bitNum;
            }
            g.setColor(0x000000);
            g.drawRect(x, y, width, height);
            g.setColor(outClr);
            g.fillRect(x + 1, y + 1, width - 1, height - 1);
            g.setColor(inClr);
            // A nonzero value that rounds to 0 px still gets a 1 px sliver.
            g.fillRect(x + 1, y + 1, w == 0 && current != 0 ? 1 : w, height - 1);
            // Digit counts are capped at bitNum. Each digit and the separator are laid out at
            // numberImages[2]'s width, and the text is right-aligned to the bar's end.
            GraphicsUtil.drawNumber(g, numberImages[1], current + "", x + width - (cWidth + mWidth + 1) * numberImages[2].getWidth() + 1, y - numberImages[1].getHeight() + 1, cWidth, bitNum);
            g.drawImage(numberImages[2], x + width - (mWidth + 1) * numberImages[2].getWidth() + 1, y - numberImages[1].getHeight() + 1, Graphics.TOP | Graphics.LEFT);
            GraphicsUtil.drawNumber(g, numberImages[1], max + "", x + width - mWidth * numberImages[2].getWidth() + 1, y - numberImages[1].getHeight() + 1, mWidth, bitNum);
        } else if (circle == 1) {
            // For example, width 55 and 300 of 1000 give 16 px; 100 of 1000 gives 5, which is
            // raised to 15.
            int w = (int) (width * current / max);
            int cWidth = countDigits(current);
            // The minimum of 15 px leaves room for the number drawn inside the bar's end.
            if (w < 15) {
                w = 15;
            } else if (w > width) {
                w = width;
            }
            g.setColor(0x000000);
            g.drawRect(x, y, w, height);
            g.setColor(outClr);
            g.fillRect(x + 1, y + 1, w - 1, height - 1);
            GraphicsUtil.drawNumber(g, numberImages[1], current + "", x + w - cWidth * numberImages[2].getWidth() + 1, y - numberImages[1].getHeight() + 2, cWidth, bitNum);
        }
    }

    /**
     * Returns 1 for 0 to 9 and for any negative value. For example, 12345 gives 5.
     */
    public int countDigits(long in) {
        int count = 0;
        while (in > 9) {
            in /= 10;
            count++;
        }
        return count + 1;
    }

    /**
     *** draw Header Panel (information area & animation area)
     ***/
    public void drawHeaderPanel(Graphics g) {
        if (fontSize <= 5) {
            return;
        }
        //quota工具区域
        if (questMenu != null) {
            questMenu.paint(g);
        }
        int menuX = marginX + 17, menuY = marginY + 100;
        if (descriptionBox != null) {
            descriptionBox.drawScrolling(g, menuX + 13, menuY + 5, 0x0d0a03, 0xe8d072);
        }
    }

    public void drawGold(Graphics g) {
        if (fontSize <= 5) {
            return;
        }
        int menuX = marginX + 172, menuY = marginY + 32;
        // numberImages[0] is treated as ten equal cells, so width / 10 is one digit. Multiplying
        // before dividing keeps the rounding loss to one step.
        int cWidth = countDigits(partyGold);
        g.setColor(0xffdf43);
        // The amount ends about 2 px left of menuX, and the label sits to its left.
        g.drawString("金：", menuX - cWidth * numberImages[0].getWidth() / 10 - 2 - UiConstants.SMALL_FONT.stringWidth("金："), menuY, Graphics.TOP | Graphics.LEFT);
        GraphicsUtil.drawNumber(g, numberImages[0], partyGold + "", menuX - cWidth * numberImages[0].getWidth() / 10 - 2, menuY + 3, cWidth, 8);
        // 18 icons in 6 columns by 3 rows on a 24 px pitch, starting at (50, 98).
        for (int i = 0; i < 18; i++) {
            int x = 50 + i % 6 * 24, y = 98 + i / 6 * 24;
            GraphicsUtil.drawImageClipped(g, armIcon, 20, 20 * 9, 20, 20, x, y);
        }
        int tsWidth = marginX + 30, tsHeight = marginY + 160;
        if (descriptionBox != null) {
            descriptionBox.drawScrolling(g, tsWidth, tsHeight, 0x0d0a03, 0xe8d072);
        }
        if (bagMenu != null) {
            bagMenu.paint(g);
        }
    }

    /**
     *** draw tab bar
     ***/
    public void drawTabBar(Graphics g) {
        // Tab i's size is tabWidth[|i - direction|], so the selected tab is 32 px and its
        // neighbors shrink. direction must be 0 to 4.
        int[] tabWidth = { 32, 28, 22, 20, 16 };
        int tabHeight = screenHeight / 3;
        for (int i = 0; i < buttonImages.length; i++) {
            int sx = 0;
            switch (i) {
                case 0:
                    // The tabs keep a fixed order, centered on tab 2. For screenWidth 176 and
                    // direction 2, the x values are 22, 44, 72, 104 and 132.
                    sx = ((screenWidth - tabWidth[Math.abs(2 - direction)]) >> 1) - tabWidth[Math.abs(1 - direction)] - tabWidth[direction];
                    break;
                case 1:
                    sx = ((screenWidth - tabWidth[Math.abs(2 - direction)]) >> 1) - tabWidth[Math.abs(1 - direction)];
                    break;
                case 2:
                    sx = (screenWidth - tabWidth[Math.abs(2 - direction)]) >> 1;
                    break;
                case 3:
                    sx = (screenWidth + tabWidth[Math.abs(2 - direction)]) >> 1;
                    break;
                case 4:
                    sx = ((screenWidth + tabWidth[Math.abs(2 - direction)]) >> 1) + tabWidth[Math.abs(3 - direction)];
                    break;
            }
            // buttonImages[d] is a row of square icons at size tabWidth[d]; cell i is tab i. Each
            // tab is vertically centered at tabHeight + 16.
            GraphicsUtil.drawImageClipped(g, buttonImages[Math.abs(i - direction)], tabWidth[Math.abs(i - direction)] * i, 0, tabWidth[Math.abs(i - direction)], tabWidth[Math.abs(i - direction)], sx, tabHeight + 16 - tabWidth[Math.abs(i - direction)] / 2);
        }
        // The selected tab's big icon sits with its bottom edge at one third of the screen height.
        g.drawImage(cachedIcons[direction], screenWidth >> 1, tabHeight, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     *** draw main screen frame
     ***/
    public void drawMainScreen(Graphics g) {
        // Runs on every paint, so the animation advances one step per frame and stops at 6.
        if (fontSize <= 5) {
            fontSize++;
        }
        int screenX = GameCanvas.marginX, screenY = GameCanvas.marginY;
        // These locals hide the whole-screen fields with the content size, which is why the class
        // name is used below for the full screen.
        int screenWidth = GameCanvas.contentWidth, screenHeight = GameCanvas.contentHeight;
        // The save/back screen covers the whole display. Only state 33 shows the left label.
        if ((screenState == 35 || screenState == 33) && nextState == STATE_TITLE) {
            //底色
            drawFrame(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, false);
            //左边文字提示
            g.setColor(0xffeb64);
            if (screenState == 33) {
                g.drawString("保存", 7, GameCanvas.screenHeight - UiConstants.SMALL_FONT.getHeight() - 7, Graphics.TOP | Graphics.LEFT);
            }
            //右边
            g.drawString("返回", GameCanvas.screenWidth - UiConstants.SMALL_FONT.stringWidth("返回") - 7, GameCanvas.screenHeight - UiConstants.SMALL_FONT.getHeight() - 7, Graphics.TOP | Graphics.LEFT);
        } else if (fontSize <= 5) {
            // Each step closes half the remaining gap. With contentHeight 200 the heights run 50,
            // 125, 162, 181, 190, then full.
            animHeight += (screenHeight - animHeight) / 2;
            // The first step overrides the halving and starts at 50 px.
            if (fontSize == 1) {
                animHeight = 50;
            }
            // The growing frame stays vertically centered in the content area.
            drawFrame(g, screenX, screenY + (screenHeight - animHeight) / 2, screenWidth, animHeight, false);
        } else {
            animHeight = 0;
            drawFrame(g, screenX, screenY, screenWidth, screenHeight, false);
        }
        if (fontSize <= 5) {
            return;
        }
        // The save/back screen gets no top icon or bottom panel.
        if (nextState == STATE_TITLE) {
            return;
        }
        // The top image's bottom edge sits on the content area's top margin.
        if (battleResult == 0) {
            int ax = (GameCanvas.screenWidth - cachedIcons[direction].getWidth()) >> 1;
            int ay = GameCanvas.marginY - cachedIcons[direction].getHeight();
            g.drawImage(cachedIcons[direction], ax, ay, Graphics.TOP | Graphics.LEFT);
        } else {
            int ax = (GameCanvas.screenWidth - mapImage.getWidth()) >> 1;
            int ay = GameCanvas.marginY - mapImage.getHeight();
            g.drawImage(mapImage, ax, ay, Graphics.TOP | Graphics.LEFT);
        }
        if (gameMenu != null) {
            gameMenu.paint(g);
        }
    }

    int choice;

    public int actionCount;

    public static boolean battleRunning;

    public static boolean phaseFlag;

    public static int idleLimit;

    public static int randomRange;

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
                        if (!enemies[i].dead && actionState == 1 && !allyPhase)
                            enemies[i].setSpeedIfZero(4);
                    }
                } else if (actionState == 1 && !allyPhase) {
                    enemies[selectedIndex].setSpeedIfZero(4);
                }
            }
            if (enemies.length != 1) {
                for (int i = 0; i < enemies.length; i++) {
                    // While backPhase is set, the acting enemy (allyOrder[0]) is left out here,
                    // because drawBattleEffects draws it with its action frames.
                    if (!backPhase || allyOrder[0] != hintOrder[i]) {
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
            } else if (!backPhase) {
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
                    if (!frontUnits[i].dead && !healAll) {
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
                    // drawBattleEffects draws it.
                    if (!frontPhase || hintOrder[i] != activeUnitIds[0]) {
                        if (frontUnits[hintOrder[i]].dead) {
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
                if (frontUnits[0].dead) {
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
                    enemies[allyOrder[0]].hidden = true;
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
                enemies[allyOrder[0]].offsetX = j1;
                // The row moves from the retreating unit's row toward focusIndex's row in thirds.
                // For example, rows 40 and 100 at step 2 give 40 + 60*2/3 = 80. It reaches the
                // target at step 3.
                backSprites[allyOrder[0]].draw(graphics, 1, i1, 60,
                        colorTable[allyOrder[0]] +
                                (colorTable[focusIndex] - colorTable[allyOrder[0]]) *
                                actionState / 3);
                actionState = i1;
                if (actionState == 9) {
                    enemies[allyOrder[0]].hidden = false;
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
                if (frontUnits[i].dead) {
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
                        if (!actors[l2].dead)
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
                    if (!frontUnits[i1].dead) {
                        if (confirmed)
                            focusIndex = i1;
                        drawNumber(graphics, healAmount, 180 + k,
                                colorTable[focusIndex] - l - actionState * 3,
                                frontImage);
                    }
                }
            } else if (actionsTaken == 1) {
                for (int j1 = 0; j1 < enemies.length; j1++)
                    if (!enemies[j1].dead)
                        drawNumber(graphics, magicBase, 60 + k,
                                colorTable[j1] - l - actionState * 3, backImage);
            } else {
                drawNumber(graphics, magicBase, 60 + k,
                        colorTable[0] - l - actionState * 3, backImage);
            }
        }
    }

    // Draws up to four decimal digits, each a 16x22 cell cut from the digit strip image.
    private void drawNumber(Graphics graphics, int value, int x, int y, Image image) {
        // Only the lowest four decimal digits are split out. Leading zeros are suppressed, but
        // inner zeros are kept. For example, 305 gives digits 0,3,0,5 and draws "305" across three
        // 16-pixel cells starting at x.
        int thousands = value / 1000;
        int hundreds = value % 1000 / 100;
        int tens = value % 100 / 10;
        int ones = value % 10;
        if (thousands != 0) {
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, thousands * 16,
                    0, 16, 22, x, y);
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, hundreds * 16,
                    0, 16, 22, x + 16, y);
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, tens * 16,
                    0, 16, 22, x + 32, y);
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, ones * 16,
                    0, 16, 22, x + 48, y);
        } else if (hundreds != 0) {
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, hundreds * 16,
                    0, 16, 22, x, y);
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, tens * 16,
                    0, 16, 22, x + 16, y);
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, ones * 16,
                    0, 16, 22, x + 32, y);
        } else if (tens != 0) {
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, tens * 16,
                    0, 16, 22, x, y);
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, ones * 16,
                    0, 16, 22, x + 16, y);
        } else {
            com.fenroto.engine.GraphicsUtil.drawImageClipped(graphics, image, ones * 16,
                    0, 16, 22, x, y);
        }
    }

    public void drawBattleEffects(Graphics graphics) {
        // The first branch only draws when a phase is set and the effect is unfinished. So with
        // neither frontPhase nor backPhase set, nothing is drawn at all. The action animation in
        // the else branch starts only after effectDone turns true.
        if (!frontPhase && !backPhase || !effectDone) {
            if ((frontPhase || backPhase) && !effectDone) {
                if (frontSprites.length != 1) {
                    for (int i = 0; i < frontSprites.length; i++) {
                        if (frontUnits[hintOrder[i]].dead) {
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
                        if (!enemies[hintOrder[i]].dead)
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
                } else if (backPhase) {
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
            if (!backPhase)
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
            } else if (backPhase) {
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
        drawBattleEffects(graphics);
        drawOverlays(graphics);
        drawValues(graphics);
        for (int i = -1; i < 3; i++)
            drawUnitSlot(graphics, i);
    }

    private static final int[][] barColors = {{0x56983a, 0x0ac805}, {0x425a92, 0x1971ea}, {0x904297, 0xf06efc}};

    /** One bar of a party slot: HP (0), MP (1) or gauge (2), filled fillPx pixels from the left. */
    public void drawPanel(Graphics g, int x, int y, int width, int height, int barType, int fillPx) {
        g.setColor(barColors[barType][0]);
        g.fillRect(x, y, width, height + 1);
        g.setColor(barColors[barType][1]);
        g.fillRect(x, y, fillPx, height + 1);
    }

    /** The level-up arrow (/up.png) beside each party row while the result lists level-ups. */
    public void drawOverlays(Graphics graphics) {
        if (levelUpMessages == null || blankImage == null) {
            return;
        }
        for (int i = 0; i < frontUnits.length; i++) {
            graphics.drawImage(blankImage, 210, colorTable[i] - 40 - (bobTick >> 1) % 3, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    public void moveCursor(int i) {
        com.fenroto.engine.Hub.hero.setDirection(i);
        // Start from the center of the current menu cell, then step one cell in direction i. The
        // result is clamped to half a cell inside the screen. For example, with cellSize 24, a
        // center x of 10 moving left gives -14, which is clamped to 12.
        int j = com.fenroto.engine.Hub.hero.x + com.fenroto.engine.Hub.hero.hitOffsetX + com.fenroto.engine.Hub.hero.bodyWidth /
                2;
        int k = com.fenroto.engine.Hub.hero.y + com.fenroto.engine.Hub.hero.hitOffsetY + com.fenroto.engine.Hub.hero.bodyHeight /
                2;
        switch (i) {
            default:
                break;
            case -2:
                j -= com.fenroto.engine.Hub.hero.step;
                if (j <= 0)
                    j = com.fenroto.engine.Hub.hero.step / 2;
                break;
            case 2:
                j += com.fenroto.engine.Hub.hero.step;
                if (j >= com.fenroto.engine.Hub.map.mapWidth)
                    j = com.fenroto.engine.Hub.map.mapWidth -
                            com.fenroto.engine.Hub.hero.step / 2;
                break;
            case -1:
                k -= com.fenroto.engine.Hub.hero.step;
                if (k <= 0)
                    k = com.fenroto.engine.Hub.hero.step / 2;
                break;
            case 1:
                k += com.fenroto.engine.Hub.hero.step;
                if (k >= com.fenroto.engine.Hub.map.mapHeight)
                    k = com.fenroto.engine.Hub.map.mapHeight -
                            com.fenroto.engine.Hub.hero.step / 2;
                break;
        }
        int l = com.fenroto.engine.Hub.script.toTileIndex(j, k);
        String s = com.fenroto.engine.Hub.map.getCellNameByIndex(l);
        // A script loads only when the tile changes, the player is idle (state 0) and the tile has
        // a label. Setting state 1 blocks reloads until the player resets it.
        if (anchorY != l && ScriptPlayer.state == 0 && s != null) {
            ScriptPlayer.loadScript(levelPak, (new StringBuffer()).append("/").append(s).toString());
            ScriptPlayer.state = 1;
        }
        paused = false;
        anchorY = l;
        com.fenroto.engine.Hub.hero.index = i;
        actionCount = 0;
        com.fenroto.engine.Hub.hero.setDirection(com.fenroto.engine.Hub.hero.turnSpeed);
        // On a successful placement, choicePending clears, so the next blocked move rolls a new
        // swipe direction.
        if (com.fenroto.engine.Hub.script.canPlace(com.fenroto.engine.Hub.hero)) {
            choicePending = false;
            Hub.script.moveHero(Hub.hero.turnSpeed);
            actionCount++;
            talkActorId = -1;
            com.fenroto.engine.Hub.hero.setDirection(com.fenroto.engine.Hub.hero.index);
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
                com.fenroto.engine.Hub.walking = false;
                com.fenroto.engine.Hub.hero.setDirection(com.fenroto.engine.Hub.hero.index);
            } else {
                // The stored direction is the opposite of the chosen swipe. For example, choice 2
                // stores -2.
                if (choice == 2)
                    com.fenroto.engine.Hub.hero.state = -2;
                else if (choice == -2)
                    com.fenroto.engine.Hub.hero.state = 2;
                else if (choice == 1)
                    com.fenroto.engine.Hub.hero.state = -1;
                else if (choice == -1)
                    com.fenroto.engine.Hub.hero.state = 1;
                if (com.fenroto.engine.Hub.script.canPlace(com.fenroto.engine.Hub.hero))
                    Hub.script.moveHero(choice);
                else
                    com.fenroto.engine.Hub.walking = false;
                com.fenroto.engine.Hub.hero.setDirection(choice);
            }
            if (talkActorId != 0) {
                int selected = talkActorId;
            }
        }
        if (com.fenroto.engine.Hub.walking || scriptedWalk) {
            // The slot history shifts back one entry from the end, so no entry is overwritten
            // before it is copied. The oldest entry is dropped and the newest goes into slot 0.
            for (int j1 = com.fenroto.engine.Hub.trail.length - 1; j1 > 0; j1--) {
                com.fenroto.engine.Hub.trail[j1][0] = com.fenroto.engine.Hub.trail[j1 - 1][0];
                com.fenroto.engine.Hub.trail[j1][1] = com.fenroto.engine.Hub.trail[j1 - 1][1];
                com.fenroto.engine.Hub.trail[j1][2] = com.fenroto.engine.Hub.trail[j1 - 1][2];
            }

            com.fenroto.engine.Hub.trail[0][0] = com.fenroto.engine.Hub.hero.x;
            com.fenroto.engine.Hub.trail[0][1] = com.fenroto.engine.Hub.hero.y;
            com.fenroto.engine.Hub.trail[0][2] = com.fenroto.engine.Hub.hero.state;
        }
        // Element 0 is not moved here. The bound comes from units, but the elements come from
        // ScriptPlayer.sprites, so sprites must hold at least as many entries.
        for (int l1 = 1; l1 < units.size(); l1++) {
            Actor actor = (Actor)
                    ScriptPlayer.sprites.elementAt(l1);
            moveWithRule(actor);
            actor = null;
        }

        if (com.fenroto.engine.Hub.walking)
            encounterSteps++;
        // A spawn happens only on unlabelled tiles during auto battle, once the move counter
        // passes idleLimit plus the random offset.
        if (s == null && battleRunning && autoPlay)
            if (encounterSteps > idleLimit + randomOffset) {
                // Java's % keeps the sign of nextInt(), so the offset falls in -(randomRange-1) to
                // randomRange-1. A randomRange of 0 throws ArithmeticException.
                randomOffset = com.fenroto.engine.Hub.random.nextInt() %
                        randomRange;
                com.fenroto.engine.Hub.script.enterBattleScreen(0);
            }
    }
 public int selection;
 int stepCounter;
 public static String panelText;
 static final String hintTextTwo = "战斗失败";
 static final byte KEY_UP = 30;
 static final byte EXTRA_CODE = 117;
 public static int listPage;
 public static boolean optionFlag;
 public static boolean stateFlag;
 public static int extraCount;
 public boolean isMenuOpen;

	    // Checks the tiles beside the hero's facing and returns a sidestep direction, or 0 when none is free.
	    public int getSwipeDirection() {
	        int margin = 16;
	        if (com.fenroto.engine.Hub.hero.state != 1 && com.fenroto.engine.Hub.hero.state != -1) {
	            if (com.fenroto.engine.Hub.hero.state != 2 && com.fenroto.engine.Hub.hero.state != -2) {
	                return 0;
	            } else {
	                // Facing ±2 probes 16 px ahead horizontally (state -2 looks toward +x), once
	                // above and once below the body centre; tile indices come from integer
	                // division of pixel position by tile size.
	                boolean topAhead = com.fenroto.engine.Hub.map.isWalkable((com.fenroto.engine.Hub.hero.x + com.fenroto.engine.Hub.hero.hitOffsetX + com.fenroto.engine.Hub.hero.bodyWidth / 2 + (com.fenroto.engine.Hub.hero.state == -2 ? margin : -margin)) / com.fenroto.engine.Hub.map.tileWidth, (com.fenroto.engine.Hub.hero.y + com.fenroto.engine.Hub.hero.hitOffsetY + com.fenroto.engine.Hub.hero.bodyHeight / 2 - margin) / com.fenroto.engine.Hub.map.tileHeight);
	                boolean bottomAhead = com.fenroto.engine.Hub.map.isWalkable((com.fenroto.engine.Hub.hero.x + com.fenroto.engine.Hub.hero.hitOffsetX + com.fenroto.engine.Hub.hero.bodyWidth / 2 + (com.fenroto.engine.Hub.hero.state == -2 ? margin : -margin)) / com.fenroto.engine.Hub.map.tileWidth, (com.fenroto.engine.Hub.hero.y + com.fenroto.engine.Hub.hero.hitOffsetY + com.fenroto.engine.Hub.hero.bodyHeight / 2 + margin) / com.fenroto.engine.Hub.map.tileHeight);
	                boolean topCenter = com.fenroto.engine.Hub.map.isWalkable((com.fenroto.engine.Hub.hero.x + com.fenroto.engine.Hub.hero.hitOffsetX + com.fenroto.engine.Hub.hero.bodyWidth / 2) / com.fenroto.engine.Hub.map.tileWidth, (com.fenroto.engine.Hub.hero.y + com.fenroto.engine.Hub.hero.hitOffsetY + com.fenroto.engine.Hub.hero.bodyHeight / 2 - margin) / com.fenroto.engine.Hub.map.tileHeight);
	                boolean bottomCenter = com.fenroto.engine.Hub.map.isWalkable((com.fenroto.engine.Hub.hero.x + com.fenroto.engine.Hub.hero.hitOffsetX + com.fenroto.engine.Hub.hero.bodyWidth / 2) / com.fenroto.engine.Hub.map.tileWidth, (com.fenroto.engine.Hub.hero.y + com.fenroto.engine.Hub.hero.hitOffsetY + com.fenroto.engine.Hub.hero.bodyHeight / 2 + margin) / com.fenroto.engine.Hub.map.tileHeight);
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
	            boolean leftAhead = com.fenroto.engine.Hub.map.isWalkable((com.fenroto.engine.Hub.hero.x + com.fenroto.engine.Hub.hero.hitOffsetX + com.fenroto.engine.Hub.hero.bodyWidth / 2 - margin) / com.fenroto.engine.Hub.map.tileWidth, (com.fenroto.engine.Hub.hero.y + com.fenroto.engine.Hub.hero.hitOffsetY + com.fenroto.engine.Hub.hero.bodyHeight / 2 - (com.fenroto.engine.Hub.hero.state == 1 ? margin : -margin)) / com.fenroto.engine.Hub.map.tileHeight);
	            boolean rightAhead = com.fenroto.engine.Hub.map.isWalkable((com.fenroto.engine.Hub.hero.x + com.fenroto.engine.Hub.hero.hitOffsetX + com.fenroto.engine.Hub.hero.bodyWidth / 2 + margin) / com.fenroto.engine.Hub.map.tileWidth, (com.fenroto.engine.Hub.hero.y + com.fenroto.engine.Hub.hero.hitOffsetY + com.fenroto.engine.Hub.hero.bodyHeight / 2 - (com.fenroto.engine.Hub.hero.state == 1 ? margin : -margin)) / com.fenroto.engine.Hub.map.tileHeight);
	            boolean leftCenter = com.fenroto.engine.Hub.map.isWalkable((com.fenroto.engine.Hub.hero.x + com.fenroto.engine.Hub.hero.hitOffsetX + com.fenroto.engine.Hub.hero.bodyWidth / 2 - margin) / com.fenroto.engine.Hub.map.tileWidth, (com.fenroto.engine.Hub.hero.y + com.fenroto.engine.Hub.hero.hitOffsetY + com.fenroto.engine.Hub.hero.bodyHeight / 2) / com.fenroto.engine.Hub.map.tileHeight);
	            boolean rightCenter = com.fenroto.engine.Hub.map.isWalkable((com.fenroto.engine.Hub.hero.x + com.fenroto.engine.Hub.hero.hitOffsetX + com.fenroto.engine.Hub.hero.bodyWidth / 2 + margin) / com.fenroto.engine.Hub.map.tileWidth, (com.fenroto.engine.Hub.hero.y + com.fenroto.engine.Hub.hero.hitOffsetY + com.fenroto.engine.Hub.hero.bodyHeight / 2) / com.fenroto.engine.Hub.map.tileHeight);
	            if (leftAhead && leftCenter) {
	                return -2;
	            } else {
	                return rightAhead && rightCenter ? 2 : 0;
	            }
	        }
	    }

 public void updateVolumeLabel() {
  volumeLabels[0] = "音量：";
  volumeMenu.items[0] = volumeLabels[0] + animFrame3[0];
 }
 public void moveUnitRandomly(Actor unit, int range) {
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
  public void moveUnit(Actor unit, int dir) {
  // Unit 0 also moves its grid position, even when it is not ready or alive.
  if (unit.id == 0) {
   switch(dir) {
   case -2:
    unit.travelX += unit.step;
    break;
   case -1:
    unit.travelY += unit.step;
    break;
   case 1:
    unit.travelY -= unit.step;
    break;
   case 2:
    unit.travelX -= unit.step;
   }
  }

  // Direction -2 adds to x, 2 subtracts; -1 adds to y, 1 subtracts. The step is applied only to
  // ready, living units, and only those advance their animation tick.
  if (unit.ready && unit.alive) {
   switch(dir) {
   case -2:
    unit.x += unit.step;
    break;
   case -1:
    unit.y += unit.step;
    break;
   case 1:
    unit.y -= unit.step;
    break;
   case 2:
    unit.x -= unit.step;
   }

   unit.animTick++;
  }

 }
  public void createPanel(String message, int position) {
  if (position == 0) {
   descriptionBox = new com.fenroto.engine.VerticalScroller(message, 120, 55, com.fenroto.engine.UiConstants.SMALL_FONT.getHeight(), 3, com.fenroto.engine.UiConstants.SMALL_FONT, false);
  } else if (position == 1) {
   descriptionBox = new com.fenroto.engine.VerticalScroller(message, 120, 100, com.fenroto.engine.UiConstants.SMALL_FONT.getHeight(), 3, com.fenroto.engine.UiConstants.SMALL_FONT, false);
  } else if (position == 2) {
   descriptionBox = new com.fenroto.engine.VerticalScroller(message, 100, 80, com.fenroto.engine.UiConstants.SMALL_FONT.getHeight(), 3, com.fenroto.engine.UiConstants.SMALL_FONT, false);
  } else if (position == 3) {
   // Position 3 fills messageBox; 0 to 2 all replace descriptionBox, and other values change nothing.
   messageBox = new com.fenroto.engine.VerticalScroller(message, 160, 200, com.fenroto.engine.UiConstants.SMALL_FONT.getHeight(), 3, com.fenroto.engine.UiConstants.SMALL_FONT, true);
  }
 }

 public void resetScreen(int mode) {
  // Modes 0 and 1 drop scene resources; any other mode only clears the scene.
  if (mode == 0 || mode == 1) {
   questMenu = null;
   choiceMenu = null;
   shopModeMenu = null;
   shopItemMenu = null;
   shopActionMenu = null;
   armIcon = null;
   gameMenu = null;
   panelText = null;
   biaoImage = null;
   com.fenroto.engine.Hub.hero.sheet = null;
   com.fenroto.data.TileMap.buffer = null;

   // Tile images are released before Hub.map is dropped, because after line 225 they can no
   // longer be reached through it.
   for(int i = 0; i < com.fenroto.engine.Hub.map.tileImages.length; ++i) {
    com.fenroto.engine.Hub.map.tileImages[i] = null;
   }

   com.fenroto.engine.Hub.map = null;

   for(int i = 0; i < frameImages.length; ++i) {
    frameImages[i] = null;
   }

   // Runs after every reference above is cleared, so the released images can be collected before
   // new assets load.
   System.gc();
   if (mode == 0) {
    if (com.fenroto.engine.Hub.music != null) {
     com.fenroto.engine.Hub.music.stopAndRewind();
    }

    this.isMenuOpen = false;
    this.loadMainAssets();
   } else {
    this.isMenuOpen = true;
   }

   // Script, list and flag resets below apply to both mode 0 and mode 1.
   this.releaseImages();
   ScriptPlayer.clearLevel();
   ScriptPlayer.scriptLines.removeAllElements();
   ScriptPlayer.lineIndex = 0;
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
  partyGold += gold;
  // Mirrors the total into the script variable "money" so scripts read the current amount.
  ScriptPlayer.setVariable("money", partyGold);
 }

  public void openBattleCommandMenu() {
  battleCommandMenu = new GridMenu(null, battleCommands, 10, 90, 1, 1, 20);
  battleCommandMenu.cellWidth = 36;
  battleCommandMenu.rowHeight = 19;
  battleCommandMenu.animated = false;
  battleCommandMenu.makeFocused();
  battleCommandMenu.originX = 8;
  battleCommandMenu.keyEnabled = true;
  battleCommandMenu.fiveWayLayout = true;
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
     // The first item of a type adds that type to the end of skillIds.
     if (itemUseCount[unitIndex][itemType] == 0) {
      ++lastSkillIndex[unitIndex];
      skillIds[unitIndex][lastSkillIndex[unitIndex]] = (byte) itemType;
     }

     ++itemUseCount[unitIndex][itemType];
    } else {
     // When the last item of a type is removed, its entry leaves skillIds, later entries shift
     // left by one, and the unit's count drops by one.
     if (itemUseCount[unitIndex][itemType] == 1) {
      int slot;
      for(slot = 0; slot < skillIds[unitIndex].length; ++slot) {
       if (skillIds[unitIndex][slot] == itemType) {
        skillIds[unitIndex][slot] = -1;
        removedIndex = slot;
        break;
       }
      }

      for(slot = removedIndex; slot < skillIds[unitIndex].length - 1; ++slot) {
       skillIds[unitIndex][slot] = skillIds[unitIndex][slot + 1];
      }

      --lastSkillIndex[unitIndex];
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
  ScriptPlayer.scriptLines = new Vector(90);

  for(int i = 0; i < ScriptPlayer.variableValues.length; ++i) {
   ScriptPlayer.variableValues[i] = 0;
  }
  ScriptPlayer.state = 1;
  com.fenroto.engine.Hub.script.step();
 }

 public void loadConfig(String config, int headerLength) {
  // Reads 13 consecutive arguments starting at headerLength; the field order must match the config
  // layout.
  lastSelected = com.fenroto.engine.Hub.script.getIntArg(config, headerLength);
  mapKey = com.fenroto.engine.Hub.script.getArg(config, 1 + headerLength);
  statusText = com.fenroto.engine.Hub.script.getArg(config, 2 + headerLength);
  bgmName = com.fenroto.engine.Hub.script.getArg(config, 3 + headerLength);
  extraEnemyCount = com.fenroto.engine.Hub.script.getIntArg(config, 4 + headerLength);
  roundCount = com.fenroto.engine.Hub.script.getIntArg(config, 5 + headerLength);
  animStep = com.fenroto.engine.Hub.script.getIntArg(config, 6 + headerLength);
  attackBase = com.fenroto.engine.Hub.script.getIntArg(config, 7 + headerLength);
  idleCounter = com.fenroto.engine.Hub.script.getIntArg(config, 8 + headerLength);
  battleMode = com.fenroto.engine.Hub.script.getIntArg(config, 9 + headerLength);
  magicBase = com.fenroto.engine.Hub.script.getIntArg(config, 10 + headerLength);
  specialLimit = com.fenroto.engine.Hub.script.getIntArg(config, 11 + headerLength);
  goldBase = com.fenroto.engine.Hub.script.getIntArg(config, 12 + headerLength);
 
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
   shopModeMenu = null;
   screenState = 18;
   com.fenroto.engine.Hub.script.showCaption("没有任何物品", 2000, false);
  } else {
   this.shopItemMenu = new GridMenu(null, names, 0, 25, 5, 1, 130);
   shopItemMenu.centerHorizontally();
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

  shopActionMenu = new GridMenu(null, options, 0, 40, 3, 1, 78);
  shopActionMenu.centerHorizontally();
  screenState = 111;
 }

  public void openShopModeMenu() {
  String[] labels = new String[shopModeLabels.length];

  for(int i = 0; i < shopModeLabels.length; ++i) {
   labels[i] = shopModeLabels[i];
  }
  shopModeMenu = new GridMenu(null, labels, 0, 40, 2, 1, 78);
  shopModeMenu.centerHorizontally();
  screenState = 109;
 }

  public static int readInt(byte[] buffer) {
  // Big-endian; needs at least 4 bytes. Masking with 255 stops sign extension, so byte -1 counts
  // as 255. Example: {0, 0, 1, 2} gives 258.
  return (buffer[0] & 255) << 24 | (buffer[1] & 255) << 16 | (buffer[2] & 255) << 8 | buffer[3] & 255;
 }

	    private void moveWithRule(Actor unit) {
	        // A blocked unit draws a fresh random direction, since range 1 always passes the
	        // chance test.
	        if (com.fenroto.engine.Hub.script.canPlace(unit)) {
	            this.moveUnit(unit, unit.turnSpeed);
	        } else {
	            this.moveUnitRandomly(unit, 1);
	        }
	    }

	    public int indexOfUnit(int unitId) {
	        for (int i = 0; i < units.size(); i++) {
	            if (((Actor) units.elementAt(i)).id == unitId) {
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
	        // nextState is STATE_TITLE.
	        if (screenState == 36 || screenState == 35 && nextState == STATE_TITLE) {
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
  long timeStamp;
  int[] itemCounts3;
  private static MIDlet midlet;
  private Image logoImage;
  private final byte[] rc4State = new byte[256];
  private int sha1H0;
  private int sha1H1;
  private int sha1H2;
  private int sha1H3;
  private long sha1Count;
  private int sha1BufLen;
  private byte[] sha1Buffer;
  private int[] sha1Words;
  private static int checksum2 = -1042405006;
  private static long checksum7 = -72193853;
  private static int checksum18 = 1072703085;

  public static void drawFrame(Graphics g, int x, int y, int w, int h, boolean clear) {
    int HEIGHT = 5;

    // With clear set, nothing is drawn.
    if (!clear) {
      g.setColor(0);
      g.fillRect(x, y, w, h);

      if ((w == 114) && (h == 121)) {
        g.setColor(0);
        g.fillRect(x + 5, y + 5, w - 10, h - 10);
      } else {
        g.setColor(0);
        g.fillRect(x + 5, y + 5, w - 10, h - 10);
      }

      int i = 0;

      // One extra tile covers any remainder between the corners. Example: width 114, corner 8,
      // edge tile 10 gives (114-16)/10+1 = 10 tiles.
      for (int j = (w - (frameImages[0].getWidth() << 1)) / frameImages[1].getWidth() + 1; i < j; i++) {
        g.drawImage(frameImages[1], x + frameImages[0].getWidth() + i * frameImages[1].getWidth(), y + 1, 20);

        GraphicsUtil.drawRotatedRegion(g, frameImages[1], 0, 0, frameImages[1].getWidth(), frameImages[1].getHeight(), 3, x + frameImages[0].getWidth() + i * frameImages[1].getWidth(), y + h - HEIGHT - 1);
      }

      int n = 0;

      for (int m = (h - (frameImages[0].getHeight() << 1)) / frameImages[2].getHeight() + 1; n < m; n++) {
        g.drawImage(frameImages[2], x + 1, y + frameImages[0].getHeight() + n * frameImages[2].getHeight(), 20);

        GraphicsUtil.drawRotatedRegion(g, frameImages[2], 0, 0, frameImages[2].getWidth(), frameImages[2].getHeight(), 2, x + w - 1 - frameImages[2].getWidth(), y + frameImages[0].getHeight() + n * frameImages[2].getHeight());
      }

      // Corners go on last, over any edge tile that overruns them.
      g.drawImage(frameImages[0], x, y, 20);

      GraphicsUtil.drawRotatedRegion(g, frameImages[0], 0, 0, frameImages[0].getWidth(), frameImages[0].getHeight(), 1, x, y + h - frameImages[0].getHeight());

      GraphicsUtil.drawRotatedRegion(g, frameImages[0], 0, 0, frameImages[0].getWidth(), frameImages[0].getHeight(), 2, x + w - frameImages[0].getWidth(), y);

      GraphicsUtil.drawRotatedRegion(g, frameImages[0], 0, 0, frameImages[0].getWidth(), frameImages[0].getHeight(), 3, x + w - frameImages[0].getWidth(), y + h - frameImages[0].getHeight());

      return;
    }
  }

  public static int getWidthEntry(int x, int y) {
    return armTable[x][y];
  }

  public static int getOffsetEntry(int x, int y) {
    return offsetTable[x][y];
  }

  public static int getHeightEntry(int x, int y) {
    return heightTable[x][y];
  }

  public void deselectAll(boolean friendly) {
    if (friendly) {
      // A compat entry of 1 for the chosen skill means every front unit was highlighted, so all
      // shadows are cleared.
      if (skillIds[frontUnits[activeUnitIds[0]].kind][skillListMenu.getSelectedIndex()] == 1)
      {
        for (int i = 0; i < frontUnits.length; i++)
          frontUnits[i].hasShadow = false;
      }
      else {
        frontUnits[selectedIndex].hasShadow = false;
      }
    }
    else if (allTargets)
    {
      for (int i = 0; i < enemies.length; i++)
        enemies[i].hasShadow = false;
    } else {
      enemies[selectedIndex].hasShadow = false;
    }
    // -1 marks no selection, which focusFirst checks before picking a target.
    selectedIndex = -1;
  }

  public void focusFirst() {
    boolean flag = true;
    busy = true;

    // At least one enemy must be enabled, or the search never ends.
    if (selectedIndex == -1) {
      int i = 0;
      do {
        if (enemies[i].dead == true)
        {
          i++;
          if (i > enemies.length - 1)
            i = 0;
        }
        else {
          enemies[i].hasShadow = true;
          selectedIndex = i;
          flag = false;
        }
      }
      while (flag);
      battleCommandMenu.keyEnabled = false;
      battleCommandMenu.makeFocused();
      busy = false;
    }
  }

  public void openVolumeMenu() {
    volumeMenu = new GridMenu(null, volumeLabels, 0, 0, 1, 1, 110);
    updateVolumeLabel();
    volumeMenu.animated = false;
    volumeMenu.centerVertically();
    volumeMenu.centerHorizontally();
    volumeMenu.makeFocused();
    screenState = 33;
  }

  public void moveSelection(Actor[] targets, int key) {
    if (selectedIndex >= 0) {
      switch (key) {
      case 1:
      case 4:
      // '2' and '6' move forward, '4' and '8' move back.
      case 50:
      case 54:
        if (targets.length == 1) return;
        targets[selectedIndex].hasShadow = false;
        boolean flag = true;
        // cycle forward to the next target that is not disabled
        do {
          // Indices cycle 0→1→2→0, so at most three targets are handled. Going past the end wraps
          // to 0, and the loop stops only on a target that is not disabled.
          if (selectedIndex == 0)
            selectedIndex = 1;
          else if (selectedIndex == 1)
            selectedIndex = 2;
          else if (selectedIndex == 2) {
            selectedIndex = 0;
          }
          if (selectedIndex > targets.length - 1)
            selectedIndex = 0;
          if (!targets[selectedIndex].dead) {
            targets[selectedIndex].hasShadow = true;
            flag = false;
          }
        }
        while (flag);
        break;
      case 2:
      case 3:
      case 52:
      case 56:
        if (targets.length == 1) return;
        targets[selectedIndex].hasShadow = false;
        boolean flag2 = true;
        // cycle backward to the previous target that is not disabled
        do {
          // Backwards past the end clamps to 1. With two targets, moving back from 0 gives 2,
          // which becomes 1.
          if (selectedIndex == 0)
            selectedIndex = 2;
          else if (selectedIndex == 1)
            selectedIndex = 0;
          else if (selectedIndex == 2)
            selectedIndex = 1;
          if (selectedIndex > targets.length - 1)
            selectedIndex = 1;
          if (!targets[selectedIndex].dead) {
            targets[selectedIndex].hasShadow = true;
            flag2 = false;
          }
        }
        while (flag2);
        break;
      default:
        break;
      }
    }
  }

  public void dropSelected() {
    frontUnits[activeUnitIds[0]].hasShadow = false;

    this.flags3[frontUnits[activeUnitIds[0]].kind] = true;
    counters[frontUnits[activeUnitIds[0]].kind] = 0;

    // Shifts the queue left by one. Example: ids [3,5,7,-1] with canvasHeight 2 become [5,7,-1,-1]
    // with canvasHeight 1.
    for (int i = 0; i < canvasHeight; i++) {
      activeUnitIds[i] = activeUnitIds[(i + 1)];
    }
    activeUnitIds[canvasHeight] = -1;

    canvasHeight -= 1;
  }

  public String[] buildLabels(int index, int type) {
    String[] arr = null;
    int kind;
    if (type == 0)
      kind = ((Actor)units.elementAt(index)).kind;
    else {
      kind = frontUnits[index].kind;
    }
    int count = lastSkillIndex[kind];
    // A negative count yields null. Otherwise count+1 labels are built, e.g. count 2 gives 3
    // labels.
    if (count < 0) return arr;
    arr = new String[count + 1];
    for (int i = 0; i < count + 1; i++)
      arr[i] = skillNames[skillIds[kind][i]];
    return arr;
  }

  public void showSubMenu(int index, int type) {
    String[] labels = buildLabels(index, type);

    if (type == 0) {
      this.skillListMenu = new GridMenu(null, labels, 20, screenHeight - 136, 3, 1, 100);
      this.skillListMenu.showDescription = false;
    } else {
      this.skillListMenu = new GridMenu(null, labels, 20, 100, 3, 1, 100);
      this.skillListMenu.showDescription = true;
    }
    this.skillListMenu.makeFocused();
    this.skillListMenu.centerHorizontally();
    this.skillListMenu.keyEnabled = true;
    screenState = 23;

    // The type 0 menu ends in state 12, not 23.
    if (type == 0) {
      this.skillListMenu.animated = false;
      this.skillListMenu.centerHorizontally();
      this.selectedMember = index;
      screenState = 12;
    }
  }

  public void openNewMenu()
  {
    bagMenu = createItemMenu();
    bagMenu.makeFocused();

    screenState = 22;
  }

  public void toggleItem(int id, boolean add) {
    int index = -1;

    if (add) {
      index = Hub.script.findActorIndex(id, 1);

      if (index < 0) return;

      Actor spr = (Actor)ScriptPlayer.sprites.elementAt(index);
      spr.active = true;

      int size = units.size();

      if (size > 1) {
        // keep the list ordered by kind: insert before the last entry if it sorts after
        if (((Actor)units.elementAt(size - 1)).kind > spr.kind) {
          Actor swap = (Actor)units.elementAt(size - 1);
          units.removeElementAt(size - 1);
          units.addElement(spr);
          units.addElement(swap); swap = null;
        } else {
          units.addElement((Actor)ScriptPlayer.sprites.elementAt(index));
        }
      } else {
        units.addElement((Actor)ScriptPlayer.sprites.elementAt(index));
      }

      if (id == 1)
        ScriptPlayer.setVariable("R1", 2);
      else if (id == 2)
        ScriptPlayer.setVariable("R2", 2);
      spr = null;
    }
    else
    {
      // Mode 0 returns an index into units, and mode 1 returns an index into ScriptPlayer.sprites.
      index = Hub.script.findActorIndex(id, 0);

      if (index < 0) return;

      units.removeElementAt(index);

      index = Hub.script.findActorIndex(id, 1);
      ((Actor)ScriptPlayer.sprites.elementAt(index)).active = false;
      ((Actor)ScriptPlayer.sprites.elementAt(index)).ready = false;

      if (id == 1)
        ScriptPlayer.setVariable("R1", 0);
      else if (id == 2) {
        ScriptPlayer.setVariable("R2", 0);
      }
    }
  }

  public GridMenu createMenu(String[] labels) {
    GridMenu menu = new GridMenu(null, labels, 20, 20, labels.length, 1, 127);
    menu.centerVertically();
    menu.centerHorizontally();
    menu.sliding = true;
    menu.keyEnabled = false;
    return menu;
  }

  public byte[] getUsedIndices() {
    byte[] compacted = null;

    recountItems();

    int len = itemCounts.length;
    int count = 0;

    // armLevels is reused as scratch. Writes at count never pass i, so no unread slot is
    // overwritten. Example: availableCounts {0,3,0,1} gives {1,3}, and none available gives null.
    for (int i = 0; i < len; i++) {
      armLevels[i] = -1;

      if (availableCounts[i] > 0) {
        armLevels[count] = (byte)i;
        count++;
      }
    }

    if (count > 0) {
      compacted = new byte[count];

      for (int i = 0; i < count; i++) {
        compacted[i] = armLevels[i];
      }
      return compacted;
    }

    return compacted;
  }

  // RC4 key schedule
  private void initKeyState(byte[] keyBytes) {
    for (int i = 0; i < 256; i++) {
      this.rc4State[i] = (byte)i;
    }
    int j = 0;
    for (int i = 0; i < 256; i++)
    {
      // The mask applies to the whole sum, so signed byte values still give an index in 0..255.
      j = j + this.rc4State[i] + keyBytes[(i % keyBytes.length)] & 0xFF;
      byte tmp = this.rc4State[i];
      this.rc4State[i] = this.rc4State[j];
      this.rc4State[j] = tmp;
    }
    // frameBudget and loadState hold the RC4 i and j, restarted at 0 for each new key.
    this.frameBudget = 0;
    this.loadState = 0;
  }

  private static final int hashString(String k)
  {
    byte[] keyBytes = k.getBytes();

    int hash = 147;

    try {
      int len = keyBytes.length;
      while (len > 0) {
        // Walks the bytes from last to first. Bytes are signed and the product wraps. An empty
        // string hashes to 147.
        len--; hash = hash * 147 ^ keyBytes[len];
      }
    }
    catch (Exception ex)
    {
    }

    return hash;
  }

  public static long currentTime() {
    // Returns 0 until bumpRunLevel has raised dataCursor to 1. openResource and currentDisplayable
    // are gated the same way and return null.
    return dataCursor >= 1 ? System.currentTimeMillis() : 0L;
  }

  public static InputStream openResource(Class cls, String resourceName) {
    if (dataCursor >= 1) {
      InputStream is = null;
      // Without a class, the name is made absolute so it resolves from the root and not from a
      // package.
      if (cls != null)
        is = cls.getResourceAsStream(resourceName);
      else {
        is = "".getClass().getResourceAsStream(resourceName.startsWith("/") ? resourceName : new StringBuffer().append("/").append(resourceName).toString());
      }
      return is;
    }
    return null;
  }

  private String decrypt(String encoded) {
    char[] chars = new char[encoded.length()];
    encoded.getChars(0, encoded.length(), chars, 0);
    int key = 0;
    for (int i = 0; i < chars.length; i++) {
      // Each char has 1 subtracted and is then XORed with its position. The position-0 char is
      // only shifted by 1.
      chars[i] = (char)(chars[i] - 1 ^ key++);
    }
    return new String(chars);
  }

  // RC4 keystream applied from src to dst
  private void rc4Crypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
    // i and j are saved back after the loop, so consecutive calls continue one keystream.
    int i = frameBudget;
    int j = loadState;
    for (int n = 0; n < len; n++) {
      i = i + 1 & 0xFF;
      j = j + rc4State[i] & 0xFF;
      byte tmp = rc4State[i];
      rc4State[i] = rc4State[j];
      rc4State[j] = tmp;
      // Each src byte is read before its dst byte is written, so src and dst may be the same array
      // at the same offset.
      dst[dstOff + n] = (byte)(src[srcOff + n] ^ rc4State[(rc4State[i] + rc4State[j] & 0xFF)]);
    }
    frameBudget = i;
    loadState = j;
  }

  private final void resetSha1State() {
    // The five chaining words start at the standard SHA-1 initial values.
    this.sha1H0 = 1732584193;
    this.sha1H1 = -271733879;
    this.sha1H2 = -1732584194;
    this.sha1H3 = 271733878;
    this.nanoCounter = 0;
    this.sha1Count = 0L;
    this.sha1BufLen = 0;
    this.nanoCounter = -1009589776;
    this.sha1Buffer = new byte[64];
    this.sha1Words = new int[80];
  }

  private static void writeIntBE(byte[] buf, int pos, int value) {
    buf[pos] = (byte)(value >>> 24);
    buf[(pos + 1)] = (byte)(value >>> 16);
    buf[(pos + 2)] = (byte)(value >>> 8);
    buf[(pos + 3)] = (byte)value;
  }

  // SHA-1 compression of one 64-byte block
  private void sha1Block(byte[] buf, int offset) {
    int[] w = this.sha1Words;
    for (int i = 0; i < 16; i++) {
      w[i] = (buf[offset] << 24 | (buf[(offset + 1)] & 0xFF) << 16 | (buf[(offset + 2)] & 0xFF) << 8 | buf[(offset + 3)] & 0xFF);
      offset += 4;
    }
    for (int i = 16; i < 80; i++) {
      int t = w[(i - 3)] ^ w[(i - 8)] ^ w[(i - 14)] ^ w[(i - 16)];
      w[i] = (t << 1 | t >>> 31);
    }
    int a = this.sha1H0;
    int b = this.sha1H1;
    int c = this.sha1H2;
    int d = this.sha1H3;
    int e = this.nanoCounter;
    int i;
    for (i = 0; i < 20; i++) {
      int f = b & c | (b ^ 0xFFFFFFFF) & d;
      int temp = (a << 5 | a >>> 27) + f + e + w[i] + 1518500249;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (; i < 40; i++) {
      int f = b ^ c ^ d;
      int temp = (a << 5 | a >>> 27) + f + e + w[i] + 1859775393;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (; i < 60; i++) {
      int f = b & c | b & d | c & d;
      int temp = (a << 5 | a >>> 27) + f + e + w[i] + -1894007588;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (; i < 80; i++) {
      int f = b ^ c ^ d;
      int temp = (a << 5 | a >>> 27) + f + e + w[i] + -899497514;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    this.sha1H0 += a;
    this.sha1H1 += b;
    this.sha1H2 += c;
    this.sha1H3 += d;
    this.nanoCounter += e;
    this.sha1Count += 512L;
  }

  private final void sha1Finish(byte[] dst, int off) {
    byte[] buf = this.sha1Buffer;
    if (buf != null) {
      int bitsHigh = this.sha1BufLen;
      // Total message length in bits, counting bytes still buffered. It is written big-endian into
      // the last 8 bytes of the final block.
      long countBits = this.sha1Count + (bitsHigh << 3);
      buf[bitsHigh++] = -128;
      // After the 0x80 marker there must be 8 free bytes for the length. If the marker lands past
      // byte 56, the block is padded out and hashed, and the length goes into a fresh block.
      if (bitsHigh > 56)
      {
        while (bitsHigh < 64) buf[bitsHigh++] = 0;
        sha1Block(buf, 0);
        bitsHigh = 0;
      }
      while (bitsHigh < 56) buf[bitsHigh++] = 0;
      writeIntBE(buf, 56, (int)(countBits >> 32));
      writeIntBE(buf, 60, (int)countBits);
      sha1Block(buf, 0);
      // Dropping the buffer makes later calls just re-emit the digest. Hashing again needs
      // resetSha1State first.
      this.sha1Buffer = null;
      this.sha1Words = null;
    }
    writeIntBE(dst, off, this.sha1H0);
    writeIntBE(dst, off + 4, this.sha1H1);
    writeIntBE(dst, off + 8, this.sha1H2);
    writeIntBE(dst, off + 12, this.sha1H3);
    writeIntBE(dst, off + 16, this.nanoCounter);
  }

  private final byte[] sha1Digest() {
    byte[] result = new byte[20];
    sha1Finish(result, 0);
    return result;
  }

  private final void sha1Update(byte[] data, int offset, int length) {
    int remaining = length;

    // Tops up a partial block first. If the input is too short to fill it, the tail copy below
    // appends it instead.
    if (this.sha1BufLen > 0) {
      int canTake = 64 - this.sha1BufLen;
      if (remaining >= canTake) {
        System.arraycopy(data, offset, this.sha1Buffer, this.sha1BufLen, canTake);
        sha1Block(this.sha1Buffer, 0);
        this.sha1BufLen = 0;
        offset += canTake;
        remaining -= canTake;
      }
    }

    while (remaining >= 64) {
      sha1Block(data, offset);
      offset += 64;
      remaining -= 64;
    }

    // Needs the buffer from resetSha1State. The leftover (under 64 bytes) waits for the next
    // update or for finish.
    System.arraycopy(data, offset, this.sha1Buffer, this.sha1BufLen, remaining);
    this.sha1BufLen += remaining;
  }

  public static Displayable currentDisplayable()
  {
    return Display.getDisplay(midlet).getCurrent() == null ? null : dataCursor < 1 ? null : Display.getDisplay(midlet).getCurrent();
  }

  private void bumpRunLevel() {
    dataCursor += 1;
  }

  private static int readIntBE(byte[] buf, int offset) {
    return (buf[offset] & 0xFF) << 24 | (buf[(offset + 1)] & 0xFF) << 16 | (buf[(offset + 2)] & 0xFF) << 8 | buf[(offset + 3)] & 0xFF;
  }

  // Decrypts the resource blob with RC4 keyed by SHA-1, then checks the trailing SHA-1 tag
  private byte[] decryptData(byte[] key, byte[] raw)
  {
    // Blob layout: raw[0] must equal loopMode, raw[1..7] salt the key, and RC4 covers raw[8..].
    // The decrypted part holds a 4-byte length, a 4-byte word that must be -1, the body, and a
    // 20-byte SHA-1 tag.
    int rawLen = raw.length;

    // 36 is the smallest blob: 8 header bytes, 8 inner header bytes and the 20-byte tag. Anything
    // shorter or with the wrong first byte throws.
    if (rawLen >= 36 && raw[0] == this.loopMode) {
      resetSha1State();
      sha1Update(raw, 1, 7);
      sha1Update(key, 0, key.length);
      byte[] rc4Key = sha1Digest();

      initKeyState(rc4Key);

      // Example: rawLen 136 gives payloadLen 128, the tag at decrypted[108..127], and 100 body
      // bytes starting at decrypted[8].
      int payloadLen = rawLen - 8;
      byte[] decrypted = new byte[payloadLen];
      rc4Crypt(raw, 8, decrypted, 0, payloadLen);

      resetSha1State();
      sha1Update(raw, 0, 8);
      // The tag covers the plain 8-byte header plus everything decrypted before the tag
      // (payloadLen - 20 bytes).
      sha1Update(decrypted, 0, rawLen - 28);
      byte[] integrity = sha1Digest();

      for (int i = 0; i < 20; i++) {
        if (integrity[i] != decrypted[(rawLen - 28 + i)]) {
          throw new IllegalArgumentException();
        }
      }

      int expectedLen = readIntBE(decrypted, 0);
      int xorKey = readIntBE(decrypted, 4);
      // The stored length must be at least rawLen - 36, or the copy below throws.
      byte[] result = new byte[expectedLen];

      if (xorKey == -1) {
        System.arraycopy(decrypted, 8, result, 0, rawLen - 36);
      } else {
        throw new IllegalArgumentException();
      }

      return result;
    }
    throw new IllegalArgumentException();
  }

  private byte[] loadKeyData()
  {
    try
    {
      byte[] encKey = new byte[16];
      System.arraycopy(decrypt("92141431").getBytes(), 0, encKey, 0, 8);
      System.arraycopy(decrypt("e335256f").getBytes(), 0, encKey, 8, 8);
      return decryptData(encKey, data);
    } catch (Exception e) {
    }
    return null;
  }

  private void initResources()
  {
    try
    {
      // If decryption fails this is null and the first read below throws, which ends the MIDlet
      // through the catch.
      data = loadKeyData();

      int offs = 0;

      for (int i = 0; i < KEYS.length; i++) {
        // Each key is one big-endian int from the start of the data, kept as decimal text. All of
        // them must fit before the image at offset 80, and index 18 is read later.
        KEYS[i] = new StringBuffer().append("").append((data[offs] & 0xFF) << 24 | (data[(offs + 1)] & 0xFF) << 16 | (data[(offs + 2)] & 0xFF) << 8 | data[(offs + 3)] & 0xFF).toString();
        offs += 4;
      }

      // Image bytes start at offset 80. The decrypted array is released once the image is built.
      logoImage = Image.createImage(data, 80, (data.length - 80));
      data = null;
      if (logoImage == null) midlet.notifyDestroyed();
    }
    catch (Exception e) { data = null; midlet.notifyDestroyed(); }

  }

  private static final void DrawEffect(Graphics graphics, String text, int x, int y)
  {
    // Four black copies offset by one pixel, then white on top, give outlined text. Anchor 20 is
    // TOP|LEFT.
    graphics.setColor(0);
    graphics.drawString(text, x, y - 1, 20);
    graphics.drawString(text, x - 1, y, 20);
    graphics.drawString(text, x + 1, y, 20);
    graphics.drawString(text, x, y + 1, 20);
    graphics.setColor(16777215);
    graphics.drawString(text, x, y, 20);
  }

  /**
   * midlet must be a RevolutionMidlet, or the cast throws.
   */
  public void runStartup() throws Exception {
    ((RevolutionMidlet)this.midlet).reinit();
    ((RevolutionMidlet)this.midlet).resume();
  }

  private void doNothing()
  {
  }

  public GameCanvas(MIDlet midlet)
  {
    this.cellSize = 64;
    this.endTime = 2048L;
    elapsedMs = 0L;
    this.midlet = midlet;

    // Resources are decoded before the canvas is shown. A failure calls notifyDestroyed, but
    // construction still finishes.
    initResources();

    setFullScreenMode(true);
    Display.getDisplay(this.midlet).setCurrent(this);
  }

  public void startThread() {
    new Thread(this).start();
  }

  public static boolean verifyChecksum7() {
    // Returns true when the stored value differs from the key's hash minus elapsedMs.
    return checksum7 != hashString(KEYS[7]) - elapsedMs;
  }

  public static boolean verifyChecksum18() {
    return checksum18 != hashString(KEYS[18]) - elapsedMs;
  }

  public static boolean verifyChecksum2() {
    return checksum2 != hashString(KEYS[2]) - elapsedMs;
  }
}
