package com.fenroto.client;

/**
 * Plain holder of counters. Every field starts at zero or false until something assigns it.
 */
public class Counters {
	public int width, height;
	public int lives;
	public int score;
	public int speed;
	public boolean visible;
}
