/*
 * Plain Serializable record of a user's profile and social counts, with every value kept as text
 * except ticket. vip defaults to "0", while the other strings start as null.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

public class UserInfo implements Serializable{
    /**
     * 字段说明
     * "vip"是该用户是否为会员，0为否，1为是
     */
	public String uid;
	public String haokan_id;
	public String avatar;
	public String city;
	public String auth;
	public String age;
	public String career;  //职业
	public String signature;
	public String sex;
	public String nickname;
	public String is_follow;
	public String level;
	public String experience;
	public String emotion;
	public String follow_num;  //关注
	public String fans_num; //粉丝
	public String gender;
	public String expenditure;
	public String residual_amount;
	public String is_black;
	public String duration;
	public String state;//状态
	public long ticket;  //票数
	public String vip="0";
}
