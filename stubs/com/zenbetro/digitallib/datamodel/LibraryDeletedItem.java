// Stand-in for the digital library server's data model (not part of diglib).
package com.zenbetro.digitallib.datamodel;

// an element moved to the recycle bin
public class LibraryDeletedItem extends LibraryItem {

    private boolean deletedContainer;

    public boolean isDeletedContainer() {
        return deletedContainer;
    }
}
