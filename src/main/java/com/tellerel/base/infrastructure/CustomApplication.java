/*
 * Application subclass that serves as the app-wide hub. Callers register implementation classes
 * for the parameters, analytics and notification engine in static fields, and the getters build
 * them by reflection on demand. onCreate reads the parameters to start BugSense crash reporting,
 * so the parameters class must be set before onCreate runs, or that setup is skipped. The class
 * also caches the device hash and keeps a lazily created, reference-counted wake lock.
 */
package com.tellerel.base.infrastructure;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.bugsense.trace.BugSenseHandler;
import com.tellerel.base.command.CommandManager;
import com.tellerel.base.helper.StringHelper;
import com.tellerel.base.notification.NotificationEngine;
import com.tellerel.base.parameters.ApplicationParameters;
import com.tellerel.base.util.ApplicationInfoHelper;
import com.tellerel.base.util.BaseAnalytics;

import org.json.JSONObject;

public class CustomApplication extends Application {
	
    protected static volatile Class<? extends ApplicationParameters> mApplicationParametersClass; //Implementation class used to create the ApplicationParameters instance
    protected static volatile ApplicationParameters mApplicationParameters;
    protected static volatile Class<? extends BaseAnalytics> mAnalyticsClass;
    protected static volatile Class<? extends NotificationEngine> mNotificationEngineClass;
    /**
     * Cached by getNotificationEngine; a failed creation leaves it null, and the next call tries
     * again.
     */
    protected static volatile NotificationEngine mNotificationEngine;
    
    /**
     * Per-instance flag, so identify and the super properties are sent once for each application
     * instance.
     */
    private boolean mAnalyticsInitialized = false;   
    private AppTag mTag = new AppTag();
    private String mDeviceId;
    private CommandManager mCommandManager;
    private volatile PowerManager.WakeLock mWakeLock; 
    private static final String TAG = CustomApplication.class.getCanonicalName();

    
    public CustomApplication()
    {
    	mCommandManager = new CommandManager(this);
    }
    
    /**
     * Returns null when the application object is some other Application type.
     */
    public static CustomApplication instance(Context context)
    {
    	Context application = context.getApplicationContext();
    	if (application instanceof CustomApplication)
    	{
    		return (CustomApplication)application;
    	}
    	else
    		return null;
    }
    
    @Override
    public void onCreate() {    	
    	super.onCreate();
    	ApplicationParameters params = this.getApplicationParameters();
    	// Crash reporting starts only when the parameters exist and give a non-empty BugSense key.
    	if ( params!=null ) {
	    	String bugsenseKey = this.getApplicationParameters().getBugsenseKey();    	
	    	if (!StringHelper.isNullOrEmpty(bugsenseKey))
	    	{
	    		// Failures in starting the session and setting the user id are caught and ignored,
	    		// so these two calls never abort onCreate.
	    		try {
	    			BugSenseHandler.initAndStartSession(this, bugsenseKey);
	    		} catch (Exception exc) {
	    			
	    		}
	    		
	    		try {
	    			BugSenseHandler.setUserIdentifier(ApplicationInfoHelper.getDeviceHashID(this));
	    		} catch (Exception exc) {
	    			
	    		}
	    		BugSenseHandler.addCrashExtraData("uid", ApplicationInfoHelper.getDeviceHashID(this));
	    	}
    	}
    }
    
    @Override
    public void onTerminate()
    {
    	BugSenseHandler.closeSession(this);
    	super.onTerminate();
    }
    
    public AppTag getTag()
    {
    	return this.mTag;
    }
    
    public CommandManager getCommandManager()
    {
    	return this.mCommandManager; 
    }
    
    public String getDeviceHashId()
    {
    	if (mDeviceId == null)
    		mDeviceId = ApplicationInfoHelper.getDeviceHashID(this);
    	
    	return mDeviceId;
    }
    
    /**
     * Inserts a space between the characters, walking from the end so earlier indices stay valid:
     * "ab12" becomes "ab1 2", then "ab 1 2", then "a b 1 2".
     */
    public String getDeviceHashIdForDisplay()
    {
    	StringBuilder hash = new StringBuilder(getDeviceHashId());
    	
    	for(int i=hash.length() - 1; i > 0; i--)
    		hash.insert(i, " ");
    	
    	return hash.toString();
    }
    
    public boolean isDebug()
    {
    	boolean result = false;
    	ApplicationParameters appParameters = getApplicationParameters();    	
    	if ( appParameters!=null ) result = appParameters.getDebug();    	
    	return result;
    }
    
    public CustomApplication setAnalyticsClass(Class<? extends BaseAnalytics> analyticsClass)
    {
    	mAnalyticsClass = analyticsClass;
    	return this;
    }
    
    /**
     * Builds a fresh analytics object on every call, initialized with the parameters' analytics
     * key; returns null when no class or parameters are set, or when any step throws.
     */
    public BaseAnalytics getAnalytics()
    {
    	ApplicationParameters appParameters = getApplicationParameters();
    	if ( mAnalyticsClass!=null && appParameters!=null ) {
    		try {
                BaseAnalytics analytics = mAnalyticsClass.newInstance().setContext(this).initialize(getApplicationParameters().getAnalyticsKey());
                if (!mAnalyticsInitialized) initializeAnalytics(analytics);
                return analytics;
                
    		} catch (Exception exc){
    			exc.printStackTrace();
    		}
    	}
		return null;
    	
    }
    
    public String decryptString(int toDecrypt)
    {
    	//Returns the resource string as is
    	return getString(toDecrypt);
    }
    
    /**
     * The lock is reference counted, so each acquire needs a matching release before the lock is
     * let go.
     */
    public void acquireWakeLock() {
    	assureWakeLock().acquire();
    }
    public void acquireWakeLock(long timeout) {
    	assureWakeLock().acquire(timeout);
    }
    public void releaseWakeLock() {
    	// The isHeld guard keeps a release with no outstanding acquisition from reaching the lock.
    	if (assureWakeLock().isHeld()) assureWakeLock().release();
    }
    
    public synchronized void setNotificationEngineClass(Class<? extends NotificationEngine> value) {
    	mNotificationEngineClass = value;
    }
    public synchronized NotificationEngine getNotificationEngine() {
    	// Builds the engine by reflection and initialize(this) on the first call after a class is
    	// set.
    	if ( mNotificationEngine==null && mNotificationEngineClass!=null ) {
    		try {
    			mNotificationEngine = mNotificationEngineClass.newInstance().initialize(this);
    		} catch ( Exception exc ) { 
    			exc.printStackTrace(); 
    		}
    	}
    	return mNotificationEngine;
    }
    
    
	//Sets the class used to create the ApplicationParameters object
    public CustomApplication setApplicationParametersClass(Class<? extends ApplicationParameters> value) {
    	mApplicationParametersClass = value;
    	return this;
    }
    
    public synchronized ApplicationParameters getApplicationParameters()
    {
    	// Built only once a class is set; later calls return the cached object.
    	if ( mApplicationParameters==null && mApplicationParametersClass != null)
    	{
    		try {
				mApplicationParameters = mApplicationParametersClass.newInstance().withContext(this);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
    	}
    	
		return mApplicationParameters;
    }
    
    private synchronized void initializeAnalytics(BaseAnalytics analytics)
    {
    	// Rechecks the flag under the lock, so concurrent first calls send the identity and super
    	// properties once.
    	if (!mAnalyticsInitialized && analytics != null)
    	{
    		mAnalyticsInitialized = true;
    				      	
    		analytics.identify(ApplicationInfoHelper.getDeviceHashID(this)).registerSuperProperties(new JSONObject(ApplicationInfoHelper.getApplicationTags(this)));
    	}
    }
    
    /**
     * Created lazily under the lock as a partial wake lock tagged with the class name; one
     * instance serves every acquire and release call.
     */
    private synchronized PowerManager.WakeLock assureWakeLock() {
    	if ( mWakeLock==null ) {
    		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
    		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    		mWakeLock.setReferenceCounted(true);
    	}
    	
    	return mWakeLock;
    }
}
