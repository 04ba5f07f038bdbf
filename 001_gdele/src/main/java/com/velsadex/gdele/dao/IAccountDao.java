package com.velsadex.gdele.dao;

import com.velsadex.gdele.core.ICommonDao;
import com.velsadex.gdele.core.PageInfo;
import com.velsadex.gdele.pojo.Account;

import java.util.List;

public abstract interface IAccountDao extends ICommonDao<Account> {

	/**
	 * Paged list filtered by pid; countByPid gives the matching total.
	 */
	public abstract List<Account> listByPid(PageInfo pageInfo);

	public abstract int countByPid(PageInfo pageInfo);
}
