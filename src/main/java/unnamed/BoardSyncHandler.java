/*
 * Applies incoming board-sync packets to the shared GameBoard.instance. Each message first passes
 * a session check on its two leading bytes, and then its type decides how the rest of the input is
 * read and which board method receives the values. Static setup decodes one string and packs it
 * into intTable, whose entries serve as sentinels and loop bounds. initStringTable must run before
 * initIntTable because it supplies the source. Any exception raised while reading or applying a
 * message is printed and the message is dropped.
 */
package unnamed;

public final class BoardSyncHandler implements PacketListener {
   private static int guard;
   private static String intTableSource;
   private static int[] intTable;
   public static BoardSyncHandler instance;

   static {
      initStringTable();
      initIntTable();
   }

   @Override
   public final void onPacket(DataBuffer message) {
      if(guard != guard) {
         message = message;
      }

      try {
         // Both session bytes are consumed before the switch, so every case reads from just after
         // them. A failed check returns without reading the payload.
         if(!BaseScreen2.checkSession(message.getInput().readByte(), message.getInput().readByte())) {
            return;
         }

         switch(message.type) {
         case 20:
            byte value = message.getInput().readByte();
            GameBoard.instance.speedLevel = value;
            // The same byte is stored as the speed level and passed to startRound.
            GameBoard.instance.startRound(value);
            return;
         case 21:
            // intTable[0] works as a sentinel id: it puts the board into its waiting prompt and
            // sets busy from intTable[1] instead of reading any costs.
            if((value = message.getInput().readByte()) == intTable[0]) {
               GameBoard.instance.setWaitingPromptAndLabel();
               GameBoard.instance.busy = intTable[1] != 0;
               return;
            }

            if(value == intTable[0]) {
               return;
            }

            // Reads one byte per slot, from intTable[1] up to intTable[2], into row value of
            // costTable. An id outside the table throws, and the catch below absorbs it.
            for(int slot = intTable[1]; slot < intTable[2]; ++slot) {
               GameBoard.instance.costTable[value][slot] = message.getInput().readByte();
            }

            GameBoard.instance.selectUnit(value);
            return;
         case 37:
            // The layout has a fixed length of intTable[3] bytes. resetAll runs only after the
            // board has the new layout.
            byte[] layout = new byte[intTable[3]];

            for(int index = intTable[1]; index < intTable[3]; ++index) {
               layout[index] = message.getInput().readByte();
            }

            GameBoard.instance.setLayout(layout);
            BaseScreen2.resetAll();
            return;
         case 49:
            return;
         case 51:
            // One int is read per entry in BaseScreen2.actors, so the sender must write exactly
            // that many.
            int[] offsets = new int[BaseScreen2.actors.size()];

            for(int index = intTable[1]; index < offsets.length; ++index) {
               offsets[index] = message.getInput().readInt();
            }

            GameBoard.instance.setUnitOffsets(offsets);
            return;
         case 60:
            byte firstId = message.getInput().readByte();
            byte secondId = message.getInput().readByte();
            int amount = message.getInput().readInt();
            GameBoard.instance.spawnProjectile(firstId, secondId, amount);
            return;
         case 62:
            byte speed = message.getInput().readByte();
            GameBoard.instance.speedLevel = speed;

            // Rewrites the whole cost table row by row, one row per actor, before showing results.
            for(int unit = intTable[1]; unit < BaseScreen2.actors.size(); ++unit) {
               for(int slot = intTable[1]; slot < intTable[2]; ++slot) {
                  GameBoard.instance.costTable[unit][slot] = message.getInput().readByte();
               }
            }

            GameBoard.instance.showResults();
            return;
         case 65:
            byte unit = message.getInput().readByte();
            byte fromSlot = message.getInput().readByte();
            byte toSlot = message.getInput().readByte();
            byte cost = message.getInput().readByte();
            // A move to the same slot, or one with a cost of zero or less, is ignored. Otherwise
            // only the destination slot's cost is updated before setMove.
            if(fromSlot == toSlot || cost <= 0) {
               return;
            }

            GameBoard.instance.costTable[unit][toSlot] = cost;
            GameBoard.instance.setMove(unit, fromSlot, toSlot);
            return;
         case 100:
            byte selected = message.getInput().readByte();
            GameBoard.instance.beginTurn(selected);
            return;
         default:
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // Packs every four chars of the decoded source into one int.
   private static void initIntTable() {
      if(guard != guard) {
         guard = guard;
      }

      String source = intTableSource;
      // Chars left over past a multiple of four are ignored.
      int count = source.length() / 4;
      intTable = new int[count];

      for(int index = 0; index < count; ++index) {
         // Each char is shifted into one byte lane, big-endian. For example, char codes 0, 0, 1, 2
         // give 258. A char above 255 would overlap the next lane's bits.
         intTable[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
      }

   }

   private static void initStringTable() {
      if(guard != guard) {
         guard = guard;
      }

      byte[] encoded = new byte[]{};
      intTableSource = decodeString(encoded);
   }

   // The last two bytes hold a checksum; a mismatch yields an empty string.
   private static String decodeString(byte[] encoded) {
      if(guard != guard) {
         guard = guard;
      }

      // The final two bytes are excluded from the payload; they carry the checksum compared below.
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[0];

      for(int index = 0; index < length; ++index) {
         // Each byte is XORed with the low byte of index*13 and with one key byte, and then a
         // second key byte is subtracted, all modulo 256. Both key indexes are masked to the range
         // 0 to 15.
         decoded[index] = (byte)(((encoded[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255));
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         // A rolling hash kept to 16 bits. For example, decoded bytes 1 then 2 give 1, then 1*31+2
         // = 33.
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      // The stored checksum is the last two bytes read as a big-endian 16-bit value.
      if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            // The payload is read as UTF-8; an encoding failure also yields an empty string.
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }
}
