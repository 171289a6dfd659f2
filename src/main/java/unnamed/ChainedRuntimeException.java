/*
 * Unchecked exception that carries a detail message and wraps an underlying cause.
 */
package unnamed;

public final class ChainedRuntimeException 
  extends RuntimeException 
{

  public ChainedRuntimeException()
  {
  }

  public ChainedRuntimeException(String detailMessage, Throwable throwable)
  {
    super(detailMessage, throwable);
  }

}
