package unnamed;

import shell.core.ShellCanvas;

/**
 * One entry of the main menu: type 0 is a built-in game, 1 a configured game screen, 2 a web link
 * and 3 the help entry.
 */
public final class MenuItem2 {
	
	public int type;
	public String id;
	public String title;
	public String subtitle;
	public String description;
	public String screenPath;
	public String link;
	
	private MenuItem2(String id, String title, String subtitle, String description, String screenName, String link) {
		this.id = id;
		this.title = title;
		this.subtitle = null;
		this.description = description;
		// The path is built even when screenName is null; the type below records which case
		// applies.
		screenPath = "/screens/" + screenName;
		this.link = link;
		
		if (screenName != null)
			type = 1;
		else type = 2;
	}
	
	/**
	 * Layout: built-in games first, then the configured menuN entries, with the help entry last. A
	 * configured entry whose id is not in the string cache is skipped, leaving a null slot that
	 * callers must tolerate.
	 */
	public static MenuItem2[] buildMenu() {
		
		// Convert the menu data for the main menu screen.
		String gid;
		int n = 0;
		// Count the configured menuN entries
		for ( ; (gid = loadLocalizedString("menu" + (n + 1))) != null; n++) {
		}
		
		MenuItem2[] entries = new MenuItem2[n + shell.core.GameNames.gameNames.length + 1];
		
		// Add a dummy item to represent the help page
		entries[entries.length - 1] = new MenuItem2("help", LocaleStrings.helpLabel, null, null, null, null);
		entries[entries.length - 1].type = 3;
		
		for (int i = 0; i < shell.core.GameNames.gameNames.length; i++) {
			LocalizedString strings = (LocalizedString) LocaleStrings.cache.get(shell.core.GameNames.gameNames[i]);
			
			entries[i] = new MenuItem2(shell.core.GameNames.gameNames[i], strings.title, null, strings.text, shell.core.GameNames.gameNames[i] + ".png", loadLocalizedString(shell.core.GameNames.gameNames[i] + ".link"));
			entries[i].type = 0;
		}
		
		for (int i = shell.core.GameNames.gameNames.length; i < entries.length - 1; i++) {
			String menuKey = "menu" + (i - shell.core.GameNames.gameNames.length + 1);
			gid = loadLocalizedString(menuKey);
			
			if ("www".equals(gid))
				entries[i] = new MenuItem2(gid, loadLocalizedString(menuKey + ".title"), null, null, null, loadLocalizedString(menuKey + ".link"));
			else {
				LocalizedString strings = (LocalizedString) LocaleStrings.cache.get(gid);
				if (strings == null) {
					System.out.println("No such game: " + gid);
					continue;
				}
				
				entries[i] = new MenuItem2(gid, strings.title, null, strings.text, gid + ".png", loadLocalizedString(menuKey + ".link"));
			}
		}
		
		return entries;
	}
	
	/**
	 * Looks for a language-specific property such as key.xx first and falls back to the plain key;
	 * returns null if neither exists.
	 */
	private static String loadLocalizedString(String key) {
		String result = ShellCanvas.getAppProperty(key + "." + LocaleStrings.getLanguage());
		if (result == null)
			result = ShellCanvas.getAppProperty(key);
		
		return result;
	}
}
