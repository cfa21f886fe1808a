package com.fenroto.engine;

import com.fenroto.client.GameCanvas;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil {
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;
    public static final int CLIP_FLAG_LARGE = 8192;
    public static final int CLIP_FLAG_XLARGE = 16384;
    public static final int TRANSFORM_NONE = 0;
    public static final int TRANSFORM_FLIP_V = 1;
    public static final int TRANSFORM_FLIP_H = 2;
    public static final int TRANSFORM_ROT_180 = 3;
    public static final int TRANSFORM_ROT_90 = 5;
    public static final int TRANSFORM_ROT_270 = 6;
    public static int drawMode = 3;

    public static int ANCHOR = 20;
    public static int wobbleIndex = 0;
    public static Random random = new Random(System.currentTimeMillis());
    private static int[] pixelBuffer;
    private static final String freeMemoryLabel = "FreeMemory = ";
    public static int transparentColor;
    static int[][] edgeLines;
    private static int stepSize;
    private static int lineWidth;
    private static int rectX;
    private static int rectY;
    private static int rectWidth;
    private static int rectHeight;
    private static int borderColor;
    private static int outerColor;
    private static int innerColor;
    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_SINGLE = 1;
    public static final byte TYPE_DOUBLE = 2;
    public static DirectGraphics dg;
    public static int scrollTick = 0;

    static {
        initTransparentColor();
        edgeLines = null;
        stepSize = 0;
        lineWidth = 1;
        rectX = 0;
        rectY = 0;
        rectWidth = 0;
        rectHeight = 0;
        borderColor = 794774;
        outerColor = 3437779;
        innerColor = 2222079;
    }

    // Reads back the pixel value of a fresh blank image, used as the "transparent" marker
    public static void initTransparentColor() {
        transparentColor = getPixels(Image.createImage(1, 1), 0, 0, 1, 1)[0];
    }

    public static void tick() {
        wobbleIndex++;
        scrollTick++;
    }

    public static void drawImageClipped(Graphics g, Image img, int ix, int iy, int cw, int ch, int cx, int cy) {
        g.setClip(cx, cy, cw, ch);
        g.drawImage(img, -(ix - cx), -(iy - cy), 20);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static void drawRotatedRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
        if (transform < 4) {
            g.setClip(x, y, w, h);
            g.clipRect(x, y, w, h);
        } else {
            g.setClip(x, y, h, w);
            g.clipRect(x, y, h, w);
        }
        g.drawRegion(img, sx, sy, w, h, transform, x, y, 20);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static void drawTile(Graphics g, Image img, int index, int tw, int th, int transform, int x, int y) {
        int columns = img.getWidth() / tw;
        drawRotatedRegion(g, img, (index % columns) * tw, (index / columns) * th, tw, th, transform, x, y);
    }

    public static void drawImageAt(Graphics g, Image img, int x, int y, int transform) {
        if (transform == 0) {
            g.drawImage(img, x, y, ANCHOR);
        } else {
            drawRotatedRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y);
        }
    }

    public static boolean intersects(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        if (ay < by + bh && by < ay + ah && ax < bx + bw && bx < ax + aw) {
            return true;
        }
        return false;
    }

    public static int randomRange(int min, int max) {
        if (max <= min) {
            return -1;
        }
        return min + (Math.abs(random.nextInt()) % (max - min));
    }

    public static Image loadImage(String path) {
        Image result = null;
        try {
            result = Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String[] wrapLines(String text, int maxWidth) {
        int startIdx = 0;
        int cursor = 0;
        int width = 0;
        int lineCount = 0;
        Vector vec = new Vector(90);
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) != '[' && text.charAt(i) != ']') {
                width += UiConstants.SMALL_FONT.charWidth(text.charAt(i));
            }
            if (width >= maxWidth || text.charAt(i) == '\n') {
                cursor = i;
                vec.addElement(new String(text.substring(startIdx, cursor)));
                startIdx = i;
                lineCount++;
                width = 0;
            }
            i++;
        }
        if (cursor < text.length()) {
            if (text.charAt(cursor) == '\n') {
                cursor++;
            }
            vec.addElement(new String(text.substring(cursor, text.length())));
        }
        String[] result = new String[vec.size()];
        for (int j = 0; j < vec.size(); j++) {
            result[j] = (String) vec.elementAt(j);
            if (j != vec.size() - 1 && result[j].startsWith("\n")) {
                result[j] = result[j].substring(1, result[j].length());
            }
        }
        return result;
    }

    public static int power(int x, int n) {
        if (n < 0) {
            return 0;
        }
        int result = 1;
        for (int k = 0; k < n; k++) {
            result *= x;
        }
        return result;
    }

    public static String[] wrapWithFont(String text, int maxWidth, Font font) {
        int startIdx = 0;
        int cursor = 0;
        Vector vec = new Vector();
        String workStr = text.replace('/', '\n') + '\n';
        int i = 0;
        while (i < workStr.length()) {
            boolean needBreak = false;
            if (workStr.charAt(i) == '\n') {
                needBreak = true;
            } else if (font.substringWidth(workStr, startIdx, (i - startIdx) + 1) >= maxWidth) {
                needBreak = true;
            }
            if (needBreak) {
                vec.addElement(workStr.substring(startIdx, i));
                startIdx = i;
                if (workStr.charAt(i) == '\n') {
                    startIdx++;
                }
            }
            i++;
        }
        String[] result = new String[vec.size()];
        vec.copyInto(result);
        return result;
    }

    public static String[] splitOn(String str, char delim) {
        int searchStart = 0;
        int dummy = 0;
        Vector vec = new Vector();
        while (true) {
            int pos = str.indexOf(delim, searchStart);
            if (pos == -1) {
                break;
            }
            vec.addElement(str.substring(searchStart, pos));
            searchStart = pos + 1;
        }
        vec.addElement(str.substring(searchStart));
        String[] result = new String[vec.size()];
        vec.copyInto(result);
        return result;
    }

    public static String[] splitLines(String str) {
        return splitOn(str, '\n');
    }

    public static String[] wrapWordsByFont(String text, int maxWidth, Font font) {
        int strLen = text.length();
        int startIdx = 0;
        int cursor = 0;
        int dummy = 0;
        int lastSpace = 0;
        Vector vec = new Vector();
        for (int i = 0; i < strLen; i++) {
            boolean needBreak = false;
            boolean wasAppended = false;
            char ch = text.charAt(i);
            if (i == strLen - 1) {
                cursor = i + 1;
                needBreak = true;
            } else {
                if (ch == ' ') {
                    lastSpace = i;
                }
                if (font.substringWidth(text, startIdx, (i - startIdx) + 1) >= maxWidth) {
                    if (ch != ' ') {
                        if (lastSpace <= startIdx) {
                            cursor = i;
                            wasAppended = true;
                        } else {
                            cursor = lastSpace + 1;
                        }
                    } else {
                        cursor = i + 1;
                    }
                    needBreak = true;
                }
            }
            if (needBreak) {
                String chunk = text.substring(startIdx, cursor);
                if (wasAppended) {
                    chunk = new StringBuffer().append(chunk).append("-").toString();
                }
                vec.addElement(chunk);
                startIdx = cursor;
            }
        }
        String[] result = new String[vec.size()];
        vec.copyInto(result);
        return result;
    }

    public static void drawOutlinedString(Graphics g, String text, int x, int y, int color, int outline) {
        if (outline >= 0) {
            g.setColor(outline);
            g.drawString(text, x + 1, y - 1, ANCHOR);
            g.drawString(text, x - 1, y + 1, ANCHOR);
            g.drawString(text, x - 1, y - 1, ANCHOR);
            g.drawString(text, x + 1, y + 1, ANCHOR);
            g.drawString(text, x, y - 1, ANCHOR);
            g.drawString(text, x, y + 1, ANCHOR);
            g.drawString(text, x - 1, y, ANCHOR);
            g.drawString(text, x + 1, y, ANCHOR);
        }
        g.setColor(color);
        g.drawString(text, x, y, ANCHOR);
    }

    public static void drawWavyString(Graphics g, String text, int x, int y, int color, int outline, int amplitude) {
        int cx = 0;
        if (amplitude != 0) {
            Font f = g.getFont();
            int[] offsets = {-amplitude, 0, amplitude, 0};
            for (int i = 0; i < text.length(); i++) {
                cx = f.substringWidth(text, 0, i);
                drawOutlinedString(g, text.substring(i, i + 1), x + cx, y + offsets[(i + (wobbleIndex & 3)) & 3], color, outline);
            }
            return;
        }
        drawOutlinedString(g, text, x, y, color, outline);
    }

    public static void resetScroll() {
        scrollTick = 0;
    }

    public static void drawScrollingString(Graphics g, String text, int x, int y, int width, int speed, int color, int outline) {
        Font f = g.getFont();
        g.setClip(x, y, width, f.getHeight());
        int textWidth = f.stringWidth(text);
        if (textWidth <= width) {
            drawOutlinedString(g, text, x, y, color, outline);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            return;
        }
        int scrollOffset = scrollTick * speed;
        if (scrollOffset >= textWidth) {
            scrollTick = -((width / speed) + 1);
        }
        drawOutlinedString(g, text, x - scrollOffset, y, color, outline);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static void drawNumber(Graphics g, Image img, String numStr, int x, int y, int slotCount, int maxDigits) {
        Image digitImg = null;
        String digit = null;
        int charCount = numStr.length() < maxDigits ? numStr.length() : maxDigits;
        for (int i = 0; i < charCount; i++) {
            digit = numStr.substring(i, i + 1);
            int dx = (i * (img.getWidth() / 10)) + x + (slotCount - (numStr.length() < maxDigits ? numStr.length() : maxDigits)) * (img.getWidth() / 10);
            int dy = y;
            int digitVal = Integer.parseInt(digit);
            if (numStr.length() > maxDigits) {
                g.drawImage(GameCanvas.numberImages[3], dx, dy, ANCHOR);
            } else {
                g.setClip(dx, dy, img.getWidth() / 10, img.getHeight());
                g.drawImage(img, dx - (digitVal * (img.getWidth() / 10)), dy, ANCHOR);
            }
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static void drawNineSlice(Graphics g, Image img, int x, int y, int w, int h, int bgColor) {
        int tileW = img.getWidth() / 3;
        int tileH = img.getHeight() / 3;
        if (h < tileH) {
            y += (h - (tileH * 2)) >> 1;
            h = tileH * 2;
        }
        int tmpW = w;
        int tmpH = h;
        int cols = w / tileW;
        int rows = h / tileH;
        if (cols * tileW < w) {
            w = tileW * (cols + 1);
            x += (tmpW - w) >> 1;
        }
        if (rows * tileH < h) {
            h = tileH * (rows + 1);
            y += (tmpH - h) >> 1;
        }
        if (bgColor >= 0) {
            g.setColor(bgColor);
            g.fillRect(x + tileW, y + tileH, w - (tileW * 2), h - (tileH * 2));
        }
        for (int i = 0; i < (w / tileW) - 2; i++) {
            drawTile(g, img, 1, tileW, tileH, 0, x + (tileW * (i + 1)), y);
            drawTile(g, img, 7, tileW, tileH, 0, x + (tileW * (i + 1)), (y + h) - tileH);
        }
        for (int i2 = 0; i2 < (h / tileH) - 2; i2++) {
            drawTile(g, img, 3, tileW, tileH, 0, x, y + (tileH * (i2 + 1)));
            drawTile(g, img, 5, tileW, tileH, 0, (x + w) - tileW, y + (tileH * (i2 + 1)));
        }
        drawTile(g, img, 0, tileW, tileH, 0, x, y);
        drawTile(g, img, 2, tileW, tileH, 0, (x + w) - tileW, y);
        drawTile(g, img, 6, tileW, tileH, 0, x, (y + h) - tileH);
        drawTile(g, img, 8, tileW, tileH, 0, (x + w) - tileW, (y + h) - tileH);
    }

    public static void fillArgbRect(Graphics g, int color, int x, int y, int w, int h) {
        int alpha = color >>> 24;
        if (alpha == 0) {
            return;
        }
        if (alpha == 255) {
            g.setColor(color & 16777215);
            g.fillRect(x, y, w, h);
            return;
        }
        g.setClip(x, y, w, h);
        fillCheckerRect(g, -1, color, x, y, w, h);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    // Simulates translucency by drawing every other pixel in a checkerboard pattern
    public static void fillCheckerRect(Graphics g, int bgColor, int fgColor, int x, int y, int w, int h) {
        if (bgColor == fgColor) {
            g.setColor(bgColor);
            g.fillRect(x, y, w, h);
            return;
        }
        if (bgColor != -1) {
            g.setColor(bgColor);
            g.fillRect(x, y, w, h);
        }
        g.setColor(fgColor);
        for (int i = 0; i < h; i++) {
            int j = i & 1;
            while (j < w) {
                g.fillRect(x + j, y + i, 1, 1);
                j += 2;
            }
        }
    }

    public static void printError(Exception ex) {
        ex.printStackTrace();
    }

    public static void doNothing() {
    }

    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int total = 0;
        byte[] chunk = new byte[64];
        while (true) {
            int n = in.read(chunk);
            if (n == -1) {
                baos.flush();
                byte[] data = baos.toByteArray();
                baos.close();
                return data;
            }
            total += n;
            baos.write(chunk, 0, n);
        }
    }

    // Mode 1: each output char is encoded as an upper-case letter followed by a lower-case letter
    public static String decodePacked(String input, int mode) {
        String result = input;
        if (mode == 1) {
            int outLen = input.length() / 2;
            char[] out = new char[outLen];
            for (int i = 0; i < outLen; i++) {
                char hi = input.charAt(i * 2);
                char lo = input.charAt((i * 2) + 1);
                out[i] = (char) ((lo - 'a') + (((hi - 'A') / '\b') * 24));
            }
            result = new String(out);
        }
        return result;
    }

    public static String decodeUtf8(byte[] data, int offset, int length) {
        char[] out = new char[length * 2];
        int inPos = 0;
        int outPos = 0;
        while (inPos < length) {
            try {
                if ((data[inPos + offset] & 128) != 0) {
                    if ((data[inPos + offset] & 32) != 0) {
                        out[outPos] = (char) ((((('\u0000' | ((data[inPos + offset] & 15) << '\f')) + ((data[(inPos + 1) + offset] & 63) << 6)) + (data[(inPos + 2) + offset] & 63))));
                        inPos += 3;
                    } else {
                        out[outPos] = (char) ((data[inPos + offset] & 31) << 6);
                        out[outPos] = (char) (out[outPos] + (data[(inPos + 1) + offset] & 63));
                        inPos += 2;
                    }
                } else {
                    out[outPos] = (char) data[inPos + offset];
                    inPos++;
                }
                outPos++;
            } catch (Exception e) {
                // the last character is cut off at the end of the data
                break;
            }
        }
        return new String(out, 0, outPos);
    }

    public static int[] getPixels(Image img, int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        Graphics g = Image.createImage(w, h).getGraphics();
        g.drawImage(img, -x, -y, ANCHOR);
        DirectUtils.getDirectGraphics(g).getPixels(pixels, 0, w, 0, 0, w, h, 8888);
        g = null;
        return pixels;
    }

    public static void drawTintedImage(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int dx, int dy, int tintColor) {
        int count = w * h;
        int[] pixels = getPixels(img, sx, sy, w, h);
        int tintAlpha = tintColor >>> 24;
        int tintR = (tintColor >>> 16) & 255;
        int tintG = (tintColor >>> 8) & 255;
        int tintB = tintColor & 255;
        Hashtable cache = new Hashtable();
        int cachedCount = 0;
        for (int i = 0; i < count; i++) {
            if (pixels[i] == transparentColor) {
                pixels[i] = 0;
            } else if (pixels[i] >>> 24 != 0) {
                String key = Integer.toString(pixels[i]);
                if (cache.containsKey(key)) {
                    pixels[i] = Integer.parseInt((String) cache.get(key));
                } else {
                    int r = (pixels[i] >>> 16) & 255;
                    int gr = (pixels[i] >>> 8) & 255;
                    int b = pixels[i] & 255;
                    int blendR = ((r * (255 - tintAlpha)) / 255) + ((tintR * tintAlpha) / 255);
                    int blendG = ((gr * (255 - tintAlpha)) / 255) + ((tintG * tintAlpha) / 255);
                    int blendB = ((b * (255 - tintAlpha)) / 255) + ((tintB * tintAlpha) / 255);
                    pixels[i] = (blendR << 16) | (blendG << 8) | blendB | -16777216;
                    cache.put(key, Integer.toString(pixels[i]));
                    cachedCount++;
                }
            }
        }
        drawRotatedRgb(g, pixels, dx, dy, w, h, transform, true);
    }

    public static void drawTintedWhole(Graphics g, Image img, int x, int y, int transform, int tintColor) {
        drawTintedImage(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, tintColor);
    }

    public static void drawAlphaImage(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int dx, int dy, int alpha) {
        if (alpha <= 0) {
            return;
        }
        if (alpha >= 255) {
            drawRotatedRegion(g, img, sx, sy, w, h, transform, dx, dy);
            return;
        }
        int alphaShifted = alpha << 24;
        int count = w * h;
        int[] pixels = getPixels(img, sx, sy, w, h);
        for (int i = 0; i < count; i++) {
            if (pixels[i] == transparentColor) {
                pixels[i] = 0;
            } else if (pixels[i] >>> 24 != 0) {
                pixels[i] = (pixels[i] & 16777215) | alphaShifted;
            }
        }
        drawRotatedRgb(g, pixels, dx, dy, w, h, transform, true);
    }

    public static void drawWholeImage(Graphics g, Image img, int x, int y, int transform, int alpha) {
        drawAlphaImage(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, alpha);
    }

    public static void drawRotatedRgb(Graphics g, int[] rgb, int dx, int dy, int w, int h, int transform, boolean processAlpha) {
        if (transform < 4) {
            g.setClip(dx, dy, w, h);
        } else {
            g.setClip(dx, dy, h, w);
        }
        int count = w * h;
        switch (transform) {
            case 1:
                int[] rotated = new int[count];
                for (int row = 0; row < h; row++) {
                    System.arraycopy(rgb, w * row, rotated, w * ((h - row) - 1), w);
                }
                g.drawRGB(rotated, 0, w, dx, dy, w, h, processAlpha);
                break;
            case 2:
                int[] rotated2 = new int[count];
                for (int row2 = 0; row2 < h; row2++) {
                    for (int col = 0; col < w; col++) {
                        rotated2[(row2 * w) + col] = rgb[(row2 * w) + (w - col) - 1];
                    }
                }
                g.drawRGB(rotated2, 0, w, dx, dy, w, h, processAlpha);
                break;
            case 3:
                int[] rotated3 = new int[count];
                for (int row3 = 0; row3 < h; row3++) {
                    for (int col2 = 0; col2 < w; col2++) {
                        rotated3[(row3 * w) + col2] = rgb[(((h - row3) - 1) * w) + (w - col2) - 1];
                    }
                }
                g.drawRGB(rotated3, 0, w, dx, dy, w, h, processAlpha);
                break;
            case 5:
                int[] rotated4 = new int[count];
                for (int row4 = 0; row4 < w; row4++) {
                    for (int col3 = 0; col3 < h; col3++) {
                        rotated4[(row4 * h) + col3] = rgb[(((h - col3) - 1) * w) + row4];
                    }
                }
                g.drawRGB(rotated4, 0, h, dx, dy, h, w, processAlpha);
                break;
            case 6:
                int[] rotated5 = new int[count];
                for (int row5 = 0; row5 < w; row5++) {
                    for (int col4 = 0; col4 < h; col4++) {
                        rotated5[(row5 * h) + col4] = rgb[(col4 * w) + (w - row5) - 1];
                    }
                }
                g.drawRGB(rotated5, 0, h, dx, dy, h, w, processAlpha);
                break;
            default:
                g.drawRGB(rgb, 0, w, dx, dy, w, h, processAlpha);
                break;
        }
    }

    // Draws a rectangle with animated segments running around its edges; segments are rebuilt when the rectangle changes
    public static void drawHighlightBorder(int x, int y, int w, int h, Graphics g) {
        g.setColor(borderColor);
        g.drawRect(x, y, w, h);
        if (rectWidth == 0 || rectWidth != w || rectHeight != h || rectX != x || rectY != y) {
            edgeLines = (int[][]) null;
            edgeLines = new int[4][4];
            edgeLines[0][0] = x;
            edgeLines[0][1] = y + (h >> 1);
            edgeLines[0][2] = (w * 2) / 3;
            edgeLines[0][3] = outerColor;
            edgeLines[1][0] = edgeLines[0][0];
            edgeLines[1][1] = edgeLines[0][1] - (edgeLines[0][2] >> 2);
            if (edgeLines[1][1] < y) {
                edgeLines[1][0] += y - edgeLines[1][1];
                edgeLines[1][1] = y;
            }
            edgeLines[1][2] = edgeLines[0][2] >> 1;
            edgeLines[1][3] = innerColor;
            edgeLines[2][0] = x + w;
            edgeLines[2][1] = y + (h >> 1);
            edgeLines[2][2] = edgeLines[0][2];
            edgeLines[2][3] = outerColor;
            edgeLines[3][0] = edgeLines[2][0];
            edgeLines[3][1] = edgeLines[2][1] + (edgeLines[2][2] >> 2);
            if (edgeLines[3][1] > y + h) {
                edgeLines[3][0] -= (edgeLines[3][1] - y) - h;
                edgeLines[3][1] = y + h;
            }
            edgeLines[3][2] = edgeLines[2][2] >> 1;
            edgeLines[3][3] = innerColor;
            rectX = x;
            rectY = y;
            rectWidth = w;
            rectHeight = h;
            if (w > h) {
                stepSize = h >> 2;
            } else {
                stepSize = w >> 2;
            }
            if (stepSize == 0) {
                stepSize = 2;
            }
        }
        for (int i = 0; i < edgeLines.length; i++) {
            drawEdgeSegment(edgeLines[i], g);
        }
    }

    public static String[] splitByCharWidth(String text, Font font, char bound, int maxWidth) {
        Vector lines = new Vector();
        int segStart = 0;
        int segEnd = 1;
        String segment = null;
        while (segEnd <= text.length()) {
            if (text.charAt(segEnd - 1) == bound && segStart < segEnd - 1) {
                segment = text.substring(segStart, segEnd - 1);
                segStart = segEnd;
                lines.addElement(segment);
                segEnd++;
            } else if (font.stringWidth(text.substring(segStart, segEnd)) < maxWidth) {
                if (segEnd == text.length()) {
                    lines.addElement(text.substring(segStart, segEnd));
                }
                segEnd++;
            } else {
                segEnd--;
                segment = text.substring(segStart, segEnd);
                lines.addElement(segment);
                segStart = segEnd;
            }
        }
        if (lines.size() > 0) {
            String[] result = new String[lines.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = (String) lines.elementAt(i);
            }
            return result;
        }
        return null;
    }

    // seg = {x, y, length, color}; draws the segment and advances it along the rectangle edge
    private static void drawEdgeSegment(int[] seg, Graphics g) {
        if (seg[0] == rectX && seg[1] > rectY) {
            if (seg[1] - seg[2] < rectY) {
                g.setColor(seg[3]);
                g.fillRect(seg[0], rectY, lineWidth, seg[1] - rectY);
                g.fillRect(rectX, rectY, (rectY - seg[1]) + seg[2], lineWidth);
            } else {
                g.setColor(seg[3]);
                g.fillRect(seg[0], seg[1] - seg[2], lineWidth, seg[2]);
            }
            seg[1] -= stepSize;
            if (seg[1] < rectY) {
                seg[0] = seg[0] + (rectY - seg[1]);
                seg[1] = rectY;
            }
        } else if (seg[0] == rectX + rectWidth && seg[1] < rectY + rectHeight) {
            if (seg[1] + seg[2] > rectY + rectHeight) {
                g.setColor(seg[3]);
                int firstPart = (rectY + rectHeight) - seg[1];
                g.fillRect(seg[0], seg[1], lineWidth, firstPart);
                int remainder = seg[2] - firstPart;
                g.fillRect((rectX + rectWidth) - remainder, rectY + rectHeight, remainder + 1, lineWidth);
            } else {
                g.setColor(seg[3]);
                g.fillRect(seg[0], seg[1], lineWidth, seg[2]);
            }
            seg[1] += stepSize;
            if (seg[1] > rectY + rectHeight) {
                seg[0] = seg[0] - ((seg[1] - rectY) - rectHeight);
                seg[1] = rectY + rectHeight;
            }
        } else if (seg[1] == rectY && seg[0] < rectX + rectWidth) {
            if (seg[0] + seg[2] > rectX + rectWidth) {
                g.setColor(seg[3]);
                int overflow = ((seg[0] + seg[2]) - rectX) - rectWidth;
                g.fillRect(seg[0], seg[1], seg[2] - overflow, lineWidth);
                if (overflow <= rectHeight) {
                    g.fillRect(rectX + rectWidth, rectY, lineWidth, overflow);
                } else {
                    g.fillRect(rectX + rectWidth, rectY, lineWidth, rectHeight);
                    int leftover = overflow - rectHeight;
                    g.fillRect((rectX + rectWidth) - leftover, rectY + rectHeight, leftover + 1, lineWidth);
                }
            } else {
                g.setColor(seg[3]);
                g.fillRect(seg[0], seg[1], seg[2], lineWidth);
            }
            seg[0] += stepSize;
            if (seg[0] > rectX + rectWidth) {
                seg[1] = seg[1] + ((seg[0] - rectX) - rectWidth);
                seg[0] = rectX + rectWidth;
            }
        } else if (seg[1] == rectY + rectHeight && seg[0] > rectX) {
            if (seg[0] - seg[2] < rectX) {
                int bottomPart = seg[0] - rectX;
                g.setColor(seg[3]);
                g.fillRect(rectX, rectY + rectHeight, bottomPart, lineWidth);
                int sidePart = seg[2] - bottomPart;
                if (sidePart <= rectHeight) {
                    g.setColor(seg[3]);
                    g.fillRect(rectX, (rectY + rectHeight) - sidePart, lineWidth, sidePart);
                } else {
                    g.setColor(seg[3]);
                    g.fillRect(rectX, rectY, lineWidth, rectHeight);
                    int topPart = sidePart - rectHeight;
                    g.fillRect(rectX, rectY, topPart, lineWidth);
                }
            } else {
                g.setColor(seg[3]);
                g.fillRect(seg[0] - seg[2], seg[1], seg[2], lineWidth);
            }
            seg[0] -= stepSize;
            if (seg[0] < rectX) {
                seg[1] = seg[1] - (rectX - seg[0]);
                seg[0] = rectX;
            }
        }
    }
}
