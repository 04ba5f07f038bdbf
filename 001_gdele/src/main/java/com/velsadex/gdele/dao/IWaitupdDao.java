/*
 * Data access for Waitupd rows using only the generic operations; DataUpdateTask reads and deletes
 * them.
 */
package com.velsadex.gdele.dao;

import com.velsadex.gdele.core.ICommonDao;
import com.velsadex.gdele.pojo.Waitupd;

public interface IWaitupdDao extends ICommonDao<Waitupd>{

}
