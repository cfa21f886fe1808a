package com.fenroto.client;

/**
 * One track of a scripted walk: the actor, its direction, and the steps taken and allowed. Every
 * field starts at zero or false until something assigns it.
 */
public class Counters {
	public int actorKind, actorId;
	public int stepLimit;
	public int stepCount;
	public int direction;
	public boolean keepFacing;
}
