/*
 * Admin data access, adding a lookup of one Admin by user name.
 */
package com.velsadex.gdele.dao;

import com.velsadex.gdele.core.ICommonDao;
import com.velsadex.gdele.pojo.Admin;

public interface IAdminDao  extends ICommonDao<Admin>{
	public Admin queryByName(String userName);
}
