/*
 * Holds the JNDI settings (context factory class, provider URL, user, password) and an optional
 * naming Context, which it closes either on request or when the object is finalized. The
 * no-argument constructor keeps the defaults. Both close paths do nothing while ctx is null.
 */
package hiro.yoshioka.classmanager;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LookUper {
    private static Log log = LogFactory.getLog(LookUper.class);

    Context ctx;
    private String _factory = "weblogic.jndi.WLInitialContextFactory";
    private String _url = "t3://localhost:7001";
    private String _user = "weblogic";
    private String _pass = "weblogic";

    /**
     * コンストラクタ
     * @throws NamingException 
     */
    public LookUper() throws NamingException{
    }
    /**
     * コンストラクタ
     * @param factory
     * @param url
     * @param user
     * @param pass
     * @throws NamingException 
     */
    public LookUper(String factory,String url,String user,String pass) throws NamingException{
    	// Runs the no-argument constructor first, so the four arguments overwrite the defaults.
    	this();
    	_factory = factory;
    	_url = url;
    	_user = user;
    	_pass = pass;
    }
    /**
     * 
     * @throws NamingException
     */
    public void closeContext() throws NamingException{
		if(ctx != null){
			log.warn("Context close!");
			ctx.close();
		}
    }
    @Override
    protected void finalize() throws Throwable{
		// Closes the context here too, in case closeContext was never called.
		if(ctx != null){
			log.warn("Context close! in finalize");
			ctx.close();
		}
    	super.finalize();
    }
}
