/*
 * Plain holder for one month's snapshot of one nid: usage within the month, running totals,
 * balances and an address. DataBackupTask fills it, computing eleused as the account's current
 * cumulative reading minus last month's eletotal, and stores it through IBackupDao keyed by nid
 * and month.
 */
package com.velsadex.gdele.pojo;

public class Backup {
	/**
	 * Kept as a String; DataBackupTask builds it from the numeric Account nid by string
	 * concatenation.
	 */
	private String nid;
	/**
	 * Month key as produced by DateTimerUtil.currentMonth; together with nid it identifies one
	 * row.
	 */
	private String month;
	private Double eleused;
	private Double waterused;
	/**
	 * Cumulative reading at backup time, which the next month's run subtracts to get its own
	 * eleused.
	 */
	private Double eletotal;
	private Double watertotal;
	private Double eleyue;
	private Double wateryue;
	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getEleyue() {
		return eleyue;
	}

	public void setEleyue(Double eleyue) {
		this.eleyue = eleyue;
	}

	public Double getWateryue() {
		return wateryue;
	}

	public void setWateryue(Double wateryue) {
		this.wateryue = wateryue;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public Double getEleused() {
		return eleused;
	}

	public void setEleused(Double eleused) {
		this.eleused = eleused;
	}

	public Double getWaterused() {
		return waterused;
	}

	public void setWaterused(Double waterused) {
		this.waterused = waterused;
	}

	public Double getEletotal() {
		return eletotal;
	}

	public void setEletotal(Double eletotal) {
		this.eletotal = eletotal;
	}

	public Double getWatertotal() {
		return watertotal;
	}

	public void setWatertotal(Double watertotal) {
		this.watertotal = watertotal;
	}

}
