package unnamed;

/**
 * A pending entry of a RewardBundle, not handled yet.
 */
public final class PendingEntry {
}
