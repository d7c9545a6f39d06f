/*
 * One shared constant array of the message-placement letters.
 */
package unnamed;

/**
 * Leading characters that place a script message: 'D' in the dialog box at the bottom, 'T' in a
 * box at the top. A message without one is centred.
 */
public interface Characters {
    char[] prefixChars = { 'D', 'T' };
}
