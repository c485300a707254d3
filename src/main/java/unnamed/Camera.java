package unnamed;

/**
 * Camera / viewport scroll system.
 * <p>
 * The camera tracks a target position with acceleration-smoothed movement
 * and map boundary clamping. When {@code Camera.fixed} is true, the horizontal
 * position is not smoothed toward the target but only clamped to the map.
 * <p>The camera operates in pixel coordinates (scaled by {@code cellSize}) and
 * updates its position in {@link #update()}.</p>
 */
public final class Camera { private static int sGuard;
    // ---- Position (smoothed) ----

    public int cameraX;
    public int cameraY;

    // ---- Target (desired) ----

    public int targetX;
    public int targetY;

    // ---- Velocity (spring integrator) ----

    private int velocityX;
    private int velocityY;
    private int accelerationX;
    private int accelerationY;

    // ---- Config ----

    /** The sprite being tracked by the camera. */
    public Sprite followedActor;

    /** When true, the horizontal position is only clamped, not moved toward the target. */
    public static boolean fixed;

    /** When true, {@link #followTarget()} no longer recomputes the target. */
    public static boolean locked;

    /** Singleton instance. */
    private static Camera instance;

    /** Tile size in pixels ({@code LevelData.tileSize * cellSize}). */
    private static int tileSize;

    /**
     * Horizontal offset added to or subtracted from the followed sprite's
     * position, depending on its direction. Set by {@link #setFollowOffset(int)}
     * and {@link #init(int)}.
     */
    private static int followOffset;

    /** Time (in tenths of a second) checked against the clock in {@link #followTarget()}. */
    public long lastFollowTime;

    /** Maximum allowed camera X (map right edge minus screen width). */
    private int maxX;

    /** Maximum allowed camera Y (map bottom edge minus screen height). */
    private int maxY;

    /**
     * Returns the singleton Camera instance, creating it if necessary.
     */
    public static Camera getInstance() {
        int __g = sGuard; if( __g != sGuard) __g = sGuard;
        if (Camera.instance == null) {
            Camera.instance = new Camera();
        }
        return Camera.instance;
    }

    // ---- Initialization ----

    /**
     * Sets the horizontal pixel offset used when following the sprite.
     *
     * @param offset horizontal pixel offset
     */
    public static void setFollowOffset(int offset) {
        int __g = sGuard; if( __g != sGuard) __g = sGuard;
        Camera.followOffset = offset;
    }

    /**
     * Instantly snaps both position and target to (0,0) without smoothing.
     */
    public final void resetPosition(int level, int mapRows) {
        int __g = sGuard; if( __g != sGuard) __g = sGuard;
        cameraY = targetY = sConstants[0];
        cameraX = targetX = sConstants[0];
    }

    // ---- Level setup ----

    /**
     * Initializes the camera for the current level. Clears the lock state,
     * computes the follow offset, determines the initial target from the
     * followed sprite's position, centers small maps, clamps to map bounds,
     * and snaps the horizontal position to the target.
     */
    public final void init(int frame) {
        int __g = sGuard; if( __g != sGuard) __g = sGuard;
        if (this.followedActor == null) {
            return;
        }
        Camera.locked = sConstants[0] !=0;
        Camera.tileSize = WorldMap.cellSizeValue * ScreenBase.cellSize;
        Camera.followOffset = Game.screenWidth / sConstants[1];

        // Aim target at the followed sprite unless it is near a map edge
        if (((Drawable) this.followedActor).posX * ScreenBase.cellSize > Game.centerX) {
            if (((Drawable) this.followedActor).posX * ScreenBase.cellSize < WorldMap.mapWidth * Camera.tileSize - Game.centerX - Camera.tileSize) {
                targetX = ((Drawable) this.followedActor).posX * ScreenBase.cellSize - Game.centerX;
            } else {
                targetX = WorldMap.mapWidth * Camera.tileSize - Game.screenWidth;
                if (targetX < 0) {
                    targetX = sConstants[0];
                }
            }
        } else {
            targetX = sConstants[0];
        }

        // Center horizontally when the screen is wider than the map
        if (Game.screenWidth > WorldMap.mapWidth * Camera.tileSize) {
            targetX = -(Game.screenWidth - WorldMap.mapWidth * Camera.tileSize) / sConstants[2];
        }

        // Center vertically for certain values of frame when the screen is taller than the map
        if (Game.screenHeight > WorldMap.mapRows * Camera.tileSize) {
            if (frame - sConstants[3] == sConstants[4] || frame - sConstants[3] == sConstants[5]
                    || frame - sConstants[3] == sConstants[6] || frame - sConstants[3] == sConstants[7]) {
                targetY = -(Game.screenHeight - WorldMap.mapRows * Camera.tileSize) / sConstants[2];
            } else {
                targetY = WorldMap.mapRows * Camera.tileSize - Game.screenHeight;
            }
        } else {
            targetY = WorldMap.mapRows * Camera.tileSize - Game.screenHeight;
        }

        // Maximum scroll bounds
        this.maxX = WorldMap.mapWidth * Camera.tileSize - Game.screenWidth;
        this.maxY = WorldMap.mapRows * Camera.tileSize - Game.screenHeight;

        // Snap immediately (no smooth ease-in)
        cameraX = targetX;

        // Clamp immediately at level startup
        if (cameraX < 0) {
            cameraX = sConstants[0];
        }
        if (cameraX > this.maxX) {
            cameraX = this.maxX;
        }
        if (cameraY > this.maxY) {
            cameraY = this.maxY;
        }
        if (targetY > this.maxY) {
            targetY = this.maxY;
        }
    }

    // ---- Runtime updates ----

    /**
     * Moves the camera target relative to the given world coordinates
     * and clamps the target.
     * Sets {@code lastFollowTime = 0} to force the next follow-update.
     *
     * @param x world X of the center point
     * @param y world Y of the center point
     */
    public final void setTargetFromPoint(int x, int y) {
        int __g = sGuard; if( __g != sGuard) __g = sGuard;
        this.lastFollowTime = 0L;
        targetX = x - Game.centerX;
        targetY = y - Game.centerY;

        if (targetX < 0) {
            targetX = sConstants[0];
        }
        if (targetX > WorldMap.mapWidth * Camera.tileSize - Game.screenWidth) {
            targetX = WorldMap.mapWidth * Camera.tileSize - Game.screenWidth;
        }
        if (targetY > WorldMap.mapRows * Camera.tileSize - Game.screenHeight) {
            targetY = WorldMap.mapRows * Camera.tileSize - Game.screenHeight;
        }
        this.centerIfMapSmaller();
    }

    /**
     * Runs the smooth {@link #update()} step, then, unless locked and once at
     * least 20 tenths of a second have passed since {@code lastFollowTime},
     * recomputes the target from the followed sprite: X from the sprite X plus
     * or minus followOffset depending on its direction, clamped at the map
     * edges, and Y from the sprite's vertical position.
     */
    public final void followTarget() {
        int __g = sGuard; if( __g != sGuard) __g = sGuard;
        update();
        long currentTime = System.currentTimeMillis() / 100L;
        if (currentTime - this.lastFollowTime >= 20L && !Camera.locked) {
            int absX;

            if (this.followedActor.previousState == 0) {
                absX = ((Drawable) this.followedActor).posX * ScreenBase.cellSize + Camera.followOffset;
            } else {
                absX = ((Drawable) this.followedActor).posX * ScreenBase.cellSize - Camera.followOffset;
            }
            targetX = absX - Game.centerX;
            targetY = (((Drawable) this.followedActor).posY + this.followedActor.spriteIndex) * ScreenBase.cellSize
                    - (Game.screenHeight - (Game.centerY - Camera.tileSize));

            if (this.followedActor.previousState == Sprite.defaultState) {
                if (((Drawable) this.followedActor).posX * ScreenBase.cellSize < Game.centerX) {
                    targetX = sConstants[0];
                }
            } else if (((Drawable) this.followedActor).posX * ScreenBase.cellSize > WorldMap.mapWidth * Camera.tileSize - Game.centerX) {
                targetX = WorldMap.mapWidth * Camera.tileSize - Game.screenWidth;
            }
            this.centerIfMapSmaller();
        }
    }

    /**
     * Centers the view horizontally when the screen is wider than the map, and
     * vertically when the screen is taller than the map, the current level's
     * type matches and the level has no current event.
     */
    public final void centerIfMapSmaller() {
        int __g = sGuard; if( __g != sGuard) __g = sGuard;
        if (WorldMap.levelId >= 0 && WorldMap.levelId < WorldMap.tileTransitions.length
                && WorldMap.tileTransitions[WorldMap.levelId] == sConstants[10] && WorldMap.currentEvent == null
                && Game.screenHeight > WorldMap.mapRows * Camera.tileSize) {
            cameraY = targetY = -(Game.screenHeight - WorldMap.mapRows * Camera.tileSize) / sConstants[2];
        }
        if (Game.screenWidth > WorldMap.mapWidth * Camera.tileSize) {
            cameraX = targetX = -(Game.screenWidth - WorldMap.mapWidth * Camera.tileSize) / sConstants[2];
        }
    }

    /**
     * Sets the horizontal scroll limit for a map of the given width (in tiles).
     */
    public final void setBounds(int mapWidth) {
        this.maxX = mapWidth * WorldMap.cellSizeValue * ScreenBase.cellSize - Game.screenWidth;
        if (this.maxX < 0) {
            this.maxX = 0;
        }
    }

    /**
     * Snaps the camera position immediately to the current target.
     */
    public final void snapToTarget() {
        int __g = sGuard; if( __g != sGuard) __g = sGuard;
        cameraX = targetX;
        cameraY = targetY;
    }

    /**
     * Acceleration-smoothed movement toward the target.
     * Adds the shifted distance to the target to an accumulator each frame,
     * moves the camera by the accumulator's high part and keeps its low part.
     * Clamps the position to the map bounds.
     */
    public final void update() {
        int __g = sGuard; if( __g != sGuard) __g = sGuard;
        if( !Camera.fixed) {
            if (cameraX != targetX) {
                accelerationX = targetX - cameraX << sConstants[3];
                velocityX += accelerationX;
                cameraX += velocityX >> sConstants[8];
                velocityX &= sConstants[9];

                if (cameraX < 0) {
                    cameraX = sConstants[0];
                }
                if (cameraX > this.maxX) {
                    cameraX = this.maxX;
                }
            }
        } else {
            if (cameraX < 0) {
                cameraX = sConstants[0];
            }
            if (cameraX > WorldMap.mapWidth * WorldMap.cellSizeValue * ScreenBase.cellSize - Game.screenWidth) {
                cameraX = WorldMap.mapWidth * WorldMap.cellSizeValue * ScreenBase.cellSize - Game.screenWidth;
            }
        }
        if (cameraY != targetY) {
            accelerationY = targetY - cameraY << sConstants[3];
            velocityY += accelerationY;
            cameraY += velocityY >> sConstants[8];
            velocityY &= sConstants[9];
            if (cameraY > this.maxY) {
                cameraY = this.maxY;
            }
        }
    }    private static int[] sConstants;
    private static String sStrings;
    static {
        initStrings();
        initConstants();
        fixed = (sConstants[0] != 0);
    }

    private static void initStrings() {
        int __g = sGuard;
        if (__g != sGuard)
            __g = sGuard;
        sStrings = decodeString(new byte[] {});
    }

    private static void initConstants() {
        int __g = sGuard;
        if (__g != sGuard)
            __g = sGuard;
        String __s = sStrings;
        int __n = __s.length() / 4;
        sConstants = new int[__n];
        for (int __i = 0; __i < __n; __i++)
            sConstants[__i] = (__s.charAt(__i * 4) << 24) | (__s.charAt(__i * 4 + 1) << 16)
                    | (__s.charAt(__i * 4 + 2) << 8) | __s.charAt(__i * 4 + 3);
    }

    private static String decodeString(byte[] data) {
        int __g = sGuard;
        if (__g != sGuard)
            __g = sGuard;
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[] {};
        for (int i = 0; i < len; i++) {
            out[i] = (byte) ((((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF))
                    - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        int hash = 0;
        for (int i = 0; i < len; i++) {
            hash = (hash * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        if (hash != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF)))
            return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }}
