package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class PacketWriter extends PacketBase {
   private static PacketWriter instance;
   private static int guard;
   private static String encodedStrings;
   private static int[] constants;

   public final void sendBoolean(boolean value) {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[19]);
         super.connection.getOutput().writeBoolean(value);
      } catch (IOException e) {
         ;
      }

      this.disconnect();
   }

   public final void sendItems(Vector items) {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[6]);
         if(items.size() > 0) {
            for(int i = constants[7]; i < items.size(); ++i) {
               PositionData item = (PositionData)items.elementAt(i);
               super.connection.getOutput().writeByte(item.speed);
               item.speed = constants[7];
            }
         }
      } catch (Exception e) {
         ;
      }

      this.disconnect();
   }

   public final void sendByteByteString(byte first, byte second, String text) {
      if(guard != guard) {
         int unused = guard;
      }

      this.connect((byte)constants[3]);

      try {
         super.connection.getOutput().writeByte(first);
         super.connection.getOutput().writeByte(second);
         super.connection.getOutput().writeUTF(text);
      } catch (IOException e) {
         ;
      }

      this.disconnect();
   }

   public final void beginPacket(byte packetId) throws IOException {
      if(guard != guard) {
         int unused = guard;
      }

      super.connect(packetId);
      super.connection.getOutput().writeByte(BaseScreen2.mainMode);
      super.connection.getOutput().writeByte(BaseScreen2.subMode);
   }

   public final void sendStatusK() {
      if(guard != guard) {
         int unused = guard;
      }

      this.connect((byte)constants[5]);
      this.disconnect();
   }

   public final void sendByteValue(int value) {
      if(guard != guard) {
         ;
      }

      try {
         this.beginPacket((byte)constants[2]);
         super.connection.getOutput().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.disconnect();
   }

   public final void sendHeaderOnlyP() {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[25]);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.disconnect();
   }

   public final void sendSingleSlot(byte value) {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[6]);
         super.connection.getOutput().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.disconnect();
   }

   public final void sendTwoBytes(byte first, byte second) {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[11]);
         super.connection.getOutput().writeByte(first);
         super.connection.getOutput().writeByte(second);
      } catch (Exception e) {
         ;
      }

      this.disconnect();
   }

   public final void sendMarkerI() {
      if(guard != guard) {
         int unused = guard;
      }

      this.connect((byte)constants[0]);
      this.disconnect();
   }

   private static String decodeString(byte[] data) {
      if(guard != guard) {
         int unused = guard;
      }

      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
         int dataByte = data[i] & 255;
         int positionMask = i * 13 & 255;
         int mixByte = key[i * 7 + 3 & 15] & 255;
         int offsetByte = key[i & 15] & 255;
         decoded[i] = (byte)((dataByte ^ positionMask ^ mixByte) - offsetByte & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         checksum = (checksum * 31 + (decoded[i] & 255) & '\uffff');
      }

      int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
      if(checksum != expected) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   public final void sendIndexedEntries(Piece[] pieces) {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[11]);
         int lastType = constants[12];

         for(int i = constants[7]; i < constants[13]; ++i) {
            if(pieces[i].typeCode != 0) {
               if(pieces[i].typeCode != lastType && lastType != constants[12]) {
                  super.connection.getOutput().writeByte(constants[12]);
               }

               lastType = pieces[i].typeCode;
               super.connection.getOutput().writeByte(pieces[i].index);
            } else if(lastType != constants[12]) {
               super.connection.getOutput().writeByte(constants[12]);
               lastType = constants[12];
            }
         }
      } catch (Exception e) {
         ;
      }

      this.disconnect();
   }

   public final void sendInt(int value) {
      if(guard != guard) {
         ;
      }

      try {
         this.beginPacket((byte)constants[20]);
         super.connection.getOutput().writeInt(value);
      } catch (IOException e) {
         ;
      }

      this.disconnect();
   }

   public final void sendMarkerM() {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[9]);
      } catch (Exception e) {
         ;
      }

      this.disconnect();
   }

   public final void sendIntsThenInt(int[] values, int header) {
      if(guard != guard) {
         ;
      }

      try {
         this.beginPacket((byte)constants[15]);
         super.connection.getOutput().writeByte(header);

         for(int i = constants[7]; i < constants[16] && values[i] != constants[12]; ++i) {
            super.connection.getOutput().writeByte(values[i]);
         }
      } catch (Exception e) {
         ;
      }

      this.disconnect();
   }

   public final void sendIntPair(int first, int second) {
      if(guard != guard) {
         ;
      }

      try {
         this.beginPacket((byte)constants[6]);
         super.connection.getOutput().writeByte(first);
         super.connection.getOutput().writeByte(second);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.disconnect();
   }

   public final void sendMarkerO() {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[23]);
      } catch (IOException e) {
         ;
      }

      this.disconnect();
   }

   public final void sendFlag(byte flag) {
      if(guard != guard) {
         int unused = guard;
      }

      this.connect((byte)constants[1]);
      this.writeByte2(flag);
      this.disconnect();
   }

   private static void initEncodedStrings() {
      if(guard != guard) {
         int unused = guard;
      }

      encodedStrings = decodeString(new byte[]{});
   }

   public final void sendMarkerQ() {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[8]);
      } catch (Exception e) {
         ;
      }

      this.disconnect();
   }

   public final void sendString(String text) {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[17]);
         super.connection.getOutput().writeUTF(text);
      } catch (IOException e) {
         ;
      }

      this.disconnect();
   }

   public final void sendMarkerJ() {
      if(guard != guard) {
         int unused = guard;
      }

      this.connect((byte)constants[4]);
      this.disconnect();
   }

   public final void sendCount(int count) {
      if(guard != guard) {
         ;
      }

      try {
         this.beginPacket((byte)constants[22]);
         super.connection.getOutput().writeInt(count);
      } catch (IOException e) {
         ;
      }

      this.disconnect();
   }

   public final void sendInts(int[] values) {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[14]);

         for(int i = constants[7]; i < values.length; ++i) {
            if(values[i] != constants[12]) {
               super.connection.getOutput().writeByte(values[i]);
            }
         }
      } catch (Exception e) {
         ;
      }

      this.disconnect();
   }

   public final void sendName(String name) {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[21]);
         super.connection.getOutput().writeUTF(name);
      } catch (IOException e) {
         ;
      }

      this.disconnect();
   }

   public final void sendByteArray(byte[] bytes) {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[6]);
         super.connection.getOutput().writeByte(bytes.length);

         for(int i = constants[7]; i < bytes.length; ++i) {
            super.connection.getOutput().write(bytes[i]);
         }
      } catch (Exception e) {
         ;
      }

      this.disconnect();
   }

   public final void sendIntsThenByte(int[] values, byte trailer) {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[10]);

         for(int i = constants[7]; i < values.length; ++i) {
            super.connection.getOutput().writeByte(values[i]);
         }

         super.connection.getOutput().writeByte(trailer);
      } catch (Exception e) {
         ;
      }

      this.disconnect();
   }

   public final void sendMarkerN() {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[18]);
      } catch (IOException e) {
         ;
      }

      this.disconnect();
   }

   public static PacketWriter getInstance() {
      if(guard != guard) {
         int unused = guard;
      }

      if(instance == null) {
         instance = new PacketWriter();
      }

      return instance;
   }

   public final void sendDirtyGrid(Level[][] grid) {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[10]);

         for(int row = constants[7]; row < constants[3]; ++row) {
            for(int col = constants[7]; col < constants[3]; ++col) {
               if(grid[row][col].dirty) {
                  grid[row][col].dirty = constants[7] != 0;
                  int rowBits = row << constants[24] & 255;
                  int colBits = col & 255;
                  super.connection.getOutput().writeByte(rowBits + colBits);
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.disconnect();
   }

   public final void sendTimer() {
      if(guard != guard) {
         int unused = guard;
      }

      try {
         this.beginPacket((byte)constants[8]);
      } catch (Exception e) {
         ;
      }

      this.disconnect();
   }

   static {
      initEncodedStrings();
      initConstants();
   }

   private static void initConstants() {
      if(guard != guard) {
         int unused = guard;
      }

      String source = encodedStrings;
      int count = (int)Math.floor((double)(source.length() / 4));
      constants = new int[count];

      // every four chars of the decoded string form one big-endian int
      for(int i = 0; i < count; ++i) {
         constants[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16 | source.charAt(i * 4 + 2) << 8 | source.charAt(i * 4 + 3);
      }

   }
}
