/*
 * Holds the run state of one script owned by a GameObject: per-block integer and string operand
 * tables, a label table of ScriptEntry positions, variable lists and run flags. Operands of
 * currentBlock are read through resolveValue, isFlagSet and getString. pushChoices and popChoices
 * save and restore the choices list on a stack, so each pop needs an earlier push.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class ScriptContext {

    public Vector localChoices;
    public Vector choices;
    private Stack choiceStack;
    public Hashtable labels;
    public int[][] codes;
    public String[][] strings;
    public short[] opcodes;
    public GameObject owner;
    public long delay;
    public boolean delaying;
    public boolean running;
    public boolean loopEnabled;
    public boolean skipGates;
    public boolean waiting;
    public int currentBlock;
    public int blockCount;

    public ScriptContext(GameObject owner) {
        this.localChoices = new Vector();
        this.choices = new Vector();
        this.choiceStack = new Stack();
        this.labels = new Hashtable();
        this.owner = owner;
    }

    /**
     * Jumps to the block recorded under the label "main", or to block 0 when no such label exists.
     */
    public final void resetToMain() {
        ScriptEntry entry;
        if ((entry = (ScriptEntry) this.labels.get("main")) == null) {
            this.currentBlock = 0;
            return;
        }
        this.currentBlock = entry.blockIndex;
    }

    /**
     * Lists the current block's numbers and then its quoted strings; codes and strings must
     * already be filled for currentBlock.
     */
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Chi\u0309 s\u1ed1:");
        for (int i = 0; i < this.codes[this.currentBlock].length; ++i) {
            buf.append(this.codes[this.currentBlock][i]);
            buf.append(" ");
        }
        for (int i = 0; i < this.strings[this.currentBlock].length; ++i) {
            buf.append("\"");
            buf.append(this.strings[this.currentBlock][i]);
            buf.append("\"");
            buf.append(" ");
        }
        return buf.toString();
    }

    // Values at or above LOCAL_BASE refer to variables: local ones first, then the current choices.
    public final int resolveValue(int n) {
        int value = this.codes[this.currentBlock][n];
        if (value >= LOCAL_BASE) {
            // Example: value 0x100002 with two local variables gives index 2, which is choices
            // element 0.
            int index = value - LOCAL_BASE;
            if (index < this.localChoices.size()) {
                return ((Variable) this.localChoices.elementAt(index)).getValue();
            }

            return ((Variable) this.choices.elementAt(index - this.localChoices.size())).getValue();
        }
        return value;
    }

    public final boolean isFlagSet(int n) {
        return this.codes[this.currentBlock][n] != 0;
    }

    public final String getString(int n) {
        return this.strings[this.currentBlock][n];
    }

    /**
     * Linear search of the current choices only, not localChoices or saved lists; the first name
     * match wins, otherwise null.
     */
    public final Variable findChoice(String s) {
        for (int i = 0; i < this.choices.size(); ++i) {
            Variable variable;
            if ((variable = (Variable) this.choices.elementAt(i)).name.equals(s)) {
                return variable;
            }
        }
        return null;
    }

    /**
     * The previous list stays intact on the stack, and the script continues with an empty one.
     */
    public final void pushChoices() {
        this.choiceStack.addElement(this.choices);
        this.choices = new Vector();
    }

    public final void popChoices() {
        this.choices.removeAllElements();
        // java.util.Stack.pop throws EmptyStackException when no push preceded it.
        this.choices = (Vector) this.choiceStack.pop();
    }

    /**
     * Operand codes below 0x100000 (1048576) are literal values.
     */
    private static int LOCAL_BASE = 0x100000;
}
