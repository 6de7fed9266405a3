/*
 * Pairs a result string with an error flag, both set by the constructor.
 */
package com.jalnotia.arabicbeginner.voice;

public class ListenResult {
	public boolean isError = false;
	public String result = "";
	public ListenResult(boolean isError,String result){
		this.isError = isError;
		this.result = result;
	}
}
