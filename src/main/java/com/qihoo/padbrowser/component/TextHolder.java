/*
 * Final text whose isEmpty treats null and zero length alike.
 */
package com.qihoo.padbrowser.component;

class TextHolder{
	TextHolder(String s){
		super();
		text = s;
	}
	
	final String text;
	
	boolean isEmpty(){
		return text == null || text.length() == 0;
	}
	
}
