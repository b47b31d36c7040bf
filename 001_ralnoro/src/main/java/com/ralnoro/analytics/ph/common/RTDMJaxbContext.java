package com.ralnoro.analytics.ph.common;

import com.ralnoro.analytics.ph.RTDMException;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.ValidationEvent;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.net.URL;
import java.text.MessageFormat;

import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

/**
 *  Wrapper class for marshalling and unmarshalling of JAXB objects 
 *  containing RTDM data structures
 *  
 *  One of these per thread, if accessed concurrently
 */
public class RTDMJaxbContext
{
  private static final Logger _logger = LogManager.getLogger(RTDMJaxbContext.class);

  /**
   * All marshallers use this encoding, so characters outside ASCII are written as character
   * references.
   */
  private static String encoding = "US-ASCII";

   private static String validationWarning   = "Warning";
   private static String validationError   = "Error";
   private static String validationFatalError = "Fatal Error";
   /**
    * Suffix stripped from class names in validation messages, so for example "FooImpl" is reported
    * as "Foo".
    */
   private static String validationObjectSuffix = "Impl";
   /**
    * MessageFormat pattern with the severity as {0}, the element tag as {1} and the event message
    * as {2}.
    */
   private static String validationErrorMsgLine = "[ {0} ] In {1} {2}";

  private static final String DEFAULT_CONTEXT_PATH = "com.ralnoro.analytics.ph.common.jaxb";
  private static final String DEFAULT_SCHEMA_FILE_NAME = "phrttypes.xsd";

  /**
   *  JAXBContext object used by this instance to support 
   *  marshalling/unmarshalling of RTDM data structures
   */
  protected final JAXBContext _jc;

  /**
   *  Xml Schema for server messages
   */
  private final Schema _schema;

  /**
   *  Creates a new instance of JaxbContext for RTDM server messages
   */
  public RTDMJaxbContext()
  {
     this(DEFAULT_CONTEXT_PATH
         ,DEFAULT_SCHEMA_FILE_NAME );
  }

  /**
   *  Creates a new instance of JaxbContext for RTDM messages
   *  
   *  @param contextPath List of java packages where to find the JAXB
   *  objects that are foo.jaxb.ObjectFactory class and the content
   *  interface and implementation classes.
   *  
   *  @param schemaFileName name of schema file in class-path for instance
   *  phrttypes.xsd
   */
  public RTDMJaxbContext(String contextPath, String schemaFileName )
  {
    try
    {
      // The class loader of this class is used so that the generated classes in contextPath
      // resolve from the same class path.
      _jc = JAXBContext.newInstance(contextPath, getClass().getClassLoader() );
      SchemaFactory schemaFactory = SchemaFactory.newInstance(javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI);
      _logger.debug("Using SchemaFactory: " + schemaFactory.getClass().getName());

      // Locate the schema file in the class path and load the schema used for validation
      URL url = RTDMJaxbContext.class.getClassLoader().getResource( schemaFileName );
      if ( url == null )
      {
         throw new FileNotFoundException( schemaFileName );
      }
      // A schema compiled once per context is shared by every marshaller and unmarshaller it
      // creates.
      _schema = schemaFactory.newSchema( url );
    }
    catch ( JAXBException ex )
    {
      throw new RTDMException( ex );
    }
    catch ( FileNotFoundException ex )
    {
      throw new RTDMException( ex );
    }
    catch ( SAXException ex )
    {
           throw new RTDMException( ex );
    }
  }

  /**
   *  Return an unmarshaller object to use with this context
   *  
   *  @return an unmarshaller that can handle RTDM data structures 
   *  and that will perform schema based validation.
   */
  public RTDMUnmarshaller getUnmarshaller()
  {
    // A new unmarshaller is created on each call because JAXB unmarshallers are not thread-safe.
    Unmarshaller unmarshaller = null;
    try
    {
      unmarshaller = _jc.createUnmarshaller();
      // Attaching the schema makes unmarshalling validate, and the RTDMUnmarshaller event
      // collector turns the events into exceptions.
      unmarshaller.setSchema( _schema );
    }
    catch ( JAXBException ex )
    {
      throw new RTDMException( ex );
    }
    return new RTDMUnmarshaller( unmarshaller );
  }

  /**
   *  Return a marshaller object to use with this context
   *  
   *  @return a marshaller that can handle RTDM data structures
   *  and that will perform schema based validation.
   */
  public RTDMMarshaller getMarshaller()
  {
    Marshaller marshaller = null;
    try
    {
      marshaller = _jc.createMarshaller();
      // Formatted output adds line breaks and indentation; getUnformattedMarshaller differs only
      // in this property.
      marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
      marshaller.setProperty( Marshaller.JAXB_ENCODING, encoding );
      marshaller.setSchema( _schema );
    }
    catch ( JAXBException ex )
    {
      throw new RTDMException( ex );
    }
    return new RTDMMarshaller( marshaller );
  }
  
  /**
   *  Return a marshaller object to use with this context.
   *  The output will not be formatted. 
   *  
   *  @return a marshaller that can handle RTDM data structures
   *  and that will perform schema based validation.
   */
  public RTDMMarshaller getUnformattedMarshaller()
  {
    Marshaller marshaller = null;
    try
    {
      marshaller = _jc.createMarshaller();
      marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
      marshaller.setProperty( Marshaller.JAXB_ENCODING, encoding );
      marshaller.setSchema( _schema );
    }
    catch ( JAXBException ex )
    {
      throw new RTDMException( ex );
    }
    return new RTDMMarshaller( marshaller );
  }
  
   /**
    * Builds one line per event, for example "[ Error ] In Foo message". An empty array gives an
    * empty string.
    */
   protected static String getValidationErrors( ValidationEvent[] events )
   {
         ByteArrayOutputStream errors = new ByteArrayOutputStream();
         PrintWriter out = new PrintWriter(errors);
      for ( int i=0; i<Array.getLength(events); i++ )
      {
         String level = null;
            // Every severity other than ERROR and FATAL_ERROR, including WARNING, is labelled as a
            // warning.
            switch( events[i].getSeverity() )
            {
            case ValidationEvent.ERROR:
               level = validationError;
                  break;
            case ValidationEvent.FATAL_ERROR:
               level = validationFatalError;
               break;
            default:
                  level = validationWarning;
                  break;
            }  

            String elementTag = "Unknown";
            // The tag is taken first from the bound object's simple class name without the suffix,
            // then from the DOM node name, and is "Unknown" when neither is available.
            if ( events[i].getLocator().getObject() != null )
            {
               elementTag = events[i].getLocator().getObject().getClass().getName();
               // lastIndexOf returns -1 when there is no package, which makes the substring start
               // at 0.
               elementTag = elementTag.substring( elementTag.lastIndexOf('.')+1 );
               int index = elementTag.indexOf(validationObjectSuffix);
               if ( index != -1 )
               {
                  elementTag = elementTag.substring( 0, index );
               }
            }
            else if (events[i].getLocator().getNode() != null )
            {
               elementTag = events[i].getLocator().getNode().getNodeName();
            }
            
            out.println( MessageFormat.format( validationErrorMsgLine
                                              ,new Object[]{ level
                                                            ,elementTag
                                                            ,events[i].getMessage() } ) );
        }
         out.flush();
         // The platform default charset is used to decode the bytes, matching the PrintWriter
         // above.
         return errors.toString();
   }


}
