package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.provider.impl;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.provider.Provider;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.soap.SoapUtils;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Binding;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Operation;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl.BindingImpl;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl.OperationImpl;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl.PortImpl;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl.ResponseImpl;
import com.ralnoro.tap.client.http.HttpClientFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * An implementation of the Provider interface that uses the org.apache.http.client libraries to
 * submit the Envelope for the given OperationImpl binder.
 * <p/>
 */
public class HttpClient implements Provider {

    private static final Logger _logger = LogManager.getLogger(HttpClient.class.getName());

    private static final String ENCODING = "UTF-8";

    private OperationImpl _op;
    private Properties _httpClientProps;

    private String _endpointAddress;

    private boolean _authPreemptive = false;

    private String _authUserId;
    private String _authPassword;
    private String _authDomain;

    /**
     * Zero or less leaves the socket timeout from the supplied client properties in place.
     */
    private int _timeout;

    private String _proxyHost;
    private int _proxyPort;
    private String _proxyUserId;
    private String _proxyPassword;

    /**
     * Entries are compared with startsWith against the binding's soap transport URI.
     */
    public static String[] Supported_Transport_Bindings = {"http://schemas.xmlsoap.org/soap/http"};

    public HttpClient(Operation op, Properties httpClientProps) {
        super();
        _op = (OperationImpl) op;
        _httpClientProps = httpClientProps;
    }

    /**
     * Pairs the endpoint host with the optional proxy so both credentials and the preemptive
     * interceptor use the same host and port values.
     */
    public class HttpHostWrapper {
        public HttpHost target;

        public HttpHost proxy;

        public HttpHostWrapper(HttpHost target, HttpHost proxy) {

            this.target = target;
            this.proxy = proxy;
        }

        public HttpHost getTarget() {
            return target;
        }

        public HttpHost getProxy() {
            return proxy;
        }
    }

    /**
     * For the given implementation does it support the binding transport that was specified in the
     * wsdl document.
     * 
     * @return true if the binding transport is supported, otherwise false.
     */
    public boolean supportsBindingTransport() {
        boolean supportsBinding = false;

        Binding binding = _op.getBinding();
        String soapBindingTransportURI = ((BindingImpl) binding).getSoapBindingTransportURI();
        // No soap transport URI means no soap over http binding, so it is reported unsupported.
        if (soapBindingTransportURI == null) {
            return supportsBinding;
        }
        for (int i = 0; i < Supported_Transport_Bindings.length; i++) {
            if (soapBindingTransportURI.startsWith(Supported_Transport_Bindings[i])) {
                supportsBinding = true;
                break;
            }
        }

        return supportsBinding;
    }

    public void setEndpointAddress(String endpointAddress) {
        _endpointAddress = endpointAddress;
    }

    public String getEndpointAddress() {
        return _endpointAddress;
    }

    /**
     * Whether the credentials are sent preemptively with the post, without waiting for the
     * initial 401 not authorized response.
     * 
     * @param preemptive true to authenticate preemptively
     */
    public void setAuthPreemptive(boolean preemptive) {
        _authPreemptive = preemptive;
    }

    public boolean getAuthPreemptive() {
        return _authPreemptive;
    }

    /**
     * The user identifier used when making calls to the service by posting the soap message.
     * 
     * @param userId the call identifier
     */
    public void setAuthUserId(String userId) {
        _authUserId = userId;
    }

    public String getAuthUserId() {
        return _authUserId;
    }

    /**
     * The password associated with the user identifier that is used when making calls to the
     * service by posting the soap message.
     * 
     * @param password password
     */
    public void setAuthPassword(String password) {
        _authPassword = password;
    }

    public String getAuthPassword() {
        return _authPassword;
    }

    /**
     * The optional authentication domain associated with an ntlm user id.
     * 
     * @param domain domain
     */
    public void setAuthDomain(String domain) {
        _authDomain = domain;
    }

    public String getAuthDomain() {
        return _authDomain;
    }


    /**
     * The socket timeout used when posting to the WebService port address location. A value of 0
     * or less means the default timeout is to be used.
     * 
     * @param timeout the timeout value.
     */
    public void setTimeout(int timeout) {
        _timeout = timeout;
    }

    public int getTimeout() {
        return _timeout;
    }


    /**
     * Host identifier or name for a proxy host.
     * 
     * @param host proxy host
     */
    public void setProxyHost(String host) {
        _proxyHost = host;
    }

    public String getProxyHost() {
        return _proxyHost;
    }

    /**
     * Port used to make connection to the proxy host.
     * 
     * @param port proxy port
     */
    public void setProxyPort(int port) {
        _proxyPort = port;
    }

    public int getProxyPort() {
        return _proxyPort;
    }


    /**
     * The user identifier used when making calls to a proxy host by posting the soap message.
     * 
     * @param userId ID
     */
    public void setProxyUserId(String userId) {
        _proxyUserId = userId;
    }

    public String getProxyUserId() {
        return _proxyUserId;
    }


    /**
     * The password associated with the user identifier used when making calls to the proxy host by
     * posting the soap message.
     * 
     * @param password password
     */
    public void setProxyPassword(String password) {
        _proxyPassword = password;
    }

    public String getProxyPassword() {
        return _proxyPassword;
    }

    /**
     * Builds a URI with the endpointAddress to extract the host and port that will be used to build
     * the target and proxy hosts.
     * 
     * @param endpointAddress
     * @return an HttpHostWrapper holding the target and the optional proxy
     * @throws IllegalArgumentException
     */
    private HttpHostWrapper createHostConfiguration(String endpointAddress) throws IllegalArgumentException {
        URI uri;
        try {
            uri = new URI(endpointAddress);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid endpoint address: " + endpointAddress, e);
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();
        // getPort returns -1 when the address has no explicit port; HttpHost then takes the
        // default for the scheme, for example 80 for http.
        int port = uri.getPort();

        // An address such as a relative path parses but has no host; it is rejected here and
        // reported by submit as a host configuration error.
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("Invalid endpoint address, missing host: " + endpointAddress);
        }

        HttpHost target = new HttpHost(host, port > 0 ? port : -1, scheme);        
        _logger.trace("Using endpoint address [" + endpointAddress + "]");

        HttpHost proxy = null;
        // A proxy is used only when both a nonempty host and a nonzero port are set; a host with
        // port 0 is ignored.
        if (_proxyHost != null && _proxyHost.length() > 0 && _proxyPort != 0) {
            proxy = new HttpHost(_proxyHost, _proxyPort);
        }

        _logger.trace("Using host configuration target: " + target.toString() + " and proxy: " + proxy);

        return new HttpHostWrapper(target, proxy);
    }

    /**
     * Creates a CredentialsProvider based on the host configuration information and the
     * information about the supplied user/password or ntlm domain.
     * 
     * @param httpHostWrapper
     * @return CredentialsProvider
     */
    private CredentialsProvider createCredentialsProvider(HttpHostWrapper httpHostWrapper) {

        CredentialsProvider provider = new BasicCredentialsProvider();

        if (_authUserId != null && _authUserId.length() > 0) {
            Credentials credentials = null;
            // A nonempty domain switches to NTLM credentials; the target host name is passed as
            // the workstation.
            if (_authDomain != null && _authDomain.length() > 0) {
                credentials = new NTCredentials(_authUserId, _authPassword, httpHostWrapper.getTarget().getHostName(), _authDomain);
                _logger.trace("Using NT credentials for server authentication: [User:" + _authUserId + ", Host:" + httpHostWrapper.getTarget().getHostName()
                        + ", Domain:" + _authDomain + "]");
            } else {
                credentials = new UsernamePasswordCredentials(_authUserId, _authPassword);
                _logger.trace("Using username/password credentials for server authentication: [User:" + _authUserId + "]");
            }
            // The scope uses the target port, which may be -1 when the address had no explicit
            // port.
            provider.setCredentials(new AuthScope(httpHostWrapper.getTarget().getHostName(), httpHostWrapper.getTarget().getPort(), AuthScope.ANY_REALM), credentials);
        }


        // Proxy credentials are registered only when a proxy was configured; a proxy user without
        // proxy host is ignored.
        if ((_proxyUserId != null && _proxyUserId.length() > 0) && httpHostWrapper.getProxy() != null) {
            Credentials credentials = null;
            // The same auth domain decides NTLM for the proxy as for the target; there is no
            // separate proxy domain.
            if (_authDomain != null && _authDomain.length() > 0) {
                credentials = new NTCredentials(_proxyUserId, _proxyPassword, httpHostWrapper.getProxy().getHostName(), _authDomain);
                _logger.trace("Using NT credentials for proxy authentication: [User:" + _proxyUserId + ", Host:" + httpHostWrapper.getProxy().getHostName() + ", Domain:"
                        + _authDomain + "]");
            } else {
                credentials = new UsernamePasswordCredentials(_proxyUserId, _proxyPassword);
                _logger.trace("Using username/password credentials for proxy authentication: [User:" + _proxyUserId + "]");
            }
            provider.setCredentials(new AuthScope(httpHostWrapper.getProxy().getHostName(), httpHostWrapper.getProxy().getPort(), AuthScope.ANY_REALM), credentials);
        }
        return provider;
    }


    /**
     * Prepare the payload that will be sent to the server as the request body.
     * <p/>
     * Build Envelope and Body based on the specified body content, then save the envelope into a
     * byte buffer using the given encoding.
     * <p/>
     * 
     * @return the bytes that will be sent to the server.
     */
    private byte[] prepareRequestPayload(XmlObject soapBody, String charsetName) throws IOException {
        XmlObject envelope = XmlObject.Factory.newInstance();

        XmlCursor envCursor = envelope.newCursor();

        // Moves into the empty document so the envelope becomes its root element.
        envCursor.toNextToken();
        envCursor.beginElement(SoapUtils.SOAP_ENVELOPE_QNAME);
        envCursor.insertNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        envCursor.insertNamespace("xsd", "http://www.w3.org/2001/XMLSchema");

        envCursor.toFirstChild();
        envCursor.beginElement(SoapUtils.SOAP_BODY_QNAME);

        // Positions the cursor inside the new Body so the copied payload becomes its only child.
        envCursor.toFirstChild();

        XmlCursor bodyCursor = soapBody.newCursor();

        bodyCursor.toNextToken();
        bodyCursor.copyXml(envCursor);

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        XmlOptions options = new XmlOptions();
        
        // Must match the charset named in the Content-Type header, or the server decodes the bytes
        // wrongly.
        options.setCharacterEncoding(charsetName);
        
        // Pretty printing only at trace level keeps the normal payload compact; the logged text
        // then matches what is sent.
        if (_logger.isTraceEnabled()) {
            options.setSavePrettyPrint();
            options.setSavePrettyPrintIndent(4);
        }
        options.setSaveAggressiveNamespaces();

        envelope.save(buffer, options);
        return buffer.toByteArray();
    }

    private void setRequestHeadersAndData(HttpPost httpPost, String charsetName, String soapAction, byte[] content) {
        httpPost.setHeader("Content-Type", "text/xml; charset=" + charsetName);

        // SOAPAction is always quoted; with no action an empty quoted string is sent.
        if (soapAction == null) {
            soapAction = "\"\"";
        } else {
            soapAction = "\"" + soapAction + "\"";
        }
        httpPost.setHeader("SOAPAction", soapAction);
        httpPost.setHeader("User-Agent", "com.ralnoro.analytics.ph.rt.act.webservice.client");
        httpPost.setEntity(new ByteArrayEntity(content));
    }


    /**
     * Submits the prepared HTTP post that contains the envelop and body to the destination
     * provider.
     * <p/>
     * 
     * @param soapBody to include in the envelope body for submission.
     * @return results from the service submitted, or null if the request was only accepted.
     * @throws RTDMException
     */
    public Response submit(final XmlObject soapBody) {

        Response response = null;

        String endpointAddress = _endpointAddress;
        // An explicit override wins; otherwise the address of the port owning this operation's
        // binding is used.
        if (endpointAddress == null) {
            endpointAddress = ((PortImpl) ((BindingImpl) _op.getBinding()).getPort()).getEndpointAddress();
        }

        try {
            final HttpHostWrapper httpHostWrapper = createHostConfiguration(endpointAddress);
            HttpPost httpPost = new HttpPost(endpointAddress);
            _logger.trace("Using Path [" + httpPost.getURI().getPath() + "]");

            //
            // set the client timeout if supplied
            //
            if (_timeout > 0) {
                // This writes into the caller's Properties object, so the timeout stays there for
                // later calls sharing it.
                _httpClientProps.put("http.socket.timeout", _timeout);
                _logger.trace("Using timeout [" + _timeout + "]");
            }

            String soapAction = _op.getSoapOperationAction();

            // The payload is built before the client so serialization failures surface as
            // IOException without opening a connection.
            byte[] content = prepareRequestPayload(soapBody, ENCODING);

            setRequestHeadersAndData(httpPost, ENCODING, soapAction, content);

            if (_logger.isTraceEnabled()) {
                _logger.trace("Sending message:\n" + new String(content, ENCODING));
            }

            final CredentialsProvider credentialsProvider = createCredentialsProvider(httpHostWrapper);

            HttpClientFactory.HttpClientConfig httpClientConfig = HttpClientFactory.createHttpClientConfig(_httpClientProps);
            try {

                HttpClientBuilder httpClientBuilder = httpClientConfig.getHttpClientBuilder();
                httpClientBuilder.setConnectionManager(httpClientConfig.getConnectionManager());
                httpClientBuilder.setDefaultRequestConfig(httpClientConfig.getRequestConfigBuilder().build());
                httpClientBuilder.setDefaultSocketConfig(httpClientConfig.getSocketConfigBuilder().build());
                httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);

                //
                // Setup pre-emptive authentication...
                //
                if (_authPreemptive) {
                    // Added first so the Basic scheme is set before other interceptors run,
                    // sending credentials on the first request instead of after a 401.
                    httpClientBuilder.addInterceptorFirst(new HttpRequestInterceptor() {

                        public void process(final HttpRequest request, final HttpContext context) {
                            AuthState targetAuthState = (AuthState) context.getAttribute(HttpClientContext.TARGET_AUTH_STATE);
                            // Only fills in an auth state that has no scheme yet, so one already
                            // negotiated is left alone.
                            if (targetAuthState != null && targetAuthState.getAuthScheme() == null) {
                                // Looks up with the same host and port used when the credentials
                                // were stored, or no credentials are found.
                                Credentials targetCredentials = credentialsProvider.getCredentials(new AuthScope(httpHostWrapper.getTarget().getHostName(), httpHostWrapper
                                        .getTarget().getPort(), AuthScope.ANY_REALM));
                                if (targetCredentials != null) {
                                    targetAuthState.update(new BasicScheme(), targetCredentials);
                                }
                            }
                            AuthState proxyAuthState = (AuthState) context.getAttribute(HttpClientContext.PROXY_AUTH_STATE);
                            // Proxy credentials apply only when a proxy exists; without one the
                            // lookup would have no host.
                            if (proxyAuthState != null && proxyAuthState.getAuthScheme() == null && httpHostWrapper.getProxy() != null) {
                                Credentials proxyCredentials = credentialsProvider.getCredentials(new AuthScope(httpHostWrapper.getProxy().getHostName(), httpHostWrapper
                                        .getProxy().getPort(), AuthScope.ANY_REALM));
                                if (proxyCredentials != null) {
                                    proxyAuthState.update(new BasicScheme(), proxyCredentials);
                                }
                            }
                        }

                    });
                    _logger.trace("Using pre emptive authorization");
                }

                if (httpHostWrapper.getProxy() != null) {
                    httpClientBuilder.setProxy(httpHostWrapper.getProxy());
                }

                org.apache.http.client.HttpClient httpClient = httpClientBuilder.build();

                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Timing starts after execute returns, so elapsed covers only reading the status
                // code, not the round trip.
                long startTime = System.currentTimeMillis();
                int status = httpResponse.getStatusLine().getStatusCode();
                long endTime = System.currentTimeMillis();

                if (_logger.isDebugEnabled()) {
                    long elapsed = endTime - startTime;
                    // At debug level only calls slower than 10000 ms, ten seconds, are logged;
                    // trace logs every call.
                    if (elapsed > 10000) {
                        _logger.debug("Webservice call [" + endpointAddress + "] took: " + elapsed + " ms");
                    }
                    if (_logger.isTraceEnabled()) {
                        _logger.trace("Webservice call [" + endpointAddress + "] took: " + elapsed + " ms");
                    }
                }

                // 202 Accepted carries no SOAP reply, so null is returned and the caller must
                // handle it.
                if (status == HttpStatus.SC_ACCEPTED) {
                    _logger.trace("The request was accepted by webservice at " + endpointAddress);
                    return null;
                } else if (status == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                    HttpEntity httpEntity = httpResponse.getEntity();

                    ContentType contentType = ContentType.getOrDefault(httpEntity);
                    String body = EntityUtils.toString(httpEntity, contentType.getCharset());
                    if (body.length() > 0) {
                        throw new RTDMException(body);
                    } else {
                        StatusLine sl = httpResponse.getStatusLine();
                        throw new RTDMException(sl.toString());
                    }
                } else if (status != HttpStatus.SC_OK) {
                    StatusLine sl = httpResponse.getStatusLine();
                    throw new RTDMException("Webservice at " + endpointAddress + " returned " + sl.toString());
                }

                HttpEntity httpEntity = httpResponse.getEntity();

                if (_logger.isTraceEnabled()) {
                    ContentType contentType = ContentType.getOrDefault(httpEntity);
                    _logger.trace("Response length: " + httpEntity.getContentLength());
                    _logger.trace("Response char-set: " + contentType.getCharset());
                    Header[] headers = httpResponse.getAllHeaders();
                    for (int i = 0; i < headers.length; i++) {
                        Header header = headers[i];
                        _logger.trace("Response header: " + header.getName() + " : " + header.getValue());

                    }

                }

                InputStream responseStream = httpEntity.getContent();
                // Parsing uses the XML declaration or byte order mark for the charset, not the
                // Content-Type header.
                XmlObject soapResponseEnvelope = XmlObject.Factory.parse(responseStream);
                XmlCursor cursor = soapResponseEnvelope.newCursor();
                try {
                    // Steps onto the Envelope root so toChild looks for Body among its direct
                    // children.
                    cursor.toNextToken();

                    if (!cursor.toChild(SoapUtils.SOAP_BODY_QNAME)) {
                        throw new RTDMException("Missing soap payload in webservice response.");
                    }

                    XmlObject soapResponseBody = cursor.getObject();

                    response = new ResponseImpl(soapResponseBody);
                } finally {
                    // Disposed in finally so the cursor is released even when Body is missing.
                    cursor.dispose();
                }

            } finally {
                // Release current connection to the connection pool once you are done
                httpPost.releaseConnection();
                // Each call builds its own connection manager and shuts it down here, so no
                // connections are reused between submits.
                httpClientConfig.getConnectionManager().shutdown();
            }
        } catch (XmlException e) {
            throw new RTDMException("Error parsing webservice response from " + endpointAddress, e);
        } catch (IllegalArgumentException e) {
            // Covers bad endpoint addresses from createHostConfiguration and from the HttpPost
            // constructor; the cause is not chained.
            throw new RTDMException("Could not create host configuration using endpoint address [" + endpointAddress + "]");
        } catch (IOException e) {
            throw new RTDMException("Error calling webservice at " + endpointAddress, e);
        }

        return response;
    }
}
