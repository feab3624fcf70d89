/*
 * Keeps up to ten decoded images in one shared array, each keyed either by resource path or by a
 * crc the caller gives. loadImage and loadImageData first search the filled entries, then decode,
 * store and return the image. Once all ten slots are used, each new image replaces the entry that
 * was inserted earliest. clearCache drops every entry at once. A decoding failure returns null and
 * leaves the cache as it was.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageCache
{
    /**
     * entryCount counts the filled slots from index 0; slots past it are null, so lookups stop at
     * entryCount.
     */
    private static SpriteFrame[] entries = new SpriteFrame[10];
    private static int entryCount = 0;
    private static int[] crcTable = new int[256];
    
    static
    {
        for(int i = 256; --i >= 0;)
        {
            int v = i;
            int k = 8;
            while(k-- > 0)
            {
                if((1 & v) == 1)
                {
                    v = 0xedb88320 ^ v >>> 1;
                }
                else
                {
                    v >>>= 1;
                }
            }
            crcTable[i] = v;
        }
    }

    public static void clearCache()
    {
        System.out.println("clearCache");
        Runtime runtime = Runtime.getRuntime();
        long freeBefore = runtime.freeMemory();
        // A new array is made instead of clearing slots, so the cache holds no old images when
        // System.gc runs. The printed figure is the rise in free memory in whole kilobytes, so
        // 51200 bytes prints 50.
        entries = new SpriteFrame[10];
        entryCount = 0;
        System.gc();
        System.out.println((new StringBuffer()).append("Cleared image cache, freed ").append((runtime.freeMemory() - freeBefore) / 1024L).append(" kbs").toString());
    }

    public static Image loadImage(String path)
    {
        Image image;

        for(int i = 0; i < entryCount; i++)
        {
            if(entries[i].path.compareTo(path) == 0)
            {
                return entries[i].image;
            }
        }

        // key keeps the path as it was passed, before a slash is added, so "a.png" and "/a.png"
        // get separate entries.
        String key = path;
        try
        {
            // An empty path throws at charAt and ends in the catch, which returns null. The
            // resource name is the fixed folder prefix plus a path that starts with a slash.
            if(path != null && path.charAt(0) != '/')
               path = (new StringBuffer()).append("/").append(path).toString();
            image = Image.createImage((new StringBuffer()).append("/sims2").append(path).toString());
            // Eviction: rank values 1 to 10 order the entries. Each lowers its rank by one, and
            // the entry that reaches 0 is replaced and set to 10.
            if(entryCount < entries.length)
            {
                entries[entryCount] = new SpriteFrame();
                entries[entryCount].path = key;
                entries[entryCount].crc = 0;
                entries[entryCount].image = image;
                entries[entryCount].rank = entryCount + 1;
                entryCount++;
            } else
            {
                for(int i = 0; i < entries.length; i++)
                {
                    // A hit in the search loop never changes a rank, so entries are replaced in
                    // insertion order, not by use.
                    entries[i].rank--;
                }

                int i;
                for(i = 0; i < entries.length && entries[i].rank != 0; i++);
                entries[i].path = key;
                entries[i].crc = 0;
                entries[i].image = image;
                entries[i].rank = 10;
            }
            System.gc();
            return image;
        }
        catch(Exception e)
        {
            return null;
        }
    }
    
    /** Считывание картинки из массива байт */
    public static Image loadImageData(int crc, byte[] data, int offset, int length)
    {
        Image image;
        
        for(int j = 0; j < entryCount; j++)
        {
        	// Path entries have crc 0, so they never match a crc lookup.
        	if(entries[j].crc != 0)
            {
                if(entries[j].crc == crc)
                {
                    return entries[j].image;
                }
            }
        }

        try
        {
        	image = Image.createImage(data, offset, length);
            if(entryCount < entries.length)
            {
                entries[entryCount] = new SpriteFrame();
                entries[entryCount].path = "";
                entries[entryCount].crc = crc;
                entries[entryCount].image = image;
                entries[entryCount].rank = entryCount + 1;
                entryCount++;
            }
            else
            {
                for(int i = 0; i < entries.length; i++)
                {
                    --(entries[i].rank);
                }

                int i;
                for(i = 0; i < entries.length && entries[i].rank != 0; i++);
                entries[i].path = "";
                entries[i].crc = crc;
                entries[i].image = image;
                entries[i].rank = 10;
            }
            System.gc();
            return image;
        }
        catch(Exception e)
        {
            return null;
        }
    }
    
}
