/*
 * Account data access that adds listByPid and its matching countByPid, both driven by a PageInfo.
 */
package com.velsadex.gdele.dao;

import com.velsadex.gdele.core.ICommonDao;
import com.velsadex.gdele.core.PageInfo;
import com.velsadex.gdele.pojo.Account;

import java.util.List;

public interface IAccountDao extends ICommonDao<Account> {

	public List<Account> listByPid(PageInfo pageInfo);

	public int countByPid(PageInfo pageInfo);
}
