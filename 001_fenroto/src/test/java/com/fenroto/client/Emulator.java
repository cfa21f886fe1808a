/*
 * Runs MicroEmulator inside the test JVM with no window, so JUnit tests can start the game's
 * MIDlet, send it keys and pointer events, and read back pixels it painted. start builds an
 * EmulatorContext whose display component is the shared screen, passes it to Common with in-memory
 * record stores, the system class loader and a 240 by 320 device, and then starts the MIDlet. key,
 * drain and waitFor keep the test in step with the emulator's event thread, and waitFor polls game
 * state. display and pixel depend on start having run, because they read the current MIDlet's
 * bridge and the screen image.
 */
package com.fenroto.client;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** MicroEmulator in the test JVM, headless, as org.microemu.app.Headless sets it up. */
public class Emulator {

    /**
     * Codes passed straight to DisplayAccess keyPressed and keyReleased: the arrows, fire and the
     * two soft keys are negative, while a digit key is sent as its character code, as SaveLoadTest
     * does with '0'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    /**
     * Static, so every start in this JVM paints into the same component, and pixel reads whatever
     * the latest MIDlet drew.
     */
    public static final NoUiDisplayComponent screen = new NoUiDisplayComponent();

    /** Constructs the MIDlet and runs its startApp, as the emulator does. */
    public static MIDlet start(String midletClass) {
        // Set before the J2SE input, display and font classes below are created, so their AWT use
        // needs no real display.
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return screen;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Names resolve against the running MIDlet's class, so "/main.mid" and the packs
                // are found at the class path root.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        Common common = new Common(context);
        // "--rms memory" keeps record stores only for this JVM's life, and "--resizableDevice 240
        // 320" sets the screen size that the tests' pixel and pointer coordinates assume.
        common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", midletClass)),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        common.initMIDlet(true);
        return MIDletBridge.getCurrentMIDlet();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the emulator's event queue has run everything queued before this call. */
    public static void drain() {
        CountDownLatch latch = new CountDownLatch(1);
        // callSerially runs the countdown after the events already queued, so reaching it means
        // those events were handled.
        display().getDisplay().callSerially(latch::countDown);
        try {
            // The boolean result of await is not checked, so drain returns after at most 5 seconds
            // whether or not the marker ran.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses and releases a key through the emulator, then lets the game run one frame. */
    public static void key(int code) {
        display().keyPressed(code);
        drain();
        // Each 150 ms pause leaves the key down, and then up, for a while before the next step.
        sleep(150);
        display().keyReleased(code);
        drain();
        sleep(150);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits up to ms for the condition; fails with the message if it never holds. */
    public static void waitFor(String message, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        // The condition is tested before the deadline, so one that already holds returns at once
        // even when ms is 0.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + message + " (screenState " + GameCanvas.screenState + ")");
            }
            sleep(20);
        }
    }

    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte and leaves 0xRRGGBB; for example, 0xFFFF2020 becomes
        // 0xFF2020.
        return rgb[0] & 0xffffff;
    }
}
