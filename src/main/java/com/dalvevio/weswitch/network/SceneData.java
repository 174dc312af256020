/*
 * Plain holder for one scene: its id and name plus three parallel lists of device MACs, names and
 * statuses. The setters keep the caller's list references, so later changes made by the caller
 * show through the getters.
 */
package com.dalvevio.weswitch.network;

import java.util.ArrayList;

public class SceneData
{
	private String id;
	private String name;
	private ArrayList<String> devsMac;
	private ArrayList<String> devsName;
	private ArrayList<String> devsStatus;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public ArrayList<String> getDevsMac()
	{
		return devsMac;
	}

	public void setDevsMac(ArrayList<String> devsMac)
	{
		this.devsMac = devsMac;
	}

	public ArrayList<String> getDevsName()
	{
		return devsName;
	}

	public void setDevsName(ArrayList<String> devsName)
	{
		this.devsName = devsName;
	}

	public ArrayList<String> getDevsStatus()
	{
		return devsStatus;
	}

	public void setDevsStatus(ArrayList<String> devsStatus)
	{
		this.devsStatus = devsStatus;
	}

	@Override
	public String toString()
	{
		// The text leaves out id and devsName.
		return "[name =" + name + ",devsMac = " + devsMac + "devsStatus="
				+ devsStatus + "]";
	}

}
