/*
 * Reader that streams the concatenation of the strings an iterator yields, fetching the next
 * string only when the current one is used up. currentChunk, chunkLength and chunkOffset track the
 * string in progress, and a null element counts as empty. Closing drops the iterator so later
 * reads throw IOException. Reads hold the Reader lock.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

/**
 * Iterator reader.
 */
public final class IteratorReader
  extends Reader
{
  private Iterator        chunks;
  private String          currentChunk;
  private int             chunkLength;
  private int             chunkOffset;    
  
  /**
   * @param chunks iterator over the strings to read
   */
  public IteratorReader(Iterator chunks)
  {
    this.chunks = chunks;
  }
  
  /**
   * {@inheritDoc} 
   */
  @Override
  public final void close()
  {
    chunks = null;    
  }
  
  private void ensureOpen() throws IOException
  {
    if (chunks == null)   
      throw new IOException("IteratorReader is closed");     
  }

  /**
   * Moves to the next string and resets the offset. Returns false at the end of the iterator or
   * after close, leaving no current chunk.
   */
  private boolean nextChunk()
  {
    if (chunks != null)
    {
      chunkLength = chunkOffset = 0;
      if (chunks.hasNext())
      {
        currentChunk = (String)chunks.next();
        chunkLength = (currentChunk != null)? currentChunk.length() : 0;
        return true;
      }
      else
      {
        currentChunk = null;
        chunkLength = 0;
        chunkOffset = 0;
      } 
    }
      
    return false;
  }
  
  /**
   * {@inheritDoc} 
   */
  public final boolean markSupported()
  {
    return false;
  }
  
  /**
   * {@inheritDoc} 
   */
  public final int read() 
    throws IOException
  {
    synchronized (lock) 
    {
      ensureOpen();
      
      // Skips empty and null strings until one has a character left or the iterator ends.
      do
      {
        if (chunkOffset < chunkLength)
          return currentChunk.charAt(chunkOffset++);
      } while(nextChunk());
      
      return -1;
    }    
  }
  
  /**
   * {@inheritDoc} 
   */
  @Override
  public final int read(char cbuf[], int off, int len)
    throws IOException
  {
    synchronized (lock) 
    {
      ensureOpen();
      
      int cbuflen = cbuf.length;
      
      // (off | len) is negative when either of them is negative.
      if (((off | len) < 0) || (off > cbuflen) || (cbuflen - off < len))
      {
        String error = String.format("Array out of bound: %d, %d, %d", cbuflen, off, len);
        throw new IndexOutOfBoundsException(error);
      }
  
      if (len == 0)
        return 0;
      
      // Each call copies from at most one string, so it can return fewer than len chars; chunks ab
      // and cde with len 4 give 2 chars, then 3.
      do
      {
        if (chunkOffset < chunkLength)
        {
          int e = (chunkOffset + len) > chunkLength? chunkLength : chunkOffset + len;
          currentChunk.getChars(chunkOffset, e, cbuf, off);
          len = e - chunkOffset; 
          chunkOffset = e;
          
          return len;
        }
                
      } while(nextChunk());
            
      return -1;
    }
  }
  
  /**
   * {@inheritDoc} 
   */
  @Override
  public final boolean ready()
    throws IOException
  {
    synchronized (lock) 
    {
      ensureOpen();
      return true;
    }
  }
}
