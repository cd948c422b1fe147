// Stand-in for the maker's logging library (sap.b1.log): the log4j renderer of LogMessage,
// written for this project from its callers.
package sap.b1.log;

import org.apache.log4j.or.ObjectRenderer;

public class LogMessageRenderer implements ObjectRenderer {
	public String doRender(Object o) {
		if (o instanceof LogMessage)
			return ((LogMessage) o).getMessage();
		return String.valueOf(o);
	}
}
