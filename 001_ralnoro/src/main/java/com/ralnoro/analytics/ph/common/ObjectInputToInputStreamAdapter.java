package com.ralnoro.analytics.ph.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;

/**
 *  Wrapper adapter for ObjectInput as InputStream
 */
public class ObjectInputToInputStreamAdapter extends InputStream
{
   /**
    * Every call delegates without buffering, so closing this stream closes the wrapped
    * ObjectInput.
    */
   private ObjectInput m_objectInput;

   /**
    *  Constructs a new ObjectInputToInputStreamAdapter that reads
    *  from the specified object.
    *  
    *  @param objectInput ObjectInput to read from
    */
   public ObjectInputToInputStreamAdapter(ObjectInput objectInput)
   {
      // A null argument is accepted here and fails only on the first read.
      m_objectInput = objectInput;
   }
   
   /**
    * no-arg constructor not needed.
    */
   @SuppressWarnings("unused")
   private ObjectInputToInputStreamAdapter()
   {      
   }

   /**
    * @throws IOException
    */
   public int read() throws IOException
   {
      // Returns one byte as 0 to 255, or -1 at end of data, as ObjectInput.read does.
      return m_objectInput.read();
   }
   
   /**
    * @throws IOException
    */
   public int available()
      throws IOException
   {
      return m_objectInput.available();
   }
   
   /**
    * @throws IOException
    */
   public void close()
      throws IOException
   {
      m_objectInput.close();
   }
   
   /**
    * @throws IOException
    */
   public int read(byte[] b)
      throws IOException
   {
      return m_objectInput.read(b);
   }
   
   /**
    * @throws IOException
    */
   public int read(byte[] b, int off, int len)
      throws IOException
   {
      return m_objectInput.read(b, off, len);
   }
   
   /**
    * @throws IOException
    */
   public long skip(long n)
      throws IOException
   {
      return m_objectInput.skip(n);
   }
}
