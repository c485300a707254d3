/*
 * Applies incoming server packets to the game's client-side state. onPacket switches on the packet
 * type, reads that type's fields from the buffer's input stream in a fixed order, and hands them
 * to GameScreen, GameState, Game, Context or the player object. Scene snapshots go through
 * readSceneSnapshot. Tile and unit records share readCharacterState and readEntityState, so the
 * snapshot and the single-record updates parse the same layout. Every constant the handlers
 * compare or index with comes from the int table numbers, which the static initializer builds from
 * a decoded string. Reads whose result is dropped keep the stream aligned with the next field.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import main.GameMidlet;

public final class GameMessageHandler extends PacketBase implements PacketListener {
    /**
     * Constant table shared by every method here; initNumbers fills it once at class load and the
     * rest of the code only reads it.
     */
    private static int[] numbers;
    /**
     * Decoded prefix printed before the remaining byte count in the success path of packet type
     * 81.
     */
    private static String availableLogPrefix;
    public static GameMessageHandler instance;
    /**
     * Separator printed between the id and the count in the debug line of packet type 60.
     */
    private static String amountLogSeparator;
    private static String codeLogPrefix;
    /**
     * Packed source text for numbers; only initNumbers reads it.
     */
    private static String numberData;

    static {
        // initStrings must run first, because initNumbers reads numberData, which initStrings
        // assigns; in the other order initNumbers would call length() on a null string.
        initStrings();
        initNumbers();
    }

    /**
     * Reads one unit record in wire order: int health, byte bar length, one ignored byte, byte
     * frame timer, boolean alive, then two need flags. The caller sets typeId first and leaves the
     * stream at the start of the record. Both readSceneSnapshot and packet type 79 depend on this
     * exact order.
     */
    private static void readEntityState(Monster unit, DataBuffer buf) throws IOException {
        unit.health2 = buf.getInput().readInt();
        byte newBarLen = buf.getInput().readByte();
        // The old and new lengths go to showValueChange before the field is overwritten, so the
        // change is shown against the previous value.
        GameScreen.showValueChange(unit.barLength, newBarLen, null, unit);
        unit.barLength = newBarLen;
        // The byte is read and dropped so that the frame timer comes from the right offset.
        buf.getInput().readByte();
        unit.frameTimer2 = buf.getInput().readByte();
        unit.alive = buf.getInput().readBoolean();
        boolean newFlagLeft = buf.getInput().readBoolean();
        boolean newFlagRight = buf.getInput().readBoolean();
        // frameX picks the icon column in the status sprite. It starts at table entry 4 and is
        // replaced when a flag drops. The right-hand flag is checked last, so its column wins when
        // both flags drop in one update.
        int frameX = numbers[4];
        // A flag that was set and is now cleared shows a floating icon
        if (!newFlagLeft && unit.needs[numbers[0]]) {
            frameX = numbers[0];
        }
        if (!newFlagRight && unit.needs[numbers[3]]) {
            frameX = numbers[16] * ScreenBase.cellSize;
        }
        // The cropped icon floats at posX and at posY minus depth; nothing is drawn while frameX
        // stays negative.
        if (frameX >= 0) {
            Game.floatImage(numbers[0], unit.posX, ((Drawable) unit).posY - unit.depth,
                numbers[4], MathUtil.cropImage(numbers[0], frameX, numbers[12] * ScreenBase.cellSize, numbers[16] * ScreenBase.cellSize, GameScreen.statusSprite.image),
                numbers[4]);
        }
        // The flags are stored only after the comparisons above, which need the previous values.
        unit.needs[numbers[0]] = newFlagLeft;
        unit.needs[numbers[3]] = newFlagRight;
    }

    // Unpacks every four chars of the number data into one int
    private static void initNumbers() {
        // Example: chars with codes 0, 0, 1 and 2 give 0<<24 | 0<<16 | 1<<8 | 2 = 258.
        String data = numberData;
        // Integer division drops a trailing group shorter than four chars: a 10-char string gives
        // 2 entries and ignores its last two chars.
        int count = data.length() / 4;
        numbers = new int[count];
        for (int i = 0; i < count; i++) {
            // Each char is shifted whole, so only chars below 256 stay inside their own byte slot.
            numbers[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8
                    | data.charAt(i * 4 + 3);
        }
    }

    /**
     * Reads one tile record in wire order: short elapsed, byte progress, byte state, boolean flag,
     * then the right and left icon flags. readSceneSnapshot and packet type 78 both parse tiles
     * with it, so the order must match the sender's layout.
     */
    private static void readCharacterState(TimedTile tile, DataBuffer buf) throws IOException {
        short newElapsed = buf.getInput().readShort();
        GameScreen.showValueChange(tile.elapsed, newElapsed, tile, null);
        tile.elapsed = newElapsed;
        // startTime is the new elapsed value scaled by table entry 10; with a scale of 3, an
        // elapsed of 5 would give 15.
        tile.startTime = tile.elapsed * numbers[10];
        byte newProgress = buf.getInput().readByte();
        GameScreen.showValueChange(tile.progress, newProgress, tile, null);
        tile.progress = newProgress;
        tile.state = buf.getInput().readByte();
        tile.flag = buf.getInput().readBoolean();
        boolean newShowIcon2 = buf.getInput().readBoolean();
        // The icon column starts at table entry 4. A cleared right flag picks entry 0. A cleared
        // left flag is checked later and overrides that with entry 12 times the cell size.
        int frameX2 = numbers[4];
        if (!newShowIcon2 && tile.showRightIcon) {
            frameX2 = numbers[0];
        }
        // Each flag is compared with its stored value before it is overwritten, so the comparisons
        // see the previous update.
        tile.showRightIcon = newShowIcon2;
        boolean newShowIcon1 = buf.getInput().readBoolean();
        if (!newShowIcon1 && tile.showLeftIcon) {
            frameX2 = numbers[12] * ScreenBase.cellSize;
        }
        tile.showLeftIcon = newShowIcon1;
        // The icon floats at the tile's cell position scaled by the map cell size and shifted
        // right by table entry 14; it is not drawn while frameX2 stays negative.
        if (frameX2 >= 0) {
            Game.floatImage(numbers[0], tile.cellX * WorldMap.cellSizeValue + numbers[14], tile.cellY * WorldMap.cellSizeValue,
                numbers[4], MathUtil.cropImage(numbers[0], frameX2, numbers[16] * ScreenBase.cellSize, numbers[12] * ScreenBase.cellSize, GameScreen.selectIconSprite.image),
                numbers[4]);
        }
    }

    /**
     * The result depends only on the current level id and the table. On either of the two levels
     * named by entries 18 and 19 it is entry 0 read as a boolean; on any other level it is entry
     * 3. Callers skip tile and unit updates while it is true, and packet type 60 uses it to decide
     * on a level move.
     */
    private static boolean isInputLocked() {
        if (WorldMap.levelId != numbers[18] && WorldMap.levelId != numbers[19]) {
            return numbers[3] != 0;
        }
        return numbers[0] != 0;
    }

    /**
     * Handles one packet. ResetGroups is told the type first, then that type's fields are read and
     * applied. TimerBank is reset for the type in finally, so the reset happens for known, unknown
     * and failing packets alike. Any exception is printed and swallowed, and fields applied before
     * the failure stay applied.
     */
    @Override
    public final void onPacket(DataBuffer buf) {
        try {
            ResetGroups.dispatchKey(buf.type);
            switch (buf.type) {
                case 70:
                    {
                        // Packet type 70 carries an id, a start time, a state byte, a text and
                        // three ints, all passed unchanged to onRemoteUpdate.
                        int _id = buf.getInput().readInt();
                        int _startTime = buf.getInput().readInt();
                        byte _state = buf.getInput().readByte();
                        String _text = buf.getInput().readUTF();
                        int _val1 = buf.getInput().readInt();
                        int _val2 = buf.getInput().readInt();
                        int _val3 = buf.getInput().readInt();
                        // getInstance's return value is dropped here, as in the other cases that
                        // go on to call GameScreen statics.
                        GameScreen.getInstance();
                        GameScreen.onRemoteUpdate(_id, _startTime, _state, _text, _val1, _val2, _val3);
                    }
                    break;

                case 71:
                    {
                        ItemRecord updateItem = new ItemRecord();
                        // Packet type 71 sends the item id as one byte and no count; the int and
                        // byte after it are read and dropped. Packet type 62 is the same record
                        // with a short id and a byte count.
                        updateItem.id = (short) buf.getInput().readByte();
                        buf.getInput().readInt();
                        buf.getInput().readByte();
                        int amount = buf.getInput().readInt();
                        int panelId = buf.getInput().readInt();
                        int subfield = buf.getInput().readInt();
                        GameScreen.getInstance();
                        GameScreen.addItemRecord(updateItem, amount, panelId, subfield);
                    }
                    break;

                case 72:
                    {
                        // The byte id is widened to short and narrowed back to byte for
                        // showMessage, so its value is unchanged.
                        short incomingId = (short) buf.getInput().readByte();
                        String _body = buf.getInput().readUTF();
                        GameScreen.getInstance().showMessage((byte) incomingId, _body);
                    }
                    break;

                case 73:
                    {
                        // Packet type 73 drops a leading int; the byte key and the int value go to
                        // removeMonster.
                        buf.getInput().readInt();
                        short _key = (short) buf.getInput().readByte();
                        int _value = buf.getInput().readInt();
                        GameScreen.getInstance();
                        GameScreen.removeMonster(_key, _value);
                    }
                    break;

                case 74:
                    {
                        // Packet type 74 is a byte followed by a short.
                        short _min = (short) buf.getInput().readByte();
                        short _max = buf.getInput().readShort();
                        GameScreen.getInstance();
                        GameScreen.applyUnitProduction(_min, _max);
                    }
                    break;

                case 75:
                    {
                        int _id = buf.getInput().readInt();
                        int _val = buf.getInput().readInt();
                        // setStatText receives the id before the stat at table entry 3 is
                        // overwritten; the UTF status text follows the two ints in the stream.
                        GameMidlet.player.setStatText(_id);
                        GameMidlet.player.stats[numbers[3]] = _val;
                        String statusText = buf.getInput().readUTF();
                        Game.showStatusText(statusText);
                    }
                    break;

                case 78:
                    {
                        // While isInputLocked is true, the rest of this packet is left unread and
                        // nothing changes.
                        if (!isInputLocked()) {
                            byte locIndex = buf.getInput().readByte();
                            // The byte index addresses GameScreen.tileUnits directly. The seed id
                            // is stored before readCharacterState parses the remaining fields, and
                            // refreshCell then redraws that index.
                            TimedTile locTile = (TimedTile) GameScreen.tileUnits.elementAt(locIndex);
                            locTile.seedId = buf.getInput().readByte();
                            readCharacterState(locTile, buf);
                            GameScreen.getInstance().refreshCell(locIndex);
                        }
                    }
                    break;

                case 79:
                    {
                        if (!isInputLocked()) {
                            byte movingIndex = buf.getInput().readByte();
                            byte newType = buf.getInput().readByte();
                            // A type equal to table entry 4 marks an empty slot; the unit is
                            // looked up and its state read only for other types.
                            if (newType != numbers[4]) {
                                // The unit found by the sent index gets its new type, then its
                                // state, and updateMovingUnits runs after these fields are in
                                // place.
                                Monster movingTarget = GameScreen.findMonsterByTypeId(movingIndex);
                                movingTarget.typeId = newType;
                                readEntityState(movingTarget, buf);
                                GameScreen.getInstance();
                                GameScreen.updateMovingUnits();
                            }
                        }
                    }
                    break;

                case 76:
                    // Context parses session start and session end packets entirely by itself.
                    Context.handleSessionStart(buf);
                    break;

                case 77:
                    Context.handleSessionEnd(buf);
                    break;

                case 90:
                    {
                        // A zero status byte means failure. The server text is shown with two menu
                        // items carrying command codes from table entries 12 and 13, plus the
                        // shared close item.
                        boolean isUpgradeError = buf.getInput().readByte() == 0;
                        if (isUpgradeError) {
                            String _msg = buf.getInput().readUTF();
                            Vector btns = new Vector();
                            btns.addElement(new MenuItem(StringTable.defaultValue, numbers[12], GameScreen.instance));
                            btns.addElement(new MenuItem(StringTable.pageTableCaption, numbers[13], GameScreen.instance));
                            btns.addElement(Game.closeItem);

                            Game.showMenu(_msg, btns);
                        } else {
                            // On success a byte and an int are dropped, then the tile index and
                            // the status text are read.
                            buf.getInput().readByte();
                            buf.getInput().readInt();
                            byte tileIndex = buf.getInput().readByte();
                            Game.showStatusText(buf.getInput().readUTF());
                            ((TimedTile) GameScreen.tileUnits.elementAt(tileIndex)).rank += numbers[3];
                            // enterLevel rebuilds the level from GameScreen's current fields, so
                            // the rank raised just above is shown.
                            GameScreen.getInstance().enterLevel(GameScreen.currentPlayerId, GameScreen.tileUnits, GameScreen.movingUnits, GameScreen.selectedSlot, GameScreen.gameMode, GameScreen.maxUnits, GameScreen.turnCount);
                            // The two trailing ints become the second and third player stats; the
                            // first stat is passed back unchanged.
                            int upgradeStats1 = buf.getInput().readInt();
                            int upgradeStats2 = buf.getInput().readInt();
                            GameMidlet.player.setStats(GameMidlet.player.stats[numbers[0]], upgradeStats1, upgradeStats2);
                        }
                    }
                    break;

                case 91:
                    {
                        short targetId = buf.getInput().readShort();
                        // An id equal to table entry 4 clears the target, and no count follows.
                        // Otherwise the id becomes maxUnits and the count, scaled by entry 10,
                        // becomes turnCount.
                        if (targetId == numbers[4]) {
                            GameScreen.maxUnits = (short) numbers[0];
                        } else {
                            short targetCount = buf.getInput().readShort();
                            GameScreen.maxUnits = targetId;
                            GameScreen.turnCount = targetCount * numbers[10];
                        }
                        Game.repaintAll();
                    }
                    break;

                case 92:
                    {
                        // Packet type 92 has no payload. It works from the target that packet type
                        // 91 left in GameScreen.maxUnits, so it expects that value to still be
                        // set.
                        SpriteData targetTask = GameState.findGroup(GameScreen.maxUnits);
                        SpriteRenderer questThumbnail = GameScreen.findSpriteById(targetTask.originX);
                        ItemRecord rewardItem = GameScreen.findItemRecordById(targetTask.originX);
                        // An existing record for the reward id has its count raised by table entry
                        // 3; otherwise a new record with that count is appended to soldItems.
                        if (rewardItem != null) {
                            rewardItem.count += numbers[3];
                        } else {
                            rewardItem = new ItemRecord();
                            rewardItem.id = targetTask.originX;
                            rewardItem.count = numbers[3];
                            GameScreen.soldItems.addElement(rewardItem);
                        }
                        // The reward thumbnail floats at GameScreen.moveCounter and
                        // cellScrollOffset, then the target is reset to table entry 0.
                        Game.floatIcon(numbers[0], GameScreen.moveCounter, GameScreen.cellScrollOffset,
                            numbers[4], numbers[0], questThumbnail.regionId, numbers[4]);
                        GameScreen.maxUnits = (short) numbers[0];
                    }
                    break;

                case 83:
                    {
                        // A quest id follows only when the flag is true; it then becomes the
                        // city's sprite key, and the city's score rises by table entry 3.
                        boolean isComplete = buf.getInput().readBoolean();
                        if (isComplete) {
                            short questId = buf.getInput().readShort();
                            GameScreen.selectedCityData.spriteKey = questId;
                            GameScreen.selectedCityData.score += numbers[3];
                        }
                    }
                    break;

                case 66:
                    {
                        // Packet type 66 is a byte count followed by a short delta.
                        short bannerCount = (short) buf.getInput().readByte();
                        short bannerDelta = buf.getInput().readShort();
                        GameScreen.getInstance();
                        GameScreen.addRewardItem(bannerCount, bannerDelta);
                    }
                    break;

                case 69:
                    {
                        GameScreen.getInstance();
                        // Packet type 69 is a single UTF text.
                        GameScreen.showConfirmDialog(buf.getInput().readUTF());
                    }
                    break;

                case 80:
                    {
                        // The failure menu of packet type 80 uses command codes from table entries
                        // 5 and 6.
                        boolean isError = buf.getInput().readByte() == 0;
                        if (isError) {
                            String _msg = buf.getInput().readUTF();
                            Vector btns = new Vector();
                            btns.addElement(new MenuItem(StringTable.defaultValue, numbers[5], GameScreen.instance));
                            btns.addElement(new MenuItem(StringTable.pageTableCaption, numbers[6], GameScreen.instance));
                            btns.addElement(Game.closeItem);

                            Game.showMenu(_msg, btns);
                        } else {
                            // On success a byte and an int are dropped and all three stats come
                            // from the stream. Then overlayState is set, and auto mode and
                            // dirtyLayout both follow table entry 3.
                            buf.getInput().readByte();
                            buf.getInput().readInt();
                            int statsFirst = buf.getInput().readInt();
                            int statsSecond = buf.getInput().readInt();
                            int statsThird = buf.getInput().readInt();
                            GameMidlet.player.setStats(statsFirst, statsSecond, statsThird);
                            Game.overlayState = numbers[3];
                            GameScreen.getInstance().setAutoMode(GameMidlet.player.id, numbers[3] != 0);
                            GameScreen.dirtyLayout = numbers[3] != 0;
                        }
                    }
                    break;

                case 56:
                    {
                        // The block is sized from available(), so it takes everything left in the
                        // packet.
                        byte[] saveBlock = new byte[buf.getInput().available()];
                        buf.getInput().read(saveBlock);
                        GameState.saveItems(saveBlock);
                    }
                    break;

                case 55:
                    {
                        // Like packet type 56, this takes the remainder of the packet as one
                        // block.
                        byte[] mapBlock = new byte[buf.getInput().available()];
                        buf.getInput().read(mapBlock);
                        GameState.loadTiles(mapBlock);
                    }
                    break;

                case 82:
                    {
                        // The image is cached under the key's decimal text, so key 12 is stored as
                        // "12".
                        short imageKey = buf.getInput().readShort();
                        byte[] imageData = new byte[buf.getInput().readShort()];
                        buf.getInput().read(imageData);
                        GameState.cache.put(String.valueOf(imageKey), new SpriteImage(MathUtil.createImage(imageData)));
                    }
                    break;

                case 51:
                    {
                        // The layout is a count byte, count pairs of shorts, then two ints. Each
                        // key is read with its pair, but only the values go to updateState.
                        byte count = buf.getInput().readByte();
                        short[] keys = new short[count];
                        short[] values = new short[count];
                        for (int i = numbers[0]; i < count; i++) {
                            keys[i] = buf.getInput().readShort();
                            values[i] = buf.getInput().readShort();
                        }
                        int version = buf.getInput().readInt();
                        GameState.updateState(count, values, version, buf.getInput().readInt());
                    }
                    break;

                case 54:
                    {
                        short imageKey = buf.getInput().readShort();
                        short orientation = buf.getInput().readShort();
                        // Unlike packet type 82, the length here is unsigned, from 0 to 65535, and
                        // the bytes are read one at a time.
                        int length = buf.getInput().readUnsignedShort();
                        byte[] imageData = new byte[length];
                        for (int i = numbers[0]; i < length; i++) {
                            imageData[i] = buf.getInput().readByte();
                        }
                        GameState.updateImage(imageKey, orientation, imageData);
                    }
                    break;

                case 84:
                    {
                        boolean isError = buf.getInput().readByte() == 0;
                        if (isError) {
                            String _msg = buf.getInput().readUTF();
                            // The failure message of packet type 84 uses command code table entry
                            // 9.
                            Game.showMessage(_msg, numbers[9], GameScreen.instance);
                        } else {
                            // The amount is deducted from the stat at table entry 0 and shown as a
                            // negative floating number at the player; a deduction of 30 shows -30.
                            int deductAmount = buf.getInput().readInt();
                            short timeCode = buf.getInput().readShort();
                            GameMidlet.player.stats[numbers[0]] -= deductAmount;
                            // The new time left is the short scaled by table entry 10, and
                            // lastTick is set to now so the countdown runs from receipt.
                            GameScreen.selectedCityData.timeLeft = timeCode * numbers[10];
                            GameScreen.selectedCityData.lastTick = System.currentTimeMillis();
                            Game.showFloatingNumber(-deductAmount, ((Drawable) GameMidlet.player).posX, ((Drawable) GameMidlet.player).posY,
                                numbers[4], numbers[4]);
                        }
                    }
                    break;

                case 86:
                    {
                        boolean isError = buf.getInput().readByte() == 0;
                        if (isError) {
                            String _msg = buf.getInput().readUTF();
                            Game.showMessage(_msg, numbers[11], GameScreen.instance);
                        } else {
                            // On success an int is dropped and the new sprite key stored. Time
                            // left resets to table entry 0 and the score rises by entry 3. The
                            // second and third stats update while the stat at entry 0 keeps its
                            // value.
                            buf.getInput().readInt();
                            GameScreen.selectedCityData.spriteKey = buf.getInput().readShort();
                            GameScreen.selectedCityData.timeLeft = numbers[0];
                            GameScreen.selectedCityData.score += numbers[3];
                            int statsSecond = buf.getInput().readInt();
                            int statsThird = buf.getInput().readInt();
                            GameMidlet.player.setStats(GameMidlet.player.stats[numbers[0]], statsSecond, statsThird);
                        }
                    }
                    break;

                case 93:
                    {
                        boolean isError = buf.getInput().readByte() == 0;
                        if (isError) {
                            String _msg = buf.getInput().readUTF();
                            Game.showMessage(_msg, numbers[14], GameScreen.instance);
                        } else {
                            int deductAmount = buf.getInput().readInt();
                            // Packet type 93 deducts from the stat at table entry 15 rather than
                            // entry 0, and resets turnCount to entry 0.
                            GameMidlet.player.stats[numbers[15]] -= deductAmount;
                            GameScreen.turnCount = numbers[0];
                            int statsSecond = buf.getInput().readInt();
                            int statsThird = buf.getInput().readInt();
                            GameMidlet.player.setStats(GameMidlet.player.stats[numbers[0]], statsSecond, statsThird);
                        }
                    }
                    break;

                case 63:
                    {
                        // Packet type 63 is two ints and a short, passed to onTradeDone.
                        int spanStart = buf.getInput().readInt();
                        int spanEnd = buf.getInput().readInt();
                        short spanType = buf.getInput().readShort();
                        GameScreen.getInstance().onTradeDone(spanStart, spanEnd, spanType);
                    }
                    break;

                case 64:
                    {
                        // Packet type 64 drops an int, then reads a byte position and a byte rate.
                        buf.getInput().readInt();
                        short positionIndex = (short) buf.getInput().readByte();
                        byte rateValue = buf.getInput().readByte();
                        GameScreen.getInstance().assignUnitToCell(positionIndex, rateValue);
                    }
                    break;

                case 81:
                    {
                        // Packet type 81 mirrors type 80, with menu codes from table entries 7 and
                        // 8. On success the remaining byte count is logged before the three stats
                        // are read.
                        boolean isError = buf.getInput().readByte() == 0;
                        if (isError) {
                            String _msg = buf.getInput().readUTF();
                            Vector btns = new Vector();
                            btns.addElement(new MenuItem(StringTable.defaultValue, numbers[7], GameScreen.instance));
                            btns.addElement(new MenuItem(StringTable.pageTableCaption, numbers[8], GameScreen.instance));
                            btns.addElement(Game.closeItem);

                            Game.showMenu(_msg, btns);
                        } else {
                            buf.getInput().readByte();
                            buf.getInput().readInt();
                            Game.overlayState = numbers[3];
                            System.out.println(availableLogPrefix + buf.getInput().available());
                            int statsFirst = buf.getInput().readInt();
                            int statsSecond = buf.getInput().readInt();
                            int statsThird = buf.getInput().readInt();
                            System.out.println("");
                            GameMidlet.player.setStats(statsFirst, statsSecond, statsThird);
                            GameScreen.getInstance().setAutoMode(GameMidlet.player.id, numbers[3] != 0);
                            GameScreen.dirtyLayout = numbers[3] != 0;
                        }
                    }
                    break;

                case 60:
                    {
                        // Order: basic items (byte ids, short counts), affix items, first stat,
                        // byte currency and tier, bonus and sell items (short ids), level, stat
                        // seed, auto flag, a short currency and tier, then two more lists with
                        // short ids and int counts.
                        short basicCount = (short) buf.getInput().readByte();
                        Vector basicItems = new Vector();
                        Vector rareItems = new Vector();
                        for (int i = numbers[0]; i < basicCount; i++) {
                            ItemRecord scroll = new ItemRecord();
                            scroll.id = (short) buf.getInput().readByte();
                            scroll.count = buf.getInput().readShort();
                            // Ids above table entry 1 go to a separate vector instead of
                            // basicItems, so only ids up to that entry reach setLevelData in the
                            // basic list.
                            if (scroll.id > numbers[1]) {
                                rareItems.addElement(scroll);
                            } else {
                                basicItems.addElement(scroll);
                            }
                        }

                        byte affixCount = buf.getInput().readByte();
                        Vector affixItems = new Vector();
                        for (int i = numbers[0]; i < affixCount; i++) {
                            ItemRecord affix = new ItemRecord();
                            affix.id = (short) buf.getInput().readByte();
                            affix.count = buf.getInput().readShort();
                            affixItems.addElement(affix);
                        }

                        // The first stat is overwritten directly from the stream.
                        GameMidlet.player.stats[numbers[0]] = buf.getInput().readInt();
                        short gold = (short) buf.getInput().readByte();
                        // This currency and tier are replaced further down by the short currency
                        // and byte tier read later in the packet.
                        GameMidlet.player.currency = gold;
                        GameMidlet.player.currencyTier = buf.getInput().readByte();

                        short bonusCount = (short) buf.getInput().readByte();
                        Vector bonusItems = new Vector();
                        for (int i = numbers[0]; i < bonusCount; i++) {
                            ItemRecord bonus = new ItemRecord();
                            bonus.id = buf.getInput().readShort();
                            bonus.count = buf.getInput().readShort();
                            bonusItems.addElement(bonus);
                        }

                        byte sellCount = buf.getInput().readByte();
                        Vector sellItems = new Vector();
                        for (int i = numbers[0]; i < sellCount; i++) {
                            ItemRecord sell = new ItemRecord();
                            sell.id = buf.getInput().readShort();
                            sell.count = buf.getInput().readShort();
                            sellItems.addElement(sell);
                        }

                        short level = (short) buf.getInput().readByte();
                        int statSeed = buf.getInput().readInt();
                        boolean autoMode = buf.getInput().readBoolean();
                        GameMidlet.player.currency = buf.getInput().readShort();
                        GameMidlet.player.currencyTier = buf.getInput().readByte();
                        byte updateCount = buf.getInput().readByte();
                        // The affix list read earlier is emptied here and refilled from the later
                        // list, so setLevelData receives only the later records; the sell list is
                        // handled the same way below.
                        affixItems.removeAllElements();
                        for (int i = numbers[0]; i < updateCount; i++) {
                            ItemRecord update = new ItemRecord();
                            update.id = buf.getInput().readShort();
                            update.count = buf.getInput().readInt();
                            affixItems.addElement(update);
                        }
                        sellItems.removeAllElements();
                        updateCount = buf.getInput().readByte();
                        for (int i = numbers[0]; i < updateCount; i++) {
                            ItemRecord update2 = new ItemRecord();
                            update2.id = buf.getInput().readShort();
                            System.out.println(codeLogPrefix + update2.id + amountLogSeparator + update2.count);
                            update2.count = buf.getInput().readInt();
                            sellItems.addElement(update2);
                        }

                        GameScreen.getInstance();
                        // level is narrowed to a byte here; values above 127 would wrap.
                        GameScreen.setLevelData(basicItems, affixItems, bonusItems, sellItems, (byte) level, statSeed, autoMode);

                        // After the data is applied, a player with no pending operations who is
                        // input-locked and not yet on the level at table entry 2 has counters
                        // saved, a move to that level requested, images loaded, and auto mode set
                        // from entry 0.
                        if (GameState.pendingOps == 0 && isInputLocked() && WorldMap.levelId != numbers[2]) {
                            GameState.saveCounters();
                            PacketSender.getInstance().sendMoveRequest(numbers[2], numbers[0]);
                            GameScreen.loadImages();
                            GameScreen.getInstance().setAutoMode(GameMidlet.player.id, numbers[0] != 0);
                        }
                    }
                    break;

                case 67:
                    {
                        GameScreen.getInstance();
                        // Packet type 67 drops one int before returning to the main menu.
                        buf.getInput().readInt();
                        GameScreen.returnToMainMenu();
                    }
                    break;

                case 61:
                    readSceneSnapshot(buf);
                    break;

                case 85:
                    {
                        // Packet type 85 is two shorts, passed to collectCityReward.
                        short _diff = buf.getInput().readShort();
                        short _tile = buf.getInput().readShort();
                        GameScreen.getInstance();
                        GameScreen.collectCityReward(_diff, _tile);
                    }
                    break;

                case 62:
                    {
                        ItemRecord updateItem2 = new ItemRecord();
                        updateItem2.id = buf.getInput().readShort();
                        updateItem2.count = buf.getInput().readByte();
                        buf.getInput().readInt();
                        buf.getInput().readByte();
                        int amount = buf.getInput().readInt();
                        int panelId = buf.getInput().readInt();
                        int subfield = buf.getInput().readInt();
                        GameScreen.getInstance();
                        GameScreen.addItemRecord(updateItem2, amount, panelId, subfield);
                    }
                    break;

                case 65:
                    {
                        // A byte is dropped. The inventory changes only when a sprite exists for
                        // the code: the matching item drops by table entry 3 and is removed at
                        // zero or below.
                        buf.getInput().readByte();
                        short code = buf.getInput().readShort();
                        SpriteRenderer sprite = GameScreen.findSpriteById(code);
                        if (sprite != null) {
                            ItemRecord invItem = ItemRecord.find(GameScreen.inventoryItems, code);
                            if (invItem != null) {
                                invItem.count -= numbers[3];
                                if (invItem.count <= 0) {
                                    GameScreen.inventoryItems.removeElement(invItem);
                                }
                            }
                        }
                    }
                    break;

                case 94:
                    {
                        boolean isError = buf.getInput().readByte() == 0;
                        if (isError) {
                            String _msg = buf.getInput().readUTF();
                            Vector btns = new Vector();
                            btns.addElement(new MenuItem(StringTable.defaultValue, numbers[16], GameScreen.instance));
                            btns.addElement(new MenuItem(StringTable.pageTableCaption, numbers[17], GameScreen.instance));
                            btns.addElement(Game.closeItem);

                            Game.showMenu(_msg, btns);
                        } else {
                            // A currency type equal to table entry 3 charges the stat at entry 0,
                            // and any other value charges entry 15. Then difficulty rises by entry
                            // 3, and enterLevel redraws the level.
                            byte currencyType = buf.getInput().readByte();
                            int cost = buf.getInput().readInt();
                            if (currencyType == numbers[3]) {
                                GameMidlet.player.stats[numbers[0]] -= cost;
                            } else {
                                GameMidlet.player.stats[numbers[15]] -= cost;
                            }
                            buf.getInput().readInt();
                            GameScreen.difficulty += numbers[3];
                            Game.showStatusText(buf.getInput().readUTF());
                            GameScreen.getInstance().enterLevel(GameScreen.currentPlayerId, GameScreen.tileUnits, GameScreen.movingUnits, GameScreen.selectedSlot, GameScreen.gameMode, GameScreen.maxUnits, GameScreen.turnCount);
                        }
                    }
                    break;
                default:
                    // Unknown types read nothing; finally still resets the timer for the type.
                    return;
            }
        } catch (Exception e) {
            // The rest of the packet is abandoned after the trace is printed.
            e.printStackTrace();
            return;
        } finally {
            TimerBank.resetForCode(buf.type);
        }
    }

    /**
     * Reads a snapshot in order: map id, optional tile and unit records, the selected city's
     * fields, one rank byte per tile and an optional trailing target. It then calls enterLevel
     * with freshly built tile and unit vectors. A map id equal to entry 4 means no tiles or units
     * follow, and cellCount stays at entry 0.
     */
    private static void readSceneSnapshot(DataBuffer reader) throws IOException {
        int _mapId = reader.getInput().readInt();
        Vector tileUnits = new Vector();
        Vector movingUnits = new Vector();
        int cellCount = numbers[0];

        if (_mapId != numbers[4]) {
            cellCount = reader.getInput().readByte();

            // Parse static tile data
            for (int i = numbers[0]; i < cellCount; i++) {
                TimedTile tile = new TimedTile();
                // A seed equal to table entry 4 marks an empty tile. It is added without a state
                // record, so vector positions still match cell indexes.
                tile.seedId = reader.getInput().readByte();

                if (tile.seedId == numbers[4]) {
                    tileUnits.addElement(tile);
                } else {
                    readCharacterState(tile, reader);
                    tileUnits.addElement(tile);
                }
            }

            // Parse moving units (entities)
            byte unitCount = reader.getInput().readByte();

            // Clear the existing units unless both the level and the player id match
            if (WorldMap.levelId != numbers[18] || GameMidlet.player.id != _mapId) {
                // Once the shared list is cleared here, the reuse branch below cannot run, because
                // it needs a non-empty list.
                Projectile.level = (byte) numbers[0];
                Actor2.level = (byte) numbers[0];
                PlayerActor.spawnCount = numbers[0];
                GameScreen.movingUnits.removeAllElements();
            }

            for (int i = numbers[0]; i < unitCount; i++) {
                Monster movingUnit = null;
                byte unitType = reader.getInput().readByte();
                // The size is read again for every unit, against the shared GameScreen list rather
                // than the vector being built.
                int existingCount = GameScreen.movingUnits.size();

                // Logic for updating existing unit or spawning new one
                if (WorldMap.levelId == numbers[18] && existingCount != 0 && existingCount == unitCount) {
                    // Update existing unit
                    GameScreen.findMonsterByTypeId(i);
                    // Reuse happens only on the level at entry 18, with a matching player id and
                    // an existing list the same size as unitCount. Element i is then updated in
                    // place and added to the new vector.
                    movingUnit = (Monster) GameScreen.movingUnits.elementAt(i);
                } else {
                    // The config is looked up before the empty-type check, so empty slots also
                    // query findQuest.
                    GameConfig config = GameState.findQuest(unitType);

                    if (unitType != numbers[4]) {
                        // Spawn new unit based on difficulty class
                        switch (config.category) {
                            // Categories 1 to 4 each pick a unit class; any other category leaves
                            // movingUnit null.
                            case 1:
                                movingUnit = new PlayerActor(i, unitType, (byte) numbers[0]);
                                break;
                            case 2:
                                movingUnit = new Projectile(i, unitType);
                                break;
                            case 3:
                                movingUnit = new Actor2(i, unitType);
                                break;
                            case 4:
                                movingUnit = new WanderingEnemy(i, unitType, (byte) numbers[0]);
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Empty slots and null units add nothing and read no state, so the new vector can
                // be shorter than unitCount.
                if (unitType != numbers[4] && movingUnit != null) {
                    movingUnit.typeId = unitType;
                    readEntityState(movingUnit, reader);
                    movingUnits.addElement(movingUnit);
                }
            }
        }

        // These two bytes follow the unit records and become the fourth and fifth arguments of
        // enterLevel.
        byte gridWidth = reader.getInput().readByte();
        byte linkCount = reader.getInput().readByte();

        // A new Pickup replaces selectedCityData on each snapshot, so references to the old one
        // keep the old values.
        GameScreen.selectedCityData = new Pickup();
        GameScreen.selectedCityData.score = reader.getInput().readShort();
        GameScreen.selectedCityData.spriteKey = reader.getInput().readShort();
        GameScreen.selectedCityData.spriteId = reader.getInput().readShort();
        GameScreen.selectedCityData.hasAnimation = reader.getInput().readShort();

        // Two shorts are read and dropped between the city's sprite fields and its time left.
        reader.getInput().readShort();
        reader.getInput().readShort();

        // Time left is scaled by table entry 10, and lastTick is set to now so the countdown
        // starts at receipt.
        GameScreen.selectedCityData.timeLeft = reader.getInput().readShort() * numbers[10];
        GameScreen.selectedCityData.lastTick = System.currentTimeMillis();

        // Rank bytes follow for exactly cellCount tiles. Each tile's score is its index plus entry
        // 3; index 2 with an offset of 1 gives 3.
        for (int i = numbers[0]; i < cellCount; i++) {
            ((TimedTile) tileUnits.elementAt(i)).rank = reader.getInput().readByte();
            ((TimedTile) tileUnits.elementAt(i)).score = i + numbers[3];
        }

        int targetLevelId = numbers[0];
        int warningFlag = numbers[0];

        // The target level id and warning value are read only when bytes remain; otherwise both
        // stay at table entry 0.
        if (reader.getInput().available() > 0) {
            targetLevelId = reader.getInput().readShort();
            warningFlag = reader.getInput().readShort() * numbers[10];
        }

        GameScreen.getInstance().enterLevel(_mapId, tileUnits, movingUnits, gridWidth, linkCount, (short) targetLevelId, warningFlag);
    }

    // Decodes an encoded string; the last two bytes hold a checksum of the decoded bytes
    private static String decodeString(byte[] data) {
        // The input needs at least two bytes; length excludes the two trailing checksum bytes.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            // Each byte is XORed with its position times 13 and with the key byte at (i*7+3)&15,
            // then reduced by the key byte at i&15, all modulo 256, so the key is indexed modulo
            // 16.
            decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // The checksum is a 16-bit hash with multiplier 31: decoded bytes 1 and 2 give 1, then
            // 1*31+2 = 33.
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        // The checksum is compared with the last two bytes read big-endian, so 33 must be stored
        // as 0 then 33; any mismatch returns an empty string.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            // The bytes are read as UTF-8, and an encoding failure also returns an empty string.
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Fills the four decoded strings, ending with numberData, which initNumbers reads next.
     */
    private static void initStrings() {
        codeLogPrefix = decodeString(new byte[]{});
        // Six bytes: decodeString treats the last two as the checksum and the first four as
        // payload; index 5 is never assigned and keeps Java's default zero.
        byte[] separatorData = new byte[6];
        separatorData[0] = 19;
        separatorData[1] = 11;
        separatorData[2] = -30;
        separatorData[3] = -92;
        separatorData[4] = 8;
        amountLogSeparator = decodeString(separatorData);
        availableLogPrefix = decodeString(new byte[]{});
        numberData = decodeString(new byte[]{});
    }
}
