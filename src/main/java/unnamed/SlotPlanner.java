/*
 * Plans how connection slots are filled with entry ids. buildAllocation takes a demand table of
 * names and amounts and passes each positive, known entry to spreadDemand. spreadDemand walks that
 * entry's parts, records each shortfall as a slot count, and pushes parts with no slot on to the
 * neighbouring entry that outputs them. assignSlots turns these counts and a list of named levels
 * into a vector as long as the states array, then pads it with a filler value. findDonor and
 * findFirstAllocatable search the same part graph for a self-supplied entry, and every method
 * reads the constants table unpacked when the class loads.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Works out how many slots each entry needs from demand tables and fills
 * slot vectors with the resulting entry ids.
 */
public final class SlotPlanner {
    /**
     * Number of slots holding real ids after the latest assignSlots call, counted before filler
     * padding; each call overwrites this shared static.
     */
    static int lastFilled;

    /**
     * Returns a new table that maps a slot (Integer) to a count of needed slots; a null demand
     * gives an empty table. Every name shares one table, so counts for a slot reached from several
     * names add up through addCount.
     */
    public static Hashtable buildAllocation(GameFacade3 facade, Hashtable demand) {
        Hashtable allocation = new Hashtable();
        if (demand != null) {
            Enumeration keys = demand.keys();

            while (keys.hasMoreElements()) {
                String name = (String) keys.nextElement();
                int id = facade.indexOfName(name);
                // Demand values must be Integers: any other type throws ClassCastException, and a
                // null value throws NullPointerException on unboxing.
                int amount = (Integer) demand.get(name);
                // constants[3] is the value indexOfName is compared against for an unknown name,
                // and non-positive amounts are skipped.
                if (id != constants[3] && amount > 0) {
                    spreadDemand(
                            facade,
                            id,
                            amount,
                            allocation,
                            constants[0]);
                }
            }
        }

        return allocation;
    }

    /**
     * Works in two passes that both stop once the vector holds states.length ids, so ids met
     * earlier take the space. The first pass tops up ids from counts; the second walks names in
     * list order. Hashtable enumeration order is unspecified, so the first pass visits ids in no
     * fixed order.
     */
    public static Vector assignSlots(GameFacade3 facade, ConnectionState[] states,
                                     Hashtable counts, Vector names, Hashtable levels, final int filler) {
        Vector slots = new Vector();
        int capacity = states.length;
        Enumeration keys = counts.keys();

        while (keys.hasMoreElements() && slots.size() < capacity) {
            Integer id = (Integer) keys.nextElement();
            int missing;
            // Only the part of a count not yet held by a state is added: a count of 5 with 2
            // matching states gives missing = 3, which fillSlots receives plus constants[7].
            if ((missing = ((Integer) counts.get(id)).intValue() - countAssigned(
                    states, id.intValue())) > 0) {
                fillSlots(
                        slots, id.intValue(), missing + constants[7], capacity);
            }
        }

        int index = constants[0];

        while (index < names.size() && slots.size() < capacity) {
            String name = (String) names.elementAt(index);
            Integer level = (Integer) levels.get(name);
            int entry = facade.indexOfEntry(name);
            // A name is used only when it has a positive level and indexOfEntry finds an entry;
            // otherwise the skip message logs the name, level and entry.
            if (level != null
                    && level.intValue() > 0
                    && entry != constants[3]) {
                // The number of slots comes from the level divided by the entry's weight through
                // ceilDiv, plus the same constants[7] extra used in the first pass.
                int slotCount = ceilDiv(level.intValue(), facade
                        .getEntryWeight(entry)) + constants[7];
                DebugLog.log(
                        new StringBuilder(logHeader).append(
                                name).append(logAfterSource).append(
                                entry).append(logAfterSlot).append(
                                facade.getEntryWeight(entry))
                                .append(logAfterWeight).append(
                                        level).append(logAfterLevel)
                                .append(slotCount).append(
                                        logCountSep).append(
                                        slots.size()).append("/")
                                .append(capacity).toString());
                fillSlots(slots, entry, slotCount, capacity);
            } else {
                DebugLog.log(
                        new StringBuilder(
                                logSkipHeader)
                                .append(name).append(
                                        logSkipAfterSource).append(
                                        level).append(logSkipAfterId)
                                .append(entry).append(
                                        entry == constants[3] ? logSkipSuffix
                                                : "")
                                .toString());
            }

            ++index;
        }

        // Recorded before padding, so callers can tell real ids from filler.
        lastFilled = slots.size();

        // Pads with filler so the result always has exactly one element per state.
        while (slots.size() < capacity) {
            slots.addElement(filler);
        }

        return slots;
    }

    /**
     * The first branch is taken only when timeout is non-negative and timeout times constants[9],
     * minus retries, falls below constants[10]; a negative timeout always takes the second branch.
     */
    static boolean isStalled(ConnectionState state) {
        if (state.timeout >= 0 && state.timeout * constants[9] - state.retries < constants[10]) {
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    /**
     * Returns indexes into states, in ascending order, of free states that can take new work, at
     * most limit minus the states already assigned. If that difference is zero or negative, the
     * array is empty.
     */
    public static int[] collectCandidates(ConnectionState[] states,
                                          Vector names, int limit, Hashtable counts) {
        int assigned = constants[0];
        // Holds every key of counts plus the first limit names; a state whose maxTimeout is found
        // here is passed over.
        Hashtable excluded = new Hashtable();
        Enumeration keys = counts.keys();

        while (keys.hasMoreElements()) {
            excluded.put(keys.nextElement(), Boolean.TRUE);
        }

        int index = constants[0];

        while (index < limit && index < names.size()) {
            excluded.put(names.elementAt(index), Boolean.TRUE);
            ++index;
        }

        index = constants[0];

        while (index < states.length) {
            if (isAssigned(states[index])) {
                ++assigned;
            }

            ++index;
        }

        int needed = limit - assigned;
        Vector candidates = new Vector();
        index = constants[0];

        // A state is accepted only if it is unassigned, its sizeY is below constants[8], its
        // maxTimeout is not excluded and it is not stalled.
        while (index < states.length && candidates.size() < needed) {
            ConnectionState state;
            if (!isAssigned(state = states[index])
                    && state.sizeY < constants[8]
                    && !excluded.containsKey(state.maxTimeout)
                    && !isStalled(state)) {
                candidates.addElement(index);
            }

            ++index;
        }

        int[] result = new int[candidates.size()];
        index = constants[0];

        while (index < result.length) {
            result[index] = ((Integer) candidates.elementAt(index))
                    .intValue();
            ++index;
        }

        return result;
    }

    /**
     * Scans slot numbers from constants[0] up to constants[2] and returns the first occupied slot
     * whose id matches. An enabled slot is compared by its linked id, any other slot by its own
     * number. With no match it returns constants[3], which callers check for.
     */
    public static int findSlotFor(GameFacade3 facade, int id) {
        for (int slot = constants[0]; slot < constants[2]; ++slot) {
            if (facade.hasEntry(slot)
                    && (facade.isEntryEnabled(slot) ? facade.getLinkedId(slot) : slot) == id) {
                return slot;
            }
        }

        return constants[3];
    }

    /**
     * Returns the first entry, in getEntryIds order, whose output id equals id, or constants[3] if
     * none does.
     */
    public static int findNeighbor(GameFacade3 facade, int id) {
        int[] entryIds = facade.getEntryIds();

        for (int i = constants[0]; i < entryIds.length; ++i) {
            if (facade.getOutputId(entryIds[i]) == id) {
                return entryIds[i];
            }
        }

        return constants[3];
    }

    /**
     * Returns the donor for the first demanded name, in enumeration order, that resolves to an
     * entry, has a positive amount and yields a donor.
     */
    public static int findFirstAllocatable(GameFacade3 facade, Hashtable demand) {
        if (demand != null) {
            Enumeration keys = demand.keys();

            while (keys.hasMoreElements()) {
                String name = (String) keys.nextElement();
                int id;
                int donor;
                if ((id = facade.indexOfName(name)) != constants[3]
                        && ((Integer) demand.get(name)).intValue() > 0
                        && (donor = findDonor(facade, id, constants[0])) != constants[3]) {
                    return donor;
                }
            }
        }

        return constants[3];
    }

    /**
     * Searches depth first. A self-supplied id is its own donor. Otherwise it follows each part
     * held below its required amount to the entry that outputs it, recursing one level deeper each
     * time. A direct self-reference is skipped; longer cycles end at the constants[5] depth limit.
     */
    static int findDonor(GameFacade3 facade, int id, int depth) {
        if (ActivePlayer.isSelfSupplied(facade, id)) {
            return id;
        } else if (depth >= constants[5]) {
            return constants[3];
        } else {
            short[] parts = facade.getShortEntries(id);
            short[] amounts = facade.getEntryAmounts(id);
            int index = constants[0];

            while (parts != null && amounts != null && index < parts.length
                    && index < amounts.length) {
                int neighbor;
                int donor;
                if (resolveLevel(facade, parts[index]) < amounts[index]
                        && (neighbor = findNeighbor(facade, parts[index])) != constants[3]
                        && neighbor != id
                        && (donor = findDonor(facade, neighbor, depth + constants[1])) != constants[3]) {
                    return donor;
                }

                ++index;
            }

            return constants[3];
        }
    }

    /**
     * Shortfall per part is amount times multiplier minus the current level. For example, amount
     * 2, multiplier 3 and level 4 give a shortfall of 2. A part held in a slot adds
     * ceilDiv(shortfall, slot weight) to that slot; any other part hands the shortfall on as the
     * multiplier for its producing neighbour.
     */
    public static void spreadDemand(GameFacade3 facade, int id, int multiplier,
                                    Hashtable allocation, final int depth) {
        short[] parts = facade.getShortEntries(id);
        short[] amounts = facade.getEntryAmounts(id);
        // The depth test allows depth equal to constants[5], and missing part or amount arrays end
        // the walk.
        if (parts != null && amounts != null && multiplier > 0 && depth <= constants[5]) {
            int index = constants[0];

            while (index < parts.length && index < amounts.length) {
                int shortfall;
                if ((shortfall = amounts[index] * multiplier - resolveLevel(
                        facade, parts[index])) > 0) {
                    int slot;
                    if ((slot = findSlotFor(facade, parts[index])) != constants[3]) {
                        addCount(allocation, slot, ceilDiv(shortfall, facade
                                .getEntryWeight(slot)));
                    } else {
                        int neighbor;
                        if ((neighbor = findNeighbor(facade, parts[index])) != constants[3]
                                && neighbor != id) {
                            spreadDemand(
                                    facade,
                                    neighbor, shortfall, allocation, depth + constants[1]);
                        }
                    }
                }

                ++index;
            }
        }
    }

    /**
     * The first branch is taken when sizeY is below constants[6] and maxTimeout differs from
     * constants[3]; the state must not be null.
     */
    public static boolean isAssigned(ConnectionState state) {
        if (state.sizeY < constants[6] && state.maxTimeout != constants[3]) {
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    /**
     * Uses the same sizeY test as isAssigned but also needs maxTimeout to equal id, and skips null
     * elements.
     */
    static int countAssigned(ConnectionState[] states, int id) {
        int count = constants[0];

        for (int i = constants[0]; i < states.length; ++i) {
            if (states[i] != null
                    && states[i].maxTimeout == id
                    && states[i].sizeY < constants[6]) {
                ++count;
            }
        }

        return count;
    }

    /**
     * An absent key starts from constants[0], so repeated calls add up.
     */
    static void addCount(Hashtable counts, int key, int amount) {
        Integer boxedKey = key;
        Integer current = (Integer) counts.get(boxedKey);
        counts.put(boxedKey, new Integer((current == null ? constants[0] : current.intValue()) + amount));
    }

    /**
     * Appends id up to count times but never past capacity; a count of zero or less adds nothing.
     */
    static void fillSlots(Vector slots, int id, int count, int capacity) {
        for (int i = constants[0]; i < count && slots.size() < capacity; ++i) {
            slots.addElement(id);
        }
    }

    /**
     * A non-positive value returns constants[0] at once, and a non-positive divisor is replaced by
     * constants[1], so division by zero cannot occur.
     */
    public static int ceilDiv(int value, int divisor) {
        if (value <= 0) {
            return constants[0];
        }
        int safeDivisor = divisor > 0 ? divisor : constants[1];
        return (value + safeDivisor - constants[1]) / safeDivisor;
    }

    /**
     * Decodes an obfuscated string; the last two bytes hold a checksum and an
     * empty string is returned when it does not match.
     */
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};

        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte) (((data[i] ^ i * 13)
                    & 0xFF ^ key[i * 7 + 3 & 15] & 0xFF) - (key[i & 15] & 0xFF) & 0xFF);
        }

        int checksum = 0;

        // A rolling multiply-by-31 sum kept to 16 bits, compared with the last two bytes read
        // big-endian.
        for (int i = 0; i < length; ++i) {
            checksum = checksum * 31 + (decoded[i] & 0xFF) & 0xFFFF;
        }

        if (checksum != ((data[length] & 0xFF) << 8 | data[length + 1] & 0xFF)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Message fragments joined into the assignSlots debug log lines.
     */
    private static String logHeader = decodeString(new byte[]{-56,
            110, 110, -92, -106, 41, 4, -8, 56, 0, 87, 25});
    private static String logAfterSource = decodeString(new byte[]{});
    private static String logAfterSlot = decodeString(new byte[]{50,
            77, 15, 87, 115, 120, -52, -15, 56, 0, 27, -59});
    private static String logAfterWeight = decodeString(new byte[]{});
    private static String logAfterLevel = decodeString(new byte[]{});
    private static String logCountSep = decodeString(new byte[]{38, -16,
            -116, 91, -106, -120, 125, 70, -6, 0, -96, 70, -55, 102, -33, -98, 85});
    private static String logSkipHeader = decodeString(new byte[]{-56,
            110, 110, -92, -106, 41, 4, -8, 56, 0, -65, -49, -69, 72, -33,
            116, 41, 94, -32, -35, -41});
    private static String logSkipAfterSource = decodeString(new byte[]{});
    private static String logSkipAfterId = decodeString(new byte[]{50,
            77, 71, -109, -106, 41, -85, -95, -64, 0, 28, 88});
    private static String logSkipSuffix = decodeString(new byte[]{});
    /** Source of the packed int constants, four chars per value. */
    private static String constantTableSource = decodeString(new byte[]{6,
            45, 48, 119, -74, -60, -20, 0, 95, 32, -35, -100, -93, -72, 32,
            34, -101, 60, 13, -26, -122, -108, -68, -105, 15, 16, 13, 61,
            -106, 23, -49, -71, -90, -115, -112, -111, 86, 100, 76, -92, 63,
            64, 125, 10, -58, 39, 31, 97, 76, -15});

    /** Int constants unpacked from constantTableSource by initConstants(). */
    private static int[] constants;
    static {
        // Static initialisers run in textual order, so this block runs after constantTableSource
        // is assigned; moving it earlier would read null.
        initConstants();
    }
    private static void initConstants() {
        String source = constantTableSource;
        // Each int packs four chars, high to low; chars left over past a multiple of four are
        // ignored.
        int count = source.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            constants[i] = (source.charAt(i * 4) << 24)
                    | (source.charAt(i * 4 + 1) << 16)
                    | (source.charAt(i * 4 + 2) << 8)
                    | source.charAt(i * 4 + 3);
        }
    }

    /**
     * Ids below constants[4] are looked up in the first bank, others in the current state; a
     * negative result is returned as constants[0].
     */
    public static int resolveLevel(GameFacade3 facade, int id) {
        int level;
        if ((level = ActivePlayer.lookupLevel(id < constants[4] ? facade.getFirstBank() : facade
                .getCurrentState(), id)) < 0) {
            return constants[0];
        }
        return level;
    }
}
