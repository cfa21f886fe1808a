/*
 * Animates one leaf that enters from the top or left edge and drifts diagonally down and right.
 * The constructor picks a start point, a speed on each axis and one of four regions of a shared
 * leaf image. The owner calls drawAndAdvance once per frame and drops the leaf when it returns
 * true. The image is loaded lazily into a static field, so all leaves share it.
 */
package com.fenroto.client;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.fenroto.engine.GraphicsUtil;

/**
 * 落叶特效类：落叶效果。
 *
 */
public class FallingLeaf {

    // The position and directional velocity of the leaf.
    private int posX;
    private int posY;
    private int velX;
    private int velY;
    
    // The actual leaf source graphic.
    public static Image leafImage;

    // The type of leaf that this leaf is. (4 different types)
    private int type;
    
    // The source coordinates and dimensions of the leaf graphic.
    private int srcX = 0;
    private int srcY = 0;
    private int srcWidth = 0;
    private int srcHeight = 0;
    
    private static Random random = new Random();

    public FallingLeaf() {
        loadImage();
        // The unsigned shift makes each random value non-negative, so the remainders stay in
        // range: either x 0 to 159 on the top edge or y 0 to 212 on the left edge.
        if (((random.nextInt() >>> 1) % 2) == 0) {
            posX = (random.nextInt() >>> 1) % 160;
            posY = 0;
        } else {
            posX = 0;
            posY = (random.nextInt() >>> 1) % 213;
        }
        // Each axis moves 1 to 4 pixels per frame, so the leaf always travels down and to the
        // right.
        velX = ((random.nextInt() >>> 1) % 4) + 1;
        velY = ((random.nextInt() >>> 1) % 4) + 1;
        
        type = ((random.nextInt() >>> 1) % 4);
        
        // Determine the dimensions of the leaf's source
        // image based on its type.
        switch(type) {
            // Each type selects a fixed source rectangle within leafImage.
            case 0:
                srcX = 1;
                srcY = 0;
                srcWidth = 11;
                srcHeight = 12;
                break;
            case 1:
                srcX = 14;
                srcY = 1;
                srcWidth = 10;
                srcHeight = 8;
                break;
            case 2:
                srcX = 28;
                srcY = 2;
                srcWidth = 10;
                srcHeight = 8;
                break;
            case 3:
                srcX = 40;
                srcY = 1;
                srcWidth = 12;
                srcHeight = 9;
                break;
        }
    }

    /**
     * The leaf is drawn before it moves, so the first frame shows the start point.
     */
    public boolean drawAndAdvance(Graphics g) {
        loadImage();
        boolean isOffscreen = false;
        
        GraphicsUtil.drawImageClipped(g, leafImage, srcX, srcY, srcWidth, srcHeight, posX, posY);

        posX += velX;
        posY += velY;
        // Only the right and bottom edges end the leaf, which is enough because both velocities
        // are always positive.
        if((posX > 240) || (posY > 320)) {
            isOffscreen = true;
        }
        return isOffscreen;
    }

    private void loadImage() {
        // A failed load prints the error and leaves leafImage null, so the next call tries again.
        if (leafImage == null) {
            try {
                leafImage = Image.createImage("/leaf.png");
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
