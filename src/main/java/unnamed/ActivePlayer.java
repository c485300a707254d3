package unnamed;

/** What the production planner (SlotPlanner) and the HUD read about the player's stock. */
public final class ActivePlayer {

    /** Shows the event counter line in the HUD (MainHud). */
    public static boolean enabled;

    private ActivePlayer() {
    }

    /** A recipe that needs no parts: it can always be produced. */
    public static boolean isSelfSupplied(GameFacade3 facade, int id) {
        short[] parts = facade.getShortEntries(id);
        // The item needs a recipe entry and a null or empty parts list; a missing entry is false.
        return facade.hasShortEntry(id) && (parts == null || parts.length == 0);
    }

    /** The amount of the item held, or -1 when none is held. */
    public static int lookupLevel(int owner, int id) {
        // owner is not read. An amount of 0 is reported as -1, the same as none.
        int amount = GameFacade5.instance.findRecordAmount(id);
        return amount > 0 ? amount : -1;
    }
}
