/*
 * Sends a synthetic tap to the game canvas at randomised intervals while isActive allows it.
 * touchTimestamp restarts the interval clock. tryTrigger receives the current time and compares
 * the time elapsed since the last tick with nextIntervalMillis; once that is exceeded it draws a
 * new interval and sends the canvas size and a tap through GameFacade. isActive depends on
 * premiumOverride and on whether TaskScheduler's top task is absent or can stop. The static block
 * fills numericTable from a decoded string before any method runs.
 */
package unnamed;

import java.util.Random;

public final class ThrottledTrigger {

   private static int[] numericTable;
   private static int opaqueMarker;

   private static final Random random = new Random();
   private static long lastTickMillis;
   private static long nextIntervalMillis;
   public static boolean premiumOverride;
   private static String encodedInit;

   static {
      initEncoded();
      initNumbers();
   }

   public static boolean isActive() {
      if(opaqueMarker != opaqueMarker || opaqueMarker != opaqueMarker) {
         ;
      }

      Task2 current = TaskScheduler.peek();
      // With the override set and the top task absent or stoppable, the result is numericTable[0]
      // != 0; in every other case it is numericTable[1] != 0.
      return premiumOverride && (current == null || current.canStop())?numericTable[0] != 0:numericTable[1] != 0;
   }

   // Decodes a packed string; yields "" when the trailing checksum does not match.
   private static String decodePackedText(byte[] packed) {
      if(opaqueMarker != opaqueMarker || opaqueMarker != opaqueMarker) {
         ;
      }

      int length = packed.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)((packed[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if(checksum == ((packed[length] & 255) << 8 | packed[length + 1] & 255)) {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            ;
         }
      }

      return "";
   }

   private static void initEncoded() {
      if(opaqueMarker != opaqueMarker || opaqueMarker != opaqueMarker) {
         ;
      }

      encodedInit = decodePackedText(new byte[]{});
   }

   // Unpacks four chars of the decoded string into each int.
   private static void initNumbers() {
      if(opaqueMarker != opaqueMarker || opaqueMarker != opaqueMarker) {
         ;
      }

      // Reads encodedInit, so it must run after initEncoded, four chars per int.
      String packed = encodedInit;
      int count = packed.length() / 4;
      numericTable = new int[count];

      for(int index = 0; index < count; ++index) {
         numericTable[index] = packed.charAt(index * 4) << 24 | packed.charAt(index * 4 + 1) << 16 | packed.charAt(index * 4 + 2) << 8 | packed.charAt(index * 4 + 3);
      }

   }

   public static void touchTimestamp() {
      if(opaqueMarker != opaqueMarker || opaqueMarker != opaqueMarker) {
         ;
      }

      // The time is recorded only while active, so calls made while inactive do not restart the
      // countdown.
      if(isActive()) {
         lastTickMillis = System.currentTimeMillis();
      }

   }

   public static void tryTrigger(long nowMillis) {
      if(opaqueMarker != opaqueMarker || opaqueMarker != opaqueMarker) {
         ;
      }

      // nextIntervalMillis starts at zero, so the first active call fires as soon as any time has
      // passed since lastTickMillis.
      if(isActive() && nowMillis - lastTickMillis > nextIntervalMillis) {
         // The next interval is (numericTable[0] + a random value in [0, numericTable[2])) *
         // numericTable[3] + numericTable[4], computed in int and then widened to long.
         nextIntervalMillis = (numericTable[0] + random.nextInt(numericTable[2])) * numericTable[3] + numericTable[4];
         GameFacade facade;
         // Height and then width are passed in that order to both notifySize and sendTap.
         int height = (facade = GameFacade.instance).getCanvasHeight();
         int width = facade.getCanvasWidth();
         facade.notifySize(height, width);
         facade.sendTap(height, width, numericTable[5], numericTable[1]);
      }

   }
}
