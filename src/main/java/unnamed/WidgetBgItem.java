package unnamed;

/**
 * One entry of the widget background picker: a background kind (key, drawable) or one tint
 * (value) of it. A fixed-style background takes no tint.
 */
public final class WidgetBgItem {

    public final String key;
    /**
     * An ARGB colour whose alpha is the background's transparency. For a kind it is the default
     * tint.
     */
    public final int value;
    public final boolean fixedStyle;
    /**
     * All fields are final; a change of kind makes new items.
     */
    public final int drawableRes;

    public WidgetBgItem(String key, int value, boolean fixedStyle, int drawableRes) {
        this.key = key;
        this.value = value;
        this.fixedStyle = fixedStyle;
        this.drawableRes = drawableRes;
    }
}
