/*
 * Plain data holder for one library element as a page lists it: ids, parent and source references,
 * name, dates, description, link, author and an icon path. The icon constants are relative image
 * paths, and code in the same package assigns them to mark the element's kind.
 */
package com.zenbetro.diglib;

import java.util.Date;

public class ProxyDigitalLibraryElement {
    

    static String FOLDER_ICON =  "new/folder.gif";
    static String ELEMENT_ICON =  "new/doc1.gif";
    /**
     * Holds the same path as ELEMENT_ICON, so isLibraryResource is also true for elements given
     * ELEMENT_ICON.
     */
    static String FILE_RESOURCE_ICON =  "new/doc1.gif";
    static String EXT_LINK_ICON =  "new/external-doc1.gif";
    static String INT_LINK_ICON =  "new/external-doc-link1.gif";
    static String INT_FOLDER_ICON =  "new/folder-link.gif";
    static String INT_MAIL_ICON =  "new/mail-link.gif";
    static String INT_DOC_ICON =  "new/doc-link1.gif";
    static String INT_ISSUE_ICON =  "new/issue-link.gif";
    static String RECYCLE_BIN_ICON =  "new/trash.gif";
    static String REMOVED_ELEMENT_ICON =  "new/item_deleted.gif";
    static String REMOVED_FOLDER_ICON =  "new/folder_deleted.gif";
    static String EMAIL_FOLDER =  "new/mailbox.gif";
    static String EMAIL_ELEMENT =  "new/mail.gif";
    static String ISSUE_ICON =  "new/issue.gif";
    static String REMOVED_SOURCE = "new/removed_source.gif";

    long id;
    long parentID;
    String name;
    /**
     * True when the element is a category.
     */
    boolean isFoldeer;
    boolean isIntLinkElement;
    String icon;
    /**
     * For internal links, the id of the element the link points to, and sourceParentId is that
     * element's parent.
     */
    long sourceID;
    long sourceParentId;
    Date date;
    Date modify;
    String description;
    String link;
    /**
     * Defaults to "", while the other object fields default to null.
     */
    String authorID = "";

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }
    
    public long getId() {
        return id;
    }
    
 
    public void setIsFoldeer(boolean isFoldeer) {
        this.isFoldeer = isFoldeer;
    }
    
    public boolean isIsFoldeer() {
        return isFoldeer;
    }
    
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
 
    public void setIcon(String icon) {
        this.icon = icon;
    }
    
    public String getIcon() {
        return icon;
    }
    
  
    public void setParentID(long parentID) {
        this.parentID = parentID;
    }
    
    public long getParentID() {
        return parentID;
    }
    
  
    public void setIsIntLinkElement(boolean isIntLinkElement) {
        this.isIntLinkElement = isIntLinkElement;
    }
    
    public boolean isIsIntLinkElement() {
        return isIntLinkElement;
    }
    
   
    public void setSourceID(long sourceID) {
        this.sourceID = sourceID;
    }
    
    public long getSourceID() {
        return sourceID;
    }
    
    public void setSourceParentId(long sourceParentId) {
        this.sourceParentId = sourceParentId;
    }
    
    public long getSourceParentId() {
        return sourceParentId;
    }
    
    
    /**
     * The icon must be set first, since equals is called on it. The element's kind is judged only
     * by the icon path.
     */
    public boolean isLibraryResource(){
        return getIcon().equals(FILE_RESOURCE_ICON);
    }

    public String getAuthorID() {
        return authorID;
    }

    public void setAuthorID(String authorID) {
        this.authorID = authorID;
    }

    public Date getModify() {
        return modify;
    }

    public void setModify(Date modify) {
        this.modify = modify;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
    
     
}
