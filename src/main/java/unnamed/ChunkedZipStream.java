/*
 * Presents data held in fixed-size chunks as one sequential InputStream, and can inflate the first
 * zip entry of that data into a file. Subclasses set bufferSize and implement readChunk. readAt
 * splits a byte offset into a chunk index and an offset inside that chunk, then walks forward
 * chunk by chunk. The single-byte and array read methods advance a shared position through it.
 * unpackTo wraps this stream in buffered and zip readers, so it reads from the current position.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public abstract class ChunkedZipStream
  extends InputStream
{
  /**
   * Chunk size used by readAt and also the buffer size in unpackTo, so subclasses must set it to a
   * positive value before reading.
   */
  protected int bufferSize;
  protected int dataSize;
  /**
   * Absolute byte offset of the next read, shared by read(), read(byte[]) and skip.
   */
  private int position = 0;
  
  public int getDataSize()
  {
    return this.dataSize;
  }
  
  /**
   * Picks a name in dir from the nanosecond clock, retrying while a file of that name exists; the
   * file itself is not created. If naming throws, it falls back to createTempFile, which does
   * create the file, and then to a fixed name.
   */
  public static File getTempFile(File dir)
  {
    File tempFile;
    try
    {
      do
      {
        String name = Long.toString(System.nanoTime());
        tempFile = new File(dir, name);
      } while (tempFile.exists());
    }
    catch (Exception nameError)
    {
      try
      {
        tempFile = File.createTempFile("lib", ".so", dir);
      }
      catch (Exception createError)
      {
        try
        {
          tempFile = new File(dir, "libnative_tmp.so");
        }
        catch (Exception fallbackError)
        {
          Logger.e("Assertion wtf");
          tempFile = null;
        }
      }
    }
    return tempFile;
  }
  
  /**
   * Copies only the first zip entry into file. After logging, it returns false when the data has
   * no entry or any step throws.
   */
  public boolean unpackTo(File file)
  {
    boolean success = true;
    ZipInputStream zipIn = null;
    BufferedInputStream bufferedIn = null;
    FileOutputStream out = null;
    try
    {
      // BufferedInputStream rejects a size of zero or less, so bufferSize must already be positive
      // here.
      bufferedIn = new BufferedInputStream(this, this.bufferSize);
      zipIn = new ZipInputStream(bufferedIn);
      out = new FileOutputStream(file);
      byte[] buffer;
      // getNextEntry positions the reader at the first entry, and the loop below then reads that
      // entry's bytes until read returns -1.
      if (zipIn.getNextEntry() == null) {
        throw new Exception("Zip stream error");
      }
      buffer = new byte[this.bufferSize];
      for (;;)
      {
        int read = zipIn.read(buffer);
        if (read <= 0) {
          break;
        }
        out.write(buffer, 0, read);
      }
      if ((file == null) || (!file.exists())) {
        throw new Exception("File not found");
      }
    }
    catch (Exception error)
    {
      Logger.log("Error unpacking ib stream", error);
      success = false;
    }
    finally
    {
      if (bufferedIn != null) {
        try
        {
          bufferedIn.close();
        }
        catch (Exception closeError)
        {
          Logger.log("Error unpacking ib stream", closeError);
        }
      }
      if (out != null) {
        try
        {
          out.close();
        }
        catch (Exception closeError)
        {
          Logger.log("Error unpacking ib stream", closeError);
        }
      }
      if (zipIn != null) {
        try
        {
          zipIn.close();
        }
        catch (Exception closeError)
        {
          Logger.log("Error unpacking ib stream", closeError);
        }
      }
    }
    return success;
  }
  
  /**
   * Reads len bytes starting at binaryOffset into bufferArray from index 0, passing the running
   * count as the buffer offset, and returns how many it got. With bufferSize 100, offset 250 and
   * len 80, it reads 50 bytes from chunk 2 at offset 50, then 30 bytes from chunk 3 at offset 0.
   */
  private int readAt(byte[] bufferArray, int binaryOffset, int len)
  {
    int chunkIndex = binaryOffset / bufferSize;
    // offset inside the first chunk
    int chunkOffset = binaryOffset - bufferSize * chunkIndex;
    int totallyRead = 0;
    
    while (totallyRead < len)
    {
      int currentRead = 0;
      int readLen = 0;
      if (bufferSize - chunkOffset > len - totallyRead) {
        readLen = len - totallyRead;
      } else {
        readLen = bufferSize - chunkOffset;
      }
      currentRead = readChunk(chunkIndex, bufferArray, chunkOffset, readLen, totallyRead);
      // check for end of the stream
      if (currentRead == 0) break;
      totallyRead += currentRead;
      chunkOffset = 0;
      chunkIndex += 1;
    }
    return totallyRead;
  }
  
  public int available()
  {
    return 0;
  }
  
  public void close()
    throws IOException
  {
    super.close();
  }
  
  public void mark(int readLimit) {}
  
  public boolean markSupported()
  {
    return false;
  }
  
  public int read()
  {
    byte[] single = new byte[1];
    // -1 past the end, where readAt reads nothing
    if (readAt(single, this.position++, 1) == 0) {
      return -1;
    }
    return single[0] & 0xFF;
  }
  
  /**
   * Fills the whole array from the current position and advances position by the count. Reading 0
   * bytes into a non-empty array means end of stream and gives -1, while an empty array gives 0.
   */
  public int read(byte[] buffer)
  {
    int read = readAt(buffer, this.position, buffer.length);
    this.position += read;
    return read == 0 && buffer.length > 0 ? -1 : read;
  }
  
  /**
   * The default InputStream implementation reads one byte at a time through read().
   */
  public int read(byte[] buffer, int offset, int length)
    throws IOException
  {
    return super.read(buffer, offset, length);
  }
  
  public void reset()
    throws IOException
  {
    throw new IOException("Unsupported operation");
  }
  
  /**
   * Moves position by count without checking it against the data and reports the full count as
   * skipped; the sum is cast to int.
   */
  public long skip(long count)
  {
    this.position = ((int)(this.position + count));
    return count;
  }
  
  /**
   * readAt passes the chunk index, the offset inside that chunk, the byte count wanted and where
   * in buffer to write, and treats a return of 0 as end of data.
   */
  protected abstract int readChunk(int chunkIndex, byte[] buffer, int chunkOffset, int length, int bufferOffset);
}
