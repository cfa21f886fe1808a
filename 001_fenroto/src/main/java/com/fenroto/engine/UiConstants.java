package com.fenroto.engine;

import javax.microedition.lcdui.Font;

public class UiConstants {
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    public static final int MARGIN = 20;
    public static final int PADDING = 6;
    public static final int LINE_GAP = 36;
    public static final int ITEM_GAP = 17;
    public static final int BORDER = 3;
    public static final int BUTTON_HEIGHT = 33;
    public static final int LINE_HEIGHT = 24;
    public static final int SMALL_GAP = 10;
    public static final int LARGE_GAP = 40;
    public static final Font SMALL_FONT = Font.getFont(0, 0, 8);
    public static final int FONT_HEIGHT = UiConstants.SMALL_FONT.getHeight();
    public static final byte ALIGN_LEFT = 1;
    public static final byte ALIGN_NONE = -1;
    public static final byte ALIGN_RIGHT = 2;
    public static final byte ALIGN_CENTER_NEG = -2;
    public static final byte ALIGN_TOP = 0;
}
