/*
 * Gives each thread its own reusable ContentValues and StringBuilder, handed out empty on every
 * call. The same object comes back on later calls from that thread, so a caller must be done with
 * it before asking again. The selectText reflection lookup is also cached here.
 */
package com.qihoo.padbrowser.component;

import android.content.ContentValues;

import com.qihoo.padbrowser.view.BrowserTabView;

import java.lang.reflect.Method;

/**
 * Per-thread reusable ContentValues and StringBuilder buffers;
 * the instance is a singleton.
 */
public class ThreadBuffers {
	final private ThreadLocal contentValuesPool = new ThreadLocal();
	final private ThreadLocal builderPool = new ThreadLocal();
	private static ThreadBuffers instance = null;
	private Method selectTextMethod = null;
	private ThreadBuffers() {};
	
	public static final ThreadBuffers getInstance() {
		if( instance == null )
			instance = new ThreadBuffers();
		return instance;
	}
	/**
	 * Looked up once and cached; if the method is absent the stack trace prints, null is returned
	 * and the lookup runs again on the next call.
	 */
	public Method getSelectTextMethod() {
		if( selectTextMethod == null ) {
			try {
				selectTextMethod = BrowserTabView.class.getMethod("selectText");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		return selectTextMethod;
	}
	
	final public ContentValues getContentValues() {
		ContentValues values = (ContentValues) contentValuesPool.get();
        if (values == null) {
            values = new ContentValues(8);
            contentValuesPool.set(values);
        }

        // Cleared on each request, so values from the previous use on this thread are dropped.
        values.clear();
        return values;
	}
	
	
	final public StringBuilder getStringBuilder() {
		StringBuilder builder = (StringBuilder) builderPool.get();
        if (builder == null) {
        	builder = new StringBuilder(2046);
            builderPool.set(builder);
        }

        // Deleting the whole range resets the length but keeps the buffer's grown capacity.
        if(builder.length() > 0)
        	builder.delete(0, builder.length());

        return builder;
	}
	
}
