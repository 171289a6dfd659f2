/*
 * Three match modes, ANY, WORD and EXACT, with no behavior attached.
 */
package tiny.lib.misc.app;

public enum MatchMode {

    ANY, WORD, EXACT

}
