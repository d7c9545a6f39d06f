/*
 * Groups the conditions checked and the actions run when a quest starts.
 */
package unnamed;

public final class JobStart {
    public JobCondition[] conditions;
    public JobAction[] actions;
}
