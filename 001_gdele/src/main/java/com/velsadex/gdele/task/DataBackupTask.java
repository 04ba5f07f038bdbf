/*
 * Scheduled job that writes, for each account, a Backup row for the current month. It reads last
 * month's row to turn the account's cumulative usage into this month's usage, then updates or
 * inserts the current month's row by nid and month.
 */
package com.velsadex.gdele.task;

import com.velsadex.gdele.dao.IAccountDao;
import com.velsadex.gdele.dao.IBackupDao;
import com.velsadex.gdele.pojo.Account;
import com.velsadex.gdele.pojo.Backup;
import com.velsadex.gdele.utils.DateTimerUtil;

import java.util.List;

import javax.annotation.Resource;

public class DataBackupTask {
	@Resource
	IAccountDao accountDao;

	@Resource
	IBackupDao backupDao;

	public void taskCycle() {
		System.out.println("开始备份数据");

		List<Account> accounts = accountDao.listAll();
		if (accounts != null && accounts.size() > 0) {
			for (Account account : accounts) {
				Backup backup = new Backup();
				backup.setNid(account.getNid() + "");
				backup.setMonth(DateTimerUtil.currentMonth(-1));// 查询上个月的电量数据，以用此计算当月的用电量
				Backup lastBackup = backupDao.queryByNidAndMonth(backup);
				// With no row for last month the whole cumulative reading counts as this month's
				// usage; with one, e.g. used 350 against a last eletotal of 300, eleused becomes
				// 50.
				if (lastBackup != null) {
					backup.setEleused(account.getUsed() - lastBackup.getEletotal());// 用此月的累积用电量和上月的累积用电量相减，得到此月的实际用电量
				} else {
					backup.setEleused(account.getUsed());
				}
				backup.setWaterused(0.0);
				backup.setMonth(DateTimerUtil.currentMonth(0));// 记录当月的电量数据
				backup.setEleyue(account.getAccount());// 记录当前的电费余额
				backup.setWateryue(0.0);// 记录当前的水费余额
				backup.setEletotal(account.getUsed());
				backup.setWatertotal(0.0);

				// The same object is the lookup key, so month must already be switched to the
				// current month above; a second run in one month updates the row instead of adding
				// another.
				Backup currentBackup = backupDao.queryByNidAndMonth(backup);
				if (currentBackup != null) {
					backupDao.update(backup);
				} else {
					backupDao.insert(backup);
				}
			}
		}
		System.out.println("【" + System.currentTimeMillis() + "】数据备份完成");
	}

}
