package com.fenroto.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * DoMidlet builds the game's canvas without the start-up splash, so the game's resource gate stays
 * closed: loading /ma.pak fails and the emulator gives up the MIDlet.
 */
public class DoMidletTest {

    @Test
    public void startStopsAtTheClosedResourceGate() {
        Emulator.start("com.fenroto.client.DoMidlet");
        assertNotNull("the MIDlet was constructed", DoMidlet.instance);
        assertNull("no game screen", DoMidlet.instance.screen);
        assertFalse("the emulator went back to its launcher", MIDletBridge.getCurrentMIDlet() instanceof DoMidlet);
    }
}
