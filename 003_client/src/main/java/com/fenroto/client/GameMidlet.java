/*
 * Entry point: the constructor stores this MIDlet, its Display and a new GameCanvas in static
 * fields, which the static exit and getProperty helpers then use.
 */
package com.fenroto.client;

import com.fenroto.engine.Hub;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	public static GameCanvas screen;
	public static GameMidlet midlet;
	public static Display display;

	boolean started;

	public GameMidlet() {
		super();
		display = Display.getDisplay(this);
		GameMidlet.midlet = this;
		screen = new GameCanvas();
	}

	public void openWebsite(){
		System.out.println("aaa");
		try {
			midlet.pauseApp();
			// Any failure in the device request is printed and ignored.
			midlet.platformRequest("http://wap.portal.example/?from=game");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startApp() {
		// The flag keeps a later startApp call, such as a resume after a pause, from setting the
		// canvas again.
		if (!this.started) {
			this.started = true;
			Display.getDisplay(this).setCurrent(screen);
		}
	}

	public void pauseApp() {
		System.out.println("asdsadsa");
	}

	public void destroyApp(boolean unconditional) {

	}

	public static void exit() {
		// Release the shared game resource before shutting down
		if (Hub.music != null) {
			Hub.music.close();
			Hub.music = null;
		}
		GameMidlet.midlet.destroyApp(true);
		GameMidlet.midlet.notifyDestroyed();
		// Cleared only after destroyApp and notifyDestroyed, since both calls go through this
		// field.
		GameMidlet.midlet = null;
	}

	public static String getProperty(String key) {
		return midlet.getAppProperty(key);
	}
}
