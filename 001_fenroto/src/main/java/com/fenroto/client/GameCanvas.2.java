package com.fenroto.client;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
	boolean exitRequested;
	private int pendingAction;
	private CyclicCounter[] frontAnchors = new CyclicCounter[3];
	private CyclicCounter[] backAnchors = new CyclicCounter[3];
	private Sparkle[] effects = new Sparkle[32];
	private RainDrop[] bullets = new RainDrop[32];

	private FallingLeaf[] bursts = new FallingLeaf[8];
	private boolean redText = false;
	private int animHeight = 0;

	private int effectTimer = 0;

	boolean choicePending = false;

	public static int cachedSizes[];

	com.fenroto.engine.VerticalScroller background;

	com.fenroto.engine.VerticalScroller battleUnit;
	private Thread gameThread;
	public static com.fenroto.engine.ResourcePack bgmPlayer;
	public static com.fenroto.engine.ResourcePack coPak;
	public static Image[] frameImages;
	Image[] cardImages = new Image[3];
	long lastTick;
	int difficulty = 2;
	public static int marginX;
	public static int marginY;
	public static int contentWidth;
	public static int contentHeight;
	public static int lastKey2;
	public static int screenWidth2;
	public static int screenHeight2;
	public static int screenWidth;
	public static int screenHeight;
	public static int offsetX;
	public static int offsetY;
	public static int blinkTick;
	public static final int[] colorTable;
	public int gold = 0;
	public int ammo = 0;
	public int lives = 0;
	public int cursorX = 0;
	public int maxFps = 60;
	public static int[] flags;
	int[] ballPos = new int[]{110,120};

	private int[][] spawnPoints = new int[][] { { 26, 0 }, { 26, 26 }, { 51, 48 },
			{ 16, 70 }, { 41, 91 } };
	public static int chapterCount;
	int randomOffset = 0;

	public static int attackBase;
	public static int combo;
	public static int roundCount;
	int menuIndex;
	int animFrame;
	public static int cooldown;
	public static int battleTurn;
	int speedBase = 20;
	int speedNow = speedBase;

	int[] baseAttack = new int[3];
	int[] baseAttack2 = new int[3];
	int[] baseSpeed = new int[3];
	int[] cooldowns = new int[3];
	int[] iconIds = new int[12];
	int[] iconAlpha = new int[12];

	public int currentLevel2 = -1;
	public int dialogTimer = 0;
	private int holdTimer = 1;
	public int animTimer;
	public int canvasHeight = -1;
	public int enemyQueueTop = -1;
	public static int[] valueTable;
	boolean attackPending = true;
	boolean canUseItem = true;
	boolean overlayShown;
	boolean active = true;
	boolean allTargets = false;
	boolean confirmed = false;

	public boolean finished = false;
	public boolean isBusy = false;
	public static boolean skipAllowed;
	public boolean allyPhase;
	public boolean[] flags3;
	public static boolean autoPlay;
	public boolean rewardPending = true;
	public boolean busy2 = false;
	public static boolean keyHeld;
	public static byte screenState;
	byte[] hintOrder = new byte[] { 1, 0, 2 };
	byte[] keyStates = new byte[] { -1, -1, -1, -1, -1 };
	byte difficulty2 = 0;
	byte button = 1;
	public byte animationIndex = 5;
	public static byte savedScreen;
	public byte lastKey = 0;

	public static byte cursorDirection;

	public static byte[] animFrame3;

	String playerName = "";
	public static String statusText;
	public String subtitle = "";
	public String[] rewardMessages;
	public String[] levelUpMessages;
	boolean gameWon = false;
	boolean bonusEnabled = false;
	String message = "";
	boolean animating = false;
	boolean canContinue = false;
	boolean sfxMuted = false;

	static String[] buttonLabels;

	static final String[] optionItems;

	static final String hintTextOne = "等级要求：";

	public static final String achievementText = "领悟了";

	static final String label = "剧情任务";
	 
	public static String currentMusic;

	Image arrowImage;
	Image logoImage2;
	Image headlineImage;
	Image backgroundImage;
	Image iconImage;
	Image[] buttonImages = new Image[5];
	static Image tempImage;
	public static Image blankImage;
	public static Image biaoImage;
	public static Image adImage;
	public static Image battleBackground;
	public int frameIndex = 0;
	public static short[][] heightTable;
	private static short[][] armTable;
	private static short[][] offsetTable;
	public Image panelImage;
	public Image logoImage3;

	static int battleResult;
	static final byte stateIntro = 8;
	static final byte KEY_DOWN = 31;
	static final byte STATE_TEAM = 110;
	static final byte DEFAULT_SEED = 117;
	public static Vector units;

	public static boolean keyLeft;

	public static boolean busy;

	public static boolean hidePanel;

	public static boolean introPending;

	public static int bobTick;

	int anchorY;

	boolean hasOptions = false;
	public static String[] itemNames;
	public static String[] itemDescriptions;
	public static String[] sprNames;
	public static String[] fighterNames;
	public static String[] skillNames;
	public static String[] itemUseMessages;

	static boolean bossMode;

	public static boolean canEscape;

	private static int nullCount;

	private static int lastError;
	int[] battleStats = new int[3];
	long[] timestamps = new long[3];
	public static int gold2;
	public int selectedIndex2 = 0;

	static byte[] armLevels;

	static int[] itemCounts;

	static int[] availableCounts;

	static byte[] armFlags;

	static int[] armCosts;

	private byte stepSize = 1;
	private byte columns = 2;

	public static int[] unitMaxMp;

	public int timeoutTicks;

	public int timeoutCounter;

	boolean locked;

	public static int shakeX;

	public static int shakeY;

	public static int shakeStep;
	GridMenu bagMenu;
	GridMenu confirmMenu2;
	private int cellSize;
	private long endTime;
	private static long elapsedMs;
	private byte loopMode = 2;
	private int frameBudget;
	private int loadState;
	private int nanoCounter;
	private static int dataCursor;

	protected void hideNotify() {
		// When dataCursor is 1, the first hide only advances it to 2 and leaves the game state
		// untouched.
		if (dataCursor == 1) {
			dataCursor++;
			return;
		}
		if (active == false) {
			return;
		}

		// Music is only stopped when animFrame3[0] is non-zero, and the same check decides in
		// resumeGame whether it restarts.
		if (animFrame3[0] != 0) {
			com.fenroto.engine.Hub.canvas.stopAndRewind();
			com.fenroto.engine.Hub.canvas.close();
			com.fenroto.engine.Hub.canvas = null;
		}
		if (battleResult == -1) {
			introPending = false;
		}

		// The current screen is remembered so resumeGame can restore it. State 105 is shown while
		// paused.
		savedScreen = screenState;
		screenState = 105;
		if (busy) {
			busy = false;
		}

		active = false;
	}

	public void resumeGame() {

		if (active == true) {
			return;
		}
		// battleResult -1 resumes with "/ft.mid" and sets the intro as pending again. Any other
		// value restarts currentMusic.
		if (battleResult != -1) {
			if (animFrame3[0] != 0) {
				com.fenroto.engine.Hub.canvas = new MidiPlayer(currentMusic, -1);
				com.fenroto.engine.Hub.canvas.play();
			}
			screenState = savedScreen;
			active = true;
		} else {
			if (animFrame3[0] != 0) {
				com.fenroto.engine.Hub.canvas = new MidiPlayer("/ft.mid", -1);
				com.fenroto.engine.Hub.canvas.play();
			}
			screenState = savedScreen;
			active = true;
			introPending = true;
		}
		sleepMillis(50);
	}

	private void sleepMillis(int i) {
		try {
			Thread.sleep(i);
		} catch (Exception localException1) {
			localException1.printStackTrace();
		}
	}

	protected void showNotify() {
	}

	public GameCanvas() {
		screenWidth2 = screenWidth;
		screenHeight2 = screenHeight;
		// Subtraction binds tighter than the shift, so this centers a 128-pixel area. For example,
		// a width of 176 gives (176 - 128) >> 1 = 24.
		offsetX = screenWidth - 128 >> 1;
		offsetY = screenHeight - 128 >> 1;
		marginX = 16;
		marginY = 32;
		// With marginX 16, a width of 176 leaves 176 - 32 = 144.
		contentWidth = screenWidth - marginX * 2;
		contentHeight = screenHeight - marginY * 2;
		// The ball start is given relative to the content area. With the margins it becomes (126,
		// 152).
		this.ballPos[0] += marginX;
		this.ballPos[1] += marginY;
		// The game thread starts before resources load, so run can see tables and images that are
		// still null.
		this.gameThread = new Thread(this);
		this.gameThread.start();
		this.lastTick = currentTime();
		loadResources();
	}

	public void loadResources() {
		bgmPlayer = new com.fenroto.engine.ResourcePack("/ma.pak");
		logoImage2 = bgmPlayer.getImage("/logo0.png");
		ByteArrayInputStream input = null;
		DataInputStream reader = null;
		try {
			// Record layout: int count; then per entry one short, a UTF name, eleven more shorts,
			// and a UTF description. On a read error the arrays keep their size with later rows
			// left at zero or null. itemCounts, availableCounts, armLevels, armFlags and armCosts
			// are only sized here and start at zero.
			input = new ByteArrayInputStream(bgmPlayer.getEntry("/arm.tbd"));
			reader = new DataInputStream(input);
			int count = reader.readInt();
			armTable = new short[count][12];
			itemNames = new String[count];
			itemDescriptions = new String[count];
			itemCounts = new int[count];
			availableCounts = new int[count];
			armLevels = new byte[count];
			armFlags = new byte[count];
			armCosts = new int[count];
			for (int i = 0; i < count; ++i) {
				armTable[i][0] = reader.readShort();
				itemNames[i] = reader.readUTF();
				for (int j = 1; j < 12; ++j) {
					armTable[i][j] = reader.readShort();
				}
				itemDescriptions[i] = reader.readUTF();
			}
		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (input != null)
					input.close();
			} catch (IOException e3) {
				e3.printStackTrace();
			}
		}
		try {
			// Same layout with 20 shorts per row. The first name goes to sprNames and the second
			// to fighterNames.
			input = new ByteArrayInputStream(bgmPlayer.getEntry("/spr.tbd"));
			reader = new DataInputStream(input);
			int count = reader.readInt();
			heightTable = new short[count][20];
			sprNames = new String[count];
			fighterNames = new String[count];
			for (int i = 0; i < count; ++i) {
				heightTable[i][0] = reader.readShort();
				sprNames[i] = reader.readUTF();
				for (int j = 1; j < 20; ++j) {
					heightTable[i][j] = reader.readShort();
				}
				fighterNames[i] = reader.readUTF();
			}
		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (input != null)
					input.close();
			} catch (IOException e3) {
				e3.printStackTrace();
			}
		}
		try {
			// Same layout with 8 shorts per row. The second string goes to itemUseMessages.
			input = new ByteArrayInputStream(bgmPlayer.getEntry("/skill.tbd"));
			reader = new DataInputStream(input);
			int count = reader.readInt();
			offsetTable = new short[count][8];
			skillNames = new String[count];
			itemUseMessages = new String[count];
			for (int i = 0; i < count; ++i) {
				offsetTable[i][0] = reader.readShort();
				skillNames[i] = reader.readUTF();
				for (int j = 1; j < 8; ++j) {
					offsetTable[i][j] = reader.readShort();
				}
				itemUseMessages[i] = reader.readUTF();
			}
		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (input != null)
					input.close();
			} catch (IOException e3) {
				e3.printStackTrace();
			}
		}
		this.repaint();
		coPak = new com.fenroto.engine.ResourcePack("/co.pak");
		bobTick = 0;

		// State 100 starts the logo sequence in run.
		screenState = 100;

	}

	public void loadMainAssets() {
		logoImage2 = null;
		com.fenroto.data.TileMap.needsBuffer = true;
		bgmPlayer = new com.fenroto.engine.ResourcePack("/ma.pak");
		// Only images that are still null are loaded, so calling this again reuses images already
		// held.
		if (this.panelImage == null) {
			this.panelImage = bgmPlayer.getImage("/poem.png");
		}
		if (this.headlineImage == null) {
			this.headlineImage = bgmPlayer.getImage("/headline.png");
		}
		if (this.backgroundImage == null) {
			this.backgroundImage = bgmPlayer.getImage("/decoration.png");
		}
		if (this.logoImage3 == null) {
			this.logoImage3 = bgmPlayer.getImage("/panel.png");
		}
		if (this.arrowImage == null) {
			this.arrowImage = bgmPlayer.getImage("/arrow.png");
		}
		if (adImage == null) {
			adImage = bgmPlayer.getImage("/ad.png");
		}
		if (this.iconImage == null) {
			this.iconImage = bgmPlayer.getImage("/lightning.png");
		}
		if (battleBackground == null) {
			battleBackground = this.loadImage("/pmbg.png");
		}
		int count_1 = 0;
		// frameImages must already be allocated. Index 0 loads "/reel1.png", index 1 loads
		// "/reel2.png", and so on.
		while (count_1 < frameImages.length) {
			if (frameImages[count_1] == null) {
				frameImages[count_1] = this.loadImage("/reel" + (count_1 + 1)
						+ ".png");
			}
			++count_1;
		}
		// Options are offered if any of record stores 0 to 4 exists.
		if (this.hasRecordStore(0) || this.hasRecordStore(1)
				|| this.hasRecordStore(2) || this.hasRecordStore(3)
				|| this.hasRecordStore(4)) {
			this.hasOptions = true;
		} else {
			this.hasOptions = false;
		}
		this.isBusy = false;
		this.menuIndex = 0;
		screenState = STATE_TEAM;
		// Any playing music is closed before the menu music starts. currentMusic is stored so
		// resumeGame can restart it.
		if (com.fenroto.engine.Hub.canvas != null) {
			com.fenroto.engine.Hub.canvas.close();
			com.fenroto.engine.Hub.canvas = null;
		}
		com.fenroto.engine.Hub.canvas = new MidiPlayer("/main.mid", -1);
		com.fenroto.engine.Hub.canvas.play();
		GameCanvas.currentMusic = "/main.mid";
	}

	public void setDisplayOptions() {
		ScriptPlayer.setFlag("hight", 1);
		ScriptPlayer.setFlag("LR", 0);
		ScriptPlayer.setFlag("noalpha", 0);
	}

	/**
	 * 切换界面：释放菜单图片并载入游戏
	 */
	public void switchScreen(boolean line, int line2) {
		busy = true;
		this.isBusy = false;
		// Menu images are released and gc is requested before loadGame, so both sets of images are
		// not held at once. busy stays true for the whole load.
		this.panelImage = null;
		this.headlineImage = null;
		this.logoImage3 = null;
		this.iconImage = null;
		this.backgroundImage = null;
		this.arrowImage = null;
		if (biaoImage == null)
			biaoImage = coPak.getImage("/biao.png");
		System.gc();
		if (line) {
			this.loadGame(line, line2);
		} else {
			// Without line, bobTick is reset and line2 is ignored.
			bobTick = 0;
			this.loadGame(false, 0);
		}
		busy = false;
	}

	public void tickTimer() {
		if (this.locked == false) {
			return;
		}

		// Counts frames, so the limit is about timeoutTicks × 100 ms or longer. For example, 300
		// ticks is at least 30 s. When it expires, the no-time script runs once and the lock
		// clears.
		++this.timeoutCounter;
		if (this.timeoutCounter >= this.timeoutTicks) {

			ScriptPlayer.loadScript(bgmPlayer, "/notime.s");
			this.locked = false;
			this.timeoutCounter = 0;
		}

	}

	/**
	 * 刷新镜头附近角色的随机移动
	 */
	public void updateEnemies() {
		Actor obj;
		// Index 0 of sprites is skipped.
		for (int i = 1; i < ScriptPlayer.sprites.size(); ++i) {
			obj = (Actor) ScriptPlayer.sprites.elementAt(i);
			if (!com.fenroto.engine.Hub.buffers.isNearCamera(obj)) {
				continue;
			}
			// Wandering actors near the camera move only on even ticks.
			if (obj.period > 0 && blinkTick % 2 == 0) {
				if (!obj.looping && (blinkTick % 10 == 0 || obj.state == 0)) {
					// The unsigned shift keeps the value non-negative, so the index is always 0 to
					// 3.
					obj.state = new byte[] { -2, -1, 1, 2 }[(com.fenroto.engine.Hub.random
							.nextInt() >>> 1)
							% 4];
				}
				int step = obj.state;
				obj.turn(step);
				obj.turn(obj.turnRate);
				if (com.fenroto.engine.Hub.buffers.canPlace(obj)) {
					obj.ready = true;
					moveUnit(obj, obj.state);
					obj.ready = false;
				} else {
					// If the actor cannot be placed, it faces the opposite way instead of moving.
					step = -step;
				}

				obj.setDirection(step);
				++obj.counter;
				++obj.animTick;
				if (obj.looping && obj.counter > obj.period) {
					obj.counter = 0;
					obj.turn(step);
				}
			}
			if (obj.active == true) {
				continue;
			}
			if (obj.ready) {
				if (!obj.active) {
					moveUnitRandomly(obj, 1);
				}
				tryUseItem(obj);
			}
		}
	}

	public void checkCaught() {
		// The test point is the center of the player body, including the Hub shake offsets.
		int centerX = com.fenroto.engine.Hub.menu.x + com.fenroto.engine.Hub.charCount
				+ com.fenroto.engine.Hub.menu.anchorX + com.fenroto.engine.Hub.menu.bodyWidth
				/ 2;
		int centerY = com.fenroto.engine.Hub.menu.y + com.fenroto.engine.Hub.caseCount
				+ com.fenroto.engine.Hub.menu.anchorY + com.fenroto.engine.Hub.menu.bodyHeight
				/ 2;
		for (int i = 0; i < ScriptPlayer.sprites.size(); ++i) {
			Actor obj2 = (Actor) ScriptPlayer.sprites.elementAt(i);
			// Only kind-100 sprites catch the player, and only while ScriptPlayer.state is 0. The
			// loop stops at the first hit so the script loads once.
			if (obj2.kind == 100
					&& this.isInside(centerX, centerY, obj2.boundX, obj2.boundY, obj2.boundW,
							obj2.boundH) && ScriptPlayer.state == 0) {

				ScriptPlayer.loadScript(bgmPlayer, "/caught.s");
				break;
			}
		}
	}

	/**
	 * 点 (px, py) 是否严格位于矩形区域内
	 */
	public boolean isInside(int px, int py, int rx, int ry, int rw, int rh) {
		// Edges count as outside. With rx 10 and rw 20, px 11 to 29 is inside, while 10 and 30 are
		// not.
		if (px > rx && px < rx + rw && py > ry && py < ry + rh) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 主循环
	 */
	public void run() {
		// 启动阶段：按固定帧时长运行，结束后直接返回
		if (dataCursor < 1) {
			while (elapsedMs < endTime) {
				if (isShown()) {
					long frameStart = System.currentTimeMillis();
					doNothing();
					this.repaint();
					this.serviceRepaints();
					int spent = (int) (System.currentTimeMillis() - frameStart);
					if (spent < cellSize) {
						try {
							Thread.sleep(cellSize - spent);
						} catch (Exception ex) {
						}
						elapsedMs += (long) cellSize;
					} else {
						elapsedMs += (long) cellSize;
					}
				}
			}
			bumpRunLevel();

			try {
				runStartup();
			} catch (Exception localException) {
			}
			return;
		}
		// Main loop. Each frame is padded to at least 100 ms below, so it runs at no more than 10
		// frames per second, and tick-based timers assume that pace.
		while (!this.exitRequested) {
			// A key stored by another thread is handled here, once, before the frame updates.
			if (keyHeld) {
				keyHeld = false;
				handleKey(lastKey2);
			}
			if (this.active) {
				long frameStart = System.currentTimeMillis();
				++blinkTick;
				if (this.background != null) {
					this.background.update();
				}

				if (this.battleUnit != null) {
					this.battleUnit.update();
				}
				// States below 100 are in-game states. States 100 and above are logo and menu
				// screens, which only tick and repaint.
				if (screenState >= -1 && screenState < 100) {
					com.fenroto.engine.Hub.buffers.tick();

					++bobTick;
					if (this.overlayShown == true) {
						++this.cursorX;
					}

					switch (screenState) {
					case 8:
					case 9:
						// Post-increment followed by a reset after 4 gives five frames: 0, 1, 2,
						// 3, 4, then back to 0.
						if (this.animFrame++ > 3) {
							this.animFrame = 0;
						}
						break;
					case 10:
						// Adds 100 per frame to match the 100 ms frame pacing. A cooldown of 0
						// turns off the time limit.
						battleTurn += 100;
						if (cooldown > 0 && battleTurn >= cooldown) {
							this.onTimeUp();
						}
						break;
					case 11:
						// The shake eases back by shakeStep per frame on each axis, and the Hub
						// offsets are undone by the same amount. shakeX and shakeY must be
						// multiples of shakeStep; otherwise they step past zero and never settle,
						// so state 18 is never reached. For example, shakeX 5 with step 2 goes 3,
						// 1, -1, 1, and so on.
						if (shakeX > 0) {
							shakeX -= shakeStep;
							com.fenroto.engine.Hub.charCount -= shakeStep;
						}

						if (shakeX < 0) {
							shakeX += shakeStep;
							com.fenroto.engine.Hub.charCount += shakeStep;
						}

						if (shakeY > 0) {
							shakeY -= shakeStep;
							com.fenroto.engine.Hub.caseCount -= shakeStep;
						}

						if (shakeY < 0) {
							shakeY += shakeStep;
							com.fenroto.engine.Hub.caseCount += shakeStep;
						}

						if (shakeX == 0 && shakeY == 0) {
							busy = false;
							ScriptPlayer.state = 1;
							screenState = 18;
						}

						this.updateEnemies();
						break;
					case 18:
						this.tickTimer();
						if (bossMode) {
							Actor[] trackActors = new Actor[ScriptPlayer.tracks.length];

							for (int countB = 0; countB < ScriptPlayer.tracks.length; ++countB) {
								// Post-increment means a track starting at ticks 0 runs length + 1
								// frames. When it expires, the track's kind is set to -1, scripted
								// mode ends, and autoPlay goes back to skipAllowed.
								if (ScriptPlayer.tracks[countB].ticks++ <= ScriptPlayer.tracks[countB].length) {
									autoPlay = false;
									// A kind-0 track that does not loop moves the player cursor.
									// Any other track moves the actor found by that kind.
									if (ScriptPlayer.tracks[countB].kind == 0 && !ScriptPlayer.tracks[countB].looping) {
										moveCursor(ScriptPlayer.tracks[countB].param);
									} else {
										trackActors[countB] = com.fenroto.engine.Hub.buffers
												.getActor(ScriptPlayer.tracks[countB].kind);
										trackActors[countB].turn(ScriptPlayer.tracks[countB].param);
										if (com.fenroto.engine.Hub.buffers.canPlace(trackActors[countB])) {
											trackActors[countB].ready = true;
											moveUnit(trackActors[countB], trackActors[countB].state);
											trackActors[countB].ready = false;
										}

										if (!ScriptPlayer.tracks[countB].looping) {
											trackActors[countB].setDirection(ScriptPlayer.tracks[countB].param);
										}
									}
								} else {
									autoPlay = skipAllowed;
									bossMode = false;
									ScriptPlayer.state = 1;
									ScriptPlayer.tracks[countB].kind = -1;
								}
							}
						} else {
							this.handleDirectionKeys();
						}

						this.updateEnemies();

						// Unit 0 is skipped. Unit n takes its position and state from slot 2n:
						// unit 1 reads slots[2], unit 2 reads slots[4].
						for (int countB = 1; countB < units.size(); ++countB) {
							Actor unit = (Actor) units.elementAt(countB);
							unit.x = com.fenroto.engine.Hub.slots[countB * 2][0];
							unit.y = com.fenroto.engine.Hub.slots[countB * 2][1];
							unit.state = (byte) com.fenroto.engine.Hub.slots[countB * 2][2];
							this.tryUseItem(unit);
						}

						if (ScriptPlayer.getVariable("s") == 51) {
							this.checkCaught();
						}
						break;
					default:
						break;
					}

					// The frame is only redrawn here while no intro is pending. State 16 is
					// excluded from the game update.
					if (introPending && screenState != 16) {
						this.updateGame();
					}
					if (!introPending) {
						this.repaintNow();
					}

					if (this.busy2 == true) {
						this.clearSoundRefs();
						// The dialog countdown shows the reward text at tick 20 and the level-up
						// text at tick 10. With no level-up text, the reward appears at 10, and
						// after a defeat the failure line appears at 10. Command 29 runs at tick
						// 0.
						if (this.rewardPending) {
							busy = true;
							if (this.levelUpMessages != null) {
								if (this.dialogTimer == 20) {
									this.confirmMenu2 = this.createMenu(this.rewardMessages);
								} else if (this.dialogTimer == 10) {
									this.confirmMenu2 = this.createMenu(this.levelUpMessages);
								}
							} else if (this.dialogTimer == 10) {
								this.confirmMenu2 = this.createMenu(this.rewardMessages);
							}
						} else if (this.dialogTimer == 10) {
							String[] lines = new String[] { "战斗失败" };
							this.confirmMenu2 = this.createMenu(lines);
						}

						if (this.dialogTimer == 0) {
							this.handleCommand(29);
						}

						--this.dialogTimer;
					}
				} else {
					switch (screenState) {
					case 100:
						++bobTick;
						// Logo frames change at ticks 10 and 20, which is about 1 s and 2 s at the
						// 100 ms pace. Tick 30 moves on to state 118.
						if (bobTick == 10) {
							this.logoImage2 = bgmPlayer.getImage("/logo1.png");
						} else if (bobTick == 20) {
							this.logoImage2 = bgmPlayer.getImage("/logo2.png");
						} else if (bobTick >= 30) {
							screenState = 118;
						}

						this.repaint();
						this.serviceRepaints();
						break;
					case STATE_TEAM:
						++bobTick;
						this.repaint();
						this.serviceRepaints();
						break;
					default:
						this.repaint();
						this.serviceRepaints();
					}
				}

				long elapsed = System.currentTimeMillis() - frameStart;
				if (elapsed < 100L) {
					try {
						Thread.sleep(100L - elapsed);
					} catch (Exception localException1) {
						localException1.printStackTrace();
					}
				}
			} else {
				try {
					Thread.sleep(100L);
					System.out.println("sleep");
				} catch (Exception localException2) {
					localException2.printStackTrace();
				}
			}

		}
		RevolutionMidlet.exitApp();
	}

	// 计算文本的宽度
	public static int measureText(String text, Font font) {
		int width = 0;
		// Adds up per-character widths. An empty string gives 0, and a null text throws
		// NullPointerException.
		for (int i = 0; i < text.length(); i++) {
			width += font.charWidth(text.charAt(i));
		}
		return width;
	}

}
