package app.pool;

import owners.SlotOwner;

/**
 * An owner together with two arrays of the same size, one of values and one of entries, and a
 * position counter.
 */
public final class SlotTable {
    public final Object[] values;
    public final SlotOwner owner;
    public final SlotEntry[] entries;
    /**
     * Starts at 0. Both arrays are built with the same size, so one position indexes each.
     */
    public int cursor;

    /** @param size length of both arrays */
    public SlotTable(int size, SlotOwner owner) {
        this.owner = owner;
        values = new Object[size];
        entries = new SlotEntry[size];
    }
}
