package owners;

/**
 * The owner of a SlotTable.
 */
public interface SlotOwner {
}
