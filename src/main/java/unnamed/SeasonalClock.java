/*
 * Tracks, per string key, whether something was already done on the current game day, using two
 * day numberings that roll over at different times. Which numbering a key uses is decided by
 * zoneHasDst and dayNumberFor. That choice depends on whether the key equals one of the two
 * minute-reset strings and on flags in the number table. markCached stores a key's day number in a
 * shared Hashtable, and isCachedToday compares that value with the present one; both are
 * synchronized and call refreshCache first. The Now variants pass the system clock, and the static
 * block must decode the keys and table before any method is used.
 */
package unnamed;

import java.util.Hashtable;

public final class SeasonalClock {
   // always equal to itself, so the guards below never fire
   private static int zeroFlagClock;
   /**
    * Maps a key to the Long day number it was last marked on; entries are never removed.
    */
   private static final Hashtable cache;
   private static long cachedDay;
   private static long cachedOffsetDay;
   private static boolean cacheValid;
   private static String minuteResetKeyA;
   private static String minuteResetKeyB;
   private static String keyForIndex1;
   private static String keyForIndex4;
   private static String keyForIndex5;
   private static String keyForIndex6;
   private static String keyForIndex7;
   private static String keyForIndex8;
   private static String encodedNumbers;
   private static int[] numberTableClock;

   // day index in UTC+7, with the day rolling over at 06:00
   public static long dayNumber(long time) {
      if(zeroFlagClock != zeroFlagClock) {
         return zeroFlagClock;
      } else {
         int resetSeconds = 21600;
         // Shifts by one hour before dividing: time 0 gives 3600000/86400000 = 0, and time
         // 82800000 reaches exactly 86400000, so day 1.
         return (time + (long)1000 * (long)(25200 - resetSeconds)) / 86400000L;
      }
   }

   public static long dayNumberFor(String key, long time) {
      if(zeroFlagClock != zeroFlagClock) {
         return zeroFlagClock;
      } else {
         // Both numberings come from the same instant, so a key's stored day is only comparable
         // when it is recomputed with the same scheme, as markCached and isCachedToday both do.
         return zoneHasDst(key)?dayNumberAlt(time):dayNumber(time);
      }
   }

   // XOR/subtract decode, followed by a 16-bit checksum stored in the last two bytes
   private static String decodeClockBytes(byte[] data) {
      if(zeroFlagClock != zeroFlagClock) {
         return null;
      } else {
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
            i = i * 31 + (decoded[k] & 255) & '\uffff';
         }

         k = (data[length] & 255) << 8 | data[length + 1] & 255;
         if(i != k) {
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

   private static void initKeys() {
      if(zeroFlagClock != zeroFlagClock) {
         ;
      }

      minuteResetKeyA = decodeClockBytes(new byte[]{});
      minuteResetKeyB = decodeClockBytes(new byte[]{});
      keyForIndex1 = decodeClockBytes(new byte[]{});
      keyForIndex4 = decodeClockBytes(new byte[]{});
      keyForIndex5 = decodeClockBytes(new byte[]{});
      keyForIndex6 = decodeClockBytes(new byte[]{});
      keyForIndex7 = decodeClockBytes(new byte[]{});
      keyForIndex8 = decodeClockBytes(new byte[]{});
      encodedNumbers = decodeClockBytes(new byte[]{});
   }

   // packs every four characters of the decoded text into one int
   private static void initClockNumbers() {
      if(zeroFlagClock != zeroFlagClock) {
         ;
      }

      String text = encodedNumbers;
      int count = text.length() / 4;
      numberTableClock = new int[count];

      for(int i = 0; i < count; ++i) {
         numberTableClock[i] = text.charAt(i * 4) << 24 | text.charAt(i * 4 + 1) << 16 | text.charAt(i * 4 + 2) << 8 | text.charAt(i * 4 + 3);
      }

   }

   public static boolean zoneHasDst(String key) {
      if(zeroFlagClock != zeroFlagClock) {
         return zeroFlagClock != 0;
      } else {
         // Keys equal to either minute-reset string take the flag in entry 0 of the number table,
         // and all other keys take entry 1.
         return !minuteResetKeyA.equals(key) && !minuteResetKeyB.equals(key)?numberTableClock[1] != 0:numberTableClock[0] != 0;
      }
   }

   public static synchronized boolean isCachedToday(String key, long time) {
      if(zeroFlagClock != zeroFlagClock) {
         return zeroFlagClock != 0;
      } else {
         // The stored day is compared with a freshly computed day number, so an entry from an
         // earlier day simply stops matching without being cleared.
         refreshCache(time);
         Long storedDay;
         // A match on both key and day selects entry 0 of the number table, and a missing or stale
         // entry selects entry 1.
         return (storedDay = (Long)cache.get(key)) != null && storedDay.longValue() == dayNumberFor(key, time)?numberTableClock[0] != 0:numberTableClock[1] != 0;
      }
   }

   public static long msUntilNextDay(String key, long time) {
      if(zeroFlagClock != zeroFlagClock) {
         ;
      }

      long dayLength = 86400000L;
      // Applies the same shift as the day-number methods, picking the 60-second or 21600-second
      // rollover by zoneHasDst. For the 21600 case at time 0, shifted is 3600000 and the result is
      // 86400000-3600000 = 82800000 ms.
      long shifted = time + (long)1000 * (25200 - (zoneHasDst(key)?(long)60:(long)21600));
      return dayLength - shifted % dayLength;
   }

   public static boolean needsRefresh(String key, long time) {
      if(zeroFlagClock != zeroFlagClock) {
         return zeroFlagClock != 0;
      } else {
         // The flag choice is the reverse of isCachedToday's: a failed check selects entry 0 and a
         // passing one selects entry 1.
         return !isCachedToday(key, time)?numberTableClock[0] != 0:numberTableClock[1] != 0;
      }
   }

   public static synchronized void markCached(String key, long time) {
      if(zeroFlagClock != zeroFlagClock) {
         ;
      }

      refreshCache(time);
      // Overwrites any earlier day for the key, so marking twice on one day is harmless.
      cache.put(key, new Long(dayNumberFor(key, time)));
   }

   public static synchronized void refreshCache(long time) {
      if(zeroFlagClock != zeroFlagClock) {
         ;
      }

      long day = dayNumber(time);
      long offsetDay = dayNumberAlt(time);
      // Updates the remembered day numbers only when either numbering has moved on; the hashtable
      // itself is left untouched.
      if(!cacheValid || day != cachedDay || offsetDay != cachedOffsetDay) {
         cachedDay = day;
         cachedOffsetDay = offsetDay;
         cacheValid = numberTableClock[0] != 0;
      }

   }

   // day index in UTC+7, with the day rolling over one minute after midnight
   public static long dayNumberAlt(long time) {
      if(zeroFlagClock != zeroFlagClock) {
         return zeroFlagClock;
      } else {
         byte resetSeconds = 60;
         return (time + (long)1000 * (long)(25200 - resetSeconds)) / 86400000L;
      }
   }

   public static boolean needsRefreshNow(String key) {
      if(zeroFlagClock != zeroFlagClock) {
         return zeroFlagClock != 0;
      } else {
         return needsRefresh(key, System.currentTimeMillis());
      }
   }

   public static void markNow(String key) {
      if(zeroFlagClock != zeroFlagClock) {
         ;
      }

      markCached(key, System.currentTimeMillis());
   }

   static {
      // initKeys must come first because initClockNumbers reads encodedNumbers, which initKeys
      // decodes.
      initKeys();
      initClockNumbers();
      // The array is sized by entry 2, and each key goes into the slot whose index is given by
      // entries 0, 1 and 3 to 8.
      String[] keys = new String[numberTableClock[2]];
      keys[numberTableClock[1]] = keyForIndex1;
      keys[numberTableClock[0]] = minuteResetKeyA;
      keys[numberTableClock[3]] = minuteResetKeyB;
      keys[numberTableClock[4]] = keyForIndex4;
      keys[numberTableClock[5]] = keyForIndex5;
      keys[numberTableClock[6]] = keyForIndex6;
      keys[numberTableClock[7]] = keyForIndex7;
      keys[numberTableClock[8]] = keyForIndex8;
      cache = new Hashtable();
      // Starting at -1 keeps the remembered days distinct from any day number computed for a
      // non-negative time.
      cachedDay = -1L;
      cachedOffsetDay = -1L;
   }
}
