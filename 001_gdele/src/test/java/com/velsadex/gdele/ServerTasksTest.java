/*
 * Integration tests that load applicationContext.xml and drive the three tasks by calling
 * taskCycle directly. A MeterPlatform HTTP server on the port of the meter.url property answers
 * the platform calls; tests stop it, or put another server on that port, to make the platform
 * unreachable or return an error code. Every test starts from empty tables, so each count it
 * asserts comes only from its own inserts and cycles.
 */
package com.velsadex.gdele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velsadex.gdele.dao.IAccountDao;
import com.velsadex.gdele.task.DataBackupTask;
import com.velsadex.gdele.task.DataSyncTask;
import com.velsadex.gdele.task.DataUpdateTask;
import com.velsadex.gdele.utils.DataSyncUtil;
import com.velsadex.gdele.utils.DateTimerUtil;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.config.ScheduledTaskHolder;

import stubs.MeterPlatform;

/** The server part's context on MariaDB, its tasks against the meter stand-in at meter.url. */
public class ServerTasksTest {
	/**
	 * URI.getPort gives -1 when meter.url has no explicit port, so the property must include one.
	 */
	private static final int PORT = URI.create(System.getProperty("meter.url")).getPort();
	private static HttpServer meter;
	private static ClassPathXmlApplicationContext context;
	private static JdbcTemplate db;

	@BeforeClass
	public static void start() throws Exception {
		meter = MeterPlatform.start(PORT);
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		db = new JdbcTemplate(context.getBean(DataSource.class));
	}

	@AfterClass
	public static void stop() {
		context.close();
		meter.stop(0);
	}

	@Before
	public void clean() {
		// Emptying all seven tables before each test makes every COUNT below depend only on that
		// test's own rows.
		for (String table : new String[] { "account", "node", "notice", "student", "noticereceive", "backup", "waitupd" }) {
			db.update("DELETE FROM " + table);
		}
	}

	private int count(String sql, Object... args) {
		return db.queryForObject(sql, Integer.class, args);
	}

	@Test
	public void startsWithDaosAndSchedule() {
		assertTrue(context.getBean(IAccountDao.class).listAll().isEmpty());
		assertEquals(3, context.getBean(ScheduledTaskHolder.class).getScheduledTasks().size());
	}

	@Test
	public void syncStoresNodesAccountsAndOneLowBalanceNoticePerDay() {
		db.update("INSERT INTO student (sid, nid) VALUES (1, 102), (2, 102), (3, 103)");
		DataSyncTask task = context.getBean(DataSyncTask.class);
		// Running the cycle twice checks that a repeat on the same day adds no second notice for a
		// room.
		task.taskCycle();
		task.taskCycle();

		assertEquals(5, count("SELECT COUNT(*) FROM node"));
		assertEquals(3, count("SELECT COUNT(*) FROM node WHERE ntype = 5 AND pid = 2"));
		assertEquals(3, count("SELECT COUNT(*) FROM account"));
		assertEquals(8.2, db.queryForObject("SELECT account FROM account WHERE aid = 102", Double.class), 1e-9);
		// Rooms 102 and 103 each get exactly one notice; room 102, with a balance of 8.2, gets the
		// text about falling under 10.
		assertEquals(2, count("SELECT COUNT(*) FROM notice"));
		String day = DateTimerUtil.currentDay();
		assertTrue(db.queryForObject("SELECT content FROM notice WHERE title = ?", String.class, "1号楼102室电费余额不足" + day).contains("不足10元"));
		assertTrue(db.queryForObject("SELECT content FROM notice WHERE title = ?", String.class, "1号楼103室电费余额不足" + day).contains("自动断电"));
		// One receipt per student in a notified room: students 1 and 2 in room 102 and student 3
		// in room 103 make three, two of them for room 102.
		assertEquals(3, count("SELECT COUNT(*) FROM noticereceive WHERE rsstate = 1"));
		assertEquals(2, count("SELECT COUNT(*) FROM noticereceive r JOIN notice n ON r.noid = n.noid WHERE n.title LIKE '%102室%'"));
	}

	@Test
	public void backupGivesTheMonthsUseAndUpdatesOnRerun() {
		String thisMonth = YearMonth.now().format(DateTimeFormatter.ofPattern("yyyyMM"));
		String lastMonth = YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM"));
		db.update("INSERT INTO account (aid, aname, nid, address, account, used, sync) VALUES (101, 'a', 101, '0101', 56.5, 120, 2), (102, 'b', 102, '0102', 8.2, 310.4, 2)");
		// Only node 101 has a total for last month, so its use this month is 120 - 100 = 20, while
		// node 102, having none, counts its whole reading of 310.4.
		db.update("INSERT INTO backup (nid, month, eletotal) VALUES ('101', ?, 100)", lastMonth);
		DataBackupTask task = context.getBean(DataBackupTask.class);
		task.taskCycle();
		assertEquals(20, db.queryForObject("SELECT eleused FROM backup WHERE nid = '101' AND month = ?", Double.class, thisMonth), 1e-9);
		assertEquals(310.4, db.queryForObject("SELECT eleused FROM backup WHERE nid = '102' AND month = ?", Double.class, thisMonth), 1e-9);

		// A second run in the same month updates the row instead of adding one: use becomes 130 -
		// 100 = 30 and the total 130, leaving three rows, one from last month and two for this
		// month.
		db.update("UPDATE account SET used = 130 WHERE aid = 101");
		task.taskCycle();
		assertEquals(30, db.queryForObject("SELECT eleused FROM backup WHERE nid = '101' AND month = ?", Double.class, thisMonth), 1e-9);
		assertEquals(130, db.queryForObject("SELECT eletotal FROM backup WHERE nid = '101' AND month = ?", Double.class, thisMonth), 1e-9);
		assertEquals(3, count("SELECT COUNT(*) FROM backup"));
	}

	@Test
	public void updatePushesEachPendingRechargeThenDeletesIt() {
		// Balance of the first account the platform reports, read before the recharges are pushed.
		double before = DataSyncUtil.syncNowData().get(0).getAccount();
		db.update("INSERT INTO waitupd (type, account, nodeid) VALUES ('1', '50', '101'), ('1', '25', '101')");
		context.getBean(DataUpdateTask.class).taskCycle();
		// Both pending recharges, 50 and 25, reach the platform, so the balance grows by 75 and
		// the queue is emptied.
		assertEquals(before + 75, DataSyncUtil.syncNowData().get(0).getAccount(), 1e-9);
		assertEquals(0, count("SELECT COUNT(*) FROM waitupd"));
	}

	@Test
	public void aCycleThatFailsLeavesTheNextOneToRun() throws Exception {
		db.update("INSERT INTO waitupd (type, account, nodeid) VALUES ('1', '5', '101')");
		meter.stop(0);
		// With the platform down a cycle may throw IllegalStateException, as HttpRequest.sendPost
		// does on I/O failure; any other exception fails the test.
		for (Runnable cycle : new Runnable[] { context.getBean(DataSyncTask.class)::taskCycle, context.getBean(DataUpdateTask.class)::taskCycle }) {
			try {
				cycle.run();
			} catch (IllegalStateException expected) {
				// the platform is down: this cycle fails
			}
		}
		meter = MeterPlatform.start(PORT);
		// Once the platform is back the next cycles must complete: three accounts stored and the
		// pending recharge pushed and removed.
		context.getBean(DataSyncTask.class).taskCycle();
		context.getBean(DataUpdateTask.class).taskCycle();
		assertEquals(3, count("SELECT COUNT(*) FROM account"));
		assertEquals(0, count("SELECT COUNT(*) FROM waitupd"));
	}

	@Test
	public void syncGivesNullWhenThePlatformAnswersAnotherCode() throws Exception {
		meter.stop(0);
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		failing.createContext("/", exchange -> {
			// HTTP status 200 but a body code of 203, which each sync call must turn into null
			// instead of data.
			byte[] body = "{\"code\":203,\"data\":[]}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		failing.start();
		try {
			assertNull(DataSyncUtil.syncNowData());
			assertNull(DataSyncUtil.syncNodeData());
			assertNull(DataSyncUtil.syncGroupData());
		} finally {
			failing.stop(0);
			// The regular server is restarted even when an assertion fails, so later tests still
			// find it.
			meter = MeterPlatform.start(PORT);
		}
	}
}
