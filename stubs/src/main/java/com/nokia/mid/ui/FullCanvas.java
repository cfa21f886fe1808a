/*
 * Stand-in for Nokia UI's com.nokia.mid.ui.FullCanvas (not served by any registry),
 * written for this project on MIDP 2.0: a Canvas that takes the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
