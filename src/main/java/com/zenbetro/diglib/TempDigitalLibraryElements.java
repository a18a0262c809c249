/*
 * Keeps a name-sorted Vector of ProxyDigitalLibraryElement entries for the children of one library
 * category. It loads them through a DigitalLibraryManipulator and keeps the list in step with
 * removals and additions made through that manipulator. init must run first, since it stores the
 * manipulator and category id that every later operation uses.
 */
package com.zenbetro.diglib;

import com.zenbetro.digitallib.datamodel.ElementNotFoundException;
import com.zenbetro.digitallib.datamodel.ElementNotRemovedException;
import com.zenbetro.digitallib.datamodel.LibraryCategory;
import com.zenbetro.digitallib.datamodel.LibraryDeletedItem;
import com.zenbetro.digitallib.datamodel.LibraryElement;
import com.zenbetro.digitallib.datamodel.LibraryExtPointer;
import com.zenbetro.digitallib.datamodel.LibraryIntPointer;
import com.zenbetro.digitallib.datamodel.LibraryIssue;
import com.zenbetro.digitallib.datamodel.LibraryItem;
import com.zenbetro.digitallib.datamodel.LibraryMailCategory;
import com.zenbetro.digitallib.datamodel.LibraryRecycler;
import com.zenbetro.digitallib.datamodel.LibraryResource;
import com.zenbetro.digitallib.riew.EMailCategory;
import com.zenbetro.diglib.comparators.NameComparator;
import com.zenbetro.sort.ArraySorter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class TempDigitalLibraryElements {
    
    Vector children;
    /**
     * -1 until init or setDocCategoryID sets a category.
     */
    long docCategoryID;
    /**
     * Set only by init; the delete and add methods call through it.
     */
    DigitalLibraryManipulator manip;
    
    public TempDigitalLibraryElements() {
        children = new Vector();
        docCategoryID = -1;
    }
    
    public long getDocCategoryID(){
        return docCategoryID;
    }
    
    public void setDocCategoryID(long docCategoryID){
        this.docCategoryID = docCategoryID;
    }
    
    public Vector getChildren(){
        return this.children;
    }
    
    public void setChildren(Vector children){
        this.children = children;
    }
    
    public void init(long docCat, DigitalLibraryManipulator manip) throws IOException, ElementNotFoundException{
        this.manip = manip;
        this.docCategoryID = docCat;
        // Replaces any current list with the manipulator's children of the category, then sorts
        // them by name in place of the unsorted list.
        children = manip.generateChildrenElements(docCategoryID);
        children = ArraySorter.getSorted(children, new NameComparator() , true);
    }
    
    /**
     * Removes only the first entry with a matching id, on the server first. If that removal
     * throws, the list is left unchanged, and an id not in the list does nothing.
     */
    public void deleteLibraryElement(long id) throws IOException, ElementNotFoundException, ElementNotRemovedException{
        Iterator it = children.iterator();
        while (it.hasNext()){
            ProxyDigitalLibraryElement pdle = (ProxyDigitalLibraryElement)it.next();
            if (id == pdle.getId()){
                manip.removeLibraryElement(pdle.getId());
                children.remove(pdle);
                // Leaving the loop right after children.remove matters: a further it.next() on the
                // modified Vector would throw ConcurrentModificationException.
                break;
            }
        }
    }
    
    public void deleteAllLibraryElements() throws IOException, ElementNotFoundException, ElementNotRemovedException{
        // Reloads from the server first so that children added elsewhere since the last load are
        // also removed.
        init(this.docCategoryID, this.manip);
        Iterator it = children.iterator();
        while (it.hasNext()){
            ProxyDigitalLibraryElement pdle = (ProxyDigitalLibraryElement)it.next();
            // If one removal throws, the earlier ones have already happened, and children keeps
            // the reloaded list.
            manip.removeLibraryElement(pdle.getId());
        }
        children = new Vector();
    }
    
    
    /**
     * Fetches the element, builds its proxy, appends it and re-sorts by name; an id already in the
     * list yields a second entry.
     */
    public void addLibraryElement(long id) throws IOException, ElementNotFoundException{
        LibraryElement chd = manip.getLibraryElement(id);  
        ProxyDigitalLibraryElement el = new ProxyDigitalLibraryElement();
        el.setId(chd.getElementLibraryId());
        el.setName(chd.getElementName());
        if (chd instanceof LibraryCategory){
            el.setIsFoldeer(true);
        }
        else{
            el.setIsFoldeer(false);
        }
        // Internal links start with INT_DOC_ICON and then take their icon from the target's type,
        // also recording the target's id and parent.
        if (chd instanceof LibraryIntPointer){
            el.setIcon(ProxyDigitalLibraryElement.INT_DOC_ICON);
            el.setIsIntLinkElement(true);
            long sourceID = ((LibraryIntPointer)chd).getResourceReferenceId();
            el.setSourceID(sourceID);
            LibraryElement source = manip.getServer().getLibraryElement(sourceID, manip.getContext());
            if (source != null){
                if (source instanceof LibraryResource){
                    el.setIcon(ProxyDigitalLibraryElement.INT_DOC_ICON);
                }
                if (source instanceof LibraryExtPointer){
                    el.setIcon(ProxyDigitalLibraryElement.INT_LINK_ICON);
                }
                if (source instanceof LibraryCategory){
                    el.setIcon(ProxyDigitalLibraryElement.INT_FOLDER_ICON);
                }
                // The checks run in order, so the last matching one wins: a target that is both a
                // LibraryCategory and a mail category ends up with INT_MAIL_ICON.
                if (source instanceof LibraryMailCategory || source instanceof EMailCategory){
                    el.setIcon(ProxyDigitalLibraryElement.INT_MAIL_ICON);
                }
                if (source instanceof LibraryIntPointer){
                    el.setIcon(ProxyDigitalLibraryElement.INT_DOC_ICON);
                }
                if (source instanceof LibraryIssue){
                    el.setIcon(ProxyDigitalLibraryElement.INT_ISSUE_ICON);
                }
                el.setSourceParentId(source.getElementParentId());
            }
        }
        else{
            el.setIsIntLinkElement(false);
        }
        // These checks on the element itself run after the link branch, so a later match here
        // overrides any icon chosen above, and LibraryDeletedItem is checked last.
        if (chd instanceof LibraryResource){
            el.setIcon(ProxyDigitalLibraryElement.FILE_RESOURCE_ICON);
        }
        if (chd instanceof LibraryExtPointer){
            el.setIcon(ProxyDigitalLibraryElement.EXT_LINK_ICON);
        }
        if (chd instanceof LibraryCategory){
            el.setIcon(ProxyDigitalLibraryElement.FOLDER_ICON);
        }
        if (chd instanceof LibraryIssue){
            el.setIcon(ProxyDigitalLibraryElement.ISSUE_ICON);
        }
        if (chd instanceof LibraryMailCategory){
            el.setIcon(ProxyDigitalLibraryElement.EMAIL_FOLDER);
        }
        if (chd instanceof EMailCategory){
            el.setIcon(ProxyDigitalLibraryElement.EMAIL_ELEMENT);
        }
        if (chd instanceof LibraryRecycler){
            el.setIcon(ProxyDigitalLibraryElement.RECYCLE_BIN_ICON);
        }
        if (chd instanceof LibraryDeletedItem){
            if (((LibraryDeletedItem)chd).isDeletedContainer()){
                el.setIcon(ProxyDigitalLibraryElement.REMOVED_FOLDER_ICON);
            }
            else{
                el.setIcon(ProxyDigitalLibraryElement.REMOVED_ELEMENT_ICON);
            }
        }
        el.setParentID(chd.getElementParentId());
        // Only LibraryItem elements carry a creation date; for other elements the date stays null.
        if (chd instanceof LibraryItem){
            LibraryItem li = (LibraryItem)chd;
            el.setDate(li.getElementCreation());
        }
        children.add(el);
        // Re-sorting after each add keeps the list in the same name order that init produces.
        children = ArraySorter.getSorted(children, new NameComparator() , true);
    }
    
    public int getChildrenCount(){
        return children.size();
    }
    
    
    
}
