package com.fenroto.engine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.fenroto.client.GameCanvas;

public class VerticalScroller {
    String[] lines;
    boolean scrolling;
    Font font;
    int speed;
    int height;
    int width;
    int offset;
    public boolean finished = false;
    int lineHeight;

    public VerticalScroller(String text, int width, int height, int lineHeight, int speed, Font font, boolean startScrolled) {
        if (text == null) {
            return;
        }
        this.width = width;
        this.height = height;
        this.lineHeight = lineHeight;
        this.speed = speed;
        this.font = font;
        this.lines = GraphicsUtil.wrapWithFont(text, this.width - 4, this.font);
        this.offset = 0;
        if (this.lineHeight * this.lines.length > this.height) {
            this.scrolling = true;
            this.offset = this.lineHeight;
        }
        if (startScrolled) {
            this.scrolling = true;
            this.offset = this.height;
        }
    }

    public void update() {
        if (this.scrolling) {
            this.offset -= this.speed;
            if (this.offset <= -this.lineHeight * this.lines.length) {
                this.offset = this.height;
                this.finished = true;
            }
        }
    }

    public void startScroll() {
        this.scrolling = true;
    }

    public void reset() {
        this.offset = 0;
        this.scrolling = false;
    }

    public void stopScroll() {
        this.scrolling = false;
    }

    public void drawScrolling(Graphics graphics, int gap, int y, int color, int outlineColor) {
        graphics.setClip(240 - this.width >> 1, y, this.width, this.height);
        graphics.setFont(this.font);
        int startLine = -this.offset / this.lineHeight;
        if (startLine < 0) {
            startLine = 0;
        }
        int endLine = (this.height - this.offset) / this.lineHeight + 1;
        if (endLine > this.lines.length - 1) {
            endLine = this.lines.length - 1;
        }
        if (this.lines.length != 1) {
            for (int line = startLine; line <= endLine; ++line) {
                GraphicsUtil.drawOutlinedString(graphics, this.lines[line], 240 - this.width >> 1, y + this.lineHeight * line + this.offset, color, outlineColor);
            }
        } else {
            GraphicsUtil.drawOutlinedString(graphics, this.lines[0], 120 - this.font.stringWidth(this.lines[0]) / 2, y + this.offset, color, outlineColor);
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public boolean drawStatic(Graphics graphics) {
        if (finished) {
            return true;
        }
        int x = 240 - this.width >> 1;
        int y = 320 - this.height >> 1;
        graphics.setClip(x, y, this.width, this.height);
        graphics.setFont(this.font);
        graphics.setColor(0);
        for (int i = 0; i < this.lines.length; ++i) {
            graphics.drawString(this.lines[i], x + 2, y + this.lineHeight * i + this.offset, 20);
        }
        graphics.setClip(0, 0, 240, 320);
        return false;
    }
}
