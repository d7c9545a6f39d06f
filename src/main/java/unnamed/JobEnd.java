/*
 * Groups what a quest checks, does and gives when it ends.
 */
package unnamed;

public final class JobEnd {
    public JobCondition[] conditions;
    public JobAction[] actions;
    public JobReward[] rewards;
    public int value;
}
