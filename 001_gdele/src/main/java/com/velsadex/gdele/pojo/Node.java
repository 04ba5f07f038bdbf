package com.velsadex.gdele.pojo;

/**
 * A node of the platform's tree: groups (ntype 4) and meter nodes (ntype 5) under their pid.
 */
public class Node {
	private int nid;
	private String name;
	private int pid;
	private String code;
	private int ntype;

	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getNtype() {
		return ntype;
	}

	public void setNtype(int ntype) {
		this.ntype = ntype;
	}

}
