/*
 * Lists and describes the SOAP operations that a ServiceFactory exposes, for a given provider
 * type. Both listing methods walk each service, then each port, read the port's SOAP binding, and
 * keep only bindings whose transport URI starts with one of the provider's supported prefixes.
 * Each kept operation becomes a JAXB summary or full definition named
 * "{namespace}localPart/port/operation", with four properties that repeat those parts. Full
 * definitions also build a request to read its input XPaths and take output XPaths from
 * SchemaUtils, turning simple XML Schema types into generic parameters. One static ObjectFactory
 * creates every JAXB object here.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl;

import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodSummaryType;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;
import com.ralnoro.analytics.ph.common.jaxb.WSProviderTypes;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.provider.Provider;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.provider.impl.ConsoleDisplay;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.provider.impl.HttpClient;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.schema.SchemaUtils;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.schema.XPathElement;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Operation;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Request;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.ServiceFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.xml.namespace.QName;

/**
 * Static helpers only; nothing is stored except the shared JAXB factory.
 */
public class WsdlUtils {

	public static final String SOAP_ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	public static final String SOAP_BINDING_TRANSPORT_TYPE_HTTP = "http://schemas.xmlsoap.org/soap/http";

	public static final String SOAP_BINDING_OPERATION_STYLE_TYPE_RPC = "rpc";

	public static final String SOAP_BINDING_OPERATION_STYLE_TYPE_DOCUMENT = "document";

	public static final String SOAP_BINDING_OPERATION_USE_TYPE_ENCODED = "encoded";

	public static final String SOAP_BINDING_OPERATION_USE_TYPE_LITERAL = "literal";

	/**
	 * Qualified name of the encodingStyle attribute in the SOAP envelope namespace.
	 */
	public static final QName SOAP_ENCODING_STYLE_ATTRIBUTE = new QName(SOAP_ENVELOPE_NS, "encodingStyle");

	public static final String SOAP_BINDING_ENCODING_STYLE_SOAP_ENCODED = "http://schemas.xmlsoap.org/soap/encoding/";

	/**
	 * Property names attached to every summary and definition, so callers can read the service,
	 * port and operation without parsing the composite name.
	 */
	public final static String KEY_SERVICE_NAMESPACE_URI = "serviceNamespaceURI";
	public final static String KEY_SERVICE_LOCAL_PART = "serviceLocalPart";
	public final static String KEY_PORT = "port";
	public final static String KEY_OP = "operation";

	/**
	 * Shared by all static methods below, which create every JAXB object through it.
	 */
	private static com.ralnoro.analytics.ph.common.jaxb.ObjectFactory m_objFactory = new com.ralnoro.analytics.ph.common.jaxb.ObjectFactory();

	/**
	 * Returns the first element, in list order, whose class is the target class or a subtype of
	 * it. Returns null when nothing matches, including for an empty list.
	 */
	public static ExtensibilityElement getExtensibilityElement(List exElements, Class targetElementClass) {
		ExtensibilityElement exElement = null;
		Iterator i = exElements.iterator();
		while (i.hasNext()) {
			Object o = i.next();
			// isAssignableFrom lets an implementation class match an interface such as SOAPAddress
			// or SOAPBinding.
			if (targetElementClass.isAssignableFrom(o.getClass())) {
				exElement = (ExtensibilityElement) o;
				break;
			}
		}
		return exElement;
	}

	/**
	 * Returns null when the port carries no soap:address element.
	 */
	public static String getEndpointAddress(Port port) {
		SOAPAddress soapAddress = (SOAPAddress) WsdlUtils.getExtensibilityElement(port.getExtensibilityElements(),
				javax.wsdl.extensions.soap.SOAPAddress.class);
		return soapAddress != null ? soapAddress.getLocationURI() : null;
	}

	/**
	 * Produces lightweight summaries; getAvailableOperationDefinitions repeats the same filtering
	 * and naming and adds parameters.
	 */
	@SuppressWarnings("unchecked")
	public static List<ActivityMethodSummaryType> getAvailableOperations(ServiceFactory serviceFactory,
			WSProviderTypes providerType) {
		List<ActivityMethodSummaryType> retVal = new ArrayList<ActivityMethodSummaryType>();
		Map<QName, Service> servicesMap = serviceFactory.getAvailableServices();

		for (Iterator<QName> servicesIter = servicesMap.keySet().iterator(); servicesIter.hasNext();) {
			QName serviceQName = servicesIter.next();
			Service wsdlService = servicesMap.get(serviceQName);

			Map<String, Port> portsMap = wsdlService.getPorts();

			for (Iterator<String> portsIter = portsMap.keySet().iterator(); portsIter.hasNext();) {
				String portName = portsIter.next();
				Port wsdlPort = portsMap.get(portName);

				Binding wsdlBinding = wsdlPort.getBinding();
				List exElems = wsdlBinding.getExtensibilityElements();
				SOAPBinding soapBinding = (SOAPBinding) WsdlUtils.getExtensibilityElement(exElems, SOAPBinding.class);
				// A port whose binding has no SOAP binding element contributes no operations.
				if (soapBinding == null) {
					continue;
				}

				// check if soapbinding transport is suitable for a provider
				// type
				boolean supportsBinding = false;
				String[] supported_transport_bindings = new String[] {};
				// Every provider type other than HTTPCLIENT is checked against ConsoleDisplay's
				// transport list.
				if (providerType.equals(WSProviderTypes.HTTPCLIENT)) {
					supported_transport_bindings = HttpClient.Supported_Transport_Bindings;
				} else {
					supported_transport_bindings = ConsoleDisplay.Supported_Transport_Bindings;
				}
				for (int i = 0; i < supported_transport_bindings.length; i++) {
					// Prefix match, so a transport URI that begins with a listed string is
					// accepted even if it has further characters.
					if (soapBinding.getTransportURI().startsWith(supported_transport_bindings[i])) {
						supportsBinding = true;
						break;
					}
				}
				if (supportsBinding) {
					Iterator<BindingOperation> bindingOperationsIter = wsdlBinding.getBindingOperations().iterator();
					while (bindingOperationsIter.hasNext()) {
						BindingOperation bindingOperation = bindingOperationsIter.next();
						String opName = bindingOperation.getName();
						ActivityMethodSummaryType thisInfo = m_objFactory.createActivityMethodSummaryType();

						// For service {urn:calc}Calc, port CalcPort and operation add, this gives
						// "{urn:calc}Calc/CalcPort/add".
						String fqOpName = "{" + serviceQName.getNamespaceURI() + "}" + serviceQName.getLocalPart() + "/"
								+ portName + "/" + opName;
						thisInfo.setName(fqOpName);
						thisInfo.setDisplayName(opName);
						// The four properties are added in a fixed order: namespace, local part,
						// port, operation.
						List<PropertyType> props = thisInfo.getProperties();
						PropertyType aProp = m_objFactory.createPropertyType();
						aProp.setName(KEY_SERVICE_NAMESPACE_URI);
						aProp.setValue(serviceQName.getNamespaceURI());
						props.add(aProp);
						aProp = m_objFactory.createPropertyType();
						aProp.setName(KEY_SERVICE_LOCAL_PART);
						aProp.setValue(serviceQName.getLocalPart());
						props.add(aProp);
						aProp = m_objFactory.createPropertyType();
						aProp.setName(KEY_PORT);
						aProp.setValue(portName);
						props.add(aProp);
						aProp = m_objFactory.createPropertyType();
						aProp.setName(KEY_OP);
						aProp.setValue(opName);
						props.add(aProp);

						retVal.add(thisInfo);
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * An operation-level style, when set, decides alone, so an operation marked "document" is not
	 * RPC even under an RPC binding. The binding style is read only when the operation has none.
	 * Comparison ignores case, so an operation style of null with a binding style of "RPC" returns
	 * true.
	 */
	public static boolean isRpcStyleOperation(OperationImpl opImpl) {
		boolean isRpc = false;
		BindingImpl ifaceImpl = (BindingImpl) opImpl.getBinding();
		if (opImpl.getSoapOperationStyle() != null) {
			if (opImpl.getSoapOperationStyle().equalsIgnoreCase(SOAP_BINDING_OPERATION_STYLE_TYPE_RPC)) {
				isRpc = true;
			}
		} else {
			if (ifaceImpl.getSoapBindingStyle() != null
					&& ifaceImpl.getSoapBindingStyle().equalsIgnoreCase(SOAP_BINDING_OPERATION_STYLE_TYPE_RPC)) {
				isRpc = true;
			}
		}
		return isRpc;
	}

	/**
	 * Needs the operation's binding, that binding's port and the port's service to be the Impl
	 * classes; each cast fails otherwise.
	 */
	public static String getTargetNamespace(OperationImpl opImpl) {
		String tns = ((ServiceImpl) ((PortImpl) ((BindingImpl) opImpl.getBinding()).getPort()).getService())
				.getWsdlDefinition().getTargetNamespace();
		return tns;
	}

	/**
	 * The LinkedHashMap keeps entries in traversal order: service, then port, then operation. If
	 * two operations produce the same composite name, the later definition replaces the earlier
	 * value but keeps the earlier position.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, ActivityMethodDefinitionType> getAvailableOperationDefinitions(ServiceFactory serviceFactory,
			WSProviderTypes providerType, Properties httpClientProps) {
		Map<String, ActivityMethodDefinitionType> retVal = new LinkedHashMap<String, ActivityMethodDefinitionType>();
		Map<QName, Service> servicesMap = serviceFactory.getAvailableServices();

		for (Iterator<QName> servicesIter = servicesMap.keySet().iterator(); servicesIter.hasNext();) {
			QName serviceQName = servicesIter.next();
			Service wsdlService = servicesMap.get(serviceQName);

			// Looks up the factory's own Service wrapper alongside the javax.wsdl one, because
			// only the wrapper's Operation objects can create requests and supply response XPaths.
			com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Service service = serviceFactory
					.getService(serviceQName.getNamespaceURI(), serviceQName.getLocalPart());

			Map<String, Port> portsMap = wsdlService.getPorts();

			for (Iterator<String> portsIter = portsMap.keySet().iterator(); portsIter.hasNext();) {
				String portName = portsIter.next();
				Port wsdlPort = portsMap.get(portName);

				// Wrapper objects are looked up by the same port and operation names, so the two
				// models must agree on those names.
				com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Port port = service.getPort(portName);

				Binding wsdlBinding = wsdlPort.getBinding();
				com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Binding binding = port.getBinding();
				List exElems = wsdlBinding.getExtensibilityElements();
				SOAPBinding soapBinding = (SOAPBinding) WsdlUtils.getExtensibilityElement(exElems, SOAPBinding.class);
				if (soapBinding == null) {
					continue;
				}

				// check if soapbinding transport is suitable for a provider
				// type
				boolean supportsBinding = false;
				String[] supported_transport_bindings = new String[] {};
				if (providerType.equals(WSProviderTypes.HTTPCLIENT)) {
					supported_transport_bindings = HttpClient.Supported_Transport_Bindings;
				} else {
					supported_transport_bindings = ConsoleDisplay.Supported_Transport_Bindings;
				}
				for (int i = 0; i < supported_transport_bindings.length; i++) {
					if (soapBinding.getTransportURI().startsWith(supported_transport_bindings[i])) {
						supportsBinding = true;
						break;
					}
				}
				if (supportsBinding) {
					Iterator<BindingOperation> bindingOperationsIter = wsdlBinding.getBindingOperations().iterator();
					while (bindingOperationsIter.hasNext()) {
						BindingOperation bindingOperation = bindingOperationsIter.next();
						String opName = bindingOperation.getName();

						com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Operation operation = binding
								.getOperation(opName);

						ActivityMethodDefinitionType method = m_objFactory.createActivityMethodDefinitionType();
						String fqOpName = "{" + serviceQName.getNamespaceURI() + "}" + serviceQName.getLocalPart() + "/"
								+ portName + "/" + opName;
						method.setName(fqOpName);
						method.setDisplayName(opName);
						List<PropertyType> props = method.getProperties();
						PropertyType aProp = m_objFactory.createPropertyType();
						aProp.setName(KEY_SERVICE_NAMESPACE_URI);
						aProp.setValue(serviceQName.getNamespaceURI());
						props.add(aProp);
						aProp = m_objFactory.createPropertyType();
						aProp.setName(KEY_SERVICE_LOCAL_PART);
						aProp.setValue(serviceQName.getLocalPart());
						props.add(aProp);
						aProp = m_objFactory.createPropertyType();
						aProp.setName(KEY_PORT);
						aProp.setValue(portName);
						props.add(aProp);
						aProp = m_objFactory.createPropertyType();
						aProp.setName(KEY_OP);
						aProp.setValue(opName);
						props.add(aProp);

						// we create a request instance to be able to read xpath
						// information about the request and response schemas
						Provider provider = null;
						if (providerType.equals(WSProviderTypes.HTTPCLIENT)) {
							provider = new HttpClient(operation, httpClientProps);
						}
						// The request is built here so that its XPaths describe the input message.
						Request request = operation.createRequest(provider);
						List<XPathElement> xpaths = request.getXPaths();
						// Input parameters are appended to the definition's input list in XPath
						// order. Output parameters go into the output list on the next steps.
						processVariables(method.getInputParameters(), xpaths, serviceFactory);

						// get the response XPath elements
						xpaths = SchemaUtils.getResponseXpaths(operation);
						processVariables(method.getOutputParameters(), xpaths, serviceFactory);

						retVal.put(fqOpName, method);
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Get the input and output parameters for an operation
	 */
	@SuppressWarnings("unchecked")
	private static void processVariables(List vars, List<XPathElement> xpaths, ServiceFactory serviceFactory) {
		// Each XPath with a mapped XML Schema type adds one parameter. XPaths with no type, a type
		// outside the XML Schema namespace, or an unmapped local name such as date or base64Binary
		// are skipped without notice.
		for (Iterator<XPathElement> xpathsIter = xpaths.iterator(); xpathsIter.hasNext();) {
			XPathElement xpath = xpathsIter.next();

			ParameterDefinitionType rdmVar = m_objFactory.createParameterDefinitionType();
			// Every parameter that is added passes through setVariableInfo, which overwrites this
			// flag from minOccurs.
			rdmVar.setRequired(true);

			QName type = xpath.getType();

			if (type == null) {
				continue;
			}

			// process the DerivedType info too
			if (xpath.getDerivedType() != null) {
				// When a derived type is present, it decides the mapping instead of the declared
				// type.
				type = xpath.getDerivedType();
			}

			// only simple XML Schema types are mapped; other types are skipped
			if ("http://www.w3.org/2001/XMLSchema".equals(type.getNamespaceURI())) {
				String schemaType = type.getLocalPart();
				// String-like types map to STRING. The branches below map the integer family to
				// INT, decimal, float and double to FLOAT, boolean to BOOLEAN and dateTime to
				// DATETIME.
				if (schemaType.equals("string") || schemaType.equals("normalizedString") || schemaType.equals("token")
						|| schemaType.equals("QName") || schemaType.equals("Name") || schemaType.equals("NCName")) {
					// set up generic datatype
					rdmVar.setType(DataTypes.STRING);
					setVariableInfo(rdmVar, xpath);
					vars.add(rdmVar);
				} else if (schemaType.equals("integer") || schemaType.equals("long") || schemaType.equals("int")
						|| schemaType.equals("short") || schemaType.equals("byte") || schemaType.equals("negativeInteger")
						|| schemaType.equals("nonNegativeInteger") || schemaType.equals("positiveInteger")
						|| schemaType.equals("nonPositiveInteger") || schemaType.equals("unsignedLong")
						|| schemaType.equals("unsignedInt") || schemaType.equals("unsignedShort")
						|| schemaType.equals("unsignedByte")) {
					// set up generic datatype
					rdmVar.setType(DataTypes.INT);
					setVariableInfo(rdmVar, xpath);
					vars.add(rdmVar);
				} else if (schemaType.equals("decimal") || schemaType.equals("float") || schemaType.equals("double")) {
					// set up generic datatype
					rdmVar.setType(DataTypes.FLOAT);
					setVariableInfo(rdmVar, xpath);
					vars.add(rdmVar);
				} else if (schemaType.equals("boolean")) {
					// set up generic datatype
					rdmVar.setType(DataTypes.BOOLEAN);
					setVariableInfo(rdmVar, xpath);
					vars.add(rdmVar);
				} else if (schemaType.equals("dateTime")) {
					// set up generic datatype
					rdmVar.setType(DataTypes.DATETIME);
					setVariableInfo(rdmVar, xpath);
					vars.add(rdmVar);
				}
			}
		}
	}

	/**
	 * Helper method to set information for a rodomanta variable from a given
	 * xpath
	 */
	private static void setVariableInfo(ParameterDefinitionType rdmVar, XPathElement xpath) {
		// The XPath expression becomes the parameter's name, and the element name becomes its
		// display name.
		rdmVar.setDisplayName(xpath.getName());
		rdmVar.setName(xpath.getExpression());
		boolean array = false;
		// A maxOccurs of 1 gives a scalar and any larger value gives an array.
		if (xpath.getMaxOccurs() > 1) {
			array = true;
		}
		rdmVar.setArray(array);
		boolean required = false;
		// A minOccurs of 0 marks the parameter optional and any positive value marks it required.
		if (xpath.getMinOccurs() > 0) {
			required = true;
		}
		rdmVar.setRequired(required);
	}

}
