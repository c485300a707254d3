/*
 * Singleton listener that decodes board-game packets and forwards their contents to BoardScreen
 * and to actors looked up through BaseScreen2. onPacket first checks two session bytes, then reads
 * each message body in a fixed field order that must match the sender. It updates actors in place
 * before calling the matching BoardScreen method. applyConfig sets the screen modes and installs
 * the singleton as PacketHandler4's fallback handler; the singleton is built during static setup,
 * which runs on first use of the class.
 */
package unnamed;

import java.util.Vector;

public final class PacketHandler extends PacketBase implements PacketListener {
    private static String encodedConstants;
    private static int[] constants;
    private static int opaqueSeed;
    private static PacketHandler instance;
    /**
     * Decoded text inserted between the increase label and the amount in gain lines.
     */
    private static String gainPrefix;

    static {
        initStrings();
        initConstants();
        // Built after both decode steps, so the constant table is ready before applyConfig hands
        // this instance out.
        instance = new PacketHandler();
    }

    private static void initStrings() {
        int opaqueSeed_ = opaqueSeed;
        gainPrefix = decodeString(new byte[]{});

        encodedConstants = decodeString(new byte[]{});
    }

    public static void applyConfig() {
        int opaqueSeed_ = opaqueSeed;
        BaseScreen2.mode = constants[0];
        PageListScreen.currentMode = (byte)constants[1];
        ItemListScreen4.setTitle(constants[0], BoardScreen.getInstance());
        PacketHandler4.instance.fallbackHandler = instance;
    }

    @Override
    public final void onPacket(DataBuffer m) {
        int opaqueSeed_ = opaqueSeed;

        try {
            // Two leading bytes are checked against the session before m.type is examined; on a
            // mismatch the body is left unread.
            if (BaseScreen2.checkSession(m.getInput().readByte(), m.getInput().readByte())) {
                switch(m.type) {
                    case 20:
                        byte levelId = m.getInput().readByte();
                        int levelParam = m.getInput().readInt();

                        // Square grid of constants[2] by constants[2] bytes, read row by row, with
                        // y outer and x inner.
                        byte[][] cells = new byte[constants[2]][constants[2]];
                        for (int ly = constants[1]; ly < constants[2]; ++ly) {
                            for (int lx = constants[1]; lx < constants[2]; ++lx) {
                                cells[ly][lx] = m.getInput().readByte();
                            }
                        }

                        // One record per actor index from constants[1] up to constants[0]: id,
                        // variant, x (copied to baseX and currentX), baseY and rangeLimit. Offsets
                        // are then cleared, speed is shifted left by constants[3], and
                        // setAlt(constants[4]) is applied.
                        for(int i = constants[1]; i < constants[0]; ++i) {
                            Actor3 unit;
                            (unit = BaseScreen2.findActor(m.getInput().readInt())).variant = m.getInput().readShort();
                            unit.offsetY = (unit.offsetX = (short)constants[1]);
                            unit.baseX = unit.currentX = m.getInput().readShort();
                            unit.baseY = m.getInput().readShort();
                            unit.rangeLimit = m.getInput().readShort();
                            unit.speed <<= constants[3];
                            unit.setAlt(constants[4]);
                        }

                        BoardScreen.getInstance().startMatch(levelParam, levelId, cells);
                        return;
                    case 21:
                        int levelId2 = m.getInput().readInt();
                        byte playerX = m.getInput().readByte();
                        byte playerY = m.getInput().readByte();

                        BoardScreen.getInstance().onSwapResult(levelId2, playerX, playerY);
                        return;
                    case 24:
                        int levelFlags = m.getInput().readInt();
                        byte[][] mapData = new byte[constants[2]][constants[2]];

                        for (int y = constants[1]; y < constants[2]; ++y) {
                            for (int x = constants[1]; x < constants[2]; ++x) {
                                mapData[y][x] = m.getInput().readByte();
                            }
                        }

                        BoardScreen.getInstance().resetBoard(levelFlags, mapData);
                        return;
                    case 49:
                        int type = m.getInput().readInt();
                        BoardScreen.getInstance().enterState(type);
                        return;
                    case 51:
                        Vector lines = new Vector();

                        for(int i = constants[1]; i < constants[0]; ++i) {
                            int entityId = m.getInput().readInt();
                            int delta = m.getInput().readInt();
                            Actor3 unit = BaseScreen2.findActor(entityId);
                            // Speed is divided by constants[0] and state is reset before the stat
                            // is raised by delta.
                            unit.speed /= constants[0];
                            unit.state = (byte)constants[1];
                            unit.setStatA(unit.getStatAlt() + delta);
                            // A zero delta changes nothing shown. A non-zero delta shows a
                            // floating number at the unit and adds a spacer line plus a line of
                            // the form label, colon, text. A gain of 5 gives the increase label,
                            // gainPrefix, 5 and the default suffix.
                            if (delta != 0) {
                                Game.showFloatingNumber(delta, unit.posX, unit.posY, constants[5], constants[6]);
                                StringBuffer text = (new StringBuffer()).append(unit.label).append(": ");
                                if (delta > 0) {
                                    // Only gains set BoardScreen.phase to the unit's status.
                                    BoardScreen.getInstance().phase = unit.status;
                                    text.append(StringTable.increaseLabel).append(gainPrefix).append(delta).append(StringTable.defaultValue);
                                } else {
                                    text.append(StringTable.cookieDomainSuffix).append("  ").append(delta).append(StringTable.defaultValue);
                                }

                                lines.addElement("  ");
                                lines.addElement(text.toString());
                            }
                        }

                        BoardScreen.getInstance().showResult(lines);
                        return;
                    case 64:
                        // count sets both array sizes, so a negative value throws and ends the
                        // packet through the catch below.
                        byte count = m.getInput().readByte();
                        byte[] slots = new byte[count];
                        Point3[] points = new Point3[count];

                        for(int i = constants[1]; i < count; ++i) {
                            points[i] = new Point3();
                            slots[i] = m.getInput().readByte();
                            // Each entry is slot, then z, then height, all single bytes.
                            points[i].z = m.getInput().readByte();
                            points[i].height = (short)m.getInput().readByte();
                        }

                        // Next come one conversation byte, a dialog count and that many UTF
                        // strings, all before the per-actor records.
                        byte conversation = m.getInput().readByte();
                        byte dialogCount = m.getInput().readByte();
                        Vector dialogs = new Vector();

                        for(int i = constants[1]; i < dialogCount; ++i) {
                            dialogs.addElement(m.getInput().readUTF());
                        }

                        for(int i = constants[1]; i < constants[0]; ++i) {
                            Actor3 unit;
                            (unit = BaseScreen2.findActor(m.getInput().readInt())).faceDir = m.getInput().readByte();
                            unit.variant = m.getInput().readShort();
                            // Positions arrive absolute and are stored as offsets from each unit's
                            // base; x 120 with baseX 100 stores offsetX 20.
                            unit.offsetX = (short)(m.getInput().readShort() - unit.baseX);
                            unit.offsetY = (short)(m.getInput().readShort() - unit.baseY);
                            unit.blocked = m.getInput().readBoolean();
                            // Any blocked unit sets playerTurn from constants[3]; unblocked units
                            // leave it unchanged.
                            if (unit.blocked) {
                                BoardScreen.getInstance().playerTurn = constants[3] != 0;
                            }
                        }

                        BoardScreen.getInstance().applyMove(slots, points, conversation, dialogs);
                        return;
                    case 71:
                        // Rows are allocated separately, then filled in the same row-major order
                        // as the other grids.
                        byte[][] grid = new byte[constants[2]][];

                        for(int row = constants[1]; row < constants[2]; ++row) {
                            grid[row] = new byte[constants[2]];
                        }

                        for(int row = constants[1]; row < constants[2]; ++row) {
                            for(int col = constants[1]; col < constants[2]; ++col) {
                                grid[row][col] = m.getInput().readByte();
                            }
                        }

                        // Falls through into the empty default, so nothing else runs.
                        BoardScreen.getInstance().fillCells(grid);
                    default:
                }
            }
        } catch (Exception e) {
            // Any exception while reading or applying stops the packet here, and updates already
            // made to actors remain.
            e.printStackTrace();
        }
    }

    private static String decodeString(byte[] data) {
        int opaqueSeed_ = opaqueSeed;

        int len = data.length - 2;
        byte[] decoded = new byte[len];

        byte[] key = new byte[]{};
        // The payload is every byte but the last two. Each is XORed with the low byte of i*13 and
        // a key byte, then reduced by another key byte modulo 256, with key indexes wrapping at
        // 16.
        for (int i = 0; i < len; i++) {
            decoded[i] = (byte) (
                (
                    ((data[i] & 0xFF)
                    ^ ((i * 13) & 0xFF)
                    ^ ((key[(i * 7 + 3) & 0x0F]) & 0xFF))
                    - (key[i & 0x0F] & 0xFF)
                )
                    & 0xFF
            );
        }

        // The last two bytes hold a checksum of the decoded text
        int checksum2 = 0;
        // A rolling hash with multiplier 31, kept to 16 bits. A mismatch or a failed UTF-8
        // conversion returns an empty string rather than throwing.
        for (int i = 0; i < len; i++) {
            checksum2 = (checksum2 * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }

        if (checksum2 != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
            return "";
        }

        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initConstants() {
        int opaqueSeed_ = opaqueSeed;

        // Each constant is packed into four chars
        String encoded = encodedConstants;
        int count = encoded.length() / 4;
        constants = new int[count];

        for (int i = 0; i < count; i++) {
            int idx = i * 4;
            // Four chars form one big-endian int, so chars 0, 0, 1, 2 give 258; leftover chars
            // beyond a multiple of four are dropped.
            constants[i] = (encoded.charAt(idx)     << 24)
                        | (encoded.charAt(idx + 1) << 16)
                        | (encoded.charAt(idx + 2) << 8)
                        |  encoded.charAt(idx + 3);
        }
    }
}
