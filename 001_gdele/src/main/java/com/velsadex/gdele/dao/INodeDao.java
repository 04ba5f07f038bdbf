/*
 * Node data access, adding a query for the nodes under a given pid.
 */
package com.velsadex.gdele.dao;

import com.velsadex.gdele.core.ICommonDao;
import com.velsadex.gdele.pojo.Node;

import java.util.List;

public interface INodeDao extends ICommonDao<Node>{
	List<Node> queryByPId(final Integer pid);
}
