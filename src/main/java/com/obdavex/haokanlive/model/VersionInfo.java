/*
 * Serializable holder for version text, description, link and relogin value.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class VersionInfo implements Serializable{

	public String version;
	public String desc;
	public String link;
	public String relogin;

	
}
