/*
 * Scheduled job that replays each pending Waitupd row through DataSyncUtil.updateNowData, passing
 * its type, account and node id, and deletes the row once the reply reports success. A call that
 * arrives while a cycle is running only logs and returns, and the finally block clears the flag
 * even when a step throws.
 */
package com.velsadex.gdele.task;

import com.alibaba.fastjson.JSONObject;
import com.velsadex.gdele.dao.IWaitupdDao;
import com.velsadex.gdele.pojo.Waitupd;
import com.velsadex.gdele.utils.AppResCode;
import com.velsadex.gdele.utils.DataSyncUtil;

import java.util.List;

import javax.annotation.Resource;

public class DataUpdateTask {
	@Resource
	IWaitupdDao waitupdDao;

	private boolean isSyncing = false;

	public void taskCycle() {
		if (!isSyncing) {
			isSyncing = true;
			try {
				System.out.println("更新数据任务开始调度...");
				System.out.println("----开始更新数据任务-----");

				// All pending rows are read once at the start; rows added during the loop wait for
				// the next cycle.
				List<Waitupd> waitupds = waitupdDao.listAll();
				if (waitupds != null && waitupds.size() > 0) {
					for (Waitupd waitupd : waitupds) {
						dealTask(waitupd);
					}
				}
				System.out.println("【" + System.currentTimeMillis() + "】更新数据已完成，本次影像数据行：" + (waitupds == null ? 0 : waitupds.size()));
			} finally {
				isSyncing = false;
			}
		} else {
			System.out.println("任务正在调度...");
		}
	}

	private void dealTask(Waitupd waitupd) {
		String res = DataSyncUtil.updateNowData(waitupd.getType(), waitupd.getAccount(), waitupd.getNodeid());
		// Deleted only when the platform answers 201, so a refused update or a call that throws
		// leaves the row for the next cycle.
		JSONObject reply = JSONObject.parseObject(res);
		// getIntValue yields 0 when the code key is absent, so a reply without a code also keeps
		// the row.
		if (reply != null && reply.getIntValue("code") == AppResCode.REQUEST_SUCCESS) {
			waitupdDao.delete(waitupd);
		}
	}

}
