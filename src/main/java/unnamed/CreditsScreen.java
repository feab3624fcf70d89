/*
 * Shows one fixed text, upper-cased and cut into 16-character rows, as the items of a popup dialog
 * that is painted as the whole screen. onEnter builds the dialog, release drops it, and any key
 * press pops the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CreditsScreen extends Screen
{
    private PopupDialog scroller;
    private int lineWidth = 16;
    
    public final void onEnter(Object arg)
    {
        String text = "www.publisher.example".toUpperCase();
        scroller = new PopupDialog("basic", Strings.strings[Strings.websiteTitle]);
        int i = 0;
        // Each pass takes lineWidth characters, or whatever is left; a 21-character text gives
        // item 0 with 16 characters and item 1 with 5.
        while(text.length() > 0)
        {
            if(text.length() >= this.lineWidth)
            {
                scroller.addItem(new MenuItem(i, text.substring(0, this.lineWidth)));
                text = text.substring(this.lineWidth);
            }
            else
            {
                scroller.addItem(new MenuItem(i, text));
                text = "";
            }
            i++;
        }
        scroller.layout();
        scroller.selected = -1;
    }
    
    public final void release()
    {
        scroller = null;
    }

    public final void render(Graphics g, boolean isTopScreen)
    {
        scroller.paint(g);
    }
    
    public final boolean handleKey(int keyCode)
    {
        AppController.popScreen();
        return true;
    }
}
