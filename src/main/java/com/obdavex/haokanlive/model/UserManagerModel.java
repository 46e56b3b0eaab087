/*
 * Keeps three string lists, for managers, forbid and black, each starting empty and exposed
 * through getters and setters.
 */
package com.obdavex.haokanlive.model;

import java.util.ArrayList;
import java.util.List;

public class UserManagerModel {

	private List<String> mManagerList = new ArrayList<>();
	private List<String> mForbidList = new ArrayList<>();
	private List<String> mBlackList = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so adding to it changes the model. A setter replaces the
     * list reference outright, and passing null leaves the matching getter returning null.
     */
    public List<String> getManagerList() {
    	return mManagerList;
    }

    public void setManagerList(List<String> mManagerList) {
    	this.mManagerList = mManagerList;
    }

    public List<String> getForbidList() {
    	return mForbidList;
    }

    public void setForbidList(List<String> mForbidList) {
    	this.mForbidList = mForbidList;
    }

    public List<String> getBlackList() {
    	return mBlackList;
    }

    public void setBlackList(List<String> mBlackList) {
    	this.mBlackList = mBlackList;
    }
	
	
}
