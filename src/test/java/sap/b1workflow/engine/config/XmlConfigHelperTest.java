/*
 * Checks that parsing a workflow manager XML file fills the shared default config instead of
 * creating a new one, and that it registers the named company with the data-interface factory. The
 * test writes a small file to a temp directory, parses it and reads every setting back from the
 * config, its static fields and the company registry. The per-test teardown puts back each setting
 * the parse changed, because the default config and its static fields outlive the test.
 */
package sap.b1workflow.engine.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.b1wf.interop.diapi.Company;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sap.b1workflow.engine.EngineTestSupport;
import sap.b1workflow.engine.addin.WorkflowAddIn;
import sap.b1workflow.engine.config.helper.XmlConfigHelper;
import sap.b1workflow.engine.enumeration.DatabaseTypeEnum;
import sap.b1workflow.engine.persistence.session.factory.DiSessionFactory;
import sap.b1workflow.engine.persistence.session.factory.SqlServerDbSessionFactory;

/**
 * The config reading B1WFEngine.Start does: b1-workflow-manager.xml fills the shared config
 * (reused from an earlier start) and registers one company per Company element.
 */
public class XmlConfigHelperTest {
	@TempDir
	Path dir;

	@Test
	void parseFillsTheSharedConfigAndRegistersEachCompany() throws Exception {
		WorkflowEngineConfig config = WorkflowEngineConfig.getDefaultInstance();
		// A company left over from an earlier start; after the parse the list must hold only
		// SBODEMO.
		config.getCompanies().add("EARLIER");
		Path file = dir.resolve("b1-workflow-manager.xml");
		Files.writeString(file, "<WorkflowManagerConfig>"
				+ "<Database Type=\"dst_MSSQL2012\" Server=\"srv\" User=\"sa\" Password=\"pw\" CommonDb=\"COMMON\" Persistence=\"DB\"/>"
				+ "<Companies><Company DbName=\"SBODEMO\" User=\"manager\" Password=\"secret\"/></Companies>"
				+ "<Engine HeartBeat=\"0\" UseDBTransaction=\"1\" CondEventStartInterval=\"3\"/>"
				+ "<AddIns><AddIn Class=\"" + AddIn.class.getName() + "\"/></AddIns></WorkflowManagerConfig>");

		// assertSame proves that the parser returns the shared instance rather than a copy.
		assertSame(config, XmlConfigHelper.parseEngineConfig(file.toString()));

		assertEquals(List.of("SBODEMO"), config.getCompanies());
		assertEquals(DatabaseTypeEnum.dst_MSSQL2012, WorkflowEngineConfig.getDatabaseType());
		assertEquals("COMMON", WorkflowEngineConfig.getCommonDbName());
		assertInstanceOf(SqlServerDbSessionFactory.class, config.getPersistentSessionFactory());
		// HeartBeat=0 turns the heartbeat off, and UseDBTransaction=1 turns database transactions
		// on.
		assertFalse(config.isEnableHeartBeat());
		assertTrue(config.isUseDBTransaction());
		assertEquals(3, config.getCondEventStartInterval());
		assertInstanceOf(AddIn.class, config.getAddIns().get(0));
		// The Company element also registers a data-interface company that carries its user and
		// the Database Type.
		Company company = DiSessionFactory.getDiCompanyForQuery("SBODEMO");
		assertEquals("manager", company.getCompanyUsername());
		assertEquals("dst_MSSQL2012", company.getDatabaseType());
	}

	@AfterEach
	void restoreDefaults() {
		// Restores the defaults the parsed file overrode, so later tests see the HANA type and
		// SBOCommon again.
		WorkflowEngineConfig config = EngineTestSupport.reset();
		config.getAddIns().clear();
		config.setPersistentSessionFactory(null);
		config.setEnableHeartBeat(true);
		config.setUseDBTransaction(false);
		config.setCondEventStartInterval(10);
		WorkflowEngineConfig.setDatabaseType(DatabaseTypeEnum.dst_HANADB);
		WorkflowEngineConfig.setCommonDbName("SBOCommon");
	}

	/**
	 * An add-in a config names: records its loads and unloads.
	 */
	public static class AddIn implements WorkflowAddIn {
		/**
		 * Static and never cleared here, so it collects events from every instance across tests.
		 */
		public static final List<String> EVENTS = new ArrayList<String>();

		public void onLoad() {
			EVENTS.add("load");
		}

		public void onUnload() {
			EVENTS.add("unload");
		}

		public String getName() {
			return null;
		}

		public String getOwner() {
			return null;
		}

		public String getVersion() {
			return null;
		}
	}
}
