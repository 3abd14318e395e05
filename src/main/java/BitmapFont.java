import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font drawn by clipping one glyph at a time out of a strip image. The main image holds
 * four rows, laid out top to bottom as uppercase, lowercase, numbers and symbols. An optional
 * foreign image holds six rows of accented and currency glyphs. Glyph positions come from
 * comma-separated width lists in a matching .dat resource.
 */
public final class BitmapFont
{
	/* Image */
	Image fontImage = null;

	/* Widths array */
	int upperWidths[];

	/* Horizontal position of each uppercase letter within the font image */
	int upperOffsets[];

	/* Widths array */
	int lowerWidths[];

	/* Horizontal position of each lowercase letter within the font image */
	int lowerOffsets[];

	/* Widths array */
	int numberWidths[];

	/* Horizontal position of each number within the font image */
	int numberOffsets[];

	/* Widths array */
	int symbolWidths[];

	/* Horizontal position of each symbol within the font image */
	int symbolOffsets[];

	/* Preferred line height of this font */
	int lineHeight;

	/* Widths array */
	int row1Widths[];

	/* Horizontal position of each row1 letter within the foreign font image */
	int row1Offsets[];

	/* Widths array */
	int row2Widths[];

	/* Horizontal position of each row2 letter within the foreign font image */
	int row2Offsets[];

	/* Widths array */
	int row3Widths[];

	/* Horizontal position of each row3 letter within the foreign font image */
	int row3Offsets[];

	/* Widths array */
	int row4Widths[];

	/* Horizontal position of each row4 letter within the foreign font image */
	int row4Offsets[];

	/* Widths array */
	int row5Widths[];

	/* Horizontal position of each row5 letter within the foreign font image */
	int row5Offsets[];

	/* Widths array */
	private int row6Widths[];

	/* Horizontal position of each row6 letter within the foreign font image */
	private int row6Offsets[];

	/**
	 * This is the advance used for a space, and also the gap that wrap assumes between words.
	 */
	private int spaceWidth = 4;

	/* Default font character inset and spacing */
	private int fontSpacing = 1;
	private int pngCharSpacing = 1;

	/* Foreign font image */
	Image foreignFontImage = null;

	private int baselineOffset = 0;

	/* Height of one row of the foreign font image */
	private int foreignCharHeight = 0;
	private int foreignFontSpacing = 1;
	private int foreignPngCharSpacing = 0;

	private int colour = 0;

	/* Characters positioned beyond these limits are not drawn */
	private int maxClipX = 1000;
	private int maxClipY = 1000;

	private boolean verbose = true;

	public BitmapFont(String fontResName)
	{
		String pngFontResName = fontResName + ".png";
		if (! pngFontResName.startsWith("/"))
			pngFontResName = "/" + pngFontResName;

		String datFontResName = fontResName + ".dat";
		if (! datFontResName.startsWith("/"))
			datFontResName = "/" + datFontResName;

		String foreignFontResName = fontResName + ".foreign.png";
		if (! foreignFontResName.startsWith("/"))
			foreignFontResName = "/" + foreignFontResName;

		String datForeignFontResName = fontResName + ".foreign.dat";
		if (! datForeignFontResName.startsWith("/"))
			datForeignFontResName = "/" + datForeignFontResName;

		loadFont(pngFontResName, datFontResName); 
		loadForeignFont(foreignFontResName, datForeignFontResName); 
	}

	/** This loads a bitmap font from a pair of resources, a PNG file and a data file specifying its metrics. */
	private void loadFont(String fontResName, String datFontResName)
	{
		if (verbose)
			System.out.println("Loading font " + fontResName + " ...");

		//
		// Import the description of the character mappings. See resource for description of format.
		//
		try
		{
			// Load image
			fontImage = Image.createImage(fontResName);
		}
		catch(Exception e)
		{
			System.out.println("Unable to load font resource: " + fontResName);
			return;
		}

		// Preferred line height
		lineHeight = (fontImage.getHeight() - 3) >> 2;

		int i = 0;
		String s;

		Vector lines = split("\n", readText(datFontResName));

		// Skip empty lines and comments, apply settings
		for (i = 0 ; (((String)lines.elementAt(i)).length() == 0) 
			|| ((String)lines.elementAt(i)).startsWith("#") || 
			((String)lines.elementAt(i)).startsWith("$")
		; ++i) {
			if (((String)lines.elementAt(i)).startsWith("$")) {
				parseSetting((String)lines.elementAt(i));
			}
		};

		// Top row is upper case
		s = (String)lines.elementAt(i++);
		Vector r0 = split(",", s);

		// Middle row is lower case
		for ( ; (((String)lines.elementAt(i)).length() == 0) 
			|| ((String)lines.elementAt(i)).startsWith("#") || 
			((String)lines.elementAt(i)).startsWith("$")
		; ++i) {
			if (((String)lines.elementAt(i)).startsWith("$")) {
				parseSetting((String)lines.elementAt(i));
			}
		};

		s = (String)lines.elementAt(i++);
		Vector r1 = split(",", s);

		// Bottom row is numbers
		for ( ; (((String)lines.elementAt(i)).length() == 0) 
			|| ((String)lines.elementAt(i)).startsWith("#") || 
			((String)lines.elementAt(i)).startsWith("$")
		; ++i) {
			if (((String)lines.elementAt(i)).startsWith("$")) {
				parseSetting((String)lines.elementAt(i));
			}
		};

		s = (String)lines.elementAt(i++);
		Vector r2 = split(",", s);

		// Symbols to the right hand side
		for ( ; (((String)lines.elementAt(i)).length() == 0) 
			|| ((String)lines.elementAt(i)).startsWith("#") || 
			((String)lines.elementAt(i)).startsWith("$")
		; ++i) {
			if (((String)lines.elementAt(i)).startsWith("$")) {
				parseSetting((String)lines.elementAt(i));
			}
		};

		// There is no increment here because this is the last row read.
		s = (String)lines.elementAt(i);
		Vector r3 = split(",", s);

		// Now create arrays to hold the widths and offsets
		upperWidths = new int[26];
		upperOffsets = new int[26];

		lowerWidths = new int[26];
		lowerOffsets = new int[26];

		numberWidths = new int[17];
		numberOffsets = new int[17];

		symbolWidths = new int[26];
		symbolOffsets = new int[26];

		// Reset all entries to zero
		for (i = 0 ; i < upperWidths.length ; ++i)
		{
			upperOffsets[i] = upperWidths[i] = 0;
		}

		// Reset all entries to zero
		for (i = 0 ; i < lowerWidths.length ; ++i)
		{
			lowerOffsets[i] = lowerWidths[i] = 0;
		}

		// Reset all entries to zero
		for (i = 0 ; i < numberWidths.length ; ++i)
		{
			numberOffsets[i] = numberWidths[i] = 0;
		}

		// Reset all entries to zero
		for (i = 0 ; i < symbolWidths.length ; ++i)
		{
			symbolOffsets[i] = symbolWidths[i] = 0;
		}

		Enumeration e = r0.elements();

		int offset = 0;
		i = 0;

		while(e.hasMoreElements())
		{
			if (i < upperWidths.length)
			{
				// Skip whitespace before and after commas
				upperWidths[i] = Integer.parseInt(((String)e.nextElement()).trim());
				upperOffsets[i] = offset;
				// Each offset is the running sum of earlier widths plus the PNG gap. For example,
				// widths 5,6 with spacing 1 give offsets 0 and 6. Entries that are not defined
				// stay at width 0 and offset 0.
				offset += upperWidths[i++] + pngCharSpacing;
			}
			else
			{
				if (verbose)
					System.out.println("Warning: Too many character widths defined for uppercase characters");
				break;
			}
		}

		if (i < upperWidths.length)
		{
			if (verbose)
				System.out.println("Warning: Missing " + (upperWidths.length - i) + " character definitions for uppercase characters");
		}

		e = r1.elements();

		offset = i = 0;

		while(e.hasMoreElements())
		{
			if (i < lowerWidths.length)
			{
				lowerWidths[i] = Integer.parseInt(((String)e.nextElement()).trim());
				lowerOffsets[i] = offset;
				offset += lowerWidths[i++] + pngCharSpacing;
			}
			else
			{
				if (verbose)
					System.out.println("Warning: Too many character widths defined for lowercase characters");
				break;
			}
		}

		if (i < lowerWidths.length)
		{
			if (verbose)
				System.out.println("Warning: Missing " + (lowerWidths.length - i) + " character definitions for lowercase characters");
		}

		e = r2.elements();

		offset = i = 0;

		while(e.hasMoreElements())
		{
			if (i < numberWidths.length)
			{
				// Skip whitespace before and after commas
				numberWidths[i] = Integer.parseInt(((String)e.nextElement()).trim());
				numberOffsets[i] = offset;
				offset += numberWidths[i++] + pngCharSpacing;
			}
			else
			{
				if (verbose)
					System.out.println("Warning: Too many character widths defined for number characters");
				break;
			}
		}

		if (i < numberWidths.length)
		{
			if (verbose)
				System.out.println("Warning: Missing " + (numberWidths.length - i) + " character definitions for number characters");
		}

		e = r3.elements();

		offset = i = 0;

		while(e.hasMoreElements())
		{
			if (i < symbolWidths.length)
			{
				// Skip whitespace before and after commas
				symbolWidths[i] = Integer.parseInt(((String)e.nextElement()).trim());
				symbolOffsets[i] = offset;
				offset += symbolWidths[i++] + pngCharSpacing;
			}
			else
			{
				if (verbose)
					System.out.println("Warning: Too many character widths defined for symbol characters");
				break;
			}
		}

		if (i < symbolWidths.length)
		{
			if (verbose)
				System.out.println("Warning: Missing " + (symbolWidths.length - i) + " character definitions for symbol characters");
		}
	}
	/** This loads a foreign bitmap font from a pair of resources, a PNG file and a data file specifying its metrics. */
	private void loadForeignFont(String foreignFontResName, String datFontResName)
	{
		if (verbose)
			System.out.println("Loading foreign font " + foreignFontResName + " ...");

		//
		// Import the description of the character mappings. See resource for description of format.
		//
		try
		{
			// Load image
			foreignFontImage = Image.createImage(foreignFontResName);
		}
		catch(Exception e)
		{
			System.out.println("Unable to load foreign font resource: " + foreignFontResName);
			return;
		}

		// The foreign font image holds six rows of characters
		foreignCharHeight = (foreignFontImage.getHeight() - 5) / 6;

		int i = 0;
		String s;

		Vector lines = split("\n", readText(datFontResName));

		// Skip empty lines and comments, apply settings
		for (i = 0 ; (((String)lines.elementAt(i)).length() == 0) 
			|| ((String)lines.elementAt(i)).startsWith("#") || 
			((String)lines.elementAt(i)).startsWith("$")
		; ++i) {
			if (((String)lines.elementAt(i)).startsWith("$")) {
				parseSetting((String)lines.elementAt(i));
			}
		};

		// Row 1
		s = (String)lines.elementAt(i++);
		Vector r0 = split(",", s);

		// Row 2
		for ( ; (((String)lines.elementAt(i)).length() == 0) 
			|| ((String)lines.elementAt(i)).startsWith("#") || 
			((String)lines.elementAt(i)).startsWith("$")
		; ++i) {
			if (((String)lines.elementAt(i)).startsWith("$")) {
				parseSetting((String)lines.elementAt(i));
			}
		};

		s = (String)lines.elementAt(i++);
		Vector r1 = split(",", s);

		// Row 3
		for ( ; (((String)lines.elementAt(i)).length() == 0) 
			|| ((String)lines.elementAt(i)).startsWith("#") || 
			((String)lines.elementAt(i)).startsWith("$")
		; ++i) {
			if (((String)lines.elementAt(i)).startsWith("$")) {
				parseSetting((String)lines.elementAt(i));
			}
		};

		s = (String)lines.elementAt(i++);
		Vector r2 = split(",", s);

		// Row 4
		for ( ; (((String)lines.elementAt(i)).length() == 0) 
			|| ((String)lines.elementAt(i)).startsWith("#") || 
			((String)lines.elementAt(i)).startsWith("$")
		; ++i) {
			if (((String)lines.elementAt(i)).startsWith("$")) {
				parseSetting((String)lines.elementAt(i));
			}
		};

		s = (String)lines.elementAt(i++);
		Vector r3 = split(",", s);

		// Row 5
		for ( ; (((String)lines.elementAt(i)).length() == 0) 
			|| ((String)lines.elementAt(i)).startsWith("#") || 
			((String)lines.elementAt(i)).startsWith("$")
		; ++i) {
			if (((String)lines.elementAt(i)).startsWith("$")) {
				parseSetting((String)lines.elementAt(i));
			}
		};

		s = (String)lines.elementAt(i++);
		Vector r4 = split(",", s);

		// Row 6
		for ( ; (((String)lines.elementAt(i)).length() == 0) 
			|| ((String)lines.elementAt(i)).startsWith("#") || 
			((String)lines.elementAt(i)).startsWith("$")
		; ++i) {
			if (((String)lines.elementAt(i)).startsWith("$")) {
				parseSetting((String)lines.elementAt(i));
			}
		};

		s = (String)lines.elementAt(i);
		Vector r5 = split(",", s);

		// Now create arrays to hold the widths and offsets
		row1Widths = new int[13];
		row1Offsets = new int[13];

		row2Widths = new int[13];
		row2Offsets = new int[13];

		row3Widths = new int[13];
		row3Offsets = new int[13];

		row4Widths = new int[13];
		row4Offsets = new int[13];

		row5Widths = new int[13];
		row5Offsets = new int[13];

		row6Widths = new int[9];
		row6Offsets = new int[9];

		// Reset all entries to zero
		for (i = 0 ; i < row1Widths.length ; ++i)
		{
			row1Offsets[i] = row1Widths[i] = 0;
		}

		// Reset all entries to zero
		for (i = 0 ; i < row2Widths.length ; ++i)
		{
			row2Offsets[i] = row2Widths[i] = 0;
		}

		// Reset all entries to zero
		for (i = 0 ; i < row3Widths.length ; ++i)
		{
			row3Offsets[i] = row3Widths[i] = 0;
		}

		// Reset all entries to zero
		for (i = 0 ; i < row4Widths.length ; ++i)
		{
			row4Offsets[i] = row4Widths[i] = 0;
		}

		// Reset all entries to zero
		for (i = 0 ; i < row5Widths.length ; ++i)
		{
			row5Offsets[i] = row5Widths[i] = 0;
		}

		// Reset all entries to zero
		for (i = 0 ; i < row6Widths.length ; ++i)
		{
			row6Offsets[i] = row6Widths[i] = 0;
		}

		Enumeration e = r0.elements();

		int offset = 0;
		i = 0;

		while(e.hasMoreElements())
		{
			if (i < row1Widths.length)
			{
				// Skip whitespace before and after commas
				row1Widths[i] = Integer.parseInt(((String)e.nextElement()).trim());
				row1Offsets[i] = offset;
				// Foreign rows use their own PNG gap setting, which defaults to 0.
				offset += row1Widths[i++] + foreignPngCharSpacing;
			}
			else
			{
				if (verbose)
					System.out.println("Warning: Too many character widths defined for row 1 foreign chars");
				break;
			}
		}

		if (i < row1Widths.length)
		{
			if (verbose)
				System.out.println("Warning: Missing " + (row1Widths.length - i) + " character definitions for row 1 foreign characters");
		}

		e = r1.elements();

		offset = 0;
		i = 0;

		while(e.hasMoreElements())
		{
			if (i < row2Widths.length)
			{
				// Skip whitespace before and after commas
				row2Widths[i] = Integer.parseInt(((String)e.nextElement()).trim());
				row2Offsets[i] = offset;
				offset += row2Widths[i++] + foreignPngCharSpacing;
			}
			else
			{
				if (verbose)
					System.out.println("Warning: Too many character widths defined for row 2 foreign chars");
				break;
			}
		}

		if (i < row2Widths.length)
		{
			if (verbose)
				System.out.println("Warning: Missing " + (row2Widths.length - i) + " character definitions for row 2 foreign characters");
		}

		e = r2.elements();

		offset = 0;
		i = 0;

		while(e.hasMoreElements())
		{
			if (i < row3Widths.length)
			{
				// Skip whitespace before and after commas
				row3Widths[i] = Integer.parseInt(((String)e.nextElement()).trim());
				row3Offsets[i] = offset;
				offset += row3Widths[i++] + foreignPngCharSpacing;
			}
			else
			{
				if (verbose)
					System.out.println("Warning: Too many character widths defined for row 3 foreign chars");
				break;
			}
		}

		if (i < row3Widths.length)
		{
			if (verbose)
				System.out.println("Warning: Missing " + (row3Widths.length - i) + " character definitions for row 3 foreign characters");
		}

		e = r3.elements();

		offset = 0;
		i = 0;

		while(e.hasMoreElements())
		{
			if (i < row4Widths.length)
			{
				// Skip whitespace before and after commas
				row4Widths[i] = Integer.parseInt(((String)e.nextElement()).trim());
				row4Offsets[i] = offset;
				offset += row4Widths[i++] + foreignPngCharSpacing;
			}
			else
			{
				if (verbose)
					System.out.println("Warning: Too many character widths defined for row 4 foreign chars");
				break;
			}
		}

		if (i < row4Widths.length)
		{
			if (verbose)
				System.out.println("Warning: Missing " + (row4Widths.length - i) + " character definitions for row 4 foreign characters");
		}

		e = r4.elements();

		offset = 0;
		i = 0;

		while(e.hasMoreElements())
		{
			if (i < row5Widths.length)
			{
				// Skip whitespace before and after commas
				row5Widths[i] = Integer.parseInt(((String)e.nextElement()).trim());
				row5Offsets[i] = offset;
				offset += row5Widths[i++] + foreignPngCharSpacing;
			}
			else
			{
				if (verbose)
					System.out.println("Warning: Too many character widths defined for row 5 foreign chars");
				break;
			}
		}

		if (i < row5Widths.length)
		{
			if (verbose)
				System.out.println("Warning: Missing " + (row5Widths.length - i) + " character definitions for row 5 foreign characters");
		}

		e = r5.elements();

		offset = 0;
		i = 0;

		while(e.hasMoreElements())
		{
			if (i < row6Widths.length)
			{
				// Skip whitespace before and after commas
				row6Widths[i] = Integer.parseInt(((String)e.nextElement()).trim());
				row6Offsets[i] = offset;
				offset += row6Widths[i++] + foreignPngCharSpacing;
			}
			else
			{
				if (verbose)
					System.out.println("Warning: Too many character widths defined for row 6 foreign chars");
				break;
			}
		}

		if (i < row6Widths.length)
		{
			if (verbose)
				System.out.println("Warning: Missing " + (row6Widths.length - i) + " character definitions for row 6 foreign characters");
		}
	}

	private void parseSetting(String line)
	{
		Vector v = null;
		String s = null;

		if (verbose)
			System.out.println("Parsing setting " + line);

		if (line.startsWith("$"))
		{
			s = line.substring(1);

			int p = -1;

			if ((p = s.indexOf("=")) >= 0)
			{
				String k = s.substring(0, p);
				String v2 = s.substring(p + 1);

				k = k.toLowerCase().trim();
				v2 = v2.toLowerCase().trim();

				// Values of "baseline" and "colour" are only validated
				if (k.equals("baseline"))
				{
					try
					{
						Integer.parseInt(v2);
					}
					catch(NumberFormatException nfe)
					{
						System.out.println("Warning: Illegal integer setting value $" + s);
					}
				}
				else if (k.equals("colour"))
				{
					try
					{
						Integer.parseInt(v2);
					}
					catch(NumberFormatException nfe)
					{
						System.out.println("Warning: Illegal integer setting value $" + s);
					}
				}
				else if (k.equals("png_character_spacing"))
				{
					try
					{
						pngCharSpacing = Integer.parseInt(v2);
					}
					catch(NumberFormatException nfe)
					{
						System.out.println("Warning: Illegal integer setting value $" + s);
					}
				}
				else if (k.equals("font_spacing"))
				{
					try
					{
						fontSpacing = Integer.parseInt(v2);
					}
					catch(NumberFormatException nfe)
					{
						System.out.println("Warning: Illegal integer setting value $" + s);
					}
				}
				else if (k.equals("foreign_font_spacing"))
				{
					try
					{
						foreignFontSpacing = Integer.parseInt(v2);
					}
					catch(NumberFormatException nfe)
					{
						System.out.println("Warning: Illegal integer setting value $" + s);
					}
				}
				else if (k.equals("foreign_png_character_spacing"))
				{
					try
					{
						foreignPngCharSpacing = Integer.parseInt(v2);
					}
					catch(NumberFormatException nfe)
					{
						System.out.println("Warning: Illegal integer setting value $" + s);
					}
				}
				else if (k.equals("baseline_offset"))
				{
					try
					{
						baselineOffset = Integer.parseInt(v2);
					}
					catch(NumberFormatException nfe)
					{
						System.out.println("Warning: Illegal integer setting value $" + s);
					}
				}
				else if (k.equals("space_width"))
				{
					try
					{
						spaceWidth = Integer.parseInt(v2);
					}
					catch(NumberFormatException nfe)
					{
						System.out.println("Warning: Illegal integer setting value $" + s);
					}
				}
			}
			else
			{
				System.out.println("Warning: Invalid setting $" + s);
			}
		}
	}

	public final int drawString(Graphics g, String s, int x, int y)
	{
		return drawString(g, s, x, y, -1, 0);
	}

	public final int drawString(Graphics g, String s, int x, int y, int lineLength, int wrapWidth)
	{
		// Save the clipping rectangle for after the text has been drawn
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();

		int xE = 0, yO = 1;
		int dChar = 0;
		int chrW = 0;

		// Any positive wrapWidth wraps the text first. lineLength is not read.
		if (wrapWidth > 0)
			s = wrap(s, wrapWidth);

		char[] c = s.toCharArray();

		for (int i = 0 ; i < c.length ; ++i)
		{
			dChar = c[i];

			boolean doit = true;

			// Don't bother to draw a character if is not visible within the limits of the screen surface
			if ((x + xE <= maxClipX) && (x + xE >= -15) && (y >= 0 - lineHeight) 
				&& (y <= 0 + maxClipY))
				doit = true;
			else
				doit = false;

			if (c[i] == '\n')
			{
				y += lineHeight;
				xE = 0;
				++yO;  // Keep track of line count
			}
			else if (dChar == ' ')
			{
				// Keep track of current character width
				chrW = spaceWidth;
				xE += chrW;
			}
			else 
			// Chars 33 to 47
			if ((dChar >= 33) && (dChar <= 47))
			{
				// Adjust so can index into widths arrays
				dChar = dChar - 33;

				if (doit)
				{
					g.setClip(x + xE, y, symbolWidths[dChar], lineHeight);
					// The symbols are the fourth row of the image, so the image is shifted up by
					// three line heights plus the three one-pixel separators. For example, with
					// lineHeight 10 the image is drawn at y - 33.
					g.drawImage(fontImage, x - symbolOffsets[dChar] + xE, y - (lineHeight << 1) - lineHeight - 3, 20);
				}

				// Keep track of current character width
				chrW = symbolWidths[dChar] + fontSpacing;
				xE += chrW;
			}
			else 
			// Chars 48 to 64
			if ((dChar >= 48) && (dChar <= 64))
			{
				// Adjust so can index into widths arrays
				dChar = dChar - 48;

				// Display the char
				if (doit)
				{
					g.setClip(x + xE, y, numberWidths[dChar], lineHeight);

					// The numbers are the third row: two line heights plus two separator pixels
					// up.
					g.drawImage(fontImage, x - numberOffsets[dChar] + xE, y - (lineHeight << 1) - 2, 20);
				}

				// Keep track of current character width
				chrW = numberWidths[dChar] + fontSpacing;
				xE += chrW;
			}
			else 
			// Chars 65 to 90
			if ((dChar >= 65) && (dChar <= 90))
			{
				// Adjust so can index into widths arrays
				dChar = dChar - 65;

				/*
				* dChar starts at 0 for 'A' (65)
				*/

				// Display the char
				if (doit)
				{
					g.setClip(x + xE, y, upperWidths[dChar], lineHeight);

					// Uppercase is the top row, so no vertical shift is needed. The clip keeps
					// only this glyph's cell visible.
					g.drawImage(fontImage, x - upperOffsets[dChar] + xE, y, 20);
				}

				// Keep track of current character width
				chrW = upperWidths[dChar] + fontSpacing;
				xE += chrW;
			}
			else 
			// Chars 91 to 96
			if ((dChar >= 91) && (dChar <= 96))
			{
				// Adjust so can index into widths arrays
				dChar = dChar - 91 + 15;

				if (doit)
				{
					g.setClip(x + xE, y, symbolWidths[dChar], lineHeight);
					g.drawImage(fontImage, x - symbolOffsets[dChar] + xE, y - (lineHeight << 1) - lineHeight - 3, 20);
				}

				// Keep track of current character width
				chrW = symbolWidths[dChar] + fontSpacing;
				xE += chrW;
			}
			else 
			// Chars 97 to 122
			if ((dChar >= 97) && (dChar <= 122))
			{
				// Adjust so can index into widths arrays
				dChar = dChar - 97;

				/*
				 * dChar starts counting at 0 for 'a' (97)
				*/

				// Display the char
				if (doit)
				{
					g.setClip(x + xE, y, lowerWidths[dChar], lineHeight);

					// The lowercase letters are the second row: one line height plus one separator
					// pixel up.
					g.drawImage(fontImage, x - lowerOffsets[dChar] + xE, y - lineHeight - 1, 20);
				}

				// Keep track of current character width
				chrW = lowerWidths[dChar] + fontSpacing;
				xE += chrW;
			}
			else 
			// Chars 123 to 126
			if ((dChar >= 123) && (dChar <= 126))
			{
				// Adjust so can index into widths arrays
				dChar = dChar - 123 + 21;

				if (doit)
				{
					g.setClip(x + xE, y, symbolWidths[dChar], lineHeight);
					g.drawImage(fontImage, x - symbolOffsets[dChar] + xE, y - (lineHeight << 1) - lineHeight - 3, 20);
				}

				// Keep track of current character width
				chrW = symbolWidths[dChar] + fontSpacing;
				xE += chrW;
			}
			else
			// Pound sterling
			if (dChar == 163)
			{
				// Adjust so can index into widths arrays
				dChar = dChar - 163 + 25;

				// Display the char
				if (doit)
				{
					g.setClip(x + xE, y, symbolWidths[dChar], lineHeight);
					g.drawImage(fontImage, x - symbolOffsets[dChar] + xE, y - (lineHeight << 1) - lineHeight - 3, 20);
				}

				// Keep track of current character width
				chrW = symbolWidths[dChar] + fontSpacing;
				xE += chrW;
			}
			else if (foreignFontImage != null)
			{
				// Uppercase Ÿ
				if ((dChar == 159) || (dChar == 376))
				{
					// Adjust so can index into widths arrays
					dChar = 0;

					if (doit)
					{
						g.setClip(x + xE, y - baselineOffset, row6Widths[dChar], foreignCharHeight);
						// Row 6 holds the special glyphs, so it sits five row heights plus five
						// gap pixels above the top of the image.
						g.drawImage(foreignFontImage, x - row6Offsets[dChar] + xE, y - baselineOffset - (foreignCharHeight * 5) - 5, 20);
					}

					// Keep track of current character width
					chrW = row6Widths[dChar] + foreignFontSpacing;
					xE += chrW;
				}
				else
				// Uppercase Š
				if ((dChar == 138) || (dChar == 352))
				{
					// Adjust so can index into widths arrays
					dChar = 1;

					if (doit)
					{
						g.setClip(x + xE, y - baselineOffset, row6Widths[dChar], foreignCharHeight);
						g.drawImage(foreignFontImage, x - row6Offsets[dChar] + xE, y - baselineOffset - (foreignCharHeight * 5) - 5, 20);
					}

					// Keep track of current character width
					chrW = row6Widths[dChar] + foreignFontSpacing;
					xE += chrW;
				}
				else
				// lowercase š 
				if ((dChar == 154) || (dChar == 353))
				{
					// Adjust so can index into widths arrays
					dChar = 2;

					if (doit)
					{
						g.setClip(x + xE, y - baselineOffset, row6Widths[dChar], foreignCharHeight);
						g.drawImage(foreignFontImage, x - row6Offsets[dChar] + xE, y - baselineOffset - (foreignCharHeight * 5) - 5, 20);
					}

					// Keep track of current character width
					chrW = row6Widths[dChar] + foreignFontSpacing;
					xE += chrW;
				}
				else
				// Uppercase Ž
				if ((dChar == 142) || (dChar == 381))
				{
					// Adjust so can index into widths arrays
					dChar = 3;

					if (doit)
					{
						g.setClip(x + xE, y - baselineOffset, row6Widths[dChar], foreignCharHeight);
						g.drawImage(foreignFontImage, x - row6Offsets[dChar] + xE, y - baselineOffset - (foreignCharHeight * 5) - 5, 20);
					}

					// Keep track of current character width
					chrW = row6Widths[dChar] + foreignFontSpacing;
					xE += chrW;
				}
				else
				// lowercase ž
				if ((dChar == 158) || (dChar == 382))
				{
					// Adjust so can index into widths arrays
					dChar = 4;

					if (doit)
					{
						g.setClip(x + xE, y - baselineOffset, row6Widths[dChar], foreignCharHeight);
						g.drawImage(foreignFontImage, x - row6Offsets[dChar] + xE, y - baselineOffset - (foreignCharHeight * 5) - 5, 20);
					}

					// Keep track of current character width
					chrW = row6Widths[dChar] + foreignFontSpacing;
					xE += chrW;
				}
				else
				// Inverted exclamation mark
				if (dChar == 161)
				{
					// Adjust so can index into widths arrays
					dChar = 5;

					if (doit)
					{
						g.setClip(x + xE, y - baselineOffset, row6Widths[dChar], foreignCharHeight);
						g.drawImage(foreignFontImage, x - row6Offsets[dChar] + xE, y - baselineOffset - (foreignCharHeight * 5) - 5, 20);
					}

					// Keep track of current character width
					chrW = row6Widths[dChar] + foreignFontSpacing;
					xE += chrW;
				}
				else
				// Pound sterling
				if (dChar == 163)
				{
					// Adjust so can index into widths arrays
					dChar = 6;

					if (doit)
					{
						g.setClip(x + xE, y - baselineOffset, row6Widths[dChar], foreignCharHeight);
						g.drawImage(foreignFontImage, x - row6Offsets[dChar] + xE, y - baselineOffset - (foreignCharHeight * 5) - 5, 20);
					}

					// Keep track of current character width
					chrW = row6Widths[dChar] + foreignFontSpacing;
					xE += chrW;
				}
				else
				// Euro
				if ((dChar == 128) || (dChar == 8364))
				{
					// Adjust so can index into widths arrays
					dChar = 7;

					if (doit)
					{
						g.setClip(x + xE, y - baselineOffset, row6Widths[dChar], foreignCharHeight);
						g.drawImage(foreignFontImage, x - row6Offsets[dChar] + xE, y - baselineOffset - (foreignCharHeight * 5) - 5, 20);
					}

					// Keep track of current character width
					chrW = row6Widths[dChar] + foreignFontSpacing;
					xE += chrW;
				}
				else
				// Yen
				if (dChar == 165)
				{
					// Adjust so can index into widths arrays
					dChar = 8;

					if (doit)
					{
						g.setClip(x + xE, y - baselineOffset, row6Widths[dChar], foreignCharHeight);
						g.drawImage(foreignFontImage, x - row6Offsets[dChar] + xE, y - baselineOffset - (foreignCharHeight * 5) - 5, 20);
					}

					// Keep track of current character width
					chrW = row6Widths[dChar] + foreignFontSpacing;
					xE += chrW;
				}
				else
				// Chars 191 to 255
				if (dChar >= 191)
				{
					// Adjust so can index into widths arrays
					dChar = dChar - 191;

					// Display the char
					if (dChar < 13)
					{
						if (doit)
						{
							g.setClip(x + xE, y - baselineOffset, row1Widths[dChar], foreignCharHeight);
							g.drawImage(foreignFontImage, x - row1Offsets[dChar] + xE, y - baselineOffset, 20);
						}

						// Keep track of current character width
						chrW = row1Widths[dChar] + foreignFontSpacing;
						xE += chrW;
					}
					else if ((dChar >= 13) && (dChar < 26))
					{
						dChar = dChar - 13;

						if (doit)
						{
							g.setClip(x + xE, y - baselineOffset, row2Widths[dChar], foreignCharHeight);
							// Row n is reached by shifting up (n-1) row heights plus (n-1) gap
							// pixels. The same pattern holds for rows 3 to 5 below.
							g.drawImage(foreignFontImage, x - row2Offsets[dChar] + xE, y - baselineOffset - (foreignCharHeight * 1) - 1, 20);
						}

						// Keep track of current character width
						chrW = row2Widths[dChar] + foreignFontSpacing;
						xE += chrW;
					}
					else if ((dChar >= 26) && (dChar < 39))
					{
						dChar = dChar - 26;

						if (doit)
						{
							g.setClip(x + xE, y - baselineOffset, row3Widths[dChar], foreignCharHeight);
							g.drawImage(foreignFontImage, x - row3Offsets[dChar] + xE, y - baselineOffset - (foreignCharHeight * 2) - 2, 20);
						}

						// Keep track of current character width
						chrW = row3Widths[dChar] + foreignFontSpacing;
						xE += chrW;
					}
					else if ((dChar >= 39) && (dChar < 52))
					{
						dChar = dChar - 39;

						if (doit)
						{
							g.setClip(x + xE, y - baselineOffset, row4Widths[dChar], foreignCharHeight);
							g.drawImage(foreignFontImage, x - row4Offsets[dChar] + xE, y - baselineOffset - (foreignCharHeight * 3) - 3, 20);
						}

						// Keep track of current character width
						chrW = row4Widths[dChar] + foreignFontSpacing;
						xE += chrW;
					}
					else if ((dChar >= 52) && (dChar < 65))
					{
						dChar = dChar - 52;

						if (doit)
						{
							g.setClip(x + xE, y - baselineOffset, row5Widths[dChar], foreignCharHeight);
							g.drawImage(foreignFontImage, x - row5Offsets[dChar] + xE, y - baselineOffset - (foreignCharHeight * 4) - 4, 20);
						}

						// Keep track of current character width
						chrW = row5Widths[dChar] + foreignFontSpacing;
						xE += chrW;
					}
				}
			}
			else
			{
				// Unmapped characters, and foreign ones when no foreign image loaded, are skipped
				// with no advance.
				System.out.println("Warning: No symbol for " + (c[i]) + " (" + dChar + ")");
			}
		}

		// Restore the caller's clip, since each glyph overwrote it.
		g.setClip(clipX, clipY, clipW, clipH);

		// Returns the number of lines drawn. This is one more than the count of newlines,
		// including any added by wrap.
		return yO;
	}

	public final int stringWidth(String s)
	{
		// Breakdown the string into characters
		int width = 0;
		char[] c = s.toCharArray();

		for (int i = 0 ; i < c.length ; ++i)
		{
			width += charWidth(c[i]);
		}
		return width;
	}

	public final int charWidth(char c)
	{
		// The character mapping here must stay identical to drawString, or measured widths will
		// not match drawn widths.
		int dChar = c;

		// Unsupported characters have zero width
		int chrW = 0;

		if (c == ' ')
			chrW = spaceWidth;
		else 
		// Symbols Chars 33 to 47
		if (dChar >= 33 && dChar <= 47)
		{
			// Adjust so can index into widths arrays
			dChar = dChar - 33;

			// Keep track of current character width
			chrW = symbolWidths[dChar] + fontSpacing;
		}
		else 
		// Numbers
		if (dChar >= 48 && dChar <= 64)
		{
			// Adjust so can index into widths arrays
			dChar = dChar - 48;

			// Keep track of current character width
			chrW = numberWidths[dChar] + fontSpacing;
		}
		else 
		// Uppercase Chars 65 to 90
		if (dChar >= 65 && dChar <= 90)
		{
			// Adjust so can index into widths arrays
			dChar = dChar - 65;

			// Keep track of current character width
			chrW = upperWidths[dChar] + fontSpacing;
		}
		else 
		// Symbols 91 to 96
		if (dChar >= 91 && dChar <= 96)
		{
			// Adjust so can index into widths arrays
			dChar = dChar - 91 + 15;

			// Keep track of current character width
			chrW = symbolWidths[dChar] + fontSpacing;
		}
		else 
		// Lowercase Chars 97 to 122
		if (dChar >= 97 && dChar <= 122)
		{
			// Adjust so can index into widths arrays
			dChar = dChar - 97;

			// Keep track of current character width
			chrW = lowerWidths[dChar] + fontSpacing;
		}
		else 
		// Symbols 123 to 126
		if (dChar >= 123 && dChar <= 126)
		{
			// Adjust so can index into widths arrays
			dChar = dChar - 123 + 21;

			// Keep track of current character width
			chrW = symbolWidths[dChar] + fontSpacing;
		}
		else 
		// Pound sterling
		if (dChar == 163)
		{
			// Adjust so can index into widths arrays
			dChar = dChar - 163 + 25;

			// Keep track of current character width
			chrW = symbolWidths[dChar] + fontSpacing;
		}
		else if (foreignFontImage != null)
		{
			// Uppercase Ÿ
			if ((dChar == 159) || (dChar == 376))
			{
				// Adjust so can index into widths arrays
				dChar = 0;

				// Keep track of current character width
				chrW = row6Widths[dChar] + foreignFontSpacing;
			}
			else
			// Uppercase Š
			if ((dChar == 138) || (dChar == 352))
			{
				// Adjust so can index into widths arrays
				dChar = 1;

				// Keep track of current character width
				chrW = row6Widths[dChar] + foreignFontSpacing;
			}
			else
			// lowercase š 
			if ((dChar == 154) || (dChar == 353))
			{
				// Adjust so can index into widths arrays
				dChar = 2;

				// Keep track of current character width
				chrW = row6Widths[dChar] + foreignFontSpacing;
			}
			else
			// Uppercase Ž
			if ((dChar == 142) || (dChar == 381))
			{
				// Adjust so can index into widths arrays
				dChar = 3;

				// Keep track of current character width
				chrW = row6Widths[dChar] + foreignFontSpacing;
			}
			else
			// lowercase ž
			if ((dChar == 158) || (dChar == 382))
			{
				// Adjust so can index into widths arrays
				dChar = 4;

				// Keep track of current character width
				chrW = row6Widths[dChar] + foreignFontSpacing;
			}
			else
			// Inverted exclamation mark
			if (dChar == 161)
			{
				// Adjust so can index into widths arrays
				dChar = 5;

				// Keep track of current character width
				chrW = row6Widths[dChar] + foreignFontSpacing;
			}
			else
			// Pound sterling
			if (dChar == 163)
			{
				// Adjust so can index into widths arrays
				dChar = 6;

				// Keep track of current character width
				chrW = row6Widths[dChar] + foreignFontSpacing;
			}
			else
			// Euro
			if ((dChar == 128) || (dChar == 8364))
			{
				// Adjust so can index into widths arrays
				dChar = 7;

				// Keep track of current character width
				chrW = row6Widths[dChar] + foreignFontSpacing;
			}
			else
			// Yen
			if (dChar == 165)
			{
				// Adjust so can index into widths arrays
				dChar = 8;

				// Keep track of current character width
				chrW = row6Widths[dChar] + foreignFontSpacing;
			}
			else
			// Foreign chars 191 to 255
			if (dChar >= 191)
			{
				// Adjust so can index into widths arrays
				dChar = dChar - 191;

				if (dChar < 13)
				{
					// Keep track of current character width
					chrW = row1Widths[dChar] + foreignFontSpacing;
				}
				else if ((dChar >= 13) && (dChar < 26))
				{
					dChar = dChar - 13;

					// Keep track of current character width
					chrW = row2Widths[dChar] + foreignFontSpacing;
				}
				else if ((dChar >= 26) && (dChar < 39))
				{
					dChar = dChar - 26;

					// Keep track of current character width
					chrW = row3Widths[dChar] + foreignFontSpacing;
				}
				else if ((dChar >= 39) && (dChar < 52))
				{
					dChar = dChar - 39;

					// Keep track of current character width
					chrW = row4Widths[dChar] + foreignFontSpacing;
				}
				else if ((dChar >= 52) && (dChar < 65))
				{
					dChar = dChar - 52;

					// Keep track of current character width
					chrW = row5Widths[dChar] + foreignFontSpacing;
				}
			}
		}

		return chrW;
	}

	private String readText(String file)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			InputStream stream = null;

			// A missing resource gives an empty string rather than an exception. Each byte becomes
			// one char, so only single-byte encodings come through intact.
			if ((stream = getClass().getResourceAsStream(file)) != null)
			{
				int i;
				while((i = stream.read()) != -1)
				{
					sb.append((char)i);
				}
				stream.close();
			}
		}
		catch(Exception e)
		{
			System.out.println("Unable to load text resource: " + file);
			return "";
		}
		return sb.toString();
	}

	/**
	 * Utility String splitter.
	 */
	private static Vector split(String token, String s)
	{
		Vector v = new Vector();

		int count = 0;
		// At most as many pieces as the text has characters
		int i = s.length();

		// The loop is capped by the length so that it always ends. An empty trailing piece is
		// dropped, but empty middle pieces are kept.
		while (i != 0)
		{
			if ((count = s.indexOf(token)) >= 0)
			{
				v.addElement(s.substring(0, count));
				s = s.substring(count + token.length(), s.length());
				--i;
			}
			else
			{
				if (s.length() > 0)
					v.addElement(s);
				break;
			}
		}
		return v;
	}

	/**
	 * Utility String splitter.
	 */
	public static String[] splitToArray(String token, String s)
	{
		Vector v = split(token, s);
		String[] t = new String[v.size()];

		int i = 0;

		// Pop the values off the vector and append them into the string array
		while (!v.isEmpty())
		{
			// Values are copied in order, so t matches the result of split.
			t[i++] = (String)v.firstElement();
			v.removeElementAt(0);
		}

		return t;
	}

	public final String wrap(String message, int maxWidth)
	{
		StringBuffer sb = new StringBuffer("");

		String line;
		String nLine;

		int lW = 0;
		int iL = 0;

		Vector v = split("\n", message);

		int max = v.size();

		// For all the lines that have been laid out
		for (int i = 0 ; i < max ; ++i)
		{
			line = (String)v.elementAt(i);
			line = line.trim();

			Vector t = split(" ", line); // Split words on this line

			iL = 0;

			int k = t.size();

			// For all the words on this line
			for (int j = 0 ; j < k ; ++j)
			{
				nLine = (String)t.elementAt(j);

				lW = stringWidth(nLine);

				// Since the test is >=, a word that would exactly fill the width goes to the next
				// line. The space is counted even for the first word, which starts no new line.
				if ((iL + spaceWidth + lW) >= maxWidth)
				{
					if (iL > 0)
						sb.append('\n');
					if (lW > maxWidth)
					{
						sb.append(breakWord(nLine, maxWidth));
						// breakWord is run a second time only to measure it. iL then counts the
						// whole broken text, not just its last line.
						iL = stringWidth(breakWord(nLine, maxWidth));
					}
					else
					{
						sb.append((String)t.elementAt(j));
						iL = lW;
					}
				}
				else
				{
					if (iL > 0)
					{
						sb.append(' ');
						iL = iL + spaceWidth;
					}
					sb.append((String)t.elementAt(j));
					iL = iL + lW;
				}
			}

			// Every source line ends with a newline, so the wrapped text always ends in one.
			sb.append("\n");
		}
		return sb.toString();
	}

	private String breakWord(String word, int maxWidth)
	{
		StringBuffer sb = new StringBuffer("");

		int maxLength = word.length();

		int dW = charWidth('-'); // Adjust for the hyphen used for breaking words
		int lW = 0;

		for (int j = 0 ; j < maxLength ; ++j)
		{
			char l = word.charAt(j);
			int cD = charWidth(l);

			// Space is reserved for a trailing hyphen. A character wider than maxWidth on its own
			// still gets a line to itself.
			if ((lW + dW + charWidth(l)) > maxWidth)
			{
				sb.append('-');
				sb.append('\n');
				sb.append(l);
				lW = cD;
			}
			else
			{
				sb.append(l);
				lW += cD;
			}
		}

		return sb.toString();
	}

}
