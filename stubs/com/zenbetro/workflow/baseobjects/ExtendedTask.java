// Stand-in for the suite's workflow task (not part of diglib).
package com.zenbetro.workflow.baseobjects;

import java.util.Hashtable;
import java.util.Vector;

public class ExtendedTask {

    private int id;
    private int projectID;
    // library documents assigned to the task, a Vector of ids per kind of assignment
    private Hashtable documents = new Hashtable();

    public ExtendedTask(int id, int projectID) {
        this.id = id;
        this.projectID = projectID;
    }

    public int getID() {
        return id;
    }

    public int getProjectID() {
        return projectID;
    }

    public void addDocument(int assign, long docId) {
        getDocuments(assign).add(new Long(docId));
    }

    public Vector getDocuments(int assign) {
        Vector docs = (Vector) documents.get(new Integer(assign));
        if (docs == null) {
            docs = new Vector();
            documents.put(new Integer(assign), docs);
        }
        return docs;
    }
}
