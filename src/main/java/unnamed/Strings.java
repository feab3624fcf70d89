package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class Strings
{
	/**
	 * Slots are filled in file order, one per line. The textIndex fields are the positions used.
	 */
	static String[] strings = new String[51]; // Texts of the current language from the txt file
	static String[] legalTexts = new String[31]; // Legal

    static int textIndex0 = 0;
	static int textIndex1 = 1;
	static int textIndex2 = 2;
	static int textIndex3 = 3;
	static int textIndex4 = 4;
	static int textIndex5 = 5;
	static int textIndex6 = 6;
	static int textIndex7 = 7;
	static int textIndex8 = 8;
	static int textIndex9 = 9;
	static int textIndex10 = 10;
	static int textIndex11 = 11;
    static int textIndex12 = 12;
	static int textIndex13 = 13;
	static int textIndex14 = 14;
	static int textIndex15 = 15;
	static int textIndex16 = 16;
	static int textIndex17 = 17;
	static int textIndex18 = 18;
	static int textIndex19 = 19;
	static int textIndex20 = 20;
	static int textIndex21 = 21;
	static int textIndex22 = 22;
	static int textIndex23 = 23;
	static int textIndex24 = 24;
    static int textIndex25 = 25;
	static int textIndex26 = 26;
	static int textIndex27 = 27;
	static int textIndex28 = 28;
	static int textIndex29 = 29;
	static int textIndex30 = 30;
	static int textIndex31 = 31;
	static int textIndex35 = 35;
	static int textIndex36 = 36;
	static int textIndex37 = 37;
	static int textIndex38 = 38;
	static int textIndex43 = 43;
	static int textIndex44 = 44;
	static int textIndex45 = 45;
	static int textIndex46 = 46;
	static int textIndex47 = 47;
    static int textIndex48 = 48;
    static int textIndex49 = 49;
	static int legalIndex0 = 0;
	static int legalIndex1 = 1;
	static int legalIndex2 = 2;
	static int legalIndex3 = 3;
	static int legalIndex4 = 4;
	static int legalIndex5 = 5;
	static int legalIndex6 = 6;
	static int legalIndex7 = 7;
	static int legalIndex8 = 8;
	static int legalIndex9 = 9;
	static int legalIndex10 = 10;
	static int legalIndex11 = 11;
	static int legalIndex12 = 12;
	static int legalIndex13 = 13;
	static int legalIndex14 = 14;
	static int legalIndex15 = 15;
	static int legalIndex16 = 16;
	static int legalIndex17 = 17;
	static int legalIndex18 = 18;
	static int legalIndex19 = 19;
	static int legalIndex20 = 20;
	static int legalIndex21 = 21;
	static int legalIndex22 = 22;
    static int legalIndex23 = 23;
    static int legalIndex24 = 24;
    static int legalIndex25 = 25;
    static int legalIndex26 = 26;
    static int legalIndex27 = 27;
    static int legalIndex28 = 28;
    static int legalIndex29 = 29;
    static int legalIndex30 = 30;
    static String helpPath;
    public static String language;
    
    /**
     * Sets helpPath for the current language, then loads both tables. A missing resource later
     * switches helpPath to English.
     */
    public static String loadHelpTexts()
    {
    	// This form and the English fallback set later both have a leading slash.
    	helpPath = (new StringBuffer()).append("/").append(language).append("_help.txt").toString();
    	readTextResource(language, "txt.txt", strings);
    	readTextResource(language, "legal.txt", legalTexts);
    	return language;
    }
    
    /** Reads a text file and splits it into the lines of the given, already sized array. */
    private static void readTextResource(String fileLocale, String fileName, String[] strArray)
    {
        // Czech is read as UTF-8 with no size limit. Other languages read at most 700 bytes as
        // ISO-8859-1.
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
                	// Slots with no lines left can stay unchanged, because a failed String
                	// creation is ignored.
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
        	// If the English file is also missing, is stays null and read throws outside the
        	// IOException catch.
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
