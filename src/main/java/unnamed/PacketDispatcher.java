package unnamed;

import java.util.Vector;

public final class PacketDispatcher extends PacketBase implements PacketListener {

    private static PacketDispatcher instance;
    private static int opaqueGuard;
    private static int[] constants;
    private static String encodedConstants;


public static void initGame() {
    if (opaqueGuard != opaqueGuard){}
    BaseScreen2.mode = constants[0];
    PageListScreen.currentMode = PageListScreen.defaultMode;
    ItemListScreen4.setTitle(constants[1], MatchBoard.getInstance());
    PacketHandler4.instance.fallbackHandler = instance;
        }

private static void unpackConstants() {
    if (opaqueGuard != opaqueGuard){}
    String s = encodedConstants;
    int n = s.length() / 4;
    constants = new int[n];
    for (int i = 0; i < n; i++)
        constants[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
}

private static String decodeString(byte[] enc) {
    if (opaqueGuard != opaqueGuard){}
    int len = enc.length - 2;
    byte[] b = new byte[len];
    byte[] k = new byte[]{};
    for (int i = 0; i < len; i++) b[i] = (byte) ((enc[i] ^ (i * 13) & 0xFF ^ k[(i * 7 + 3) & 0x0F]) - k[i & 0x0F]);
    int c = 0;
    for (int i = 0; i < len; i++) c = (c * 31 + (b[i] & 0xFF) & 0xFFFF);
    if (c != ((enc[len] & 0xFF) << 8 | enc[len + 1] & 0xFF)) return "";
    try { return new String(b, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
}

static {
    initEncodedData();
    unpackConstants();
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
        if (opaqueGuard != opaqueGuard){}    try {
        if (!BaseScreen2.checkSession(
                buffer.getInput().readByte(),
                buffer.getInput().readByte())) return;
            switch (buffer.type) {
                case (byte)69:
                    int turnId = buffer.getInput().readInt();
                    int[] turnValues = new int[constants[0]];
                    for (int k = constants[2]; k < constants[0]; k++) { turnValues[k] = buffer.getInput().readInt(); }
                    MatchBoard.getInstance().showWinner(turnId); break;
                case (byte)64:
                    int k1 = buffer.getInput().readInt();
                    boolean hasSlot = buffer.getInput().readBoolean();
                    int b1 = constants[2];
                    if (hasSlot) b1 = buffer.getInput().readByte();
                    byte b2 = buffer.getInput().readByte();
                    Game.flushPending();
                    MatchBoard.getInstance().placePieceAt(hasSlot, b1, k1, b2); break;
                case (byte)63:
                    byte b = buffer.getInput().readByte();
                    Game.flushPending();
                    MatchBoard.getInstance().prepareDrop(b); break;
                case (byte)67:
                    boolean hasValue = buffer.getInput().readBoolean();
                    int b3 = constants[4];
                    if (hasValue) b3 = buffer.getInput().readByte();
                    Game.flushPending();
                    MatchBoard.getInstance().removePieceValue(hasValue, (byte)b3); break;
                case (byte)70:
                    buffer.getInput().readInt();
                    MatchBoard.getInstance().resumeGame(); break;
                case (byte)65:
                    int k4 = buffer.getInput().readInt();
                    boolean hasData = buffer.getInput().readBoolean(),
                            extraFlag = buffer.getInput().readBoolean();
                    int[] inputInts = new int[constants[0]],
                            inputBytes = new int[constants[9]];
                    if (hasData) {
                        for (int k6 = constants[2]; k6 < constants[0]; k6++)inputInts[k6] = buffer.getInput().readInt();
                        for (int k6 = constants[2]; k6 < constants[9]; k6++)inputBytes[k6] = constants[4];
                        int k6 = constants[2];
                        while (buffer.getInput().available() > 0 && k6 < inputBytes.length) inputBytes[k6++] = buffer.getInput().readByte(); }
                    Game.flushPending();
                    MatchBoard.getInstance().acceptInput(hasData, inputBytes, extraFlag, k4); break;
                case (byte)21:
                    int k2 = buffer.getInput().readInt();
                    int k3 = buffer.getInput().readInt();
                    byte b4 = buffer.getInput().readByte();
                    int b5 = constants[2];
                    if (b4 != constants[4]) b5 = buffer.getInput().readByte();
                    Game.flushPending();
                    MatchBoard.getInstance().applyMove(k2, k3, b4, (byte)b5);  break;
                case (byte)62:
                    byte b6 = buffer.getInput().readByte();
                    int k7 = buffer.getInput().readInt();
                    int k8 = buffer.getInput().readInt();
                    int k9 = buffer.getInput().readInt();
                    int[][] levelCells = new int[constants[0]][constants[0]],
                            levelRows = new int[constants[0]][constants[6]];
                    for (int k10 = constants[2]; k10 < constants[0]; k10++) {
                        for (int k13 = constants[2]; k13 < constants[0]; k13++) {
                            levelCells[k10][k13] = constants[4];
                            if (k13 < constants[6]) { levelRows[k10][k13] = constants[4]; }
                        } }
                    int k11 = constants[2];
                    int b7 = constants[2];
                    int k12;
                    for (k12 = constants[2]; k12 < constants[0]; k12++) {
                        for (int k13 = constants[2]; k13 < constants[6];) {
                            byte b8;
                            if ((b8 = buffer.getInput().readByte()) == constants[8] ||
                                    b8 == constants[4]) break;
                            levelRows[k12][k13++] = b8; }
                    }
                    while (buffer.getInput().available() > 0) {
                        byte b10 = buffer.getInput().readByte();
                        if (k11 < constants[6] && b10 == constants[4]) {
                            k11++;
                            b7 = constants[2]; continue; }
                        levelCells[k11][b7] = b10;
                        if (b7 < constants[6]) b7++;
                    }
                    MatchBoard.getInstance().loadLevel(b6, k7, k8, levelCells, levelRows, k9);  break;
                case (byte)68:
                    int k14 = buffer.getInput().readByte();
                    Game.flushPending();
                    MatchBoard.getInstance().applyAction((byte)k14); break;
                case (byte)20:
                    int b0 = buffer.getInput().readByte();
                    Vector vector = new Vector();
                    for (int i1 = constants[2]; i1 < constants[3]; i1++)
                        vector.addElement(new Piece(buffer.getInput().readByte()));
                    int k0 = buffer.getInput().readInt();
                    int k15 = buffer.getInput().readInt();
                    Game.flushPending();
                    BaseScreen2.resetSelection();
                    MatchBoard.getInstance().startHand(
                            (byte)b0, vector, k0, k15); break;
                case (byte)51:
                    int[] headerInts = new int[constants[0]];
                    for (int k16 = constants[2]; k16 < constants[0]; k16++)
                        headerInts[k16] = buffer.getInput().readInt();
                    int[] levelInts = new int[constants[0]];
                    for (int k17 = constants[2]; k17 < constants[0]; k17++)levelInts[k17] = buffer.getInput().readInt();
                    int[][] levelTable = new int[constants[0]][constants[5]];
                    for (int k18 = constants[2]; k18 < constants[0]; k18++) {
                        for (int k19 = constants[2]; k19 < constants[5]; k19++)levelTable[k18][k19] = constants[4];
                    }
                    int k20 = constants[2];
                    int k21 = constants[2];
                    while (buffer.getInput().available() > 0) {
                        byte b9;if ((b9 =
                                buffer.getInput().readByte()) == constants[4]) {
                            if (k20 < constants[6]) k20++;
                            k21 = constants[2]; continue; }
                        levelTable[k20][k21] = b9;
                        if (k21 < constants[7]) k21++; }
                    Game.flushPending();
                    MatchBoard.getInstance().applyLevelData(levelInts, levelTable); break;
                case (byte)49:
                    int k23 = buffer.getInput().readInt();
                    int k22 = buffer.getInput().readInt();
                    MatchBoard.getInstance().switchOwner(k23, k22); break; } } catch (Exception exception) {
            exception.printStackTrace(); } }

}
