package com.velsadex.gdele.dao;

import com.velsadex.gdele.core.ICommonDao;
import com.velsadex.gdele.pojo.Admin;

public abstract interface IAdminDao  extends ICommonDao<Admin>{
	/**
	 * Looks up a single admin by its user name.
	 */
	public abstract Admin queryByName(String userName);
}
