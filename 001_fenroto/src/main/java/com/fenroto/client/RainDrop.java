package com.fenroto.client;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Public class for drawing an animated rainfall on the screen.
 */
public class RainDrop {
    private int posX;
    private int posY;
    private int velocity;
    private int size;
    private static Random random = new Random();
    private static final int GRAVITY = 10;
    private static final int[] palette = {
            0xCCCCCCCC, // 浅白灰
            0x88FFFFFF, // 半透明白
    };
    private int[] pixel = new int[1];

    /**
     * Public constructor for initializing and starting the rain drop at a random
     * horizontal position.
     */
    public RainDrop() {
        // The streak is 32 to 47 px long and starts fully above the screen. The starting speed is
        // 16 to 47.
        size = ((random.nextInt() >>> 1) % 16) + 32;
        posX = (random.nextInt() >>> 1) % 240;
        posY = -size;
        velocity = ((random.nextInt() >>> 1) % 32) + 16;

        // One colour with scanlength 0 draws a 1 px wide column, size rows tall.
        pixel[0] = palette[((random.nextInt() >>> 1) % palette.length)];
    }

    /**
     * Public method for drawing the rain drop at the new position, and advancing
     * gravity.
     * 
     * @param g
     *            Graphics object to draw this rain drop to.
     * @return true once the rain drop has left the bottom of the screen. Else, false.
     */
    public boolean drawAndAdvance(Graphics g) {
        // Speed grows by 10 each frame. Example: size 32 and speed 16 go from y -32 to -6, then
        // 30.
        boolean isOffscreen = false;

        // Draw the raindrop.
        g.drawRGB(pixel, 0, 0, posX, posY, 1, size, true);

        // Advance the velocity.
        velocity += GRAVITY;

        // Advance the y position.
        posY += velocity;

        // Lastly, check to see if the bottom of this rain drop on the screen.
        if ((posY - size) >= 320) {
            // True only once the top is more than size px past row 320.
            isOffscreen = true;
        }

        return isOffscreen;
    }

    /**
     * 仅移动粒子位置，不绘制。
     * @return true once the rain drop has left the bottom of the screen. Else, false.
     */
    public boolean advance() {
        // Same motion as drawAndAdvance without drawing, so both must change together.
        boolean isOffscreen = false;

        // Advance the velocity.
        velocity += GRAVITY;

        // Advance the y position.
        posY += velocity;

        // Lastly, check to see if the bottom of this rain drop on the screen.
        if ((posY - size) >= 320) {
            isOffscreen = true;
        }
        return isOffscreen;
    }
}
