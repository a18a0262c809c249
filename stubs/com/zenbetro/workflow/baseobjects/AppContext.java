// Stand-in for the suite's workflow context (not part of diglib): passed to every library call.
package com.zenbetro.workflow.baseobjects;

import java.io.Serializable;

public class AppContext implements Serializable {
}
