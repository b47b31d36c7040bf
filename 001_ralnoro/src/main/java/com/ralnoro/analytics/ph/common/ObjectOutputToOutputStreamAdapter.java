package com.ralnoro.analytics.ph.common;

import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;

/**
 *  Wrapper adapter for ObjectOutput as an OutputStream
 */
public class ObjectOutputToOutputStreamAdapter extends OutputStream
{
   /**
    * All writes go straight to the wrapped ObjectOutput, so flush and close act on it too.
    */
   private ObjectOutput m_objectOutput;
   
   /**
    *  Constructs a new ObjectOutputToOutputStreamAdapter that writes
    *  to the specified object.
    *  
    *  @param objectOutput ObjectOutput to write to
    */
   public ObjectOutputToOutputStreamAdapter(ObjectOutput objectOutput)
   {
      m_objectOutput = objectOutput;
   }
   
   /**
    * no-arg constructor not needed
    */
   @SuppressWarnings("unused")
   private ObjectOutputToOutputStreamAdapter()
   {      
   }

   /**
    * @throws IOException
    */
   public void close() throws IOException
   {
      m_objectOutput.close();
   }

   /**
    * @throws IOException
    */
   public void flush() throws IOException
   {
      m_objectOutput.flush();
   }

   /**
    * @throws IOException
    */
   public void write(byte[] b) throws IOException
   {
      m_objectOutput.write(b);
   }

   /**
    * @throws IOException
    */
   public void write(byte[] b, int off, int len) throws IOException
   {
      m_objectOutput.write(b, off, len);
   }

   /**
    * @throws IOException
    */
   public void write(int b) throws IOException
   {
      // Only the low eight bits of b are written, as with OutputStream.write(int).
      m_objectOutput.write(b);
   }
   
}
