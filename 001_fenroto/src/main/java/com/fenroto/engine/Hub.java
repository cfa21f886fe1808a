package com.fenroto.engine;

import com.fenroto.client.Actor;
import com.fenroto.client.MidiPlayer;
import com.fenroto.client.ScriptPlayer;
import com.fenroto.data.TileMap;

import java.util.Random;

public class Hub {
    public static int caseCount;
    public static Actor menu;
    public static int charCount;
    public static MidiPlayer canvas;
    public static int[][] slots;
    public static TileMap assets;
    public static ScriptPlayer buffers;
    public static boolean flag;
    public static Hub instance;
    public static Random random;

    public static Hub getInstance() {
        if (instance == null) {
            instance = new Hub();
        }
        return instance;
    }

    static {
        caseCount = 0;
        charCount = 0;
        slots = new int[16][3];
        random = new Random();
        buffers = new ScriptPlayer();
    }
}
