/*
 * Scheduled job that pulls group and node data, then current account data, from DataSyncUtil and
 * updates or inserts each locally by id. Every account whose balance is below 10 gets a system
 * notice titled with its name and the day, plus a receipt row for each student of its nid. The
 * isSyncing flag makes a call that arrives while a cycle is running only log and return, and the
 * finally block clears it even when a step throws.
 */
package com.velsadex.gdele.task;

import com.velsadex.gdele.dao.IAccountDao;
import com.velsadex.gdele.dao.INodeDao;
import com.velsadex.gdele.dao.INoticeDao;
import com.velsadex.gdele.dao.INoticeReceiveDao;
import com.velsadex.gdele.dao.IStudentDao;
import com.velsadex.gdele.dao.IWaitupdDao;
import com.velsadex.gdele.pojo.Account;
import com.velsadex.gdele.pojo.Node;
import com.velsadex.gdele.pojo.Notice;
import com.velsadex.gdele.pojo.NoticeReceive;
import com.velsadex.gdele.pojo.Student;
import com.velsadex.gdele.utils.DataSyncUtil;
import com.velsadex.gdele.utils.DateTimerUtil;

import java.util.List;

import javax.annotation.Resource;

public class DataSyncTask {
	@Resource
	IAccountDao accountDao;

	@Resource
	INoticeDao noticeDao;

	@Resource
	INodeDao nodeDao;

	@Resource
	IStudentDao studentDao;

	@Resource
	INoticeReceiveDao noticeReceiveDao;
	
	@Resource
	IWaitupdDao waitupdDao;

	private boolean isSyncing = false;

	public void taskCycle() {
		if (!isSyncing) {
			isSyncing = true;
			try {
				System.out.println("任务开始调度...");
			
				syncNodeData();

				System.out.println("----开始同步电量数据-----");
			
				List<Account> accounts = DataSyncUtil.syncNowData();
				if (accounts != null && accounts.size() > 0) {
					for (Account account : accounts) {
						// Upsert by aid: an existing row is overwritten with the fetched account,
						// otherwise the account is inserted.
						Account accTmp = accountDao.queryById(account.getAid());
						if (accTmp != null) {
							accountDao.update(account);
						} else {
							accountDao.insert(account);
						}
						// Checked on every cycle, so a low account keeps its notice refreshed;
						// dealTip finds the same day's notice by title instead of creating
						// another.
						if (account.getAccount() < 10.0) {
							dealTip(account);
						}
					}
				}
				System.out.println("【" + System.currentTimeMillis() + "】数据同步已完成，本次影像数据行：" + (accounts == null ? 0 : accounts.size()));
			} finally {
				isSyncing = false;
			}
		} else {
			System.out.println("任务正在调度...");
		}
	}

	private void syncNodeData() {
		// 同步分组数据
		List<Node> groups = DataSyncUtil.syncGroupData();
		// Groups are saved before nodes, both through the same upsert by nid.
		saveNode(groups, nodeDao);

		// 同步节点数据
		List<Node> nodes = DataSyncUtil.syncNodeData();
		saveNode(nodes, nodeDao);
	}

	private void saveNode(List<Node> nodes, INodeDao nodeDao) {
		if (nodes != null && nodes.size() > 0) {
			for (Node node : nodes) {
				Node nodeTmp = nodeDao.queryById(node.getNid());
				if (nodeTmp != null) {
					nodeDao.update(node);
				} else {
					nodeDao.insert(node);
				}
			}
		}
	}

	private void dealTip(Account account) {
		// Only used when no notice with today's title exists; otherwise the stored noid replaces
		// it so receipts attach to the existing notice.
		String noid = "NT" + System.currentTimeMillis();
		String title = account.getAname() + "电费余额不足" + DateTimerUtil.currentDay();
		String content = "您所在的单位电费预存余额【" + account.getAccount() + "】不足10元，请及时充值以保证正常供电！";
		// Balances at or below 1.0 get the cut-off warning instead; e.g. 0.5 takes this text while
		// 5.0 keeps the under-10 text.
		if(account.getAccount()<=1.0) {
			content = "您所在的单位电费预存余额【" + account.getAccount() + "】不足1元，系统将自动断电，为免因此给您带来麻烦，请及时充值以保证正常供电！";
		}
		// The title carries the day, so a repeat run on the same day updates this notice and its
		// receipts rather than adding a new one.
		Notice noticeDB = noticeDao.queryByTitle(title);
		if (noticeDB != null) {
			noid = noticeDB.getNoid();
			noticeDB.setNtype(2);
			noticeDB.setContent(content);
			noticeDB.setRstate(1);
			noticeDB.setCreator(0);// 标记为系统
			noticeDB.setIscast(2);
			noticeDao.update(noticeDB);
			saveReceiver(noid, account.getNid());
		} else {
			// Receipts are written first and the notice is inserted only if the nid has at least
			// one student to receive it.
			if (saveReceiver(noid, account.getNid())) {
				Notice notice = new Notice();
				notice.setNoid(noid);
				notice.setTitle(title);
				notice.setNtype(2);
				notice.setContent(content);
				notice.setRstate(1);
				notice.setCreator(0);// 标记为系统
				notice.setIscast(2);
				noticeDao.insert(notice);
			}
		}
	}

	/**
	 * Returns true when the nid has students and a receipt was updated or inserted for each, keyed
	 * by sid and noid and set to state 1; returns false when it has none.
	 */
	private boolean saveReceiver(String noid, int nid) {
		List<Student> students = studentDao.queryByNid(nid);
		if (students != null && students.size() > 0) {
			// 往noticereceive表里面插入数据
			for (Student student : students) {
				NoticeReceive noticeReceive = new NoticeReceive();
				noticeReceive.setSid(student.getSid());
				noticeReceive.setNoid(noid);
				noticeReceive.setRsstate(1);
				NoticeReceive noticeReceiveDB = noticeReceiveDao.queryBySidAndNoid(noticeReceive);
				if (noticeReceiveDB != null) {
					noticeReceiveDao.update(noticeReceive);
				} else {
					noticeReceiveDao.insert(noticeReceive);
				}
			}
			return true;
		}
		return false;
	}
}
