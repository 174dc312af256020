/*
 * Holds one scene's id, name and picture name, with plain getters and setters that do no checks;
 * the empty constructor leaves id at 0 and both strings null.
 */
package com.dalvevio.weswitch.network;

/**
 * One row of mydb's person table (_id, name, pic): a scene.
 */
public class Scene {
	private int id;
	private String name;
	private String pic;

	public Scene() {
	}

	public Scene(String name, String pic, int id) {
		this.name = name;
		this.pic = pic;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
