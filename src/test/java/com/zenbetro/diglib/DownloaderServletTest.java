/*
 * Drives the /download servlet over HTTP against the shared library from LibraryTestSupport. It
 * covers partial ranges, downloads that follow an internal link to its resource, and the error
 * pages.
 */
package com.zenbetro.diglib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenbetro.digitallib.datamodel.LibraryIntPointer;
import com.zenbetro.digitallib.datamodel.LibraryResource;

import java.net.HttpURLConnection;

import org.junit.Test;

public class DownloaderServletTest extends LibraryTestSupport {

    // a file resource under the root holding data
    private long resource(String name, byte[] data) throws Exception {
        LibraryResource r = new LibraryResource();
        r.setFileName(name + ".bin");
        r.setFileLength(data.length);
        long id = add(r, name, root);
        // The bytes are written only after creation, because writing them needs the new id; the
        // offset is 0 and the whole array is written.
        manip.getServer().setLibraryElementData(id, data, 0, data.length, manip.getContext());
        return id;
    }

    @Test
    public void byteRange() throws Exception {
        long id = resource("digits", "0123456789".getBytes());
        // The range is inclusive: bytes 2 to 5 of "0123456789" are "2345", four bytes, and the
        // servlet answers with 206 Partial Content.
        HttpURLConnection c = get("/download?currentElement=" + id, "bytes=2-5");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 2-5/10", c.getHeaderField("Content-Range"));
        assertEquals("2345", body(c));
        // A suffix range asks for the last 3 of 10 bytes, which are positions 7 to 9.
        c = get("/download?currentElement=" + id, "bytes=-3");
        assertEquals("bytes 7-9/10", c.getHeaderField("Content-Range"));
        assertEquals("789", body(c));
    }

    @Test
    public void throughInternalLink() throws Exception {
        byte[] data = "linked bytes".getBytes();
        long target = resource("linked", data);
        LibraryIntPointer link = new LibraryIntPointer();
        link.setResourceReferenceId(target);
        long linkId = add(link, "link to linked", root);
        // Downloading the link serves the target's bytes under the target's file name.
        HttpURLConnection c = get("/download?currentElement=" + linkId, null);
        assertArrayEquals(data, bytes(c));
        assertEquals("filename=linked.bin", c.getHeaderField("Content-Disposition"));

        // Only the target is removed, and the link stays, so the next download finds a link to
        // nothing.
        manip.removeLibraryElement(target);
        String page = body(get("/download?currentElement=" + linkId, null));
        assertTrue(page, page.contains("Element " + linkId + " linked to a missing resource"));
    }

    @Test
    public void downloadErrors() throws Exception {
        // The three cases are no parameter, an id assumed to be unused, and the root, which is a
        // category and not a resource.
        String page = body(get("/download", null));
        assertTrue(page, page.contains("No target element was specified."));
        page = body(get("/download?currentElement=99999", null));
        assertTrue(page, page.contains("Element 99999 does not exist."));
        page = body(get("/download?currentElement=" + root, null));
        assertTrue(page, page.contains("Requested element " + root + " is not a resource."));
    }
}
