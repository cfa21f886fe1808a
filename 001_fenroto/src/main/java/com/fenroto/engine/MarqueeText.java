package com.fenroto.engine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.fenroto.client.GameCanvas;

public class MarqueeText {
    private String text;
    private int offset;
    private boolean running;
    private boolean done;
    private int width;
    private int speed;

    public MarqueeText(String text, int width, int speed) {
        this.text = text;
        this.offset = 0;
        this.width = width;
        this.speed = speed;
        this.running = false;
        this.done = false;
    }

    public void start() {
        this.running = true;
    }

    public void reset() {
        this.offset = 0;
        this.running = false;
        this.done = false;
    }

    public void stop() {
        this.running = false;
    }

    public boolean isDone() {
        return this.done;
    }

    public void setText(String text) {
        this.text = text;
        this.offset = 0;
        this.running = false;
        this.done = false;
    }

    public String getText() {
        return this.text;
    }

    public void resetOffset() {
        this.offset = -(this.width / this.speed + 1);
    }

    public void tick() {
        if (this.text == null) {
            return;
        }
        if (this.running) {
            ++this.offset;
        }
    }

    public void draw(Graphics graphics, int x, int y, int color, int outlineColor) {
        if (this.text == null) {
            return;
        }
        Font font = graphics.getFont();
        graphics.setClip(x, y, this.width, font.getHeight());
        int textWidth = font.stringWidth(this.text);
        if (textWidth <= this.width) {
            GraphicsUtil.drawOutlinedString(graphics, this.text, x, y, color, outlineColor);
        } else {
            int displayWidth = this.offset * this.speed;
            if (displayWidth >= textWidth) {
                this.done = true;
                this.offset = -(this.width / this.speed + 1);
            }
            GraphicsUtil.drawOutlinedString(graphics, this.text, x - displayWidth, y, color, outlineColor);
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
}
