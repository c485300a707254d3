/*
 * Turns incoming game packets into screen and player updates, building a table of int settings
 * from decoded text when the class loads. The static block decodes the text, packs it into
 * `constants` and creates the single `instance`; `installHandler` then registers that instance
 * with `Context` as its message handler. `onPacket` switches on the packet type and reads each
 * payload field by field, in the order it was written. It then fills the item list, the page list,
 * the shared `session` board or the local player. Types it does not handle go to
 * `fallbackHandler`, which one type-61 sub-code points at a `BoardSyncHandler`.
 */
package unnamed;

import java.util.Vector;

import main.GameMidlet;

public final class PacketHandler4 extends PacketBase implements PacketListener
{
    /**
     * Created in the static block only after `constants` is filled; `installHandler` and the
     * type-61 branch both use it.
     */
    public static PacketHandler4 instance;
    
    /**
     * Receives every packet type the switch has no case for; the type-61 sub-code 22 branch
     * assigns it, and until something does, forwarding throws and the exception is caught and
     * printed.
     */
    public PacketListener fallbackHandler;
    
    
    
    /**
     * Holds the text from `decodeString`, which `initConstants` reads.
     */
    private static String encodedConstants;
    
    /**
     * Read by index throughout `onPacket`, where its entries act as divisors, bit masks, a
     * sentinel id, loop start values and sources of boolean flags, so moving an entry changes how
     * packets are read.
     */
    private static int[] constants;
    
    private static int sleepTracker;
    
    
    private static void initConstants()
    {
        if(sleepTracker!=sleepTracker)
        {
            
        }
        
        String encoded = encodedConstants;
        // Characters past the last full group of four are ignored, so ten characters give two
        // ints.
        int count = encoded.length() / 4;
        
        constants = new int[count];
        
        // Every four chars pack one int, high byte first
        for(int index = 0;index < count;index++)
        {
            // Example: characters 0x00, 0x01, 0x02, 0x03 give 0x00010203; each character must fit
            // in eight bits, since a wider one would overlap the byte beside it.
            constants[index] = (((int)encoded.charAt(index*4)) << 24) | (((int)encoded.charAt(index*4 + 1)) << 16) | (((int)encoded.charAt(index*4 + 2)) << 8) | ((int)encoded.charAt(index*4 + 3));
        }
    }    
    private static String decodeString(byte[] encoded)
    {
        if(sleepTracker!=sleepTracker)
        {
            
        }
         byte[] key = {  };
         // The trailing two bytes are left out of the text because they carry the checksum.
         int length = encoded.length - 2;
         byte[] decoded = new byte[length];
        
        for(int index = 0;index < length;index++)
        {
            // Each byte is XORed with the low byte of index*13 and with the key byte at
            // (index*7+3) mod 16; the key byte at index mod 16 is then subtracted, wrapping into
            // 0..255.
            decoded[index] = (byte)( (((int)encoded[index] &0xFF) ^ ((int)(index*0x0d)&0xFF) ^ (((int)key[(index*7+3) & 0x0F]&0xFF))) - (((int)key[index & 0x0F]&0xFF)) & 0xFF);
        }
       
        // The last two bytes hold a checksum of the decoded text
        int hash = 0;
        for(int index = 0;index < length;index++)
        {
            // Example: decoded bytes 'A' (65) and 'B' (66) give 65, then 65*31+66 = 2081, kept
            // below 65536 by the mask.
            hash = (hash*31 + ((int)decoded[index]&0xFF)) & 0xFFFF;
        }
        
        // Big-endian, so a checksum of 2081 is stored as bytes 0x08, 0x21.
        int expected = ((((int)encoded[length]&0xFF) << 8) | ((int)encoded[length + 1]&0xFF));
         if(hash != expected)
        {
            return "";
        }
        
        try
        {
            // A failed UTF-8 conversion also yields the empty string instead of an exception.
            return new String(decoded,0,length,"UTF-8");
        }
        catch(Exception e)
        {
            return "";
        }
    } 
    private static void loadEncodedConstants(){
        if(sleepTracker!=sleepTracker)
        {
            
        }
        encodedConstants = decodeString(new byte[] {
			});
        
        
    }
    static{
        // The load must come first because `initConstants` reads the decoded text, and the
        // instance is created last so that `constants` is ready.
        loadEncodedConstants();
        initConstants();
        instance = new PacketHandler4();
        
    }
    /**
     * The board that types 8, 12, 14 and 19 update; it has to be assigned before those packets
     * arrive, or the call throws and the exception is only printed.
     */
    public static BaseScreen2 session;
    
    
    @Override
    public final void onPacket(DataBuffer packet)
    {
        if(sleepTracker!=sleepTracker)
        {
            
        }
        try
        {
            // Every case reads exactly the fields the sender wrote, in order, even when it ends up
            // ignoring them, because a skipped read would shift every later field.
            switch (packet.type)
            {
                case 6:
                {
                    Vector entries = new Vector();
                    // Records of four bytes are read until the stream is empty; the third byte is
                    // read and dropped only to keep the next record aligned.
                    while (packet.getInput().available() > 0)
                    {
                        TileCoord entry = new TileCoord();
                        entry.typeId = packet.getInput().readByte();
                        entry.flag = packet.getInput().readByte();
                        packet.getInput().readByte();
                        entry.level = packet.getInput().readByte();
                        entries.addElement(entry);
                    }
                    ItemListScreen4.getInstance().setItems(entries);
                    ItemListScreen4.getInstance().show();
                    Game.repaintAll();
                    return;
                }
                case 7:
                {
                    Vector pages = new Vector();
                    // One header byte comes before the records, and each record then takes 1+1+1+4
                    // = 7 bytes.
                    byte level = packet.getInput().readByte();
                    while (packet.getInput().available() > 0)
                    {
                        PageInfo pg = new PageInfo();
                        pg.pageNumber = packet.getInput().readByte();
                        int packed = packet.getInput().readUnsignedByte();
                        // One unsigned byte carries two values: packed = countdown*constants[0] +
                        // iconIndex, so the remainder gives the icon and the quotient the
                        // countdown.
                        pg.iconIndex = (byte)(packed % constants[0]);
                        pg.countdown = (byte)(packed / constants[0]);
                        int flags = packet.getInput().readUnsignedByte();
                        // The flags byte is tested with the mask constants[1] for the right flag
                        // and constants[3] for the left. The stored value is the low bit of
                        // constants[1] when the mask matches, and of constants[2] when it does
                        // not.
                        pg.flaggedRight = (flags & constants[1]) != 0 ? (constants[1] & 1) != 0 : (constants[2] & 1) != 0;
                        pg.flaggedLeft = (flags & constants[3]) != 0 ? (constants[1] & 1) != 0 : (constants[2] & 1) != 0;
                        pg.price = packet.getInput().readInt();
                        pg.label = Game.formatNumber(pg.price) + StringTable.getDisplayName();
                        pages.addElement(pg);
                    }
                    // The level is set before the pages, and `layoutGrid` runs after `setPages`
                    // and `show`, so the grid is laid out from the new list.
                    PageListScreen.getInstance().level = level;
                    PageListScreen.getInstance().setPages(pages);
                    PageListScreen.getInstance().show();
                    PageListScreen.getInstance().layoutGrid();
                    Game.repaintAll();
                    return;
                }
                case 8:
                {
                    // The loading stage is set here and changed to constants[1] only at the end,
                    // so an exception part-way leaves it at this earlier value.
                    Game.loadingStage = constants[2];
                    byte mode8 = packet.getInput().readByte();
                    byte mode6 = packet.getInput().readByte();
                    int selectedId = packet.getInput().readInt();
                    int phase = packet.getInput().readInt();
                    Vector actors = new Vector();
                    while (packet.getInput().available() > 0)
                    {
                        Actor3 actor = new Actor3();
                        actor.id = packet.getInput().readInt();
                        // An id equal to constants[4] marks a record with nothing after the id, so
                        // only the id is read and the name is set empty.
                        if (actor.id == constants[4])
                        {
                            actor.setName("");
                        }
                        else
                        {
                            // The player's own record reuses the `GameMidlet.player` object, so
                            // the list and the player share one object and updates land on it
                            // directly.
                            if (actor.id == GameMidlet.player.id)
                            {
                                actor = GameMidlet.player;
                            }
                            actor.setName(packet.getInput().readUTF());
                            actor.setStatA(packet.getInput().readInt());
                            byte itemCount = packet.getInput().readByte();
                            // Item ids are read for every actor to keep the stream aligned, but
                            // only added to actors other than the player.
                            for (int i = constants[2]; i < itemCount; i++)
                            {
                                ItemData itemData = new ItemData(packet.getInput().readShort());
                                if (actor.id != GameMidlet.player.id)
                                {
                                    actor.addItem(itemData);
                                }
                            }
                            int steps = packet.getInput().readInt();
                            // `computeSteps` runs with the same step count both before and after
                            // the ready flag is read, and the stat is then reset from
                            // `getStatAlt`.
                            actor.computeSteps(steps);
                            actor.ready = packet.getInput().readBoolean();
                            actor.computeSteps(steps);
                            actor.setStatA(actor.getStatAlt());
                            actor.slot = packet.getInput().readShort();
                        }
                        actors.addElement(actor);
                    }
                    session.applyState(mode8, mode6, selectedId, phase, actors);
                    BaseScreen2.getInstance().selectEnabled = constants[1] != 0;
                    BaseScreen2.boardReady = constants[2] != 0;
                    int count = actors.size();
                    // After `applyState`, the actor whose id is `selectedId` is marked ready from
                    // constants[1], and the player's stat is copied from its own listed record.
                    for (int i = constants[2]; i < count; i++)
                    {
                        Actor3 listed = (Actor3)actors.elementAt(i);
                        if (listed.id == selectedId)
                        {
                            listed.ready = constants[1] != 0;
                        }
                        if (listed.id == GameMidlet.player.id)
                        {
                            GameMidlet.player.setStatA(listed.getStatAlt());
                        }
                    }
                    if (PageListScreen.currentMode != 0)
                    {
                        byte currentMode = PageListScreen.currentMode;
                    }
                    session.refreshUnits();
                    session.show();
                    BaseScreen2.getInstance();
                    BaseScreen2.setBusy(constants[2] != 0);
                    Game.repaintAll();
                    Game.loadingStage = constants[1];
                    return;
                }
                case 9:
                {
                    // All fields are read before `checkSession`, so a packet for another session
                    // is still fully consumed.
                    byte mode8 = packet.getInput().readByte();
                    byte mode6 = packet.getInput().readByte();
                    int id = packet.getInput().readInt();
                    String newName = packet.getInput().readUTF();
                    if (BaseScreen2.checkSession(mode8, mode6))
                    {
                        BaseScreen2.setName(id, newName);
                        return;
                    }
                    return;
                }
                case 11:
                {
                    byte mode8 = packet.getInput().readByte();
                    byte mode6 = packet.getInput().readByte();
                    int id = packet.getInput().readInt();
                    // Any open dialog is cleared whether or not the session matches.
                    Game.activeDialog = null;
                    if (BaseScreen2.checkSession(mode8, mode6))
                    {
                        // When the player is the one removed, an exit prompt is shown instead of
                        // removing an actor; any other id is taken off the board.
                        if (id == GameMidlet.player.id)
                        {
                            Game.showDialog(StringTable.exitPrompt, new ExitToMenuAction(this));
                            return;
                        }
                        BaseScreen2.instance.removeActor(id);
                        return;
                    }
                    return;
                }
                case 12:
                {
                    // A joining actor is read whole; its previous state and ready flag are reset
                    // from constants[2] before it is added at `seat`.
                    Actor3 actor = new Actor3();
                    byte seat = packet.getInput().readByte();
                    actor.id = packet.getInput().readInt();
                    actor.setName(packet.getInput().readUTF());
                    actor.setStatA(packet.getInput().readInt());
                    byte itemCount = packet.getInput().readByte();
                    for (int i = constants[2]; i < itemCount; i++)
                    {
                        actor.addItem(new ItemData(packet.getInput().readShort()));
                    }
                    actor.previousState = (byte)constants[2];
                    actor.computeSteps(packet.getInput().readInt());
                    actor.slot = packet.getInput().readShort();
                    actor.ready = constants[2] != 0;
                    BaseScreen2.getInstance().selectEnabled = constants[1] != 0;
                    actor.ready = constants[2] != 0;
                    session.addUnit(seat, actor);
                    return;
                }
                case 14:
                {
                    int leaverId = packet.getInput().readInt();
                    int turn = packet.getInput().readInt();
                    // Navigation is cancelled only when someone other than the player leaves.
                    if (leaverId != GameMidlet.player.id)
                    {
                        NavigationState.requestCancel();
                    }
                    // The abort message is shown only while the board is busy and its mode equals
                    // constants[3].
                    if (BaseScreen2.busy && BaseScreen2.mode == constants[3])
                    {
                        session.showMessage(StringTable.abortText);
                    }
                    BaseScreen2.getInstance().selectEnabled = constants[1] != 0;
                    BaseScreen2.instance.removeActor(leaverId);
                    // The turn is applied after the leaver is removed from the board.
                    BaseScreen2.applyTurn(turn);
                    return;
                }
                case 16:
                {
                    int id = packet.getInput().readInt();
                    boolean ready = packet.getInput().readBoolean();
                    // A repaint is forced only for the player's own change, but `setReady` runs
                    // for every id.
                    if (id == GameMidlet.player.id)
                    {
                        Game.repaintAll();
                    }
                    BaseScreen2.setReady(id, ready);
                    return;
                }
                case 19:
                {
                    byte mode8 = packet.getInput().readByte();
                    byte mode6 = packet.getInput().readByte();
                    int id = packet.getInput().readInt();
                    if (BaseScreen2.checkSession(mode8, mode6))
                    {
                        session.removeActor(id);
                        return;
                    }
                    return;
                }
                case 52:
                {
                    // Two leading bytes are read only to reach the id.
                    packet.getInput().readByte();
                    packet.getInput().readByte();
                    int id = packet.getInput().readInt();
                    int amount = packet.getInput().readInt();
                    String newName = packet.getInput().readUTF();
                    Actor3 target = BaseScreen2.findActor(id);
                    // A zero amount or an unknown id leaves everything unchanged, though every
                    // field has already been read.
                    if (amount != 0 && target != null)
                    {
                        // The amount is added to the actor's current stat and copied to the player
                        // object when the target is the player.
                        target.setStatA(target.getStatAlt() + amount);
                        if (GameMidlet.player.id == id)
                        {
                            GameMidlet.player.setStatA(target.getStatAlt());
                        }
                        BaseScreen2.setName(id, newName);
                        BaseScreen2.addValue(id, amount);
                        return;
                    }
                    return;
                }
                case 61:
                    // A sub-code byte picks which initializer runs.
                    switch (packet.getInput().readByte())
                    {
                        case 3:
                            NetPacketHandler.initGameState();
                            break;
                        case 7:
                            PacketDispatcher.initGame();
                            break;
                        case 21:
                            PacketHandler.applyConfig();
                            break;
                        case 22:
                            // Sub-code 22 switches the board mode and title, then routes unhandled
                            // packet types to a `BoardSyncHandler`, created on first use and
                            // reused afterwards.
                            BaseScreen2.mode = constants[5];
                            PageListScreen.currentMode = PageListScreen.modeAlt;
                            ItemListScreen4.setTitle(constants[6], GameBoard.getInstance());
                            if (BoardSyncHandler.instance == null)
                            {
                                BoardSyncHandler.instance = new BoardSyncHandler();
                            }
                            instance.fallbackHandler = BoardSyncHandler.instance;
                            break;
                        default:
                            // An unknown sub-code returns before the loading message and marker
                            // are sent.
                            return;
                    }
                    // Every handled sub-code shows the loading text and then sends the marker.
                    Game.showMessage(StringTable.loadingText);
                    PacketWriter.getInstance().sendMarkerI();
                    return;
                default:
                    // Unhandled types are passed to `fallbackHandler` unchanged.
                    fallbackHandler.onPacket(packet);
                    break;
            }
        }
        catch (Exception e)
        {
            // Read errors and exceptions from the screens end up here; changes made before the
            // failure stay in place.
            e.printStackTrace();
        }
    }
    
    
    /**
     * Replaces whatever handler `Context` held with `instance`, which the static block has already
     * created.
     */
    public static void installHandler() {
        if (sleepTracker != sleepTracker) {

        }
        Context.getInstance().messageHandler = instance;
    }
}
