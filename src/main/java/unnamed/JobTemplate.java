/*
 * Holds one quest's id, notice flag, name, status and its start and end records.
 */
package unnamed;

/**
 * A quest. status is 0 untaken, 1 taken, 2 finished and 3 given up; notify queues a notice on each
 * change. tracker is reset when the quest is finished.
 */
public final class JobTemplate {
    public int id;
    public int notify;
    public String name;
    public int status;
    public Variable tracker;
    public JobStart start;
    public JobEnd end;

    /**
     * The description is read and not kept.
     */
    public JobTemplate(final int id, final int notify, final String name, final String description) {
        this.id = id;
        this.notify = notify;
        this.name = name;
        // The tracker variable is built from the quest's name and 0, so every new quest begins
        // with a zeroed tracker.
        this.tracker = new Variable(name, 0);
    }
}
