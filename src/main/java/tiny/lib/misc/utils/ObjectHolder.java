/*
 * Wraps one replaceable Object; hashCode delegates to the value, or uses the holder's identity
 * hash when the value is null, while equals stays identity-based.
 */
package tiny.lib.misc.utils;

public final class ObjectHolder
{
  public Object value;

  public ObjectHolder(Object value)
  {
    this.value = value;
  }

  public final Object getValue()
  {
    return this.value;
  }

  public final void setValue(Object value)
  {
    this.value = value;
  }

  public final String toString()
  {
    return this.value == null ? "null" : this.value.toString();
  }

  public final int hashCode()
  {
    return this.value == null ? super.hashCode() : this.value.hashCode();
  }
}
