/*
 * Stand-in for Nokia UI's com.nokia.mid.ui.DirectGraphics (not served by any registry),
 * written for this project on MIDP 2.0 with only the members the game calls:
 * drawImage with flips and rotations (done through Graphics.drawRegion) and getPixels,
 * which reads back the image that a MicroEmulator Graphics draws on.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import org.microemu.device.DisplayGraphics;

public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;
    public static final int TYPE_INT_8888_ARGB = 8888;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** Rotation (counter-clockwise) first, then the vertical, then the horizontal flip. */
    private static int toTransform(int manipulation) {
        int rotation = (manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL)) % 360;
        boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
        boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
        if (flipH && flipV) {
            rotation = (rotation + 180) % 360;
            flipH = flipV = false;
        }
        switch (rotation) {
            case ROTATE_90:
                return flipH ? Sprite.TRANS_MIRROR_ROT90 : flipV ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
            case ROTATE_180:
                return flipH ? Sprite.TRANS_MIRROR_ROT180 : flipV ? Sprite.TRANS_MIRROR : Sprite.TRANS_ROT180;
            case ROTATE_270:
                return flipH ? Sprite.TRANS_MIRROR_ROT270 : flipV ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
            default:
                return flipH ? Sprite.TRANS_MIRROR : flipV ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE;
        }
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = toTransform(manipulation);
        boolean turned = transform == Sprite.TRANS_ROT90 || transform == Sprite.TRANS_ROT270
                || transform == Sprite.TRANS_MIRROR_ROT90 || transform == Sprite.TRANS_MIRROR_ROT270;
        int w = turned ? img.getHeight() : img.getWidth();
        int h = turned ? img.getWidth() : img.getHeight();
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The format argument is ignored here, and the pixels always come as getRGB's ARGB ints from
     * the image under a MicroEmulator DisplayGraphics. Nokia's getPixels writes them in the format
     * asked for.
     */
    public void getPixels(int[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
        ((DisplayGraphics) g).getImage().getRGB(pixels, offset, scanlength, x, y, width, height);
    }
}
