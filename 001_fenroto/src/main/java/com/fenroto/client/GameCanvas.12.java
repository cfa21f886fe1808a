package com.fenroto.client;

import com.fenroto.core.Engine;
import com.fenroto.engine.GraphicsUtil;
import com.fenroto.engine.Hub;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends FullCanvas
  implements Runnable
{
  public static int[] cachedSizes;
  static final byte ITEM_LIMIT = 56;
  public static Engine engine;
  public static Image[] frameImages;
  long timeStamp;
  public static int screenHeight;
  public static final int[] colorTable;
  public static int[] activeUnitIds;
  public static int[] counters;
  public static int gold2;
  public static int combo;
  int[] itemCounts3;
  public int cursorX3;
  public int canvasHeight;
  public static int selectedIndex;
  boolean allTargets;
  public boolean[] flags3;
  public static byte screenState;
  public static String statusText;
  boolean animating;
  private static final String[] volumeLabels;
  static final String hintTextOne = "等级要求：";
  static Image cursorImage;
  public static short[][] heightTable;
  private static short[][] armTable;
  private static short[][] offsetTable;
  static final byte KEY_LEFT = 9;
  public static Vector units;
  public static Actor[] frontUnits;
  public static Actor[] enemies;
  public static boolean keyLeft;
  public static boolean busy;
  public static String itemLabel;
  public static String[] skillNames;
  public static byte[] itemCounts2;
  public static int roundCount;
  public int selectedIndex2;
  static byte[] armLevels;
  static int[] itemCounts;
  static int[] availableCounts;
  public static int[] unitMaxMp;
  public static byte[][] compatMatrix;
  public static int animFrame2;
  GridMenu battleMenu;
  public static GridMenu currentMenu;
  GridMenu bagMenu;
  GridMenu buyMenu;
  private static String[] KEYS;
  private static byte[] data;
  private int cellSize;
  private long endTime;
  private static long elapsedMs;
  private static MIDlet midlet;
  private Image logoImage;
  private byte loopMode = 2;
  private final byte[] rc4State = new byte[256];
  private int frameBudget;
  private int loadState;
  private int sha1H0;
  private int sha1H1;
  private int sha1H2;
  private int sha1H3;
  private int nanoCounter;
  private long sha1Count;
  private int sha1BufLen;
  private byte[] sha1Buffer;
  private int[] sha1Words;
  private static int dataCursor;
  private static int checksum2 = -1042405006;
  private static long checksum7 = -72193853;
  private static int checksum18 = 1072703085;

  public static void drawFrame(Graphics g, int x, int y, int w, int h, boolean clear) {
    int HEIGHT = 5;

    // With clear set, nothing is drawn.
    if (!clear) {
      g.setColor(0);
      g.fillRect(x, y, w, h);

      if ((w == 114) && (h == 121)) {
        g.setColor(0);
        g.fillRect(x + 5, y + 5, w - 10, h - 10);
      } else {
        g.setColor(0);
        g.fillRect(x + 5, y + 5, w - 10, h - 10);
      }

      int i = 0;

      // One extra tile covers any remainder between the corners. Example: width 114, corner 8,
      // edge tile 10 gives (114-16)/10+1 = 10 tiles.
      for (int j = (w - (frameImages[0].getWidth() << 1)) / frameImages[1].getWidth() + 1; i < j; i++) {
        g.drawImage(frameImages[1], x + frameImages[0].getWidth() + i * frameImages[1].getWidth(), y + 1, 20);

        GraphicsUtil.drawRotatedRegion(g, frameImages[1], 0, 0, frameImages[1].getWidth(), frameImages[1].getHeight(), 3, x + frameImages[0].getWidth() + i * frameImages[1].getWidth(), y + h - HEIGHT - 1);
      }

      int n = 0;

      for (int m = (h - (frameImages[0].getHeight() << 1)) / frameImages[2].getHeight() + 1; n < m; n++) {
        g.drawImage(frameImages[2], x + 1, y + frameImages[0].getHeight() + n * frameImages[2].getHeight(), 20);

        GraphicsUtil.drawRotatedRegion(g, frameImages[2], 0, 0, frameImages[2].getWidth(), frameImages[2].getHeight(), 2, x + w - 1 - frameImages[2].getWidth(), y + frameImages[0].getHeight() + n * frameImages[2].getHeight());
      }

      // Corners go on last, over any edge tile that overruns them.
      g.drawImage(frameImages[0], x, y, 20);

      GraphicsUtil.drawRotatedRegion(g, frameImages[0], 0, 0, frameImages[0].getWidth(), frameImages[0].getHeight(), 1, x, y + h - frameImages[0].getHeight());

      GraphicsUtil.drawRotatedRegion(g, frameImages[0], 0, 0, frameImages[0].getWidth(), frameImages[0].getHeight(), 2, x + w - frameImages[0].getWidth(), y);

      GraphicsUtil.drawRotatedRegion(g, frameImages[0], 0, 0, frameImages[0].getWidth(), frameImages[0].getHeight(), 3, x + w - frameImages[0].getWidth(), y + h - frameImages[0].getHeight());

      return;
    }
  }

  public static int getWidthEntry(int x, int y) {
    return armTable[x][y];
  }

  public static int getOffsetEntry(int x, int y) {
    return offsetTable[x][y];
  }

  public static int getHeightEntry(int x, int y) {
    return heightTable[x][y];
  }

  public void deselectAll(boolean friendly) {
    if (friendly) {
      // A compat entry of 1 for the chosen skill means every front unit was highlighted, so all
      // shadows are cleared.
      if (compatMatrix[frontUnits[activeUnitIds[0]].kind][buyMenu.getSelectedIndex()] == 1)
      {
        for (int i = 0; i < frontUnits.length; i++)
          frontUnits[i].hasShadow = false;
      }
      else {
        frontUnits[selectedIndex].hasShadow = false;
      }
    }
    else if (allTargets)
    {
      for (int i = 0; i < enemies.length; i++)
        enemies[i].hasShadow = false;
    } else {
      enemies[selectedIndex].hasShadow = false;
    }
    // -1 marks no selection, which focusFirst checks before picking a target.
    selectedIndex = -1;
  }

  public void focusFirst() {
    boolean flag = true;
    busy = true;

    // At least one enemy must be enabled, or the search never ends.
    if (selectedIndex == -1) {
      int i = 0;
      do {
        if (enemies[i].disabled == true)
        {
          i++;
          if (i > enemies.length - 1)
            i = 0;
        }
        else {
          enemies[i].hasShadow = true;
          selectedIndex = i;
          flag = false;
        }
      }
      while (flag);
      currentMenu.keyEnabled = false;
      currentMenu.makeFocused();
      busy = false;
    }
  }

  public void buildMainMenu() {
    battleMenu = new GridMenu(null, volumeLabels, 0, 0, 1, 1, 110);
    updateVolumeLabel();
    battleMenu.animated = false;
    battleMenu.centerVertically();
    battleMenu.centerHorizontally();
    battleMenu.makeFocused();
    screenState = 33;
  }

  public void moveSelection(Actor[] targets, int key) {
    if (selectedIndex >= 0) {
      switch (key) {
      case 1:
      case 4:
      // '2' and '6' move forward, '4' and '8' move back.
      case 50:
      case 54:
        if (targets.length == 1) return;
        targets[selectedIndex].hasShadow = false;
        boolean flag = true;
        // cycle forward to the next target that is not disabled
        do {
          // Indices cycle 0→1→2→0, so at most three targets are handled. Going past the end wraps
          // to 0, and the loop stops only on a target that is not disabled.
          if (selectedIndex == 0)
            selectedIndex = 1;
          else if (selectedIndex == 1)
            selectedIndex = 2;
          else if (selectedIndex == 2) {
            selectedIndex = 0;
          }
          if (selectedIndex > targets.length - 1)
            selectedIndex = 0;
          if (!targets[selectedIndex].disabled) {
            targets[selectedIndex].hasShadow = true;
            flag = false;
          }
        }
        while (flag);
        break;
      case 2:
      case 3:
      case 52:
      case 56:
        if (targets.length == 1) return;
        targets[selectedIndex].hasShadow = false;
        boolean flag2 = true;
        // cycle backward to the previous target that is not disabled
        do {
          // Backwards past the end clamps to 1. With two targets, moving back from 0 gives 2,
          // which becomes 1.
          if (selectedIndex == 0)
            selectedIndex = 2;
          else if (selectedIndex == 1)
            selectedIndex = 0;
          else if (selectedIndex == 2)
            selectedIndex = 1;
          if (selectedIndex > targets.length - 1)
            selectedIndex = 1;
          if (!targets[selectedIndex].disabled) {
            targets[selectedIndex].hasShadow = true;
            flag2 = false;
          }
        }
        while (flag2);
        break;
      default:
        break;
      }
    }
  }

  public void dropSelected() {
    frontUnits[activeUnitIds[0]].hasShadow = false;

    this.flags3[frontUnits[activeUnitIds[0]].kind] = true;
    counters[frontUnits[activeUnitIds[0]].kind] = 0;

    // Shifts the queue left by one. Example: ids [3,5,7,-1] with canvasHeight 2 become [5,7,-1,-1]
    // with canvasHeight 1.
    for (int i = 0; i < canvasHeight; i++) {
      activeUnitIds[i] = activeUnitIds[(i + 1)];
    }
    activeUnitIds[canvasHeight] = -1;

    canvasHeight -= 1;
  }

  public String[] buildLabels(int index, int type) {
    String[] arr = null;
    int kind;
    if (type == 0)
      kind = ((Actor)units.elementAt(index)).kind;
    else {
      kind = frontUnits[index].kind;
    }
    int count = itemCounts2[kind];
    // A negative count yields null. Otherwise count+1 labels are built, e.g. count 2 gives 3
    // labels.
    if (count < 0) return arr;
    arr = new String[count + 1];
    for (int i = 0; i < count + 1; i++)
      arr[i] = skillNames[compatMatrix[kind][i]];
    return arr;
  }

  public void showSubMenu(int index, int type) {
    String[] labels = buildLabels(index, type);

    if (type == 0) {
      this.buyMenu = new GridMenu(null, labels, 20, screenHeight - 136, 3, 1, 100);
      this.buyMenu.showDescription = false;
    } else {
      this.buyMenu = new GridMenu(null, labels, 20, 100, 3, 1, 100);
      this.buyMenu.showDescription = true;
    }
    this.buyMenu.makeFocused();
    this.buyMenu.centerHorizontally();
    this.buyMenu.keyEnabled = true;
    screenState = 23;

    // The type 0 menu ends in state 12, not 23.
    if (type == 0) {
      this.buyMenu.animated = false;
      this.buyMenu.centerHorizontally();
      this.selectedIndex2 = index;
      screenState = 12;
    }
  }

  public void openNewMenu()
  {
    bagMenu = createItemMenu();
    bagMenu.makeFocused();

    screenState = 22;
  }

  public void toggleItem(int id, boolean add) {
    int index = -1;

    if (add) {
      index = Hub.buffers.findActorIndex(id, 1);

      if (index < 0) return;

      Actor spr = (Actor)ScriptPlayer.sprites.elementAt(index);
      spr.active = true;

      int size = units.size();

      if (size > 1) {
        // keep the list ordered by kind: insert before the last entry if it sorts after
        if (((Actor)units.elementAt(size - 1)).kind > spr.kind) {
          Actor swap = (Actor)units.elementAt(size - 1);
          units.removeElementAt(size - 1);
          units.addElement(spr);
          units.addElement(swap); swap = null;
        } else {
          units.addElement((Actor)ScriptPlayer.sprites.elementAt(index));
        }
      } else {
        units.addElement((Actor)ScriptPlayer.sprites.elementAt(index));
      }

      if (id == 1)
        ScriptPlayer.setVariable("R1", 2);
      else if (id == 2)
        ScriptPlayer.setVariable("R2", 2);
      spr = null;
    }
    else
    {
      // Mode 0 returns an index into units, and mode 1 returns an index into ScriptPlayer.sprites.
      index = Hub.buffers.findActorIndex(id, 0);

      if (index < 0) return;

      units.removeElementAt(index);

      index = Hub.buffers.findActorIndex(id, 1);
      ((Actor)ScriptPlayer.sprites.elementAt(index)).active = false;
      ((Actor)ScriptPlayer.sprites.elementAt(index)).ready = false;

      if (id == 1)
        ScriptPlayer.setVariable("R1", 0);
      else if (id == 2) {
        ScriptPlayer.setVariable("R2", 0);
      }
    }
  }

  public GridMenu createMenu(String[] labels) {
    GridMenu menu = new GridMenu(null, labels, 20, 20, labels.length, 1, 127);
    menu.centerVertically();
    menu.centerHorizontally();
    menu.sliding = true;
    menu.keyEnabled = false;
    return menu;
  }

  public byte[] getUsedIndices() {
    byte[] compacted = null;

    recountItems();

    int len = itemCounts.length;
    int count = 0;

    // armLevels is reused as scratch. Writes at count never pass i, so no unread slot is
    // overwritten. Example: availableCounts {0,3,0,1} gives {1,3}, and none available gives null.
    for (int i = 0; i < len; i++) {
      armLevels[i] = -1;

      if (availableCounts[i] > 0) {
        armLevels[count] = (byte)i;
        count++;
      }
    }

    if (count > 0) {
      compacted = new byte[count];

      for (int i = 0; i < count; i++) {
        compacted[i] = armLevels[i];
      }
      return compacted;
    }

    return compacted;
  }

  // RC4 key schedule
  private void initKeyState(byte[] keyBytes) {
    for (int i = 0; i < 256; i++) {
      this.rc4State[i] = (byte)i;
    }
    int j = 0;
    for (int i = 0; i < 256; i++)
    {
      // The mask applies to the whole sum, so signed byte values still give an index in 0..255.
      j = j + this.rc4State[i] + keyBytes[(i % keyBytes.length)] & 0xFF;
      byte tmp = this.rc4State[i];
      this.rc4State[i] = this.rc4State[j];
      this.rc4State[j] = tmp;
    }
    // frameBudget and loadState hold the RC4 i and j, restarted at 0 for each new key.
    this.frameBudget = 0;
    this.loadState = 0;
  }

  private static final int hashString(String k)
  {
    byte[] keyBytes = k.getBytes();

    int hash = 147;

    try {
      int len = keyBytes.length;
      while (len > 0) {
        // Walks the bytes from last to first. Bytes are signed and the product wraps. An empty
        // string hashes to 147.
        len--; hash = hash * 147 ^ keyBytes[len];
      }
    }
    catch (Exception ex)
    {
    }

    return hash;
  }

  public static long currentTime() {
    // Returns 0 until bumpRunLevel has raised dataCursor to 1. openResource and currentDisplayable
    // are gated the same way and return null.
    return dataCursor >= 1 ? System.currentTimeMillis() : 0L;
  }

  public static InputStream openResource(Class cls, String resourceName) {
    if (dataCursor >= 1) {
      InputStream is = null;
      // Without a class, the name is made absolute so it resolves from the root and not from a
      // package.
      if (cls != null)
        is = cls.getResourceAsStream(resourceName);
      else {
        is = "".getClass().getResourceAsStream(resourceName.startsWith("/") ? resourceName : new StringBuffer().append("/").append(resourceName).toString());
      }
      return is;
    }
    return null;
  }

  private String decrypt(String encoded) {
    char[] chars = new char[encoded.length()];
    encoded.getChars(0, encoded.length(), chars, 0);
    int key = 0;
    for (int i = 0; i < chars.length; i++) {
      // Each char has 1 subtracted and is then XORed with its position. The position-0 char is
      // only shifted by 1.
      chars[i] = (char)(chars[i] - 1 ^ key++);
    }
    return new String(chars);
  }

  // RC4 keystream applied from src to dst
  private void rc4Crypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
    // i and j are saved back after the loop, so consecutive calls continue one keystream.
    int i = frameBudget;
    int j = loadState;
    for (int n = 0; n < len; n++) {
      i = i + 1 & 0xFF;
      j = j + rc4State[i] & 0xFF;
      byte tmp = rc4State[i];
      rc4State[i] = rc4State[j];
      rc4State[j] = tmp;
      // Each src byte is read before its dst byte is written, so src and dst may be the same array
      // at the same offset.
      dst[dstOff + n] = (byte)(src[srcOff + n] ^ rc4State[(rc4State[i] + rc4State[j] & 0xFF)]);
    }
    frameBudget = i;
    loadState = j;
  }

  private final void resetSha1State() {
    // The five chaining words start at the standard SHA-1 initial values.
    this.sha1H0 = 1732584193;
    this.sha1H1 = -271733879;
    this.sha1H2 = -1732584194;
    this.sha1H3 = 271733878;
    this.nanoCounter = 0;
    this.sha1Count = 0L;
    this.sha1BufLen = 0;
    this.nanoCounter = -1009589776;
    this.sha1Buffer = new byte[64];
    this.sha1Words = new int[80];
  }

  private static void writeIntBE(byte[] buf, int pos, int value) {
    buf[pos] = (byte)(value >>> 24);
    buf[(pos + 1)] = (byte)(value >>> 16);
    buf[(pos + 2)] = (byte)(value >>> 8);
    buf[(pos + 3)] = (byte)value;
  }

  // SHA-1 compression of one 64-byte block
  private void sha1Block(byte[] buf, int offset) {
    int[] w = this.sha1Words;
    for (int i = 0; i < 16; i++) {
      w[i] = (buf[offset] << 24 | (buf[(offset + 1)] & 0xFF) << 16 | (buf[(offset + 2)] & 0xFF) << 8 | buf[(offset + 3)] & 0xFF);
      offset += 4;
    }
    for (int i = 16; i < 80; i++) {
      int t = w[(i - 3)] ^ w[(i - 8)] ^ w[(i - 14)] ^ w[(i - 16)];
      w[i] = (t << 1 | t >>> 31);
    }
    int a = this.sha1H0;
    int b = this.sha1H1;
    int c = this.sha1H2;
    int d = this.sha1H3;
    int e = this.nanoCounter;
    int i;
    for (i = 0; i < 20; i++) {
      int f = b & c | (b ^ 0xFFFFFFFF) & d;
      int temp = (a << 5 | a >>> 27) + f + e + w[i] + 1518500249;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (; i < 40; i++) {
      int f = b ^ c ^ d;
      int temp = (a << 5 | a >>> 27) + f + e + w[i] + 1859775393;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (; i < 60; i++) {
      int f = b & c | b & d | c & d;
      int temp = (a << 5 | a >>> 27) + f + e + w[i] + -1894007588;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (; i < 80; i++) {
      int f = b ^ c ^ d;
      int temp = (a << 5 | a >>> 27) + f + e + w[i] + -899497514;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    this.sha1H0 += a;
    this.sha1H1 += b;
    this.sha1H2 += c;
    this.sha1H3 += d;
    this.nanoCounter += e;
    this.sha1Count += 512L;
  }

  private final void sha1Finish(byte[] dst, int off) {
    byte[] buf = this.sha1Buffer;
    if (buf != null) {
      int bitsHigh = this.sha1BufLen;
      // Total message length in bits, counting bytes still buffered. It is written big-endian into
      // the last 8 bytes of the final block.
      long countBits = this.sha1Count + (bitsHigh << 3);
      buf[bitsHigh++] = -128;
      // After the 0x80 marker there must be 8 free bytes for the length. If the marker lands past
      // byte 56, the block is padded out and hashed, and the length goes into a fresh block.
      if (bitsHigh > 56)
      {
        while (bitsHigh < 64) buf[bitsHigh++] = 0;
        sha1Block(buf, 0);
        bitsHigh = 0;
      }
      while (bitsHigh < 56) buf[bitsHigh++] = 0;
      writeIntBE(buf, 56, (int)(countBits >> 32));
      writeIntBE(buf, 60, (int)countBits);
      sha1Block(buf, 0);
      // Dropping the buffer makes later calls just re-emit the digest. Hashing again needs
      // resetSha1State first.
      this.sha1Buffer = null;
      this.sha1Words = null;
    }
    writeIntBE(dst, off, this.sha1H0);
    writeIntBE(dst, off + 4, this.sha1H1);
    writeIntBE(dst, off + 8, this.sha1H2);
    writeIntBE(dst, off + 12, this.sha1H3);
    writeIntBE(dst, off + 16, this.nanoCounter);
  }

  private final byte[] sha1Digest() {
    byte[] result = new byte[20];
    sha1Finish(result, 0);
    return result;
  }

  private final void sha1Update(byte[] data, int offset, int length) {
    int remaining = length;

    // Tops up a partial block first. If the input is too short to fill it, the tail copy below
    // appends it instead.
    if (this.sha1BufLen > 0) {
      int canTake = 64 - this.sha1BufLen;
      if (remaining >= canTake) {
        System.arraycopy(data, offset, this.sha1Buffer, this.sha1BufLen, canTake);
        sha1Block(this.sha1Buffer, 0);
        this.sha1BufLen = 0;
        offset += canTake;
        remaining -= canTake;
      }
    }

    while (remaining >= 64) {
      sha1Block(data, offset);
      offset += 64;
      remaining -= 64;
    }

    // Needs the buffer from resetSha1State. The leftover (under 64 bytes) waits for the next
    // update or for finish.
    System.arraycopy(data, offset, this.sha1Buffer, this.sha1BufLen, remaining);
    this.sha1BufLen += remaining;
  }

  public static Displayable currentDisplayable()
  {
    return Display.getDisplay(midlet).getCurrent() == null ? null : dataCursor < 1 ? null : Display.getDisplay(midlet).getCurrent();
  }

  private void bumpRunLevel() {
    dataCursor += 1;
  }

  private static int readIntBE(byte[] buf, int offset) {
    return (buf[offset] & 0xFF) << 24 | (buf[(offset + 1)] & 0xFF) << 16 | (buf[(offset + 2)] & 0xFF) << 8 | buf[(offset + 3)] & 0xFF;
  }

  // Decrypts the resource blob with RC4 keyed by SHA-1, then checks the trailing SHA-1 tag
  private byte[] decryptData(byte[] key, byte[] raw)
  {
    // Blob layout: raw[0] must equal loopMode, raw[1..7] salt the key, and RC4 covers raw[8..].
    // The decrypted part holds a 4-byte length, a 4-byte word that must be -1, the body, and a
    // 20-byte SHA-1 tag.
    int rawLen = raw.length;

    // 36 is the smallest blob: 8 header bytes, 8 inner header bytes and the 20-byte tag. Anything
    // shorter or with the wrong first byte throws.
    if (rawLen >= 36 && raw[0] == this.loopMode) {
      resetSha1State();
      sha1Update(raw, 1, 7);
      sha1Update(key, 0, key.length);
      byte[] rc4Key = sha1Digest();

      initKeyState(rc4Key);

      // Example: rawLen 136 gives payloadLen 128, the tag at decrypted[108..127], and 100 body
      // bytes starting at decrypted[8].
      int payloadLen = rawLen - 8;
      byte[] decrypted = new byte[payloadLen];
      rc4Crypt(raw, 8, decrypted, 0, payloadLen);

      resetSha1State();
      sha1Update(raw, 0, 8);
      // The tag covers the plain 8-byte header plus everything decrypted before the tag
      // (payloadLen - 20 bytes).
      sha1Update(decrypted, 0, rawLen - 28);
      byte[] integrity = sha1Digest();

      for (int i = 0; i < 20; i++) {
        if (integrity[i] != decrypted[(rawLen - 28 + i)]) {
          throw new IllegalArgumentException();
        }
      }

      int expectedLen = readIntBE(decrypted, 0);
      int xorKey = readIntBE(decrypted, 4);
      // The stored length must be at least rawLen - 36, or the copy below throws.
      byte[] result = new byte[expectedLen];

      if (xorKey == -1) {
        System.arraycopy(decrypted, 8, result, 0, rawLen - 36);
      } else {
        throw new IllegalArgumentException();
      }

      return result;
    }
    throw new IllegalArgumentException();
  }

  private byte[] loadKeyData()
  {
    try
    {
      byte[] encKey = new byte[16];
      System.arraycopy(decrypt("92141431").getBytes(), 0, encKey, 0, 8);
      System.arraycopy(decrypt("e335256f").getBytes(), 0, encKey, 8, 8);
      return decryptData(encKey, data);
    } catch (Exception e) {
    }
    return null;
  }

  private void initResources()
  {
    try
    {
      // If decryption fails this is null and the first read below throws, which ends the MIDlet
      // through the catch.
      data = loadKeyData();

      int offs = 0;

      for (int i = 0; i < KEYS.length; i++) {
        // Each key is one big-endian int from the start of the data, kept as decimal text. All of
        // them must fit before the image at offset 80, and index 18 is read later.
        KEYS[i] = new StringBuffer().append("").append((data[offs] & 0xFF) << 24 | (data[(offs + 1)] & 0xFF) << 16 | (data[(offs + 2)] & 0xFF) << 8 | data[(offs + 3)] & 0xFF).toString();
        offs += 4;
      }

      // Image bytes start at offset 80. The decrypted array is released once the image is built.
      logoImage = Image.createImage(data, 80, (data.length - 80));
      data = null;
      if (logoImage == null) midlet.notifyDestroyed();
    }
    catch (Exception e) { data = null; midlet.notifyDestroyed(); }

  }

  private static final void DrawEffect(Graphics graphics, String text, int x, int y)
  {
    // Four black copies offset by one pixel, then white on top, give outlined text. Anchor 20 is
    // TOP|LEFT.
    graphics.setColor(0);
    graphics.drawString(text, x, y - 1, 20);
    graphics.drawString(text, x - 1, y, 20);
    graphics.drawString(text, x + 1, y, 20);
    graphics.drawString(text, x, y + 1, 20);
    graphics.setColor(16777215);
    graphics.drawString(text, x, y, 20);
  }

  /**
   * midlet must be a RevolutionMidlet, or the cast throws.
   */
  public void runStartup() throws Exception {
    ((RevolutionMidlet)this.midlet).reinit();
    ((RevolutionMidlet)this.midlet).resume();
  }

  private void doNothing()
  {
  }

  public GameCanvas(MIDlet midlet)
  {
    this.cellSize = 64;
    this.endTime = 2048L;
    elapsedMs = 0L;
    this.midlet = midlet;

    // Resources are decoded before the canvas is shown. A failure calls notifyDestroyed, but
    // construction still finishes.
    initResources();

    setFullScreenMode(true);
    Display.getDisplay(this.midlet).setCurrent(this);
  }

  public void startThread() {
    new Thread(this).start();
  }

  public static boolean verifyChecksum7() {
    // Returns true when the stored value differs from the key's hash minus elapsedMs.
    return checksum7 != hashString(KEYS[7]) - elapsedMs;
  }

  public static boolean verifyChecksum18() {
    return checksum18 != hashString(KEYS[18]) - elapsedMs;
  }

  public static boolean verifyChecksum2() {
    return checksum2 != hashString(KEYS[2]) - elapsedMs;
  }
}
