/*
 * FeedBack data access that uses only the generic ICommonDao operations.
 */
package com.velsadex.gdele.dao;

import com.velsadex.gdele.core.ICommonDao;
import com.velsadex.gdele.pojo.FeedBack;

public interface IFeedBackDao extends ICommonDao<FeedBack>{

}
