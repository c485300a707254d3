/*
 * A Monster that moves according to its own queue in GameScreen.cellBuildQueues, selected by
 * bucket. While enabled with a non-empty queue, it targets a random queued Level. On coming within
 * consts[2] of one on both axes, it removes that Level, resets its alive and enabled flags from
 * constants and calls GameScreen.tryUseItem. Otherwise it follows the WeightedUnit whose id equals
 * its lane, or it picks a waypoint. idleUpdate keeps enabled in line with whether the queue has
 * entries.
 */
package unnamed;

public class WeightedUnit extends Monster {
   public int lane;
   public byte bucket;

   private static int[] consts;

   private static String encoded;

   private static int guard;

   public WeightedUnit(int lane, int row, int value, byte priority) {
      super(consts[0], consts[0], value, priority);
      this.lane = consts[0];
   }

   @Override
   public void onDeath() {
      int cguard = guard;
   }

   @Override
   public final void clearState() {
      int cguard = guard;
      // An idle unit whose lane equals its own id skips routing and just picks a waypoint.
      if (this.enabled || this.lane != super.id) {
         Point3 point = new Point3();
         // If the random pick returns null, the unit falls back to a waypoint instead of changing
         // speed or target.
         if (this.enabled && GameScreen.cellBuildQueues[this.bucket].size() > 0) {
            Level entry;
            if ((entry = this.pickRandomEntry()) != null) {
               point.x = entry.posX;
               point.y = entry.posY;
               super.speed = consts[2];
               super.target = point;
               return;
            }

            this.pickWaypoint();
            return;
         }

         // If no WeightedUnit has an id equal to this lane, point stays the default Point3 built
         // above.
         int size = WorldMap.entityList.size();
         for (int i = consts[0]; i < size; i++) {
            Sprite sprite;
            if ((sprite = (Sprite) WorldMap.entityList.elementAt(i)) instanceof WeightedUnit && sprite.id == this.lane) {
               point = new Point3(sprite.posX, sprite.posY);
               break;
            }
         }

         // Unless bucket equals consts[3], routing needs WorldMap to report a matching code at the
         // unit's position; otherwise the unit picks a waypoint.
         if (this.bucket != consts[3] && !WorldMap.isCodeAtKind(super.posX, this.posY)) {
            this.pickWaypoint();
            return;
         }

         this.setRoute(point);
         return;
      }

      this.pickWaypoint();
   }

   public void setRoute(Point3 target) {
      int cguard = guard;
   }

   @Override
   public void update() {
      int cguard = guard;
      super.update();
   }

   private static void initEncoded() {
      byte[] buffer = new byte[]{}; // No data
      encoded = decodeString(buffer);
   }

   public Level pickRandomEntry() {
      int cguard = guard;
      return (Level)GameScreen.cellBuildQueues[this.bucket].elementAt(MathUtil.randomInt(GameScreen.cellBuildQueues[this.bucket].size()));
   }

   @Override
   public final void resetMovement() {
      int cguard = guard;
      int size = GameScreen.cellBuildQueues[this.bucket].size();
      // The loop stops at the first Level within range, so at most one is claimed per call.
      // Breaking right after the removal also keeps the loop from reading past the shrunken queue.
      if (super.alive && this.enabled && size > 0) {
         for (int i = consts[0]; i < size; i++) {
            Level level;
            if (MathUtil.abs(((Drawable) (level = (Level) GameScreen.cellBuildQueues[this.bucket].elementAt(i))).posX - super.posX) <= consts[2]
                  && MathUtil.abs(level.posY - this.posY) <= consts[2]) {
               GameScreen.cellBuildQueues[this.bucket].removeElement(level);
               WorldMap.foregroundList.removeElement(level);
               super.alive = consts[0] != 0;
               this.enabled = consts[0] != 0;
               super.speed = consts[3];
               GameScreen.getInstance();
               GameScreen.tryUseItem(level.depth2, super.id);
               break;
            }
         }
      }

      super.resetMovement();
      // delayTicks is consts[4] minus a random amount scaled by bucket when lane differs from id,
      // and minus consts[0] otherwise.
      int base = consts[4];
      int offset;
      if (this.lane != super.id) {
         offset = this.bucket * MathUtil.randomInt(consts[5]);
      } else {
         offset = consts[0];
      }

      super.delayTicks = base - offset;
   }

   @Override
   public final void updateTarget() {
      int cguard = guard;
      super.updateTarget();
      // For a disabled unit whose lane equals its id, targetDistance is capped at consts[1].
      if (!this.enabled && super.id == this.lane && super.targetDistance > consts[1]) {
         super.targetDistance = consts[1];
      }
   }

   @Override
   public final void idleUpdate() {
      int cguard = guard;
      // An empty queue resets enabled from consts[0]; a live unit that is disabled but has entries
      // gets enabled from consts[3].
      if (GameScreen.cellBuildQueues[this.bucket].size() == 0) {
         this.enabled = consts[0] != 0;
      } else if (super.alive && !this.enabled) {
         this.enabled = consts[3] != 0;
      }
   }

   static {
      initEncoded();
      initConsts();
   }

   private static String decodeString(byte[] encoded) {
      int cguard = guard;
      int length = encoded.length;
      int dataLen = length - 2;
      byte[] data = new byte[dataLen];
      byte[] key = new byte[]{};
      for (int i = 0; i < dataLen; i++) {
         data[i] = (byte) (((encoded[i] & 255) ^ (i * 13 & 255) ^ (key[i * 7 + 3 & 15] & 255)) - (key[i & 15] & 255) & 255);
      }
      int checksum = 0;
      for (int i = 0; i < dataLen; i++) {
         checksum = checksum * 31 + (data[i] & 255) & '\uffff';
      }
      int expectedChecksum = (encoded[dataLen] & 255) << 8 | (encoded[dataLen + 1] & 255);
      if (checksum != expectedChecksum) {
         return "";
      } else {
         try {
            return new String(data, 0, dataLen, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   private static void initConsts() {
      int cguard = guard;
      String encodedStr = encoded;
      int intCount = encodedStr.length() / 4;
      int intPos = 0;
      WeightedUnit.consts = new int[intCount];
      for (int strPos = 0; strPos < intCount; strPos++) {
         WeightedUnit.consts[strPos] = (encodedStr.charAt(intPos++) << 24)
            | (encodedStr.charAt(intPos++) << 16)
            | (encodedStr.charAt(intPos++) << 8)
            | encodedStr.charAt(intPos++);
      }
   }
}
