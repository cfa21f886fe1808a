/*
 * Loads a sprite sheet from three binary resources and draws animation parts from it through Nokia
 * DirectGraphics. The constructor reads a header that names a command file and a region file and
 * holds a frame table; the region file in turn names the image. paintFrame walks one command list,
 * turns each record's 2x2 matrix into one of eight mirror or rotation codes plus an anchor, and
 * drawFrame clips to the target cell and draws the whole image shifted so only the chosen region
 * shows. The size getters lazily compute per-part bounding boxes from the same tables, so those
 * tables must still be loaded the first time a getter runs.
 */
package com.fenroto.client;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
	/**
	 * Internal orientation codes chosen by paintFrame from a command's matrix; drawClipped turns
	 * each into DirectGraphics flags, and drawFrame swaps width and height for the four
	 * quarter-turn codes.
	 */
	private static final int TRANSFORM_NONE = 0;

	private static final int TRANSFORM_ROTATE_270 = 5;

	/**
	 * Anchor values are bit sums of the MIDP Graphics constants: 3 is HCENTER|VCENTER, 20
	 * TOP|LEFT, 24 TOP|RIGHT, 36 BOTTOM|LEFT, 40 BOTTOM|RIGHT, 33 BOTTOM|HCENTER, 6 VCENTER|LEFT,
	 * 17 TOP|HCENTER and 10 VCENTER|RIGHT.
	 */
	private static final int ANCHOR_CENTER = 3;

	private static final int TRANSFORM_ROTATE_90 = 6;

	private static final int TRANSFORM_FLIP_HORIZONTAL = 2;

	private static final int TRANSFORM_FLIP_VERTICAL = 1;

	private static final int TRANSFORM_FLIP_H_ROTATE_90 = 7;

	private static final int TRANSFORM_FLIP_H_ROTATE_270 = 4;

	// drawFrame's anchors
	private static final int ANCHOR_TOP_LEFT = 20;

	private static final int ANCHOR_BOTTOM_LEFT = 36;

	private static final int ANCHOR_TOP_RIGHT = 24;

	private static final int ANCHOR_BOTTOM_RIGHT = 40;

	private static final int ANCHOR_BOTTOM_HCENTER = 33;

	private static final int ANCHOR_VCENTER_LEFT = 6;

	private static final int TRANSFORM_ROTATE_180 = 3;

	private static final int ANCHOR_TOP_HCENTER = 17;

	private static final int ANCHOR_RIGHT_VCENTER = 10;

	/**
	 * One row per frame, read from the header; each part takes three shorts, and only the third,
	 * at part*3+2, is read in this class, as a row index into commands.
	 */
	private short[][] frameParts;

	/**
	 * Command lists, each a run of 7-short records: m00, m01, m10, m11, x offset, y offset, region
	 * index.
	 */
	private short[][] commands;

	/**
	 * One row per image region: [0] height, [1] width, [2] x and [3] y of its top-left pixel in
	 * the image.
	 */
	private short[][] regions;

	/**
	 * Filled lazily by computeBounds on the first size-getter call; [frame][part] holds min x, min
	 * y, width and height relative to the draw point. release leaves it untouched.
	 */
	private short[][][] bounds;

	/**
	 * The whole sheet; each draw paints all of it, shifted and clipped so that only one region
	 * appears.
	 */
	private Image image;

	private String commandsFile;

	private String regionsFile;

	/**
	 * Set only by loadRegions, so without a region file no image is loaded.
	 */
	private String imageFile;

	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Returns null if the resource cannot be read; the IOException is only printed.
	 */
	private Image loadImage() {
		Image image = null;
		try {
			image = Image.createImage(getImagePath());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}

	private void releaseOptional() {
	}

	public SpriteSheet(String folder, String name) {
		load(folder, name);
	}

	private void load(String folder, String name) {
		// A folder of "/" becomes empty, so the header path is "/name.dat" rather than
		// "//name.dat".
		if (folder.equals("/")) {
			folder = "";
		}

		// Order matters: the header names the command and region files, and the region file names
		// the image, so each step needs the one before it.
		loadHeader(folder + "/" + name + ".dat");
		if (commandsFile != null)
			loadCommands(folder + "/" + commandsFile);
		if (regionsFile != null)
			loadRegions(folder + "/" + regionsFile);
		if (imageFile != null) {
			imagePath = folder + "/" + imageFile;
			image = loadImage();
		}
	}

	private void loadCommands(String fileName) {
		byte cmdData[] = readResource(fileName);
		DataReader reader = new DataReader(cmdData);
		commands = readShortTable(reader);
	}

	private void loadRegions(String fileName) {
		byte regData[] = readResource(fileName);
		DataReader reader = new DataReader(regData);
		// The region file starts with the image file name, followed by the region table.
		imageFile = reader.readString();
		regions = readShortTable(reader);
	}

	private void loadHeader(String resource) {
		byte headerData[] = readResource(resource);
		DataReader reader = new DataReader(headerData);
		commandsFile = reader.readString();
		regionsFile = reader.readString();
		frameParts = readShortTable(reader);
	}

	/**
	 * Copies the whole resource into memory in 1024-byte chunks until read returns 0 or -1. Any
	 * exception is printed and null is returned, because bytes is assigned only after the loop
	 * completes.
	 */
	private byte[] readResource(String path) {
		byte bytes[] = null;
		try {
			InputStream resource = GameCanvas.openResource(getClass(), path);
			DataInputStream input = new DataInputStream(resource);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			int read = input.read(buffer);
			while (read > 0) {
				output.write(buffer, 0, read);
				read = input.read(buffer);
			}
			input.close();

			bytes = output.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}

	/**
	 * Format: a row count, then for each row its length followed by that many values, all
	 * little-endian 16-bit. The bytes 02 00 01 00 05 00 00 00 give two rows, [5] and an empty one.
	 * Counts above 32767 read as negative, since readShort sign-extends.
	 */
	private short[][] readShortTable(DataReader reader) {
		int array = reader.readShort();
		short shortTable[][] = new short[array][];
		for (int i = 0; i < array; i++) {
			int length = reader.readShort();
			shortTable[i] = new short[length];
			for (int j = 0; j < length; j++)
				shortTable[i][j] = (short) reader.readShort();

		}

		return shortTable;
	}

	/**
	 * Same as paintFrame: i is the frame and j the part.
	 */
	public void draw(Graphics graphic, int i, int j, int x, int y) {
		paintFrame(graphic, i, j, x, y);
	}

	// The FLAGS and ROTATE are used to translate NOKIA DirectGraphics.
	// The transform values cannot be used for drawing images with DirectGraphics.

	private static final int FLIP_HORIZONTAL_FLAG = 8192;

	private static final int FLIP_VERTICAL_FLAG = 16384;

	private static final int ROTATE_90_FLAG = 90;

	private static final int ROTATE_180_FLAG = 180;

	private static final int ROTATE_270_FLAG = 270;

	/**
	 * Draws one part of one frame with its anchor point at (x, y). A frame index at or past the
	 * frame count falls back to command list 0; part is not range-checked.
	 */
	public void paintFrame(Graphics graphic, int frame, int part, int x, int y) {
		short partOfFrame = 0;
		if (frame < frameParts.length) {
			partOfFrame = frameParts[frame][part * 3 + 2];
		}

		// Each record is seven shorts, so a list of 21 shorts holds three records; leftover shorts
		// are dropped by the integer division.
		int partSize = commands[partOfFrame].length / 7;
		for (int i = 0; i < partSize; i++) {
			int offset = i * 7;
			// Example: record {1,0,0,1,10,-5,3} drawn at (100,50) puts region 3, unchanged, with
			// its top-left corner at (110,45).
			int deltaX = x + commands[partOfFrame][offset + 4];
			int deltaY = y + commands[partOfFrame][offset + 5];
			short m00 = commands[partOfFrame][offset + 0];
			short m01 = commands[partOfFrame][offset + 1];
			short m10 = commands[partOfFrame][offset + 2];
			short m11 = commands[partOfFrame][offset + 3];
			short imageX = regions[commands[partOfFrame][offset + 6]][2];
			short imageY = regions[commands[partOfFrame][offset + 6]][3];
			short width = regions[commands[partOfFrame][offset + 6]][1];
			short height = regions[commands[partOfFrame][offset + 6]][0];
			// Only the eight matrices that form a mirror, half turn or quarter turn are handled; a
			// record with any other matrix draws nothing.
			if (m00 == 1 && m01 == 0 && m10 == 0 && m11 == 1) {
				drawFrame(graphic, image, imageX, imageY, width, height,
						TRANSFORM_NONE, deltaX, deltaY, ANCHOR_TOP_LEFT);
			} else if (m00 == -1 && m01 == 0 && m10 == 0 && m11 == 1) {
				// A horizontal flip anchors at the top right, so the drawn region spans deltaX -
				// width to deltaX; computeBound assumes the same placement.
				drawFrame(graphic, image, imageX, imageY, width, height,
						TRANSFORM_FLIP_HORIZONTAL, deltaX, deltaY,
						ANCHOR_TOP_RIGHT);
			} else if (m00 == 1 && m01 == 0 && m10 == 0 && m11 == -1) {
				drawFrame(graphic, image, imageX, imageY, width, height,
						TRANSFORM_FLIP_VERTICAL, deltaX, deltaY,
						ANCHOR_BOTTOM_LEFT);
			} else if (m00 == -1 && m01 == 0 && m10 == 0 && m11 == -1) {
				drawFrame(graphic, image, imageX, imageY, width, height,
						TRANSFORM_ROTATE_180, deltaX, deltaY,
						ANCHOR_BOTTOM_RIGHT);
			} else if (m00 == 0 && m01 == 1 && m10 == -1 && m11 == 0) {
				// For quarter turns the region's height becomes its on-screen width; drawFrame
				// swaps the two before clipping.
				drawFrame(graphic, image, imageX, imageY, width, height,
						TRANSFORM_ROTATE_270, deltaX, deltaY, ANCHOR_TOP_RIGHT);
			} else if (m00 == 0 && m01 == 1 && m10 == 1 && m11 == 0) {
				drawFrame(graphic, image, imageX, imageY, width, height,
						TRANSFORM_FLIP_H_ROTATE_270, deltaX, deltaY,
						ANCHOR_TOP_LEFT);
			} else if (m00 == 0 && m01 == -1 && m10 == -1 && m11 == 0) {
				drawFrame(graphic, image, imageX, imageY, width, height,
						TRANSFORM_FLIP_H_ROTATE_90, deltaX, deltaY,
						ANCHOR_BOTTOM_RIGHT);
			} else if (m00 == 0 && m01 == -1 && m10 == 1 && m11 == 0) {
				drawFrame(graphic, image, imageX, imageY, width, height,
						TRANSFORM_ROTATE_90, deltaX, deltaY, ANCHOR_BOTTOM_LEFT);
			}
		}

	}

	/**
	 * Drops the image and tables but not bounds; paintFrame, getPartCount and a first bounds
	 * computation all read the tables, so they must not run afterwards.
	 */
	public void release() {
		image = null;
		releaseOptional();
		frameParts = null;
		regions = null;
		commands = null;
	}

	/**
	 * Returns zero when GameCanvas.verifyChecksum7() is true, otherwise the number of frame rows.
	 */
	public int getFrameCount() {
		if (GameCanvas.verifyChecksum7())
			return 0;
		else
			return frameParts.length;
	}

	/**
	 * Three shorts per part, so a row of 9 gives 3 parts; -1 signals a frame past the end.
	 */
	public int getPartCount(int frame) {
		if (frame >= frameParts.length)
			return -1;
		else
			return frameParts[frame].length / 3;
	}

	/**
	 * Allocates bounds as frame count by part count and fills every entry. With no frames at all a
	 * single entry [0][0] is built, which computeBound fills from command list 0.
	 */
	private void computeBounds() {
		if (frameParts.length == 0) {
			bounds = new short[1][1][4];
			computeBound(0, 0);
			return;
		}
		// getFrameCount can report zero, in which case bounds ends up empty.
		bounds = new short[getFrameCount()][][];
		for (int i = 0; i < bounds.length; i++) {
			bounds[i] = new short[getPartCount(i)][];
			for (int j = 0; j < bounds[i].length; j++) {
				bounds[i][j] = new short[4];
				computeBound(i, j);
			}

		}

	}

	/**
	 * Finds the box covering every record of one part, relative to the draw point. The first loop
	 * turns each record's offset into its top-left corner by undoing the anchor paintFrame uses:
	 * right-anchored cases subtract the on-screen width, bottom-anchored ones the on-screen
	 * height.
	 */
	private void computeBound(int frame, int part) {
		short signedPartOfFrame = 0;
		if (frame < frameParts.length) {
			signedPartOfFrame = frameParts[frame][part * 3 + 2];
		}
		int partsCount = commands[signedPartOfFrame].length / 7;
		int signedXC[] = new int[partsCount];
		int signedYC[] = new int[partsCount];
		int xCorner[] = new int[partsCount];
		int yCorner[] = new int[partsCount];
		for (int partOfFrame = 0; partOfFrame < partsCount; partOfFrame++) {
			int offset = partOfFrame * 7;
			short m00 = commands[signedPartOfFrame][offset + 0];
			short m01 = commands[signedPartOfFrame][offset + 1];
			short m10 = commands[signedPartOfFrame][offset + 2];
			short m11 = commands[signedPartOfFrame][offset + 3];
			short imageX = commands[signedPartOfFrame][offset + 4];
			short imageY = commands[signedPartOfFrame][offset + 5];
			// m20 holds the region width and m21 its height.
			short m20 = regions[commands[signedPartOfFrame][offset + 6]][1];
			short m21 = regions[commands[signedPartOfFrame][offset + 6]][0];
			// A record matching no orientation keeps corner (0,0), since new int arrays start at
			// zero.
			if (m00 == 1 && m01 == 0 && m10 == 0 && m11 == 1) {
				signedXC[partOfFrame] = imageX;
				signedYC[partOfFrame] = imageY;
			}
			if (m00 == -1 && m01 == 0 && m10 == 0 && m11 == 1) {
				signedXC[partOfFrame] = imageX - m20;
				signedYC[partOfFrame] = imageY;
			}
			if (m00 == 1 && m01 == 0 && m10 == 0 && m11 == -1) {
				signedXC[partOfFrame] = imageX;
				signedYC[partOfFrame] = imageY - m21;
			}
			if (m00 == -1 && m01 == 0 && m10 == 0 && m11 == -1) {
				signedXC[partOfFrame] = imageX - m20;
				signedYC[partOfFrame] = imageY - m21;
			}
			// Quarter turns lay the height along x, so this right-anchored case subtracts m21 from
			// x.
			if (m00 == 0 && m01 == 1 && m10 == -1 && m11 == 0) {
				signedXC[partOfFrame] = imageX - m21;
				signedYC[partOfFrame] = imageY;
			}
			if (m00 == 0 && m01 == 1 && m10 == 1 && m11 == 0) {
				signedXC[partOfFrame] = imageX;
				signedYC[partOfFrame] = imageY;
			}
			if (m00 == 0 && m01 == -1 && m10 == -1 && m11 == 0) {
				signedXC[partOfFrame] = imageX - m21;
				signedYC[partOfFrame] = imageY - m20;
			}
			if (m00 == 0 && m01 == -1 && m10 == 1 && m11 == 0) {
				signedXC[partOfFrame] = imageX;
				signedYC[partOfFrame] = imageY - m20;
			}
		}

		for (int partOfFrame = 0; partOfFrame < partsCount; partOfFrame++) {
			// This is the region index slot of the record, p*7+6; for p=0 it is 6, for p=2 it is
			// 20. A quarter turn (m00 of 0) lays the region's height along x and its width along y.
			int offset = ((partOfFrame + 1) * 7 - 1) + 0;
			boolean turned = commands[signedPartOfFrame][offset - 6] == 0;
			xCorner[partOfFrame] = signedXC[partOfFrame]
					+ regions[commands[signedPartOfFrame][offset]][turned ? 0 : 1];
			yCorner[partOfFrame] = signedYC[partOfFrame]
					+ regions[commands[signedPartOfFrame][offset]][turned ? 1 : 0];
		}

		// min and max start from zero, so the box always includes the draw point. Example: one
		// record with corner (5,8) and size 10x4 gives min (0,0) and size 15x12; corner (-6,-3)
		// with size 4x2 gives min (-6,-3) and size 6x3. Results are cast to short, so larger
		// extents wrap.
		bounds[frame][part][0] = (short) min(signedXC);
		bounds[frame][part][1] = (short) min(signedYC);
		bounds[frame][part][2] = (short) (max(xCorner) - bounds[frame][part][0]);
		bounds[frame][part][3] = (short) (max(yCorner) - bounds[frame][part][1]);
	}

	/**
	 * Returns the smallest value but never more than 0; an empty array gives 0.
	 */
	private int min(int numbers[]) {
		int min = 0;
		for (int i = 0; i < numbers.length; i++)
			min = numbers[i] < min ? numbers[i] : min;

		return min;
	}

	/**
	 * Returns the largest value but never less than 0; an empty array gives 0.
	 */
	private int max(int numbers[]) {
		int max = 0;
		for (int i = 0; i < numbers.length; i++)
			max = numbers[i] > max ? numbers[i] : max;

		return max;
	}

	/**
	 * The first argument indexes the frame row of bounds and the second the part within it; the
	 * first call to any of the four getters computes bounds for the whole sheet.
	 */
	public int getWidth(int part, int frame) {
		if (bounds == null)
			computeBounds();
		return bounds[part][frame][2];
	}

	/**
	 * Same indexing as getWidth; returns entry 3, the height.
	 */
	public int getHeight(int part, int frame) {
		if (bounds == null)
			computeBounds();
		return bounds[part][frame][3];
	}

	/**
	 * Entry 0, the leftmost x relative to the draw point, which is never above 0.
	 */
	public int getMinX(int part, int frame) {
		if (bounds == null)
			computeBounds();
		return bounds[part][frame][0];
	}

	/**
	 * Returns 0 without touching bounds when GameCanvas.verifyChecksum18() is true.
	 */
	public int getMinY(int part, int frame) {
		if (GameCanvas.verifyChecksum18())
			return 0;
		if (bounds == null)
			computeBounds();
		return bounds[part][frame][1];
	}

	/**
	 * Shared by every sheet and replaced on each drawFrame call with the wrapper for the Graphics
	 * being drawn to.
	 */
	public static DirectGraphics directGraphics;

	/**
	 * Draws the region (frameX, frameY, frameWidth, frameHeight) of image with one of the internal
	 * transform codes and its anchor point at (x, y). The caller's clip is replaced during the
	 * draw and not restored afterwards.
	 */
	public static void drawFrame(Graphics graphics, Image image, int frameX,
			int frameY, int frameWidth, int frameHeight, int transform, int x,
			int y, int anchor) {
		directGraphics = DirectUtils.getDirectGraphics(graphics);

		// An anchor of 0 is treated as top-left.
		if (anchor == 0)
			anchor = ANCHOR_TOP_LEFT;
		switch (transform) {
		case TRANSFORM_NONE:
		case TRANSFORM_FLIP_VERTICAL:
		case TRANSFORM_FLIP_HORIZONTAL:
		case TRANSFORM_ROTATE_180:
			drawClipped(graphics, directGraphics, image, frameX, frameY,
					frameWidth, frameHeight, transform, x, y, anchor);
			break;
		// Quarter turns swap width and height, so the clip rectangle matches the rotated region on
		// screen; drawTransformed receives the swapped pair as well. A code outside both groups
		// draws nothing but still resets the clip.
		case TRANSFORM_FLIP_H_ROTATE_270:
		case TRANSFORM_ROTATE_270:
		case TRANSFORM_ROTATE_90:
		case TRANSFORM_FLIP_H_ROTATE_90:
			drawClipped(graphics, directGraphics, image, frameX, frameY,
					frameHeight, frameWidth, transform, x, y, anchor);
			break;
		}
		// Resets the clip to 240x320 at the device origin: subtracting the translation cancels it,
		// so with translation (10,20) the clip becomes (-10,-20,240,320) in translated
		// coordinates.
		int max_width = 240;
		graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(),
				max_width, 320);
	}

	/**
	 * Converts the internal code to DirectGraphics flags, then clips to the frameWidth x
	 * frameHeight cell that the anchor places around (x, y), so drawing the whole image shows only
	 * that cell.
	 */
	private static void drawClipped(Graphics graphics, DirectGraphics directGraphics,
			Image image, int frameX, int frameY, int frameWidth,
			int frameHeight, int transform, int x, int y, int anchor) {

		switch (transform) {
		case SpriteSheet.TRANSFORM_NONE:
			transform = 0;
			break;
		case SpriteSheet.TRANSFORM_FLIP_VERTICAL:
			transform = SpriteSheet.FLIP_VERTICAL_FLAG;
			break;
		case SpriteSheet.TRANSFORM_FLIP_HORIZONTAL:
			transform = SpriteSheet.FLIP_HORIZONTAL_FLAG;
			break;
		case SpriteSheet.TRANSFORM_ROTATE_180:
			transform = SpriteSheet.ROTATE_180_FLAG;
			break;
		case SpriteSheet.TRANSFORM_FLIP_H_ROTATE_270:
			// The Nokia flags combine by OR; 8192|270 is 8462, which drawTransformed matches as a
			// single case.
			transform = SpriteSheet.FLIP_HORIZONTAL_FLAG
					| SpriteSheet.ROTATE_270_FLAG;
			break;
		case SpriteSheet.TRANSFORM_ROTATE_270:
			transform = SpriteSheet.ROTATE_270_FLAG;
			break;
		case SpriteSheet.TRANSFORM_ROTATE_90:
			transform = SpriteSheet.ROTATE_90_FLAG;
			break;
		case SpriteSheet.TRANSFORM_FLIP_H_ROTATE_90:
			transform = SpriteSheet.FLIP_HORIZONTAL_FLAG
					| SpriteSheet.ROTATE_90_FLAG;
			break;
		}

		// Example: a top-right anchor at x=100 with width 16 clips x to 84..100. An anchor not
		// listed leaves the caller's clip unchanged.
		switch (anchor) {
		case SpriteSheet.ANCHOR_TOP_LEFT:
			graphics.setClip(x, y, frameWidth, frameHeight);
			break;
		case SpriteSheet.ANCHOR_BOTTOM_RIGHT:
			graphics.setClip(x - frameWidth, y - frameHeight, frameWidth,
					frameHeight);
			break;
		case SpriteSheet.ANCHOR_TOP_RIGHT:
			graphics.setClip(x - frameWidth, y, frameWidth, frameHeight);
			break;
		case SpriteSheet.ANCHOR_BOTTOM_LEFT:
			graphics.setClip(x, y - frameHeight, frameWidth, frameHeight);
			break;
		case SpriteSheet.ANCHOR_CENTER:
			graphics.setClip(x - (frameWidth >> 1), y - (frameHeight >> 1),
					frameWidth, frameHeight);
			break;
		case SpriteSheet.ANCHOR_VCENTER_LEFT:
			graphics.setClip(x, y - (frameHeight >> 1), frameWidth, frameHeight);
			break;
		case SpriteSheet.ANCHOR_RIGHT_VCENTER:
			graphics.setClip(x - frameWidth, y - (frameHeight >> 1),
					frameWidth, frameHeight);
			break;
		case SpriteSheet.ANCHOR_TOP_HCENTER:
			graphics.setClip(x - (frameWidth >> 1), y, frameWidth, frameHeight);
			break;
		case SpriteSheet.ANCHOR_BOTTOM_HCENTER:
			graphics.setClip(x - (frameWidth >> 1), y - frameHeight,
					frameWidth, frameHeight);
			break;
		}

		drawTransformed(directGraphics, image, frameX, frameY, frameWidth,
				frameHeight, transform, x, y, anchor);
	}

	// Computes the X and Y offsets that place the frame region at the anchor
	// for the given DirectGraphics transform (mirroring or rotating), then draws.
	private static void drawTransformed(DirectGraphics directGraphics,
			Image image, int frameX, int frameY, int frameWidth,
			int frameHeight, int transform, int x, int y, int anchor) {
		// Both arrays are indexed by transform: 0 none, 1 horizontal flip, 2 vertical flip, 3
		// rotate 90, 4 rotate 180, 5 rotate 270, 6 flip with 90, 7 flip with 270; the final switch
		// picks one entry. An anchor outside the cases leaves every offset at 0.
		int offsetX[] = new int[8];
		int offsetY[] = new int[8];
		// Horizontal offsets depend only on the horizontal part of the anchor, so the left,
		// centred and right groups repeat the same formulas; the second switch does likewise for
		// the vertical part. For the quarter turns (3, 5, 6, 7) the x offset uses frameY and the
		// image height, because the rotated image's width is its original height.
		switch (anchor) {
		// Centred anchors use alignOffset to shift the image's centre so that the region's centre
		// lands on the point.
		case SpriteSheet.ANCHOR_CENTER:
			offsetX[0] = alignOffset(image.getWidth(), frameWidth, frameX, true);
			offsetX[1] = -alignOffset(image.getWidth(), frameWidth, frameX,
					false);
			offsetX[2] = alignOffset(image.getWidth(), frameWidth, frameX, true);
			offsetX[3] = alignOffset(image.getHeight(), frameWidth, frameY,
					true);

			offsetX[4] = -alignOffset(image.getWidth(), frameWidth, frameX,
					false);
			offsetX[5] = -alignOffset(image.getHeight(), frameWidth, frameY,
					false);
			offsetX[6] = -alignOffset(image.getHeight(), frameWidth, frameY,
					false);
			offsetX[7] = alignOffset(image.getHeight(), frameWidth, frameY,
					true);
			break;
		// Unflipped, the image's top-left goes to (x - frameX, y - frameY), putting the region's
		// corner at (x, y): a region at (32,16) drawn at (100,50) places the image at (68,34).
		case SpriteSheet.ANCHOR_TOP_LEFT:
			offsetX[0] = -frameX;
			offsetX[1] = -(image.getWidth() - frameWidth - frameX);

			offsetX[2] = -frameX;
			offsetX[3] = -frameY;
			offsetX[4] = -(image.getWidth() - frameWidth - frameX);
			offsetX[5] = -(image.getHeight() - frameWidth - frameY);

			offsetX[6] = -(image.getHeight() - frameWidth - frameY);
			offsetX[7] = -frameY;
			break;
		case SpriteSheet.ANCHOR_TOP_HCENTER:
			offsetX[0] = alignOffset(image.getWidth(), frameWidth, frameX, true);
			offsetX[1] = -alignOffset(image.getWidth(), frameWidth, frameX,
					false);
			offsetX[2] = alignOffset(image.getWidth(), frameWidth, frameX, true);
			offsetX[3] = alignOffset(image.getHeight(), frameWidth, frameY,
					true);

			offsetX[4] = -alignOffset(image.getWidth(), frameWidth, frameX,
					false);
			offsetX[5] = -alignOffset(image.getHeight(), frameWidth, frameY,
					false);
			offsetX[6] = -alignOffset(image.getHeight(), frameWidth, frameY,
					false);
			offsetX[7] = alignOffset(image.getHeight(), frameWidth, frameY,
					true);
			break;
		case SpriteSheet.ANCHOR_VCENTER_LEFT:
			offsetX[0] = -frameX;
			offsetX[1] = -(image.getWidth() - frameWidth - frameX);

			offsetX[2] = -frameX;
			offsetX[3] = -frameY;
			offsetX[4] = -(image.getWidth() - frameWidth - frameX);
			offsetX[5] = -(image.getHeight() - frameWidth - frameY);

			offsetX[6] = -(image.getHeight() - frameWidth - frameY);
			offsetX[7] = -frameY;
			break;
		// With a right anchor the image's right edge is the reference. For a horizontal flip,
		// entry 1 puts that edge at x + frameX, so the mirrored region spans x - frameWidth to x,
		// matching the clip. Example: image width 128, frameX 32, width 16, x 100 gives a right
		// edge at 132 and the region at 84..100.
		case SpriteSheet.ANCHOR_TOP_RIGHT:
			offsetX[0] = image.getWidth() - frameWidth - frameX;
			offsetX[1] = frameX;
			offsetX[2] = image.getWidth() - frameWidth - frameX;
			offsetX[3] = image.getHeight() - frameWidth - frameY;
			offsetX[4] = frameX;
			offsetX[5] = frameY;
			offsetX[6] = frameY;
			offsetX[7] = image.getHeight() - frameWidth - frameY;
			break;
		case SpriteSheet.ANCHOR_RIGHT_VCENTER:
			offsetX[0] = image.getWidth() - frameWidth - frameX;
			offsetX[1] = frameX;
			offsetX[2] = image.getWidth() - frameWidth - frameX;
			offsetX[3] = image.getHeight() - frameWidth - frameY;
			offsetX[4] = frameX;
			offsetX[5] = frameY;
			offsetX[6] = frameY;
			offsetX[7] = image.getHeight() - frameWidth - frameY;
			break;
		case SpriteSheet.ANCHOR_BOTTOM_LEFT:
			offsetX[0] = -frameX;
			offsetX[1] = -(image.getWidth() - frameWidth - frameX);

			offsetX[2] = -frameX;
			offsetX[3] = -frameY;
			offsetX[4] = -(image.getWidth() - frameWidth - frameX);
			offsetX[5] = -(image.getHeight() - frameWidth - frameY);

			offsetX[6] = -(image.getHeight() - frameWidth - frameY);
			offsetX[7] = -frameY;
			break;
		case SpriteSheet.ANCHOR_BOTTOM_HCENTER:
			offsetX[0] = alignOffset(image.getWidth(), frameWidth, frameX, true);
			offsetX[1] = -alignOffset(image.getWidth(), frameWidth, frameX,
					false);
			offsetX[2] = alignOffset(image.getWidth(), frameWidth, frameX, true);
			offsetX[3] = alignOffset(image.getHeight(), frameWidth, frameY,
					true);

			offsetX[4] = -alignOffset(image.getWidth(), frameWidth, frameX,
					false);
			offsetX[5] = -alignOffset(image.getHeight(), frameWidth, frameY,
					false);
			offsetX[6] = -alignOffset(image.getHeight(), frameWidth, frameY,
					false);
			offsetX[7] = alignOffset(image.getHeight(), frameWidth, frameY,
					true);
			break;
		case SpriteSheet.ANCHOR_BOTTOM_RIGHT:
			offsetX[0] = image.getWidth() - frameWidth - frameX;
			offsetX[1] = frameX;
			offsetX[2] = image.getWidth() - frameWidth - frameX;
			offsetX[3] = image.getHeight() - frameWidth - frameY;
			offsetX[4] = frameX;
			offsetX[5] = frameY;
			offsetX[6] = frameY;
			offsetX[7] = image.getHeight() - frameWidth - frameY;
			break;
		}

		switch (anchor) {
		case SpriteSheet.ANCHOR_CENTER:
			offsetY[0] = alignOffset(image.getHeight(), frameHeight, frameY,
					true);
			offsetY[1] = alignOffset(image.getHeight(), frameHeight, frameY,
					true);
			offsetY[2] = -alignOffset(image.getHeight(), frameHeight, frameY,
					false);
			offsetY[3] = -alignOffset(image.getWidth(), frameHeight, frameX,
					false);
			offsetY[4] = -alignOffset(image.getHeight(), frameHeight, frameY,
					false);
			offsetY[5] = alignOffset(image.getWidth(), frameHeight, frameX,
					true);
			offsetY[6] = -alignOffset(image.getWidth(), frameHeight, frameX,
					false);
			offsetY[7] = alignOffset(image.getWidth(), frameHeight, frameX,
					true);
			break;
		case SpriteSheet.ANCHOR_TOP_LEFT:
			offsetY[0] = -frameY;
			offsetY[1] = -frameY;

			offsetY[2] = -(image.getHeight() - frameHeight - frameY);
			offsetY[3] = -(image.getWidth() - frameHeight - frameX);
			offsetY[4] = -(image.getHeight() - frameHeight - frameY);
			offsetY[5] = -frameX;

			offsetY[6] = -(image.getWidth() - frameHeight - frameX);
			offsetY[7] = -frameX;
			break;
		case SpriteSheet.ANCHOR_TOP_RIGHT:
			offsetY[0] = -frameY;
			offsetY[1] = -frameY;

			offsetY[2] = -(image.getHeight() - frameHeight - frameY);
			offsetY[3] = -(image.getWidth() - frameHeight - frameX);
			offsetY[4] = -(image.getHeight() - frameHeight - frameY);
			offsetY[5] = -frameX;

			offsetY[6] = -(image.getWidth() - frameHeight - frameX);
			offsetY[7] = -frameX;
			break;
		// Bottom anchors mirror the top ones with positive signs: unflipped, the image's bottom
		// edge goes to y + (image height - frameHeight - frameY), which leaves the region's lower
		// edge at y.
		case SpriteSheet.ANCHOR_BOTTOM_RIGHT:
			offsetY[0] = image.getHeight() - frameHeight - frameY;
			offsetY[1] = image.getHeight() - frameHeight - frameY;

			offsetY[2] = frameY;
			offsetY[3] = frameX;
			offsetY[4] = frameY;
			offsetY[5] = image.getWidth() - frameHeight - frameX;

			offsetY[6] = frameX;
			offsetY[7] = image.getWidth() - frameHeight - frameX;
			break;
		case SpriteSheet.ANCHOR_VCENTER_LEFT:
			offsetY[0] = alignOffset(image.getHeight(), frameHeight, frameY,
					true);
			offsetY[1] = alignOffset(image.getHeight(), frameHeight, frameY,
					true);
			offsetY[2] = -alignOffset(image.getHeight(), frameHeight, frameY,
					false);
			offsetY[3] = -alignOffset(image.getWidth(), frameHeight, frameX,
					false);

			offsetY[4] = -alignOffset(image.getHeight(), frameHeight, frameY,
					false);
			offsetY[5] = alignOffset(image.getWidth(), frameHeight, frameX,
					true);
			offsetY[6] = -alignOffset(image.getWidth(), frameHeight, frameX,
					false);
			offsetY[7] = alignOffset(image.getWidth(), frameHeight, frameX,
					true);
			break;
		case SpriteSheet.ANCHOR_RIGHT_VCENTER:
			offsetY[0] = alignOffset(image.getHeight(), frameHeight, frameY,
					true);
			offsetY[1] = alignOffset(image.getHeight(), frameHeight, frameY,
					true);
			offsetY[2] = -alignOffset(image.getHeight(), frameHeight, frameY,
					false);
			offsetY[3] = -alignOffset(image.getWidth(), frameHeight, frameX,
					false);

			offsetY[4] = -alignOffset(image.getHeight(), frameHeight, frameY,
					false);
			offsetY[5] = alignOffset(image.getWidth(), frameHeight, frameX,
					true);
			offsetY[6] = -alignOffset(image.getWidth(), frameHeight, frameX,
					false);
			offsetY[7] = alignOffset(image.getWidth(), frameHeight, frameX,
					true);
			break;
		case SpriteSheet.ANCHOR_TOP_HCENTER:
			offsetY[0] = -frameY;
			offsetY[1] = -frameY;

			offsetY[2] = -(image.getHeight() - frameHeight - frameY);
			offsetY[3] = -(image.getWidth() - frameHeight - frameX);
			offsetY[4] = -(image.getHeight() - frameHeight - frameY);
			offsetY[5] = -frameX;

			offsetY[6] = -(image.getWidth() - frameHeight - frameX);
			offsetY[7] = -frameX;
			break;
		case SpriteSheet.ANCHOR_BOTTOM_HCENTER:
			offsetY[0] = image.getHeight() - frameHeight - frameY;
			offsetY[1] = image.getHeight() - frameHeight - frameY;

			offsetY[2] = frameY;
			offsetY[3] = frameX;
			offsetY[4] = frameY;
			offsetY[5] = image.getWidth() - frameHeight - frameX;

			offsetY[6] = frameX;
			offsetY[7] = image.getWidth() - frameHeight - frameX;
			break;
		case SpriteSheet.ANCHOR_BOTTOM_LEFT:
			offsetY[0] = image.getHeight() - frameHeight - frameY;
			offsetY[1] = image.getHeight() - frameHeight - frameY;

			offsetY[2] = frameY;
			offsetY[3] = frameX;
			offsetY[4] = frameY;
			offsetY[5] = image.getWidth() - frameHeight - frameX;

			offsetY[6] = frameX;
			offsetY[7] = image.getWidth() - frameHeight - frameX;
			break;
		}

		// The Nokia call draws the whole image with the same anchor and transform; the clip set by
		// drawClipped hides everything outside the region.
		switch (transform) {
		case SpriteSheet.TRANSFORM_NONE:
			directGraphics.drawImage(image, x + offsetX[0], y + offsetY[0],
					anchor, transform);
			break;
		case SpriteSheet.FLIP_HORIZONTAL_FLAG:
			directGraphics.drawImage(image, x + offsetX[1], y + offsetY[1],
					anchor, transform);
			break;
		case SpriteSheet.FLIP_VERTICAL_FLAG:
			directGraphics.drawImage(image, x + offsetX[2], y + offsetY[2],
					anchor, transform);
			break;
		case SpriteSheet.ROTATE_90_FLAG:
			directGraphics.drawImage(image, x + offsetX[3], y + offsetY[3],
					anchor, transform);
			break;
		case SpriteSheet.ROTATE_180_FLAG:
			directGraphics.drawImage(image, x + offsetX[4], y + offsetY[4],
					anchor, transform);
			break;
		case SpriteSheet.ROTATE_270_FLAG:
			directGraphics.drawImage(image, x + offsetX[5], y + offsetY[5],
					anchor, transform);
			break;
		case SpriteSheet.FLIP_HORIZONTAL_FLAG
				| SpriteSheet.ROTATE_90_FLAG:
			directGraphics.drawImage(image, x + offsetX[6], y + offsetY[6],
					anchor, transform);
			break;
		case SpriteSheet.FLIP_HORIZONTAL_FLAG
				| SpriteSheet.ROTATE_270_FLAG:
			directGraphics.drawImage(image, x + offsetX[7], y + offsetY[7],
					anchor, transform);
			break;
		}
	}

	/*
	 * Halves the space left beside the frame region along one axis of the
	 * image (max: image width or height). With right set, twice the frame
	 * offset is subtracted before halving; otherwise the offset is halved
	 * separately.
	 */
	private static int alignOffset(int max, int frameWitdh, int frameX,
			boolean right) {
		// Example: image width 128, frame width 16 and offset 32 give 24 either way; with 127, 16
		// and 33 the first form gives 22 and the second 23, because odd values round differently.
		// Shifting right by one rounds negative results down.
		int result = 0;
		if (right)
			result = (max - frameWitdh - 2 * frameX) >> 1;
		else
			result = ((max - frameWitdh - frameX) >> 1) - (frameX >> 1);

		return result;
	}

	/**
	 * Reads little-endian values from a byte array, advancing position past each one; reading past
	 * the end throws ArrayIndexOutOfBoundsException.
	 */
	private class DataReader {
		byte data[] = null;

		int position = 0;

		public DataReader(byte rawData[]) {
			data = rawData;
		}

		public int readShort() {
			// The low byte is masked to 0..255 but the high byte keeps its sign, so the result is
			// signed 16-bit: bytes 34 12 read as 4660 and FF FF as -1.
			int data = this.data[position] & 0xff | this.data[position + 1] << 8;
			position += 2;
			return data;
		}

		/**
		 * Reads a length-prefixed UTF-8 string. position moves past the bytes even if decoding
		 * fails and null is returned, so later reads stay aligned.
		 */
		public String readString() {
			String data = null;
			int length = readShort();

			try {
				data = new String(this.data, position, length, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			position += length;
			return data;
		}
	}

}
