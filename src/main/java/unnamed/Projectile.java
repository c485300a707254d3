package unnamed;

public final class Projectile extends Monster {
   private static int[] constants3;
   private static String encodedStrings;
   private static int guard2;
   public static short typeId2;
   public static Point3 basePoint;
   public static byte subtype;
   public static Point3 activeSprite;
   public static byte level;

   public Projectile() {}

   public Projectile(int kind, byte variant) {
      super(constants3[0], constants3[0], kind, variant);
      level = (byte)(level + constants3[1]);
   }

   private static void initEncodedStrings2() {
      if(guard2 != guard2) {
         ;
      }

      encodedStrings = decodeString8(new byte[]{});
   }

   @Override
   public final void resetMovement() {
      if(guard2 != guard2) {
         ;
      }

      super.resetMovement();
      if(this.enabled && MathUtil.abs(activeSprite.x - this.posX) < constants3[9] && MathUtil.abs(activeSprite.y - ((Drawable)this).posY) < constants3[10]) {
         this.enabled = constants3[0] != 0;
         this.alive = constants3[0] != 0;
         GameScreen.getInstance();
         GameScreen.tryUseItem(typeId2, this.kind);
      }

      this.delayTicks = constants3[11] + constants3[12] * (this.typeId - constants3[12]);
   }

   private static void initConstants3() {
      if(guard2 != guard2) {
         ;
      }

      String source = encodedStrings;
      int count = (int)Math.floor((double)(source.length() / 4));
      constants3 = new int[count];

      // every four chars of the decoded string form one big-endian int
      for(int i = 0; i < count; ++i) {
         constants3[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16 | source.charAt(i * 4 + 2) << 8 | source.charAt(i * 4 + 3);
      }

   }

   @Override
   public final void clearState() {
      if(guard2 != guard2) {
         ;
      }

      this.target = new Point3();
      if(!this.enabled) {
         this.target = new Point3(GameScreen.spawnPoint.x + constants3[6] + (MathUtil.randomInt(GameScreen.playerLevel * constants3[4]) << constants3[3]), GameScreen.spawnPoint.y + constants3[6] + (MathUtil.randomInt(constants3[7]) << constants3[3]));
      } else {
         this.target = activeSprite;
      }
   }

   private static String decodeString8(byte[] data) {
      if(guard2 != guard2) {
         ;
      }

      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
      }

      int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
      if(checksum == expected) {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      } else {
         return "";
      }
   }

   @Override
   public final void idleUpdate() {
      if(guard2 != guard2) {
         ;
      }

      if(this.alive && !this.enabled && typeId2 != constants3[8]) {
         this.enabled = constants3[1] != 0;
      }

   }

   @Override
   public final void onDeath() {
      if(guard2 != guard2) {
         ;
      }

      this.setTarget(GameScreen.spawnPoint.x + constants3[2] + (MathUtil.randomInt((GameScreen.playerLevel - constants3[3]) * constants3[4]) << constants3[3]), GameScreen.spawnPoint.y + constants3[5] + (MathUtil.randomInt(constants3[6]) << constants3[3]));
   }

   static {
      initEncodedStrings2();
      initConstants3();
      level = (byte)constants3[0];
      subtype = (byte)constants3[13];
      typeId2 = (short)constants3[8];
   }
}
