/*
 * Settings screen and its persistence. The on/off flags live in a Vector, and each one is mirrored
 * by a checkbox in a MenuCanvas. A record store keeps the score as an int in record 1 and one byte
 * per flag in record 2. onStart must run before loadRecords, because setFlag writes to both the
 * Vector and the menu. Saving copies the checkbox states into the flags. If a save fails,
 * resetData rebuilds the store while keeping the current values.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

final class SaveData extends BaseScreen implements CommandListener {
    /**
     * Indexes into flags. A value of -1 means the flag is not registered: isFlagOn reads it as on,
     * and setFlag ignores it.
     */
    static byte extraIndex = -1;
    static byte soundIndex = -1;
    static byte vibrationIndex = -1;
    static byte hintIndex = -1;
    private static byte resetScoreIndex = -1;
    private RecordStore store;
    /**
     * One Byte per option, 1 for on and 0 for off, in the same order as the menu rows.
     */
    private Vector flags = new Vector();
    private MenuCanvas menu;
    private int score;

    public SaveData() {
    }

    public final boolean isFlagOn(byte idx) {
        if (idx < 0) {
            return true;
        } else if (idx >= this.flags.size()) {
            return false;
        } else {
            return ((Byte)this.flags.elementAt(idx)).byteValue() == 1;
        }
    }

    private void setFlag(byte idx, boolean value) {
        if (idx >= 0) {
            // Also updates the checkbox so the menu and the flags stay equal; this requires menu
            // to exist.
            this.flags.setElementAt(new Byte((byte)(value ? 1 : 0)), idx);
            this.menu.setChecked(idx, value);
        }
    }

    /**
     * Returns the new flag's index. On a fresh list, the third call returns 2.
     */
    private byte addFlag(boolean defaultValue) {
        this.flags.addElement(new Byte((byte)(defaultValue ? 1 : 0)));
        return (byte)(this.flags.size() - 1);
    }

    /**
     * Opens the store, creating it if needed. A new store gets an empty record 1 and then the
     * current flags as record 2; record ids start at 1. The method then reads the score, applies
     * the stored flag bytes and closes the store.
     */
    public final void loadRecords() throws RecordStoreException {
        this.store = RecordStore.openRecordStore("bejeweled2_rms", true);
        if (this.store.getNumRecords() == 0) {
            for (int i = 1; i < 2; ++i) {
                this.store.addRecord(null, 0, 0);
            }
            this.store.addRecord(this.flagsToBytes(), 0, this.flags.size());
        }

        Thread.yield();
        // Record 1 is empty on a fresh store, so the score is 0.
        if (this.store.getRecordSize(1) > 0) {
            byte[] b = this.store.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(b);

            try {
                DataInputStream dis = new DataInputStream(bais);
                // If the read fails, score keeps its previous value.
                this.score = dis.readInt();
            } catch (IOException e) {
            }
        } else {
            this.score = 0;
        }

        Thread.yield();
        byte[] b = this.store.getRecord(2);

        for (byte j = 0; j < b.length; ++j) {
            this.setFlag(j, b[j] == 1);
        }

        Thread.yield();
        this.store.closeRecordStore();
        this.store = null;
    }

    /**
     * Opens without creating. If the store is missing, the RecordStoreException propagates to
     * saveSafely, which rebuilds the store.
     */
    private void saveRecords() throws RecordStoreException {
        byte[] b;
        this.store = RecordStore.openRecordStore("bejeweled2_rms", false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(this.score);
            b = baos.toByteArray();
            this.store.setRecord(1, b, 0, b.length);
        } catch (IOException e) {
        }

        // The checkbox states are treated as the truth when saving.
        for (byte j = 0; j < this.flags.size(); ++j) {
            this.setFlag(j, this.menu.isChecked(j));
        }

        b = this.flagsToBytes();
        this.store.setRecord(2, b, 0, this.flags.size());
        this.store.closeRecordStore();
        this.store = null;
    }

    /**
     * Deletes the store and recreates it. When isNew is false, the current score and flags are
     * captured first and written back afterwards. Returns true when isNew is set or when any
     * RecordStoreException occurs. In the error case the score is 0 and the four registered flags
     * are turned on. A successful rebuild with isNew false returns false.
     */
    public final boolean resetData(boolean isNew) {
        boolean resetComplete = false;

        try {
            int score = 0;
            boolean sound = true;
            boolean vibration = true;
            boolean hint = true;
            boolean extra = true;
            if (!isNew) {
                score = this.score;
                sound = this.isFlagOn(soundIndex);
                vibration = this.isFlagOn(vibrationIndex);
                hint = this.isFlagOn(hintIndex);
                extra = this.isFlagOn(extraIndex);
            }

            // The store is closed first because deleteRecordStore fails while the store is open.
            if (this.store != null) {
                try {
                    this.store.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }

            try {
                RecordStore.deleteRecordStore("bejeweled2_rms");
            } catch (RecordStoreNotFoundException e) {
            }

            this.loadRecords();
            if (isNew) {
                resetComplete = true;
            } else {
                this.score = score;
                this.setFlag(soundIndex, sound);
                this.setFlag(vibrationIndex, vibration);
                this.setFlag(hintIndex, hint);
                this.setFlag(extraIndex, extra);
                this.saveRecords();
            }
        } catch (RecordStoreException e) {
            this.score = 0;
            this.setFlag(soundIndex, true);
            this.setFlag(vibrationIndex, true);
            this.setFlag(hintIndex, true);
            this.setFlag(extraIndex, true);
            resetComplete = true;
        }

        return resetComplete;
    }

    /**
     * Auto-unboxes each Byte, giving one byte per flag in list order.
     */
    private byte[] flagsToBytes() {
        int size = this.flags.size();
        byte[] bytes = new byte[size];

        for (int i = 0; i < size; ++i) {
            bytes[i] = (Byte)this.flags.elementAt(i);
        }

        return bytes;
    }

    public final Displayable getDisplayable() {
        return this.menu;
    }

    /**
     * Registers sound, vibration and reset score in menu order; on the first call they get indexes
     * 0, 1 and 2. Each checkbox starts from its flag.
     */
    public final void onStart() {
        Vector options = new Vector(0, 2);
        options.addElement(LanguageStrings.soundLabel);
        soundIndex = this.addFlag(true);
        options.addElement(LanguageStrings.vibrationLabel);
        vibrationIndex = this.addFlag(true);
        options.addElement(LanguageStrings.resetScoreLabel);
        resetScoreIndex = this.addFlag(false);
        String[] texts = new String[options.size()];
        boolean[] checked = new boolean[options.size()];

        for (byte i = 0; i < texts.length; ++i) {
            texts[i] = (String)options.elementAt(i);
            checked[i] = this.isFlagOn(i);
        }

        this.menu = new MenuCanvas(this, 3, LanguageStrings.settingsTitle);
        this.menu.setOptions(texts, checked);
        this.menu.setSelectionListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // Command type 2 saves, applies the sound and vibration settings, then returns to whichever
        // screen opened this one.
        if (c.getCommandType() == Command.BACK) {
            this.saveSafely();
            Unit.game.soundEnabled = this.isFlagOn(soundIndex);
            Unit.game.vibrationEnabled = this.isFlagOn(vibrationIndex);
            this.isFlagOn(hintIndex);
            // Where to return depends on whether the main menu was showing.
            if (MainMenuScreen.showingMenu) {
                Unit.game.showOverlay((byte)2, false);
                MainMenuScreen.returnToMenu();
            } else {
                MainMenu.exitConfirmed = false;
                Unit.game.switchScene((byte)0);
            }
        }
    }

    /**
     * Event 1 on an item gives feedback. Sound plays a sample and vibration vibrates. Reset score
     * is unchecked at once, so it never stays on, and then opens either the demo notice or the
     * reset confirmation, with this screen as listener.
     */
    public final void onItemEvent(byte event, int id) {
        super.onItemEvent(event, id);
        if (event == 1) {
            if (id == soundIndex) {
                Unit.game.playSound(0, true);
            } else if (id == vibrationIndex) {
                Unit.game.vibrate(500, true);
            } else if (id == resetScoreIndex) {
                this.setFlag((byte)id, false);
                if (Unit.game.isReady()) {
                    MainMenuHandler handler = new MainMenuHandler(this);
                    String message = LanguageStrings.demoFeatureMessage;
                    MenuCanvas.pendingOffset = 12;
                    helpMenu.showDialog(handler, (byte)7, "     BEJEWELED DEMO", message);
                } else {
                    helpMenu.showDialog(this, (byte)2, LanguageStrings.resetTitle, LanguageStrings.resetMessage);
                }
            }
        }

    }

    public final int getScore() {
        return this.score;
    }

    /**
     * If the rebuild also hits a store error, resetData returns true and the save-failed message
     * is shown.
     */
    private void saveSafely() {
        try {
            this.saveRecords();
        } catch (RecordStoreException e) {
            boolean resetComplete = this.resetData(false);
            if (resetComplete) {
                helpMenu.showMessage(Unit.game.getScene((byte)0), LanguageStrings.saveFailedMessage);
            }
        }

    }

    /**
     * Key 2 zeroes and saves the score only when isReady is false, then updates the title's high
     * score. Every key ends by switching to scene 1.
     */
    public final void onKey(byte key) {
        if (key == 2) {
            SaveData data = Unit.game.getMenuScene();
            boolean en = Unit.game.isReady();
            if (!en) {
                data.score = 0;
                data.saveSafely();
                MainMenu title = (MainMenu)Unit.game.getScene((byte)0);
                title.setHighScore(data.score);
            }
        }

        Unit.game.switchScene((byte)1);
    }
}
