package com.zenbetro.diglib;

import com.zenbetro.digitallib.datamodel.ElementNotFoundException;
import com.zenbetro.digitallib.datamodel.LibraryElement;
import com.zenbetro.digitallib.datamodel.LibraryIntPointer;
import com.zenbetro.digitallib.datamodel.LibraryResource;
import com.zenbetro.teamatwork.digitallib.TAWDigitalLibraryRemote;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.rmi.RemoteException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Streams the data of a library resource to the client, following one internal link and honouring
 * a single "bytes=" Range header. Every failure is reported as an HTML page written to the same
 * output stream.
 */
public class DownloaderServlet extends HttpServlet {

    /**
     * Overridden from HttpServlet.doGet() to handle GET requests
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// GET is handled like POST, so the element id may come from the query string or from a
    	// form body.
    	doPost(request, response);
    }
    
    /**
     * Overridden from HttpServlet.doPost() to handle POST requests
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        long targetElement = 0;
        // The stream is taken before any checks because sendError writes its page to it. After
        // this call the response can no longer switch to getWriter.
        OutputStream os = response.getOutputStream();
        LibraryElement libraryElement;

        // First ensure that the requested element is a library resource
        try {
            // A missing parameter and a non-numeric value both throw here and end in the error
            // page.
            targetElement = Long.parseLong(request.getParameter("currentElement"));
        } catch (Exception e) {
            sendError(request, response, "No target element was specified.", os);
            return;
        }
        
        // getSession(true) creates a session if none exists. A session without a manipulator, or
        // with null under "manip", fails the instanceof test below.
        Object profManObj = request.getSession(true).getAttribute("manip");

        if (!(profManObj instanceof DigitalLibraryManipulator)) {
            throw new ServletException("No profile manager in session.");
        }
        DigitalLibraryManipulator profMan = (DigitalLibraryManipulator) profManObj;
        TAWDigitalLibraryRemote digitalLib = profMan.getServer();
        
        request.getParameter("parent");
        request.getParameter("catid");

        try {
            libraryElement = profMan.getLibraryElement(targetElement);
        } catch (IOException ioe) {
            sendError(request, response, "Digital Library connection broken.", os);
            return;
        } catch (ElementNotFoundException e) {
            sendError(request, response, "Element " + targetElement + " does not exist.", os);
            return;
        }
    
        if (libraryElement instanceof LibraryIntPointer) {
            // Got internal link, follow it
            try {
                // The link is resolved only once, and whatever comes back still has to pass the
                // resource check below. A RemoteException here is an IOException and is not
                // caught, so it leaves doPost.
                libraryElement = digitalLib.getLibraryElement(digitalLib.resolveInternalLink(libraryElement.getElementLibraryId(), profMan.getContext()), profMan.getContext());
            } catch (ElementNotFoundException e) {
                sendError(request, response, "Element " + targetElement + " linked to a " + "missing resource: " + e.getMessage(), os);
                return;
            }
        }
    
        if (!(libraryElement instanceof LibraryResource)) {
            sendError(request, response, "Requested element " + targetElement + " is not a resource.", os);
            return;
        }
    
        LibraryResource res = (LibraryResource) libraryElement;

        String cType = res.getFileContentType();
        // An empty or blank content type falls back to a generic binary type.
        if (cType == null || cType.trim().length() == 0) {
            cType = "application/octet-stream";
        }
        response.setCharacterEncoding("UTF-8");
        response.setContentType(cType + "; charset=UTF-8");
    
        if (res.getFileName() != null) {
            // URLEncoder encodes spaces as '+', not as "%20".
            String encodedFileName = URLEncoder.encode(res.getFileName(), "UTF8");
            response.setHeader("Content-Disposition", "filename=" + encodedFileName);
        }
    
        if (res.getElementLastModified() != null) {
            response.setDateHeader("Last-Modified", res.getElementLastModified().getTime());
        }
    
        long offset = 0;
        long length = res.getFileLength();
    
        String range = request.getHeader("Range");
        // Ranges are honoured only when the file length is known and positive. The prefix test
        // ignores case.
        if (length > 0 && range != null && range.trim().toLowerCase().startsWith("bytes=")) {
            range = range.trim().toLowerCase().substring("bytes=".length());
            try {
                // Without a '-', indexOf returns -1, substring throws and the offset stays 0. An
                // empty start such as "-500" also keeps it at 0.
                offset = Long.parseLong(range.substring(0, range.indexOf('-')));
            } catch (Exception e) {
            }
            try {
                // The end position of a byte range is inclusive
                length = Long.parseLong(range.substring(range.indexOf('-') + 1)) + 1;
                if (range.startsWith("-")) {
                    // A suffix range gives the last bytes of the file
                    offset = Math.max(0, res.getFileLength() - length + 1);
                    length = res.getFileLength();
                }
            } catch (Exception e) {
                // An open end such as "bytes=100-" fails to parse and falls back to the whole file
                // length. For a 1000-byte file that gives offset 100, length 900 and "bytes
                // 100-999/1000".
                length = res.getFileLength();
            }
            // Up to here length is the exclusive end position, and subtracting the offset turns it
            // into a byte count. For "bytes=100-199" the end is 200, the count is 100, and
            // Content-Range is "bytes 100-199/total".
            length = length - offset;
            response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
            response.setHeader("Content-Range", "bytes " + offset + "-" + (offset + length - 1) + "/" + res.getFileLength());
            response.setHeader("Content-Length", "" + length);
            response.setHeader("Accept-Ranges", "bytes");
        } else {
            if (length > 0) {
                response.setHeader("Content-Length", "" + length);
                response.setHeader("Accept-Ranges", "bytes");
            }
        }
        byte[] elementData = null;
        // Data is fetched in chunks of at most 1024 bytes, so the int cast cannot overflow. The
        // loop ends only when a chunk comes back null or empty; length reaching zero does not end
        // it by itself.
        do {
            try {
                try {
                    elementData = digitalLib.getLibraryElementData(res.getElementLibraryId(), offset, (int) (length > 1024 ? 1024 : length), profMan.getContext());
                } catch (RemoteException remoteEx) {
                    sendError(request, response, "Digital Library connection broken.", os);
                    return;
                }

                if (elementData == null) {
                    // Should not occur, but handle it anyways
                    continue;
                }

                os.write(elementData);
                offset = offset + elementData.length;
                length = length - elementData.length;
            } catch (ElementNotFoundException e) {
                sendError(request, response, "Element " + targetElement + " does not exist.", e, os);
                return;
            } catch (IOException e) {
                // Writing to the client failed, stop sending
                return;
            }
        } while (elementData != null && elementData.length > 0);
    }

    /**
     * Send an error message to the servlet interface without any exception being thrown.
     * 
     * @param request the servlet request that generated the error
     * @param response the servlet response object
     * @param errorMessage a text describing the error
     * @param o the stream the error page is written to
     * @throws java.io.IOException
     */
    protected final void sendError(HttpServletRequest request, HttpServletResponse response,
            String errorMessage, OutputStream o)
            throws IOException {
        sendError(request, response, errorMessage, null, o);
    }

    /**
     * Send an error message to the servlet interface without any exception being thrown.
     * 
     * @param request the servlet request that generated the error
     * @param response the servlet response object
     * @param error the exception that caused the error
     * @param o the stream the error page is written to
     * @throws java.io.IOException
     */
    protected final void sendError(HttpServletRequest request, HttpServletResponse response, Throwable error, OutputStream o)
            throws IOException {
        sendError(request, response, null, error, o);
    }

    /**
     * Send an error message to the servlet interface without any exception being thrown.
     * 
     * @param request the servlet request that generated the error
     * @param response the servlet response object
     * @param errorMessage a text describing the error
     * @param error the exception that caused the error
     * @param o the stream the error page is written to
     * @throws java.io.IOException
     */
    protected final void sendError(HttpServletRequest request, HttpServletResponse response,
            String errorMessage, Throwable error, OutputStream o)
            throws IOException {
        try {
            // reset clears the status, Content-Range and length headers set earlier. It throws
            // once the response is committed, and the page is then written after the bytes already
            // sent.
            response.reset();
            response.setContentType("text/html; charset=utf-8");
        } catch (Exception e) {
            // Ignore errors caused by opened streams
        }
        // Write a page with a close button
        o.write("<html>".getBytes());
        o.write("  <head>".getBytes());
        o.write("    <title>Error</title>".getBytes());
        o.write("  </head>".getBytes());
        o.write("  <body>".getBytes());
        o.write("    <div style='font-size: 14px; font-family: Arial, Helvetica, sans-serif; font-weight : bold; font-variant : normal; font-style : italic; color: black;'>".getBytes());
        o.write("      An error occured while accessing the file.".getBytes());
        o.write("    </div>".getBytes());
        if (errorMessage != null && errorMessage.length() > 0) {
            o.write("    <div style=' font-size: 12px; font-family: Verdana, Geneva, Arial, Helvetica, sans-serif; font-weight : normal; font-variant : normal; font-style : normal; color: red;'>".getBytes());
            o.write(("      " + errorMessage).getBytes());
            o.write("    </div>".getBytes());
        }
        if (error != null) {
            o.write("    <div style=' font-size: 12px; font-family: Verdana, Geneva, Arial, Helvetica, sans-serif; font-weight : normal; font-variant : normal; font-style : normal; color: black;'>".getBytes());
            o.write(("      " + error.toString()).getBytes());
            o.write("    </div>".getBytes());
            o.write("    <!--".getBytes());
            error.printStackTrace();
            o.write("    -->".getBytes());
        }
        o.write("    <div style=' font-size: 12px; font-family: Verdana, Geneva, Arial, Helvetica, sans-serif; font-weight : normal; font-variant : normal; font-style : normal; color: black; text-align : right;'>".getBytes());
        o.write("      <a href='javascript:window.close()'>Close window</a>".getBytes());
        o.write("    </div>".getBytes());
        o.write("  </body>".getBytes());
        o.write("</html>".getBytes());
    }

}
