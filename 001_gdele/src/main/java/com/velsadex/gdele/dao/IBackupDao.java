/*
 * Backup data access adding a lookup by nid and month, all rows of one nid, and a top listing for
 * one month.
 */
package com.velsadex.gdele.dao;

import com.velsadex.gdele.core.ICommonDao;
import com.velsadex.gdele.pojo.Backup;

import java.util.List;

public interface IBackupDao  extends ICommonDao<Backup>{

	/**
	 * DataBackupTask passes a Backup with only nid and month set as the key.
	 */
	Backup queryByNidAndMonth(Backup backup);

	List<Backup> queryByNid(Integer nid);

	List<Backup> listTop(String month);

}
