/*
 * Targets RGB565 with 16-bit depth, no stencil, and no renderable-type constraint.
 */
package unnamed;

public final class Rgb565ConfigChooser extends ComponentSizeConfigChooser {
	public Rgb565ConfigChooser() {
		super(16, 0, -1);
		redSize = 5;
		greenSize = 6;
		blueSize = 5;
	}
}
