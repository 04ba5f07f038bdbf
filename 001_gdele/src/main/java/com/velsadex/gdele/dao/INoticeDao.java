package com.velsadex.gdele.dao;

import com.velsadex.gdele.core.ICommonDao;
import com.velsadex.gdele.pojo.Notice;

import java.util.List;

public abstract interface INoticeDao  extends ICommonDao<Notice>{

	public abstract List<Notice> queryPerson(Notice notice);

	public abstract int countPerson(Notice notice);

	public abstract List<Notice> queryTipBySid(Notice notice);

	public abstract int countTipBySid(Notice notice);

	/**
	 * Title lookup lets DataSyncTask reuse one low-balance notice per account name and day.
	 */
	public abstract Notice queryByTitle(String title);

}
