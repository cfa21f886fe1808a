/*
 * Actor holds one sprite's table-loaded stats, its position and its animation state, and draws it.
 * The constructor reads the kind's row of GameCanvas.heightTable through nextByte in a fixed
 * order, then loads the sheet image. paint turns state into a facing, picks a frame sequence by
 * kind, advances frameIndex and draws one cell of sheet, choosing the row by facing and mode. move
 * and moveClamped shift x and y by step. setAction pauses drawing until animTick reaches waitTime,
 * and paint ends that pause through clearFlags. offsetX is a signed value shared by decayStep,
 * setSpeedIfZero and updateAnim.
 */
package com.fenroto.client;

import com.fenroto.engine.GraphicsUtil;
import com.fenroto.engine.Hub;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {

	/**
	 * The GameCanvas.bobTick value at the last frame advance of a hold-last-frame kind; paint
	 * restarts the sequence when bobTick is exactly 40 past it.
	 */
	private int lastTick;
	public int customValue;
	public int customValue2;

	public int delay = 0;

	public int shadowOffset = 0;

	public int speedTimer;
	public int bobTick;

	public Image sheet;

	public byte turnSpeed;

	public int kind;

	public byte state;

	// frame sequence currently used for drawing
	public byte[] frames;

	/**
	 * Entries are column indices into sheet and are multiplied by frameWidth, so in this sequence
	 * column 0 appears on every other step.
	 */
	public static final byte[] defaultFrames = {0, 1, 0, 2};
	private static final byte[] frames2 = {0, 1};
	private static final byte[] frames95 = {0, 1, 2};
	private static final byte[] frames190 = {0, 0, 1, 1, 0, 0, 1, 1, 1, 1, 2, 2};
	private static final byte[] frames191 = {0, 0, 1, 1, 2, 2, 3, 3};
	private static final byte[] frames189 = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 1, 1, 1, 1, 0, 0};
	private static final byte[] frames187 = {0, 1, 2, 3, 4, 5};
	private static final byte[] frames188 = {0, 1, 2, 3, 4, 5, 6};

	int id;
	int dataPos;
	/**
	 * Starting at -1 makes the first advance in paint land on index 0.
	 */
	int frameIndex = -1;
	/**
	 * Takes values 0 to 3, derived from state in paint; drawSelection and paint's row choice
	 * depend on it.
	 */
	int facing = 1;
	int animSpeed;
	int hp;
	int charge;
	int chargeRate;
	int maxCharge;
	int faceCount;
	int attack;
	int defense;
	int frameWidth;
	int frameHeight;

	public int mode;
	private int subMode;
	int step;

	int travelX;
	int travelY;
	int x;
	int y;
	int spareCounter;
	int hitOffsetX;
	int hitOffsetY;
	int bodyWidth;
	int bodyHeight;
	int animTick;
	int tickCount;
	int lastDrawX;
	int lastDrawY;

	public int offsetX;

	int waitTime;
	int rectX;
	int rectY;
	int rectW;
	int rectH;

	String imagePath;
	public String caption;
	String name;

	public boolean visibleFlag;
	public boolean ready;
	public boolean alive;
	public boolean hidden = false;
	public boolean paused;
	public boolean selectable;
	public boolean active = false;
	public boolean hideUnlessCleared = false;
	public boolean hasShadow = false;
	public boolean highlighted;
	public boolean pinned;

	public int pad;

	public int maxHp;
	public boolean dead;
	public int idleTimer;
	public int statA;
	public int statB;
	public int statC;
	public int period;
	public boolean looping;
	public int counter;
	public int index;
	public String speech;
	public int speechSteps;
	public boolean canTalk;
	public boolean solid;

	// clears travel and position, sets the initial state and the alive and ready flags
	public void resetState() {
		travelY = travelX = y = x = 0;
		// 6 is none of the four direction values -2, -1, 1 and 2, so paint keeps the current
		// facing and move changes nothing until setDirection assigns a direction.
		state = 6;
		alive = true;
		ready = true;
	}

	/**
	 * Returns the entry at dataPos in this kind's row and advances dataPos, so the constructor's
	 * reads must stay in table order; reading past the row's end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int nextByte() {
		return GameCanvas.heightTable[kind][dataPos++];
	}

	public Actor (int kind, int id, boolean viewOnly) {
		this.kind = kind;
		name = GameCanvas.sprNames[this.kind];

		dataPos = 0;
		this.id = id;

		// Only dataPos advances here; the first entry is never stored.
		nextByte(); // first entry is skipped

		animSpeed = nextByte();
		hp = nextByte();
		charge = nextByte();
		chargeRate = nextByte();
		maxCharge = nextByte();
		faceCount = nextByte();
		attack = nextByte();
		defense = nextByte();

		frameWidth = nextByte();
		frameHeight = nextByte();

		// step taken from the table lasts only until the first paint that passes the pause check,
		// which sets it to 4 or 8.
		mode = nextByte();
		subMode = nextByte();
		step = nextByte();

		hitOffsetX = nextByte();
		hitOffsetY = nextByte();
		bodyWidth = nextByte();
		bodyHeight = nextByte();

		imagePath = "/" + GameCanvas.fighterNames[this.kind];

		boolean fileExists = GameCanvas.levelPak.contains(imagePath);
		// When battleResult is -1 the sheet stays null, and paint then draws at most the kind 18
		// to 28 shadow ellipse.
		if (GameCanvas.battleResult != -1) {
			sheet = GameCanvas.loadImage(fileExists, imagePath);
		}

		// Runs after the table reads, so every new actor starts at 0,0 with state 6.
		resetState();
	}

	public void drawSelection(Graphics g, int dx, int dy) {
		// Only kind 100 gets a frame: 40 by 54 for facings 0 and 1, turned to 54 by 40 for facings
		// 2 and 3. With facing 0 and frameWidth 48, rectX is x+dx+24-20, which is x+dx+4.
		if (kind == 100) {
			int xr = 40;
			int yr = 54;
			int yy = 8;
			g.setClip(0, 0, 400, 400);
			if (facing == 0) {
				rectX = x + dx + (frameWidth / 2) - (xr / 2);
				rectY = y + dy + (frameHeight - yr + yy);
				rectW = xr;
				rectH = yr;
			} else if (facing == 1) {
				rectX = x + dx + (frameWidth / 2) - (xr / 2);
				rectY = y + dy + (frameHeight - bodyHeight - yy);
				rectW = xr;
				rectH = yr;
			} else if (facing == 2) {
				rectX = x + dx + frameWidth - yr + yy;
				rectY = y + dy + frameHeight - (bodyHeight / 2) - (xr / 2);
				rectW = yr;
				rectH = xr;
			} else if (facing == 3) {
				rectX = x + dx - yy;
				rectY = y + dy + frameHeight - (bodyHeight / 2) - (xr / 2);
				rectW = yr;
				rectH = xr;
			}
			g.setColor(0xfff000);
			// blinking frame
			if (GameCanvas.bobTick % 16 > 1)
				g.drawRect(rectX, rectY, rectW, rectH);
		}
	}

	public void drawBadge(Graphics g, int cameraX, int cameraY) {
		// biaoImage is read as ten equal cells and chapterCount picks cell chapterCount-1. With a
		// width of 200 and chapterCount 3, the source x is 2*20=40. The badge is drawn 8 px right
		// of and 19 px above the actor.
		if (kind == GameCanvas.specialKind && GameCanvas.chapterCount > 0) {
			GraphicsUtil.drawRotatedRegion(g, GameCanvas.biaoImage, (GameCanvas.chapterCount - 1) * (GameCanvas.biaoImage.getWidth() / 10), 0, (GameCanvas.biaoImage.getWidth() / 10), GameCanvas.biaoImage.getHeight(), 0, x + cameraX + 8, y + cameraY - 19);
		}
	}

	private boolean isListed() {
		// Linear scan that returns true when any script track names this kind.
		for (int i = 0; i < ScriptPlayer.tracks.length; i++) {
			if (kind == ScriptPlayer.tracks[i].actorKind) {
				return true;
			}
		}
		return false;
	}

	public void paint(Graphics g, int cameraX, int cameraY) {
		if (hidden)
			return;

		if (animTick > 9999) {
			animTick = 0;
		}
		// A position change since the last paint adds 100 to animTick, which brings a paused actor
		// closer to its waitTime.
		if (this.lastDrawX != x || this.lastDrawY != y)
			animTick += 100;
		int shadowX = x + cameraX + hitOffsetX;
		int shadowY = y + cameraY + hitOffsetY;

		// the player kinds are not drawn here while a cleared flag is set
		if (!GameCanvas.cleared[0] && !GameCanvas.cleared[1] && !GameCanvas.cleared[2]
				|| kind != 1 && kind != 2 || !active) {
			// Returns before lastDrawX and lastDrawY are updated.
			if (hideUnlessCleared && !GameCanvas.cleared[0])
				return;
			g.setColor(0x0);
			// Only kinds 18 to 28 get a filled black ellipse at the body box.
			if (kind >= 18 && kind <= 28)
				g.fillArc(shadowX, shadowY + 2, bodyWidth, bodyHeight - 2, 0, 360);
			int shakeOffset = 0;
			// shake
			if (ready && mode == 4 && subMode == 1 && GameCanvas.screenState == 18) {
				shakeOffset = animTick % 2;
			}
			// While paused with animTick below waitTime, nothing is drawn this call, but the last
			// draw position is still recorded.
			if (animTick >= waitTime || !paused) {

				clearFlags();

				int transform = 0;
				// State 2 reuses facing 3's rows with transform 2 passed to drawRotatedRegion;
				// every other facing passes transform 0.
				switch (state) {
					case -2:
						facing = 2;
						break;
					case -1:
						facing = 0;
						break;
					case 1:
						facing = 1;
						break;
					case 2:
						facing = 3;
						transform = 2;
						break;
				}

				int animating = 0;
				int alwaysAnimating = 0;
				int holdLastFrame = 0;

				if (Hub.walking && active)
					animating = 1;

				if (GameCanvas.scriptedWalk && isListed()) {
					animating = 1;
				}

				if (GameCanvas.scriptedWalk && ScriptPlayer.tracks[0].stepCount == 0 && (kind == 1 || kind == 2)
						&& active)
					animating = 1;

				if (kind == 95 || kind == 105 || kind == 106 || kind == 170 || kind == 187 || kind == 190 || kind == 191) {
					alwaysAnimating = 1;
					animating = 1;
				}

				if (kind == 188 || kind == 189) {
					holdLastFrame = 1;
					animating = 1;
				}

				if (ScriptPlayer.getVariable("s") == 51 && kind == 100) {
					animating = 1;
				}

				// Sets step on each call that passes the pause check, so the movement speed
				// follows script variable s.
				if (ScriptPlayer.getVariable("s") == 99) step = 4; else step = 8;

				// Outside screen state 18 the walking flag is cleared, yet alwaysAnimating kinds
				// still cycle because the frame reset below also checks alwaysAnimating.
				if (GameCanvas.screenState != 18) {
					animating = 0;
					Hub.walking = false;
				}

				// Player kinds return before drawing and before the last draw position is saved.
				if (ScriptPlayer.getVariable("s") == 99 && (kind == 1 || kind == 2) && active) return;

				// Kinds 95, 106 and 170 share frames95; any kind not named here uses
				// defaultFrames.
				if (kind != 95 && kind != 106 && kind != 170) {
					if (kind == 190) {
						frames = frames190;
					} else if (kind == 191) {
						frames = frames191;
					} else if (kind == 105) {
						frames = frames2;
					} else if (kind == 187) {
						frames = frames187;
					} else if (kind == 188) {
						frames = frames188;
					} else if (kind == 189) {
						frames = frames189;
					} else {
						frames = defaultFrames;
					}
				} else {
					frames = frames95;
				}

				// these kinds hold the last frame for 40 ticks before restarting
				if (holdLastFrame != 0) {
					// Once at the last index, the index stays there until bobTick minus lastTick
					// equals 40; each earlier step records lastTick.
					if (frameIndex == (frames.length - 1)) {
						if (GameCanvas.bobTick - lastTick == 40)
							frameIndex = 0;
					} else {
						lastTick = GameCanvas.bobTick;
						frameIndex += 1;
					}
				} else {
					frameIndex += 1;
				}
				if (frameIndex >= frames.length)
					frameIndex = 0;

				// Frame 0 is held unless animating is set and subMode is not 1. alwaysAnimating kinds
				// always animate.
				if ((subMode == 1 || animating == 0) && alwaysAnimating == 0)
					frameIndex = 0;

				if (sheet != null) {
					// These kinds and the hold kinds always draw from row 0, whatever the facing.
					if (alwaysAnimating != 0) {
						GraphicsUtil.drawRotatedRegion(g, sheet, frames[frameIndex] * frameWidth, 0, frameWidth, frameHeight, transform, x + cameraX, y + cameraY - shakeOffset);
						return;
					}
					if (holdLastFrame != 0) {
						GraphicsUtil.drawRotatedRegion(g, sheet, frames[frameIndex] * frameWidth, 0, frameWidth, frameHeight, transform, x + cameraX, y + cameraY - shakeOffset);
						return;
					}
					// kinds 0 and 2 are shifted one pixel right or left, but only where shiftedX is
					// used.
					int shiftedX = x + cameraX;
					if (kind == 0)
						shiftedX = x + cameraX + 1;
					else if (kind == 2)
						shiftedX = x + cameraX - 1;
					// Row choice: facing 0 uses row 1 in mode 4 and otherwise row 0. Facing 1 uses
					// row 0. Facings 2 and 3 use row 2 in mode 4, row 1 in mode 2 and otherwise
					// row 0.
					if (facing == 0) {
						if (mode == 4) {
							GraphicsUtil.drawRotatedRegion(g, sheet, frames[frameIndex] * frameWidth, frameHeight, frameWidth, frameHeight, transform, shiftedX, y + cameraY - shakeOffset);
						} else {
							GraphicsUtil.drawRotatedRegion(g, sheet, frames[frameIndex] * frameWidth, 0, frameWidth, frameHeight, transform, x + cameraX, y + cameraY - shakeOffset);
						}
					}
					if (facing == 1) {
						GraphicsUtil.drawRotatedRegion(g, sheet, frames[frameIndex] * frameWidth, 0, frameWidth, frameHeight, transform, shiftedX, y + cameraY - shakeOffset);
					}

					if (facing == 2 || facing == 3) {
						if (mode == 4)
							GraphicsUtil.drawRotatedRegion(g, sheet, frames[frameIndex] * frameWidth, frameHeight * 2, frameWidth, frameHeight, transform, x + cameraX, y + cameraY - shakeOffset);
						else if (mode == 2)
							GraphicsUtil.drawRotatedRegion(g, sheet, frames[frameIndex] * frameWidth, frameHeight, frameWidth, frameHeight, transform, x + cameraX, y + cameraY - shakeOffset);
						else
							GraphicsUtil.drawRotatedRegion(g, sheet, frames[frameIndex] * frameWidth, 0, frameWidth, frameHeight, transform, x + cameraX, y + cameraY - shakeOffset);
					}
				}
			}

			// Compared at the start of the next paint to detect movement.
			this.lastDrawX = x;
			this.lastDrawY = y;
		}
	}

	/**
	 * Anchor 17 is Graphics.HCENTER|TOP. The bob term 2*((bobTick/2)%3) runs 0,0,2,2,4,4 and then
	 * repeats.
	 */
	public void paintShadow(Graphics gg, int npcScreenX, int npcScreenY, SpriteSheet imgAttack) {
		if (hasShadow) {
			bobTick += 1;
			if (bobTick > 1000)
				bobTick = 0;
			if (!GameCanvas.musicOn && !GameCanvas.restartFlag && !GameCanvas.retreating && !GameCanvas.backPhase && !GameCanvas.showStatus)
				gg.drawImage(GameCanvas.attackImage, npcScreenX + offsetX, npcScreenY - imgAttack.getHeight(0, 0) - GameCanvas.attackImage.getHeight() - 4 + 2 * ((bobTick / 2) % 3), 17);
		}
	}

	/**
	 * Shrinks the magnitude by one and makes odd results negative. Starting from 5, successive
	 * calls return 4, -3, 2, -1, 0.
	 */
	public int decayStep() {
		if (offsetX == 0)
			return offsetX;
		offsetX = Math.abs(offsetX);
		offsetX -= 1;
		if ((offsetX % 2) == 1)
			offsetX = -offsetX;
		return offsetX;
	}

	public void setSpeedIfZero(int v) {
		// Also overwrites a negative offsetX, not only zero.
		if (offsetX <= 0)
			offsetX = v;
	}

	public void updateAnim(Graphics gg, int x, int y) {
		// Java's % keeps the sign, so only positive odd values are flipped here.
		if ((offsetX % 2) == 1)
			offsetX = -offsetX;

		if (animTick > 10000) {
			animTick = 0;
		}
		animTick += 100;

		if (tickCount > 1000)
			tickCount = 0;
		tickCount += 1;
		gg.setColor(0x0);

		if (active) {
			// This wraps at 8 whatever frames sequence paint last chose.
			frameIndex += 1;
			if (frameIndex == 8)
				frameIndex = 0;
			if (!paused && (!GameCanvas.frontPhase || GameCanvas.activeUnitIds[0] != 0 || kind != 0)
					&& GameCanvas.itemReady
					&& GameCanvas.activeUnitIds[0] >= 0
					&& kind == GameCanvas.activeUnitIds[0]
					&& GameCanvas.cursorX2 < 15) {
				// count shown boxes
				int boxCount = 0;
				if (GameCanvas.attackBonus[GameCanvas.activeUnitIds[0]] > 0)
					boxCount += 1;
				if (GameCanvas.defenseBonus[GameCanvas.activeUnitIds[0]] > 0)
					boxCount += 1;
				if (GameCanvas.expValues[GameCanvas.activeUnitIds[0]] > 0)
					boxCount += 1;
				// cursorX2 grows by 2 per qualifying call while it is below 15. Starting at 0, it
				// takes eight calls to reach 16 and stop.
				GameCanvas.cursorX2 += 2;
			}
			if (animTick < waitTime && paused) {
			}
			if (hasShadow) {
				bobTick += 1;
				if (bobTick > 1000)
					bobTick = 0;
				if (!GameCanvas.musicOn && !GameCanvas.restartFlag && !GameCanvas.retreating && !GameCanvas.backPhase && !GameCanvas.showStatus)
					GameCanvas.drawImageAt(gg, GameCanvas.attackImage, x + offsetX + (30 - GameCanvas.attackImage.getWidth()) / 2,
							y - GameCanvas.attackImage.getHeight() - 30 - 4 + 2 * ((bobTick / 2) % 3));
			}
		}
		// Leaves offsetX non-negative, one smaller in magnitude.
		if (Math.abs(offsetX) > 0) {
			offsetX = Math.abs(offsetX);
			offsetX -= 1;
		}
	}

	public boolean containsPoint(int x, int y) {
		// When verifyChecksum7 returns true, no point is reported as inside.
		if (GameCanvas.verifyChecksum7())
			return false;
		if (alive) {
			// Both bounds are inclusive, so the tested box is bodyWidth+1 by bodyHeight+1 pixels.
			if (x >= this.x + hitOffsetX && y >= this.y + hitOffsetY && x <= this.x + hitOffsetX + bodyWidth && y <= this.y + hitOffsetY + bodyHeight)
				return true;
			return false;
		}
		return false;
	}

	public void move(int state) {
		// Counts even for states outside the four directions, which only bump animTick.
		animTick += 1;

		switch (state) {
			case -2:
				x -= step;
				break;
			case -1:
				y -= step;
				break;
			case 1:
				y += step;
				break;
			case 2:
				x += step;
				break;
		}
	}

	/**
	 * travelX and travelY count the distance moved since resetState. The bound is checked before
	 * the step, so a move can overshoot it: with travelX 6, maxX 8 and step 4, the actor ends at
	 * 10.
	 */
	public void moveClamped(int state, int minX, int minY, int maxX, int maxY) {
		switch (state) {
			case -2:
				if (travelX > minX) {
					travelX -= step;
					move(state);
				}
				break;
			case -1:
				if (travelY > minY) {
					travelY -= step;
					move(state);
				}
				break;
			case 1:
				if (travelY < maxY) {
					travelY += step;
					move(state);
				}
				break;
			case 2:
				if (travelX < maxX) {
					travelX += step;
					move(state);
				}
				break;
		}
	}

	// faces the opposite of the given direction
	public void turn(int newState) {
		switch (newState) {
			case -2:
				setDirection(2);
				break;
			case -1:
				setDirection(1);
				break;
			case 1:
				setDirection(-1);
				break;
			case 2:
				setDirection(-2);
				break;
		}
	}

	/**
	 * turnSpeed is always the negation of the new state; values other than the four directions
	 * change nothing.
	 */
	public void setDirection(int newState) {
		switch (newState) {
			case -2:
				state = -2;
				turnSpeed = 2;
				break;
			case -1:
				state = -1;
				turnSpeed = 1;
				break;
			case 1:
				state = 1;
				turnSpeed = -1;
				break;
			case 2:
				state = 2;
				turnSpeed = -2;
				break;
		}
	}

	/**
	 * Also resets the shared GameCanvas.actionDone and selectedItem, so each actor whose pause
	 * ends affects global state.
	 */
	public void clearFlags() {
		paused = false;
		GameCanvas.actionDone = false;
		GameCanvas.selectedItem = -1;
	}

	/**
	 * Only action 0 sets waitTime and zeroes animTick, but every action pauses. With waitTime 300,
	 * three updateAnim calls of +100 each let paint draw again.
	 */
	public void setAction(int action, int waitTimeBegun) {
		switch (action) {
			case 0:
				waitTime = waitTimeBegun;
				animTick = 0;
				break;
		}
		paused = true;
	}

}
