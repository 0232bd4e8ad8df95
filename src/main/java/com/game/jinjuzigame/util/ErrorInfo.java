/*
 * Checked exception that carries a message, an integer error code (-1 when unset) and, optionally,
 * the exception it wraps; wrapping another ErrorInfo keeps that exception's code.
 */
package com.game.jinjuzigame.util;

public class ErrorInfo extends Exception {
	
	private String mMessage;
	private int mErrorCode = -1;
	private Exception mException;
	
	public ErrorInfo(Exception ex) {
		
		if (ex != null) {
			
			// The class names must match exactly, so a subclass of ErrorInfo fails this test and
			// its code stays -1.
			if (ex.getClass().getName().equals(this.getClass().getName())) { //自定义异常，取出错误代码
				mErrorCode = ((ErrorInfo) ex).getErrorCode();
			}
			
			mMessage = ex.getMessage();				
			mException = ex;
		}		
	}
	
	public ErrorInfo(String errorMessage) {
		mMessage = errorMessage;
	}
	
	public ErrorInfo(String errorMessage, int errorCode) {
		mMessage = errorMessage;
		mErrorCode = errorCode;
	}
	
	@Override
	public String getMessage() {
		return mMessage;
	}	
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	public boolean hasException() {
		return mException != null;
	}
	
	public Exception getException() {
		return mException;
	}
}
