/*
 * Pairs a name with any value and defines equality by comparing both fields by runtime class and
 * toString text, while hashing on the name alone. equalArray builds on that element equality to
 * compare two arrays position by position.
 */
package sap.b1workflow.engine.persistence.session.param;

public class SessionParam {
	
	public SessionParam(String name,Object value){
		this.name = name;
		this.value = value;
	}
	
    public String name;
    public Object value;

    public static final String USE_TRANSACTION = "UseTran";
    /**
     * Treats null and zero-length arrays as the same, so (null, new SessionParam[0]) gives true.
     * Order matters, and each element of params1 must be non-null because equals is called on it.
     */
    public static boolean equalArray(SessionParam[] params1,SessionParam[] params2){
    	if (null==params1&&null==params2)
    		return true;
    	
    	int size1 = (null==params1)?0:params1.length;
    	int size2 = (null==params2)?0:params2.length;
    	
    	if (size1==0 && size2==0)
    		return true;
    	
    	if (size1!=size2)
    		return false;
    	
		for (int i=0; i<size1;i++){
    		if (!params1[i].equals(params2[i]))
    			return false;
    	}
		return true;
    }
    
	@Override
	public boolean equals(Object other){
		if (null==other || ! (other instanceof SessionParam))
			return false;
		return equals((SessionParam)other);
	}
	
	/**
	 * Expects a non-null argument; the Object overload filters out null and other types before
	 * delegating here.
	 */
	public boolean equals(SessionParam other){
		if ( !equalTypeAndStringValue(name,other.name) )
			return false;

		if ( !equalTypeAndStringValue(value,other.value) )
			return false;

		return true;
	}
	
    /**
     * Two values match only if they share a class and render the same text. For example, Integer 1
     * and Integer 1 match, but Integer 1 and Long 1 do not, even though both print "1".
     */
    private static boolean equalTypeAndStringValue(Object o1,Object o2){
    	if (o1==o2)
    		return true;
    	
    	if (o1==null||o2==null)
    		return false;

    	if (!o1.getClass().equals(o2.getClass()))
    		return false;

    	String s1= o1.toString();
    	String s2 = o2.toString();
    	
    	if (s1==s2)
    		return true;
    	if (s1==null || s2==null)
    		return false;
    	return s1.equals(s2);    	
    }

	@Override
	public int hashCode(){
		if (name==null)
			return 0;
		return name.hashCode();
	}

}
