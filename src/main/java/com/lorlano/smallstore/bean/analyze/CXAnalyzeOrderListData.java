/*
 * Carries one element of the list in CXAnalyzeOrderListResult as a serializable bean of sixteen
 * private fields. Each field is read and written directly by its own getter and setter, with no
 * checks or conversion. Every field is a primitive or a String, so the whole object can go through
 * Java serialization. Unset ints and floats read as 0, and unset strings read as null.
 */
package com.lorlano.smallstore.bean.analyze;

import java.io.Serializable;

public class CXAnalyzeOrderListData implements Serializable{
	/**
	 * Kept as a String, so any id format passes through unchanged.
	 */
	private String buyid;
	public String getBuyid() {
		return buyid;
	}

	public void setBuyid(String buyid) {
		this.buyid = buyid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getBuytime() {
		return buytime;
	}

	public void setBuytime(String buytime) {
		this.buytime = buytime;
	}

	public float getPaycount() {
		return paycount;
	}

	public void setPaycount(float paycount) {
		this.paycount = paycount;
	}

	public int getShiptype() {
		return shiptype;
	}

	public void setShiptype(int shiptype) {
		this.shiptype = shiptype;
	}

	public int getGrid() {
		return grid;
	}

	public void setGrid(int grid) {
		this.grid = grid;
	}

	public int getGpid() {
		return gpid;
	}

	public void setGpid(int gpid) {
		this.gpid = gpid;
	}

	public int getGbuystate() {
		return gbuystate;
	}

	public void setGbuystate(int gbuystate) {
		this.gbuystate = gbuystate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int getFromuid() {
		return fromuid;
	}

	public void setFromuid(int fromuid) {
		this.fromuid = fromuid;
	}

	public String getFinished() {
		return finished;
	}

	public void setFinished(String finished) {
		this.finished = finished;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public float getTuikeprofit() {
		return tuikeprofit;
	}

	public void setTuikeprofit(float tuikeprofit) {
		this.tuikeprofit = tuikeprofit;
	}

	public float getTuikerate() {
		return tuikerate;
	}

	public void setTuikerate(float tuikerate) {
		this.tuikerate = tuikerate;
	}

	private int uid;
	private int state;
	/**
	 * buytime and finished are plain strings, so no date parsing or format check happens here.
	 */
	private String buytime;
	/**
	 * paycount, tuikeprofit and tuikerate are floats, so a value such as 0.1 is held only
	 * approximately.
	 */
	private float paycount;
	private int shiptype;
	private int grid;
	private int gpid;
	private int gbuystate;
	private String name;
	private String telephone;
	private int fromuid;
	private String finished;
	private int companyid;
	private float tuikeprofit;
	private float tuikerate;
}
