/*
 * Entry point of the MIDlet. The constructor stores the Display and this instance in static fields
 * and builds the main canvas, and startApp shows that canvas. The static helpers reach the MIDlet
 * through instance, so they need the constructor to have run first.
 */
package com.fenroto.client;

import com.fenroto.engine.Hub;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	/**
	 * Indica lo schermo principale
	 */
	public static GameCanvas mainScreen;
	/**
	 * Indica l'istanza corrente
	 */
	public static GameMidlet instance;
	/**
	 * Indica l'oggetto Display di default
	 */
	public static Display display;
	
	
	/**
	 * Costruttore
	 */
	public GameMidlet() {
		super();

		display = Display.getDisplay(this);

		instance = this;
		
		mainScreen = new GameCanvas();
		
	}

	/**
	 * Apri il sito.
	 */
	public void openWebsite() {
		System.out.println("aaa");
		
		try {
			instance.pauseApp();
			instance.platformRequest("http://www.gamestudio.example");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean started;

	public void startApp() {
		// startApp can run again after a pause, and this flag keeps the canvas from being set a
		// second time.
		if (!started) {
			started = true;

			Display.getDisplay(this).setCurrent(mainScreen);
			
		}
	}

	public void pauseApp() {

		System.out.println("asdsadsa");
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void shutdown() {
		// The music held by Hub is closed and cleared before the MIDlet reports itself destroyed.
		if (Hub.music != null) {
			Hub.music.close();
			Hub.music = null;
		}
		

		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public static String getProperty(String key) {
		return instance.getAppProperty(key);
	}
}
