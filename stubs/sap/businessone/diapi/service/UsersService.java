// Stand-in for outside code: the ERP data interface's user service (reads the user table OUSR),
// written from its callers for this project.
package sap.businessone.diapi.service;

import sap.businessone.diapi.dataobject.User;
import sap.businessone.diapi.dataobject.UserParams;

public interface UsersService {

	User getByParams(UserParams params);
}
