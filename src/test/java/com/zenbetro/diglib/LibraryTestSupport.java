/*
 * Starts the library server over RMI and a Jetty web app from src/main/webapp at /diglib, once per
 * JVM, and gives the test classes static helpers for calling pages and inspecting the library.
 * Because of the base guard, the @BeforeClass of every later subclass returns at once, so all test
 * classes share one server, one root and one session. A process-wide CookieManager keeps the
 * session cookie, and the request at the end of start() creates the session that the extra
 * listener stores in session, so tests can read and change its attributes.
 */
package com.zenbetro.diglib;

import com.zenbetro.digitallib.datamodel.ElementNotFoundException;
import com.zenbetro.digitallib.datamodel.LibraryElement;
import com.zenbetro.teamatwork.digitallib.TAWDigitalLibraryRemote;
import com.zenbetro.teamatwork.digitallib.TAWDigitalLibraryServer;
import com.zenbetro.workflow.baseobjects.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.rmi.Naming;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;

/**
 * The stand-in library server and the module as web.xml joins it, on localhost, once for all tests;
 * one browser session whose cookie the client keeps.
 */
public abstract class LibraryTestSupport {

    /**
     * Serves both as the URL prefix for requests and as the flag that start() has already run.
     */
    static String base;
    static DigitalLibraryManipulator manip;
    static long root;
    /**
     * The session created last; with one cookie manager, every request after the first one joins
     * it.
     */
    static HttpSession session;

    @BeforeClass
    public static void start() throws Exception {
        if (base != null) {
            return;
        }
        // Binding port 0 on loopback gives a free port number, which is released again so the RMI
        // server can take it.
        ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        int port = free.getLocalPort();
        free.close();
        TAWDigitalLibraryServer.start(port);
        // The same URL serves the test's manipulator here and the web app's listener through the
        // context-param.
        String url = "rmi://localhost:" + port + "/" + TAWDigitalLibraryServer.NAME;
        manip = new DigitalLibraryManipulator((TAWDigitalLibraryRemote) Naming.lookup(url), new AppContext());
        // The tests add their elements under this root id.
        root = manip.getServer().getLibraryRoot(manip.getContext()).getElementLibraryId();

        Server jetty = new Server(new InetSocketAddress("localhost", 0));
        WebAppContext context = new WebAppContext("src/main/webapp", "/diglib");
        // Added beside the listeners from web.xml, so the test can keep hold of the session the
        // app creates.
        context.getSessionHandler().addEventListener(new HttpSessionListener() {
            public void sessionCreated(HttpSessionEvent event) {
                session = event.getSession();
            }
            public void sessionDestroyed(HttpSessionEvent event) {
            }
        });
        jetty.setHandler(context);
        jetty.start();
        // the listener reads the context-param for each new session
        context.setInitParameter("digitalLibraryURL", url);
        // The connector was bound to port 0, so its real port can only be read after start.
        base = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/diglib";
        // Installed as the JVM-wide default, so every HttpURLConnection below sends the same
        // session cookie.
        CookieHandler.setDefault(new CookieManager());
        // This first request creates the session; its answer for id 0 is read only so that the
        // exchange completes.
        body(get("/download?currentElement=0", null));
    }

    /**
     * The request is not sent here but on the first read, such as getResponseCode, so callers can
     * still set output and redirect options, as uploadErrors does.
     */
    static HttpURLConnection get(String path, String range) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        return c;
    }

    // posts the form fields (name, value, ...) and, when data is given, the file part fileName
    static HttpURLConnection upload(String[] fields, String fileName, String type, byte[] data) throws IOException {
        // Redirects are not followed, so tests can see a 302 and its Location. fields holds name
        // and value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/upload/").openConnection();
        c.setDoOutput(true);
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        if (data != null) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"fileName\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
            out.write(data);
            // Ends the file part before the closing delimiter.
            out.write("\r\n".getBytes());
        }
        out.write("--XyZ--\r\n".getBytes());
        // Only the body is written here; the request is completed when the caller first reads the
        // response.
        c.getOutputStream().write(out.toByteArray());
        return c;
    }

    static String body(HttpURLConnection c) throws IOException {
        return new String(bytes(c), "UTF-8");
    }

    static byte[] bytes(HttpURLConnection c) throws IOException {
        // Statuses of 400 and above come through the error stream, so error pages can still be
        // read as a body.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return in.readAllBytes();
    }

    // the id of the child of category called name, -1 when there is none
    static long find(long category, String name) throws Exception {
        // Looks only at direct children, and with duplicate names it returns the first match.
        LibraryElement[] children = manip.getServer().getElementChildrenElements(category, manip.getContext());
        for (int i = 0; i < children.length; i++) {
            if (name.equals(children[i].getElementName())) {
                return children[i].getElementLibraryId();
            }
        }
        return -1;
    }

    /**
     * Only a missing element gives false; any other failure propagates.
     */
    static boolean exists(long id) throws Exception {
        try {
            manip.getLibraryElement(id);
            return true;
        } catch (ElementNotFoundException e) {
            return false;
        }
    }

    /**
     * The name is set before creation because the server stores the element as given; the new id
     * is returned.
     */
    static long add(LibraryElement element, String name, long parent) throws Exception {
        element.setElementName(name);
        return manip.addLibraryElement(element, parent);
    }
}
