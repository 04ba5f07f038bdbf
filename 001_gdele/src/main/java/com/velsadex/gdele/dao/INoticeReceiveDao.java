/*
 * Data access for notice receipt rows, adding a lookup of one row by its sid and noid.
 */
package com.velsadex.gdele.dao;

import com.velsadex.gdele.core.ICommonDao;
import com.velsadex.gdele.pojo.NoticeReceive;

public interface INoticeReceiveDao extends ICommonDao<NoticeReceive> {
	public NoticeReceive queryBySidAndNoid(final NoticeReceive noticeReceive);

}
