package com.fenroto.client;

import com.fenroto.engine.Hub;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class RevolutionMidlet extends MIDlet {

	public static int startCount = 0;

	public static RevolutionMidlet instance;

	public static GameCanvas canvas;

	public static Display display;

	public void startApp() throws MIDletStateChangeException {
		// startApp is called again after every resume, so startCount keeps the GameCanvas and its
		// thread from being created more than once.
		if (startCount == 0) {
		// first start of the MIDlet
			new GameCanvas(this).startThread();
			startCount += 1;
		}
		else {
		// we have been paused and resume now
			showCanvas();
		}
	}

	public void pauseApp() {
		// During the start-up splash there is no game canvas yet.
		if (canvas != null) {
			canvas.hideNotify();
		}
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void exitApp() {
		if (Hub.music != null) {
			Hub.music.close();
			Hub.music = null;
		}
		// Hub.music is closed before notifyDestroyed. instance is cleared last, so init must have
		// run before exitApp is called.
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public void init() {

		instance = this;

		canvas = new GameCanvas();
		display = Display.getDisplay(this);

	}

	public void showCanvas() throws MIDletStateChangeException {
		display.setCurrent(canvas);
	}

	public void reinit() {
		init();
	}

	public void resume() throws MIDletStateChangeException {
		showCanvas();
	}
}
