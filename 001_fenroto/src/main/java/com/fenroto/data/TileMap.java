package com.fenroto.data;

import com.fenroto.client.GameCanvas;
import com.fenroto.engine.GraphicsUtil;
import com.fenroto.engine.ResourcePack;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile-based map data and renderer.
 * <p>
 * Map data is read with a <code>DataInputStream</code> (big endian).
 * 
 * <pre>
 * Structure:
 * 1 byte        layout type (STATIC/ANIMATED)
 * 1 byte        number of tile images (#0-#n)
 * N variable    tile image names (UTF strings)
 * 2 short       tile width
 * 2 short       tile height
 * 2 short       map columns
 * 2 short       map rows
 * 4 icolor      background color
 * 
 * Following data split in static/animated map:
 * static map data:
 * [columns * rows] (column major order)
 * {
 *  1 byte     image index of 1st layer (whole byte) and of 2nd layer (high nibble)
 *  1 byte     tile type of 1st layer (0=blank)
 *  1 byte     tile type of 2nd layer (0=blank)
 *  1 byte     bits 0-2: frame of 1st layer
 *             bit 3: blocked
 *             bits 4-6: frame of 2nd layer
 *             bit 7: 2nd layer painted as overlay
 * }
 * animated layout data (take absolute positions in pixels)
 * [columns * rows] (column major order)
 * {
 *   1 byte       cell flags (see above)
 * }
 * 1 byte         number of sprites
 * [N] #sprites   such as
 * {
 *   1 byte       image index (high nibble) + frame (low nibble)
 *   2 short      x position
 *   2 short      y position
 * }
 * 1 byte         number of overlays
 * [N] #overlays  such as
 * {
 *   1 byte       image index (high nibble) + frame (low nibble)
 *   2 short      x position
 *   2 short      y position
 * }
 * all layouts:
 * 1 byte         number of named tiles
 * [N] #tiles     such as
 * {
 *   4 int        cell index (row * columns + column)
 *   N UTF        name
 * }
 * 
 * </pre>
 * 
 */
public class TileMap {

    public byte layout;
    /** Static tile map. */
    public static final byte LAYOUT_STATIC = 0;
    /** Animated tile map. */
    public static final byte LAYOUT_ANIMATED = 1;

    /** The first layer from specified by tile type */
    public static final byte LAYER_FIRST = 0;
    /** The second layer from specified by tile type*/
    public static final byte LAYER_SECOND = 1;

    /** Width of tile in pixel. */
    public short tileWidth;
    /** Height of tile in pixel. */
    public short tileHeight;
    /** Number of columns. */
    public short columns;
    /** Number of rows. */
    public short rows;
    /** Width of map in pixel */
    public short mapWidth;
    /** Height of map in pixel */
    public short mapHeight;
    /** Background color */
    int backColor;

    /** All images used for tiles.*/
    public Image[] tileImages;
    /** For each cell the image indices of both layers. */
    private byte[][] tileCodes;
    /** Tile types of the first layer (0 = blank). */
    public byte[][] lowTiles;
    /** Tile types of the second layer (0 = blank). */
    public byte[][] highTiles;
    /** Frames and flags of each cell. */
    public byte[][] cellFlags;

    /** The image and frame used for sprites (animated only). */
    private byte[] spriteIds;
    /** The x-position of sprites in pixels. */
    private short[] spriteXs;
    /** The y-position of sprites in pixels. */
    private short[] spriteYs;

    /** The image and frame used for overlays (animated only). */
    private byte[] overlayIds;
    /** The x-position of overlays in pixels. */
    private short[] overlayXs;
    /** The y-position of overlays in pixels. */
    private short[] overlayYs;

    /** Named cells for easier access. */
    private int[] namedCells;
    /** Names of named tiles. */
    private String[] cellNames;

    /** Width of view in pixels. */
    private short viewWidth;
    /** Height of view in pixels. */
    private short viewHeight;

    /** X position of view. */
    private short viewX = 0;
    /** Y position of view. */
    private short viewY = 0;

    /** Flag to repaint tiled map. */
    public boolean dirty = true;
    
    /** Flag whether the shared buffer image still has to be created. */
    public static boolean needsBuffer = true;
    

    /** Flag if map has buffered paint. */
    private boolean bufferedMode = true;

    /** Image used for the buffer. */
    public static Image buffer;
    /** Graphics used for buffer. */
    private Graphics bufferGraphics;
    /** Columns that are currently in the buffer to position these on view. */
    private int cacheLeft;
    private int cacheTop;

    /** The numbers of columns needed for viewing. */
    private int bufferCols;
    /** The numbers of rows needed for viewing. */
    private int bufferRows;
    /** Width of buffered view. */
    private int bufferWidth;
    /** Height of buffered view. */
    private int bufferHeight;

    /** Rightmost column in cache. */
    private int cacheRight;
    /** Lowest row in cache. */
    private int cacheBottom;

    /** Generator for shaky effect. */
    public static Random random = new Random();
    /** Generated X value if shaky. */
    public static int shakeX = 0;
    /** Generated Y value if shaky. */
    public static int shakeY = 0;

    /**
     * Constructor that loads a tile map from the given resource. Sets the
     * parameters for paint.
     * 
     * @param resourcePack resource pack
     * @param resourceName name of map resource
     * @param viewWidth width of view
     * @param viewHeight height of view
     * @param bufferedMode enable or disable buffered paint mode
     */
    public TileMap(ResourcePack resourcePack, String resourceName, int viewWidth, int viewHeight, boolean bufferedMode) {
        // set view sizes
        this.viewWidth = (short) viewWidth;
        this.viewHeight = (short) viewHeight;
        // set buffer mode
        this.bufferedMode = bufferedMode;

        // load map
        try {
            // Any load failure is only printed. The constructor still returns a map built from
            // whatever fields were read before the failure, and createBuffer runs regardless.
            loadMap(resourcePack, resourceName);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        createBuffer();
    }

    /**
     * Loads a map from cached resources pack.
     * 
     * @param resourcePack resource pack
     * @param resourceName map resource name
     * @throws Exception if failed
     */
    private void loadMap(ResourcePack resourcePack, String resourceName) throws Exception {
        byte[] resourceData = null;
        if (resourcePack != null) {
            // load from resource pack
            resourceData = resourcePack.getEntry(resourceName);
        }
        else {
            // load single map file
            resourceData = GraphicsUtil.readAllBytes(GameCanvas.openResource(getClass(), resourceName));
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(resourceData);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // read layout type
            layout = dis.readByte();

            // -- Read images --
            // read number of images
            byte nImages = dis.readByte();
            // number of images
            tileImages = new Image[nImages];
            // The count is a signed byte, so a map lists 0 to 127 images. A count byte above 127
            // reads as negative and the array allocation throws, which reaches the constructor's
            // catch rather than the IOException handler below.
            for (int i = 0; i < nImages; i++) {
                // read all images
                tileImages[i] = loadImage(resourcePack, dis.readUTF());
            }

            // read tile layout
            tileWidth = dis.readShort();
            tileHeight = dis.readShort();
            columns = dis.readShort();
            rows = dis.readShort();
            backColor = dis.readInt();

            // -- Read data --
            if (layout == LAYOUT_STATIC) {
                // allocate data
                tileCodes = new byte[columns][rows];
                lowTiles = new byte[columns][rows];
                highTiles = new byte[columns][rows];
                cellFlags = new byte[columns][rows];
                // read tile codes, tile types and cell flags
                for (int x = 0; x < columns; x++) {
                    // The inner loop walks rows, so consecutive cell records fill one column at a
                    // time, matching the column-major file order. Swapping the loops would
                    // scramble the map.
                    for (int y = 0; y < rows; y++) {
                        // There are four bytes per cell, always in this order: tile code,
                        // first-layer type, second-layer type, cell flags.
                        tileCodes[x][y] = dis.readByte();
                        lowTiles[x][y] = dis.readByte();
                        highTiles[x][y] = dis.readByte();
                        cellFlags[x][y] = dis.readByte();
                    }
                }
            }
            else if (layout == LAYOUT_ANIMATED) {
                // initialize only cell info
                cellFlags = new byte[columns][rows];
                for (int x = 0; x < columns; x++) {
                    for (int y = 0; y < rows; y++) {
                        // Animated maps store only the flag byte per cell and have no tileCodes,
                        // lowTiles or highTiles.
                        cellFlags[x][y] = dis.readByte();
                    }
                }

                // --- Read object layout ---
                // read all sprites
                byte nSprites = dis.readByte();
                // Same signed-byte count rule as the image count: 0 to 127 sprites.
                spriteIds = new byte[nSprites];
                spriteXs = new short[nSprites];
                spriteYs = new short[nSprites];
                for (int i = 0; i < nSprites; i++) {
                    // read all sprite info
                    spriteIds[i] = dis.readByte();
                    spriteXs[i] = dis.readShort();
                    spriteYs[i] = dis.readShort();
                }

                // read all overlays
                byte nOverlays = dis.readByte();
                overlayIds = new byte[nOverlays];
                overlayXs = new short[nOverlays];
                overlayYs = new short[nOverlays];
                for (int i = 0; i < nOverlays; i++) {
                    // read all overlay info
                    overlayIds[i] = dis.readByte();
                    overlayXs[i] = dis.readShort();
                    overlayYs[i] = dis.readShort();
                }
            }

            // read named cell locations
            byte nNamedCells = dis.readByte();
            // Named cells use the index row * columns + column, unlike the [column][row] arrays.
            // With 20 columns, column 5 of row 2 is 45.
            namedCells = new int[nNamedCells];
            cellNames = new String[nNamedCells];
            for (int i = 0; i < nNamedCells; i++) {
                namedCells[i] = dis.readInt();
                cellNames[i] = dis.readUTF();
            }

            // set map width and height in pixels
            mapWidth = (short) (tileWidth * columns);
            // Both products are cast to short, so a map more than 32767 pixels wide or high wraps.
            // For example, 16 * 2100 = 33600 becomes -31936.
            mapHeight = (short) (tileHeight * rows);

        }
        catch (IOException io) {
            // Truncated data ends here with an EOFException. Fields read so far are kept and the
            // rest stay at their defaults or null.
            io.printStackTrace();
        }
        finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (dis != null) {
                    dis.close();
                }
            }
            catch (IOException io) {
                io.printStackTrace();
            }
        }
    }

    /**
     * Creates the paint buffer for map.
     */
    public void createBuffer() {
        // create buffered image and graphics for later
        if (GameCanvas.verifyChecksum7()) {
            // When this check is true, no buffer or buffer graphics are prepared for this map.
            return;
        }

        // Only static maps in buffered mode get a buffer. Animated maps draw their sprites
        // directly every frame.
        if (bufferedMode && (layout == LAYOUT_STATIC)) {
            System.gc();
            // create image only for static layout if buffered mode
            // calculate number of columns and rows needed for view
            bufferCols = viewWidth / tileWidth + 1;
            // One extra column and row lets the cache cover a view that starts part way into a
            // tile, and one more is added when the view isn't a whole number of tiles. A 176-pixel
            // view with 16-pixel tiles gives 176 / 16 + 1 = 12 columns; a 180-pixel view gives 11
            // + 1 + 1 = 13.
            bufferRows = viewHeight / tileHeight + 1;
            // add one if view size is not a multiple of the tile size
            if ((viewWidth % tileWidth) != 0) {
                bufferCols++;
            }
            if ((viewHeight % tileHeight) != 0) {
                bufferRows++;
            }

            // bufferWidth is always larger than viewWidth, for example 13 * 16 = 208 > 180. So the
            // visible range never wraps onto itself inside the buffer.
            bufferWidth = bufferCols * tileWidth;
            bufferHeight = bufferRows * tileHeight;

            // create buffered image and graphics for later usage
            if (needsBuffer || buffer.getWidth() < bufferWidth || buffer.getHeight() < bufferHeight) {
                // The image is static and shared. Later maps reuse it and just take their own
                // Graphics from it, unless it is too small for their buffer. The flag is cleared
                // before creation, so it is attempted only once.
                needsBuffer = false;
                buffer = Image.createImage(bufferWidth, bufferHeight);
            }
            bufferGraphics = buffer.getGraphics();

            // Forces the first paint to refresh every cached cell.
            dirty = true;
        }
    }

    /**
     * Sets the x,y coordinates of the view. If not dynamical tile map the
     * view uses offsets correctly.
     * 
     * @param x x value
     * @param y y value
     */
    public void setView(int x, int y) {
        // set x,y coordinates
        viewX = (short) x;
        viewY = (short) y;
    }

    /**
     * Returns the column (tile x-number) for a given x-position in pixel.
     * 
     * @param x x-position in pixel
     * @return column in tiles
     */
    public short pixelToColumn(short x) {
        // Integer division truncates toward zero, so with 16-pixel tiles x = -1 to -15 also gives
        // column 0. paintTiles clamps negative results.
        return (short) (x / tileWidth);
    }

    /**
     * Returns the row (tile y-number) for a given y-position in pixel.
     * 
     * @param y y-position in pixel
     * @return row in tiles
     */
    public short pixelToRow(short y) {
        return (short) (y / tileHeight);
    }

    /**
     * Gets the upper nibble of the given byte (shift).
     * 
     * @param data data byte
     * @return upper nibble as integer
     */
    private int highNibble(byte data) {
        return (data & 0xFF) >>> 4;
    }

    /**
     * Gets the lower nibble of the given byte (bitwise AND 0xF).
     * 
     * @param data data byte
     * @return lower nibble as integer
     */
    private int lowNibble(byte data) {
        // The mask yields 0 to 15 for any byte, including negative ones.
        return data & 0xF;
    }

    /**
     * Gets the name of a named cell located at the given column and row.
     * 
     * @param column column of cell
     * @param row row of cell
     * @return cell name or null if none
     */
    public String getCellName(int column, int row) {
        if (column >= columns || row >= rows) {
            return null;
        }

        // check named locations
        final int pos = row * columns + column;
        // Linear search. If a cell index is listed twice the first name wins; with no match the
        // result is null.
        int count = namedCells.length;
        for (int i = 0; i < count; i++) {
            if (namedCells[i] == pos) {
                return cellNames[i];
            }
        }

        return null;
    }

    /**
     * Gets the name of a named cell located at the given index.
     * 
     * @param index position to find
     * @return cell name or null if none
     */
    public String getCellNameByIndex(int index) {
        // check if valid
        if (index < 0 || index >= columns * rows) {
            return null;
        }

        // check named locations
        int count = namedCells.length;
        for (int i = 0; i < count; i++) {
            if (namedCells[i] == index) {
                return cellNames[i];
            }
        }

        return null;
    }

    /**
     * Paints the first layer of tiles of the map.
     * 
     * @param g <code>Graphics</code> to paint in
     * @param x x position to paint
     * @param y y position to paint
     */
    public void paint(Graphics g, int x, int y) {
        // clip the view
        g.setClip(x, y, viewWidth, viewHeight);

        // screen shake: random offsets while the shake is running
        if (GameCanvas.shakeFrame < GameCanvas.shakeFrames && GameCanvas.shakeEnabled) {
            // nextInt() can be negative, so % 2 gives -1, 0 or 1 and the view jitters by at most
            // one pixel each way. The offsets are static, so paintOverlay and paintTiles reuse
            // this frame's values.
            shakeX = random.nextInt() % 2;
            shakeY = random.nextInt() % 2;
            GameCanvas.shakeFrame++;
        }
        else {
            // Once the shake has run shakeFrames paints or is disabled, the offsets go to zero and
            // both counters reset, so the next shake starts from frame 0.
            shakeX = 0;
            shakeY = 0;
            GameCanvas.shakeFrame = 0;
            GameCanvas.shakeFrames = 0;
        }

        // select depending on layout
        if (layout == LAYOUT_ANIMATED) {
            // --- animated layout ---
            // paint sprites
            for (int i = 0; i < spriteIds.length; i++) {
                // paint offset
                GraphicsUtil.drawImageAt(g, tileImages[highNibble(spriteIds[i])], x + (spriteXs[i] - viewX) + shakeX, y + (spriteYs[i] - viewY) + shakeY, lowNibble(spriteIds[i]));
            }
        }
        else {
            // --- static layout ---
            if (bufferedMode && (buffer != null)) {
                // paint buffered map

                // current view parameter for later use
                int left = viewX / tileWidth; // leftmost visible column
                // right and bottom are inclusive, so the cache always spans bufferCols columns.
                // With viewX 40, 16-pixel tiles and 13 buffer columns: left 2, right 14.
                int right = left + bufferCols - 1; // rightmost visible column
                int top = viewY / tileHeight; // upper visible row
                int bottom = top + bufferRows - 1; // lower visible row

                // check if the buffer has to be totally repainted
                if (dirty) {
                    // buffer painted
                    dirty = false;
                        
                    // clear buffer with background color
                    bufferGraphics.setColor(backColor);
                    // Full refresh. The bounds are recorded afterwards so the incremental checks
                    // below see no change in the same frame.
                    bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
                    refreshRegion(left, top, right, bottom);

                    cacheLeft = left;
                    cacheRight = right;
                    cacheTop = top;
                    cacheBottom = bottom;
                }

                // check if a column needs to be added or removed on the left
                if (cacheLeft != left) {
                    // Each column lives in slot col % bufferCols, so a new column overwrites the
                    // slot of the one that scrolled out. Scrolling right from cacheLeft 2 to 3
                    // repaints only column 15, into slot 2. A jump wider than the buffer is
                    // clamped to left..right, repainting the whole range.
                    int columnStart;
                    int columnStop;
                    if (left < cacheLeft) {
                        // something added on left side of cache
                        columnStart = left;
                        // right limit : left cache -1 or right limit (left square case)
                        columnStop = cacheLeft - 1;
                        if (columnStop > right) {
                            // use maximum right
                            columnStop = right;
                        }
                    }
                    else {
                        // something added on right side of cache
                        // left limit : right cache +1 or left limit (right square case)
                        columnStart = cacheRight + 1;
                        if (columnStart < left) {
                            // use minimum left
                            columnStart = left;
                        }
                        columnStop = right;
                    }

                    // update the background
                    refreshRegion(columnStart, cacheTop, columnStop, cacheBottom);
                    // update bounds
                    cacheLeft = left;
                    // New columns are drawn over the old row range. The row step below then uses
                    // this updated column range, so a diagonal scroll also fills the corner cells.
                    cacheRight = right;
                }

                // check if a row needs to be added or removed on the top
                if (cacheTop != top) {
                    // Same scheme as for columns, using row % bufferRows slots and the already
                    // updated cacheLeft..cacheRight.
                    int rowStart;
                    int rowStop;
                    if (top < cacheTop) {
                        // something added on top side of cache
                        rowStart = top;
                        // down limit : top cache -1 or bottom limit (top square case)
                        rowStop = cacheTop - 1;
                        if (rowStop > bottom) {
                            // use maximum bottom
                            rowStop = bottom;
                        }
                    }
                    else {
                        // something added on bottom side of cache
                        // top limit : bottom cache +1 or top limit (bottom square case)
                        rowStart = cacheBottom + 1;
                        if (rowStart < top) {
                            // use minimum top
                            rowStart = top;
                        }
                        rowStop = bottom;
                    }

                    // update the background
                    refreshRegion(cacheLeft, rowStart, cacheRight, rowStop);
                    // update bounds
                    cacheTop = top;
                    cacheBottom = bottom;
                }

                // calculate offset into buffer
                // left in buffer image
                int targetLeft = viewX % bufferWidth;
                // right in buffer image
                int targetRight = (viewX + viewWidth) % bufferWidth;
                // top in buffer image
                int targetTop = viewY % bufferHeight;
                // bottom in buffer image
                int targetBottom = (viewY + viewHeight) % bufferHeight;

                // clear graphics with background color first
                g.setColor(backColor);
                // targetLeft..targetRight is where the view lies in the wrapping buffer. With
                // bufferWidth 208, viewX 200 and viewWidth 180: targetLeft 200, targetRight 380 %
                // 208 = 172. Since 172 < 200 the view wraps into an 8-pixel slice and a 172-pixel
                // slice. Equality cannot occur because bufferWidth exceeds viewWidth. The fill
                // here is not shifted by the shake offsets.
                g.fillRect(x, y, viewWidth, viewHeight);

                // paint the buffer depending on the rectangles
                if (targetRight > targetLeft) {
                    // no horizontal wrap
                    if (targetBottom > targetTop) {
                        // paint one part only (no wrap)
                        g.drawImage(buffer, -targetLeft + x + shakeX, -targetTop + y + shakeY, 0);
                    }
                    else {
                        // paint two parts (wrapped vertically)
                        // upper part
                        g.setClip(x + shakeX, y + shakeY, viewWidth, bufferHeight - targetTop);
                        // Each slice is clipped because the same buffer image is drawn more than
                        // once at different offsets. Without the clip a later draw would cover an
                        // earlier slice.
                        g.drawImage(buffer, -targetLeft + x + shakeX, -targetTop + y + shakeY, 0);
                        // lower part
                        g.setClip(x + shakeX, bufferHeight - targetTop + y + shakeY, viewWidth, targetBottom);
                        // The buffer's top rows continue the view below where the upper slice
                        // ends.
                        g.drawImage(buffer, -targetLeft + x + shakeX, bufferHeight - targetTop + y + shakeY, 0);
                    }
                }
                else {
                    // horizontal wrap
                    if (targetBottom > targetTop) {
                        // paint two parts (wrapped horizontally)
                        // left part
                        g.setClip(x + shakeX, y + shakeY, bufferWidth - targetLeft, viewHeight);
                        g.drawImage(buffer, -targetLeft + x + shakeX, -targetTop + y + shakeY, 0);
                        // right part
                        g.setClip(bufferWidth - targetLeft + x + shakeX, y + shakeY, targetRight, viewHeight);
                        // The buffer's left columns continue the view to the right of where the
                        // left slice ends.
                        g.drawImage(buffer, bufferWidth - targetLeft + x + shakeX, -targetTop + y + shakeY, 0);
                    }
                    else {
                        // paint four parts (wrapped in both directions)
                        // upper left
                        g.setClip(x + shakeX, y + shakeY, bufferWidth - targetLeft, bufferHeight - targetTop);
                        // Both directions wrap, so the four quadrants of the buffer are rearranged
                        // in the view.
                        g.drawImage(buffer, -targetLeft + x + shakeX, -targetTop + y + shakeY, 0);
                        // upper right
                        g.setClip(bufferWidth - targetLeft + x + shakeX, y + shakeY, targetRight, bufferHeight - targetTop);
                        g.drawImage(buffer, bufferWidth - targetLeft + x + shakeX, -targetTop + y + shakeY, 0);
                        // lower left
                        g.setClip(x + shakeX, bufferHeight - targetTop + y + shakeY, bufferWidth - targetLeft, targetBottom);
                        g.drawImage(buffer, -targetLeft + x + shakeX, bufferHeight - targetTop + y + shakeY, 0);
                        // lower right
                        g.setClip(bufferWidth - targetLeft + x + shakeX, bufferHeight - targetTop + y + shakeY, targetRight, targetBottom);
                        g.drawImage(buffer, bufferWidth - targetLeft + x + shakeX, bufferHeight - targetTop + y + shakeY, 0);
                    }
                }
            }
            else {
                /// not buffered map paint:

                // clear graphics with background color first
                g.setColor(backColor);
                // Without the buffer every visible tile is redrawn each frame.
                g.fillRect(x, y, viewWidth, viewHeight);

                // paint tiles directly without using the buffer image
                paintTiles(g, x, y, false);
            }
        }
    }

    /**
     * Paints the overlay of a static or animated map.
     * 
     * @param g <code>Graphics</code> to paint to
     * @param x x value
     * @param y y value
     */
    public void paintOverlay(Graphics g, int x, int y) {
        // select depending on layout
        if (layout == LAYOUT_ANIMATED) {
            // paint overlays
            for (int i = 0; i < overlayIds.length; i++) {
                // paint offset
                GraphicsUtil.drawImageAt(g, tileImages[highNibble(overlayIds[i])], x + (overlayXs[i] - viewX) + shakeX, y + (overlayYs[i] - viewY) + shakeY, lowNibble(overlayIds[i]));
            }
        }
        else {
            // paint static tiles directly without using the buffer image
            paintTiles(g, x, y, true);
        }
    }

    /**
     * Paints the tiles of a static map.
     * 
     * @param g <code>Graphics</code> to paint to
     * @param x x value
     * @param y y value
     * @param second <code>true</code> to paint only the second layer tiles flagged as overlay,
     *        <code>false</code> to paint the first layer and the other second layer tiles
     */
    public void paintTiles(Graphics g, int x, int y, boolean second) {
        // A view left of or above the map starts drawing at column or row 0.
        short left = pixelToColumn(viewX); // leftmost visible column
        short top = pixelToRow(viewY); // upper visible row
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }

        // right and bottom are exclusive, with +1 for a partly visible tile, and are capped at the
        // map size. viewX 40 with viewWidth 176 gives 216 / 16 + 1 = 14, so columns 2 to 13 are
        // drawn.
        final int right = Math.min(columns, pixelToColumn((short) (viewX + viewWidth)) + 1); // rightmost visible column
        final int bottom = Math.min(rows, pixelToRow((short) (viewY + viewHeight)) + 1); // lower visible row

        int tile;
        int xPos;
        int yPos;
        // paint depending on layer
        for (int col = left; col < right; col++) {
            for (int row = top; row < bottom; row++) {
                if (col >= 0 && row >= 0 && col < columns && row < rows) {
                    // calculate screen position
                    xPos = (col * tileWidth) - viewX + shakeX + x;
                    yPos = (row * tileHeight) - viewY + shakeY + y;
                    if (second) {
                        // paint top layer with highTiles
                        tile = (highTiles[col][row] & 0xFF) - 1;
                        // In the overlay pass only second-layer tiles with bit 7 set are drawn. In
                        // the base pass only those without it are drawn, so unbuffered each
                        // second-layer tile is drawn exactly once.
                        if ((tile >= 0) && isLayerShown(cellFlags[col][row], LAYER_SECOND)) {
                            GraphicsUtil.drawTile(g, tileImages[highNibble(tileCodes[col][row])], tile, tileWidth, tileHeight, getFrame(cellFlags[col][row], LAYER_SECOND), xPos, yPos);
                        }
                    }
                    else {
                        // paint lower layer with lowTiles
                        tile = (lowTiles[col][row] & 0xFF) - 1;
                        if (tile >= 0) {
                            // The first layer takes its image index from the low nibble; the second
                            // layer uses the high nibble.
                            GraphicsUtil.drawTile(g, tileImages[lowNibble(tileCodes[col][row])], tile, tileWidth, tileHeight, getFrame(cellFlags[col][row], LAYER_FIRST), xPos, yPos);
                        }

                        // check if second layer is on first and paint it bottom up
                        tile = (highTiles[col][row] & 0xFF) - 1;
                        if (tile >= 0 && !isLayerShown(cellFlags[col][row], LAYER_SECOND)) {
                            GraphicsUtil.drawTile(g, tileImages[highNibble(tileCodes[col][row])], tile, tileWidth, tileHeight, getFrame(cellFlags[col][row], LAYER_SECOND), xPos, yPos);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the flag bit of the given layer in the cell info
     * (bit 3 for the first layer, bit 7 for the second layer).
     * 
     * @param cellInfo cell info byte
     * @param layer layer to check
     * @return <code>true</code> if the flag bit is set
     */
    private boolean isLayerShown(byte cellInfo, byte layer) {
        if (layer == LAYER_FIRST) {
            // layer 0 data (bit 3)
            if (((cellInfo >>> 3) & 0x1) == 1) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            // layer 1 data (bit 7)
            if (((cellInfo >>> 7) & 0x1) == 1) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Gets the frame out of the given cell info data.
     * 
     * @param cellInfo cell info
     * @param layer layer to get frame from (LAYER_FIRST, LAYER_SECOND)
     * @return frame (0-7)
     */
    private int getFrame(byte cellInfo, byte layer) {
        if (layer == LAYER_FIRST) {
            return (cellInfo & 0x07);
        }
        else {
            // >> sign-extends, and the & 0x07 keeps bit 7 from leaking into the frame. 0xB5 gives
            // frame 3.
            return (cellInfo >> 4) & 0x07;
        }
    }

    /**
     * Sets the blocking flag (bit 3) of a cell. The bit is set when
     * <code>blocked</code> is true and cleared otherwise.
     * 
     * @param column column x
     * @param row row y
     * @param blocked the blocked flag
     */
    public void setBlocked(int column, int row, boolean blocked) {
        // check if blocked
        if (blocked) {
            // set blocking bit
            cellFlags[column][row] = (byte) (cellFlags[column][row] | 0x08);
        }
        else {
            // clear blocking bit
            cellFlags[column][row] = (byte) (cellFlags[column][row] & 0xF7);
        }
    }

    /**
     * Sets the tile index and frame of the given partial layer of the
     * cell. Sets the dirty flag.
     * 
     * @param which which layer to set (LAYER_FIRST,LAYER_SECOND)
     * @param column cell x position
     * @param row cell y position
     * @param tile cell tile type
     * @param frame cell frame
     */
    public void setTile(int which, int column, int row, int tile, int frame) {
        // select partial layer by layer
        if (which == LAYER_FIRST) {
            // tile is the 1-based type, with 0 meaning blank. frame must be 0 to 7 because it is
            // ORed in unmasked, and larger values would change the blocked bit 3.
            lowTiles[column][row] = (byte) tile;
            // store frame in bits 0-2 of cell info
            cellFlags[column][row] = (byte) ((cellFlags[column][row] & 0xF8) | frame);
        }
        else if (which == LAYER_SECOND) {
            // 0x8F keeps the first-layer frame, the blocked bit and the overlay bit. frame must be
            // 0 to 7: value 8 would set bit 7, and higher bits are dropped by the byte cast.
            highTiles[column][row] = (byte) tile;
            // store frame in bits 4-6 of cell info
            cellFlags[column][row] = (byte) ((cellFlags[column][row] & 0x8F) | (frame << 4));
        }

        // set dirty flag
        dirty = true;
    }

    /**
     * Checks if the given cell is walkable. A walkable cell is given, when
     * <ul>
     * <li>the cell lies inside the map</li>
     * <li>the blocking flag is not set</li>
     * <li>for static maps, the first layer is not empty</li>
     * </ul>
     * 
     * @param column x position
     * @param row y position
     * @return <code>true</code> if walkable
     */
    public boolean isWalkable(int column, int row) {
        // Only upper bounds are checked, so callers must pass a non-negative column and row.
        if (column < columns && row < rows) {
            // check blocking flag
            if (isLayerShown(cellFlags[column][row], LAYER_FIRST)) {
                return false;
            }
            // Static maps treat a blank first layer as not walkable. Animated maps have no
            // lowTiles and rely only on the blocked bit.
            if (layout == LAYOUT_STATIC && lowTiles[column][row] == 0) {
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Checks if the cell at the given index (row * columns + column) is walkable.
     * 
     * @param index index to check
     * @return <code>true</code> if walkable
     */
    public boolean isWalkableIndex(int index) {
        if (GameCanvas.verifyChecksum7()) {
            return false;
        }
        // With 20 columns, index 45 is column 5, row 2.
        return isWalkable(index % columns, index / columns);
    }

    /**
     * Sets the images of this map.
     * 
     * @param images set the images
     */
    public void setImages(Image[] images) {
        if (images != null) {
            tileImages = images;
            // Setting dirty makes the buffered view redraw with the new images on the next paint.
            dirty = true;
        }
    }

    /**
     * Sets one image in this map.
     * 
     * @param index image position
     * @param image the image
     */
    public void setImage(int index, Image image) {
        // check for valid index
        if (index < 0 || index >= tileImages.length) {
            return;
        }

        tileImages[index] = image;
        dirty = true;
    }

    /**
     * Fills the internal buffer with the given ARGB color.
     * 
     * @param color color to fill
     */
    public void fillBuffer(int color) {
        // Fills the whole shared image, which may be larger than this map's bufferWidth by
        // bufferHeight.
        GraphicsUtil.fillArgbRect(bufferGraphics, color, 0, 0, buffer.getWidth(), buffer.getHeight());
    }

    /**
     * Loads an image with the given file name from the pack or, if not found
     * there, from the file system.
     * 
     * @param resourcePack resource pack (if null loads from file)
     * @param fileName file name to load
     * @return loaded image
     */
    public Image loadImage(ResourcePack resourcePack, String fileName) {
        Image img = null;

        // load from pack, else from file
        if (resourcePack != null) {
            img = resourcePack.getImage(fileName);
        }
        // A pack miss, or no pack at all, falls back to GraphicsUtil.loadImage.
        if (img == null) {
            img = GraphicsUtil.loadImage(fileName);
        }

        return img;
    }

    /**
     * Refresh a region of the buffer by painting the background
     * and the two foreground layers.
     * 
     * @param left first column
     * @param top first row
     * @param right last column
     * @param bottom last row
     */
    private void refreshRegion(int left, int top, int right, int bottom) {
        int tile;
        int xPos;
        int yPos;
        // clear buffer with background color
        bufferGraphics.setColor(backColor);
        // paint each cell at its wrapped position in the buffer
        for (int col = left; col <= right; col++) {
            // Column 15 with 13 buffer columns and 16-pixel tiles lands at x = 2 * 16 = 32.
            xPos = (col % bufferCols) * tileWidth;
            for (int row = top; row <= bottom; row++) {
                yPos = (row % bufferRows) * tileHeight;
                // Clipping to one slot keeps a tile's drawing out of neighbouring slots, which may
                // hold unrelated wrapped cells.
                bufferGraphics.setClip(xPos, yPos, tileWidth, tileHeight);
                // paint background
                bufferGraphics.fillRect(xPos, yPos, tileWidth, tileHeight);

                // Cells outside the map get only the background fill.
                if (col >= 0 && row >= 0 && col < columns && row < rows) {
                    // paint first layer with lowTiles
                    tile = (lowTiles[col][row] & 0xff) - 1;
                    if ((tile >= 0)) {
                        GraphicsUtil.drawTile(bufferGraphics, tileImages[lowNibble(tileCodes[col][row])], tile, tileWidth, tileHeight, getFrame(cellFlags[col][row], LAYER_FIRST), xPos, yPos);
                    }

                    // paint second layer with highTiles
                    tile = (highTiles[col][row] & 0xff) - 1;
                    // Both layers go into the buffer regardless of bit 7, and paintOverlay then
                    // draws the flagged second-layer tiles again on top.
                    if ((tile >= 0)) {
                        GraphicsUtil.drawTile(bufferGraphics, tileImages[highNibble(tileCodes[col][row])], tile, tileWidth, tileHeight, getFrame(cellFlags[col][row], LAYER_SECOND), xPos, yPos);

                    }
                }
            }
        }
    }
}
