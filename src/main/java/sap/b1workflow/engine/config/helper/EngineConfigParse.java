package sap.b1workflow.engine.config.helper;

/**
 * Licence settings handed to the config parsing: the licence server ("host:port") and its
 * protocol.
 */
public class EngineConfigParse {
	private volatile String licenseServer;
	private volatile String licenseProtocol;

	public String getLicenseServer() {
		return licenseServer;
	}

	public void setLicenseServer(String licenseServer) {
		this.licenseServer = licenseServer;
	}

	public String getLicenseProtocol() {
		return licenseProtocol;
	}

	public void setLicenseProtocol(String licenseProtocol) {
		this.licenseProtocol = licenseProtocol;
	}
}
