/*
 * Posts multipart forms to /upload/ and then checks the library and the page that comes back.
 * nodeType selects the kind: 0 a resource with a file, 1 an internal link, which is not stored, 2
 * an external link, 3 a category and 4 an issue. A nodeId of an existing element edits it, while a
 * missing nodeId or -1 creates, and categoryID gives the parent. Other tests cover deleteOld,
 * session attributes that choose the next page, and the error messages.
 */
package com.zenbetro.diglib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenbetro.digitallib.datamodel.LibraryCategory;
import com.zenbetro.digitallib.datamodel.LibraryExtPointer;
import com.zenbetro.digitallib.datamodel.LibraryIntPointer;
import com.zenbetro.digitallib.datamodel.LibraryIssue;
import com.zenbetro.digitallib.datamodel.LibraryResource;
import com.zenbetro.workflow.baseobjects.ExtendedTask;

import java.net.HttpURLConnection;

import org.junit.Test;

public class UploaderServletTest extends LibraryTestSupport {

    @Test
    public void uploadNewFileAndDownloadIt() throws Exception {
        byte[] data = "first report".getBytes("UTF-8");
        String page = body(upload(new String[] {"nodeType", "0", "nodeId", "-1", "categoryID", "" + root,
                "name", "report", "description", "monthly"}, "report.txt", "text/plain", data));
        // After a save, the page points to the library frame of the category with nothing
        // selected, which is -1.
        assertTrue(page, page.contains("/digital_library_frame.jsp?categoryID=" + root + "&selectedElementID=-1"));
        // The upload answers with a page and not an id, so the new element is looked up by its
        // name.
        long id = find(root, "report");

        HttpURLConnection c = get("/download?currentElement=" + id, null);
        assertArrayEquals(data, bytes(c));
        // The download repeats the upload's content type and file name, and its length and
        // modification headers are filled in.
        assertTrue(c.getContentType(), c.getContentType().startsWith("text/plain"));
        assertEquals("filename=report.txt", c.getHeaderField("Content-Disposition"));
        assertEquals("" + data.length, c.getHeaderField("Content-Length"));
        assertTrue(c.getLastModified() > 0);
    }

    /**
     * Takes name and value pairs for upload.
     */
    private static String[] form(String... fields) {
        return fields;
    }

    @Test
    public void editResource() throws Exception {
        body(upload(form("nodeType", "0", "categoryID", "" + root, "name", "draft"), "draft.txt", "text/plain", "old".getBytes()));
        long id = find(root, "draft");
        // An edit that carries a new file replaces the name, description, author, file name and
        // contents together.
        body(upload(form("nodeType", "0", "nodeId", "" + id, "categoryID", "" + root, "name", "final",
                "description", "checked", "author", "Ann"), "final.txt", "text/plain", "new text".getBytes()));
        LibraryResource r = (LibraryResource) manip.getLibraryElement(id);
        assertEquals("final", r.getElementName());
        assertEquals("checked", r.getElementDescription());
        assertEquals("Ann", r.getElementAuthor());
        assertEquals("final.txt", r.getFileName());
        assertEquals("new text", body(get("/download?currentElement=" + id, null)));

        // An edit with no file part renames the element and keeps the stored bytes.
        body(upload(form("nodeType", "0", "nodeId", "" + id, "categoryID", "" + root, "name", "kept"), null, null, null));
        assertEquals("kept", manip.getLibraryElement(id).getElementName());
        assertEquals("new text", body(get("/download?currentElement=" + id, null)));
    }

    @Test
    public void linkCategoryAndIssue() throws Exception {
        long cat = add(new LibraryCategory(), "kinds", root);
        // The targetUrl is stored as the link's original location, and editing with nodeId
        // replaces it.
        body(upload(form("nodeType", "2", "categoryID", "" + cat, "name", "site", "targetUrl", "http://localhost/a"), null, null, null));
        long link = find(cat, "site");
        assertEquals("http://localhost/a", ((LibraryExtPointer) manip.getLibraryElement(link)).getResourceOriginalLocation());
        body(upload(form("nodeType", "2", "nodeId", "" + link, "categoryID", "" + cat, "name", "site", "targetUrl", "http://localhost/b"), null, null, null));
        assertEquals("http://localhost/b", ((LibraryExtPointer) manip.getLibraryElement(link)).getResourceOriginalLocation());

        body(upload(form("nodeType", "3", "categoryID", "" + cat, "name", "folder", "description", "one"), null, null, null));
        long folder = find(cat, "folder");
        assertTrue(manip.getLibraryElement(folder) instanceof LibraryCategory);
        body(upload(form("nodeType", "3", "nodeId", "" + folder, "categoryID", "" + cat, "name", "folder", "description", "two"), null, null, null));
        assertEquals("two", manip.getLibraryElement(folder).getElementDescription());

        body(upload(form("nodeType", "4", "categoryID", "" + cat, "name", "bug", "author", "Bo"), null, null, null));
        long issue = find(cat, "bug");
        assertEquals("Bo", ((LibraryIssue) manip.getLibraryElement(issue)).getElementAuthor());
        body(upload(form("nodeType", "4", "nodeId", "" + issue, "categoryID", "" + cat, "name", "fixed bug"), null, null, null));
        assertEquals("fixed bug", manip.getLibraryElement(issue).getElementName());

        // an internal link is built, not stored: only the page
        String page = body(upload(form("nodeType", "1", "categoryID", "" + cat, "name", "int", "targetId", "" + folder), null, null, null));
        assertTrue(page, page.contains("digital_library_frame.jsp?categoryID=" + cat));
        assertEquals(-1, find(cat, "int"));
    }

    @Test
    public void deleteOld() throws Exception {
        long old = add(new LibraryResource(), "old version", root);
        // The element named in deleteOld is gone after a successful create.
        body(upload(form("nodeType", "0", "categoryID", "" + root, "name", "new version", "deleteOld", "" + old), "v.txt", "text/plain", "v2".getBytes()));
        assertFalse(exists(old));
        assertTrue(find(root, "new version") != -1);

        long source = add(new LibraryResource(), "source", root);
        LibraryIntPointer p = new LibraryIntPointer();
        p.setResourceReferenceId(source);
        long link = add(p, "pointer", root);
        // For an internal link, deleteOld also removes the resource it points to.
        body(upload(form("nodeType", "1", "categoryID", "" + root, "deleteOld", "" + link), null, null, null));
        assertFalse(exists(link));
        assertFalse(exists(source));

        long kept = add(new LibraryResource(), "kept", root);
        // The edit fails because the root is not a resource, and then kept is not deleted.
        body(upload(form("nodeType", "0", "nodeId", "" + root, "categoryID", "" + root, "deleteOld", "" + kept), null, null, null));
        assertTrue(exists(kept));
    }

    @Test
    public void uploadErrors() throws Exception {
        // A post that is not multipart is redirected with 302 to the application root.
        HttpURLConnection c = get("/upload/", null);
        c.setDoOutput(true);
        c.setInstanceFollowRedirects(false);
        c.getOutputStream().write("nodeType=0".getBytes());
        assertEquals(302, c.getResponseCode());
        assertTrue(c.getHeaderField("Location").endsWith("/diglib"));

        // Id 99999 is assumed to be unused, so each kind fails with its own message.
        String page = body(upload(form("nodeType", "0", "categoryID", "99999", "name", "lost"), "l.txt", "text/plain", "x".getBytes()));
        assertTrue(page, page.contains("Could not create the resource element."));
        page = body(upload(form("nodeType", "0", "nodeId", "" + root, "categoryID", "" + root), null, null, null));
        assertTrue(page, page.contains("Edited element not a resource."));
        page = body(upload(form("nodeType", "2", "categoryID", "99999", "name", "lost"), null, null, null));
        assertTrue(page, page.contains("Could not upload this ext link."));
        page = body(upload(form("nodeType", "4", "categoryID", "99999", "name", "lost"), null, null, null));
        assertTrue(page, page.contains("Could not create the issue element."));
        long cat = add(new LibraryCategory(), "stays", root);
        // The category edit fails on the unknown parent, and the category is left in place.
        page = body(upload(form("nodeType", "3", "nodeId", "" + cat, "categoryID", "99999", "name", "moved"), null, null, null));
        assertTrue(page, page.contains("Could not modify the category element."));

        // Removing manip imitates a session that has no library; it is put back right after, so
        // later tests in the shared session still find it.
        Object m = session.getAttribute("manip");
        session.removeAttribute("manip");
        page = body(upload(form("nodeType", "0", "categoryID", "" + root), null, null, null));
        session.setAttribute("manip", m);
        assertTrue(page, page.contains("Session is over. The element is not written"));
    }

    @Test
    public void whatThePagesPutInTheSession() throws Exception {
        // The task's 7 and 3 come back as taskID and projID in the page, assign 2 selects the
        // document slot, and dep becomes depTask.
        ExtendedTask task = new ExtendedTask(7, 3);
        session.setAttribute("ResultsTask", task);
        String page = body(upload(form("nodeType", "0", "categoryID", "" + root, "name", "task doc", "assign", "2", "dep", "5"), "t.txt", "text/plain", "t".getBytes()));
        // Removed at once, so that later uploads in the shared session are not recorded on this
        // task.
        session.removeAttribute("ResultsTask");
        long doc = find(root, "task doc");
        assertEquals(new Long(doc), task.getDocuments(2).get(0));
        assertTrue(page, page.contains("/upd_general.jsp?taskID=7&projID=3&depTask=5"));

        long cat = add(new LibraryCategory(), "temp", root);
        TempDigitalLibraryElements temp = new TempDigitalLibraryElements();
        temp.init(cat, manip);
        // With this list in the session, new elements are also added to it and the page goes to
        // documents_temp.jsp.
        session.setAttribute("DocsTempChildren", temp);
        page = body(upload(form("nodeType", "3", "categoryID", "" + cat, "name", "temp one"), null, null, null));
        assertTrue(page, page.contains(base + "/documents_temp.jsp"));
        // With this path set as well, the page goes there instead, with selectedItem set to the
        // new element's id.
        session.setAttribute("redirectAfterUploadTemp", "docs.jsp?all=1");
        page = body(upload(form("nodeType", "3", "categoryID", "" + cat, "name", "temp two"), null, null, null));
        session.removeAttribute("DocsTempChildren");
        long two = find(cat, "temp two");
        assertTrue(page, page.contains("/docs.jsp?all=1&selectedItem=" + two));
        assertEquals(2, temp.getChildrenCount());
        // Both new categories are in the list, sorted by name, so "temp one" comes first.
        assertEquals(find(cat, "temp one"), ((ProxyDigitalLibraryElement) temp.getChildren().get(0)).getId());

        // This attribute turns the answer into a real 302 to the page it names, and it is cleared
        // from the session once it has been used.
        session.setAttribute("redirectAfterUpload", "home.jsp");
        HttpURLConnection c = upload(form("nodeType", "1", "categoryID", "" + root), null, null, null);
        assertEquals(302, c.getResponseCode());
        assertTrue(c.getHeaderField("Location").endsWith("/diglib/home.jsp"));
        assertNull(session.getAttribute("redirectAfterUpload"));
    }

    @Test
    public void pageAfterSave() throws Exception {
        String page = body(upload(form("nodeType", "1", "categoryID", "" + root), null, null, null));
        assertTrue(page, page.contains(base + "/digital_library_frame.jsp?categoryID=" + root + "&selectedElementID=-1"));
        // With flag 1 and movedElement set, the page leads back to the move tree for element 12.
        page = body(upload(form("nodeType", "1", "categoryID", "" + root, "flag", "1", "movedElement", "12"), null, null, null));
        assertTrue(page, page.contains(base + "/move_library_element_tree.jsp?elID=12&categoryID=" + root));
        // The client value is URL-encoded, with ' as %27, a space as + and & as %26, and in the
        // page it is followed by a closing quote.
        page = body(upload(form("nodeType", "1", "categoryID", "" + root, "invest", "yes", "selectedClient", "O'Brien & Sons"), null, null, null));
        assertTrue(page, page.contains(base + "/write_news.jsp?selectedClient=O%27Brien+%26+Sons'"));
    }
}
