/*
 * Extends NotifyListener by overriding onError, which first runs the parent handler and then
 * derives a message text from the error object's type.
 */
package com.privatra.pay.thread;

public class UINotifyListener<T> extends NotifyListener<T> {

	@Override
	public void onError(Object obj) {
		super.onError(obj);
		if(obj != null){
			String msg = null;
			if(obj instanceof Integer){
				msg = "";
			}else if(obj instanceof String){
				msg = obj.toString();
			}else if(obj instanceof Throwable){
				Throwable throwable = (Throwable) obj;
				msg = throwable.getMessage();
			}
		}
	}

}
