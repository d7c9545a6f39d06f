package unnamed;

/**
 * A quest reward entry; the loader keeps none of its data.
 */
public final class JobReward {
}
