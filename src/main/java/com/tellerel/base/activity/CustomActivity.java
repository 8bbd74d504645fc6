/*
 * Base activity that ties an analytics object's open and close to the lifecycle and wires buttons
 * to commands run through a CommandManager. Analytics is opened in onCreate and again in onResume,
 * and closed in onPause before the superclass call. Turning analytics off closes and drops the
 * cached instance.
 */
package com.tellerel.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tellerel.base.command.CommandManager;
import com.tellerel.base.command.CustomCommand;
import com.tellerel.base.infrastructure.CustomApplication;
import com.tellerel.base.util.BaseAnalytics;
import com.tellerel.base.view.CustomView;

public class CustomActivity extends Activity implements IFrameworkActivity {

	private boolean __useAnalytics = true;
	private BaseAnalytics __analytics;
	/**
	 * Built at field initialisation with this activity, so it exists before onCreate; the
	 * two-argument bindButtonCommand uses it.
	 */
	private CommandManager __commandManager = new CommandManager(this);
	
	public IFrameworkActivity setUseAnalytics(boolean value){
		this.__useAnalytics = value;
		if (!this.__useAnalytics && this.__analytics != null) {
			this.__analytics.close();
			this.__analytics = null;
		}
		return this;
	}
	
	@Override
	public boolean getUseAnalytics(){
		return this.__useAnalytics;
	}
	
	@Override
	public BaseAnalytics getAnalytics(){
		// The instance is fetched from CustomApplication on first use and cached. While analytics
		// is off this returns null, which is why each lifecycle hook checks getUseAnalytics first.
		if(this.__useAnalytics){
			if(__analytics == null)
				__analytics = CustomApplication.instance(this).getAnalytics();
			return __analytics;
		}
		return null;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        if(getUseAnalytics())
        	getAnalytics().open();	
    }
	
	@Override
	protected void onResume(){
		super.onResume();
		
		if(getUseAnalytics())
        	getAnalytics().open();	
	}
	
	@Override
	protected void onPause(){
		if(getUseAnalytics())
			getAnalytics().close();
		
		super.onPause();
	}
	
	public CommandManager getCommandManager(){
		return __commandManager;
	}
	
	public <ParamType, ReturnType> void bindButtonCommand(final CommandManager manager, int layoutResourceID, final CustomCommand<ParamType, ReturnType> command) throws Exception{	      
		final Button button = (Button) findViewById(layoutResourceID);
		// findViewById returns null when the id is not in the current layout, so call this after
		// the content view is set.
		if (button == null) 
			throw new Exception("Button resource not found");
	
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(manager.canExecuteCommand(command, null)){
					// The command always runs with a null parameter, only when canExecuteCommand
					// allows it, and any exception it throws is printed.
					try { manager.executeCommand(command, null); } catch(Exception e){ e.printStackTrace(); }
				}
			}
		});
	}
	
	public <ParamType, ReturnType> void bindButtonCommand(int layoutResourceID, final CustomCommand<ParamType, ReturnType> command) throws Exception{	      
		bindButtonCommand(this.__commandManager, layoutResourceID, command);
	}
	
	public CustomActivity addView(CustomView view){
		// Replaces the whole content view with the view's root rather than adding to it.
		setContentView(view.getView());
		return this;
	}
}
