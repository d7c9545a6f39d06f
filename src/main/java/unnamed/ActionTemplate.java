package unnamed;

/**
 * An asset change of a RewardBundle, which the game does not support.
 */
public final class ActionTemplate {
}
