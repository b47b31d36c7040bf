// Stand-in for the maker's remoting client factory: a Spring ClientHttpRequestFactory over Apache HttpClient 4.5.
package com.ralnoro.svcs.remoting.client;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.client.AbstractClientHttpRequest;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpResponse;

public class CommonsClientHttpRequestFactory implements ClientHttpRequestFactory {
    private HttpClient httpClient;

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public ClientHttpRequest createRequest(URI uri, HttpMethod method) {
        return new Request(uri, method);
    }

    /** Buffers the body, then sends it with the client on execute. */
    private final class Request extends AbstractClientHttpRequest {
        private final URI uri;
        private final HttpMethod method;
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();

        Request(URI uri, HttpMethod method) {
            this.uri = uri;
            this.method = method;
        }

        @Override
        public HttpMethod getMethod() {
            return method;
        }

        @Override
        public URI getURI() {
            return uri;
        }

        @Override
        protected OutputStream getBodyInternal(org.springframework.http.HttpHeaders headers) {
            return body;
        }

        @Override
        protected ClientHttpResponse executeInternal(org.springframework.http.HttpHeaders headers) throws IOException {
            RequestBuilder builder = RequestBuilder.create(method.name()).setUri(uri);
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                // the client sets these itself from the entity
                if (!HttpHeaders.CONTENT_LENGTH.equalsIgnoreCase(header.getKey())
                        && !HttpHeaders.TRANSFER_ENCODING.equalsIgnoreCase(header.getKey())) {
                    header.getValue().forEach(value -> builder.addHeader(header.getKey(), value));
                }
            }
            if (body.size() > 0) {
                builder.setEntity(new ByteArrayEntity(body.toByteArray()));
            }
            return new Response(httpClient.execute(builder.build()));
        }
    }

    private static final class Response implements ClientHttpResponse {
        private final HttpResponse response;
        private org.springframework.http.HttpHeaders headers;

        Response(HttpResponse response) {
            this.response = response;
        }

        @Override
        public HttpStatusCode getStatusCode() {
            return HttpStatusCode.valueOf(response.getStatusLine().getStatusCode());
        }

        @Override
        public String getStatusText() {
            return response.getStatusLine().getReasonPhrase();
        }

        @Override
        public org.springframework.http.HttpHeaders getHeaders() {
            if (headers == null) {
                headers = new org.springframework.http.HttpHeaders();
                for (Header header : response.getAllHeaders()) {
                    headers.add(header.getName(), header.getValue());
                }
            }
            return headers;
        }

        @Override
        public InputStream getBody() throws IOException {
            HttpEntity entity = response.getEntity();
            return entity == null ? InputStream.nullInputStream() : entity.getContent();
        }

        @Override
        public void close() {
            // gives the connection back to the client's pool
            EntityUtils.consumeQuietly(response.getEntity());
            if (response instanceof Closeable) {
                try {
                    ((Closeable) response).close();
                } catch (IOException e) {
                    // the entity is consumed already; nothing is left to release
                }
            }
        }
    }
}
