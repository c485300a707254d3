/*
 * Plays one sound at a time through a single MIDP media Player held by the shared instance.
 * addSample stores each sound's bytes and a tag made from its index, then passes the bytes to
 * loadPlayer. loadPlayer releases the previous player, builds a new one and starts it only when
 * the stored volume is above zero. setVolume later starts or stops that same player and keeps the
 * level for the next load. startPlayback either runs a SoundRequest at once or offers it through a
 * four-item menu.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer {
    /**
     * buffers and tags run in parallel: element i of tags is the index text for the sample at
     * element i of buffers, and both are created together on the first addSample.
     */
    private Vector buffers;
    private static int[] numberTable;
    /**
     * Read from numberTable while an object is built, so the table must exist before any
     * AudioPlayer is created.
     */
    int state = numberTable[0];
    private Player player;
    private static String volumeControlName;
    private static String numberSource;
    public static AudioPlayer instance;
    private int volume;
    private static String playerMimeType;
    private static int opaqueFlag;
    private Vector tags;

    static {
        // initStrings must run first because initNumbers reads numberSource, and the instance is
        // created last because field initializers index numberTable.
        AudioPlayer.initStrings();
        AudioPlayer.initNumbers();
        instance = new AudioPlayer();
    }

    private static void initStrings() {
        if (AudioPlayer.opaqueFlag != AudioPlayer.opaqueFlag) {
            int flag = AudioPlayer.opaqueFlag;
        }
        byte[] bytes = new byte[]{};
        playerMimeType = AudioPlayer.decodeString(bytes);
        bytes = new byte[]{};
        volumeControlName = AudioPlayer.decodeString(bytes);
        bytes = new byte[]{};
        numberSource = AudioPlayer.decodeString(bytes);
    }

    public final void startPlayback(String title, byte bufferIndex) {
        if (AudioPlayer.opaqueFlag != AudioPlayer.opaqueFlag) {
            int flag = AudioPlayer.opaqueFlag;
        }
        // With state zero the call does nothing; no code in this class changes state after its
        // initializer.
        if (this.state != 0) {
            SoundRequest request = new SoundRequest(this, bufferIndex);
            // When state equals the table entry at index 1, the request runs at once and no menu
            // is shown.
            if (this.state == AudioPlayer.numberTable[1]) {
                request.run2();
                return;
            }
            Vector cmds = new Vector();
            // While GameWorldScreen input is locked, the level divided by a table factor is saved,
            // then the request runs without a menu.
            if (GameWorldScreen.inputLocked) {
                LevelSelectScreen2.getInstance().saveLevel(LevelSelectScreen2.getInstance().level / AudioPlayer.numberTable[2]);
                request.run2();
                return;
            }
            // Three menu items wrap the same request in different commands; the exit item gets
            // only this player, not the request.
            cmds.addElement(new MenuItem(StringTable.labels[AudioPlayer.numberTable[1]], new NotifyCommand(this, request)));
            cmds.addElement(new MenuItem(StringTable.labels[AudioPlayer.numberTable[3]], new ChainCommand(this, request)));
            cmds.addElement(new MenuItem(StringTable.exitLabel, new ResetCounter(this)));
            cmds.addElement(new MenuItem(StringTable.labels[AudioPlayer.numberTable[4]], new PrefetchThenRun(this, request)));
            Game.showMenu(title, cmds);
        }
    }

    public final void setVolume(int volume) {
        if (AudioPlayer.opaqueFlag != AudioPlayer.opaqueFlag) {
            int flag = AudioPlayer.opaqueFlag;
        }
        // 0 is Player.CLOSED, so a released or missing player is left alone, but the volume is
        // still stored below.
        if (this.player != null && this.player.getState() != 0) {
            try {
                if (volume > 0) {
                    this.player.start();
                    VolumeControl vc = (VolumeControl)this.player.getControl(AudioPlayer.volumeControlName);
                    // The level passed on is the argument times a table factor, so volume 3 with
                    // factor F sets level 3F.
                    vc.setLevel(volume * AudioPlayer.numberTable[6]);
                } else {
                    this.player.stop();
                }
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
        // Stored even with no player or after a caught MediaException, so the next loadPlayer
        // applies it.
        this.volume = volume;
    }

    static Vector getBuffers(AudioPlayer player) {
        if (AudioPlayer.opaqueFlag != AudioPlayer.opaqueFlag) {
            int flag = AudioPlayer.opaqueFlag;
        }
        return player.buffers;
    }

    public final void loadPlayer(byte[] sound) {
        if (AudioPlayer.opaqueFlag != AudioPlayer.opaqueFlag) {
            int flag = AudioPlayer.opaqueFlag;
        }
        // Closes the previous player first. If creation below fails, the field still holds that
        // closed player, and setVolume then skips it.
        release();
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(sound);
            this.player = Manager.createPlayer(bais, AudioPlayer.playerMimeType);
            this.player.setLoopCount(AudioPlayer.numberTable[1]);
            // Closing a ByteArrayInputStream has no effect, so it can be closed once createPlayer
            // has returned.
            bais.close();
            // With volume zero the player is created but not started until setVolume receives a
            // positive value.
            if (this.volume > 0) {
                this.player.start();
                VolumeControl vc = (VolumeControl)this.player.getControl(AudioPlayer.volumeControlName);
                vc.setLevel(this.volume * AudioPlayer.numberTable[6]);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Packs every four chars of the source string into one int.
    private static void initNumbers() {
        if (AudioPlayer.opaqueFlag != AudioPlayer.opaqueFlag) {
            int flag = AudioPlayer.opaqueFlag;
        }
        String src = numberSource;
        // Integer division drops one to three trailing chars. Each char must be below 256 so the
        // four shifted parts do not overlap; chars 0,0,1,44 give 256+44 = 300.
        int count = src.length() / 4;
        numberTable = new int[count];
        for (int i = 0; i < count; i++) {
            AudioPlayer.numberTable[i] = src.charAt(i * 4) << 24 | src.charAt(i * 4 + 1) << 16 | src.charAt(i * 4 + 2) << 8 | src.charAt(i * 4 + 3);
        }
    }

    public final void addSample(byte[] sample, byte bufferIndex) {
        if (AudioPlayer.opaqueFlag != AudioPlayer.opaqueFlag) {
            int flag = AudioPlayer.opaqueFlag;
        }
        if (this.buffers == null) {
            this.buffers = new Vector();
            this.tags = new Vector();
        }
        try {
            // The tag is the decimal text of the byte: index 7 is stored as "7" and -3 as "-3", so
            // indexOf must be given that same text.
            this.tags.addElement(String.valueOf(bufferIndex));
            this.buffers.addElement(sample);
            // Always loads into the shared instance's player, whichever object this is called on.
            // The tag and buffer are added first, so a failed load still leaves both entries.
            AudioPlayer.instance.loadPlayer(sample);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Decodes an encoded string; the last two bytes hold a checksum, "" on mismatch.
    private static String decodeString(byte[] blob) {
        if (AudioPlayer.opaqueFlag != AudioPlayer.opaqueFlag) {
            int flag = AudioPlayer.opaqueFlag;
        }
        // The blob must hold at least the two checksum bytes, or the array size below is negative.
        int len = blob.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[]{};
        for (int i = 0; i < len; i++) {
            // Each byte is restored in three steps: XOR with i*13, XOR with the key byte at
            // (i*7+3) mod 16, then subtract the key byte at i mod 16, all kept to eight bits.
            int v = (blob[i] & 0xFF) ^ (i * 13 & 0xFF);
            v ^= key[(i * 7 + 3) & 0xF] & 0xFF;
            v -= key[i & 0xF] & 0xFF;
            out[i] = (byte) (v & 0xFF);
        }
        int cs = 0;
        for (int i = 0; i < len; i++) {
            // A rolling hash kept to 16 bits: bytes 65 then 66 give 65, then 65*31+66 = 2081, so
            // the blob must end with 0x08 0x21.
            cs = (cs * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((blob[len] & 0xFF) << 8) | (blob[len + 1] & 0xFF);
        if (cs != expected) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }

    public final int indexOf(String tag) {
        if (AudioPlayer.opaqueFlag != AudioPlayer.opaqueFlag) {
            int flag = AudioPlayer.opaqueFlag;
        }
        // Creating tags here lets a lookup before any addSample return the not-found value instead
        // of failing.
        if (this.tags == null) {
            this.tags = new Vector();
        }
        // The search starts at a table-given index. If a tag repeats, the first match wins; if
        // none matches, the table's first entry is returned.
        for (int i = AudioPlayer.numberTable[4]; i < this.tags.size(); i++) {
            String meta = (String)this.tags.elementAt(i);
            if (!meta.equals(tag)) continue;
            return i;
        }
        return AudioPlayer.numberTable[0];
    }

    public final void release() {
        if (AudioPlayer.opaqueFlag != AudioPlayer.opaqueFlag) {
            int flag = AudioPlayer.opaqueFlag;
        }
        if (this.player != null) {
            // The player is stopped first only when its state equals a table entry. It is then
            // always closed, but the field keeps the closed object.
            if (this.player.getState() == AudioPlayer.numberTable[5]) {
                try {
                    this.player.stop();
                }
                catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
            this.player.close();
        }
    }
}
