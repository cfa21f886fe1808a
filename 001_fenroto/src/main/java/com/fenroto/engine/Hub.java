package com.fenroto.engine;

import com.fenroto.client.Actor;
import com.fenroto.client.MidiPlayer;
import com.fenroto.client.ScriptPlayer;
import com.fenroto.data.TileMap;

import java.util.Random;

public class Hub {
    public static int cameraY;
    public static Actor hero;
    public static int cameraX;
    public static MidiPlayer music;
    public static int[][] trail;
    public static TileMap map;
    public static ScriptPlayer script;
    public static boolean walking;
    public static Hub instance;
    public static Random random;

    public static Hub getInstance() {
        if (instance == null) {
            instance = new Hub();
        }
        return instance;
    }

    static {
        cameraY = 0;
        cameraX = 0;
        trail = new int[16][3];
        random = new Random();
        script = new ScriptPlayer();
    }
}
