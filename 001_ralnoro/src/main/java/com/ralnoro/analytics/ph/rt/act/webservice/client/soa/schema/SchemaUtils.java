/*
 * Finds and compiles the XML schemas behind a WSDL or XSD URL with XmlBeans. It also turns an
 * operation's message parts into a skeleton XML instance plus a flat list of XPathElement
 * descriptors. getSchemas follows WSDL imports, embedded schemas, and schema imports and includes
 * recursively, sharing one map keyed by URL. loadSchemaTypes(String) removes import and include
 * elements from each collected schema and compiles them all in one call. buildXml reads the
 * operation's binding, picks the RPC or document layout, and hands each part's schema type to
 * SchemaToXmlGenerator, which writes child content at a cursor and returns descriptors for it.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.schema;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Operation;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl.BindingImpl;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl.OperationImpl;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl.PortImpl;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl.ServiceImpl;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl.WsdlUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Part;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

/**
 * Utility methods used to process and consume XML schemas.
 */
public class SchemaUtils {
	
	public static final String SCHEMA_NS = "http://www.w3.org/2001/XMLSchema";
    public static final String SCHEMA_PREFIX = "xsd";
    public static final String SCHEMA_INSTANCE_NS = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String SCHEMA_INSTANCE_PREFIX = "xsi";
    public static final QName XSI_TYPE_ATTRIBUTE = new QName(SCHEMA_INSTANCE_NS, "type");

	private static final QName HREF_ATTRIBUTE = new QName("href");
	private static final QName ID_ATTRIBUTE = new QName("id");
	private static final QName ENC_OFFSET_ATTRIBUTE = new QName("http://schemas.xmlsoap.org/soap/encoding/", "offset");

	/**
	 * Holds the unqualified href and id attributes and the SOAP-encoding offset attribute as
	 * QNames, so lookups compare namespace and local name together.
	 */
	public static final Set SKIPPED_SOAP_ATTRIBUTES = new HashSet(Arrays.asList(
			new QName[]{
				HREF_ATTRIBUTE, ID_ATTRIBUTE, ENC_OFFSET_ATTRIBUTE}));
	
	public static final QName ENC_ARRAYTYPE_ATTRIBUTE = new QName("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");

	/**
	 * Compiles every schema reachable from the URL into one type loader. Import and include
	 * elements are removed first, because the documents they name are already in the collected
	 * list and go to loadXsd in the same call. An XmlException from the removal step is wrapped in
	 * RTDMException.
	 */
	public static SchemaTypeLoader loadSchemaTypes(String wsdlURI) {
		try {
			// Only the map's values, the parsed schema documents, are compiled; the URL keys are
			// dropped.
			List schemas = new ArrayList(getSchemas(wsdlURI).values());
						
			Iterator iter = schemas.iterator();
			while(iter.hasNext()) {
				removeImports((XmlObject) iter.next());
			}
			
			return loadSchemaTypes(schemas);
		}
		catch(XmlException e) {
			throw new RTDMException("Error loading schema types", e);
		}
	}
	
	/**
	 * Compiles the given schema documents with validation and the particle-restriction and
	 * unique-particle-attribution checks turned off, and with URL downloads allowed. Every list
	 * element must be an XmlObject, or the typed array copy throws ArrayStoreException.
	 */
	public static SchemaTypeLoader loadSchemaTypes(List schemas) {
		SchemaTypeLoader schemaTypeLoader = null;
		XmlOptions options = new XmlOptions();
		options.setCompileNoValidation();
		options.setCompileNoPvrRule();
		options.setCompileDownloadUrls();
		options.setCompileNoUpaRule();
		options.setValidateTreatLaxAsSkip();
		
		// The listener gathers compiler errors so that a failed compile reports all of them,
		// formatted as "ErrorList: [e1],[e2]," in the RTDMException message.
		List errorList = new ArrayList();
		options.setErrorListener(errorList);
		
		Throwable t = null;
		try {
			XmlObject[] parts = (XmlObject[]) schemas.toArray(new XmlObject[schemas.size()]);		
			schemaTypeLoader = XmlBeans.loadXsd(parts, options);
		} catch (XmlException e) {
			t = e;
		}
		if(t != null) {
			StringBuffer msg = new StringBuffer();
			msg.append("ErrorList: ");
			Iterator iter = errorList.iterator();
			while(iter.hasNext()) {
				msg.append('[');
				msg.append(iter.next());
				msg.append("],");
			}	
			throw new RTDMException(msg.toString(),t);		
		}
	
		return schemaTypeLoader;
	}
	
	public static Map getSchemas(String wsdlUrl) {
		Map result = new HashMap();	
		getSchemas(wsdlUrl, result);
		return result;
	}

	/**
	 * Adds the schemas reachable from wsdlUrl to existing. Before fetching, the URL is stored with
	 * Boolean.TRUE, so a cycle that leads back to a URL still in progress returns at once. Once
	 * the document and everything it references are done, the marker is removed and the URL's own
	 * schemas are added, so the marker does not outlive a call that completes. Parse, URL and I/O
	 * failures become RTDMException carrying the listener's error messages.
	 */
	public static void getSchemas(String wsdlUrl, Map existing) {
		if(existing.containsKey(wsdlUrl)) {
			return;
		}
		existing.put(wsdlUrl, Boolean.TRUE);
		List errorList = new ArrayList();
		Map result = new HashMap();
		Throwable t = null;
		try {	
			XmlOptions options = new XmlOptions();
			options.setCompileNoValidation();
			options.setSaveUseOpenFrag();
			options.setErrorListener(errorList);
			// The save options take effect when each embedded schema is written out with xmlText
			// below; the synthetic document element is the XML Schema schema QName.
			options.setSaveSyntheticDocumentElement(
						new QName("http://www.w3.org/2001/XMLSchema", "schema"));
			XmlObject xmlObject = XmlObject.Factory.parse(new URL(wsdlUrl), options);
            Document dom = (Document) xmlObject.getDomNode();
            Node domNode = dom.getDocumentElement();
            // If the document is a xsd, keep the root schema element
            if(domNode.getLocalName().equals("schema") && domNode.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema")) {
            	result.put(wsdlUrl, xmlObject);
            }
            else {
            	//First get any embedded schemas specified in <xsd:schema> elements within the wsdl definitions
                XmlObject[] schemas = 
                	xmlObject.selectPath("declare namespace s='http://www.w3.org/2001/XMLSchema' .//s:schema");
                            
                // Each embedded schema is written to text and parsed again, so it becomes its own
                // document instead of a node inside the WSDL tree. It is tagged with the WSDL URL
                // as its source name.
                for (int i = 0; i < schemas.length; i++) {
                	XmlCursor xmlCursor = schemas[i].newCursor();
                	String xmlText = xmlCursor.getObject().xmlText(options);
                	schemas[i] = XmlObject.Factory.parse(xmlText,options);
                	schemas[i].documentProperties().setSourceName(wsdlUrl);	
                	result.put(wsdlUrl + "@" + (i + 1), schemas[i]);                			    				
                }
                
                //Recursively get imported wsdls, specified by <import> elements within the wsdl definitions
                XmlObject[] wsdlImports = xmlObject.selectPath("declare namespace s='http://schemas.xmlsoap.org/wsdl/' .//s:import/@location");
                // A location with a file: prefix, or with "://" after its first character, is
                // followed as it is. Any other location is resolved against the current document's
                // URL with joinRelativeUrl, and every reference below uses the same rule.
                for (int i = 0; i < wsdlImports.length; i++) {
                    String location = ((SimpleValue) wsdlImports[i]).getStringValue();
                    if (location != null) {
                        if(location.startsWith("file:") || location.indexOf("://") > 0) {
                            getSchemas(location, existing);                     	
                        }
                        else {
	                    	getSchemas(joinRelativeUrl(wsdlUrl, location), existing);
	                    }
                    } 
                }
           }
            
            // Only the schemas found in this document are scanned here; documents reached through
            // imports are scanned by their own recursive calls.
            XmlObject[] schemas = (XmlObject[])result.values().toArray(new XmlObject[result.size()]);
            for(int c=0; c < schemas.length; c++) {
            	xmlObject = schemas[c];
            	
            	//Recursively get imported schemas, specified by <xsd:import> elements within the xsd
                XmlObject[] schemaImports = 
                	xmlObject.selectPath("declare namespace s='http://www.w3.org/2001/XMLSchema' .//s:import/@schemaLocation");
                
                for (int i = 0; i < schemaImports.length; i++) {
                    String location = ((SimpleValue) schemaImports[i]).getStringValue();
                    if (location != null) {
                    	if(location.startsWith("file:") || location.indexOf("://") > 0) {
                            getSchemas(location, existing);
                    	}
                    	else {
	                		// Relative schema locations are resolved against the fetched
	                		// document's URL, including for schemas embedded in a WSDL.
	                		getSchemas(joinRelativeUrl(wsdlUrl, location), existing);
	                	}
                    } 
               }
	            
            	//Recursively get included schemas, specified by <xsd:include> elements within the xsd
                XmlObject[] schemaIncludes = 
                	xmlObject.selectPath("declare namespace s='http://www.w3.org/2001/XMLSchema' .//s:include/@schemaLocation");
            	                
                for (int i = 0; i < schemaIncludes.length; i++) {
                    String location = ((SimpleValue) schemaIncludes[i]).getStringValue();
                    if (location != null) {
                    	if(location.startsWith("file:") || location.indexOf("://") > 0) {
                            getSchemas(location, existing);
                    	}
                    	else {
                    		getSchemas(joinRelativeUrl(wsdlUrl, location), existing);
	                    }
                    } 
                }  
                                
           }   
           // Replaces the in-progress marker with the real entries; for a standalone XSD, the put
           // under the same key overwrites the marker anyway.
           existing.remove(wsdlUrl);
           existing.putAll(result);               
		} catch (XmlException e) {
			t = e;
			
		} catch (MalformedURLException e) {
			t = e;	
		} catch (IOException e) {
			t = e;
		}
			
		// Only the three caught exception types reach this point; the XmlError messages from the
		// listener are joined into the message.
		if(t != null) {
			StringBuffer msg = new StringBuffer();
			msg.append("ErrorList: ");
			Iterator<XmlError> iter = errorList.iterator();
			while(iter.hasNext()) {
				msg.append('[');
				msg.append(iter.next().getMessage());
				msg.append("],");
			}	
			throw new RTDMException(msg.toString(),t);		
		}
	}
	  /**
	   * Maps the URL of every document reachable from wsdlUrl to its parsed XmlObject, following
	   * WSDL imports and schema imports and includes, and keeps the WSDLs themselves as well.
	   */
	  public static java.util.Map getDefinitionUrls(String wsdlUrl)
	        throws Exception
	    {
	        return getDefinitionUrls(wsdlUrl, new java.util.HashMap());
	    }

	  private static java.util.Map getDefinitionUrls(String wsdlUrl, java.util.Map result)
	        throws Exception
	    {
	        if(result.containsKey(wsdlUrl)) {
	            return result;
	        }

	        XmlObject xmlObject = XmlObject.Factory.parse(new URL(wsdlUrl));
	        // Storing the document before following its references stops cycles, because a URL
	        // seen again returns at the containsKey check.
	        result.put(wsdlUrl, xmlObject);

	        XmlObject wsdlImports[] = 
	        	xmlObject.selectPath("declare namespace s='http://schemas.xmlsoap.org/wsdl/' .//s:import");
	        for(int i = 0; i < wsdlImports.length; i++)
	        {
	            // The location attribute is read through DOM, and a null value is skipped below.
	            String location = wsdlImports[i].getDomNode().getAttributes().getNamedItem("location").getNodeValue();
	            if(location == null)
	            {
	                continue;
	            }

	            if(location.startsWith("file:") || location.indexOf("://") > 0) {
	                    getDefinitionUrls(location, result);
	            }
	            else {
	            	getDefinitionUrls(joinRelativeUrl(wsdlUrl, location), result);
	            }
	        }
	        
	        // Schema imports and includes are searched anywhere in the document, so references
	        // inside schemas embedded in a WSDL are followed too.
	        XmlObject[] schemaImports = 
	        	xmlObject.selectPath("declare namespace s='http://www.w3.org/2001/XMLSchema' .//s:import/@schemaLocation");
	        for(int i = 0; i < schemaImports.length; i++) {
	            String location = ((SimpleValue)schemaImports[i]).getStringValue();
	            if(location == null)
	            {
	                continue;
	            }
	            
        	    if(location.startsWith("file:") || location.indexOf("://") > 0) {
                        getDefinitionUrls(location, result);
        	    }
        	    else {
        	    	getDefinitionUrls(joinRelativeUrl(wsdlUrl, location), result);
        	    }
	        }

	        
	        XmlObject schemaIncludes[] = 
	        	xmlObject.selectPath("declare namespace s='http://www.w3.org/2001/XMLSchema' .//s:include/@schemaLocation");
	        for(int i = 0; i < schemaIncludes.length; i++)
	        {
	            String location = ((SimpleValue) schemaIncludes[i]).getStringValue();
	            if(location == null)
	            {
	                continue;
	            }
	            	if(location.startsWith("file:") || location.indexOf("://") > 0) {
	                    getDefinitionUrls(location, result);
	            	}
	            	else {
	            		getDefinitionUrls(joinRelativeUrl(wsdlUrl, location), result);
	            	}
	           
	        }

	        return result;
	    }


	
	public static String joinRelativeUrl(String baseUrl, String url) {
		// For file: URLs the platform separator is tried first, with the forward slash as
		// fallback. If neither occurs, ix stays -1 and url is returned unchanged.
		int ix = (baseUrl.startsWith("file:") ? baseUrl.lastIndexOf(File.separatorChar) :
						baseUrl.lastIndexOf('/'));
		if(ix == -1) {
			ix = baseUrl.lastIndexOf('/');
		}
		while(url.startsWith("../")) {
			int ix2 = baseUrl.lastIndexOf('/', ix-1);
			// When no slash is left to step back to, the remaining "../" segments stay in url.
			if(ix2 == -1) {
				break;
			}
			baseUrl = baseUrl.substring(0, ix2+1);
			ix = ix2;
			url = url.substring(3);
		}
		return baseUrl.substring(0, ix+1) + url;
	}
	
	/**
	 * Deletes every xsd:import and xsd:include element anywhere in the document, in place, so the
	 * compiled result depends only on the documents passed to loadXsd together.
	 */
	public static void removeImports(XmlObject xmlObject) throws XmlException {
		XmlObject[] imports = null;
		XmlCursor c;
		imports = 
			xmlObject.selectPath("declare namespace s='http://www.w3.org/2001/XMLSchema' .//s:import");
		for(int c1 = 0; c1 < imports.length; c1++) {
			c = imports[c1].newCursor();
			c.removeXml();
		}
		XmlObject[] includes = xmlObject.selectPath("declare namespace s='http://www.w3.org/2001/XMLSchema' .//s:include");
		for(int c2 = 0; c2 < includes.length; c2++) {
			c = includes[c2].newCursor();
			c.removeXml();		
		}

	}
	
	/**
	 * Builds a response skeleton for op in a new empty document and returns only its path
	 * descriptors; the generated XML is discarded.
	 */
	public static List getResponseXpaths(Operation op) {
		List xpaths = new ArrayList();		
		try {
			XmlObject response = XmlObject.Factory.newInstance();
			if(response.getDomNode() instanceof DocumentFragment) {
				// Reparse so the response is backed by a Document rather than a DocumentFragment
				response = XmlObject.Factory.parse(response.getDomNode());
			}
			xpaths = buildXml(response, op, false);
		} catch (XmlException e) {
			throw new RTDMException(e);		
		}
		return xpaths;
	}
	
	/**
	 * Writes the request or response skeleton for op into xmlObject and returns descriptors for
	 * what was written. op must be an OperationImpl whose binding is a BindingImpl on a PortImpl
	 * of a ServiceImpl, or the casts fail; that service supplies the compiled schema types. The
	 * SOAP-encoded flag of the input or output side is handed to SchemaToXmlGenerator.
	 */
	public static List<XPathElement> buildXml(XmlObject xmlObject, Operation op, boolean request) {
		List<XPathElement> xpaths = new ArrayList<XPathElement>();

		OperationImpl opImpl = (OperationImpl)op;
		boolean isRpc = WsdlUtils.isRpcStyleOperation(opImpl);	
		BindingImpl ifaceImpl = (BindingImpl)opImpl.getBinding();
		SchemaTypeLoader schemaTypes = ((ServiceImpl)((PortImpl)ifaceImpl.getPort()).getService()).getSchemaTypes();	
		SchemaToXmlGenerator xmlGenerator = new SchemaToXmlGenerator(
				request ? opImpl.isInputSoapEncoded() : opImpl.isOutputSoapEncoded());
	
		XmlCursor cursor = null;
		try {
			cursor = xmlObject.newCursor();
			// Moves off the start-of-document token, so the root element is inserted inside the
			// document.
			cursor.toNextToken();
			if(isRpc) {
				xpaths = buildRpcXml(cursor, opImpl, schemaTypes, xmlGenerator, request);			
			}
			else {	
				xpaths = buildDocXml(cursor, opImpl, schemaTypes, xmlGenerator, request);
			}
		}
		finally {
			if(cursor != null) {
				cursor.dispose();
			}
		}
		
		return xpaths;
	}
	
	/**
	 * Builds the RPC wrapper element, named after the operation with "Response" added for output.
	 * It uses the input or output namespace, or the target namespace when that is null, and adds
	 * one unqualified child per message part. curPath works as a stack: each part name is pushed,
	 * used and popped, so the next part again starts from the wrapper.
	 */
	private static List<XPathElement> buildRpcXml(
			XmlCursor cursor, OperationImpl opImpl, SchemaTypeLoader schemaTypes, 
				SchemaToXmlGenerator xmlGenerator, boolean request) {
		List<XPathElement> xpaths = new ArrayList<XPathElement>();

		String ns = request ? opImpl.getInputNamespaceURI() : 
								opImpl.getOutputNamespaceURI();
		if(ns == null) {
			ns = WsdlUtils.getTargetNamespace(opImpl);
		}
		String rootName = opImpl.getName();
		if(!request) {
			rootName = opImpl.getName() + "Response";
		}
		cursor.beginElement(new QName(ns, rootName));
		List curPath = new ArrayList(); 
		curPath.add(new QName(ns, rootName));
		
		// The encoding-style attribute is added only to SOAP-encoded requests, never to responses.
		if(request && opImpl.isInputSoapEncoded()) {
			cursor.insertAttributeWithValue(WsdlUtils.SOAP_ENCODING_STYLE_ATTRIBUTE, 
					"http://schemas.xmlsoap.org/soap/encoding/");
		}
		Iterator partsIter = null;
		if(request) {			
			partsIter = opImpl.getInputParts().iterator();
		}
		else {
			partsIter = opImpl.getOutputParts().iterator();
		}		
		while(partsIter.hasNext()) {
			Part part = (Part)partsIter.next();
			XmlCursor c = cursor.newCursor();
			try {
				c.toLastChild();
				c.insertElement(part.getName());
				// insertElement leaves c just after the new empty element, and stepping back one
				// token puts it before that element's end. This makes addXmlForType write the
				// part's content inside it.
				c.toPrevToken();

		    	QName typeName = part.getTypeName();
				
				curPath.add(new QName("",part.getName()));
				
				// RPC parts are looked up by type name; a type not found ends the build with
				// RTDMException.
				SchemaType type = schemaTypes.findType(typeName);
				if (type == null) {
					throw new RTDMException("Failed to find schema type \"" + typeName + "\".");
				}
				
				XPathElement xpathElement = new XPathElement();
				// A copy is stored because curPath keeps changing after this descriptor is added.
				List path = new ArrayList();
				path.addAll(curPath);
				xpathElement.setPath(path);
				xpathElement.setType(type.getName());
				// Walks up the base types to the first ur-type and records the last type before
				// it, which is the most general ancestor below anyType. Example: for a restriction
				// of xsd:int, the chain int, long, integer, decimal stops at anySimpleType, so
				// decimal is recorded. A type derived directly from a ur-type records nothing.
				SchemaType derivedType = type.getBaseType();
				SchemaType lastDerivedType = null;
				while(derivedType != null && !derivedType.isURType()) {
					lastDerivedType = derivedType;
					derivedType = derivedType.getBaseType();
				}
				if(lastDerivedType != null) {
					xpathElement.setDerivedType(lastDerivedType.getName());
				}
				// Parts are recorded with both occurrence limits fixed at 1.
				xpathElement.setMinOccurs(1);
				xpathElement.setMaxOccurs(1);
		
				xpaths.add(xpathElement);
				xpaths.addAll(xmlGenerator.addXmlForType(type, c, curPath));
				
				curPath.remove(curPath.size() -1);
			}
			finally {
				c.dispose();
			}
			
		}
		
		return xpaths;
	}
	
	/**
	 * Document style allows at most one part. More than one throws RTDMException, and none leaves
	 * the document unchanged and returns an empty list.
	 */
	private static List<XPathElement> buildDocXml(XmlCursor cursor, OperationImpl opImpl, SchemaTypeLoader schemaTypes, 
			SchemaToXmlGenerator xmlGenerator, boolean request) {
		List<XPathElement> xpaths = new ArrayList<XPathElement>();

		List partsList = request ? opImpl.getInputParts() :
									opImpl.getOutputParts();
										
		if(partsList.size() > 1) {
			throw new RTDMException("Document style operations must not have more than one message part.");
		}
		Iterator partsIter = partsList.iterator();									
		if(partsIter.hasNext()) {
			Part part = (Part)partsIter.next();
			XmlCursor c = cursor.newCursor();
			try {
				c.toLastChild();
				xpaths = createElementForPart(part, c, opImpl, schemaTypes, xmlGenerator);	
			}
			finally {
				c.dispose();
			}		
		}

		return xpaths;
	}
	
	/**
	 * An element-based part writes the global element, a descriptor for it, and the generator's
	 * descriptors. A type-based part writes an element named after the part in the target
	 * namespace, and only the generator's descriptors are returned, without one for that element.
	 * A part with neither writes an empty element and returns an empty list. The cursor is moved
	 * back to the parent at the end.
	 */
	private static List<XPathElement> createElementForPart(
			Part part, XmlCursor cursor, OperationImpl opImpl, SchemaTypeLoader schemaTypes, 
				SchemaToXmlGenerator xmlGenerator) {
		List<XPathElement> xpaths = new ArrayList<XPathElement>();

		QName elementName = part.getElementName();
    	QName typeName = part.getTypeName();
    	
		if(elementName != null) {
			cursor.beginElement(elementName);
			List curPath = new ArrayList(); 
			curPath.add(elementName);
			// If the global element is not found, the build ends with RTDMException after the
			// element's start has already been written.
			SchemaGlobalElement element = schemaTypes.findElement(elementName);
			if(element == null) {
				throw new RTDMException("Could not find element \"" + elementName + "\" specified in part \"" + part.getName() + "\"");
			}			
			cursor.toFirstChild();
			SchemaType elementType = element.getType();
			
			XPathElement xpathElement = new XPathElement();
			List path = new ArrayList();
			path.addAll(curPath);
			xpathElement.setPath(path);
			xpathElement.setType(elementType.getName());
			// This is the same base-type walk as in buildRpcXml, where the example is given.
			SchemaType derivedType = elementType.getBaseType();
			SchemaType lastDerivedType = null;
			while(derivedType != null && !derivedType.isURType()) {
				lastDerivedType = derivedType;
				derivedType = derivedType.getBaseType();
			}
			if(lastDerivedType != null) {
				xpathElement.setDerivedType(lastDerivedType.getName());
			}
			xpathElement.setMinOccurs(1);
			xpathElement.setMaxOccurs(1);
	
			xpaths.add(xpathElement);
			xpaths.addAll(xmlGenerator.addXmlForType(elementType, cursor, curPath));
		}
		else {			
			cursor.beginElement(new QName(WsdlUtils.getTargetNamespace(opImpl), part.getName()));
			List<QName> curPath = new ArrayList<QName>(); 
			curPath.add(new QName(WsdlUtils.getTargetNamespace(opImpl), part.getName()));
			
			if(typeName != null) {
				SchemaType type = schemaTypes.findType(typeName);
				if(type == null) {
					throw new RTDMException("Could not find type \"" + typeName + "\" specified in part \"" + part.getName() + "\"");
				}
			
				cursor.toFirstChild();
				xpaths = xmlGenerator.addXmlForType(type, cursor, curPath);
			}
		}
		cursor.toParent();
		
		return xpaths;
	}
}
