// Stand-in for outside code: the ERP data interface's user service, reading the user table OUSR
// of the company over JDBC on the stand-in database. Written from its callers for this project.
package sap.businessone.diapi.service.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import sap.businessone.diapi.dataobject.User;
import sap.businessone.diapi.dataobject.UserParams;
import sap.businessone.diapi.service.UsersService;

public class UsersServiceImpl implements UsersService {

	protected Connection connection;

	public UsersServiceImpl(Connection connection) {
		this.connection = connection;
	}

	/**
	 * The OUSR row whose USERID is the given internal key, or null when there is none.
	 */
	@Override
	public User getByParams(UserParams params) {
		try (PreparedStatement stmt = connection.prepareStatement("select USERID, USER_CODE from OUSR where USERID = ?")) {
			stmt.setInt(1, params.getInternalKey());
			try (ResultSet rs = stmt.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				User user = new User();
				user.setInternalKey(rs.getInt(1));
				user.setUserName(rs.getString(2));
				return user;
			}
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}
}
