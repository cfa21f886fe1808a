/*
 * MIDlet entry point that creates one GameCanvas, shows it on the first start, and keeps static
 * handles so other code can reach them; the static exit closes Hub music, then destroys and
 * notifies the platform.
 */
package com.fenroto.client;

import com.fenroto.engine.Hub;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    public static GameCanvas canvas;
    public static GameMidlet midlet;
    boolean started;

    public GameMidlet() {
        midlet = this;
        canvas = new GameCanvas();
    }

    public void startApp() {
        // startApp runs again after each resume, so the flag sets the display only once.
        if (!started) {
            started = true;
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exit() {
        if (Hub.music != null) {
            Hub.music.close();
            Hub.music = null;
        }
        // midlet is cleared afterwards, so exit must be called only once.
        GameMidlet.midlet.destroyApp(true);
        GameMidlet.midlet.notifyDestroyed();
        midlet = null;
    }

    public void openLink() {
        System.out.println("aaa");
        try {
            GameMidlet.midlet.pauseApp();
            // Any exception from platformRequest is printed, not rethrown.
            GameMidlet.midlet.platformRequest("http://g.10086.cn/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentID=YOUR_CONTENT_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
