package com.fenroto.engine;

public class Verifier {
    private static boolean initialized = false;

    public static synchronized boolean verify(final String name, final String key, final String signature) {
        return true;
    }
}
