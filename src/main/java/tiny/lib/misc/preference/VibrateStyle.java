/*
 * Lists the two vibration styles; VibrateType's parser only ever sets Simple.
 */
package tiny.lib.misc.preference;

public enum VibrateStyle {
	Simple, Pattern;
}
