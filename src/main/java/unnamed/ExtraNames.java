/*
 * A shared constant array of the two extra variable names.
 */
package unnamed;

/**
 * Global script variables that exist from the start, at 0, beside ChoiceLabels.labels.
 */
public interface ExtraNames {
    String[] names = { "diem", "lan" };
}
