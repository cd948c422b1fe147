/*
 * Turns the file's Database, Companies, Engine and AddIns elements into settings on the default
 * WorkflowEngineConfig and into static state of the session factories. Elements are found by XPath
 * through nodes, and every attribute is read through attribute, so blank values fall back to
 * defaults. Each company login is registered with DiSessionFactory and carries the licence server
 * and protocol found on the shared EngineConfigParse during parsing, so those must be set on it
 * beforehand. A failure logs and returns null, and any settings applied before it stay in place.
 */
package sap.b1workflow.engine.config.helper;

import com.sap.b1wf.interop.diapi.Company;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sap.b1.log.LogHelper;
import sap.b1workflow.engine.addin.WorkflowAddIn;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.enumeration.DatabaseTypeEnum;
import sap.b1workflow.engine.parser.xmlparser.XmlDomParser;
import sap.b1workflow.engine.persistence.session.factory.DiSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.HanaSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.SqlServerDbSessionFactory;

/**
 * Reads b1-workflow-manager.xml into the engine config. The licence settings B1WFEngine reads
 * from b1-local-machine.xml are kept on the one shared EngineConfigParse, so the static
 * parseEngineConfig sees them.
 */
public class XmlConfigHelper {
	private static final Class<?> CLS = XmlConfigHelper.class;

	/**
	 * Built eagerly; the private constructor keeps it the only instance, so its parse is the
	 * single licence holder.
	 */
	private static final XmlConfigHelper cfgParser = new XmlConfigHelper();

	private final EngineConfigParse parse = new EngineConfigParse();

	private XmlConfigHelper() {
	}

	public static XmlConfigHelper getCfgParser() {
		return cfgParser;
	}

	/**
	 * Returns the shared parse, not a new one.
	 */
	public EngineConfigParse createParse() {
		return parse;
	}

	/**
	 * Fills and returns WorkflowEngineConfig.getDefaultInstance(); null if the file can't be used.
	 * Database (Type, Server, User, Password, CommonDb, Persistence DI or DB), Companies/Company
	 * (DbName, User, Password), Engine (HeartBeat, UseDBTransaction, CondEventStartInterval) and
	 * AddIns/AddIn (Class) under /WorkflowManagerConfig; a missing attribute takes the default.
	 */
	public static WorkflowEngineConfig parseEngineConfig(String workflowManagerXmlPath) {
		WorkflowEngineConfig config = WorkflowEngineConfig.getDefaultInstance();
		// Start after Stop reuses the one config: drop what an earlier parse added.
		config.getCompanies().clear();
		config.getAddIns().clear();
		try {
			Document doc = XmlDomParser.openXmlFile(workflowManagerXmlPath);
			NodeList dbs = nodes(doc, "/WorkflowManagerConfig/Database");
			if (dbs.getLength() == 0) {
				LogHelper.getInstance().logError(CLS, "parseEngineConfig", "No Database element in '%s'", workflowManagerXmlPath);
				return null;
			}
			// Only the first Database element is used.
			Element db = (Element) dbs.item(0);
			// Type must equal a DatabaseTypeEnum constant name; an unknown name makes valueOf
			// throw, and the parse returns null.
			DatabaseTypeEnum type = DatabaseTypeEnum.valueOf(attribute(db, "Type", DatabaseTypeEnum.dst_HANADB.name()));
			String server = attribute(db, "Server", "");
			String dbUser = attribute(db, "User", "");
			String dbPassword = attribute(db, "Password", "");
			String commonDb = attribute(db, "CommonDb", "SBOCommon");
			String persistence = attribute(db, "Persistence", "DI");

			config.setConfigFile(workflowManagerXmlPath);
			// Database type and common database name are static, so they are shared beyond this
			// config object.
			WorkflowEngineConfig.setDatabaseType(type);
			WorkflowEngineConfig.setCommonDbName(commonDb);
			boolean hana = DatabaseTypeEnum.dst_HANADB == type;
			// Only the factory matching the type gets the server, common database and login; the
			// other keeps what it had.
			if (hana) {
				HanaSessionFactory.setConnectionParameter(server, commonDb, dbUser, dbPassword);
			} else {
				SqlServerDbSessionFactory.setConnectionParameter(server, commonDb, dbUser, dbPassword);
			}
			if ("DI".equalsIgnoreCase(persistence)) {
				config.setPersistentSessionFactory(new DiSessionFactory());
			} else if ("DB".equalsIgnoreCase(persistence)) {
				config.setPersistentSessionFactory(hana ? new HanaSessionFactory() : new SqlServerDbSessionFactory());
			} else {
				LogHelper.getInstance().logError(CLS, "parseEngineConfig", "Unknown persistence '%s'", persistence);
				return null;
			}

			EngineConfigParse licence = getCfgParser().createParse();
			NodeList companies = nodes(doc, "/WorkflowManagerConfig/Companies/Company");
			for (int i = 0; i < companies.getLength(); i++) {
				Element c = (Element) companies.item(i);
				String dbName = attribute(c, "DbName", "");
				// Every company reuses the Database element's type name, server and login; only
				// DbName and the company user and password come from the Company element.
				Company company = new Company(type.name(), server, dbUser, dbPassword, dbName,
						attribute(c, "User", ""), attribute(c, "Password", ""));
				company.setLicenseServer(licence.getLicenseServer());
				company.setLicenseProtocol(licence.getLicenseProtocol());
				DiSessionFactory.registerDiCompany(company);
				// An empty or repeated DbName is added as it is.
				config.getCompanies().add(dbName);
			}

			NodeList engines = nodes(doc, "/WorkflowManagerConfig/Engine");
			// Without an Engine element, attribute gets null, and every engine setting takes its
			// default.
			Element engine = engines.getLength() == 0 ? null : (Element) engines.item(0);
			// A flag is on only for the exact text 1. HeartBeat defaults on, so HeartBeat='true'
			// turns it off.
			config.setEnableHeartBeat("1".equals(attribute(engine, "HeartBeat", "1")));
			config.setUseDBTransaction("1".equals(attribute(engine, "UseDBTransaction", "0")));
			// A non-numeric value throws NumberFormatException, so the whole parse returns null.
			config.setCondEventStartInterval(Integer.parseInt(attribute(engine, "CondEventStartInterval", "10")));

			NodeList addIns = nodes(doc, "/WorkflowManagerConfig/AddIns/AddIn");
			for (int i = 0; i < addIns.getLength(); i++) {
				String className = attribute((Element) addIns.item(i), "Class", "");
				// Each add-in is loaded by name and built with its no-argument constructor. An
				// empty name, an unknown class, a missing constructor or a class that is not a
				// WorkflowAddIn fails the whole parse.
				config.getAddIns().add((WorkflowAddIn) Class.forName(className).getDeclaredConstructor().newInstance());
			}
			return config;
		} catch (Exception e) {
			LogHelper.getInstance().logError(CLS, "parseEngineConfig", "Failed to read the engine config file '%s'", workflowManagerXmlPath);
			LogHelper.getInstance().logException(e);
			return null;
		}
	}

	private static NodeList nodes(Document doc, String xpath) throws Exception {
		// Compiles the expression on each call; an empty node list means nothing matched.
		return (NodeList) XmlDomParser.createXPath(xpath).evaluate(doc, XPathConstants.NODESET);
	}

	/**
	 * The trimmed attribute, or dflt when the element or the attribute is missing or empty.
	 */
	private static String attribute(Element ele, String name, String dflt) {
		// Whitespace is trimmed first: ' 5 ' gives '5', while '   ' gives dflt.
		String value = null == ele ? "" : ele.getAttribute(name).trim();
		return value.isEmpty() ? dflt : value;
	}
}
