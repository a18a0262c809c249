// Stand-in for the digital library server's data model (not part of diglib).
package com.zenbetro.digitallib.datamodel;

// an internal link to another element of the library
public class LibraryIntPointer extends LibraryItem {

    private long resourceReferenceId;

    public long getResourceReferenceId() {
        return resourceReferenceId;
    }

    public void setResourceReferenceId(long resourceReferenceId) {
        this.resourceReferenceId = resourceReferenceId;
    }
}
