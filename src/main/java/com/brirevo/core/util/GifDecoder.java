/*
 * Reads a GIF stream into a list of full-canvas bitmaps, one per image. decode resets state and
 * parses the header, logical screen and global color table. It then loops over the blocks that
 * follow. A graphic control extension sets disposal, transparency and delay for the next image.
 * Each image descriptor is LZW-decompressed into indexPixels and composited by renderFrame onto
 * the previous canvas. After each image, resetFrameState moves that frame's geometry and disposal
 * into the last-frame fields that the next renderFrame reads. Any read failure sets status, which
 * stops the block loop; the finished frames are read back through getFrame.
 */
package com.brirevo.core.util;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

/**
 * Class GifDecoder - Decodes a GIF file into one or more frames.
 * 
 */
public class GifDecoder {

	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	protected InputStream input;
	/**
	 * Holds one of the STATUS_ constants. Every reader sets it on failure and hasError tests it,
	 * so parsing halts at the next check.
	 */
	protected int status;

	protected int width; // full image width
	protected int height; // full image height
	protected boolean hasGlobalColorTable; // global color table used
	protected int globalColorTableSize; // size of global color table
	/**
	 * Changed only by a NETSCAPE2.0 loop sub-block; stays 1 otherwise.
	 */
	protected int loopCount = 1; // iterations
	protected int[] globalColorTable; // global color table
	protected int[] localColorTable; // local color table
	/**
	 * Refers to either localColorTable or globalColorTable, not a copy. Patching its transparent
	 * entry in readImage therefore changes the shared table until the entry is restored.
	 */
	protected int[] activeColorTable;
	protected int backgroundIndex; // background color index
	protected int backgroundColor; // background color
	/**
	 * Background color captured when the previous frame finished; used when disposal method 2
	 * clears that frame's area.
	 */
	protected int savedBackgroundColor;
	protected int pixelAspectRatio; // pixel aspect ratio

	protected boolean hasLocalColorTable;// a local color table exists
	protected boolean interlaced;
	protected int localColorTableSize; // size of local color table

	// Current frame parameters
	protected int frameX, frameY;
	protected int frameWidth, frameHeight;

	/**
	 * Position and size of the previous image, kept so its area can be cleared under disposal
	 * method 2.
	 */
	protected int lastFrameX, lastFrameY;
	protected int lastFrameWidth, lastFrameHeight;

	protected Bitmap currentBitmap;
	protected Bitmap previousBitmap;

	/**
	 * GIF data sub-blocks carry a one-byte length, so one block never exceeds 255 bytes.
	 */
	protected byte[] block = new byte[256]; // current data block
	protected int blockSize = 0; // block size

	// last graphic control extension info
	protected int disposalMethod = 0; // disposal method
	/**
	 * Disposal method of the previous image; renderFrame applies it before drawing the current
	 * one.
	 */
	protected int lastDisposalMethod = 0;
	protected boolean hasTransparency = false; // transparent color if given
	protected int delay = 0; // delay in milliseconds
	protected int transparentIndex; // transparent color index

	// LZW decoder working arrays
	protected short[] prefixTable;
	/**
	 * Each table has 4096 entries, the full range of 12-bit LZW codes; pixelStack holds one more
	 * entry.
	 */
	protected byte[] suffixTable;
	protected byte[] pixelStack;
	/**
	 * Color indices of the current image, row by row, frameWidth per row, in the order the rows
	 * were transmitted.
	 */
	protected byte[] indexPixels;

	protected Vector<Frame> frames; // frames read from current file
	protected int frameCount;

	/**
	 * A decoded canvas paired with its display delay in milliseconds.
	 */
	private static class Frame {
		public Bitmap bitmap;

		public int delay;

		public Frame(Bitmap image, int delay) {
			this.bitmap = image;

			this.delay = delay;
		}
	}

	public Bitmap getFirstFrame() {
		return getFrame(0);
	}

	/**
	 * Builds the full canvas for the current image: it starts from the disposed previous canvas,
	 * then writes the decoded pixels at frameX/frameY. Indices are mapped through
	 * activeColorTable.
	 */
	protected void renderFrame() {
		int layerPixels[] = new int[width * height];

		// With disposal 0, or with no previous bitmap, the canvas starts as all zeros, that is,
		// fully transparent.
		if (lastDisposalMethod > 0) {
			// dispose of last image

			if (lastDisposalMethod == 3) {
				// use image before last
				int n = frameCount - 2;
				// frameCount already includes the current image. With frameCount 4, n is 2 and the
				// canvas restarts from frame 1. With frameCount 2 or less, previousBitmap becomes
				// null.
				if (n > 0) {
					previousBitmap = getFrame(n - 1);
				} else {
					previousBitmap = null;
				}
			}

			if (previousBitmap != null) {

				previousBitmap.getPixels(layerPixels, 0, width, 0, 0, width,
						height);

				if (lastDisposalMethod == 2) {
					// fill last image rect area with background color
					int c = 0;
					// If the current image declares transparency, the cleared area becomes
					// transparent instead of the saved background color.
					if (!hasTransparency) {
						c = savedBackgroundColor;
					}
					// The cleared rectangle is clipped to the canvas: rows outside it are skipped
					// and columns are held between 0 and width.
					int right = Math.min(lastFrameX + lastFrameWidth, width);
					for (int i = 0; i < lastFrameHeight; i++) {
						int row = lastFrameY + i;
						if (row < 0 || row >= height) {
							continue;
						}
						int n1 = row * width + Math.max(lastFrameX, 0);
						int n2 = row * width + right;
						for (int k = n1; k < n2; k++) {
							layerPixels[k] = c;
						}
					}
				}

			}
		}

		// decode pixel data
		int pass = 1;
		// Interlaced images send rows in four passes. For frameHeight 10, rows arrive as 0,8, then
		// 4, then 2,6, then 1,3,5,7,9. Source row i is therefore placed at destination row iline.
		int pixelIncrement = 8;
		int iline = 0;
		for (int i = 0; i < frameHeight; i++) {
			int y = i;
			if (interlaced) {
				if (iline >= frameHeight) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						pixelIncrement = 4;
						break;
					case 4:
						iline = 1;
						pixelIncrement = 2;
					}
				}
				y = iline;
				iline += pixelIncrement;
			}
			y += frameY;
			if (y < height) {
				int k = y * width;
				// start of line in dest
				int dx = k + frameX;
				// start of line in dest
				int dlim = dx + frameWidth;
				if ((k + width) < dlim) {
					dlim = k + width;
					// past dest edge
				}
				int sx = i * frameWidth;
				// start of line in source
				while (dx < dlim) {
					// map color and insert in destination
					int index = indexPixels[sx++] & 0xff;
					int c = activeColorTable[index];
					// A zero entry is the transparent index patched in readImage, or a table slot
					// beyond the color count. It leaves the underlying canvas pixel visible.
					if (c != 0) {
						layerPixels[dx] = c;
					}
					dx++;
				}
			}
		}

		// ARGB_4444 keeps 4 bits per channel, so colors are quantized in the stored frames.
		currentBitmap = Bitmap.createBitmap(layerPixels, width, height,
				Bitmap.Config.ARGB_4444);

	}

	/**
	 * The index wraps modulo frameCount, so 5 with 3 frames returns frame 2. Before any image is
	 * decoded it returns null.
	 */
	public Bitmap getFrame(int n) {
		if (frameCount <= 0) {
			return null;
		}
		n = n % frameCount;
		return frames.elementAt(n).bitmap;
	}

	/**
	 * Returns the final status. A stream whose blocks parse but contain no image still returns
	 * STATUS_OK, and getFrame then yields null.
	 */
	public int decode(InputStream is) {
		reset();
		if (is != null) {
			input = is;
			readHeader();
			if (!hasError()) {
				readContents();
				if (frameCount < 0) {
					status = STATUS_FORMAT_ERROR;
				}
			}
		} else {
			status = STATUS_OPEN_ERROR;
		}
		// The stream is closed on every path, and exceptions from close are ignored.
		try {
			is.close();
		} catch (Exception e) {
		}
		return status;
	}

	/**
	 * Variable-width LZW decompression of one image's data sub-blocks into indexPixels, filling
	 * frameWidth * frameHeight indices.
	 */
	protected void decodeLzw() {
		int nullCode = -1;
		int npix = frameWidth * frameHeight;
		int available, clear, code_mask, end_of_information, in_code, old_code;

		// The index buffer is reused across frames and grows only when an image needs more pixels.
		if ((indexPixels == null) || (indexPixels.length < npix)) {
			indexPixels = new byte[npix];
		}
		if (prefixTable == null) {
			prefixTable = new short[4096];
		}
		if (suffixTable == null) {
			suffixTable = new byte[4096];
		}
		if (pixelStack == null) {
			pixelStack = new byte[4097];
		}

		// Initialize GIF data stream decoder.
		int data_size = readByte();
		// data_size is the minimum code size. With 8, the clear code is 256, end-of-information is
		// 257, the first free slot is 258 and codes start at 9 bits. The cap of 11 keeps clear + 2
		// within the 4096-entry tables.
		if (data_size < 0 || data_size > 11) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		clear = 1 << data_size;
		end_of_information = clear + 1;
		available = clear + 2;

		old_code = nullCode;
		int code_size = data_size + 1;
		code_mask = (1 << code_size) - 1;
		for (int code = 0; code < clear; code++) {
			// Initialize prefixTable array entries
			prefixTable[code] = 0;
			// Initialize suffixTable array entries
			suffixTable[code] = (byte) code;
		}

		// Decode GIF pixel stream.
		int datum = 0;
		int first = 0;
		int top = 0;
		int pi = 0;
		int bi = 0;
		int count = 0;
		int bits = 0;
		for (int i = 0; i < npix;) {
			if (top == 0) {
				// Bytes are added above the bits already held and codes are taken from the low
				// end, which matches GIF's least-significant-bit-first packing.
				if (bits < code_size) {
					// Load bytes until there are enough bits for a code
					if (count == 0) {
						// Read a new data block
						count = readBlock();
						// Running out of sub-blocks ends decoding early; the remaining pixels are
						// zeroed after the loop.
						if (count <= 0) {
							break;
						}
						bi = 0;
					}
					datum += (block[bi] & 0xFF) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}
				// Get the next in_code code
				in_code = datum & code_mask;
				datum >>= code_size;
				bits -= code_size;

				// Interpret the code
				if ((in_code > available) || (in_code == end_of_information)) {
					break;
				}
				if (in_code == clear) {
					// Reset decoder
					code_size = data_size + 1;
					code_mask = (1 << code_size) - 1;
					available = clear + 2;
					old_code = nullCode;
					continue;
				}
				// The first code after a clear is a literal and is emitted directly, with no table
				// entry added.
				if (old_code == nullCode) {
					pixelStack[top++] = suffixTable[in_code];
					old_code = in_code;
					first = in_code;
					continue;
				}
				int code = in_code;
				// A code equal to the next free slot is not in the table yet. Its string is the
				// previous string plus that string's first character, so first is pushed and
				// decoding continues from old_code.
				if (in_code == available) {
					pixelStack[top++] = (byte) first;
					in_code = old_code;
				}
				// Following the prefix chain pushes suffixes last-to-first, so popping pixelStack
				// yields the string in order.
				while (in_code > clear) {
					pixelStack[top++] = suffixTable[in_code];
					in_code = prefixTable[in_code];
				}
				first = suffixTable[in_code] & 0xff;
				// Add a new string to the string table,
				if (available >= 4096) {
					break;
				}
				pixelStack[top++] = (byte) first;
				prefixTable[available] = (short) old_code;
				suffixTable[available] = (byte) first;
				available++;
				// When the next free slot reaches a power of two, the code width grows. At 9 bits
				// (mask 511), available 512 gives 512 & 511 = 0, so the width becomes 10 and the
				// mask becomes 1023.
				if (((available & code_mask) == 0) && (available < 4096)) {
					code_size++;
					code_mask += available;
				}
				old_code = code;
			}

			// Pop a pixel off the pixel stack.
			top--;
			indexPixels[pi++] = pixelStack[top];
			i++;

		}

		// Pixels the stream did not supply get index 0.
		for (int i = pi; i < npix; i++) {
			indexPixels[i] = 0;
			// clear missing pixels
		}

	}

	protected boolean hasError() {
		return status != STATUS_OK;
	}

	protected void reset() {
		status = STATUS_OK;
		frameCount = 0;
		frames = new Vector<Frame>();
		globalColorTable = null;
		localColorTable = null;
	}

	/**
	 * InputStream.read returns -1 at end of stream without an exception, so only a thrown
	 * exception sets the error status here.
	 */
	protected int readByte() {
		int curByte = 0;
		try {
			curByte = input.read();
		} catch (Exception e) {
			status = STATUS_FORMAT_ERROR;
		}
		return curByte;
	}

	/**
	 * Reads a length byte and then that many bytes, looping because read may return fewer than
	 * requested. A short block sets a format error. It returns the byte count, which is 0 for the
	 * zero-length terminator and also when the length read is -1.
	 */
	protected int readBlock() {
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0) {
			try {
				int count = 0;
				for (; n < blockSize; n += count) {
					count = input.read(block, n, blockSize - n);
					if (count == -1) {
						break;
					}
				}
			} catch (Exception e) {
				VMLog.e(e.getMessage(), e);
			}
			if (n < blockSize) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}

	// 读取图片的颜色值了，这里的数据格式为：argb，（8888格式）。最多256色。 
    protected int[] readColorTable(int ncolors) {
		// Each color is 3 bytes (red, green, blue), read until the whole table arrives or the
		// stream ends.
		int nbytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nbytes];
		int n = 0;
		try {
			for (int count = 0; n < nbytes; n += count) {
				count = input.read(c, n, nbytes - n);
				if (count == -1) {
					break;
				}
			}
		} catch (Exception e) {
			VMLog.e(e.getMessage(), e);
		}
		if (n < nbytes) {
			status = STATUS_FORMAT_ERROR;
		} else {
			// Entries from ncolors up to 255 stay 0, and renderFrame draws those as transparent.
			tab = new int[256]; // max size to avoid bounds checks
			int i = 0;
			int j = 0;
			while (i < ncolors) {
				int r = c[j++] & 0xff;
				int g = c[j++] & 0xff;
				int b = c[j++] & 0xff;
				// Every read color is made fully opaque, so 0 only ever marks a transparent or
				// unused slot.
				tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return tab;
	}

	protected void readContents() {
		// read GIF file content blocks
		boolean done = false;
		// Stops at the 0x3B terminator or at the first error.
		while (!(done || hasError())) {
			int code = readByte();
			switch (code) {

			case 0x2C: // image separator
				readImage();
				break;

			case 0x21: // extension
				code = readByte();
				switch (code) {
				case 0xf9: // graphics control extension
					readGraphicControl();
					break;

				case 0xff: // application extension
					readBlock();
					// The first 11 bytes of the block are the application identifier and
					// authentication code.
					String app = "";
					for (int i = 0; i < 11; i++) {
						app += (char) block[i]; // don't need to worry about
												// byte order here
					}
					if (app.equals("NETSCAPE2.0")) {
						readNetscapeExtension();
					} else
						skipBlocks(); // don't care
					break;

				default: // uninteresting extension
					skipBlocks();
					break;
				}
				break;

			case 0x3b: // terminator
				done = true;
				break;

			// Any other byte, including -1 at end of stream, is treated as a format error.
			default:
				status = STATUS_FORMAT_ERROR;
				break;
			}
		}
	}

	// 属性的定义
	protected void readGraphicControl() {
		readByte(); // block size
		int packed = readByte(); // packed fields
		// Bits 2-4 of the packed byte hold the disposal method. 0 is mapped to 1 so that
		// renderFrame keeps the previous canvas instead of starting blank.
		disposalMethod = (packed & 0x1c) >> 2; // disposal method
		if (disposalMethod == 0) {
			disposalMethod = 1; // elect to keep old image if discretionary
		}
		hasTransparency = (packed & 1) != 0;
		// The stored delay is in hundredths of a second; for example, 5 becomes 50 ms.
		delay = readShort() * 10; // delay in milliseconds
		transparentIndex = readByte(); // transparent color index
		// Consumes the block terminator.
		readByte();
	}

	protected void readHeader() {
		String id = "";

		for (int i = 0; i < 6; i++) {
			id += (char) readByte();
		}
		// Only the "GIF" prefix is checked; the version bytes are not examined.
		if (!id.startsWith("GIF")) {
			// bad header
			status = STATUS_FORMAT_ERROR;
			return;
		}

		readLogicalScreen();
		if (hasGlobalColorTable && !hasError()) {
			globalColorTable = readColorTable(globalColorTableSize);
			if (globalColorTable != null) {
				backgroundColor = globalColorTable[backgroundIndex];
			}
		}
	}

	// 图像的定义
	protected void readImage() {
		frameX = readShort(); // (sub)image position & size
		frameY = readShort();
		frameWidth = readShort();
		frameHeight = readShort();
		// Rejects sizes whose pixel count would overflow an int before decodeLzw allocates a
		// buffer.
		if (frameWidth < 0 || frameHeight < 0
				|| (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		int packed = readByte();
		hasLocalColorTable = (packed & 0x80) != 0; // 1 - local color table
													// flag
		interlaced = (packed & 0x40) != 0; // 2 - interlace flag
		// 3 - sort flag
		// 4-5 - reserved
		localColorTableSize = (int) Math.pow(2,
				(packed & 0x07) + 1);
		if (hasLocalColorTable) {
			// read table
			localColorTable = readColorTable(localColorTableSize);
			activeColorTable = localColorTable;
		} else {
			// 如果没有则使用全局对应的来设置料； 
			activeColorTable = globalColorTable;
			// Without a local table, a background index equal to the transparent index makes the
			// background color transparent.
			if (backgroundIndex == transparentIndex) {
				backgroundColor = 0;
			}
		}

		int save = 0;
		if (hasTransparency && activeColorTable != null) {
			// The transparent entry is zeroed in the shared table and restored after rendering.
			save = activeColorTable[transparentIndex];
			activeColorTable[transparentIndex] = 0; // set transparent color
													// if specified
		}

		if (activeColorTable == null) {
			status = STATUS_FORMAT_ERROR; // no color table defined
		}

		if (hasError()) {
			return;
		}
		decodeLzw();
		skipBlocks();

		if (hasError()) {
			return;
		}
		// Counted before renderFrame, so disposal method 3 sees the current image included in
		// frameCount.
		frameCount++;

		currentBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);

		renderFrame();
		frames.addElement(new Frame(currentBitmap, delay));
		if (hasTransparency) {
			activeColorTable[transparentIndex] = save;
		}
		// Must run after the frame is stored. The next image's disposal then uses this image's
		// geometry and canvas, and per-image control values do not leak forward.
		resetFrameState();
	}

	protected void readLogicalScreen() {
		width = readShort(); // logical screen size
		height = readShort();
		if (width <= 0 || height <= 0
				|| (long) width * height > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
		}
		int packed = readByte();
		hasGlobalColorTable = (packed & 0x80) != 0; // 1 : global color table
													// flag
		// 2-4 : color resolution
		// 5 : gct sort flag
		globalColorTableSize = 2 << (packed & 7); // 6-8 : gct size
		backgroundIndex = readByte(); // background color index
		pixelAspectRatio = readByte(); // pixel aspect ratio
	}

	/**
	 * Reads sub-blocks until the zero-length one. A sub-block whose first byte is 1 carries a
	 * 16-bit little-endian loop count.
	 */
	protected void readNetscapeExtension() {
		do {
			readBlock();
			if (block[0] == 1) {
				// loop count sub-block
				int b1 = block[1] & 0xff;
				int b2 = block[2] & 0xff;
				loopCount = (b2 << 8) | b1;

			}
		} while ((blockSize > 0) && !hasError());
	}

	/**
	 * Low byte first: bytes 0x10 then 0x01 give 0x0110 = 272.
	 */
	protected int readShort() {
		// read 16-bit value, LSB first
		return readByte() | (readByte() << 8);
	}

	protected void resetFrameState() {
		lastDisposalMethod = disposalMethod;
		lastFrameX = frameX;
		lastFrameY = frameY;
		lastFrameWidth = frameWidth;
		lastFrameHeight = frameHeight;
		previousBitmap = currentBitmap;
		savedBackgroundColor = backgroundColor;

		// Graphic control values apply to a single image, so they are cleared before the next one
		// is read.
		disposalMethod = 0;
		hasTransparency = false;
		delay = 0;
		localColorTable = null;

	}

	/**
	 * Skips variable length blocks up to and including next zero length block.
	 */
	protected void skipBlocks() {
		// Reads and discards sub-blocks until the zero-length one, or until an error.
		do {
			readBlock();
		} while ((blockSize > 0) && !hasError());
	}
}
