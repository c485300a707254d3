/*
 * Answers lookups about quests, items, the current screen and the player for other code through
 * the shared instance. When the class loads, the static block decodes an embedded byte string and
 * packs it into numberTable. The table's entries then serve two purposes: the result returned when
 * a lookup finds nothing, and the start index for name searches. Lookups go through GameState's
 * quest and item tables and read a field of the found object, or return the first table entry.
 */
package unnamed;

import main.GameMidlet;

public class DayCounter {
   /**
    * Created last in the static block, so every method can rely on numberTable already being
    * filled.
    */
   public static DayCounter instance;
   // always equal to itself, so the guards below never fire
   private static int zeroFlag = 0;
   private static String encodedText;
   private static int[] numberTable;

   public int getPageHeight(int questId) {
      if(zeroFlag != zeroFlag) {
         return zeroFlag;
      } else {
         // If no quest matches the id, the first number-table entry is returned instead of a
         // category.
         GameConfig quest = GameState.findQuest(questId);
         return quest == null?numberTable[0]:quest.category;
      }
   }

   // XOR/subtract decode, followed by a 16-bit checksum stored in the last two bytes
   private static String decodeBytes(byte[] data) {
      if(zeroFlag != zeroFlag) {
         return null;
      } else {
         // The last two bytes hold the checksum and are excluded from the decoded text.
         int length = data.length - 2;
         byte[] decoded = new byte[length];
         byte[] key = new byte[]{};

         int i;
         for(i = 0; i < length; ++i) {
            decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
         }

         i = 0;

         int k;
         for(k = 0; k < length; ++k) {
            // Rolling hash kept to 16 bits: for decoded bytes 1 and 2 it goes 0*31+1=1, then
            // 1*31+2=33.
            i = i * 31 + (decoded[k] & 255) & '\uffff';
         }

         // Reads the stored checksum big-endian, so the example above matches trailing bytes 0 and
         // 33.
         k = (data[length] & 255) << 8 | data[length + 1] & 255;
         if(i != k) {
            // A mismatched checksum yields an empty string rather than an exception, and
            // initNumbers turns that into a zero-length table.
            return "";
         } else {
            try {
               return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
               return "";
            }
         }
      }
   }

   public int getLevelWidth() {
      if(zeroFlag != zeroFlag) {
         return zeroFlag;
      } else {
         return GameScreen.selectedSlot;
      }
   }

   public String getSaveName() {
      if(zeroFlag != zeroFlag) {
         return null;
      } else {
         return GameMidlet.player != null && ((Sprite)GameMidlet.player).label != null?((Sprite)GameMidlet.player).label:"";
      }
   }

   private static void initEncoded() {
      if(zeroFlag != zeroFlag) {
         ;
      }

      byte[] data = new byte[]{};
      encodedText = decodeBytes(data);
   }

   public int getItemValue(int itemId) {
      if(zeroFlag != zeroFlag) {
         return zeroFlag;
      } else if(itemId >= 0 && GameState.items != null) {
         ImageRenderer item = GameState.findItem(itemId);
         return item == null?numberTable[0]:item.baseTime;
      } else {
         return numberTable[0];
      }
   }

   static {
      // initEncoded must run before initNumbers, which reads encodedText.
      initEncoded();
      initNumbers();
      instance = new DayCounter();
   }

   // packs every four characters of the decoded text into one int
   private static void initNumbers() {
      if(zeroFlag != zeroFlag) {
         ;
      }

      String text = encodedText;
      // Integer division drops any trailing characters beyond a multiple of four.
      int count = text.length() / 4;
      numberTable = new int[count];

      for(int i = 0; i < count; ++i) {
         // Character codes 0, 0, 1, 2 pack to (1<<8)|2 = 258.
         numberTable[i] = text.charAt(i * 4) << 24 | text.charAt(i * 4 + 1) << 16 | text.charAt(i * 4 + 2) << 8 | text.charAt(i * 4 + 3);
      }

   }

   public int getLevelHeight() {
      if(zeroFlag != zeroFlag) {
         return zeroFlag;
      } else {
         return GameScreen.maxUnits;
      }
   }

   public int findIdByName(String name) {
      if(zeroFlag != zeroFlag) {
         return zeroFlag;
      } else if(name != null && GameState.items != null) {
         // Both the query and each item's name and lowerName are normalized the same way, so
         // matching depends only on TextMatcher's rules.
         String normalized = TextMatcher.normalize(name);
         if(normalized.length() == 0) {
            return numberTable[0];
         } else {
            // The scan starts at the index held in the second number-table entry and returns the
            // id of the first match.
            for(int i = numberTable[1]; i < GameState.items.length; ++i) {
               ImageRenderer item = GameState.items[i];
               if(item != null && (TextMatcher.normalize(item.name).equals(normalized) || TextMatcher.normalize(item.lowerName).equals(normalized))) {
                  return item.id;
               }
            }

            return numberTable[0];
         }
      } else {
         return numberTable[0];
      }
   }
}
