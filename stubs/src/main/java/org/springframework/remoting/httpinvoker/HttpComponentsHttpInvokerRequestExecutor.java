// Stand-in for Spring 5's HttpComponentsHttpInvokerRequestExecutor (gone from Spring 6): POSTs a serialised call
// with HttpClient 4.5, with connect and read timeouts.
package org.springframework.remoting.httpinvoker;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpComponentsHttpInvokerRequestExecutor {
    /** Spring's defaults: the system's connect timeout, one minute to read. */
    private int connectTimeout = -1;
    private int readTimeout = 60 * 1000;
    /**
     * Spring's executor builds a pooled client of 100 connections, 5 per route, and takes another
     * through setHttpClient; this one keeps HttpClient's own defaults.
     */
    private final CloseableHttpClient httpClient = HttpClients.createDefault();

    /** In milliseconds; 0 waits for ever. */
    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    /** In milliseconds; 0 waits for ever. */
    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    RemoteInvocation.Result executeRequest(String serviceUrl, RemoteInvocation invocation, ClassLoader loader)
            throws IOException, ClassNotFoundException {
        HttpPost post = new HttpPost(serviceUrl);
        post.setConfig(RequestConfig.custom().setConnectTimeout(connectTimeout).setSocketTimeout(readTimeout).build());
        post.setEntity(new ByteArrayEntity(RemoteInvocation.serialize(invocation),
            ContentType.create(RemoteInvocation.CONTENT_TYPE)));
        HttpResponse response = httpClient.execute(post);
        try {
            int status = response.getStatusLine().getStatusCode();
            if (status >= 300) {
                // Spring throws NoHttpResponseException here, a subclass of IOException; this stub
                // throws a plain IOException.
                throw new IOException("Did not receive successful HTTP response from [" + serviceUrl + "]: status code = "
                    + status + ", status message = [" + response.getStatusLine().getReasonPhrase() + "]");
            }
            return (RemoteInvocation.Result) RemoteInvocation.deserialize(response.getEntity().getContent(), loader);
        } finally {
            EntityUtils.consumeQuietly(response.getEntity());
        }
    }
}
