// Stand-in for outside code: date and time helpers of the bridge to the ERP data interface (the
// server clock, and the ERP's date-only format), written from its callers for this project.
package com.sap.b1wf.interop.datetime;

import com.sap.b1wf.interop.diapi.Company;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class B1Datetime {

	/**
	 * The ERP keeps dates without a time of day.
	 */
	public static DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");

	private B1Datetime() {
	}

	/**
	 * The database server's current date and time, read through the company's connection.
	 */
	public static DateTime getServerDateTime(Company company) {
		return new DateTime(company.getServerTime());
	}
}
