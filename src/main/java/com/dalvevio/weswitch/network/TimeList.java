/*
 * Mutable record for one schedule entry, holding two clock times (hour/minutes and
 * hour2/minutes2), a daysOfWeek value, a label, start and stop enable flags, an idnumber and a use
 * value. Every field is public and also has a getter and setter, so direct writes and setter calls
 * change the same state. Nothing here checks ranges or ties the values together, so callers decide
 * what they mean.
 */
package com.dalvevio.weswitch.network;

public class TimeList {
    public int id;
    public int hour;
    public int minutes;
    public int hour2;
    public int minutes2;
    /**
     * Kept as a single int; no day encoding is checked here.
     */
    public int daysOfWeek;
    public String label;
    public boolean startenabled;
    public boolean stopenabled;
    public int idnumber;
	/**
	 * The only constructor always assigns use, so this 0 default never survives construction.
	 */
	public int use = 0;


    /**
     * Copies each argument into its matching field without checks, so an out-of-range hour such as
     * 25 or a null label is stored as given.
     */
    public TimeList(int id, int hour, int minutes, int hour2, int minutes2, int daysOfWeek,
				   String label, boolean startenabled, boolean stopenabled, int idnumber, int use) {
        this.id = id;
        this.hour = hour;
        this.minutes = minutes;
        this.hour2 = hour2;
        this.minutes2 = minutes2;
        this.daysOfWeek = daysOfWeek;
        this.label = label;
        this.startenabled = startenabled;
        this.stopenabled = stopenabled;
        this.idnumber = idnumber;
        this.use = use;
    }


    @Override
	public String toString() {
		return "RemoteUser [id=" + id + ", hour=" + hour + ", minutes="
				+ minutes + ", hour2=" + hour2 + ", minutes2=" + minutes2
				+ ", daysOfWeek=" + daysOfWeek + ", label=" + label
				+ ", startenabled=" + startenabled + ", stopenabled="
				+ stopenabled + ", use=" + use
				+ "]";
	}


	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public int getHour() {
		return hour;
	}


	public void setHour(int hour) {
		this.hour = hour;
	}


	public int getMinutes() {
		return minutes;
	}


	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}


	public int getHour2() {
		return hour2;
	}


	public void setHour2(int hour2) {
		this.hour2 = hour2;
	}


	public int getMinutes2() {
		return minutes2;
	}


	public void setMinutes2(int minutes2) {
		this.minutes2 = minutes2;
	}


	public int getDaysOfWeek() {
		return daysOfWeek;
	}


	public void setDaysOfWeek(int daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}


	public String getLabel() {
		return label;
	}


	public void setLabel(String label) {
		this.label = label;
	}


	public boolean isStartenabled() {
		return startenabled;
	}


	public void setStartenabled(boolean startenabled) {
		this.startenabled = startenabled;
	}


	public boolean isStopenabled() {
		return stopenabled;
	}


	public void setStopenabled(boolean stopenabled) {
		this.stopenabled = stopenabled;
	}


	public int getUse() {
		return use;
	}


	public void setUse(int use) {
		this.use = use;
	}


	public int getIdnumber() {
		return idnumber;
	}


	public void setIdnumber(int idnumber) {
		this.idnumber = idnumber;
	}


}
