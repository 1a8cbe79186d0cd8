package com.qihoo.padbrowser.bookmark;

/**
 * The request of the task 
 *
 */
public class AsyncRequest {
	private TaskCallback callback = null;	// The callback method when task end
	private int type = -1;			// The type of the task
	private String args[] = null;	// the parameters of the task when it is needed
	private RequestTask task;
	
	/**
	 * Construct the async request with the type and parameter
	 */
	public AsyncRequest(int type, String... argv){

		this.type = type;
		int argc = argv.length;
		if( argv.length > 0 ){
			this.args = new String[argc];
			for(int i=0;i<argc;i++){
				this.args[i] = argv[i];
			}
		}
	}
	
	/**
	 * Notify the callback that the request will start immediately
	 * Started by the task itself
	 */
	public void notifyStart(){
		if( callback != null )
			callback.onStart();
	}
	
	/**
	 * Notify the callback of the task result
	 */
	public void notifyResult(int arg){
		if( callback != null )
			callback.onResult(arg);
	}
	
	public void setCallback(TaskCallback cb){
		this.callback = cb;
	}
	
	/**
	 * Get the parameter of the task 
	 */
	public String[] getArgs(){
		return args;
	}
	
	public int getType(){
		return type;
	}
	
	
	/**
	 * Starts a new RequestTask on each call. Set the callback first, since it is read when the
	 * task notifies.
	 */
	public void execute(){
		task = new RequestTask(this);
		task.execute();
	}
	
	
}
