package com.fenroto.client;

import com.fenroto.engine.GraphicsUtil;
import com.fenroto.engine.UiConstants;
import com.fenroto.engine.VerticalScroller;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints the game's full-screen panels. fontSize doubles as the opening-animation step:
 * drawMainScreen raises it to 6, and the panel painters draw nothing until it is above 5.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    //是否是要画的一行红字
    private boolean redText;

    //动画高度，用于主界面动画
    private int animHeight;

    //scroller for textbox or commandbox
    VerticalScroller background;

    public static byte fontSize;

    //pen
    Image penImage;

    private static Image[] cachedIcons;

    private Image mapImage;

    //各幅卡牌形象
    Image[] cardImages;

    long lastTick;

    //header left margin
    public static int marginX;

    //header top margin
    public static int marginY;

    //screen region width
    public static int contentWidth;

    //screen region height
    public static int contentHeight;

    //width of whole screen
    public static int screenWidth;

    //height of whole screen
    public static int screenHeight;

    public static int blinkTick;

    public static final int[] colorTable;

    public int activeFighter;

    public int cursorX;

    //球的位置
    int[] ballPos;

    //章节总数
    public static int chapterCount;

    //攻击基数
    public static int attackBase;

    //闲暇计数
    int idleCounter;

    //主循环轮次
    public static int roundCount;

    boolean overlayShown;

    public boolean[] flags3;

    /**screen type */
    public static byte screenState;

    public byte direction;

    /** 自动阵形图标 */
    Image armIcon;

    //tab button icon
    Image[] buttonImages;

    //选择参数的数字
    public static Image[] numberImages;

    //图像缓冲
    static Image tempImage;

    /** 技能广告img */
    public static Image adImage;

    /** 物品属性 */
    public static Image menuDataImage;

    /** 阵形名 */
    public static Image armRoleImage;

    public static byte nextState;

    // 战斗过程是否成功
    static int battleResult;

    //所有单位hp mp exp
    public static Vector units;

    //笔刷动画tick
    public static int bobTick;

    //储金
    public static int gold2;

    public int selectedIndex2;

    //已获得total总经验值,已获得lvup经验值
    public static long[] expTotal, expBase;

    //各兵汉级别
    public static int[] unitLevels;

    //各兵汉hp mp最大最小值
    public static int[] currentHp, unitMaxHp, unitMp, unitMaxMp;

    //各兵汉atk def agi值
    public static int[] atkValues, attackBuf, baseHit;


    GridMenu itemMenu;

    GridMenu confirmMenu3;

    GridMenu bottomPanel2;

    GridMenu equipMenu;

    GridMenu bagMenu;

    /** 卖买菜单 */
    GridMenu buyMenu;

    GridMenu exitMenu;

    //已携带装备菜单
    GridMenu equipConfirmMenu;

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
        if (background != null) {
            background.drawScrolling(g, tsWidth, tsHeight, 0x0d0a03, 0xe8d072);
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
            // selectedIndex2 must index units; the Actor's kind then indexes every stat array.
            int kind = ((Actor) units.elementAt(selectedIndex2)).kind;
            //画个英雄头
            for (int i = 0; i < cardImages.length; i++) {
                g.drawImage(cardImages[i], menuX + i * cardImages[i].getWidth(), menuY, Graphics.TOP | Graphics.LEFT);
                if (i == selectedIndex2) {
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
                if (i == selectedIndex2) {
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
            // buyMenu is painted without a check, so it must exist before this screen is drawn.
            buyMenu.paint(g);
            if (exitMenu != null) {
                exitMenu.paint(g);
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
        if (itemMenu != null) {
            itemMenu.paint(g);
        }
        int menuX = marginX + 17, menuY = marginY + 100;
        if (background != null) {
            background.drawScrolling(g, menuX + 13, menuY + 5, 0x0d0a03, 0xe8d072);
        }
    }

    public void drawGold(Graphics g) {
        if (fontSize <= 5) {
            return;
        }
        int menuX = marginX + 172, menuY = marginY + 32;
        // numberImages[0] is treated as ten equal cells, so width / 10 is one digit. Multiplying
        // before dividing keeps the rounding loss to one step.
        int cWidth = countDigits(gold2);
        g.setColor(0xffdf43);
        // The amount ends about 2 px left of menuX, and the label sits to its left.
        g.drawString("金：", menuX - cWidth * numberImages[0].getWidth() / 10 - 2 - UiConstants.SMALL_FONT.stringWidth("金："), menuY, Graphics.TOP | Graphics.LEFT);
        GraphicsUtil.drawNumber(g, numberImages[0], gold2 + "", menuX - cWidth * numberImages[0].getWidth() / 10 - 2, menuY + 3, cWidth, 8);
        // 18 icons in 6 columns by 3 rows on a 24 px pitch, starting at (50, 98).
        for (int i = 0; i < 18; i++) {
            int x = 50 + i % 6 * 24, y = 98 + i / 6 * 24;
            GraphicsUtil.drawImageClipped(g, armIcon, 20, 20 * 9, 20, 20, x, y);
        }
        int tsWidth = marginX + 30, tsHeight = marginY + 160;
        if (background != null) {
            background.drawScrolling(g, tsWidth, tsHeight, 0x0d0a03, 0xe8d072);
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
        if ((screenState == 35 || screenState == 33) && nextState == 110) {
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
        if (nextState == 110) {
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
        if (bottomPanel2 != null) {
            bottomPanel2.paint(g);
        }
    }

}
