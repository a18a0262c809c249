/*
 * Builds JavaScript source for a folder-tree script from the digital library hierarchy that the
 * remote server returns. generateTree, generateIntTree and generateTreeOnlyWithFolders each write
 * the root node from a fixed prefix. Each then walks the root's children depth-first through its
 * own recursive node method, fetching every category's children from the stored server as it goes.
 * The text builders concatenate insFld/insDoc/gFld/gLnk calls, with htmlText and jsArg escaping
 * every name that is embedded.
 */
package com.zenbetro.diglib;

import com.zenbetro.digitallib.datamodel.ElementNotFoundException;
import com.zenbetro.digitallib.datamodel.LibraryCategory;
import com.zenbetro.digitallib.datamodel.LibraryElement;
import com.zenbetro.digitallib.datamodel.LibraryItem;
import com.zenbetro.digitallib.datamodel.LibraryRoot;
import com.zenbetro.teamatwork.digitallib.TAWDigitalLibraryRemote;
import com.zenbetro.workflow.baseobjects.AppContext;

import java.io.IOException;
import java.rmi.RemoteException;

public class JSTreeGenerator{

    /**
     * Read by the three recursive node methods to fetch children. generateTree and generateIntTree
     * set it, while generateTreeOnlyWithFolders only reads it, so it must be set before that call.
     */
    private TAWDigitalLibraryRemote server;


    String beginTree =  "USETEXTLINKS = 1;"+
                        "\tfoldersTree = gFld(\"\");\n\r";

    
    
    String aux1 = " aux1 = insFld(foldersTree, gFld('";
    String aux2 = " aux2 = insFld(aux1, gFld('";
    
    static String insDoc = "insDoc(";
    static String insFld = "insFld(";
    static String gFld = "gFld(";
    static String gLnk = "gLnk(";
    static String foldersTree = "foldersTree";
    
    /**
     * Fixed script prefix that ends in an open gFld( call, so each caller appends the root's two
     * arguments and the closing parenthesis.
     */
    static String TreeRootBegin = "\nSTARTALLOPEN = 0;\nUSETEXTLINKS = 1;\n"+foldersTree+" = gFld(";
    
    
    static String companyCategory = "cmpCtgr";
    static String departCategory = "dprtCtgr";
    static String employCategory = "emplCtgr";
    static String wfCategory = "wfCtgr";
    static String prjCategory = "prjCtgr";
    static String stateCategory = "sttCtgr";
    
    /**
     * Same text as TreeRootBegin; generateTreeOnlyWithFolders starts its script from it.
     */
    static String TreeRootOnlyForder = "\nSTARTALLOPEN = 0;\nUSETEXTLINKS = 1;\n"+foldersTree+" = gFld(";
   


    /**
     * Returns null without touching the stored server when server is null; otherwise stores it,
     * then emits the root and the full tree below it.
     */
    public String generateTree(TAWDigitalLibraryRemote server, AppContext contex) throws RemoteException,ElementNotFoundException,IOException{
        if (server == null) return null;
        LibraryRoot root; 
        setServer(server);
        root = server.getLibraryRoot(contex);
        String result = "";
        // The root's link passes 0 to isFolder and isFolderForUpload, while the generated
        // categories and documents pass -1 to isFolder.
        result = TreeRootBegin+"'<span  width=\"100%\" id=\""+root.getElementLibraryId()+"\">"+htmlText(root.getElementName())+"</span>','javascript:parent.opN(\""+root.getElementLibraryId()+"\",\"digital_library_view.jsp?elmID="+root.getElementLibraryId() +"&parentID="+root.getElementParentId()+"\");" +
                                         "parent.isFolder(0);parent.isFolderForUpload(0);parent.setCategoryID("+root.getElementLibraryId()+", \""+ jsArg(root.getElementName())+"\");');\n";

        LibraryElement[] el;
        el = server.getElementChildrenElements(root.getElementLibraryId(), contex);

        // Top-level nodes hang off foldersTree, and categories at depth 0 are assigned to the
        // script variable aux0, their children's categories to aux1, and so on.
        result+=makeNode(el, 0, foldersTree, "aux", contex);

        return result;
    }


     /**
      * Emits script text for one level of siblings and recurses into each category; element null
      * yields "".
      */
     public String makeNode(LibraryElement[] element, int depth, String parentName, String childName, AppContext contex) throws RemoteException, ElementNotFoundException, IOException{
         String result = "";
         // One variable name per depth, e.g. childName "aux" at depth 2 gives "aux2", shared by
         // every category at that depth.
         String nodeName = childName+String.valueOf(depth);
         if (element == null) return "";
         for (int i=0; i<element.length; i++) {
             LibraryElement el = element[i];
             if (el instanceof LibraryCategory) {
                 try {
                     result+=makeFld(parentName, nodeName, el);
                     // The subtree is emitted right after its folder's assignment, so all its
                     // insDoc/insFld calls reference auxN before the next sibling category
                     // reassigns the same auxN.
                     result += makeNode(server.getElementChildrenElements(el.getElementLibraryId(), contex), depth + 1, nodeName, childName,contex);
                 }
                 catch(RemoteException rmiexc) {
                     throw rmiexc;
                 }
                 catch(ElementNotFoundException eln) {
                     throw eln;
                 }
             }
             else {
                 // Any element that is not a LibraryCategory is written as a document under the
                 // current parent.
                 result+=makeDoc(parentName, el);
             }
         }
         return result;
     }




    /**
     * The element must be a LibraryItem, because the author lookup casts it unconditionally and
     * any other type throws ClassCastException.
     */
    private String makeDoc(String parent, LibraryElement le){
        if (le == null) return "";
        String result = "";

        // Document links pass -1 to both isFolder and isFolderForUpload and also report the author
        // and the id/parent pair to the page.
        result =    insDoc+parent+", "+gLnk+"0"+", '<span  width=\"100%\" id=\""+le.getElementLibraryId()+"\">"+htmlText(le.getElementName())+"</span>','javascript:parent.opN(\""+le.getElementLibraryId()+"\", \"digital_library_view.jsp?elmID="+le.getElementLibraryId()+"&parentID="+le.getElementParentId()+"\");" +
                    "parent.isFolder(-1);parent.isFolderForUpload(-1);parent.setAuthorName(\""+jsArg(((LibraryItem)le).getElementAuthor())+"\");" +
                    "parent.setElementProperties(\""+le.getElementLibraryId()+"\", \""+le.getElementParentId()+"\");" +
                    "'));\n";
        return result;
    }


    /**
     * The author stays "" unless the category object is also a LibraryItem.
     */
    private String makeFld(String parent, String child, LibraryElement le){
        if (le == null) return "";
        String result = "";
        String author = "";
        if (le instanceof LibraryItem){
            author = ((LibraryItem)le).getElementAuthor()   ;   
        }
        // Assigns the new folder to the script variable child so that later calls can insert
        // beneath it.
        result =    child+" = "+insFld+parent+", "+gFld+"'<span  width=\"100%\" id=\""+le.getElementLibraryId()+"\">"+
                    htmlText(le.getElementName())+"</span>', '"+"javascript:parent.opN(\""+le.getElementLibraryId()+"\", \"digital_library_view.jsp?elmID="+le.getElementLibraryId()+"&parentID="+le.getElementParentId()+"\");" +
                    "parent.setCategoryID("+le.getElementLibraryId()+", \""+ jsArg(le.getElementName())+"\");" +
                    "parent.isFolder(-1);parent.isFolderForUpload(0);parent.setAuthorName(\""+jsArg(author)+"\");" +
                    "'));\n";

        return result;
    }


    
    
     /**
      * Uses the previously stored server and returns null if none is set or the server reports no
      * root; elementID names the category to leave out.
      */
     public String generateTreeOnlyWithFolders(long elementID, AppContext contex) throws RemoteException, ElementNotFoundException, IOException{
        if (server == null) return null;
        LibraryRoot root = server.getLibraryRoot(contex);
        if (root == null) return null;
        String result = "";
        // Unlike the other trees, the root link calls opFF and setCategoryToMove directly rather
        // than through parent.
        result = TreeRootOnlyForder+"'<span  width=\"100%\" id=\""+root.getElementLibraryId()+"\">"+htmlText(root.getElementName())+"</span>','javascript:opFF(\""+root.getElementLibraryId()+"\");"
                        +"setCategoryToMove("+root.getElementLibraryId()+",\""+jsArg(root.getElementName())+"\");"+"');\n";

        LibraryElement[] el;
        el = server.getElementChildrenElements(root.getElementLibraryId(), contex);

        result+=makeFolderNode(el, 0, foldersTree, "aux", elementID, contex);

        return result;
    }


     /**
      * Emits only categories, so documents are omitted at every level and the output is a
      * folder-only tree.
      */
     public String makeFolderNode(LibraryElement[] element, int depth, String parentName, String childName, long id, AppContext contex) throws RemoteException, ElementNotFoundException, IOException{
         String result = "";
         String nodeName = childName+String.valueOf(depth);
         if (element == null) return "";
         for (int i=0; i<element.length; i++) {
             LibraryElement el = element[i];
             // the category with the given id and its subtree are left out
             if (el instanceof LibraryCategory && id != el.getElementLibraryId() ) {
                 try {
                     result+=makeFolder(parentName, nodeName, el);
                     result += makeFolderNode(server.getElementChildrenElements(el.getElementLibraryId(), contex), depth + 1, nodeName, childName,id, contex);
                 }
                 catch(RemoteException rmiexc) {
                     throw rmiexc;
                 }
                 catch(ElementNotFoundException eln) {
                     throw eln;
                 }
             }
         }
         return result;
    }



    /**
     * Folder link for the folder-only tree: it calls opFF and setCategoryToMove with the element's
     * id and escaped name.
     */
    private String makeFolder(String parent, String child, LibraryElement le){
        if (le == null) return "";
        String result = "";
        result =    child+" = "+insFld+parent+", "+gFld+"'<span  width=\"100%\" id=\""+le.getElementLibraryId()+"\">"+htmlText(le.getElementName())+"</span>', '"+
                    "javascript:opFF(\""+le.getElementLibraryId()+"\");"+"setCategoryToMove("+le.getElementLibraryId()+", \""+jsArg(le.getElementName())+"\")'));\n";

        return result;
    }
    

    
    
    public void setServer(TAWDigitalLibraryRemote server){
        this.server = server;
    }
    
    public TAWDigitalLibraryRemote getServer(){
        return this.server;
    }
    

    
    
    
    /**
     * Same walk as generateTree, but the root link passes only 0 to isFolder, and nodes come from
     * the makeInt builders.
     */
    public String generateIntTree(TAWDigitalLibraryRemote server, AppContext contex) throws RemoteException,ElementNotFoundException,IOException{
        if (server == null) return null;

        LibraryRoot root;
        setServer(server);
        root = server.getLibraryRoot(contex);
        String result = "";

        result = TreeRootBegin+"'<span  width=\"100%\" id=\""+root.getElementLibraryId()+"\">"+htmlText(root.getElementName())+"</span>','javascript:parent.opN(\""+root.getElementLibraryId()+"\",\"digital_library_view.jsp?elmID="+root.getElementLibraryId() +"&parentID="+root.getElementParentId()+"\");" +
                                         "parent.isFolder(0);');\n";

        LibraryElement[] el;
        el = server.getElementChildrenElements(root.getElementLibraryId(), contex);

        result+=makeIntNode(el, 0, foldersTree, "aux", contex);

        return result;
    }


     /**
      * Mirrors makeNode, including the per-depth variable naming, but emits nodes through
      * makeIntFld and makeIntDoc.
      */
     public String makeIntNode(LibraryElement[] element, int depth, String parentName, String childName, AppContext contex) throws RemoteException, ElementNotFoundException, IOException{
         String result = "";
         String nodeName = childName+String.valueOf(depth);
         if (element == null) return "";
         for (int i=0; i<element.length; i++) {
             LibraryElement el = element[i];
             if (el instanceof LibraryCategory) {
                 try {
                     result+=makeIntFld(parentName, nodeName, el);
                     result += makeIntNode(server.getElementChildrenElements(el.getElementLibraryId(), contex), depth + 1, nodeName, childName,contex);
                 }
                 catch(RemoteException rmiexc) {
                     throw rmiexc;
                 }
                 catch(ElementNotFoundException eln) {
                     throw eln;
                 }
             }
             else {
                 result+=makeIntDoc(parentName, el);
             }
         }
         return result;
     }




    /**
     * Emits only the opN call for the link. There is no cast, so this works for any element type.
     */
    private String makeIntDoc(String parent, LibraryElement le){
        if (le == null) return "";
        String result = "";

        result =    insDoc+parent+", "+gLnk+"0"+", '<span  width=\"100%\" id=\""+le.getElementLibraryId()+"\">"+htmlText(le.getElementName())+"</span>','javascript:parent.opN(\""+le.getElementLibraryId()+"\", \"digital_library_view.jsp?elmID="+le.getElementLibraryId()+"&parentID="+le.getElementParentId()+"\");" +
                    
                    "'));\n";
        return result;
    }


    /**
     * Builds a folder node whose link only calls opN with the view page URL.
     */
    private String makeIntFld(String parent, String child, LibraryElement le){
        if (le == null) return "";
        String result = "";
        String author = "";
        if (le instanceof LibraryItem){
            author = ((LibraryItem)le).getElementAuthor()   ;
        }
        result =    child+" = "+insFld+parent+", "+gFld+"'<span  width=\"100%\" id=\""+le.getElementLibraryId()+"\">"+
                    htmlText(le.getElementName())+"</span>', '"+"javascript:parent.opN(\""+le.getElementLibraryId()+"\", \"digital_library_view.jsp?elmID="+le.getElementLibraryId()+"&parentID="+le.getElementParentId()+"\");" +
                   
                    "'));\n";

        return result;
    }

    // text shown as HTML inside a single-quoted JavaScript literal
    private static String htmlText(String s) {
        // A null name becomes the text "null" before escaping.
        String v = String.valueOf(s);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return unicodeEscape(sb.toString(), "\\");
    }

    // string argument of a call inside the javascript: link of a single-quoted literal
    private static String jsArg(String s) {
        return unicodeEscape(String.valueOf(s), "\\\\");
    }

    /**
     * Replaces every character outside ASCII letters and digits with backslash + "u" + four hex
     * digits, so no quote, backslash or markup character survives literally.
     */
    private static String unicodeEscape(String v, String backslash) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append(backslash).append('u');
                for (int k = hex.length(); k < 4; k++) sb.append('0');
                sb.append(hex);
            }
        }
        return sb.toString();
    }

   

}
