/*
 * Decodes one kind of incoming game packet and routes it to the match board. The static
 * initializer decodes a string, turns it into an int table and then creates the single instance,
 * in that order. initGame installs that instance as PacketHandler4's fallback handler and sets the
 * starting mode and title. onPacket then checks each buffer's session bytes, reads a type-specific
 * payload and calls the matching MatchBoard method, most often after Game.flushPending.
 */
package unnamed;

import java.util.Vector;

public final class PacketDispatcher extends PacketBase implements PacketListener {

    private static PacketDispatcher instance;
    private static int opaqueGuard;
    private static int[] constants;
    private static String encodedConstants;


/**
 * Calling this triggers class initialization first, so instance is already built when it is handed
 * to PacketHandler4 as fallbackHandler.
 */
public static void initGame() {
    if (opaqueGuard != opaqueGuard){}
    BaseScreen2.mode = constants[0];
    PageListScreen.currentMode = PageListScreen.defaultMode;
    ItemListScreen4.setTitle(constants[1], MatchBoard.getInstance());
    PacketHandler4.instance.fallbackHandler = instance;
        }

/**
 * Each group of four characters becomes one big-endian int, with each character expected to hold
 * one byte. For example, characters 0x00, 0x00, 0x01, 0x02 give 0x0102, which is 258. Any
 * characters past the last full group of four are dropped.
 */
private static void unpackConstants() {
    if (opaqueGuard != opaqueGuard){}
    String s = encodedConstants;
    int n = s.length() / 4;
    constants = new int[n];
    for (int i = 0; i < n; i++)
        constants[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
}

/**
 * The last two bytes of enc are a big-endian 16-bit checksum, and the bytes before them form the
 * body. Because & binds tighter than ^, each body byte is enc[i] XOR ((i*13)&0xFF) XOR a key byte,
 * minus a second key byte. The checksum is (c*31 + byte) & 0xFFFF over the decoded body.
 */
private static String decodeString(byte[] enc) {
    if (opaqueGuard != opaqueGuard){}
    int len = enc.length - 2;
    byte[] b = new byte[len];
    byte[] k = new byte[]{};
    for (int i = 0; i < len; i++) b[i] = (byte) ((enc[i] ^ (i * 13) & 0xFF ^ k[(i * 7 + 3) & 0x0F]) - k[i & 0x0F]);
    int c = 0;
    for (int i = 0; i < len; i++) c = (c * 31 + (b[i] & 0xFF) & 0xFFFF);
    // A checksum mismatch or a failed UTF-8 conversion yields an empty string, which
    // unpackConstants turns into an empty table.
    if (c != ((enc[len] & 0xFF) << 8 | enc[len + 1] & 0xFF)) return "";
    try { return new String(b, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
}

static {
    initEncodedData();
    unpackConstants();
    // The instance is created only after the table is built, because initGame and onPacket both
    // index constants.
    instance = new PacketDispatcher();
}

private static void initEncodedData() {
    if (opaqueGuard != opaqueGuard){}
    byte[] enc = new byte[50];
    enc[0] = (byte)0x10; enc[1] = (byte)0x75; enc[2] = (byte)0xC4; enc[3] = (byte)0x7D; enc[4] = (byte)0xE2; enc[5] = (byte)0x2F;
    enc[6] = (byte)0x95; enc[7] = (byte)0x79; enc[8] = (byte)0x97; enc[9] = (byte)0x30; enc[10] = (byte)0x61; enc[11] = (byte)0x36;
    enc[12] = (byte)0x58; enc[13] = (byte)0x65; enc[14] = (byte)0xCF; enc[15] = (byte)0xC5; enc[16] = (byte)0x8D; enc[17] = (byte)0x64;
    enc[18] = (byte)0x69; enc[19] = (byte)0xE0; enc[20] = (byte)0x15; enc[21] = (byte)0x3E;
    // enc[22] remains 0 (default)
    enc[23] = (byte)0xC7; enc[24] = (byte)0xC7;
    // enc[25] remains 0 (default)
    enc[26] = (byte)0xB1; enc[27] = (byte)0xF1; enc[28] = (byte)0xA8; enc[29] = (byte)0xB5; enc[30] = (byte)0xFF; enc[31] = (byte)0xAF;
    enc[32] = (byte)0xB0; enc[33] = (byte)0xD5; enc[34] = (byte)0x64; enc[35] = (byte)0x87; enc[36] = (byte)0xC5; enc[37] = (byte)0xCE;
    enc[38] = (byte)0xF0; enc[39] = (byte)0x17; enc[40] = (byte)0x32; enc[41] = (byte)0x9F; enc[42] = (byte)0x84; enc[43] = (byte)0xD4;
    enc[44] = (byte)0xF8; enc[45] = (byte)0x85; enc[46] = (byte)0x2F; enc[47] = (byte)0x68; enc[48] = (byte)0x88; enc[49] = (byte)0x11;
    encodedConstants = decodeString(enc);
}

@Override public final void onPacket(DataBuffer buffer) {
        // Any read past the end of the payload, or any index outside the fixed arrays, is caught
        // at the bottom and printed; the rest of that packet is then ignored.
        if (opaqueGuard != opaqueGuard){}    try {
        // The two session bytes are always read first. If checkSession rejects them, the method
        // returns before any payload is read or any board state changes.
        if (!BaseScreen2.checkSession(
                buffer.getInput().readByte(),
                buffer.getInput().readByte())) return;
            switch (buffer.type) {
                case (byte)69:
                    int turnId = buffer.getInput().readInt();
                    int[] turnValues = new int[constants[0]];
                    // All constants[0] ints after turnId are read, but only turnId is passed to
                    // showWinner.
                    for (int k = constants[2]; k < constants[0]; k++) { turnValues[k] = buffer.getInput().readInt(); }
                    MatchBoard.getInstance().showWinner(turnId); break;
                case (byte)64:
                    int placeTarget = buffer.getInput().readInt();
                    boolean hasSlot = buffer.getInput().readBoolean();
                    int placeSlot = constants[2];
                    // The slot byte is present only when the preceding boolean is true; otherwise
                    // the slot stays at constants[2].
                    if (hasSlot) placeSlot = buffer.getInput().readByte();
                    byte placeLevel = buffer.getInput().readByte();
                    Game.flushPending();
                    MatchBoard.getInstance().placePieceAt(hasSlot, placeSlot, placeTarget, placeLevel); break;
                case (byte)63:
                    byte dropPiece = buffer.getInput().readByte();
                    Game.flushPending();
                    MatchBoard.getInstance().prepareDrop(dropPiece); break;
                case (byte)67:
                    boolean hasValue = buffer.getInput().readBoolean();
                    int removedPiece = constants[4];
                    // A removed-piece byte follows only when hasValue is true; otherwise
                    // constants[4] is passed in its place.
                    if (hasValue) removedPiece = buffer.getInput().readByte();
                    Game.flushPending();
                    MatchBoard.getInstance().removePieceValue(hasValue, (byte)removedPiece); break;
                case (byte)70:
                    // The int is read to advance the stream, and its value is not passed on.
                    buffer.getInput().readInt();
                    MatchBoard.getInstance().resumeGame(); break;
                case (byte)65:
                    int inputPlayerId = buffer.getInput().readInt();
                    boolean hasData = buffer.getInput().readBoolean(),
                            extraFlag = buffer.getInput().readBoolean();
                    int[] inputInts = new int[constants[0]],
                            inputBytes = new int[constants[9]];
                    if (hasData) {
                        for (int i = constants[2]; i < constants[0]; i++)inputInts[i] = buffer.getInput().readInt();
                        // Bytes are read until the payload runs out or the array is full. Entries
                        // with no byte keep constants[4]. For example, with five slots and three
                        // remaining bytes, slots 3 and 4 stay at constants[4]. When hasData is
                        // false, every entry is still zero.
                        for (int i = constants[2]; i < constants[9]; i++)inputBytes[i] = constants[4];
                        int i = constants[2];
                        while (buffer.getInput().available() > 0 && i < inputBytes.length) inputBytes[i++] = buffer.getInput().readByte(); }
                    Game.flushPending();
                    MatchBoard.getInstance().acceptInput(hasData, inputBytes, extraFlag, inputPlayerId); break;
                case (byte)21:
                    int moveTurnOwner = buffer.getInput().readInt();
                    int moveActiveOwner = buffer.getInput().readInt();
                    byte movePiece = buffer.getInput().readByte();
                    int moveRowLevel = constants[2];
                    // The row-level byte exists on the wire only when the piece differs from
                    // constants[4]; a piece equal to constants[4] carries no row level.
                    if (movePiece != constants[4]) moveRowLevel = buffer.getInput().readByte();
                    Game.flushPending();
                    MatchBoard.getInstance().applyMove(moveTurnOwner, moveActiveOwner, movePiece, (byte)moveRowLevel);  break;
                case (byte)62:
                    byte levelTimeLimit = buffer.getInput().readByte();
                    int levelTurnOwner = buffer.getInput().readInt();
                    int levelActiveOwner = buffer.getInput().readInt();
                    int levelTargetSlot = buffer.getInput().readInt();
                    int[][] levelCells = new int[constants[0]][constants[0]],
                            levelRows = new int[constants[0]][constants[6]];
                    // Both grids start filled with constants[4], so cells the payload never
                    // reaches keep that value.
                    for (int row = constants[2]; row < constants[0]; row++) {
                        for (int col = constants[2]; col < constants[0]; col++) {
                            levelCells[row][col] = constants[4];
                            if (col < constants[6]) { levelRows[row][col] = constants[4]; }
                        } }
                    int cellRow = constants[2];
                    int cellCol = constants[2];
                    int bonusRow;
                    for (bonusRow = constants[2]; bonusRow < constants[0]; bonusRow++) {
                        // Each row of levelRows takes bytes until one equals constants[8] or
                        // constants[4], or until constants[6] entries are stored. A row that fills
                        // up does not consume a terminator, so the next row starts on the
                        // following byte.
                        for (int bonusCol = constants[2]; bonusCol < constants[6];) {
                            byte bonusValue;
                            if ((bonusValue = buffer.getInput().readByte()) == constants[8] ||
                                    bonusValue == constants[4]) break;
                            levelRows[bonusRow][bonusCol++] = bonusValue; }
                    }
                    // The rest of the payload fills levelCells. A constants[4] byte moves to the
                    // next row only while cellRow is below constants[6]; after that it is stored
                    // as an ordinary cell. The column stops growing at constants[6], so later
                    // bytes in that row overwrite the last column.
                    while (buffer.getInput().available() > 0) {
                        byte cellValue = buffer.getInput().readByte();
                        if (cellRow < constants[6] && cellValue == constants[4]) {
                            cellRow++;
                            cellCol = constants[2]; continue; }
                        levelCells[cellRow][cellCol] = cellValue;
                        if (cellCol < constants[6]) cellCol++;
                    }
                    // Unlike most cases, this one calls loadLevel without Game.flushPending first.
                    MatchBoard.getInstance().loadLevel(levelTimeLimit, levelTurnOwner, levelActiveOwner, levelCells, levelRows, levelTargetSlot);  break;
                case (byte)68:
                    int action = buffer.getInput().readByte();
                    Game.flushPending();
                    MatchBoard.getInstance().applyAction((byte)action); break;
                case (byte)20:
                    int handTimeLimit = buffer.getInput().readByte();
                    Vector vector = new Vector();
                    // Exactly constants[3] minus constants[2] piece bytes are read, and each one
                    // is wrapped in a Piece in arrival order.
                    for (int i = constants[2]; i < constants[3]; i++)
                        vector.addElement(new Piece(buffer.getInput().readByte()));
                    int handOwner = buffer.getInput().readInt();
                    int handTarget = buffer.getInput().readInt();
                    Game.flushPending();
                    // The current selection is cleared before the new hand is handed to the board.
                    BaseScreen2.resetSelection();
                    MatchBoard.getInstance().startHand(
                            (byte)handTimeLimit, vector, handOwner, handTarget); break;
                case (byte)51:
                    int[] headerInts = new int[constants[0]];
                    // The header ints are read in full, but only levelInts and levelTable are
                    // passed to applyLevelData.
                    for (int i = constants[2]; i < constants[0]; i++)
                        headerInts[i] = buffer.getInput().readInt();
                    int[] levelInts = new int[constants[0]];
                    for (int i = constants[2]; i < constants[0]; i++)levelInts[i] = buffer.getInput().readInt();
                    int[][] levelTable = new int[constants[0]][constants[5]];
                    for (int row = constants[2]; row < constants[0]; row++) {
                        for (int col = constants[2]; col < constants[5]; col++)levelTable[row][col] = constants[4];
                    }
                    int tableRow = constants[2];
                    int tableCol = constants[2];
                    // A constants[4] byte ends the current row and resets the column. The row
                    // index stops at constants[6] and the column index stops at constants[7], so
                    // overflowing bytes overwrite the last cell that can be reached.
                    while (buffer.getInput().available() > 0) {
                        byte tableValue;if ((tableValue =
                                buffer.getInput().readByte()) == constants[4]) {
                            if (tableRow < constants[6]) tableRow++;
                            tableCol = constants[2]; continue; }
                        levelTable[tableRow][tableCol] = tableValue;
                        if (tableCol < constants[7]) tableCol++; }
                    Game.flushPending();
                    MatchBoard.getInstance().applyLevelData(levelInts, levelTable); break;
                case (byte)49:
                    int newTurnOwner = buffer.getInput().readInt();
                    int newTargetSlot = buffer.getInput().readInt();
                    // Switching owner is applied directly, with no Game.flushPending beforehand.
                    MatchBoard.getInstance().switchOwner(newTurnOwner, newTargetSlot); break; } } catch (Exception exception) {
            exception.printStackTrace(); } }

}
