/*
 * Loads the current language's UI and legal texts from text resources into two fixed-size tables,
 * which are read through the named index fields. loadHelpTexts needs language to be set first; it
 * sets helpPath and fills both tables. For the language code cs the files are read whole as UTF-8;
 * every other language reads at most 700 bytes as ISO-8859-1. A missing language file falls back
 * to the English one and also switches helpPath to the English help.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class Strings
{
	/**
	 * Slots are filled in file order, one per line. The int fields below are the positions used.
	 */
	static String[] strings = new String[51]; // Texts of the current language from the txt file
	static String[] legalTexts = new String[31]; // Legal

    static int pageLabel = 0;
	static int ofLabel = 1;
	static int backLabel = 2;
	static int clearScoresLabel = 3;
	static int noLabel = 4;
	static int yesLabel = 5;
	static int gameTypeTitle = 6;
	static int classicLabel = 7;
	static int classicDescription = 8;
	static int timedLabel = 9;
	static int timedDescription = 10;
	static int fortyLinesLabel = 11;
    static int fortyLinesDescription = 12;
	static int playLabel = 13;
	static int gameTypeLabel = 14;
	static int recordsLabel = 15;
	static int helpLabel = 16;
	static int optionsLabel = 17;
	static int exitLabel = 18;
	static int loadingLabel = 19;
	static int startLevelLabel = 20;
	static int ghostLabel = 21;
	static int soundLabel = 22;
	static int websiteLabel = 23;
	static int pausedTitle = 24;
    static int resumeLabel = 25;
	static int endGameLabel = 26;
	static int newRecordMessage = 27;
	static int pressAnyKeyLabel = 28;
	static int menuLabel = 29;
	static int aboutLabel = 30;
	static int websiteTitle = 31;
	/**
	 * Slots 32 to 34, 39 to 42 and 50 are filled from the file but have no named index here.
	 */
	static int playDemoLabel = 35;
	static int notInDemoLine1 = 36;
	static int notInDemoLine2 = 37;
	static int getFullGameLine = 38;
	static int demoBackLabel = 43;
	static int buyLabel = 44;
	static int playAgainLabel = 45;
	static int demoThanksLine1 = 46;
	static int demoThanksLine2 = 47;
    static int selectLabel = 48;
    static int demoOverLabel = 49;
	/**
	 * These index legalTexts, so the numbering starts again at 0.
	 */
	static int legalTitle = 0;
	static int copyrightLine = 1;
	static int rightsReservedLine = 2;
	static int legalLine4 = 3;
	static int shareLine1 = 4;
	static int shareLine2 = 5;
	static int legalLine7 = 6;
	static int warrantyLine1 = 7;
	static int warrantyLine2 = 8;
	static int legalLine10 = 9;
	static int legalLine11 = 10;
	static int ownershipLine1 = 11;
	static int ownershipLine2 = 12;
	static int legalLine14 = 13;
	static int legalLine15 = 14;
	static int legalLine16 = 15;
	static int legalLine17 = 16;
	static int subtitleLine = 17;
	static int legalLine19 = 18;
	static int thanksLine = 19;
	static int rulesLine1 = 20;
	static int rulesLine2 = 21;
	static int rulesLine3 = 22;
    static int rulesLine4 = 23;
    static int legalLine25 = 24;
    static int creditsLine1 = 25;
    static int creditsLine2 = 26;
    static int versionLabel = 27;
    static int legalLine29 = 28;
    static int legalLine30 = 29;
    static int haveFunLine = 30;
    static String helpPath;
    /**
     * Must be set before loadHelpTexts, since it forms both the help path and the resource names.
     */
    public static String language;
    
    public static String loadHelpTexts()
    {
    	// This form and the English fallback set later both have a leading slash.
    	helpPath = (new StringBuffer()).append("/").append(language).append("_help.txt").toString();
    	// helpPath is set first so that a fallback in either read below can overwrite it with the
    	// English help.
    	readTextResource(language, "txt.txt", strings);
    	readTextResource(language, "legal.txt", legalTexts);
    	return language;
    }
    
    /** Reads a text file and splits it into the lines of the given, already sized array. */
    private static void readTextResource(String fileLocale, String fileName, String[] strArray)
    {
        // The cs branch decodes the full file as UTF-8 with no size cap, so multi-byte characters
        // survive; the other branch turns each byte into one character.
        if(fileLocale.equals("cs"))
        {
            try
            {
                InputStream is;
                is = shell.core.Main.midlet.getClass().getResourceAsStream((new StringBuffer()).append("/tetris/").append(fileLocale).append("_").append(fileName).toString());
                if(is == null) 
                {
                	is = shell.core.Main.midlet.getClass().getResourceAsStream((new StringBuffer()).append("/tetris/en_").append(fileName).toString());
                	helpPath = "/en_help.txt";
                }
            
                StringBuffer strBuffer = new StringBuffer(2048);
                InputStreamReader reader = new InputStreamReader(is, "UTF-8");
                int i;
                // Characters are read one at a time into a buffer that starts at 2048 and grows as
                // needed.
                while((i = reader.read()) != -1) 
                {
                	strBuffer.append((char) i);
                }
                reader.close();
                char[] asciiChars = new char[strBuffer.length()];
                try 
                {
                	strBuffer.getChars(0, strBuffer.length(), asciiChars, 0);
                } 
                catch(Exception e) { }
                int i1 = 0;
                int j = 0;
                try 
                {
                	int textLen = 0;
                	for(int k = 0; k < strArray.length; k++) 
                	{
                		while (j < asciiChars.length && asciiChars[j] != '\r') j++;
                		try
                		{
                			strArray[k] = new String(asciiChars, i1, j-i1);
                		}
                		catch(Exception e)
                		{
                		}
                		j++;
                		j++;
                		i1 = j;
                	}
                } 
                catch(Exception e) { }
                // Any IOException ends the load and leaves the unfilled slots as they were.
                return;
            } 
            catch(IOException e)
            {
                return;
            }
        }
        // Reads until the file ends or the buffer is full. Only the first 700 bytes are ever used.
        byte readBytes[] = new byte[700];
        try
        {
        	String fileNameLocale = (new StringBuffer()).append("/tetris/").append(fileLocale).append("_").append(fileName).toString();
        	InputStream is = shell.core.Main.midlet.getClass().getResourceAsStream(fileNameLocale);
        	System.out.println("yo " + fileNameLocale);
        	if(is == null) 
        	{
        		is = shell.core.Main.midlet.getClass().getResourceAsStream((new StringBuffer()).append("/tetris/en_").append(fileName).toString());
        		helpPath = "/en_help.txt";
        	}
        	int count = 0, n;
        	while (count < readBytes.length && (n = is.read(readBytes, count, readBytes.length - count)) > 0) count += n;
        	is.close();
        	int i1 = 0;
        	int j = 0;
        	for(int k = 0; k < strArray.length; k++) 
        	{
        		while (j < count && readBytes[j] != '\r') j++;
        		// A line that runs past the buffer end gives an empty string, as do all lines
        		// after it; a last line with no carriage return ends where the file does.
        		if(i1 < readBytes.length && j < readBytes.length) 
        		{
        			// The bytes "Yes\r\nNo" (count 7) give "Yes", then j stops at 7 for "No", and
        			// later slots get empty strings.
        			strArray[k] = new String(readBytes, i1, j-i1, "ISO-8859-1");
        		}
        		else strArray[k] = "";
        		j++;
        		j++;
        		i1 = j;
        	}
            return;
        }
        catch (IOException e)
        {
            return;
        }
    }
}
