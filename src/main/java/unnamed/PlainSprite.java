package unnamed;

/**
 * Plain sprite. Uses the base class state-based rendering only.
 */
public final class PlainSprite extends SpriteBase {}
