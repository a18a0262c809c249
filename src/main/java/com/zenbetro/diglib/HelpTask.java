/*
 * Holds a task id and a project id, both -1 until set, and three Vectors of selected links grouped
 * as and, or and xor. It has plain getters and setters; each Vector is stored and returned as
 * passed.
 */
package com.zenbetro.diglib;

import java.util.Vector;

public class HelpTask {

	Vector selected_orL = null;
	Vector selected_xorL = null;
	Vector selected_andL = null;
	int taskID = -1;
	int projID = -1;

	public int getProjectID() {
		return projID;
	}

	public void setProjectID(int projID) {
		this.projID = projID;
	}

	public Vector getAndLinks() {
		return selected_andL;
	}

	public void setAndLinks(Vector selected_andL) {
		this.selected_andL = selected_andL;
	}

	public Vector getOrLinks() {
		return selected_orL;
	}

	public void setOrLinks(Vector selected_orL) {
		this.selected_orL = selected_orL;
	}

	public Vector getXOrLinks() {
		return selected_xorL;
	}

	public void setXOrLinks(Vector selected_xorL) {
		this.selected_xorL = selected_xorL;
	}

	public int getTaskID() {
		return taskID;
	}

	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}
}
