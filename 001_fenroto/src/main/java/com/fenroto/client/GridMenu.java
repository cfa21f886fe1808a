/*
 * Shows a menu as a grid of cells, either tile-sheet icons picked by byte indices or text items,
 * and moves a selection through it from key input. The constructors fill the layout fields through
 * setupLayout and then call reset. paint draws a background frame that opens over the first
 * frames, then the cells, selection frames, scroll arrows and an optional description box.
 * handleKey acts only after paint has pushed frame past 5, and reports each confirm (type 0) and
 * each move (type 1) to the canvas through dispatchEvent. The static focused reference is shared
 * by all menus, and only the focused menu draws its text selection frame.
 */
package com.fenroto.client;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.fenroto.engine.GraphicsUtil;
import com.fenroto.engine.UiConstants;

/**
 * 网格菜单类，用于显示游戏中的各种菜单。
 */
public class GridMenu {
    public boolean active = false;
    public boolean selectable = true;
    public boolean keyEnabled = true;
    public Image tileSheet;
    public boolean animated = true;
    public String[] items;
    public int originX;
    public int originY;
    public int visibleRows;
    public int columns;
    public int cellWidth;
    public int rowHeight;
    public boolean leftAlign = false;
    /**
     * Set when the text constructor caps the cell width at 230; paint then draws the background
     * frame at a fixed width of 200.
     */
    private boolean widthClamped = false;
    public int itemCount;
    public int[] extras = null;
    // 菜单出现动画帧
    int frame;
    /**
     * Extra vertical spacing between rows used by getTotalHeight; getTotalHeight sets it to 0 once
     * sliding is true.
     */
    int gap = 5;
    int accentColor = 854531;
    int bgColor = 15257714;
    /**
     * Index counted row by row, so item = row * columns + col. In fiveWayLayout it is kept equal
     * to scrollRow.
     */
    int selectedIndex = -1;
    /**
     * First visible row. In fiveWayLayout it holds the chosen direction instead, 0 to 4.
     */
    int scrollRow;
    int rowCount;
    int tilesPerRow;
    int tilesPerCol;
    private int animWidth = 0;
    /**
     * Icon positions used outside the special screen states: five x, y pairs filled by
     * computeCellPositions.
     */
    int[][] cellPositions = new int[5][2];
    /**
     * When false, moving past an edge wraps to the opposite side; when true, the selection stays
     * within the row or at the end.
     */
    boolean wrapAround;
    boolean hasMoreBelow = false;
    int textShift = 0;
    boolean sliding = false;
    boolean highlighted;
    boolean visible = true;
    /**
     * Replaces the grid with five icons in a cross: 0 centre, 1 above, 2 right, 3 left, 4 below.
     */
    boolean fiveWayLayout = false;
    public boolean showDescription;
    byte[] tileIndices;
    /**
     * A selection equal to this value never triggers a confirm event; the default -2 matches no
     * valid index.
     */
    public byte ignoredIndex = (byte) -2;
    public byte colorMode;
    /**
     * Shared by every instance, so focusing one menu unfocuses all the others.
     */
    static GridMenu focused;

    /** 构造器：Image为图块位图，byte[]为各格的图块索引 */
    public GridMenu(Image image, byte[] dataArray, int tileSetColumns, int tileSetRows, int x, int y, int visibleRowsCount, int columnsPerRow) {
        tileSheet = image;
        // Copies the indices, so later changes to the caller's array do not change the menu.
        tileIndices = new byte[dataArray.length];
        for (int i = 0; i < dataArray.length; i++) {
            tileIndices[i] = dataArray[i];
        }
        tilesPerRow = tileSetColumns;
        tilesPerCol = tileSetRows;
        // items is still null at this point, so setupLayout leaves cellWidth at 2 for icon menus.
        setupLayout(dataArray.length, x, y, visibleRowsCount, columnsPerRow);
        reset();
    }

    /**
     * 构造器：创建一个文字网格菜单。
     *
     * @param stringArray 未使用
     * @param items 菜单项文字
     * @param x 左
     * @param y 上
     * @param visibleRowsCount 可视行数
     * @param columnsCount 总列数
     * @param cellWidth 最小格宽（不超过230）
     */
    public GridMenu(String stringArray, String[] items, int x, int y, int visibleRowsCount, int columnsCount, int cellWidth) {
        this.items = items;
        int itemCount = 0;
        if (items != null) {
            itemCount = items.length;
        }
        setupLayout(itemCount, x, y, visibleRowsCount, columnsCount);
        // The requested width can only raise the measured width. Example: the widest item is 60,
        // plus 2 gives 62; a request of 250 replaces it, is capped at 230, and widthClamped is
        // set.
        if (this.cellWidth < cellWidth) {
            this.cellWidth = cellWidth;
            if (this.cellWidth > 230) {
                this.cellWidth = 230;
                widthClamped = true;
            }
        }
        reset();
        makeFocused();
    }

    /**
     * Records position and shape, measures the widest item in the small font and rounds the row
     * count up. Example: 7 items in 3 columns gives 7 / 3 = 2, and since 2 * 3 < 7 a row is added,
     * making 3 rows.
     */
    private void setupLayout(int itemCount, int x, int y, int visibleRowsCount, int columnsCount) {
        originX = x;
        originY = y;
        visibleRows = visibleRowsCount;
        columns = columnsCount;
        cellWidth = 0;
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (UiConstants.SMALL_FONT.stringWidth(items[i]) > cellWidth) {
                    cellWidth = UiConstants.SMALL_FONT.stringWidth(items[i]);
                }
            }
        }
        // Adds two pixels of padding to the measured text width and to the font height.
        cellWidth += 2;
        rowHeight = UiConstants.SMALL_FONT.getHeight() + 2;
        this.itemCount = itemCount;
        rowCount = itemCount / columns;
        if (rowCount * columns < itemCount) {
            rowCount++;
        }
    }

    /** 重置菜单显示参数 */
    public void reset() {
        // Restarts the opening animation and puts the selection on the first item, with the top
        // row visible.
        frame = 0;
        scrollRow = 0;
        selectedIndex = 0;
    }

    /**
     * Sends type 0 for a confirm and type 1 after each direction key, with the current index or
     * -1.
     */
    protected final void dispatchEvent(int type, int index) {
        RevolutionMidlet.canvas.onCommand(this, type, index);
    }

    public void makeFocused() {
        focused = this;
    }

    public boolean isFocused() {
        return focused == this;
    }

    public int getTotalHeight() {
        // Sliding menus have no row gap, and this assignment keeps it at 0 for later calls.
        // Example: rowHeight 14, gap 5 and 3 rows give 19 * 3 - 5 + 20 = 72.
        if (sliding) {
            gap = 0;
        }
        return (rowHeight + gap) * visibleRows - gap + 20;
    }

    /**
     * Each position is offset plus the matching entry of in. in must have at least as many entries
     * as tileIndices, and tileIndices can hold at most five because cellPositions has five rows.
     */
    public void computeCellPositions(int[][] in, int[] offset) {
        for (int i = 0; i < tileIndices.length; i++) {
            for (int j = 0; j < 2; j++) {
                cellPositions[i][j] = offset[j] + in[i][j];
            }
        }
    }

    public void centerHorizontally() {
        // Centres the full grid width within the canvas content area; centerVertically does the
        // same with the visible height.
        originX = GameCanvas.marginX + (GameCanvas.contentWidth - getTotalWidth()) / 2;
    }

    public void centerVertically() {
        originY = GameCanvas.marginY + (GameCanvas.contentHeight - getVisibleHeight()) / 2;
    }

    public int getTotalWidth() {
        return cellWidth * columns;
    }

    public int getVisibleHeight() {
        // A collapsed menu reports zero height, which also puts the hasMoreBelow arrow right at
        // originY.
        if (GameCanvas.isMenuCollapsed()) {
            return 0;
        }
        return rowHeight * visibleRows;
    }

    public void paint(Graphics g) {
        // frame counts paint calls and stops at 10. A non-animated menu jumps straight to 10, so
        // its contents and key handling are available from the first paint.
        frame++;
        if (!animated || frame >= 10) {
            frame = 10;
        }
        if (!visible) {
            return;
        }
        int div = 5;
        if (sliding) {
            div = 0;
        }

        boolean flag = false;

        // The background frame extends 18 pixels beyond the cells on each side, because 36 is
        // added to both width and height and half of it is taken off the origin.
        if (animated) {
            int endWidth = 36;
            int endHeight = 36;
            int width = cellWidth * columns + endWidth;
            int height = (rowHeight + div) * visibleRows - div + endHeight;

            if (widthClamped) {
                width = 200;
            }

            // The opening animation runs only during the first five frames, and only when the
            // canvas is heading to state 7, or when a sliding menu is heading to state 18 with
            // battleResult other than -1.
            if (frame <= 5 && (GameCanvas.nextState == 7 ||
                    (sliding && GameCanvas.nextState == 18 && GameCanvas.battleResult != -1))) {
                if (sliding) {
                    // The width closes half of the remaining distance each frame, starting from 50
                    // on frame 1. Example: a width of 200 gives 50, 125, 162, 181 and 190 over
                    // frames 1 to 5.
                    animWidth += ((width - animWidth) / 2);
                    if (frame == 1) {
                        animWidth = 50;
                    }
                    GameCanvas.drawFrame(g, originX - endWidth / 2 + (width - animWidth) / 2, originY - endHeight / 2, animWidth, height, flag);
                } else {
                    animWidth = 0;
                    // The height grows by a fifth per frame and stays centred vertically. Example:
                    // a height of 100 at frame 2 is drawn 40 pixels tall and shifted down by 30.
                    GameCanvas.drawFrame(g, originX - endWidth / 2, originY - endHeight / 2 + (height - height * frame / 5) / 2, width, height * frame / 5, flag);
                }
            } else {
                // Outside the animation, frame is pinned to 6, so the contents below are drawn at
                // once.
                frame = 6;
                GameCanvas.drawFrame(g, originX - endWidth / 2, originY - endHeight / 2, width, height, flag);
            }
        }

        // Nothing inside the frame is drawn until the opening has finished.
        if (frame <= 5) {
            return;
        }

        if (GameCanvas.fontSize <= 5) {
            return;
        }

        // Draws five fixed icons in a cross centred on a 98-pixel cursor image. The selected
        // direction takes its image from fightText at row scrollRow * 24; the others take 22-pixel
        // rows of tempImage in order 0 to 4.
        if (fiveWayLayout) {
            int startX = (GameCanvas.screenWidth - 98 >> 1);
            int startY = 100;
            g.drawImage(GameCanvas.cursorImage, startX, startY, Graphics.LEFT | Graphics.TOP);
            if (scrollRow == 0) {
                GraphicsUtil.drawImageClipped(g, GameCanvas.fightText, 0, scrollRow * 24, 24, 24, startX + 37, startY + 37);
            } else {
                GraphicsUtil.drawImageClipped(g, GameCanvas.tempImage, 0, 0, 24, 22, startX + 37, startY + 37);
            }
            if (scrollRow == 1) {
                GraphicsUtil.drawImageClipped(g, GameCanvas.fightText, 0, scrollRow * 24, 24, 24, startX + 37, startY + 5);
            } else {
                GraphicsUtil.drawImageClipped(g, GameCanvas.tempImage, 0, 22, 24, 22, startX + 37, startY + 5);
            }
            if (scrollRow == 2) {
                GraphicsUtil.drawImageClipped(g, GameCanvas.fightText, 0, scrollRow * 24, 24, 24, startX + 69, startY + 37);
            } else {
                GraphicsUtil.drawImageClipped(g, GameCanvas.tempImage, 0, 44, 24, 22, startX + 69, startY + 37);
            }
            if (scrollRow == 3) {
                GraphicsUtil.drawImageClipped(g, GameCanvas.fightText, 0, scrollRow * 24, 24, 24, startX + 5, startY + 37);
            } else {
                GraphicsUtil.drawImageClipped(g, GameCanvas.tempImage, 0, 66, 24, 22, startX + 5, startY + 37);
            }
            if (scrollRow == 4) {
                GraphicsUtil.drawImageClipped(g, GameCanvas.fightText, 0, scrollRow * 24, 24, 24, startX + 37, startY + 69);
            } else {
                GraphicsUtil.drawImageClipped(g, GameCanvas.tempImage, 0, 88, 24, 22, startX + 37, startY + 69);
            }
            return;
        }

        // Walks only the visible rows; indices beyond the data are skipped by the bounds checks
        // below.
        for (int row = scrollRow; row < scrollRow + visibleRows; row++) {
            for (int col = 0; col < columns; col++) {
                int cellX = originX + cellWidth * col;
                // cellY spaces rows by rowHeight plus div and positions the text; baseCellY uses
                // rowHeight alone and positions icons and the selection frame.
                int cellY = originY + (rowHeight + div) * (row - scrollRow);
                int baseCellY = originY + rowHeight * (row - scrollRow);
                int itemIndex = row * columns + col;
                if (tileSheet != null && itemIndex < tileIndices.length) {
                    if (tileSheet != null) {
                        // In these four screen states icons sit at the cell origin. Elsewhere they
                        // are centred in a 20-pixel box at cellPositions[row], which
                        // computeCellPositions must have filled.
                        if (GameCanvas.screenState == 22 ||
                                GameCanvas.screenState == 21 ||
                                GameCanvas.screenState == 10 ||
                                GameCanvas.screenState == 120) {
                            if (tileIndices[itemIndex] >= 0) {
                                // Tile n is taken from column n % tilesPerRow and row n /
                                // tilesPerRow of the sheet. Example: on a 64 x 32 sheet of 4 by 2
                                // tiles, index 5 gives a 16 x 16 region at 16, 16. Negative
                                // indices leave the cell empty.
                                GraphicsUtil.drawRotatedRegion(g, tileSheet,
                                        tileIndices[itemIndex] % tilesPerRow * (tileSheet.getWidth() / tilesPerRow),
                                        tileIndices[itemIndex] / tilesPerRow * (tileSheet.getHeight() / tilesPerCol),
                                        tileSheet.getWidth() / tilesPerRow,
                                        tileSheet.getHeight() / tilesPerCol,
                                        0, cellX, baseCellY);
                            }
                        } else if (tileIndices[itemIndex] >= 0) {
                            GraphicsUtil.drawRotatedRegion(g, tileSheet,
                                    tileIndices[itemIndex] % tilesPerRow * (tileSheet.getWidth() / tilesPerRow),
                                    tileIndices[itemIndex] / tilesPerRow * (tileSheet.getHeight() / tilesPerCol),
                                    tileSheet.getWidth() / tilesPerRow,
                                    tileSheet.getHeight() / tilesPerCol,
                                    0,
                                    cellPositions[row][0] + (20 - tileSheet.getWidth() / tilesPerRow - 1) / 2 + 1,
                                    cellPositions[row][1] + (20 - tileSheet.getHeight() / tilesPerCol) / 2 + 1);
                        }
                        // In highlighted mode the selection frame follows the icon position rather
                        // than the grid cell, whether or not this menu is focused.
                        if (highlighted && selectedIndex == itemIndex) {
                            g.drawImage(GameCanvas.armorFrameImage,
                                    cellPositions[row][0] - 2,
                                    cellPositions[row][1] - 2,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }

                    // cellY is recomputed without the row gap so the frame lines up with
                    // baseCellY.
                    if (selectedIndex == itemIndex && focused == this && !highlighted) {
                        cellY = originY + rowHeight * (row - scrollRow);
                        g.drawImage(GameCanvas.armorFrameImage,
                                cellX - 3, cellY - 3,
                                Graphics.LEFT | Graphics.TOP);
                    }
                }

                if (items != null) {
                    int textOffsetX = 0;
                    g.setColor(0);
                    if (widthClamped) {
                    }
                    // Two nested rectangles, one and two pixels outside the cell, mark the
                    // selected text item of the focused menu.
                    if (keyEnabled && selectedIndex == itemIndex && focused == this) {
                        g.setColor(12562834);
                        g.drawRect(cellX + textOffsetX - 1 - 1, cellY - 1 - 1, cellWidth + 1 + 2, rowHeight + 1 + 2);
                        g.setColor(3488557);
                        g.drawRect(cellX + textOffsetX - 1 - 2, cellY - 1 - 2, cellWidth + 1 + 4, rowHeight + 1 + 4);
                    }

                    // Icons take the left part of the cell, so the text moves right by one tile
                    // width plus 5.
                    if (tileSheet != null) {
                        textOffsetX += tileSheet.getWidth() / tilesPerRow + 5;
                    }

                    if (itemIndex < items.length) {
                        g.setFont(UiConstants.SMALL_FONT);
                        g.setColor(16777215);
                        // Only the last item applies colorMode: 1 and 2 each replace accentColor,
                        // and any other value leaves it as it was.
                        if (itemIndex == items.length - 1) {
                            if (colorMode == 1) {
                                accentColor = 16711680;
                            } else if (colorMode == 2) {
                                accentColor = 255;
                            }
                        }

                        // The rewritten text is stored back into items, which is the caller's
                        // array, so the shortened form stays for later frames.
                        if (items[itemIndex].startsWith("武安公主")) {
                            items[itemIndex] = "武安" + items[itemIndex].substring(4);
                        }

                        // Left-aligned text starts 5 pixels in; only a selected item at least
                        // cellWidth - 36 wide is shifted by textShift.
                        if (leftAlign) {
                            if (UiConstants.SMALL_FONT.stringWidth(items[itemIndex]) >= cellWidth - 36 && itemIndex == selectedIndex) {
                                g.drawString(items[itemIndex], cellX + textOffsetX + 5 + textShift, cellY + (rowHeight - UiConstants.SMALL_FONT.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
                            } else {
                                g.drawString(items[itemIndex], cellX + textOffsetX + 5, cellY + (rowHeight - UiConstants.SMALL_FONT.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
                            }
                        } else {
                            // Centred text is offset by half the spare width, minus 1, plus
                            // textShift; text wider than the cell gets a negative offset and
                            // starts left of the cell.
                            g.drawString(items[itemIndex], cellX + textOffsetX + (cellWidth - UiConstants.SMALL_FONT.stringWidth(items[itemIndex]) >> 1) - 1 + textShift, cellY + (rowHeight - UiConstants.SMALL_FONT.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
                        }

                        // When rows are hidden above, a rotated arrow sits 17 pixels above the
                        // first visible row and bobs 0 to 2 pixels with blinkTick.
                        if (scrollRow > 0 && row == scrollRow) {
                            GraphicsUtil.drawRotatedRegion(g, GameCanvas.adImage, 0, 0, GameCanvas.adImage.getWidth(), GameCanvas.adImage.getHeight(), 1, cellX + textOffsetX + cellWidth / 2 - 9, cellY - 17 - (GameCanvas.blinkTick / 2) % 3);
                        }

                        // When rows are hidden below, an unrotated arrow hangs under the last
                        // visible row.
                        if (scrollRow + visibleRows < rowCount && row == (scrollRow + visibleRows) - 1) {
                            g.drawImage(GameCanvas.adImage, cellX + textOffsetX + cellWidth / 2 - 9, cellY + rowHeight - 1 + (GameCanvas.blinkTick / 2) % 3, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
            }
        }

        // hasMoreBelow adds one more arrow, centred on the screen below the whole menu and bobbing
        // with bobTick.
        if (hasMoreBelow) {
            g.drawImage(GameCanvas.adImage, GameCanvas.screenWidth - GameCanvas.adImage.getWidth() >> 1, originY + getVisibleHeight() - 1 + (GameCanvas.bobTick >> 1) % 3, Graphics.LEFT | Graphics.TOP);
        }

        if (showDescription) {
            int endWidth = 36;
            int endHeight = 36;
            int descWidth = 190;
            // The description is the itemUseMessages entry for the skill at selectedIndex of the
            // first active unit's kind, wrapped to 190 - 36 = 154 pixels. The box is centred on a
            // 240-pixel width, so it starts at x 25, and its frame starts 18 pixels above y 220.
            String[] descLines = GraphicsUtil.wrapLines(GameCanvas.itemUseMessages[GameCanvas.skillIds[GameCanvas.frontUnits[GameCanvas.activeUnitIds[0]].kind][selectedIndex]], descWidth - endWidth);
            int descHeight = descLines.length * UiConstants.FONT_HEIGHT;
            int descX = (240 - descWidth >> 1);
            int descY = 220;
            GameCanvas.drawFrame(g, descX, descY - endHeight / 2, descWidth, descHeight + endHeight, false);
            g.setColor(16777215);
            for (int i = 0; i < descLines.length; i++) {
                g.drawString(descLines[i], descX + endWidth / 2, descY + i * UiConstants.FONT_HEIGHT, Graphics.LEFT | Graphics.TOP);
            }
        }

        // Sets a full-screen clip so that drawing after the menu is not cut off by any clip left
        // by the drawing calls above.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public int getSelectedIndex() {
        // Returns -1 for an empty menu or for an index beyond the item count.
        return (itemCount <= 0 || selectedIndex >= itemCount) ? -1 : selectedIndex;
    }

    public void handleKey(int key) {
        // The sign of the key code is dropped, so negative codes act like positive ones; textShift
        // returns to 0 on every key.
        int keyCode = Math.abs(key);
        textShift = 0;

        // Keys are ignored while paint is still in the opening frames.
        if (keyEnabled && frame > 5) {
            // Confirm is checked before the direction switch, so it reports the index as it was
            // before any move.
            if (GameCanvas.isConfirmKey(keyCode) && (getSelectedIndex() >= 0 && getSelectedIndex() < itemCount) && getSelectedIndex() != ignoredIndex) {
                dispatchEvent(0, getSelectedIndex());
            }

            switch (keyCode) {
                case 1:
                case 50:
                    // Each if tests the already updated scrollRow, so only the first match takes
                    // effect. Up goes from centre to above, from below to centre, and from left or
                    // right to above; from above it stays.
                    if (fiveWayLayout) {
                        if (scrollRow == 0) {
                            scrollRow = 1;
                            selectedIndex = 1;
                        }
                        if (scrollRow == 4) {
                            scrollRow = 0;
                            selectedIndex = 0;
                        }
                        if (scrollRow == 2 || scrollRow == 3) {
                            scrollRow = 1;
                            selectedIndex = 1;
                        }
                    } else if (rowCount > 1) {
                        // Scrolls up one row when the selection is on the top visible row and rows
                        // are hidden above.
                        if (scrollRow > 0 && selectedIndex / columns - scrollRow <= 0) {
                            scrollRow--;
                        }
                        if (selectedIndex >= columns) {
                            selectedIndex -= columns;
                        } else if (!wrapAround) {
                            int col = selectedIndex % columns;
                            int lastRowMod = (itemCount - 1) % columns;
                            if (col >= lastRowMod) {
                                selectedIndex = itemCount - 1;
                            } else {
                                selectedIndex = (itemCount - 1) + col - lastRowMod;
                            }
                            if (visibleRows > rowCount) {
                                scrollRow = 0;
                            } else {
                                scrollRow = rowCount - visibleRows;
                            }
                        }
                    }
                    // An event is sent after every direction key, even when the selection did not
                    // change.
                    dispatchEvent(1, getSelectedIndex());
                    break;
                case 2:
                case 56:
                    // Down goes from centre to below, from above to centre, and from left or right
                    // to below; from below it stays.
                    if (fiveWayLayout) {
                        if (scrollRow == 0) {
                            scrollRow = 4;
                            selectedIndex = 4;
                        }
                        if (scrollRow == 1) {
                            scrollRow = 0;
                            selectedIndex = 0;
                        }
                        if (scrollRow == 2 || scrollRow == 3) {
                            scrollRow = 4;
                            selectedIndex = 4;
                        }
                    } else if (rowCount > 1) {
                        // Scrolls down one row when the selection is on the last visible row and
                        // more rows remain below.
                        if (rowCount - scrollRow > visibleRows && selectedIndex / columns - scrollRow >= visibleRows - 1) {
                            scrollRow++;
                        }
                        selectedIndex += columns;
                        // Moving past the end either returns to the top row in the same column
                        // with the view reset, or undoes the move. Example: 8 items in 3 columns,
                        // index 6 becomes 9, which is past 7, so the index becomes 9 % 3 = 0.
                        if (selectedIndex > itemCount - 1) {
                            if (!wrapAround) {
                                scrollRow = 0;
                                selectedIndex %= columns;
                            } else {
                                selectedIndex -= columns;
                            }
                        }
                    }
                    dispatchEvent(1, getSelectedIndex());
                    break;
                case 3:
                case 52:
                    // Left goes from centre to left, from right to centre, and from above or below
                    // to left.
                    if (fiveWayLayout) {
                        if (scrollRow == 0) {
                            scrollRow = 3;
                            selectedIndex = 3;
                        }
                        if (scrollRow == 2) {
                            scrollRow = 0;
                            selectedIndex = 0;
                        }
                        if (scrollRow == 1 || scrollRow == 4) {
                            scrollRow = 3;
                            selectedIndex = 3;
                        }
                    } else if (columns > 1) {
                        if (selectedIndex == 0 && wrapAround) {
                        }
                        // Stepping back from a row's first item lands on the previous row's last
                        // column. With wrapAround true the step is undone; otherwise the view
                        // scrolls up when the selection is in the upper half of the visible rows.
                        if (selectedIndex >= 1) {
                            selectedIndex--;
                            if (selectedIndex % columns == columns - 1) {
                                if (wrapAround) {
                                    selectedIndex++;
                                } else if (rowCount > visibleRows && selectedIndex / columns - scrollRow <= visibleRows / 2 && scrollRow > 0) {
                                    scrollRow--;
                                }
                            }
                        } else if (!wrapAround) {
                            // Left from the first item goes to the last item and scrolls the view
                            // to the bottom.
                            selectedIndex = itemCount - 1;
                            if (rowCount > visibleRows) {
                                scrollRow = rowCount - visibleRows;
                            } else {
                                scrollRow = 0;
                            }
                        }
                    }
                    dispatchEvent(1, getSelectedIndex());
                    break;
                case 4:
                case 54:
                    // Right goes from centre to right, from left to centre, and from above or
                    // below to right.
                    if (fiveWayLayout) {
                        if (scrollRow == 0) {
                            scrollRow = 2;
                            selectedIndex = 2;
                        }
                        if (scrollRow == 3) {
                            scrollRow = 0;
                            selectedIndex = 0;
                        }
                        if (scrollRow == 1 || scrollRow == 4) {
                            scrollRow = 2;
                            selectedIndex = 2;
                        }
                    } else if (columns > 1) {
                        // With wrapAround true, a step that crosses into a new row is undone.
                        // Otherwise the view scrolls down once the selection reaches the middle
                        // visible row, and right from the last item returns to the first item at
                        // the top.
                        if (selectedIndex < itemCount - 1) {
                            selectedIndex++;
                            if (wrapAround) {
                                if (selectedIndex % columns == 0) {
                                    selectedIndex--;
                                }
                            } else if (rowCount - scrollRow > visibleRows && selectedIndex / columns - scrollRow >= visibleRows / 2) {
                                scrollRow++;
                            }
                        } else if (!wrapAround) {
                            selectedIndex = 0;
                            scrollRow = 0;
                        }
                    }
                    dispatchEvent(1, getSelectedIndex());
                    break;
                default:
                    break;
            }
        }
    }
}
