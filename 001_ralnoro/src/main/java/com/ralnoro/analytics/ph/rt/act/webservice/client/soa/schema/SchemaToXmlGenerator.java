/*
 * Walks an XMLBeans schema type and writes a skeleton XML instance for it through an XmlCursor.
 * While writing, it collects an XPathElement record for each element and for each attribute that
 * is not skipped. addXmlForType is the entry point: it writes attributes, then either empty text
 * or the content model. processParticle dispatches sequences, choices, alls, elements and
 * wildcards, and processElement calls addXmlForType again for each element's type. curPath is
 * shared and mutated: a step is pushed before each element or attribute and popped after it, so
 * each record keeps its own copy. With soapEnc set, element names carry no namespace, xsi:type
 * attributes are added, and some attributes are skipped or rewritten.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.schema;

import com.ralnoro.analytics.ph.RDMAssertionException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaLocalElement;
import org.apache.xmlbeans.SchemaParticle;
import org.apache.xmlbeans.SchemaProperty;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.soap.SOAPArrayType;
import org.apache.xmlbeans.soap.SchemaWSDLArrayType;

public class SchemaToXmlGenerator {

  /**
   * Holds the types currently being expanded on the recursion path, innermost last; a type reached
   * again through its own content is not expanded a second time.
   */
  private ArrayList _typeStack;
  private boolean _soapEnc;

  public SchemaToXmlGenerator(boolean soapEnc) {
    super();
    _typeStack = new ArrayList();
    _soapEnc = soapEnc;
  }

  public boolean isSoapEnc() {
    return _soapEnc;
  }

  /**
   * The returned list holds this type's attribute records and, through processElement, records for
   * every nested element, in document order.
   */
  public List<XPathElement> addXmlForType(SchemaType stype, XmlCursor cursor, List curPath) {
    List<XPathElement> xpathElements = new ArrayList();
    // guard against recursive type definitions
    if (_typeStack.contains(stype)) {
      return xpathElements;
    }
    _typeStack.add(stype);

    try {
      // Simple and ur types skip processAttributes, so they get no attribute records.
      if (stype.isSimpleType() || stype.isURType()) {
        processSimpleType(stype, cursor, curPath, xpathElements);
        return xpathElements;
      }

      processAttributes(stype, cursor, curPath, xpathElements);

      switch (stype.getContentType()) {
      case SchemaType.NOT_COMPLEX_TYPE:
      case SchemaType.EMPTY_CONTENT:
        processSimpleType(stype, cursor, curPath, xpathElements);
        break;

      case SchemaType.SIMPLE_CONTENT:
        processSimpleType(stype, cursor, curPath, xpathElements);
        break;

      case SchemaType.ELEMENT_CONTENT:
      case SchemaType.MIXED_CONTENT:
        if (stype.getContentModel() != null) {
          processParticle(stype.getContentModel(), cursor, curPath, xpathElements);
        }
        break;
      }
    } finally {
      // Runs even when processElement throws, so the stack always matches the current recursion
      // depth.
      _typeStack.remove(_typeStack.size() - 1);
    }

    return xpathElements;
  }

  private void processSimpleType(SchemaType stype, XmlCursor cursor, List curPath, List xpathElements) {
    if (_soapEnc) {
      QName typeName = stype.getName();
      if (typeName != null) {
        cursor.insertAttributeWithValue(SchemaUtils.XSI_TYPE_ATTRIBUTE, formatQName(cursor, typeName));
      }
    }
    // Every text value is the empty string, because sampleDataForSimpleType returns "".
    String sampleData = sampleDataForSimpleType(stype);
    cursor.insertChars(sampleData);
  }

  private String sampleDataForSimpleType(SchemaType sType) {
    return "";
  }

  private void processParticle(SchemaParticle sp, XmlCursor cursor, List curPath, List xpathElements) {
    // Worked example: minOccurs 3 and maxOccurs 5 gives three copies plus the comment "3 to 5
    // occurrences...". minOccurs 0 still gives one copy. Unbounded gives "Zero or more
    // occurrences...".
    int loop = determineMinMaxOccurs(sp, cursor);
    // Each pass writes a fresh copy, so repeated particles also yield duplicate XPathElement
    // records with identical paths.
    while (loop-- > 0) {
      switch (sp.getParticleType()) {
      case SchemaParticle.ALL:
        processAll(sp, cursor, curPath, xpathElements);
        break;
      case SchemaParticle.CHOICE:
        processChoice(sp, cursor, curPath, xpathElements);
        break;
      case SchemaParticle.SEQUENCE:
        processSequence(sp, cursor, curPath, xpathElements);
        break;
      case SchemaParticle.ELEMENT:
        processElement(sp, cursor, curPath, xpathElements);
        break;
      case SchemaParticle.WILDCARD:
        processAny(sp, cursor);
        break;
      }
    }
  }

  private int determineMinMaxOccurs(SchemaParticle sp, XmlCursor cursor) {
    int minOccurs = sp.getIntMinOccurs();
    int maxOccurs = sp.getIntMaxOccurs();
    int result = minOccurs;

    // An optional particle is still written once, so the skeleton shows it.
    if (result == 0) {
      result = 1;
    }
    if (sp.getMaxOccurs() == null) {
      if (minOccurs == 0) {
        cursor.insertComment("Zero or more occurrences...");
      } else {
        cursor.insertComment(minOccurs + " or more occurrences...");
      }
    } else if (maxOccurs > 1) {
      if (minOccurs == maxOccurs) {
        cursor.insertComment("Exactly " + minOccurs + " occurrences...");
      } else {
        cursor.insertComment(minOccurs + " to " + maxOccurs + " occurrences...");
      }
    }
    return result;
  }

  private void processElement(SchemaParticle sp, XmlCursor cursor, List curPath, List xpathElements) {
    SchemaLocalElement element = (SchemaLocalElement) sp;
    if (_soapEnc) {
      cursor.insertElement(element.getName().getLocalPart());
      curPath.add(new QName("", element.getName().getLocalPart())); //$NON-NLS-1$
    } else {
      cursor.insertElement(element.getName().getLocalPart(), element.getName().getNamespaceURI());
      curPath.add(new QName(element.getName().getNamespaceURI(), element.getName().getLocalPart())); //$NON-NLS-1$
    }
    // insertElement leaves the cursor just after the new element. Stepping back places it inside,
    // before the end token, so the attributes and children that follow land in this element.
    cursor.toPrevToken(); // keep on this element...

    SchemaType elementType = element.getType();
    XPathElement xpathElement = new XPathElement();

    // A copy is taken because curPath keeps changing as siblings and children are processed.
    List path = new ArrayList();
    path.addAll(curPath);
    xpathElement.setPath(path);

    if (elementType.isSimpleType() || elementType.isURType()) {

      // The type name is taken from the union's common base type for unions and from the item type
      // for lists. For other varieties, which include the ur type, the base chain is walked.
      switch (elementType.getSimpleVariety()) {

      case SchemaType.ATOMIC:
        xpathElement.setType(elementType.getName());
        break;

      case SchemaType.UNION:
        xpathElement.setType(elementType.getUnionCommonBaseType().getName());
        break;

      case SchemaType.LIST:
        xpathElement.setType(elementType.getListItemType().getName());
        break;

      default:
        xpathElement.setType(elementType.getName());
        SchemaType derivedType = elementType.getBaseType();
        SchemaType lastDerivedType = null;
        // Climbs until the base is null or the ur type. For C extends B extends A extends anyType,
        // lastDerivedType ends as A, the ancestor just below the root.
        while ((derivedType != null) && (!derivedType.isURType())) {
          lastDerivedType = derivedType;
          derivedType = derivedType.getBaseType();
        }

        if (lastDerivedType != null) {
          xpathElement.setDerivedType(lastDerivedType.getName());
        }
      }
    } else {

      // set the base type of the complex type if it is derived
      SchemaType derivedType = elementType.getBaseType();
      SchemaType lastDerivedType = null;
      while ((derivedType != null) && (!derivedType.isURType())) {
        lastDerivedType = derivedType;
        derivedType = derivedType.getBaseType();
      }

      if (lastDerivedType != null) {
        // Unlike the simple branch, this records the immediate base type's name. The walk only
        // decides whether a non-ur ancestor exists.
        xpathElement.setDerivedType(elementType.getBaseType().getName());
      }

      // Anonymous complex types have no name, so the base type's name is used instead. A type with
      // neither is treated as an assertion failure.
      if (elementType.getName() != null) {
        xpathElement.setType(elementType.getName());
      } else if (elementType.getBaseType() != null) {
        xpathElement.setType(elementType.getBaseType().getName());
      } else {
        throw new RDMAssertionException("Unable to set type of Xpath Element"); //$NON-NLS-1$
      }
    }
    xpathElement.setMinOccurs(sp.getIntMinOccurs());
    xpathElement.setMaxOccurs(sp.getIntMaxOccurs());

    xpathElements.add(xpathElement);

    // The nested records follow this element's own record. The cursor is still inside the element,
    // so its content is written there.
    xpathElements.addAll(addXmlForType(elementType, cursor, curPath));

    // Moves past the element's end token, so the next sibling is inserted after it.
    cursor.toNextToken();
    curPath.remove(curPath.size() - 1);
  }


  private void processSequence(SchemaParticle sp, XmlCursor cursor, List curPath, List xpathElements) {
    // Nothing to do for a sequence except process all the children...
    SchemaParticle[] spc = sp.getParticleChildren();
    for ( int i = 0; i < spc.length; i++) {
      processParticle(spc[i], cursor, curPath, xpathElements);
    }
  }

  private void processChoice(SchemaParticle sp, XmlCursor cursor, List curPath, List xpathElements) {
    SchemaParticle[] spc = sp.getParticleChildren();
    // Every alternative is written, not just one, after a comment such as "CHOICE of next 3
    // items.".
    cursor.insertComment("CHOICE of next " + String.valueOf(spc.length) + " items.");
    for ( int i = 0; i < spc.length; i++) {
      processParticle(spc[i], cursor, curPath, xpathElements);
    }
  }

  private void processAll(SchemaParticle sp, XmlCursor cursor, List curPath, List xpathElements) {
    // Process all children
    SchemaParticle[] spc = sp.getParticleChildren();
    for ( int i = 0; i < spc.length; i++) {
      processParticle(spc[i], cursor, curPath, xpathElements);
    }
  }

  /**
   * A wildcard produces only a comment, with no element and no XPathElement record.
   */
  private void processAny(SchemaParticle sp, XmlCursor cursor) {
    cursor.insertComment("ANY elements at this point are valid.");
  }

  private void processAttributes(SchemaType stype, XmlCursor cursor, List curPath, List xpathElements) {
    if (_soapEnc) {
      QName typeName = stype.getName();
      if (typeName != null) {
        cursor.insertAttributeWithValue(SchemaUtils.XSI_TYPE_ATTRIBUTE, formatQName(cursor, typeName));
      }
    }

    SchemaProperty[] attrProps = stype.getAttributeProperties();
    for ( int i = 0; i < attrProps.length; i++) {
      SchemaProperty attr = attrProps[i];

      // Skip all the fields that are SOAP encoding related
      if (_soapEnc) {
        // Skipped attributes are neither written nor recorded.
        if (SchemaUtils.SKIPPED_SOAP_ATTRIBUTES.contains(attr.getName())) {
          continue;
        }
        if (SchemaUtils.ENC_ARRAYTYPE_ATTRIBUTE.equals(attr.getName())) {
          // Assumes the attribute model entry is a SchemaWSDLArrayType. The value written is the
          // prefixed item type name followed by the SOAP 1.1 dimension string, and no record is
          // produced.
          SOAPArrayType arrayType =
            ((SchemaWSDLArrayType) stype.getAttributeModel().getAttribute(attr.getName())).getWSDLArrayType();
          if (arrayType != null) {
            cursor.insertAttributeWithValue(attr.getName(), formatQName(cursor, arrayType.getQName()) +
              arrayType.soap11DimensionString());
          }
          continue;
        }
      }

      // A schema default is used when present; otherwise the value is the empty string.
      String defaultValue = attr.getDefaultText();
      cursor.insertAttributeWithValue(attr.getName(), defaultValue == null ? sampleDataForSimpleType(attr.getType())
        : defaultValue);

      // The attribute's name is pushed temporarily, so the recorded path ends at the attribute and
      // is marked USAGE_ATTRIBUTE.
      curPath.add(attr.getName());
      XPathElement xpathElement = new XPathElement();

      List path = new ArrayList();
      path.addAll(curPath);

      xpathElement.setPath(path);
      xpathElement.setType(attr.getType().getName());

      // set the base type of the attribute type if it is derived
      SchemaType derivedType = attr.getType().getBaseType();
      SchemaType lastDerivedType = null;
      while ((derivedType != null) && (!derivedType.isURType())) {
        lastDerivedType = derivedType;
        derivedType = derivedType.getBaseType();
      }
      if (lastDerivedType != null) {
        xpathElement.setDerivedType(lastDerivedType.getName());
      }

      xpathElement.setUsage(XPathElement.USAGE_ATTRIBUTE);
      xpathElements.add(xpathElement);

      curPath.remove(curPath.size() - 1);
    }
  }

  /**
   * Looks up the prefix on the cursor's parent, which is the element being written because the
   * cursor sits inside it. A namespace bound to "tns" yields "tns:Foo"; an unbound or empty prefix
   * yields just "Foo".
   */
  private static final String formatQName(XmlCursor cursor, QName qName) {
    XmlCursor parentCursor = cursor.newCursor();
    parentCursor.toParent();
    String prefix = parentCursor.prefixForNamespace(qName.getNamespaceURI());
    // The temporary cursor is disposed so the document does not keep tracking it.
    parentCursor.dispose();

    String name;
    if ((prefix == null) || (prefix.length() == 0)) {
      name = qName.getLocalPart();
    } else {
      name = prefix + ":" + qName.getLocalPart();
    }
    return name;
  }

}
