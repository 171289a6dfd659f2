/*
 * The four scroll modes passed to ScrollController.setScrollMode.
 */
package unnamed;

public enum ScrollMode {
	None, ScrollOnly, ScrollTouch, Always;
}
