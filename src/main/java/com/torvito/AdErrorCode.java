package com.torvito;

public class AdErrorCode {

	private int mErrorCode = -1;
	private String mErrorMsg = "";
	public AdErrorCode(int errCode,String errMsg) {
		mErrorCode = errCode;
		mErrorMsg = errMsg;
	}
	/**
	 * Formats as "[code] message", for example "[3] timeout".
	 */
	public String toString(){
		return "[" + mErrorCode + "] " + mErrorMsg;
	}
	
	public int getErrorCode(){
		return mErrorCode;
	}
	
	public String getErrorMessage(){
		return mErrorMsg;
	}
}
