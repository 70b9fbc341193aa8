/*
 * Output stream that writes to a buffered file and, when maxSize is positive, starts a new file
 * each time the current one reaches maxSize bytes. A run of '?' in the name template, if not at
 * its first character, is replaced by a zero-padded counter, so each rotation opens the next
 * numbered file. fileIndex counts how many such names were generated.
 */
package CalriRex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class RotatingFileOutputStream extends OutputStream
{
  OutputStream stream = null;
  private boolean overwrite = false;
  private String fileName = ""; //store file name, because it will be modified if rotate logs is turned on
  private long maxSize = 0;
  private long bytesWritten = 0;
  private int fileIndex = 0;

  public RotatingFileOutputStream(String fileName, long maxSize, boolean overwrite) throws CodedException
  {
    this.maxSize = maxSize;
    this.fileName = fileName;
    this.overwrite = overwrite;
    openFile(fileName);
  }

  private void openFile(String fileName) throws CodedException
  {
    //close previous file
    try
    {
      if (stream != null)
        stream.close();
    }
    catch(IOException ioe)
    {
      throw new CodedException(304, "Error closing file \"" + fileName + "\".");
    }

    bytesWritten = 0;
    //determine the actual filename
    if (maxSize > 0 && fileName.indexOf("?") > 0)
    {
      // For example, template "app???.log" with fileIndex 7 becomes "app007.log". An index wider
      // than the run, such as 1234, is written in full as "app1234.log".
      int qindex = fileName.indexOf("?");
      int qc = 0;
      for (int i = qindex; i < fileName.length(); i++)
        if (fileName.charAt(i) == '?')
          qc++;
        else
          break;

      String idx = "" + fileIndex;
      while (qc > idx.length())
        idx = "0" + idx;

      fileName = fileName.substring(0, qindex) + idx + fileName.substring(qindex + qc);
      fileIndex++;
    }
    //check if file exists
    File file = new File(fileName);
    boolean exists = file.exists();

    // Without a '?', the same name is reopened on rotation. With overwrite false it throws here;
    // with overwrite true, FileOutputStream truncates the file.
    if (!overwrite && exists)
      throw new CodedException(8, "File \"" + fileName + "\" exists and Overwrite is set to false.");
    else
    {
      try
      {
        stream = new BufferedOutputStream(new FileOutputStream(fileName));
      }
      catch (IOException ioe)
      {
        throw new CodedException(3, "Cannot create file \"" + fileName + "\".");
      }

    }
  }

  @Override
  public void write(byte[] b)throws IOException
  {
    write(b, 0, b.length);
  }

  @Override
  public void write(byte[] b, int off, int len)throws IOException
  {
    if (b == null)
    {
      throw new NullPointerException();
    }
    else if ((off < 0) || (off > b.length) || (len < 0) ||
             ((off + len) > b.length) || ((off + len) < 0))
    {
      throw new IndexOutOfBoundsException();
    }
    else if (len == 0)
    {
      return;
    }
    while (len > 0)
    {
      // Each chunk is capped at the room left in the current file. For example, with maxSize 100,
      // 90 bytes written and 25 requested, the stream writes 10 bytes, rotates, then writes 15.
      int c = len;
      if (maxSize > 0) //log rotation is on
        c = (int)Math.min(len, (maxSize - bytesWritten));
      stream.write(b, off, c);
      off += c;
      len -= c;
      bytesWritten += c;
      // Rotation happens as soon as a file is full, even after the last chunk, so an empty next
      // file may be opened.
      if (maxSize > 0 && (bytesWritten >= maxSize)) //log rotation is on and current file needs to be rotated
        openFile(fileName);
    }
  }

  @Override
  public void flush() throws IOException
  {
    stream.flush();
  }

  @Override
  public void close() throws IOException
  {
    stream.close();
  }

  @Override
  public void write(int b) throws CodedException
  {
    // Single-byte writes rotate before writing instead, which covers a file already filled by
    // earlier writes.
    if (maxSize > 0 && (bytesWritten >= maxSize))
      openFile(fileName);
    try
    {
      stream.write(b);
    }
    catch (IOException ioe)
    {
      throw new CodedException(3, "Cannot create file \"" + fileName + "\".");
    }
    bytesWritten += 1;
  }


  public int getFileIndex()
  {
    return fileIndex;
  }
}
