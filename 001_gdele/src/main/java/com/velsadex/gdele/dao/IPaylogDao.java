/*
 * Paylog data access, adding a query for all Paylog rows of one nid.
 */
package com.velsadex.gdele.dao;

import com.velsadex.gdele.core.ICommonDao;
import com.velsadex.gdele.pojo.Paylog;

import java.util.List;

public interface IPaylogDao extends ICommonDao<Paylog>{

	List<Paylog> queryByNid(Integer nid);

}
