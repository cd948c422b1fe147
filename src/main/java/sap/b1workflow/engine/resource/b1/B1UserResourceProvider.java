/*
 * Supplies Business One users as workflow resources, caching for each company name a map from a
 * user's internal key to that user. The first request for a company loads the map through the
 * default DI session's company: it reads user ids from OUSR, then fetches each user through
 * UsersService. getResource returns every cached user sorted by name. queryResource and
 * queryResourceObject match values bound to "tns:ID" against user names. The cache is keyed by
 * Context.getCompanyName(), so every call depends on the current context's company.
 */
package sap.b1workflow.engine.resource.b1;

import com.sap.b1wf.interop.diapi.Company;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sap.b1workflow.engine.bpmn.BpmnResourceProvider;
import sap.b1workflow.engine.config.WorkflowEngineConfig;
import sap.b1workflow.engine.context.Context;
import sap.b1workflow.engine.persistence.session.DiSession;
import sap.b1workflow.engine.resource.ResourceParameterDefinition;
import sap.businessone.diapi.dataobject.RecordsetParams;
import sap.businessone.diapi.dataobject.User;
import sap.businessone.diapi.dataobject.UserParams;
import sap.businessone.diapi.dataobject.impl.Field;
import sap.businessone.diapi.service.UsersService;
import sap.businessone.diapi.service.impl.Recordset;

public class B1UserResourceProvider implements BpmnResourceProvider<User> {

	/**
	 * The outer map is synchronized; each inner map is built completely before being stored and is
	 * only read afterwards.
	 */
	protected Map<String,Map<Integer, User>>namedCompanyUsers;
	protected Map<String,Company>namedCompanies;
	protected WorkflowEngineConfig processEngineConfiguration;
	
    public B1UserResourceProvider(WorkflowEngineConfig processEngineConfiguration){
    	this.processEngineConfiguration = processEngineConfiguration;
		this.namedCompanyUsers = Collections.synchronizedMap(new HashMap<String,Map<Integer, User>>());
    }
    
	/**
	 * Loads every OUSR row into a map keyed by internal key, stored under the context's company
	 * name. Holding the company lock stops other threads from interleaving recordset or service
	 * calls on it. Any failure is rethrown as a RuntimeException with its message and cause.
	 */
	protected void initResource() {
		Company company = ( (DiSession)Context.getCommandContext().getDefaultPersistentSession()).getCompany();
		synchronized(company){
			Map<Integer, User> namedCodeUser = new HashMap<Integer, User>();
			UsersService usersService = (UsersService)company.getBusinessService(UsersService.class);
			Recordset recordset = company.getRecordset();
			RecordsetParams recordsetParams = new RecordsetParams();
			recordsetParams.setQuery("select USERID from OUSR");
		    try {
				recordset.doQuery(recordsetParams);
				while(recordset.read()){
				    Field field = recordset.getField("USERID");
					// The column text must be an integer; a non-numeric value throws, and that
					// exception is wrapped below like any other failure.
					Integer userCode = Integer.parseInt(field.getColumnValue());
				    UserParams userParams = new UserParams();
				    userParams.setInternalKey(userCode);
					User user = usersService.getByParams(userParams);
					namedCodeUser.put(userCode, user);
				}
				// Stored only after every row succeeds, so a failure midway leaves no entry and
				// the next request reloads.
				this.namedCompanyUsers.put(Context.getCompanyName(), namedCodeUser);
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
	}

	/**
	 * The context company's users, loaded the first time they are asked for.
	 */
	private Map<Integer, User> companyUsers() {
		if (!this.namedCompanyUsers.containsKey(Context.getCompanyName())) {
			initResource();
		}
		return this.namedCompanyUsers.get(Context.getCompanyName());
	}

	@Override
	public List<User> getResource(ResourceParameterDefinition... params) {
		List<User> users = new ArrayList<User>(companyUsers().values());
		// Sorts a copy, leaving the cached map unchanged; users "bob", "Ann" and "amy" come back
		// as "Ann", "amy", "bob" because String ordering puts capitals first.
		users.sort(Comparator.comparing(User::getUserName));
		return users;
	}

	@Override
	public String queryResource(Map<ResourceParameterBinding, Object> params) {
		String companyName = Context.getCompanyName();
		Map<Integer, User> usersToQuery = this.namedCompanyUsers.get(companyName);
		if (usersToQuery == null){
			// The same lazy load as companyUsers, followed by a fresh lookup because initResource
			// stores its result instead of returning it.
			initResource();
		}
		usersToQuery = this.namedCompanyUsers.get(companyName);
		for (ResourceParameterBinding resourceParameterBinding : params.keySet()){
			// Only bindings whose reference is exactly "tns:ID" are considered; other bindings are
			// ignored.
			if (resourceParameterBinding.getParameterRef().equals("tns:ID")){
				Object value = params.get(resourceParameterBinding);
				for (User user : usersToQuery.values()){
					// Case-sensitive match that needs a String value, so "manager" does not find
					// "Manager".
					if (user.getUserName().equals(value)){
						// Returns the first match, with an internal key of 5 giving "5"; which
						// duplicate name wins depends on hash map order, and null is returned when
						// nothing matches.
						return new Long(user.getInternalKey()).toString();
					}
				}
			}
		}
		return null;
	}

	@Override
	public List<User> queryResourceObject(Map<ResourceParameterBinding, Object> params) {
		// Collects every user of the context's company whose name equals a "tns:ID" value.
		Map<Integer, User> usersToQuery = companyUsers();
		List<User> userToReturn = new ArrayList<User>();
		for (ResourceParameterBinding resourceParameterBinding : params.keySet()){
			if (resourceParameterBinding.getParameterRef().equals("tns:ID")){
				Object value = params.get(resourceParameterBinding);
				for (User user : usersToQuery.values()){
					// If two "tns:ID" bindings carry the same name, the matching user is added
					// twice.
					if (user.getUserName().equals(value)){
						userToReturn.add(user);
					}
				}
			}
		}
		return userToReturn;
	}

}
