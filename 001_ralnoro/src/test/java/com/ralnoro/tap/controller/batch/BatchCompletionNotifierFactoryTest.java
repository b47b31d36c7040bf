/*
 * Checks that the proxy BatchCompletionNotifierFactory builds from a URL reaches a notifier
 * exported with Spring's HTTP invoker on an embedded Tomcat. It also checks that an exception
 * thrown on the serving side comes back to the caller. serve sets the tomcat field that stop tears
 * down, so each test must call it.
 */
package com.ralnoro.tap.controller.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.remoting.httpinvoker.HttpInvokerServiceExporter;

import com.ralnoro.analytics.ph.RTDMException;

class BatchCompletionNotifierFactoryTest {
    private Tomcat tomcat;

    /** Serves the notifier over the HTTP invoker on 127.0.0.1; gives its URL. */
    private String serve(BatchCompletionNotifier notifier) throws Exception {
        // afterPropertiesSet readies the exporter with its service and interface before any
        // request arrives.
        HttpInvokerServiceExporter exporter = new HttpInvokerServiceExporter();
        exporter.setService(notifier);
        exporter.setServiceInterface(BatchCompletionNotifier.class);
        exporter.afterPropertiesSet();
        tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
        // Port 0 lets Tomcat pick a free port; getLocalPort gives the real one only after start.
        tomcat.getConnector().setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("", null);
        // Every request to the mapped path goes to the exporter, which decodes the call and
        // invokes the notifier.
        Tomcat.addServlet(context, "notifier", new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                exporter.handleRequest(req, resp);
            }
        });
        context.addServletMappingDecoded("/notifier", "notifier");
        tomcat.start();
        return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/notifier";
    }

    @AfterEach
    void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    @Test
    void completionReachesTheControllerAndItsFailureComesBack() throws Exception {
        AtomicLong completed = new AtomicLong();
        // The served notifier records a non-negative id and rejects a negative one.
        String url = serve(jobId -> {
            if (jobId < 0) {
                throw new IllegalArgumentException("no job " + jobId);
            }
            completed.set(jobId);
        });
        BatchCompletionNotifier notifier = new BatchCompletionNotifierFactory(url).getObject();

        // A plain call returns only after the server has recorded id 42.
        notifier.notifyComplete(42);
        assertEquals(42, completed.get());

        // The server's IllegalArgumentException arrives as the cause of an RTDMException, with its
        // message kept.
        RTDMException e = assertThrows(RTDMException.class, () -> notifier.notifyComplete(-1));
        assertEquals("no job -1", e.getCause().getMessage());
    }
}
