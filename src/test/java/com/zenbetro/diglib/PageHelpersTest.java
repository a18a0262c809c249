/*
 * Checks the JavaScript tree text from JSTreeGenerator, the name-ordered proxy list of
 * TempDigitalLibraryElements, and the text and bean helpers, all against the shared library. The
 * tree tests leave their elements under the shared root, where other tests' elements also sit, so
 * they search for their own ids with contains instead of matching the whole tree.
 */
package com.zenbetro.diglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenbetro.digitallib.datamodel.LibraryCategory;
import com.zenbetro.digitallib.datamodel.LibraryExtPointer;
import com.zenbetro.digitallib.datamodel.LibraryIntPointer;
import com.zenbetro.digitallib.datamodel.LibraryResource;

import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

public class PageHelpersTest extends LibraryTestSupport {

    /**
     * This is the text the generator writes before each element's id, with two spaces after span.
     */
    private static final String SPAN = "gLnk(0, '<span  width=\"100%\" id=\"";

    @Test
    public void generateTree() throws Exception {
        // The name mixes an apostrophe, angle brackets and a letter outside ASCII, to exercise the
        // escaping.
        long folder = add(new LibraryCategory(), "Bo's <\u00e4>", root);
        long inner = add(new LibraryResource(), "inner", folder);
        long top = add(new LibraryResource(), "top", root);
        String tree = new JSTreeGenerator().generateTree(manip.getServer(), manip.getContext());
        // The tree opens with TreeRootBegin, followed at once by the root's span.
        assertTrue(tree, tree.startsWith(JSTreeGenerator.TreeRootBegin + "'<span  width=\"100%\" id=\"" + root + "\">"));
        assertTrue(tree, tree.contains("aux0 = insFld(foldersTree, gFld('<span  width=\"100%\" id=\"" + folder
                + "\">Bo\\u0026\\u002339\\u003bs\\u0020\\u0026lt\\u003b\\u00e4\\u0026gt\\u003b</span>"));
        // Documents inside the folder are attached to the variable aux0, which holds the folder,
        // while documents at the top go into foldersTree.
        assertTrue(tree, tree.contains("insDoc(aux0, " + SPAN + inner + "\">inner</span>"));
        assertTrue(tree, tree.contains("insDoc(foldersTree, " + SPAN + top + "\">top</span>"));
        // The first and last positions being equal shows the folder is written exactly once.
        assertEquals(tree.indexOf("id=\"" + folder + "\""), tree.lastIndexOf("id=\"" + folder + "\""));
    }

    @Test
    public void generateTreeOnlyWithFolders() throws Exception {
        long moved = add(new LibraryCategory(), "moved", root);
        long below = add(new LibraryCategory(), "below", moved);
        long other = add(new LibraryCategory(), "other", root);
        add(new LibraryResource(), "doc", other);
        JSTreeGenerator generator = new JSTreeGenerator();
        // This method takes no server argument, so the server has to be set first.
        generator.setServer(manip.getServer());
        // The moved folder and its subtree are left out, and so are all documents, while the other
        // folders remain.
        String tree = generator.generateTreeOnlyWithFolders(moved, manip.getContext());
        assertTrue(tree, tree.contains("id=\"" + other + "\""));
        assertFalse(tree, tree.contains("id=\"" + moved + "\""));
        assertFalse(tree, tree.contains("id=\"" + below + "\""));
        assertFalse(tree, tree.contains("insDoc"));
    }

    @Test
    public void generateIntTree() throws Exception {
        long folder = add(new LibraryCategory(), "targets", root);
        long doc = add(new LibraryResource(), "target", folder);
        // Documents are included in this tree; the assertions check only that the
        // parent.isFolder(-1) and parent.setAuthorName calls are left out.
        String tree = new JSTreeGenerator().generateIntTree(manip.getServer(), manip.getContext());
        assertTrue(tree, tree.contains("= insFld(foldersTree, gFld('<span  width=\"100%\" id=\"" + folder + "\">"));
        assertTrue(tree, tree.contains("insDoc(aux0, " + SPAN + doc + "\">target</span>"));
        assertFalse(tree, tree.contains("parent.isFolder(-1)"));
        assertFalse(tree, tree.contains("parent.setAuthorName"));
    }

    @Test
    public void temporaryList() throws Exception {
        long cat = add(new LibraryCategory(), "list", root);
        long file = add(new LibraryResource(), "b file", cat);
        add(new LibraryCategory(), "a folder", cat);
        LibraryExtPointer ext = new LibraryExtPointer();
        add(ext, "d site", cat);
        LibraryIntPointer link = new LibraryIntPointer();
        link.setResourceReferenceId(file);
        add(link, "c link", cat);
        TempDigitalLibraryElements temp = new TempDigitalLibraryElements();
        temp.init(cat, manip);
        assertEquals("a folder " + ProxyDigitalLibraryElement.FOLDER_ICON + ", b file " + ProxyDigitalLibraryElement.FILE_RESOURCE_ICON
                + ", c link " + ProxyDigitalLibraryElement.INT_DOC_ICON + ", d site " + ProxyDigitalLibraryElement.EXT_LINK_ICON, list(temp));

        long added = add(new LibraryResource(), "bb file", cat);
        // Inserted by name, "bb file" sorts after "b file" and before "c link", so it lands at
        // index 2.
        temp.addLibraryElement(added);
        assertEquals(added, ((ProxyDigitalLibraryElement) temp.getChildren().get(2)).getId());
        // Removes the element both from the list and from the library, as exists then shows.
        temp.deleteLibraryElement(added);
        assertEquals(4, temp.getChildrenCount());
        assertFalse(exists(added));
        // Empties the list and also the category on the server.
        temp.deleteAllLibraryElements();
        assertEquals(0, temp.getChildrenCount());
        assertEquals(0, manip.getServer().getElementChildrenElements(cat, manip.getContext()).length);
    }

    /**
     * Joins each child as its name and icon, with ", " between children.
     */
    private static String list(TempDigitalLibraryElements temp) {
        Vector children = temp.getChildren();
        String s = "";
        for (int i = 0; i < children.size(); i++) {
            ProxyDigitalLibraryElement e = (ProxyDigitalLibraryElement) children.get(i);
            s += (i > 0 ? ", " : "") + e.getName() + " " + e.getIcon();
        }
        return s;
    }

    @Test
    public void textHelpers() throws Exception {
        assertEquals("a&amp;b&lt;c&gt;&quot;d&quot;", HttpBeanUtils.escapeString("a&b<c>\"d\""));
        // Builds the mangled form by encoding as UTF-8 and decoding as ISO-8859-1;
        // convertUTF8String has to undo exactly this.
        String utf8ReadAsLatin1 = new String("Gr\u00fc\u00dfe".getBytes("UTF-8"), "ISO-8859-1");
        assertEquals("Gr\u00fc\u00dfe", EditNodeSettings.convertUTF8String(utf8ReadAsLatin1));
        // Proper text stays unchanged, whether its letters are beyond Latin-1, plain ASCII, or
        // inside Latin-1.
        assertEquals("\u0141\u00f3d\u017a", EditNodeSettings.convertUTF8String("\u0141\u00f3d\u017a"));
        assertEquals("plain", EditNodeSettings.convertUTF8String("plain"));
        assertEquals("caf\u00e9", EditNodeSettings.convertUTF8String("caf\u00e9"));

        // the read-only property class is left alone
        Properties form = new Properties();
        form.setProperty("class", "x");
        // The one-character value "+" has to be converted to the char property sign.
        form.setProperty("sign", "+");
        Mark mark = new Mark();
        HttpBeanUtils.populateJavaBean(mark, form);
        assertEquals('+', mark.getSign());
    }

    /**
     * A bean with one char property; through getClass it also has the read-only property class.
     */
    public static class Mark {
        private char sign;
        public char getSign() {
            return sign;
        }
        public void setSign(char newSign) {
            sign = newSign;
        }
    }
}
