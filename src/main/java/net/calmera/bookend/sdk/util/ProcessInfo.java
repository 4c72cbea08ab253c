package net.calmera.bookend.sdk.util;

/**
 * One row of "ps -P" (see ProcessInfoUtil).
 */
public class ProcessInfo {
	private String user;
	private int pid;
	private int ppid;
	private int vsize;
	private int rss;
	private String pcy;
	private String wchan;
	private String pc;
	private String state;
	private String name;

	public void setUser(String user) { this.user = user; }
	public void setPid(int pid) { this.pid = pid; }
	public void setPpid(int ppid) { this.ppid = ppid; }
	public void setVsize(int vsize) { this.vsize = vsize; }
	public void setRss(int rss) { this.rss = rss; }
	public void setPcy(String pcy) { this.pcy = pcy; }
	public void setWchan(String wchan) { this.wchan = wchan; }
	public void setPc(String pc) { this.pc = pc; }
	public void setState(String state) { this.state = state; }
	public void setName(String name) { this.name = name; }
}
