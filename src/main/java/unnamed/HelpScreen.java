/*
 * Loads a help text resource, word-wraps it into fixed-width lines and shows them one page at a
 * time, with a footer giving the page number and a back label. onEnter does all the reading,
 * wrapping and page counting, and handleKey and render then only use pageIndex, linesPerPage and
 * lines. release drops the wrapped lines.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen extends Screen
{

	private int lineCount;
	private int linesPerPage;
	private int pageIndex;
	private int pageCount;
	private int lineHeight;
	private Vector lines;

	@Override
	public final void onEnter(final Object o)
	{
		loaded = true;
		lines = new Vector();
		try
		{
			try
			{
				Image.createImage("/tetris/icons.png");
			}
			catch (final Exception ex)
			{
			}
			final InputStream resourceAsStream = getClass().getResourceAsStream("/tetris" + Strings.helpPath);
			final StringBuffer sb = new StringBuffer(2048);
			// Czech text is decoded as UTF-8; every other language uses the platform's default
			// encoding.
			final InputStreamReader inputStreamReader = Strings.language.equals("cs") ? new InputStreamReader(resourceAsStream, "UTF-8")
					: new InputStreamReader(resourceAsStream);
			final char[] cbuf = new char[256];
			while (true)
			{
				final int read = inputStreamReader.read(cbuf, 0, 256);
				if (read == -1)
				{
					break;
				}
				for (int i = 0; i < read; ++i)
				{
					sb.append(cbuf[i]);
				}
			}
			inputStreamReader.close();
			final String string = sb.toString();
			// Wrapping counts characters, not pixels, so a fixed glyph advance is assumed; with an
			// advance of 8 each line holds up to 30 characters.
			final int maxChars = 240 / GradientPainter.textFont.glyphAdvance;
			int pos = 0;
			boolean moreText = true;
			// Holds the word that did not fit on the previous line, so the next line starts with
			// it.
			String word = "";
			// word-wrap the text into lines of at most maxChars characters
			while (moreText || word.length() > 0)
			{
				boolean lineBreak = false;
				boolean moreWords = true;
				String text = "" + word;
				int length = text.length();
				while (moreWords)
				{
					word = "";
					int wordLength = 0;
					char ch;
					do
					{
						try
						{
							ch = string.charAt(pos++);
						}
						catch (final IndexOutOfBoundsException ex2)
						{
							moreWords = false;
							moreText = false;
							break;
						}
						if (ch == '\n')
						{
							moreWords = false;
							lineBreak = true;
							break;
						}
						word += ch;
						++wordLength;
					}
					while (ch != ' ');
					// Each word keeps its trailing space, and that space counts toward the limit.
					if (length + wordLength > maxChars)
					{
						break;
					}
					text += word;
					length += wordLength;
					word = "";
				}
				lines.addElement(text);
				// A newline ends the line; a word cut short by the newline that did not fit gets
				// its own line, and a blank line follows.
				if (lineBreak)
				{
					if (word != "")
					{
						lines.addElement(word);
						word = "";
					}
					lines.addElement("");
				}
			}
			lineCount = lines.size();
			lineHeight = GradientPainter.textFont.glyphHeight;
			// With a line height of 16, 304 / 16 gives 19 lines per page; 45 lines then make 2
			// full pages plus a partial third.
			linesPerPage = 304 / lineHeight;
			pageIndex = 0;
			pageCount = lineCount / linesPerPage;
			// A partial last page adds one more page.
			if (linesPerPage * pageCount < lineCount)
			{
				++pageCount;
			}
		}
		catch (final Exception ex3)
		{
			ex3.printStackTrace();
		}
	}

	@Override
	public final void release()
	{
		lines = null;
	}

	@Override
	public final boolean handleKey(final int n)
	{
		// Keys 1 and 3 go back a page and 2 and 4 go forward, clamped to the first and last page;
		// 23 closes the screen, and every key is reported as handled.
		switch (n)
		{
			case 1:
			case 3:
				if (pageIndex > 0)
				{
					--pageIndex;
					AppController.repaintAll();
				}
				break;
			case 2:
			case 4:
				if (pageIndex < pageCount - 1)
				{
					++pageIndex;
					AppController.repaintAll();
				}
				break;
			case 23:
				AppController.popScreen();
				break;
		}
		return true;
	}

	@Override
	public final void render(final Graphics graphics, final boolean b)
	{
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, 240, 304);
		// The last page may be short, so end is clamped to lineCount.
		int first = pageIndex * linesPerPage;
		int end = first + linesPerPage;
		if (end > lineCount)
		{
			end = lineCount;
		}
		int lineY = 4;
		for (int i = first; i < end; ++i)
		{
			GradientPainter.textFont.drawText(graphics, (String) lines.elementAt(i), 0, lineY, 0);
			lineY += lineHeight;
		}
		graphics.setColor(0, 0, 128);
		// Footer bar below the 304-pixel text area.
		graphics.fillRect(0, 304, 240, 16);
		GradientPainter.labelFont.drawText(graphics,
				Strings.strings[Strings.pageLabel] + " " + (pageIndex + 1) + " " + Strings.strings[Strings.ofLabel] + " " + pageCount, 0, 307, 0);
		GradientPainter.textFont.drawText(graphics, Strings.strings[Strings.backLabel], 238, 307, 2);
	}
}
