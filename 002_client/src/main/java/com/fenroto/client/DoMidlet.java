/*
 * Runs the MIDlet lifecycle: the first start builds a canvas, makes it the current display and
 * starts its thread, and a pause is passed on to it. Static helpers use the shared instance to
 * exit or to hand a URL to the platform.
 */
package com.fenroto.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class DoMidlet extends MIDlet
{
  /**
   * Set by the constructor so the static helpers can reach the running MIDlet.
   */
  public static DoMidlet instance;
  public boolean started;
  public GameCanvas screen;
  
  public DoMidlet()
  {
    instance = this;
  }
  
  public void startApp() {
    new GameCanvas(this);
	
	
    // startApp is called again on each resume, so this flag keeps the canvas and its thread from
    // being created twice.
    if(!started) {
      started = true;
      screen = new GameCanvas();
      Display.getDisplay(this).setCurrent(screen);
      screen.startThread();
    }
  }
  
  public void pauseApp() {
    screen.hideNotify();
  }
  
  public void destroyApp(boolean unconditional) {}
  
  public static void destroy()
  {
    try {
      instance.destroyApp(true);
      instance.notifyDestroyed();
      // Cleared after exit, so a later call to either static helper throws and is caught and
      // printed.
      instance = null;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public static void requestPlatform(String url) {
    try {
      instance.platformRequest(url);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void startAppBackup(DoMidlet midlet) {
    if (!started) {
      started = true;
      screen = new GameCanvas();
      Display.getDisplay(this).setCurrent(screen);
      screen.startThread();
    }
  }
}
