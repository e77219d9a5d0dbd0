package app.pool;

/**
 * One entry of a SlotTable.
 */
public final class SlotEntry {
}
