package com.mumayi.down.bean;

/**
 * Replacement for the download library's task: one queued download, carrying its bean.
 */
public class Task {

	protected DownBean downBean;

	public DownBean getDownBean() { return this.downBean; }
}
