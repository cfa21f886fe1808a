/*
 * Animates one small coloured particle that enters from the top or left edge and moves diagonally,
 * the same way as FallingLeaf but drawn from pixel arrays with drawRGB. The constructor picks a
 * start point, a speed of 1 to 4 per axis, one of three shapes and one palette colour.
 * drawAndAdvance draws, moves, and reports when the particle has passed the right or bottom edge.
 */
package com.fenroto.client;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * 粒子特效类：从上边或左边斜向飞过屏幕的小光点。
 *
 */
public class Sparkle {
    private int posX, posY, velX, velY;
    private int[] pixels;
    private int shape;
    private static Random random = new Random();
    private static final int[] palette = new int[]{
            0x88CC0000, // 红
            0x66303030, // 深灰
            0x88FF9911, // 橙
    };

    public Sparkle() {
        // Randomly choose top and left sides
        if(((random.nextInt() >>> 1) % 2) == 0) {
            posX = (random.nextInt() >>> 1) % 160;
            posY = 0;
        } else {
            posX = 0;
            posY = (random.nextInt() >>> 1) % 213;
        }
        velX = ((random.nextInt() >>> 1) % 4) + 1;
        velY = ((random.nextInt() >>> 1) % 4) + 1;
        
        // Determine the shape this sparkle will take.
        shape = ((random.nextInt() >>> 1) % 3);
        
        // The array length matches the widest run the shape draws: 2 for the 2 x 2 square, 3 for
        // the small cross, 5 for the large one.
        if(shape == 0) {
            pixels = new int[2];
        } else if(shape == 1) {
            pixels = new int[3];
        } else {
            pixels = new int[5];
        }
        
        // Assign the palette RGB value.
        int color = palette[((random.nextInt() >>> 1) % palette.length)];
        for(int i = 0; i < pixels.length; i++) {
            pixels[i] = color;
        }
    }

    public boolean drawAndAdvance(Graphics g) {
        boolean isOffscreen = false;
        // At a speed of 2 or more on either axis, one extra pixel half a step behind the particle
        // gives a short trail.
        if((velX >= 2) || (velY >= 2)) {
            g.drawRGB(pixels, 0, 0, posX - velX / 2, posY - velY / 2, 1, 1, true);
        }
        if(shape == 0) {
            // With a scan length of 0, each drawn row reads the same start of the array, so one
            // row of pixels fills every line of the block.
            g.drawRGB(pixels, 0, 0, posX, posY, 2, 2, true);
        } else if(shape == 1) {
            g.drawRGB(pixels, 0, 0, posX + 1, posY, 1, 3, true);
            g.drawRGB(pixels, 0, 0, posX, posY + 1, 3, 1, true);
        } else {
            // A 5-pixel vertical bar, a 3 x 3 centre and a 5-pixel horizontal bar together form
            // the large cross.
            g.drawRGB(pixels, 0, 0, posX + 2, posY, 1, 5, true);
            g.drawRGB(pixels, 0, 0, posX + 1, posY + 1, 3, 3, true);
            g.drawRGB(pixels, 0, 0, posX, posY + 2, 5, 1, true);
        }
        posX += velX;
        posY += velY;
        // Only the right and bottom edges end the particle, since both velocities are always
        // positive.
        if((posX > 240) || (posY > 320)) {
            isOffscreen = true;
        }
        return isOffscreen;
    }
}
