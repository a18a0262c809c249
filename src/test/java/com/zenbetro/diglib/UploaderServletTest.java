package com.zenbetro.diglib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Test;

public class UploaderServletTest extends LibraryTestSupport {

    @Test
    public void uploadNewFileAndDownloadIt() throws Exception {
        byte[] data = "first report".getBytes("UTF-8");
        String page = body(upload(new String[] {"nodeType", "0", "nodeId", "-1", "categoryID", "" + root,
                "name", "report", "description", "monthly"}, "report.txt", "text/plain", data));
        assertTrue(page, page.contains("/digital_library_frame.jsp?categoryID=" + root + "&selectedElementID=-1"));
        long id = find(root, "report");

        HttpURLConnection c = get("/download?currentElement=" + id, null);
        assertArrayEquals(data, bytes(c));
        assertTrue(c.getContentType(), c.getContentType().startsWith("text/plain"));
        assertEquals("filename=report.txt", c.getHeaderField("Content-Disposition"));
        assertEquals("" + data.length, c.getHeaderField("Content-Length"));
        assertTrue(c.getLastModified() > 0);
    }
}
