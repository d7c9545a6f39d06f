/*
 * Lets a script reader know how many string operands and int operands follow each opcode.
 */
package unnamed;

/**
 * Operand counts of each script opcode: strings, then ints. -1 means the count varies and is
 * stored in the file before the operands. Opcodes 25, 29, 51, 55 and 71 do nothing and take none.
 */
public interface OpcodeTable {
    /**
     * Indexed by opcode, 0 to 74: opcode 4 carries a varying number of strings and no ints, and
     * opcode 24 takes one string.
     */
    int[] stringCounts = {
        1, 1, 1, 1, -1, 0, 0, 0, 0, 1,      // 0-9
        0, 2, 0, 0, 0, -1, 0, 3, 0, 0,      // 10-19
        0, 0, 0, 0, 1, 0, 0, 1, 0, 0,       // 20-29
        1, 0, 0, 0, 0, 1, 0, 0, 1, 0,       // 30-39
        1, 0, 0, 0, 0, 0, 0, 0, 0, 0,       // 40-49
        0, 0, 0, 0, 0, 0, 0, 1, 0, 2,       // 50-59
        1, 1, 1, 0, 1, 1, 0, 1, 0, 2,       // 60-69
        0, 0, 0, 1, 1 };                    // 70-74
    /**
     * Same indexing: opcode 24 takes 8 ints and opcode 19 a stored count. Both arrays keep 75
     * entries so that every opcode has a pair.
     */
    int[] intCounts = {
        1, 2, 2, 2, 0, 3, 3, 2, 3, 2,       // 0-9
        0, 0, 0, 1, 1, 0, 0, 0, 0, -1,      // 10-19
        1, 1, 1, 3, 8, 0, 2, 2, 2, 0,       // 20-29
        2, 1, 1, 0, 1, 1, 0, -1, 6, 3,      // 30-39
        1, 0, 2, 1, 2, 1, 3, 1, 1, 1,       // 40-49
        3, 0, 0, 2, 0, 0, 0, 11, 1, 5,      // 50-59
        1, 0, 0, 0, 1, 1, 0, 0, 2, 1,       // 60-69
        1, 0, 4, 2, 0 };                    // 70-74
}
