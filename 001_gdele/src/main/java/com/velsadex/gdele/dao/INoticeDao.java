/*
 * Notice data access adding person and tip queries with matching counts, each keyed by a Notice
 * example, and a single lookup by title.
 */
package com.velsadex.gdele.dao;

import com.velsadex.gdele.core.ICommonDao;
import com.velsadex.gdele.pojo.Notice;

import java.util.List;

public interface INoticeDao  extends ICommonDao<Notice>{

	public List<Notice> queryPerson(Notice notice);

	public int countPerson(Notice notice);

	public List<Notice> queryTipBySid(Notice notice);

	public int countTipBySid(Notice notice);

	public Notice queryByTitle(String title);

}
