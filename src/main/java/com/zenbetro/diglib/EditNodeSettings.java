/*
 * Holds the settings of one library node as a serializable JavaBean: its type, parent and parent
 * kind, ids, name, description, file details, link target and author. Each field has a plain
 * getter and setter and a default value. The setters store values without checks.
 * convertUtf8Strings passes the text fields through convertUTF8String, which takes a string whose
 * characters all fit in one byte and, if any of them is above 0x7f, reads those bytes again as
 * UTF-8; call it after the fields are filled.
 */
package com.zenbetro.diglib;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

public class EditNodeSettings implements Serializable {

    /**
     * Values for nodeType; setNodeType does not check that a value is one of these four.
     */
    public static final int NODE_TYPE_RESOURCE = 0;
    public static final int NODE_TYPE_INT_LINK = 1;
    public static final int NODE_TYPE_EXT_LINK = 2;
    public static final int NODE_TYPE_CATEGORY = 3;
    /**
     * Values for nodeParentType; like nodeType, its setter accepts any string.
     */
    public static final String PARENT_NODE_COMPANY = "company";
    public static final String PARENT_NODE_DEPARTAMENT = "departament";
    public static final String PARENT_NODE_EMPLOYEE = "employee";
    public static final String PARENT_NODE_PROJECT = "project";
    public static final String PARENT_NODE_WORKFLOW = "workflow";
    public static final String PARENT_NODE_WFTASK = "task";
    public static final String PARENT_NODE_CATEGORY = "category";
    /**
     * With the defaults below, a new instance is a category node under an employee parent, with
     * placeholder name, description and author.
     */
    private int nodeType = NODE_TYPE_CATEGORY;
    private long nodeParent = 0;
    private String nodeParentType = PARENT_NODE_EMPLOYEE;
    private long nodeId = -1;
    private String name = "No Name";
    private String description = "No Description";
    private long fileId = 0;
    private String fileAbstract = "";
    private String fileName = "";
    private String fileContentType = "";
    private long targetId = 0;
    private long browseId = 0;
    private String targetUrl = "";
    private String author = "Unknown";

    /**
     * Try to convert a string beeing valid UTF8 to an java.lang.String object.
     *
     * @param source The source string possibly beeing an invalid encoded UTF8 string
     * @return The converted string or the source string, if the conversion fails
     */
    public static final String convertUTF8String(String source) {
        if (source == null) {
            return null;
        }
        // First try to convert string
        boolean needConvert = false;
        byte[] bytes = new byte[source.length()];
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            // A char above 0xff cannot have come from a single byte, so the string is taken as
            // already decoded and returned unchanged.
            if (c > 0xff) {
                // Over 0xff --> UTF8 already converted -->
                // Return unchanged
                return source;
            }
            // Only chars from 0x80 to 0xff need decoding, because pure ASCII text decodes to
            // itself, so the decoder is skipped for it. For example, "Ã©" is the bytes 0xC3 0xA9,
            // which decode to "é".
            if (c > 0x7f) {
                needConvert = true;
            }
            // The cast keeps the low eight bits, which is the whole value here because c is at
            // most 0xff.
            bytes[i] = (byte) c;
        }
        // There are chars not contained in ASCII7 text 
        // --> Decode the bytes as UTF8
        if (needConvert) {
            try {
                // A new decoder reports malformed input instead of replacing it, so a lone 0xE9
                // byte throws CharacterCodingException and the source comes back unchanged.
                return Charset.forName("UTF8").newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException e) {
                // Now return the unchanged string
                return source;
            }
        }
        // Now return the unchanged string
        return source;
    }

    /**
     * This method converts all properies to a correct UTF8 encoding
     */
    public void convertUtf8Strings() {
        // Only the text fields are passed through; nodeParentType and the numeric fields are left
        // as they are, and null fields stay null.
        name = convertUTF8String(name);
        description = convertUTF8String(description);
        fileAbstract = convertUTF8String(fileAbstract);
        fileName = convertUTF8String(fileName);
        fileContentType = convertUTF8String(fileContentType);
        targetUrl = convertUTF8String(targetUrl);
        author = convertUTF8String(author);
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int newNodeType) {
        nodeType = newNodeType;
    }

    public long getNodeParent() {
        return nodeParent;
    }

    public void setNodeParent(long newNodeParent) {
        nodeParent = newNodeParent;
    }

    public String getNodeParentType() {
        return nodeParentType;
    }

    public void setNodeParentType(String newNodeParentType) {
        nodeParentType = newNodeParentType;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long newNodeId) {
        nodeId = newNodeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        name = newName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String newDescription) {
        description = newDescription;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long newTargetId) {
        targetId = newTargetId;
    }

    public long getBrowseId() {
        return browseId;
    }

    public void setBrowseId(long newBrowseId) {
        browseId = newBrowseId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String newTargetUrl) {
        targetUrl = newTargetUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String newFileName) {
        fileName = newFileName;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long newFileId) {
        fileId = newFileId;
    }

    public String getFileContentType() {
        return fileContentType;
    }

    public void setFileContentType(String newFileContentType) {
        fileContentType = newFileContentType;
    }

    public String getFileAbstract() {
        return fileAbstract;
    }

    public void setFileAbstract(String newFileAbstract) {
        fileAbstract = newFileAbstract;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String newAuthor) {
        author = newAuthor;
    }
}
