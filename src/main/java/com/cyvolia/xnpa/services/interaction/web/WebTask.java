/*
 * Base for one piece of background web work, with callbacks that WebTaskHelper invokes in order;
 * onFinish does nothing unless overridden.
 */
package com.cyvolia.xnpa.services.interaction.web;

/**
 * 抽象实体类<br/>
 * 由WebTaskHelper在web请求线程中依次执行：<br/>
 * run()方法执行web请求等操作<br/>
 * run()成功后调用onSuccess()<br/>
 * run()或onSuccess()抛出异常时调用onFailure()<br/>
 * 最后总会调用onFinish()<br/>
 */
public abstract class WebTask {
	public abstract void run() throws Exception;
	public abstract void onSuccess();
	public abstract void onFailure(Exception ex);
	public void onFinish() {
		
	}
}
