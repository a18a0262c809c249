package com.zenbetro.diglib;

import com.zenbetro.teamatwork.digitallib.TAWDigitalLibraryRemote;
import com.zenbetro.workflow.baseobjects.AppContext;

import java.rmi.Naming;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Puts a DigitalLibraryManipulator under "manip" into each new session, connected to the
 * library server at the context-param digitalLibraryURL.
 */
public class DigitalLibrarySessionListener implements HttpSessionListener {

    public void sessionCreated(HttpSessionEvent event) {
        HttpSession session = event.getSession();
        try {
            // Read at each session creation, not once at startup, so a value set after the context
            // starts still applies.
            String url = session.getServletContext().getInitParameter("digitalLibraryURL");
            // Every session does its own lookup and gets its own AppContext.
            TAWDigitalLibraryRemote server = (TAWDigitalLibraryRemote) Naming.lookup(url);
            session.setAttribute("manip", new DigitalLibraryManipulator(server, new AppContext()));
        } catch (Exception e) {
            // no library: the servlets answer a session without "manip"
            e.printStackTrace();
        }
    }

    public void sessionDestroyed(HttpSessionEvent event) {
    }
}
